/*
 * Stand-in for the ad service's banner view (no ad service is reached here): inflated from a
 * layout, it shows a plain "Ad" placeholder once loadAd() has been answered on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void loadAd(AdRequest request) {
		post(() -> {
			setBackgroundColor(Color.LTGRAY);
			setTextColor(Color.BLACK);
			setText("Ad");
		});
	}
}
