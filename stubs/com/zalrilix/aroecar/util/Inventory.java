// Sustituto del ayudante de compras en la app (in-app billing): el inventario. Solo tiene las
// compras que una prueba pone con anadirCompraDePrueba; la app no la llama.
package com.zalrilix.aroecar.util;

import java.util.HashMap;

public class Inventory {

	private static HashMap<String, Purchase> comprasDePrueba = new HashMap<String, Purchase>();

	private HashMap<String, Purchase> compras = new HashMap<String, Purchase>(comprasDePrueba);

	public Purchase getPurchase(String sku) {
		return compras.get(sku);
	}

	/**
	 * Solo para pruebas: los inventarios que se creen despues tendran esta compra.
	 */
	public static void anadirCompraDePrueba(Purchase compra) {
		comprasDePrueba.put(compra.getSku(), compra);
	}

	/**
	 * Solo para pruebas: quita las compras puestas con anadirCompraDePrueba.
	 */
	public static void borrarComprasDePrueba() {
		comprasDePrueba.clear();
	}
}
