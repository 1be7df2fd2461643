/*
 * Settings screen that loads the "MisPreferencias" shared preferences into four unit spinners
 * (currency, consumption, distance, speed), a gear-change sound checkbox, an ads checkbox and a
 * quick-call contact label. Each spinner and the sound checkbox write their new value back at once
 * with commit. The quick-call contact is picked through a system picker, stored as a name plus an
 * int phone number, and then redrawn by pintaPantalla. A Controlador is built in onCreate, shut
 * down and cleared in onPause, and rebuilt in onResume. onResume also runs loadData, which sets
 * the ads checkbox from stored flags without triggering its listener.
 */
package com.zalrilix.aroecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import controlador.Controlador;

import java.util.LinkedList;

import modelo.ExcepcionCanNotCreateBBDD;

public class PantallaAjustes extends ActivityPadre {
	/**
	 * Reference to this activity, used as the Context inside the anonymous listeners.
	 */
	PantallaAjustes pantalla;
	/**
	 * Holds a value only between onCreate or onResume and the next onPause, which sets it back to
	 * null.
	 */
	Controlador controlador = null;
	
	TextView tLlamadaRapida;
	EditText editSimboloPersonalizado;
	Spinner spinnerMoneda;
	LinkedList<String> datosMoneda;
	TextView tMoneda;
	CheckBox checkSonidoCambiosMarcha;
	CheckBox checkPublicidadActivada;
	Spinner spinnerConsumo;
	LinkedList<String> datosConsumo;
	TextView tUnidadConsumo;
	Spinner spinnerDistancia;
	LinkedList<String> datosDistancia;
	TextView tDistancia;
	Spinner spinnerVelocidad;
	LinkedList<String> datosVelocidad;
	TextView tVelocidad;
	int PICK_CONTACT = 100; // un número cualquiera
	
