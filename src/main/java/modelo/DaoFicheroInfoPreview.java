package modelo;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Guarda la InfoPreview en un fichero privado de la aplicacion y la lee de vuelta.
 */
public class DaoFicheroInfoPreview {

	static final String NOMBRE_FICHERO = "infoPreview";

	public void escribirInfoPreview(InfoPreview info, Context contexto) {
		try {
			ObjectOutputStream salida = new ObjectOutputStream(contexto.openFileOutput(NOMBRE_FICHERO, Context.MODE_PRIVATE));
			salida.writeObject(info);
			salida.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Devuelve null si no hay fichero o no se puede leer.
	 */
	public InfoPreview leerInfoPreview(Context contexto) {
		try {
			ObjectInputStream entrada = new ObjectInputStream(contexto.openFileInput(NOMBRE_FICHERO));
			InfoPreview info = (InfoPreview) entrada.readObject();
			entrada.close();
			return info;
		} catch (Exception e) {
			return null;
		}
	}
}
