/*
 * Builds and shows the app's pop-ups: message, confirm, progress and GPS dialogs, plus centred
 * toasts. Every dialog starts from the same styled, non-cancelable builder, and message dialogs
 * put their text into a custom layout. All dialogs pass through show, which keeps at most one of
 * them in a static field: it closes the previous dialog before the new one appears. Showing a
 * toast also closes any open dialog.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.service.QUPService;

/**
 * @description: All pop-up is display on this class, anytime call new pop-up, call old pop-up must be closed.
 * <p>
 */
public class Messages {
	/**
	 * The one dialog these helpers last showed, shared by every activity. show replaces it.
	 * closeMessage clears it only while it is showing, so a dialog dismissed by its own button
	 * stays referenced until the next show.
	 */
	private static AlertDialog mAlertDialog;

	/**
	 * Button callback with no arguments; it runs after the dialog has been cancelled, except in
	 * the four-argument confirm below.
	 */
	public interface Listener {
		void onClick();
	}

	public static void showMessage(Activity context, int message, final Listener listener) {
		AlertDialog.Builder builder = getBuilder(context, message)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					dialog.cancel();
					listener.onClick();
				});
		show(context, builder);
	}

	public static void showMessage(Activity context, String message, final Listener listener) {
		AlertDialog.Builder builder = getBuilder(context, message)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					dialog.cancel();
					listener.onClick();
				});
		show(context, builder);
	}

	/**
	 * Unlike the other plain-message overloads, this one catches any exception from inflating or
	 * building and only prints it.
	 */
	public static void showMessage(Activity context, int message) {
		try {
			AlertDialog.Builder builder = getBuilder(context, message);
			builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
			show(context, builder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showMessage(Activity context, String message) {
		AlertDialog.Builder builder = getBuilder(context, message).setPositiveButton(R.string.ok, (dialog, which) -> {
			dialog.cancel();
		});
		show(context, builder);
	}

	/**
	 * Show message with confirm yes/no.
	 *
	 * @param message
	 *            message.
	 * @param listener
	 *            callback button yes.
	 */
	public static void showMessageConfirm(Activity context, int message, final Listener listener) {
		// Yes cancels the dialog and then calls listener; No only closes the dialog.
		AlertDialog.Builder builder = getBuilder(context, message).setPositiveButton(R.string.yes, (dialog, which) -> {
			dialog.cancel();
			listener.onClick();
		}).setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());
		show(context, builder);
	}

	public static void showMessageConfirm(Activity activity, View viewGroup, final Listener listener) {
		AlertDialog.Builder builder = getBuilder(activity).setCancelable(false)
				.setView(viewGroup).setPositiveButton(R.string.yes, (dialog, which) -> {
					dialog.cancel();
					listener.onClick();
				}).setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());
		show(activity, builder);
	}

	/**
	 * The left listener is bound to the positive Yes button and the right listener to the negative
	 * No button. On No, the listener runs before the dialog is cancelled, the reverse of the Yes
	 * order.
	 */
	public static void showMessageConfirm(Activity context, int message,
                                          final Listener listenerLeft, final Listener listenerRight) {
		AlertDialog.Builder builder = getBuilder(context, message).setPositiveButton(R.string.yes, (dialog, which) -> {
			dialog.cancel();
			listenerLeft.onClick();
		}).setNegativeButton(R.string.no, (dialog, which) -> {
			listenerRight.onClick();
			dialog.cancel();
		});
		show(context, builder);
	}

	/**
	 * buttonLeft is the negative button and only closes the dialog; buttonRight is the positive
	 * button and triggers listener. Both are string resource ids.
	 */
	public static void showMessageConfirm(Activity context, int message, int buttonLeft, int buttonRight,
			final Listener listener) {
		AlertDialog.Builder builder = getBuilder(context, message).setPositiveButton(buttonRight, (dialog, which) -> {
			dialog.cancel();
			listener.onClick();
		}).setNegativeButton(buttonLeft, (dialog, which) -> dialog.cancel());
		show(context, builder);
	}

	public static void showMessageConfirm(Activity context, String message, int buttonLeft, int buttonRight,
			final Listener listener) {
		AlertDialog.Builder builder = getBuilder(context, message).setPositiveButton(buttonRight, (dialog, which) -> {
			dialog.cancel();
			listener.onClick();
		}).setNegativeButton(buttonLeft, (dialog, which) -> dialog.cancel());
		show(context, builder);
	}

	/**
	 * Behaves the same as the String overload of showMessageConfirm with button ids above.
	 */
	public static void showMessageTitleConfirm(Activity context, String message, int buttonLeft, int buttonRight,
			final Listener listener) {
		AlertDialog.Builder builder = getBuilder(context, message).setPositiveButton(buttonRight, (dialog, which) -> {
			dialog.cancel();
			listener.onClick();
		}).setNegativeButton(buttonLeft, (dialog, which) -> dialog.cancel());
		show(context, builder);
	}

	/**
	 * Each side gets its own listener: buttonRight (positive) calls listenerRight and buttonLeft
	 * (negative) calls listenerLeft, both after cancel.
	 */
	public static void showMessageConfirm(Activity context, int message, int buttonLeft, int buttonRight,
			final Listener listenerLeft, final Listener listenerRight) {
		AlertDialog.Builder builder = getBuilder(context, message)
				.setPositiveButton(buttonRight, (dialog, which) -> {
					dialog.cancel();
					listenerRight.onClick();
				}).setNegativeButton(buttonLeft, (dialog, which) -> {
					dialog.cancel();
					listenerLeft.onClick();
				});
		show(context, builder);
	}

	public static void showMessageConfirm(Activity context, View viewGroup, int buttonLeft, int buttonRight,
			final Listener listener) {
		AlertDialog.Builder builder = getBuilder(context).setView(viewGroup)
				.setPositiveButton(buttonRight, (dialog, which) -> {
					dialog.cancel();
					listener.onClick();
				}).setNegativeButton(buttonLeft, (dialog, which) -> dialog.cancel());
		show(context, builder);
	}

	/**
	 * Show progress popup.
	 */
	public static void showProgress(Activity context) {
		// The progress dialog has no buttons and cannot be cancelled, so only closeMessage or a
		// later show removes it.
		try {
			View view = context.getLayoutInflater().inflate(R.layout.progress_bar, null, false);
			
			AlertDialog.Builder builder = getBuilder(context).setView(view);
			
			show(context, builder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No try/catch here, so an inflate or lookup failure reaches the caller, unlike the no-message
	 * overload.
	 */
	public static void showProgress(Activity context, int message) {
		View view = context.getLayoutInflater().inflate(R.layout.progress_bar, null, false);
		TextView tvMess = view.findViewById(R.id.tvMess);
		tvMess.setText(message);
		
		AlertDialog.Builder builder = getBuilder(context).setView(view);
		
		show(context, builder);
	}

	/**
	 * Show popup if driver close GPS location.
	 */
	public static void showGPSRequire(Activity context) {
		AlertDialog.Builder builder = getBuilder(context, R.string.gps_not_enable);

		// Cancel ends the whole app: it stops QUPService, finishes the activity and terminates the
		// process with exit code 0.
		builder.setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
			context.stopService(new Intent(context, QUPService.class));
			context.finish();
			System.runFinalization();
			System.exit(0);
		}).setPositiveButton(R.string.setting, (dialog, which) -> {
			dialog.cancel();
			Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		});
		show(context, builder);
	}

	/**
	 * Close current displayed popup before open new popup.
	 *
	 * @param builder
	 *            builder.
	 */
	private static void show(Activity mActivity, AlertDialog.Builder builder) {

		// A null or finishing activity is skipped, so nothing is shown and the previous dialog
		// stays as it was.
		if (mActivity != null && !mActivity.isFinishing()) {
			try {
				// Closing first keeps a single visible dialog. If create or show then throws, the
				// error is swallowed and the old dialog is already gone.
				closeMessage();
				mAlertDialog = builder.create();
				mAlertDialog.show();
			} catch (Exception ignored) {

			}
		}
	}

	public static void closeMessage() {
		try {
			// The field is reset only when the dialog is still showing, so calling this twice, or
			// with nothing open, does nothing.
			if (mAlertDialog != null && mAlertDialog.isShowing()) {
				mAlertDialog.cancel();
				mAlertDialog = null;
			}
		} catch (IllegalArgumentException ignored) {

		}
	}

	/**
	 * True only while the tracked dialog is on screen. A dialog closed by its own button reports
	 * false even though the field still holds it.
	 */
	public static boolean isShowing() {
		return (mAlertDialog != null && mAlertDialog.isShowing());
	}

	public static void showToast(Activity context, int message, boolean isLong) {
		// Same null/finishing guard as show. Any exception, including one from setText on the
		// custom view, is swallowed, so the toast may silently not appear.
		if(context != null && !context.isFinishing()) {
			try {
				Toast toast = new Toast(context);
				View view = context.getLayoutInflater().inflate(R.layout.transient_notification, null, false);
				toast.setView(view);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.setText(message);
				toast.show();
				// A toast also dismisses the current dialog, after the toast has been queued.
				closeMessage();
			} catch (Exception ignored) {

			}
		}
	}

	public static void showToast(Activity context, String message, boolean isLong) {
		if(context != null && !context.isFinishing()) {
			try {
				Toast toast = new Toast(context);
				View view = context.getLayoutInflater().inflate(R.layout.transient_notification, null, false);
				toast.setView(view);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.setText(message);
				toast.show();
				closeMessage();
			} catch (Exception ignored) {

			}
		}
	}

	/**
	 * Base for every dialog here: it applies the AppCompat_AlertDialog style and
	 * setCancelable(false), so back presses and outside taps never dismiss these pop-ups.
	 */
	public static AlertDialog.Builder getBuilder(Activity context) {
		return new AlertDialog.Builder(context, R.style.AppCompat_AlertDialog).setCancelable(false);
	}

	/**
	 * Inflates dialog_custom with no parent and puts msg into its tv_content_mess view; buttons
	 * are added afterwards by the caller.
	 */
	public static AlertDialog.Builder getBuilder(Activity context, String msg) {
		AlertDialog.Builder builder = getBuilder(context);
		View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_custom, null);
		TextView tv_content_mess = dialogView.findViewById(R.id.tv_content_mess);
		tv_content_mess.setText(msg);
		builder.setView(dialogView);
		return builder;
	}

	/**
	 * Same as the String overload, but msg is a string resource id that TextView.setText(int)
	 * resolves.
	 */
	public static AlertDialog.Builder getBuilder(Activity context, int msg) {
		AlertDialog.Builder builder = getBuilder(context);
		View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_custom, null);
		TextView tv_content_mess = dialogView.findViewById(R.id.tv_content_mess);
		tv_content_mess.setText(msg);
		builder.setView(dialogView);
		return builder;
	}
}
