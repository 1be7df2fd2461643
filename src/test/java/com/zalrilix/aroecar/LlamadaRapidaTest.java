/*
 * Checks that tapping the quick-call area of the main screen starts an ACTION_CALL Intent to the
 * stored number, or to 112 when none is stored.
 */
package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/**
 * Llamada rapida: tocar su zona en la pantalla principal llama al numero guardado (112 si no hay).
 */
public class LlamadaRapidaTest extends PruebaBase {

	static Intent llama(AroeCarActivity pantalla) {
		while (shadowOf(pantalla).getNextStartedActivity() != null);
		pantalla.findViewById(R.id.llamada_rapida).performClick();
		Intent llamada = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		return llamada;
	}

	@Test
	public void llamaAl112OAlNumeroGuardado() {
		AroeCarActivity pantalla = abrePrincipal().get();
		assertEquals("tel:112", llama(pantalla).getDataString());

		// The number is stored as an int, and the same open screen uses it on the next tap.
		preferencias().edit().putInt("telefonoLlamadaRapida", 600123456).commit();
		assertEquals("tel:600123456", llama(pantalla).getDataString());
	}
}
