/*
 * Fills the ranking list view with PeopleIcon rows using the rank_item layout. Each row shows an
 * avatar through ImageLoader, a name cut to at most 15 characters plus "...", a ranking column and
 * the km text. Unlike the friends and fans adapters, this adapter keeps its list in an instance
 * field, so each adapter keeps the list it was given. Rows are recycled through a ViewHolder
 * stored in the view's tag.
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

public class RankListAdapter extends BaseAdapter {
	List<PeopleIcon> list = new ArrayList<PeopleIcon>();
	LayoutInflater la;
	Context context;
	Handler handler;

	public RankListAdapter(List<PeopleIcon> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public RankListAdapter(List<PeopleIcon> list, Handler handler, Context context) {
		this.list = list;
		this.context = context;
		this.handler = handler;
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
		ViewHolder holder = null;
		// A position past the end returns convertView as it was passed in.
		if (position < list.size()) {
			if (convertView == null) {

				la = LayoutInflater.from(context);
				convertView = la.inflate(R.layout.rank_item, null);
				holder = new ViewHolder();
				holder.imgage = (ImageView) convertView.findViewById(R.id.iv_ranking_user_icon);
				holder.textName = (TextView) convertView.findViewById(R.id.tv_ranking_nickname);
				holder.textTop = (TextView) convertView.findViewById(R.id.tv_rank_ranking);
				holder.textKm = (TextView) convertView.findViewById(R.id.tv_ranking_km);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PeopleIcon pr = list.get(position);
			
			// A null path, or one of four characters or fewer, loads the fixed default image
			// instead.
			if(pr.getIconPath() != null && pr.getIconPath().length() > 4){
				ImageLoader.getInstance().displayImage(pr.getIconPath(), holder.imgage,
						MainApplication.getOption());
			}else{
				ImageLoader.getInstance().displayImage("http://bcs.duapp.com/btlinker/default.png", holder.imgage,
				MainApplication.getOption());
			}
			
			String sName = pr.getName();
			if(sName.length() > 16){
				sName = sName.substring(0,15) + "...";
			}
			holder.textName.setText(sName);
			// The ranking column is filled from getRegistDate.
			holder.textTop.setText(pr.getRegistDate());
			holder.textKm.setText(pr.getKm());

		}

		return convertView;
	}
}
