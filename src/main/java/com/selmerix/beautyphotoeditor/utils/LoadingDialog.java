/*
 * Shows a non-cancellable loading message as soon as it is constructed; Back does not close it, so
 * its creator must dismiss it.
 */
package com.selmerix.beautyphotoeditor.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.selmerix.beautyphotoeditor.R;

/**
 * Progress dialog that shows itself when created; its owner dismisses it.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.loading_image));
		setCancelable(false);
		show();
	}
}
