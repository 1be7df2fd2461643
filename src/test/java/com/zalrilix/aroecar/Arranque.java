package com.zalrilix.aroecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import servidor.ServidorPruebas;

/**
 * Arranque de la app (mvn -B test -Dtest=Arranque): el lanzador como lo abre un dispositivo con la
 * tarjeta montada, sonidos y TTS, y el servidor de pruebas en un puerto libre de localhost. Imprime
 * lo que muestra la pantalla de conduccion. La prueba normal (mvn -B test) no lo ejecuta.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		HttpServer servidor = ServidorPruebas.arrancar(0, new File("stubs/servidor/datos"));
		System.setProperty("urlServidor", "http://127.0.0.1:" + servidor.getAddress().getPort());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource fuente) -> new ShadowMediaPlayer.MediaInfo(500, 0));

		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		AroeCarActivity pantalla = Robolectric.buildActivity(AroeCarActivity.class, lanzador).setup().get();
		Intent comprobarTts = shadowOf(pantalla).getNextStartedActivityForResult().intent;
		shadowOf(pantalla).receiveResult(comprobarTts, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		// La respuesta del servidor llega en segundo plano; la app guarda entonces sus avisos de version.
		for (int i = 0; i < 50 && !pantalla.getSharedPreferences("MisPreferencias", 0).contains("hayNuevaVersionNoPuedeContinuar"); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		servidor.stop(0);

		System.out.println("Pantalla de conduccion:");
		System.out.println("  velocidad: " + texto(pantalla, R.id.tVelocidad));
		System.out.println("  gasto:     " + texto(pantalla, R.id.marcador_izq) + " " + texto(pantalla, R.id.unidad_marcador_izq));
		System.out.println("  consumo:   " + texto(pantalla, R.id.marcador_der) + " " + texto(pantalla, R.id.unidad_marcador_der));
		System.out.println("  distancia: " + texto(pantalla, R.id.marcador_abajo) + " " + texto(pantalla, R.id.unidad_marcador_abajo));
		System.out.println("  marcha:    " + texto(pantalla, R.id.tMarchaNueva));
		System.out.println("  aviso:     " + ShadowToast.getTextOfLatestToast());
	}

	static String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}
}
