/*
 * Observable, serializable holder of a first-run flag, which starts true, and a Version built from
 * the given Context. The setters do not notify; heCambiadoLaInfoPreview must be called afterwards
 * for observers to learn of a change.
 */
package modelo;

import android.content.Context;

import java.io.Serializable;
import java.util.Observable;

public class InfoPreview extends Observable implements Serializable{
	boolean esPrimeraVez;
	Version version;
	
	
	
	public InfoPreview(Context c) {
		super();
		esPrimeraVez = true;
		version = new Version(c);		
	}
	
	public void heCambiadoLaInfoPreview(){
		setChanged();
		notifyObservers();
	}

	public boolean isEsPrimeraVez() {
		return esPrimeraVez;
	}

	public void setEsPrimeraVez(boolean esPrimeraVez) {
		this.esPrimeraVez = esPrimeraVez;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}
	
	
}
