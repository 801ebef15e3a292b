/*
 * Tracks a numeric measurement against a target value on a background thread. A loop draws onto
 * the SurfaceHolder's canvas about every 100 ms, and the activity routes touch events and menu
 * selections in through onTouchEvent and onOptionsItemSelected. The main screen is a four-column
 * digit keypad (hundreds, tens, ones, tenths). Its selection is held in inNum and in the
 * per-button paint arrays. Its register button either sets the target, overwrites the record being
 * edited, or appends a timestamped record, and then rewrites every record into SharedPreferences.
 * A menu item swaps the activity's content for a ListView of records, where rows can be marked for
 * deletion or tapped to edit. init runs before the first frame and loads the saved state that the
 * drawing and touch code read.
 */
package jp.eldeza.apli.weightdifference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

/**
 * スレッド
 * 処理スレッドはここで色々と実行
 *
 */
public class MainThread extends Thread {
	
	// システム変数
	private MainActivity context	 	 = null;	// メインActivity
	/**
	 * Canvas source for the drawing loop, and the lock object that guards each frame and loopFlg.
	 */
	private SurfaceHolder holder		 = null;	// SurfaceHolder
	/**
	 * Starts at 0, so on the first pass the elapsed time is huge and that frame does not sleep.
	 */
	private long lastTime 				 = 0;			// 直前の時刻（ミリ秒）
	/**
	 * Screen size is read once in the constructor; every keypad and text position is derived from
	 * CENTER_X and CENTER_Y.
	 */
	private int SCREEN_WIDTH  			 = 0;			// スクリーンの幅
	private int SCREEN_HEIGHT 			 = 0;			// スクリーンの高さ
	private int CENTER_X				 = 0;			// 画面中心X
	private int CENTER_Y				 = 0;			// 画面中心Y
	/**
	 * Checked only at the top of each loop pass; changed through setThreadLoop.
	 */
	private boolean loopFlg		 		 = true;		// ループフラグ

	// 画面別座標リスト
	private static final int BTN_X						= 0; 	// ボタン座標
	/**
	 * With BTN_X, these index the four-int rectangles used by drawBtnRect and touchBtnRect: left,
	 * top, width and height in pixels.
	 */
	private static final int BTN_Y						= 1;	// ボタン座標
	private static final int BTN_W						= 2; 	// ボタンサイズ
	private static final int BTN_H						= 3;	// ボタンサイズ

	// 画面名リスト
	private static final int SCRN_INIT		= 0;		// 画面名
	/**
	 * Values for scrn; mainProc and onTouchEvent switch on them.
	 */
	private static final int SCRN_001		= 1;		// 画面名
	private static final int SCRN_002		= 2;		// 画面名
	private static final int SCRN_003		= 3;		// 画面名
	private static final int SCRN_004		= 4;		// 画面名

	private static final int SCRN_005		= 5;		// 画面名
	private static final int SCRN_006		= 6;		// 画面名
	private static final int SCRN_007		= 7;		// 画面名
	private static final int SCRN_008		= 8;		// 画面名
	private static final int SCRN_009		= 9;		// 画面名

	private static final int SCRN_010		= 10;		// 画面名
	private static final int SCRN_011		= 11;		// 画面名
	private static final int SCRN_012		= 12;		// 画面名
	private static final int SCRN_013		= 13;		// 画面名
	private static final int SCRN_014		= 14;		// 画面名

	private static final int SCRN_015		= 15;		// 画面名
	private static final int SCRN_016		= 16;		// 画面名
	private static final int SCRN_017		= 17;		// 画面名
	private static final int SCRN_018		= 18;		// 画面名
	private static final int SCRN_019		= 19;		// 画面名

	private static final int SCRN_020		= 20;		// 画面名


	private static final int SCRN_ERR_COOKIE = -1;

	/**
	 * Frame period in milliseconds; run sleeps up to this long after each frame.
	 */
	private static final long LIMITMINSPEED		 = 100;


	/**
	 * Current screen; it starts on the keypad screen.
	 */
	private int scrn					 = SCRN_001;

	// アプリ保存項目
	private	SharedPreferences preferences			= null;
	/**
	 * Shared editor; every save writes the whole record list through it and then commits.
	 */
	private	SharedPreferences.Editor editor			= null;
	
	// 描画
	private Paint pBLACK                 = null;
	private Paint pWHITE                 = null;
	private Paint pYELLOW                = null;
	/**
	 * The variants ending in 2 use 44-pixel text for the message lines; the others use 40.
	 */
	private Paint pYELLOW2               = null;
	private Paint pWHITE2                = null;
	private Paint pBLUE                  = null;
	private Paint pRED                   = null;
	private Paint paint                  = null;
	
	/**
	 * Rows for the list screen, built by menu item 2: index 0 is a null slot for the header row,
	 * then one string per record, newest first.
	 */
	private ArrayList<String> dspDatas							= null;
	/**
	 * Records in save order, oldest first. Each map holds the timestamp under 日時 and the value
	 * string under 実値, mirrored in preferences as keys 日時i and 実値i plus the count saveDataMax.
	 */
	private ArrayList<HashMap<String, String>> saveDatas			= null;
	private HashMap<String, String> saveMaps						= null;

	private double origin				 = 0.0;	// 目標値
	private int dspflg					 = 0;	// 表示切替 0:差分 1:実値
	/**
	 * 1 puts the register button into target-entry mode. It is set when no target is stored, by
	 * menu item 1 and by clearing, and it returns to 0 after any register press.
	 */
	private int setflg                   = 0;   // 目標値設定
	/**
	 * Selected digit per keypad column (hundreds, tens, ones, tenths), so {0,6,5,3} means 65.3.
	 */
	private int[] inNum                       = new int[4];
	/**
	 * Timestamp of the newest record, shown above the keypad; empty when there are no records.
	 */
	private String sNowTime              = null;
	/**
	 * Newest and second-newest values, rounded to one decimal, used for the difference lines.
	 */
	private double now_data              = 0.0;
	private double bef_data              = 0.0;

