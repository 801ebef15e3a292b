/*
 * Shows a full-screen MainView surface and hands drawing, touch and most menu work to the
 * MainThread that the view starts. onCreate only sets window flags, theme and context. Each
 * onResume builds a new view and thread through dspMainLayout and keeps the screen on. onPause
 * clears that flag, stops the thread and finishes the activity, so the activity never resumes with
 * a stopped thread. Menu items 1 to 4 go to the thread, while items 5 and 6 replace the surface
 * with a WebView page.
 */
package jp.eldeza.apli.weightdifference;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

	private Window window = null;							// 画面ウィンドウ
	private MainView view = null;							// 画面View
	private MainThread thread = null;
	private LinearLayout layout_2 = null;
	private WindowManager windowManager = null;				// ウィンドウマネージャ
	private Display display = null;							// ディスプレイ
	Point size = null;
	private int SCREEN_WIDTH = 0;							// 画面幅
	private Handler handler = null;
	private String tstMsg = null;
	private MainActivity context = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ステータスバー非表示
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setTheme(android.R.style.Theme_Holo);

		// ソフトキーボードを非表示に設定
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		context = this;
	}


	@Override
	protected void onStart() {
		super.onStart();

	}


	@Override
	protected void onResume(){
		super.onResume();

		// 画面表示
		dspMainLayout(-1);

		// 画面スリープ無効化
		window = getWindow();
		// The window field is set here and read in onPause, which in the lifecycle always follows
		// onResume.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// 画面スリープ無効化解除
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// stopThread blocks until the thread ends, so the finish below runs only after drawing has
		// stopped.
		view.stopThread();
		this.finish();
	}


	@Override
	protected void onStop() {
		super.onStop();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}


	@Override
	protected void onRestart() {
		super.onRestart();

	}


	private void showToastMessage(String tstMsg) {
		this.tstMsg = tstMsg;

		// The handler is created in dspMainLayout on the UI thread, so the toast runs there. The
		// text is read from a field when the Runnable runs, so two quick calls both show the later
		// message.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, MainActivity.this.tstMsg, Toast.LENGTH_SHORT) .show();
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// メニューの項目を追加(リソースファイルを使っていない)
		menu.add(0, 1, 0, "基準値設定");
		menu.add(0, 2, 0, "一覧表示");
		menu.add(0, 3, 0, "実値切替");
		menu.add(0, 4, 0, "全データクリア");
		menu.add(0, 5, 0, "プライバシーポリシー");
		menu.add(0, 6, 0, "Sample Home Page");

		return true;
	}


	// 項目が選択されたときの処理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The thread field comes from the latest dspMainLayout call, so these ids reach the thread
		// started on the last resume.
		case 1:
		case 2:
		case 3:
		case 4:
			// スレッドから各項目へ分岐
			thread.onOptionsItemSelected(item);
			break;
		case 5:
			// プライバシーポリシーの説明を表示
			context.setContentView(R.layout.main);   // WebViewのため

			// setContentView above drops the MainView layout, so the surface is no longer on
			// screen while the page shows.
			WebView wv = context.findViewById(R.id.webview);
			wv.loadUrl("https://app.example/android_appli/ex/privacy_policy.html");
			break;
		case 6:
			// ホームページを表示
			context.setContentView(R.layout.main);   // WebViewのため

			WebView webView = context.findViewById(R.id.webview);
			// JavaScript is turned on only for this page, not for the item 5 page.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl("https://app.example/home/");
		}
		return true;
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}


	// 画面表示
	public void dspMainLayout(int line_num){
		// The new Handler binds to the looper of the calling thread, which is the UI thread when
		// called from onResume.
		handler = new Handler();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		size = new Point();
		display.getSize(size);
		SCREEN_WIDTH = size.x;

        // viewの追加
		view = new MainView(this);
		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		layout_2.addView(view);
		setContentView(layout_2);

        // スレッド開始
		view.startThread(line_num);

		// Read only after startThread, because startThread creates the thread that getThread
		// returns.
		thread = view.getThread();
  	}
}
