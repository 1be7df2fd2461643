/*
 * Runs the driving screen under Robolectric, feeding it GPS fixes through the shadow
 * LocationManager and reading back its texts, icons, toasts, sounds and speech. Changes another
 * screen would make, such as alarms or vehicle mileage, go through a separate Controlador while
 * the screen is paused. The screen is then resumed so it rereads them. Stored trips are read the
 * same way, with that Controlador shut down after use. A test opened with abre() is paused after
 * it ends through the shared field, while the trip test pauses its own screen.
 */
package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.SystemClock;

import controlador.Controlador;

import java.time.Duration;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;

import modelo.AlarmaDuracion;
import modelo.AlarmaRevision;
import modelo.AlarmaVelocidad;
import modelo.CategoriaConversador;
import modelo.Recorrido;
import modelo.Vehiculo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * La pantalla de conduccion (AroeCarActivity): arranque, fijos del GPS, alarmas, velocidad de crucero
 * y recorridos, que se guardan al dejarla y el menu empieza de nuevo.
 */
public class PantallaPrincipalTest extends PruebaBase {

	ActivityController<AroeCarActivity> principal;

	// En pausa al acabar: asi sus hilos de espera no llegan a la prueba siguiente
	ActivityController<AroeCarActivity> abre() {
		return principal = abrePrincipal();
	}

	@After
	public void dejaLaPantalla() {
		// This is null when a test used abrePrincipal directly, as the trip test does.
		if (principal != null) {
			principal.pause();
		}
	}

	@Before
	public void sinRss() {
		// La categoria RSS apagada: la pantalla no descarga noticias de fuera
		preferencias().edit().putBoolean("categoria" + CategoriaConversador.ID_CATEGORIA_RSS, false).commit();
	}

