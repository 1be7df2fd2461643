/*
 * Drives the main driving dashboard. GPS fixes from locationListener go to the Controlador. Its
 * observable state calls update(), which redraws speed, cost, average consumption, distance, the
 * suggested gear, the alarm icons and the cruise-control hints. Background threads (the no-update
 * wait timer, the conversation timer and the RSS downloader) never touch views themselves; they
 * post codes to handlerDescargas, which handles them on the UI thread. onCreate does one-time
 * setup. onResume reloads preferences and rebuilds the controller if onPause discarded it. The
 * spoken "conversation" cycles through four steps: timer, chime, phrase chosen when the chime
 * completes, then timer restarted when speech ends.
 */
package com.zalrilix.aroecar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilix.aroecar.util.IabHelper;
import com.zalrilix.aroecar.util.IabHelper.QueryInventoryFinishedListener;
import com.zalrilix.aroecar.util.IabResult;
import com.zalrilix.aroecar.util.Inventory;
import com.zalrilix.aroecar.util.Purchase;

import controlador.Controlador;

import dao.servidor.ConexionServidor;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Observer;

import modelo.AlarmaDuracion;
import modelo.AlarmaVelocidad;
import modelo.CategoriaConversador;
import modelo.DAOAlarma;
import modelo.ExcepcionCanNotCreateBBDD;
import modelo.FraseConversador;
import modelo.FuenteRss;
import modelo.InfoPreview;
import modelo.Vehiculo;

import rss.RssFeedStructure;
import rss.XmlHandler;

public class AroeCarActivity extends ActivityPadre implements Observer,OnInitListener {

	/**
	 * Threshold in km/h: at or below this, the wait timer uses its short sleep, and a timeout is
	 * read as the car being parked rather than as lost GPS signal.
	 */
	static int minVelocidadConsideraParado=12;

	/**
	 * Message codes read by handlerDescargas; senders put the Dialog to build alerts from in
	 * msg.obj for the two update codes.
	 */
	static int CODE_HAY_ACTUALIZACION = 3;

	static int CODE_NECESARIA_ACTUALIZACION_PARA_CONTINUAR = 2;

	static int CODE_HILO_TAREA_ESPERA = 40;

	static int CODE_HILO_TAREA_CONVERSADOR = 41;

	static int CODE_LANZA_HILO_DESCARGAR_RSS = 42;

	/**
	 * Utterance ids passed to TTS; only STRING_ID_CONVERSADOR is acted on when an utterance
	 * completes, to restart the conversation timer.
	 */
	static String STRING_ID_NO_SENIAL_GPS = "NOGPS";
	static String STRING_ID_SI_SENIAL_GPS = "SIGPS";

	static String STRING_ID_CONVERSADOR = "CON";

	static String STRING_ID_CRUCERO_ACTIVADO = "CRON";
	static String STRING_ID_CRUCERO_DESACTIVADO = "CROFF";

	/**
	 * Its context is used to build the update alert dialogs posted through handlerDescargas.
	 */
	Dialog dialogActualizacion;

	ProgressDialog dialog;

	static final String TAG = "AroeCar";
	Activity activity;

	/**
	 * Created in onCreate or onResume and set to null in onPause, so every resume after a pause
	 * works on a fresh controller.
	 */
	Controlador controlador = null;

	/**
	 * Previous GPS fix; its distance to the new fix is the distance reported to the controller,
	 * and it is cleared in onPause so the first fix after resuming adds no distance.
	 */
	Location ultimoPunto = null;

	LinearLayout llamadaRapida = null;

	ImageView iconoSeparaMarchas = null;
	ImageView iconoBloqueado = null;
	ImageView iconoMute = null;
	ImageView alarmSpeed = null;
	ImageView alarmRepair = null;
	ImageView alarmDuration = null;
	ImageView icAcelera = null;
	ImageView icDecelera = null;

	TextView tVelocidad = null;
	TextView tMarchaAnterior = null;
	TextView tMarchaNueva = null;
	TextView tMarcadorIzq = null;
	TextView tUnidadMarcadorIzq = null;
	TextView tMarcadorDer = null;
	TextView tUnidadMarcadorDer = null;
	TextView tMarcadorAbajo = null;
	TextView tUnidadMarcadorAbajo=null;
	TextView tActualizacionNecesaria;

	TextView tVelocidadCrucero;

	LinearLayout layoutGeneral = null;
	LinearLayout layoutPararConversador;
	LinearLayout layoutIconoCrucero;

	Button bPararFrase;
	Button bDesactivar;

	/**
	 * Gear currently displayed; update() compares it with the controller's recommended gear to
	 * decide whether to show a change.
	 */
	int marchaActual = 1;

	/**
	 * Last speed in km/h from the controller, or -1 while there is no GPS fix; the handler sets it
	 * to 0 when the car is judged stopped.
	 */
	int ultimaVelocidad = -1;

	/**
	 * Consecutive updates with no gear change; after more than 5 the "previous gear" indicator is
	 * hidden.
	 */
	int contadorCambiosViejaMarcha = 0;
	boolean mute = false;
	boolean bloqueado = false;

	/**
	 * Set by every update with a fix and cleared by the wait thread at the start of each sleep, so
	 * it tells whether any update arrived during that sleep.
	 */
	boolean seHaMovido = false;

	/**
	 * estaParado starts when the wait timer declares a stop; the elapsed stopped time is added to
	 * segundosParados when the next update arrives or in onPause.
	 */
	boolean estaParado = false;
	float segundosParados = 0;

	String simboloMonedaUtiliza ="";
	String simboloConsumoUtiliza ="";
	String simboloDistanciaUtiliza="";
	/**
	 * Unit indexes from preferences, passed to Utilidades to convert km values into the user's
	 * chosen units.
	 */
	byte posicionDistanciaActiva = 0;
	byte posicionVelocidadActiva = 0;

	/**
	 * Makes the speed-alarm sound play once per alarm episode instead of on every update.
	 */
	boolean haReproducidoSonidoAlarmaVelocidad = false;

	/**
	 * Cruise target is kept in km/h for comparisons and in user units for display; the limits
	 * define a tolerance band around the target.
	 */
	boolean velocidadCruceroActivada=false;
	int velocidadCruceroKmHora = 100;
	int velocidadCruceroVelocidadUser = 100;
	boolean velocidadCruceroHaReproducidoSonidoVelocidadAlta = false;
	boolean velocidadCruceroHaReproducidoSonidoVelocidadBaja = false;
	int velocidadCruceroLimiteSuperiorkmh = 3;
	int velocidadCruceroLimiteInferiorkmh = 3;

	boolean silencioCambioMarchaVelocidadCrucero = true;

	boolean sonidoCambiosMarcha = true;

	private SoundPool soundPool;
	/**
	 * Maps the sound keys below (MARCHA_UP and the rest) to the ids returned by soundPool.load.
	 */
	private HashMap<Integer, Integer> soundsMap;

	/**
	 * RSS phrases added by the downloader; a download starts only when this is empty, and onResume
	 * removes these from the phrase list when feeds change.
	 */
	LinkedList<FraseConversador> frasesRss = new LinkedList<FraseConversador>();

	List<AlarmaVelocidad> AlarmasVelocidad;
	List<AlarmaDuracion> AlarmasDuracion;

	/**
	 * False until the first fix after each resume; update() shows "--" and skips speed handling
	 * while it is false.
	 */
	boolean tengoPosicionGps;

	/**
	 * Set at the first fix after each start of location tracking; trip durations are measured from
	 * it.
	 */
	Calendar tiempoInicioTotal;

	Calendar tiempoFin;

	LocationManager locationManager;

	Calendar tiempoInicioParado;

	int velocidad;

	double lat;

	double lon;

	double ultimaLat;

	double ultimaLon;
	/**
	 * Non-null while the server preview fetch is pending; lanzaHiloDownloadRss refuses to start
	 * until it is cleared.
	 */
	private AsyncClassObtieneInfoPreview taskObtieneInfoPreview;

	boolean conversadorActivado = false;
	int intervaloSegundoConversador = 600;
	/**
	 * Holds at most one pending conversation timer thread; threads stop acting once removed from
	 * the list.
	 */
	LinkedList<Thread> tareasConversador= new LinkedList<Thread>();

	/**
	 * Holds the running wait thread, if any; hiloActivoDescargarRss is the only RSS thread allowed
	 * to keep adding phrases.
	 */
	LinkedList<Thread> tareasEspera= new LinkedList<Thread>();
	Thread hiloActivoDescargarRss=null;

	/**
	 * Set when the wait timer gives up while moving, so the next update can announce that the
	 * signal is back.
	 */
	boolean seHaQuedadoSinSenialGPS = false;

	/**
	 * Keys into soundsMap for the sound effects loaded in onCreate.
	 */
	int MARCHA_UP = 1;
	int CRUCERO_VELOCIDAD_ALTA = 3;
	int CRUCERO_VELOCIDAD_BAJA = 4;
	int CRUCERO_VELOCIDAD_CORRECTA = 5;
	int MARCHA_DOWN = 6;
	int ALARMA_VELOCIDAD = 7;
	String nombreUsuario ="";

	/**
	 * Category ids enabled by the user (or enabled by default); only phrases in these categories
	 * are spoken.
	 */
	LinkedList<Integer> idCategoriasActivadas = new LinkedList<Integer>();

	MediaPlayer mediaPlayerConversador;
	/**
	 * Static, so the engine is shared across activity instances; it is created only after the
	 * voice-data check passes.
	 */
	private static TextToSpeech mTts;

	InfoPreview infoPreview;
	private static final int MY_DATA_CHECK_CODE = 1234;

