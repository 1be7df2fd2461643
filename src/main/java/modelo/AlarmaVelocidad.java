/*
 * Speed alarm that fixes the type to TIPO_ALARMA_VELOCIDAD and stores a speed for the overridden
 * accessors. The no-argument constructor defaults it to 120.
 */
package modelo;

public class AlarmaVelocidad extends Alarma  
{
	int velocidad;

	public AlarmaVelocidad()
	{
		super.setTipo( TIPO_ALARMA_VELOCIDAD);
		velocidad = 120;
	}
	
	public AlarmaVelocidad( int idAlarma, String titulo, String descripcion, int velocidad)
	{
		super( idAlarma, titulo, descripcion, TIPO_ALARMA_VELOCIDAD);
		this.velocidad = velocidad;
	}

	public int getVelocidad()
	{
		return velocidad;
	}

	public void setVelocidad( int velocidad)
	{
		this.velocidad = velocidad;
	}
}
