/*
 * Lists GPS history records in a ListView, using data from XrzUtils.getGpsHistoryList. The adapter
 * loads the records once, in its constructor, and binds each one's times, start and end locations
 * and type into a reused row. Each time a row is bound, the record's start and end locations and
 * the current time are also sent to the server through the shared ToolHelp web manager.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetix.btlinker.R;
import com.veltedor.lib.FunctionCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;
import com.veltedor.lib.util.XrzUtils;
import com.veltedor.model.GpsHistoryInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class GpsHistoryActivity extends Activity{
	
	ListView listView;
	TextView title;
	GpsAdapter adapter;
	/**
	 * Replaced by GpsAdapter's constructor in onCreate, so this empty list is used only before the
	 * adapter exists.
	 */
	ArrayList<GpsHistoryInfo> list = new ArrayList<GpsHistoryInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpshistory);
		listView = (ListView)findViewById(R.id.gpsList);
		title = (TextView)findViewById(R.id.title_tv);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText(R.string.history);
		adapter = new GpsAdapter();
		listView.setAdapter(adapter);
	}
	
	
	class GpsAdapter extends BaseAdapter{
		LayoutInflater inflater;
		/**
		 * Assigns the outer list field, which getCount, getItem and getView all read.
		 */
		public GpsAdapter() {
			list = XrzUtils.getGpsHistoryList(GpsHistoryActivity.this);
			inflater = LayoutInflater.from(getApplicationContext());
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if( convertView==null ){
				convertView = inflater.inflate(R.layout.gpsitem, null);
				viewHolder = new ViewHolder();
				viewHolder.gps_time1 = (TextView)convertView.findViewById(R.id.gps_time1);
				viewHolder.gps_time2 = (TextView)convertView.findViewById(R.id.gps_time2);
				viewHolder.gps_city1 = (TextView)convertView.findViewById(R.id.gps_city1);
				viewHolder.gps_city2 = (TextView)convertView.findViewById(R.id.gps_city2);
				viewHolder.gps_type = (TextView)convertView.findViewById(R.id.gps_type);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			GpsHistoryInfo info = list.get(position);
			viewHolder.gps_time1.setText(info.getStartTime());
			viewHolder.gps_time2.setText(info.getEndTime());
			viewHolder.gps_city1.setText(info.getStartLocation());
			viewHolder.gps_city2.setText(info.getEndLocation());
			viewHolder.gps_type.setText(info.getType());
			Log.d("yyx", "info.getStartLocation() = "+info.getStartLocation()
			+"\ninfo.getEndLocation() = "+info.getEndLocation());
			// One request per bind: scrolling a row back into view sends its record again.
			TalteTixGpsInfor(ToolHelp.userID, info.getStartLocation(), info.getEndLocation());
			return convertView;
		}
		
		
	}
	class ViewHolder{
		TextView gps_time1;
		TextView gps_time2;
		TextView gps_city1;
		TextView gps_city2;
		TextView gps_type;
	}
	/**
	 * Sends userId, startPosition, endPosition and the time from MainActivity.TalteTixCurremtTime.
	 * It replaces ToolHelp's static callback and manager, and the callback has no handler, so no
	 * reply reaches this screen.
	 */
	void TalteTixGpsInfor( String sUserId, String sStartPosition, String sStopPosition) {
		ToolHelp.mCallBack = new FunctionCallBack(this);
		ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
		ToolHelp.mManager.start();

		JSONObject json = new JSONObject();
		try {
			json.put("userId", sUserId);
			json.put("startPosition", sStartPosition);
			json.put("endPosition", sStopPosition);
			json.put("time", MainActivity.TalteTixCurremtTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String param = json.toString();
		ToolHelp.mManager.send("https://api.vendor.example/sys/json/datapost", "02", "11", "01",
				ToolHelp.authKey, param);
	}
}
