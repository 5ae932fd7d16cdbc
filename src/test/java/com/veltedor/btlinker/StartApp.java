/*
 * Runs the app under Robolectric as a script. After the launcher and the band link service are
 * built, each step acts on the top screen, and Pump then plays Android's part: it builds any
 * activity the top screen started, pops screens that finished, hands results back and prints the
 * settled screen. screens and requests are parallel stacks kept in step by Push and Pump. owners
 * ties each dialog to the screen that was on top when it was first seen, and outside keeps the
 * last request that no app screen answers.
 */
package com.veltedor.btlinker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.layout.RoundProgressBar;
import com.veltedor.lib.bluetooth.BluetoothLeService;
import com.veltedor.stubs.PlatformServer;
import com.veltedor.stubs.StandInBand;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: runs the stand-in platform (stubs/host), the stand-in band and a local SMTP
 * server, starts the app as Android does (MainApplication, then the manifest's launcher, MainActivity,
 * and the band link it starts) and prints each screen it shows. -Dbtlinker.run takes steps, split by
 * ";", that a user would take: open:ENTRY (a home entry), type:ID=TEXT, click:ID (on the screen, its dialog or pop-up), drag:ID (to the end of its parent), pull (the screen's
 * PullToRefreshView down), row:N (a row of the screen's list, or of its pop-up's grid), rowclick:N=ID (a view in that row), dialog:ok|cancel, camera (the system camera answers with a photo),
 * away (the band goes out of reach), back, wait:SECONDS.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * The top of the deque is the screen that steps act on; the bottom one, the launcher, is never
	 * popped.
	 */
	final Deque<ActivityController<Activity>> screens = new ArrayDeque<ActivityController<Activity>>();
	/**
	 * Holds the request code for each entry in screens, pushed and popped together; -1 means no
	 * result is sent back.
	 */
	final Deque<Integer> requests = new ArrayDeque<Integer>();
	/**
	 * Keys are compared by identity, so each dialog object keeps the screen it was first seen
	 * over.
	 */
	final Map<Dialog, Activity> owners = new IdentityHashMap<Dialog, Activity>();
	/**
	 * Holds the last request for an intent without a component; the camera step answers it, so
	 * that step must come after such a request.
	 */
	ShadowActivity.IntentForResult outside;
	int toastsShown;
	StandInBand band;

	@Test
	public void start() throws Exception {
		PlatformServer.start();
		band = StandInBand.install(System.getProperty("btlinker.band", "C4:BE:84:12:34:56"), "BTL00501");
		GreenMail smtp = new GreenMail(new ServerSetup(465, null, ServerSetup.PROTOCOL_SMTPS));
		smtp.setUser("sender@mail.example", "sender@mail.example", "YOUR_MAIL_PASSWORD");
		smtp.start();
		new File("/sdcard").mkdirs();
		try {
			ActivityController<Activity> main = Robolectric.buildActivity((Class<Activity>) (Class<?>) MainActivity.class).setup();
			// The launcher started the link service, but Robolectric only records started
			// services, so the service is built from that recorded intent and run through onCreate
			// and onStartCommand with flags 0 and start id 1.
			Robolectric.buildService(BluetoothLeService.class,
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
			Push(main, -1);
			Pump();
			// An unset property gives one empty string, which the trim check skips; the steps run
			// in the order given.
			for (String step : System.getProperty("btlinker.run", "").split(";"))
				if (step.trim().length() > 0)
					Step(step.trim());
			for (MimeMessage m : smtp.getReceivedMessages())
				System.out.println("[mail to " + Arrays.toString(m.getAllRecipients()) + "] " + m.getSubject() + ": "
						+ String.valueOf(m.getContent()).trim());
		} finally {
			smtp.stop();
		}
	}

	void Step(String step) throws Exception {
		System.out.println("> " + step);
		Activity top = screens.peek().get();
		// arg is everything after the first colon; steps without a colon never read it.
		String arg = step.substring(step.indexOf(':') + 1);
		if (step.startsWith("open:")) {
			String[] entries = top.getResources().getStringArray(com.taltetix.btlinker.R.array.home_entries);
			// The entry is found by its shown label in home_entries, and its index is the row's
			// position.
			int i = Arrays.asList(entries).indexOf(arg);
			((AbsListView) top.findViewById(com.taltetix.btlinker.R.id.home_list)).performItemClick(null, i, i);
		} else if (step.startsWith("type:")) {
			((EditText) Find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
		} else if (step.startsWith("click:")) {
			Find(arg).performClick();
		} else if (step.startsWith("drag:")) {
			View handle = Find(arg), parent = (View) handle.getParent();
			// Handle coordinates are in the parent's space, so the finger starts one pixel inside
			// the handle's left edge at its vertical middle and ends one pixel before the parent's
			// right edge.
			float y = handle.getTop() + handle.getHeight() / 2f, x0 = handle.getLeft() + 1, x1 = parent.getWidth() - 1;
			Swipe(parent, x0, y, x1, y);
		} else if (step.equals("pull")) {
			View pull = First(top.getWindow().getDecorView(), PullToRefreshView.class);
			Swipe(pull, pull.getWidth() / 2f, 1, pull.getWidth() / 2f, pull.getHeight() - 1);
		} else if (step.startsWith("row:")) {
			// A showing pop-up's list wins over the screen's; the row view is built fresh with
			// getView because performItemClick takes one.
			AbsListView list = PopUp() != null ? First(PopUp(), AbsListView.class) : null;
			list = list != null ? list : First(top.getWindow().getDecorView(), AbsListView.class);
			int i = Integer.parseInt(arg);
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		} else if (step.startsWith("rowclick:")) {
			AbsListView list = First(top.getWindow().getDecorView(), AbsListView.class);
			int i = Integer.parseInt(arg.substring(0, arg.indexOf('=')));
			// Row i's child index is i minus the first visible position; a row that is out of view
			// is inflated instead, and the click goes to the view with that id in it.
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			(row != null ? row : list.getAdapter().getView(i, null, list)).findViewById(Id(arg.substring(arg.indexOf('=') + 1))).performClick();
		} else if (step.startsWith("dialog:")) {
			AlertDialog d = (AlertDialog) Shown();
			// Needs a showing AlertDialog owned by the top screen; ok presses the positive button,
			// and anything else the negative one.
			d.getButton(arg.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		} else if (step.equals("away")) {
			band.disconnect();
		} else if (step.equals("back")) {
			top.onBackPressed();
		} else if (step.equals("camera")) {
			Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.RED);
			// A 40 by 40 red bitmap in the data extra, the form of the small photo a camera
			// capture result carries; receiveResult matches it to the request kept in outside.
			shadowOf(top).receiveResult(outside.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		} else if (step.startsWith("wait:")) {
			// Each tick is 100 ms of main-looper time, so wait:3 runs 30 ticks: three seconds of
			// looper time and 1.5 s of real sleep.
			Settle(Integer.parseInt(arg) * 10);
		}
		Pump();
	}

	int Id(String name) {
		return screens.peek().get().getResources().getIdentifier(name, "id", "com.taltetix.btlinker");
	}

	/** The view of that id on the top screen, in the dialog it shows, or in its pop-up. */
	View Find(String name) {
		// The search order is the top screen, then the dialog it owns, then its pop-up; the first
		// hit wins.
		View v = screens.peek().get().findViewById(Id(name));
		Dialog d = Shown();
		if (v == null && d != null)
			v = d.findViewById(Id(name));
		return v == null && PopUp() != null ? PopUp().findViewById(Id(name)) : v;
	}

	/** What the pop-up the top screen shows holds, if any. */
	View PopUp() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Only the most recent pop-up counts, and only while it is showing and was created with
		// the top screen as its context.
		return p != null && p.isShowing() && p.getContentView().getContext() == screens.peek().get() ? p.getContentView() : null;
	}

	/** A finger from (x0, y0) to (x1, y1) on v, in ten moves. */
	static void Swipe(View v, float x0, float y0, float x1, float y1) {
		// Event times run 0, then 50 to 500, then 600 ms; with x0 at 0 and x1 at 100, the moves
		// land on 10, 20, ..., 100 before the finger lifts at the end point.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The dialog the top screen shows, if any. */
	Dialog Shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog's owner is whichever screen is on top the first time the dialog is seen, which
		// is why Pump calls this before it opens a new screen.
		if (d != null && !owners.containsKey(d))
			owners.put(d, screens.peek().get());
		return d != null && d.isShowing() && owners.get(d) == screens.peek().get() ? d : null;
	}

	/** Opens what the top screen started and closes what finished, as Android would, printing each screen. */
	@SuppressWarnings("unchecked")
	void Pump() throws Exception {
		// Handles one event per round. Each round first settles two seconds of looper time, then
		// opens one started screen, records one outside request or pops one finished screen. Only
		// when none of these happen does it print the screen and return.
		for (;;) {
			Settle(20);
			Shown();
			Activity top = screens.peek().get();
			ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
			if (started != null && started.intent.getComponent() != null) {
				Class<Activity> cls = (Class<Activity>) Class.forName(started.intent.getComponent().getClassName());
				// The old top is paused and stopped, not destroyed, so it can come back when the
				// new screen finishes.
				screens.peek().pause().stop();
				Push(Robolectric.buildActivity(cls, started.intent).setup(), started.requestCode);
			} else if (started != null) {
				outside = started;
				System.out.println("[asks the system for " + started.intent.getAction() + "]");
			} else if (top.isFinishing() && screens.size() > 1) {
				ActivityController<Activity> done = screens.pop();
				int request = requests.pop();
				// Only a screen started for a result sends one back, paired with the intent that
				// started it so the shadow can match the request.
				if (request >= 0)
					shadowOf(screens.peek().get()).receiveResult(done.getIntent(), shadowOf(top).getResultCode(),
							shadowOf(top).getResultIntent());
				done.pause().stop().destroy();
				screens.peek().restart().resume();
			} else {
				Show();
				return;
			}
		}
	}

	void Push(ActivityController<Activity> c, int request) throws Exception {
		screens.push(c);
		requests.push(request);
	}

	static void Settle(int ticks) throws InterruptedException {
		for (int i = 0; i < ticks; i++) {
			// The looper clock advances 100 ms per tick, while the 50 ms real sleep gives
			// background threads time to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	void Show() {
		Activity top = screens.peek().get();
		StringBuilder sb = new StringBuilder("== " + top.getClass().getSimpleName() + " ==");
		Texts(top.getWindow().getDecorView(), sb);
		Dialog d = Shown();
		if (d != null)
			Texts(d.getWindow().getDecorView(), sb.append("\n  [dialog]"));
		// Only the latest toast is printed, even if several appeared since the last Show.
		if (ShadowToast.shownToastCount() > toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			sb.append("\n  [toast] ").append(ShadowToast.getTextOfLatestToast());
		}
		System.out.println(sb);
	}

	static void Texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Lists are printed from their adapter, every row and not only the laid-out ones, each on
		// one line: texts A and B in row 0 print as "row 0: | A | B".
		if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
			AbsListView list = (AbsListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				StringBuilder row = new StringBuilder();
				Texts(list.getAdapter().getView(i, null, list), row);
				sb.append("\n  row ").append(i).append(':').append(row.toString().replace("\n  ", " | "));
			}
			return;
		}
		if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable && v.getId() != View.NO_ID)
			sb.append("\n  [picture ").append(v.getResources().getResourceEntryName(v.getId())).append(' ')
					.append(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth()).append("px]");
		if (v instanceof RoundProgressBar)
			for (String name : new String[] { "m_sCalories", "m_sSteps", "m_sKm" })
				sb.append("\n  [ring ").append(name.substring(3)).append(' ').append(Field(v, name)).append(']');
		// This also covers buttons and edit fields, since they are TextViews; line breaks become
		// spaces so each text stays on one line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append("\n  ").append(((TextView) v).getText().toString().replace('\n', ' '));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				Texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** What a drawn view keeps for its picture (the ring draws its text, no TextView holds it). */
	static Object Field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// The exception itself is returned and printed in place of the value, so a missing
			// field shows in the output instead of stopping the run.
			return e;
		}
	}

	static <T> T First(View v, Class<T> cls) {
		// Searches depth-first, checking v itself before its children, and returns null when
		// nothing in the tree matches.
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = First(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}
}
