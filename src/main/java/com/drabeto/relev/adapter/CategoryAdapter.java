/*
 * Flattens a list of categories into one list view: each category contributes its own rows. A row
 * whose Treatment has a non-null region is drawn as a header that cannot be clicked, and every
 * other row shows a treatment's image and name. Counting, lookup, view type and enabled state all
 * go through the same walk over the categories, so every method numbers the rows the same way.
 */
package com.drabeto.relev.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.relev.model.Category;
import com.drabeto.relev.model.Treatment;
import com.drabeto.relev.view.R;

import java.util.ArrayList;

/**
 * 治疗分组列表：每组一行标题，其后每个治疗方案一行
 */
public class CategoryAdapter extends BaseAdapter {

	private static final int TYPE_CATEGORY = 0;
	private static final int TYPE_ITEM = 1;

	private ArrayList<Category> mCategories;

	private LayoutInflater mInflater;

	public CategoryAdapter(Context context, ArrayList<Category> categories) {
		mCategories = categories;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Category category : mCategories) {
			count += category.getItemCount();
		}
		return count;
	}

	// 标题行返回分组的Treatment，其余返回治疗方案
	@Override
	public Object getItem(int position) {
		// Subtracts each category's row count until the position falls inside one; with counts 3
		// and 4, position 5 skips the first category (5 becomes 2) and returns row 2 of the
		// second. Past the total, null is returned.
		for (Category category : mCategories) {
			if (position < category.getItemCount()) {
				return category.getItem(position);
			}
			position -= category.getItemCount();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two type constants, so the list recycles header and treatment rows
		// separately and convertView always carries the layout this position needs.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return ((Treatment) getItem(position)).region != null ? TYPE_CATEGORY : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	// 标题行不可点击
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Treatment treatment = (Treatment) getItem(position);
		if (getItemViewType(position) == TYPE_CATEGORY) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_title_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_category_title)).setText(treatment.region);
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_treatment_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.img_treatment)).setImageResource(treatment.image);
			((TextView) convertView.findViewById(R.id.tv_treatment_name)).setText(treatment.name);
		}
		return convertView;
	}
}
