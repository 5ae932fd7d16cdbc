// Stand-in for Baidu Location SDK's com.baidu.location.LocationClient: starts and stops, gives no fix.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
	public LocationClient(Context context) {
	}

	/**
	 * The listener is dropped, so onReceiveLocation never runs; the SDK calls it with each fix.
	 */
	public void registerLocationListener(BDLocationListener listener) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
	}

	public void stop() {
	}
}
