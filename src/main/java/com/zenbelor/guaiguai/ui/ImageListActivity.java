/*
 * Shows a list of image URLs as rows of up to six images, sized from the screen width and a margin
 * dimension. onCreate runs calSize before initView because the adapter reads the computed sizes
 * when it lays out rows. ImageAdapter slices mData into rows with getItemImages, arranges each row
 * in resize, then loads the images and tags each view with its index in mData. Tapping an image
 * sends that index and the whole list to ShowImageViewPagerActivity, and rows moved to the scrap
 * heap drop their bitmaps.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/***
 * 班级相册列表 <p>
 * 
 */
public class ImageListActivity extends BaseActivity {
	/**
	 * Images per list row; getCount, getItemImages and the tag arithmetic in getView use it, and
	 * it must not exceed the length of ids.
	 */
	private static final int ITEM_IMAGE_COUNT = 6;
	/**
	 * View ids of the six image slots in a row layout, in the order used for viewHolder.images
	 * indices.
	 */
	private static final int[] ids = {R.id.image_list_item_image1,
			R.id.image_list_item_image2, R.id.image_list_item_image3,
			R.id.image_list_item_image4, R.id.image_list_item_image5,
			R.id.image_list_item_image6};

	private int screenWidth;
	private int smallPicSize;
	private int bigPicSize;
	private int halfSize;