	// Un fijo del GPS un segundo despues del anterior, en esa latitud y velocidad (m/s)
	static void fijo(Activity pantalla, double lat, float velocidad) {
		// One second passes on the shadow clock per fix, so a speed in m/s maps to km/h times 3.6:
		// 10 m/s is 36 km/h and 25 m/s is 90 km/h.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		Location punto = new Location(LocationManager.GPS_PROVIDER);
		punto.setLatitude(lat);
		punto.setLongitude(-3.0);
		punto.setSpeed(velocidad);
		punto.setAccuracy(5);
		punto.setTime(System.currentTimeMillis());
		// Both timestamps are taken after the clock advance, so each fix is one second newer than
		// the last.
		punto.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) pantalla.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(punto);
		// Runs what the delivered fix posted to the main looper before the caller checks the
		// views.
		ShadowLooper.idleMainLooper();
	}

	static String marcha(Activity pantalla) {
		// Gives "old>new" while the previous gear is shown, otherwise only the new gear.
		return (visible(pantalla, R.id.tMarchaAnterior) ? texto(pantalla, R.id.tMarchaAnterior) + ">" : "")
				+ texto(pantalla, R.id.tMarchaNueva);
	}

	static ShadowSoundPool sonidos(AroeCarActivity pantalla) {
		// The SoundPool is the screen's private field soundPool, read by reflection.
		return shadowOf((SoundPool) ReflectionHelpers.getField(pantalla, "soundPool"));
	}

	static String dicho() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	@Test
	public void primerArranqueGuardaVehiculoPorDefecto() throws Exception {
		AroeCarActivity pantalla = abre().get();
		int id = preferencias().getInt("idVehiculoActivo", -1);
		// A new Controlador reads back the vehicle whose id the first start stored as
		// idVehiculoActivo.
		assertEquals("Vehiculo Nuevo", new Controlador(pantalla, id).ObtenerVehiculo(id).getNombre());
		assertFalse(preferencias().getString("tokenGuardado", "").isEmpty());
		assertEquals("Vehículo activado: Vehiculo Nuevo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinTarjetaSoloAvisa() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AroeCarActivity pantalla = abre().get();
		assertEquals(pantalla.getString(R.string.necesarioSD), ShadowToast.getTextOfLatestToast());
		// Without storage, the start shows exactly one toast and saves no token.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(preferencias().contains("tokenGuardado"));
	}

	@Test
	public void conduceConFijosDelGps() throws Exception {
		preferencias().edit().putInt("posicionDistanciaActivo", Utilidades.DISTANCIA_MILLAS).commit();
		AroeCarActivity pantalla = abre().get();
		assertEquals("mi", texto(pantalla, R.id.unidad_marcador_abajo));

		fijo(pantalla, 40.0, 10f);
		// 10 m/s is 36 km/h.
		assertEquals("36", texto(pantalla, R.id.tVelocidad));
		assertEquals("1>2", marcha(pantalla));
		assertTrue(visible(pantalla, R.id.iconLock));
		// 4,44 km por carretera (4 L/100 km, 1,354 el litro)
		fijo(pantalla, 40.04, 25f);
		// 4441 m at 4 L/100 km use 0.178 L, which is 0.24 at 1.354 each; 4441 m are 2.76 mi, shown
		// as 2.7.
		assertEquals("0.24", texto(pantalla, R.id.marcador_izq));
		assertEquals("4.0", texto(pantalla, R.id.marcador_der));
		assertEquals("2.7", texto(pantalla, R.id.marcador_abajo));
		assertEquals("2>4", marcha(pantalla));
		// y 3,33 km en ciudad (6,4 L/100 km)
		fijo(pantalla, 40.07, 10f);
		// Adding 3331 m at 6.4 L/100 km (0.213 L) gives 0.391 L over 7.77 km. That is 0.529 shown
		// as 0.52, 5.028 L/100km shown as 5.02, and 4.83 mi shown as 4.8.
		assertEquals("0.52", texto(pantalla, R.id.marcador_izq));
		assertEquals("5.02", texto(pantalla, R.id.marcador_der));
		assertEquals("4.8", texto(pantalla, R.id.marcador_abajo));
		assertEquals("4>2", marcha(pantalla));

		// despacio y sin fijos: parado
		fijo(pantalla, 40.0701, 2f);
		// 2 m/s is 7.2 km/h. No further fix follows, so the test waits for the screen to show 0 by
		// itself.
		espera(() -> texto(pantalla, R.id.tVelocidad).equals("0"));
		assertEquals("0", texto(pantalla, R.id.tVelocidad));
		assertFalse(visible(pantalla, R.id.iconLock));
		// deprisa y sin fijos: sin senial
		fijo(pantalla, 40.0702, 20f);
		// At 20 m/s (72 km/h), the lack of further fixes is shown as lost signal instead.
		espera(() -> texto(pantalla, R.id.tVelocidad).equals("--"));
		assertEquals("--", texto(pantalla, R.id.tVelocidad));
		assertEquals(pantalla.getString(R.string.noHaySenialGps), ShadowToast.getTextOfLatestToast());
	}

	// Como otra pantalla con la de conduccion en pausa: su Controlador, el cambio y apagaSistema al salir
	static void desdeOtraPantalla(ActivityController<AroeCarActivity> principal, Consumer<Controlador> cambio) throws Exception {
		// Pausing first mirrors another screen opening, and the resume after apagaSistema is when
		// the screen picks up the change.
		principal.pause();
		Controlador controlador = new Controlador(principal.get(), preferencias().getInt("idVehiculoActivo", -1));
		cambio.accept(controlador);
		controlador.apagaSistema(false);
		principal.resume();
	}

	// Una alarma de revision del vehiculo activo, con fecha a tantos dias de hoy
	static AlarmaRevision revision(Controlador controlador, int km, int dias, int tipoAviso) {
		GregorianCalendar fecha = new GregorianCalendar();
		fecha.add(GregorianCalendar.DAY_OF_MONTH, dias);
		Vehiculo vehiculo = controlador.ObtenerVehiculo(preferencias().getInt("idVehiculoActivo", -1));
		// The alarm has id -1 and state ACTIVADA, and its vehicle is read from the active id.
		return new AlarmaRevision(-1, "Revision", "", km, fecha, tipoAviso, AlarmaRevision.ESTADO_ACTIVADA, vehiculo);
	}

	@Test
	public void alarmasEnPantalla() throws Exception {
		ActivityController<AroeCarActivity> principal = abre();
		AroeCarActivity pantalla = principal.get();
		desdeOtraPantalla(principal, controlador -> {
			AlarmaVelocidad velocidad = new AlarmaVelocidad();
			velocidad.setVelocidad(80);
			controlador.introduceAlarmaVelocidad(velocidad);
			AlarmaDuracion duracion = new AlarmaDuracion();
			duracion.setDuracionMinutos(0);
			controlador.introduceAlarmaDuracion(duracion);
			// Dated 30 days ahead, so there is no repair icon yet.
			controlador.introduceAlarmaRevision(revision(controlador, 0, 30, AlarmaRevision.TIPO_FECHA));
		});
		assertFalse(visible(pantalla, R.id.alarmRepair));

		// 22 m/s is 79.2 km/h, not over 80; 23 and 25 m/s are 82.8 and 90 km/h.
		fijo(pantalla, 40.0, 22f);
		assertFalse(visible(pantalla, R.id.alarmSpeed));
		fijo(pantalla, 40.01, 23f);
		fijo(pantalla, 40.02, 25f);
		assertTrue(visible(pantalla, R.id.alarmSpeed));
		// Only one playback of the speed alarm sound across both fixes over 80.
		assertEquals(1, sonidos(pantalla).getResourcePlaybacks(R.raw.alarma_velocidad2).size());
		// 20 m/s is 72 km/h, back under the limit.
		fijo(pantalla, 40.03, 20f);
		assertFalse(visible(pantalla, R.id.alarmSpeed));
		assertFalse(visible(pantalla, R.id.alarmDuration));
		// pasado un minuto, con la alarma de 0 minutos
		Thread.sleep(60500);
		fijo(pantalla, 40.04, 20f);
		assertTrue(visible(pantalla, R.id.alarmDuration));

		desdeOtraPantalla(principal, controlador ->
				controlador.introduceAlarmaRevision(revision(controlador, 0, -1, AlarmaRevision.TIPO_FECHA)));
		assertTrue(visible(pantalla, R.id.alarmRepair));
	}

	@Test
	public void alarmaRevisionPorKilometros() throws Exception {
		ActivityController<AroeCarActivity> principal = abre();
		AroeCarActivity pantalla = principal.get();
		desdeOtraPantalla(principal, controlador -> {
			AlarmaRevision alarma = revision(controlador, 15000, 0, AlarmaRevision.TIPO_DISTANCIA);
			// One kilometre short of the alarm's 15000.
			alarma.getVehiculo().setKilometros(14999);
			controlador.ModificaVehiculo(alarma.getVehiculo());
			controlador.introduceAlarmaRevision(alarma);
		});
		assertFalse(visible(pantalla, R.id.alarmRepair));
		// un kilometro mas y, al volver a la pantalla, revision
		fijo(pantalla, 40.0, 25f);
		// 0.01 degrees of latitude is about 1.1 km, enough to reach 15000.
		fijo(pantalla, 40.01, 25f);
		// The repair icon is checked only after a pause and resume.
		principal.pause().resume();
		assertTrue(visible(pantalla, R.id.alarmRepair));
	}

	@Test
	public void velocidadDeCrucero() throws Exception {
		AroeCarActivity pantalla = abre().get();
		pantalla.findViewById(R.id.layoutGeneral).performLongClick();
		// While stopped, the long press only warns.
		assertEquals(pantalla.getString(R.string.paradoActivarCrucero), ShadowToast.getTextOfLatestToast());
		assertFalse(visible(pantalla, R.id.layoutIconoCrucero));

		fijo(pantalla, 40.0, 25f);
		pantalla.findViewById(R.id.layoutGeneral).performLongClick();
		assertTrue(visible(pantalla, R.id.layoutIconoCrucero));
		// Cruise speed takes the current 90 km/h.
		assertEquals("90", texto(pantalla, R.id.tVelocidadCrucero));
		assertEquals(pantalla.getString(R.string.velocidadCruceroActivada) + " 90", dicho());
		// 27 m/s is 97.2 km/h, over 90, so the slow-down icon and the high-speed sound appear.
		fijo(pantalla, 40.02, 27f);
		assertTrue(visible(pantalla, R.id.ic_decelera));
		assertTrue(sonidos(pantalla).wasResourcePlayed(R.raw.crucero_velocidad_alta));
		// 22 m/s is 79.2 km/h, under 90.
		fijo(pantalla, 40.03, 22f);
		assertTrue(visible(pantalla, R.id.ic_acelera));
		assertFalse(visible(pantalla, R.id.ic_decelera));

		// en marcha la pantalla esta bloqueada: el toque no abre el menu
		shadowOf(pantalla).clearNextStartedActivities();
		pantalla.findViewById(R.id.layoutGeneral).performClick();
		assertNull(shadowOf(pantalla).getNextStartedActivity());
		// The tap instead turns cruise control off, which is announced by speech.
		assertFalse(visible(pantalla, R.id.layoutIconoCrucero));
		assertFalse(visible(pantalla, R.id.ic_acelera));
		assertEquals(pantalla.getString(R.string.velocidadCruceroDesactivada), dicho());
	}

	@Test
	public void bandaYSilencioDeCruceroGuardados() throws Exception {
		// como los guarda PantallaVelocidadCrucero: +5 km/h y cambios de marcha con sonido
		preferencias().edit().putInt("velocidadCruceroLimiteSuperior", 5)
				.putBoolean("silencioCambioMarchaVelocidadCrucero", false).commit();
		AroeCarActivity pantalla = abre().get();
		fijo(pantalla, 40.0, 25f);
		pantalla.findViewById(R.id.layoutGeneral).performLongClick();
		// Cleared so only sounds after activation count.
		sonidos(pantalla).clearPlayed();
		// 95 sigue en la banda; a 100 pasa de ella y sube a 5a, que suena
		fijo(pantalla, 40.01, 26.4f);
		assertFalse(visible(pantalla, R.id.ic_decelera));
		fijo(pantalla, 40.02, 27.8f);
		assertTrue(visible(pantalla, R.id.ic_decelera));
		assertEquals("4>5", marcha(pantalla));
		assertTrue(sonidos(pantalla).wasResourcePlayed(R.raw.marcha_up));
	}

	// Los recorridos leidos como otra pantalla: su Controlador, y apagaSistema al salir
	static List<Recorrido> recorridos(AroeCarActivity pantalla) throws Exception {
		Controlador controlador = new Controlador(pantalla, preferencias().getInt("idVehiculoActivo", -1));
		List<Recorrido> recorridos = controlador.ObtenerRecorridos();
		// Sorted by id, so index 0 is the oldest trip.
		recorridos.sort(Comparator.comparingInt(Recorrido::getIdRecorrido));
		controlador.apagaSistema(false);
		return recorridos;
	}

	@Test
	public void dejarLaPantallaGuardaElRecorridoYElMenuEmpiezaOtro() throws Exception {
		// sin abre(): acaba en pausa
		ActivityController<AroeCarActivity> principal = abrePrincipal();
		AroeCarActivity pantalla = principal.get();
		fijo(pantalla, 40.0, 3f);
		// 4,44 km a 90 (carretera, 4a) y 3,33 km hasta pararse (ciudad, 1a)
		fijo(pantalla, 40.04, 25f);
		fijo(pantalla, 40.07, 2f);
		espera(() -> texto(pantalla, R.id.tVelocidad).equals("0"));
		// Real time spent stopped, so the trip records at least one stopped second.
		Thread.sleep(1500);
		// parado la pantalla no esta bloqueada: un toque abre el menu
		shadowOf(pantalla).clearNextStartedActivities();
		pantalla.findViewById(R.id.layoutGeneral).performClick();
		Intent menu = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(PantallaMenu.class.getName(), menu.getComponent().getClassName());
		principal.pause();

		List<Recorrido> recorridos = recorridos(pantalla);
		assertEquals(1, recorridos.size());
		Recorrido primero = recorridos.get(0);
		// Within 5 m of what the 0.04 and 0.03 degree latitude steps give.
		assertEquals(4441, primero.getMetrosRecorridosExtraurbanos(), 5);
		assertEquals(3331, primero.getMetrosRecorridosUrbanos(), 5);
		assertEquals(90, primero.getVelocidadMaxima());
		assertEquals(2, primero.getNumeroCambiosMarcha());
		assertTrue(primero.getDuracionSegundosParado() >= 1);
		assertTrue(primero.getDuracionSegundosEnTrayectoria() >= 5);

		// The captured Intent opens the menu the tap asked for.
		ActivityController<PantallaMenu> pantallaMenu = Robolectric.buildActivity(PantallaMenu.class, menu).setup();
		ShadowLooper.idleMainLooper();
		pantallaMenu.get().findViewById(R.id.layoutNuevoRecorrido).performClick();
		Intent vuelta = shadowOf(pantallaMenu.get()).getNextStartedActivity();
		assertEquals(AroeCarActivity.class.getName(), vuelta.getComponent().getClassName());
		pantallaMenu.pause();
		// Choosing a new trip and leaving the menu store a second trip.
		assertEquals(2, recorridos(pantalla).size());

		// de vuelta a la pantalla de conduccion, lo recorrido va al nuevo
		principal.resume();
		// Two fixes 0.01 degrees apart at 10 m/s give about 1112 m of city driving.
		fijo(pantalla, 40.1, 10f);
		fijo(pantalla, 40.11, 10f);
		principal.pause();
		recorridos = recorridos(pantalla);
		assertEquals(2, recorridos.size());
		assertEquals(3331, recorridos.get(0).getMetrosRecorridosUrbanos(), 5);
		// The new distance goes to the second trip, while the first keeps its 3331 m.
		assertEquals(1112, recorridos.get(1).getMetrosRecorridosUrbanos(), 5);
	}
}
