package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads, which can't be had here: nothing to set up. */
public class MobileAds {
	public static void initialize(Context context, String appId) {
	}
}
