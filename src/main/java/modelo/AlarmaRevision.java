/*
 * Service-reminder alarm of type TIPO_ALARMA_REVISION. It stores a kilometre figure, a date, a
 * notice mode, a state and an optional vehicle, and overrides the matching base accessors that
 * would otherwise return fixed values. Both constructors fix the type, so setTipo is the only way
 * to change it afterwards.
 */
package modelo;

import java.util.GregorianCalendar;

public class AlarmaRevision extends Alarma 
{
	/**
	 * Values for tipoAviso, which selects whether the alarm is triggered by distance, by date, or
	 * by whichever comes first.
	 */
	public static final int TIPO_DISTANCIA = 0;
	public static final int TIPO_FECHA = 1;
	public static final int TIPO_LO_QUE_OCURRA_ANTES = 2;
	
	int kilometros;
	int tipoAviso;
	GregorianCalendar fecha;
	int estado;
	
	Vehiculo vehiculo;

	/**
	 * Defaults are 200 km, whichever-first mode, the current moment as the date, ESTADO_ACTIVADA,
	 * and no vehicle.
	 */
	public AlarmaRevision()
	{
		super.setTipo(TIPO_ALARMA_REVISION);
		kilometros = 200;
		tipoAviso = TIPO_LO_QUE_OCURRA_ANTES;
		fecha = new GregorianCalendar();
		estado = ESTADO_ACTIVADA;
		vehiculo = null;
	}
	
	public AlarmaRevision( int idAlarma, String titulo, String descripcion, int kilometros, GregorianCalendar fecha, int tipoAviso, int estado, Vehiculo vehiculo)
	{
		super( idAlarma, titulo, descripcion, TIPO_ALARMA_REVISION);
		
		this.kilometros = kilometros;
		this.fecha = fecha;
		this.tipoAviso = tipoAviso;
		this.estado = estado;
		this.vehiculo = vehiculo;
	}
	
	public int getKilometros()
	{
		return kilometros;
	}
	
	public void setKilometros( int kilometros)
	{
		this.kilometros = kilometros;
	}
	
	public GregorianCalendar getFecha()
	{
		return fecha;
	}
	
	public void setFecha( GregorianCalendar fecha)
	{
		this.fecha = fecha;
	}
	
	public int getTipoAviso()
	{
		return tipoAviso;
	}
	
	public void setTipoAviso( int tipoAviso)
	{
		this.tipoAviso = tipoAviso;
	}
	
	public int getEstado()
	{
		return estado;
	}
	
	public void setEstado( int estado)
	{
		this.estado = estado;
	}
	
	public Vehiculo getVehiculo()
	{
		return vehiculo;
	}
	
	public void setVehiculo( Vehiculo vehiculo)
	{
		this.vehiculo = vehiculo;
	}
}
