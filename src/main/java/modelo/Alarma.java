/*
 * Base alarm holding an id, title, description and a type code (one of the TIPO_ALARMA_*
 * constants). AlarmaVelocidad, AlarmaDuracion and AlarmaRevision each set their own type code and
 * override the accessors that fit that type. The remaining accessors here return fixed values (1,
 * a calendar for the current moment, or null), and their setters discard the argument.
 */
package modelo;

import java.util.GregorianCalendar;

public class Alarma 
{
	/**
	 * Type codes. Each subclass constructor sets one of these through super(...) or setTipo.
	 */
	public static final int TIPO_ALARMA_VELOCIDAD = 0;
	public static final int TIPO_ALARMA_DURACION = 1;
	public static final int TIPO_ALARMA_REVISION = 2;

	public static final int ESTADO_ACTIVADA = 0;
	public static final int ESTADO_HA_SALTADO = 1;
	public static final int ESTADO_REVISADA = 2;

	/**
	 * -1 is the value until a constructor or setter assigns one.
	 */
	int idAlarma = -1;
	String titulo = "";
	String descripcion = "";
	int tipo = -1;

	public Alarma()
	{
		
	}
	
	public Alarma( int idAlarma, String titulo, String descripcion, int tipo)
	{
		this.tipo = tipo;
		this.idAlarma = idAlarma;
		this.titulo = titulo;
		this.descripcion = descripcion;
	}

	public int getIdAlarma()
	{
		return idAlarma;
	}

	public void setIdAlarma( int idAlarma)
	{
		this.idAlarma = idAlarma;
	}

	public String getTitulo()
	{
		return titulo;
	}

	public void setTitulo( String titulo)
	{
		this.titulo = titulo;
	}

	public String getDescripcion()
	{
		return descripcion;
	}

	public void setDescripcion( String descripcion)
	{
		this.descripcion = descripcion;
	}

	public int getTipo()
	{
		return tipo;
	}

	public void setTipo( int tipo)
	{
		this.tipo = tipo;
	}

	/**
	 * In the base class this accessor pair always returns 1 and ignores writes. AlarmaDuracion
	 * overrides it with a stored duration.
	 */
	public int getDuracionMinutos()
	{
		return 1;
	}

	public void setDuracionMinutos( int duracionMinutos)
	{
	}

	public int getKilometros()
	{
		return 1;
	}

	public void setKilometros( int kilometros)
	{
	}

	public GregorianCalendar getFecha()
	{
		return new GregorianCalendar();
	}

	public void setFecha( GregorianCalendar fecha)
	{
	}

	public int getTipoAviso()
	{
		return 1;
	}

	public void setTipoAviso( int tipoAviso)
	{
	}

	public int getEstado()
	{
		return 1;
	}

	public void setEstado( int estado)
	{
	}

	public Vehiculo getVehiculo()
	{
		return null;
	}

	public void setVehiculo( Vehiculo vehiculo)
	{
	}

	public int getVelocidad()
	{
		return 1;
	}

	public void setVelocidad( int velocidad)
	{
	}
}
