/*
 * Sits between the screens and the three DAO classes: it keeps the trip being recorded, folds each
 * new speed and distance reading into that trip and into an EstadoActual snapshot, and writes
 * trips, vehicles and alarms back through the DAOs. The constructor obtains the DAO instances,
 * then resumes the most recent stored trip or starts a fresh one, so recorridoActual is set for
 * every later call. modificaEstadoActual is meant to be called once per reading.
 * guardaRecorridoActual persists the trip and the vehicle's accumulated distance, and apagaSistema
 * saves if asked and then closes the DAO connections. RSS sources live as one delimited string in
 * the app's shared preferences.
 */
package modelo;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zalrilix.aroecar.Utilidades;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

	public class Modelo {
		/**
		 * Snapshot the screens read through getEstadoActual; overwritten on each reading by
		 * modificaEstadoActual and, separately, by the revision-alarm flag.
		 */
		EstadoActual estadoActual;

		/**
		 * Trip being recorded; set by the constructor and replaced only by comienzaNuevoRecorrido,
		 * which saves the previous trip first.
		 */
		Recorrido recorridoActual;
		/**
		 * True until the trip has been inserted once; decides whether guardaRecorridoActual
		 * inserts a row or updates one. It is false for a trip resumed from storage.
		 */
		boolean recorridoNuevo = true;
		/**
		 * Metres covered since the last save that had a vehicle; guardaRecorridoActual adds them
		 * to that vehicle's total and then resets this to zero.
		 */
		double metrosRecorridosSesion;
		
		
		
		
		
		
		/**
		 * Starts at -2 so that the first simulated step yields 0.
		 */
		int velocidadSimulada = -2;
		boolean incrementa =true;
		/**
		 * When true, modificaEstadoActual ignores the speed passed in and substitutes a rising and
		 * falling simulated speed.
		 */
		boolean estoyEnSimulador = false;
		int maximaVelocidadSimulada = 20;
		
		
		public Modelo(int idVehiculoActivo,
				final int posicionConsumoActivo, Activity actividad) throws ExcepcionCanNotCreateBBDD{
			// The three DAO instances are obtained before any query below uses their static
			// methods.
			DAOVehiculo.dameInstancia();
			DAOAlarma.dameInstancia();
			DAORecorrido.dameInstancia();
			estadoActual = new EstadoActual();
			metrosRecorridosSesion = 0;
			// Resumes the latest stored trip if there is one; recorridoNuevo is cleared in that
			// case so the next save updates that row instead of inserting a copy.
			final Recorrido ultimoRecorrido = ObtenerUltimoRecorrido(posicionConsumoActivo);
			if ( ultimoRecorrido== null) {
				comienzaNuevoRecorrido(idVehiculoActivo,
						posicionConsumoActivo, actividad);
			} else {
				recorridoActual = ultimoRecorrido;
				recorridoNuevo = false;
			}
			
		    // The revision-alarm flag is computed once at start-up; the check also stores any
		    // alarm that has just fired.
		    modificaEstadoActualAlarmaRevision(
					verificaAlarmasReparacion(posicionConsumoActivo));
		}
		

		/**
		 * Returns true if any revision alarm that has a vehicle has already fired or fires now,
		 * and writes each such alarm back. Alarms without a vehicle are skipped entirely and not
		 * written.
		 */
		public boolean verificaAlarmasReparacion(final int posicionConsumoActivo) {

	        boolean toRet = false;
	        final List<AlarmaRevision> alarmasRevision = DAOAlarma.ObtenerAlarmasRevision(posicionConsumoActivo);
	        for (final AlarmaRevision alarma : alarmasRevision) {
	        	if ( alarma.getVehiculo() != null){
	            // tipo de aviso 0: por kilometros
	            if (alarma.getTipoAviso() == AlarmaRevision.TIPO_DISTANCIA) {
	                // A distance alarm fires once the vehicle's kilometres reach the alarm's
	                // kilometres; for example 15000 against 15000 fires. The new state is stored
	                // at the end of the loop body.
	                if (alarma.getEstado() == AlarmaRevision.ESTADO_HA_SALTADO) {
	                    toRet = true;
	                } else if (alarma.getEstado() == AlarmaRevision.ESTADO_ACTIVADA) {
	                    if (alarma.getVehiculo().getKilometros() >= alarma.getKilometros()) {
	                        alarma.setEstado(AlarmaRevision.ESTADO_HA_SALTADO);
	                        toRet = true;
	                    }
	                }
	            }
	            
	            // tipo de aviso 1: por fecha
	            if (alarma.getTipoAviso() == AlarmaRevision.TIPO_FECHA) {
	                if (alarma.getEstado() == AlarmaRevision.ESTADO_HA_SALTADO) {
	                    toRet = true;
	                } else if (alarma.getEstado() == AlarmaRevision.ESTADO_ACTIVADA) {
	                    final GregorianCalendar fechaActual = new GregorianCalendar();
	                    // Current time minus the alarm date, in milliseconds; zero or positive
	                    // means the date has been reached.
	                    final float diferencia = fechaActual.getTimeInMillis() - alarma.getFecha().getTimeInMillis();

	                    if (diferencia >= 0) {
	                        alarma.setEstado(AlarmaRevision.ESTADO_HA_SALTADO);
	                        toRet = true;
	                    }
	                }
	            }

	            // tipo de aviso 2: por fecha y por kilometros
	            if (alarma.getTipoAviso() == AlarmaRevision.TIPO_LO_QUE_OCURRA_ANTES) {
	                if (alarma.getEstado() == AlarmaRevision.ESTADO_HA_SALTADO) {
	                    toRet = true;
	                } else if (alarma.getEstado() == AlarmaRevision.ESTADO_ACTIVADA) {
	                    final GregorianCalendar fechaActual = new GregorianCalendar();
	                    final float diferencia = fechaActual.getTimeInMillis() - alarma.getFecha().getTimeInMillis();

	                    if (diferencia >= 0) {
	                        alarma.setEstado(AlarmaRevision.ESTADO_HA_SALTADO);
	                        toRet = true;
	                    }
	                }

	                // Runs after the date check, so an alarm that has just fired by date only sets
	                // the result here; otherwise the kilometre test decides, which makes whichever
	                // limit comes first fire it.
	                if (alarma.getEstado() == AlarmaRevision.ESTADO_HA_SALTADO) {
	                    toRet = true;
	                } else if (alarma.getEstado() == AlarmaRevision.ESTADO_ACTIVADA) {
	                    if (alarma.getVehiculo().getKilometros() >= alarma.getKilometros()) {
	                        alarma.setEstado(AlarmaRevision.ESTADO_HA_SALTADO);
	                        toRet = true;
	                    }
	                }
	            }
	            // Written back on every pass, whether or not its state changed.
	            DAOAlarma.modificaAlarmaRevision(alarma);
	        }
	        }
	        
	        return toRet;
	    }

		public void modificaEstadoActualAlarmaRevision(
				final boolean estado) {
			estadoActual.cambiaEstadoActualAlarmaRevision(estado);
		}

		public void comienzaNuevoRecorrido(
				final int idVehiculoActivo,
				final int posicionConsumoActivo, Activity actividad) {

			// The running trip is saved before it is replaced, so its data is not lost.
			if (recorridoActual != null) {
				guardaRecorridoActual();
			}
			recorridoActual = new Recorrido();
			recorridoNuevo = true;

			final GregorianCalendar fechaActual = new GregorianCalendar();
			recorridoActual.setFechaInicio(fechaActual);

			// -1 indica que no hay vehiculo activo
			if (idVehiculoActivo != -1) {
				recorridoActual.setVehiculo(DAOVehiculo.ObtenerVehiculo(idVehiculoActivo,
						posicionConsumoActivo));
			}
			// Stores an average consumption for the new trip from its vehicle, which may be null.
			recalculaConsumos(recorridoActual, posicionConsumoActivo, actividad);
		}

		public int introduceVehiculo(final Vehiculo vehiculo){
			return DAOVehiculo.añadirVehiculo(vehiculo);
		}

		public void eliminarVehiculo(final int idVehiculo) {
			DAOVehiculo.eliminarVehiculo(idVehiculo);
		}

		public void eliminarAlarma(final int idAlarma) {
			DAOAlarma.eliminarAlarma(idAlarma);
		}

		public List<Vehiculo> ObtenerVehiculos(
				final int posicionConsumoActivo) {
			return DAOVehiculo.ObtenerVehiculos(posicionConsumoActivo);
		}

		public LinkedList<FuenteRss> ObtenerFuentesRss(Activity actividad){
			// The default string is used only when nothing is stored under the key; a stored empty
			// string yields an empty list.
			final SharedPreferences prefs = actividad.getSharedPreferences("MisPreferencias",
					Activity.MODE_PRIVATE);
			String cadenaPorDefectoFuenteRSS = "Men\u00e9ame:345:http://meneame.feedsportal.com/rss:345:1";
			final String cadenaGuardada =  prefs.getString(
					"fuentesRss", cadenaPorDefectoFuenteRSS );
			return getListaFuentesGuardadas(cadenaGuardada);
		}

		public void GuardarFuentesRss(Activity actividad,
				LinkedList<FuenteRss> fuentes) {
			final SharedPreferences prefs = actividad.getSharedPreferences("MisPreferencias",
					Activity.MODE_PRIVATE);
			final SharedPreferences.Editor editor =  prefs.edit();
			final String cadenaGuardar = getCadenaGuardarListaRss(fuentes);
			editor.putString("fuentesRss", cadenaGuardar);
			// commit writes the preferences synchronously before returning.
			editor.commit();
		}
		
		// Fuentes separadas por "_345_"; campos de cada fuente separados por ":345:"
		// (titulo, url, activada y, opcionalmente, leer contenido ampliado)
		public LinkedList<FuenteRss> getListaFuentesGuardadas(String cadena){
			// Entries with three fields get leerContenidoAmpliado false, and entries with four
			// read it as well. Any other field count is dropped without error. A flag other than 1
			// counts as false, and a non-numeric flag throws NumberFormatException. For example,
			// "A:345:u:345:1" gives one active source without extended reading, while an empty
			// string gives an empty list.
			LinkedList<FuenteRss> toRet = new LinkedList<FuenteRss>();
			final String[] partes = cadena.split("_345_");
			boolean activada;
			for (String string : partes) {
				final String[] subPartes = string.split(":345:");
				if ( subPartes.length == 3){
					if  ( Integer.parseInt(subPartes[2]) == 1){
						activada = true;
					}
					else{
						activada = false;
					}
					boolean leerContenidoGuardar = false;
					toRet.add(new FuenteRss(subPartes[0], subPartes[1], activada, leerContenidoGuardar));
				}
				if ( subPartes.length == 4){
					if  ( Integer.parseInt(subPartes[2]) == 1){
						activada = true;
					}
					else{
						activada = false;
					}
					boolean leerContenidoGuardar = false;
					if ( Integer.parseInt(subPartes[3]) == 1){
						leerContenidoGuardar = true;
					}
					else{
						leerContenidoGuardar = false;
					}
					toRet.add(new FuenteRss(subPartes[0], subPartes[1], activada, leerContenidoGuardar));
				}
			}
			
			return toRet;
		}
		
		public String getCadenaGuardarListaRss(LinkedList<FuenteRss> fuentes){
			// Always writes all four fields with flags as 1 or 0, joined by the separators the
			// reader splits on; the first entry gets no leading separator. Titles and URLs must
			// not contain either separator, or they read back split differently. An empty list
			// gives an empty string.
			String cadenaGuardar = "";
			
			int activadaGuardar;
			int leerContenidoGuardar;
			for (FuenteRss fuenteRss : fuentes) {
				if ( fuenteRss.isActivado() == true){
					activadaGuardar = 1;
				}
				else{
					activadaGuardar = 0;
				}
				if ( fuenteRss.isLeerContenidoAmpliado() == true){
					leerContenidoGuardar = 1;
				}
				else{
					leerContenidoGuardar = 0;
				}
				
				if ( cadenaGuardar.length() ==0){
					cadenaGuardar =  cadenaGuardar + fuenteRss.getTituloFuente() + ":345:" + fuenteRss.getUrlFuente() +":345:" 
				+activadaGuardar +":345:" +  leerContenidoGuardar;
				}
				else{
				cadenaGuardar =  cadenaGuardar +  "_345_" + fuenteRss.getTituloFuente() + ":345:" + fuenteRss.getUrlFuente() +":345:" 
			+activadaGuardar +":345:"+ leerContenidoGuardar;
				}
			}
			return cadenaGuardar;
		}

		public List<AlarmaVelocidad> getAlarmasVelocidad() {
			return DAOAlarma.ObtenerAlarmasVelocidad();
		}

		public List<AlarmaDuracion> getAlarmasDuracion() {
			return DAOAlarma.ObtenerAlarmasDuracion();
		}

		public List<AlarmaRevision> getAlarmasRevision(
				int posicionConsumoActivo) {
			return DAOAlarma.ObtenerAlarmasRevision(posicionConsumoActivo);
		}

		public void introduceAlarmaVelocidad(final AlarmaVelocidad alarma){
			DAOAlarma.añadirAlarmaVelocidad(alarma);
		}

		public void introduceAlarmaDuracion(final AlarmaDuracion alarma){
			DAOAlarma.añadirAlarmaDuracion(alarma);
		}

		public void introduceAlarmaRevision(final AlarmaRevision alarma){
			DAOAlarma.añadirAlarmaRevision(alarma);
		}

		public boolean modificaAlarmaVelocidad(final AlarmaVelocidad alarma){
			return DAOAlarma.modificaAlarmaVelocidad(alarma);
		}

		public boolean modificaAlarmaDuracion(final AlarmaDuracion alarma){
			return DAOAlarma.modificaAlarmaDuracion(alarma);
		}

		public boolean modificaAlarmaRevision(final AlarmaRevision alarma){
			return DAOAlarma.modificaAlarmaRevision(alarma);
		}

		public Vehiculo ObtenerVehiculo(final int idVehiculo, final int posicionConsumoActivo){
			return DAOVehiculo.ObtenerVehiculo(idVehiculo, posicionConsumoActivo);
		}

		public AlarmaVelocidad ObtenerAlarmaVelocidad(final int idAlarma){
			return DAOAlarma.ObtenerAlarmaVelocidad(idAlarma);
		}

		public AlarmaDuracion ObtenerAlarmaDuracion(final int idAlarma){
			return DAOAlarma.ObtenerAlarmaDuracion(idAlarma);
		}

		public AlarmaRevision ObtenerAlarmaRevision(final int idAlarma, 
				final int posicionConsumoActivo){
			return DAOAlarma.ObtenerAlarmaRevision(idAlarma, posicionConsumoActivo);
		}

		public boolean ModificaVehiculo(final Vehiculo vehiculo){
			return DAOVehiculo.modificaVehiculo(vehiculo);
		}

		public void introduceRecorrido(final Recorrido recorrido){
			DAORecorrido.añadirRecorrido(recorrido);
		}

		public List<Recorrido> ObtenerRecorridos(final int posicionConsumoActivo){
			return DAORecorrido.ObtenerRecorridos(posicionConsumoActivo);
		}

		public Recorrido ObtenerRecorrido(final int idRecorrido,
				final int posicionConsumoActivo){
			return DAORecorrido.ObtenerRecorrido(idRecorrido, posicionConsumoActivo);
		}

		public Recorrido ObtenerUltimoRecorrido(final int posicionConsumoActivo){
			return DAORecorrido.ObtenerUltimoRecorrido(posicionConsumoActivo);
		}

		public boolean ModificaRecorrido(final Recorrido recorrido){
			return DAORecorrido.modificaRecorrido(recorrido);
		}

		public void eliminarRecorrido(final int idRecorrido) {
			DAORecorrido.eliminarRecorrido(idRecorrido);
		}

		public void modificaEstadoActual(
				int nuevaVelocidad,
				float distanciaMetrosUltimoPuntoYeste,
				
				int minutosRecorridos, int posicionConsumoActivo,
				Activity actividad, List<AlarmaVelocidad> AlarmasVelocidad,
				List<AlarmaDuracion> AlarmasDuracion) {
			
			// En el simulador la velocidad sube y baja entre 0 y la maxima simulada
			if (estoyEnSimulador){
				if ( incrementa){
				velocidadSimulada=velocidadSimulada + 2;
				}
				else{
					velocidadSimulada=velocidadSimulada - 2;
				}
				// Clamping at the ends reverses direction: 18 rises to 20, caps and turns down; 2
				// falls to 0 and turns up. This gives 0, 2 … 20, 18 … 0 in steps of 2 per call.
				if ( velocidadSimulada>=maximaVelocidadSimulada){
					velocidadSimulada=maximaVelocidadSimulada;
					incrementa = false;
				}
				if ( velocidadSimulada <=0){
					velocidadSimulada=0;
					incrementa= true;
				}
				nuevaVelocidad=velocidadSimulada;
				
			}
			
			
			// The session total is kept apart from the trip totals so that only the metres since
			// the last save are added to the vehicle on save.
			metrosRecorridosSesion += distanciaMetrosUltimoPuntoYeste;
			// The whole distance since the previous point goes to one bucket, chosen by the new
			// speed: 50 km/h or below counts as urban, anything above as extra-urban.
			if (isCiudad(nuevaVelocidad)) {
				recorridoActual
				.setMetrosRecorridosUrbanos(recorridoActual
						.getMetrosRecorridosUrbanos()
						+ distanciaMetrosUltimoPuntoYeste);
			} else {
				recorridoActual
				.setMetrosRecorridosExtraurbanos(recorridoActual
						.getMetrosRecorridosExtraurbanos()
						+ distanciaMetrosUltimoPuntoYeste);
			}
			if (recorridoActual.getVelocidadMaxima() < nuevaVelocidad) {
				recorridoActual.setVelocidadMaxima(nuevaVelocidad);
			}
			
			
			// Totals from the trip's two buckets, passed on in both kilometres and metres.
			final double totalKm = ((recorridoActual.getMetrosRecorridosExtraurbanos() 
					+ recorridoActual.getMetrosRecorridosUrbanos()) / 1000.0);
			final double totalMetros = (recorridoActual.getMetrosRecorridosExtraurbanos() 
					+ recorridoActual.getMetrosRecorridosUrbanos());
			
			// With no vehicle, -1 is passed for cost, consumption and recommended gear.
			if (recorridoActual.getVehiculo() == null ){
				estadoActual.cambiaEstadoActual(nuevaVelocidad,
						-1.0,
						-1.0,
						-1,
						totalKm,
						totalMetros,
						minutosRecorridos,
						verificaAlarmasVelocidad(
								nuevaVelocidad,AlarmasVelocidad),
						verificaAlarmasDuracion(
								minutosRecorridos,
								AlarmasDuracion));
			}
			else{
				// The average is recomputed and stored on every reading before cost and
				// unit-converted consumption are derived from it.
				recorridoActual.setConsumoMedioLitros100((float)
						getConsumoMedioLitros100(recorridoActual.getVehiculo(), 
								recorridoActual));
				// The consumption unit index travels through its decimal text into a byte; a value
				// outside -128..127 throws NumberFormatException.
				estadoActual.cambiaEstadoActual(nuevaVelocidad,
						getConsumoMoneda(
								recorridoActual.getVehiculo(),
								recorridoActual,
								Byte.parseByte(posicionConsumoActivo +""),
								actividad).floatValue(),
								Utilidades.
								getConsumoParametro(recorridoActual.getConsumoMedioLitros100(),
										Byte.parseByte(posicionConsumoActivo +""))
										,
										getMarchaDeberiaLlevar(
												recorridoActual.getVehiculo(),
												nuevaVelocidad),
												totalKm,
												totalMetros,
												minutosRecorridos,
												verificaAlarmasVelocidad(
														nuevaVelocidad,AlarmasVelocidad),
														verificaAlarmasDuracion(
																minutosRecorridos, AlarmasDuracion));
			}
		}

		/**
		 * The comparison is strictly greater: with an alarm at 120, a speed of 120 does not
		 * trigger and 121 does. A null list means no alarm.
		 */
		public boolean verificaAlarmasVelocidad(final int velocidad, List<AlarmaVelocidad> AlarmasVelocidad) {
			boolean toRet = false;
			if ( AlarmasVelocidad != null){
				for (final AlarmaVelocidad alarma : AlarmasVelocidad) {
					if (velocidad > alarma.getVelocidad()){
						toRet = true;
					}
	
				}
			}
			
			return toRet;
		}

		/**
		 * Same rule for duration in minutes: a trip must exceed the alarm's minutes, not just
		 * equal them.
		 */
		public boolean verificaAlarmasDuracion(
				final int minutosDeRecorrido, List<AlarmaDuracion> AlarmasDuracion) {
			boolean toRet = false;
			if ( AlarmasDuracion != null){
				for (final AlarmaDuracion alarma : AlarmasDuracion) {
					if (minutosDeRecorrido > alarma.getDuracionMinutos()){
						toRet = true;
					}
				}
			}
			
			
			return toRet;
		}

		/**
		 * These counters act on the trip set by the constructor, adding the given amount as is.
		 */
		public void incrementaSegundosParados(final int segundos) {
			recorridoActual
			.setDuracionSegundosParado(recorridoActual
					.getDuracionSegundosParado() + segundos);
		}

		public void incrementaSegundosTrayectoria(final int segundos) {

			recorridoActual
			.setDuracionSegundosEnTrayectoria(recorridoActual
					.getDuracionSegundosEnTrayectoria() + segundos);

		}

		public void incrementaNumeroCambiosMarcha() {
			recorridoActual
			.setNumeroCambiosMarcha(recorridoActual
					.getNumeroCambiosMarcha() + 1);
		}

		public boolean isCiudad(final int velocidad) {
			return velocidad <= 50;
		}

		/**
		 * Litres are the urban rate times urban km over 100, plus the extra-urban rate times its
		 * km. For example, 6 L/100 km over 15000 m gives 0.9 L, and 4.5 L/100 km over 50000 m adds
		 * 2.25 L, for 3.15 L in all. A null vehicle gives 0.
		 */
		public double getConsumoLitros(final Vehiculo vehiculo,
				final Recorrido recorrido) {
			double toRet = 0.0;

			if (vehiculo != null) {
				double litrosGastados = 0.0;
				final double kilometrosCiudad = (recorrido
						.getMetrosRecorridosUrbanos() / 1000.0);
				litrosGastados += (vehiculo
						.getConsumoUrbanoLitrosPor100Km()
						.floatValue()
						* kilometrosCiudad / 100);

				final double kilometrosFueraCiudad = (recorrido
						.getMetrosRecorridosExtraurbanos() / 1000.0);
				litrosGastados += (vehiculo
						.getConsumoExtraurbanoLitrosPor100Km()
						.floatValue()
						* kilometrosFueraCiudad / 100);
				toRet = litrosGastados;
			}
			return toRet;
		}

		/**
		 * Divides litres by the trip's total kilometres; 3.15 L over 65 km gives about 4.85 L/100
		 * km. When getMetrosRecorridosTotal is 0, the double division yields NaN or infinity
		 * instead of throwing, and callers store that as a float.
		 */
		public double getConsumoMedioLitros100(final Vehiculo vehiculo,
				final Recorrido recorrido) {
			final double distanciaTotalKm = recorrido.getMetrosRecorridosTotal() / 1000.0;

			return getConsumoLitros(vehiculo, recorrido) * 100 / distanciaTotalKm;
		}

		public double distanciaTotalKm() {
			return (recorridoActual.getMetrosRecorridosExtraurbanos()
					+ recorridoActual.getMetrosRecorridosUrbanos()) / 1000.0;
		}

		/**
		 * Converts the trip's litres into the selected unit through Utilidades, then multiplies
		 * that quantity by the vehicle's fuel price; a null vehicle gives 0.
		 */
		public Double getConsumoMoneda(final Vehiculo vehiculo,
				final Recorrido recorrido, final byte unidadConsumo, Activity actividad) {
			double toRet = 0.0;
			if (vehiculo != null) {
				toRet = Utilidades.getVolumenParametroUnidadConsumo(
						getConsumoLitros(vehiculo, recorrido), unidadConsumo, actividad)
						.getCantidad()
						* vehiculo.getPrecioCarburante().floatValue();
			}
			return toRet;
		}

		/**
		 * Walks the gear changes in list order and keeps the gear of the last one whose speed is
		 * at or below the given speed, starting from 1. With thresholds 0 for gear 1, 20 for gear
		 * 2 and 35 for gear 3, a speed of 30 returns 2. The result therefore depends on the list
		 * order, and the vehicle must not be null.
		 */
		public int getMarchaDeberiaLlevar(
				final Vehiculo vehiculo, final int nuevaVelocidad) {

			int toRet = 1;
			for (final CambioMarcha cambio : vehiculo.getCambioMarchas()) {

				if (cambio.getVelocidad() <= nuevaVelocidad) {
					toRet = cambio.getMarcha();
				}
			}
			return toRet;
		}

		public EstadoActual getEstadoActual() {
			return estadoActual;
		}

		public Vehiculo getVehiculoActual() {
			return recorridoActual.getVehiculo();
		}

		
		/**
		 * Loads the vehicle by id and refreshes the trip's average, without saving the trip.
		 */
		public void setIdVehiculoActual(int id,
				final int posicionConsumoActivo, Activity actividad) {
			recorridoActual.setVehiculo(DAOVehiculo.ObtenerVehiculo(id, posicionConsumoActivo));
			recalculaConsumos(recorridoActual,posicionConsumoActivo, actividad);
		}
		
		/**
		 * Unlike the setters, this also writes the given trip back through DAORecorrido.
		 */
		public void cambiaVehiculoRecorrido(Vehiculo nuevoVehiculo, Recorrido recorrido,
				final int posicionConsumoActivo, Activity actividad) {
			recorrido.setVehiculo(nuevoVehiculo);
			recalculaConsumos(recorrido,posicionConsumoActivo, actividad);
			DAORecorrido.modificaRecorrido(recorrido);
		}
		

		public void recalculaConsumos(Recorrido recorrido,
				final int posicionConsumoActivo, Activity actividad) {
			
			// Only the litres-per-100 km average is refreshed, taken from the trip's current
			// vehicle.
			recorrido.setConsumoMedioLitros100((float)
					getConsumoMedioLitros100(recorrido.getVehiculo(), recorrido));
		
		}
		
		public void setVehiculoActual(Vehiculo vehiculoActual,
				 final int posicionConsumoActivo, Activity actividad) {
			recorridoActual.setVehiculo(vehiculoActual);
			recalculaConsumos(recorridoActual, posicionConsumoActivo, actividad);
		}


		/**
		 * Metres divided by total seconds gives m/s, and multiplying by 3.6 gives km/h: 9000 m in
		 * 600 s is 15 m/s, or 54 km/h. A zero duration returns 0.
		 */
		public double getVelocidadMediaKilometrosHora() {
			double velocidadMediaM_S = 0.0;
			if (recorridoActual.getDuracionTotalSegundos() > 0) {
				velocidadMediaM_S = recorridoActual
						.getMetrosRecorridosTotal()
						/ recorridoActual.getDuracionTotalSegundos();
			}
			return velocidadMediaM_S * 3.6;
		}

		public void guardaRecorridoActual() {
			// The save time is also stored as the end time, so a trip saved several times ends at
			// its last save.
			final GregorianCalendar fechaGuardado = new GregorianCalendar();
			recorridoActual.setFechaGuardado(fechaGuardado);
			recorridoActual.setFechaFin(fechaGuardado);

			// Rounding to two decimals and then calling intValue keeps only the integer part: 54.7
			// becomes 54, while 54.996 rounds to 55.00 and becomes 55.
			BigDecimal big = new BigDecimal(getVelocidadMediaKilometrosHora());
			big = big.setScale(2, RoundingMode.HALF_UP);
			recorridoActual.setVelocidadMedia(big.intValue());


			// The distance since the last save goes onto the vehicle's running total before the
			// vehicle row is written back, and is then counted from zero again.
			if (recorridoActual.getVehiculo() != null){
				recorridoActual.getVehiculo().setMetrosVehiculo
				(recorridoActual.getVehiculo().getMetrosVehiculo() + metrosRecorridosSesion);

				DAOVehiculo.modificaVehiculo(recorridoActual.getVehiculo());
				metrosRecorridosSesion = 0;
			}

			// A trip resumed from storage is updated in place; if the update reports failure it is
			// inserted instead. A new trip is inserted once and then takes the id of its row (the
			// greatest), so later saves update it.
			if (recorridoNuevo){
				introduceRecorrido(recorridoActual);
				recorridoActual.setIdRecorrido(ObtenerUltimoRecorrido(0).getIdRecorrido());
				recorridoNuevo = false;
			}
			else{
				final boolean modificado = ModificaRecorrido(recorridoActual);
				if (!modificado){
					introduceRecorrido(recorridoActual);
				}
			}
		}

		public int getIdRecorridoActual() {
			return recorridoActual.getIdRecorrido();

		}

		/**
		 * The connections are closed after the optional save, so that the save can still reach the
		 * database.
		 */
		public void apagaSistema(final boolean guardaRecorridoActual) throws ExcepcionCanNotCreateBBDD {
			if (guardaRecorridoActual){
				guardaRecorridoActual();
			}

			DAOVehiculo.cerrar_conexion_vehiculos();
			DAOAlarma.cerrar_conexion_alarmas();
			DAORecorrido.cerrar_conexion_recorridos();
		}


	}
