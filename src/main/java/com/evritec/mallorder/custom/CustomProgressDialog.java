/*
 * Builds the loading dialog. createDialog applies the CustomProgressDialog style, sets the
 * customprogressdialog layout and centers the window. setMessage fills the id_tv_loadingmsg text
 * and returns the dialog so that calls can be chained.
 */
package com.evritec.mallorder.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.evritec.mallorder.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public CustomProgressDialog setMessage(String message) {
		TextView text = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// The text view exists only after setContentView; a dialog made with the constructor alone
		// ignores the message.
		if (text != null) {
			text.setText(message);
		}
		return this;
	}
}
