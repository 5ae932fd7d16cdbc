/*
 * Lists lost-device records read from the local SQLite table lostinfolibrary and uploads the ones
 * not yet sent to a remote JSON endpoint. onCreate first calls GetDBLostInfo to refill two static
 * lists. It then builds one adapter row per index and uploads each address whose index is at or
 * past the count stored under lostUploaded in shared preferences.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taltetix.btlinker.R;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.FunctionCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;
import com.veltedor.service.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LostInfoActivity extends Activity{
	private ImageView mImgBack;
	
	private ListView lostinfo_listview;
	
	/**
	 * These are parallel lists: index i of each comes from the same table row. GetDBLostInfo
	 * clears and refills both together.
	 */
	public static List<String>mLostAddressDataList = new ArrayList<String>();
	public static List<String>mLostTimeDataList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lostinfo);
		
		lostinfo_listview = (ListView) findViewById(R.id.lostinfo_listview);
		
		mImgBack = (ImageView) findViewById(R.id.menu);
		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LostInfoActivity.this.finish();
			}
		});
		
		GetDBLostInfo();
		
		SharedPreferences sp = getSharedPreferences("BTLinkerUserInfo", MODE_PRIVATE);
		int iUploaded = sp.getInt("lostUploaded", 0);// 已上传过的条数，只上传新的记录
		List<HashMap<String, Object>> lostinfodata = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < mLostAddressDataList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("lostAddress", mLostAddressDataList.get(i));
			map.put("lostTime", mLostTimeDataList.get(i));
			// Example: with 5 rows and lostUploaded at 3, rows 3 and 4 are sent. The stored count
			// only advances while logged in, so while logged out the same rows are sent again each
			// time this screen opens.
			if (i >= iUploaded)
				TalteTixLostInfo(mLostAddressDataList.get(i));
			lostinfodata.add(map);

		}
		if (MainRight.bLoginstate)// 没登录时平台不收，下次登录后再上传
			sp.edit().putInt("lostUploaded", mLostAddressDataList.size()).commit();
		lostinfo_listview.setDividerHeight(0);
				
		
		SimpleAdapter lostinfoAdapter = new SimpleAdapter(this, lostinfodata,
				R.layout.lostinfo_item, new String[] { "lostAddress",
						"lostTime" }, new int[] { R.id.tv_lostaddress,
						R.id.tv_losttime });

		lostinfo_listview.setAdapter(lostinfoAdapter);

	}
	
	/**
	 * Inserts one row with bound parameters, opening and closing its own database handle for the
	 * call.
	 */
	void SaveDBLostInfo(String sAddr,String sTime)
	{
		DatabaseHelper dbhelper = new DatabaseHelper(this,"xrz-btlinker-library");
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		db.execSQL("insert into lostinfolibrary(lostaddress,losttime) values(?,?)",new Object[]{sAddr,sTime});
		db.close();
	}
	
	void TalteTixLostInfo(String sPosition)
	{
			// Replaces the shared ToolHelp callback and manager on every call. In onCreate's loop,
			// each record therefore gets its own newly started manager, and the previous reference
			// is overwritten.
			ToolHelp.mCallBack = new FunctionCallBack(this);
			ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
			ToolHelp.mManager.start();

			JSONObject obj = new JSONObject();
			try{
				obj.put("userId", ToolHelp.userID);
				obj.put("testDate", MainActivity.TalteTixCurremtTime());
				obj.put("position", sPosition);
			}catch(Exception e)
			{
				e.printStackTrace();
			}

			ToolHelp.mManager.send("https://www.healthsync.example/sys/json/datapost",
					"02", "02", "01", ToolHelp.authKey, obj.toString());

		}

	void GetDBLostInfo()
	{
		DatabaseHelper dbhelper = new DatabaseHelper(this,"xrz-btlinker-library");
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// All-null arguments select every column and every row in the table's default order.
		Cursor cursor = db.query("lostinfolibrary", null, null, null, null, null, null);
		// Clearing first stops the static lists from gaining duplicate entries each time the
		// activity is created.
		mLostAddressDataList.clear();
		mLostTimeDataList.clear();
		while(cursor.moveToNext())
		{
			mLostAddressDataList.add(cursor.getString(cursor.getColumnIndex("lostaddress")));
			mLostTimeDataList.add(cursor.getString(cursor.getColumnIndex("losttime")));
		}
		cursor.close();
		db.close();
	}

}