	/**
	 * 1 while the record list is shown; onOptionsItemSelected refuses every menu item while it is
	 * set.
	 */
	private int menuFlg				= 0;

	/**
	 * One deletion mark per record while the list is shown, indexed by list position minus 1; the
	 * list runs newest record first.
	 */
	private int[] delFlgs			= null;

	/**
	 * Timestamp of the record being edited, shown as the heading in edit mode.
	 */
	private String editDate			= null;
	
	/**
	 * Index into saveDatas of the record being edited, or -1 for none. init reads it to preload
	 * that record's digits, and registering an edit sets it back to -1.
	 */
	public  int line_num                 = -1;
	
	// 変数
	private AlertDialog.Builder alertDialog	= null;
    private String msg                      = null;

	/**
	 * The paint arrays below are sized from these two fields, so they must stay declared before
	 * them: instance initializers run in textual order.
	 */
	private int clmn                     = 4;
	private int btnNmax                  = 10;
	/**
	 * Text paint and background paint of each digit button: the selected digit gets pBLACK on
	 * pYELLOW, the rest pWHITE on pBLUE.
	 */
	private Paint btnNp[][]              = new Paint[clmn][btnNmax];
	private Paint btnNpb[][]             = new Paint[clmn][btnNmax];
	/**
	 * Read by the posted toast Runnable when it runs, not when it is posted.
	 */
	private String tstMsg				 = null;

	/**
	 * Time snapshot read by the get* methods; it stays null until time() or setCalendar is called.
	 */
	private Calendar cal				 = null;

	private Handler handler				 = null;
	
	/* コンストラクタ */
	public MainThread(SurfaceHolder holder,MainActivity context, Handler handler){
		super();
		this.holder 		= holder;
		this.handler		= handler;
		this.context 		= context;

		// Size is measured once here; SCREEN_WIDTH and SCREEN_HEIGHT are not reassigned anywhere
		// else, so later size changes are not picked up.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		Point	point				= new Point();
		disp.getSize(point);
		SCREEN_WIDTH = point.x;
		SCREEN_HEIGHT = point.y;
		CENTER_X = SCREEN_WIDTH / 2;
		CENTER_Y = SCREEN_HEIGHT / 2;
		
		pBLACK = new Paint();
		pBLACK.setColor(Color.BLACK);
		pBLACK.setTextSize(40.0f);

		pWHITE = new Paint();
		pWHITE.setColor(Color.WHITE);
		pWHITE.setTextSize(40.0f);

		pWHITE2 = new Paint();
		pWHITE2.setColor(Color.WHITE);
		pWHITE2.setTextSize(44.0f);

        pYELLOW = new Paint();
        pYELLOW.setColor(Color.YELLOW);
        pYELLOW.setTextSize(40.0f);

		pYELLOW2 = new Paint();
		pYELLOW2.setColor(Color.YELLOW);
		pYELLOW2.setTextSize(44.0f);

		pBLUE = new Paint();
		pBLUE.setColor(Color.BLUE);
		pBLUE.setTextSize(40.0f);

        pRED = new Paint();
        pRED.setColor(Color.RED);
        pRED.setTextSize(40.0f);

		// One private preference file holds the target, the display mode and all records.
		preferences	= context.getSharedPreferences("weightdifference", Context.MODE_PRIVATE);
		editor	= preferences.edit();
	}

	@Override
	public void run() {

		// init loads saved state and waits one second before the first frame.
		init();

		Canvas canvas = null;
		/* ループ処理 */
		while(loopFlg){
			try{
				// キャンバスオブジェクトの取得
				canvas = holder.lockCanvas();

				// Drawing and the pacing sleep both run under holder's lock, so setThreadLoop
				// blocks until the current frame finishes.
				synchronized(holder){
					// 現在時刻の取得
					long currentTime = System.currentTimeMillis();
					// lockCanvas returns null when the surface is unavailable; drawing is then
					// skipped, but the pacing still runs.
					if(canvas != null){
						// 処理開始
						mainProc(canvas);
					}
					// 直前の時刻からの経過時間（秒）
					double diffTime = (double)(currentTime - lastTime)/1000;
					// diffTime is in seconds. For example, 0.05 s since the last frame gives a
					// sleep of (long)(100 - 0.05) = 99 ms.
					if(diffTime <  LIMITMINSPEED){
						sleep((long) (LIMITMINSPEED - diffTime));
					}
					// 直前の時刻の更新
					lastTime = currentTime;
				}
			}catch(Exception e){
				// Exceptions from drawing or sleeping are printed and the loop goes on to the next
				// pass.
				e.printStackTrace();
			}finally{
				// Posting in finally releases the canvas even when drawing threw; each successful
				// lockCanvas needs exactly one unlock.
				if(canvas != null){
					holder.unlockCanvasAndPost(canvas);
				}
			}

		}

		return;
	}

	/* スレッドの終了 */
	public void setThreadLoop(boolean loopFlg){
		// Taking the loop's lock makes the new flag visible to the drawing thread; the loop ends
		// after its current pass.
		synchronized(holder){
			this.loopFlg =loopFlg;
		}
		return;
	}
	
