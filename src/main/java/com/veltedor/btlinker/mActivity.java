/*
 * Lists server messages in a pull-to-refresh list. TalteTixMessageInfor posts a request with the
 * user id and gives replies to a FunctionCallBack built with the handler and code 4; case 4 parses
 * ToolHelp.m_sResultMessage into the shared list and binds a new MessageListAdapter. A header pull
 * clears the list and repeats the request on a worker thread. Every handler message ends any
 * header refresh and cancels the progress dialog if there is one. The request state lives in
 * static ToolHelp fields, so each request replaces the previous callback and manager.
 */
package com.veltedor.btlinker;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.taltetix.btlinker.R;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.FunctionCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.util.XrzUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mActivity extends ListActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private ImageView iv_return; // 返回
	PullToRefreshView mPullToRefreshView;
	ListView listContent;
	/**
	 * Shared by the parser and by every adapter the handler builds; it is cleared before each
	 * request so parsed rows are not added after old ones.
	 */
	List<MessageInfo> list = new ArrayList<MessageInfo>();
	Thread ActivityThread;

	MessageListAdapter adapter;

	final int ACTIVITY_REQUEST = 3;

	private final int RESULT_CODE_FINISHED = Loading.RESULT_CODE_FINISHED;

	private ProgressDialog mDialog;

	/**
	 * Created while the activity is constructed on the main thread, so its cases run there and may
	 * touch the list view. Code 0 broadcasts and redraws, 1 to 3 show toasts, 4 parses and
	 * redraws.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 广播通知更新完成
				Intent intent = new Intent(
						BTLinkerUtils.BTLINKER_UTILS_RECEIVER);
				// The broadcast carries only the "UpdateFinished" action, sent to
				// BTLinkerUtils.BTLINKER_UTILS_RECEIVER.
				intent.putExtra("Action", "UpdateFinished");
				mActivity.this.sendBroadcast(intent);

				adapter = new MessageListAdapter(list, handler,
						mActivity.this);
				listContent.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;

			case 1:
				Toast.makeText(getApplicationContext(), "Activity error",
						Toast.LENGTH_SHORT).show();
				break;

			case 2:
				Toast.makeText(getApplicationContext(), "Activity Success",
						Toast.LENGTH_SHORT).show();
				break;

			case 3:
				Toast.makeText(getApplicationContext(), "Please login first",
						Toast.LENGTH_SHORT).show();
				break;

			case 4:
				// Parsing runs here on the main thread, before the new adapter is bound to the
				// filled list.
				GetTalteTixMessages();
				adapter = new MessageListAdapter(list, handler, mActivity.this);
				listContent.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			// Runs for every code, so a parse failure reported as code 1 also ends the header
			// refresh.
			if (mPullToRefreshView != null) {
				mPullToRefreshView.onHeaderRefreshComplete();
			}

			if (mDialog != null) {
				mDialog.cancel();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		setTheme(android.R.style.Theme_Black);
		listContent = getListView();

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_message);
		mPullToRefreshView.setOnHeaderRefreshListener(mActivity.this);
		mPullToRefreshView.setOnFooterRefreshListener(mActivity.this);

		// Cleared before the first request so case 4 starts from an empty list.
		list.clear();
		
		// 服务器返回消息数据后由 handler 的 4 显示
		TalteTixMessageInfor();

		iv_return = (ImageView) findViewById(R.id.menu);
		iv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mActivity.this.finish();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("devA", "Loadend resultCode=" + resultCode);

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	void GetTalteTixMessages() {
	    // An empty reply adds no rows and sends no message.
	    if (!ToolHelp.m_sResultMessage.equals("")) {
		try {

                    JSONArray ja = new JSONArray(ToolHelp.m_sResultMessage);
                    for (int Iter = 0; Iter < ja.length(); Iter++) {
                        JSONObject jo = ja.getJSONObject(Iter);
                        
                        MessageInfo mInfo = new MessageInfo();
                        // msgId becomes the title and msg the content; a missing key throws
                        // JSONException.
                        mInfo.setTitle(jo.getString("msgId"));
                        mInfo.setTime(jo.getString("time"));
                        mInfo.setContext(jo.getString("msg"));
                        list.add(mInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Objects parsed before the failure stay in the list; code 1 shows the
                    // "Activity error" toast.
                    handler.sendEmptyMessage(1);
                }
	    }
	}
	
	void TalteTixMessageInfor() {
            // Each call replaces the static ToolHelp.mCallBack and ToolHelp.mManager; the callback
            // gets this activity, the handler and code 4.
            ToolHelp.mCallBack = new FunctionCallBack(this, handler, 4);
            ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
            // The manager is started before send is called on it.
            ToolHelp.mManager.start();
            
            JSONObject jo = new JSONObject();
            Log.d("devB", "ToolHelp.userID->" + ToolHelp.userID);
            try {
        	// If put fails, the error is only logged and the request is still sent with whatever
        	// the object holds.
        	jo.put("userId", ToolHelp.userID);
            } catch (Exception e) {
        	e.printStackTrace();
            }

            ToolHelp.mManager.send("https://www.server.example/sys/json/datapost",
        	    "02", "12", "01", ToolHelp.authKey, jo.toString());
        }

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Footer pulls load nothing; the refresh is simply closed after 50 ms.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 50);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Clearing happens here on the main thread before the worker starts, so case 4
				// then fills an empty list.
				if (XrzUtils.CheckNetworkState(mActivity.this)) {
					list.clear();

					// The field holds the Thread, while new ActivityThread() creates the inner
					// Runnable of the same name.
					ActivityThread = new Thread(new ActivityThread());
					ActivityThread.start();
				}
			}
		}, 50);
	}

	// 线程
	class ActivityThread implements Runnable {

		@Override
		public void run() {
			// Sets up and sends the request off the main thread; results reach the list only
			// through the handler.
			TalteTixMessageInfor();
		}

	}

}
