/*
 * Robolectric test of the settings screen. It registers a fake contacts provider, changes the
 * currency, units and gear-change sound, picks quick-call contacts and checks that the ads
 * checkbox opens the ad-removal screen. After pausing, it checks the saved preferences and how the
 * vehicle screen shows the chosen currency and units. Finally it checks that choosing another
 * currency keeps the saved custom symbol.
 */
package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AjustesTest extends PruebaBase {

	/** La agenda del dispositivo (API antigua de contactos, que es la que pide la app): dos personas. */
	public static class Agenda extends ContentProvider {
		/**
		 * The provider serves one row per query: the URI ending in "1" gives a number made only of
		 * digits, and any other URI gives a number with "+" and spaces.
		 */
		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
			MatrixCursor c = new MatrixCursor(new String[] {"display_name", "number"});
			if (uri.getLastPathSegment().equals("1")) c.addRow(new Object[] {"Ana", "600123456"});
			else c.addRow(new Object[] {"Luis", "+34 600 11 22 33"});
			return c;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues valores) { return null; }
		public int delete(Uri uri, String seleccion, String[] argumentos) { return 0; }
		public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) { return 0; }
	}

	/**
	 * Idling the main looper lets the spinner's selection callback run before the next step.
	 */
	static void elige(Activity pantalla, int spinner, int posicion) {
		((Spinner) pantalla.findViewById(spinner)).setSelection(posicion);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Taps the quick-call field, checks that a pick activity was started for a result, and returns
	 * the given contact URI to the screen.
	 */
	static void contacto(Activity pantalla, String uri) {
		pantalla.findViewById(R.id.tLlamadaRapida).performClick();
		Intent pedido = shadowOf(pantalla).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pedido.getAction());
		shadowOf(pantalla).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	@Test
	public void ajustes() throws Exception {
		Robolectric.setupContentProvider(Agenda.class, "contacts");
		ActivityController<PantallaAjustes> ajustes = Robolectric.buildActivity(PantallaAjustes.class).setup();
		PantallaAjustes p = ajustes.get();
		// Before any contact is picked, the field shows the default emergency number.
		assertEquals("Emergencias - 112", texto(p, R.id.tLlamadaRapida));

		// Moneda personalizada (la ultima), unidades y sonido de cambio de marcha
		EditText simbolo = p.findViewById(R.id.editSimboloPersonalizado);
		assertEquals(View.GONE, simbolo.getVisibility());
		// Position 8, the last currency, shows the custom symbol field, prefilled with "€".
		elige(p, R.id.spinnerMoneda, 8);
		assertEquals(View.VISIBLE, simbolo.getVisibility());
		assertEquals("€", simbolo.getText().toString());
		simbolo.setText("ARS");
		elige(p, R.id.spinnerConsumo, 2);
		elige(p, R.id.spinnerDistancia, 1);
		elige(p, R.id.spinnerVelocidad, 2);
		p.findViewById(R.id.checkSonidoCambiosMarcha).performClick();

		// Contacto de llamada rapida: un numero que no es un entero da error; otro se guarda
		contacto(p, "content://contacts/people/2");
		// The "+34 600 11 22 33" number is not an integer, so a toast is shown and the stored
		// number still reads 112.
		assertEquals("Error en el Teléfono de este contacto", ShadowToast.getTextOfLatestToast());
		assertEquals(112, preferencias().getInt("telefonoLlamadaRapida", 112));
		contacto(p, "content://contacts/people/1");
		assertEquals("Ana - 600123456", texto(p, R.id.tLlamadaRapida));
		// "600123456" fits in an int and is stored as the quick-call number.
		assertEquals(600123456, preferencias().getInt("telefonoLlamadaRapida", 0));

		// La casilla de publicidad abre la pantalla para quitarla
		p.findViewById(R.id.checkPublicidadActivada).performClick();
		assertEquals(PantallaDesactivarPublicidad.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// The choices are checked only after pause, when the screen writes them.
		ajustes.pause();

		assertEquals(8, preferencias().getInt("posicionMonedaActiva", 0));
		assertEquals(2, preferencias().getInt("posicionConsumoActivo", 0));
		assertEquals(1, preferencias().getInt("posicionDistanciaActivo", 0));
		assertEquals(2, preferencias().getInt("posicionVelocidadActivo", 0));
		assertFalse(preferencias().getBoolean("sonidoCambiosMarcha", true));
		// Otra pantalla muestra la moneda y las unidades elegidas
		Intent nuevo = new Intent().putExtra("vehiculoNuevo", true);
		PantallaConfiguracionVehiculo vehiculo = Robolectric.buildActivity(PantallaConfiguracionVehiculo.class, nuevo).setup().get();
		// The vehicle screen uses the custom symbol "ARS", gallons for consumption and miles for
		// distance.
		assertEquals("1.354 ARS por cada gal", texto(vehiculo, R.id.tPrecioCarburante));
		assertEquals("0 mi", texto(vehiculo, R.id.tKilometros));

		// Con otra moneda elegida, el simbolo personalizado guardado se conserva
		preferencias().edit().putInt("posicionMonedaActiva", 1).commit();
		Robolectric.buildActivity(PantallaAjustes.class).setup().pause();
		assertEquals("ARS", preferencias().getString("simboloMonedaPersonalizado", ""));
	}
}
