/*
 * Stores and loads three kinds of alarm in a single SQLite table: speed, duration and revision. A
 * `tipo` column tells them apart, and the read queries filter it with the literals 0, 1 and 2.
 * `dameInstancia` builds a lazy singleton whose constructor fetches the shared connection from
 * `BaseDeDatos` into the static `conn` field and creates the table. Every data method is static
 * and uses `conn`, so `dameInstancia` must run first or those calls hit a null connection. Writes
 * report success as a boolean derived from the insert row id or the affected-row count. Reads map
 * cursor rows back into model objects, and revision alarms also rebuild a date stored as text and
 * a vehicle looked up through `DAOVehiculo`.
 */
package modelo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrilix.aroecar.Utilidades;

import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/**
 * The constructor is private, so the only way to build an instance is `dameInstancia`, which keeps
 * the setup work (connection fetch and table creation) to one run per singleton lifetime.
 */
public class DAOAlarma {

	// Constructor
	private DAOAlarma() throws ExcepcionCanNotCreateBBDD{
		// The connection is kept in a static field, not an instance field, so the static insert,
		// update, delete and query methods can reach it without holding the instance.
		DAOAlarma.conn = BaseDeDatos.Dame_Instancia().Dame_Conexion();
		// Creamos la tabla si no existe
		if (conn != null) {
			// All three alarm kinds share these columns, and each insert fills only its own
			// subset, so unused columns stay NULL. The IF NOT EXISTS clause makes the statement
			// harmless when the constructor runs again after `cerrar_conexion_alarmas`.
			conn.execSQL("CREATE TABLE IF NOT EXISTS "
					+ BD_TABLA_ALARMAS
					+ " (id_alarma INTEGER PRIMARY KEY AUTOINCREMENT,tipo INTEGER, titulo VARCHAR(50), descripcion VARCHAR(100),velocidad INTEGER, duracionMinutos INTEGER, kilometros INTEGER,fecha DATETIME, tipoAviso INTEGER, estado INTEGER, idVehiculo INTEGER);");
		}
	}
	
	// Constantes
	private static final String BD_TABLA_ALARMAS = "Alarmas";
	
	// Instancia
	private static DAOAlarma instancia = null;
	
	// Iniciar el acceso a datos
	public static DAOAlarma dameInstancia() throws ExcepcionCanNotCreateBBDD {
		// Only the first call, or the first after `cerrar_conexion_alarmas` clears `instancia`,
		// runs the constructor. Later calls return the cached object without touching the
		// connection.
		if (instancia == null) {
			instancia = new DAOAlarma();
		}
		return instancia;
	}

	// Conexion
	static SQLiteDatabase conn;
	
	// Statement 
	static Statement st;
	
	// Aniadir AlarmaVelocidad
	public static boolean añadirAlarmaVelocidad(AlarmaVelocidad a) {

		// Only title, description, speed and type are written, leaving the duration, kilometre,
		// date, vehicle and state columns NULL. The id comes from AUTOINCREMENT and is not read
		// back into the object.
		ContentValues initialValues = new ContentValues();
		initialValues.put("titulo", a.getTitulo());
		initialValues.put("descripcion", a.getDescripcion());
		initialValues.put("velocidad", a.getVelocidad());
		// Tipo 0: alarma de velocidad
		initialValues.put("tipo", Alarma.TIPO_ALARMA_VELOCIDAD);
		
		// Ejecutamos la insercion en la BBDD y devolvemos resultado
		boolean toRet;
		// `SQLiteDatabase.insert` returns the new row id, or -1 on error, so only -1 is treated as
		// failure. The cast to int does not affect that comparison.
		if ((int) conn.insert(BD_TABLA_ALARMAS, null,
				initialValues) == -1) {
			if (Utilidades.verMensajesLog)
				System.out.println("Eror al insertar");
			toRet = false;
		}else
			toRet = true;
		return toRet;
	}

