/*
 * Stores vehicles and their gear changes in two SQLite tables and reads them back as Vehiculo and
 * CambioMarcha objects. dameInstancia builds the single instance. That fetches the connection from
 * BaseDeDatos, keeps it in a static field and creates both tables if they are missing. Every other
 * method is static and uses that field, so dameInstancia has to run first. Gear-change rows point
 * to their vehicle through id_vehiculo, and the write and delete methods handle the vehicle table
 * before the gear-change table. Reads build each vehicle and then run one more query for its
 * gears.
 */
package modelo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrilix.aroecar.Utilidades;

import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

public class DAOVehiculo {

        /**
         * Shared instance. It is null until dameInstancia builds it, and null again after
         * cerrar_conexion_vehiculos.
         */
        private static DAOVehiculo	instancia_dao = null;

        private static final String BD_TABLA_VEHICULOS = "Vehiculos";
        /**
         * Each row links one marcha and velocidad to a vehicle through id_vehiculo. No foreign key
         * is declared, so the delete methods here remove these rows themselves.
         */
        private static final String BD_TABLA_CAMBIOS_MARCHA = "CambiosMarcha";
        
        /**
         * Assigned only by the constructor and read by every static method below.
         */
        static SQLiteDatabase conn;
    	static Statement st;
	    	    
	    
	   
	    /**
	     * Private, so instances come only from dameInstancia. CREATE TABLE IF NOT EXISTS leaves
	     * tables and data from earlier runs as they are. When BaseDeDatos hands back no
	     * connection, no table is created but the instance is still built.
	     */
	    private  DAOVehiculo() throws ExcepcionCanNotCreateBBDD {
			conn = BaseDeDatos.Dame_Instancia().Dame_Conexion();
			if(conn != null) {
				conn.execSQL("CREATE TABLE IF NOT EXISTS " +  BD_TABLA_VEHICULOS +" ("+
						"id_vehiculo INTEGER PRIMARY KEY AUTOINCREMENT,"+
						"nombre VARCHAR(100),"+
						"matricula VARCHAR(50), "+
						"consumoUrbano FLOAT, "+
						"consumoExtraurbano FLOAT,"+
						"precioCarburante FLOAT, "+
						"metros DOUBLE" +
						");" );
		    
				conn.execSQL("CREATE TABLE IF NOT EXISTS " +  BD_TABLA_CAMBIOS_MARCHA +" ("+
						"id_cambio_marcha INTEGER PRIMARY KEY AUTOINCREMENT,"+
						"id_vehiculo INTEGER, "+
						"marcha INTEGER, "+
						"velocidad INTEGER" +
						");" );
				
				conn.getVersion();
			}
		}
		
	    /**
	     * Builds the instance on the first call, or after cerrar_conexion_vehiculos cleared it,
	     * and returns that same object on later calls.
	     */
	    public static DAOVehiculo dameInstancia() throws ExcepcionCanNotCreateBBDD {
	    	if (instancia_dao == null)		
	    		instancia_dao = new DAOVehiculo();
	    	return instancia_dao;
	    }
	    
	    /**
	     * Inserts the vehicle row, then its gear changes under the new id. Returns that id, or -1
	     * if either step fails. An empty gear list adds no rows and still gives the id.
	     */
	    public static int añadirVehiculo(Vehiculo v){
	    	if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Acceso bbdd anadir vehiculo");
	    	int toRet = -1;
	    	// Keys match the vehicle table's column names. id_vehiculo is left out so that SQLite
	    	// assigns it.
	    	ContentValues initialValues = new ContentValues();
	    	initialValues.put("nombre",v.getNombre());
	    	initialValues.put("matricula",v.getMatricula());
	    	initialValues.put("consumoUrbano",v.getConsumoUrbano());
	    	initialValues.put("consumoExtraurbano",v.getConsumoExtraurbano());
	    	initialValues.put("precioCarburante",v.getPrecioCarburante());
	    	initialValues.put("metros",v.getMetrosVehiculo());
	    	
	    	// insert gives the new row id, or -1 when SQLite rejects the row.
	    	int insertId = (int)conn.insert(BD_TABLA_VEHICULOS, null, initialValues);
	    	if(insertId==-1){
				if (Utilidades.verMensajesLog)  System.out.println("Eror al insertar");
	    		toRet = -1;
	    	}else{
	    		// El id del vehículo recién insertado es el mayor de la tabla
	    		String query = "SELECT MAX(id_vehiculo) AS max_id FROM " + BD_TABLA_VEHICULOS;
	    		Cursor cursor = conn.rawQuery(query, null);
	    		// MAX yields a single row, so the loop keeps that one value. The 0 remains only if
	    		// no row comes back.
	    		int idVehiculoInsertado = 0;
	            if (cursor.moveToFirst()){
	                 do{
	                	 idVehiculoInsertado = cursor.getInt(0);
	                 } while(cursor.moveToNext());
	            }
	    		     
	            // If the gear step reports false, -1 is returned while the vehicle row stays
	            // stored.
	            if(DAOVehiculo.añadirCambiosMarchaVehiculo(v.getCambioMarchas(),idVehiculoInsertado)){
	            	toRet = idVehiculoInsertado;
	            }
	            
	    	    // Closed after the gear inserts. The cursor is opened only on this success branch.
	    	    if ((cursor != null) && !cursor.isClosed())  
	    	    	cursor.close();  
	    	}
	    	return toRet;
	    }

