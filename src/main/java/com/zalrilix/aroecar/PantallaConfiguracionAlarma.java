/*
 * Edits one alarm of three kinds (speed, duration or revision), either building a fresh object or
 * loading a stored one by id through the Controlador, as chosen by the intent extras tipoAlarma
 * (0, 1 or 2) and alarmaNueva. onCreate builds the alarma, pintaAlarma fills the widgets from it,
 * and click listeners open DialogNumeric or a DatePickerDialog whose results are written back into
 * that same alarma before the labels are refreshed. Speed and distance units come from positions
 * saved in SharedPreferences, and Utilidades converts between them both for display and when
 * storing. Saving passes the alarma to the controller's introduce or modifica method, then
 * vuelvePantalla returns to a list screen. onPause discards the controller, and onResume or
 * onActivityResult rebuild it.
 */
package com.zalrilix.aroecar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import controlador.Controlador;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import modelo.Alarma;
import modelo.AlarmaDuracion;
import modelo.AlarmaRevision;
import modelo.AlarmaVelocidad;
import modelo.ExcepcionCanNotCreateBBDD;
import modelo.Vehiculo;

public class PantallaConfiguracionAlarma extends ActivityPadre {

	EditText editTitulo;
	EditText editDescripcion;
	
	TextView headPantallaConfiguracionVehiculo;	
	TextView tDuracion;
	TextView tVelocidad;
	TextView tRadio1;
	TextView tRadio2;
	
	Button bGuardar;
	Button bCancelar;
	
	LinearLayout layoutAlarmaVelocidad;
	LinearLayout layoutAlarmaDuracion;
	LinearLayout layoutAlarmaRevision;
	
	RadioButton radio1;
	RadioButton radio2;
	RadioButton radio3;
	
	Spinner cmbVehiculo;

	Vehiculo vehiculoSeleccionado;
	
	/**
	 * The single object that every listener edits; its concrete class (AlarmaVelocidad,
	 * AlarmaDuracion or AlarmaRevision) decides which controller methods the save button calls.
	 */
	Alarma alarma;
	
	/**
	 * 0 is speed, 1 is duration and 2 is revision; it picks which layout is shown and which fields
	 * pintaAlarma fills.
	 */
	int tipoAlarma;
	
	Controlador controlador = null;

	
	/**
	 * False when editing a stored alarm loaded by idAlarma; on save it selects modifica instead of
	 * introduce.
	 */
	boolean alarmaNueva=true ;
	
	int idAlarma;
	
	
	/**
	 * Unit positions read from preferences and passed to Utilidades, which converts between the
	 * stored km or km/h values and the displayed units.
	 */
	byte posicionDistanciaActivo = 0;
	byte posicionVelocidadActivo = 0;
	
	/**
	 * 1 (the default) returns to PantallaAlarmas; any other value returns to
	 * PantallaGestionarVehiculos.
	 */
	int idPantallaVuelta;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{			
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.pantallaconfiguracionalarma);		
		
