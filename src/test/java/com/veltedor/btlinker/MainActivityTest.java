/*
 * Walks the launcher's home list. It must have one row per ENTRY_ACTIVITIES class, and clicking
 * row i must start exactly that class. Each started screen must then get through creation, its
 * queued main-looper work and teardown without throwing.
 */
package com.veltedor.btlinker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.taltetix.btlinker.R;
import com.veltedor.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensEveryHomeEntry() {
		// The platform server is started and then reset before any screen talks to it.
		PlatformServer.start();
		PlatformServer.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = (ListView) main.findViewById(R.id.home_list);
		assertEquals(MainActivity.ENTRY_ACTIVITIES.length, home.getAdapter().getCount());
		for (int i = 0; i < MainActivity.ENTRY_ACTIVITIES.length; i++) {
			home.performItemClick(null, i, i);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(MainActivity.ENTRY_ACTIVITIES[i].getName(), next.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) MainActivity.ENTRY_ACTIVITIES[i], next).setup();
			ShadowLooper.idleMainLooper();
			// Each screen is torn down before the next row is clicked.
			screen.pause().stop().destroy();
		}
	}
}