	    /**
	     * Updates the vehicle row by its id, then writes its gear table again (the old rows are
	     * deleted and the current list inserted), so gears added or removed are kept. Returns false
	     * when no vehicle row matched. Otherwise it returns the gear result, which is true for an
	     * empty list.
	     */
	    public static boolean modificaVehiculo(Vehiculo v){
	    	if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Acceso bbdd modifica vehiculo");
	    	ContentValues initialValues = new ContentValues();
	    	initialValues.put("nombre",v.getNombre());
	    	initialValues.put("matricula",v.getMatricula());
	    	initialValues.put("consumoUrbano",v.getConsumoUrbano());
	    	initialValues.put("consumoExtraurbano",v.getConsumoExtraurbano());
	    	initialValues.put("precioCarburante",v.getPrecioCarburante());
	    	initialValues.put("metros",v.getMetrosVehiculo());
	    	
	    	// update returns how many rows matched the id. A result of 0 means no vehicle has it,
	    	// and then the gears are not touched.
	    	int afectados = conn.update(BD_TABLA_VEHICULOS,initialValues,"id_vehiculo="+v.getIdVehiculo(), null);
	    	boolean toRet;
	    	
	    	if(afectados<=0){
				if (Utilidades.verMensajesLog)  System.out.println("Eror al actualizar");
	    		toRet = false;
	    	}else{
	    		// Its result is ignored because a vehicle with no stored gears gives false here.
	    		// Deleting before inserting keeps rows from doubling: gears 1 and 2 saved again
	    		// give two rows, not four.
	    		DAOVehiculo.eliminarCambiosMarcha(v.getIdVehiculo());
	    		toRet = DAOVehiculo.añadirCambiosMarchaVehiculo(v.getCambioMarchas(),v.getIdVehiculo());
	    	}
	    	
	    	return toRet;
	    }
	  
	    /**
	     * Adds one row per gear change. The result reflects only the last insert: an earlier
	     * failure is overwritten by a later success, and an empty list returns true.
	     */
	    public static boolean añadirCambiosMarchaVehiculo(List<CambioMarcha> cambioMarchas, int id_vehiculo){
	    	if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Acceso bbdd anadir marchas vehiculo");
	    	boolean toRet = true;
	    	
	    	// id_vehiculo comes from the argument, not from the CambioMarcha, so the same list can
	    	// be stored under a freshly inserted vehicle.
	    	for(CambioMarcha c : cambioMarchas){
	    		ContentValues initialValues = new ContentValues();
	    		initialValues.put("id_vehiculo",id_vehiculo);
	    		initialValues.put("marcha",c.getMarcha());
	    		initialValues.put("velocidad",c.getVelocidad());	    		
	        	int insertId = (int)conn.insert(BD_TABLA_CAMBIOS_MARCHA, null, initialValues);
	        	if(insertId==-1){
	        		if (Utilidades.verMensajesLog)  System.out.println("Eror al insertar");
	        		toRet = false;
	        	}else{
	        		toRet = true;
	        	}
	    	}
    	
	    	return toRet;
	    }
	    
	    
	    /**
	     * Each row is matched by id_cambio_marcha, and id_vehiculo is rewritten with the given
	     * value. As with inserts, only the last update decides the result, and an empty list
	     * returns true.
	     */
	    public static boolean modificaCambiosMarchaVehiculo(List<CambioMarcha> cambioMarchas, int id_vehiculo){
	    	if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Acceso bbdd modifica marcha vehiculo");
	    	boolean toRet = true;
	    	
	    	for(CambioMarcha c : cambioMarchas){
	    		ContentValues initialValues = new ContentValues();
	    		initialValues.put("id_vehiculo",id_vehiculo);
	    		initialValues.put("marcha",c.getMarcha());
	    		initialValues.put("velocidad",c.getVelocidad());	
	    		// The where clause checks the row id only. The id_vehiculo in the values moves the
	    		// row to the given vehicle even if it belonged to another one.
	    		int afectados = conn.update(BD_TABLA_CAMBIOS_MARCHA,initialValues,"id_cambio_marcha="+c.getIdCambioMarcha(), null);
	        	if(afectados<=0){
	        		if (Utilidades.verMensajesLog)  System.out.println("Eror al actualizar");
	        		toRet = false;
	        	}else{
	        		toRet = true;
	        	}
	    	}
    	
	    	return toRet;
	    }
	    
