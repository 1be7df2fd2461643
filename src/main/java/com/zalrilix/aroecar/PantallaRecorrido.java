/*
 * Shows one stored trip, chosen by the "idRecorrido" intent extra, and lets the user rename it,
 * comment on it and change its vehicle. rellenaInformacion turns the trip's dates, durations,
 * consumption, cost, distances and speeds into display text. It uses the distance and speed units
 * held in preferences and the consumption unit held in the controller's app state. Picking a
 * different vehicle in the spinner takes one of two paths. If this is the controller's current
 * trip, the active vehicle preference is rewritten and the trip re-saved; otherwise the controller
 * moves the trip to the new vehicle. Either way the screen is then relaunched. The Controlador
 * follows a pause/resume cycle: onPause saves the edited title and comments, shuts the controller
 * down and nulls it, and onResume builds it again.
 */
package com.zalrilix.aroecar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import controlador.Controlador;

import java.util.LinkedList;
import java.util.List;

import modelo.ExcepcionCanNotCreateBBDD;
import modelo.Recorrido;
import modelo.Vehiculo;
import modelo.VolumenCantidadSimbolo;

public class PantallaRecorrido extends ActivityPadre
{
	Recorrido recorrido;//recorrido que se esta visualizando
	/**
	 * Holds this activity for the anonymous listener, where this refers to the listener.
	 */
	PantallaRecorrido actividad;
	EditText editComentarios;
	EditText editTitulo;
	Spinner cmbVehiculo;
	TextView tFechaCreacion;
	TextView tUltimaModificacion;
	TextView tDuracionParado;
	TextView tDuracionEnTrayectoria;
	TextView tDuracionTotal;
	TextView tConsumoMedioLitros;
	TextView tConsumoTotalLitros;
	TextView tConsumoMedioEuros;
	TextView tConsumoTotalEuros;
	TextView tDistanciaUrbana;
	TextView tDistanciaExtraurbana;
	TextView tDistanciaTotal;
	TextView tVelocidadMedia;
	TextView tVelocidadMaxima;
	TextView tNumeroCambiosMarcha;
	/**
	 * Kept so vuelvePantalla can relaunch the screen for the same trip.
	 */
	int idRecorrido;
	Controlador controlador=null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{   
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantallarecorrido);
		actividad=this;
		
		try
		{
			cmbVehiculo=(Spinner)findViewById(R.id.cmbVehiculo);
			tFechaCreacion=(TextView)findViewById(R.id.tFechaCreacion);
			tUltimaModificacion=(TextView)findViewById(R.id.tUltimaModificacion);
			tDuracionParado=(TextView)findViewById(R.id.tDuracionParado);
			tDuracionEnTrayectoria=(TextView)findViewById(R.id.tDuracionEnTrayectoria);
			tDuracionTotal=(TextView)findViewById(R.id.tDuracionTotal);
			tConsumoMedioLitros=(TextView)findViewById(R.id.tConsumoMedioLitros);
			tConsumoTotalLitros=(TextView)findViewById(R.id.tConsumoTotalLitros);
			tConsumoMedioEuros=(TextView)findViewById(R.id.tConsumoMedioEuros);
			tConsumoTotalEuros=(TextView)findViewById(R.id.tConsumoTotalEuros);
			tDistanciaUrbana=(TextView)findViewById(R.id.tDistanciaUrbana);
			tDistanciaExtraurbana=(TextView)findViewById(R.id.tDistanciaExtraurbana);
			tDistanciaTotal=(TextView)findViewById(R.id.tDistanciaTotal);
			tVelocidadMedia=(TextView)findViewById(R.id.tVelocidadMedia);
			tVelocidadMaxima=(TextView)findViewById(R.id.tVelocidadMaxima);
			tNumeroCambiosMarcha=(TextView)findViewById(R.id.tNumeroCambiosMarcha);
			editComentarios=(EditText)findViewById(R.id.editComentarios);
			editTitulo=(EditText)findViewById(R.id.editTitulo);
			// The extras bundle must be present; a missing key gives 0.
			idRecorrido= getIntent().getExtras().getInt("idRecorrido");
			
        	//obtenemos el id del vehiculo activo
        	SharedPreferences preferencias = 
    				getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE); 
    		int idVehiculoActivo = preferencias.getInt("idVehiculoActivo", -1);
	        