	// Aniadir Duracion
	public static boolean añadirAlarmaDuracion(AlarmaDuracion a) {

		// Same pattern as the speed insert, but it fills `duracionMinutos`.
		// `ObtenerAlarmasDuracion` only finds the row if `TIPO_ALARMA_DURACION` equals the literal
		// 1 used in its filter.
		ContentValues initialValues = new ContentValues();
		initialValues.put("titulo", a.getTitulo());
		initialValues.put("descripcion", a.getDescripcion());
		initialValues.put("duracionMinutos", a.getDuracionMinutos());
		// Tipo 1: alarma de duracion
		initialValues.put("tipo", Alarma.TIPO_ALARMA_DURACION);
		
		// Ejecutamos la insercion en la BBDD y devolvemos resultado
		boolean toRet;
		if ((int) conn.insert(BD_TABLA_ALARMAS, null,
				initialValues) == -1) {
			if (Utilidades.verMensajesLog)
				System.out.println("Eror al insertar");
			toRet = false;
		}else
			toRet = true;
		return toRet;
	}
	
	// Aniadir Revision
	public static boolean añadirAlarmaRevision(AlarmaRevision a) {

		// Revision alarms carry the most columns: kilometres, notice type, state, a formatted date
		// and the linked vehicle id.
		ContentValues initialValues = new ContentValues();		
		initialValues.put("titulo", a.getTitulo());
		initialValues.put("descripcion", a.getDescripcion());
		initialValues.put("kilometros", a.getKilometros());
		initialValues.put("tipoAviso", a.getTipoAviso());
		// Tipo 2: alarma de revision
		initialValues.put("tipo", Alarma.TIPO_ALARMA_REVISION);
		initialValues.put("estado", a.getEstado());
		// Formateamos la fecha
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The date is copied from the calendar's millisecond time and formatted to second
		// precision in the formatter's default time zone. The same pattern is used when parsing it
		// back, so both sides must keep matching.
		Date date = new Date();
		date.setTime(a.getFecha().getTimeInMillis());
		initialValues.put("fecha", dateFormat.format(date));
		        		
		// Metemos la id del vehiculo si existe (-1 si no hay vehiculo)
		initialValues.put("idVehiculo", a.getVehiculo() != null ? a.getVehiculo().getIdVehiculo() : -1);
		
		// Ejecutamos la insercion en la BBDD y devolvemos resultado
		boolean toRet;
		if ((int) conn.insert(BD_TABLA_ALARMAS, null,
				initialValues) == -1) {
			if (Utilidades.verMensajesLog)
				System.out.println("Eror al insertar");
			toRet = false;
		}else
			toRet = true;
		return toRet;
	}	
	
	// Modificar AlarmaVelocidad
	public static boolean modificaAlarmaVelocidad(AlarmaVelocidad a) {
		// The update leaves `tipo` untouched. Its WHERE clause matches on id alone, so the columns
		// are written to whichever row has that id, whatever its type.
		ContentValues initialValues = new ContentValues();
		initialValues.put("titulo", a.getTitulo());
		initialValues.put("descripcion", a.getDescripcion());
		initialValues.put("velocidad", a.getVelocidad());
		
		// Ejecutamos la actualizacion en la BBDD y devolvemos resultado
		int cuentaReg = conn.update(BD_TABLA_ALARMAS,
				initialValues, "id_alarma" + "=" + a.getIdAlarma(), null);
		boolean toRet;
		// A count of zero means no row had this id, which is reported as false just like an error.
		if (cuentaReg <= 0) {
			if (Utilidades.verMensajesLog)
				System.out.println("Eror al actualizar");
			toRet = false;
		}else
			toRet = true;
		return toRet;
	}

