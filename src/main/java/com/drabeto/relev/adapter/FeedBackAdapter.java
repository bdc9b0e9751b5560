/*
 * Shows feedback items as rows with an image, a title and content text, plus a toggle that expands
 * or collapses the row. Expanding shows an extra image area and allows up to 15 content lines;
 * collapsing hides the area and cuts the text to 2 lines. The expanded flag lives on each
 * FeedBackInfo item (isDecelop/setDecelop), not on the view. getView redraws every row from that
 * flag, and the click handler finds its item through the holder's position field, which each bind
 * updates.
 */
package com.drabeto.relev.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.relev.model.FeedBackInfo;
import com.drabeto.relev.view.R;

import java.util.List;

public class FeedBackAdapter extends BaseAdapter {

	private List<FeedBackInfo> listItems;

	private LayoutInflater mInflater;

	private Context context;
	
    /**
     * Holds the holder from the latest getView call. Each call replaces it with a new holder or
     * with the tag of the recycled row before using it.
     */
    ViewHolder viewHolder=null;


	public final class ViewHolder {
		public ImageView feed_back_list_img;
		public TextView feed_back_list_title;
		public TextView feed_back_list_content;
		public TextView tv_zhankai;
		public RelativeLayout img_layout;
		// The item the row shows now.
		public int position;
	}

	public FeedBackAdapter(Context context, List<FeedBackInfo> listitems) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.listItems = listitems;

	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){

		viewHolder = new ViewHolder();

		convertView = mInflater.inflate(R.layout.feed_back_list_row, null);

		viewHolder.feed_back_list_img = (ImageView) convertView
				.findViewById(R.id.feed_back_list_img);

		viewHolder.feed_back_list_content = (TextView) convertView
				.findViewById(R.id.feed_back_list_content);
		viewHolder.feed_back_list_title = (TextView) convertView
				.findViewById(R.id.feed_back_list_title);

         // This is the same view as the holder's feed_back_list_content. It is captured as final
         // so the click listener can change its line limit.
         final   TextView  content= (TextView) convertView
				.findViewById(R.id.feed_back_list_content);

		final TextView tv_zhankai = (TextView) convertView
				.findViewById(R.id.tv_zhankai);

		final RelativeLayout layout = (RelativeLayout) convertView
				.findViewById(R.id.img_layout);

		// The listener needs this final local copy because the field viewHolder is replaced on
		// later getView calls. The copy always refers to this row's own holder.
		final ViewHolder holder = viewHolder;
		holder.tv_zhankai = tv_zhankai;
		holder.img_layout = layout;

		// Attached once, when the row is inflated. The open state belongs to the item the row
		// shows now, so it follows the item when the view is reused for another position.
		tv_zhankai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: a row first bound at position 0 and later reused for position 7 has
				// holder.position 7, so a click flips item 7's flag, not item 0's.
				if (!listItems.get(holder.position).isDecelop()) {
					layout.setVisibility(View.VISIBLE);
					tv_zhankai.setText(context.getResources().getString(
							R.string.hide));
					tv_zhankai.setTextColor(Color.parseColor("#96a1b2"));
					content.setMaxLines(15);
                    listItems.get(holder.position).setDecelop(true);

				} else {
					layout.setVisibility(View.GONE);
					tv_zhankai.setText(context.getResources().getString(
							R.string.show));
					tv_zhankai.setTextColor(Color.parseColor("#35baf3"));
					
					// The ellipsis marks text cut off by the 2-line limit. Expanding only raises
					// the limit and leaves this setting as it is.
					content.setEllipsize(TextUtils.TruncateAt.END);
					content.setMaxLines(2);
					 listItems.get(holder.position).setDecelop(false);
				}

			}
		});

		convertView.setTag(viewHolder);

		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}

	
		viewHolder.feed_back_list_title
				.setText(listItems.get(position).getTitle());
		viewHolder.feed_back_list_content.setText(listItems.get(position).getContent());
		viewHolder.feed_back_list_img
				.setImageResource(listItems.get(position).getImage());
		// This is stored on every bind because the listener reads it at click time to pick the
		// item it toggles.
		viewHolder.position = position;
		// These lines apply the same two states the listener sets, taken from the item's flag, so
		// a reused row matches its new item. Open means a visible image area, the hide text and 15
		// lines; closed means the area is gone, the show text and 2 lines.
		boolean opened = listItems.get(position).isDecelop();
		viewHolder.img_layout.setVisibility(opened ? View.VISIBLE : View.GONE);
		viewHolder.tv_zhankai.setText(context.getResources().getString(opened ? R.string.hide : R.string.show));
		viewHolder.tv_zhankai.setTextColor(Color.parseColor(opened ? "#96a1b2" : "#35baf3"));
		viewHolder.feed_back_list_content.setMaxLines(opened ? 15 : 2);
		
		return convertView;
	}
}
