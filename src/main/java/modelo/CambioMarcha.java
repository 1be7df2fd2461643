package modelo;

/**
 * Un cambio de marcha de un vehiculo: la marcha y la velocidad minima (km/h) desde la que se
 * aconseja.
 */
public class CambioMarcha {

	int idCambioMarcha = -1;
	int marcha;
	int velocidad;

	public int getIdCambioMarcha() {
		return idCambioMarcha;
	}
	public void setIdCambioMarcha(int idCambioMarcha) {
		this.idCambioMarcha = idCambioMarcha;
	}
	public int getMarcha() {
		return marcha;
	}
	public void setMarcha(int marcha) {
		this.marcha = marcha;
	}
	public int getVelocidad() {
		return velocidad;
	}
	public void setVelocidad(int velocidad) {
		this.velocidad = velocidad;
	}
}
