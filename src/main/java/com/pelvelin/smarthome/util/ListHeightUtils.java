/*
 * Sets a ListView's height to the summed height of all its rows plus dividers, and maps an adapter
 * position to the child view on screen for it. The three getShowViewFromPosition overloads use the
 * same offset from the first visible position. Java picks the overload for the argument's declared
 * type.
 */
package com.pelvelin.smarthome.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 修改列表控件高度
 *
 */
public class ListHeightUtils {

	/**
	 * 根据 listview 内容计算高度 并修改 listview的高度,
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {

		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter the layout height is left unchanged.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目

			// A null convertView makes the adapter build a fresh view for every item, and each is
			// measured unconstrained.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);// 计算子项View
																				// 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows; for example, 3 rows of 40 px with a 2 px divider give
		// 120 + 2 × 2 = 124. An empty adapter gives 0.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));// listView.getDividerHeight()获取子项间分隔符占用的高度
																				// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	
	
	public static View getShowViewFromPosition(ListView mListView  ,int position) {
		
		
		final int first = mListView.getFirstVisiblePosition();
		if ((position - first) < 0) {
			return null;
		}else {
			// Children exist only for visible rows, so a position past the last visible one also
			// yields null from getChildAt.
			return mListView.getChildAt(position - first);
		}
	}
	
	
public static View getShowViewFromPosition(GridView mGridView  ,int position) {
		
		
		final int first = mGridView.getFirstVisiblePosition();
		if ((position - first) < 0) {
			return null;
		}else {
			return mGridView.getChildAt(position - first);
		}
	}
	
public static View getShowViewFromPosition(AbsListView mAbsListView  ,int position) {
	
	
	final int first = mAbsListView.getFirstVisiblePosition();
	if ((position - first) < 0) {
		return null;
	}else {
		return mAbsListView.getChildAt(position - first);
	}
}
	
}
