/*
 * Fills a list view with fan rows built from PeopleIcon entries. Each row shows an avatar loaded
 * through ImageLoader, the name and the km text, and the row's action button is hidden. The list
 * field is static, so every instance shares one list and each constructor call replaces it for all
 * of them. Rows are recycled through a ViewFansHolder kept in the view's tag.
 */
package com.veltedor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetix.btlinker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltedor.btlinker.MainApplication;
import com.veltedor.btlinker.PeopleIcon;

import java.util.ArrayList;
import java.util.List;

public class FansListAdapter extends BaseAdapter {
	/**
	 * Shared by every FansListAdapter instance, and each constructor overwrites it.
	 */
	public static List<PeopleIcon> list = new ArrayList<PeopleIcon>();
	LayoutInflater la;
	Context context;
	Handler handler;
	/**
	 * Holds the list size from when the three-argument constructor ran; it does not follow later
	 * changes to the list.
	 */
	public static int listSize;

	public FansListAdapter(List<PeopleIcon> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public FansListAdapter(List<PeopleIcon> list, Handler handler, Context context) {
		this.list = list;
		this.context = context;
		this.handler = handler;
		listSize = list.size();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewFansHolder holder = null;
		TextView viewBtn;
		// A position past the end of the list returns convertView exactly as it was passed in.
		if(position< list.size()){
			if (convertView == null) {

				la = LayoutInflater.from(context);

				convertView = la.inflate(R.layout.friends_item, null);
				holder = new ViewFansHolder();
				holder.imgage = (ImageView) convertView.findViewById(R.id.iv_ranking_user_icon);
				holder.textName = (TextView) convertView.findViewById(R.id.tv_friends_nickname);
				holder.textKm = (TextView) convertView.findViewById(R.id.tv_friends_km);
				// Fans cannot be removed, so the action button is hidden
				viewBtn = (TextView)convertView.findViewById(R.id.friends_radiobutton);
				viewBtn.setVisibility(View.INVISIBLE);
				convertView.setTag(holder);

			} else {
				// A recycled row already carries its holder and its hidden button, so only the
				// data below is bound again.
				holder = (ViewFansHolder) convertView.getTag();
			}

			final PeopleIcon pr = list.get(position);
			
			// A null path, or one of four characters or fewer, falls back to a fixed default
			// image; an empty path, for example, shows the default.
			if(pr.getIconPath() != null && pr.getIconPath().length() >4){
				ImageLoader.getInstance().displayImage(pr.getIconPath(), holder.imgage,
						MainApplication.getOption());
			}else{
				ImageLoader.getInstance().displayImage("http://bcs.duapp.com/btlinker/default.png", holder.imgage,
				MainApplication.getOption());
			}

			holder.textName.setText(pr.getName());
			holder.textKm.setText(pr.getKm());

		}
		
		return convertView;
	}

}
