// Sustituto del ayudante de compras en la app (in-app billing): una compra.
package com.zalrilix.aroecar.util;

public class Purchase {

	String sku;
	String developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
