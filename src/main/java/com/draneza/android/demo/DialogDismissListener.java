/*
 * Handles a dialog button click by dismissing the AlertDialog supplied when the listener was
 * built.
 */
package com.draneza.android.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final AlertDialog dialog;
	
	DialogDismissListener(MainActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the stored dialog rather than the callback's argument, whichever button was
		// pressed.
		this.dialog.dismiss();
	}

}