	    /**
	     * Deletes the vehicle, then its gear changes. Returns false if no vehicle matched; a
	     * vehicle with no gear changes is deleted all the same.
	     */
	    public static boolean eliminarVehiculo(int id_vehiculo){
	    	if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Acceso bbdd eliminar vehiculo");
	    	boolean toRet;
	    	
	    	// delete returns the number of rows removed. An id that is not stored gives 0 and
	    	// leaves the gear table as it is.
	    	int afectados = conn.delete(BD_TABLA_VEHICULOS,"id_vehiculo="+id_vehiculo, null);
	    	if(afectados<=0){
	    		if (Utilidades.verMensajesLog)  System.out.println("Eror al eliminar");
	    		toRet = false;
	    	}else{
	    		DAOVehiculo.eliminarCambiosMarcha(id_vehiculo);
	    		toRet = true;
	    	}
	    	
	    	return toRet;
	    }
	    
	    
	    /**
	     * A null where clause deletes every row. On an empty table this returns false and leaves
	     * the gear-change table untouched; an empty gear-change table does not make it fail.
	     */
	    public static boolean eliminarTodosVehiculos(){
	    	if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Acceso bbdd eliminar todos vehiculos");
	    	boolean toRet;
	    	
	    	int afectados = conn.delete(BD_TABLA_VEHICULOS,null, null);
	    	if(afectados<=0){
	    		if (Utilidades.verMensajesLog)  System.out.println("Eror al eliminar");
	    		toRet = false;
	    	}else{
	    		DAOVehiculo.eliminarTodosCambiosMarchaTodosVehiculos();
	    		toRet = true;
	    	}
	    	
	    	return toRet;
	    }
	    
	    /**
	     * Empties the gear-change table for all vehicles. Zero rows removed counts as false, so an
	     * already empty table reports false even though nothing is left behind.
	     */
	    public static boolean eliminarTodosCambiosMarchaTodosVehiculos(){
	    	if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Acceso bbdd eliminar todos cambios marcha");
	    	boolean toRet;
	    	
	    	int afectados = conn.delete(BD_TABLA_CAMBIOS_MARCHA,null, null);
	    	if(afectados<=0){
	    		if (Utilidades.verMensajesLog)  System.out.println("Eror al eliminar todos cambios marchas");
	    		toRet = false;
	    	}else{
	    		toRet = true;
	    	}
	    	
	    	return toRet;
	    }
	    
