/*
 * Describes one vehicle: name, plate, fuel price, odometer in metres, a list of gear changes, and
 * urban and extra-urban consumption. Each consumption is stored twice, as entered and as the
 * result of Utilidades.getLitrosAlos100km for the active consumption position. The constructor and
 * the two consumption setters compute both values together, and Recorrido reads the derived values
 * when it totals litres.
 */
package modelo;

import com.zalrilix.aroecar.Utilidades;

import java.util.LinkedList;
import java.util.List;

public class Vehiculo {

	
	/**
	 * The constructor turns entry i into gear i+1, so gear 1 starts at 0 and gear 5 at 100.
	 */
	Integer[] marchasDefecto = new Integer[] {0,15,40,80,100}; //indica la velocidad minima para cada marcha
	
	/**
	 * Both start at -1, but the constructor always replaces them with derived values.
	 */
	Float consumoUrbanoLitrosALos100			= -1f;
	Float consumoExtraurbanoLitrosALos100		= -1f;
	
	int idVehiculo 				    			= -1;
	String nombre 					    		= "Vehiculo Nuevo";
	String matricula							= "9999-BBB";
	
	Float	consumoUrbano			    		= 6.4f;
	Float	consumoExtraurbano		    		= 4.0f;
	
	Float precioCarburante						= 1.354f; //precio del carburante
	
	/**
	 * The odometer is held in metres; setKilometros and getKilometros convert at 1000 metres per
	 * kilometre.
	 */
	double metrosVehiculo 							= 0; //metros del vehiculo
	
	
	
	List<CambioMarcha> cambioMarchas		    = new LinkedList<CambioMarcha>();
	
	
	
	public Vehiculo(int posicionConsumoActivo) {
		super();
		
		
		// Builds the default gear list first, then derives litres per 100 km for both default
		// consumptions.
		for (int i = 0; i < marchasDefecto.length; i++) {
			
			CambioMarcha cm = new CambioMarcha();
			cm.setMarcha(i+1);
			cm.setVelocidad(marchasDefecto[i]);
			getCambioMarchas().add(cm);
			
		}
		
		
		//inicializamos el consumo en litros a los 100 km
		consumoUrbanoLitrosALos100			= Utilidades.getLitrosAlos100km(consumoUrbano,Byte.parseByte(posicionConsumoActivo+""));
		// The int position is turned into a byte through its text form, which throws
		// NumberFormatException for values outside -128 to 127.
		consumoExtraurbanoLitrosALos100		= Utilidades.getLitrosAlos100km(consumoExtraurbano, Byte.parseByte(posicionConsumoActivo+""));
		
		
		
	}

	
	
	
	
	public int getIdVehiculo() {
		return idVehiculo;
	}
	public void setIdVehiculo(int idVehiculo) {
		this.idVehiculo = idVehiculo;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public double getMetrosVehiculo() {
		return metrosVehiculo;
	}




	public void setMetrosVehiculo(double metrosVehiculo) {
		this.metrosVehiculo = metrosVehiculo;
	}




	public String getMatricula() {
		return matricula;
	}

	
	public void setKilometros(int kilometros)
	{
		// Multiplying by 1000.0 works in double, so large kilometre counts do not overflow int.
		this.metrosVehiculo = kilometros*1000.0;
		
	}
	
	public int getKilometros()
	{
		// Truncates toward zero, so 12,999 metres reads as 12 km.
		return (int) (metrosVehiculo / 1000);
	}
	
	
	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}
	public Float getConsumoUrbano() {
		return consumoUrbano;
	}
	public Float getConsumoExtraurbano() {
		return consumoExtraurbano;
	}
	
	public Float getConsumoExtraurbanoLitrosPor100Km() {
		return consumoExtraurbanoLitrosALos100;
	}
	
	/**
	 * Keeps the entered value and its litres-per-100-km form in step; assigning the field any
	 * other way would leave the derived value stale.
	 */
	public void setConsumoUrbano(Float consumoUrbano,int posicionConsumoActivo) {
		this.consumoUrbano 				= consumoUrbano;	
		consumoUrbanoLitrosALos100		=  Utilidades.getLitrosAlos100km(consumoUrbano,Byte.parseByte(posicionConsumoActivo+""));
	
	}
	
	public Float getConsumoUrbanoLitrosPor100Km() {
		return consumoUrbanoLitrosALos100;
	}
	
	public void setConsumoExtraurbano(Float consumoExtraurbano,int posicionConsumoActivo) {
		this.consumoExtraurbano = consumoExtraurbano;
		consumoExtraurbanoLitrosALos100 = Utilidades.getLitrosAlos100km(consumoExtraurbano, Byte.parseByte(posicionConsumoActivo+""));
	}
	
	
	public List<CambioMarcha> getCambioMarchas() {
		return cambioMarchas;
	}
	public void setCambioMarchas(List<CambioMarcha> cambioMarchas) {
		this.cambioMarchas = cambioMarchas;
	}

	public Float getPrecioCarburante() {
		return precioCarburante;
	}

	public void setPrecioCarburante(Float precioCarburante) {
		this.precioCarburante = precioCarburante;
	}

	
	
	
	
}
