/*
 * Builds and shows toasts and dialogs from layouts, ids and styles that ResourceHelper looks up by
 * name. The custom dialogs share one layout with a title, a message, a positive button and a
 * negative button, and each method fills in or hides these views. Every show method displays the
 * dialog before returning it, so the caller can keep the result and dismiss it later. Listeners
 * the caller passes in never dismiss a custom dialog on their own. Only the built-in cancel
 * buttons of showSimpleDialog and showEditDialog, and the AlertDialog buttons, close their dialog.
 */
package com.zalneno.smw.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class DialogUtil {
	private static final String TAG = "m";
	/**
	 * Both showSimpleDialog overloads store their latest dialog in this field. Each cancel button
	 * dismisses its own dialog, not whatever this field holds at click time.
	 */
	private static Dialog progressDialog;


	public static void showMessage(Context context, String message) { showToast(context, message); }

	/**
	 * A null context shows nothing. Any other context inflates the "toast" layout and puts the
	 * message into its tvMessage view.
	 */
	public static void showToast(Context context, String message) {
		if (context != null) {
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			LayoutInflater inflater = LayoutInflater.from(context);
			View infaltedView = inflater.inflate(ResourceHelper.get(context).layout("toast"), null);
			TextView msg = (TextView) infaltedView.findViewById(ResourceHelper.get(context).id("tvMessage"));
			msg.setText(message);
			toast.setView(infaltedView);
			// The vertical margin of .1f shifts the toast by a tenth of the screen height from its
			// default position.
			toast.setMargin(0, .1f);
			toast.show();
		}
	}

	/**
	 * The context is used without a null check, so it must be non-null. The cashback text goes
	 * beside the icon_gold image, and the message goes in toast_text.
	 */
	public static void showCustomToast(Context context, String message, String cashback) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(ResourceHelper.get(context).layout("custom_toast"), null);
		ImageView toastImg = (ImageView) layout.findViewById(ResourceHelper.get(context).id("toast_img"));
		TextView toastText = (TextView) layout.findViewById(ResourceHelper.get(context).id("toast_text"));
		TextView toastNum = (TextView) layout.findViewById(ResourceHelper.get(context).id("tvNum"));
		toastImg.setImageResource(ResourceHelper.get(context).drawable("icon_gold"));
		toastNum.setText(cashback);
		toastText.setText(message);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.setMargin(0, .1f);
		toast.show();
	}

	/**
	 * A local variable here shadows the static field, so this method never updates the shared
	 * field.
	 */
	public static Dialog showProgressDialog(Context context, CharSequence message) {

		View v = View.inflate(context, ResourceHelper.get(context).layout("progress_dialog"), null);
		Dialog progressDialog = new Dialog(context, ResourceHelper.get(context).style("dialog"));
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(v);
		// The back key can close the dialog, but a touch outside it cannot.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		TextView messageText = (TextView) v.findViewById(ResourceHelper.get(context).id("tvMessage"));
		// A null or empty message leaves the text that the progress_dialog layout already holds.
		if (!TextUtils.isEmpty(message)) {
			messageText.setText(message);
		}
		// The dialog is already showing when it is returned, and the caller must dismiss it.
		progressDialog.show();
		return progressDialog;
	}

	public static Dialog showProgressDialog(Context context) {
		return showProgressDialog(context, null);
	}


	/**
	 * The title is set even when empty, so an empty title still takes space in the layout. The
	 * 7-argument overload hides an empty title instead.
	 */
	public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
										   OnClickListener onPositiveClickListener, OnClickListener onNegativeClickListener) {
		Dialog dialog = new Dialog(context, ResourceHelper.get(context).style("confirmdialog"));
		dialog.setContentView(ResourceHelper.get(context).layout("dialog_layout"));
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

		TextView titleView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("dialog_title"));
		titleView.setText(title);
		TextView messageView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("dialog_message"));
		messageView.setText(message);

		TextView positiveView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("positive_bt"));
		// A null listener leaves the button with no action. A non-null listener must dismiss the
		// dialog itself.
		positiveView.setOnClickListener(onPositiveClickListener);

		TextView negativeView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("negative_bt"));
		negativeView.setOnClickListener(onNegativeClickListener);
		dialog.setCanceledOnTouchOutside(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * The button texts come negative first and then positive, but the listeners come positive
	 * first and then negative.
	 */
	public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence nagetiveButton, CharSequence positiveButton,
										   OnClickListener onPositiveClickListener, OnClickListener onNegativeClickListener) {
		Dialog dialog = new Dialog(context, ResourceHelper.get(context).style("confirmdialog"));
		dialog.setContentView(ResourceHelper.get(context).layout("dialog_layout"));
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

		TextView titleView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("dialog_title"));
		// The title must be non-null, because length() is called on it. An empty title hides the
		// title view completely.
		if (title.length() == 0) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		TextView messageView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("dialog_message"));
		messageView.setText(message);

		TextView positiveView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("positive_bt"));
		positiveView.setText(positiveButton);
		positiveView.setOnClickListener(onPositiveClickListener);

		TextView negativeView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("negative_bt"));
		negativeView.setText(nagetiveButton);
		negativeView.setOnClickListener(onNegativeClickListener);
		dialog.setCanceledOnTouchOutside(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * The OK listener must dismiss the dialog itself. Cancel dismisses its own dialog.
	 */
	public static Dialog showSimpleDialog(Context context, CharSequence title, CharSequence message, OnClickListener onOkClickListener) {

		final Dialog[] holder = new Dialog[1];
		// The cancel listener is built before the dialog exists, so it reads the dialog from a
		// one-element final array that is filled as soon as showConfirmDialog returns. By the time
		// the user can click, holder[0] always holds the dialog.
		progressDialog = holder[0] = DialogUtil.showConfirmDialog(context, title, message, onOkClickListener, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the dialog this listener was created with, even if a later call has
				// replaced the static field.
				holder[0].dismiss();
			}
		});
		return progressDialog;
	}

	public static Dialog showSimpleDialog(Context context, CharSequence title, CharSequence message, CharSequence nagetiveButton, CharSequence positiveButton,
										  OnClickListener onOkClickListener) {

		final Dialog[] holder = new Dialog[1];
		// Follows the same holder pattern as the 4-argument overload, with custom texts for both
		// buttons.
		progressDialog = holder[0] = DialogUtil.showConfirmDialog(context, title, message, nagetiveButton, positiveButton, onOkClickListener, new OnClickListener() {
			@Override
			public void onClick(View v) {
				holder[0].dismiss();
			}
		});
		return progressDialog;
	}

	/**
	 * Only the positive button stays visible, and its listener is responsible for dismissing the
	 * dialog.
	 */
	public static Dialog showSingleButtonDialog(Context context, CharSequence title, CharSequence message,
												OnClickListener onPositiveClickListener) {
		Dialog dialog = new Dialog(context, ResourceHelper.get(context).style("confirmdialog"));
		dialog.setContentView(ResourceHelper.get(context).layout("dialog_layout"));
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

		TextView titleView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("dialog_title"));
		if (title.length() == 0) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		TextView messageView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("dialog_message"));
		messageView.setText(message);

		TextView positiveView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("positive_bt"));
		positiveView.setOnClickListener(onPositiveClickListener);

		// Hides the divider between the two buttons, so the single positive button stands alone.
		dialog.findViewById(ResourceHelper.get(context).id("vertial_line_view")).setVisibility(View.GONE);


		TextView negativeView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("negative_bt"));

		negativeView.setVisibility(View.GONE);

		dialog.setCanceledOnTouchOutside(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * The title must be non-null. An empty title hides the title view.
	 */
	public static Dialog showEditDialog(final Context context, CharSequence title, CharSequence text, CharSequence hint, OnClickListener onOkClickListener) {
		final Dialog dialog = new Dialog(context, ResourceHelper.get(context).style("confirmdialog"));
		dialog.setContentView(ResourceHelper.get(context).layout("dialog_editview_layout"));

		TextView titleView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("dialog_title"));
		if (title.length() == 0) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		// In dialog_editview_layout the dialog_message id belongs to an EditText, so the typed
		// text can be read through the returned dialog.
		final EditText editText = (EditText) dialog.findViewById(ResourceHelper.get(context).id("dialog_message"));

		editText.setText(text);
		editText.setHint(hint);

		TextView positiveView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("positive_bt"));
		// The OK listener receives only the clicked button view and must dismiss the dialog
		// itself.
		positiveView.setOnClickListener(onOkClickListener);

		TextView negativeView = (TextView) dialog.findViewById(ResourceHelper.get(context).id("negative_bt"));
		negativeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before dismissing, so it does not stay on screen after
				// the EditText is gone.
				KeyboardUtils.hideKeyboard(context, editText);
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		return dialog;
	}

	/**
	 * 带有2个按钮的对话框，提供按钮1和按钮2处理接口
	 */
	public static AlertDialog showAlertDialog(Context context,
											  String message, String negativeButton,
											  DialogInterface.OnClickListener onNegativeClick, String positiveButton,
											  DialogInterface.OnClickListener onPositiveClick) {
		// Uses the platform AlertDialog, whose buttons close the dialog after running the given
		// listener, unlike the custom dialogs above.
		return new AlertDialog.Builder(context).setMessage(message)
				.setNegativeButton(negativeButton, onNegativeClick)
				.setPositiveButton(positiveButton, onPositiveClick).show();
	}
}