	    /**
	     * Removes one vehicle's gear rows. A vehicle with none gives false, which is why
	     * modificaVehiculo and eliminarVehiculo ignore this result.
	     */
	    public static boolean eliminarCambiosMarcha(int id_vehiculo){
	    	if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Acceso bbdd eliminar cambios marcha");
	    	boolean toRet;
	    	
	    	int afectados = conn.delete(BD_TABLA_CAMBIOS_MARCHA,"id_vehiculo="+id_vehiculo, null);
	    	if(afectados<=0){
	    		if (Utilidades.verMensajesLog)  System.out.println("Eror al eliminar");
	    		toRet = false;
	    	}else{
	    		toRet = true;
	    	}
	    	
	    	return toRet;
	    }
	    
	  
	    /**
	     * Returns a new list with one Vehiculo per stored row, in whatever order the query yields,
	     * since no ordering is given. An empty table or a failed query gives an empty list.
	     * posicionConsumoActivo is passed unchanged to the constructor and to both consumption
	     * setters.
	     */
	    public static List<Vehiculo> ObtenerVehiculos(int posicionConsumoActivo){
	    	if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Acceso bbdd abtener vehiculos");
	    	List<Vehiculo> vv = new LinkedList<Vehiculo>();
	    	String [] columns = {"id_vehiculo","nombre","matricula","consumoUrbano","consumoExtraurbano","precioCarburante","metros"};
	    	Cursor c=null;
	    	// A failure here is only logged and leaves c null, so the method falls through and
	    	// returns the empty list.
	    	try{ c = conn.query(BD_TABLA_VEHICULOS, columns, null, null, null, null, null, null); }
	    	catch (Exception e) {
				if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Excepcion General31");
		}
	    
	    	if(c!=null){
		    	// Indexes are looked up once before the loop. getColumnIndexOrThrow throws if a
		    	// name is missing from the projection above, so the two name lists must stay in
		    	// step.
		    	int columnaId_vehiculo = c.getColumnIndexOrThrow("id_vehiculo");
		    	int columnaNombre = c.getColumnIndexOrThrow("nombre");
		    	int columnaMatricula = c.getColumnIndexOrThrow("matricula");
		    	int columnaConsumoUrbano = c.getColumnIndexOrThrow("consumoUrbano");
		    	int columnaConsumoExtraurbano = c.getColumnIndexOrThrow("consumoExtraurbano");
		    	int columnaPrecioCarburante = c.getColumnIndexOrThrow("precioCarburante");
		    	int columnaMetros = c.getColumnIndexOrThrow("metros");
		    	
		    	int contador = 0;
		
		    	while(c.moveToNext()){
		    		int valorColumnaId_vehiculo= c.getInt(columnaId_vehiculo);
		    		double valorColumnaMetros = c.getDouble(columnaMetros);
		    		String valorColumnaNombre = c.getString(columnaNombre);
		    		String valorColumnaMatricula = c.getString(columnaMatricula);
		    		float valorColumnaConsumoUrbano = c.getFloat(columnaConsumoUrbano);
		    		float valorColumnaConsumoExtraurbano = c.getFloat(columnaConsumoExtraurbano);
		    		float valorColumnaPrecioCarburante = c.getFloat(columnaPrecioCarburante);
		  		
		    		Vehiculo v = new Vehiculo(posicionConsumoActivo);
		    		v.setIdVehiculo(valorColumnaId_vehiculo);
		    		v.setNombre(valorColumnaNombre);
		    		v.setMatricula(valorColumnaMatricula);
		    		v.setConsumoUrbano(valorColumnaConsumoUrbano,posicionConsumoActivo);
		    		v.setConsumoExtraurbano(valorColumnaConsumoExtraurbano,posicionConsumoActivo);

		    		// One extra query per vehicle, so n stored vehicles cost n+1 queries in all.
		    		List<CambioMarcha> cambioMarchas = DAOVehiculo.ObtenerCambioMarchasVehiculo(valorColumnaId_vehiculo);
		    		v.setCambioMarchas(cambioMarchas);
		    		v.setPrecioCarburante(valorColumnaPrecioCarburante);
		    		v.setMetrosVehiculo(valorColumnaMetros);
		    		vv.add(v);
		    		contador++;
		    	}
		
	    	
	    	
		    if ((c != null) && !c.isClosed())  
		    	c.close();  
		    }
	    	
	    	return vv;
	    }  
	    	
	    /**
	     * Returns one vehicle's gears with their row ids, marcha and velocidad; id_vehiculo is not
	     * read back. An unknown vehicle or a failed query gives an empty list.
	     */
	    public static List<CambioMarcha> ObtenerCambioMarchasVehiculo(int id_vehiculo){
	    	if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Acceso bbdd obtener cambios marcha vehiculo");
	    	List<CambioMarcha> cambioMarchas = new LinkedList<CambioMarcha>();
	    	String [] columns = {"id_cambio_marcha","marcha",
	    			"velocidad"};
	    	
	    	Cursor c=null;
	    	try{ c = conn.query(BD_TABLA_CAMBIOS_MARCHA, columns, "id_vehiculo="+id_vehiculo, null, null, null, null, null);
	    	}catch (Exception e) {
	    		  
				if (Utilidades.verMensajesLog)  Log.d("AAATAG",e.getMessage()); 
			if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Excepcion General33");
		}
	    	
	    	if(c!=null){
		    	int columnaId_cambio_marcha = c.getColumnIndexOrThrow("id_cambio_marcha");
		    	int columnaMarcha = c.getColumnIndexOrThrow("marcha");
		    	int columnaVelocidad = c.getColumnIndexOrThrow("velocidad");
		    
		    	int contador = 0;
		    	while(c.moveToNext()){
		    		int valorColumnaId_cambio_marcha = c.getInt(columnaId_cambio_marcha);
		    		int valorColumnaMarcha = c.getInt(columnaMarcha);
		    		int valorColumnaVelocidad = c.getInt(columnaVelocidad);
		    		
		    		CambioMarcha cm = new CambioMarcha();
		    		// Keeping the row id is what lets modificaCambiosMarchaVehiculo match this row
		    		// later.
		    		cm.setIdCambioMarcha(valorColumnaId_cambio_marcha);
		    		cm.setMarcha(valorColumnaMarcha);
		    		cm.setVelocidad(valorColumnaVelocidad);		    		
		    		cambioMarchas.add(cm);
		    		contador++;
		    	}
		    
		    if ((c != null) && !c.isClosed())  
		    	c.close();  
		    }
	    	return cambioMarchas;
	    }
	    
