/*
 * Lazily created single holder of an SQLite connection to a file named DATABASE_NAME at the root
 * of external storage. Dame_Instancia builds the instance on first use, and Dame_Conexion hands
 * out its connection. Cerrar_Conexion closes the connection and clears the instance, so the next
 * Dame_Instancia call opens a new one. Creation fails with ExcepcionCanNotCreateBBDD when storage
 * is not mounted writable or the open fails.
 */
package modelo;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.zalrilix.aroecar.Utilidades;

import java.io.File;

public class BaseDeDatos 
{
	private static BaseDeDatos instancia = null;
	public static final String DATABASE_NAME = "PreferencesAroeCar";
	SQLiteDatabase con = null;
	File dbDir = null;
	File dbFile = null;
	
	/**
	 * Every failure path ends in ExcepcionCanNotCreateBBDD with the same message. The exceptions
	 * thrown inside the try are caught by the generic catch and rethrown as a fresh instance, so
	 * callers never see the underlying cause.
	 */
	BaseDeDatos() throws ExcepcionCanNotCreateBBDD
	{
		try 
		{
			if( tieneSDPreparada())
			{
				dbDir = Environment.getExternalStorageDirectory();
				dbFile = new File(dbDir.getAbsolutePath(), DATABASE_NAME); 
				con = SQLiteDatabase.openOrCreateDatabase( dbFile.getAbsolutePath(), null);
				if( Utilidades.verMensajesLog)Log.d("AAATAG", "AA Abro conexion BBDD");
				
				if ( con != null )
				{
					if( Utilidades.verMensajesLog)System.out.println( "Conexi\u00f3n establecida");
				}
				else
				{
					if( Utilidades.verMensajesLog)System.out.println( "Error en la conexi\u00f3n");				
					throw new ExcepcionCanNotCreateBBDD("No se puede crear la base de datos");
				}	
			}
			else
			{
				if( Utilidades.verMensajesLog)System.out.println( "Error en la conexi\u00f3n");
				throw new ExcepcionCanNotCreateBBDD("No se puede crear la base de datos");
			}
		}
		catch ( Exception error )
		{
			throw new ExcepcionCanNotCreateBBDD("No se puede crear la base de datos");
		}
		
	}

	/**
	 * Returns true only for MEDIA_MOUNTED. A read-only mount sets the available flag but not the
	 * writeable one, so it still yields false, as does any other state.
	 */
	boolean tieneSDPreparada()
	{
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		boolean preparada = false;
		try 
		{
			if ( Environment.MEDIA_MOUNTED.equals(state)) 
			{
				// We can read and write the media
				mExternalStorageAvailable = mExternalStorageWriteable = true;
			}
			else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			{
				// We can only read the media
				mExternalStorageAvailable = true;
				mExternalStorageWriteable = false;
			} 
			else 
			{
				// Something else is wrong. It may be one of many other states, but all we need
				// to know is we can neither read nor write
				mExternalStorageAvailable = mExternalStorageWriteable = false;
			}

			if( !mExternalStorageAvailable || !mExternalStorageWriteable)
			{
				preparada = false;
			}
			else
			{
				preparada = true;
			}
		} 
		catch ( Exception e ) 
		{
			if( Utilidades.verMensajesLog)Log.d( "AAATAG", "AA Excepcion No tiene preparada la SD");
		}

		return preparada;
	}
	
	static BaseDeDatos Dame_Instancia() throws ExcepcionCanNotCreateBBDD
	{
		if (instancia==null)
			instancia=new BaseDeDatos();
		return instancia;
	}
	
	SQLiteDatabase Dame_Conexion() 
	{   
		return con;
	}
	
	/**
	 * Clearing instance even when con is null makes the next Dame_Instancia attempt a fresh open.
	 */
	void Cerrar_Conexion()
	{
		if (con!=null)
			con.close();
		instancia=null;
		if( Utilidades.verMensajesLog)Log.d("AAATAG", "AA Cerramos base de datos");
	}
}
