/*
 * Gives activities one entry point to the data model: each method forwards to a single Modelo that
 * is kept in the application object, so every Controlador built while that Modelo is registered
 * uses the same one. Many calls also pass the active consumption position read from the
 * application object at the moment of the call. The constructor must run first to obtain or create
 * the Modelo, and apagaSistema ends its life by shutting it down and unregistering it.
 */
package controlador;

import android.app.Activity;
import android.content.Context;

import com.zalrilix.aroecar.MyApp;

import java.util.LinkedList;
import java.util.List;

import modelo.AlarmaDuracion;
import modelo.AlarmaRevision;
import modelo.AlarmaVelocidad;
import modelo.EstadoActual;
import modelo.ExcepcionCanNotCreateBBDD;
import modelo.FuenteRss;
import modelo.Modelo;
import modelo.Recorrido;
import modelo.Vehiculo;

/**
 * Controlador del acceso de las Activities al modelo.
 */
public class Controlador {
	/**
	 * Model that every method delegates to; it is assigned only in the constructor, and
	 * setAppState does not replace it.
	 */
	Modelo m;
	/**
	 * Application object that holds the shared model and supplies the active consumption position
	 * used by many forwarded calls.
	 */
	MyApp appState;
	
	/**
	 * The vehicle id and the stored preference are used only when no model is registered yet, so a
	 * later Controlador built with another vehicle id gets the existing model unchanged.
	 */
	public Controlador (Activity actividad,int idVehiculoActivo) throws ExcepcionCanNotCreateBBDD{
		//reutiliza el modelo compartido en appState; si aun no existe lo crea y lo guarda alli
		appState = (MyApp) actividad.getApplicationContext();
		if (appState.getModelo() != null){
			m = appState.getModelo();			
		}else{
			// Reads the saved position from private preferences, falling back to 0 when none has
			// been stored.
			int posicionConsumoActivo = actividad.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getInt("posicionConsumoActivo", 0);
			
			// Registering the new model right away lets the next Controlador reuse it instead of
			// building another one.
			m = new Modelo(idVehiculoActivo, posicionConsumoActivo, actividad);
			appState.setModelo(m);
		}
	}
	
	public Double getConsumoMoneda(Vehiculo vehiculo,Recorrido recorrido,byte unidadConsumo,Activity actividad){
		return m.getConsumoMoneda(vehiculo, recorrido, unidadConsumo, actividad);
	}
		
	public int insertaVehiculo(Vehiculo v){ 
		return m.introduceVehiculo(v);
	}

	public void guardaRecorridoActual(){
		m.guardaRecorridoActual();
		
	}
	public void eliminarVehiculo(int idVehiculo){
		m.eliminarVehiculo(idVehiculo);
	}

	/**
	 * The position is read on each call rather than cached, so a change stored in the application
	 * object affects the next query.
	 */
	public List<Vehiculo> ObtenerVehiculos(){
		return m.ObtenerVehiculos(appState.getPosicionConsumoActivo());
	}
	public LinkedList<FuenteRss> ObtenerFuentesRss(Activity actividad){
		return m.ObtenerFuentesRss(actividad);		
			
	}
	public void GuardarFuentesRss(Activity actividad,LinkedList<FuenteRss> fuentes){
		 m.GuardarFuentesRss(actividad, fuentes);		
			
	}
	public Vehiculo ObtenerVehiculo(int idVehiculo){
		return m.ObtenerVehiculo(idVehiculo,appState.getPosicionConsumoActivo());
	}
	
	public boolean ModificaVehiculo(Vehiculo vehiculo){
		return m.ModificaVehiculo(vehiculo);
	}

	public void comienzaNuevoRecorrido(int idVehiculoActivo, Activity actividad){
		m.comienzaNuevoRecorrido(idVehiculoActivo,appState.getPosicionConsumoActivo(),actividad);
	}
	
	public void introduceRecorrido(Recorrido r) {
		m.introduceRecorrido(r);
		
	}

	public List<Recorrido> ObtenerRecorridos() {
		return m.ObtenerRecorridos(appState.getPosicionConsumoActivo());
	}

	public Recorrido ObtenerRecorrido(int idRecorrido) {
		return m.ObtenerRecorrido(idRecorrido,appState.getPosicionConsumoActivo());
	}

	public boolean ModificaRecorrido(Recorrido recorrido) {
		return m.ModificaRecorrido(recorrido);
	}

	public void eliminarRecorrido(int idRecorrido) {
		m.eliminarRecorrido(idRecorrido);
	}
	
