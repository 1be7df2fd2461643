package com.zalrilix.aroecar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import controlador.Controlador;

import modelo.ExcepcionCanNotCreateBBDD;

/**
 * Screen for the cruise speed warnings: an upper and a lower limit plus a flag to silence
 * gear-change messages, all kept in the "MisPreferencias" preferences. Limits are stored in km/h
 * and converted to the active unit only for display and editing.
 */
public class PantallaVelocidadCrucero extends ActivityPadre {

	/**
	 * These request codes tell onActivityResult which limit the numeric dialog was editing, so the
	 * two must differ.
	 */
	static int REQUEST_CODE_AVISAR_POR_ENCIMA = 71;
	static int REQUEST_CODE_AVISAR_POR_DEBAJO = 72;

	PantallaVelocidadCrucero pantalla;
	TextView tAvisarPorDebajo, tAvisarPorEncima;
	CheckBox checkSilenciarCambiosMarcha;
	byte posicionVelocidadActivo = (byte) 0;
	Controlador controlador=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_velocidad_crucero);
		pantalla = this;

		try {

			Bundle extras = getIntent().getExtras();

			//cargamos la unidad de velocidad y el vehiculo activo almacenados en las preferencias
			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			// The stored int goes through its text form into a byte, so it must lie in -128..127
			// or parseByte throws NumberFormatException.
			posicionVelocidadActivo = Byte.parseByte(String.valueOf(prefs.getInt("posicionVelocidadActivo", 0)));
			int idVehiculoActivo=prefs.getInt("idVehiculoActivo", -1);
			// The controller is released in onPause and rebuilt in onResume or onActivityResult,
			// so it can be null between those calls.
			controlador = new Controlador(this,idVehiculoActivo);
			
			checkSilenciarCambiosMarcha = (CheckBox)findViewById(R.id.checkSilenciarCambiosMarcha);
			tAvisarPorEncima = (TextView)findViewById(R.id.tAvisarPorEncima);
			tAvisarPorDebajo = (TextView)findViewById(R.id.tAvisarPorDebajo);
			
			// Both click listeners read through the prefs captured here; 3 is the same default
			// pintaPantalla shows when no limit has been saved.
			tAvisarPorEncima.setOnClickListener(new View.OnClickListener() {       
				@Override
				public void onClick(View v) {
					
					//recoger la velocidad antes de mostrar el dialog
					int velocidadCruceroGuardar =prefs.getInt("velocidadCruceroLimiteSuperior",3);
					
					iniciaPantallaConfiguracionAvisarPorEncima(velocidadCruceroGuardar);
					
				}
			});
			
			tAvisarPorDebajo.setOnClickListener(new View.OnClickListener() {       
				@Override
				public void onClick(View v) {
					
					//recoger la velocidad antes de mostrar el dialog
					int velocidadCruceroGuardar =prefs.getInt("velocidadCruceroLimiteInferior",3);
					
					iniciaPantallaConfiguracionAvisarPorDebajo(velocidadCruceroGuardar);
					
				}
			});
			
			
			
			// setChecked in pintaPantalla also fires this when the value changes, which just
			// writes back the value that was read.
			checkSilenciarCambiosMarcha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					
					SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
	        		SharedPreferences.Editor editor = prefs.edit();
	        		editor.putBoolean("silencioCambioMarchaVelocidadCrucero", checkSilenciarCambiosMarcha.isChecked());
	        		editor.commit();
					
					
					
				}
			});
			
			
			
			
			// Must run after the views are looked up and the listeners set, since it writes into
			// those views.
			pintaPantalla();
		} catch (ExcepcionCanNotCreateBBDD e) {
			e.printStackTrace();
			// Without its database the screen cannot work: the user is told and it closes.
			Toast.makeText(this, getString(R.string.necesarioSD), Toast.LENGTH_LONG).show();
			finish();
		}
		
		// Runs outside the try so the parent's showOnCreate is reached even when the controller
		// could not be created.
		super.showOnCreate(findViewById(android.R.id.content));
		
	}
	
	
	/**
	 * Redraws both limits and the checkbox from preferences. The int cast truncates: a stored 100
	 * km/h shows as 62 MPH (62.14) or 53 kn (53.99).
	 */
	public void pintaPantalla(){
		
		SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		int velocidadCruceroLimiteSuperior = prefs.getInt("velocidadCruceroLimiteSuperior",3);
		int velocidadCruceroLimiteInferior = prefs.getInt("velocidadCruceroLimiteInferior",3);
		boolean silencioCambioMarchaVelocidadCrucero=prefs.getBoolean("silencioCambioMarchaVelocidadCrucero", true);


		
		tAvisarPorEncima.setText(
			getString(R.string.avisarPorEncima)+" "
			+(int)Utilidades.getVelocidadParametro(velocidadCruceroLimiteSuperior, posicionVelocidadActivo)+" "
			+Utilidades.getSimboloVelocidadParametro(posicionVelocidadActivo)
		);
		
		tAvisarPorDebajo.setText(
			getString(R.string.avisarPorDebajo)+" "
			+(int)Utilidades.getVelocidadParametro(velocidadCruceroLimiteInferior, posicionVelocidadActivo)+" "
			+Utilidades.getSimboloVelocidadParametro(posicionVelocidadActivo)
		);
		
		checkSilenciarCambiosMarcha.setChecked(silencioCambioMarchaVelocidadCrucero);

	}
	
	/**
	 * método para poder poner el valor del aviso por arriba
	 * 
	 */
	public void iniciaPantallaConfiguracionAvisarPorEncima(int velocidad) {
		
		final Intent i = new Intent(this, DialogNumeric.class);
		Bundle bundle = new Bundle();

		bundle.putBoolean("dosCajas", false);
		bundle.putInt("mCounter1", (int)Utilidades.getVelocidadParametro(velocidad, posicionVelocidadActivo));
		bundle.putInt("maxNumber1", 999);
		bundle.putInt("minNumber1", 1);
		bundle.putString("cadenaInicio", 
			getString(R.string.avisarPorEncima)+" "
		);
		bundle.putString("cadenaFin", " "+Utilidades.getSimboloVelocidadParametro(posicionVelocidadActivo));
	    
		i.putExtras(bundle);
		startActivityForResult(i, REQUEST_CODE_AVISAR_POR_ENCIMA);
	}
	
	/**
	 * método para poder poner el valor del aviso por debajo
	 * 
	 */
	public void iniciaPantallaConfiguracionAvisarPorDebajo(int velocidad) {
		final Intent i = new Intent(this, DialogNumeric.class);
		Bundle bundle = new Bundle();

		bundle.putBoolean("dosCajas", false);
		bundle.putInt("mCounter1", (int)Utilidades.getVelocidadParametro(velocidad, posicionVelocidadActivo));
		
		bundle.putInt("maxNumber1", 999);
		bundle.putInt("minNumber1", 1);
		bundle.putString("cadenaInicio", 
			getString(R.string.avisarPorDebajo)+" "
		);
		bundle.putString("cadenaFin", " "+Utilidades.getSimboloVelocidadParametro(posicionVelocidadActivo));
	    
		i.putExtras(bundle);
		startActivityForResult(i, REQUEST_CODE_AVISAR_POR_DEBAJO);
	}
	
	// Listen for results.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// onActivityResult runs before onResume, and onPause already released the controller while
		// the dialog was in front, so it is rebuilt here.
		if(controlador==null) {
			try {
				SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
				int idVehiculoActivo=prefs.getInt("idVehiculoActivo", -1);
				controlador = new Controlador(this,idVehiculoActivo);
			} catch (ExcepcionCanNotCreateBBDD e) {
				e.printStackTrace();
			}
		}
		

		// See which child activity is calling us back.
		if (resultCode == RESULT_OK && requestCode==REQUEST_CODE_AVISAR_POR_ENCIMA) {
		
			// obtenemos el bundle data
			@SuppressWarnings("unused")
			int id = Integer.parseInt(data.getStringExtra("id"));
			// The dialog returns numbers as strings, and a missing extra makes parseInt throw.
			// Only contador1 is used.
			int contador1 = Integer.parseInt(data.getStringExtra("contador1"));
			@SuppressWarnings("unused")
			int contador2 = Integer.parseInt(data.getStringExtra("contador2"));
			
			//el valor recuperado ahora lo pasamos a km/h que son en los que se guarda y luego en la función de pintar lo pasa a la unidad que corresponda
			int velocidadGuardar = (int)Utilidades.getVelocidadKmH(contador1, posicionVelocidadActivo);
			//si la unidad no es km/h se le añade una unidad al valor guardado
			if(posicionVelocidadActivo != Utilidades.VELOCIDAD_KM_H) velocidadGuardar++;
			

			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = prefs.edit();
    		// The extra unit offsets truncation on the way back. For example, 60 MPH is 96.56
    		// km/h, which is cast to 96 and would redraw as 59; stored as 97 it redraws as 60
    		// (60.27).
    		editor.putInt("velocidadCruceroLimiteSuperior", velocidadGuardar);
    		editor.commit();
    		
			pintaPantalla();
			
		}

		// See which child activity is calling us back.
		if (resultCode == RESULT_OK && requestCode==REQUEST_CODE_AVISAR_POR_DEBAJO) {
			
	
			// obtenemos el bundle data
			@SuppressWarnings("unused")
			int id = Integer.parseInt(data.getStringExtra("id"));
			int contador1 = Integer.parseInt(data.getStringExtra("contador1"));
			@SuppressWarnings("unused")
			int contador2 = Integer.parseInt(data.getStringExtra("contador2"));
			
			//el valor recuperado ahora lo pasamos a km/h que son en los que se guarda y luego en la función de pintar lo pasa a la unidad que corresponda
			int velocidadGuardar=(int)Utilidades.getVelocidadKmH(contador1, posicionVelocidadActivo);
			//si la unidad no es km/h se le añade una unidad al valor guardado
			if(posicionVelocidadActivo != Utilidades.VELOCIDAD_KM_H) velocidadGuardar++;
			
			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = prefs.edit();
    		// Stored in km/h with the same one-unit offset as the upper limit.
    		editor.putInt("velocidadCruceroLimiteInferior", velocidadGuardar);
    		editor.commit();

    		pintaPantalla();
			
		}
		
	}
	
	
	
	@Override
	protected void onPause() {
		try{
			// The parent's showOnPause runs first. Any exception thrown in this method is
			// discarded.
			super.showOnPause();
			super.onPause();
			if (controlador != null) {
				
				controlador.apagaSistema(false);
				
				// Cleared so onResume and onActivityResult know to build a new one.
				controlador = null;
			}
		}catch(Exception e){
			
		}
	}
	
	@Override
	protected void onResume() {
		try{
			super.onResume();
			// Recreates the controller for the active vehicle only if onPause released it; the
			// vehicle id is -1 when none is stored.
			if (controlador == null) {
				
				SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
				int idVehiculoActivo = prefs.getInt("idVehiculoActivo", -1);
				controlador = new Controlador(this, idVehiculoActivo);
				
			} 
			
			super.showOnResume();
		}catch(ExcepcionCanNotCreateBBDD e){
			Toast.makeText(this, getString(R.string.necesarioSD), Toast.LENGTH_LONG).show();
			finish();
		}catch(Exception e){
			
		}
	}

	/**
	 * Método onDestroy. 
	 */
	@Override
	public void onDestroy() {
		try{
			super.showOnDestroy();
			super.onDestroy();
		}catch(Exception e){
			
		}	
	}	
	
}