	/* 初期化 */
	public void init(){

		// 目標値取得
		origin = preferences.getFloat("origin", -1);
		// -1 is the default getFloat returns when no target has been saved; that case starts in
		// target-entry mode showing 0.0.
		if(origin == -1){
			setflg = 1;
			origin = 0.0;
		}
		// Rounds to one decimal through text, because a float read back and widened to double can
		// carry extra binary digits.
		String sBunkatu = String.format("%.1f",origin);
		origin = Double.parseDouble(sBunkatu);
		Log.e("!!!!!!!!!!!!!!!!!!!!!!", "origin:" + origin);

		// 表示切替 0:差分 1:実値
		dspflg = preferences.getInt("dspflg", 0);

		// 保存データ枠
		saveDatas = new ArrayList<HashMap<String, String>>();

		// 保存データ
		int saveDataMax = preferences.getInt("saveDataMax",0);
		// Records are read by index from 0 up to saveDataMax - 1; keys beyond the count are
		// ignored.
		if(saveDataMax > 0){
			for(int i = 0; i < saveDataMax; i++){
				saveMaps = new HashMap<String, String>();
				String nowTime = preferences.getString("日時" + i, "");
				saveMaps.put("日時", nowTime);
				String val = preferences.getString("実値" + i, "");
				saveMaps.put("実値", val);
				saveDatas.add(saveMaps);
			}

		}

		sNowTime = "";
		if(saveDataMax > 0){
			sNowTime = saveDatas.get(saveDatas.size() - 1).get("日時");

			String sdata = String.format("%.1f", Double.parseDouble(saveDatas.get(saveDatas.size() - 1).get("実値")));
			now_data = Double.parseDouble(sdata);
			// bef_data is loaded only when at least two records exist; otherwise it keeps its
			// previous value.
			if(saveDataMax >= 2) {
				String sbefdata = String.format("%.1f", Double.parseDouble(saveDatas.get(saveDatas.size() - 2).get("実値")));
				bef_data = Double.parseDouble(sbefdata);
			}
		}

		menuFlg = 0;

		// 数値
		if(line_num > -1){
			// line_num must be a valid index into saveDatas here.
			editDate = saveDatas.get(line_num).get("日時");
			String val = saveDatas.get(line_num).get("実値");
			int len = val.length();
			for(int i = 0; i < inNum.length; i++){
				inNum[i] = 0;
			}

			// Fills inNum from the right and skips the point, so "65.3" gives {0,6,5,3}; columns
			// left of the string's digits stay 0.
			for ( int i = len - 1, j = 3; 0 <= i; i-- ) {
				String id = "" + val.charAt(i);
				if(!".".equals(id)){
					inNum[j] = Integer.parseInt(id);
					j--;
				}

			}

		}

		// ボタン
		for(int i = 0; i < clmn; i++){
			// Highlights the digit in each column that matches inNum, so the keypad opens showing
			// the preloaded value.
			for(int j = 0; j < btnNmax; j++){
				if(inNum[i] == j){
					btnNp[i][j] = pBLACK;
					btnNpb[i][j] = pYELLOW;
				}else{
					btnNp[i][j] = pWHITE;
					btnNpb[i][j] = pBLUE;
				}
			}
		}


		// 少し待つ
		try{
			Thread.sleep(1000);
		}catch(Exception e){}
		
		// 時刻取得
		time();

		return;
	}

	/*
	 * View 処理
	 */
	public boolean onTouchEvent(MotionEvent event){
		// Touch events are passed with a null canvas, so the screen method runs only its hit
		// tests; every event is reported as handled.
		switch (scrn){
			case SCRN_001:
				scrn001(null,event);
				break;
			case SCRN_002:
				scrn002(null,event);
				break;
			case SCRN_003:
				scrn003(null,event);
				break;
			default:
				break;
		}
		return true;
	}

	/*
	 * 処理スレッド
	 */
	private void mainProc(Canvas canvas) {

		/* 背景 */
		canvas.drawRect(0,0,SCREEN_WIDTH,SCREEN_HEIGHT, pBLACK);

		/*
		* 各状態ごとの処理
		*/
		switch (scrn) {

			case SCRN_INIT:
				break;

			// Each screen method is called with no canvas and no event, which only fills its local
			// layout arrays, and then again with the canvas to draw.
			case SCRN_001:
				scrn001(null,null);
				scrn001(canvas,null);
				break;

			case SCRN_002:
				scrn002(null,null);
				scrn002(canvas,null);
				break;

			case SCRN_003:
				scrn003(null,null);
				scrn003(canvas,null);
				break;

			default:
				break;
		}
	}
	
