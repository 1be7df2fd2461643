/*
 * Holds the current trip readings and three alarm flags for Observable listeners. Only
 * cambiaEstadoActual and cambiaEstadoActualAlarmaRevision tell observers, each calling setChanged
 * before notifyObservers. The plain setters and cambiaEstadoActualAlarmaDuracion change fields
 * without notifying.
 */
package modelo;

import java.util.Observable;

public class EstadoActual extends Observable{

	private int velocidad;
	private double consumoEuros;
	private double consumoMedioLitrosMostrar;
	private int marchaDeberiaLlevar;
	private double kilometrosRecorridos;
	private double metrosRecorridos;
	private boolean alarmaRevision;
	private boolean alarmaDuracion;
	private boolean alarmaVelocidad;
	private int minutosDeRecorrido;

	public EstadoActual() {
		super();
		velocidad = 0;
		consumoEuros = 0;
		consumoMedioLitrosMostrar = 0;
		marchaDeberiaLlevar = 0;
		kilometrosRecorridos = 0;
		metrosRecorridos = 0;
		
		alarmaRevision=false;
		alarmaDuracion=false;
		alarmaVelocidad=false;
		minutosDeRecorrido = 0;
		
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Replaces every reading at once and sends a single notification, so observers never see a
	 * half-applied update. alarmaRevision is not touched here; only its own methods change it.
	 */
	public void cambiaEstadoActual(int velocidad, double consumoEuros, double consumoMedioLitrosMostrar, int marchaDeberiaLlevar, double kilometrosRecorridos, double metrosRecorridos, int minutosDeRecorrido, boolean estadoAlarmaVelocidad, boolean estadoAlarmaDuracion){
		this.velocidad = velocidad;
		this.consumoEuros = consumoEuros;
		this.consumoMedioLitrosMostrar = consumoMedioLitrosMostrar;
		this.marchaDeberiaLlevar = marchaDeberiaLlevar;
		this.kilometrosRecorridos = kilometrosRecorridos;
		this.metrosRecorridos = metrosRecorridos;
		this.minutosDeRecorrido = minutosDeRecorrido;
		
		this.alarmaVelocidad=estadoAlarmaVelocidad;
		this.alarmaDuracion=estadoAlarmaDuracion;
		
		// setChanged is required because Observable sends nothing unless the changed flag is set,
		// and notifyObservers clears that flag again.
		setChanged();
		notifyObservers();
	}
	public void cambiaEstadoActualAlarmaRevision(boolean estado){
		this.alarmaRevision=estado;
		setChanged();
		notifyObservers();
	}
	/**
	 * Unlike the revision alarm, this only sets the field. Observers see the new value at the next
	 * notifying call.
	 */
	public void cambiaEstadoActualAlarmaDuracion(boolean estado){
		this.alarmaDuracion=estado;
	}
	
	
	public int getVelocidad() {
		return velocidad;
	}
	/**
	 * None of the setters notify. A value set this way reaches observers only with the next call
	 * that does.
	 */
	public void setVelocidad(int velocidad) {
		this.velocidad = velocidad;
	}
	
	public boolean isAlarmaRevision() {
		return alarmaRevision;
	}

	public int getMinutosDeRecorrido() {
		return minutosDeRecorrido;
	}

	public void setMinutosDeRecorrido(int minutosDeRecorrido) {
		this.minutosDeRecorrido = minutosDeRecorrido;
	}

	public void setAlarmaRevision(boolean alarmaRevision) {
		this.alarmaRevision = alarmaRevision;
	}
	public boolean isAlarmaDuracion() {
		return alarmaDuracion;
	}
	public void setAlarmaDuracion(boolean alarmaDuracion) {
		this.alarmaDuracion = alarmaDuracion;
	}
	public boolean isAlarmaVelocidad() {
		return alarmaVelocidad;
	}
	public void setAlarmaVelocidad(boolean alarmaVelocidad) {
		this.alarmaVelocidad = alarmaVelocidad;
	}
	public double getConsumoEuros() {
		return consumoEuros;
	}
	public void setConsumoEuros(double consumoEuros) {
		this.consumoEuros = consumoEuros;
	}
	
	/**
	 * Has no setter; it changes only through cambiaEstadoActual.
	 */
	public double getConsumoMedioLitrosMostrar() {
		return consumoMedioLitrosMostrar;
	}

	public int getMarchaDeberiaLlevar() {
		return marchaDeberiaLlevar;
	}
	public void setMarchaDeberiaLlevar(int marchaDeberiaLlevar) {
		this.marchaDeberiaLlevar = marchaDeberiaLlevar;
	}
	public double getKilometrosRecorridos() {
		return kilometrosRecorridos;
	}
	public void setKilometrosRecorridos(double kilometrosRecorridos) {
		this.kilometrosRecorridos = kilometrosRecorridos;
	}
	public double getMetrosRecorridos() {
		return metrosRecorridos;
	}
	public void setMetrosRecorridos(double metrosRecorridos) {
		this.metrosRecorridos = metrosRecorridos;
	}
	
	
}
