/*
 * Tests removing ads through the purchase stub, which turns down every offer without charging. The
 * tests also check the inventory check at startup, which rewrites the three ad flags from the
 * registered test purchases. Only a purchase carrying PAYLOAD_COMPRA turns its flag on, which
 * hides the main screen's ad slot and marks that offer active on the offers screen.
 */
package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.zalrilix.aroecar.util.Inventory;
import com.zalrilix.aroecar.util.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Quitar la publicidad: las ofertas pasan por el sustituto de compras, que contesta sin pagar;
 * la comprobacion del inventario al arrancar guarda solo las compras con el dato de la pantalla.
 */
public class DesactivarPublicidadTest extends PruebaBase {

	/**
	 * These are the three preference flags, one per offer: forever, yearly and monthly.
	 */
	static final String[] MARCAS = { "publiQuitadaParaSiempre", "publiQuitadaDuranteUnAnio", "publiQuitadaDuranteUnMes" };

	@Test
	public void lasTresOfertasQuedanSinPagar() {
		// The ads checkbox starts checked. Clicking it opens the offers screen, whose intent is
		// reused to build that screen while settings is paused.
		ActivityController<PantallaAjustes> ajustes = Robolectric.buildActivity(PantallaAjustes.class).setup();
		CheckBox check = (CheckBox) ajustes.get().findViewById(R.id.checkPublicidadActivada);
		assertTrue(check.isChecked());
		check.performClick();
		Intent abierta = shadowOf(ajustes.get()).getNextStartedActivity();
		ajustes.pause();
		PantallaDesactivarPublicidad pantalla = Robolectric.buildActivity(PantallaDesactivarPublicidad.class, abierta).setup().get();

		for (int oferta : new int[] { R.id.paraSiempre, R.id.anual, R.id.mensual }) {
			// The toast record is cleared before each click, so the toast checked belongs to that
			// offer.
			ShadowToast.reset();
			pantalla.findViewById(oferta).performClick();
			assertEquals(pantalla.getString(R.string.compraFallo), ShadowToast.getTextOfLatestToast());
		}
		// No offer is marked active and no flag is set after the failed purchases.
		assertFalse(visible(pantalla, R.id.paraSiempreActivado));
		assertFalse(visible(pantalla, R.id.anualActivado));
		assertFalse(visible(pantalla, R.id.mensualActivado));
		for (String marca : MARCAS) {
			assertFalse(marca, preferencias().getBoolean(marca, false));
		}

		// De vuelta en ajustes la publicidad sigue activada
		ajustes.resume();
		// Resuming settings keeps the checkbox checked, because no flag was set.
		assertTrue(check.isChecked());
	}

	@Test
	public void alArrancarElInventarioNoTieneCompras() {
		// Una suscripcion mensual que ya no esta en el inventario
		preferencias().edit().putBoolean("publiQuitadaDuranteUnMes", true).commit();
		// At startup the inventory has no purchases, so all three flags are written as false. This
		// also overwrites the monthly flag seeded as true.
		AroeCarActivity principal = abrePrincipal().get();

		for (String marca : MARCAS) {
			assertTrue(marca, preferencias().contains(marca));
			assertFalse(marca, preferencias().getBoolean(marca, true));
		}
		// With no ad removal active, the ad slot stays visible.
		assertTrue(visible(principal, R.id.layoutPublicidadHueco));
	}

	@Test
	public void soloLaCompraConElDatoDeLaPantallaQuitaLaPublicidad() {
		// Two test purchases are registered, but only the yearly one carries the payload the
		// offers screen uses. The forever purchase carries a different value.
		Inventory.anadirCompraDePrueba(new Purchase(AroeCarActivity.SKU_SUSCRIPCION_PUBLI_ANIO, PantallaDesactivarPublicidad.PAYLOAD_COMPRA));
		Inventory.anadirCompraDePrueba(new Purchase(AroeCarActivity.SKU_PRODUCTO_PUBLI_PARA_SIEMPRE, "otroDato"));
		AroeCarActivity principal = abrePrincipal().get();

		assertTrue(preferencias().getBoolean("publiQuitadaDuranteUnAnio", false));
		assertFalse(preferencias().getBoolean("publiQuitadaParaSiempre", true));
		assertFalse(preferencias().getBoolean("publiQuitadaDuranteUnMes", true));
		// The yearly flag alone is enough to hide the ad slot.
		assertFalse(visible(principal, R.id.layoutPublicidadHueco));

		PantallaDesactivarPublicidad pantalla = Robolectric.buildActivity(PantallaDesactivarPublicidad.class).setup().get();
		// The offers screen marks only the yearly offer as active, reading the same stored flags.
		assertTrue(visible(pantalla, R.id.anualActivado));
		assertFalse(visible(pantalla, R.id.paraSiempreActivado));
		assertFalse(visible(pantalla, R.id.mensualActivado));
	}
}
