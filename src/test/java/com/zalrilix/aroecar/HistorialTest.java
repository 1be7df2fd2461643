/*
 * Tests the trip history and trip detail screens under Robolectric, using trips stored through a
 * Controlador with fixed March 2024 times. The first test checks the list's newest-first order and
 * deletion from the context menu. It then opens a row, changes the trip's vehicle (which restarts
 * the detail screen) and checks that the edits are saved on pause. The second test covers a trip
 * without a vehicle and the exit when storage is missing.
 */
package com.zalrilix.aroecar;

import static com.zalrilix.aroecar.VehiculosTest.celda;
import static com.zalrilix.aroecar.VehiculosTest.controlador;
import static com.zalrilix.aroecar.VehiculosTest.escribe;
import static com.zalrilix.aroecar.VehiculosTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;

import controlador.Controlador;

import java.util.GregorianCalendar;

import modelo.Recorrido;
import modelo.Vehiculo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A 1000dp tall screen lets the ListView lay out every row, since getChildCount and getChildAt
 * only see rows that are laid out.
 */
@Config(qualifiers = "h1000dp")
public class HistorialTest extends PruebaBase {

	/** Un recorrido guardado a las 17:00 del dia dado de marzo de 2024, empezado a las 15:30:05. */
	static void recorrido(Controlador c, String titulo, Vehiculo v, int dia, double urbanos, double extraurbanos, int segundos, int parado) {
		Recorrido r = new Recorrido();
		r.setTitulo(titulo);
		r.setVehiculo(v);
		// GregorianCalendar months count from zero, so 2 is March. The start time is what the
		// list's date cell shows, and the save time is what the detail screen shows as its last
		// change.
		r.setFechaInicio(new GregorianCalendar(2024, 2, dia, 15, 30, 5));
		r.setFechaGuardado(new GregorianCalendar(2024, 2, dia, 17, 0, 0));
		r.setMetrosRecorridosUrbanos(urbanos);
		r.setMetrosRecorridosExtraurbanos(extraurbanos);
		r.setDuracionSegundosEnTrayectoria(segundos);
		r.setDuracionSegundosParado(parado);
		c.introduceRecorrido(r);
	}

