/*
 * Tests managing RSS feeds and reading them aloud. Before each test a loopback HttpServer on a
 * random port serves two RSS documents and one HTML page. Their URLs are kept in fuente,
 * otraFuente and pagina, and the app fetches them over real HTTP, so the tests wait with espera.
 * Feeds are saved in the "fuentesRss" preference as one string: fields are joined by ":345:" and
 * feeds by "_345_". Each feed is title:url:active flag:content flag, and on reading a feed with
 * three fields is also accepted. The dialog is driven through rellena, and the rows are read back
 * through fila.
 */
package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedList;

import modelo.FuenteRss;
import modelo.Modelo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Las fuentes RSS (PantallaGestionarRss), leidas por el conversador de la pantalla
 * principal y abiertas desde el navegador; y la cadena en que se guardan.
 */
public class RssTest extends PruebaBase {

	static final String NOTICIAS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Prueba</title>"
			+ "<item><title>Abre la autovía</title><description>Ya se circula etiquetas: obras</description><guid>101</guid></item>"
			+ "<item><title>Sube la gasolina</title><description>Dos céntimos más</description><guid>102</guid></item></channel></rss>";
	/**
	 * This single item must never be spoken when its feed is saved inactive. Where the feed is
	 * added instead, it accounts for the third phrase.
	 */
	static final String OTRAS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Otra</title>"
			+ "<item><title>No debe oirse</title><guid>201</guid></item></channel></rss>";

	HttpServer web;
	String fuente;
	String otraFuente;
	String pagina;

	@Before
	public void arrancaWeb() throws Exception {
		// Port 0 asks the system for a free port, and the socket is bound to loopback only.
		web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sirve("/noticias.xml", NOTICIAS);
		sirve("/otras.xml", OTRAS);
		sirve("/pagina.html", "<html><body><p>Hola<br></p></body></html>");
		web.start();
		String raiz = "http://127.0.0.1:" + web.getAddress().getPort();
		fuente = raiz + "/noticias.xml";
		otraFuente = raiz + "/otras.xml";
		pagina = raiz + "/pagina.html";
	}

	void sirve(String ruta, String texto) {
		web.createContext(ruta, intercambio -> {
			// The content length is the UTF-8 byte count, not the character count; accented text
			// such as "autovía" makes them differ.
			byte[] bytes = texto.getBytes(StandardCharsets.UTF_8);
			intercambio.sendResponseHeaders(200, bytes.length);
			intercambio.getResponseBody().write(bytes);
			intercambio.close();
		});
	}

	@After
	public void paraWeb() {
		web.stop(0);
	}

	/**
	 * The screen is opened with an Intent carrying an empty extras Bundle, so no URL is handed to
	 * it.
	 */
	static ActivityController<PantallaGestionarRss> gestionarRss() {
		return Robolectric.buildActivity(PantallaGestionarRss.class, new Intent().putExtras(new Bundle())).setup();
	}

