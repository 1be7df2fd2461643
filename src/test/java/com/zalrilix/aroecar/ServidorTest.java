/*
 * Tests the server query the app makes when a session starts, covering versions and settings.
 * arrancaServidor copies the shared test data into a temporary folder and appends key=value lines
 * to ajustes.properties. It then starts ServidorPruebas on a free port and points the
 * "urlServidor" system property at it. The @After method stops that server and restores the
 * previous URL, so the class-level server from PruebaBase is used again. One test never starts its
 * own server and relies only on preferences saved earlier.
 */
package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import servidor.ServidorPruebas;

/**
 * La consulta al servidor en una sesion nueva, contra un servidor de pruebas propio
 * con los datos de stubs/servidor/datos cambiados.
 */
public class ServidorTest extends PruebaBase {

	/**
	 * The folder is deleted after each test, so modified data never reach the next one.
	 */
	@Rule
	public TemporaryFolder temporal = new TemporaryFolder();

	HttpServer propio;
	String urlAnterior;
	File datos;

	/**
	 * Copia los datos del servidor de pruebas, cambia ajustes ("clave=valor", ...) y lo arranca.
	 */
	void arrancaServidor(String... ajustes) throws Exception {
		// newFolder fails if "datos" already exists, so arrancaServidor can run only once per
		// test.
		datos = temporal.newFolder("datos");
		for (File fichero : new File("stubs/servidor/datos").listFiles()) {
			Files.copy(fichero.toPath(), new File(datos, fichero.getName()).toPath());
		}
		// Al leer las propiedades, la ultima de cada clave es la que vale
		Files.write(new File(datos, "ajustes.properties").toPath(), ("\n" + String.join("\n", ajustes) + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		// Port 0 picks a free port. The URL below is built from the port actually bound.
		propio = ServidorPruebas.arrancar(0, datos);
		urlAnterior = System.getProperty("urlServidor");
		System.setProperty("urlServidor", "http://127.0.0.1:" + propio.getAddress().getPort());
		// Sin noticias: su fuente por defecto esta fuera
		preferencias().edit().putBoolean("categoria4", false).commit();
	}

	@After
	public void paraServidorPropio() {
		// Only tests that started their own server have a URL to restore.
		if (propio != null) {
			propio.stop(0);
			System.setProperty("urlServidor", urlAnterior);
		}
	}

	@Test
	public void actualizacionObligatoriaTapaLaPantalla() throws Exception {
		// With these two values the app blocks: it hides the main layout, shows a dialog that
		// cannot be dismissed and saves the blocking flag.
		arrancaServidor("ultimaVersion=12", "versionMinima=11");
		AroeCarActivity principal = abrePrincipal().get();
		espera(() -> visible(principal, R.id.tActualizacionNecesaria));
		assertTrue(visible(principal, R.id.tActualizacionNecesaria));
		assertFalse(visible(principal, R.id.layoutGeneral));
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(principal.getString(R.string.mensaje_actualizacion), shadowOf(aviso).getMessage().toString());
		assertFalse(shadowOf(aviso).isCancelable());
		// The saved flag is what lets a later session block even without a network connection, as
		// the next test shows.
		assertTrue(preferencias().getBoolean("hayNuevaVersionNoPuedeContinuar", false));
	}

	@Test
	public void sinRedSeRepiteLaActualizacionGuardada() throws Exception {
		// Lo que contesto el servidor en una sesion anterior; ahora no hay red
		preferencias().edit().putBoolean("hayNuevaVersionNoPuedeContinuar", true).commit();
		// Marks every network the shadow knows as disconnected, so no query can be made. The
		// blocked screen then comes from the saved flag alone, synchronously, without espera.
		ConnectivityManager conectividad = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo red : conectividad.getAllNetworkInfo()) {
			shadowOf(conectividad).setNetworkInfo(red.getType(),
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, red.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
		AroeCarActivity principal = abrePrincipal().get();
		assertTrue(visible(principal, R.id.tActualizacionNecesaria));
		assertFalse(visible(principal, R.id.layoutGeneral));
		assertEquals(principal.getString(R.string.mensaje_actualizacion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void actualizacionOpcionalDejaSeguir() throws Exception {
		// Only ultimaVersion changes here. The app shows a notice that can be dismissed and leaves
		// the main layout usable.
		arrancaServidor("ultimaVersion=11");
		AroeCarActivity principal = abrePrincipal().get();
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(principal.getString(R.string.mensaje_nueva_version), shadowOf(aviso).getMessage().toString());
		assertTrue(shadowOf(aviso).isCancelable());
		assertTrue(visible(principal, R.id.layoutGeneral));
		assertFalse(visible(principal, R.id.tActualizacionNecesaria));
	}

	@Test
	public void sinActualizacionTraeAjustesYCategorias() throws Exception {
		// The four values reach the preferences checked after the server replies.
		arrancaServidor("mb=false", "ab=true", "abid=banner-prueba", "se=60");
		// Las frases del servidor se oyen en ConversadorTest
		Files.write(new File(datos, "categorias_es.txt").toPath(), "9|Curiosidades|false|3\n".getBytes(StandardCharsets.UTF_8));
		ActivityController<AroeCarActivity> principal = abrePrincipal();
		espera(ConversadorTest::servidorContesto);

		// No version dialog appears with these data.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(visible(principal.get(), R.id.layoutGeneral));
		assertFalse(preferencias().getBoolean("bannerMobclix", true));
		assertTrue(preferencias().getBoolean("bannerAdmob", false));
		assertEquals("banner-prueba", preferencias().getString("idAdmobBanner", ""));
		assertEquals(60, preferencias().getInt("segundosMostrarIntersticial", 0));

		// La categoria del servidor, apagada por defecto, en la pantalla del conversador
		PantallaConversador conversador = ConversadorTest.abreConversador(principal).get();
		// The server's single category becomes one CheckBox whose view id is the category's first
		// field, 9. It is unchecked, as the "false" in its line says.
		LinearLayout categorias = (LinearLayout) conversador.findViewById(R.id.layoutCategoriasHablar);
		assertEquals(1, categorias.getChildCount());
		CheckBox curiosidades = (CheckBox) categorias.findViewById(9);
		assertEquals("Curiosidades", curiosidades.getText().toString());
		assertFalse(curiosidades.isChecked());
	}
}
