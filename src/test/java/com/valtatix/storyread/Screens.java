/*
 * Helpers shared by the Robolectric tests: they run the paused main looper for set times, start
 * the activity a screen asked for, and read list rows, views and the latest dialog. Most actions
 * idle the looper briefly afterwards, so posted work has run before a test checks the screen.
 */
package com.valtatix.storyread;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app's screens under Robolectric as the app joins them. */
class Screens {
	/** Runs the main looper, and lets the app's own threads work, until done holds or 10 s pass. */
	static void settle(BooleanSupplier done) {
		// Each pass runs 100 ms of looper time and then sleeps 20 ms of real time so background
		// threads can finish network or disk work; on timeout it returns quietly, so callers
		// assert afterwards.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The app's start: Launch, which opens Main after 700 ms. */
	static ActivityController<Main> startApp() {
		Launch launch = Robolectric.buildActivity(Launch.class).setup().get();
		// 800 ms of looper time passes Launch's 700 ms delay, so its request to start Main is
		// already waiting.
		idle(800);
		return next(launch);
	}

	/** Starts the activity that from asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> next(Activity from) {
		// Taking the intent removes it from the queue, so each call sees the next request or fails
		// the assert.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", in);
		try {
			Class<T> c = (Class<T>) Class.forName(in.getComponent().getClassName());
			return Robolectric.buildActivity(c, in).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.mainlistview)).getAdapter().getCount();
	}

	static Object row(Activity a, int position) {
		return ((ListView) a.findViewById(R.id.mainlistview)).getAdapter().getItem(position);
	}

	/** A tap on a list row. */
	static void tapRow(Activity a, int position) {
		shadowOf((ListView) a.findViewById(R.id.mainlistview)).performItemClick(position);
		idle(50);
	}

	/** Scrolls the list to its last row and lets it come to rest there. */
	static void scrollToEnd(Activity a) {
		ListView list = a.findViewById(R.id.mainlistview);
		AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
		int n = list.getAdapter().getCount();
		// The scroll listener is told all n rows are visible from row 0 and then that scrolling is
		// idle; both calls are made directly because no real scrolling happens.
		l.onScroll(list, 0, n, n);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(50);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}
}