	/**
	 * Skips activities started by the screen until it finds one of the requested class. One must
	 * exist, because getNextStartedActivity returns null once the queue is empty.
	 */
	static Intent siguiente(Activity pantalla, Class<?> clase) {
		Intent intent;
		do {
			intent = shadowOf(pantalla).getNextStartedActivity();
		} while (!clase.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/**
	 * This overload reads an EditText inside a dialog, alongside PruebaBase.texto, which reads a
	 * TextView in an Activity.
	 */
	static String texto(Dialog cuadro, int id) {
		return ((EditText) cuadro.findViewById(id)).getText().toString();
	}

	/**
	 * Validation and the download of the URL happen on the add click. Callers then wait for the
	 * dialog to close or for a toast to appear.
	 */
	static void rellena(Dialog cuadro, String titulo, String url) {
		((EditText) cuadro.findViewById(R.id.ediTitulo)).setText(titulo);
		((EditText) cuadro.findViewById(R.id.editUrl)).setText(url);
		cuadro.findViewById(R.id.bAnadir).performClick();
	}

	static ViewGroup lista(Activity pantalla) {
		return (ViewGroup) pantalla.findViewById(R.id.layoutVehiculos);
	}

	/**
	 * Fila i: casilla de activar, titulo y url.
	 */
	static String fila(Activity pantalla, int i) {
		ViewGroup fila = (ViewGroup) lista(pantalla).getChildAt(i);
		return ((CheckBox) fila.getChildAt(0)).isChecked() + " " + ((TextView) fila.findViewById(R.id.tTitulo)).getText() + " "
				+ ((TextView) fila.findViewById(R.id.tSubtitulo)).getText();
	}

	@Test
	public void anadirFuenteYGuardarla() throws Exception {
		ActivityController<PantallaGestionarRss> controlador = gestionarRss();
		PantallaGestionarRss pantalla = controlador.get();
		// La fuente por defecto, guardada con tres campos
		assertEquals(1, lista(pantalla).getChildCount());
		// The default feed is present before anything is saved.
		assertEquals("true Menéame http://meneame.feedsportal.com/rss", fila(pantalla, 0));

		pantalla.findViewById(R.id.bAnadirVehiculo).performClick();
		Dialog cuadro = ShadowDialog.getLatestDialog();
		rellena(cuadro, "Local", fuente);
		// The dialog closes only after the URL has been fetched and parsed as RSS, so the test
		// polls.
		espera(() -> !cuadro.isShowing());
		assertEquals("true Local " + fuente, fila(pantalla, 1));

		// The list is written to preferences on pause. Both feeds come out with four fields, the
		// content flag being 0.
		controlador.pause();
		assertEquals("Menéame:345:http://meneame.feedsportal.com/rss:345:1:345:0_345_Local:345:" + fuente + ":345:1:345:0",
				preferencias().getString("fuentesRss", ""));
		// Solo una direccion que llega del navegador enciende la categoria de noticias
		assertFalse(preferencias().contains("categoria4"));
	}

	@Test
	public void erroresDelCuadro() throws Exception {
		PantallaGestionarRss pantalla = gestionarRss().get();
		pantalla.findViewById(R.id.bAnadirVehiculo).performClick();
		Dialog cuadro = ShadowDialog.getLatestDialog();

		// An empty title or URL sets the field error at once, with no network call, so no wait is
		// needed.
		rellena(cuadro, "", fuente);
		assertEquals("Campo requerido", ((EditText) cuadro.findViewById(R.id.ediTitulo)).getError().toString());
		rellena(cuadro, "Local", "");
		assertEquals("Campo requerido", ((EditText) cuadro.findViewById(R.id.editUrl)).getError().toString());

		// The HTML page is downloaded and rejected. The dialog stays open and no row is added.
		rellena(cuadro, "Local", pagina);
		String noEsRss = pantalla.getString(R.string.noUrlRss);
		espera(() -> noEsRss.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(noEsRss, ShadowToast.getTextOfLatestToast());
		assertTrue(cuadro.isShowing());
		assertEquals(1, lista(pantalla).getChildCount());
	}

	@Test
	public void editarActivarYEliminar() throws Exception {
		// La segunda, en la forma de tres campos (sin leer contenido ampliado)
		preferencias().edit().putString("fuentesRss", "Uno:345:" + otraFuente + ":345:1:345:1_345_Dos:345:" + fuente + ":345:0").commit();
		ActivityController<PantallaGestionarRss> controlador = gestionarRss();
		PantallaGestionarRss pantalla = controlador.get();
		// The three-field entry reads as inactive.
		assertEquals("false Dos " + fuente, fila(pantalla, 1));

		// Clicking a row opens the same dialog prefilled with that feed. The content box reflects
		// the fourth field, 1.
		lista(pantalla).getChildAt(0).performClick();
		Dialog cuadro = ShadowDialog.getLatestDialog();
		assertEquals("Uno", texto(cuadro, R.id.ediTitulo));
		assertEquals(otraFuente, texto(cuadro, R.id.editUrl));
		CheckBox contenido = (CheckBox) cuadro.findViewById(R.id.checkContenido);
		assertTrue(contenido.isChecked());
		// Unchecks the content box. After the save the row shows "true Uno bis", and the content
		// flag becomes 0.
		contenido.performClick();
		rellena(cuadro, "Uno bis", otraFuente);
		espera(() -> !cuadro.isShowing());
		assertEquals("true Uno bis " + otraFuente, fila(pantalla, 0));

		((ViewGroup) lista(pantalla).getChildAt(1)).getChildAt(0).performClick();
		// Pressing the cteButton of row 0 removes "Uno bis". "Dos", activated through its checkbox
		// on the line above, is left alone and is saved as "1:345:0".
		lista(pantalla).getChildAt(0).findViewById(pantalla.cteButton).performClick();
		assertEquals(1, lista(pantalla).getChildCount());
		assertEquals("true Dos " + fuente, fila(pantalla, 0));
		controlador.pause();
		assertEquals("Dos:345:" + fuente + ":345:1:345:0", preferencias().getString("fuentesRss", ""));
	}

	@Test
	public void urlDelNavegadorLlegaAlCuadro() throws Exception {
		// No feeds and news turned off, so the dialog is the only way the URL can arrive.
		preferencias().edit().putBoolean("categoria4", false).putString("fuentesRss", "").commit();
		// El navegador abre la direccion con la app
		Intent vista = new Intent(Intent.ACTION_VIEW, Uri.parse(fuente));
		// The ACTION_VIEW Intent carries the feed URL. After the TTS check and the server reply,
		// siguiente follows main to menu, menu to conversation and conversation to feed
		// management.
		AroeCarActivity principal = Robolectric.buildActivity(AroeCarActivity.class, vista).setup().get();
		contestaTts(principal);
		espera(ConversadorTest::servidorContesto);

		PantallaMenu menu = Robolectric.buildActivity(PantallaMenu.class, siguiente(principal, PantallaMenu.class)).setup().get();
		PantallaConversador conversador = Robolectric.buildActivity(PantallaConversador.class, siguiente(menu, PantallaConversador.class)).setup().get();
		Robolectric.buildActivity(PantallaGestionarRss.class, siguiente(conversador, PantallaGestionarRss.class)).setup();
		Dialog cuadro = ShadowDialog.getLatestDialog();
		assertTrue(cuadro.isShowing());
		assertEquals(fuente, texto(cuadro, R.id.editUrl));

		rellena(cuadro, "Del navegador", texto(cuadro, R.id.editUrl));
		espera(() -> !cuadro.isShowing());
		// Adding a URL that came from the browser switches categoria4 on, which the plain add in
		// anadirFuenteYGuardarla does not do.
		assertTrue(preferencias().getBoolean("categoria4", false));
	}

	@Test
	public void principalLeeLasNoticiasDeLasFuentesActivadas() throws Exception {
		// Only "Local" is active. Categories 1 and 2 are off, so only news is spoken. The interval
		// is 1 second, and the user name prefixes each phrase.
		preferencias().edit().putString("fuentesRss", "Local:345:" + fuente + ":345:1:345:0_345_Apagada:345:" + otraFuente + ":345:0:345:0")
				.putBoolean("categoria1", false).putBoolean("categoria2", false).putBoolean("categoria4", true)
				.putInt("intervaloSegundoConversador", 1).putString("nombreUsuario", "Ana").commit();
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<AroeCarActivity> principal = Robolectric.buildActivity(AroeCarActivity.class, lanzador).setup();
		// Tras la respuesta del servidor se bajan las noticias; entonces contesta el TTS (ver ConversadorTest)
		espera(() -> principal.get().frasesRss.size() == 2);
		principal.pause();
		contestaTts(principal.get());
		principal.resume();
		// Initialises the TTS engine successfully, so speaking can begin.
		ConversadorTest.tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);

		ConversadorTest.pasoAPaso(() -> ConversadorTest.tts().getSpokenTextList().size() >= 2);
		assertEquals(Arrays.asList("Ana, Noticias: Local:  : Abre la autovía: Ya se circula ",
				"Ana, Noticias: Local:  : Sube la gasolina: Dos céntimos más"), ConversadorTest.tts().getSpokenTextList());
		// Cada noticia se dice una vez (limite de la categoria)
		principal.pause();
		// Per-guid play counts are stored as "guid:count" joined by "_" and are written on pause.
		assertEquals("101:1_102:1", preferencias().getString("vecesReproducidoCategoria4", ""));
	}

	@Test
	public void fuenteAnadidaSeLeeEnLaMismaSesion() throws Exception {
		preferencias().edit().putString("fuentesRss", "Local:345:" + fuente + ":345:1:345:0").putBoolean("categoria4", true).commit();
		ActivityController<AroeCarActivity> principal = abrePrincipal();
		espera(() -> principal.get().frasesRss.size() == 2);
		principal.pause();

		ActivityController<PantallaGestionarRss> gestionar = gestionarRss();
		gestionar.get().findViewById(R.id.bAnadirVehiculo).performClick();
		Dialog cuadro = ShadowDialog.getLatestDialog();
		rellena(cuadro, "Otra", otraFuente);
		espera(() -> !cuadro.isShowing());
		gestionar.pause();

		// De vuelta a la pantalla principal se bajan tambien las noticias de la nueva
		principal.resume();
		// On resume the main screen downloads again: 2 items from the first feed plus 1 from the
		// added feed gives 3.
		espera(() -> principal.get().frasesRss.size() == 3);
		assertEquals(3, principal.get().frasesRss.size());
	}

	@Test
	public void cadenaDeFuentesIdaYVuelta() throws Exception {
		Modelo modelo = new Modelo(-1, 0, Robolectric.buildActivity(Activity.class).get());
		// La segunda con cuatro campos; la tercera, con dos, no vale
		String cadena = modelo.getCadenaGuardarListaRss(modelo.getListaFuentesGuardadas(
				"A:345:http://a.example/rss:345:1_345_B:345:http://b.example/rss:345:0:345:1_345_rota:345:http://c.example"));
		// A has three fields and gets a content flag of 0 appended. B keeps its four fields.
		// "rota" has only two fields and is dropped. The result parses and rebuilds to the same
		// string.
		assertEquals("A:345:http://a.example/rss:345:1:345:0_345_B:345:http://b.example/rss:345:0:345:1", cadena);
		assertEquals(cadena, modelo.getCadenaGuardarListaRss(modelo.getListaFuentesGuardadas(cadena)));

		// An empty string gives an empty list, and an empty list gives an empty string.
		assertTrue(modelo.getListaFuentesGuardadas("").isEmpty());
		assertEquals("", modelo.getCadenaGuardarListaRss(new LinkedList<FuenteRss>()));
	}
}
