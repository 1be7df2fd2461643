/*
 * Tests the numeric picker activity by building it from intent extras. Those extras give one or
 * two boxes with their start values, min and max, an id, and the text placed before and after the
 * value. The +/- buttons wrap around at the limits, and an emptied box counts as its minimum. The
 * second box is padded to two digits. Guardar finishes with RESULT_OK and returns the values as
 * strings. The last test drives it from the cruise-speed screen and feeds the result back through
 * receiveResult.
 */
package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * DialogNumeric como lo abren PantallaConfiguracionVehiculo y PantallaVelocidadCrucero: +/- con
 * vuelta en los limites, una o dos cajas, relleno a dos cifras y el resultado al que lo llamo.
 */
public class DialogNumericTest extends PruebaBase {

	/**
	 * Como lo abre PantallaConfiguracionVehiculo para el consumo urbano.
	 */
	static DialogNumeric abreConsumo(int entero, int decimal) {
		// The start values and limits are passed per box. The id comes back as the string extra
		// "id".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogNumeric.class);
		intent.putExtra("dosCajas", true);
		intent.putExtra("mCounter1", entero);
		intent.putExtra("maxNumber1", 999);
		intent.putExtra("minNumber1", 0);
		intent.putExtra("mCounter2", decimal);
		intent.putExtra("maxNumber2", 99);
		intent.putExtra("minNumber2", 0);
		intent.putExtra("id", 1);
		intent.putExtra("cadenaInicio", "Consumo Urbano: ");
		intent.putExtra("cadenaFin", " l/100km");
		return Robolectric.buildActivity(DialogNumeric.class, intent).setup().get();
	}

	/**
	 * Clicks the given buttons in order, so one call can press the same button several times.
	 */
	static void pulsa(Activity dialogo, int... botones) {
		for (int boton : botones) dialogo.findViewById(boton).performClick();
	}

	/**
	 * Guardar must finish the activity with RESULT_OK. The result intent holds the values as
	 * strings.
	 */
	static Intent guarda(Activity dialogo) {
		pulsa(dialogo, R.id.bGuardar);
		ShadowActivity sombra = shadowOf(dialogo);
		assertTrue(dialogo.isFinishing());
		assertEquals(Activity.RESULT_OK, sombra.getResultCode());
		return sombra.getResultIntent();
	}

	@Test
	public void dosCajasConVueltaYRelleno() {
		DialogNumeric dialogo = abreConsumo(0, 99);
		assertTrue(visible(dialogo, R.id.caja2));
		assertEquals("Consumo Urbano: 0.99 l/100km", texto(dialogo, R.id.resultado));

		// From 0.99, pressing + on the second box at its max of 99 wraps it to 00. Pressing again
		// gives "01".
		pulsa(dialogo, R.id.buttonMore2);
		assertEquals("Consumo Urbano: 0.00 l/100km", texto(dialogo, R.id.resultado));
		pulsa(dialogo, R.id.buttonMore2);
		assertEquals("01", texto(dialogo, R.id.editText2));
		// Pressing - on the first box at its min of 0 wraps it to 999. Pressing + at 999 wraps it
		// back to 0.
		pulsa(dialogo, R.id.buttonLess1);
		assertEquals("Consumo Urbano: 999.01 l/100km", texto(dialogo, R.id.resultado));
		pulsa(dialogo, R.id.buttonMore1);
		assertEquals("0", texto(dialogo, R.id.editText1));
		// Two presses take 01 to 00 and then wrap to 99. Four more reach 95.
		pulsa(dialogo, R.id.buttonLess2, R.id.buttonLess2);
		assertEquals("99", texto(dialogo, R.id.editText2));
		pulsa(dialogo, R.id.buttonLess2, R.id.buttonLess2, R.id.buttonLess2, R.id.buttonLess2);
		((EditText) dialogo.findViewById(R.id.editText1)).setText("7");
		// Typing into the first box updates the result text directly, giving 7.95.
		assertEquals("Consumo Urbano: 7.95 l/100km", texto(dialogo, R.id.resultado));

		Intent resultado = guarda(dialogo);
		assertEquals("7", resultado.getStringExtra("contador1"));
		assertEquals("95", resultado.getStringExtra("contador2"));
		assertEquals("7.95", resultado.getStringExtra("contadoresFloat"));
		assertEquals("1", resultado.getStringExtra("id"));
	}

	@Test
	public void abreConLaSegundaCajaRellena() {
		// Un consumo de 5.03 l/100km: se ve y se devuelve lo mismo
		DialogNumeric dialogo = abreConsumo(5, 3);
		// The second box is padded to two digits, so a 3 reads "03" and the value is 5.03, not
		// 5.3.
		assertEquals("03", texto(dialogo, R.id.editText2));
		assertEquals("Consumo Urbano: 5.03 l/100km", texto(dialogo, R.id.resultado));
		assertEquals("5.03", guarda(dialogo).getStringExtra("contadoresFloat"));
	}

	@Test
	public void cajaVaciadaCuentaComoSuMinimo() {
		// An emptied box counts as its minimum: + on the first box gives 0 + 1 = 1.
		DialogNumeric dialogo = abreConsumo(5, 3);
		((EditText) dialogo.findViewById(R.id.editText1)).setText("");
		pulsa(dialogo, R.id.buttonMore1);
		assertEquals("1", texto(dialogo, R.id.editText1));
		((EditText) dialogo.findViewById(R.id.editText2)).setText("");
		// - on the emptied second box starts from its min of 0 and wraps to 99.
		pulsa(dialogo, R.id.buttonLess2);
		assertEquals("99", texto(dialogo, R.id.editText2));
	}

