/*
 * Tests adding, activating, modifying and deleting vehicles, and holds helpers that other test
 * classes reuse. Screens are chained by hand: siguiente takes the Intent the current activity
 * started, pauses that activity and builds the next one. numerico answers a DialogNumeric request
 * by building the dialog from its Intent and returning its result Intent to the caller. Stored
 * data are checked through a Controlador built on a separate Activity, which sees the vehicles the
 * screens save. Rows and buttons added in code are found by numeric ids.
 */
package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import controlador.Controlador;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modelo.CambioMarcha;
import modelo.Vehiculo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Vehiculos; tambien los pasos comunes a las pruebas de historial, alarmas y datos. */
public class VehiculosTest extends PruebaBase {

	static Controlador controlador() throws Exception {
		return new Controlador(Robolectric.buildActivity(Activity.class).setup().get(), -1);
	}

	/**
	 * Returns the id that insertaVehiculo gives back, which is later passed to ObtenerVehiculo.
	 */
	static int vehiculo(Controlador c, String nombre) {
		Vehiculo v = new Vehiculo(0);
		v.setNombre(nombre);
		return c.insertaVehiculo(v);
	}

	/** Abre la pantalla que ha pedido la anterior, que pasa a segundo plano. */
	static <T extends Activity> ActivityController<T> siguiente(ActivityController<?> anterior, Class<T> clase) {
		Intent intent = shadowOf(anterior.get()).getNextStartedActivity();
		// Checking the class makes a wrong navigation fail here rather than later.
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		// The previous screen is paused, as it would be when the new one covers it.
		anterior.pause();
		return Robolectric.buildActivity(clase, intent).setup();
	}

	static View fila(Activity pantalla, int lista, int posicion) {
		return ((ViewGroup) pantalla.findViewById(lista)).getChildAt(posicion);
	}

