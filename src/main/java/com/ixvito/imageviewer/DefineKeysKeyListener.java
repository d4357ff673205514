package com.ixvito.imageviewer;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DefineKeysKeyListener implements DialogInterface.OnKeyListener {
	
	private DefineKeysButtonListener buttonListener;
	
	
	DefineKeysKeyListener( DefineKeysButtonListener buttonListener ) {
		this.buttonListener = buttonListener;
	}

	
	/**
	 * The first key event of any kind becomes the binding. It is shown in the label, stored in
	 * Play.keyCodes and saved via saveKeyAction. Returning false leaves the event unconsumed.
	 */
	public final boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
		buttonListener.defineKeys.keyCode = event.getKeyCode();
		buttonListener.defineKeys.keyButtons[ buttonListener.defineKeys.keyIndex ].setText( Integer.toString( buttonListener.defineKeys.keyCode ) );
		Play.keyCodes[ buttonListener.defineKeys.keyIndex ] = buttonListener.defineKeys.keyCode;
		buttonListener.defineKeys.saveKeyAction( buttonListener.defineKeys.keyIndex, buttonListener.defineKeys.keyCode );
		buttonListener.defineKeys.dialog.cancel();
		return false;
	}
	
}
