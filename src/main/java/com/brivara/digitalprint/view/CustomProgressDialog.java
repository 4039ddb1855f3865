/*
 * A centered progress dialog with a transparent window; its layout shows an index text and a
 * notice. createDialog sets the content view, and that must happen before setCustomIndex or
 * setCustomNotice. Both setters look their views up with findViewById and do nothing when a view
 * is not found. Each setter returns the dialog, so calls can be chained.
 */
package com.brivara.digitalprint.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.brivara.digitalprint.R;

/**
 * 上传进度对话框：显示“第几张/共几张”和一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		this(context, R.style.CustomProgressDialog);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		if (getWindow() != null) {
			// 只显示布局自己的背景
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog_layout);
		if (dialog.getWindow() != null) {
			// Set before the dialog is shown, so the window is centered when it first appears.
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		return dialog;
	}

	/** 显示进度，如 setCustomIndex(2, 5) 显示 “2/5” */
	public CustomProgressDialog setCustomIndex(int index, int count) {
		TextView indexView = (TextView) findViewById(R.id.textView_CustomProgressDialog_index);
		if (indexView != null) {
			// There is no range check, so setCustomIndex(6, 5) shows "6/5".
			indexView.setText(index + "/" + count);
		}
		return this;
	}

	public CustomProgressDialog setCustomNotice(String notice) {
		TextView noticeView = (TextView) findViewById(R.id.textView_CustomProgressDialog_notice);
		if (noticeView != null) {
			noticeView.setText(notice);
		}
		return this;
	}
}
