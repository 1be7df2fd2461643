/*
 * Lets the user set up the spoken companion: whether it is on, how often it talks, the user's
 * name, which topic categories it draws on and whether RSS feeds are included. Every choice is
 * stored in the "MisPreferencias" shared preferences as soon as it changes, except the name, which
 * is saved in onPause. onCreate wires the widgets and starts a check for text-to-speech voice
 * data. onResume then repaints the screen from the stored preferences, using category data from a
 * Controlador that onPause shuts down and discards. The test button plays a sound, and when that
 * sound ends the text-to-speech engine speaks the user's name followed by a fixed string.
 */
package com.zalrilix.aroecar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import controlador.Controlador;

import java.io.IOException;
import java.util.LinkedList;

import modelo.CategoriaConversador;
import modelo.ExcepcionCanNotCreateBBDD;

/**
 * Registers itself as the TextToSpeech init listener, so the same object is handed to the engine
 * in onActivityResult.
 */
public class PantallaConversador extends ActivityPadre implements TextToSpeech.OnInitListener {
	Controlador controlador;
	/**
	 * Holds this activity so anonymous listeners can pass it where the activity is expected, as in
	 * the RSS source check and the help popup.
	 */
	PantallaConversador pantalla;
	Button bRss;
	Button bPrueba;
	EditText editNombre;

