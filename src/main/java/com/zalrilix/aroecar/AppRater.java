/*
 * Counts app launches in the private "apprater" preferences and shows a rate-the-app dialog once
 * there have been at least 7 launches and 3 days have passed since the first recorded one.
 * app_launched is meant to run on each start. The dialog's buttons either stop every later prompt
 * or reset both counters so the wait starts over.
 */
package com.zalrilix.aroecar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

/**
 * Pide al usuario que califique la aplicacion cuando ya la ha abierto bastantes veces
 * durante bastantes dias.
 */
public class AppRater {

	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	/**
	 * Cuenta un arranque y, si ya toca, muestra el dialogo para calificar.
	 */
	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the user has rated or declined, nothing more is counted or shown.
		if (prefs.getBoolean("dontshowagain", false))
			return;

		SharedPreferences.Editor editor = prefs.edit();

		// Numero de arranques
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		// Fecha del primer arranque (0 = aun no guardada)
		long fechaPrimerArranque = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch is recorded yet, either on the first run or after
		// "remind me later" reset it.
		if (fechaPrimerArranque == 0) {
			fechaPrimerArranque = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", fechaPrimerArranque);
		}
		editor.commit();

		// Both conditions must hold, and 24L keeps the product in long: 3 days is 259,200,000 ms.
		// A 7th launch two days after the first waits, while any launch after day 3 prompts again
		// each time until a button is pressed.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= fechaPrimerArranque + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			muestraDialogo(context, prefs);
		}
	}

	private static void muestraDialogo(final Context context, final SharedPreferences prefs) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
		alt_bld.setTitle(context.getString(R.string.calificarTimpik))
		.setIcon(R.drawable.ic_launcher)
		.setMessage(context.getString(R.string.textoCalificarTimpik))
		.setPositiveButton(context.getString(R.string.calificarTimpik), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The flag is committed before leaving for the store, so it holds even if opening
				// the store fails.
				prefs.edit().putBoolean("dontshowagain", true).commit();
				dialog.cancel();
				try {
					// Opens this app's store page; if no activity takes the intent, the exception
					// is caught and a toast is shown instead.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.zalrilix.aroecar")));
				} catch (Exception e) {
					Toast.makeText(context, context.getString(R.string.market_no_disponible), Toast.LENGTH_LONG).show();
				}
			}
		})
		.setNeutralButton(context.getString(R.string.recordarmeloMasTarde), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Vuelve a empezar la cuenta de arranques y de dias
				prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", 0).commit();
				dialog.cancel();
			}
		})
		.setNegativeButton(context.getString(R.string.noGracias), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				prefs.edit().putBoolean("dontshowagain", true).commit();
				dialog.cancel();
			}
		});
		alt_bld.create().show();
	}
}
