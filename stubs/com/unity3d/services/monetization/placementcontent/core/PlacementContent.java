package com.unity3d.services.monetization.placementcontent.core;

/** Stand-in for Unity's placement content: its type names what it holds. */
public abstract class PlacementContent {
	public abstract String getType();
}