	@Test
	public void unaCajaSinRelleno() {
		// Como lo abre PantallaConfiguracionVehiculo para la velocidad de la 3a marcha
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogNumeric.class);
		intent.putExtra("dosCajas", false);
		intent.putExtra("mCounter1", 2);
		intent.putExtra("maxNumber1", 999);
		intent.putExtra("minNumber1", 1);
		intent.putExtra("id", 3);
		intent.putExtra("cadenaInicio", "Poner 3 marcha a ");
		intent.putExtra("cadenaFin", "km/h");
		DialogNumeric dialogo = Robolectric.buildActivity(DialogNumeric.class, intent).setup().get();
		// With dosCajas false the second box is hidden and the value is not padded.
		assertFalse(visible(dialogo, R.id.caja2));

		// From 2 with a minimum of 1: - gives 1, a second - wraps to 999, and two + presses wrap
		// to 1 and then 2.
		pulsa(dialogo, R.id.buttonLess1);
		assertEquals("Poner 3 marcha a 1km/h", texto(dialogo, R.id.resultado));
		pulsa(dialogo, R.id.buttonLess1);
		assertEquals("Poner 3 marcha a 999km/h", texto(dialogo, R.id.resultado));
		pulsa(dialogo, R.id.buttonMore1, R.id.buttonMore1);
		assertEquals("Poner 3 marcha a 2km/h", texto(dialogo, R.id.resultado));

		Intent resultado = guarda(dialogo);
		assertEquals("2", resultado.getStringExtra("contador1"));
		// With one box, contadoresFloat is the whole number written as a float, "2.0".
		assertEquals("2.0", resultado.getStringExtra("contadoresFloat"));
		assertEquals("3", resultado.getStringExtra("id"));
	}

	@Test
	public void pulsacionLargaRepiteHastaSoltar() {
		DialogNumeric dialogo = abreConsumo(6, 10);
		MyButton mas = (MyButton) dialogo.findViewById(R.id.buttonMore2);

		// A long press keeps repeating the increment. After one second of looper time the value
		// has gone from 10 to at least 13.
		mas.performLongClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		int alSoltar = Integer.parseInt(texto(dialogo, R.id.editText2));
		assertTrue(alSoltar >= 13);

		long ahora = SystemClock.uptimeMillis();
		// Lifting the finger stops the repeat, so another second leaves the value unchanged.
		mas.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(alSoltar, Integer.parseInt(texto(dialogo, R.id.editText2)));
	}

	@Test
	public void velocidadCruceroLimitesYSilencio() {
		ActivityController<PantallaVelocidadCrucero> controlador = Robolectric.buildActivity(PantallaVelocidadCrucero.class).setup();
		PantallaVelocidadCrucero pantalla = controlador.get();
		// The screen opens with the upper margin set to 3.
		assertEquals("Avisar al pasarse en 3 Km/h", texto(pantalla, R.id.tAvisarPorEncima));

		// Por encima: se escribe el valor
		pulsa(pantalla, R.id.tAvisarPorEncima);
		Intent pedido = shadowOf(pantalla).getNextStartedActivityForResult().intent;
		// The screen is paused while the picker covers it. The picker's saved result is delivered
		// back before resuming.
		controlador.pause();
		DialogNumeric dialogo = Robolectric.buildActivity(DialogNumeric.class, pedido).setup().get();
		((EditText) dialogo.findViewById(R.id.editText1)).setText("120");
		shadowOf(pantalla).receiveResult(pedido, Activity.RESULT_OK, guarda(dialogo));
		controlador.resume();
		assertEquals("Avisar al pasarse en 120 Km/h", texto(pantalla, R.id.tAvisarPorEncima));
		// The returned value is shown and also stored in preferences.
		assertEquals(120, preferencias().getInt("velocidadCruceroLimiteSuperior", 0));

		// Por debajo: con los botones
		pulsa(pantalla, R.id.tAvisarPorDebajo);
		pedido = shadowOf(pantalla).getNextStartedActivityForResult().intent;
		dialogo = Robolectric.buildActivity(DialogNumeric.class, pedido).setup().get();
		// Two + presses give 5, so the lower margin opened at 3.
		pulsa(dialogo, R.id.buttonMore1, R.id.buttonMore1);
		shadowOf(pantalla).receiveResult(pedido, Activity.RESULT_OK, guarda(dialogo));
		assertEquals("Avisar al quedarse corto en 5 Km/h", texto(pantalla, R.id.tAvisarPorDebajo));
		assertEquals(5, preferencias().getInt("velocidadCruceroLimiteInferior", 0));
		// Setting the lower margin leaves the upper one unchanged.
		assertEquals("Avisar al pasarse en 120 Km/h", texto(pantalla, R.id.tAvisarPorEncima));

		// Silenciar los cambios de marcha en crucero: marcado por defecto
		CheckBox silencio = (CheckBox) pantalla.findViewById(R.id.checkSilenciarCambiosMarcha);
		// The gear-change silence checkbox starts checked, and unchecking it stores false right
		// away.
		assertTrue(silencio.isChecked());
		silencio.performClick();
		assertFalse(preferencias().getBoolean("silencioCambioMarchaVelocidadCrucero", true));
	}
}
