/*
 * Holds the data of one car trip: start and end streets, coordinates and times, seconds moving and
 * stopped, urban and extra-urban metres, speeds, gear changes and the Vehiculo used. Besides plain
 * accessors it derives totals. Distance and duration are sums of their two parts, litres come from
 * the metres in each zone and the vehicle's per-100-km figures, and cost per 100 distance units
 * comes from a total cost passed in. The litre figure reads the vehicle at call time, so the
 * vehicle and both metre fields must be set before calling it.
 */
package modelo;

import android.app.Activity;

import com.zalrilix.aroecar.Utilidades;

import java.util.GregorianCalendar;

public class Recorrido {

	
	
	/**
	 * Stays -1 until setIdRecorrido assigns a value.
	 */
	int idRecorrido 					 = -1;
	
	String calleInicio 					 = "";
	String calleFin 					 = "";
	
	Double latInicio 					 = 0.0;
	Double lonInicio 					 = 0.0;
	Double latFin 						 = 0.0;
	Double lonFin 						 = 0.0;
	
	/**
	 * Both calendars start at the moment the trip object is created; the getters hand out these
	 * same objects, so changing a returned calendar changes the trip.
	 */
	GregorianCalendar fechaInicio 		 = new GregorianCalendar();	
	GregorianCalendar fechaFin 		     = new GregorianCalendar();
	
	int duracionSegundosEnTrayectoria    = 0; //duracion del recorrido en segundos (tiempo que dura un recorrido en coche sin tener en cuenta las paradas)
	/**
	 * Seconds spent stopped, which getDuracionTotalSegundos adds to the moving seconds.
	 */
	int duracionSegundosParado           = 0;
	
	float consumoMedioLitros100	 		 = 0; //consumo medio del vehiculo en litros a los 100 km
	
	Vehiculo vehiculo			 	 	 = null;
	
	/**
	 * Distance is kept split by zone because each zone uses its own consumption rate in
	 * getConsumoTotalLitros.
	 */
	double metrosRecorridosUrbanos			 	= 0;
	double metrosRecorridosExtraurbanos			 = 0;

	
	int velocidadMedia               	 = 0;
	int velocidadMaxima              	 = 0;
	
	int numeroCambiosMarcha          	 = 0;
	
	GregorianCalendar fechaGuardado      = new GregorianCalendar();
	
	String titulo 						 = "";
	String comentarios 					 = "";
	
		
	
	
	
	
	
	public double getMetrosRecorridosUrbanos() {
		return metrosRecorridosUrbanos;
	}

	public void setMetrosRecorridosUrbanos(double metrosRecorridosUrbanos) {
		this.metrosRecorridosUrbanos = metrosRecorridosUrbanos;
	}


	public double getMetrosRecorridosExtraurbanos() {
		return metrosRecorridosExtraurbanos;
	}

	
	public void setConsumoMedioLitros100(float consumoMedioLitros100) {
		this.consumoMedioLitros100 = consumoMedioLitros100;
	}
	
	
	
	/**
	 * For each zone, multiplies the vehicle's litres per 100 km by the kilometres in that zone and
	 * divides by 100, then adds the two results. For example, 6.4 L/100 km over 12,500 urban
	 * metres gives 6.4 * 12.5 / 100 = 0.8 litres. With no vehicle set it returns 0.
	 */
	public double getConsumoTotalLitros(Activity ac)
	{
		double consumo = 0;
		Vehiculo v = getVehiculo();
		if(v != null)
		{
			Double kmEnUrbano = getMetrosRecorridosUrbanos() / 1000;
			consumo+=((v.getConsumoUrbanoLitrosPor100Km() * kmEnUrbano)/100);
			
			Double kmEnExtraurbano = getMetrosRecorridosExtraurbanos() / 1000;
			consumo+=((v.getConsumoExtraurbanoLitrosPor100Km() * kmEnExtraurbano)/100);
		
		}
		return consumo;
	}
	
	public String getTitulo() {
		return titulo;
	}
	
	
	
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getComentarios() {
		return comentarios;
	}

	public void setComentarios(String comentarios) {
		this.comentarios = comentarios;
	}

