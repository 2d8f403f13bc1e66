/*
 * Focusable popup listing image folders. Each row shows the folder's name, its count, a cover
 * loaded through ImageLoader, and a mark on the row whose index equals mSelectedIndex. Tapping a
 * row updates mSelectedIndex, redraws the list and passes that folder to the listener.
 */
package com.zhy.imageloader;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zhy.bean.ImageFolder;
import com.zhy.utils.CommonAdapter;
import com.zhy.utils.ViewHolder;

import java.util.List;

/**
 * 选择图片文件夹的弹出列表
 */
public class ListImageDirPopupWindow extends PopupWindow {

    public interface OnImageDirSelected {
        void selected(ImageFolder folder);
    }

    private OnImageDirSelected mImageDirSelected;

    /** 当前选中的文件夹，打开时为“全部图片” */
    private int mSelectedIndex;

    public ListImageDirPopupWindow(int width, int height, final List<ImageFolder> datas, View convertView) {
        // The popup takes focus. Together with the transparent background and outside-touchable
        // setting, a touch outside the popup dismisses it.
        super(convertView, width, height, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        ListView listView = (ListView) convertView.findViewById(R.id.id_list_dir);
        final CommonAdapter<ImageFolder> adapter = new CommonAdapter<ImageFolder>(convertView.getContext(), datas,
                R.layout.list_dir_item) {
            @Override
            public void convert(ViewHolder helper, ImageFolder item) {
                ((TextView) helper.getView(R.id.id_dir_item_name)).setText(item.getName());
                ((TextView) helper.getView(R.id.id_dir_item_count)).setText(item.getCount() + "张");
                helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
                // The selection starts at 0, so the folder whose index is 0 is marked until a tap.
                // INVISIBLE keeps the mark's space, so rows stay aligned.
                helper.getView(R.id.id_dir_item_state)
                        .setVisibility(item.index == mSelectedIndex ? View.VISIBLE : View.INVISIBLE);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection follows the folder's own index field, not its position in the
                // list.
                mSelectedIndex = datas.get(position).index;
                // Redraws the rows so the mark moves to the tapped folder.
                adapter.notifyDataSetChanged();
                // The listener is optional, and the popup is not dismissed here.
                if (mImageDirSelected != null) {
                    mImageDirSelected.selected(datas.get(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
        this.mImageDirSelected = imageDirSelected;
    }
}
