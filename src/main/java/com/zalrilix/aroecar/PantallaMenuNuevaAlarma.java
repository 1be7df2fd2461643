/*
 * Menu screen that opens PantallaConfiguracionAlarma to create an alarm of one of three types, one
 * button per type. A Controlador is built for the active vehicle id read from the
 * "MisPreferencias" preferences (-1 when none is stored). It is released and set to null in
 * onPause, and rebuilt in onResume when null. The revision button asks the controller for the
 * vehicle list on every click and shows a toast instead of opening the form when that list is
 * empty.
 */
package com.zalrilix.aroecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import controlador.Controlador;

import java.util.List;

import modelo.ExcepcionCanNotCreateBBDD;
import modelo.Vehiculo;

public class PantallaMenuNuevaAlarma extends Activity{
	/**
	 * Null until the constructor succeeds, and again between onPause and the next onResume.
	 */
	Controlador controlador=null;
	Button bNuevaAlarmaRevision=null;
	Button bNuevaAlarmaVelocidad=null;
	Button bNuevaAlarmaDuracion=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{   
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantallamenunuevaalarma);
		
		try
		{		
			bNuevaAlarmaRevision=(Button)findViewById(R.id.bNuevaAlarmaRevision);
			bNuevaAlarmaVelocidad=(Button)findViewById(R.id.bNuevaAlarmaVelocidad);
			bNuevaAlarmaDuracion=(Button)findViewById(R.id.bNuevaAlarmaDuracion);
			
			//mantener la pantalla encendida
        	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	
			final PantallaMenuNuevaAlarma esta = this;
        	
        	//obtenemos el id del vehiculo activo
        	SharedPreferences preferencias = 
    				getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE); 
    		int idVehiculoActivo = preferencias.getInt("idVehiculoActivo", -1);
	        
	        //la excepcionSD puede lanzarla el constructor del controlador
	        controlador=new Controlador(esta,idVehiculoActivo);
	        
	        //tipos de alarma: 0 velocidad, 1 duracion del recorrido, 2 revision
	        bNuevaAlarmaRevision.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					// The list is fetched on each click, so vehicles added on another screen are
					// counted; the speed and duration buttons open the form with no such check.
					List<Vehiculo> vehiculos=controlador.ObtenerVehiculos();
					if(vehiculos.size()>0)
						iniciaPantallaNuevaAlarma(2);
					else
						Toast.makeText(v.getContext(), getString(R.string.necesitaVehiculos) ,Toast.LENGTH_LONG).show(); 
				}
			});
			bNuevaAlarmaVelocidad.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					iniciaPantallaNuevaAlarma(0);
				}
			});
			bNuevaAlarmaDuracion.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					iniciaPantallaNuevaAlarma(1);
				}
			});
		}
		catch(ExcepcionCanNotCreateBBDD e)
		{
			// Reached when Controlador's constructor throws; no button listener has been set yet,
			// and unlike onResume the activity is not finished here.
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.necesarioSD) ,Toast.LENGTH_LONG).show(); 
		}
	}
	/**
	 * Sends the form alarmaNueva true, idPantallaVuelta 1, idAlarma 1 and the given type. For
	 * example, the duration button sends tipoAlarma 1 with the same three fixed values.
	 */
	public void iniciaPantallaNuevaAlarma(int tipoAlarma)
	{
		Intent i =new Intent(this,PantallaConfiguracionAlarma.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("alarmaNueva", true);
		bundle.putInt("idPantallaVuelta",1);
		bundle.putInt("tipoAlarma",tipoAlarma);
		bundle.putInt("idAlarma",1);
		i.putExtras(bundle);
		startActivity(i);
	}
	@Override
	protected void onPause()
	{
		try
		{
			super.onPause();
			if(controlador!=null)
			{
				controlador.apagaSistema(false);
		        // Clearing the field is what makes onResume build a new controller.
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
			
			// On the first resume after onCreate the controller already exists, so a second one is
			// only built after onPause cleared it.
			if(controlador==null)
			{
	        	//obtenemos el id del vehiculo activo
	        	SharedPreferences preferencias = 
	    				getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE); 
	    		int idVehiculoActivo = preferencias.getInt("idVehiculoActivo", -1);
	    		controlador=new Controlador(this,idVehiculoActivo);
        	}
		}
		catch(ExcepcionCanNotCreateBBDD e)
		{
			// Without its database the screen cannot work: the user is told and it closes.
			Toast.makeText(this, getString(R.string.necesarioSD) ,Toast.LENGTH_LONG).show();
			finish();
		}
    	catch(Exception e)
    	{
    	}
	}
}
