/*
 * Duration alarm that fixes the type to TIPO_ALARMA_DURACION and stores a real duration for the
 * overridden accessors. The no-argument constructor defaults it to 120 minutes.
 */
package modelo;

public class AlarmaDuracion extends Alarma 
{
	int duracionMinutos;
	
	public AlarmaDuracion()
	{
		super.setTipo(TIPO_ALARMA_DURACION);
		duracionMinutos = 120;
	}
	
	public AlarmaDuracion( int idAlarma, String titulo, String descripcion, int duracion)
	{
		super( idAlarma, titulo, descripcion, TIPO_ALARMA_DURACION);
		duracionMinutos = duracion;
	}
	
	public int getDuracionMinutos()
	{
		return duracionMinutos;
	}

	public void setDuracionMinutos( int duracionMinutos)
	{
		this.duracionMinutos = duracionMinutos;
	}
}
