package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import modelo.AlarmaDuracion;
import modelo.AlarmaRevision;
import modelo.AlarmaVelocidad;
import modelo.EstadoActual;
import modelo.Modelo;
import modelo.Recorrido;
import modelo.Vehiculo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Las reglas de Modelo: consumo, coste, reparto ciudad/carretera, alarmas y guardado del recorrido.
 */
public class ModeloTest extends PruebaBase {

	Activity actividad;
	Modelo modelo;

	@Before
	public void creaModelo() throws Exception {
		actividad = Robolectric.buildActivity(Activity.class).setup().get();
		modelo = new Modelo(-1, 0, actividad);
	}

	// Un vehiculo guardado con esos consumos (L/100 km) y precio, leido de la base de datos
	Vehiculo vehiculo(String nombre, float urbano, float extraurbano, float precio) {
		Vehiculo vehiculo = new Vehiculo(0);
		vehiculo.setNombre(nombre);
		vehiculo.setConsumoUrbano(urbano, 0);
		vehiculo.setConsumoExtraurbano(extraurbano, 0);
		vehiculo.setPrecioCarburante(precio);
		return modelo.ObtenerVehiculo(modelo.introduceVehiculo(vehiculo), 0);
	}

	void tramo(int kmH, float metros, int posicionConsumo) {
		modelo.modificaEstadoActual(kmH, metros, 0, posicionConsumo, actividad, null, null);
	}

	@Test
	public void consumoYCosteDelTramoUrbanoYExtraurbano() {
		// sin vehiculo no hay coste, consumo ni marcha
		tramo(30, 1000, 0);
		EstadoActual estado = modelo.getEstadoActual();
		assertEquals(-1, estado.getConsumoEuros(), 0);
		assertEquals(-1, estado.getMarchaDeberiaLlevar());

		modelo.comienzaNuevoRecorrido(vehiculo("Coche", 8f, 5f, 1.5f).getIdVehiculo(), 0, actividad);
		// 50 aun es ciudad, 51 ya no: 10 km a 8 L/100 km y 20 km a 5 L/100 km son 1,8 L
		tramo(50, 10000, 0);
		tramo(51, 20000, 0);
		assertEquals(30, estado.getKilometrosRecorridos(), 1e-9);
		assertEquals(6, estado.getConsumoMedioLitrosMostrar(), 1e-5);
		assertEquals(2.7, estado.getConsumoEuros(), 1e-5);
		// en millas por galon US el consumo se muestra en mpg y se paga por galones
		tramo(51, 0, Utilidades.CONSUMO_MILLAS_POR_GALON_US);
		assertEquals(235.21458 / 6, estado.getConsumoMedioLitrosMostrar(), 1e-3);
		assertEquals(1.8 / 3.785411784 * 1.5, estado.getConsumoEuros(), 1e-5);
	}

	@Test
	public void alarmasDeVelocidadYDuracionAlPasarse() {
		AlarmaVelocidad velocidad = new AlarmaVelocidad();
		velocidad.setVelocidad(80);
		assertFalse(modelo.verificaAlarmasVelocidad(80, Arrays.asList(velocidad)));
		assertTrue(modelo.verificaAlarmasVelocidad(81, Arrays.asList(velocidad)));
		AlarmaDuracion duracion = new AlarmaDuracion();
		duracion.setDuracionMinutos(60);
		assertFalse(modelo.verificaAlarmasDuracion(60, Arrays.asList(duracion)));
		assertTrue(modelo.verificaAlarmasDuracion(61, Arrays.asList(duracion)));
	}

	// Una alarma de revision con fecha a tantos dias de hoy; el titulo empieza por el estado esperado
	void revision(String titulo, Vehiculo vehiculo, int km, int dias, int tipo, int estado) {
		GregorianCalendar fecha = new GregorianCalendar();
		fecha.add(GregorianCalendar.DAY_OF_MONTH, dias);
		modelo.introduceAlarmaRevision(new AlarmaRevision(-1, titulo, "", km, fecha, tipo, estado, vehiculo));
	}

