/*
 * Builds two dialogs from layout resources. The first is a cancelable loading dialog with a
 * spinning image and an optional message. The second has a single text field and hands the typed
 * text to a callback when the positive button is pressed. createLoadingDialog returns its dialog
 * unshown, so the caller must show and dismiss it; showInputDialog shows its own dialog.
 */
package com.quaralia.mobileframe.view.application;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.mobileframe.R;

/**
 * 
 * 界面公共方法：加载框、输入框
 * 
 */
public class UIUtils {

	/**
	 * 输入框提交回调
	 */
	public interface IEpointInputDialog {
		/**
		 * Receives the text exactly as typed, which may be empty; the cancel button never calls
		 * it.
		 */
		void submit(String text);
	}

	/**
	 * 创建加载框
	 * 
	 * @param context
	 * @param message
	 *            提示文字
	 */
	public static Dialog createLoadingDialog(Context context, String message) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.image_view);
		// The animation is started on the inflated view before it is placed in the dialog.
		imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// A null or empty message hides the text view completely, so no blank line takes up space
		// under the image.
		if (message == null || message.length() == 0) {
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setText(message);
		}
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Being cancelable lets the back key close the dialog without the caller's work being
		// told.
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	/**
	 * 显示输入框
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param buttonText
	 *            按钮文字
	 * @param callback
	 *            提交回调
	 */
	public static void showInputDialog(Context context, String title, String buttonText,
			final IEpointInputDialog callback) {
		View v = LayoutInflater.from(context).inflate(R.layout.ead_common_inputdialog, null);
		final EditText etInput = (EditText) v.findViewById(R.id.etInput);
		// The negative button has no listener, so it only dismisses the dialog and never calls the
		// callback.
		new AlertDialog.Builder(context).setTitle(title).setView(v)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read when the button is clicked, not when the dialog is
						// built.
						callback.submit(etInput.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}
}
