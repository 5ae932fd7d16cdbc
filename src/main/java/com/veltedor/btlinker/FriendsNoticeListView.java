/*
 * Shows the user's friend list from a local SQLite table, friendslibrary, which caches the
 * server's list. On create, an empty table triggers a server fetch through the shared ToolHelp web
 * manager. The fetch's callback posts FRIENDS_RECEIVED to handler, which parses
 * ToolHelp.m_sResultMessage, rewrites the table, reloads friendsList from it and rebinds the
 * adapter. A non-empty table is shown at once, without contacting the server. Pull-down refresh,
 * and the find button after it sends an add request, run the same fetch. On destroy, a changed
 * list is saved and committed to the server on a background thread.
 */
package com.veltedor.btlinker;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetix.btlinker.R;
import com.veltedor.adapter.FriendsListAdapter;
import com.veltedor.layout.MainRight;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.FunctionCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.service.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsNoticeListView extends ListActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener {
	private ListView listContent = null;
    private LinearLayout mLayoutNotices, mLayoutFans;
    /**
     * Message codes for handler; FRIENDS_RECEIVED is handed to FunctionCallBack so the fetch reply
     * lands in that case.
     */
    final int REGIST_SUCCESS = 0;
    final int REGIST_FAIL = 1;
    final int REGIST_SUCCESS_FOR_ADD_FRIENDS = 2;
    final int REGIST_SUCCESS_FOR_COMMIT_FRIENDS = 3;
    final int FRIENDS_RECEIVED = 5;
    /**
     * The one list every FriendsListAdapter here is built on, so a clicked position indexes it
     * directly; GetFriendsInfo refills it from the table and GetFriendsData refills it from a
     * server reply.
     */
    List<PeopleIcon> friendsList = new ArrayList<PeopleIcon>();
    Thread friendsThread = null;
    Thread addFriendsThread;
    PullToRefreshView mPullToRefreshView;
    Thread commitFriendsThread;
    private ProgressDialog mDialog;
    private boolean mb_ClosdWindows;
    /**
     * Filled by CommitFriendsThread as login names, each followed by '#'; for logins "a" and "b"
     * it holds "a#b#".
     */
    StringBuilder friendsBuilder = new StringBuilder("");
    String friends;
    String friendAccount = "";
    private EditText editText;
    public static FriendsListAdapter friendsAdapter;
    private ImageView btn_fans, btn_notices, menu_back;
    private Button btn_addFriends, btn_find;
    private TextView  mViewNotices, mViewFans;

	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.friends_notices_layout);
        setTheme(android.R.style.Theme_Black);
        
        listContent = getListView();
        listContent.setOnItemClickListener(this);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        editText = (EditText)findViewById(R.id.edit);
        btn_find = (Button)findViewById(R.id.btn_find);
        btn_find.setOnClickListener(new AddFriends());

        mLayoutNotices = (LinearLayout)findViewById(R.id.linearLayout_notices);
        mLayoutNotices.setBackgroundResource(R.drawable.bg_friends2);
        
        mLayoutFans = (LinearLayout)findViewById(R.id.linearLayout_fans);
        mLayoutFans.setOnClickListener(new GoToTabFans());
        mLayoutFans.setBackgroundResource(R.drawable.bg_ui_sports);
        
        btn_notices = (ImageView)findViewById(R.id.notices_of_friends);
        menu_back=(ImageView)findViewById(R.id.menu);
        menu_back.setOnClickListener(new ImageView.OnClickListener(){

			@Override
			public void onClick(View v) {
				FriendsNoticeListView.this.finish();
			}
        	
        });
        
        btn_fans = (ImageView)findViewById(R.id.fans_of_friends);
        btn_fans.setOnClickListener(new GoToTabFans());
        mViewNotices = (TextView)findViewById(R.id.friends_tab_notices);
        mViewFans = (TextView)findViewById(R.id.friends_tab_fans);
        mViewFans.setOnClickListener(new GoToTabFans());

        if (friendsThread != null){
            friendsThread.interrupt();
            friendsThread = null;
        }
        // A count of 0 means nothing is cached, so the list comes from the server; otherwise the
        // stored rows are bound straight away.
        if (getFriendCount() < 1) {
        	// 回答到了由 handler 的 FRIENDS_RECEIVED 显示
        	TalteTixFindFriends();
        }else {
        	GetFriendsInfo();
            friendsAdapter = new FriendsListAdapter(friendsList, handler, this);
            listContent.setAdapter(friendsAdapter);
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
    /**
     * Created on the main thread, so these cases run on the UI thread even when a background
     * callback or thread sends the message.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            // Saves friendsList to the table and reads it back, so the list on screen matches
            // exactly what was stored.
            case REGIST_SUCCESS:
            	SaveDBFriendsInfo();
            	GetFriendsInfo();
                friendsAdapter = new FriendsListAdapter(friendsList, handler, FriendsNoticeListView.this);
                listContent.setAdapter(friendsAdapter);
                friendsAdapter.notifyDataSetChanged();
                mPullToRefreshView.onHeaderRefreshComplete();
                if( mb_ClosdWindows ){
                    mDialog.cancel();
                }
                Toast.makeText(getApplicationContext(), R.string.show_friends_success, Toast.LENGTH_SHORT).show();
                break;
            case REGIST_FAIL:
                if (mDialog != null) mDialog.cancel();
                Toast.makeText(getApplicationContext(),R.string.show_friends_fail, Toast.LENGTH_SHORT).show();
                break;
            case REGIST_SUCCESS_FOR_ADD_FRIENDS:
            	if (mDialog != null) mDialog.cancel();
                Toast.makeText(getApplicationContext(), R.string.show_friends_success, Toast.LENGTH_SHORT).show();
            	break;
            case REGIST_SUCCESS_FOR_COMMIT_FRIENDS:
            	if (mDialog != null) mDialog.cancel();
                Toast.makeText(getApplicationContext(), R.string.Please_login_first, Toast.LENGTH_SHORT).show();
            	break;
            // Order matters: parse the reply into friendsList, persist it, then reload from the
            // table before rebinding; onHeaderRefreshComplete ends the spinner started by a
            // pull-down refresh.
            case FRIENDS_RECEIVED:
				GetFriendsData();
				SaveDBFriendsInfo();
				GetFriendsInfo();
	            friendsAdapter = new FriendsListAdapter(friendsList, handler, FriendsNoticeListView.this);
	            listContent.setAdapter(friendsAdapter);
	            mPullToRefreshView.onHeaderRefreshComplete();
            	break;
            }
        }
    };
    /**
     * Codes for handlerAddfriend; the values overlap with handler's codes (0, 1 and 2 mean
     * different things there), so the target handler decides the meaning.
     */
    final int DISPLAY_FRIENDS = 0;
    final int DISPLAY_ERROR = 1;
    final int NO_EXIST = 2;
    final int EXIST_ALREADY = 4;
    final int NO_LOGIN = 3;
    /**
     * Shows the outcome of an add or commit request as a toast; NO_LOGIN also closes this screen.
     */
    Handler handlerAddfriend = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case DISPLAY_FRIENDS:
                Toast.makeText(getApplicationContext(), R.string.add_friends_success, Toast.LENGTH_SHORT).show();
                break;
            case DISPLAY_ERROR:
            	Toast.makeText(getApplicationContext(), R.string.add_friends_error, Toast.LENGTH_SHORT).show();
            	break;
            case NO_EXIST:
            	Toast.makeText(getApplicationContext(), R.string.no_exist, Toast.LENGTH_SHORT).show();
            	break;
            case NO_LOGIN:
            	Toast.makeText(getApplicationContext(), R.string.Please_login_first, Toast.LENGTH_SHORT).show();
            	FriendsNoticeListView.this.finish();
            	break;
            case EXIST_ALREADY:
            	Toast.makeText(getApplicationContext(), R.string.Exist_already, Toast.LENGTH_SHORT).show();
            	break;
            default:
            	break;
            }
        }
    };
	/**
	 * Expects a JSON array of objects with "userName" and "friedsId" keys and sets only name and
	 * login name from them, so kilometer, date and icon are not taken from the reply.
	 */
	void GetFriendsData() {
		try {
			// 整个回答解析成功后才替换好友列表
			List<PeopleIcon> list = new ArrayList<PeopleIcon>();
			JSONArray array = new JSONArray(ToolHelp.m_sResultMessage);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jobj = array.getJSONObject(i);
				PeopleIcon p = new PeopleIcon();
				p.setName(jobj.getString("userName"));
				String sUserId = jobj.getString("friedsId");
				p.setLoginName(sUserId);
				list.add(p);
			}
			friendsList.clear();
			friendsList.addAll(list);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    /**
     * Each request builds a new FunctionCallBack and WebMananger, stores them in ToolHelp's static
     * fields over any previous ones, and starts the manager before sending. This one is made
     * without a handler, so no message reaches this activity.
     */
    void TalteTixDeleteFriends( String sUserName ){
		ToolHelp.mCallBack = new FunctionCallBack(this);
	    ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
	    ToolHelp.mManager.start();
	    JSONObject json = new JSONObject();
		try {
			json.put("currentUserId", ToolHelp.userID);
			json.put("userName", sUserName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String param = json.toString();
		ToolHelp.mManager.send("https://api.vendor.example/sys/json/datapost", "02", "09", "01", ToolHelp.authKey, param);
    }
    /**
     * The only request wired to handler: its reply arrives as FRIENDS_RECEIVED and drives the
     * parse, save and rebind.
     */
    void TalteTixFindFriends(){
		ToolHelp.mCallBack = new FunctionCallBack(this, handler, FRIENDS_RECEIVED);
	    ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
	    ToolHelp.mManager.start();
	    JSONObject json = new JSONObject();
		try {
			json.put("userId", ToolHelp.userID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String param = json.toString();
		ToolHelp.mManager.send("https://api.vendor.example/sys/json/datapost", "02", "08", "01", ToolHelp.authKey, param);
    }
    /**
     * sLogin is sent as currentUserId. The callback has no handler, so the result is not shown
     * here, and AddFriends follows it with a fetch to refresh the list.
     */
    void TalteTixAddFriends( String sLogin, String sFriendName){
		ToolHelp.mCallBack = new FunctionCallBack(this);
	    ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
	    ToolHelp.mManager.start();
	    JSONObject json = new JSONObject();
		try {
			json.put("currentUserId", sLogin);
			json.put("userName", sFriendName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String param = json.toString();
		ToolHelp.mManager.send("https://api.vendor.example/sys/json/datapost", "02", "07", "01", ToolHelp.authKey, param);
    }
    /**
     * Replaces the whole table with friendsList: it deletes every row, then inserts one row per
     * entry in list order. Each statement runs on its own, so rows written before a failure stay.
     */
    void SaveDBFriendsInfo(){
    	DatabaseHelper dbHelper = new DatabaseHelper(this, "xrz-btlinker-library");
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	db.execSQL("delete from friendslibrary");
    	for (int i = 0; i < friendsList.size(); i++) {
        	db.execSQL("insert into friendslibrary(name,kilometer,loginname,registdate,userimage) values(?,?,?,?,?)",
        			new Object[] { friendsList.get(i).getName(),friendsList.get(i).getKm(),friendsList.get(i).getLoginName(),friendsList.get(i).getRegistDate(),
        			friendsList.get(i).getIconPath()});
		}
    	db.close();
    }
    /**
     * Clears friendsList before reading, so afterwards it mirrors the table row for row; columns
     * are looked up by name rather than position.
     */
    void GetFriendsInfo(){
    	DatabaseHelper dbHelper = new DatabaseHelper(this, "xrz-btlinker-library");
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	Cursor cursor = db.query("friendslibrary", null, null, null, null, null, null);
        friendsList.clear();
        while(cursor.moveToNext()) {
        	PeopleIcon p = new PeopleIcon();
        	p.setName(cursor.getString(cursor.getColumnIndex("name")));
        	p.setKm(cursor.getString(cursor.getColumnIndex("kilometer")));
        	String sLoginName = cursor.getString(cursor.getColumnIndex("loginname"));
        	p.setLoginName(sLoginName);
        	String sRegistDate = cursor.getString(cursor.getColumnIndex("registdate"));
        	p.setRegistDate(sRegistDate);
        	String m_sFilePath = cursor.getString(cursor.getColumnIndex("userimage"));
			p.setIconPath(m_sFilePath);
            friendsList.add(p);
		}
    	cursor.close();
    	db.close();
    }
    
    /**
     * count(*) always yields exactly one row, so moveToFirst succeeds and an empty table returns
     * 0.
     */
    public long getFriendCount() 
    {
    	DatabaseHelper dbHelper = new DatabaseHelper(this, "xrz-btlinker-library");
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from friendslibrary",null);
		cursor.moveToFirst();
		long result = cursor.getLong(0);
		cursor.close();
		db.close();
        return result;
    }
    /**
     * Runs only when the adapter's static listSize differs from its list's size. It saves the
     * current list locally, then commits it on a thread that outlives the activity, and the result
     * goes to handler.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (FriendsListAdapter.listSize!=FriendsListAdapter.list.size()) {
    		SaveDBFriendsInfo();	
            commitFriendsThread = new Thread(new CommitFriendsThread());
            commitFriendsThread.start();        	
    	}
    }

    /**
     * Joins login names with '#', then reports REGIST_SUCCESS_FOR_COMMIT_FRIENDS if
     * MainRight.bLoginstate is false; otherwise posts to the server and maps "result". "" and any
     * unknown value give REGIST_FAIL, "success" gives REGIST_SUCCESS, and "noExist"/"existAlready"
     * go to handlerAddfriend.
     */
    class CommitFriendsThread implements Runnable
    {
        public void run() {
            Message msg=handler.obtainMessage(REGIST_FAIL);
            for(int i=0;i<FriendsListAdapter.list.size();i++){
                PeopleIcon pr = friendsList.get(i);
                friendsBuilder.append(pr.getLoginName());
                friendsBuilder.append("#");
            }
            friends = friendsBuilder.toString();

            if (!MainRight.bLoginstate) {
                msg.what = REGIST_SUCCESS_FOR_COMMIT_FRIENDS;
                handler.sendMessage(msg);
			}else {
	        	String sResponse = XrzServer.FriendCommitServer(UserInfor.sLoginName, friends);

	            // If the reply is not JSON or has no "result", sResponse keeps the raw text and is
	            // compared as is.
	            try {
	            	JSONObject json = new JSONObject(sResponse);
	            	sResponse = json.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            if( sResponse.equals("") )
	            {
	                msg.what = REGIST_FAIL;
	            }
	            else if( sResponse.equals("success") )
	            {
	                msg.what = REGIST_SUCCESS;
	            }
	            else if( sResponse.equals("noExist") )
	            {
	                msg = handlerAddfriend.obtainMessage(NO_EXIST);
	            }
	            else if( sResponse.equals("existAlready") )
	            {
	                msg = handlerAddfriend.obtainMessage(EXIST_ALREADY);
	            }
	            msg.sendToTarget();
			}
        }
    }
    /**
     * An empty field only shows a toast; any other text is sent as an add request, followed by a
     * fetch to reload the list.
     */
    class AddFriends implements View.OnClickListener{
        public void onClick(View v) {
            friendAccount = editText.getText().toString();
            if (friendAccount.equals("")) {
                Toast.makeText(getApplicationContext(), R.string.friends_not_be_empty, Toast.LENGTH_SHORT).show();
            }else {
            	TalteTixAddFriends(ToolHelp.userID, friendAccount);
				TalteTixFindFriends();
			}
        }
    }
    /**
     * Same result mapping as the commit thread, using FriendAddServer with the typed account.
     * Every outcome goes to handlerAddfriend, and an unknown result stays DISPLAY_ERROR.
     */
    class AddFriendsThread implements Runnable
    {
        public void run()
        {
            Message msg = handlerAddfriend.obtainMessage(DISPLAY_ERROR);

            // An empty login name is sent as NO_LOGIN, which also finishes the activity.
            if(UserInfor.sLoginName.length()==0)
            {
                msg.what = NO_LOGIN;
                FriendsNoticeListView.this.handlerAddfriend.sendMessage(msg);

            }
            else
            {
                String sResponse = XrzServer.FriendAddServer(UserInfor.sLoginName,friendAccount);
                try {
                	JSONObject json = new JSONObject(sResponse);
					sResponse = json.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
                if( sResponse.equals("") )
                {
                    msg.what = DISPLAY_ERROR;
                }
                else if( sResponse.equals("success") )
                {
                    msg.what = DISPLAY_FRIENDS;
                }
                else if( sResponse.equals("noExist") )
                {
                    msg.what = NO_EXIST;
                }
                else if( sResponse.equals("existAlready") )
                {
                    msg.what = EXIST_ALREADY;
                }
                handlerAddfriend.sendMessage(msg);
            }
        }
    }

	/**
	 * Nothing more is loaded from the bottom; the footer is just closed after 100 ms.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 100);
	}
	/**
	 * Starts the fetch after 1500 ms; the header spinner stops when FRIENDS_RECEIVED is handled.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				TalteTixFindFriends();
			}
		}, 1500);
		
	}
	/**
	 * Passes the clicked friend's name and login name to UserInfoDetail under the keys "username"
	 * and "userid".
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		PeopleIcon pr = friendsList.get(position);
		String sUserId = pr.getLoginName();
		String sUserName = pr.getName();
		Intent intent = new Intent(this, UserInfoDetail.class);
		Bundle bundle = new Bundle();
		bundle.putString("username", sUserName);
		bundle.putString("userid", sUserId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * Switches to the fans tab with a slide animation and finishes this screen, so the two tabs
	 * replace each other instead of stacking.
	 */
	class GoToTabFans implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FriendsNoticeListView.this,FriendsFansListView.class);
			startActivity(intent);
			FriendsNoticeListView.this.overridePendingTransition(R.anim.new_move_in,R.anim.old_move_out);
			FriendsNoticeListView.this.finish();
		}
	}
}