	/*
	 * 画面001処理
	 */
	private void scrn001(Canvas canvas, MotionEvent event) {
		
		String msg001      = null;
		Paint msg001p      = null;
		String msg002      = null;
		String msg003      = "";
		int msg002x        = 0;
		// Layout is rebuilt on every call from the paints' text size, so drawing and touch testing
		// in separate calls compute the same geometry.
		String[][] nbtnStr = new String[clmn][btnNmax];
		int[][] nbtnW      = new int[clmn][btnNmax];
		int[][] nbtnX      = new int[clmn][btnNmax];
		int[][] nbtnY      = new int[clmn][btnNmax];
		int[][][] nbtnP    = new int[clmn][btnNmax][4];
		int[] btnP         = new int[4];
	
		String[] num = {"０","１","２","３","４","５","６","７","８","９"};
		String[] wgt = {"　百　","　十　","　一　","．小　"};
		
		/*
		 * 基本座標設定
		 */
		for(int i = 0; i < clmn; i++){
			for(int j = 0; j < btnNmax; j++){
				// Each label is three characters, so 40-pixel text makes a 120-pixel-wide button.
				// The first column starts at CENTER_X - 120*4/2 (540 - 240 = 300 on a
				// 1080-pixel-wide screen), and columns step 124 pixels.
				nbtnStr[i][j] = "　" + num[j] + "　";
				nbtnW[i][j] =(int)( nbtnStr[i][j].length() * btnNp[i][j].getTextSize());
				nbtnX[i][j] = CENTER_X-(int)( nbtnStr[0][0].length() * btnNp[0][0].getTextSize()) * clmn / 2 + (nbtnW[i][j] + 4) * i;
				nbtnP[i][j][BTN_W] = nbtnW[i][j];
				nbtnP[i][j][BTN_X] = nbtnX[i][j];
				nbtnP[i][j][BTN_H] = (int)(btnNp[i][j].getFontMetrics().bottom -btnNp[i][j].getFontMetrics().top);
				// Rows sit 4 pixels apart, starting from a baseline at y = 280. The rectangle top
				// is the baseline plus the font's negative top metric, so the box encloses the
				// glyphs.
				nbtnY[i][j] = 280 + (nbtnP[i][j][BTN_H] + 4) * j;
				nbtnP[i][j][BTN_Y] = (int)(nbtnY[i][j] + btnNp[i][j].getFontMetrics().top);
			}
		}

		// The register button is five text widths (200 pixels), centred, with its baseline 10
		// pixels below the bottom of the last digit row.
		btnP[BTN_X] = CENTER_X - ((int)(5 * pWHITE.getTextSize()) / 2);
		btnP[BTN_Y] = (int)(nbtnY[clmn-1][btnNmax-1] + nbtnP[clmn - 1][btnNmax - 1][BTN_H] + 10 + pWHITE.getFontMetrics().top);
		btnP[BTN_W] = (int)(5 * pWHITE.getTextSize());
		btnP[BTN_H] = (int)(pWHITE.getFontMetrics().bottom -pWHITE.getFontMetrics().top);

		if(canvas != null){
			
			// 説明
			if(setflg == 1){
				msg001 = "現在の目標値：" + origin;
				msg001p = pYELLOW2;
				msg002  = "目標値を登録してください";
				// In target-entry mode the prompt line is shifted 200 pixels further left.
				msg002x = 200;
			}else{
				if(line_num > -1){  // 編集
					msg002 = "" + editDate;
					msg001p = pWHITE2;
					msg001 = "値を変更してください";
				}else{
					if(dspflg == 0){ // 差分表示
						msg002 = "" + sNowTime;
						if(saveDatas.size() >= 1) {
							// Differences are rounded to one decimal, and positive ones get an
							// explicit plus sign: 65.3 against a target of 60.0 shows +5.3, and
							// zero shows 0.0.
							String sdif = String.format("%.1f", now_data - origin);
							double dif = Double.parseDouble(sdif);
							if(dif > 0) {
								msg001 = "目標値との差分：" + "+" + dif;	
							}else{
								msg001 = "目標値との差分：" + dif;
							}
							msg001p = pYELLOW2;
						}else{
							msg001 = "実際の値を登録してください";
							msg001p = pWHITE2;
						}
						if(saveDatas.size() >= 2) {
							String sdif = String.format("%.1f", now_data - bef_data);
							double dif = Double.parseDouble(sdif);
							if(dif > 0) {
								msg003 = "前回との差分：" + "+" + dif;
							}else{
								msg003 = "前回との差分：" + dif;
							}
						}
					}else{	// 実値表示
						msg002 = "" + sNowTime;
						if(saveDatas.size() >= 1) {
							msg001 = "実際の値：" + now_data;
							msg001p = pYELLOW2;
						}else{
							msg001 = "実際の値を登録してください";
							msg001p = pWHITE2;
						}
						if(saveDatas.size() >= 2) {
							String sdif = String.format("%.1f", now_data - bef_data);
							double dif = Double.parseDouble(sdif);
							if(dif > 0) {
								msg003 = "前回との差分：" + "+" + dif;
							}else{
								msg003 = "前回との差分：" + dif;
							}
						}
					}
				}
			}
			// Three text lines are stacked above the first digit row, one button-height apart and
			// 70 pixels higher. Each line moves left by a quarter of the text size per character.
			canvas.drawText(msg002,CENTER_X - msg002.length() * pWHITE.getTextSize() / 4 - msg002x , nbtnY[0][0] - nbtnP[0][0][BTN_H] * 3 - 70, pWHITE2);
			canvas.drawText(msg001,CENTER_X - msg001.length() * pWHITE.getTextSize() / 4 - 200 , nbtnY[0][0] - nbtnP[0][0][BTN_H] * 2 - 70, msg001p);
			canvas.drawText(msg003, CENTER_X - msg003.length() * pWHITE.getTextSize() / 4 - 200, nbtnY[0][0] - nbtnP[0][0][BTN_H] - 70, pWHITE2);
			
			// 数値入力
			for(int i = 0; i < clmn; i++){
				// 桁
				canvas.drawText(wgt[i], nbtnX[i][0], nbtnY[i][0] - nbtnP[i][0][BTN_H], pWHITE);
				// 数値
				for(int j = 0; j < btnNmax; j++){
					// The background rectangle is drawn before the label so the digit stays
					// visible on top of it.
					drawBtnRect(canvas,nbtnP[i][j], btnNpb[i][j]);
					canvas.drawText(nbtnStr[i][j], nbtnX[i][j], nbtnY[i][j], btnNp[i][j]);
					
				}
			}
			// 登録
			drawBtnRect(canvas,btnP, pBLUE);
			canvas.drawText("　登　録　", btnP[BTN_X], nbtnY[clmn-1][btnNmax-1] + nbtnP[clmn - 1][btnNmax - 1][BTN_H] + 10, pWHITE);
		}else if(event != null){
			for(int i = 0; i < clmn; i++){
				for(int j = 0; j < btnNmax; j++){
					// A press clears its column's highlight and selects the pressed digit, so each
					// column keeps one selected digit.
					if(touchBtnRect(event,nbtnP[i][j],MotionEvent.ACTION_DOWN)){
						for(int k = 0; k < btnNmax; k++){
							btnNp[i][k] = pWHITE;
							btnNpb[i][k] = pBLUE;
						}
						btnNp[i][j] = pBLACK;
						btnNpb[i][j] = pYELLOW;
						inNum[i] = j;
					}
				}
			}
			if(touchBtnRect(event,btnP,MotionEvent.ACTION_DOWN)){
				Log.e("!!!!!!!!!!!!!!", "登録");
				// Refreshes the time snapshot so getNow below reports the moment of the press.
				time();
				if(setflg == 1) {
					// Joins the four digits as text: {0,6,5,3} gives "065.3" and so 65.3. The
					// value is stored as a float preference.
					String sbf = String.format("%.1f",Double.parseDouble("" + inNum[0] +  inNum[1] + inNum[2] + "." + inNum[3]));
					origin = Double.parseDouble(sbf);
					editor.putFloat("origin", (float) origin);
					editor.commit();
					showToastMessage("目標値［" + origin + "］を設定しました");
				}else{
					if(line_num > -1){
						String sbf = String.format("%.1f",Double.parseDouble("" + inNum[0] +  inNum[1] + inNum[2] + "." + inNum[3]));
						double dval = Double.parseDouble(sbf);
						// An edit replaces only the value; the record keeps its original
						// timestamp.
						saveDatas.get(line_num).put("実値","" + dval);

						// Every record is rewritten by index together with the count, so the
						// preference keys follow saveDatas order.
						int mx = saveDatas.size();
						editor.putInt("saveDataMax", mx);
						for(int k = 0; k < mx; k++) {
							editor.putString("日時" + k, "" + saveDatas.get(k).get("日時"));
							editor.putString("実値" + k, "" + saveDatas.get(k).get("実値"));
						}
						editor.commit();
						line_num = -1;
						showToastMessage("登録しました");

						// The edited record may be either of the last two, so both the newest and
						// the previous value are recomputed.
						sNowTime = "" + saveDatas.get(saveDatas.size() - 1).get("日時");
						String val = saveDatas.get(saveDatas.size() - 1).get("実値");
						String sdata = String.format("%.1f", Double.parseDouble(val));
						now_data = Double.parseDouble(sdata);
						if(saveDatas.size() >= 2) {
							String sbefdata = String.format("%.1f", Double.parseDouble(saveDatas.get(saveDatas.size() - 2).get("実値")));
							bef_data = Double.parseDouble(sbefdata);
						}else{
							bef_data = 0;
						}

					}else{
						sNowTime = "" + getNow();
						// The current newest value becomes the previous value before the new
						// record is appended; with no records it is 0.
						if (saveDatas.size() >= 1) {
							String sdata = String.format("%.1f", Double.parseDouble(saveDatas.get(saveDatas.size() - 1).get("実値")));
							bef_data = Double.parseDouble(sdata);
						}else{
							bef_data = 0;
						}

						saveMaps = new HashMap<String, String>();
						saveMaps.put("日時", sNowTime);
						String sbf = String.format("%.1f", Double.parseDouble("" + inNum[0] + inNum[1] + inNum[2] + "." + inNum[3]));
						now_data = Double.parseDouble(sbf);
						saveMaps.put("実値", "" + now_data);
						saveDatas.add(saveMaps);

						int mx = saveDatas.size();
						editor.putInt("saveDataMax", mx);
						for (int k = 0; k < mx; k++) {
							editor.putString("日時" + k, "" + saveDatas.get(k).get("日時"));
							editor.putString("実値" + k, "" + saveDatas.get(k).get("実値"));
						}
						editor.commit();
						showToastMessage("登録しました");
					}
				}

				// After any registration every column goes back to digit 0, and setflg returns to
				// 0, ending target-entry mode.
				for(int i = 0; i < clmn; i++){
					for(int j = 0; j < btnNmax; j++){
						for(int k = 0; k < btnNmax; k++){
							btnNp[i][k] = pWHITE;
							btnNpb[i][k] = pBLUE;
						}
						btnNp[i][0] = pBLACK;
						btnNpb[i][0] = pYELLOW;
						inNum[i] = 0;
					}
				}
				setflg = 0;
					
			}
		}
		return;
	}
	
