package com.alibaba.wukong.demo.imkit.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * convertView优化类
 *
 */
public abstract class ViewHolder {
	/**
	 * 父视图
	 */
	public ViewGroup parentView;
	/**
	 * 索引，所处的位置
	 */
	public int position = -1;
	//条目标签
	public String tag;
	/**
	 * 初始化视图并回调子类的初始化事件
	 * @param context
	 * @param parent
	 * @return
	 */
	public View inflate(Context context,ViewGroup parent) {
		// initView runs after inflation so subclasses can look up child views. The row takes the
		// parent's layout params but is not added to it: the list adds it.
		View convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
		initView(convertView);
		return convertView;
	}

	/**
	 * 获取layoutId
	 * @return
	 */
	protected abstract int getLayoutId();
	
	/**
	 * 初始化控件
	 * @param convertView
	 */
	protected abstract void initView(View convertView);
	
	/**
	 * 是否刷新界面
	 * @param new_content
	 * @param textView
	 * @return
	 */
	public static boolean isNeedDraw(String new_content,TextView textView) {
		//是否需要刷新
		boolean is_draw=false;
		//新内容
		boolean has_content=!TextUtils.isEmpty(new_content);
		//当前显示的内容
		boolean has_old_content=!TextUtils.isEmpty(textView.getText());
		// Returns false only when both are empty or the text is unchanged. A String equals only
		// another String, so styled text always counts as changed.
		if(has_content&&has_old_content){
			//原始数据与现在数据不同
			if(!new_content.equals(textView.getText())){
				is_draw=true;
			}		
		}else if(has_content||has_old_content){
			//存在一个有内容的情况下，要刷新
			is_draw=true;
		}
		return is_draw;
	}
	
}