	// Modificar AlarmaDuracion
	public static boolean modificaAlarmaDuracion(AlarmaDuracion a) {

		// Same id-only match as the speed update, this time writing the duration column.
		ContentValues initialValues = new ContentValues();
		initialValues.put("titulo", a.getTitulo());
		initialValues.put("descripcion", a.getDescripcion());
		initialValues.put("duracionMinutos", a.getDuracionMinutos());

		// Ejecutamos la actualizacion en la BBDD y devolvemos resultado
		int cuentaReg = conn.update(BD_TABLA_ALARMAS,
				initialValues, "id_alarma" + "=" + a.getIdAlarma(), null);
		boolean toRet;
		if (cuentaReg <= 0) {
			if (Utilidades.verMensajesLog)
				System.out.println("Eror al actualizar");
			toRet = false;
		}else
			toRet = true;
		return toRet;
	}

	// Modificar Revision
	public static boolean modificaAlarmaRevision(AlarmaRevision a) {

		// Every revision field is rewritten, including the date and vehicle id. Passing a null
		// vehicle stores -1, which the read methods map back to a null vehicle.
		ContentValues initialValues = new ContentValues();
		initialValues.put("titulo", a.getTitulo());
		initialValues.put("descripcion", a.getDescripcion());
		initialValues.put("kilometros", a.getKilometros());
		initialValues.put("tipoAviso", a.getTipoAviso());
		initialValues.put("estado", a.getEstado());
		
		// Formateamos la fecha
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		date.setTime(a.getFecha().getTimeInMillis());
		initialValues.put("fecha", dateFormat.format(date));
		        		
		// Metemos la id del vehiculo si existe (-1 si no hay vehiculo)
		initialValues.put("idVehiculo", a.getVehiculo() != null ? a.getVehiculo().getIdVehiculo() : -1);
		
		// Ejecutamos la actualizacion en la BBDD y devolvemos resultado
		int cuentaReg = conn.update(BD_TABLA_ALARMAS,
				initialValues, "id_alarma" + "=" + a.getIdAlarma(), null);
		boolean toRet;
		if (cuentaReg <= 0) {
			if (Utilidades.verMensajesLog)
				System.out.println("Eror al actualizar");
			toRet = false;
		}else
			toRet = true;
		return toRet;

	}

	// Eliminar Alarma
	public static boolean eliminarAlarma(int id_alarma) {
		// Deletes by id regardless of alarm type. Returns false when no row had that id.
		int cuentaReg = conn.delete(BD_TABLA_ALARMAS, "id_alarma"
				+ "=" + id_alarma, null);
		boolean toRet;
		if (cuentaReg <= 0) {
			if (Utilidades.verMensajesLog)
				System.out.println("Eror al eliminar");
			toRet = false;
		}else
			toRet = true;
		return toRet;
	}

	// Eliminar todas las Alarmas
	public static boolean eliminarTodasAlarmas() {
		// A null WHERE clause deletes every row in the table. On an already empty table the count
		// is 0, so the method returns false even though nothing went wrong.
		int cuentaReg = conn.delete(BD_TABLA_ALARMAS, null, null);
		boolean toRet;
		if (cuentaReg <= 0) {
			if (Utilidades.verMensajesLog)
				System.out.println("Eror al eliminar");
			toRet = false;
		}else
			toRet = true;
		return toRet;
	}
	
	// Datos de todas las Alarmas Velocidad
	public static List<AlarmaVelocidad> ObtenerAlarmasVelocidad() {
		List<AlarmaVelocidad> va = new LinkedList<AlarmaVelocidad>();

		// Definimos las columnas que vamos a leer y leemos de la BBDD
		String[] columns = {"id_alarma",
				"titulo", "descripcion", "velocidad" };
		Cursor c = null;
		try {
			// Any exception from the query is swallowed and leaves `c` null. The method then
			// returns an empty list, so callers cannot tell a failed query from a table with no
			// speed alarms.
			c = conn.query(BD_TABLA_ALARMAS, columns,"tipo=0",null,null,null,null,null);
		} catch (Exception e) {
			if (Utilidades.verMensajesLog)
				Log.d("AAATAG", "AA Excepcion General3");
		}
		if (c != null) {
			int contador = 0;
			// A fresh cursor sits before the first row, so `moveToNext` both advances and ends the
			// loop once the rows run out.
			while (c.moveToNext()) {

				AlarmaVelocidad a = new AlarmaVelocidad();

				a.setIdAlarma(c.getInt(c.getColumnIndexOrThrow("id_alarma")));
				a.setTitulo(c.getString(c.getColumnIndexOrThrow("titulo")));
				a.setDescripcion(c.getString(c.getColumnIndexOrThrow("descripcion")));
				a.setVelocidad(c.getInt(c.getColumnIndexOrThrow("velocidad")));

				va.add(a);
				contador++;
			}
			// cerrar el cursor
			if (c != null && !c.isClosed()) {
				// The cursor is closed only after every row has been read. An exception from
				// `getColumnIndexOrThrow` inside the loop would leave it open.
				c.close();
			}			
		}
		return va;
	}
	