	/*
	 * 画面002処理
	 */
	private void scrn002(Canvas canvas, MotionEvent event) {
		
		int[] skpBtnP         = new int[4];
		
		// One three-character button, centred 180 pixels below the screen centre.
		skpBtnP[BTN_X] = CENTER_X - ((int)(3 * pWHITE.getTextSize()) / 2);
		skpBtnP[BTN_Y] = (int)(CENTER_Y + 180 + pWHITE.getFontMetrics().top);
		skpBtnP[BTN_W] = (int)(3 * pWHITE.getTextSize());
		skpBtnP[BTN_H] = (int)(pWHITE.getFontMetrics().bottom -pWHITE.getFontMetrics().top);
		
		if(canvas != null){
			/* 画面表示 */
			// 相手
			canvas.drawText("相手",CENTER_X, CENTER_Y - 180, pWHITE);
			// あなた 
			canvas.drawText("あなた",CENTER_X, CENTER_Y + 80, pWHITE);

			// 次へ
			drawBtnRect(canvas,skpBtnP, pBLUE);
			canvas.drawText("次　へ", skpBtnP[BTN_X], CENTER_Y + 180, pWHITE);
			
			// 決定
			drawBtnRect(canvas,skpBtnP, pBLUE);
			canvas.drawText("決　定", skpBtnP[BTN_X], CENTER_Y + 180, pWHITE);
			

			
		}else if(event != null){
			event.getAction();
			touchBtnRect(event,skpBtnP,MotionEvent.ACTION_DOWN);
		}
	}

