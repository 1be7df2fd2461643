/*
 * Tests the rating prompt by seeding the "apprater" preferences with a launch count and a
 * first-launch time, then opening the main screen, which counts as one more launch. dialogoValorar
 * picks up the latest alert dialog only if it is still showing and has the rating title. pulsa
 * presses a button on it and clears the shadow dialog record. After a choice, the tests call
 * AppRater.app_launched directly to stand in for the next launch. They then check whether the
 * prompt comes back and what count and date were stored.
 */
package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * AppRater: al empezar una sesion nueva con red, tras bastantes arranques y dias, pide valorar
 * la aplicacion: valorar abre la tienda, mas tarde vuelve a contar, no gracias no pide mas.
 */
public class AppRaterTest extends PruebaBase {

	/**
	 * This is the preferences file the rater reads and writes. Mode 0 is private mode.
	 */
	static SharedPreferences valoracion() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
	}

	/**
	 * Arranca la app en un dispositivo donde ya se abrio tantas veces, la primera hace tantos dias.
	 */
	static AroeCarActivity arrancaTrasUsarla(long arranques, int dias) {
		// For example, dias = 4 stores now minus 345,600,000 ms. The 24L keeps the product in long
		// arithmetic. commit writes synchronously, so the values are in place before the activity
		// is created.
		valoracion().edit().putLong("launch_count", arranques)
				.putLong("date_firstlaunch", System.currentTimeMillis() - dias * 24L * 60 * 60 * 1000).commit();
		// Opening the main screen adds one launch: 6 seeded arranques are read back as 7.
		return abrePrincipal().get();
	}

	static AlertDialog dialogoValorar(AroeCarActivity pantalla) {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when there is no dialog or the latest one was dismissed, which lets tests
		// assert that no prompt was shown.
		if (dialogo == null || !dialogo.isShowing()) return null;
		// The title check makes sure the dialog found is the rating prompt and not some other
		// alert.
		assertEquals(pantalla.getString(R.string.calificarTimpik), shadowOf(dialogo).getTitle().toString());
		return dialogo;
	}

	static void pulsa(AlertDialog dialogo, int boton) {
		// After the click, the main looper is idled so posted work runs before the dismissal is
		// checked. The shadow is then reset, so a later dialogoValorar call sees only a newly
		// shown dialog.
		dialogo.getButton(boton).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialogo.isShowing());
		ShadowAlertDialog.reset();
	}

	@Test
	public void valorarAbreLaTiendaYNoVuelveAPedir() {
		AroeCarActivity pantalla = arrancaTrasUsarla(6, 4);
		while (shadowOf(pantalla).getNextStartedActivity() != null);

		// The loop above drains the intents the app started on startup. Because of that, the next
		// started activity after this click is the store intent.
		pulsa(dialogoValorar(pantalla), DialogInterface.BUTTON_POSITIVE);
		Intent tienda = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.zalrilix.aroecar", tienda.getDataString());

		// Stands in for the next launch. After choosing to rate, no prompt may appear.
		AppRater.app_launched(pantalla);
		assertNull(dialogoValorar(pantalla));
	}

	@Test
	public void masTardeVuelveAContar() {
		AroeCarActivity pantalla = arrancaTrasUsarla(20, 30);
		// The neutral button ("later") resets the launch count to 0 and the first-launch date to
		// now, as the following asserts show.
		pulsa(dialogoValorar(pantalla), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, valoracion().getLong("launch_count", -1));

		AppRater.app_launched(pantalla);
		assertNull(dialogoValorar(pantalla));
		// The next launch counts from the reset value, giving 1, and the prompt is not repeated.
		assertEquals(1, valoracion().getLong("launch_count", -1));
		assertTrue(valoracion().getLong("date_firstlaunch", 0) > System.currentTimeMillis() - 60000);
	}

	@Test
	public void noGraciasNoVuelveAPedir() {
		AroeCarActivity pantalla = arrancaTrasUsarla(6, 4);
		pulsa(dialogoValorar(pantalla), DialogInterface.BUTTON_NEGATIVE);

		AppRater.app_launched(pantalla);
		assertNull(dialogoValorar(pantalla));
		// After "no thanks" the launch count still goes up (6 seeded plus 1 = 7), but no prompt is
		// shown.
		assertEquals(7, valoracion().getLong("launch_count", -1));
	}

	@Test
	public void noPideAntesDeSieteArranquesYTresDias() {
		// Septimo arranque pero solo dos dias
		AroeCarActivity pantalla = arrancaTrasUsarla(6, 2);
		assertNull(dialogoValorar(pantalla));
		// Seven launches meet the count, but 2 days is under the 3 needed, so there is no dialog.
		assertEquals(7, valoracion().getLong("launch_count", -1));

		// Cuatro dias pero sexto arranque
		valoracion().edit().putLong("launch_count", 5)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24L * 60 * 60 * 1000).commit();
		// 5 seeded plus this launch is 6, one short of seven, even though 4 days have passed.
		AppRater.app_launched(pantalla);
		assertNull(dialogoValorar(pantalla));
		// El septimo ya pide
		AppRater.app_launched(pantalla);
		// This launch is the seventh with 4 days elapsed, so the prompt shows.
		assertTrue(dialogoValorar(pantalla) != null);
	}
}
