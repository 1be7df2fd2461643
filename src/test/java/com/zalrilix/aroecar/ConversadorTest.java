/*
 * Tests the phrase speaker on its own settings screen and on the main screen, plus the stored
 * per-phrase play counts and the per-category limits. arrancaPrincipalConTts reproduces device
 * startup: it waits for the server reply, answers the TTS check while the main screen is paused,
 * and fires the engine's ready callback. pasoAPaso then drives the clock and the main looper until
 * a spoken-text condition holds. Preferences set the interval in seconds, the enabled categories
 * ("categoriaN") and the play counts ("vecesReproducidoCategoriaN"). Play counts are stored as
 * "id:count" pairs joined by "_".
 */
package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import modelo.CategoriaConversador;
import modelo.FraseConversador;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * El conversador, en su pantalla y en la pantalla principal; y sus reglas (cuentas de
 * reproducciones guardadas y limite por categoria).
 */
public class ConversadorTest extends PruebaBase {

	/**
	 * The app stores this key once the server reply has been handled, so its presence shows that
	 * the background fetch has finished.
	 */
	static boolean servidorContesto() {
		return preferencias().contains("hayNuevaVersionNoPuedeContinuar");
	}

	/**
	 * Como en un dispositivo: la comprobacion del TTS tapa la principal y contesta antes de volver a
	 * ella (aqui, tras el servidor); luego el motor avisa de que esta listo.
	 */
	static ActivityController<AroeCarActivity> arrancaPrincipalConTts() throws Exception {
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<AroeCarActivity> principal = Robolectric.buildActivity(AroeCarActivity.class, lanzador).setup();
		// Waits for the server so its categories and version data are in place before speaking
		// starts.
		espera(ConversadorTest::servidorContesto);
		// Pausing, answering the TTS check and then resuming mirrors the check activity covering
		// the main screen and returning to it.
		principal.pause();
		contestaTts(principal.get());
		principal.resume();
		// The test calls the engine's ready callback itself with SUCCESS so the app can start
		// speaking.
		tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return principal;
	}

