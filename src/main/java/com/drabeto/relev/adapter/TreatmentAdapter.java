/*
 * Lists treatment plans from the caller's list, one row per Treatment showing its name and type
 * name. The adapter keeps that list reference, so the caller changes rows by editing the list and
 * calling notifyDataSetChanged; a given convertView is reused and only its text is rebound.
 */
package com.drabeto.relev.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabeto.relev.model.Treatment;
import com.drabeto.relev.view.R;

import java.util.List;

/**
 * 治疗方案列表：方案名称和编号
 */
public class TreatmentAdapter extends BaseAdapter {

	private List<Treatment> listItems;

	private LayoutInflater mInflater;

	public TreatmentAdapter(Context context, List<Treatment> listitems) {
		mInflater = LayoutInflater.from(context);
		this.listItems = listitems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a plan if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.treatment_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_plan_name)).setText(listItems.get(position).name);
		((TextView) convertView.findViewById(R.id.tv_plan_type)).setText(listItems.get(position).type_name);
		return convertView;
	}
}