	// Datos de todas las Alarmas Duracion
	public static List<AlarmaDuracion> ObtenerAlarmasDuracion() {
		List<AlarmaDuracion> va = new LinkedList<AlarmaDuracion>();

		// Definimos las columnas que vamos a leer y leemos de la BBDD
		String[] columns = {"id_alarma",
				"titulo", "descripcion", "duracionMinutos" };
		Cursor c = null;
		try {
			// Filters with the literal type 1, so only rows inserted with `TIPO_ALARMA_DURACION`
			// show up here when that constant equals 1.
			c = conn.query(BD_TABLA_ALARMAS, columns,"tipo=1",null,null,null,null,null);
		} catch (Exception e) {
			if (Utilidades.verMensajesLog)
				Log.d("AAATAG", "AA Excepcion General3");
		}
		if (c != null) {
			int contador = 0;
			while (c.moveToNext()) {

				AlarmaDuracion a = new AlarmaDuracion();

				a.setIdAlarma(c.getInt(c.getColumnIndexOrThrow("id_alarma")));
				a.setTitulo(c.getString(c.getColumnIndexOrThrow("titulo")));
				a.setDescripcion(c.getString(c.getColumnIndexOrThrow("descripcion")));
				a.setDuracionMinutos(c.getInt(c.getColumnIndexOrThrow("duracionMinutos")));

				va.add(a);
				contador++;
			}
			// cerrar el cursor
			if (c != null && !c.isClosed()) {
				c.close();
			}			
		}
		return va;
	}

	// Datos de todas las Alarmas Revision
	public static List<AlarmaRevision> ObtenerAlarmasRevision(int posicionConsumoActivo) {
		List<AlarmaRevision> va = new LinkedList<AlarmaRevision>();

		// Definimos las columnas que vamos a leer y leemos de la BBDD
		String[] columns = {"id_alarma","titulo", "descripcion", "kilometros","fecha","tipoAviso","estado","idVehiculo" };
		Cursor c = null;
		try {
			// Reads every revision alarm (type 2). Each row is resolved here into a calendar and a
			// vehicle object.
			c = conn.query(BD_TABLA_ALARMAS, columns,"tipo=2",null,null,null,null,null);
		} catch (Exception e) {
			if (Utilidades.verMensajesLog)
				Log.d("AAATAG", "AA Excepcion General3");
		}
		if (c != null) {
			int contador = 0;
			while (c.moveToNext()) {

				AlarmaRevision a = new AlarmaRevision();

				a.setIdAlarma(c.getInt(c.getColumnIndexOrThrow("id_alarma")));
				a.setTitulo(c.getString(c.getColumnIndexOrThrow("titulo")));
				a.setDescripcion(c.getString(c.getColumnIndexOrThrow("descripcion")));
				a.setKilometros(c.getInt(c.getColumnIndexOrThrow("kilometros")));
				a.setTipoAviso(c.getInt(c.getColumnIndexOrThrow("tipoAviso")));
				a.setEstado(c.getInt(c.getColumnIndexOrThrow("estado")));
				
				// Cargamos fecha
				GregorianCalendar auxfecha = new GregorianCalendar();
				// If the stored text fails to parse, the exception is printed and `date` keeps the
				// current time from `new Date()`, so the alarm silently gets the time of reading.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				try {
					date = dateFormat.parse(c.getString(c.getColumnIndexOrThrow("fecha")));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// A fresh calendar is built for each row, so no two alarms share a mutable date
				// object.
				auxfecha.setTime(date);
				a.setFecha(auxfecha);
				
				// Buscamos vehiculo
				int idVehiculo = c.getInt(c.getColumnIndexOrThrow("idVehiculo"));
				try {
					// This is called only for its side effect of making sure `DAOVehiculo` is set
					// up before its static `ObtenerVehiculo` is used. If setup throws, the error
					// is printed and the lookup below still runs.
					DAOVehiculo.dameInstancia();
				} catch (ExcepcionCanNotCreateBBDD e) {
					e.printStackTrace();
				}
				Vehiculo vehiculo;
				// -1 is the sentinel the write methods store when the alarm has no vehicle. Any
				// other id is looked up, with `posicionConsumoActivo` passed straight through to
				// `DAOVehiculo`.
				if(idVehiculo != -1){
					vehiculo = DAOVehiculo.ObtenerVehiculo(idVehiculo, posicionConsumoActivo);
					a.setVehiculo(vehiculo);
				}else{
					a.setVehiculo(null);
				}
				
				va.add(a);
				contador++;
			}
			// cerrar el cursor
			if (c != null && !c.isClosed()) {
				c.close();
			}			
		}
		return va;
	}
	
