/*
 * Shows the app's alert, progress and update dialogs for a given Activity through static calls.
 * The only state the methods share is the waiting dialog. Most methods build an
 * AlertDialog.Builder on the caller's thread and post create().show() to the UI thread with
 * runOnUiThread, so they can be called from background threads; an exception while building is
 * only printed. showWaitingDialog and closeWaitingDialog share the static waitindDialog: the first
 * opens it on the UI thread and starts a 40 second timer, the second dismisses it early.
 * showNewVersion shows its dialog directly on the calling thread.
 */
package com.talterel.greekandroidapps.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.talterel.greekandroidapps.R;
import com.talterel.greekandroidapps.Splash;

public class Dialogs {

	/**
	 * Cancelable notice dialog. The positive button passes a store page address to
	 * StaticTools.openURL with this Activity, and the negative button only dismisses the dialog.
	 */
	public static void showTalteRelDialog(final Activity cnt) {

		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
			builder.setMessage("Η εφαρμογή GreekAndroidApps σταματάει την λειτουργία της σύντομα, κατεβάστε την καινούργια εφαρμογή Talterel με νέες συναρπαστικές δυνατότητες!")
					.setTitle("Talterel").setCancelable(true)
					.setIcon(R.drawable.ic_launcher)
					.setPositiveButton("Κατέβασε την!",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									StaticTools.openURL(
											cnt,
											"https://play.google.com/store/apps/details?id=com.talterel.android");
								}
							})
					.setNegativeButton("Επιστροφή",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										@SuppressWarnings("unused") final int which) {
									dialog.dismiss();
								}
							});
			// The dialog is created and shown on the UI thread, as a dialog needs a Looper. Any
			// exception while setting up the builder is only printed.
			cnt.runOnUiThread(new Runnable() {

				public void run() {

					builder.create().show();
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not cancelable, so back and outside taps do nothing and only the OK button closes it. The OK
	 * listener is empty because an AlertDialog button already dismisses its dialog.
	 */
	public static void simpleNoInternet(final Activity cnt) {

		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
			builder.setMessage(
					cnt.getResources().getString(R.string.nointernet_string))
					.setTitle(cnt.getResources().getString(R.string.app_name))
					.setCancelable(false).setIcon(R.drawable.ic_launcher)
					.setPositiveButton(
							cnt.getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
								}
							});

			cnt.runOnUiThread(new Runnable() {

				public void run() {

					builder.create().show();
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This overload is chosen at compile time when the argument's static type is Splash, and it
	 * offers retry and exit instead of a plain OK.
	 */
	public static void simpleNoInternet(final Splash cnt) {

		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
			builder.setMessage(
					cnt.getResources().getString(R.string.nointernet_string))
					.setTitle(cnt.getResources().getString(R.string.app_name))
					.setCancelable(false).setIcon(R.drawable.ic_launcher)
					.setPositiveButton(
							cnt.getResources().getString(R.string.retry),
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									// Retry calls fetchData from the click listener, so it runs on
									// the UI thread while this dialog closes.
									cnt.fetchData();
								}
							})
					.setNegativeButton(
							cnt.getResources().getString(R.string.exit),
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									// Exit finishes the Splash, the only way out besides retry
									// since the dialog is not cancelable.
									cnt.finish();
								}
							});

			cnt.runOnUiThread(new Runnable() {

				public void run() {

					builder.create().show();
				}
			});

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not cancelable. OK opens the system location source settings screen from this Activity, and
	 * the later button only closes the dialog.
	 */
	public static void openGPSDialog(final Activity cnt) {

		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
			builder.setMessage(
					cnt.getResources().getString(R.string.gpsdialogmessage))
					.setTitle(cnt.getResources().getString(R.string.app_name))
					.setCancelable(false).setIcon(R.drawable.ic_launcher)
					.setPositiveButton(
							cnt.getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									cnt.startActivity(new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton(
							cnt.getResources().getString(
									R.string.gpsdialoglater),
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
								}
							});

			cnt.runOnUiThread(new Runnable() {

				public void run() {

					builder.create().show();
				}
			});

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static void showRegisterDialog(@SuppressWarnings("unused") final Activity act) {
	}

	/**
	 * The one waiting dialog shared by all callers. It is null until showWaitingDialog first runs
	 * and is kept, not cleared, after dismissal, so code must check isShowing rather than null.
	 */
	public static ProgressDialog waitindDialog = null;

	public static ProgressDialog waitindDialog2 = null;

	/**
	 * The body runs on the UI thread. When a waiting dialog is already showing the call does
	 * nothing, so a second call with message B while A is up leaves A on screen.
	 */
	public static void showWaitingDialog(final Activity act, final String message) {
		// The dialog is created on the UI thread, as a dialog needs a Looper.
		act.runOnUiThread(new Runnable() {

			public void run() {
				if (waitindDialog == null || !waitindDialog.isShowing()) {
					waitindDialog = ProgressDialog
							.show(act, act.getResources().getString(R.string.app_name),
									message, true);
					waitindDialog.setIndeterminate(true);
					// Kept in a final local so the timer thread can reach this exact dialog even
					// after waitindDialog is reassigned.
					final ProgressDialog shown = waitindDialog;

					// Closes the dialog automatically after 40 seconds
					new Thread(new Runnable() {

						public void run() {
							try {

								Thread.sleep(40000);
							} catch (final InterruptedException e) {
								e.printStackTrace();
							}
							// Closes only the dialog this thread was started for, so a later waiting
							// dialog keeps its own 40 seconds. If the sleep is interrupted, the check
							// runs early.
							if (shown.isShowing()) {
								shown.dismiss();
							}
						}
					}).start();

					waitindDialog.show();
					// Not cancelable, so back cannot close it; only closeWaitingDialog or the
					// timer thread dismiss it.
					waitindDialog.setCancelable(false);
				}
			}
		});
	}

	/**
	 * Dismisses whatever dialog waitindDialog points at, on the caller's thread without posting to
	 * the UI thread. Nothing happens if no dialog was shown or it is already closed.
	 */
	public static void closeWaitingDialog() {
		if (waitindDialog != null)
			if (waitindDialog.isShowing())
				waitindDialog.dismiss();
	}

	/**
	 * General cancelable message dialog that shows msg under the app name, with an OK button that
	 * just closes it.
	 */
	public static void showDialog(final Activity cnt, final String msg) {

		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
			builder.setMessage(msg)
					.setTitle(cnt.getResources().getString(R.string.app_name))
					.setCancelable(true).setIcon(R.drawable.ic_launcher)
					.setPositiveButton(
							cnt.getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {

								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
								}
							});

			cnt.runOnUiThread(new Runnable() {

				public void run() {

					builder.create().show();
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other dialogs here, builder.show() runs on the caller's thread with no try block,
	 * so call it from the UI thread. The dialog is not cancelable, so only OK closes it.
	 */
	public static void showNewVersion(final Activity act) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("Update Available")
				.setMessage(act.getString(R.string.newversion))
				.setCancelable(false)
				.setPositiveButton(act.getString(R.string.OK),
						new DialogInterface.OnClickListener() {

							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int whichButton) {
								// With a market app present, opens the market scheme details page
								// for this app's own package name. Otherwise it opens a web page
								// whose query carries the hasMarket result.
								if (StaticTools.hasMarket(act)) {

									final String MARKET_URI = "market://details?id="
											+ act.getPackageName();

									final Uri marketUri = Uri
											.parse(MARKET_URI);
									// If no activity can handle the intent, the exception is
									// swallowed and the dialog closes with nothing opened.
									try {
										final Intent marketIntent = new Intent(
												Intent.ACTION_VIEW);
										marketIntent.setData(marketUri);
										act.startActivity(marketIntent);
									} catch (@SuppressWarnings("unused") final Exception e) {

									}

								} else {

									final String MARKET_URI = "http://www.mobilestore.example/newversion.php?hasMarket="
											+ StaticTools.hasMarket(act);

									final Uri marketUri = Uri
											.parse(MARKET_URI);
									try {
										final Intent marketIntent = new Intent(
												Intent.ACTION_VIEW);
										marketIntent.setData(marketUri);
										act.startActivity(marketIntent);
									} catch (@SuppressWarnings("unused") final Exception e) {

									}

								}

							}
						});
		builder.show();

	}
}
