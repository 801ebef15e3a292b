/*
 * A SurfaceView whose drawing and touch handling belong to a MainThread given this view's
 * SurfaceHolder. The surface callbacks are registered but empty, so the activity drives the
 * thread's lifetime through startThread and stopThread.
 */
package jp.eldeza.apli.weightdifference;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private MainThread thread;
	private MainActivity context;


	// Viewクラスのコンストラクタ
	public MainView(MainActivity context) {
		super(context);

		this.context = context;
		// サーフェスのコールバックメソッドの登録
		holder = getHolder();
		holder.addCallback(this);
	}


	// タッチ関連イベント取得
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return thread.onTouchEvent(event);
	}


	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
	}


	// サーフェスが生成された時のコールバックメソッド。
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}


	// サーフェスが変更された時のコールバックメソッド。
	@Override
    public void surfaceChanged(SurfaceHolder holder, int format,
    		int width, int height) {

	}


	// サーフェスが破棄された時のコールバックメソッド。
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {


	}


	// スレッド開始
	public void startThread(int line_num){
		// A Java Thread cannot be started twice, so a new one is made only when there is none or
		// the old one has ended.
		if (thread == null || thread.getState() == Thread.State.TERMINATED) {
			thread = new MainThread(holder, context, new Handler());
			// line_num is set before start(), so the new thread sees it from its first step.
			thread.line_num = line_num;
			thread.start();
		}
	}


	// スレッド停止
	public void stopThread() {
		// join makes the caller wait until the thread's run ends. If that wait is interrupted,
		// only the stack trace is printed and the thread may still be running.
		try{
			thread.exit();
			thread.setThreadLoop(false);		// スレッド終了を通知
			thread.join();						// スレッドが終わるのを待つ
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}



	public MainThread getThread() {
		return thread;
	}

}