	public void setMetrosRecorridosExtraurbanos(double metrosRecorridosExtraurbanos) {
		this.metrosRecorridosExtraurbanos = metrosRecorridosExtraurbanos;
	}

	
	/**
	 * Total metres are the extra-urban plus the urban metres; getConsumoMedioMoneda divides this
	 * by 1000 to get kilometres.
	 */
	public double getMetrosRecorridosTotal() {
		return (getMetrosRecorridosExtraurbanos() + getMetrosRecorridosUrbanos());
	}

	
	public int getVelocidadMedia() {
		return velocidadMedia;
	}

	/**
	 * Total duration is the moving seconds plus the stopped seconds.
	 */
	public int getDuracionTotalSegundos()
	{
		return getDuracionSegundosEnTrayectoria() + getDuracionSegundosParado();
		
	}
	
	
	public void setVelocidadMedia(int velocidadMedia) {
		this.velocidadMedia = velocidadMedia;
	}

	public int getVelocidadMaxima() {
		return velocidadMaxima;
	}

	public GregorianCalendar getFechaGuardado() {
		return fechaGuardado;
	}

	public void setFechaGuardado(GregorianCalendar fechaGuardado) {
		this.fechaGuardado = fechaGuardado;
	}

	public void setVelocidadMaxima(int velocidadMaxima) {
		this.velocidadMaxima = velocidadMaxima;
	}

	public int getNumeroCambiosMarcha() {
		return numeroCambiosMarcha;
	}

	public void setNumeroCambiosMarcha(int numeroCambiosMarcha) {
		this.numeroCambiosMarcha = numeroCambiosMarcha;
	}
	
	public int getIdRecorrido() {
		return idRecorrido;
	}
	
	public void setIdRecorrido(int idRecorrido) {
		this.idRecorrido = idRecorrido;
	}

	public String getCalleInicio() {
		return calleInicio;
	}
	public void setCalleInicio(String calleInicio) {
		this.calleInicio = calleInicio;
	}
	public String getCalleFin() {
		return calleFin;
	}
	public void setCalleFin(String calleFin) {
		this.calleFin = calleFin;
	}
	public Double getLatInicio() {
		return latInicio;
	}
	public void setLatInicio(Double latInicio) {
		this.latInicio = latInicio;
	}
	public Double getLonInicio() {
		return lonInicio;
	}
	public void setLonInicio(Double lonInicio) {
		this.lonInicio = lonInicio;
	}
	public Double getLatFin() {
		return latFin;
	}
	public void setLatFin(Double latFin) {
		this.latFin = latFin;
	}
	public Double getLonFin() {
		return lonFin;
	}
	public void setLonFin(Double lonFin) {
		this.lonFin = lonFin;
	}
	public GregorianCalendar getFechaInicio() {
		return fechaInicio;
	}
	public void setFechaInicio(GregorianCalendar fechaInicio) {
		this.fechaInicio = fechaInicio;
	}
	public GregorianCalendar getFechaFin() {
		return fechaFin;
	}
	public void setFechaFin(GregorianCalendar fechaFin) {
		this.fechaFin = fechaFin;
	}
	public int getDuracionSegundosEnTrayectoria() {
		return duracionSegundosEnTrayectoria;
	}
	public void setDuracionSegundosEnTrayectoria(int duracionSegundos) {
		this.duracionSegundosEnTrayectoria = duracionSegundos;
	}
	public int getDuracionSegundosParado() {
		return duracionSegundosParado;
	}
	public void setDuracionSegundosParado(int duracionSegundosParado) {
		this.duracionSegundosParado = duracionSegundosParado;
	}
	public float getConsumoMedioLitros100() {
		return consumoMedioLitros100;
	}

	
	
	/**
	 * Spreads the total cost over 100 distance units. The total kilometres go through
	 * Utilidades.getDistanciaParametro with the active distance position, and 100 * cost is
	 * divided by that result, so a cost of 5 over 50 units gives 10. A cost of zero or less
	 * returns 0 without computing the distance.
	 */
	public float getConsumoMedioMoneda(float consumoTotalEnMoneda, byte posicionDistanciaActivo) {
		float consumo = 0;
		if(consumoTotalEnMoneda>0)
		{
			double kmRecorridos = Utilidades.getDistanciaParametro(getMetrosRecorridosTotal()/1000, posicionDistanciaActivo);
			consumo = (float) ((100*consumoTotalEnMoneda)/kmRecorridos);		
		}
		
		return consumo;
	
		
	}
	public Vehiculo getVehiculo() {
		return vehiculo;
	}
	public void setVehiculo(Vehiculo vehiculo) {
		this.vehiculo = vehiculo;
	}
	

	
}