	// Datos de la Alarma Velocidad
	@SuppressWarnings({ "resource" })
	public static AlarmaVelocidad ObtenerAlarmaVelocidad(int id) {
		// This stays null when the query fails or no row matches, so callers must check for null.
		AlarmaVelocidad a = null;
		
		// Definimos las columnas que vamos a leer y leemos de la BBDD
		String[] columns = {"id_alarma",
				"titulo", "descripcion", "velocidad" };
		Cursor c = null;

		try {
			// Both the type and the id must match. For example, asking for id 5 when row 5 is a
			// duration alarm returns null here.
			c = conn.query(BD_TABLA_ALARMAS, columns,
					"tipo=0 and id_alarma=" + id,
					null,null,null,null,null);
		} catch (Exception e) {
			if (Utilidades.verMensajesLog)
				Log.d("AAATAG", "AA Excepcion General3");
		}
		if (c != null) {
			int contador = 0;
			while (c.moveToNext()) {

				// The object is created on the first row only. Since `id_alarma` is the primary
				// key, at most one row can match, so the loop body runs at most once.
				if (a == null) // Si no lo hemos instanciado lo creamos
					a = new AlarmaVelocidad();		
								
				a.setIdAlarma(c.getInt(c.getColumnIndexOrThrow("id_alarma")));
				a.setTitulo(c.getString(c.getColumnIndexOrThrow("titulo")));
				a.setDescripcion(c.getString(c.getColumnIndexOrThrow("descripcion")));
				a.setVelocidad(c.getInt(c.getColumnIndexOrThrow("velocidad")));

				contador++;
			}
			// cerrar el cursor
			if (c != null && !c.isClosed()) {
				c.close();
			}			
		}
		return a;
	}
		
	// Datos de la Alarma Duracion
	@SuppressWarnings({ "resource" })
	public static AlarmaDuracion ObtenerAlarmaDuracion(int id) {
		AlarmaDuracion a = null;
		
		// Definimos las columnas que vamos a leer y leemos de la BBDD
		String[] columns = {"id_alarma",
				"titulo", "descripcion", "duracionMinutos" };
		Cursor c = null;

		try {
			// Same two-condition filter as the speed lookup, using type 1 for duration alarms.
			c = conn.query(BD_TABLA_ALARMAS, columns,
					"tipo=1 and id_alarma=" + id,
					null,null,null,null,null);
		} catch (Exception e) {
			if (Utilidades.verMensajesLog)
				Log.d("AAATAG", "AA Excepcion General3");
		}
		if (c != null) {
			int contador = 0;
			while (c.moveToNext()) {

				if (a == null) // Si no lo hemos instanciado lo creamos
					a = new AlarmaDuracion();		
								
				a.setIdAlarma(c.getInt(c.getColumnIndexOrThrow("id_alarma")));
				a.setTitulo(c.getString(c.getColumnIndexOrThrow("titulo")));
				a.setDescripcion(c.getString(c.getColumnIndexOrThrow("descripcion")));
				a.setDuracionMinutos(c.getInt(c.getColumnIndexOrThrow("duracionMinutos")));

				contador++;
			}
			// cerrar el cursor
			if (c != null && !c.isClosed()) {
				c.close();
			}			
		}
		return a;
	}

