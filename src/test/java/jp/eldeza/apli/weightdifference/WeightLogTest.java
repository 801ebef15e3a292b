/*
 * Covers registering, the options menu, the entry list, its dialogs and leaving the app, all
 * through MainActivity, and checks both the screen and what lands in the preferences. Each test
 * seeds the preferences with store before launching, because the activity reads them when it
 * starts. Menu ids 1 to 6 are target setting, list, display switch, clear all, privacy policy and
 * home page. List helpers measure and lay out the ListView on every call so its visible rows exist
 * as child views after any change or scroll.
 */
package jp.eldeza.apli.weightdifference;

import static jp.eldeza.apli.weightdifference.MainActivityTest.controller;
import static jp.eldeza.apli.weightdifference.MainActivityTest.enter;
import static jp.eldeza.apli.weightdifference.MainActivityTest.frame;
import static jp.eldeza.apli.weightdifference.MainActivityTest.grid;
import static jp.eldeza.apli.weightdifference.MainActivityTest.launch;
import static jp.eldeza.apli.weightdifference.MainActivityTest.prefs;
import static jp.eldeza.apli.weightdifference.MainActivityTest.screen;
import static jp.eldeza.apli.weightdifference.MainActivityTest.settle;
import static jp.eldeza.apli.weightdifference.MainActivityTest.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Registering, the menu, the list and leaving, each from MainActivity, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WeightLogTest {

	/** Stores a target and entries dated day0, day1, ... as the app keeps them. */
	private static void store(double origin, String... values) {
		// The target is stored as a float and values as strings, the key types the assertions read
		// back. saveDataMax is the entry count, so store(65.0) gives a target and no entries.
		SharedPreferences.Editor editor = prefs().edit().putFloat("origin", (float) origin);
		editor.putInt("saveDataMax", values.length);
		for (int i = 0; i < values.length; i++) {
			editor.putString("日時" + i, "day" + i).putString("実値" + i, values[i]);
		}
		// commit writes synchronously, so the data is there before launch reads it.
		editor.commit();
	}

	private static MainActivity launchWithThree() {
		// day2 (66.3) is the newest. Against the 65.0 target the differences are -1.0, 0.0 and
		// +1.3.
		store(65.0, "64.0", "65.0", "66.3");
		return launch();
	}

	private static String menu(MainActivity activity, int id) {
		// Cleared first so a toast from an earlier step isn't mistaken for this one; null comes
		// back if the item shows none.
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void dialog(int button) {
		// In this app the negative button confirms and the positive declines, as the dialog tests
		// show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(MainActivity activity) {
		ListView list = (ListView) ((ViewGroup) screen(activity)).getChildAt(0);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list;
	}

	private static List<String> rows(MainActivity activity) {
		ListView list = list(activity);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Row 0 is the "登録内容一覧" heading, so entries start at index 1.
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvKoumoku)).getText().toString());
		}
		return rows;
	}

	private static void click(MainActivity activity, int row, int id) {
		// btnDel and btnRet live in the heading, so they are clicked through row 0.
		list(activity).getChildAt(row).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean gridShown(MainActivity activity) {
		return ((ViewGroup) screen(activity)).getChildAt(0) instanceof MainView;
	}

	@After
	public void leave() {
		controller.pause();
	}

	@Test
	public void registeringAValueShowsItsDifferences() {
		store(65.0);
		MainActivity activity = launch();

		// 0, 6, 6, 5 make 66.5; 66.5 - 65.0 gives +1.5.
		assertEquals("登録しました", enter(activity, 0, 6, 6, 5));
		assertEquals("66.5", prefs().getString("実値0", null));
		assertFalse(prefs().getString("日時0", "").isEmpty());
		assertTrue(frame(activity).contains("目標値との差分：+1.5"));

		// 64.0 is -1.0 from the target and 64.0 - 66.5 = -2.5 from the previous entry.
		enter(activity, 0, 6, 4, 0);
		assertEquals(2, prefs().getInt("saveDataMax", 0));
		assertTrue(frame(activity).contains("目標値との差分：-1.0"));
		assertTrue(frame(activity).contains("前回との差分：-2.5"));
	}

	@Test
	public void targetSettingPreloadsTheStoredTargetAndReplacesIt() {
		store(65.5);
		MainActivity activity = launch();

		assertEquals("目標値を設定してください", menu(activity, 1));
		// Only the tenths column is touched; the other digits come from the stored 65.5, which
		// gives 65.0.
		assertEquals("目標値［65.0］を設定しました", enter(activity, -1, -1, -1, 0));
		assertEquals(65.0f, prefs().getFloat("origin", -1), 0);
	}

	@Test
	public void theListShowsEntriesNewestFirstWithSignedDifferences() {
		MainActivity activity = launchWithThree();

		menu(activity, 2);
		// Each row shows the date, the difference from the target, then the difference from the
		// previous entry. day0 has no previous entry, so it gets one number. A zero difference
		// shows as 0.0 with no sign.
		assertEquals(Arrays.asList("登録内容一覧", "day2　+1.3　+1.3", "day1　0.0　+1.0", "day0　-1.0"),
				rows(activity));
	}

	@Test
	public void deletingRemovesTheCheckedEntries() {
		MainActivity activity = launchWithThree();
		menu(activity, 2);

		// Row 1 is day2 and row 3 is day0, so only day1 remains, renumbered as index 0.
		click(activity, 1, R.id.checkbox);
		click(activity, 3, R.id.checkbox);
		click(activity, 0, R.id.btnDel);

		assertEquals("削除しました", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs().getInt("saveDataMax", 0));
		assertEquals("day1", prefs().getString("日時0", null));
		assertEquals("65.0", prefs().getString("実値0", null));
		assertTrue(gridShown(activity));
	}

	@Test
	public void aCheckedRowKeepsItsMarkAcrossScrollingAndLendsItToNoOther() {
		// Forty entries fill more than a screen, so scrolling recycles row views.
		String[] values = new String[40];
		Arrays.fill(values, "65.0");
		store(65.0, values);
		MainActivity activity = launch();
		menu(activity, 2);
		click(activity, 1, R.id.checkbox);

		// Scrolling hands the rows that leave the screen to the rows that come in.
		list(activity).scrollListBy(1000);
		ListView list = list(activity);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox)).isChecked());
		}
		list.scrollListBy(-1000);
		// Scrolling back puts the newest entry at row 1 again, and its mark must come back with
		// it.
		assertTrue(((CheckBox) list(activity).getChildAt(1).findViewById(R.id.checkbox)).isChecked());
	}

	@Test
	public void backLeavesTheListForTheGrid() {
		MainActivity activity = launchWithThree();
		menu(activity, 2);

		click(activity, 0, R.id.btnRet);
		assertTrue(gridShown(activity));
		// Going back changes no stored data.
		assertEquals(3, prefs().getInt("saveDataMax", 0));
	}

	@Test
	public void editingReplacesTheValueAndKeepsDateAndPlace() {
		MainActivity activity = launchWithThree();
		menu(activity, 2);

		// Opens day0 (64.0) on the grid for editing; settle waits out the new screen's start
		// delay.
		click(activity, 3, R.id.tvKoumoku);
		settle();
		assertTrue(frame(activity).contains("値を変更してください"));
		assertTrue(frame(activity).contains("day0"));
		// Touching only tenths digit 5 turns 64.0 into 64.5; the entry keeps index 0 and date
		// day0.
		assertEquals("登録しました", enter(activity, -1, -1, -1, 5));

		assertEquals(3, prefs().getInt("saveDataMax", 0));
		assertEquals("day0", prefs().getString("日時0", null));
		assertEquals("64.5", prefs().getString("実値0", null));
		assertEquals("66.3", prefs().getString("実値2", null));
	}

	@Test
	public void switchingShowsRealValuesOnScreenAndInTheList() {
		MainActivity activity = launchWithThree();

		menu(activity, 3);
		dialog(DialogInterface.BUTTON_NEGATIVE);
		// dspflg 1 shows real values instead of differences from the target.
		assertEquals(1, prefs().getInt("dspflg", 0));
		// Real time for the drawing thread to draw a frame in the new mode.
		sleep(300);
		assertTrue(frame(activity).contains("実際の値：66.3"));
		menu(activity, 2);
		// In the list the real value replaces the target difference; the difference from the
		// previous entry stays.
		assertEquals("day2　66.3　+1.3", rows(activity).get(1));
	}

	@Test
	public void clearingRemovesAllDataAndAsksForATarget() {
		MainActivity activity = launchWithThree();
		menu(activity, 2);
		// An entry is left open for editing first, so clearing must close it too.
		click(activity, 3, R.id.tvKoumoku);
		settle();

		menu(activity, 4);
		dialog(DialogInterface.BUTTON_NEGATIVE);
		// Every key is removed, not only the entries.
		assertTrue(prefs().getAll().isEmpty());
		assertEquals("目標値［70.0］を設定しました", enter(activity, 0, 7, 0, 0));
		// The entry that was open for editing is gone, so the next value is a new entry.
		assertEquals("登録しました", enter(activity, 0, 6, 9, 0));
		// No entries remain, so the new value becomes entry 0.
		assertEquals("69.0", prefs().getString("実値0", null));
	}

	@Test
	public void noInEitherDialogLeavesEverything() {
		MainActivity activity = launchWithThree();

		menu(activity, 3);
		dialog(DialogInterface.BUTTON_POSITIVE);
		menu(activity, 4);
		dialog(DialogInterface.BUTTON_POSITIVE);
		// A default of 0 means the flag is either unset or still 0.
		assertEquals(0, prefs().getInt("dspflg", 0));
		assertEquals(3, prefs().getInt("saveDataMax", 0));
	}

	@Test
	public void privacyPolicyLoadsInTheWebView() {
		MainActivity activity = launch();

		menu(activity, 5);
		// The shadow records the last URL handed to loadUrl.
		WebView webView = activity.findViewById(R.id.webview);
		assertEquals("https://app.example/android_appli/ex/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void homePageLoadsWithJavaScript() {
		MainActivity activity = launch();

		menu(activity, 6);
		WebView webView = activity.findViewById(R.id.webview);
		assertEquals("https://app.example/home/", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void leavingStopsTheThreadAndANewLaunchReadsTheDataBack() {
		MainActivity activity = launchWithThree();
		// Taken before pausing, while the grid is still reachable.
		Thread thread = grid(activity).getThread();

		controller.pause();
		// Checked with no wait, so the thread must have ended by the time pause returns.
		assertFalse(thread.isAlive());
		assertTrue(activity.isFinishing());

		// The second launch replaces the controller, so @After pauses this activity; it reads 66.3
		// back from the preferences.
		MainActivity again = launch();
		assertTrue(frame(again).contains("目標値との差分：+1.3"));
		assertTrue(frame(again).contains("前回との差分：+1.3"));
	}

	@Test
	public void refusalsWithNoDataNothingCheckedAndMenuOverTheList() {
		store(65.0);
		MainActivity activity = launch();
		// A target with no entries still refuses the list.
		assertEquals("登録データがありません", menu(activity, 2));

		enter(activity, 0, 6, 5, 0);
		menu(activity, 2);
		click(activity, 0, R.id.btnDel);
		// With nothing checked, delete refuses and the entry stays.
		assertEquals("削除するデータを選択してください", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs().getInt("saveDataMax", 0));
		// Target setting is refused while the list is shown, and the list stays.
		assertEquals("ここでは選択できません", menu(activity, 1));
		assertFalse(gridShown(activity));
	}
}
