/*
 * Lets the user choose a handwriting pen colour and stroke width, previews them in a drawing area,
 * and stores both when OK is pressed. The colour comes from sampling pixels, either from one of
 * fifteen swatch images or from the touched point on a gradient bar, each time by rendering the
 * view into a bitmap. The width comes from a seek bar whose changes update mCurThickness and the
 * preview. Each change also shows a popup with the width in pixels, which a delayed Runnable on
 * mHandler hides after the last change. OK, Cancel and Back all dismiss the popup, and only OK
 * writes mCurColor and mCurThickness to the "hwr_pen_color_and_thickness" preferences.
 */
package com.cylazo.smartsearch.global;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

public class GestureSearchSettingPen extends Activity {
	/**
	 * Also the offset between seek-bar progress and pixel width. MAX_STROKE_WIDTH serves as the
	 * bar's maximum progress, not as the largest width.
	 */
	private static final int MIN_STROKE_WIDTH = 3;
	private static final int MAX_STROKE_WIDTH = 16;
	/**
	 * Each width change re-posts the dismiss Runnable with this delay, so the popup hides this
	 * long after the last change.
	 */
	private static final int POPUP_SHOWING_TIME = 800; // milliseconds

	private Context mContext = this;

	/**
	 * The loops below hard-code 15, matching this array's length and the drawables named
	 * set_color_1 to set_color_15.
	 */
	private ImageView[] mImageViewAtTheTop = new ImageView[15];
	private ImageView mGradientColorBar;
	private GestureSearchSettingPenDrawing mPenDrawingArea;

