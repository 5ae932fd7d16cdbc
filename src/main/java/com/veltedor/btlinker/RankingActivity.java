/*
 * Shows a ranking list together with the user's own nickname, distance and rank, keeping the
 * ranking rows in the local SQLite table ranklibrary. When the table is empty, onCreate shows a
 * progress dialog and sends message 1 to mHandlerMessage, which posts the user's distance through
 * a WebMananger. The request's FunctionCallBack is given mHandlerMessage and the code 2. Case 2
 * parses the JSON strings held in ToolHelp into list, replaces the table's rows with it, reads the
 * rows back and rebinds a new RankListAdapter. When the table already has rows, they are shown
 * straight away, and pulling the header down repeats the request. All these steps share the field
 * list and the static fields of UserInfor and ToolHelp.
 */
package com.veltedor.btlinker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetix.btlinker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.veltedor.adapter.RankListAdapter;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.FunctionCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;
import com.veltedor.lib.util.XrzUtils;
import com.veltedor.service.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,
															AdapterView.OnItemClickListener {
	/**
	 * Created only when the table is empty at start, so it stays null otherwise; every use checks
	 * for null first.
	 */
	private ProgressDialog mDialog = null;
	private ListView listView;
	private TextView tv_mNickname;
	private TextView tv_mRank;
	private TextView tv_mKm;
	private ImageView menu_back;//menu按钮返回
	private ImageView iv_icon;//用户头像
	String m_sNickname = "";
	/**
	 * Defaults kept when the result message is empty or fails to parse, and then copied into
	 * UserInfor by GetRankingData.
	 */
	String m_sKm = "0";
	String m_sRank = "0";
	RankListAdapter adapter; 
	/**
	 * GetRankingData and GetRankInfo both clear and refill this list, and SaveDBRankInfo writes it
	 * out. A new adapter is built over it after each refill.
	 */
	List<PeopleIcon> list   = new ArrayList<PeopleIcon>();//用来装排行榜中人的名字、路程和图片

	public static final int m_iMessage = 1;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Item clicks open the detail screen only while this is true.
	 */
	boolean m_bRefreshComplete = true;
	private View loading;
	Thread rankingThread;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
	    @Override  
	    public void handleMessage(Message msg) {  
	        switch (msg.what) {
	        case 0:
	        	
	        	SaveDBRankInfo();
	    		GetRankInfo();
	    		// UserInfor.sKilometer must hold a plain integer string such as "12"; a value like
	    		// "12.5" makes parseInt throw NumberFormatException.
	    		TalteTixRankingInfor(Integer.parseInt(UserInfor.sKilometer));
	    		adapter = new RankListAdapter(list,handler,RankingActivity.this);
	    		listView.setAdapter(adapter);
	    		tv_mNickname.setText(UserInfor.sNickname);
				tv_mKm.setText(UserInfor.sKilometer);
				tv_mRank.setText(UserInfor.sRankTop);
				
	        	Toast.makeText(getApplicationContext(), R.string.Ranking_Success, Toast.LENGTH_SHORT).show();
	            break;
	        case 1:
	        	Toast.makeText(getApplicationContext(), R.string.Ranking_error, Toast.LENGTH_SHORT).show();
	            break;
	        case 2:
	        	Toast.makeText(getApplicationContext(), R.string.Server_not_reachable, Toast.LENGTH_SHORT).show();
	        	break;
	            
	        case 3:
	        	Toast.makeText(RankingActivity.this, R.string.Please_login_first, Toast.LENGTH_SHORT).show();
	        	break;
	        }  
	        if(mDialog!=null){
	        	mDialog.cancel();
		    }
	    };
	}; 
	
	@SuppressLint("HandlerLeak")
	Handler mHandlerMessage = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				TalteTixRankingInfor(Integer.parseInt(UserInfor.sKilometer)); 
				break;
			case 2:
				// 排行榜的回答到了
				GetRankingData();
				// Storing the parsed rows and then rereading them leaves list holding exactly the
				// table's rows, so the screen and the cache match.
				SaveDBRankInfo();
				GetRankInfo();
				adapter = new RankListAdapter(list,handler,RankingActivity.this);
				listView.setAdapter(adapter);
				// m_sNickname falls back to the login name when the nickname is empty, but it is
				// only updated when a result message arrived.
				tv_mNickname.setText(m_sNickname);
				tv_mKm.setText(UserInfor.sKilometer);
				tv_mRank.setText(UserInfor.sRankTop);
				break;
			default:
				break;
			}
		}
	};
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Android requires window features to be requested before content is set, so this has to
        // precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.ranking);
        
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        
        listView = (ListView) findViewById(R.id.ranking_listview);
        listView.setOnItemClickListener(this);
        iv_icon = (ImageView) findViewById(R.id.iv_ranking_user_icon);
        menu_back = (ImageView)findViewById(R.id.menu);
        menu_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
      });

        //设置个人头像
      try {
  		// Any failure while loading the avatar is caught and only logged, so the rest of the
  		// screen still sets up.
  		SetPersonalImage();
  	  } catch (Exception e1) {
  		Log.d("yyx", "请线连接网络，不在WiFi的范围内，图片加载耗费流量较多。");
  	  }
      tv_mNickname = (TextView) findViewById(R.id.tv_ranking_my_nickname);
      tv_mRank = (TextView) findViewById(R.id.tv_ranking_my_rank);
      tv_mKm = (TextView) findViewById(R.id.tv_ranking_my_km);

      // An empty cache triggers a network fetch; otherwise the cached rows are shown without any
      // request.
      if (getCount()<1) {
    	    loading = getLayoutInflater().inflate (R.layout.loading, null);//得到界面
    		mDialog = new ProgressDialog(this);
    		mDialog.setCanceledOnTouchOutside(false);
    		mDialog.setMessage(getResources().getString(R.string.Loading));
    		mDialog.show();
    		// Sending through the handler runs the request from the main looper after onCreate has
    		// returned, so the text views above are already assigned.
    		mHandlerMessage.sendEmptyMessage(1);
		} else {
			GetRankInfo();
	    	adapter = new RankListAdapter(list, handler,this);
			listView.setAdapter(adapter);
			
			tv_mNickname.setText(UserInfor.sNickname);
			tv_mKm.setText(UserInfor.sKilometer);
			tv_mRank.setText(UserInfor.sRankTop);
		}
      
      // Image loading is paused while the list scrolls and while it flings (both flags true).
      listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    } 
    
    @Override  
	protected void onResume() {
		super.onResume();
	}
    
    //设置个人头像
    void SetPersonalImage(){
  	  // The avatar path is built from the registration date and the login name held in UserInfor.
  	  String m_sFilePath = XrzUtils.getUserLocalAbsPathUserIamge(UserInfor.sRegistDate, UserInfor.sLoginName);
  	  Bitmap pResizeBitmap = XrzUtils.GetRoundBMPFromPath(m_sFilePath);
		iv_icon.setImageBitmap(pResizeBitmap);
    }
    
    /**
     * Fills list from the JSON array in ToolHelp.m_Ranking, then reads the user's own distance and
     * rank from ToolHelp.m_sResultMessage. An empty string skips that part and leaves list
     * untouched. If parsing fails partway, list keeps the items added before the failure because
     * it was cleared first.
     */
    void GetRankingData() {
		if (!ToolHelp.m_Ranking.equals("")) {
			try {
				
				JSONArray array = new JSONArray(ToolHelp.m_Ranking);
				list.clear();
				int iCount = array.length();

				for (int i = 0; i < iCount; i++) {
					JSONObject obj = array.getJSONObject(i);
					PeopleIcon item = new PeopleIcon();
					item.setName(obj.getString("userName"));
					item.setKm(obj.getString("sumDistance"));

					
					// The server's userId is stored in the login-name slot, which onItemClick
					// later passes on as "userid".
					String sUserId = obj.getString("userId");
					item.setLoginName(sUserId);

					String sRanking = obj.getString("ranking");
					// The server's ranking value is kept in the registration-date slot and is
					// stored in the table's registdate column.
					item.setRegistDate(sRanking);

					list.add(item);
				}
			} catch (Exception e) {
				Log.i("yyx", "json=error==" + e);
				e.printStackTrace();
			}
		}
		
		if (!ToolHelp.m_sResultMessage.equals("")) {
			try {
				JSONObject obj = new JSONObject(ToolHelp.m_sResultMessage);
				Log.d("yyx", "UserInfor.sNickname =" +UserInfor.sNickname);
				if (UserInfor.sNickname.equals("")) {
					m_sNickname = UserInfor.sLoginName;
				}else {
					m_sNickname = UserInfor.sNickname;
				}
				m_sKm =obj.getString("mySumDistance") ;
				m_sRank = obj.getString("myRanking");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Written unconditionally, so if no result message arrived, UserInfor receives the
		// defaults "0" or the values from an earlier run.
		UserInfor.sKilometer = m_sKm;
		UserInfor.sRankTop = m_sRank;
		
		if(mDialog!=null){
        	mDialog.dismiss();
	    }
	}
    
    /**
     * Each call builds a new callback and manager, stores them in ToolHelp's static fields and
     * starts the manager before sending. The return value is whatever ToolHelp.m_Ranking holds
     * when the method returns; the callers here ignore it, and the answer is handled through
     * mHandlerMessage.
     */
    String TalteTixRankingInfor(int iDistance) {
		ToolHelp.mCallBack = new FunctionCallBack(this, mHandlerMessage, 2);
		ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
		ToolHelp.mManager.start();
		JSONObject obj = new JSONObject();

		try {
			obj.put("userId", ToolHelp.userID);
			// Sends the integer distance together with ToolHelp.userID and ToolHelp.authKey.
			obj.put("sumDistance", iDistance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ToolHelp.mManager.send("https://www.vendor-platform.example/sys/json/datapost", "02", "05", "01",ToolHelp.authKey, obj.toString());
		return ToolHelp.m_Ranking;
	}
    
    /** 数据库操作 */
	void SaveDBRankInfo() {
		DatabaseHelper dbHelper = new DatabaseHelper(this,"xrz-btlinker-library");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from ranklibrary ");
		for(int i=0;i<list.size();i++){
			db.execSQL("insert into ranklibrary(nickname,kilometer,username,registdate,userimage,time) values(?,?,?,?,?,?)",
					new Object[]{list.get(i).getName(),list.get(i).getKm()															  , list.get(i).getLoginName(),list.get(i).getRegistDate(),list.get(i).getIconPath(),list.get(i).getsTime()});
		}
		db.close();
	}

	/**
	 * Reads every row of ranklibrary with no ordering clause into a freshly cleared list,
	 * including the image path and time columns.
	 */
	void GetRankInfo() {
		DatabaseHelper dbHelper = new DatabaseHelper(this,"xrz-btlinker-library");
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.query("ranklibrary", null, null,
				null, null, null, null);

		list.clear();
		while (cursor.moveToNext()) {
			PeopleIcon item = new PeopleIcon();
			String sName = cursor.getString(cursor.getColumnIndex("nickname"));
			item.setName(sName);
			
			String sKm = cursor.getString(cursor.getColumnIndex("kilometer"));
			item.setKm(sKm);

			String sLoginName = cursor.getString(cursor.getColumnIndex("username")); //用户登录电子邮箱
			item.setLoginName(sLoginName);
			
			String sRegistDate = cursor.getString(cursor.getColumnIndex("registdate"));
			item.setRegistDate(sRegistDate);

			String sUserImage = cursor.getString(cursor.getColumnIndex("userimage"));
			item.setIconPath(sUserImage);
			
			String sTime = cursor.getString(cursor.getColumnIndex("time"));
			item.setsTime(sTime);
			
			list.add(item);
		}
		cursor.close();
		db.close();
	}

	/** 获取行数 **/
	public long getCount() {
		DatabaseHelper dbHelper = new DatabaseHelper(this,"xrz-btlinker-library");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select count(*) from ranklibrary";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		long result = cursor.getLong(0);
		cursor.close();
		db.close();
		return result;
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The footer loads nothing more; it only ends the footer animation after 100 ms.
		mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();  
            }
        }, 100);
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 2000 ms this starts a new request and ends the header animation at once, without
		// waiting for the answer.
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	mHandlerMessage.sendEmptyMessage(1);
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 2000);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (m_bRefreshComplete) {
			
			// The position indexes list directly, which works because the adapter is always built
			// over this same list.
			PeopleIcon pr = list.get(position);
			String sUserId = pr.getLoginName();
			String sUserName = pr.getName();
			Intent intent = new Intent(this,UserInfoDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("username", sUserName);
			bundle.putString("userid", sUserId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}
    
}
