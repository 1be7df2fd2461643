package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * El menu (PantallaMenu con FragmentMemuPantalla1), abierto desde la pantalla principal.
 */
public class MenuTest extends PruebaBase {

	/**
	 * Un toque en la pantalla principal parada abre el menu.
	 */
	static PantallaMenu abreMenu(AroeCarActivity principal) {
		principal.findViewById(R.id.layoutGeneral).performClick();
		Intent alMenu = shadowOf(principal).getNextStartedActivity();
		return Robolectric.buildActivity(PantallaMenu.class, alMenu).setup().get();
	}

	@Test
	public void cadaEntradaAbreSuPantalla() throws Exception {
		// Sin noticias: la categoria RSS apagada (su fuente por defecto esta fuera)
		preferencias().edit().putBoolean("categoria4", false).commit();
		PantallaMenu menu = abreMenu(abrePrincipal().get());
		// Como un dispositivo: una pantalla que el manifiesto no declara no se abre
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		int[] entradas = { R.id.layoutVelocidadCrucero, R.id.layoutConversador, R.id.layoutGestionarVehiculos,
				R.id.layoutConfigurarVehiculoActual, R.id.layoutHistorial, R.id.layoutAlarmas, R.id.layoutAjustes,
				R.id.layoutNuevoRecorrido };
		Class<?>[] pantallas = { PantallaVelocidadCrucero.class, PantallaConversador.class, PantallaGestionarVehiculos.class,
				PantallaConfiguracionVehiculo.class, PantallaHistorial.class, PantallaAlarmas.class, PantallaAjustes.class,
				AroeCarActivity.class };
		for (int i = 0; i < entradas.length; i++) {
			menu.findViewById(entradas[i]).performClick();
			Intent abierta = shadowOf(menu).getNextStartedActivity();
			assertEquals(pantallas[i].getName(), abierta.getComponent().getClassName());
			if (pantallas[i] == PantallaConfiguracionVehiculo.class) {
				assertEquals(preferencias().getInt("idVehiculoActivo", -1), abierta.getIntExtra("idVehiculo", -2));
				assertFalse(abierta.getBooleanExtra("vehiculoNuevo", true));
			}
		}

		// Desmarcar la publicidad abre la pantalla para quitarla y la casilla vuelve a quedar marcada
		CheckBox publicidad = (CheckBox) menu.findViewById(R.id.checkDesactivarPublicidad);
		publicidad.performClick();
		assertEquals(PantallaDesactivarPublicidad.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(publicidad.isChecked());
	}

	@Test
	public void silencioSeAlternaYVuelveALaPrincipal() throws Exception {
		preferencias().edit().putBoolean("categoria4", false).commit();
		ActivityController<AroeCarActivity> principal = abrePrincipal();
		for (boolean silencio : new boolean[] { true, false }) {
			PantallaMenu menu = abreMenu(principal.get());
			principal.pause();
			// La etiqueta ofrece lo contrario de lo que hay
			assertEquals(menu.getString(silencio ? R.string.silencio : R.string.sonido), texto(menu, R.id.textSilencio));
			menu.findViewById(R.id.layoutSilencio).performClick();

			assertEquals(silencio, preferencias().getBoolean("mute", !silencio));
			assertEquals(menu.getString(silencio ? R.string.silencioActivado : R.string.sonidoActivado), ShadowToast.getTextOfLatestToast());
			Intent vuelta = shadowOf(menu).getNextStartedActivity();
			assertEquals(AroeCarActivity.class.getName(), vuelta.getComponent().getClassName());
			assertTrue((vuelta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

			// CLEAR_TOP devuelve la pantalla principal que ya estaba
			principal.resume();
			assertEquals(silencio, visible(principal.get(), R.id.iconMute));
		}
	}
}
