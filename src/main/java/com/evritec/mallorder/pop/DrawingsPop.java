/*
 * Builds a withdrawal popup from drawings_pop that fills the screen width. The caller's listener
 * handles the confirm button and reads the entered amount and password through getMoney and
 * getPwd. The close button only dismisses it, and setText fills in the withdrawal method line.
 */
package com.evritec.mallorder.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.mallorder.R;

/**
 * @info 提款弹窗: 提款金额、登录密码, 确定由调用者处理
 * */
public class DrawingsPop extends PopupWindow {

	private View view;
	private TextView wayText;
	private EditText moneyText, pwdText;
	private Button sureButton, closeButton;

	public DrawingsPop(Activity context, View.OnClickListener listener) {
		super(context);
		view = LayoutInflater.from(context).inflate(R.layout.drawings_pop, null);
		wayText = (TextView) view.findViewById(R.id.drawings_way);
		moneyText = (EditText) view.findViewById(R.id.input_money);
		pwdText = (EditText) view.findViewById(R.id.input_password);
		sureButton = (Button) view.findViewById(R.id.drawings_sure);
		closeButton = (Button) view.findViewById(R.id.close_pop);

		sureButton.setOnClickListener(listener);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the two EditTexts can take keyboard input inside the popup.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/** 提款方式 */
	public void setText(String text) {
		wayText.setText(text);
	}

	/**
	 * Returns the text as typed, untrimmed and possibly empty; no checking is done here.
	 */
	public String getMoney() {
		return moneyText.getText().toString();
	}

	public String getPwd() {
		return pwdText.getText().toString();
	}
}
