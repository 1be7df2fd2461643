package com.zalrilix.aroecar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ArranqueTest extends PruebaBase {

	@Test
	public void primerArranque() throws Exception {
		AroeCarActivity pantalla = abrePrincipal().get();
		assertEquals("Vehículo activado: Vehiculo Nuevo", ShadowToast.getTextOfLatestToast());
	}
}
