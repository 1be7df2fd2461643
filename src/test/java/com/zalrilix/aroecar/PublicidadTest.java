/*
 * Checks the ad behaviour of screens built on ActivityPadre and FragmentActivityPadre. Each test
 * writes preferences with commit before building a screen, so that setup reads them. It then
 * inspects the ad slot layout, the banner view inside it and the fsAdView interstitial field. The
 * seconds counter held by the application object links the screens: pausing adds the seconds a
 * screen was visible, and a resume that requests an interstitial resets it to 0. That is why
 * several tests sleep real time between pause and resume.
 */
package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Publicidad de ActivityPadre y FragmentActivityPadre: el banner y el intersticial siguen los
 * ajustes de publicidad; los SDK sustitutos no sirven anuncios; con una marca de quitada no hay.
 */
public class PublicidadTest extends PruebaBase {

	/**
	 * Casts the Robolectric application to MyApp to reach the seconds counter that
	 * haPasadoTiempoSuficiente compares with the interstitial threshold.
	 */
	static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * Tests count this layout's children to see whether a banner view was added to it.
	 */
	static LinearLayout hueco(android.app.Activity pantalla) {
		return (LinearLayout) pantalla.findViewById(R.id.layoutPublicidadHueco);
	}

	/**
	 * With default preferences the slot shows the Mobclix banner view, but the banner stays GONE
	 * because no ad is ever delivered.
	 */
	@Test
	public void bannerDeMobclixPorDefectoSinAnuncio() {
		PantallaAjustes ajustes = Robolectric.buildActivity(PantallaAjustes.class).setup().get();

		assertTrue(visible(ajustes, R.id.layoutPublicidadHueco));
		View banner = hueco(ajustes).findViewById(R.id.advertising_banner_view);
		assertTrue(banner instanceof MobclixMMABannerXLAdView);
		// El sustituto no sirve anuncio: el banner sigue oculto
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void bannerAdmobEIntersticialEnElMenu() throws Exception {
		// With a threshold of 0, a single counted second passes the strict test checked in
		// reglasDelTiempo. The 1.1 s sleep below guarantees that second.
		preferencias().edit().putBoolean("bannerMobclix", false).putBoolean("bannerAdmob", true)
				.putBoolean("intersticialMobclix", false).putBoolean("intersticialAdmob", true)
				.putInt("segundosMostrarIntersticial", 0).putBoolean("bannerEnPrincipal", false).commit();
		ActivityController<PantallaMenu> menu = Robolectric.buildActivity(PantallaMenu.class).setup();

		LinearLayout hueco = hueco(menu.get());
		assertEquals(View.VISIBLE, hueco.getVisibility());
		// Exactly one child, and it is the Admob view, so no Mobclix banner was added as well.
		assertEquals(1, hueco.getChildCount());
		assertTrue(hueco.getChildAt(0) instanceof AdView);

		// Al pausar se oculta el hueco y se cuentan los segundos visibles
		Thread.sleep(1100);
		menu.pause();
		assertEquals(View.GONE, hueco.getVisibility());
		assertTrue(app().getSegundoDeAplicacion() >= 1);

		// Pasados los segundos toca el intersticial de Admob: la cuenta vuelve a 0
		menu.resume();
		// The counter was at least 1, above the threshold of 0, so this resume requests an
		// interstitial and zeroes the count. fsAdView has the Mobclix interstitial type, so it
		// stays null when Admob serves it.
		assertEquals(0, app().getSegundoDeAplicacion());
		assertNull(menu.get().fsAdView);
		// The slot becomes visible again only after main looper work, so the test polls.
		espera(() -> hueco.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, hueco.getVisibility());

		// En la pantalla principal no hay banner si los ajustes no lo permiten
		AroeCarActivity principal = abrePrincipal().get();
		// The main screen leaves its slot empty because bannerEnPrincipal was set to false above.
		assertFalse(visible(principal, R.id.layoutPublicidadHueco));
		assertEquals(0, hueco(principal).getChildCount());
	}

	@Test
	public void enLaPantallaPrincipalElHuecoVuelveAlPararse() throws Exception {
		ActivityController<AroeCarActivity> principal = abrePrincipal();
		AroeCarActivity pantalla = principal.get();
		assertTrue(visible(pantalla, R.id.layoutPublicidadHueco));

		// The slot hides after this first call with 15f, and it comes back only asynchronously
		// after the second call with 0f, hence the wait.
		PantallaPrincipalTest.fijo(pantalla, 40.0, 15f);
		assertFalse(visible(pantalla, R.id.layoutPublicidadHueco));

		PantallaPrincipalTest.fijo(pantalla, 40.0001, 0f);
		espera(() -> visible(pantalla, R.id.layoutPublicidadHueco));
		assertTrue(visible(pantalla, R.id.layoutPublicidadHueco));
		principal.pause();
	}

	@Test
	public void intersticialSoloTrasBastantesSegundos() throws Exception {
		// Threshold of 1 second. After the 2.1 s sleep the counter is at least 2, which is above
		// 1. The resume therefore requests the Mobclix interstitial, which is the default
		// provider.
		preferencias().edit().putInt("segundosMostrarIntersticial", 1).commit();
		ActivityController<PantallaAjustes> ajustes = Robolectric.buildActivity(PantallaAjustes.class).setup();
		assertNull(ajustes.get().fsAdView);

		Thread.sleep(2100);
		ajustes.pause();
		assertTrue(app().getSegundoDeAplicacion() >= 2);
		ajustes.resume();
		MobclixFullScreenAdView intersticial = ajustes.get().fsAdView;
		assertNotNull(intersticial);
		assertEquals(0, app().getSegundoDeAplicacion());

		// El tiempo en que se pidio el intersticial no cuenta: no se pide otro
		Thread.sleep(1100);
		ajustes.pause();
		// The seconds spent after the interstitial request are not added, so the counter stays at
		// 0. The next resume keeps the same instance instead of requesting another.
		assertEquals(0, app().getSegundoDeAplicacion());
		ajustes.resume();
		assertSame(intersticial, ajustes.get().fsAdView);
	}

	@Test
	public void sinPublicidadConCualquierMarcaDeQuitada() throws Exception {
		for (String marca : new String[] { "publiQuitadaParaSiempre", "publiQuitadaDuranteUnAnio", "publiQuitadaDuranteUnMes" }) {
			// clear() leaves exactly one flag set in each round. The 0 threshold would otherwise
			// allow an interstitial. Passing the flag as the assertion message names the flag that
			// failed.
			preferencias().edit().clear().putInt("segundosMostrarIntersticial", 0).putBoolean(marca, true).commit();
			PantallaAjustes ajustes = Robolectric.buildActivity(PantallaAjustes.class).setup().get();
			assertFalse(marca, visible(ajustes, R.id.layoutPublicidadHueco));
			assertEquals(marca, 0, hueco(ajustes).getChildCount());
			assertFalse(marca, ajustes.isPublicidadActivada());
		}
		// This menu still has the last flag of the loop set.
		ActivityController<PantallaMenu> menu = Robolectric.buildActivity(PantallaMenu.class).setup();
		assertFalse(visible(menu.get(), R.id.layoutPublicidadHueco));

		// Ni intersticial aunque pase el tiempo
		Thread.sleep(1100);
		menu.pause().resume();
		assertNull(menu.get().fsAdView);
		// Seconds are still counted even though no interstitial is requested.
		assertTrue(app().getSegundoDeAplicacion() >= 1);
	}

	@Test
	public void reglasDelTiempo() {
		// At 60 against a threshold of 60 the answer is false, and at 61 it is true. The rule is
		// strictly greater, and both parent classes give the same result.
		app().setSegundoDeAplicacion(60);
		assertFalse(ActivityPadre.haPasadoTiempoSuficiente(60, app()));
		assertFalse(FragmentActivityPadre.haPasadoTiempoSuficiente(60, app()));
		app().setSegundoDeAplicacion(61);
		assertTrue(ActivityPadre.haPasadoTiempoSuficiente(60, app()));
		assertTrue(FragmentActivityPadre.haPasadoTiempoSuficiente(60, app()));
	}
}
