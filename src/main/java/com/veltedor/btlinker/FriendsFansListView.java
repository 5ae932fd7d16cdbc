/*
 * Shows the users who follow the current user in a pull-to-refresh list on the shared
 * friends/notices layout. Loading sends a request through a fresh WebMananger carrying the user ID
 * and pauses one second on the calling thread. It then parses ToolHelp.m_sResultMessage as a JSON
 * array into PeopleIcon items shown by a FansListAdapter. Pulling down reruns the whole load after
 * 1.5 seconds; pulling up only closes the footer after 100 ms. Tapping the notices tab, its icon
 * or its label opens the notices list and finishes this screen.
 */
package com.veltedor.btlinker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetix.btlinker.R;
import com.veltedor.adapter.FansListAdapter;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.FunctionCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 粉丝列表：加我为好友的用户，与好友列表同一界面，标签回到好友列表 */
public class FriendsFansListView extends ListActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView listContent = null;
	private LinearLayout mLayoutNotices, mLayoutFans;
	private ImageView btn_notices, menu_back;
	private TextView mViewNotices;
	PullToRefreshView mPullToRefreshView;
	List<PeopleIcon> fansList = new ArrayList<PeopleIcon>();
	FansListAdapter fansAdapter;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_notices_layout);
		setTheme(android.R.style.Theme_Black);

		listContent = getListView();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// 粉丝页不加好友
		findViewById(R.id.edit).setVisibility(View.GONE);
		findViewById(R.id.btn_find).setVisibility(View.GONE);

		mLayoutNotices = (LinearLayout) findViewById(R.id.linearLayout_notices);
		mLayoutNotices.setOnClickListener(new GoToTabNotices());
		// The two tabs of this shared layout get different backgrounds, distinguishing the fans
		// tab from the notices tab.
		mLayoutNotices.setBackgroundResource(R.drawable.bg_ui_sports);
		mLayoutFans = (LinearLayout) findViewById(R.id.linearLayout_fans);
		mLayoutFans.setBackgroundResource(R.drawable.bg_friends2);

		btn_notices = (ImageView) findViewById(R.id.notices_of_friends);
		btn_notices.setOnClickListener(new GoToTabNotices());
		mViewNotices = (TextView) findViewById(R.id.friends_tab_notices);
		mViewNotices.setOnClickListener(new GoToTabNotices());
		menu_back = (ImageView) findViewById(R.id.menu);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendsFansListView.this.finish();
			}
		});

		ShowFans();
	}

	/**
	 * The request is sent first; after a one-second pause the shared result message is parsed, and
	 * a new adapter is set over the refreshed fansList on every call.
	 */
	void ShowFans() {
		TalteTixFindFans();
		try {
			// 等待平台返回粉丝列表
			Thread.sleep(1000);
			GetFansData();
			fansAdapter = new FansListAdapter(fansList, this);
			listContent.setAdapter(fansAdapter);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds fansList from ToolHelp.m_sResultMessage, read as a JSON array of objects with
	 * userName, userId and sumDistance. The list is cleared first and the catch wraps the whole
	 * loop, so a parse error keeps only the entries read before it. For example, if the third
	 * object lacks sumDistance, two fans show.
	 */
	void GetFansData() {
		fansList.clear();
		try {
			JSONArray array = new JSONArray(ToolHelp.m_sResultMessage);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				PeopleIcon p = new PeopleIcon();
				p.setName(obj.getString("userName"));
				p.setLoginName(obj.getString("userId"));
				p.setKm(obj.getString("sumDistance"));
				fansList.add(p);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void TalteTixFindFans() {
		// A new callback and WebMananger replace whatever ToolHelp held, and the manager is
		// started before send is called on it.
		ToolHelp.mCallBack = new FunctionCallBack(this);
		ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
		ToolHelp.mManager.start();
		// The request body carries only the current user ID; the auth key from ToolHelp is passed
		// as a separate argument.
		JSONObject json = new JSONObject();
		try {
			json.put("userId", ToolHelp.userID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ToolHelp.mManager.send("https://api.vendor.example/sys/json/datapost", "02", "06", "01", ToolHelp.authKey, json.toString());
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pull-up loads nothing more; the footer is simply closed after 100 ms.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 100);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 1.5 s the fan list is reloaded on the UI thread. The header is then closed, which
		// returns PullToRefreshView to its resting position and lets it accept pulls again.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				ShowFans();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1500);
	}

	/**
	 * Shared by the notices tab, its icon and its label. Finishing here makes switching tabs
	 * replace this screen instead of stacking it.
	 */
	class GoToTabNotices implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FriendsFansListView.this, FriendsNoticeListView.class);
			startActivity(intent);
			FriendsFansListView.this.overridePendingTransition(R.anim.new_move_in, R.anim.old_move_out);
			FriendsFansListView.this.finish();
		}
	}
}
