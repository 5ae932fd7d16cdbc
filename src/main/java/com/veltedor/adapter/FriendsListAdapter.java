/*
 * Fills the friends list view with PeopleIcon rows and lets the user remove a friend from each
 * row. getView binds the avatar, a shortened name and the km text, and wires the row button to a
 * confirm dialog. On OK, TalteTixDeleteFriends posts the removal to the server, the entry is
 * removed from the shared static list and FriendsNoticeListView.friendsAdapter is told to redraw.
 * Because the list is static, each new adapter replaces it for every instance.
 */
package com.veltedor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetix.btlinker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltedor.btlinker.FriendsNoticeListView;
import com.veltedor.btlinker.MainApplication;
import com.veltedor.btlinker.PeopleIcon;
import com.veltedor.lib.FunctionCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendsListAdapter extends BaseAdapter {
	public static List<PeopleIcon> list = new ArrayList<PeopleIcon>();
	LayoutInflater la;
	Context context;
	Handler handler;
	public static int listSize;

	public FriendsListAdapter(List<PeopleIcon> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public FriendsListAdapter(List<PeopleIcon> list, Handler handler, Context context) {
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
		ViewFriendsHolder holder = null;

		// A position past the end returns convertView untouched.
		if (position < list.size()) {
			if (convertView == null) {

				la = LayoutInflater.from(context);
				convertView = la.inflate(R.layout.friends_item, null);
				holder = new ViewFriendsHolder();
				holder.imgage = (ImageView) convertView.findViewById(R.id.iv_ranking_user_icon);
				holder.textName = (TextView) convertView.findViewById(R.id.tv_friends_nickname);
				holder.textKm = (TextView) convertView.findViewById(R.id.tv_friends_km);
				holder.viewBtn = (TextView) convertView.findViewById(R.id.friends_radiobutton);
				convertView.setTag(holder);

			} else {
				holder = (ViewFriendsHolder) convertView.getTag();
			}

			final PeopleIcon pr = list.get(position);
			
			if(pr.getIconPath() != null &&pr.getIconPath().length() >4){
				ImageLoader.getInstance().displayImage(pr.getIconPath(), holder.imgage,
						MainApplication.getOption());
			}else{
				ImageLoader.getInstance().displayImage("http://bcs.duapp.com/btlinker/default.png", holder.imgage,
						MainApplication.getOption());
			}

			String sName = pr.getName();
			// A name longer than 16 characters keeps its first 15 and gains "...". A 20-character
			// name becomes 18 characters, and a 16-character name stays as it is.
			if(sName.length() > 16){
				sName = sName.substring(0,15) + "...";
			}
			holder.textName.setText(sName);
			holder.textKm.setText(pr.getKm());

			// The listener is set on every bind, so a recycled row gets the position and entry of
			// its new item rather than its old one.
			holder.viewBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.Sure_Cencel_Notice)
							.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// The check runs again on OK because the list may have shrunk
									// since the row was bound; position and pr are the values
									// captured at bind time.
									if (position < list.size()) {
										String NickName = pr.getName();
										TalteTixDeleteFriends(NickName);
										// The entry leaves the list at once, without waiting for
										// the server's reply, and the static friendsAdapter is
										// refreshed so the row disappears.
										list.remove(position);
										FriendsNoticeListView.friendsAdapter.notifyDataSetChanged();
									}

								}
							}).setNegativeButton(R.string.button_cancel, null);

					AlertDialog alert = builder.create();
					alert.show();

				}
			});

		}
		return convertView;
	}
	/**
	 * Each call builds a new FunctionCallBack and WebMananger, stores them in ToolHelp's static
	 * fields and starts the manager before sending. ToolHelp therefore holds the manager from the
	 * latest call.
	 */
	void TalteTixDeleteFriends(String sUserName) {
		ToolHelp.mCallBack = new FunctionCallBack(context);
		ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
		ToolHelp.mManager.start();
		JSONObject obj = new JSONObject();
		try {
			obj.put("currentUserId", ToolHelp.userID);
			obj.put("userName", sUserName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ToolHelp.mManager.send("https://www.server.example/sys/json/datapost", "02", "09", "01", ToolHelp.authKey, obj.toString());
	}
}
