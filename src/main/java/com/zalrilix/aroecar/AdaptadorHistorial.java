/*
 * Turns a list of Recorrido into rows of the itemhistorial layout for PantallaHistorial. Each row
 * shows the title, the distance in the unit saved in the preferences, and the cost in the currency
 * symbol when the trip has a vehicle and the screen has a controller. It also shows the start date
 * and the moving and stopped durations. AdaptadorNuevo swaps in a new list.
 */
package com.zalrilix.aroecar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import modelo.Recorrido;

/**
 * 
 * Clase que adapta los datos de la lista de historial de la clase PantallaHistorial.
 */
public class AdaptadorHistorial extends BaseAdapter {

	/**
	 * The inflater belongs to this adapter's screen and is replaced by AdaptadorNuevo.
	 */
	private LayoutInflater inflater = null;
		
	List<Recorrido> recorridos = null;
	
	String simboloMoneda = "";
	byte posicionDistanciaActivo = 0;
	private PantallaHistorial activity; //Contexto

	public AdaptadorHistorial(PantallaHistorial pantalla, List<Recorrido> recorridosPasados) {
		
		simboloMoneda = Utilidades.getSimboloPintarMoneda(pantalla);
		activity = pantalla;
		recorridos = recorridosPasados;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//Cargamos las preferencia que nos dice en que distancia estaba.
		SharedPreferences prefs = pantalla.getSharedPreferences("MisPreferencias", android.content.Context.MODE_PRIVATE);
		// The stored int is turned into a byte through its text form, so a saved value outside
		// -128..127 throws NumberFormatException here; a missing key gives 0.
		posicionDistanciaActivo = Byte.parseByte(""+prefs.getInt("posicionDistanciaActivo", 0));
		
				
	}

	public int getCount() {
		// A null list counts as empty, so no row is requested before a list is set.
		return recorridos == null ? 0 : recorridos.size();
	}
	public Object getItem(int position) {
		// Returns the position itself, not the Recorrido at that position.
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// A recycled row is reused as is; only a null convertView is inflated.
		if(convertView==null) vi = inflater.inflate(R.layout.itemhistorial, null);

		TextView text = (TextView)vi.findViewById(R.id.text);
		TextView textSubtitulo = (TextView)vi.findViewById(R.id.textSubtitulo);
		TextView textFecha = (TextView)vi.findViewById(R.id.textFecha);
		TextView textDuracion = (TextView)vi.findViewById(R.id.textDuracion);
        
        text.setText(recorridos.get(position).getTitulo());
        // The cost part is added only when both the trip's vehicle and the screen's controller
        // exist; otherwise the row shows the distance alone.
        if(recorridos.get(position).getVehiculo()!=null && activity.controlador!=null){
	        //Calculamos el coste del recorrido.
	        int centimos = (int)(activity.controlador.getConsumoMoneda(recorridos.get(position).getVehiculo(), 
	        		recorridos.get(position), Byte.parseByte(""+activity.controlador.getAppState().getPosicionConsumoActivo()), activity) * 100);
	        // The cast to int truncates rather than rounds, so 3.456 becomes 345 cents and shows
	        // as 3.45.
	        double consumoRedondeado = ((double)centimos)/100;      
	        textSubtitulo.setText(PantallaRecorrido.getTextoMostrarTextViewDistanciaTotal(recorridos.get(position), posicionDistanciaActivo) +" | "+ consumoRedondeado+""+simboloMoneda);
        }else{
        	 textSubtitulo.setText(PantallaRecorrido.getTextoMostrarTextViewDistanciaTotal(recorridos.get(position), posicionDistanciaActivo));
        }
        DateFormat df = new DateFormat();
        textFecha.setText(df.format("dd-MM-yyyy HH:mm:ss",recorridos.get(position).getFechaInicio()));
        textDuracion.setText("Trayectoria:" + Utilidades.formateaSegundos(recorridos.get(position).getDuracionSegundosEnTrayectoria()) + 
        		 "   Parado:" + Utilidades.formateaSegundos(recorridos.get(position).getDuracionSegundosParado()));

		return vi;
	}
	
	/**
	 * Se le pasan los nuevos recorridos que mostrara el adaptador.
	 * @param listaRecorridosPasados Lista de recorridos que contendra el adaptador.
	 */
	public void AdaptadorNuevo(List<Recorrido> listaRecorridosPasados){
		// This only replaces the list reference; the list view is not told to redraw here.
		recorridos = listaRecorridosPasados;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
}
