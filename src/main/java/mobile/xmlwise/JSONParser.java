package mobile.xmlwise;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Convierte el cuerpo de la respuesta del servidor en un objeto JSON.
 */
public class JSONParser {

	public JSONObject getJSON(String cuerpo) throws JSONException {
		return new JSONObject(cuerpo);
	}
}
