/*
 * Lets the user create a vehicle or edit an existing one: its name, urban and extra-urban
 * consumption, fuel price, odometer and gear-change speeds. onCreate reads the display units and
 * the active vehicle id from the "MisPreferencias" preferences, reads the launch extras, builds a
 * Controlador, and then either makes a fresh Vehiculo or loads a stored one. Each field opens a
 * DialogNumeric screen for a result, and onActivityResult writes the returned value into the
 * in-memory vehiculo and refreshes its label. The vehicle reaches the controller only when Guardar
 * is pressed. The controller is released in onPause and rebuilt in onActivityResult or onResume,
 * whichever runs first.
 */
package com.zalrilix.aroecar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import controlador.Controlador;

import modelo.CambioMarcha;
import modelo.ExcepcionCanNotCreateBBDD;
import modelo.Vehiculo;

public class PantallaConfiguracionVehiculo extends ActivityPadre {
	
	TextView tConsumoUrbano,  tConsumoExtraurbano, tPrecioCarburante, tKilometros, text, tUnidadDistancia;
	EditText editNombreVehiculo;
	Controlador controlador = null;
	Button bCancelar, bGuardar, bAñadir;
	Vehiculo vehiculo;
	ViewGroup layoutCambiosMarcha = null;
	/**
	 * Offsets added to a gear's 1-based position to form view ids: row layouts get 10000, 10001,
	 * and so on, and the last row's delete button gets 99999 plus its position. The click handlers
	 * subtract the same constant to recover the position.
	 */
	int	cteLayout = 9999;
	int	cteButton = 99999;
	/**
	 * Vehicle to load from the "idVehiculo" extra; it is used only when vehiculoNuevo is false.
	 */
	int idVehiculo;  
	/**
	 * Selects the screen that vuelvePantalla opens: 2 means PantallaMenu and any other value means
	 * PantallaGestionarVehiculos. It defaults to 1.
	 */
	int idPantallaVuelta;
	boolean vehiculoNuevo = true;
	/**
	 * Reference to this activity for the anonymous listeners, where this would mean the listener.
	 */
	Activity a;
	/**
	 * Distance and speed unit indexes read in onCreate; they choose the conversion and the symbol
	 * in every Utilidades call on this screen.
	 */
	byte posicionDistanciaActivo = 0;
	byte posicionVelocidadActivo = 0;
	
	
public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.pantallaconfiguracionvehiculo);
		a=this;
		
		try{
	
			//------------Cargo en memoria valores del uso del usuario planeado de Almacenamiento 
			SharedPreferences settings = a.getSharedPreferences("MisPreferencias", ActivityPadre.MODE_PRIVATE);
	
			// The stored int becomes a byte through its text form, so Byte.parseByte throws
			// NumberFormatException for values outside -128..127. A missing key gives 0.
			posicionDistanciaActivo =   Byte.parseByte(""+settings.getInt("posicionDistanciaActivo", 0));
			posicionVelocidadActivo =   Byte.parseByte(""+settings.getInt("posicionVelocidadActivo", 0));
			
			//-------------------------------------------------------------------------------------------------
			//------------Objetos y campos
			text = (TextView) findViewById(R.id.resultado);
			tConsumoUrbano = (TextView) findViewById(R.id.tConsumoUrbano);
			tConsumoExtraurbano = (TextView) findViewById(R.id.tConsumoExtraurbano);
			tPrecioCarburante = (TextView) findViewById(R.id.tPrecioCarburante);
			tKilometros = (TextView) findViewById(R.id.tKilometros);
			tUnidadDistancia = (TextView) findViewById(R.id.tUnidadDistancia);		
			editNombreVehiculo = (EditText) findViewById(R.id.editNombreVehiculo);
		
			//---------Recogemos posibles parametros enviados

			Bundle extras = getIntent().getExtras();
			vehiculoNuevo = extras.getBoolean("vehiculoNuevo",true);
			idPantallaVuelta = extras.getInt("idPantallaVuelta", 1);
			idVehiculo = extras.getInt("idVehiculo");
		
			// This is -1 when no active vehicle has been stored yet; the controller is built with
			// the value either way.
			int idVehiculoActivo = settings.getInt("idVehiculoActivo",-1);
			
			controlador = new Controlador (this,idVehiculoActivo);
			layoutCambiosMarcha =(ViewGroup) findViewById(R.id.layoutCambiosMarcha);
	
			// A new vehicle takes the consumption unit from the app state, while an existing one
			// is looked up by idVehiculo.
			if (vehiculoNuevo){
				int posicionConsumoActivo = controlador.getAppState().getPosicionConsumoActivo();			
				vehiculo = new Vehiculo(posicionConsumoActivo);
			}else{
				vehiculo = controlador.ObtenerVehiculo(idVehiculo);
			}
		
			// When no vehicle is obtained, the no-vehicle layout replaces the screen and none of
			// the buttons or labels below are wired.
			if (vehiculo ==null){
				setContentView(R.layout.pantalla_no_vehiculo_actual);
			}else{
				pintaCambiosMarcha();
			
				bCancelar = (Button) findViewById(R.id.bCancelar);
				bCancelar.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						vuelvePantalla();
					}
				});			
	
				bGuardar = (Button) findViewById(R.id.bGuardar);
				bGuardar.setOnClickListener(new OnClickListener() {
					public void onClick(View v){				
					
						// The name is read from the text box only here, at save time. The numeric
						// fields were already copied into vehiculo as each dialog returned.
						vehiculo.setNombre(editNombreVehiculo.getText().toString());
					
						if (vehiculoNuevo){
							int idVehiculoInsertado = controlador.insertaVehiculo(vehiculo);
							// If the list holds exactly one vehicle after the insert, the new
							// vehicle becomes the active one. It is set both in the controller and
							// under "idVehiculoActivo", which onResume and onActivityResult read
							// to rebuild the controller.
							if (controlador.ObtenerVehiculos().size()==1){
								controlador.setIdVehiculoActual(idVehiculoInsertado,a);							
								SharedPreferences settings = getSharedPreferences("MisPreferencias", ActivityPadre.MODE_PRIVATE);
						    	SharedPreferences.Editor editor = settings.edit();
						    	editor.putInt("idVehiculoActivo", idVehiculoInsertado);
						    	editor.commit();
							}
						}else{
							controlador.ModificaVehiculo(vehiculo);
						}
					
						// Both branches leave through vuelvePantalla, so saving and cancelling
						// return to the same screen.
						vuelvePantalla();	           	
					}
				});
			
				bAñadir = (Button) findViewById(R.id.bAnadirMarcha);
				bAñadir.setOnClickListener(botonAñadirCambioMarcha);
			
				actualizaConsumoUrbano();
				tConsumoUrbano.setOnClickListener(new OnClickListener() {
					public void onClick(View v){				   
						iniciaPantallaConfiguracionConsumoUrbano(vehiculo.getConsumoUrbano());					
					}
				});

				actualizaConsumoExtraurbano();
				tConsumoExtraurbano.setOnClickListener(new OnClickListener() {
					public void onClick(View v){				    			
						iniciaPantallaConfiguracionConsumoExtraurbano(vehiculo.getConsumoExtraurbano());					
					}
				});
				actualizaPrecioCarburante();
				tPrecioCarburante.setOnClickListener(new OnClickListener() {
					public void onClick(View v){				   
						iniciaPantallaConfiguracionPrecioCarburante(vehiculo.getPrecioCarburante());					
					}
				});		
				actualizaKilometros();
				tKilometros.setOnClickListener(new OnClickListener() {
					public void onClick(View v){				    				    				
						// The dialog edits the odometer in the user's distance unit, truncated to
						// int. The value is converted back through getDistanciaKm when request 69
						// returns.
						iniciaPantallaConfiguracionKilometros((int) Utilidades.getDistanciaParametro(vehiculo.getKilometros(),posicionDistanciaActivo));					
					}
				});		
				editNombreVehiculo.setText(vehiculo.getNombre());			
			}
		
		}catch (ExcepcionCanNotCreateBBDD e) {
			// Only a database-creation failure is caught. Fields meant to be assigned after the
			// failing call stay unset, but showOnCreate below still runs.
			e.printStackTrace();
		}
		
		super.showOnCreate(findViewById(android.R.id.content));
	}
	
	/**
	 * Rebuilds every gear row from scratch, which is why it is called again after each add or
	 * delete instead of patching one row. The row at index i shows gear i+1 with its speed
	 * converted to the user's unit and truncated to int.
	 */
	public void pintaCambiosMarcha(){
	
		layoutCambiosMarcha.removeAllViews(); // Limpiamos panel	
		if (vehiculo != null ){
			for (int i=0;i < vehiculo.getCambioMarchas().size ();i++){
				LinearLayout layoutMarcha = (LinearLayout)getLayoutInflater().inflate(R.layout.rowrunchange, null);	
				TextView tCambioMarcha = (TextView) layoutMarcha.findViewById(R.id.tCambioMarcha);
		
				int vel = vehiculo.getCambioMarchas().get(i).getVelocidad();
			 			
				tCambioMarcha.setText(getString(R.string.tFilaCambioMarcha,i+1,""+(int) Utilidades.getVelocidadParametro(vehiculo.getCambioMarchas().get(i).getVelocidad(),posicionVelocidadActivo))+" "+Utilidades.getSimboloVelocidadParametro(posicionVelocidadActivo));
				Button bEliminarMarcha = (Button) layoutMarcha.findViewById(R.id.bEliminarMarcha);
			
				//Solo la ultima marcha se puede eliminar
					if (i+1 == vehiculo.getCambioMarchas().size()){  
						// Only the last row keeps a working delete button, so gears are always
						// removed from the end. The other rows hide theirs with INVISIBLE, which
						// still keeps the button's space in the row.
						bEliminarMarcha.setId(i+1+cteButton);			
						bEliminarMarcha.setOnClickListener(botonEliminarCambioMarcha);
					}else{
						bEliminarMarcha.setVisibility(View.INVISIBLE);
					}
				layoutMarcha.setFocusable(true);
				layoutMarcha.setClickable(true);	
				// The third row gets id 3+9999 = 10002. botonCambioMarcha subtracts cteLayout to
				// get 3 back, and onActivityResult finds the row again with
				// findViewById(3+cteLayout).
				layoutMarcha.setId(i+1+cteLayout);	//damos un id de layout al layout  .añadimos una cte.
				layoutMarcha.setBackgroundResource(R.drawable.selector_amarillo);
				layoutMarcha.setOnClickListener(botonCambioMarcha);
				layoutCambiosMarcha.addView(layoutMarcha);
			}	
		
		}
	}
	
	/**
	 * When the chosen screen is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes every
	 * activity above it, this one included, instead of stacking a new copy on top.
	 */
	public void vuelvePantalla(){
    	//----------Volvemos a la pantalla anterior sin apilar pantallas-------------------
		Intent iMenu = new Intent(this,PantallaGestionarVehiculos.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (idPantallaVuelta == 1) iMenu = new Intent(this,PantallaGestionarVehiculos.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    if (idPantallaVuelta == 2) iMenu = new Intent(this,PantallaMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    // The bundle is empty, so the target screen receives no parameters.
	    Bundle bolsa = new Bundle();
		iMenu.putExtras(bolsa);
		startActivity(iMenu);	
    }
	
	public void actualizaConsumoUrbano(){
		// Shows the stored consumption followed by the unit symbol that Utilidades picks for this
		// context.
		tConsumoUrbano.setText( getString(R.string.urbano)+":  "+vehiculo.getConsumoUrbano()+ " "+Utilidades.getSimboloPintarConsumo(a));
	}
	
	public void actualizaConsumoExtraurbano(){
		tConsumoExtraurbano.setText( getString(R.string.extraurbano)+":  "+vehiculo.getConsumoExtraurbano()+ " "+Utilidades.getSimboloPintarConsumo(a));
	}
	
	public void actualizaPrecioCarburante(){
		// The price is labelled per unit of volume. The volume symbol follows the consumption unit
		// held by MyApp, passed through the same int-to-byte text conversion as in onCreate.
		tPrecioCarburante.setText( vehiculo.getPrecioCarburante()+" "+Utilidades.getSimboloPintarMoneda(this)+ " " +getString(R.string.porcada)+" "+ Utilidades.getSimboloVolumenParametroUnidadConsumo(Byte.parseByte(""+((MyApp) a.getApplicationContext()).getPosicionConsumoActivo()),a));
	}
	
	public void actualizaKilometros(){
		// The heading and the value use the same distance unit, and the value is truncated to int.
		tUnidadDistancia.setText( getString(R.string.tKilometrosActuales, Utilidades.getSimboloDistanciaParametro(posicionDistanciaActivo)));
		tKilometros.setText (""+(int) Utilidades.getDistanciaParametro(vehiculo.getKilometros(),posicionDistanciaActivo)+" "+Utilidades.getSimboloDistanciaParametro(posicionDistanciaActivo));
	}
	
	
	
	
	/**
	 * Scans the whole list and keeps the last index whose gear number equals numeroMarcha; nothing
	 * changes when no gear matches. The caller passes a 1-based row position, so the match relies
	 * on gear numbers following list order from 1.
	 */
	public void eliminaMarcha(int numeroMarcha){
		int posicionEliminar =-1;
		for (int i=0;i<vehiculo.getCambioMarchas().size(); i++){
			if (vehiculo.getCambioMarchas().get(i).getMarcha()==numeroMarcha){
				posicionEliminar = i;
			}
		}
		if (posicionEliminar != -1){
			vehiculo.getCambioMarchas().remove(posicionEliminar);
		}
	}

	//-----------------------------------Eventos onclick------------------------------------------------------		
	private OnClickListener botonCambioMarcha = new OnClickListener() {
		public void onClick(View v) {
		//  Envio a la pantalla para cambiar la velocidad de la marcha elegida	
			try{
			
				// The row id minus cteLayout gives the 1-based position. Gear 1 cannot be changed
				// and only shows a warning toast, while any other gear opens the speed dialog with
				// the speed stored at index position-1. The empty catch swallows any exception.
				int marcha = v.getId() - cteLayout;
			
				if (marcha ==1){
					Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.alertCambiar1Marcha).toString() , Toast.LENGTH_LONG);
	     			toast.show();
				}else{
					iniciaPantallaConfiguracionMarcha(marcha,vehiculo.getCambioMarchas().get(marcha-1).getVelocidad());	
				}
				
			}catch(Exception e){}		
		}
	};
	
	//handler del boton añadir marcha
	private OnClickListener botonAñadirCambioMarcha = new OnClickListener() {
		public void onClick(View v) {
			try{
				//Hay que sacar la marcha anterior, con su velocidad anterior y sumar 30
				int nuevaVelocidad= vehiculo.getCambioMarchas().get(vehiculo.getCambioMarchas().size()-1).getVelocidad()+30;
				CambioMarcha c = new CambioMarcha();
				c.setMarcha(vehiculo.getCambioMarchas().get(vehiculo.getCambioMarchas().size()-1).getMarcha()+1);
				c.setVelocidad(nuevaVelocidad);
				vehiculo.getCambioMarchas().add(c);
				pintaCambiosMarcha();
		
			}catch(Exception e){}
		}
	};
	
	//eliminar marcha
	private OnClickListener botonEliminarCambioMarcha = new OnClickListener() {
		public void onClick(View v) {
			try{
				// Only the last row has this listener, so marcha equals the number of rows. With
				// three gears the button id is 100002, and 100002-99999 gives 3.
				int marcha= v.getId()-cteButton;
				eliminaMarcha(marcha);
				pintaCambiosMarcha();
			}catch(Exception e){}		
		}
	};
	
	public void iniciaPantallaConfiguracionKilometros(int km){
     	// Opens a single-box dialog limited to 0..999999 in the user's distance unit. Its result
     	// comes back under request code 69.
     	Intent iNumeric = new Intent(this,DialogNumeric.class);
	    Bundle bolsa = new Bundle();
	    bolsa.putBoolean("dosCajas", false);
	    bolsa.putInt("mCounter1", km);		
		bolsa.putInt("maxNumber1", 999999);
		bolsa.putInt("minNumber1", 0);
		bolsa.putInt("id", 1);
		bolsa.putString("cadenaInicio", "");
		bolsa.putString("cadenaFin", " "+Utilidades.getSimboloDistanciaParametro(posicionDistanciaActivo));
		
		iNumeric.putExtras(bolsa);		
	
		startActivityForResult(iNumeric,69);	//69 tiene que coincidir en ambas pantallas
    	
    }
	
	//parametros:   idmarcha que nos estan enviando y velocidad actual de dicha marcha
	public void iniciaPantallaConfiguracionMarcha(int idMarcha,int velocidad){
		Intent iNumeric = new Intent(this,DialogNumeric.class);
	    Bundle bolsa = new Bundle();
	    bolsa.putBoolean("dosCajas", false);
	    // The stored speed is shown in the user's speed unit, limited to 1..999. "id" carries the
	    // gear position so that request 65 can find the row again.
	    int velocidadUsuario = (int) Utilidades.getVelocidadParametro(velocidad,posicionVelocidadActivo); 
	    bolsa.putInt("mCounter1", velocidadUsuario);		
		bolsa.putInt("maxNumber1", 999);
		bolsa.putInt("minNumber1", 1);
		bolsa.putInt("id", idMarcha);
		bolsa.putString("cadenaInicio", "Poner "+idMarcha+" marcha a ");
		bolsa.putString("cadenaFin", ""+Utilidades.getSimboloVelocidadParametro(posicionVelocidadActivo));
					
		iNumeric.putExtras(bolsa); 				     	
		startActivityForResult(iNumeric,65);	//65 tiene que coincidir en ambas pantallas
	}
	public void iniciaPantallaConfiguracionConsumoUrbano(float consumoUrbano){		
		// The float's text form is split at the dot into integer and decimal parts. For example,
		// 6.5 becomes 6 and 50, and 6.0 becomes 6 and 00, padded to the two decimals the dialog
		// shows. Without a dot, the second part stays 0.
		String[] contadores = (consumoUrbano+"").split("\\.");		
		int contador1 = Integer.parseInt(contadores[0]);
		int contador2 = 0;
		if (contadores.length>= 2) 	contador2 = Integer.parseInt((contadores[1]+"00").substring(0,2));	
				
		Intent iNumeric = new Intent(this,DialogNumeric.class);
	    Bundle bolsa = new Bundle();
	    bolsa.putBoolean("dosCajas", true);
	    bolsa.putInt("mCounter1", contador1);		
		bolsa.putInt("maxNumber1", 999);
		bolsa.putInt("minNumber1", 0);
		bolsa.putInt("mCounter2", contador2);
		bolsa.putInt("maxNumber2", 99);
		bolsa.putInt("minNumber2", 0);
		bolsa.putInt("id", 1);					
		bolsa.putString("cadenaInicio", "Consumo Urbano: ");		
		bolsa.putString("cadenaFin", " "+Utilidades.getSimboloPintarConsumo(a));
		
		iNumeric.putExtras(bolsa); 				     	
		startActivityForResult(iNumeric,66);	//66 tiene que coincidir en ambas pantallas
	}
	public void iniciaPantallaConfiguracionConsumoExtraurbano(float consumoExtraurbano){		
		// Same split as the urban consumption, keeping two decimal digits; the result returns
		// under request code 67.
		String[] contadores = (consumoExtraurbano+"").split("\\.");		
		int contador1 = Integer.parseInt(contadores[0]);
		int contador2 = 0;
		if (contadores.length>= 2) 	contador2 = Integer.parseInt((contadores[1]+"00").substring(0,2));	
				
		Intent iNumeric = new Intent(this,DialogNumeric.class);
	    Bundle bolsa = new Bundle();
	    bolsa.putBoolean("dosCajas", true);
	    bolsa.putInt("mCounter1", contador1);		
		bolsa.putInt("maxNumber1", 999);
		bolsa.putInt("minNumber1", 0);
		bolsa.putInt("mCounter2", contador2);
		bolsa.putInt("maxNumber2", 99);
		bolsa.putInt("minNumber2", 0);
		bolsa.putInt("id", 1);					
		bolsa.putString("cadenaInicio", "Consumo Extraurbano: ");		
		bolsa.putString("cadenaFin", " "+Utilidades.getSimboloPintarConsumo(a));
		
		iNumeric.putExtras(bolsa); 				     	
		startActivityForResult(iNumeric,67);	//67 tiene que coincidir en ambas pantallas
	}	
	
	public void iniciaPantallaConfiguracionPrecioCarburante(float precio){		
		// Same split; 1.4 becomes 1 and 400. The dialog allows up to 99999 integer and 999 decimal.
		String[] contadores = (precio+"").split("\\.");		
		int contador1 = Integer.parseInt(contadores[0]);
		int contador2 = 0;
		if (contadores.length>= 2) 	contador2 = Integer.parseInt((contadores[1]+"000").substring(0,3));	
				
		Intent iNumeric = new Intent(this,DialogNumeric.class);
	    Bundle bolsa = new Bundle();
	    bolsa.putBoolean("dosCajas", true);
	    bolsa.putInt("mCounter1", contador1);		
		bolsa.putInt("maxNumber1", 99999);
		bolsa.putInt("minNumber1", 0);
		bolsa.putInt("mCounter2", contador2);
		bolsa.putInt("maxNumber2", 999);
		bolsa.putInt("minNumber2", 0);
		bolsa.putInt("id", 1);					
		bolsa.putString("cadenaInicio", getString(R.string.precioCarburante)+": ");		
		bolsa.putString("cadenaFin", " "+Utilidades.getSimboloPintarMoneda(this));
		
		iNumeric.putExtras(bolsa); 				     	
		startActivityForResult(iNumeric,68);	//68 tiene que coincidir en ambas pantallas
	}


protected void onActivityResult(int requestCode, int resultCode, Intent data){
	 super.onActivityResult(requestCode, resultCode, data);

	 //antes de nada lo carga en memoria tras acabar el oncreate
	if (controlador ==null){
		// A dialog's result arrives before onResume, after onPause has already nulled the
		// controller. The controller is therefore rebuilt here from the stored active vehicle id
		// before any branch uses it.
		SharedPreferences settings;
		try{
			settings = getSharedPreferences("MisPreferencias", ActivityPadre.MODE_PRIVATE);
			int idVehiculoActivo = settings.getInt("idVehiculoActivo",-1);		
			controlador = new Controlador (this,idVehiculoActivo);
		}catch(ExcepcionCanNotCreateBBDD bbdd){
			bbdd.printStackTrace();
		}
	}
	
	 //----Si ha vuelto un resultado de OK cargamos los contadores y el id en los campos del layout
	 if (resultCode == Activity.RESULT_OK && requestCode ==65){
		 // Every value from DialogNumeric arrives as a string extra and is parsed here. "id" is
		 // the gear position sent by iniciaPantallaConfiguracionMarcha.
		 int idMarcha = Integer.parseInt(data.getStringExtra("id"));		
		 int contador1 = Integer.parseInt(data.getStringExtra("contador1"));
		 int contador2 = 0;
		 contador2 = Integer.parseInt(data.getStringExtra("contador2"));
		 //Modificamos el contador del objeto layout presionado
		 LinearLayout layoutAux = (LinearLayout) findViewById(idMarcha+cteLayout);
		 // The row found by position+cteLayout is updated in place, without redrawing the whole
		 // list.
		 TextView textAux =(TextView) layoutAux.findViewById(R.id.tCambioMarcha);
		 
		 // contador1 is in the user's speed unit. It is converted to km/h and truncated by the
		 // cast, and for any unit other than km/h one is added to the truncated value before it is
		 // stored.
		 int velocidadKmHGuardar = (int) Utilidades.getVelocidadKmH(contador1,posicionVelocidadActivo); 
		 	
			if (posicionVelocidadActivo != Utilidades.VELOCIDAD_KM_H){
				velocidadKmHGuardar = velocidadKmHGuardar + 1; 
			}
		
			// Index idMarcha-1 holds that gear. The label is then redrawn from the stored value,
			// converted back to the user's unit.
			vehiculo.getCambioMarchas().get(idMarcha-1).setVelocidad(velocidadKmHGuardar);
			textAux.setText(getString(R.string.tFilaCambioMarcha,idMarcha,""+(int) Utilidades.getVelocidadParametro(vehiculo.getCambioMarchas().get(idMarcha-1).getVelocidad(),posicionVelocidadActivo))+" "+Utilidades.getSimboloVelocidadParametro(posicionVelocidadActivo));
		
	 }
	 if (resultCode == Activity.RESULT_OK && requestCode ==66){
		// The float under "contadoresFloat" is stored together with the current consumption unit
		// from the app state, and the label is then refreshed.
		int posicionConsumoActivo = controlador.getAppState().getPosicionConsumoActivo();
		
		int id = Integer.parseInt(data.getStringExtra("id"));		
		int contador1 = Integer.parseInt(data.getStringExtra("contador1"));
		int contador2 = Integer.parseInt(data.getStringExtra("contador2"));		 
		 
		 float contadoresFloat = Float.parseFloat(data.getStringExtra("contadoresFloat"));
		 
			vehiculo.setConsumoUrbano(contadoresFloat,posicionConsumoActivo);		
		 actualizaConsumoUrbano();
	 }
	 
	 if (resultCode == Activity.RESULT_OK && requestCode ==67){
		int posicionConsumoActivo = controlador.getAppState().getPosicionConsumoActivo();
		 
		int id = Integer.parseInt(data.getStringExtra("id"));		
		int contador1 = Integer.parseInt(data.getStringExtra("contador1"));
		int contador2 = Integer.parseInt(data.getStringExtra("contador2"));		 
		 
		 float contadoresFloat = Float.parseFloat(data.getStringExtra("contadoresFloat"));
		 
		// Stores the value with the consumption unit, the same way as the urban case for request
		// 66.
		vehiculo.setConsumoExtraurbano(contadoresFloat,posicionConsumoActivo);
		actualizaConsumoExtraurbano();
	 }	 
	 
	 if (resultCode == Activity.RESULT_OK && requestCode ==68){
			int id = Integer.parseInt(data.getStringExtra("id"));		
			int contador1 = Integer.parseInt(data.getStringExtra("contador1"));
			int contador2 = Integer.parseInt(data.getStringExtra("contador2"));		 
			 
			 float contadoresFloat = Float.parseFloat(data.getStringExtra("contadoresFloat"));
			 
			// The price is stored as returned, with no unit conversion.
			vehiculo.setPrecioCarburante(contadoresFloat);
			actualizaPrecioCarburante();
		 }	
	
	

	 	if (resultCode == Activity.RESULT_OK && requestCode ==69){		 
			int 	id = Integer.parseInt(data.getStringExtra("id"));		
			int	contador1 = Integer.parseInt(data.getStringExtra("contador1"));
			int	contador2 = Integer.parseInt(data.getStringExtra("contador2"));		 
		 
			float contadoresFloat = Float.parseFloat(data.getStringExtra("contadoresFloat"));
		 
			// The odometer is taken from contador1, converted through getDistanciaKm and
			// truncated. For any distance unit other than km, one is added to the truncated value,
			// the same way as for gear speeds.
			int km2 = (int) Utilidades.getDistanciaKm(contador1, posicionDistanciaActivo);
			if (posicionDistanciaActivo != Utilidades.DISTANCIA_KM){
				km2 = km2 + 1; 
			}		
			vehiculo.setKilometros(km2);
			actualizaKilometros();
	 	}
	 
}



	protected void onPause(){
		try{
			super.showOnPause();
			super.onPause();
	
			// The controller is shut down with apagaSistema(false) and dropped on every pause,
			// including while a dialog is shown. The next onActivityResult or onResume builds a
			// new one. Any exception here is swallowed.
			if (controlador != null){
				controlador.apagaSistema(false);	
				controlador=null;
			}
		}catch(Exception e){		
		}
	}

	
// -------------Metodo que es llamado del onresume-------------------------
	@Override
	protected void onResume(){
		try{
			super.onResume();
	
			// The controller is rebuilt only while it is still null, so it is not created a second
			// time after onActivityResult has already done so.
			if (controlador ==null){
				SharedPreferences settings = getSharedPreferences("MisPreferencias", ActivityPadre.MODE_PRIVATE);
				int idVehiculoActivo = settings.getInt("idVehiculoActivo",-1);			
				controlador = new Controlador (this,idVehiculoActivo);
			}
			super.showOnResume();
		}catch(Exception e){}
	}
// -------------------------Ondestroy-------------------------------
	public void onDestroy (){
		// Exceptions from the parent's teardown are swallowed.
		try{
			super.showOnDestroy();
			super.onDestroy();
		}catch(Exception e){		
		}
	}	

	
}
