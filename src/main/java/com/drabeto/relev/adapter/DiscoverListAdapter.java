/*
 * Binds a list of DiscoverInfo items to list rows, each showing a title, a description and an
 * image loaded from the item's URL with Glide. Rows are reused through a ViewHolder kept in the
 * view's tag. The adapter keeps the caller's list itself, so later edits to that list show up the
 * next time rows are bound.
 */
package com.drabeto.relev.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.relev.model.DiscoverInfo;
import com.drabeto.relev.view.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class DiscoverListAdapter extends BaseAdapter {

	private ArrayList<DiscoverInfo> discoverInfos;

	private LayoutInflater mInflator;

	private Activity mContext;

	public DiscoverListAdapter(Activity c, ArrayList<DiscoverInfo> infos) {
		super();
		mContext = c;
		discoverInfos = infos;
		mInflator = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return discoverInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return discoverInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so the row at position 3 has id 3.
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row is inflated and searched with findViewById. A recycled row already
		// carries its ViewHolder in its tag, so those lookups are skipped.
		if (view == null) {
			view = mInflator.inflate(R.layout.discover_details_layout,
					null, false);
			viewHolder = new ViewHolder();
			viewHolder.discover_describe = (TextView) view
					.findViewById(R.id.discover_describe);
			viewHolder.discover_img = (ImageView) view.findViewById(R.id.img_discover);
			viewHolder.discover_title = (TextView) view.findViewById(R.id.discover_title);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		DiscoverInfo item = discoverInfos.get(pos);
		viewHolder.discover_describe.setText(item.getDescribe());
		viewHolder.discover_title.setText(item.getTitle());
		// Loading into the holder's ImageView takes over that view from any earlier Glide request
		// made for a recycled row. The colour resource fills the view while loading and again if
		// loading fails, so an old image is not left showing.
		Uri uri = Uri.parse(item.getImg_url());
		Glide.with(mContext)
				.load(uri)
				.placeholder(R.color.color_discover_bg)
				.error(R.color.color_discover_bg)
				.into(viewHolder.discover_img);
		return view;
	}

	class ViewHolder {
		TextView discover_describe;
		ImageView discover_img;
		TextView discover_title;
	}
}