	private int mCurColor = 0;
	private int mCurThickness = MIN_STROKE_WIDTH;
	private Paint mPaint = new Paint();
	private SeekBar mPenWidthSeekBar;
	private TextView mPenWidthText;
	private Button mOkButton;
	private Button mCancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.pen_thickness_and_color);
		// When nothing has been saved, the defaults are the yellow colour resource and a width of
		// 8 px.
		mCurColor = getIntSharedPreference(
				"hwr_pen_color_and_thickness",
				"mySharedPref_hwr_pen_color",
				getResources().getColor(R.color.yellow));
		mCurThickness = getIntSharedPreference(
				"hwr_pen_color_and_thickness",
				"mySharedPref_hwr_pen_thickness", 8);

		// Stroke style makes the marker drawn on the gradient bar an outline, in the Paint's
		// default colour, since no colour is ever set on mPaint.
		mPaint.setStyle(Paint.Style.STROKE);

		// This starting size is replaced by half the preview area's size on each width change.
		mPopup = new PopupWindow(mContext);
		mPopup.setWidth(90);
		mPopup.setHeight(60);
		mPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.set_popup));

		mPenWidthText = new TextView(mContext);
		mPenWidthText.setGravity(Gravity.CENTER);
		mPenWidthText.setText(mCurThickness + "px");

		mPopup.setContentView(mPenWidthText);

		initViews();
	}

	private void initViews() {

		mImageViewAtTheTop[0] = (ImageView) findViewById(R.id.ImageView00_skyblue);
		mImageViewAtTheTop[1] = (ImageView) findViewById(R.id.ImageView01_yellow);
		mImageViewAtTheTop[2] = (ImageView) findViewById(R.id.ImageView02_pink);
		mImageViewAtTheTop[3] = (ImageView) findViewById(R.id.ImageView03_turquoise);
		mImageViewAtTheTop[4] = (ImageView) findViewById(R.id.ImageView04_black);
		mImageViewAtTheTop[5] = (ImageView) findViewById(R.id.ImageView05_purple);
		mImageViewAtTheTop[6] = (ImageView) findViewById(R.id.ImageView06_orange);
		mImageViewAtTheTop[7] = (ImageView) findViewById(R.id.ImageView07_magenta);
		mImageViewAtTheTop[8] = (ImageView) findViewById(R.id.ImageView08_bluegreen);
		mImageViewAtTheTop[9] = (ImageView) findViewById(R.id.ImageView09_gray);
		mImageViewAtTheTop[10] = (ImageView) findViewById(R.id.ImageView10_lightblue);
		mImageViewAtTheTop[11] = (ImageView) findViewById(R.id.ImageView11_blue);
		mImageViewAtTheTop[12] = (ImageView) findViewById(R.id.ImageView12_red);
		mImageViewAtTheTop[13] = (ImageView) findViewById(R.id.ImageView13_greenyellow);
		mImageViewAtTheTop[14] = (ImageView) findViewById(R.id.ImageView14_white);
		for (int i = 0; i < 15; i++) {
			mImageViewAtTheTop[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The swatch is rendered off-screen and the pixel at one third of its width
					// and height becomes the pen colour, so the colour is whatever the image shows
					// at that spot.
					Bitmap bm = Bitmap.createBitmap(v.getWidth(),
							v.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(bm);
					v.draw(c);
					mCurColor = bm
							.getPixel(v.getWidth() / 3, v.getHeight() / 3);

					// 클릭된 이미지의 tag값을 읽어서 변수 clickedImageTag에 넣음
					int clickedImageTag = Integer.parseInt(v.getTag()
							.toString());

					mPenDrawingArea.setColorThickness(mCurThickness, mCurColor);
					mPenDrawingArea.drawBufferPoint();

					// Set all ImageViews at the top as the default
					for (int j = 0; j < 15; j++) {
						// Drawables are looked up by name at runtime. Swatch j gets
						// set_color_(j+1), and the clicked view then gets set_color_press_(tag+1),
						// so its tag must be a zero-based integer string or parseInt throws.
						mImageViewAtTheTop[j].setImageDrawable(getResources()
								.getDrawable(
										getResources().getIdentifier(
												"set_color_" + (j + 1),
												"drawable", getPackageName())));
					}

					// Selected ImageView on the top is changed to another
					// picture
					((ImageView) v).setImageDrawable(getResources()
							.getDrawable(
									getResources().getIdentifier(
											"set_color_press_"
													+ (clickedImageTag + 1),
											"drawable", getPackageName())));

					// Restoring the plain gradient image removes any marker circle left by an
					// earlier gradient pick.
					mGradientColorBar.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.color_picker));
				}
			});
		}

		mGradientColorBar = (ImageView) findViewById(R.id.GradientColorBar);
		mGradientColorBar.setOnTouchListener(gradientColorBarTouched);

		mPenDrawingArea = (GestureSearchSettingPenDrawing) findViewById(R.id.penDrawingArea);

		mPenWidthSeekBar = (SeekBar) findViewById(R.id.penWidthBar);
		mPenWidthSeekBar.setThumb(getResources().getDrawable(
				R.drawable.bar_thick_select));
		// Progress runs from 0 to MAX_STROKE_WIDTH and thickness is progress plus
		// MIN_STROKE_WIDTH, so widths span 3 to 19 px. The max is set before the listener, since
		// setMax reports the current progress 0, which would reset mCurThickness to 3.
		mPenWidthSeekBar.setMax(MAX_STROKE_WIDTH);
		mPenWidthSeekBar.setOnSeekBarChangeListener(lineWidthChangeListener);
		// This converts the saved width to progress, e.g. 8 px gives progress 5. The text and
		// preview are then set directly rather than left to the listener.
		mPenWidthSeekBar.setProgress(mCurThickness - MIN_STROKE_WIDTH);
		mPenWidthText.setText(mCurThickness + "px");
		mPenDrawingArea.setColorThickness(mCurThickness, mCurColor);
		mPenDrawingArea.setDrawable(false);

		mOkButton = (Button) findViewById(R.id.mHwrSettingOkButton);
		mCancelButton = (Button) findViewById(R.id.mHwrSettingCancelButton);

		// OK stores both values; Cancel below leaves the stored preferences as they were.
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				putIntSharedPreference(
						"hwr_pen_color_and_thickness",
						"mySharedPref_hwr_pen_color",
						mCurColor);
				putIntSharedPreference(
						"hwr_pen_color_and_thickness",
						"mySharedPref_hwr_pen_thickness",
						mCurThickness);
				// The popup is dismissed before finish() so it is no longer showing when the
				// activity goes away.
				if (mPopup != null) {
					if (mPopup.isShowing()) {
						mPopup.dismiss();
					}
				}
				finish();
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mPopup != null) {
					if (mPopup.isShowing()) {
						mPopup.dismiss();
					}
				}
				finish();
			}
		});

	}

	private PopupWindow mPopup;

	/**
	 * Every progress change, programmatic ones included, passes through here and updates the width
	 * and the preview.
	 */
	SeekBar.OnSeekBarChangeListener lineWidthChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			updatePenWidthText(progress);
			mPenDrawingArea.drawBufferPoint();

			// Cancelling the pending dismiss keeps the popup up while the bar keeps moving.
			endTimerForDismissPopup(mDismissPopup);

			// Positioning uses on-screen coordinates, so it is skipped while the bar is not shown.
			if (seekBar.isShown()) {
				int pos[] = new int[2];
				seekBar.getLocationOnScreen(pos);

				// The x offset uses int arithmetic with the division done before the multiply. For
				// example, bar width 480 and left padding 20 give targetWidth 28 and (480-28)/16 =
				// 28, so progress 5 moves 140 px right of pos[0] plus a popup width/8. The y value
				// puts the popup directly above the bar.
				int targetWidth = (int) (seekBar.getPaddingLeft() * 1.4);

				mPopup.setWidth(mPenDrawingArea.getWidth() / 2);
				mPopup.setHeight(mPenDrawingArea.getHeight() / 2);

				// An already showing popup is moved with update; otherwise showAtLocation opens it
				// at the same computed spot.
				if (mPopup.isShowing()) {
					mPopup.update(pos[0] + (mPopup.getWidth() / 8)
							+ (seekBar.getWidth() - targetWidth)
							/ seekBar.getMax() * progress, pos[1]
							- mPopup.getHeight(), mPopup.getWidth(),
							mPopup.getHeight());
				} else {
					mPopup.showAtLocation(seekBar, Gravity.NO_GRAVITY, pos[0]
							+ (mPopup.getWidth() / 8)
							+ (seekBar.getWidth() - targetWidth)
							/ seekBar.getMax() * progress, pos[1]
							- mPopup.getHeight());
				}

				startTimerForDismissPopup(mDismissPopup, POPUP_SHOWING_TIME);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	/**
	 * Posted to and removed from mHandler, so it runs on the thread that created the activity.
	 */
	private Runnable mDismissPopup = new Runnable() {
		public void run() {
			mPopup.dismiss();
		}
	};

	private void startTimerForDismissPopup(Runnable r, int iTimer) {
		mHandler.postDelayed(r, iTimer);
	}

	private void endTimerForDismissPopup(Runnable r) {
		mHandler.removeCallbacks(r);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back only dismisses the popup and then falls through to the default handling; nothing is
		// saved.
		if (msg.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mPopup != null) {
				if (mPopup.isShowing()) {
					mPopup.dismiss();
				}
			}
		}

		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * A no-argument Handler binds to the creating thread's Looper. Here it serves only postDelayed
	 * and removeCallbacks, and no Message is sent in this class.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * The width is progress plus the minimum, e.g. progress 5 gives 8 px and the text "8px".
	 * mCurThickness and the preview are updated at the same time.
	 */
	private void updatePenWidthText(int progress) {
		mCurThickness = progress + MIN_STROKE_WIDTH;
		String text = (progress + MIN_STROKE_WIDTH) + "px";
		mPenDrawingArea.setColorThickness(mCurThickness, mCurColor);
		mPenWidthText.setText(text);
	}

	private int getIntSharedPreference(String prefName, String prefKey,
			int defalutValue) {
		SharedPreferences mySharedPref = getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		return mySharedPref.getInt(prefKey, defalutValue);
	}

	/**
	 * commit writes synchronously and its boolean result is ignored; a null editor skips the
	 * write.
	 */
	private void putIntSharedPreference(String prefName, String prefKey,
			int index) {
		SharedPreferences mySharedPref = getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPref.edit();
		if (editor != null) {
			editor.putInt(prefKey, index);
			editor.commit();
		}
	}

	/**
	 * Picks a colour from the pixel under the finger on the gradient bar and marks the spot.
	 */
	View.OnTouchListener gradientColorBarTouched = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			float xPoint = event.getX();
			float yPoint = event.getY();

			// The 2-pixel margin on each side ignores edge touches, which leave the colour
			// unchanged, but the event is still consumed.
			if (xPoint > 2 && xPoint < v.getWidth() - 2 && yPoint > 2
					&& yPoint < v.getHeight() - 2) {
				// The plain gradient is restored before the snapshot, so the sampled pixel never
				// comes from a previous marker circle.
				mGradientColorBar.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.color_picker));
				Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
						v.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				v.draw(c);
				mCurColor = bitmap.getPixel((int) xPoint, (int) yPoint);
				mPenDrawingArea.setColorThickness(mCurThickness, mCurColor);
				mPenDrawingArea.drawBufferPoint();
				// The 5-px marker is drawn after sampling, so it does not affect the chosen
				// colour.
				c.drawCircle(xPoint, yPoint, 5, mPaint);

				mGradientColorBar.setBackgroundDrawable(new BitmapDrawable(
						bitmap));
			}

			// On first contact the swatches lose their pressed images, since the gradient now
			// supplies the colour.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Set all ImageViews at the top as the default
				for (int j = 0; j < 15; j++) {
					mImageViewAtTheTop[j].setImageDrawable(getResources()
							.getDrawable(
									getResources().getIdentifier(
											"set_color_" + (j + 1),
											"drawable", getPackageName())));
				}
				// Returning true for the down event makes the view receive the following move
				// events, so dragging keeps picking colours.
				return true;
			}
			return true;
		}
	};
}
