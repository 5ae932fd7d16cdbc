/*
 * Entry screen. It loads the saved user profile, and copies the login state, auth key and user ID
 * from the "BTUserInfo" preferences into shared statics. It then starts BluetoothLeService and
 * lists the home entries; tapping one opens the activity at the same index in ENTRY_ACTIVITIES. It
 * also provides two timestamp formatters and the shared sleep-colour array.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltetix.btlinker.R;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.bluetooth.BluetoothLeService;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 启动界面：读回用户信息和登录状态，连接手环，列出各功能入口 */
public class MainActivity extends Activity {
	// 96 个 15 分钟的睡眠时段颜色（0-47 上午，48-95 下午）
	public static int[] iCurBallColor = new int[96];

	// 入口顺序与 R.array.home_entries 一致
	static final Class<?>[] ENTRY_ACTIVITIES = { SportsActivity.class,
			SleepDataActivity.class, WeatherGlass.class, RankingActivity.class,
			FriendsNoticeListView.class, AddFriendsWindow.class, mActivity.class,
			SettingActivity.class, UserInfoActivity.class, AboutActivity.class,
			LoginActivity.class, LostInfoActivity.class, GpsHistoryActivity.class,
			LockScreenActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Constructed for its side effect before UserInfor.Read is called; the reference is
		// discarded.
		new UserInfor(this);
		UserInfor.Read();
		SharedPreferences sp = getSharedPreferences("BTUserInfo", Context.MODE_PRIVATE);
		MainRight.bLoginstate = sp.getBoolean("loginState", false);
		// Missing keys fall back to logged out and to empty strings for the key and ID.
		ToolHelp.authKey = sp.getString("authKey", "");
		ToolHelp.userID = sp.getString("userId", "");

		startService(new Intent(this, BluetoothLeService.class));

		ListView home = (ListView) findViewById(R.id.home_list);
		home.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources()
						.getStringArray(R.array.home_entries)));
		home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes ENTRY_ACTIVITIES directly, so a home_entries array longer than
				// its 14 classes would throw ArrayIndexOutOfBoundsException on the extra rows.
				startActivity(new Intent(MainActivity.this,
						ENTRY_ACTIVITIES[position]));
			}
		});
	}

	/** 发给平台的时间 */
	public static String TalteTixCurremtTime() {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads; the default locale and time zone apply.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 存在运动、睡眠表里的时间 */
	public static String CurremtTime() {
		// Time of day only, in 24-hour form, with no date part.
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}
}
