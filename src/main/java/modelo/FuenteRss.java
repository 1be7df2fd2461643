/*
 * Mutable holder for one feed source: its title, its URL, and the flags activado and
 * leerContenidoAmpliado, each with a getter and setter.
 */
package modelo;

public class FuenteRss  {

	/**
	 * Leaves both strings null and both flags false until the setters fill them.
	 */
	public FuenteRss() {
		
	}
	public FuenteRss(String tituloFuente, String urlFuente, boolean activado,
			boolean leerContenidoAmpliado) {
		super();
		this.tituloFuente = tituloFuente;
		this.urlFuente = urlFuente;
		this.activado = activado;
		this.leerContenidoAmpliado = leerContenidoAmpliado;
	}
	/**
	 * Package-private, so classes in modelo can read and write these fields directly without the
	 * accessors.
	 */
	String tituloFuente;
	String urlFuente;
	boolean activado;
	boolean leerContenidoAmpliado;
	public String getTituloFuente() {
		return tituloFuente;
	}
	public void setTituloFuente(String tituloFuente) {
		this.tituloFuente = tituloFuente;
	}
	public String getUrlFuente() {
		return urlFuente;
	}
	public void setUrlFuente(String urlFuente) {
		this.urlFuente = urlFuente;
	}
	public boolean isActivado() {
		return activado;
	}
	public void setActivado(boolean activado) {
		this.activado = activado;
	}
	public boolean isLeerContenidoAmpliado() {
		return leerContenidoAmpliado;
	}
	public void setLeerContenidoAmpliado(boolean leerContenidoAmpliado) {
		this.leerContenidoAmpliado = leerContenidoAmpliado;
	}
	
}