	    /**
	     * Returns null when no row has the id or the query fails, so callers must check for it.
	     * id_vehiculo is the primary key, so at most one row comes back.
	     */
	    public static Vehiculo ObtenerVehiculo(int idVehiculo, int posicionConsumoActivo){
	    	if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Acceso bbdd obtener vehiculo");
	    	
	    	Vehiculo v = null;
	    	
	    	String [] columns = {"id_vehiculo","nombre","matricula","consumoUrbano","consumoExtraurbano","precioCarburante","metros"};
	    	
	    	Cursor c=null;
	    	try{ c = conn.query(BD_TABLA_VEHICULOS, columns, "id_vehiculo="+idVehiculo, null, null, null, null, null); }
	    	catch (Exception e) {
				if (Utilidades.verMensajesLog)  Log.d("AAATAG","AA Excepcion General32");
		     }
	    	
	    	if(c!=null){
		    	int columnaId_vehiculo = c.getColumnIndexOrThrow("id_vehiculo");
		    	int columnaNombre = c.getColumnIndexOrThrow("nombre");
		    	int columnaMatricula = c.getColumnIndexOrThrow("matricula");
		    	int columnaConsumoUrbano = c.getColumnIndexOrThrow("consumoUrbano");
		    	int columnaConsumoExtraurbano = c.getColumnIndexOrThrow("consumoExtraurbano");
		    	int columnaPrecioCarburante = c.getColumnIndexOrThrow("precioCarburante");
		    	int columnaMetros = c.getColumnIndexOrThrow("metros");
		    	
		    	int contador = 0;
		    	while(c.moveToNext()){
		    		// The vehicle is created only inside the loop, which keeps the result null
		    		// when the cursor is empty.
		    		if(v==null)
		    			v = new Vehiculo(posicionConsumoActivo);
		    		
		    		int valorColumnaId_vehiculo= c.getInt(columnaId_vehiculo);
		    		double valorColumnaMetros = c.getDouble(columnaMetros);
		    		String valorColumnaNombre = c.getString(columnaNombre);
		    		String valorColumnaMatricula = c.getString(columnaMatricula);
		    		float valorColumnaConsumoUrbano = c.getFloat(columnaConsumoUrbano);
		    		float valorColumnaConsumoExtraurbano = c.getFloat(columnaConsumoExtraurbano);
		    		float valorColumnaPrecioCarburante = c.getFloat(columnaPrecioCarburante);
		  		
		    		v.setIdVehiculo(valorColumnaId_vehiculo);
		    		v.setNombre(valorColumnaNombre);
		    		v.setMatricula(valorColumnaMatricula);
		    		v.setConsumoUrbano(valorColumnaConsumoUrbano,posicionConsumoActivo);
		    		v.setConsumoExtraurbano(valorColumnaConsumoExtraurbano,posicionConsumoActivo);
		
		    		List<CambioMarcha> cambioMarchas = DAOVehiculo.ObtenerCambioMarchasVehiculo(valorColumnaId_vehiculo);
		    		v.setCambioMarchas(cambioMarchas);
		    		v.setPrecioCarburante(valorColumnaPrecioCarburante);
		    		v.setMetrosVehiculo(valorColumnaMetros);
		    		
		    		contador++;
		    	}
		    
		    if ((c != null) && !c.isClosed())  
		    	c.close();  
		    }
	    		    	
	    	return v;
	    }
	    
	    /**
	     * Closes the shared connection through BaseDeDatos and clears the instance. The next
	     * dameInstancia then builds a new instance and assigns conn again.
	     */
	    public static void cerrar_conexion_vehiculos() throws ExcepcionCanNotCreateBBDD{
			BaseDeDatos.Dame_Instancia().Cerrar_Conexion();
			instancia_dao = null;
		} 

}
