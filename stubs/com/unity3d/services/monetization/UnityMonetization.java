package com.unity3d.services.monetization;

import android.app.Activity;

import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

/** Stand-in for Unity's monetization SDK, which can't be had here: no placement is ever ready. */
public class UnityMonetization {
	public static void initialize(Activity activity, String gameId, Object listener, boolean testMode) {
	}

	public static boolean isReady(String placementId) {
		return false;
	}

	public static PlacementContent getPlacementContent(String placementId) {
		return null;
	}
}
