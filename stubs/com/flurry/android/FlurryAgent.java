package com.flurry.android;

import android.content.Context;

/** Stand-in for the Flurry analytics SDK, which can't be had here: it records and sends nothing. */
public class FlurryAgent {
	public static class Builder {
		public Builder withLogEnabled(boolean enabled) {
			return this;
		}

		public Builder withCaptureUncaughtExceptions(boolean capture) {
			return this;
		}

		public void build(Context context, String apiKey) {
		}
	}
}
