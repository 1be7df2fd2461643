/*
 * Serializable conversation category with an id, a name, a default-enabled flag, a limit on how
 * many times it can be played, and a map of play counts keyed by Long. Both constructors start
 * with an empty map, and the no-argument one also sets id and limit to -1 and marks the category
 * enabled. getVecesReproducido returns the stored map itself, so callers that modify it change
 * this object's counts. The Long keys and Integer values are serializable, so the counts travel
 * with the object when it is serialized.
 */
package modelo;

import java.io.Serializable;
import java.util.HashMap;

public class CategoriaConversador implements Serializable
{
	/**
	 * Static and not final, so any class can reassign this shared id.
	 */
	public static int ID_CATEGORIA_RSS = 4;
	int idCategoria;
	String nombreCategoria;
	boolean activadaPorDefecto;
	int vecesQueSePuedeReproducir = -1;
	HashMap< Long, Integer> vecesReproducido;

	public CategoriaConversador()
	{
		idCategoria = -1;
		nombreCategoria = "";
		activadaPorDefecto = true;
		vecesQueSePuedeReproducir = -1;
		vecesReproducido = new HashMap<Long, Integer>();
	}

	public CategoriaConversador( int idCategoria, String nombreCategoria, boolean activadaPorDefecto, int vecesQueSePuedeReproducir)
	{
		this.idCategoria = idCategoria;
		this.nombreCategoria = nombreCategoria;
		this.activadaPorDefecto = activadaPorDefecto;
		this.vecesQueSePuedeReproducir = vecesQueSePuedeReproducir;
		vecesReproducido = new HashMap<Long, Integer>();
	}

	public int getIdCategoria()
	{
		return idCategoria;
	}

	public void setIdCategoria( int idCategoria)
	{
		this.idCategoria = idCategoria;
	}

	public String getNombreCategoria()
	{
		return nombreCategoria;
	}

	public void setNombreCategoria( String nombreCategoria)
	{
		this.nombreCategoria = nombreCategoria;
	}

	public boolean isActivadaPorDefecto()
	{
		return activadaPorDefecto;
	}

	public void setActivadaPorDefecto( boolean activadaPorDefecto)
	{
		this.activadaPorDefecto = activadaPorDefecto;
	}

	public int getVecesQueSePuedeReproducir()
	{
		return vecesQueSePuedeReproducir;
	}

	public void setVecesQueSePuedeReproducir( int vecesQueSePuedeReproducir)
	{
		this.vecesQueSePuedeReproducir = vecesQueSePuedeReproducir;
	}

	public HashMap<Long, Integer> getVecesReproducido()
	{
		return vecesReproducido;
	}

	public void setVecesReproducido( HashMap<Long, Integer> vecesReproducido)
	{
		this.vecesReproducido = vecesReproducido;
	}
}
