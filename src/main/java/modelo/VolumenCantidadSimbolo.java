package modelo;

/**
 * Un volumen ya convertido a la unidad que se muestra, con su simbolo.
 */
public class VolumenCantidadSimbolo {

	double cantidad;
	String simbolo;

	public VolumenCantidadSimbolo(double cantidad, String simbolo) {
		this.cantidad = cantidad;
		this.simbolo = simbolo;
	}

	public double getCantidad() {
		return cantidad;
	}

	public String getSimbolo() {
		return simbolo;
	}
}