	private ListView mListView;
	private ArrayList<String> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_image_list);
		calSize();
		initView();
	}

	/**
	 * Small is a third of the width less two margins, big is what remains beside one small tile,
	 * half is one of two tiles with one margin between. With a 1080 px screen and a 10 px margin:
	 * small = 1060 / 3 = 353, big = 1080 - 353 - 20 = 707, half = 1070 / 2 = 535.
	 */
	private void calSize() {
		int margin = getResources().getDimensionPixelSize(
				R.dimen.common_pic_margin);
		screenWidth = Utils.getScreenWidth(mContext);
		smallPicSize = (screenWidth - margin * 2) / 3;
		bigPicSize = screenWidth - smallPicSize - margin * 2;
		halfSize = (screenWidth - margin) / 2;
	}

	@Override
	protected void initBundleData() {
		super.initBundleData();
		// Null when the "imageList" extra is absent, in which case initView gives the adapter no
		// data.
		mData = getIntent().getStringArrayListExtra("imageList");
	}

	private void initView() {
		TitleInitialiser.initCommonTitle(mContext, R.string.photo);
		mListView = (ListView) findViewById(R.id.image_list_listview);
		mAdapter = new ImageAdapter(mContext);
		if (mData != null) {
			mAdapter.setData(mData);
		}
		mListView.setAdapter(mAdapter);
		// Clears every image slot of a row moving to the scrap heap so the waiting view no longer
		// holds its bitmaps.
		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				if (view != null && view.getTag() != null) {
					ImageAdapter.ViewHolder viewHolder = (ImageAdapter.ViewHolder) view.getTag();
					for (ImageView image : viewHolder.images) {
						if (image != null) {
							image.setImageBitmap(null);
						}
					}
				}
			}
		});
	}

	private ImageAdapter mAdapter;

	/**
	 * Each adapter position is one row of up to six URLs from the flat data list, so list
	 * positions and data indices differ by a factor of ITEM_IMAGE_COUNT.
	 */
	class ImageAdapter extends AbstractBaseAdapter<String> {

		public ImageAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public int getCount() {
			int dataCount = getDataCount();
			// Rounds up so a partial last row counts: 13 images give (13 + 5) / 6 = 3 rows, no
			// images give 0.
			return (dataCount + ITEM_IMAGE_COUNT - 1) / ITEM_IMAGE_COUNT;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder = null;
			List<String> images = getItemImages(position);
			// Type 1 is the six-image layout style1, type 2 the style2 layout for a shorter last
			// row.
			int needType = 1;
			if (images.size() < ITEM_IMAGE_COUNT) {
				needType = 2;
			}
			boolean needToInflate = false;
			// A view is inflated when none is recycled, it carries no holder, or its holder's type
			// differs from the needed one.
			if (view == null || view.getTag() == null) {
				needToInflate = true;
			} else {
				viewHolder = (ViewHolder) view.getTag();
				if (viewHolder.type != needType) {
					needToInflate = true;
				}
			}
			if (needToInflate) {
				if (needType == 1) {
					view = inflater.inflate(R.layout.image_list_item_style1,
							viewGroup,false);
				} else {
					view = inflater.inflate(R.layout.image_list_item_style2,
							viewGroup,false);
				}
				viewHolder = new ViewHolder();
				view.setTag(viewHolder);
				// Slots the inflated layout lacks stay null in the holder and get no click
				// listener.
				for (int i = 0; i < ITEM_IMAGE_COUNT; i++)

				{
					ImageView imageview = (ImageView) view.findViewById(ids[i]);
					viewHolder.images[i] = imageview;
					if (imageview != null) {
						imageview.setOnClickListener(mOnClickImageListener);
					}
				}
				viewHolder.line1 = view.findViewById(R.id.image_list_item_line1);
				viewHolder.line2 = view.findViewById(R.id.image_list_item_line2);
				viewHolder.column1 = view
						.findViewById(R.id.image_list_item_column1);
			}
			// resize returns the visible views in the order of images, so the i-th view below gets
			// the i-th URL.
			List<ImageView> showImageViews = resize(viewHolder, images);
			int startIndex = position * ITEM_IMAGE_COUNT;
			if (showImageViews != null) {
				int count = showImageViews.size();
				for (int i = 0; i < count; i++) {
					ImageView imageView = showImageViews.get(i);
					// Data index read back by mOnClickImageListener; in row 2 the second image
					// gets 2 * 6 + 1 = 13.
					imageView.setTag(startIndex + i);
					// In a full row the first image is the large one. In rows of 1 or 3 images the
					// last image takes the full width and is loaded as "big".
					if (count == ITEM_IMAGE_COUNT && i == 0) {
						Utils.displayImage(images.get(i), imageView);
					} else if (count == 1 || count == 3) {
						if (i == count - 1) {
							Utils.displayListImage(images.get(i), imageView,"big");
						} else {
							Utils.displayListImage(images.get(i), imageView,"normal");
						}
					} else {
						Utils.displayListImage(images.get(i), imageView,"normal");
					}
				}
			}
			return view;
		}

		/***
		 * 根据position定位对应的图片
		 * 
		 * @param position
		 * @return
		 */
		private List<String> getItemImages(int position) {
			// With 13 images, row 2 starts at index 12 and gets one URL while rows 0 and 1 get six
			// each.
			List<String> result = new ArrayList<String>(ITEM_IMAGE_COUNT);
			int dataCount = getDataCount();
			int startIndex = position * ITEM_IMAGE_COUNT;
			for (int i = 0; i < ITEM_IMAGE_COUNT; i++) {
				int index = startIndex + i;
				if (index < dataCount) {
					result.add(getByPosition(index));
				}
			}
			return result;
		}

		/***
		 * 重设imageview的尺寸
		 * 
		 * @param viewHolder
		 * @param images
		 */
		private List<ImageView> resize(ViewHolder viewHolder,
				List<String> images) {
			List<ImageView> result = new ArrayList<ImageView>(ITEM_IMAGE_COUNT);
			// An empty list changes no view and returns an empty list, so getView loads nothing.
			if (images != null && images.size() > 0) {
				int count = images.size();
				// Full row: line1 is bigPicSize tall, line2 smallPicSize, column1 one small tile
				// wide, slots 3 to 5 small squares.
				if (count == ITEM_IMAGE_COUNT) {
					setLayoutParams(viewHolder.line1, LinearLayout.LayoutParams.MATCH_PARENT, bigPicSize);
					setLayoutParams(viewHolder.line2, LinearLayout.LayoutParams.MATCH_PARENT, smallPicSize);
					setLayoutParams(viewHolder.column1, smallPicSize,
							LinearLayout.LayoutParams.MATCH_PARENT);
					setLayoutParams(viewHolder.images[3], smallPicSize,
							smallPicSize);
					setLayoutParams(viewHolder.images[4], smallPicSize,
							smallPicSize);
					setLayoutParams(viewHolder.images[5], smallPicSize,
							smallPicSize);

					for (ImageView view : viewHolder.images) {
						view.setVisibility(View.VISIBLE);
					}
					viewHolder.line1.setVisibility(View.VISIBLE);
					viewHolder.line2.setVisibility(View.VISIBLE);
					result.addAll(Arrays.asList(viewHolder.images));
				} else if (count == 1) {
					viewHolder.images[0].setVisibility(View.VISIBLE);
					viewHolder.line1.setVisibility(View.VISIBLE);
					viewHolder.images[1].setVisibility(View.GONE);
					viewHolder.images[2].setVisibility(View.GONE);
					viewHolder.images[3].setVisibility(View.GONE);
					viewHolder.images[4].setVisibility(View.GONE);
					viewHolder.line2.setVisibility(View.GONE);

					// Slot 0 spans the width at 0.6 of the screen width tall, 648 px on a 1080 px
					// screen.
					setLayoutParams(viewHolder.images[0],
							LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth*0.6));
					result.add(viewHolder.images[0]);
				} else if (count == 2) {
					viewHolder.images[0].setVisibility(View.VISIBLE);
					viewHolder.images[1].setVisibility(View.VISIBLE);
					viewHolder.line1.setVisibility(View.VISIBLE);
					viewHolder.images[2].setVisibility(View.GONE);
					viewHolder.images[3].setVisibility(View.GONE);
					viewHolder.images[4].setVisibility(View.GONE);
					viewHolder.line2.setVisibility(View.GONE);
					setLayoutParams(viewHolder.images[0], halfSize, halfSize);
					setLayoutParams(viewHolder.images[1], halfSize, halfSize);

					result.add(viewHolder.images[0]);
					result.add(viewHolder.images[1]);
				} else if (count == 3) {
					viewHolder.images[0].setVisibility(View.VISIBLE);
					viewHolder.images[1].setVisibility(View.VISIBLE);
					viewHolder.line1.setVisibility(View.VISIBLE);
					viewHolder.images[2].setVisibility(View.VISIBLE);
					viewHolder.images[3].setVisibility(View.GONE);
					viewHolder.images[4].setVisibility(View.GONE);
					viewHolder.line2.setVisibility(View.VISIBLE);
					setLayoutParams(viewHolder.images[0], halfSize, halfSize);
					setLayoutParams(viewHolder.images[1], halfSize, halfSize);
					// The full-width slot 2 is the one getView loads as "big".
					setLayoutParams(viewHolder.images[2],
							LinearLayout.LayoutParams.MATCH_PARENT,
							(int) (screenWidth*0.6));

					result.add(viewHolder.images[0]);
					result.add(viewHolder.images[1]);
					result.add(viewHolder.images[2]);
				} else if (count == 4) {
					viewHolder.images[0].setVisibility(View.VISIBLE);
					viewHolder.images[1].setVisibility(View.GONE);
					viewHolder.line1.setVisibility(View.VISIBLE);
					viewHolder.images[2].setVisibility(View.VISIBLE);
					viewHolder.images[3].setVisibility(View.VISIBLE);
					viewHolder.images[4].setVisibility(View.VISIBLE);
					viewHolder.line2.setVisibility(View.VISIBLE);
					// Slot 1 is hidden, so the returned views are slots 0, 2, 3 and 4, which
					// getView tags with consecutive data indices.
					setLayoutParams(viewHolder.images[0],
							LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth*0.6));
					setLayoutParams(viewHolder.images[2], smallPicSize,
							smallPicSize);
					setLayoutParams(viewHolder.images[3], smallPicSize,
							smallPicSize);
					setLayoutParams(viewHolder.images[4], smallPicSize,
							smallPicSize);

					result.add(viewHolder.images[0]);
					result.add(viewHolder.images[2]);
					result.add(viewHolder.images[3]);
					result.add(viewHolder.images[4]);
				} else {
					viewHolder.images[0].setVisibility(View.VISIBLE);
					viewHolder.images[1].setVisibility(View.VISIBLE);
					viewHolder.line1.setVisibility(View.VISIBLE);
					viewHolder.images[2].setVisibility(View.VISIBLE);
					viewHolder.images[3].setVisibility(View.VISIBLE);
					viewHolder.images[4].setVisibility(View.VISIBLE);
					viewHolder.line2.setVisibility(View.VISIBLE);
					setLayoutParams(viewHolder.images[0], halfSize, halfSize);
					setLayoutParams(viewHolder.images[1], halfSize, halfSize);
					setLayoutParams(viewHolder.images[2], smallPicSize,
							smallPicSize);
					setLayoutParams(viewHolder.images[3], smallPicSize,
							smallPicSize);
					setLayoutParams(viewHolder.images[4], smallPicSize,
							smallPicSize);

					result.add(viewHolder.images[0]);
					result.add(viewHolder.images[1]);
					result.add(viewHolder.images[2]);
					result.add(viewHolder.images[3]);
					result.add(viewHolder.images[4]);
				}
			}
			return result;
		}

		private void setLayoutParams(View view, int width, int height) {
			// The cast requires every view passed here to sit in a LinearLayout; setting the
			// edited params again requests a new layout.
			LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) view
					.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			view.setLayoutParams(layoutParams);
		}

		/**
		 * Stored as the row view's tag; images is indexed like ids.
		 */
		public class ViewHolder {
			int type;
			View line1;
			View line2;
			View column1;
			ImageView[] images = new ImageView[ITEM_IMAGE_COUNT];
		}
	}

	View.OnClickListener mOnClickImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getTag()!=null) {
				Integer index = (Integer) view.getTag();
				if (index!=null) {
					Bundle bundle = new Bundle();
					bundle.putInt("startIndex", index);
					// The Integer tag set in getView becomes startIndex, and the full mData list
					// goes along.
					bundle.putStringArrayList("imageList", mData);
					Utils.gotoActivity(mContext, ShowImageViewPagerActivity.class, bundle,
							true);
				}
			}
		}
	};
}
