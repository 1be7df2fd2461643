/*
 * Checks the static unit conversions, symbols and formats in Utilidades against fixed expected
 * values within small tolerances. Only the symbol test needs an Activity, which it uses for
 * resources and shared preferences.
 */
package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.GregorianCalendar;

import modelo.VolumenCantidadSimbolo;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Las conversiones de unidades y los formatos de Utilidades.
 */
public class UtilidadesTest extends PruebaBase {

	@Test
	public void velocidadYDistanciaEnCadaUnidad() {
		// For example, 100 km/h is 100 / 1.609344 = 62.137 mph and 100 / 1.852 = 53.996 knots.
		assertEquals(62.137, Utilidades.getVelocidadParametro(100, Utilidades.VELOCIDAD_MILLAS_HORA), 1e-3);
		assertEquals(53.996, Utilidades.getVelocidadParametro(100, Utilidades.VELOCIDAD_NUDOS), 1e-3);
		assertEquals(96.561, Utilidades.getVelocidadKmH(60, Utilidades.VELOCIDAD_MILLAS_HORA), 1e-3);

		assertEquals(6.2137, Utilidades.getDistanciaParametro(10, Utilidades.DISTANCIA_MILLAS), 1e-4);
		// 10 km is 5.39957 nautical miles, which is within 1e-3 of 5.4. The round trip just below
		// must return exactly 10.
		assertEquals(5.4, Utilidades.getDistanciaParametro(10, Utilidades.DISTANCIA_MILLAS_NAUTICAS), 1e-3);
		assertEquals(16.09344, Utilidades.getDistanciaKm(10, Utilidades.DISTANCIA_MILLAS), 1e-9);
		assertEquals(10, Utilidades.getDistanciaKm(Utilidades.getDistanciaParametro(10, Utilidades.DISTANCIA_MILLAS_NAUTICAS),
				Utilidades.DISTANCIA_MILLAS_NAUTICAS), 1e-9);
	}

	@Test
	public void volumenYConsumoEnCadaUnidad() {
		// The factors are 3.785411784 L per US gallon and 4.54609 L per imperial gallon.
		assertEquals(37.854, Utilidades.getVolumenLitros(10, Utilidades.VOLUMEN_GALONES_US), 1e-3);
		assertEquals(45.461, Utilidades.getVolumenLitros(10, Utilidades.VOLUMEN_GALONES_IMPERIAL), 1e-3);

		// {unidad, cantidad en esa unidad, la misma en L/100 km}
		float[][] casos = {
				{Utilidades.CONSUMO_LITROS_POR_100KM, 6.5f, 6.5f},
				{Utilidades.CONSUMO_LITROS_POR_KM, 0.065f, 6.5f},
				{Utilidades.CONSUMO_GALONES_POR_100KM, 2f, 7.5708236f},
				{Utilidades.CONSUMO_GALONES_POR_KM, 0.02f, 7.5708234f},
				{Utilidades.CONSUMO_KILOMETROS_POR_LITRO, 20f, 5f},
				{Utilidades.CONSUMO_KILOMETROS_POR_GALON, 50f, 7.5708234f},
				{Utilidades.CONSUMO_MILLAS_POR_GALON_US, 30f, 7.840486f},
				{Utilidades.CONSUMO_MILLAS_POR_GALON_IMPERIAL, 40f, 7.062023f}};
		// Each row is checked both ways. For example, 20 km/L gives 100 / 20 = 5 L/100 km, and 2
		// gallons per 100 km gives 2 × 3.785412 = 7.5708 with the US gallon.
		for (float[] caso : casos) {
			// The unit code is kept as a float so it fits in the array. Small integers survive the
			// cast back to byte exactly.
			byte unidad = (byte) caso[0];
			assertEquals("unidad " + unidad, caso[2], Utilidades.getLitrosAlos100km(caso[1], unidad), 1e-4);
			assertEquals("unidad " + unidad, caso[1], Utilidades.getConsumoParametro(caso[2], unidad), 1e-4);
		}
	}

	@Test
	public void simbolosDeVolumenYMoneda() {
		Activity actividad = Robolectric.buildActivity(Activity.class).setup().get();
		// 45.4609 L is 10 imperial gallons with the symbol "gal imp". For km per gallon, 37.854118
		// L is 10 US gallons with the symbol "gal".
		VolumenCantidadSimbolo imperial = Utilidades.getVolumenParametroUnidadConsumo(45.4609, Utilidades.CONSUMO_MILLAS_POR_GALON_IMPERIAL, actividad);
		assertEquals(10, imperial.getCantidad(), 1e-5);
		assertEquals("gal imp", imperial.getSimbolo());
		assertEquals(10, Utilidades.getVolumenParametroUnidadConsumo(37.854118, Utilidades.CONSUMO_KILOMETROS_POR_GALON, actividad).getCantidad(), 1e-6);
		assertEquals("gal", Utilidades.getSimboloVolumenParametroUnidadConsumo(Utilidades.CONSUMO_KILOMETROS_POR_GALON, actividad));
		assertEquals("L", Utilidades.getSimboloVolumenParametroUnidadConsumo((byte) 9, actividad));

		assertEquals("€", Utilidades.getSimboloPintarMoneda(actividad));
		// moneda personalizada (posicion 8): sin simbolo guardado, el primero
		preferencias().edit().putInt("posicionMonedaActiva", 8).commit();
		assertEquals("€", Utilidades.getSimboloPintarMoneda(actividad));
		preferencias().edit().putString("simboloMonedaPersonalizado", "Bs").commit();
		assertEquals("Bs", Utilidades.getSimboloPintarMoneda(actividad));
	}

	@Test
	public void formatosDeDuracionFechaYRedondeo() {
		// Zero seconds gives "0 seg". 3720 s gives "1h 2min " with the zero seconds left out.
		// 90061 s is one day plus 1h 1min 1s, and only "1h 1min 1seg " appears.
		assertEquals("0 seg", Utilidades.formateaSegundos(0));
		assertEquals("1h 2min ", Utilidades.formateaSegundos(3720));
		assertEquals("1h 1min 1seg ", Utilidades.formateaSegundos(90061));

		// "2.345" rounds up to 2.35. A string that parses to Infinity gives 0.
		assertEquals(2.35f, Utilidades.redondear("2.345", 2), 0);
		assertEquals(0f, Utilidades.redondear("Infinity", 2), 0);

		GregorianCalendar fecha = new GregorianCalendar(2024, GregorianCalendar.JANUARY, 5, 21, 7, 3);
		// The pattern is day-month-year with 24-hour time. The calendar's 0-based JANUARY prints
		// as 01.
		assertEquals("05-01-2024 21:07:03", Utilidades.formateaFecha(fecha));
		assertEquals("05-01-2024", Utilidades.formateaSoloFecha(fecha));
	}
}