	/**
	 * Corre el reloj y el hilo principal tarea a tarea (hasta 15 s) hasta que se cumpla la condicion.
	 */
	static void pasoAPaso(BooleanSupplier condicion) throws InterruptedException {
		// The loop is capped at 1500 iterations of 10 ms each, which is at most 15 s of clock
		// time.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 1500 && !condicion.getAsBoolean(); i++) {
			// When idle, the loop sleeps for real time to let background threads progress, and
			// advances the clock so delayed tasks become due. Otherwise it runs a single task, so
			// the condition is rechecked after every task and short-lived states, such as the stop
			// bar while speaking, can be caught.
			if (looper.isIdle()) {
				Thread.sleep(10);
				ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			} else {
				looper.runOneTask();
			}
		}
	}

	/**
	 * This is the most recently created TTS instance, which belongs to the screen opened last.
	 */
	static ShadowTextToSpeech tts() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	static ActivityController<PantallaConversador> abreConversador(ActivityController<AroeCarActivity> principal) {
		// The main screen is paused first, as it would be when the speaker screen covers it.
		principal.pause();
		ActivityController<PantallaConversador> pantalla = Robolectric.buildActivity(PantallaConversador.class, new Intent().putExtras(new Bundle())).setup();
		contestaTts(pantalla.get());
		return pantalla;
	}

	@Test
	public void pantallaGuardaLosAjustes() throws Exception {
		// An interval of 600 s shows as "10 minutes". The RSS sources are left empty so that
		// enabling news triggers the warning checked below.
		preferencias().edit().putBoolean("categoria4", false).putString("fuentesRss", "").putInt("intervaloSegundoConversador", 600).commit();
		ActivityController<AroeCarActivity> principal = abrePrincipal();
		espera(ConversadorTest::servidorContesto);
		ActivityController<PantallaConversador> controlador = abreConversador(principal);
		PantallaConversador pantalla = controlador.get();

		Spinner intervalo = (Spinner) pantalla.findViewById(R.id.spinnerIntervalo);
		assertEquals("Conversar cada 10 minutos", intervalo.getSelectedItem());
		// Spinner position 0 is stored as 30 seconds. Idling the looper lets the selection
		// listener run.
		intervalo.setSelection(0);
		ShadowLooper.idleMainLooper();
		assertEquals(30, preferencias().getInt("intervaloSegundoConversador", 0));

		pantalla.findViewById(R.id.checkConversadorActivado).performClick();
		assertFalse(preferencias().getBoolean("conversadorActivado", true));

		// Una casilla por categoria del servidor (la de noticias es checkRss)
		LinearLayout categorias = (LinearLayout) pantalla.findViewById(R.id.layoutCategoriasHablar);
		// The two checkboxes use their category id as their view id, so findViewById(1) and
		// findViewById(2) reach the general and joke categories.
		assertEquals(2, categorias.getChildCount());
		assertEquals("Frases generales", ((TextView) categorias.findViewById(1)).getText().toString());
		CheckBox chistes = (CheckBox) categorias.findViewById(2);
		assertEquals("Chistes", chistes.getText().toString());
		chistes.performClick();
		assertFalse(preferencias().getBoolean("categoria2", true));
		// Noticias sin fuentes: se avisa de que hay que añadir alguna
		CheckBox rss = (CheckBox) pantalla.findViewById(R.id.layoutRss).findViewById(CategoriaConversador.ID_CATEGORIA_RSS);
		assertFalse(rss.isChecked());
		rss.performClick();
		// Enabling news with no sources still saves true, and a toast asks the user to add a
		// source.
		assertTrue(preferencias().getBoolean("categoria" + CategoriaConversador.ID_CATEGORIA_RSS, false));
		assertEquals(pantalla.getString(R.string.activarRss), ShadowToast.getTextOfLatestToast());

		((EditText) pantalla.findViewById(R.id.editNombre)).setText("Marta");
		// The typed name is checked only after the screen has been paused.
		controlador.pause();
		assertEquals("Marta", preferencias().getString("nombreUsuario", ""));
	}

	/** El dispositivo contesta que le faltan los datos de voz: la pantalla ofrece instalarlos. */
	static void contestaSinDatosDeVoz(Activity pantalla) {
		Intent comprobar = shadowOf(pantalla).getNextStartedActivityForResult().intent;
		// A FAIL answer makes the screen start the intent that installs TTS data, which is the
		// next started activity.
		shadowOf(pantalla).receiveResult(comprobar, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
		ShadowLooper.idleMainLooper();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(pantalla).getNextStartedActivity().getAction());
	}

	@Test
	public void sinDatosDeVozSeOfreceInstalarlosYSinTarjetaSeCierra() throws Exception {
		preferencias().edit().putBoolean("categoria4", false).commit();
		ActivityController<AroeCarActivity> principal = abrePrincipal();
		espera(ConversadorTest::servidorContesto);
		principal.pause();
		ActivityController<PantallaConversador> pantalla = Robolectric.buildActivity(PantallaConversador.class, new Intent().putExtras(new Bundle())).setup();
		contestaSinDatosDeVoz(pantalla.get());

		pantalla.pause();
		// With external storage removed, the new screen shows the necesarioSD toast and finishes
		// during setup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PantallaConversador sinTarjeta = Robolectric.buildActivity(PantallaConversador.class, new Intent().putExtras(new Bundle())).setup().get();
		assertEquals(sinTarjeta.getString(R.string.necesarioSD), ShadowToast.getTextOfLatestToast());
		assertTrue(sinTarjeta.isFinishing());
	}

	@Test
	public void ayudaYBotonDePrueba() throws Exception {
		preferencias().edit().putBoolean("categoria4", false).commit();
		PantallaConversador pantalla = abreConversador(abrePrincipal()).get();

		pantalla.findViewById(R.id.info).performClick();
		// The info button opens a popup whose title view holds the help text.
		PopupWindow ayuda = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(ayuda.isShowing());
		assertEquals(pantalla.getString(R.string.conversadorActivadoHelp),
				((TextView) ayuda.getContentView().findViewById(R.id.tv_title)).getText().toString());

		((EditText) pantalla.findViewById(R.id.editNombre)).setText("Marta");
		// The test button first plays the notice, so nothing is spoken right away. After one
		// second of looper time, the first joke is spoken, prefixed with the name and a comma.
		pantalla.findViewById(R.id.bPrueba).performClick();
		// Primero suena el aviso; el chiste al acabar
		assertNull(tts().getLastSpokenText());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("Marta, " + pantalla.getString(R.string.chistes_1), tts().getLastSpokenText());
	}

	@Test
	public void principalHablaCadaIntervaloSinPasarDelLimite() throws Exception {
		// El primer chiste ya se dijo las 2 veces que permite su categoria
		preferencias().edit().putBoolean("categoria4", false).putInt("intervaloSegundoConversador", 1)
				.putString("vecesReproducidoCategoria2", "1:2").putString("nombreUsuario", "Ana").commit();
		ActivityController<AroeCarActivity> principal = arrancaPrincipalConTts();

		pasoAPaso(() -> tts().getSpokenTextList().size() >= 4);
		// The three general phrases come first. The joke spoken is joke 2, because joke 1 is
		// blocked by its limit.
		assertEquals(Arrays.asList("Ana, Recuerda descansar cada dos horas de conducción.",
				"Ana, Mantén la distancia de seguridad con el vehículo de delante.",
				"Ana, Con lluvia, reduce la velocidad y enciende las luces.",
				"Ana, Mi coche es tan viejo que el navegador me indica el camino en mapas de papel."), tts().getSpokenTextList());
		principal.pause();
		// Pausing saves the counts: joke 2 is added as "2:1" next to the existing "1:2".
		assertEquals("1:2_2:1", preferencias().getString("vecesReproducidoCategoria2", ""));
	}

	@Test
	public void pararFraseYDesactivar() throws Exception {
		preferencias().edit().putBoolean("categoria4", false).putInt("intervaloSegundoConversador", 1).commit();
		AroeCarActivity principal = arrancaPrincipalConTts().get();

		// Mientras habla se ve la barra para pararlo
		pasoAPaso(() -> visible(principal, R.id.layoutPararConversador));
		assertEquals(1, tts().getSpokenTextList().size());
		principal.findViewById(R.id.bPararFrase).performClick();
		assertFalse(visible(principal, R.id.layoutPararConversador));
		assertTrue(tts().isStopped());

		// Parar una frase no lo desactiva: al siguiente intervalo habla otra
		pasoAPaso(() -> visible(principal, R.id.layoutPararConversador));
		assertEquals(2, tts().getSpokenTextList().size());
		principal.findViewById(R.id.bDesactivar).performClick();
		assertFalse(visible(principal, R.id.layoutPararConversador));
		assertTrue(tts().isStopped());
		assertFalse(preferencias().getBoolean("conversadorActivado", true));
		// A one-element array lets the lambda count its own calls. This bounds the wait to about
		// 300 steps, because the condition is expected to stay false.
		int[] pasos = { 0 };
		pasoAPaso(() -> tts().getSpokenTextList().size() > 2 || pasos[0]++ > 300);
		assertEquals(2, tts().getSpokenTextList().size());
	}

	@Test
	public void cuentasGuardadasYLimitePorCategoria() throws Exception {
		// Stored counts: phrase 3 in category 1 played 50 times, phrase 5 once and phrase 6 twice
		// in category 2, and one date-based id in category 4 played once.
		preferencias().edit().putBoolean("categoria4", false).putString("vecesReproducidoCategoria1", "3:50")
				.putString("vecesReproducidoCategoria2", "5:1_6:2").putString("vecesReproducidoCategoria4", "1700000000000:1").commit();
		AroeCarActivity principal = abrePrincipal().get();
		espera(ConversadorTest::servidorContesto);

		HashMap<Long, Integer> cuentas = new HashMap<Long, Integer>();
		cuentas.put(17L, 2);
		cuentas.put(1700000000001L, 1);
		// The map survives a round trip through its string form, including an id beyond int range.
		// An empty map gives "" and "" gives an empty map.
		assertEquals(cuentas, principal.getHashMapGuardado(principal.getCadenaGuardarHashMap(cuentas)));
		assertEquals("", principal.getCadenaGuardarHashMap(new HashMap<Long, Integer>()));
		assertTrue(principal.getHashMapGuardado("").isEmpty());

		// Frases generales: sin limite; chistes: 2 veces; noticias: 1 vez (ids de fecha en ms)
		assertTrue(principal.sePuedeReproducir(new FraseConversador("", 1, 3L)));
		assertTrue(principal.sePuedeReproducir(new FraseConversador("", 2, 5L)));
		// Phrase 6 has reached the 2-play limit, while phrase 5 (played once) and phrase 7 (never
		// stored) are still allowed.
		assertFalse(principal.sePuedeReproducir(new FraseConversador("", 2, 6L)));
		assertTrue(principal.sePuedeReproducir(new FraseConversador("", 2, 7L)));
		// In category 4 a single play blocks the phrase. A category with no stored counts, 9 here,
		// is allowed.
		assertFalse(principal.sePuedeReproducir(new FraseConversador("", 4, 1700000000000L)));
		assertTrue(principal.sePuedeReproducir(new FraseConversador("", 9, 1L)));
	}
}
