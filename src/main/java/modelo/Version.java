/*
 * Serializable holder for new-version flags, a temperature string, advertising preferences and the
 * content of the conversation feature. The constructor builds three categories and a shuffled list
 * of phrases. All their texts are looked up by resource name through Utilidades.getStringByName
 * with the given Context. After construction the class only offers accessors, and the setters
 * replace the lists rather than copy them.
 */
package modelo;

import android.content.Context;

import com.zalrilix.aroecar.Utilidades;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;

public class Version implements Serializable{

	
	
	
	/**
	 * Both flags start false until set.
	 */
	boolean hayNuevaVersionPuedeContinuar 			 = false;
	boolean hayNuevaVersionNoPuedeContinuar 		 = false;

	String temperatura										= "";
	
	
	PreferenciasPublicidad preferenciasPublicidad	 = new PreferenciasPublicidad();
	
	LinkedList<FraseConversador> frasesConversador     = new LinkedList<FraseConversador>();
	LinkedList<CategoriaConversador> categoriasConversador  = new LinkedList<CategoriaConversador>();
	
	
	
	public Version(Context contexto)
	{	
		//creamos las categorias del conversador
		categoriasConversador.clear();
		// Each category name is looked up under "categoriaConversador" followed by its id, so the
		// key for the third category uses CategoriaConversador.ID_CATEGORIA_RSS.
		int idCategoriaConversador = 1;
		CategoriaConversador c1 = new CategoriaConversador(idCategoriaConversador,Utilidades.getStringByName(contexto, "categoriaConversador"+idCategoriaConversador),true,-1);
		categoriasConversador.add(c1);

		idCategoriaConversador = 2;
		CategoriaConversador c2 = new CategoriaConversador(idCategoriaConversador,Utilidades.getStringByName(contexto, "categoriaConversador"+idCategoriaConversador),true,2);
		categoriasConversador.add(c2);

		
		idCategoriaConversador =  CategoriaConversador.ID_CATEGORIA_RSS;
		CategoriaConversador c3 = new CategoriaConversador(idCategoriaConversador,Utilidades.getStringByName(contexto, "categoriaConversador"+idCategoriaConversador),false,1);
		categoriasConversador.add(c3);
		
		
		frasesConversador.clear();
		// Loads generic phrases 1 to 7 into category 1, with the loop counter as the phrase id. If
		// any lookup throws, the loop stops there, the phrases already added stay, and the joke
		// block still runs.
		try
		{
			FraseConversador f; 
			Long x;
			int maximoFrasesGenericas = 7;
			int idCategoria = 1;
			for(x=1L;x<=maximoFrasesGenericas;x++)
			{
				f = new FraseConversador(Utilidades.getStringByName(contexto, "frases_genericas_"+x),idCategoria,x);
				frasesConversador.add(f);
			}
		}
		catch(Exception e) { }
		
		try
		{
			FraseConversador f; 
			Long x;
			int maximoChistes = 48;
			int idCategoria = 2;
			for(x=1L;x<=maximoChistes;x++)
			{
				// Each joke text is the "principioChiste" string followed by the "chistes_" string
				// for its number, giving up to 48 jokes in category 2.
				f = new FraseConversador(Utilidades.getStringByName(contexto,"principioChiste")+Utilidades.getStringByName(contexto, "chistes_"+x),idCategoria,x);
				frasesConversador.add(f);
			}
		}
		catch(Exception e) { }
		// Shuffling mixes both categories into random order, so a phrase's position in the list
		// says nothing about its category or id.
		Collections.shuffle(frasesConversador);

	}
	
	public boolean isHayNuevaVersionPuedeContinuar() {
		return hayNuevaVersionPuedeContinuar;
	}
	public void setHayNuevaVersionPuedeContinuar(
			boolean hayNuevaVersionPuedeContinuar) {
		this.hayNuevaVersionPuedeContinuar = hayNuevaVersionPuedeContinuar;
	}
	public boolean isHayNuevaVersionNoPuedeContinuar() {
		return hayNuevaVersionNoPuedeContinuar;
	}
	public void setHayNuevaVersionNoPuedeContinuar(
			boolean hayNuevaVersionNoPuedeContinuar) {
		this.hayNuevaVersionNoPuedeContinuar = hayNuevaVersionNoPuedeContinuar;
	}




	public String getTemperatura() {
		return temperatura;
	}




	public void setTemperatura(String temperatura) {
		this.temperatura = temperatura;
	}

	public PreferenciasPublicidad getPreferenciasPublicidad() {
		return preferenciasPublicidad;
	}

	public void setPreferenciasPublicidad(
			PreferenciasPublicidad preferenciasPublicidad) {
		this.preferenciasPublicidad = preferenciasPublicidad;
	}

	public LinkedList<FraseConversador> getFrasesConversador() {
		return frasesConversador;
	}

	public void setFrasesConversador(LinkedList<FraseConversador> frasesConversador) {
		this.frasesConversador = frasesConversador;
	}

	public LinkedList<CategoriaConversador> getCategoriasConversador() {
		return categoriasConversador;
	}

	public void setCategoriasConversador(
			LinkedList<CategoriaConversador> categoriasConversador) {
		this.categoriasConversador = categoriasConversador;
	}
	
	
}
