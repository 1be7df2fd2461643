/*
 * Robolectric tests of the alarm screens, using helpers from VehiculosTest. The first test creates
 * a speed, a duration and a revision alarm through the new-alarm menu. It checks the list rows,
 * the revision's stored type and vehicle, and the menu closing when external storage is removed.
 * The second test seeds the database through Controlador and then edits, abandons and deletes
 * alarms through each row's QuickAction, checking what is persisted.
 */
package com.zalrilix.aroecar;

import static com.zalrilix.aroecar.VehiculosTest.celda;
import static com.zalrilix.aroecar.VehiculosTest.controlador;
import static com.zalrilix.aroecar.VehiculosTest.escribe;
import static com.zalrilix.aroecar.VehiculosTest.fila;
import static com.zalrilix.aroecar.VehiculosTest.numerico;
import static com.zalrilix.aroecar.VehiculosTest.opcion;
import static com.zalrilix.aroecar.VehiculosTest.siguiente;
import static com.zalrilix.aroecar.VehiculosTest.vehiculo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.ViewGroup;

import controlador.Controlador;

import java.util.GregorianCalendar;

import modelo.AlarmaRevision;
import modelo.AlarmaVelocidad;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AlarmasTest extends PruebaBase {

	/** Desde la lista de alarmas, el menu de alarma nueva y en el el boton dado. */
	static ActivityController<PantallaMenuNuevaAlarma> menu(ActivityController<PantallaAlarmas> alarmas, int boton) {
		// Opens the new-alarm menu from the list and taps the given button there. The caller
		// decides which screen, if any, should follow.
		alarmas.get().findViewById(R.id.bAnadirAlarma).performClick();
		ActivityController<PantallaMenuNuevaAlarma> menu = siguiente(alarmas, PantallaMenuNuevaAlarma.class);
		menu.get().findViewById(boton).performClick();
		return menu;
	}

	/** Pone el titulo, guarda y vuelve a la lista de alarmas. */
	static ActivityController<PantallaAlarmas> guarda(ActivityController<PantallaConfiguracionAlarma> config, String titulo) {
		// After saving, the test moves on to the alarm list that the configuration screen starts.
		escribe(config.get(), R.id.editTitulo, titulo);
		config.get().findViewById(R.id.bGuardar).performClick();
		return siguiente(config, PantallaAlarmas.class);
	}

	static String celdaAlarma(ActivityController<PantallaAlarmas> alarmas, int posicion, int id) {
		return celda(fila(alarmas.get(), R.id.layoutAlarmas, posicion), id);
	}

	@Test
	public void nuevasAlarmas() throws Exception {
		ActivityController<PantallaAlarmas> alarmas = Robolectric.buildActivity(PantallaAlarmas.class).setup();
		// Sin vehiculos no hay alarma de revision
		ActivityController<PantallaMenuNuevaAlarma> menu = menu(alarmas, R.id.bNuevaAlarmaRevision);
		// With no vehicle, the revision button shows a toast and starts no screen.
		assertEquals("Primero tienes que crear un vehículo", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu.get()).getNextStartedActivity());

		menu.get().findViewById(R.id.bNuevaAlarmaVelocidad).performClick();
		ActivityController<PantallaConfiguracionAlarma> config = siguiente(menu, PantallaConfiguracionAlarma.class);
		numerico(config.get(), R.id.tVelocidad, "110", null);
		alarmas = guarda(config, "Autovia");

		config = siguiente(menu(alarmas, R.id.bNuevaAlarmaDuracion), PantallaConfiguracionAlarma.class);
		numerico(config.get(), R.id.tDuracion, "90", null);
		alarmas = guarda(config, "Descanso");

		// Revision del unico vehiculo por kilometros o fecha, lo que ocurra antes
		int coche = vehiculo(controlador(), "Coche");
		config = siguiente(menu(alarmas, R.id.bNuevaAlarmaRevision), PantallaConfiguracionAlarma.class);
		PantallaConfiguracionAlarma p = config.get();
		escribe(p, R.id.editDescripcion, "Revisar frenos");
		// radio3 selects "whichever comes first", as asserted below with TIPO_LO_QUE_OCURRA_ANTES.
		p.findViewById(R.id.radio3).performClick();
		numerico(p, R.id.tRadio1, "30000", null);
		p.findViewById(R.id.tRadio2).performClick();
		DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 5 is June and the field shows "01-06-2040".
		fecha.updateDate(2040, 5, 1);
		fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date callback before the field is read.
		ShadowLooper.idleMainLooper();
		assertEquals("01-06-2040", texto(p, R.id.tRadio2));
		alarmas = guarda(config, "ITV");

		// Las filas se leen de la base de datos
		assertEquals("Autovia", celdaAlarma(alarmas, 0, R.id.tTitulo));
		// Rows follow creation order: speed at 0, duration at 1, revision at 2.
		assertEquals("110 Km/h", celdaAlarma(alarmas, 0, R.id.tSubtitulo));
		assertEquals("90 min", celdaAlarma(alarmas, 1, R.id.tSubtitulo));
		assertEquals("30000 Km | 01-06-2040", celdaAlarma(alarmas, 2, R.id.tSubtitulo));
		AlarmaRevision itv = controlador().getAlarmasRevision().get(0);
		assertEquals("Revisar frenos", itv.getDescripcion());
		assertEquals(AlarmaRevision.TIPO_LO_QUE_OCURRA_ANTES, itv.getTipoAviso());
		assertEquals(coche, itv.getVehiculo().getIdVehiculo());

		// Sin tarjeta al volver al menu de alarma nueva, lo dice y se cierra
		alarmas.pause();
		// The storage state is changed while the list is paused, so the menu sees it when it
		// resumes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		menu.resume();
		assertEquals(menu.get().getString(R.string.necesarioSD), ShadowToast.getTextOfLatestToast());
		// Without the card, the menu reports it and finishes itself.
		assertTrue(menu.get().isFinishing());
	}

	@Test
	public void modificarYBorrarAlarmas() throws Exception {
		Controlador c = controlador();
		// The data is seeded directly through Controlador before any screen opens, with the speed
		// alarm first and then the revision.
		c.introduceAlarmaVelocidad(new AlarmaVelocidad(-1, "Ciudad", "", 50));
		int coche = vehiculo(c, "Coche");
		c.introduceAlarmaRevision(new AlarmaRevision(-1, "Aceite", "Cambiar filtro", 20000,
				new GregorianCalendar(2040, 0, 10), AlarmaRevision.TIPO_DISTANCIA, 0, c.ObtenerVehiculo(coche)));
		c.apagaSistema(false);

		// QuickAction de la revision: modificar
		ActivityController<PantallaAlarmas> alarmas = Robolectric.buildActivity(PantallaAlarmas.class).setup();
		// The speed alarm is row 0, so row 1 is the revision. QuickAction option 0 opens it for
		// editing.
		opcion(fila(alarmas.get(), R.id.layoutAlarmas, 1), 0);
		ActivityController<PantallaConfiguracionAlarma> config = siguiente(alarmas, PantallaConfiguracionAlarma.class);
		PantallaConfiguracionAlarma p = config.get();
		assertEquals("Cambiar filtro", texto(p, R.id.editDescripcion));
		// The editor is filled from the stored alarm.
		assertEquals("20000 Km", texto(p, R.id.tRadio1));
		escribe(p, R.id.editDescripcion, "Cambiar filtro y aceite");
		alarmas = guarda(config, "Aceite motor");
		assertEquals("Aceite motor", celdaAlarma(alarmas, 1, R.id.tTitulo));

		// Modificar la de velocidad y volver atras sin guardar; luego borrarla
		opcion(fila(alarmas.get(), R.id.layoutAlarmas, 0), 0);
		// Pausing the editor without tapping save leaves the speed alarm unchanged.
		siguiente(alarmas, PantallaConfiguracionAlarma.class).pause();
		alarmas.resume();
		// Option 1 deletes the speed alarm, leaving only the revision row.
		opcion(fila(alarmas.get(), R.id.layoutAlarmas, 0), 1);
		assertEquals(1, ((ViewGroup) alarmas.get().findViewById(R.id.layoutAlarmas)).getChildCount());

		// A fresh controller reads what was actually persisted: no speed alarms and the edited
		// revision, still linked to its vehicle.
		c = controlador();
		assertEquals(0, c.getAlarmasVelocidad().size());
		AlarmaRevision aceite = c.getAlarmasRevision().get(0);
		assertEquals("Cambiar filtro y aceite", aceite.getDescripcion());
		assertEquals(coche, aceite.getVehiculo().getIdVehiculo());
	}
}