	/**
	 * Filled by loadData; if any one of the three is true, the ads checkbox is shown unchecked.
	 */
	boolean publiQuitadaParaSiempre = false;
	boolean publiQuitadaDuranteUnAnio = false;
	boolean publiQuitadaDuranteUnMes = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantallaajustes);
		pantalla = this;
		try {
			getIntent().getExtras();
			SharedPreferences sp = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
			// -1 is passed to Controlador unchanged when no vehicle has been stored.
			int idVehiculoActivo = sp.getInt("idVehiculoActivo", -1);
			// If this throws ExcepcionCanNotCreateBBDD, everything below in the try is skipped, so
			// no view is bound and pintaPantalla is not run.
			controlador = new Controlador(this, idVehiculoActivo);
			
			// LLamadaRapida
			tLlamadaRapida = (TextView) findViewById(R.id.tLlamadaRapida);
			tLlamadaRapida.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					iniciaPantallaConfiguracionLlamadaRapida();
				}
			});

			// Moneda
			editSimboloPersonalizado = (EditText) findViewById(R.id.editSimboloPersonalizado);
			// The field holds the stored custom symbol from the start, so onPause writes it back
			// unchanged when another currency stays selected.
			editSimboloPersonalizado.setText(sp.getString("simboloMonedaPersonalizado", Utilidades.getStringByName(pantalla, "simbolo_moneda_0")));
			// SimboloMoneda Spinner
			spinnerMoneda = (Spinner) findViewById(R.id.spinnerMoneda);
			datosMoneda = new LinkedList<String>();
			int i;
			// Nine symbols, indices 0 to 8; index 8 is the one the listener below treats as the
			// custom symbol.
			for (i = 0; i <= 8; i++) {
				datosMoneda.add(Utilidades.getStringByName(this, "simbolo_moneda_" + i));
			}
			ArrayAdapter<String> adaptadorMoneda = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, datosMoneda);
			adaptadorMoneda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerMoneda.setAdapter(adaptadorMoneda);
			spinnerMoneda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					SharedPreferences sp = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putInt("posicionMonedaActiva", position);
					// commit writes synchronously, so the new position is on disk before the
					// visibility change below.
					editor.commit();

					if (position == 8) { // Siempre la última es la personalizada
						editSimboloPersonalizado.setVisibility(View.VISIBLE);
						// When no custom symbol has been stored, the field falls back to the first
						// currency symbol, simbolo_moneda_0.
						String simboloPersonalizado = sp.getString("simboloMonedaPersonalizado", Utilidades.getStringByName(pantalla, "simbolo_moneda_0"));
						editSimboloPersonalizado.setText(simboloPersonalizado);
					} else {
						editSimboloPersonalizado.setVisibility(View.GONE);
					}
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			int posicionMonedaActiva = sp.getInt("posicionMonedaActiva", 0);
			// With nothing stored, the default 0 selects the first currency.
			spinnerMoneda.setSelection(posicionMonedaActiva, true);
			
			// Consumo Spinner
			spinnerConsumo = (Spinner) findViewById(R.id.spinnerConsumo);
			datosConsumo = new LinkedList<String>();
			// Eight consumption units, indices 0 to 7.
			for (i = 0; i <= 7; i++) {
				datosConsumo.add(Utilidades.getStringByName(this, "consumo" + i));
			}
			ArrayAdapter<String> adaptadorConsumo = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, datosConsumo);
			adaptadorConsumo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerConsumo.setAdapter(adaptadorConsumo);
			spinnerConsumo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					SharedPreferences sp = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putInt("posicionConsumoActivo", position);
					editor.commit();

					// Also updates the controller's app state, because onCreate reads the starting
					// consumption position from there rather than from the preferences.
					controlador.getAppState().setPosicionConsumoActivo(position);
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Unlike the other spinners, the consumption position comes from the controller's app
			// state and not directly from the preferences.
			int posicionConsumoActivo = controlador.getAppState().getPosicionConsumoActivo();
			spinnerConsumo.setSelection(posicionConsumoActivo, true);
			
			// Distancia Spinner
			spinnerDistancia = (Spinner) findViewById(R.id.spinnerDistancia);
			datosDistancia = new LinkedList<String>();
			// Three distance units, indices 0 to 2; the speed spinner below is built the same way.
			for (i = 0; i <= 2; i++) {
				datosDistancia.add(Utilidades.getStringByName(this, "distancia" + i));
			}
			ArrayAdapter<String> adaptadorDistancia = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, datosDistancia);
			adaptadorDistancia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerDistancia.setAdapter(adaptadorDistancia);
			spinnerDistancia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					SharedPreferences sp = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putInt("posicionDistanciaActivo", position);
					editor.commit();
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			int posicionDistanciaActivo = sp.getInt("posicionDistanciaActivo", 0);
			spinnerDistancia.setSelection(posicionDistanciaActivo, true);
			
			// Velocidad Spinner
			spinnerVelocidad = (Spinner) findViewById(R.id.spinnerVelocidad);
			datosVelocidad = new LinkedList<String>();
			for (i = 0; i <= 2; i++) {
				datosVelocidad.add(Utilidades.getStringByName(this, "velocidad" + i));
			}
			ArrayAdapter<String> adaptadorVelocidad = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, datosVelocidad);
			adaptadorVelocidad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerVelocidad.setAdapter(adaptadorVelocidad);
			spinnerVelocidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					SharedPreferences sp = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putInt("posicionVelocidadActivo", position);
					editor.commit();
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			int posicionVelocidadActivo = sp.getInt("posicionVelocidadActivo", 0);
			spinnerVelocidad.setSelection(posicionVelocidadActivo, true);
			
			checkSonidoCambiosMarcha = (CheckBox) findViewById(R.id.checkSonidoCambiosMarcha);
			checkSonidoCambiosMarcha.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences sp = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					// Reads the checkbox itself, which holds the same value as isChecked.
					editor.putBoolean("sonidoCambiosMarcha", checkSonidoCambiosMarcha.isChecked());
					editor.commit();
				}
			});
			
			checkPublicidadActivada = (CheckBox) findViewById(R.id.checkPublicidadActivada);
			// Any change, checking or unchecking, opens the ads screen and nothing is saved here;
			// loadData resets the box from the stored flags when this screen resumes.
			checkPublicidadActivada.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					iniciaPantallaDesactivarPublicidad();
				}
			});
			
			// Runs after the listeners are attached, so if the stored sound flag differs from the
			// box's current state, setChecked fires the listener above and writes the same value
			// back.
			pintaPantalla();
		} catch (ExcepcionCanNotCreateBBDD e) {
			e.printStackTrace();
		}
		// Reached even when the controller could not be created.
		super.showOnCreate(findViewById(android.R.id.content));
	}
	
	/**
	 * Opens the ads screen with an empty extras bundle.
	 */
	public void iniciaPantallaDesactivarPublicidad(){ 
		Intent intent = new Intent(this, PantallaDesactivarPublicidad.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void pintaPantalla(){
		// LLamadaRapida
		SharedPreferences sp = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		// Defaults "Emergencias" and 112 are shown until a contact has been picked.
		String nombreLlamadaRapida = sp.getString("nombreLlamadaRapida", "Emergencias");
		int telefonoLlamadaRapida = sp.getInt("telefonoLlamadaRapida", 112);
		tLlamadaRapida.setText(nombreLlamadaRapida + " - " + telefonoLlamadaRapida);
		
		boolean sonidoCambiosMarcha = sp.getBoolean("sonidoCambiosMarcha", true);
		
		checkSonidoCambiosMarcha.setChecked(sonidoCambiosMarcha);
	}
	
	/**
	 * Returns to PantallaMenu; FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
	 * menu instance in the task.
	 */
	public void vuelvePantalla(){
		Intent i = new Intent(PantallaAjustes.this, PantallaMenu.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		i.putExtras(bundle);
		startActivity(i);
	}
	
	
	public void iniciaPantallaConfiguracionLlamadaRapida(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Uses the directory MIME type for people, so the picker returns a contact URI, which
		// onActivityResult reads under the PICK_CONTACT request code.
		intent.setType("vnd.android.cursor.dir/person");
		startActivityForResult(intent ,PICK_CONTACT);
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
       
        if (reqCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
               
                Uri contactData = data.getData();
                // managedQuery ties the cursor's lifecycle to this activity; a null projection
                // returns every column.
                Cursor c =  managedQuery(contactData, null, null, null, null);
                // An empty cursor saves nothing and shows no message.
                if (c.moveToFirst()) {
                          
                	try {	                      
	                    // getColumnIndex returns -1 for a missing column, so getString then
	                    // throws, and the catch below shows a toast.
	                    String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
	                    String telefono = c.getString(c.getColumnIndex("number"));
	                    SharedPreferences sp = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

						Editor editor = sp.edit();
						editor.putString("nombreLlamadaRapida", name);
						// parseInt throws on any character that is not a digit, such as a space or
						// '+', and on numbers above 2147483647; in that case nothing is committed,
						// because commit comes after it.
						editor.putInt("telefonoLlamadaRapida", Integer.parseInt(telefono));
						editor.commit();
						
						// Redraws the label so it shows the newly saved contact.
						pintaPantalla();
                	} catch (Exception e) {
                		Toast.makeText(getApplicationContext(), "Error en el Teléfono de este contacto", Toast.LENGTH_LONG).show();
                	}
                }
            }
        }
    }
	
	@Override
	protected void onPause() {
		try {
			// The super calls come first, so the framework's onPause requirement is met before any
			// later step can throw into the empty catch.
			super.showOnPause();
			super.onPause();
			SharedPreferences sp = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			// Saved whatever currency is selected; when it is not the custom one, the field still
			// holds the stored value loaded in onCreate.
			editor.putString("simboloMonedaPersonalizado", editSimboloPersonalizado.getText().toString());
			editor.commit();
			if (controlador != null) {
				// The controller is shut down and cleared so onResume builds a fresh one.
				controlador.apagaSistema(false);
				controlador = null;
			}
		} catch (Exception e) {
		}
	}
	@Override
	public void onDestroy() {
		try {
			super.showOnDestroy();
			super.onDestroy();
		} catch (Exception e) {
		}
	}
	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Runs before the controller is rebuilt, and on every resume, including the first one
			// after onCreate.
			loadData();
			// After onCreate the controller already exists, so a new one is built here only after
			// an onPause.
			if (controlador == null) {
				SharedPreferences sp = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
				int idVehiculoActivo = sp.getInt("idVehiculoActivo", -1);
				controlador = new Controlador(this, idVehiculoActivo);
			}
			super.showOnResume();
		} catch (Exception e) {
		}
	}
	
	void loadData() {
		SharedPreferences sp = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		publiQuitadaParaSiempre = sp.getBoolean("publiQuitadaParaSiempre", false);
		publiQuitadaDuranteUnAnio = sp.getBoolean("publiQuitadaDuranteUnAnio",false);
		publiQuitadaDuranteUnMes = sp.getBoolean("publiQuitadaDuranteUnMes",false);
		// Null when onCreate failed before binding the views.
		if(checkPublicidadActivada!=null) {
			// The listener is removed while the box is set from the flags, so that setChecked does
			// not open the ads screen; it is attached again right after.
			checkPublicidadActivada.setOnCheckedChangeListener(null);
			if (!publiQuitadaParaSiempre && !publiQuitadaDuranteUnAnio
					&& !publiQuitadaDuranteUnMes) { // Pulsado
				checkPublicidadActivada.setChecked(true);
			} else {
				checkPublicidadActivada.setChecked(false);
			}
			checkPublicidadActivada.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					iniciaPantallaDesactivarPublicidad();
				}
			});
		}
	}
	
}