	@Test
	public void alarmasDeRevisionPorKilometrosOFecha() {
		Vehiculo vehiculo = vehiculo("Furgoneta", 9f, 7f, 1.4f);
		vehiculo.setKilometros(15000);
		modelo.ModificaVehiculo(vehiculo);
		int activada = AlarmaRevision.ESTADO_ACTIVADA;
		revision("0 km por llegar", vehiculo, 15001, 0, AlarmaRevision.TIPO_DISTANCIA, activada);
		revision("0 fecha por llegar", vehiculo, 0, 1, AlarmaRevision.TIPO_FECHA, activada);
		revision("0 ninguno por llegar", vehiculo, 15001, 1, AlarmaRevision.TIPO_LO_QUE_OCURRA_ANTES, activada);
		revision("2 ya revisada", vehiculo, 100, -1, AlarmaRevision.TIPO_LO_QUE_OCURRA_ANTES, AlarmaRevision.ESTADO_REVISADA);
		revision("0 sin vehiculo", null, 0, -1, AlarmaRevision.TIPO_LO_QUE_OCURRA_ANTES, activada);
		assertFalse(modelo.verificaAlarmasReparacion(0));

		revision("1 km alcanzados", vehiculo, 15000, 30, AlarmaRevision.TIPO_DISTANCIA, activada);
		revision("1 fecha pasada", vehiculo, 0, -1, AlarmaRevision.TIPO_FECHA, activada);
		revision("1 km antes que fecha", vehiculo, 14000, 30, AlarmaRevision.TIPO_LO_QUE_OCURRA_ANTES, activada);
		revision("1 fecha antes que km", vehiculo, 90000, -2, AlarmaRevision.TIPO_LO_QUE_OCURRA_ANTES, activada);
		assertTrue(modelo.verificaAlarmasReparacion(0));
		List<AlarmaRevision> alarmas = modelo.getAlarmasRevision(0);
		assertEquals(9, alarmas.size());
		for (AlarmaRevision alarma : alarmas) {
			assertEquals(alarma.getTitulo(), alarma.getTitulo().charAt(0) - '0', alarma.getEstado());
			modelo.eliminarAlarma(alarma.getIdAlarma());
		}
		// una que ya salto sigue avisando aunque ni los km ni la fecha lleguen
		revision("1 ya saltada", vehiculo, 99999, 30, AlarmaRevision.TIPO_LO_QUE_OCURRA_ANTES, AlarmaRevision.ESTADO_HA_SALTADO);
		assertTrue(modelo.verificaAlarmasReparacion(0));
	}

	@Test
	public void guardarRecorridoYReanudarlo() throws Exception {
		Vehiculo vehiculo = vehiculo("Moto", 5f, 4f, 1.6f);
		modelo.setIdVehiculoActual(vehiculo.getIdVehiculo(), 0, actividad);
		tramo(40, 1500, 0);
		modelo.incrementaSegundosTrayectoria(88);
		modelo.incrementaSegundosParados(10);
		modelo.apagaSistema(true);
		modelo = new Modelo(vehiculo.getIdVehiculo(), 0, actividad);
		// 1500 m en 98 s: 55,1 km/h
		assertEquals(55, modelo.ObtenerRecorrido(1, 0).getVelocidadMedia());

		// se sigue el mismo recorrido, y al vehiculo solo se suman los metros nuevos, una vez
		tramo(90, 500, 0);
		modelo.guardaRecorridoActual();
		modelo.guardaRecorridoActual();
		assertEquals(1, modelo.ObtenerRecorridos(0).size());
		assertEquals(2000, modelo.ObtenerVehiculo(vehiculo.getIdVehiculo(), 0).getMetrosVehiculo(), 1e-9);
	}

	@Test
	public void cambiarElVehiculoDeUnRecorridoAnteriorRecalculaSuConsumo() {
		Vehiculo primero = vehiculo("Primero", 6f, 4f, 1.5f);
		modelo.setIdVehiculoActual(primero.getIdVehiculo(), 0, actividad);
		tramo(40, 10000, 0);
		modelo.comienzaNuevoRecorrido(primero.getIdVehiculo(), 0, actividad);
		tramo(40, 2000, 0);
		modelo.guardaRecorridoActual();

		Recorrido anterior = modelo.ObtenerRecorrido(1, 0);
		assertEquals(6, anterior.getConsumoMedioLitros100(), 1e-5);
		modelo.cambiaVehiculoRecorrido(vehiculo("Segundo", 8f, 5f, 1.5f), anterior, 0, actividad);
		assertEquals(8, modelo.ObtenerRecorrido(1, 0).getConsumoMedioLitros100(), 1e-5);
	}
}
