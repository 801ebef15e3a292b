/*
 * Launches MainActivity under Robolectric and drives its number grid by touching the pixel
 * positions where the grid draws each label, then reads back what was drawn through ShadowScreen
 * and what was saved in the "weightdifference" preferences. launch keeps the controller in a
 * static field that WeightLogTest imports with the other helpers, so either class's @After pauses
 * the last activity launched. The app's drawing thread runs in real time while the main looper
 * runs queued work only when idled, so settle and enter always sleep first and idle after.
 */
package jp.eldeza.apli.weightdifference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The start: Robolectric launches MainActivity as a phone would. The helpers touch the grid where
 * MainThread.scrn001 lays it out, from a 40 px Paint and the display's width.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static ActivityController<MainActivity> controller;

	static MainActivity launch() {
		// setup() runs create, start, resume and makes the activity visible, so the grid is
		// attached to a window and ShadowScreen hands it canvases.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller.get();
	}

	/** MainThread.init sleeps 1 s after each screen starts; the next frames follow 100 ms apart. */
	static void settle() {
		// 1500 ms covers the 1 s start delay plus a few 100 ms frames, so a first frame exists
		// before any assertion.
		sleep(1500);
		// Runs whatever is queued on the main looper, such as toasts or screen changes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Real time, for MainThread: Robolectric's SystemClock.sleep only moves its own clock. */
	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt fails the test rather than cutting the wait short unnoticed.
			throw new AssertionError(e);
		}
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("weightdifference", Context.MODE_PRIVATE);
	}

	static View screen(MainActivity activity) {
		// The grid and the list each replace this first child when the screen changes.
		ViewGroup content = activity.findViewById(android.R.id.content);
		return content.getChildAt(0);
	}

	static MainView grid(MainActivity activity) {
		// Throws ClassCastException while the list is shown.
		return (MainView) ((ViewGroup) screen(activity)).getChildAt(0);
	}

	/** The texts of the last frame that the grid drew. */
	static List<String> frame(MainActivity activity) {
		// Empty until the first frame is posted.
		return ((ShadowScreen) Shadow.extract(grid(activity))).frame;
	}

	static void touch(MainActivity activity, float x, float y) {
		// Only an ACTION_DOWN is sent, with no matching UP; the grid acts on the down alone.
		grid(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Touches the given digit in each column (-1: none), then 登録, and returns the toast. */
	static String enter(MainActivity activity, int... digits) {
		Paint paint = new Paint();
		paint.setTextSize(40);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// top is negative, so bottom minus top is the full row height.
		int height = (int) (metrics.bottom - metrics.top);
		// The grid is 480 px wide and centred: on a 1080 px display its left edge is 540 - 240 =
		// 300.
		int left = activity.getResources().getDisplayMetrics().widthPixels / 2 - 240;
		for (int i = 0; i < digits.length; i++) {
			if (digits[i] < 0) {
				continue;
			}
			// Column i's centre is left + 124i + 60. Digit d's baseline is 280 + (height + 4)·d;
			// adding top (negative) reaches the top of the text and height/2 its middle. Digit 6
			// in column 1 is at x = left + 184.
			touch(activity, left + 124 * i + 60, 280 + (height + 4) * digits[i] + metrics.top + height / 2);
		}
		// The 登録 row's baseline is height + 10 below the row for digit 9, and its centre is at
		// left + 240.
		int baseline = 280 + (height + 4) * 9 + height + 10;
		touch(activity, left + 240, baseline + metrics.top + height / 2);
		// Gives the drawing thread real time to act on the touches before the main looper is
		// idled.
		sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// This is the latest toast of the whole test, so an earlier toast comes back if
		// registration shows none.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Leaves the app, which stops the drawing thread of the screen shown last. */
	@After
	public void leave() {
		controller.pause();
	}

	@Test
	public void launchShowsTheGridAndTheFirstRegistrationSetsTheTarget() {
		MainActivity activity = launch();

		// The full-width spaces are part of the drawn labels.
		assertTrue(frame(activity).containsAll(Arrays.asList("　百　", "　十　", "　一　", "．小　", "　登　録　")));
		assertTrue(frame(activity).contains("目標値を登録してください"));
		// 0, 6, 5, 0 across hundreds, tens, ones and tenths make 65.0. With no stored target, the
		// first registration sets the target and creates no entry.
		assertEquals("目標値［65.0］を設定しました", enter(activity, 0, 6, 5, 0));
		assertEquals(65.0f, prefs().getFloat("origin", -1), 0);
	}
}
