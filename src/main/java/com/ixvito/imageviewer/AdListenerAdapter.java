package com.ixvito.imageviewer;

import com.google.android.gms.ads.AdListener;

final class AdListenerAdapter extends AdListener {
	
	AdListenerAdapter(FileOpen fileOpen) {}

	/**
	 * onAdLoaded sets the static adEventReceived flag; onAdFailedToLoad ignores its code.
	 */
	public final void onAdLoaded() {
		FileOpen.adEventReceived = true;
	}
	
	public final void onAdFailedToLoad(int errorCode) {}
	
}
