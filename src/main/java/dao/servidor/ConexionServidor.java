/*
 * Asks a web service for version and configuration data and turns the JSON reply into a Version
 * object. The request body carries language, token, the version to check and coordinates; the
 * reply fills update flags, advertising preferences, conversation phrases and phrase categories,
 * and a local RSS category is always appended to the server's categories. Any failure stops the
 * filling and returns the object as built up to that point.
 */
package dao.servidor;

import android.content.Context;

import com.zalrilix.aroecar.Utilidades;

import java.io.IOException;
import java.util.LinkedList;

import mobile.xmlwise.JSONParser;

import modelo.CategoriaConversador;
import modelo.FraseConversador;
import modelo.PreferenciasPublicidad;
import modelo.Version;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * usa el servicio web para ver si hay nuevas versiones de esta app y consultar al servidor si hay nuevas
 *  categorias de frases del conversador o nuevas frases. 
 */
public class ConexionServidor {
		
	
	/**
	 * Never returns null: the Version is created before any network work, so errors yield its
	 * constructor defaults plus whatever fields were set before the failure.
	 */
	public Version getVersionActual(String token,String idioma,Context contexto,double latitud,double longitud) {
		Version toRet= new Version(contexto);
		HttpClient httpclient = new DefaultHttpClient();	
	
		// The base address can be overridden through the urlServidor system property; otherwise
		// the default host is used.
		HttpPost httppost = new HttpPost(System.getProperty("urlServidor", "http://api.servidor.example")+"/libraries/lib5/pag.php/getSerb2");
		try {
			
			
			// Construimos el objeto cliente en formato JSON --> send in Json
			JSONObject jsonParam = new JSONObject();
			
			// Coordinates travel as text built by concatenation, for example 40.5 becomes the
			// string 40.5; a failure here is only logged and an incomplete body is still sent.
			try {
				jsonParam.put("param3",idioma);
				jsonParam.put("param2", token + "");
				jsonParam.put("param1", Utilidades.versionComprobar);
				jsonParam.put("param6", latitud + "");
				jsonParam.put("param5", longitud + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			
			
		
			httppost.setEntity(new StringEntity(jsonParam.toString(),"UTF-8"));
			
			// Ejecutamos el post
			HttpResponse response = httpclient.execute(httppost);			
			
			HttpEntity entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity,"UTF-8");
			JSONParser jParser = new JSONParser();			
			JSONObject json = jParser.getJSON(responseBody);
			try {
				// Each key is required: a missing one throws JSONException, skipping every later
				// setting, phrase and category.
				toRet.setHayNuevaVersionPuedeContinuar(json.getBoolean("message"));
				toRet.setHayNuevaVersionNoPuedeContinuar(json.getBoolean("messageNo"));		
				//settings
				if (toRet.getPreferenciasPublicidad()==null){
					toRet.setPreferenciasPublicidad(new PreferenciasPublicidad());
				}
				toRet.getPreferenciasPublicidad().setBannerEnPrincipal(json.getBoolean("bp"));
				toRet.getPreferenciasPublicidad().setBannerEnPrincipalSoloParado(json.getBoolean("bpsp"));				
				toRet.getPreferenciasPublicidad().setBannerMobclix(json.getBoolean("mb"));
				toRet.getPreferenciasPublicidad().setIntersticialMobclix(json.getBoolean("mi"));
				toRet.getPreferenciasPublicidad().setBannerAdmob(json.getBoolean("ab"));
				toRet.getPreferenciasPublicidad().setIntersticialAdmob(json.getBoolean("ai"));
				toRet.getPreferenciasPublicidad().setIdAdmobBanner(json.getString("abid"));
				toRet.getPreferenciasPublicidad().setIdAdmobIntersticial(json.getString("aiid"));
				toRet.getPreferenciasPublicidad().setSegundosMostrarIntersticial(json.getInt("se"));
				
				LinkedList<FraseConversador> frases = new LinkedList<FraseConversador>();
				JSONArray jsonFrases = json.getJSONArray("fg");
				JSONObject objFra;
				FraseConversador fra;
				int length = jsonFrases.length();
				// Starts at 1 so a first phrase without an id gets 1; for ids 5, missing, 7 the
				// phrases get 5, 5 and 7.
				Long idFrase=1l;
				for(int i=0; i<length; i++){
					objFra = (JSONObject)jsonFrases.get(i);
					try{
						idFrase=(long) objFra.getInt("idFrase");
					}catch(Exception e){
						;//la frase recibida no trae idFrase: se conserva el ultimo valor de idFrase
					}
					
					fra = new FraseConversador(objFra.getString("frase"),  objFra.getInt("idCategoria"),idFrase);
					frases.add(fra);
				}
				toRet.setFrasesConversador(frases);			
			
				LinkedList<CategoriaConversador> categorias = new LinkedList<CategoriaConversador>();
				JSONArray jsonCategorias = json.getJSONArray("ct");
				JSONObject objCategoria;
				CategoriaConversador categoria;
				int length2 = jsonCategorias.length();
				int vecesQueSePuedeReproducir=-1;
				for(int i=0; i<length2; i++){
					objCategoria = (JSONObject)jsonCategorias.get(i);
					// Reset on every pass so a category without the field gets -1 rather than the
					// previous category's count.
					vecesQueSePuedeReproducir=-1;
					try{
						vecesQueSePuedeReproducir=objCategoria.getInt("vecesQueSePuedeReproducir");
					}catch(Exception e){
						;
					}
					categoria = new CategoriaConversador(objCategoria.getInt("idCategoria"),  objCategoria.getString("nombreCategoria"),objCategoria.getBoolean("chequeadoDefecto"),vecesQueSePuedeReproducir);
					categorias.add(categoria);
				}			
				// Added after all server categories, checked by default, playable once, with its
				// name taken from a string resource keyed by the RSS category id.
				CategoriaConversador ca = new CategoriaConversador(CategoriaConversador.ID_CATEGORIA_RSS,  
					Utilidades.getStringByName(contexto,"categoriaConversador"+CategoriaConversador.ID_CATEGORIA_RSS), true, 1);
				categorias.add(ca);					
				toRet.setCategoriasConversador(categorias);			
				return toRet;
			} catch (JSONException e1) {				
					// After a parse error execution continues to the final return with the
					// partially filled Version.
					e1.printStackTrace();				
			}
				
			
						
		} catch (ClientProtocolException e) {					
		} catch (IOException e) {			
		}catch(Exception e){
		}
		// Network, protocol and any other errors end up here silently with the Version as filled
		// so far.
		return toRet;
	}			


}