	// Datos de la Alarma Revision
	@SuppressWarnings({ "resource" })
	public static AlarmaRevision ObtenerAlarmaRevision(int id,int posicionConsumoActivo) {
		AlarmaRevision a = null;
		
		// Definimos las columnas que vamos a leer y leemos de la BBDD
		String[] columns = {"id_alarma", "titulo", "descripcion", "kilometros","fecha","tipoAviso","estado","idVehiculo" };
		Cursor c = null;

		try {
			// Same two-condition filter, using type 2. The date and vehicle resolution below
			// repeats the steps of `ObtenerAlarmasRevision`.
			c = conn.query(BD_TABLA_ALARMAS, columns,
					"tipo=2 and id_alarma=" + id,
					null,null,null,null,null);
		} catch (Exception e) {
			if (Utilidades.verMensajesLog)
				Log.d("AAATAG", "AA Excepcion General3");
		}
		if (c != null) {
			int contador = 0;
			while (c.moveToNext()) {

				if (a == null) // Si no lo hemos instanciado lo creamos
					a = new AlarmaRevision();		
								
				a.setIdAlarma(c.getInt(c.getColumnIndexOrThrow("id_alarma")));
				a.setTitulo(c.getString(c.getColumnIndexOrThrow("titulo")));
				a.setDescripcion(c.getString(c.getColumnIndexOrThrow("descripcion")));
				a.setKilometros(c.getInt(c.getColumnIndexOrThrow("kilometros")));
				a.setTipoAviso(c.getInt(c.getColumnIndexOrThrow("tipoAviso")));
				a.setEstado(c.getInt(c.getColumnIndexOrThrow("estado")));
				
				// Cargamos fecha
				GregorianCalendar auxfecha = new GregorianCalendar();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				try {
					// On a parse failure the date falls back to the moment of reading rather than
					// leaving the field unset.
					date = dateFormat.parse(c.getString(c.getColumnIndexOrThrow("fecha")));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				auxfecha.setTime(date);
				a.setFecha(auxfecha);
				
				// Buscamos vehiculo
				int idVehiculo = c.getInt(c.getColumnIndexOrThrow("idVehiculo"));
				try {
					DAOVehiculo.dameInstancia();
				} catch (ExcepcionCanNotCreateBBDD e) {
					e.printStackTrace();
				}
				Vehiculo vehiculo;
				if(idVehiculo != -1){
					// Returns whatever `DAOVehiculo.ObtenerVehiculo` returns for this id and
					// `posicionConsumoActivo`.
					vehiculo = DAOVehiculo.ObtenerVehiculo(idVehiculo, posicionConsumoActivo);
					a.setVehiculo(vehiculo);
				}else{
					a.setVehiculo(null);
				}
				
				contador++;
			}
			// cerrar el cursor
			if (c != null && !c.isClosed()) {
				c.close();
			}			
		}
		return a;
	}
	
	
	// Cerrar conexion
	public static void cerrar_conexion_alarmas() throws ExcepcionCanNotCreateBBDD {
		// The connection closed here is the one shared through `BaseDeDatos`, so any other user of
		// that shared connection is affected too.
		BaseDeDatos.Dame_Instancia().Cerrar_Conexion();
		// Clearing the singleton makes the next `dameInstancia` call run the constructor again,
		// which reassigns `conn` and re-runs the table creation.
		instancia = null;
	}
	
}