	/**
	 * One player is reused for every sound; its completion listener is what starts speech, so any
	 * clip it plays ends in the spoken greeting.
	 */
	MediaPlayer mediaPlayerConversador;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_conversador);
		// Cleared first so onPause's null check stays correct if construction below throws.
		controlador = null;
		
		pantalla = this;
		try
		{
			String urlRedirigirNuevaFuenteRss = null;
			
			// Extras may be absent; then b is null and b.getString throws, which the inner catch
			// absorbs, leaving the URL null so no redirect happens.
			Bundle b = getIntent().getExtras();
			
			try
			{
				if (b.getString("urlRss") != null)
					urlRedirigirNuevaFuenteRss = b.getString("urlRss");
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			// -1 is passed to Controlador when no active vehicle has been stored.
			int idVehiculoActivo = prefs.getInt("idVehiculoActivo", -1);
			controlador = new Controlador(this, idVehiculoActivo);

			checkConversadorActivado = (CheckBox) findViewById(R.id.checkConversadorActivado);
			spinnerIntervalo = (Spinner)findViewById(R.id.spinnerIntervalo);
			editNombre=(EditText)findViewById(R.id.editNombre);
			layoutCategoriasHablar = (LinearLayout)  findViewById(R.id.layoutCategoriasHablar);

			
			// Created already prepared with the marcha_up clip; playSoundConversador resets it
			// before loading another clip.
			mediaPlayerConversador = MediaPlayer.create(PantallaConversador.this, R.raw.marcha_up);
			mediaPlayerConversador.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {		
				@Override
				public void onCompletion(MediaPlayer mp) {
					// AL finalizar el Audio empezamos a hablar:
					hablarTexto(editNombre.getText().toString() + ", " + getString(R.string.chistes_1));
				}
			});

			
			bPrueba=(Button)findViewById(R.id.bPrueba);
			
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			// The result arrives in onActivityResult, where mTts is created; until then
			// hablarTexto sees mTts as null.
			startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
			
			bPrueba.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Starts the chain: sound clip, then the completion listener, then
					// hablarTexto.
					hablaConversador();
					
				}});
			
			
			
			checkConversadorActivado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Actualizamos todas las variables de sesion:
					SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// The checkbox state is written immediately; pintaPantalla later restores it
					// with a default of true.
					editor.putBoolean("conversadorActivado", checkConversadorActivado.isChecked());
					editor.commit();			
				}
			});
			
			
			// ******** AYUDA PARA CONVERSADOR ACTIVADO:
			
			ActionItemBlack linea1 = new ActionItemBlack(1, getString(R.string.conversadorActivadoHelp));
			
			linea1.setSticky(false);
			final QuickActionBlack quickAction;
			// The help popup is built once and reused on every tap of the info area.
			quickAction= new QuickActionBlack(pantalla,1,false); 
			
			quickAction.addActionItem(linea1);
			
			// ********************************************
			
			layoutInfo=(LinearLayout)findViewById(R.id.info);
			layoutInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					quickAction.show(view);
				}});
			
			// Inicializamos el spinner de los intervalos:
			datosIntervalo = new LinkedList<String>();
			// Kept in step with datosIntervalo: the label at position i describes the seconds
			// value at position i, so both lists must be edited together.
			datosIntervaloSegundosAsociados= new LinkedList<Integer>();
			datosIntervalo.add(getString(R.string.conversarCada) + " 30 " + getString(R.string.segundos));
			datosIntervaloSegundosAsociados.add(30);
			
			datosIntervalo.add(getString(R.string.conversarCada) + " 1 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(1*60);
			
			datosIntervalo.add(getString(R.string.conversarCada) + " 3 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(3*60);
		
			datosIntervalo.add(getString(R.string.conversarCada) + " 5 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(5*60);
			
			datosIntervalo.add(getString(R.string.conversarCada) + " 10 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(10*60);

			datosIntervalo.add(getString(R.string.conversarCada) + " 15 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(15*60);
			
			datosIntervalo.add(getString(R.string.conversarCada) + " 20 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(20*60);

			datosIntervalo.add(getString(R.string.conversarCada) + " 25 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(25*60);
			
			datosIntervalo.add(getString(R.string.conversarCada) + " 30 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(30*60);
			
			datosIntervalo.add(getString(R.string.conversarCada) + " 35 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(35*60);

			datosIntervalo.add(getString(R.string.conversarCada) + " 40 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(40*60);

			datosIntervalo.add(getString(R.string.conversarCada) + " 45 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(45*60);

			datosIntervalo.add(getString(R.string.conversarCada) + " 50 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(50*60);

			datosIntervalo.add(getString(R.string.conversarCada) + " 55 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(55*60);

			datosIntervalo.add(getString(R.string.conversarCada) + " 60 " + getString(R.string.minutos));
			datosIntervaloSegundosAsociados.add(60*60);
				

			
			ArrayAdapter<String> adaptadorIntervalo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, datosIntervalo);
			adaptadorIntervalo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerIntervalo.setAdapter(adaptadorIntervalo);
			
			spinnerIntervalo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				   SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// Maps the spinner position to seconds through the parallel list, e.g.
					// position 2 gives 180.
					int segundos = datosIntervaloSegundosAsociados.get(position);
					editor.putInt("intervaloSegundoConversador", segundos);
					editor.commit();
			   }
			   public void onNothingSelected(AdapterView<?> parentView) {
				   
			   }
			});
			
			// Default 300 seconds matches the fourth entry, so a first run selects position 3 ("5
			// minutes").
			int intervaloSegundoConversador = prefs.getInt("intervaloSegundoConversador", 5*60);
			int posicionintervalo = 0;
			boolean encontrado = false;
			// Linear search for the stored seconds; if no entry matches, posicionintervalo stays 0
			// and the 30-second entry is shown.
			for (int i = 0; (!encontrado && i < datosIntervaloSegundosAsociados.size()); i++)
			{
				if (datosIntervaloSegundosAsociados.get(i) == intervaloSegundoConversador )
				{
					encontrado = true;
					posicionintervalo = i;
				}
			}
			// The selection listener is already registered, so selecting here can trigger it and
			// store that position's seconds.
			spinnerIntervalo.setSelection(posicionintervalo, true);
			
			
			// parte Rss:
			layoutRss = (LinearLayout)  findViewById(R.id.layoutRss);
			checkRss = (CheckBox) findViewById(R.id.checkRss);
			bRss=(Button)findViewById(R.id.bRss);
			bRss.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					iniciaPantallaGestionarRSS();

				}});
			
			// Forwards a URL received in the launching Intent straight to the RSS manager screen;
			// a null URL does nothing.
			irAnadirNuevaFuenteRss(urlRedirigirNuevaFuenteRss);
			
		}
		catch (ExcepcionCanNotCreateBBDD ex)
		{
			ex.printStackTrace();
			// Without its database the screen cannot work: the user is told and it closes.
			Toast.makeText(this,getString(R.string.necesarioSD),Toast.LENGTH_LONG).show();
			finish();
		}
		// Runs even after finish() in the catch above.
		super.showOnCreate(findViewById(android.R.id.content));
	}
	
	
	/**
	 * Opens the RSS manager carrying the URL under the "urlRss" key, the same key this screen
	 * reads from its own extras.
	 */
	public void irAnadirNuevaFuenteRss(String urlRss)
	{
		if (urlRss != null)
		{
			// abrimos el gestionar rss:
			Intent intent = new Intent(PantallaConversador.this, PantallaGestionarRss.class);

			Bundle bundle = new Bundle();
			bundle.putString("urlRss", urlRss);
			intent.putExtras(bundle);
			
			startActivity(intent);
			
		}
	}
	
	
	
	

	
	
	
	
	/**
	 * Null until the voice-data check passes; hablarTexto and onDestroy both test for null.
	 */
	private TextToSpeech mTts;
	LinearLayout layoutInfo;
	
	CheckBox checkConversadorActivado;
	Spinner spinnerIntervalo;
	LinkedList<String> datosIntervalo;
	LinkedList<Integer> datosIntervaloSegundosAsociados;
	
	// Rss:
	LinearLayout layoutRss;
	/**
	 * Not inflated per category like the others: pintaCategorias binds this fixed checkbox to the
	 * RSS category.
	 */
	CheckBox checkRss;
	
	LinearLayout layoutCategoriasHablar;
	

	
	
	// TEXT TO SPEECH FUNCIONES:
	
    private static final int MY_DATA_CHECK_CODE = 1234;
    
    @Override
	public void onInit(int status) { 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// COMPROBAMOS SI TIENE TTS, Y SINO, LE REDIRIGIMOS PARA QUE LO INSTALE
		if (requestCode == MY_DATA_CHECK_CODE)
          {
               // Created only when the check finds the voice data; onInit does not look at the
               // status.
               mTts = resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS ? new TextToSpeech(this, this) : null;
               // Without voice data the user is sent to the platform's installer; mTts stays null,
               // so later speech requests repeat this redirect.
               if (mTts == null)
               {
                    // no tiene entornos de texto tts instalado, se lo descargamos facilitándoselo.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
               }
            }
    }
	
	/**
	 * Strips double quotes, single quotes and hyphens before speaking, e.g. "Ana, it's well-known"
	 * becomes "Ana, its wellknown". QUEUE_FLUSH drops anything still queued, so each call replaces
	 * the previous utterance.
	 */
	public void hablarTexto(String textoTraducido) {
		try
		{
		textoTraducido = textoTraducido.replaceAll("\"", "");
		textoTraducido = textoTraducido.replaceAll("\'", "");
		textoTraducido = textoTraducido.replaceAll("-", "");
		if(mTts!=null){
			  mTts.speak(textoTraducido,  TextToSpeech.QUEUE_FLUSH,  null);
		} else {
			// With no engine, the user sees a message and is sent to install voice data instead of
			// hearing anything.
			Toast.makeText(this,getString(R.string.necesarioTTS),Toast.LENGTH_LONG).show();
			 Intent installIntent = new Intent();
	     installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	     startActivity(installIntent);
		}
		}catch (Exception ex){}
	}
	
	
	// FIN TEXT TO SPEECH FUNCIONES.
	
	
	
    
    public void iniciaPantallaGestionarRSS() {
		// abrimos el gestionar rss:
		Intent intent = new Intent(PantallaConversador.this, PantallaGestionarRss.class);

		Bundle bundle = new Bundle();
		
		// The bundle is empty, so the RSS manager opens without a "urlRss" extra, unlike
		// irAnadirNuevaFuenteRss.
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
    
    
    
    
    
    public void hablaConversador()
    {
    	// Playing through the shared player means the greeting is spoken when this clip ends.
    	playSoundConversador(R.raw.sonido_conversador3);
    }

	
	private void playSoundConversador(int resid) {
		AssetFileDescriptor afd = getResources().openRawResourceFd(resid);
		try {
			// reset returns the player to the idle state, which setDataSource requires after the
			// player has been prepared or played.
			mediaPlayerConversador.reset();
			// Offset and length are needed because a raw resource is a slice of the package file,
			// not a file of its own.
			mediaPlayerConversador.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			mediaPlayerConversador.prepare();
			mediaPlayerConversador.start();
			afd.close();
		} catch (IllegalArgumentException e) {
			Log.e("xxx", "Unable to play audio queue do to exception: " + e.getMessage(), e);
		} catch (IllegalStateException e) {
			Log.e("xxx", "Unable to play audio queue do to exception: " + e.getMessage(), e);
		} catch (IOException e) {
			Log.e("xxx", "Unable to play audio queue do to exception: " + e.getMessage(), e);
		}
	}
	
	
    
    /**
     * Rebuilds the category rows from the controller's category list on every call, so it depends
     * on controlador being non-null, as onResume ensures.
     */
    public void pintaCategorias()
    {
		// Borramos todo el contenido del Layout:
		layoutCategoriasHablar.removeAllViews();
		
		final SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		
		
		LinkedList<CategoriaConversador> categorias;
		// The chain of getters runs on each repaint, so the list reflects the controller's current
		// state.
		categorias = controlador.getAppState().getInfoPreview().getVersion().getCategoriasConversador();
		
		// Recorremos el listado de las categorias
		for (int i = 0; i < categorias.size(); i++)
		{
			// Every category but RSS gets an inflated row; the RSS category instead reuses the
			// fixed checkRss.
			if (categorias.get(i).getIdCategoria() != CategoriaConversador.ID_CATEGORIA_RSS)
			{
				// Para cada categoria:
				// Añadimos un layout por categoria:
				LinearLayout layoutCategoria = (LinearLayout) getLayoutInflater().inflate(R.layout.row_categoria_conversador, null);

				final CheckBox checkBox = (CheckBox) layoutCategoria.findViewById(R.id.checkCategoria);
				checkBox.setText(categorias.get(i).getNombreCategoria());
				// The checkbox id is set to the category id so the listener can build the
				// preference key, e.g. id 7 gives "categoria7".
				checkBox.setId(categorias.get(i).getIdCategoria());
				// Ponemos el listener:
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Actualizamos todas las variables de sesion:
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("categoria" + checkBox.getId(), checkBox.isChecked());
						editor.commit();			
					}
				});
				// The listener is attached first, so this restore can fire it and write the same
				// value back; the category's own default applies when no value is stored.
				checkBox.setChecked(prefs.getBoolean("categoria" + checkBox.getId(), categorias.get(i).isActivadaPorDefecto()));

				layoutCategoriasHablar.addView(layoutCategoria);
			}
			else
			{
				// Si es el de RSS:
				checkRss.setId(categorias.get(i).getIdCategoria());
				checkRss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Mensaje
						if (checkRss.isChecked() && controlador.ObtenerFuentesRss(pantalla).size() == 0)
							Toast.makeText(getApplicationContext(),getString(R.string.activarRss),Toast.LENGTH_LONG).show();
						
						// Actualizamos todas las variables de sesion:
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("categoria" + checkRss.getId(), checkRss.isChecked());
						editor.commit();			
					}
				});
				// Same key scheme as the other categories, using the RSS category id.
				checkRss.setChecked(prefs.getBoolean("categoria" + checkRss.getId(), categorias.get(i).isActivadaPorDefecto()));

			}
			
		}
		
		
    }
    
    
 // Pintamos la pantalla con las preferencias guardadas
 	public void pintaPantalla() {

 		// Categories are drawn first, then the global switch and name are restored with defaults
 		// of true and an empty string.
 		pintaCategorias();
 		SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
 		boolean conversadorActivado=prefs.getBoolean("conversadorActivado",true);
 		checkConversadorActivado.setChecked(conversadorActivado);
 		editNombre.setText(prefs.getString("nombreUsuario", ""));
 	}
 	
 	

	@Override
	protected void onPause() {
		try
		{
			
			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// The name is saved only here, so it persists whenever the screen loses focus.
			editor.putString("nombreUsuario", editNombre.getText().toString());
			editor.commit();
			
			super.showOnPause();
			if (controlador != null) {
				// The controller is shut down and dropped on every pause; onResume creates a new
				// one before anything reads it.
				controlador.apagaSistema(false);
				controlador = null;
			}
			super.onPause();
			
		}
		catch (Exception e)
		{
			
		}
		
	}

	@Override
	protected void onResume() {
		try
		{
			// The superclass runs first, then the controller is recreated after a pause; after
			// onCreate the existing one is kept.
			super.onResume();
			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			if (controlador == null) {
				
				int idVehiculoActivo = prefs.getInt("idVehiculoActivo", -1);
				controlador = new Controlador(this, idVehiculoActivo);
				
			}
			// Repaints from preferences each time the screen returns, picking up changes made
			// elsewhere, such as in the RSS manager.
			pintaPantalla();
			super.showOnResume();
		}
		catch (Exception e)
		{
			
		}
		
	}
	@Override
	public void onDestroy() {
		try
		{
			// Stops any speech and releases the engine and the player.
			if (mTts != null) {
				mTts.stop();
				mTts.shutdown();
			}
			// May be null if onCreate left through its catch before the player was created.
			if (mediaPlayerConversador != null) mediaPlayerConversador.release();
			super.showOnDestroy();
			super.onDestroy();
		}
		catch (Exception e)
		{
			
		}
	}
 	
}
