/*
 * Walks the user through a gesture tutorial one page at a time. Back and Continue both call
 * showPage, which moves mPageCounter by one. It then updates the button labels and Back
 * visibility, the sample gesture drawn by TutorialActivityDrawing, the page text and the window
 * background. Close, or stepping past the last page, finishes the activity. The counter is not
 * restored from savedInstanceState, so a newly created activity starts at page 0.
 */
package com.cylazo.smartsearch.global;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Pages run from 0 to MAX_PAGE_NUM (10). Page text is R.string.tutorial_page_01 plus the page
 * number, so the ids of the eleven tutorial lines must be consecutive.
 */
public class TutorialActivity extends Activity
{
	private TutorialActivityDrawing mTutoDrawing;
	private TextView	mTextView;
	private int mPageCounter = 0;
	private final static int MIN_PAGE_NUM = 0;
	private final static int MAX_PAGE_NUM = 10;
	private Button mBackBtn;
	private Button mCloseBtn;
	private Button mContinueBtn;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tutorial);
		getWindow().setBackgroundDrawableResource(R.drawable.tuto_main_back_01);
		
		mTutoDrawing = (TutorialActivityDrawing)findViewById(R.id.tuto_view);
		mTextView = (TextView)findViewById(R.id.tuto_text_view);
		
		mBackBtn = (Button)findViewById(R.id.tuto_btn_back);
		mBackBtn.setOnClickListener(mBackClickListener);
		// Page 0 has no earlier page, so Back starts hidden; showPage shows it again once the
		// counter is above 0.
		if(mPageCounter == MIN_PAGE_NUM)
			mBackBtn.setVisibility(View.INVISIBLE);
		
		mContinueBtn = (Button)findViewById(R.id.tuto_btn_continue);
		mContinueBtn.setOnClickListener(mContinueClickListener);
		
		mCloseBtn = (Button)findViewById(R.id.tuto_btn_close);
		mCloseBtn.setOnClickListener(mCloseClickListener);
	}
	
	@Override
  protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) 
	{
	    super.onApplyThemeResource(theme, resid, first);
	}	  
  
	View.OnClickListener mBackClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			showPage(false);
		}
	};
	
	View.OnClickListener mContinueClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			showPage(true);
		}
	};
	
	View.OnClickListener mCloseClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			finish();
		}
	};
	
	
	/**
	 * Continue on page 10 makes 11, which resets the counter to 0 and finishes. Back on page 0 is
	 * hidden, but if it ran, the MIN branch would clamp -1 back to 0.
	 */
	private void showPage(boolean bNext)
	{
		if(bNext)		//go to next
		{
				mPageCounter++;
		}
		else				//Back
		{
				mPageCounter--;
		}
		
		if(mPageCounter > MAX_PAGE_NUM)
		{
				mPageCounter = MIN_PAGE_NUM;
				finish();
		}
		else
		{
				//check buttons
				if (mPageCounter == MAX_PAGE_NUM)
				{
						mContinueBtn.setText(getResources().getString(R.string.tutorial_done));
				}
				else if (mPageCounter <= MIN_PAGE_NUM)
				{
						mBackBtn.setVisibility(View.INVISIBLE);
						mPageCounter = MIN_PAGE_NUM;
				}
				else if (mPageCounter >= MIN_PAGE_NUM
												&& mPageCounter < MAX_PAGE_NUM)
				{
						// Restores the Continue label when stepping back from the last page, for
						// example from 10 to 9.
						mContinueBtn.setText(getResources().getString(R.string.tutorial_continue));
				}
				
				if(mPageCounter > MIN_PAGE_NUM)
						mBackBtn.setVisibility(View.VISIBLE);
				
				// check images
				if(mPageCounter == 1)
						mTutoDrawing.drawBufferPoint("I");
				else if(mPageCounter == 3)
						mTutoDrawing.drawBufferPoint("s");
				else if(mPageCounter == 5)
						mTutoDrawing.drawBufferPoint("a");
				else if(mPageCounter == 7)
						mTutoDrawing.drawBufferPoint("Back");
				else if(mPageCounter == 9)
						mTutoDrawing.drawBufferPoint("1");
				else
						mTutoDrawing.clearDrawingImmediately();
				
				//really show the page
				final String text = getResources().getString(R.string.tutorial_page_01+mPageCounter);
				mTextView.setText(text);
				// The starting value matches the background that onCreate sets. Pages 0–5 and 9–10
				// share a background in pairs, and pages 6–8 each have their own; for example,
				// page 7 uses tuto_main_back_05.
				int resId = R.drawable.tuto_main_back_01;
				if(mPageCounter == 0
							|| mPageCounter == 1)
						resId = R.drawable.tuto_main_back_01;
				else if(mPageCounter == 2
								|| mPageCounter == 3)
						resId = R.drawable.tuto_main_back_02;
				else if(mPageCounter == 4
								|| mPageCounter == 5)
						resId = R.drawable.tuto_main_back_03;
				else if(mPageCounter == 6)
						resId = R.drawable.tuto_main_back_04;
				else if(mPageCounter == 7)
						resId = R.drawable.tuto_main_back_05;
				else if(mPageCounter == 8)
						resId = R.drawable.tuto_main_back_06;
				else if(mPageCounter == 9
								|| mPageCounter == 10)
						resId = R.drawable.tuto_main_back_07;
				getWindow().setBackgroundDrawableResource(resId);
		}
	}
  
}