	@Test
	public void historialDeRecorridos() throws Exception {
		Controlador c = controlador();
		// El coche gasta 6.4 y 4.0 L/100km a 1.354; la moto 5.0 y 3.0 a 1.5
		Vehiculo coche = c.ObtenerVehiculo(VehiculosTest.vehiculo(c, "Coche"));
		Vehiculo moto = new Vehiculo(0);
		moto.setNombre("Moto");
		moto.setConsumoUrbano(5.0f, 0);
		moto.setConsumoExtraurbano(3.0f, 0);
		moto.setPrecioCarburante(1.5f);
		int idMoto = c.insertaVehiculo(moto);
		// Trips are inserted out of date order (days 10, 20, 15, 12), so the list's newest-first
		// order is really tested.
		recorrido(c, "Ida", coche, 10, 12000, 30000, 1500, 300);
		recorrido(c, "Paseo", null, 20, 5000, 0, 600, 0);
		recorrido(c, "Vuelta", coche, 15, 2000, 8000, 3700, 65);
		recorrido(c, "Compra", coche, 12, 3000, 0, 400, 100);
		c.apagaSistema(false);

		// Del mas reciente al mas antiguo; el recorrido sin vehiculo no tiene coste
		ActivityController<PantallaHistorial> historial = Robolectric.buildActivity(PantallaHistorial.class).setup();
		ListView lista = historial.get().findViewById(R.id.list);
		ShadowLooper.idleMainLooper();
		assertEquals(4, lista.getChildCount());
		assertEquals("Paseo", celda(lista.getChildAt(0), R.id.text));
		assertEquals("5.0 Km", celda(lista.getChildAt(0), R.id.textSubtitulo));
		assertEquals("Vuelta", celda(lista.getChildAt(1), R.id.text));
		// 3700 s is 1h 1min 40s and 65 s is 1min 5s.
		assertEquals("Trayectoria:1h 1min 40seg    Parado:1min 5seg ", celda(lista.getChildAt(1), R.id.textDuracion));
		assertEquals("Compra", celda(lista.getChildAt(2), R.id.text));
		assertEquals("Ida", celda(lista.getChildAt(3), R.id.text));
		// 12 km at 6.4 L/100 km is 0.768 L and 30 km at 4.0 is 1.2 L; 1.968 L at 1.354 each gives
		// 2.66.
		assertEquals("42.0 Km | 2.66€", celda(lista.getChildAt(3), R.id.textSubtitulo));
		assertEquals("10-03-2024 15:30:05", celda(lista.getChildAt(3), R.id.textFecha));

		// Pulsacion larga: el menu contextual borra "Compra"
		lista.getChildAt(2).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals("Recorrido Borrado!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, lista.getChildCount());

		// Un toque abre "Ida" con sus cifras
		lista.performItemClick(lista.getChildAt(2), 2, 2);
		PantallaRecorrido p = siguiente(historial, PantallaRecorrido.class).get();
		assertEquals("42.0 Km", texto(p, R.id.tDistanciaTotal));
		assertEquals("2.66 €", texto(p, R.id.tConsumoTotalEuros));
		// The total adds trip and stopped time: 1500 + 300 s is 30 min.
		assertEquals("30min ", texto(p, R.id.tDuracionTotal));
		assertEquals("10-03-2024 17:00:00", texto(p, R.id.tUltimaModificacion));
		Spinner vehiculos = p.findViewById(R.id.cmbVehiculo);
		assertEquals("Coche", vehiculos.getSelectedItem());

		// Con la moto se recalculan sus consumos; la pantalla vuelve a abrirse
		vehiculos.setSelection(1);
		ShadowLooper.idleMainLooper();
		// Index 1 of the spinner is Moto. Picking it starts a new detail screen, built here from
		// the Intent the old one started.
		ActivityController<PantallaRecorrido> otra = Robolectric.buildActivity(PantallaRecorrido.class, shadowOf(p).getNextStartedActivity()).setup();
		p = otra.get();
		// With the moto, 12 km at 5.0 and 30 km at 3.0 give 1.5 L, which costs 2.25 at 1.5 each;
		// 1.5 L over 42 km is 3.57 L/100km.
		assertEquals("2.25 €", texto(p, R.id.tConsumoTotalEuros));
		assertEquals("3.57 L/100km", texto(p, R.id.tConsumoMedioLitros));
		assertEquals("Moto", ((Spinner) p.findViewById(R.id.cmbVehiculo)).getSelectedItem());
		escribe(p, R.id.editTitulo, "Ida al trabajo");
		escribe(p, R.id.editComentarios, "Atasco en la entrada");
		// Pausing is what writes the edited title and comments back.
		otra.pause();

		// A fresh Controlador rereads the stored trips, and index 2 is expected to be Ida.
		Recorrido ida = controlador().ObtenerRecorridos().get(2);
		assertEquals("Ida al trabajo", ida.getTitulo());
		assertEquals("Atasco en la entrada", ida.getComentarios());
		assertEquals(idMoto, ida.getVehiculo().getIdVehiculo());
	}

	@Test
	public void recorridoSinVehiculoYSinTarjeta() throws Exception {
		Controlador c = controlador();
		VehiculosTest.vehiculo(c, "Coche");
		recorrido(c, "Paseo", null, 20, 5000, 0, 600, 0);
		int id = c.ObtenerRecorridos().get(0).getIdRecorrido();
		c.apagaSistema(false);

		// Al abrirlo el recorrido sigue sin vehiculo y la pantalla no se reabre
		ActivityController<PantallaRecorrido> pantalla = Robolectric.buildActivity(PantallaRecorrido.class,
				new Intent().putExtra("idRecorrido", id)).setup();
		ShadowLooper.idleMainLooper();
		// No activity is started here, unlike the vehicle change in the first test.
		assertNull(shadowOf(pantalla.get()).getNextStartedActivity());
		assertNull(controlador().ObtenerRecorrido(id).getVehiculo());

		// Sin tarjeta al volver, lo dice y se cierra
		pantalla.pause();
		// Storage is removed while paused so the check on resume sees it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pantalla.resume();
		assertEquals(pantalla.get().getString(R.string.necesarioSD), ShadowToast.getTextOfLatestToast());
		assertTrue(pantalla.get().isFinishing());
	}
}
