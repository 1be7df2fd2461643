/*
 * Round-trips trips and alarms through a Controlador built by VehiculosTest.controlador(). A
 * vehicle is inserted first so that records can point to its id. The tests check that trip fields
 * survive storage and that deleting the vehicle leaves its trip without one. They also check that
 * saving the current trip twice keeps a single row, and that each alarm type's id lookup ignores
 * other types.
 */
package com.zalrilix.aroecar;

import static com.zalrilix.aroecar.VehiculosTest.controlador;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import controlador.Controlador;

import java.util.GregorianCalendar;
import java.util.List;

import modelo.AlarmaDuracion;
import modelo.AlarmaRevision;
import modelo.AlarmaVelocidad;
import modelo.Recorrido;
import modelo.Vehiculo;

import org.junit.Test;

/** Recorridos y alarmas guardados y leidos de nuevo a traves del Controlador. */
public class DaoTest extends PruebaBase {

	@Test
	public void recorridoCompleto() throws Exception {
		Controlador c = controlador();
		Vehiculo coche = new Vehiculo(0);
		// insertaVehiculo returns the new id. It is stored back on the object so that trips and
		// alarms referring to the vehicle match the stored row.
		coche.setIdVehiculo(c.insertaVehiculo(coche));
		Recorrido r = new Recorrido();
		r.setVehiculo(coche);
		// GregorianCalendar months start at zero, so 4 is May. Seconds are included to check that
		// they survive storage.
		r.setFechaFin(new GregorianCalendar(2024, 4, 1, 8, 45, 30));
		r.setVelocidadMedia(57);
		r.setVelocidadMaxima(121);
		r.setNumeroCambiosMarcha(33);
		r.setConsumoMedioLitros100(5.5f);
		c.introduceRecorrido(r);

		// Only one trip was stored, so it is the first in the list.
		Recorrido leido = c.ObtenerRecorridos().get(0);
		assertEquals(r.getFechaFin(), leido.getFechaFin());
		assertEquals(57, leido.getVelocidadMedia());
		assertEquals(121, leido.getVelocidadMaxima());
		assertEquals(33, leido.getNumeroCambiosMarcha());
		assertEquals(5.5f, leido.getConsumoMedioLitros100(), 0);
		// Sin su vehiculo el recorrido queda sin vehiculo; uno no guardado no se modifica
		c.eliminarVehiculo(coche.getIdVehiculo());
		assertNull(c.ObtenerRecorrido(leido.getIdRecorrido()).getVehiculo());
		assertFalse(c.ModificaRecorrido(new Recorrido()));
	}

	@Test
	public void recorridoNuevoGuardadoDosVecesEsUnaFila() throws Exception {
		Controlador c = controlador();
		// The second save updates the same row with the incremented gear-change count, giving one
		// row with a count of 1.
		c.guardaRecorridoActual();
		c.incrementaNumeroCambiosMarcha();
		c.guardaRecorridoActual();
		List<Recorrido> recorridos = c.ObtenerRecorridos();
		assertEquals(1, recorridos.size());
		assertEquals(1, recorridos.get(0).getNumeroCambiosMarcha());
	}

	@Test
	public void alarmasDeCadaTipo() throws Exception {
		Controlador c = controlador();
		Vehiculo coche = new Vehiculo(0);
		coche.setIdVehiculo(c.insertaVehiculo(coche));
		// -1 is passed as the id of alarms that have not been stored yet. The stored ids are read
		// back from the lists.
		c.introduceAlarmaVelocidad(new AlarmaVelocidad(-1, "Ciudad", "Centro", 50));
		c.introduceAlarmaDuracion(new AlarmaDuracion(-1, "Pausa", "", 120));
		// Month 1 is February.
		GregorianCalendar fecha = new GregorianCalendar(2040, 1, 3, 10, 20, 30);
		c.introduceAlarmaRevision(new AlarmaRevision(-1, "ITV", "Anual", 90000, fecha,
				AlarmaRevision.TIPO_FECHA, AlarmaRevision.ESTADO_HA_SALTADO, coche));
		// Type 0, state 0 and no vehicle are allowed. The alarm is read back with a null vehicle.
		c.introduceAlarmaRevision(new AlarmaRevision(-1, "Ruedas", "", 60000, fecha, 0, 0, null));

		assertEquals("Centro", c.getAlarmasVelocidad().get(0).getDescripcion());
		int idPausa = c.getAlarmasDuracion().get(0).getIdAlarma();
		List<AlarmaRevision> revisiones = c.getAlarmasRevision();
		AlarmaRevision itv = revisiones.get(0);
		assertEquals(fecha, itv.getFecha());
		assertEquals(AlarmaRevision.TIPO_FECHA, itv.getTipoAviso());
		assertEquals(AlarmaRevision.ESTADO_HA_SALTADO, itv.getEstado());
		assertEquals(coche.getIdVehiculo(), itv.getVehiculo().getIdVehiculo());
		assertNull(revisiones.get(1).getVehiculo());
		// Cada busqueda por id solo encuentra alarmas de su tipo
		assertNull(c.ObtenerAlarmaVelocidad(idPausa));
		assertNull(c.ObtenerAlarmaDuracion(itv.getIdAlarma()));

		itv.setEstado(AlarmaRevision.ESTADO_REVISADA);
		assertTrue(c.modificaAlarmaRevision(itv));
		assertEquals(AlarmaRevision.ESTADO_REVISADA, c.ObtenerAlarmaRevision(itv.getIdAlarma()).getEstado());
		// The same eliminarAlarma call removes both a duration alarm and a service alarm.
		// Afterwards only the "Ruedas" service alarm remains.
		c.eliminarAlarma(idPausa);
		c.eliminarAlarma(itv.getIdAlarma());
		assertEquals(0, c.getAlarmasDuracion().size());
		assertEquals("Ruedas", c.getAlarmasRevision().get(0).getTitulo());
	}
}
