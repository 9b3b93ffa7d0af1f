package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' listener: called when an ad is closed. */
public abstract class AdListener {
	public void onAdClosed() {
	}
}
