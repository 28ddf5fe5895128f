/*
 * Stand-in for the ad service's InterstitialAd (no ad service is reached here): loadAd() reports
 * the ad loaded later on the main thread, never inside loadAd; show() uses the ad up and reports it
 * closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private AdListener listener = new AdListener() {
	};
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			listener.onAdLoaded();
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Reports the ad closed before show() returns, whereas the ad service's class reports it only
	 * after the user dismisses the ad.
	 */
	public void show() {
		loaded = false;
		listener.onAdClosed();
	}
}