	/**
	 * Created while the activity is constructed on the UI thread, so its messages are handled
	 * there and may update views.
	 */
	private Handler handlerDescargas = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			try{
				// A message with what 8 restarts the conversation timer at the current interval.
				if (msg.what == 8){
					lanzaHiloConversador(intervaloSegundoConversador);
				}

				// The wait thread saw no update for a full sleep: at low speed this means parked
				// (show 0 and start timing the stop), otherwise the GPS signal is reported as
				// lost, on screen and by voice.
				if (msg.what == CODE_HILO_TAREA_ESPERA){
					if (ultimaVelocidad<=minVelocidadConsideraParado){
						ultimaVelocidad=0;
						tVelocidad.setText(""+ultimaVelocidad);
						if (appState.getPreferenciasPublicidad().isBannerEnPrincipalSoloParado())continuarBannerSiPudieran();
						tiempoInicioParado = Calendar.getInstance();
						estaParado=true;
					}else{
						seHaQuedadoSinSenialGPS=true;
						Toast.makeText(activity,getString(R.string.noHaySenialGps), Toast.LENGTH_LONG).show();
						hablarTexto(getString(R.string.noHaySenialGps), STRING_ID_NO_SENIAL_GPS);
						tVelocidad.setText("--");
					}
					// In both cases taps are unlocked, since no movement is being reported.
					iconoBloqueado.setVisibility(ImageView.INVISIBLE);
					bloqueado = false;
				}

				if (msg.what == CODE_HILO_TAREA_CONVERSADOR){
					hablaConversador();
				}

				if (msg.what == CODE_LANZA_HILO_DESCARGAR_RSS){
					LinkedList<FuenteRss> listRss = controlador.ObtenerFuentesRss(activity);
					lanzaHiloDownloadRss(listRss);
				}
				// Mandatory update: the dashboard is hidden and replaced by a notice before the
				// dialog appears; the dialog cannot be cancelled.
				if (msg.what == CODE_NECESARIA_ACTUALIZACION_PARA_CONTINUAR){
					try{
						layoutGeneral.setVisibility(LinearLayout.GONE);
						tActualizacionNecesaria.setVisibility(TextView.VISIBLE);
						Dialog dialogInputAux = (Dialog) msg.obj;
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(dialogInputAux.getContext());
						alt_bld.setMessage(getString(R.string.mensaje_actualizacion)).setCancelable(false)
						.setPositiveButton(getString(R.string.descargar_ahora), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Tries the store's web page first and falls back to the market:
								// scheme; if neither can be opened a toast is shown.
								Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.zalrilix.aroecar");
								try{
									startActivity(new Intent(Intent.ACTION_VIEW, uri));
								}catch(Exception e){
									try{
										//Apri Market 
										uri = Uri.parse("market://details?id=com.zalrilix.aroecar");
										startActivity(new Intent(Intent.ACTION_VIEW, uri));
									}catch(Exception e1){
										Toast.makeText(getApplicationContext(),getString(R.string.market_no_disponible),Toast.LENGTH_LONG).show();
									}
								}
							}
						})
						.setNegativeButton(getString(R.string.descargar_luego), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = alt_bld.create();
						alert.setTitle(getString(R.string.actualizacion));
						alert.setIcon(R.drawable.ic_launcher);
						alert.show();
					}catch(Exception e){
					}
				}
				// Optional update: same choices as above, but the dialog can be dismissed.
				if (msg.what==CODE_HAY_ACTUALIZACION){
					Dialog dialogInputAux = (Dialog) msg.obj;
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(dialogInputAux.getContext());
					alt_bld.setMessage(getString(R.string.mensaje_nueva_version)).setCancelable(true)
					.setPositiveButton(getString(R.string.descargar_ahora), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.zalrilix.aroecar");
							try{
								startActivity(new Intent(Intent.ACTION_VIEW, uri));
							}catch(Exception e){
								try{
									//Apri Market 
									uri = Uri.parse("market://details?id=com.zalrilix.aroecar");
									startActivity(new Intent(Intent.ACTION_VIEW, uri));
								}catch(Exception e1){
									Toast.makeText(getApplicationContext(),getString(R.string.market_no_disponible),Toast.LENGTH_LONG).show();
								}
							}
						}
					})
					.setNegativeButton(getString(R.string.descargar_luego), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = alt_bld.create();
					alert.setTitle(getString(R.string.nuevaVersion));
					alert.setIcon(R.drawable.ic_launcher);
					alert.show();
				}
			}catch(Exception e){

			}
		}
	};


	/**
	 * Rebuilds the enabled category set from preferences "categoria<id>", falling back to each
	 * category's default. It then restores the per-phrase play counts saved by
	 * guardarVecesReproducidasFrasesConversador.
	 */
	public void cargarVecesReproducidasFrasesConversador(){

		SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE); 
		// The enabled set is rebuilt here because this runs before onResume has read the category
		// preferences.
		LinkedList<CategoriaConversador> categorias = infoPreview.getVersion().getCategoriasConversador();
		idCategoriasActivadas.clear();
		for (int i=0;i<categorias.size();i++){
			boolean activadaCategoria = prefs.getBoolean("categoria"+ categorias.get(i).getIdCategoria(), categorias.get(i).isActivadaPorDefecto());
			if (activadaCategoria){
				idCategoriasActivadas.add(categorias.get(i).getIdCategoria());
			}
		}

		for (CategoriaConversador c: infoPreview.getVersion().getCategoriasConversador()){

			// A category with no saved counts gets "" and therefore an empty map.
			String cadenaGuardada = prefs.getString("vecesReproducidoCategoria" + c.getIdCategoria(), "");
			HashMap<Long,Integer> hashMapGuardado = getHashMapGuardado(cadenaGuardada);
			c.setVecesReproducido(hashMapGuardado);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		activity=this;
		try{
			MyApp appState = ((MyApp)getApplicationContext());

			// An existing InfoPreview is reused unless this is a new session; a new session loads
			// a fresh one and its saved play counts.
			if (appState.getInfoPreview()!=null&&!appState.isSesionNueva()){
				infoPreview=appState.getInfoPreview();
			}else{
				infoPreview=new InfoPreview(activity.getApplicationContext());
				cargarVecesReproducidasFrasesConversador();
				appState.setInfoPreview(infoPreview);
			}

			dialogActualizacion = new Dialog(this);

			// Keeps the screen on while this dashboard is showing.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			tengoPosicionGps = false;

			locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// Asks for GPS fixes at most every 500 ms and only after moving at least 1 m; without
			// GPS enabled only a toast is shown.
			if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER ) ) { 
				Toast.makeText(this,getString(R.string.gpsDesactivado), Toast.LENGTH_LONG).show();
			}else{
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1, locationListener);
			}

			layoutPararConversador=(LinearLayout)findViewById(R.id.layoutPararConversador);
			bPararFrase=(Button) findViewById(R.id.bPararFrase);
			bDesactivar=(Button) findViewById(R.id.bDesactivar);

			// Stops the current phrase only; the conversation stays enabled, so the timer is
			// started again when the utterance completes.
			bPararFrase.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					layoutPararConversador.setVisibility(LinearLayout.GONE);
					if (mTts!= null){
						mTts.stop();
					}
				}
			});

			// Stops speech and switches the conversation off, storing it so onResume keeps it off.
			bDesactivar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mTts!= null){
						mTts.stop();
					}
					conversadorActivado=false;
					SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.putBoolean("conversadorActivado", conversadorActivado);
					editor.commit();
					layoutPararConversador.setVisibility(LinearLayout.GONE);
				}
			});


			tActualizacionNecesaria = (TextView)findViewById(R.id.tActualizacionNecesaria);

			llamadaRapida = (LinearLayout) findViewById(R.id.llamada_rapida);

			tVelocidad = (TextView)findViewById(R.id.tVelocidad);
			tMarcadorIzq = (TextView) findViewById(R.id.marcador_izq);
			tUnidadMarcadorIzq = (TextView) findViewById(R.id.unidad_marcador_izq);
			tMarcadorDer = (TextView) findViewById(R.id.marcador_der);
			tUnidadMarcadorDer = (TextView) findViewById(R.id.unidad_marcador_der);
			tMarcadorAbajo = (TextView) findViewById(R.id.marcador_abajo);
			tUnidadMarcadorAbajo=(TextView) findViewById(R.id.unidad_marcador_abajo);

			iconoSeparaMarchas = (ImageView)findViewById(R.id.iconoSeparaMarchas);
			iconoBloqueado = (ImageView)findViewById(R.id.iconLock);
			iconoMute = (ImageView)findViewById(R.id.iconMute);
			icAcelera = (ImageView)findViewById(R.id.ic_acelera);
			icDecelera = (ImageView)findViewById(R.id.ic_decelera);
			tVelocidadCrucero = (TextView)findViewById(R.id.tVelocidadCrucero);
			layoutIconoCrucero = (LinearLayout)findViewById(R.id.layoutIconoCrucero);

			alarmSpeed =(ImageView) findViewById(R.id.alarmSpeed);
			alarmRepair =(ImageView) findViewById(R.id.alarmRepair);
			alarmDuration =(ImageView) findViewById(R.id.alarmDuration);

			tMarchaAnterior = (TextView)findViewById(R.id.tMarchaAnterior);
			tMarchaNueva = (TextView)findViewById(R.id.tMarchaNueva);

			tMarchaNueva.setText(marchaActual+"");
			iconoSeparaMarchas.setVisibility(ImageView.INVISIBLE);
			tMarchaAnterior.setVisibility(TextView.INVISIBLE);

			layoutGeneral = (LinearLayout)findViewById(R.id.layoutGeneral);

			// Up to 4 sounds can play at once on the music stream; each clip is loaded once and
			// referenced through soundsMap.
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
			soundsMap = new HashMap<Integer, Integer>();
			soundsMap.put(MARCHA_UP, soundPool.load(this, R.raw.marcha_up, 1));
			soundsMap.put(CRUCERO_VELOCIDAD_ALTA, soundPool.load(this, R.raw.crucero_velocidad_alta, 1));
			soundsMap.put(CRUCERO_VELOCIDAD_BAJA, soundPool.load(this, R.raw.cruzero_velocidad_baja, 1));
			soundsMap.put(CRUCERO_VELOCIDAD_CORRECTA, soundPool.load(this, R.raw.velocidad_correcta, 1));
			soundsMap.put(MARCHA_DOWN, soundPool.load(this, R.raw.marcha_down, 1));
			soundsMap.put(ALARMA_VELOCIDAD, soundPool.load(this, R.raw.alarma_velocidad2, 1));

			// The player is reused for the conversation chime; playSoundConversador resets it and
			// sets the real source before each play.
			mediaPlayerConversador = MediaPlayer.create(this, R.raw.marcha_up);

			// Picks the phrase once the chime ends: the first phrase in an enabled category that
			// is still playable. Phrases in disabled categories are skipped and kept.
			// Playable-limit failures seen before it are queued for removal. Example:
			// [A(disabled), B(used up), C(playable)] speaks C and removes index 2, then index 1.
			mediaPlayerConversador.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					boolean encontrado=false;
					int pos=0;
					LinkedList<Integer> posicionesAEliminar = new LinkedList<Integer>();
					for (int i=0;i<infoPreview.getVersion().getFrasesConversador().size()&&!encontrado;i++){

						pos=i;
						if (idCategoriasActivadas.contains(infoPreview.getVersion().getFrasesConversador().get(pos).getIdCategoria())){
							if (sePuedeReproducir(infoPreview.getVersion().getFrasesConversador().get(pos))){
								encontrado=true;
							}else{
								posicionesAEliminar.add(pos);
							}
						}
					}
					if (encontrado){
						FraseConversador frase = infoPreview.getVersion().getFrasesConversador().get(pos);
						hablarTexto(nombreUsuario+", "+frase.getFrase(), STRING_ID_CONVERSADOR);
						CategoriaConversador categoriaFrase = getCategoriaConversadorFrase(frase);
						// Plays are counted only when the category has a positive limit; -1 means
						// unlimited and is never counted.
						if (categoriaFrase!=null&&categoriaFrase.getVecesQueSePuedeReproducir()>0){
							Integer vecesR = categoriaFrase.getVecesReproducido().get(frase.getIdFrase());
							if (vecesR!=null){
								categoriaFrase.getVecesReproducido().put(frase.getIdFrase(), vecesR+1);
							}else{
								categoriaFrase.getVecesReproducido().put(frase.getIdFrase(), 1);
							}
						}
						// The spoken phrase is removed so it is not repeated; every queued index
						// is lower than pos, so removing pos first leaves them valid.
						infoPreview.getVersion().getFrasesConversador().remove(pos);
					}
					if (posicionesAEliminar!=null&&posicionesAEliminar.size()>0){
						// Removed by index, last first, so the earlier positions still hold.
						for (int i=posicionesAEliminar.size()-1;i>=0;i--){
							infoPreview.getVersion().getFrasesConversador().remove(posicionesAEliminar.get(i).intValue());
						}
					}
				}
			});

			layoutGeneral.setFocusable(true);
			layoutGeneral.setClickable(true);
			// A tap opens the menu only while not moving (bloqueado is set when speed is above 0);
			// any tap also switches cruise control off with a spoken notice.
			layoutGeneral.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (!bloqueado){
						iniciaPantallaMenu();
					}
					if (velocidadCruceroActivada){
						desactivarVelocidadCrucero(true);
					}
				}
			});

			// A long press sets cruise control to the last displayed speed; with -1 or 0 it only
			// shows a toast.
			layoutGeneral.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					activarVelocidadCrucero(ultimaVelocidad);
					return true;
				} 

			});

			llamadaRapida.setFocusable(true);
			llamadaRapida.setClickable(true);
			llamadaRapida.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					iniciaLlamada();
				}
			});
			layoutIconoCrucero.setVisibility(LinearLayout.GONE);
			iconoMute.setVisibility(ImageView.INVISIBLE);
			alarmSpeed.setVisibility(ImageView.INVISIBLE);
			alarmRepair.setVisibility(ImageView.INVISIBLE);
			alarmDuration.setVisibility(ImageView.INVISIBLE);
			icAcelera.setVisibility(ImageView.GONE);
			icDecelera.setVisibility(ImageView.GONE);

			// Starts the voice-data check; the answer arrives in onActivityResult, which creates
			// the TTS engine.
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE); 
			int idVehiculoActivo = prefs.getInt("idVehiculoActivo",-1);
			int posicionConsumoActivo = prefs.getInt("posicionConsumoActivo",0);
			appState.setPosicionConsumoActivo(posicionConsumoActivo);
			controlador = new Controlador(this,idVehiculoActivo);

			String tokenGuardado = prefs.getString("tokenGuardado", "");
			// An empty saved token marks the first run; the token is saved at the end of this
			// block, so it runs once.
			if (tokenGuardado.length()==0){

				// si es la primera vez compruebo si hay algun vehiculo, si no hay me lo invento
				if (controlador.ObtenerVehiculos().size()==0){
					Vehiculo nuevoVehiculoGuardar = new Vehiculo(posicionConsumoActivo);
					int idVehiculoInsertado = controlador.insertaVehiculo(nuevoVehiculoGuardar);
					if (controlador.ObtenerVehiculos().size()==1){
						controlador.setIdVehiculoActual(idVehiculoInsertado, this);
						SharedPreferences prefsVehiculoActivo = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
						Editor editorVehiculo = prefsVehiculoActivo.edit();
						editorVehiculo.putInt("idVehiculoActivo", idVehiculoInsertado);
						editorVehiculo.commit();
					}
				}

				String token =Utilidades.getToken();
				Editor editorToken = prefs.edit();
				editorToken.putString("tokenGuardado", token);
				editorToken.commit();
			}

			int idVehiculoActivoAhora = prefs.getInt("idVehiculoActivo", -1);
			Vehiculo vehiculoObtenido =controlador.ObtenerVehiculo(idVehiculoActivoAhora);
			if (idVehiculoActivoAhora!=-1&&vehiculoObtenido!=null){
				Toast.makeText(getApplicationContext(), getString( R.string.vehiculoActivado, vehiculoObtenido.getNombre()).toString(), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(), getString( R.string.noVehiculoActivado), Toast.LENGTH_LONG).show();
			}

			iconoBloqueado.setVisibility(ImageView.INVISIBLE);

			// Ad banners can be set to show only when stopped; the car is treated as stopped at
			// start-up.
			if (appState.getPreferenciasPublicidad().isBannerEnPrincipalSoloParado())continuarBannerSiPudieran();


			// The last position is stored as text; "0" is the default when none was saved and is
			// sent as-is to the server query.
			ultimaLat = Double.parseDouble(prefs.getString("ultimaPosicionLatDouble", "0"));
			ultimaLon= Double.parseDouble(prefs.getString("ultimaPosicionLonDouble", "0"));

			// The preview fetch, the purchase check and the rating prompt run only on a new
			// session with a network. Without one, the stored update answer is replayed.
			if (isNetworkAvailable()&&appState.isSesionNueva()){
				// The fetched preview replaces the one loaded above and then triggers the RSS
				// download and the version check in onPostExecute.
				taskObtieneInfoPreview=new AsyncClassObtieneInfoPreview(appState.isSesionNueva());
				taskObtieneInfoPreview.execute();
			}else if (appState.isSesionNueva()) leePreferenciasYCompruebaVersion();

			if (appState.isSesionNueva()&&isNetworkAvailable()){
				loadData();
				// The billing key is built from literal pieces, a string resource and a Utilidades
				// field; IabHelper uses it to verify purchase signatures.
				String parteClave = "QQP4JvNsPko";
				String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ"+ getString(R.string.ba)+"CAQEAwyfLDBEHWRQouYtrOTeRB/0c6RPAg55QC6iJJB4hiIE5p+UQ7XGkQE/4ABP/knP32ZXVukp5Ucd"+parteClave+"TlFMymYq3B/jTkyChowUTspm2CaMRs3g8Fx13JwvZxqgSRtNChjeJiki9Lrf08UkDKxP0dUfg2Sg8HzTHHb3pVR1nazUIAF6tnKDSWw0z4RnoREx0RpZ13rh2+riQ5k3re+HSHjZ6oTj14jEl8EFdm1u85CGuBWznDeXCvLJ8S7Dxf1iC1Bypn"+Utilidades.cadenaAuxiliar+"2aatyEOF2U6+457aYp78AtyJKpIA7rfuTBl1qdnJHdXHrLSq2z49KGi2qcnSkkQIDAQAB";

				// Create the helper, passing it our context and the public key to verify signatures with
				Log.d(TAG, "Creating IAB helper.");
				mHelper = new IabHelper(this, base64EncodedPublicKey);

				Log.d(TAG, "Starting setup.");
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						Log.d(TAG, "Setup finished.");

						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							return;
						}

						// Have we been disposed of in the meantime? If so, quit.
						if (mHelper == null) return;

						// IAB is fully set up. Now, let's get an inventory of stuff we own.
						Log.d(TAG, "Setup successful. Querying inventory.");
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				});	
			}

			// The rating prompt, like the fetch and billing setup above, is tied to the first
			// creation of a session.
			if (appState.isSesionNueva()&&isNetworkAvailable()){
				AppRater.app_launched(this);
			}
			// Later recreations in the same session reuse the cached InfoPreview and skip the
			// one-time network work.
			appState.setSesionNueva(false);
			// From here on every change to the controller's state calls update().
			controlador.getEstadoActual().addObserver(this);

			super.showOnCreate(findViewById(android.R.id.content));
			// Runs last so that a feed URL this activity was opened with is forwarded after setup.
			compruebaSiRssDesdeNavegador();

		}catch(ExcepcionCanNotCreateBBDD bbdd){
			bbdd.printStackTrace();
			Toast.makeText(this,getString(R.string.necesarioSD), Toast.LENGTH_LONG).show();
		}
	}

	// The helper object
	IabHelper mHelper;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	/**
	 * Product ids queried in the billing inventory; each matching purchase is checked with
	 * verifyDeveloperPayload.
	 */
	static final String SKU_PRODUCTO_PUBLI_PARA_SIEMPRE = "ads_forever";
	static final String SKU_SUSCRIPCION_PUBLI_ANIO = "subcripcion_ads_anual";
	static final String SKU_SUSCRIPCION_PUBLI_MES = "subcripcion_ads_mes";

	/**
	 * Ad-removal flags written by saveData after an inventory query and read back by loadData on a
	 * new session.
	 */
	boolean publiQuitadaParaSiempre = false;
	boolean publiQuitadaDuranteUnAnio = false;
	boolean publiQuitadaDuranteUnMes = false;

	// Listener that's called when we finish querying the items and subscriptions we own
	QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			// A failed query leaves the flags as loaded from preferences; a helper disposed in
			// onDestroy makes the callback do nothing.
			if (mHelper!=null&&result.isFailure()){
			}
			else{
				if (mHelper!=null){
					Log.d(TAG, "Query inventory was successful.");

					Purchase publiParaSiemprePurchase = inventory.getPurchase(SKU_PRODUCTO_PUBLI_PARA_SIEMPRE);
					publiQuitadaParaSiempre = (publiParaSiemprePurchase != null && PantallaDesactivarPublicidad.verifyDeveloperPayload(publiParaSiemprePurchase));
					Log.d(TAG, "User is " + (publiQuitadaParaSiempre ? "PUBLICIDAD QUITADA PARA SIEMPRE" : "PUBLICIDAD NO QUITADA PARA SIEMPRE"));

					Purchase publicidadParaAnioPurchase = inventory.getPurchase(SKU_SUSCRIPCION_PUBLI_ANIO);
					publiQuitadaDuranteUnAnio = (publicidadParaAnioPurchase != null && PantallaDesactivarPublicidad.verifyDeveloperPayload(publicidadParaAnioPurchase));
					Log.d(TAG, "User " + (publiQuitadaDuranteUnAnio ? "HAS" : "DOES NOT HAVE") + " publicidad quitada para un anio.");

					Purchase publicidadParaMesPurchase = inventory.getPurchase(SKU_SUSCRIPCION_PUBLI_MES);
					publiQuitadaDuranteUnMes = (publicidadParaMesPurchase != null && PantallaDesactivarPublicidad.verifyDeveloperPayload(publicidadParaMesPurchase));
					Log.d(TAG, "User " + (publiQuitadaDuranteUnMes ? "HAS" : "DOES NOT HAVE") + " publicidad quitada para un mes.");

					// The verified results are stored so later sessions without a query still know
					// the purchase state.
					saveData();
					Log.d(TAG, "Initial inventory query finished; enabling main UI.");
				}
			}
		}
	};



	/**
	 * Writes the three ad-removal flags; loadData reads the same keys.
	 */
	void saveData() {

		SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("publiQuitadaParaSiempre", publiQuitadaParaSiempre);
		editor.putBoolean("publiQuitadaDuranteUnAnio", publiQuitadaDuranteUnAnio);
		editor.putBoolean("publiQuitadaDuranteUnMes", publiQuitadaDuranteUnMes);
		editor.commit();
	}

	/**
	 * If the activity was opened with a data URI, its full text is treated as a feed URL and sent
	 * to the menu screen.
	 */
	public void compruebaSiRssDesdeNavegador(){
		try{
			if (this.getIntent()!=null&&this.getIntent().getData()!=null){
				Uri data = this.getIntent().getData();
				String urlRss = data.toString();
				irAnadirNuevaFuenteRss(urlRss);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The menu screen receives the URL under the "urlRss" extra; null or empty URLs open nothing.
	 */
	public void irAnadirNuevaFuenteRss(String urlRss){
		if (urlRss!=null&&urlRss.length()>0){
			Intent intent = new Intent(this,PantallaMenu.class);
			Bundle bundle = new Bundle();
			bundle.putString("urlRss", urlRss);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Linear search by category id; returns the first match, or null when the phrase's category is
	 * not in the current version.
	 */
	public CategoriaConversador getCategoriaConversadorFrase(FraseConversador f){
		boolean encontrado=false;
		CategoriaConversador categoriaEncontrado=null;
		for (int i=0;i<infoPreview.getVersion().getCategoriasConversador().size()&&!encontrado;i++){
			if (infoPreview.getVersion().getCategoriasConversador().get(i).getIdCategoria()==f.getIdCategoria()){
				categoriaEncontrado = infoPreview.getVersion().getCategoriasConversador().get(i);
				encontrado=true;
			}
		}
		return categoriaEncontrado;
	}

	/**
	 * A phrase is playable unless its category has a limit (not -1) and the phrase was already
	 * played at least that many times; a phrase never played has no count and stays playable.
	 * Example: limit 2, count 2 gives false.
	 */
	public boolean sePuedeReproducir(FraseConversador f){
		boolean res=true;

		CategoriaConversador categoriaEncontrado = getCategoriaConversadorFrase(f);

		if (categoriaEncontrado!=null&&categoriaEncontrado.getVecesQueSePuedeReproducir()!=-1){
			Integer vecesReproducido = categoriaEncontrado.getVecesReproducido().get(f.getIdFrase());
			if (Utilidades.verMensajesLogConversador){
				Log.d("xxx", "AAA: upFrase id="+f.getIdFrase()+" veces:"+vecesReproducido+" y se podia:"+ categoriaEncontrado.getVecesQueSePuedeReproducir());
			}
			if (vecesReproducido!=null&&(vecesReproducido==null||vecesReproducido>=categoriaEncontrado.getVecesQueSePuedeReproducir())){
				res=false;
			}
		}
		return res;
	}

	/**
	 * Volume follows the current music-stream level as a fraction of its maximum, e.g. level 9 of
	 * 15 plays at 0.6 on both channels.
	 */
	public void playSound(int sound, float velocidadReproduccion)
	{/** Funcion que sirve para reproducir un sonido concreto */
		AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCurrent / streamVolumeMax;
		soundPool.play(soundsMap.get(sound), volume, volume, 1, 0, velocidadReproduccion);
	}

	@Override
	public void onInit(int status) {

		// Registers the completion listener; the callback is moved to the UI thread with
		// runOnUiThread before touching views.
		if (mTts!=null){
			mTts.setOnUtteranceCompletedListener(new OnUtteranceCompletedListener() {
				@Override
				public void onUtteranceCompleted(final String utteranceId) {
					runOnUiThread(new Runnable() {
						public void run() {
							try{
								if (layoutPararConversador!=null)layoutPararConversador.setVisibility(LinearLayout.GONE);

							}catch(Exception e){
								e.printStackTrace();
							}
							// Only the end of a conversation phrase restarts the timer, and only
							// if another playable phrase remains.
							if (utteranceId.equalsIgnoreCase(STRING_ID_CONVERSADOR)){
								if (isTieneFrasesParaDecir()) {
									lanzaHiloConversador(intervaloSegundoConversador);
								}
							}
						}
					});
				}
			});
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MY_DATA_CHECK_CODE) {
			// The engine is created only when the data check finds the voice data. This activity is
			// passed as the init listener.
			mTts = resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS ? new TextToSpeech(this, this) : null;
			// Without voice data, mTts stays null, so hablarTexto says nothing, and the voice-data
			// installer is opened.
			if (mTts==null){
				//si no tiene lo instalo
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	/**
	 * Cleans the text before speaking: quotes, apostrophes and hyphens are dropped and line breaks
	 * become spaces, then it is cut to 3998 characters. QUEUE_FLUSH cuts off anything being
	 * spoken. When muted nothing is spoken, so no completion arrives and the conversation timer is
	 * not restarted.
	 */
	public void hablarTexto(String textoTraducido, String stringId) {
		try{
			if (!mute){
				String s= textoTraducido.replaceAll("\"", "");
				s= s.replaceAll("'", "");
				s= s.replaceAll("-", "");
				s= s.replace("\n", " ");
				s= s.replace("\r", " ");
				s= s.replaceAll("“", "");
				s= s.replaceAll("”", "");
				s= s.replaceAll("‘", "");
				s= s.replaceAll("’", "");

				try{
					if (s.length()>3998)s=s.substring(0, 3998);
				}catch(Exception e){
					e.printStackTrace();
				}
				if (Utilidades.verMensajesLogConversador){
					Log.d("xxx", "AAA: "+s);
				}
				HashMap<String, String> params = new HashMap<String, String>();
				if (mTts!=null){
					// The utterance id is what lets the completion listener tell conversation
					// phrases from other announcements.
					params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, stringId);
					mTts.speak(s, TextToSpeech.QUEUE_FLUSH, params);
					if (stringId.equalsIgnoreCase(STRING_ID_CONVERSADOR)){
						// The stop/disable buttons are shown only for conversation phrases and
						// hidden again when the utterance completes.
						layoutPararConversador.setVisibility(LinearLayout.VISIBLE);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The target is stored in km/h for comparisons and converted to the user's unit for the voice
	 * and the label. An active cruise is first cleared, silently if the new speed is positive,
	 * with a spoken notice if not.
	 */
	public void activarVelocidadCrucero(int velocidad){
		if (velocidadCruceroActivada){
			boolean decirQueSeHadesactivado=false;
			if (velocidad<=0)decirQueSeHadesactivado=true;
			desactivarVelocidadCrucero(decirQueSeHadesactivado);
		}
		if (velocidad>0){
			velocidadCruceroActivada = true;
			velocidadCruceroKmHora = velocidad;
			velocidadCruceroVelocidadUser = (int) Utilidades.getVelocidadParametro(velocidadCruceroKmHora, posicionVelocidadActiva);
			hablarTexto(getString(R.string.velocidadCruceroActivada)+" "+velocidadCruceroVelocidadUser, STRING_ID_CRUCERO_ACTIVADO);
			layoutIconoCrucero.setVisibility(LinearLayout.VISIBLE);
			tVelocidadCrucero.setText(velocidadCruceroVelocidadUser+"");
		}else{
			Toast.makeText(getApplicationContext(), getString( R.string.paradoActivarCrucero), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Resets both "sound already played" flags so the next cruise session warns again.
	 */
	public void desactivarVelocidadCrucero(boolean decirDesactivada){
		if (decirDesactivada){
			hablarTexto(getString(R.string.velocidadCruceroDesactivada), STRING_ID_CRUCERO_DESACTIVADO);
		}
		velocidadCruceroActivada=false;
		icDecelera.setVisibility(ImageView.GONE);
		icAcelera.setVisibility(ImageView.GONE);
		velocidadCruceroHaReproducidoSonidoVelocidadBaja=false;
		velocidadCruceroHaReproducidoSonidoVelocidadAlta=false;
		layoutIconoCrucero.setVisibility(LinearLayout.INVISIBLE);
		tVelocidadCrucero.setText("");
	}

	/**
	 * Clearing the reference is what opens the gate in lanzaHiloDownloadRss, which refuses to run
	 * while this task is set.
	 */
	private void handleOnBackButtonObtieneInfoPreview(){
		if (taskObtieneInfoPreview!=null){
			taskObtieneInfoPreview.cancel(true);
			taskObtieneInfoPreview=null;
			if (Utilidades.verMensajesLog) Log.d("CDA","cancelo");
		}
	}

	/**
	 * Replays the last stored server answer about updates; used when a new session starts without
	 * network.
	 */
	public void leePreferenciasYCompruebaVersion(){
		SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		boolean hayNuevaVersionPuedeContinuar = prefs.getBoolean("hayNuevaVersionPuedeContinuar", false);
		boolean hayNuevaVersionNoPuedeContinuar = prefs.getBoolean("hayNuevaVersionNoPuedeContinuar", false);

		compruebaVersionYActuaSiNecesario(hayNuevaVersionPuedeContinuar, hayNuevaVersionNoPuedeContinuar);
	}

	/**
	 * Stores the answer first, so an offline start can replay it through
	 * leePreferenciasYCompruebaVersion.
	 */
	public void compruebaVersionYActuaSiNecesario(boolean hayNuevaVersionPuedeContinuar, boolean hayNuevaVersionNoPuedeContinuar){

		SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("hayNuevaVersionPuedeContinuar", hayNuevaVersionPuedeContinuar);
		editor.putBoolean("hayNuevaVersionNoPuedeContinuar", hayNuevaVersionNoPuedeContinuar);
		editor.commit();

		// A mandatory update wins over an optional one; both are shown through handlerDescargas.
		if (hayNuevaVersionNoPuedeContinuar){
			Message msg = new Message();
			msg.what=CODE_NECESARIA_ACTUALIZACION_PARA_CONTINUAR;
			msg.obj=dialogActualizacion;
			handlerDescargas.sendMessage(msg);
		}else if (hayNuevaVersionPuedeContinuar){
			boolean decirMensaje=true;

			// The stored date is rewritten only when more than 5 whole days have passed since it
			// (integer division by a day in ms, so 5.9 days counts as 5); the optional-update
			// message is posted whenever this branch runs.
			long fechaEnQueSeDijoMilisegundos = prefs.getLong("fechaEnQueSeDijoMilisegundos", 0);
			if (fechaEnQueSeDijoMilisegundos!=0){
				GregorianCalendar fechaEnQueSeDijo = new GregorianCalendar();
				fechaEnQueSeDijo.setTimeInMillis(fechaEnQueSeDijoMilisegundos);
				GregorianCalendar fechaHoy = new GregorianCalendar();
				long diferencia =(fechaHoy.getTimeInMillis()-fechaEnQueSeDijo.getTimeInMillis())/(1000*60*60*24) ;
				if (diferencia>5){
					Editor editorFecha = prefs.edit();
					editorFecha.putLong("fechaEnQueSeDijoMilisegundos", fechaHoy.getTimeInMillis());
					editorFecha.commit();
				}
			}
			if (decirMensaje){
				Message msg = new Message();
				msg.what=CODE_HAY_ACTUALIZACION;
				msg.obj=dialogActualizacion;
				handlerDescargas.sendMessage(msg);
			}
		}
	}


	/**
	 * The player is reset before each use because it is reused; when playback completes, the
	 * completion listener from onCreate chooses and speaks a phrase.
	 */
	private void playSoundConversador(int resid) {
		AssetFileDescriptor afd = getResources().openRawResourceFd(resid);
		try {
			mediaPlayerConversador.reset();
			mediaPlayerConversador.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getDeclaredLength());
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
	 * Keeps at most one wait timer running; update() calls this on every GPS update.
	 */
	public void lanzarEspera(){
		if (tareasEspera.isEmpty()){
			lanzaHiloEspera();
		}
	}

	/**
	 * Each cycle clears seHaMovido and sleeps 3 s when stopped or 7 s when moving. If no update
	 * set the flag meanwhile, it posts CODE_HILO_TAREA_ESPERA and removes itself, ending the loop.
	 * Example: at 50 km/h with fixes every 500 ms, the flag is always set; if fixes stop for 7 s
	 * the handler reports lost signal.
	 */
	public void	lanzaHiloEspera(){
		Thread thread = new Thread() {
			@Override
			public void run() {
				try{
					while (tareasEspera.contains(this)){
						seHaMovido=false;
						try{
							if (ultimaVelocidad<=minVelocidadConsideraParado){
								Thread.sleep(3000);
							}else{
								Thread.sleep(7000);
							}
						}catch(InterruptedException e){
							// Re-setting the interrupt flag keeps the interruption visible; the
							// loop itself ends through the list check, which onPause empties.
							interrupt();
						}
						// onPause clears the list, so a thread woken after a pause finds itself
						// absent and exits without posting.
						if (tareasEspera.contains(this)){
							if (!seHaMovido){

								Message msg2;
								msg2 = new Message();
								msg2.what=CODE_HILO_TAREA_ESPERA;
								try{
									msg2.obj=this;
								}catch(Exception e){}
								handlerDescargas.sendMessage(msg2);
								tareasEspera.remove(this);
							}
						}else{
							tareasEspera.remove(this);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		tareasEspera.add(thread);
		thread.start();
	}


	/**
	 * Shutting down the shared TTS releases the engine; the players are released too. Nulling
	 * mHelper makes pending billing callbacks return early.
	 */
	@Override
	public void onDestroy() {
		try{
			if (mTts!= null){
				mTts.stop();
				mTts.shutdown();
			}
			// Both players are released here; onPause only stops speech and keeps them.
			if (mediaPlayerConversador != null) mediaPlayerConversador.release();
			if (soundPool != null) soundPool.release();
			Log.d(TAG, "Destroying helper.");
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}
			super.showOnDestroy();
			super.onDestroy();
		}catch(Exception e){}
	}


	/**
	 * Starts a timer only when the conversation is on and none is pending. The thread sleeps the
	 * interval (300 s by default from onResume) and then asks the handler to play the chime. It
	 * always removes itself from the list, so the next timer can start.
	 */
	public void lanzaHiloConversador(final int intervaloSegundos){
		if (conversadorActivado&&tareasConversador.size()==0){
			Thread thread = new Thread() {
				@Override
				public void run() {
					try{
						if (Utilidades.verMensajesLogConversador)Log.d("xxx", "AAA: creo hilo conversador");
						if (tareasConversador.contains(this)){
							if (Utilidades.verMensajesLogConversador)Log.d("xxx", "AAA: dentro del while conversador");
							conversadorActivado=true;
							try{
								Thread.sleep(intervaloSegundos*1000);
							}catch(InterruptedException e){
								interrupt();
							}
							// Checked again after the sleep because onPause clears the list and
							// the flag; a timer outliving a pause then posts nothing.
							if (tareasConversador.contains(this)&&conversadorActivado){
								if (Utilidades.verMensajesLogConversador)Log.d("xxx", "AAA: habla");
								Message msg2;
								msg2 = new Message();
								msg2.what = CODE_HILO_TAREA_CONVERSADOR;
								try{
									msg2.obj = this;
								}catch(Exception e ){}
								handlerDescargas.sendMessage(msg2);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						tareasConversador.remove(this);
						if (Utilidades.verMensajesLogConversador)Log.d("xxx", "AAA: finaliza hilo");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			tareasConversador.add(thread);
			thread.start();
		}
	}

	/**
	 * Downloads only with network, the RSS category enabled, no pending preview fetch, no other
	 * download, and no RSS phrases still queued. A download stops adding phrases once
	 * hiloActivoDescargarRss no longer points at it.
	 */
	public void lanzaHiloDownloadRss(final LinkedList<FuenteRss> fuentesRss){
		boolean activadoRSS = idCategoriasActivadas.contains(CategoriaConversador.ID_CATEGORIA_RSS);

		if(isNetworkAvailable()){
			if (activadoRSS&&taskObtieneInfoPreview==null&&hiloActivoDescargarRss==null&&frasesRss.size()==0){

				Thread thread = new Thread() {
					@Override
					public void run() {
						try{
							for (int i=0;i<fuentesRss.size()&&hiloActivoDescargarRss==this;i++){
								if (fuentesRss.get(i).isActivado()){
									XmlHandler rh = new XmlHandler();
									List<RssFeedStructure> rssStr = rh.getLatestArticles(fuentesRss.get(i).getUrlFuente()); 
									if (hiloActivoDescargarRss==this){
										// Articles are read last to first and each is inserted at
										// index 0, so [a1,a2,a3] ends up as a1,a2,a3 at the front
										// of the phrase list.
										for(int k=rssStr.size()-1;k>=0;k--){
											RssFeedStructure item = rssStr.get(k);
											String frase = PantallaGestionarRss.getFraseLeer(item, fuentesRss.get(i).getTituloFuente(), fuentesRss.get(i).isLeerContenidoAmpliado(),activity);
											// The article id is used when non-zero; otherwise the
											// pubDate parsed in RSS date format with English
											// names, or the current time if it is missing or
											// unparsable, gives the id in milliseconds.
											Long id=0L;
											if (item.getArticleId()!=0){
												id=item.getArticleId();
											}
											if (id==0){
												DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",Locale.ENGLISH);
												Date date=new Date();
												if (item.getPubDate()!=null&&item.getPubDate().length()>0){
													try{
														date = formatter.parse(item.getPubDate());
													}catch(Exception e){
														e.printStackTrace();
													}
												}
												id=date.getTime();
											}
											FraseConversador f = new FraseConversador(frase,CategoriaConversador.ID_CATEGORIA_RSS,id);
											// Phrases already in frasesRss, as judged by
											// FraseConversador's equals, are not added twice.
											if (!frasesRss.contains(f)){
												frasesRss.add(f);
												infoPreview.getVersion().getFrasesConversador().add(0,f);
											}
										}
									}
								}
							}

						}catch (Exception e){
							e.printStackTrace();
						}
						// Runs even after an exception, so a failed download does not block later
						// ones.
						hiloActivoDescargarRss=null;
					}
				};
				hiloActivoDescargarRss=thread;
				thread.start();
			}
		}else{
			if (activadoRSS)Toast.makeText(getApplicationContext(), getString(R.string.noInternetRss), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The chime is played only when some phrase can be spoken; the phrase itself is chosen when
	 * the chime completes.
	 */
	public void hablaConversador(){

		if (isTieneFrasesParaDecir()){

			playSoundConversador(R.raw.sonido_conversador3);
		}
	}

	/**
	 * Uses the same test as the chime's completion listener: an enabled category and
	 * sePuedeReproducir true; an empty list gives false.
	 */
	public boolean isTieneFrasesParaDecir(){
		boolean encontrado=false;
		if (Utilidades.verMensajesLogConversador) Log.d("xxx", "AAA: size frases "+infoPreview.getVersion().getFrasesConversador().size());
		if (!infoPreview.getVersion().getFrasesConversador().isEmpty()){
			for (int i=0;i<infoPreview.getVersion().getFrasesConversador().size()&&!encontrado;i++){
				if (idCategoriasActivadas.contains(infoPreview.getVersion().getFrasesConversador().get(i).getIdCategoria())&&sePuedeReproducir(infoPreview.getVersion().getFrasesConversador().get(i))){
					encontrado=true;
				}
			}
			if (Utilidades.verMensajesLogConversador){
				if (encontrado){
					Log.d("xxx", "AAA: encontado ");
				}else{
					if (encontrado)Log.d("xxx", "AAA: no encontado ");
				}
			}
		}else{
			if (Utilidades.verMensajesLogConversador) Log.d("xxx", "AAA: esta vacia la lista de frases ");
		}
		return encontrado;
	}

	@Override
	public void update(Observable obs, Object obj) {
		// Only the controller's state is handled; other observables are ignored.
		if (obs == controlador.getEstadoActual()) {
			// Actualiza interfaz vista
			if (controlador.getEstadoActual().isAlarmaRevision()) alarmRepair.setVisibility(ImageView.VISIBLE);
			else alarmRepair.setVisibility(ImageView.INVISIBLE);
			if (controlador.getEstadoActual().isAlarmaVelocidad()) activaAlarmaVelocidad();
			else desactivaAlarmaVelocidad();
			if (controlador.getEstadoActual().isAlarmaDuracion()) alarmDuration.setVisibility(ImageView.VISIBLE);
			else alarmDuration.setVisibility(ImageView.INVISIBLE);

			// With a fix the speed is shown in the user's unit, and the wait timer is kept alive
			// so a gap in fixes is detected.
			if (tengoPosicionGps){
				seHaMovido=true;
				ultimaVelocidad= controlador.getEstadoActual().getVelocidad();
				tVelocidad.setText(""+(int)Utilidades.getVelocidadParametro(ultimaVelocidad, posicionVelocidadActiva));
				lanzarEspera();
				if (seHaQuedadoSinSenialGPS){
					seHaQuedadoSinSenialGPS=false;
					hablarTexto(getString(R.string.yaHaySenialGps), STRING_ID_SI_SENIAL_GPS);
				}
				// Cruise checks use km/h whatever unit is displayed.
				compruebaVelocidadCrucero(ultimaVelocidad);
			}else{
				tVelocidad.setText("--");
				ultimaVelocidad = -1;
				seHaMovido = false;
			}


			if(controlador.getEstadoActual().getConsumoEuros()!=-1){
				// Cost and consumption are truncated, not rounded, to two decimals: 12.349 becomes
				// 1234 and shows 12.34; -1 shows "--".
				int numero =(int) (controlador.getEstadoActual().getConsumoEuros()*100);
				double consumoRedondeado = (double)numero/100;
				tMarcadorIzq.setText(consumoRedondeado+"");
			}else{
				tMarcadorIzq.setText("--");
			}

			if (controlador.getEstadoActual().getConsumoMedioLitrosMostrar()!=-1){
				int numeroLitros =(int) (controlador.getEstadoActual().getConsumoMedioLitrosMostrar()*100);
				double consumoLitrosRedondeado = (double)numeroLitros/100;
				tMarcadorDer.setText(consumoLitrosRedondeado+"");
			}else tMarcadorDer.setText("--");


			double distanciaMostrar = Utilidades.getDistanciaParametro(controlador.getEstadoActual().getKilometrosRecorridos()
					, posicionDistanciaActiva);

			// Distance is truncated to one decimal after unit conversion: 3.79 becomes 37 and
			// shows 3.7.
			int distanciaMostrarInteger = (int) (10 * distanciaMostrar);
			double distanciaMostrarRedondeado =   (double)distanciaMostrarInteger/10;
			tMarcadorAbajo.setText(distanciaMostrarRedondeado + "");

			// -1 means no gear suggestion. A different suggestion shows the old and new gears and
			// plays a sound; the same suggestion for more than 5 updates hides the old gear.
			if (controlador.getEstadoActual().getMarchaDeberiaLlevar()!=-1){
				if (marchaActual>controlador.getEstadoActual().getMarchaDeberiaLlevar()){
					cambioMarchaAbajo();
				}else
					if (marchaActual<controlador.getEstadoActual().getMarchaDeberiaLlevar()){
						cambioMarchaArriba();					
					}else{
						contadorCambiosViejaMarcha++;

						if (contadorCambiosViejaMarcha>5){
							contadorCambiosViejaMarcha=0;
							iconoSeparaMarchas.setVisibility(ImageView.INVISIBLE);
							tMarchaAnterior.setVisibility(TextView.INVISIBLE);
						}
					}
				// Set after cambioMarcha* so those methods can still show the previous gear from
				// marchaActual.
				marchaActual = controlador.getEstadoActual().getMarchaDeberiaLlevar();
			}else{
				iconoSeparaMarchas.setVisibility(ImageView.INVISIBLE);
				tMarchaAnterior.setVisibility(TextView.INVISIBLE);
				tMarchaNueva.setText("--");
			}

			// Any update ends a stop declared by the wait timer; e.g. stopped at 10:00:00 with an
			// update at 10:00:45 adds 45 s to segundosParados.
			if (estaParado){
				estaParado = false;
				tiempoFin = Calendar.getInstance();
				float diferencia = tiempoFin.getTimeInMillis()-tiempoInicioParado.getTimeInMillis();
				diferencia = diferencia/1000;
				segundosParados = segundosParados + diferencia;
				if (Utilidades.verMensajesLog)Log.d("xxx","AAA: Fin parado:"+segundosParados+" estoy en update");
			}

			// Movement locks taps on the dashboard and, when so configured, pauses ad banners;
			// standing still unlocks and resumes them.
			if (controlador.getEstadoActual().getVelocidad()>0){
				iconoBloqueado.setVisibility(ImageView.VISIBLE);
				bloqueado = true;
				if (appState.getPreferenciasPublicidad().isBannerEnPrincipalSoloParado())pararBannerSiEstuvieran();
			}else{
				iconoBloqueado.setVisibility(ImageView.INVISIBLE);
				bloqueado = false;
				if (appState.getPreferenciasPublicidad().isBannerEnPrincipalSoloParado())continuarBannerSiPudieran();
			}
		}
	}

	/**
	 * The band is target minus the lower limit to target plus the upper limit. Example with target
	 * 100 and limits 3: 104 shows decelerate and beeps once, 96 shows accelerate and beeps once,
	 * and going from 104 back to 102 plays the "correct speed" sound once.
	 */
	public void compruebaVelocidadCrucero(int velocidadKmH){
		if (velocidadCruceroActivada){
			if (velocidadKmH>velocidadCruceroKmHora+velocidadCruceroLimiteSuperiorkmh){
				icDecelera.setVisibility(ImageView.VISIBLE);
				icAcelera.setVisibility(ImageView.GONE);
				if (!mute&&!velocidadCruceroHaReproducidoSonidoVelocidadAlta)playSound(CRUCERO_VELOCIDAD_ALTA, 1f);
				velocidadCruceroHaReproducidoSonidoVelocidadAlta=true;
				velocidadCruceroHaReproducidoSonidoVelocidadBaja=false;
			}else{
				if (velocidadKmH<velocidadCruceroKmHora-velocidadCruceroLimiteInferiorkmh){
					icAcelera.setVisibility(ImageView.VISIBLE);
					icDecelera.setVisibility(ImageView.GONE);
					if (!mute&&!velocidadCruceroHaReproducidoSonidoVelocidadBaja)playSound(CRUCERO_VELOCIDAD_BAJA, 1f);
					velocidadCruceroHaReproducidoSonidoVelocidadBaja=true;
					velocidadCruceroHaReproducidoSonidoVelocidadAlta=false;
				}else{

					// The "correct" sound plays only when returning from outside the band, because
					// the flags record which side it was on.
					if (velocidadCruceroHaReproducidoSonidoVelocidadAlta&&velocidadKmH<velocidadCruceroKmHora+velocidadCruceroLimiteSuperiorkmh){
						icDecelera.setVisibility(ImageView.GONE);
						icAcelera.setVisibility(ImageView.GONE);

						velocidadCruceroHaReproducidoSonidoVelocidadAlta=false;
						velocidadCruceroHaReproducidoSonidoVelocidadBaja=false;
						if (!mute)playSound(CRUCERO_VELOCIDAD_CORRECTA, 1f);
					}else if (velocidadCruceroHaReproducidoSonidoVelocidadBaja&&velocidadKmH>velocidadCruceroKmHora-velocidadCruceroLimiteInferiorkmh){
						icAcelera.setVisibility(ImageView.GONE);
						icDecelera.setVisibility(ImageView.GONE);
						velocidadCruceroHaReproducidoSonidoVelocidadBaja=false;
						velocidadCruceroHaReproducidoSonidoVelocidadAlta=false;
						if (!mute)playSound(CRUCERO_VELOCIDAD_CORRECTA, 1f);	
					}
				}
			}
		}
	}

	/**
	 * Shows old and new gear and counts the change in the controller; the caller then sets
	 * marchaActual to the new gear.
	 */
	public void cambioMarchaAbajo(){
		if (puedeReproducirSonidoCambioMarcha()){
			playSound(MARCHA_DOWN, 1f);
		}
		controlador.incrementaNumeroCambiosMarcha();
		iconoSeparaMarchas.setVisibility(ImageView.VISIBLE);
		tMarchaAnterior.setVisibility(TextView.VISIBLE);
		tMarchaAnterior.setText(""+marchaActual);
		tMarchaNueva.setText(Integer.toString(controlador.getEstadoActual().getMarchaDeberiaLlevar()));
	}

	/**
	 * The icon follows every update while the sound is played once until desactivaAlarmaVelocidad
	 * resets the flag.
	 */
	public void activaAlarmaVelocidad(){
		alarmSpeed.setVisibility(ImageView.VISIBLE);

		if (!mute&&!haReproducidoSonidoAlarmaVelocidad)playSound(ALARMA_VELOCIDAD, 1f);
		haReproducidoSonidoAlarmaVelocidad=true;
	}

	public void desactivaAlarmaVelocidad(){
		alarmSpeed.setVisibility(ImageView.INVISIBLE);
		haReproducidoSonidoAlarmaVelocidad = false;
	}

	public void cambioMarchaArriba(){
		if (puedeReproducirSonidoCambioMarcha()){
			playSound(MARCHA_UP, 1f);
		}
		controlador.incrementaNumeroCambiosMarcha();
		iconoSeparaMarchas.setVisibility(ImageView.VISIBLE);
		tMarchaAnterior.setVisibility(TextView.VISIBLE);
		tMarchaAnterior.setText(""+marchaActual);
		tMarchaNueva.setText(Integer.toString(controlador.getEstadoActual().getMarchaDeberiaLlevar()));
	}

	/**
	 * The gear sound is suppressed when muted, when gear sounds are off, or during cruise control
	 * if the cruise-silence option is on.
	 */
	public boolean puedeReproducirSonidoCambioMarcha(){
		boolean reproducirSonido=true;
		if (mute)reproducirSonido=false;
		else{
			if (!sonidoCambiosMarcha){
				reproducirSonido=false;
			}else{
				if (velocidadCruceroActivada){
					if (silencioCambioMarchaVelocidadCrucero){
						reproducirSonido=false;
					}
				}
			}
		}
		return reproducirSonido;
	}

	public void iniciaPantallaMenu(){
		Intent intent = new Intent(this,PantallaMenu.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Dials the number saved as an int in preferences (default 112); a missing dialer or a missing
	 * call permission is silently ignored.
	 */
	public void iniciaLlamada(){
		try{
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			int telefonoLlamadaRapida = prefs.getInt("telefonoLlamadaRapida",112);
			callIntent.setData(Uri.parse("tel:"+telefonoLlamadaRapida));
			startActivity(callIntent);
		}catch(ActivityNotFoundException activityException){
		}catch(Exception exception){
		}
	}


	/**
	 * Produces "id:count" pairs joined by "_", e.g. {5=2, 9=1} gives "5:2_9:1" in the map's
	 * iteration order; an empty map gives "".
	 */
	public String getCadenaGuardarHashMap(HashMap<Long,Integer> mapa){
		String cadenaGuardar = "";
		Iterator myVeryOwnIterator = mapa.entrySet().iterator();
		while(myVeryOwnIterator.hasNext()) { 
			Entry e = (Entry)myVeryOwnIterator.next();
			if (cadenaGuardar.length()==0)cadenaGuardar = cadenaGuardar+ e.getKey() + ":" + e.getValue();
			else cadenaGuardar = cadenaGuardar+"_"+e.getKey() + ":" + e.getValue();
		}
		return cadenaGuardar;
	}

	/**
	 * This reverses getCadenaGuardarHashMap. An empty string splits to one empty piece that is
	 * skipped, which gives an empty map. Non-numeric pieces throw NumberFormatException.
	 */
	public HashMap<Long,Integer> getHashMapGuardado(String cadenaGuardada){
		HashMap<Long,Integer> toRet = new HashMap<Long, Integer>();
		String[] partes = cadenaGuardada.split("_");
		for (String s: partes){
			String[] subPartes = s.split(":");
			if (subPartes.length==2){
				toRet.put(Long.parseLong(subPartes[0]), Integer.parseInt(subPartes[1]));
			}
		}
		return toRet;
	}

	/**
	 * Saves each category's play counts in one commit under "vecesReproducidoCategoria<id>", the
	 * keys cargarVecesReproducidasFrasesConversador reads.
	 */
	public void guardarVecesReproducidasFrasesConversador(){

		SharedPreferences prefs = 
				getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();

		for (CategoriaConversador c: infoPreview.getVersion().getCategoriasConversador()){
			String cadenaGuardar = getCadenaGuardarHashMap(c.getVecesReproducido());
			editor.putString("vecesReproducidoCategoria" + c.getIdCategoria(), cadenaGuardar);
		}

		editor.commit();

	}

	@Override
	protected void onPause() {
		try{
			super.onPause();

			// Skipped when controlador is already null, e.g. after a failed onCreate or a second
			// pause.
			if (controlador!=null){
				guardarVecesReproducidasFrasesConversador();
				// Stopped and driving seconds are added to the controller only if a fix was
				// obtained; e.g. 600 s in total with 120 s stopped adds 120 stopped and 480
				// driving.
				if (tengoPosicionGps){
					if (estaParado){

						estaParado=false;
						tiempoFin = Calendar.getInstance();
						float diferencia = (tiempoFin.getTimeInMillis()-tiempoInicioParado.getTimeInMillis());
						diferencia = diferencia/1000;

						segundosParados = segundosParados + diferencia;
						if (Utilidades.verMensajesLog)Log.d("xxx","AAA: Fin parado:"+segundosParados+" estoy en onpause");
					}
					tiempoFin = Calendar.getInstance();

					float total = (tiempoFin.getTimeInMillis()-tiempoInicioTotal.getTimeInMillis());
					total = total/1000;

					controlador.incrementaSegundosParados((int) segundosParados);
					controlador.incrementaSegundosTrayectoria((int) (total - segundosParados));
					if (Utilidades.verMensajesLog)Log.d("xxx","AAA: segPArado:"+segundosParados+" estoy en onpause despues de incrmentar segundos parados");
					segundosParados=0;
				}

				// The controller is shut down and dropped; onResume creates a new one and
				// registers again.
				controlador.apagaSistema(true);
				controlador.getEstadoActual().deleteObserver(this);
				controlador=null;
			}

			// Clearing the flag and the lists makes timer threads that wake later exit without
			// posting.
			conversadorActivado=false;
			for (Thread h:tareasConversador){
				if (h!=null){
					try{
						h.interrupt();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			tareasConversador.clear();
			for (Thread h:tareasEspera){
				if (h!=null){
					try{
						h.interrupt();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			tareasEspera.clear();
			ultimoPunto=null;

			if (velocidadCruceroActivada){
				desactivarVelocidadCrucero(true);
			}
			if (locationManager!=null){
				locationManager.removeUpdates(locationListener);
			}
			// A zero coordinate is taken as "no fix", so a stored position is not overwritten with
			// it.
			if (ultimaLat!=0&&ultimaLon!=0){

				SharedPreferences prefs = this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE); 
				Editor editor = prefs.edit();
				editor.putString("ultimaPosicionLatDouble", ultimaLat+"");
				editor.putString("ultimaPosicionLonDouble", ultimaLon+"");
				editor.commit();
			}

			if (mTts!= null){
				mTts.stop();
			}
			super.showOnPause();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	LocationListener locationListener = new LocationListener(){  
		// On the first fix after each resume, timing of the trip starts. Speed is converted from
		// m/s to km/h and rounded, e.g. 13.9 m/s gives 50. Elapsed time is passed in whole
		// minutes; any exception while updating is ignored.
		public void onLocationChanged(Location location) {
			if (location!=null){
				try{
					if(!tengoPosicionGps){
						tengoPosicionGps=true;
						tiempoInicioTotal = Calendar.getInstance();  
					}
					lat = location.getLatitude();
					lon = location.getLongitude();
					float distanciaMetrosEntreUltimoPuntoYEste=0;
					if (ultimoPunto!=null){
						distanciaMetrosEntreUltimoPuntoYEste = location.distanceTo(ultimoPunto);
					}

					velocidad = Math.round(location.getSpeed()*3.6f);  //velocidad de la posicion transformada de m/s a km/h
					tiempoFin = Calendar.getInstance();
					float total = (tiempoFin.getTimeInMillis()-tiempoInicioTotal.getTimeInMillis());
					// minutos transcurridos
					total=total/60000;
					// Modifica el estado actual
					controlador.modificaEstadoActual(velocidad,distanciaMetrosEntreUltimoPuntoYEste,(int) total, activity, AlarmasVelocidad, AlarmasDuracion);

					// Zero coordinates are not remembered as the last position.
					if (lat!=0&&lon!=0){
						ultimaLat = lat;
						ultimaLon = lon;
					}
					ultimoPunto = location;
				}catch(Exception e){
					int contador=1;
					contador++;
				}
			}
		}  
		public void onProviderDisabled(String provider){  

		}  
		public void onProviderEnabled(String provider){  

		}  
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}  
	};

	/**
	 * Re-reads every preference that may have changed in the menu and resets per-trip state before
	 * tracking starts again.
	 */
	@Override
	protected void onResume() {
		try{
			super.onResume();

			simboloMonedaUtiliza = Utilidades.getSimboloPintarMoneda(activity);
			tUnidadMarcadorIzq.setText(simboloMonedaUtiliza);

			simboloConsumoUtiliza = Utilidades.getSimboloPintarConsumo(activity);
			tUnidadMarcadorDer.setText(simboloConsumoUtiliza);

			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE); 
			nombreUsuario = prefs.getString("nombreUsuario", "");

			// The stored int is turned into a byte through its text form; values outside the byte
			// range throw and end onResume in the catch.
			posicionDistanciaActiva = Byte.parseByte(""+prefs.getInt("posicionDistanciaActivo", 0));
			simboloDistanciaUtiliza = Utilidades.getSimboloDistanciaParametro(Byte.parseByte(""+prefs.getInt("posicionDistanciaActivo",0)));
			tUnidadMarcadorAbajo.setText(simboloDistanciaUtiliza);

			posicionVelocidadActiva = Byte.parseByte(""+prefs.getInt("posicionVelocidadActivo", 0));

			velocidadCruceroLimiteInferiorkmh = prefs.getInt("velocidadCruceroLimiteInferior", 3);
			velocidadCruceroLimiteSuperiorkmh = prefs.getInt("velocidadCruceroLimiteSuperior", 3);

			silencioCambioMarchaVelocidadCrucero = prefs.getBoolean("silencioCambioMarchaVelocidadCrucero", true);
			sonidoCambiosMarcha = prefs.getBoolean("sonidoCambiosMarcha", true);

			tengoPosicionGps=false;

			segundosParados = 0;
			estaParado=false;

			bloqueado = false;
			iconoBloqueado.setVisibility(ImageView.INVISIBLE);
			if (appState.getPreferenciasPublicidad().isBannerEnPrincipalSoloParado())continuarBannerSiPudieran();
			marchaActual=1;
			iconoSeparaMarchas.setVisibility(ImageView.INVISIBLE);
			tMarchaAnterior.setVisibility(TextView.INVISIBLE);
			tMarchaNueva.setText(""+marchaActual);

			if (controlador==null){
				int idVehiculoActivo = prefs.getInt("idVehiculoActivo",-1);
				controlador = new Controlador(this,idVehiculoActivo);

				if (idVehiculoActivo!=-1){
					Toast.makeText(getApplicationContext(), getString( R.string.vehiculoActivado,controlador.ObtenerVehiculo(idVehiculoActivo).getNombre()).toString(), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(), getString( R.string.noVehiculoActivado), Toast.LENGTH_LONG).show();
				}
			}
			// Registers only when there is no observer, so a controller kept since onCreate is not
			// subscribed twice.
			if (controlador.getEstadoActual().countObservers()==0)controlador.getEstadoActual().addObserver(this);

			if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER ) ) { 
				Toast.makeText(this,getString(R.string.gpsDesactivado), Toast.LENGTH_LONG).show();
			}else{
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1, locationListener);
			}

			LinkedList<CategoriaConversador> categorias = controlador.getAppState().getInfoPreview().getVersion().getCategoriasConversador();
			idCategoriasActivadas.clear();
			for (int i=0;i<categorias.size();i++){
				boolean activadaCategoria = prefs.getBoolean("categoria"+ categorias.get(i).getIdCategoria(), categorias.get(i).isActivadaPorDefecto());
				if (activadaCategoria){
					idCategoriasActivadas.add(categorias.get(i).getIdCategoria());
				}
			}

			AlarmasVelocidad = DAOAlarma.ObtenerAlarmasVelocidad();
			AlarmasDuracion = DAOAlarma.ObtenerAlarmasDuracion();
			// A zero update with the fresh alarm lists gives the controller its initial state and,
			// through update(), redraws the dashboard.
			controlador.modificaEstadoActual(0,0,0, activity, AlarmasVelocidad, AlarmasDuracion);
			mute = prefs.getBoolean("mute", false);
			if (mute)iconoMute.setVisibility(ImageView.VISIBLE);
			else iconoMute.setVisibility(ImageView.INVISIBLE);
			conversadorActivado = prefs.getBoolean("conversadorActivado", true);
			intervaloSegundoConversador = prefs.getInt("intervaloSegundoConversador", 300);

			// Mute also turns the conversation off for this session without changing the stored
			// setting.
			if (mute){
				conversadorActivado=false;
			}
			// The timer is started only when the TTS engine exists and is not already speaking.
			if (conversadorActivado&&tareasConversador.isEmpty()&&mTts!=null &&!mTts.isSpeaking()){
				lanzaHiloConversador(intervaloSegundoConversador);
			}

			LinkedList<FuenteRss> listRss = controlador.ObtenerFuentesRss(activity);
			// After a feed change the old RSS phrases are dropped, which empties frasesRss and
			// lets the download below fetch again.
			if (controlador.getAppState().isHaCambiadoRss()){
				controlador.getAppState().setHaCambiadoRss(false);

				infoPreview.getVersion().getFrasesConversador().removeAll(frasesRss);
				frasesRss.clear();
			}
			lanzaHiloDownloadRss(listRss);
			super.showOnResume();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Restores the ad-removal flags saved by saveData before the billing query runs.
	 */
	void loadData() {
		SharedPreferences sp = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		publiQuitadaParaSiempre = sp.getBoolean("publiQuitadaParaSiempre", false);
		publiQuitadaDuranteUnAnio = sp.getBoolean("publiQuitadaDuranteUnAnio", false);
		publiQuitadaDuranteUnMes = sp.getBoolean("publiQuitadaDuranteUnMes", false);


	}

	/**
	 * True if any network reports CONNECTED; no connectivity service or no networks gives false.
	 */
	public boolean isNetworkAvailable(){
		ConnectivityManager connectivity = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED){
						return true;
					}
				} 
			} 
		}
		return false;
	}

	/**
	 * Fetches the current version data from the server once per new session and applies it back on
	 * the UI thread.
	 */
	public class AsyncClassObtieneInfoPreview extends AsyncTask<Void, String ,Void>{

		boolean error=false;
		boolean sesionNueva = false;

		public AsyncClassObtieneInfoPreview(boolean sesionNueva){
			this.sesionNueva = sesionNueva;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void...unused) {
			try{
				ConexionServidor conexionServidor = new ConexionServidor(); 
				SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
				String tokenGuardado = prefs.getString("tokenGuardado", "");
				// The server is asked with the saved token, a locale such as "es_ES", and the last
				// stored position; any failure is ignored and the version already loaded stays.
				infoPreview.setVersion(conexionServidor.getVersionActual(tokenGuardado,Locale.getDefault().getLanguage().toString()+"_"+Locale.getDefault().getCountry().toString(),activity.getApplicationContext(),ultimaLat,ultimaLon));
				appState.setInfoPreview(infoPreview);
			}catch(Exception e){
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try{
				if (!error){
					// Play counts are reloaded because the version may have replaced the category
					// objects that held them.
					cargarVecesReproducidasFrasesConversador();
					infoPreview.setEsPrimeraVez(sesionNueva);
					if (infoPreview.getVersion()!=null){

						// The RSS download is requested through the handler; it is handled after
						// this method returns, by which time handleOnBackButtonObtieneInfoPreview
						// has cleared the task reference the download waits for.
						frasesRss.clear();
						Message msg = new Message();
						msg.what=CODE_LANZA_HILO_DESCARGAR_RSS;
						handlerDescargas.sendMessage(msg);

						appState.setPreferenciasPublicidad(infoPreview.getVersion().getPreferenciasPublicidad());
						compruebaVersionYActuaSiNecesario(infoPreview.getVersion().isHayNuevaVersionPuedeContinuar(),infoPreview.getVersion().isHayNuevaVersionNoPuedeContinuar());
					}
				}
				// Always clears the task reference, even without a version, so RSS downloads are
				// not blocked forever.
				handleOnBackButtonObtieneInfoPreview();
			}catch(Exception e){
			}
		}
	}

}
