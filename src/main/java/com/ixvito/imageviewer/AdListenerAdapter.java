package com.ixvito.imageviewer;

import com.google.android.gms.ads.a_2;

final class AdListenerAdapter extends a_2 {
	
	AdListenerAdapter(FileOpen fileOpen) {}

	/**
	 * a() sets the static adEventReceived flag; a(int) ignores its code.
	 */
	public final void a() {
		FileOpen.adEventReceived = true;
	}
	
	public final void a(int errorCode) {}
	
}