	/*
	 * リストの表示
	 */
	public void dspScrnList() {

		// レイアウト取得
		LinearLayout linearLayout1 = new LinearLayout(context);
		// Replaces the activity's content view with a new vertical layout that holds a ListView.
		// dspDatas must already be built, with its null header slot at index 0.
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		linearLayout1.setGravity(Gravity.TOP);

		// リスト用アダプター
		NaiyouArrayAdapter adapter = new NaiyouArrayAdapter(context, R.layout.listview);

		// リストビュー初期化
		delFlgs = new int[saveDatas.size()];
		for (int i = 0; i < dspDatas.size(); i++) {

			// リストへ追加
			adapter.add(dspDatas.get(i));
		}

		// リストビュー取得
		ListView listView1 = new ListView(context);

		// リストビューにアダプターを設定
		listView1.setAdapter(adapter);

		// ビューに追加
		linearLayout1.addView(listView1);

		// レイアウト追加
		context.setContentView(linearLayout1);
	}

	private void showToastMessage(String message) {
		// The message goes through a field, and the posted Runnable shows the Toast on the
		// handler's thread.
		tstMsg = message;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, tstMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * 画面003処理
	 */
	private void scrn003(Canvas canvas, MotionEvent event) {
	}
	
	/*
	*　乱数
	*/
	public int rand(int a){
		Random rnd = new Random();
		// Returns 0 through a-1; a must be positive, or nextInt throws.
		return rnd.nextInt(a);
	}
	
	/*
	*　矩形描画
	*/
	public void drawBtnRect(Canvas canvas,int[] btnP,Paint p){
			canvas.drawRect(btnP[BTN_X],
											btnP[BTN_Y],
											btnP[BTN_X] + btnP[BTN_W],
											btnP[BTN_Y] + btnP[BTN_H],
											p);
	}
	
	/*
	* タッチ判定
	*/
	public boolean touchBtnRect(MotionEvent event,
												int[] btnP,
												int eactionID){
		// Matches only when the action equals eactionID and the point lies strictly inside the
		// rectangle; a touch exactly on an edge misses.
		if(event.getAction()==eactionID &&
				event.getX()>btnP[BTN_X]&&
				event.getX()<btnP[BTN_X]+btnP[BTN_W]&&
				event.getY()>btnP[BTN_Y]&&
				event.getY()<btnP[BTN_Y]+btnP[BTN_H]){
			return true;
		}
		return false;
	}
	
	/*
	* 時間
	*/
	public void time(){
		cal = Calendar.getInstance();
		return;
	}

	public String getNow(){
		// Fields are not zero-padded, so 9 hours 5 minutes 7 seconds reads 9:5:7; the weekday
		// character is shown in parentheses.
		return getYear() + "/" + getMonth() + "/" + getDay() + "(" + getYoubi() + ") " + getHour() + ":" + getMinute() + ":" + getSecond();
	}
	
	/**
	* 年を取得
	* @return 年
	*/
	public int getYear(){
		return cal.get(Calendar.YEAR);
	}
	/**
	* 月を取得
	* @return 月
	*/
	public int getMonth(){ 
		// Calendar.MONTH counts from 0, so 1 is added.
		return cal.get(Calendar.MONTH)+1;
	}
	/**
	* 日を取得
	* @return 日
	*/
	public int getDay(){
		return cal.get(Calendar.DATE);
	}
	/**
	* 曜日を取得
	* @return 曜日
	*/
	public String getYoubi(){
		int youbi = cal.get(Calendar.DAY_OF_WEEK);
		return getYoubiString(youbi);
	}
	/**
	* 時を取得
	* @return 時
	*/
	public int getHour(){
		// 24-hour clock, 0 to 23.
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	/**
	* 分を取得
	* @return 分
	*/
	public int getMinute(){
		return cal.get(Calendar.MINUTE);
	}
	/**
	* 秒を取得
	* @return 秒
	*/
	public int getSecond(){
		return cal.get(Calendar.SECOND);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// While the record list is showing, every item is refused, but it is still reported as
		// handled.
		if(menuFlg == 1){
			showToastMessage("ここでは選択できません");
			return true;
		}
		int id = item.getItemId();
		switch (id){
			case 1:
				Log.e("!!!!!!!!!!!", "目標値設定");
				setflg = 1;
				showToastMessage("目標値を設定してください");
				// Reloads the keypad from the current target. "65.3" gives {0,6,5,3}, and 100.0
				// becomes "100.0", whose four digits give {1,0,0,0}.
				String sval = "" + origin;
				int len1 = sval.length();
				for(int i = 0; i < inNum.length; i++){
					inNum[i] = 0;
				}

				for ( int i = len1 - 1, k = 3; 0 <= i; i-- ) {
					String idd = "" + sval.charAt(i);
					if(!".".equals(idd)){
						inNum[k] = Integer.parseInt(idd);
						k--;
					}

				}

				// ボタン
				for(int k = 0; k < clmn; k++){
					for(int j = 0; j < btnNmax; j++){
						if(inNum[k] == j){
							btnNp[k][j] = pBLACK;
							btnNpb[k][j] = pYELLOW;
						}else{
							btnNp[k][j] = pWHITE;
							btnNpb[k][j] = pBLUE;
						}
					}
				}
				break;

			case 2:
				Log.e("!!!!!!!!!!!", "一覧表示");
				int size = saveDatas.size();
				// With no records the list is not opened and menuFlg stays 0.
				if(size == 0){
					showToastMessage("登録データがありません");
					return true;
				}
				dspDatas = new ArrayList<String>();
				// Placeholder so that list position 0 is the header row and position p shows the
				// record at index size - p.
				dspDatas.add(null);
				// Stays 1 until the list's delete or back button runs.
				menuFlg = 1;
				for (int j = size - 1; j >= 0; j--) {

					String sDate = saveDatas.get(j).get("日時");
					String val = saveDatas.get(j).get("実値");
					String ssd = String.format("%.1f", Double.parseDouble(val));
					double dsd = Double.parseDouble(ssd);
					double difd;
					if(dspflg == 0){
						difd = Double.parseDouble(String.format("%.1f", dsd - origin));
					}else{
						difd = Double.parseDouble(String.format("%.1f", dsd));
					}
					String dspDate;
					// The plus sign is added only in difference mode; actual values are shown
					// bare.
					if(difd > 0 && dspflg == 0){
						dspDate = sDate + "　" + "+" + difd;
					}else{
						dspDate = sDate + "　" + difd;
					}
					if(saveDatas.size() >= 2) { // 2個以上の時前回との差分を表示
						if(j >= 1) {
							String sbefdata = String.format("%.1f", Double.parseDouble(saveDatas.get(j - 1).get("実値")));
							double dbefdata = Double.parseDouble(sbefdata);
							difd = Double.parseDouble(String.format("%.1f", dsd - dbefdata));
							if (difd > 0) {
								dspDate = dspDate + "　" + "+" + difd;
							} else {
								dspDate = dspDate + "　" + difd;
							}
						}
					}

					dspDatas.add(dspDate);
				}

				dspScrnList();

				break;
			case 3:
				Log.e("!!!!!!!!!!!", "実値切替");
				alertDialog = new AlertDialog.Builder(context);

				alertDialog.setTitle("実値切替");

				// The positive button is labelled No and does nothing; the negative button,
				// labelled Yes, toggles dspflg.
				alertDialog.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// No
								return;
							}
						}
				);

				alertDialog.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Yes
								if(dspflg == 0){
									dspflg = 1;
								}else{
									dspflg = 0;
								}
								// The display mode is saved at once, so init restores it.
								editor.putInt("dspflg", dspflg);
								editor.commit();
							}
						}
				);

				if(dspflg == 0){
					msg =  "《　実値切替　》\n実際の値を表示しますか？";
				}else{
					msg =  "《　実値切替　》\n差分値を表示しますか？";
				}
				alertDialog.setMessage(msg);
				alertDialog.show();
				break;

			case 4:
				Log.e("!!!!!!!!!!!", "全データクリア");
				alertDialog = new AlertDialog.Builder(context);

				alertDialog.setTitle("全データクリア");

				alertDialog.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// No
								return;
							}
						}
				);

				// editor.clear removes every key in this preference file, including the target and
				// the display mode. The in-memory state is reset to match: no records,
				// target-entry mode, and the keypad at all zeros.
				alertDialog.setNegativeButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Yes
									editor.clear();
									editor.commit();
									saveDatas = new ArrayList<HashMap<String, String>>();
									setflg = 1;
									origin = 0.0;
									dspflg = 0;
									now_data = 0;
									bef_data = 0;
									line_num = -1;
									sNowTime = "";

									for (int i = 0; i < clmn; i++) {
										for (int j = 0; j < btnNmax; j++) {
											for (int k = 0; k < btnNmax; k++) {
												btnNp[i][k] = pWHITE;
												btnNpb[i][k] = pBLUE;
											}
											btnNp[i][0] = pBLACK;
											btnNpb[i][0] = pYELLOW;
											inNum[i] = 0;
										}
									}
								}
						}
				);

				msg =  "《 全データクリア 》\n登録したデータを全て消去しますか？";
				alertDialog.setMessage(msg);
				alertDialog.show();
				break;

			default:
				// Unknown ids return false, so the caller can handle them.
				return false;
		}
		return true;
	}

	/*
	*　スレッド終了
	*/
	public void exit(){
	}

	// 曜日取得
	public String getYoubiString(int youbi){

		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); any other value returns null.
		switch(youbi){
			case 1 :
			return "日";

			case 2 :
			return "月";

			case 3 :
			return "火";

			case 4 :
			return "水";

			case 5 :
			return "木";

			case 6 :
			return "金";

			case 7 :
			return "土";
		}

		return null;
	}
	
	//時間セット
	public void setCalendar(Calendar cal){
		// Replaces the snapshot the getters read until the next time() call.
		this.cal = cal;
	}


	/**
	 * リスト用
	 *
	 */
	private class NaiyouArrayAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;
		private int layout;
		/**
		 * Position of the row most recently bound. Each listener copies it into its own pos field
		 * when it is created, which is how a listener remembers its row.
		 */
		private int selKoumokuNum = 0;

		/**
		 * コンストラクタ
		 *
		 * @param context
		 * @param layout
		 */
		public NaiyouArrayAdapter(Context context, int layout) {
			super(context, layout);
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layout = layout;
		}

		@Override
		public void add(String text) {
			super.add(text);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;

			// Viewの利用チェック
			if (convertView != null) {
				// Rows are recycled, so each branch below sets the visibility and state of every
				// control instead of relying on the inflated defaults.
				view = convertView;
			} else {
				// あたらしければ生成
				view = inflater.inflate(layout, null);
			}

			switch (position){
				// Header row: no checkbox, a centred title, and the delete and back buttons.
				case 0:  // ラベル

					view.findViewById(R.id.checkbox).setEnabled(false);
					view.findViewById(R.id.checkbox).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.tvBr).setEnabled(false);
					view.findViewById(R.id.tvBr).setVisibility(View.INVISIBLE);

					((TextView)view.findViewById(R.id.tvKoumoku)).setText("登録内容一覧");
					((TextView)view.findViewById(R.id.tvKoumoku)).setTextColor(Color.WHITE);
					((TextView)view.findViewById(R.id.tvKoumoku)).setGravity(Gravity.CENTER);
					((TextView)view.findViewById(R.id.tvKoumoku)).setTextSize(20);
					view.findViewById(R.id.tvKoumoku).setOnClickListener(
							new View.OnClickListener() {
								// Copies whichever position was bound last; the click only logs
								// it.
								private int pos = selKoumokuNum;

								@Override
								public void onClick(View v) {
									Log.e("!!!!!!!!!!!!!!", "pos:" + (pos - 1));
								}
							});

					// buttons
					((Button)view.findViewById(R.id.btnDel)).setText("削除");
					view.findViewById(R.id.btnDel).setOnClickListener(
							new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									Log.e("!!!!!!!!!!!!!!", "削除");
									// delFlgs[i] marks list position i+1, which shows record
									// size-1-i. Looping i upward removes records from the highest
									// index down, so no removal shifts an index still to be
									// removed. With 3 records and marks at i=0 and i=2, record 2
									// is removed, then record 0.
									int dcnt = 0;
									for(int i = 0; i < delFlgs.length; i++){
										if(delFlgs[i] == 1){
											Log.e("!!!!!!!!!!!!!!", "" + i);
											saveDatas.remove(delFlgs.length - 1 - i);
											dcnt = 1;
										}
									}
									// With nothing marked, nothing is removed and the list stays
									// open.
									if(dcnt == 0){
										showToastMessage("削除するデータを選択してください");
										return;
									}
									menuFlg = 0;

									// The count and the surviving records are rewritten from index
									// 0. Keys beyond the new count remain in the file, but init
									// reads only up to saveDataMax.
									int mx = saveDatas.size();
									editor.putInt("saveDataMax", mx);
									for(int k = 0; k < mx; k++) {
										editor.putString("日時" + k, "" + saveDatas.get(k).get("日時"));
										editor.putString("実値" + k, "" + saveDatas.get(k).get("実値"));
									}
									editor.commit();
									showToastMessage("削除しました");
									// Passes -1, the same value line_num uses for no record being
									// edited.
									context.dspMainLayout(-1);
								}
							});

					((Button)view.findViewById(R.id.btnRet)).setText("戻る");
					view.findViewById(R.id.btnRet).setOnClickListener(
							new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									Log.e("!!!!!!!!!!!!!!", "戻る");
									menuFlg = 0;
									context.dspMainLayout(-1);
								}
							});

					// Shown only on the header row; the detail branch hides them again on recycled
					// views.
					view.findViewById(R.id.btnDel).setEnabled(true);
					view.findViewById(R.id.btnDel).setVisibility(View.VISIBLE);
					view.findViewById(R.id.btnRet).setEnabled(true);
					view.findViewById(R.id.btnRet).setVisibility(View.VISIBLE);
					break;

				default:  // 詳細

					// Set before the listeners below are created, so their pos fields capture this
					// row's position.
					selKoumokuNum = position;
					// Detail rows get a fixed height of 100 pixels.
					view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));

					view.findViewById(R.id.checkbox).setEnabled(true);
					view.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
					((CheckBox)view.findViewById(R.id.checkbox)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					view.findViewById(R.id.tvBr).setEnabled(true);
					view.findViewById(R.id.tvBr).setVisibility(View.VISIBLE);

					view.findViewById(R.id.checkbox).setEnabled(true);
					view.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
					// A recycled row takes this row's mark, not that of the row it held before.
					((CheckBox)view.findViewById(R.id.checkbox)).setChecked(delFlgs[position - 1] == 1);
					// pos is fixed when the listener is created, so a toggle writes delFlgs at
					// this row's position minus 1.
					view.findViewById(R.id.checkbox).setOnClickListener(
							new View.OnClickListener() {
								private int pos = selKoumokuNum;
								@Override
								public void onClick(View v) {
									if(((CheckBox)v).isChecked()){
										delFlgs[pos - 1] = 1;
									}else{
										delFlgs[pos - 1] = 0;
									}
								}
							});

					((TextView)view.findViewById(R.id.tvKoumoku)).setTextColor(Color.WHITE);
					((TextView)view.findViewById(R.id.tvKoumoku)).setGravity(Gravity.LEFT);
					((TextView)view.findViewById(R.id.tvKoumoku)).setText(dspDatas.get(position));
					((TextView)view.findViewById(R.id.tvKoumoku)).setTextSize(12);
					view.findViewById(R.id.tvKoumoku).setOnClickListener(
							new View.OnClickListener() {
								private int pos = selKoumokuNum;
								@Override
								public void onClick(View v) {
									// List positions count from the newest record, so the record
									// index is size - position: with 3 records, position 1 gives
									// index 2, the newest.
									int rpos = saveDatas.size() - pos;
									Log.e("!!!!!!!!!!!!!!", "pos:" + rpos);
									// The record index is handed to the activity, which edits that
									// record.
									context.dspMainLayout(rpos);
								}
							});

					view.findViewById(R.id.btnDel).setEnabled(false);
					view.findViewById(R.id.btnDel).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.btnRet).setEnabled(false);
					view.findViewById(R.id.btnRet).setVisibility(View.INVISIBLE);

			}
			return view;
		}
	}
}
