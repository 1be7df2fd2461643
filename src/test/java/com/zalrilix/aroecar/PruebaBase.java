package com.zalrilix.aroecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalrilix.aroecar.util.Inventory;

import java.io.File;
import java.util.function.BooleanSupplier;

import modelo.DAOAlarma;
import modelo.DAORecorrido;
import modelo.DAOVehiculo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import servidor.ServidorPruebas;

/**
 * Lo comun a las pruebas: el lado del dispositivo (tarjeta montada, sonidos) y el servidor de
 * pruebas en localhost, al que apunta la app. Tras cada prueba se cierran las conexiones
 * estaticas de la base de datos, que si no pasarian a la prueba siguiente.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

	static HttpServer servidor;

	@BeforeClass
	public static void arrancaServidor() throws Exception {
		servidor = ServidorPruebas.arrancar(0, new File("stubs/servidor/datos"));
		System.setProperty("urlServidor", "http://127.0.0.1:" + servidor.getAddress().getPort());
	}

	@AfterClass
	public static void paraServidor() {
		servidor.stop(0);
	}

	@Before
	public void preparaDispositivo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource fuente) -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@After
	public void cierraBaseDeDatos() throws Exception {
		Inventory.borrarComprasDePrueba();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			DAOVehiculo.cerrar_conexion_vehiculos();
			DAOAlarma.cerrar_conexion_alarmas();
			DAORecorrido.cerrar_conexion_recorridos();
		}
	}

	static SharedPreferences preferencias() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", 0);
	}

	/**
	 * Abre el lanzador como un dispositivo y contesta a la comprobacion de datos del TTS.
	 */
	static ActivityController<AroeCarActivity> abrePrincipal() {
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<AroeCarActivity> controlador = Robolectric.buildActivity(AroeCarActivity.class, lanzador).setup();
		contestaTts(controlador.get());
		return controlador;
	}

	static void contestaTts(Activity pantalla) {
		Intent comprobar = shadowOf(pantalla).getNextStartedActivityForResult().intent;
		shadowOf(pantalla).receiveResult(comprobar, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Espera (hasta 15 s) a que se cumpla la condicion, dejando correr el hilo principal.
	 */
	static void espera(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 150 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	static String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	static boolean visible(Activity pantalla, int id) {
		return pantalla.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