	        //la excepcionSD puede lanzarla el constructor del controlador
	        controlador=new Controlador(this,idVehiculoActivo);
	        
	        // Loaded before the loop, which compares each vehicle against the trip's vehicle.
	        recorrido=controlador.ObtenerRecorrido(idRecorrido);
	        // Names are added in list order, so a spinner position is also an index into this
	        // list, which the listener relies on.
	        final List<Vehiculo> vehiculos=controlador.ObtenerVehiculos();
			LinkedList<String> nombreVehiculos=new LinkedList<String>();
	        // Stays -1 when the trip has no vehicle or no listed id matches. With ids 4, 7 and 9
	        // and a trip on vehicle 7 it ends as 1.
	        int posicionArrayVehiculoSeleccionado=-1;
	        for(int i=0;i<vehiculos.size();i++)
	        {
	        	Vehiculo v= vehiculos.get(i);
	        	nombreVehiculos.add(v.getNombre());
	        	if(recorrido.getVehiculo()!=null)
	        		if(v.getIdVehiculo()==recorrido.getVehiculo().getIdVehiculo())//al comparar por id no por linkedList de elementos los vehiculos guardados como masomenos asi no pertenecen al recorrido real
	        			posicionArrayVehiculoSeleccionado=i;
	        }
            ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item,nombreVehiculos);
            adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cmbVehiculo.setAdapter(adaptador);
            cmbVehiculo.setSelection(posicionArrayVehiculoSeleccionado, true);
            final boolean sinVehiculoEnLista = posicionArrayVehiculoSeleccionado == -1;
            cmbVehiculo.setOnItemSelectedListener(new OnItemSelectedListener()
        	{
				// When the trip's vehicle is not in the list, the spinner's first layout selects its
				// first entry by itself; that selection is not the user's and changes nothing.
				boolean seleccionInicialPendiente = sinVehiculoEnLista;
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
				{
					if (seleccionInicialPendiente) {
						seleccionInicialPendiente = false;
						return;
					}
					
					// Only the trip the controller is currently recording updates the active
					// vehicle.
					if(controlador.getIdRecorridoActual()==recorrido.getIdRecorrido())//si estamos editando el recorrido actual
					{
						//actualizamos el SharedPreferences
						SharedPreferences preferencias = 
			    				getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferencias.edit();
						editor.putInt("idVehiculoActivo", vehiculos.get(position).getIdVehiculo());
						// commit writes synchronously, so the new id is stored before the
						// controller switches vehicle.
						editor.commit();//guardamos datos yao
						
						controlador.setVehiculoActual(vehiculos.get(position),actividad);
				        Toast.makeText(getApplicationContext(),
							    getString(R.string.vehiculoActivado,vehiculos.get(position).getNombre()).toString(), Toast.LENGTH_LONG).show();
				        //tendremos que volver a pagar el recorrido para que se guarden los nuevos calculos del consumo
				        controlador.guardaRecorridoActual();
				        // Reloaded so that the object onPause later saves carries the recalculated
				        // values rather than the stale copy.
				        recorrido=controlador.ObtenerRecorrido(idRecorrido);
					}
					else
					{
						/*si se modifica el vehiculo cambiamos el nombre del vehiculo del recorrido y
						 * el consumolitros100 volviendo a hacer los calculos del recorrido
						 */
						controlador.cambiaVehiculoRecorrido(vehiculos.get(position),recorrido,actividad);
					}
					// Both paths end by relaunching the screen so the recalculated figures are
					// read again.
					vuelvePantalla();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{					
				}
        	});
            
            // Runs only after the controller and trip are loaded; the catch below skips it.
            rellenaInformacion();
		}
		catch(ExcepcionCanNotCreateBBDD e)
		{
			e.printStackTrace();
		}
		// Runs whether or not the database could be opened.
		super.showOnCreate(this.findViewById(android.R.id.content));
	}
	
	public void rellenaInformacion()
	{
		SharedPreferences preferencias = 
				getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE); 
		// Byte.parseByte on the stored int throws NumberFormatException for values outside -128 to
		// 127; a missing key gives 0.
		byte posicionDistanciaActivo= Byte.parseByte(""+preferencias.getInt("posicionDistanciaActivo", 0));
		byte posicionVelocidadActivo= Byte.parseByte(""+preferencias.getInt("posicionVelocidadActivo", 0));
		
		DateFormat df=new DateFormat();

		tFechaCreacion.setText("" + df.format("dd-MM-yyyy HH:mm:ss",recorrido.getFechaInicio()));
		tUltimaModificacion.setText("" + df.format("dd-MM-yyyy HH:mm:ss",recorrido.getFechaGuardado()));
		tDuracionParado.setText("" + Utilidades.formateaSegundos(recorrido.getDuracionSegundosParado()));
		tDuracionEnTrayectoria.setText("" + Utilidades.formateaSegundos(recorrido.getDuracionSegundosEnTrayectoria()));
		tDuracionTotal.setText("" + Utilidades.formateaSegundos(recorrido.getDuracionTotalSegundos()));
		// The consumption unit comes from the controller's app state, not from the preferences
		// read above.
		tConsumoMedioLitros.setText(Utilidades.redondear(""+Utilidades.getConsumoParametro(
				recorrido.getConsumoMedioLitros100(),Byte.parseByte(""+controlador.getAppState().getPosicionConsumoActivo())), 2)+" "+
				Utilidades.getSimboloPintarConsumo(this));
		// The helper returns the converted amount together with its unit symbol, so both come from
		// one conversion.
		VolumenCantidadSimbolo vp=Utilidades.getVolumenParametroUnidadConsumo(recorrido.getConsumoTotalLitros(actividad),
				Byte.parseByte(""+controlador.getAppState().getPosicionConsumoActivo()),this);
		tConsumoTotalLitros.setText(Utilidades.redondear(""+vp.getCantidad(), 2)+" "+vp.getSimbolo());
		
		// Computed once and used for both the total cost and the cost per 100 distance units.
		Double consumoMoneda=controlador.getConsumoMoneda(recorrido.getVehiculo(),recorrido,
				Byte.parseByte(""+controlador.getAppState().getPosicionConsumoActivo()),actividad);
		
		tConsumoTotalEuros.setText(Utilidades.redondear(""+consumoMoneda.floatValue(), 2) +" "+Utilidades.getSimboloPintarMoneda(actividad));
		tConsumoMedioEuros.setText(getTextoMostrarTextViewConsumoMedioMoneda(consumoMoneda,posicionDistanciaActivo));
		tDistanciaUrbana.setText(getTextoMostrarTextViewDistanciaUrbana(posicionDistanciaActivo));
		tDistanciaExtraurbana.setText(getTextoMostrarTextViewDistanciaExtraurbana(posicionDistanciaActivo));
		tDistanciaTotal.setText(getTextoMostrarTextViewDistanciaTotal(recorrido,posicionDistanciaActivo));
		tVelocidadMedia.setText(((int) Utilidades.getVelocidadParametro(recorrido.getVelocidadMedia(),
				posicionVelocidadActivo))+" "+Utilidades.getSimboloVelocidadParametro(posicionVelocidadActivo));
		tVelocidadMaxima.setText(((int) Utilidades.getVelocidadParametro(recorrido.getVelocidadMaxima(),
				posicionVelocidadActivo))+" "+Utilidades.getSimboloVelocidadParametro(posicionVelocidadActivo));
		tNumeroCambiosMarcha.setText(""+recorrido.getNumeroCambiosMarcha());
		// Empty text is not written, leaving whatever the field already shows.
		if(recorrido.getComentarios().length()>0)
			editComentarios.setText(""+recorrido.getComentarios());
		if(recorrido.getTitulo().length()>0)
			editTitulo.setText(""+recorrido.getTitulo());
	}
	
	/**
	 * Text is the trip's cost per 100 distance units followed by the money symbol, "/100" and the
	 * distance symbol.
	 */
	public String getTextoMostrarTextViewConsumoMedioMoneda(Double consumoMoneda, byte posicionDistanciaActivo)
	{
		return Utilidades.redondear(""+recorrido.getConsumoMedioMoneda(consumoMoneda.floatValue(),posicionDistanciaActivo),2)+" "+
				Utilidades.getSimboloPintarMoneda(actividad)+"/100"+Utilidades.getSimboloDistanciaParametro(posicionDistanciaActivo);
	}
	
	/**
	 * Static and given the trip explicitly, so it can be used without this screen; 12345 metres
	 * become 12.345 km before the unit conversion.
	 */
	public static String getTextoMostrarTextViewDistanciaTotal(Recorrido recorrido,byte posicionDistanciaActivo)
	{
		double kmRecorridosTotal=recorrido.getMetrosRecorridosTotal()/1000.0;
		double distanciaMostrar=Utilidades.getDistanciaParametro(kmRecorridosTotal,posicionDistanciaActivo);
		return Utilidades.redondear(""+distanciaMostrar, 2)+" "+Utilidades.getSimboloDistanciaParametro(posicionDistanciaActivo);
	}
	
	/**
	 * Same metres-to-km-then-convert steps as the total, applied to the urban metres of the field
	 * recorrido.
	 */
	public String getTextoMostrarTextViewDistanciaUrbana(byte posicionDistanciaActivo)
	{
		double kmRecorridosUrbanos=recorrido.getMetrosRecorridosUrbanos()/1000.0;
		double distanciaMostrar=Utilidades.getDistanciaParametro(kmRecorridosUrbanos,posicionDistanciaActivo);
		return Utilidades.redondear(""+distanciaMostrar, 2)+" "+Utilidades.getSimboloDistanciaParametro(posicionDistanciaActivo);
	}
	
	/**
	 * Same steps again for the extra-urban metres.
	 */
	public String getTextoMostrarTextViewDistanciaExtraurbana(byte posicionDistanciaActivo)
	{
		double kmRecorridosExtraurbanos=recorrido.getMetrosRecorridosExtraurbanos()/1000.0;
		double distanciaMostrar=Utilidades.getDistanciaParametro(kmRecorridosExtraurbanos,posicionDistanciaActivo);
		return Utilidades.redondear(""+distanciaMostrar, 2)+" "+Utilidades.getSimboloDistanciaParametro(posicionDistanciaActivo);
	}
	
	public void vuelvePantalla()
	{
		// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this screen
		// in the task.
		Intent i =new Intent(this,PantallaRecorrido.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putInt("idRecorrido", idRecorrido);
		i.putExtras(bundle);
		startActivity(i);
	}
	
	@Override
	protected void onPause()
	{
		try
		{
			super.showOnPause();
			super.onPause();
	        if(controlador!=null)
	        {
	        	// The edited title and comments are copied into the trip and stored before the
	        	// controller is shut down; exceptions are swallowed.
	        	recorrido.setTitulo(editTitulo.getText().toString());
	        	recorrido.setComentarios(editComentarios.getText().toString());
	        	controlador.ModificaRecorrido(recorrido);
	        	if(controlador.getIdRecorridoActual()==recorrido.getIdRecorrido())
	        		controlador.apagaSistema(false);
	        	else
	        		controlador.apagaSistema(false);
	            // Nulling it makes onResume create a fresh controller.
	            controlador=null;
	        }
		}
    	catch(Exception e)
    	{
    	}
	}
	
	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();
			if(controlador==null)
			{
				//obtenemos el id del vehiculo activo
	        	SharedPreferences preferencias = 
	    				getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE); 
	    		int idVehiculoActivo = preferencias.getInt("idVehiculoActivo", -1);
	    		
        		controlador= new Controlador(this,idVehiculoActivo);
        	}
			// Skipped when building the controller throws.
			super.showOnResume();
		}
		catch(ExcepcionCanNotCreateBBDD e)
		{
			// Without its database the screen cannot work: the user is told and it closes.
			Toast.makeText(this,getString(R.string.necesarioSD), Toast.LENGTH_LONG).show();
			finish();
		}
    	catch(Exception e)
    	{
    	}
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			// The parent's hook runs before the platform's onDestroy; any exception from either is
			// ignored.
			super.showOnDestroy();
			super.onDestroy();
		}
    	catch(Exception e)
    	{
    	}
	}
}