	public void eliminarAlarma(int idAlarma) {
		m.eliminarAlarma(idAlarma);
	}


	public void visualizarEstadoActual(){
		
	}
	
	public void incrementaNumeroCambiosMarcha() {
		m.incrementaNumeroCambiosMarcha();
	}

	/**
	 * Forwards the new speed, distance and elapsed minutes together with the current position and
	 * the caller's alarm lists.
	 */
	public void modificaEstadoActual(int nuevaVelocidad, float distanciaMetrosUltimoPuntoYeste,int minutosLleva,Activity actividad,List<AlarmaVelocidad> AlarmasVelocidad,List<AlarmaDuracion> AlarmasDuracion){
		m.modificaEstadoActual(nuevaVelocidad,distanciaMetrosUltimoPuntoYeste,minutosLleva,appState.getPosicionConsumoActivo(),actividad,AlarmasVelocidad,AlarmasDuracion);
	}
	
	public void cambiaVehiculoRecorrido(Vehiculo nuevoVehiculo,Recorrido recorrido,Activity actividad) {
		m.cambiaVehiculoRecorrido(nuevoVehiculo, recorrido,appState.getPosicionConsumoActivo(),actividad);
	}


	public EstadoActual getEstadoActual() {
		return m.getEstadoActual();
	}

	public void setIdVehiculoActual(int id, Activity actividad) {
		 m.setIdVehiculoActual(id, appState.getPosicionConsumoActivo(),actividad);		
	}
	public void setVehiculoActual(Vehiculo vehiculoActual, Activity actividad) {
		m.setVehiculoActual(vehiculoActual, appState.getPosicionConsumoActivo(),actividad);		
   }
	/**
	 * The model is shut down before it is unregistered, and if that throws, the model stays
	 * registered for reuse; on success the next constructor builds a new model.
	 */
	public void apagaSistema(boolean guardaRecorridoActual) throws ExcepcionCanNotCreateBBDD{
		m.apagaSistema(guardaRecorridoActual);
		appState.setModelo(null);
	}

	
	public int getIdRecorridoActual(){
		return m.getIdRecorridoActual();
	}


	public void incrementaSegundosParados(int segundos) {
		m.incrementaSegundosParados(segundos);
		
	}

	public void incrementaSegundosTrayectoria(int segundos) {
		m.incrementaSegundosTrayectoria(segundos);
		
	}


	/**
	 * Speed and duration alarms are fetched without the consumption position, while revision
	 * alarms below do take it.
	 */
	public List<AlarmaVelocidad> getAlarmasVelocidad() {
		return m.getAlarmasVelocidad();
	}
	public List<AlarmaDuracion> getAlarmasDuracion() {
		return m.getAlarmasDuracion();
	}
	public List<AlarmaRevision> getAlarmasRevision() {
		return m.getAlarmasRevision(appState.getPosicionConsumoActivo());
	}

	public void introduceAlarmaVelocidad(AlarmaVelocidad alarma){
		m.introduceAlarmaVelocidad(alarma);
	}	
	public void introduceAlarmaDuracion(AlarmaDuracion alarma){
		m.introduceAlarmaDuracion(alarma);
	}	
	public void introduceAlarmaRevision(AlarmaRevision alarma){
		m.introduceAlarmaRevision(alarma);
	}
	public boolean modificaAlarmaVelocidad(AlarmaVelocidad alarma){
		return m.modificaAlarmaVelocidad(alarma);
	}	
	public boolean modificaAlarmaDuracion(AlarmaDuracion alarma){
		return m.modificaAlarmaDuracion(alarma);
	}	
	public boolean modificaAlarmaRevision(AlarmaRevision alarma){
		return m.modificaAlarmaRevision(alarma);
	}
	public AlarmaVelocidad ObtenerAlarmaVelocidad(int idAlarma){
		return m.ObtenerAlarmaVelocidad(idAlarma);
	}
	public AlarmaDuracion ObtenerAlarmaDuracion(int idAlarma){
		return m.ObtenerAlarmaDuracion(idAlarma);
	}
	public AlarmaRevision ObtenerAlarmaRevision(int idAlarma){
		return m.ObtenerAlarmaRevision(idAlarma,appState.getPosicionConsumoActivo());
	}
	
	public MyApp getAppState() {
		return appState;
	}
	/**
	 * Changes only the object used for position lookups and for unregistering on shutdown; the
	 * model already held in m stays in use.
	 */
	public void setAppState(MyApp appState) {
		this.appState = appState;
	}
	
	
	
	
	
}
