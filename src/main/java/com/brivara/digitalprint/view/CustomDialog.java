/*
 * A themed Dialog with a transparent window, built through Builder. The setters store the title,
 * the message and each button's text and listener; create inflates the layout and wires them in.
 * Each button calls its listener and then dismisses the dialog. A null button text hides that
 * button, and when both are null the whole button row is hidden. The Builder remembers the last
 * dialog it created, so calling setMessage after create also updates that dialog's text on screen.
 */
package com.brivara.digitalprint.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivara.digitalprint.R;

/**
 * 自定义提示对话框：标题、内容、一个或两个按钮。点按钮先回调监听，再关闭对话框。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		this(context, R.style.CustomDialog);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		// Clearing the window background leaves only the background drawn by the layout itself.
		if (getWindow() != null) {
			// 只显示布局自己的背景
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/**
	 * The stored values are read only when create runs. A later change to the title or the buttons
	 * affects only the next create; setMessage is the only setter that reaches an existing dialog.
	 */
	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/** 最近一次 create() 的对话框与内容控件，setMessage 会同步更新它（对话框可被复用） */
		private CustomDialog dialog;
		private TextView messageView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			if (messageView != null) {
				showText(messageView, message);
			}
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog customDialog = new CustomDialog(context, R.style.CustomDialog);
			// Inflating without a root drops the layout_ attributes of the XML root;
			// setContentView then applies the dialog's own defaults.
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog_layout, null);
			customDialog.setContentView(layout);

			showText((TextView) layout.findViewById(R.id.textView_CustomDialog_title), title);
			TextView msgView = (TextView) layout.findViewById(R.id.textView_CustomDialog_message);
			showText(msgView, message);

			setupButton(customDialog, (Button) layout.findViewById(R.id.button_CustomDialog_positive),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setupButton(customDialog, (Button) layout.findViewById(R.id.button_CustomDialog_negative),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			// The row is hidden only when both texts are null. An empty string "" still shows a
			// button, just with no label.
			if (positiveButtonText == null && negativeButtonText == null) {
				layout.findViewById(R.id.LinearLayout_CustomDialog_btns).setVisibility(View.GONE);
			}
			dialog = customDialog;
			messageView = msgView;
			return customDialog;
		}

		private static void showText(TextView view, String text) {
			view.setText(text);
			// Null or empty text hides the view, so a blank line takes no space.
			view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}

		private static void setupButton(final CustomDialog customDialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before the dialog closes. With a null listener, a click
					// only closes the dialog.
					if (listener != null) {
						listener.onClick(customDialog, which);
					}
					// Skips the dismiss when the listener has already closed the dialog.
					if (customDialog.isShowing()) {
						customDialog.dismiss();
					}
				}
			});
		}
	}
}
