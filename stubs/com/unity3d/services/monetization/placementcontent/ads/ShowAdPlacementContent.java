package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;

import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

/** Stand-in for Unity's showable ad: it shows nothing. */
public abstract class ShowAdPlacementContent extends PlacementContent {
	public abstract void show(Activity activity, Object listener);
}
