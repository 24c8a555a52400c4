package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner view, which is not served here. It holds a place in a
 * layout and never has an ad: every load tells the listener that no ad was received.
 */
public class AdView extends FrameLayout implements Ad {
	private AdListener mListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		if (mListener != null) {
			mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void stopLoading() {
	}
}
