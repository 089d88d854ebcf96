/*
 * Decides on each call whether to show a "rate this app" dialog, using a counter stored by
 * PreferencesManager. The counter counts up toward 100, and the dialog appears once it gets there.
 * The buttons then either reset it to 0 to start over, or set it to -1 to stop. While it is
 * negative, each call has a small chance of setting it back to 0.
 */
package com.melmevel.wallpapers.system;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melmevel.wallpapers.R;

public final class RatingDialog {
	public static void showDialog(final Context context) {
		int rateChance = PreferencesManager.getInstance().getRateChance(context);
		Log.d("rateChance : " + rateChance);
		// negative: the user chose "never" or already went to the store
		if (rateChance < 0) {
			// rand ranges from 0 to 99, so only 97, 98 and 99 pass the check below, a 3% chance
			// per call. This applies even after "never" was chosen.
			int rand = (int) (Math.random() * 100);
			Log.d("rateChance rand : " + rand);
			// occasionally restart the countdown
			if (rand > 96 ) {
				PreferencesManager.getInstance().setRateChance(context, 0);
			}
		} else if (rateChance < 100) {
			// From the default of 90, the calls at 90 through 99 count up, and the eleventh call
			// on a fresh install shows the dialog.
			PreferencesManager.getInstance().setRateChance(context, rateChance + 1);
		} else {
			try {
				// The counter stays at 100 until a button or cancel changes it, so a dialog that
				// fails to show is tried again on the next call.
				showDialogHelper(context);
			} catch (Exception e) {

			}
		}
	}

	private static void showDialogHelper(final Context context) throws Exception{
		final String storeName = context.getString(R.string.google_play_name);
		// The literal placeholder $STORE_NAME$ in the content string is replaced with the store
		// name.
		String content = context.getString(R.string.rating_content).replace("$STORE_NAME$", storeName);

		MaterialDialog.ButtonCallback buttonCallback = new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				PreferencesManager.getInstance().setRateChance(context, -1);
				try {
					// If no app handles the market URI, startActivity throws, and the catch shows
					// a toast instead. The counter has already been set to -1 by then.
					Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, R.string.rating_no_market, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				PreferencesManager.getInstance().setRateChance(context, 0);
			}

			@Override
			public void onNeutral(MaterialDialog dialog) {
				PreferencesManager.getInstance().setRateChance(context, -1);
			}
		};

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				PreferencesManager.getInstance().setRateChance(context, 0);
				dialog.dismiss();
			}
		};

		new MaterialDialog.Builder(context)
				.title(R.string.rating_title)
				.content(content)
				.callback(buttonCallback)
				.neutralText(R.string.rating_never)
				.negativeText(R.string.rating_later)
				.positiveText(R.string.rating_yes)
				.cancelListener(cancelListener)
				.cancelable(true)
				.autoDismiss(true)
				.show();
	}
}