	static String celda(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	static void escribe(Activity pantalla, int id, String texto) {
		((EditText) pantalla.findViewById(id)).setText(texto);
	}

	/** Pulsa la fila y la opcion de su menu QuickAction. */
	static void opcion(View fila, int opcion) {
		// The click opens the QuickAction popup. The option is picked by its child position in the
		// latest popup window.
		fila.performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView()).getChildAt(opcion).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Pulsa la vista y contesta con DialogNumeric: escribe en sus cajas, pulsa sus botones y guarda. */
	static void numerico(Activity pantalla, int vista, String caja1, String caja2, int... botones) {
		pantalla.findViewById(vista).performClick();
		// numerico requires the click to start an activity for result. A null box keeps the value
		// the dialog was opened with.
		Intent pedido = shadowOf(pantalla).getNextStartedActivityForResult().intent;
		DialogNumeric dialogo = Robolectric.buildActivity(DialogNumeric.class, pedido).setup().get();
		if (caja1 != null) escribe(dialogo, R.id.editText1, caja1);
		if (caja2 != null) escribe(dialogo, R.id.editText2, caja2);
		for (int boton : botones) dialogo.findViewById(boton).performClick();
		dialogo.findViewById(R.id.bGuardar).performClick();
		// Delivers RESULT_OK with the dialog's result Intent, as onActivityResult would receive
		// it.
		shadowOf(pantalla).receiveResult(pedido, Activity.RESULT_OK, shadowOf(dialogo).getResultIntent());
	}

	/** Anade un vehiculo con ese nombre, tras borrar sus ultimas marchas. */
	static ActivityController<PantallaGestionarVehiculos> nuevo(ActivityController<PantallaGestionarVehiculos> gestion, String nombre, int marchasBorradas) {
		gestion.get().findViewById(R.id.bAnadirVehiculo).performClick();
		ActivityController<PantallaConfiguracionVehiculo> config = siguiente(gestion, PantallaConfiguracionVehiculo.class);
		escribe(config.get(), R.id.editNombreVehiculo, nombre);
		// The ids are 99999 plus the gear number, clicked from gear 5 downward. For example, 5
		// removals click 100004 down to 100000, and 0 clicks nothing.
		for (int marcha = 5; marcha > 5 - marchasBorradas; marcha--) config.get().findViewById(99999 + marcha).performClick();
		config.get().findViewById(R.id.bGuardar).performClick();
		return siguiente(config, PantallaGestionarVehiculos.class);
	}

	@Test
	public void anadirActivarYBorrarVehiculos() throws Exception {
		ActivityController<PantallaGestionarVehiculos> gestion = Robolectric.buildActivity(PantallaGestionarVehiculos.class).setup();
		// El primer vehiculo queda activo, aun sin marchas; el segundo no
		gestion = nuevo(nuevo(gestion, "Coche", 5), "Moto", 0);
		List<Vehiculo> vehiculos = controlador().ObtenerVehiculos();
		assertEquals(0, vehiculos.get(0).getCambioMarchas().size());
		assertEquals(vehiculos.get(0).getIdVehiculo(), preferencias().getInt("idVehiculoActivo", -1));
		Activity p = gestion.get();
		assertEquals("Moto", celda(fila(p, R.id.layoutVehiculos, 1), R.id.tVehiculo));

		// QuickAction de la segunda fila: activar
		opcion(fila(p, R.id.layoutVehiculos, 1), 0);
		// Activating through the menu changes idVehiculoActivo and marks the row with its select
		// icon.
		assertEquals(vehiculos.get(1).getIdVehiculo(), preferencias().getInt("idVehiculoActivo", -1));
		assertEquals("Vehículo activado: Moto", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, fila(p, R.id.layoutVehiculos, 1).findViewById(R.id.iconSelect).getVisibility());

		// Modificar el coche y volver atras sin guardar; luego borrar la moto, el vehiculo activo
		opcion(fila(p, R.id.layoutVehiculos, 0), 1);
		ActivityController<PantallaConfiguracionVehiculo> modificar = siguiente(gestion, PantallaConfiguracionVehiculo.class);
		assertEquals("Coche", texto(modificar.get(), R.id.editNombreVehiculo));
		// Pausing without pressing save leaves the name "Coche" unchanged.
		modificar.pause();
		gestion.resume();
		p.findViewById(100001).performClick();
		// Deleting the active vehicle sets idVehiculoActivo to -1 instead of passing it to the
		// remaining vehicle.
		assertEquals(-1, preferencias().getInt("idVehiculoActivo", 0));
		assertEquals(1, ((ViewGroup) p.findViewById(R.id.layoutVehiculos)).getChildCount());
		vehiculos = controlador().ObtenerVehiculos();
		assertEquals(1, vehiculos.size());
		assertEquals("Coche", vehiculos.get(0).getNombre());
	}

	@Test
	public void modificarVehiculo() throws Exception {
		Controlador c = controlador();
		vehiculo(c, "Coche");
		int id = vehiculo(c, "Furgoneta");
		c.apagaSistema(false);
		ActivityController<PantallaGestionarVehiculos> gestion = Robolectric.buildActivity(PantallaGestionarVehiculos.class).setup();
		opcion(fila(gestion.get(), R.id.layoutVehiculos, 1), 1);
		PantallaConfiguracionVehiculo p = siguiente(gestion, PantallaConfiguracionVehiculo.class).get();
		assertEquals("Furgoneta", texto(p, R.id.editNombreVehiculo));

		// La primera marcha no se edita; se borra la ultima, se anaden dos y se edita la segunda
		fila(p, R.id.layoutCambiosMarcha, 0).performClick();
		assertEquals("La primera marcha no se puede modificar", ShadowToast.getTextOfLatestToast());
		// The toast appears and no edit screen is started.
		assertNull(shadowOf(p).getNextStartedActivity());
		p.findViewById(100004).performClick();
		p.findViewById(R.id.bAnadirMarcha).performClick();
		p.findViewById(R.id.bAnadirMarcha).performClick();
		numerico(p, 10001, "20", null);
		// The row text shows the gear number and its new starting speed.
		assertEquals("Marcha 2 a partir de 20 Km/h", celda(fila(p, R.id.layoutCambiosMarcha, 1), R.id.tCambioMarcha));

		// Con DialogNumeric: +1 en la parte entera de 6.4, otro consumo escrito, -1 en los
		// decimales de 1.354 y los kilometros
		numerico(p, R.id.tConsumoUrbano, null, null, R.id.buttonMore1);
		// The first box holds the whole part and the second the decimals, so "5" and "25" give
		// 5.25.
		numerico(p, R.id.tConsumoExtraurbano, "5", "25");
		numerico(p, R.id.tPrecioCarburante, null, null, R.id.buttonLess2);
		numerico(p, R.id.tKilometros, "15000", null);
		assertEquals("15000 Km", texto(p, R.id.tKilometros));
		escribe(p, R.id.editNombreVehiculo, "Furgoneta blanca");
		p.findViewById(R.id.bGuardar).performClick();

		Vehiculo leido = controlador().ObtenerVehiculo(id);
		assertEquals("Furgoneta blanca", leido.getNombre());
		// 6.4 + 1 = 7.4 and 1.354 − 0.001 = 1.353, compared with a 0.0001 tolerance.
		assertEquals(7.4f, leido.getConsumoUrbano(), 0.0001f);
		assertEquals(5.25f, leido.getConsumoExtraurbano(), 0.0001f);
		assertEquals(1.353f, leido.getPrecioCarburante(), 0.0001f);
		assertEquals(15000, leido.getKilometros());
		List<Integer> velocidades = new ArrayList<Integer>();
		for (CambioMarcha m : leido.getCambioMarchas()) velocidades.add(m.getVelocidad());
		// There are six gear changes in the end, starting at 0. The second one holds the 20
		// entered above.
		assertEquals(Arrays.asList(0, 20, 40, 80, 110, 140), velocidades);
	}
}
