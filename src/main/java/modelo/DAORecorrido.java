/*
 * Stores and reads trips (Recorrido objects) in the SQLite table Recorridos, using one database
 * connection shared by the whole class. dameInstancia must run first: its constructor is the only
 * place that sets the static conn and creates the table, and every other method is static and uses
 * conn directly. Writes turn a Recorrido into ContentValues, storing dates as "yyyy-MM-dd
 * HH:mm:ss" text and the vehicle as its id or -1. Reads rebuild each Recorrido from a cursor,
 * parse the dates back, and fetch the Vehiculo through DAOVehiculo. cerrar_conexion_recorridos
 * closes the connection and drops the singleton so that the next dameInstancia opens it again.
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

/// Clase :  Clase para el acceso a la base de datos.
///
public class DAORecorrido {
    /**
     * Name of the table. The constructor, the inserts and updates, the deletes, all three queries
     * and the subquery in ObtenerUltimoRecorrido all use this constant, so renaming the table only
     * needs this value changed.
     */
    private static final String              BD_TABLA_RECORRIDOS = "Recorridos";
    /**
     * Static connection shared by every method. Only the constructor assigns it, so calling any
     * static method before the first dameInstancia finds it null.
     */
    static SQLiteDatabase conn;
    static          Statement       st;
    /**
     * cerrar_conexion_recorridos sets this back to null, so the next dameInstancia runs the
     * constructor again and gets a fresh connection.
     */
    private static DAORecorrido instancia = null;   // patrón SINGLETON

    /**
     * Gets the connection from the BaseDeDatos singleton and makes sure the table exists. It can
     * throw ExcepcionCanNotCreateBBDD, which it passes on from BaseDeDatos.Dame_Instancia.
     */
    private DAORecorrido()
            throws ExcepcionCanNotCreateBBDD {

        conn = BaseDeDatos.Dame_Instancia().Dame_Conexion();

        // If BaseDeDatos returns no connection, the table is not created and conn stays null.
        if (conn != null) {
            // IF NOT EXISTS lets this run each time the singleton is rebuilt without losing stored
            // trips. AUTOINCREMENT keeps new ids above every id used before, which
            // ObtenerUltimoRecorrido relies on. SQLite does not enforce VARCHAR lengths, and the
            // DATETIME columns hold the formatted text written by the insert and update methods.
            conn.execSQL("CREATE TABLE IF NOT EXISTS " + BD_TABLA_RECORRIDOS
                    + " (id_recorrido INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "calleInicio VARCHAR(200)," +
                    "calleFin VARCHAR(200)," +
                    " latInicio DOUBLE," +
                    " lonInicio DOUBLE," +
                    "latFin DOUBLE," +
                    " lonFin DOUBLE," +
                    " fechaInicio DATETIME," +
                    " fechaFin DATETIME," +
                    " duracionSegundosEnTrayectoria INTEGER," +
                    " duracionSegundosParado INTEGER," +
                    "consumoLitros FLOAT," +
                    "consumoEuros FLOAT," +
                    " id_vehiculo INTEGER," +
                    " metrosRecorridosUrbanos DOUBLE," +
                    " metrosRecorridosExtraurbanos DOUBLE," +
                    " velocidadMedia INTEGER," +
                    " velocidadMaxima INTEGER," +
                    " numeroCambiosMarcha INTEGER," +
                    " fechaGuardado DATETIME," +
                    " titulo VARCHAR(200)," +
                    " comentarios VARCHAR(500));");
        }
    }

    /**
     * Creates the instance on the first call and returns the same one after that. Calling it is
     * what starts the shared connection and the table, so callers invoke it before the static
     * methods.
     */
    public static DAORecorrido dameInstancia()
            throws ExcepcionCanNotCreateBBDD {

        if (instancia == null) {
            instancia = new DAORecorrido();
        }

        return instancia;
    }

    /**
     * Overwrites every stored column of the row whose id_recorrido equals r.getIdRecorrido() with
     * the values in r. It returns true if at least one row changed and false if none matched. The
     * start, end and save dates of r must not be null, because each one is read with
     * getTimeInMillis.
     */
    public static boolean modificaRecorrido(Recorrido r) {
        if(Utilidades.verMensajesLog)
            Log.d("AAATAG", "AA Acceso bbdd modifica recorrido");

        ContentValues initialValues = new ContentValues();
        initialValues.put("calleInicio", r.getCalleInicio());
        initialValues.put("calleFin", r.getCalleFin());
        initialValues.put("latInicio", r.getLatInicio());
        initialValues.put("lonInicio", r.getLonInicio());
        initialValues.put("latFin", r.getLatFin());
        initialValues.put("lonFin", r.getLonFin());

        // Seconds precision in the device's default time zone. Milliseconds are dropped, so a time
        // saved at 750 ms reads back at 0 ms. The fixed-width, year-first text sorts in time
        // order, which the ORDER BY in ObtenerRecorridos depends on.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        Date dateInicio = new Date();
        // Copies the calendar's instant into a Date because SimpleDateFormat.format takes a Date.
        dateInicio.setTime(r.getFechaInicio().getTimeInMillis());
        initialValues.put("fechaInicio", dateFormat.format(dateInicio));
        Date dateFin = new Date();
        dateFin.setTime(r.getFechaFin().getTimeInMillis());
        initialValues.put("fechaFin", dateFormat.format(dateFin));
        if(Utilidades.verMensajesLog)
            Log.d("AAATAG", "AA Modifica recorrido, segTrayectoria:"+r.getDuracionSegundosEnTrayectoria()
                +" segParado:"+r.getDuracionSegundosParado());
        initialValues.put("duracionSegundosEnTrayectoria", r.getDuracionSegundosEnTrayectoria());
        initialValues.put("duracionSegundosParado", r.getDuracionSegundosParado());
        initialValues.put("consumoLitros", r.getConsumoMedioLitros100());
        // The euro cost is written as 0 here, and the read methods never copy this column back
        // into a Recorrido.
        initialValues.put("consumoEuros", 0);
        // -1 marks a trip with no vehicle. The read methods check for exactly -1 to set the
        // vehicle to null instead of looking it up.
        if (r.getVehiculo() != null)
            initialValues.put("id_vehiculo", r.getVehiculo().getIdVehiculo());
        else
            initialValues.put("id_vehiculo", -1);
        initialValues.put("metrosRecorridosUrbanos", r.getMetrosRecorridosUrbanos());
        initialValues.put("metrosRecorridosExtraurbanos", r.getMetrosRecorridosExtraurbanos());
        initialValues.put("velocidadMedia", r.getVelocidadMedia());
        initialValues.put("velocidadMaxima", r.getVelocidadMaxima());
        initialValues.put("numeroCambiosMarcha", r.getNumeroCambiosMarcha());

        Date dateGuardado = new Date();
        dateGuardado.setTime(r.getFechaGuardado().getTimeInMillis());
        initialValues.put("fechaGuardado", dateFormat.format(dateGuardado));

        initialValues.put("titulo", r.getTitulo());
        initialValues.put("comentarios", r.getComentarios());
        // id_recorrido is the primary key, so the count is 0 or 1. The id is joined straight into
        // the WHERE text, with no bound arguments.
        int filasAfectadas = conn.update(BD_TABLA_RECORRIDOS, initialValues, "id_recorrido=" + r.getIdRecorrido(), null);
        boolean toRet = true;
        // Zero rows means no row had that id. The failure is only printed, and only when
        // Utilidades.verMensajesLog is set.
        if (filasAfectadas <= 0) {
            if(Utilidades.verMensajesLog)
                System.out.println("Eror al actualizar");
            toRet = false;
        }
        return toRet;

    }

    /**
     * Inserts r as a new row using the same column mapping as modificaRecorrido, and lets SQLite
     * assign id_recorrido. The new id is not written back into r. A caller that needs the stored
     * row can read it with ObtenerUltimoRecorrido, since AUTOINCREMENT gives it the highest id.
     */
    public static boolean añadirRecorrido(Recorrido r) {
        if(Utilidades.verMensajesLog)
            Log.d("AAATAG", "AA Acceso bbdd añadir recorrido");

        ContentValues initialValues = new ContentValues();
        initialValues.put("calleInicio", r.getCalleInicio());
        initialValues.put("calleFin", r.getCalleFin());
        initialValues.put("latInicio", r.getLatInicio());
        initialValues.put("lonInicio", r.getLonInicio());
        initialValues.put("latFin", r.getLatFin());
        initialValues.put("lonFin", r.getLonFin());

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        Date dateInicio = new Date();
        dateInicio.setTime(r.getFechaInicio().getTimeInMillis());
        initialValues.put("fechaInicio", dateFormat.format(dateInicio));
        Date dateFin = new Date();
        dateFin.setTime(r.getFechaFin().getTimeInMillis());
        initialValues.put("fechaFin", dateFormat.format(dateFin));
        if(Utilidades.verMensajesLog)
            Log.d("AAATAG", "AA Añade recorrido, segTrayectoria:"+r.getDuracionSegundosEnTrayectoria()
                +" segParado:"+r.getDuracionSegundosParado());
        initialValues.put("duracionSegundosEnTrayectoria", r.getDuracionSegundosEnTrayectoria());
        initialValues.put("duracionSegundosParado", r.getDuracionSegundosParado());
        initialValues.put("consumoLitros", r.getConsumoMedioLitros100());
        initialValues.put("consumoEuros", 0);
        if (r.getVehiculo() != null)
            initialValues.put("id_vehiculo", r.getVehiculo().getIdVehiculo());
        else
            initialValues.put("id_vehiculo", -1);
        initialValues.put("metrosRecorridosUrbanos", r.getMetrosRecorridosUrbanos());
        initialValues.put("metrosRecorridosExtraurbanos", r.getMetrosRecorridosExtraurbanos());
        initialValues.put("velocidadMedia", r.getVelocidadMedia());
        initialValues.put("velocidadMaxima", r.getVelocidadMaxima());
        initialValues.put("numeroCambiosMarcha", r.getNumeroCambiosMarcha());

        Date dateGuardado = new Date();
        dateGuardado.setTime(r.getFechaGuardado().getTimeInMillis());
        initialValues.put("fechaGuardado", dateFormat.format(dateGuardado));

        initialValues.put("titulo", r.getTitulo());
        initialValues.put("comentarios", r.getComentarios());

        // SQLiteDatabase.insert returns the new row id, or -1 on error. The long is cast to int,
        // but only the -1 check below uses it.
        int idRow = (int) conn.insert(BD_TABLA_RECORRIDOS, null, initialValues);

        boolean toRet;
        // The method reports only success or failure; the row id itself is discarded.
        if (idRow == -1) {
            if(Utilidades.verMensajesLog)
                System.out.println("Eror al insertar");
            toRet = false;
        } else {
            toRet = true;
        }
        return toRet;
    }

    /**
     * Deletes the row with this id and returns false when no row matched, for example an id that
     * was already deleted.
     */
    public static boolean eliminarRecorrido(int id_recorrido) {
        int filasAfectadas = conn.delete(BD_TABLA_RECORRIDOS, "id_recorrido=" + id_recorrido, null);
        boolean toRet = true;
        if (filasAfectadas <= 0) {
            if(Utilidades.verMensajesLog)
                System.out.println("Eror al eliminar");
            toRet = false;
        }
        return toRet;

    }
    /**
     * A null WHERE clause deletes every trip. The method returns false whenever delete reports
     * zero rows, which includes an empty table.
     */
    public static boolean eliminarTodosRecorridos() {
        int filasAfectadas = conn.delete(BD_TABLA_RECORRIDOS, null, null);
        boolean toRet = true;
        if (filasAfectadas <= 0) {
            if(Utilidades.verMensajesLog)
                System.out.println("Eror al eliminar");
            toRet = false;
        }
        return toRet;
    }

    /**
     * Returns every stored trip, with the most recently saved first, as a new LinkedList. If the
     * query throws, the exception is logged and an empty list is returned. posicionConsumoActivo
     * is not used here; it is passed unchanged to DAOVehiculo.ObtenerVehiculo for each trip that
     * has a vehicle.
     */
    public static List<Recorrido> ObtenerRecorridos(int posicionConsumoActivo) {
        List<Recorrido> vr = new LinkedList<Recorrido>();

        // Same column list as the other two read methods. The values are read by name with
        // getColumnIndexOrThrow, so their order here does not matter, but a name missing from this
        // list would throw when that column is read.
        String[] columns = new String[]{
                "id_recorrido",
                "calleInicio",
                "calleFin",
                "latInicio",
                "lonInicio",
                "latFin",
                "lonFin",
                "fechaInicio",
                "fechaFin",
                "duracionSegundosEnTrayectoria",
                "duracionSegundosParado",
                "consumoLitros",
                "consumoEuros",
                "id_vehiculo",
                "metrosRecorridosUrbanos",
                "metrosRecorridosExtraurbanos",
                "velocidadMedia",
                "velocidadMaxima",
                "numeroCambiosMarcha",
                "fechaGuardado",
                "titulo",
                "comentarios"
        };

        Cursor c = null;
        try {
            // Sorting the fechaGuardado text gives time order because of the zero-padded
            // year-first format. For example, "…-09-…" sorts before "…-10-…".
            c = conn.query(BD_TABLA_RECORRIDOS, columns, null, null, null, null, "fechaGuardado desc", null);
        } catch (Exception e) {
            if(Utilidades.verMensajesLog)
                Log.d("AAATAG", "AA Excepcion General3");
        }

        // c stays null only when the query threw. In that case the loop is skipped and the list is
        // returned empty.
        if (c != null) {
            int contador = 0;
            while (c.moveToNext()) {
                Recorrido r = new Recorrido();
                r.setIdRecorrido(c.getInt(c.getColumnIndexOrThrow("id_recorrido")));
                r.setCalleInicio(c.getString(c.getColumnIndexOrThrow("calleInicio")));
                r.setCalleFin(c.getString(c.getColumnIndexOrThrow("calleFin")));
                r.setLatInicio(c.getDouble(c.getColumnIndexOrThrow("latInicio")));
                r.setLonInicio(c.getDouble(c.getColumnIndexOrThrow("lonInicio")));
                r.setLatFin(c.getDouble(c.getColumnIndexOrThrow("latFin")));
                r.setLonFin(c.getDouble(c.getColumnIndexOrThrow("lonFin")));
                GregorianCalendar auxfechaInicio = new GregorianCalendar();

                // A new formatter is made for each row. It is used to parse all three date columns
                // of that row.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date dateInicio = new Date();
                // If the text can't be parsed, the ParseException or IllegalArgumentException is
                // printed, and dateInicio keeps the new Date() it started with. The trip then gets
                // the time of reading instead of its stored start.
                try { //Catch exception
                    dateInicio = dateFormat.parse(c.getString(c.getColumnIndexOrThrow("fechaInicio")));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The parsed Date is wrapped in a GregorianCalendar because Recorrido stores its
                // dates as calendars.
                auxfechaInicio.setTime(dateInicio);
                r.setFechaInicio(auxfechaInicio);
                GregorianCalendar auxfechaFin = new GregorianCalendar();
                Date dateFin = new Date();
                try { //Catch exception
                    dateFin = dateFormat.parse(c.getString(c.getColumnIndexOrThrow("fechaFin")));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                auxfechaFin.setTime(dateFin);
                r.setFechaFin(auxfechaFin);

                r.setDuracionSegundosEnTrayectoria(c.getInt(c.getColumnIndexOrThrow("duracionSegundosEnTrayectoria")));
                r.setDuracionSegundosParado(c.getInt(c.getColumnIndexOrThrow("duracionSegundosParado")));
                r.setConsumoMedioLitros100(c.getFloat(c.getColumnIndexOrThrow("consumoLitros")));
                // Holds the vehicle id, or -1 when the trip was saved without a vehicle.
                int idVehiculo = c.getInt(c.getColumnIndexOrThrow("id_vehiculo"));

                try {
                    // Makes sure the DAOVehiculo singleton exists before ObtenerVehiculo is
                    // called. If creating it fails, the stack trace is printed and the lookup
                    // below still runs.
                    DAOVehiculo.dameInstancia();
                } catch (ExcepcionCanNotCreateBBDD bbdd) {
                    bbdd.printStackTrace();
                }
                Vehiculo vehiculo;
                // The lookup is skipped for the -1 marker. For any other id, the vehicle comes
                // from ObtenerVehiculo, with posicionConsumoActivo passed through unchanged.
                if (idVehiculo != -1) {
                    vehiculo = DAOVehiculo.ObtenerVehiculo(idVehiculo, posicionConsumoActivo);
                    r.setVehiculo(vehiculo);
                } else {
                    r.setVehiculo(null);
                }
                r.setMetrosRecorridosUrbanos(c.getDouble(c.getColumnIndexOrThrow("metrosRecorridosUrbanos")));
                r.setMetrosRecorridosExtraurbanos(c.getDouble(c.getColumnIndexOrThrow("metrosRecorridosExtraurbanos")));
                r.setVelocidadMedia(c.getInt(c.getColumnIndexOrThrow("velocidadMedia")));
                r.setVelocidadMaxima(c.getInt(c.getColumnIndexOrThrow("velocidadMaxima")));
                r.setNumeroCambiosMarcha(c.getInt(c.getColumnIndexOrThrow("numeroCambiosMarcha")));

                GregorianCalendar auxfechaGuardado = new GregorianCalendar();
                Date dateGuardado = new Date();
                try { //Catch exception
                    dateGuardado = dateFormat.parse(c.getString(c.getColumnIndexOrThrow("fechaGuardado")));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                auxfechaGuardado.setTime(dateGuardado);
                r.setFechaGuardado(auxfechaGuardado);


                r.setTitulo(c.getString(c.getColumnIndexOrThrow("titulo")));
                r.setComentarios(c.getString(c.getColumnIndexOrThrow("comentarios")));


                // Because of the fechaGuardado desc query, the rows are added to the list in that
                // order.
                vr.add(r);
                contador++;
            }

            // The cursor is closed once all rows have been read, releasing it before the list is
            // returned.
            if (c != null && !c.isClosed()) {
                c.close();
            }

        }

        return vr;
    }

    /**
     * Loads the trip with the given id, or returns null when no row has that id or the query
     * throws. It maps columns the same way as ObtenerRecorridos, including the -1 vehicle marker
     * and the fallback to the current time for dates that can't be parsed.
     */
    public static Recorrido ObtenerRecorrido(int idRecorrido, int posicionConsumoActivo) {
        Recorrido r = null;

        String[] columns = new String[]{
                "id_recorrido",
                "calleInicio",
                "calleFin",
                "latInicio",
                "lonInicio",
                "latFin",
                "lonFin",
                "fechaInicio",
                "fechaFin",
                "duracionSegundosEnTrayectoria",
                "duracionSegundosParado",
                "consumoLitros",
                "consumoEuros",
                "id_vehiculo",
                "metrosRecorridosUrbanos",
                "metrosRecorridosExtraurbanos",
                "velocidadMedia",
                "velocidadMaxima",
                "numeroCambiosMarcha",
                "fechaGuardado",
                "titulo",
                "comentarios"
        };

        Cursor c = null;
        try {
            // Filtering on the primary key returns at most one row.
            c = conn.query(BD_TABLA_RECORRIDOS, columns, "id_recorrido="+idRecorrido, null, null, null, null, null);
        } catch (Exception e) {
            if(Utilidades.verMensajesLog)
                Log.d("AAATAG", "AA Excepcion General3");
        }

        if (c != null) {
            int contador = 0;
            while (c.moveToNext()) {

                // The Recorrido is created only when a row exists, so r stays null when the id
                // isn't found. Each further row would overwrite the same object, but the primary
                // key allows at most one.
                if (r == null)
                    r = new Recorrido();

                r.setIdRecorrido(c.getInt(c.getColumnIndexOrThrow("id_recorrido")));
                r.setCalleInicio(c.getString(c.getColumnIndexOrThrow("calleInicio")));
                r.setCalleFin(c.getString(c.getColumnIndexOrThrow("calleFin")));
                r.setLatInicio(c.getDouble(c.getColumnIndexOrThrow("latInicio")));
                r.setLonInicio(c.getDouble(c.getColumnIndexOrThrow("lonInicio")));
                r.setLatFin(c.getDouble(c.getColumnIndexOrThrow("latFin")));
                r.setLonFin(c.getDouble(c.getColumnIndexOrThrow("lonFin")));
                GregorianCalendar auxfechaInicio = new GregorianCalendar();

                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date dateInicio = new Date();
                try { //Catch exception
                    dateInicio = dateFormat.parse(c.getString(c.getColumnIndexOrThrow("fechaInicio")));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                auxfechaInicio.setTime(dateInicio);
                r.setFechaInicio(auxfechaInicio);
                GregorianCalendar auxfechaFin = new GregorianCalendar();
                Date dateFin = new Date();
                try { //Catch exception
                    dateFin = dateFormat.parse(c.getString(c.getColumnIndexOrThrow("fechaFin")));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                auxfechaFin.setTime(dateFin);
                r.setFechaFin(auxfechaFin);

                r.setDuracionSegundosEnTrayectoria(c.getInt(c.getColumnIndexOrThrow("duracionSegundosEnTrayectoria")));
                r.setDuracionSegundosParado(c.getInt(c.getColumnIndexOrThrow("duracionSegundosParado")));
                r.setConsumoMedioLitros100(c.getFloat(c.getColumnIndexOrThrow("consumoLitros")));
                int idVehiculo = c.getInt(c.getColumnIndexOrThrow("id_vehiculo"));

                try {
                    DAOVehiculo.dameInstancia();
                } catch (ExcepcionCanNotCreateBBDD bbdd) {
                    bbdd.printStackTrace();
                }
                Vehiculo vehiculo;
                if (idVehiculo != -1) {
                    vehiculo = DAOVehiculo.ObtenerVehiculo(idVehiculo, posicionConsumoActivo);
                    r.setVehiculo(vehiculo);
                } else {
                    r.setVehiculo(null);
                }
                r.setMetrosRecorridosUrbanos(c.getDouble(c.getColumnIndexOrThrow("metrosRecorridosUrbanos")));
                r.setMetrosRecorridosExtraurbanos(c.getDouble(c.getColumnIndexOrThrow("metrosRecorridosExtraurbanos")));
                r.setVelocidadMedia(c.getInt(c.getColumnIndexOrThrow("velocidadMedia")));
                r.setVelocidadMaxima(c.getInt(c.getColumnIndexOrThrow("velocidadMaxima")));
                r.setNumeroCambiosMarcha(c.getInt(c.getColumnIndexOrThrow("numeroCambiosMarcha")));

                GregorianCalendar auxfechaGuardado = new GregorianCalendar();
                Date dateGuardado = new Date();
                try { //Catch exception
                    dateGuardado = dateFormat.parse(c.getString(c.getColumnIndexOrThrow("fechaGuardado")));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                auxfechaGuardado.setTime(dateGuardado);
                r.setFechaGuardado(auxfechaGuardado);


                r.setTitulo(c.getString(c.getColumnIndexOrThrow("titulo")));
                r.setComentarios(c.getString(c.getColumnIndexOrThrow("comentarios")));


                contador++;
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }

        }

        // Null here means either that no row was found or that the query failed; the two cases
        // can't be told apart.
        return r;
    }

    // Último recorrido guardado: el de mayor id_recorrido
    public static Recorrido ObtenerUltimoRecorrido(int posicionConsumoActivo) {
        // Stays null when the table is empty. In that case MAX(id_recorrido) is NULL, the
        // comparison matches no row, and the loop never runs.
        Recorrido r = null;

        String[] columns = new String[]{
                "id_recorrido",
                "calleInicio",
                "calleFin",
                "latInicio",
                "lonInicio",
                "latFin",
                "lonFin",
                "fechaInicio",
                "fechaFin",
                "duracionSegundosEnTrayectoria",
                "duracionSegundosParado",
                "consumoLitros",
                "consumoEuros",
                "id_vehiculo",
                "metrosRecorridosUrbanos",
                "metrosRecorridosExtraurbanos",
                "velocidadMedia",
                "velocidadMaxima",
                "numeroCambiosMarcha",
                "fechaGuardado",
                "titulo",
                "comentarios"
        };

        Cursor c = null;
        try {
            // The subquery picks the largest id. AUTOINCREMENT never reuses ids, so this is the
            // trip inserted most recently among those still stored, even after deletions.
            c = conn.query(BD_TABLA_RECORRIDOS, columns, "id_recorrido=(SELECT MAX(id_recorrido) FROM "+BD_TABLA_RECORRIDOS+")", null, null, null, null, null);
        } catch (Exception e) {
            if(Utilidades.verMensajesLog)
                Log.d("AAATAG", "AA Excepcion General3");
        }

        if (c != null) {
            int contador = 0;
            while (c.moveToNext()) {

                // The same single-row mapping as in ObtenerRecorrido, with the Recorrido created
                // only when the row exists.
                if (r == null)
                    r = new Recorrido();

                r.setIdRecorrido(c.getInt(c.getColumnIndexOrThrow("id_recorrido")));
                r.setCalleInicio(c.getString(c.getColumnIndexOrThrow("calleInicio")));
                r.setCalleFin(c.getString(c.getColumnIndexOrThrow("calleFin")));
                r.setLatInicio(c.getDouble(c.getColumnIndexOrThrow("latInicio")));
                r.setLonInicio(c.getDouble(c.getColumnIndexOrThrow("lonInicio")));
                r.setLatFin(c.getDouble(c.getColumnIndexOrThrow("latFin")));
                r.setLonFin(c.getDouble(c.getColumnIndexOrThrow("lonFin")));
                GregorianCalendar auxfechaInicio = new GregorianCalendar();

                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date dateInicio = new Date();
                try { //Catch exception
                    dateInicio = dateFormat.parse(c.getString(c.getColumnIndexOrThrow("fechaInicio")));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                auxfechaInicio.setTime(dateInicio);
                r.setFechaInicio(auxfechaInicio);
                GregorianCalendar auxfechaFin = new GregorianCalendar();
                Date dateFin = new Date();
                try { //Catch exception
                    dateFin = dateFormat.parse(c.getString(c.getColumnIndexOrThrow("fechaFin")));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                auxfechaFin.setTime(dateFin);
                r.setFechaFin(auxfechaFin);

                r.setDuracionSegundosEnTrayectoria(c.getInt(c.getColumnIndexOrThrow("duracionSegundosEnTrayectoria")));
                r.setDuracionSegundosParado(c.getInt(c.getColumnIndexOrThrow("duracionSegundosParado")));
                r.setConsumoMedioLitros100(c.getFloat(c.getColumnIndexOrThrow("consumoLitros")));
                int idVehiculo = c.getInt(c.getColumnIndexOrThrow("id_vehiculo"));

                try {
                    DAOVehiculo.dameInstancia();
                } catch (ExcepcionCanNotCreateBBDD bbdd) {
                    bbdd.printStackTrace();
                }
                Vehiculo vehiculo;
                if (idVehiculo != -1) {
                    vehiculo = DAOVehiculo.ObtenerVehiculo(idVehiculo, posicionConsumoActivo);
                    r.setVehiculo(vehiculo);
                } else {
                    r.setVehiculo(null);
                }
                r.setMetrosRecorridosUrbanos(c.getDouble(c.getColumnIndexOrThrow("metrosRecorridosUrbanos")));
                r.setMetrosRecorridosExtraurbanos(c.getDouble(c.getColumnIndexOrThrow("metrosRecorridosExtraurbanos")));
                r.setVelocidadMedia(c.getInt(c.getColumnIndexOrThrow("velocidadMedia")));
                r.setVelocidadMaxima(c.getInt(c.getColumnIndexOrThrow("velocidadMaxima")));
                r.setNumeroCambiosMarcha(c.getInt(c.getColumnIndexOrThrow("numeroCambiosMarcha")));

                GregorianCalendar auxfechaGuardado = new GregorianCalendar();
                Date dateGuardado = new Date();
                try { //Catch exception
                    dateGuardado = dateFormat.parse(c.getString(c.getColumnIndexOrThrow("fechaGuardado")));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                auxfechaGuardado.setTime(dateGuardado);
                r.setFechaGuardado(auxfechaGuardado);


                r.setTitulo(c.getString(c.getColumnIndexOrThrow("titulo")));
                r.setComentarios(c.getString(c.getColumnIndexOrThrow("comentarios")));


                contador++;
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }

        }

        // Returns the newest trip, or null when the table is empty or the query failed.
        return r;
    }

    /**
     * Closes the connection shared through BaseDeDatos and clears the singleton. After this,
     * callers must call dameInstancia again before using the static methods.
     */
    public static void cerrar_conexion_recorridos()
            throws ExcepcionCanNotCreateBBDD {

        // This closes BaseDeDatos's connection, not just this class's reference to it.
        BaseDeDatos.Dame_Instancia().Cerrar_Conexion();
        // Clearing instancia makes the next dameInstancia run the constructor again, which fetches
        // the connection from BaseDeDatos and assigns it to conn. Until then, conn still refers to
        // the connection closed above.
        DAORecorrido.instancia = null;
    }
}