		try {
			
			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			// Preferences hold these as int. The string round trip narrows them to byte, and
			// Byte.parseByte throws NumberFormatException for values outside -128..127.
			posicionDistanciaActivo = Byte.parseByte(""+prefs.getInt("posicionDistanciaActivo", 0));
			posicionVelocidadActivo = Byte.parseByte(""+prefs.getInt("posicionVelocidadActivo", 0));
				    
			editTitulo = (EditText)findViewById(R.id.editTitulo);
			editDescripcion = (EditText)findViewById(R.id.editDescripcion);
			
	
			headPantallaConfiguracionVehiculo=(TextView)findViewById(R.id.headPantallaConfiguracionVehiculo);
			tVelocidad=(TextView)findViewById(R.id.tVelocidad);
			tDuracion=(TextView)findViewById(R.id.tDuracion);

			tRadio1=(TextView)findViewById(R.id.tRadio1);
			tRadio2=(TextView)findViewById(R.id.tRadio2);
			
			radio1 = (RadioButton) findViewById(R.id.radio1);
			radio2 = (RadioButton) findViewById(R.id.radio2);
			radio3 = (RadioButton) findViewById(R.id.radio3);
			
			
			radio1.setOnClickListener(myOptionOnClickListener);
			radio2.setOnClickListener(myOptionOnClickListener);
			radio3.setOnClickListener(myOptionOnClickListener);
			
			// Default choice; for revision alarms pintaAlarma replaces it with the stored
			// tipoAviso.
			radio1.setChecked(true);
			
			layoutAlarmaVelocidad=(LinearLayout)findViewById(R.id.layoutAlarmaVelocidad);
			layoutAlarmaDuracion=(LinearLayout)findViewById(R.id.layoutAlarmaDuracion);
			layoutAlarmaRevision=(LinearLayout)findViewById(R.id.layoutAlarmaRevision);
			
			
			cmbVehiculo = (Spinner)findViewById(R.id.cmbVehiculo);
			
	
			Bundle extras = getIntent().getExtras();		
			// getInt without a default yields 0 when the extra is absent, which selects the speed
			// type.
			tipoAlarma=extras.getInt("tipoAlarma");
			alarmaNueva=extras.getBoolean("alarmaNueva",true);
			
			idPantallaVuelta=extras.getInt("idPantallaVuelta",1);

			
			idAlarma=extras.getInt("idAlarma");
			
			
			// -1 when no active vehicle has been saved; it is passed to Controlador as is.
			int idVehiculoActivo=prefs.getInt("idVehiculoActivo",-1);
			
					
			controlador=new Controlador(this, idVehiculoActivo);
			
			
			// All three layouts start hidden, and only the one matching tipoAlarma is shown
			// further down.
			layoutAlarmaVelocidad.setVisibility(View.GONE);
			layoutAlarmaDuracion.setVisibility(View.GONE);		
			layoutAlarmaRevision.setVisibility(View.GONE);		

			//AlarmaVelocidad, AlarmaDuracion o AlarmaRevision
			if (alarmaNueva==true)
			{
				
				// A tipoAlarma outside 0..2 leaves alarma null, so the setTitulo call below throws
				// NullPointerException.
				if (tipoAlarma==0)
				{
					alarma=new AlarmaVelocidad();
				}
				
				if (tipoAlarma==1)
				{
					alarma=new AlarmaDuracion();					
				}
				
				if (tipoAlarma==2)
				{
					alarma=new AlarmaRevision();					
				}
				alarma.setTitulo(getString(R.string.alarmaNueva).toString());
			}
			else
			{
				if (tipoAlarma==0)
				{
					alarma=controlador.ObtenerAlarmaVelocidad(idAlarma);					
				}
				
				if (tipoAlarma==1)
				{
					alarma=controlador.ObtenerAlarmaDuracion(idAlarma);					
				}
				
				if (tipoAlarma==2)
				{
					alarma=controlador.ObtenerAlarmaRevision(idAlarma);					
				}
					
			}
				
			
			// Needs alarma and controlador to be set first, because for revision alarms it queries
			// the vehicle list from the controller.
			pintaAlarma();
			
			

			headPantallaConfiguracionVehiculo.setText(alarma.getTitulo());
			
			editTitulo.setText(alarma.getTitulo());
			
			
			if (tipoAlarma==0)
			{
				layoutAlarmaVelocidad.setVisibility(View.VISIBLE);	
			}
				
			
			if (tipoAlarma==1)
			{
				layoutAlarmaDuracion.setVisibility(View.VISIBLE);		
			}
			
			if (tipoAlarma==2)
			{
				layoutAlarmaRevision.setVisibility(View.VISIBLE);		
				
				// Shows the stored kilometres in the active distance unit.
				actualizaAlarmaRevision();
			}
			
			
			bCancelar=(Button)findViewById(R.id.bCancelar);		
			bCancelar.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					vuelvePantalla();
				}
			});

			
			bGuardar=(Button)findViewById(R.id.bGuardar);
			bGuardar.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Revision alarms require a vehicle from the spinner and also save the
					// description. Speed and duration alarms are saved with whatever
					// vehiculoSeleccionado holds, and pintaAlarma assigns it only for revision
					// alarms.
					if (alarma instanceof AlarmaRevision)
					{
						
						if ( 	 (alarma instanceof AlarmaRevision) && ( vehiculoSeleccionado==null )   )
						{

							Toast toast1 =
					                Toast.makeText(v.getContext(),
					                        PantallaConfiguracionAlarma.this.getString(R.string.necesitaVehiculos), Toast.LENGTH_LONG);
					 
					        toast1.show();
							
						}
						else
						{
							alarma.setTitulo(editTitulo.getText().toString());
							alarma.setDescripcion(editDescripcion.getText().toString());
							alarma.setVehiculo(vehiculoSeleccionado);
							// Each save sets estado to 0, for new and edited alarms alike.
							alarma.setEstado(0);						
							
							if (alarmaNueva == true)
							{
								// Inside this branch alarma is an AlarmaRevision, so only the
								// third check matches.
								if (alarma instanceof AlarmaVelocidad)
									controlador.introduceAlarmaVelocidad((AlarmaVelocidad)alarma);
								
								if (alarma instanceof AlarmaDuracion)
									controlador.introduceAlarmaDuracion((AlarmaDuracion)alarma);
								
								if (alarma instanceof AlarmaRevision)
									controlador.introduceAlarmaRevision((AlarmaRevision)alarma);								
							}
							else
							{
								if (alarma instanceof AlarmaVelocidad)
									controlador.modificaAlarmaVelocidad((AlarmaVelocidad)alarma);
								
								if (alarma instanceof AlarmaDuracion)
									controlador.modificaAlarmaDuracion((AlarmaDuracion)alarma);
								
								if (alarma instanceof AlarmaRevision)
									controlador.modificaAlarmaRevision((AlarmaRevision)alarma);
							}
					
							// Leaves the screen only after storing; the toast path keeps the
							// screen open for a vehicle to be picked.
							vuelvePantalla();
						}
						
						
					}
					else
					{
								alarma.setTitulo(editTitulo.getText().toString());
								alarma.setVehiculo(vehiculoSeleccionado);
								alarma.setEstado(0);						
								
								if (alarmaNueva == true)
								{
									if (alarma instanceof AlarmaVelocidad)
										controlador.introduceAlarmaVelocidad((AlarmaVelocidad)alarma);
									
									if (alarma instanceof AlarmaDuracion)
										controlador.introduceAlarmaDuracion((AlarmaDuracion)alarma);
								}
								else
								{
									if (alarma instanceof AlarmaVelocidad)
										controlador.modificaAlarmaVelocidad((AlarmaVelocidad)alarma);
									
									if (alarma instanceof AlarmaDuracion)
										controlador.modificaAlarmaDuracion((AlarmaDuracion)alarma);
								}
						
								vuelvePantalla();
				    
					}
				}
			});
				
				
			
			
			
			tDuracion.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// Seeds the dialog with the current minutes; the answer comes back in
					// onActivityResult under request code 70.
					iniciaPantallaConfiguracionDuracion(alarma.getDuracionMinutos());
				}
			});

			
			tVelocidad.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					iniciaPantallaConfiguracionVelocidad(alarma.getVelocidad());
				}
			});

			
			
			
			tRadio1.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// The stored km are converted to display units and truncated to seed the
					// dialog, so a converted value of 12.9 shows as 12.
					iniciaPantallaConfiguracionKilometrosAlarmaRevision((int)Utilidades.getDistanciaParametro(alarma.getKilometros(), posicionDistanciaActivo));
				}
			});


			tRadio2.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					 // Calendar months are zero based, as DatePickerDialog expects, so the month
					 // passes through unchanged.
					 new DatePickerDialog(PantallaConfiguracionAlarma.this, dateSetListener, alarma.getFecha().get(Calendar.YEAR), alarma.getFecha().get(Calendar.MONTH), alarma.getFecha().get(Calendar.DAY_OF_MONTH)).show();      
				}
			});
			
			
			
			
		} catch (ExcepcionCanNotCreateBBDD e) {
			e.printStackTrace();		
		
		} 
		
		// If Controlador creation throws, the rest of the setup is skipped, but this call still
		// runs after the catch.
		super.showOnCreate(findViewById(android.R.id.content));
		
	}

	/**
	 * Writes the chosen date into the Calendar held by alarma itself, so no setter is needed; it
	 * is stored only when the save button is pressed.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() 
	{

        @Override
        public void onDateSet(DatePicker view, int year,
                int monthOfYear, int dayOfMonth) 
        {

        	alarma.getFecha().set(Calendar.YEAR, year);
        	alarma.getFecha().set(Calendar.MONTH, monthOfYear);
        	alarma.getFecha().set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateLabelDia();       
        }

    };
	
	public void updateLabelDia()
	{
		tRadio2.setText(Utilidades.formateaSoloFecha(alarma.getFecha()));
	}
	
	/**
	 * Copies alarma into the widgets for the active type. For revision alarms it also rebuilds the
	 * vehicle spinner: names follow the controller's order, and the index whose id matches the
	 * alarm's vehicle is selected and kept in vehiculoSeleccionado.
	 */
	public void pintaAlarma()
	{
		editTitulo.setText(alarma.getTitulo());
		
		if (tipoAlarma==0)
		{
			
			// The stored speed is converted to the active unit and truncated to int for the label.
			tVelocidad.setText(getString(R.string.velocidad)+" "+(int)Utilidades.getVelocidadParametro(alarma.getVelocidad(), posicionVelocidadActivo)+" "+Utilidades.getSimboloVelocidadParametro(posicionVelocidadActivo));	
		}
			
		
		if (tipoAlarma==1)
		{
			tDuracion.setText(getString(R.string.duracion)+" "+alarma.getDuracionMinutos()+" min");
		}
		
		if (tipoAlarma==2)
		{
			updateLabelDia();
			
			editDescripcion.setText(alarma.getDescripcion());
						
			// tipoAviso values 0, 1 and 2 map to radio1, radio2 and radio3; any other value keeps
			// the default chosen in onCreate.
			if (alarma.getTipoAviso()==0)
			{
			    radio1.setChecked(true);
			    radio2.setChecked(false);
			    radio3.setChecked(false);
			}
			
			if (alarma.getTipoAviso()==1)
			{
			    radio1.setChecked(false);
			    radio2.setChecked(true);
			    radio3.setChecked(false);
			}
			
			if (alarma.getTipoAviso()==2)
			{
			    radio1.setChecked(false);
			    radio2.setChecked(false);
			    radio3.setChecked(true);
			}
			
			
			final List<Vehiculo> vehiculos  = controlador.ObtenerVehiculos();
			
			List<String> nombreVehiculos = new LinkedList<String>();		
			// Stays -1 when the alarm has no vehicle or no id matches; if ids repeat, the last
			// match wins.
			int posicionArrayVehiculoSeleccionado=-1;
			
			for (int i=0;i<vehiculos.size();i++)
			{
				Vehiculo v=vehiculos.get(i);
				
				nombreVehiculos.add(v.getNombre());
				
				if   (alarma.getVehiculo()!=null)
				{
					if (v.getIdVehiculo()==alarma.getVehiculo().getIdVehiculo())
					{
						posicionArrayVehiculoSeleccionado=i;
						vehiculoSeleccionado=vehiculos.get(i);
					}
				}
			}

		
			
			ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nombreVehiculos);
			adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cmbVehiculo.setAdapter(adaptador);
			cmbVehiculo.setSelection(posicionArrayVehiculoSeleccionado, true);			
			
			// The spinner position indexes the same vehicles list that produced the names, which
			// is why that list is final and captured here.
			cmbVehiculo.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			    	vehiculoSeleccionado=vehiculos.get(position);
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> parent) {
			    }
			});
			
		}
		
	}

	 /**
	  * Keeps the three radios mutually exclusive by hand and records the choice in alarma as
	  * tipoAviso 0, 1 or 2. The ids are compared independently, so a click on any other view
	  * changes nothing.
	  */
	 View.OnClickListener myOptionOnClickListener = new View.OnClickListener() 
	 {
	    @Override
	    public void onClick(View v) 
	    {
	    if(  v.getId()==radio1.getId() )
	    {	
	    	radio1.setChecked(true);
	    	radio2.setChecked(false);
	    	radio3.setChecked(false);
	    	alarma.setTipoAviso(0);
	    	
	    	
	    }
	    if(  v.getId()==radio2.getId() )
	    {
	    	radio1.setChecked(false);
	    	radio2.setChecked(true);
	    	radio3.setChecked(false);
	   	    alarma.setTipoAviso(1);
	 
	    }
	    
	    if(  v.getId()==radio3.getId() )
	    {
	    	radio1.setChecked(false);
	    	radio2.setChecked(false);
	    	radio3.setChecked(true);	 
	    	alarma.setTipoAviso(2);
	    	
	    }	    
	    	

	    }
	 };
	 
	 
	 /**
	  * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target and finishes the
	  * activities above it when the target is already on the stack. The bundle passed along is
	  * empty.
	  */
	 public void vuelvePantalla()
		{
			Intent intent = new Intent(this,PantallaGestionarVehiculos.class)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			
						
			if (idPantallaVuelta == 1)
			{
				intent = new Intent(this,PantallaAlarmas.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			}
			
			Bundle bundle = new Bundle();

			intent.putExtras(bundle);   
			startActivity(intent);
		}
		
	 
	 /**
	  * Asks DialogNumeric for a single counter (dosCajas false) limited to 1..999 minutes.
	  */
	 public void iniciaPantallaConfiguracionDuracion(int duracionMinutos)
		{
			Intent intent = new Intent(this,DialogNumeric.class);
					
			Bundle bundle = new Bundle();
			bundle.putBoolean("dosCajas", false);
			bundle.putInt("mCounter1", duracionMinutos);
			bundle.putInt("maxNumber1", 999);
			bundle.putInt("minNumber1", 1);

			bundle.putString("cadenaInicio", "Avisarme cuando lleve ");
			bundle.putString("cadenaFin", "minutos");
			
			intent.putExtras(bundle);   
			// The request code 70 must match the duration branch in onActivityResult. 71 is
			// for speed and 72 for kilometres.
			startActivityForResult(intent, 70);
		}
		
		
	 
	 
	 public void iniciaPantallaConfiguracionKilometrosAlarmaRevision(int km)
		{
			Intent intent = new Intent(this,DialogNumeric.class);
					
			Bundle bundle = new Bundle();
			bundle.putBoolean("dosCajas", false);
			bundle.putInt("mCounter1", km);
			// Range is 1..999999 in the active distance unit, not necessarily km.
			bundle.putInt("maxNumber1", 999999);
			bundle.putInt("minNumber1", 1);

			bundle.putString("cadenaInicio", "Avisarme a los ");
			bundle.putString("cadenaFin", "" + Utilidades.getSimboloDistanciaParametro(posicionDistanciaActivo));
			
			intent.putExtras(bundle);   
			startActivityForResult(intent, 72);
		}
		
		
	 
		
		
		
	 
	 public void iniciaPantallaConfiguracionVelocidad(int velocidad)
		{
			Intent intent = new Intent(this,DialogNumeric.class);
					
			Bundle bundle = new Bundle();
			bundle.putBoolean("dosCajas", false);
			// The dialog edits the value in display units; onActivityResult converts it back to
			// km/h.
			bundle.putInt("mCounter1", (int)Utilidades.getVelocidadParametro(velocidad, posicionVelocidadActivo)  );
			bundle.putInt("maxNumber1", 999);
			bundle.putInt("minNumber1", 1);

			bundle.putString("cadenaInicio", "Avisarme cuando llege a ");
			bundle.putString("cadenaFin", " " + Utilidades.getSimboloVelocidadParametro(posicionVelocidadActivo) );
			
			intent.putExtras(bundle);   
			startActivityForResult(intent, 71);
		}
	 
	 
	 
	 public void actualizaAlarmaRevision()
	 {
			
			// Stored kilometres are converted to the active unit and truncated for the label.
			double distanciaMostrar = Utilidades.getDistanciaParametro(alarma.getKilometros(), posicionDistanciaActivo);		
			
			
			tRadio1.setText((int)distanciaMostrar+" "+Utilidades.getSimboloDistanciaParametro(posicionDistanciaActivo));		
			
	 }
	 
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		 super.onActivityResult(requestCode, resultCode, data);
		 
		 // onPause nulls the controller, and this result can arrive before onResume runs, so it is
		 // rebuilt here from the saved active vehicle id.
		 if (controlador == null)
			{
				try {
					
					SharedPreferences prefs2 = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
					int idVehiculoActivo=prefs2.getInt("idVehiculoActivo",-1);
					
					controlador=new Controlador(this, idVehiculoActivo);
				} catch (ExcepcionCanNotCreateBBDD e) {				
					e.printStackTrace();
				}				
			}			
		 
	     	    // Results come back as strings under contador1 and contador2, and only contador1
	     	    // is applied. Integer.parseInt throws NumberFormatException on a missing or
	     	    // non-numeric string.
	     	    if(resultCode == RESULT_OK & requestCode == 70)
	     	    {	
	     	    	Integer.parseInt(data.getStringExtra("id"));
	     	    	
	     	    	int n1=Integer.parseInt(data.getStringExtra("contador1")) ;
	     	    	int n2=Integer.parseInt(data.getStringExtra("contador2")) ;
	     	    	
	     	    	alarma.setDuracionMinutos(n1);
	     	    	
	     	    	tDuracion.setText(getString(R.string.duracion)+" "+alarma.getDuracionMinutos()+" min");
	     	    	 
	     	    }
	       
	     	    if(resultCode == RESULT_OK & requestCode == 71)
	     	    {
	     	    	
	     	    	Integer.parseInt(data.getStringExtra("id"));
	     	    	
	     	    	int n1=Integer.parseInt(data.getStringExtra("contador1")) ;
	     	    	int n2=Integer.parseInt(data.getStringExtra("contador2")) ;
	     	    	
	     	    	
    	    		// The entered display value is converted back to km/h and truncated; for any
    	    		// unit other than km/h one is added. For example, a result of 96.56 is
    	    		// truncated to 96 and stored as 97.
    	    		int velocidadGuardar = (int)Utilidades.getVelocidadKmH(n1, posicionVelocidadActivo);
    	    		if (posicionVelocidadActivo!=Utilidades.VELOCIDAD_KM_H)
    	    		{
    	    			velocidadGuardar++;
    	    		}
    	    			    	    		
	     	    	alarma.setVelocidad(velocidadGuardar);

	     	    	tVelocidad.setText(getString(R.string.velocidad)+" "+(int)Utilidades.getVelocidadParametro(alarma.getVelocidad(), posicionVelocidadActivo)+" "+Utilidades.getSimboloVelocidadParametro(posicionVelocidadActivo));	 
	     	    }
	     	    
	     	    
	     	   if(resultCode == RESULT_OK & requestCode == 72)
	     	    {
	     	    	
	     	    	Integer.parseInt(data.getStringExtra("id"));
	     	    	
	     	    	int n1=Integer.parseInt(data.getStringExtra("contador1")) ;
	     	    	int n2=Integer.parseInt(data.getStringExtra("contador2")) ;
	     	    	 
	     	    	// Same scheme for distance: converted to km and truncated, then one is added
	     	    	// unless the active unit is km.
	     	    	int kilometrosGuardar=(int)Utilidades.getDistanciaKm(n1, posicionDistanciaActivo);
	     	    	
	     	    	if (posicionDistanciaActivo!=Utilidades.DISTANCIA_KM)
	    	    	{
	     	    		kilometrosGuardar++;
	    	    	}
	     	    	
	     	        alarma.setKilometros(kilometrosGuardar);
	     	    	// Refreshes the distance label from the newly stored kilometres.
	     	    	actualizaAlarmaRevision();	 
	     	    	
	     	    }
	       
	 }
		
	 /**
	  * Calls apagaSistema(false) and nulls the field, so that onResume or onActivityResult build a
	  * new controller; any exception is swallowed.
	  */
	 @Override
	 protected void onPause()
	 {
		 try
		 {	
				super.showOnPause();	
				
				super.onPause(); 
		    	
		    	if (controlador!=null)
		    	{
		   		 controlador.apagaSistema(false);
		   		 controlador=null;
		    	}
		    }
		    catch(Exception e){}
		 }	
			
			  
		 

	 @Override
	    protected void onResume()
	    {
	        
	        try
	        {	
	        	super.onResume();	
	        	
	        	// Rebuilds the controller only when onPause has cleared it; exceptions, including
	        	// the database one, are swallowed.
	        	if (controlador ==null)
	        	{
	        		SharedPreferences prefs2 = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
					int idVehiculoActivo=prefs2.getInt("idVehiculoActivo",-1);
					
			        controlador = new Controlador(this, idVehiculoActivo);
	        	}
	        	
	        	super.showOnResume();
	
	        }
	        catch(Exception e){}
	        	
	    }
	 

	 @Override
	  public void onDestroy()
	    {
	        // Exceptions from the parent's teardown hooks are swallowed.
	        try
	        {
	        	super.showOnDestroy();

	        	super.onDestroy(); 
	    		
	        }
	        catch(Exception e){}
	    }
	 

}
