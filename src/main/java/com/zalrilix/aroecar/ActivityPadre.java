package com.zalrilix.aroecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.GregorianCalendar;

import modelo.DaoFicheroInfoPreview;
import modelo.InfoPreview;

/**
 * Actividad base que gestiona la publicidad (banners e intersticiales).
 */
public abstract class ActivityPadre extends Activity implements  MobclixFullScreenAdViewListener, 
MobclixAdViewListener, com.google.ads.AdListener {

	
	MyApp appState;
	public static int DIALOG_LOGIN= 63;
	MobclixFullScreenAdView fsAdView;
	private static String TAG = "MobclixAdvertisingView";
	MobclixMMABannerXLAdView bannerMobclix;
	private AdView bannerAdmob;
	private InterstitialAd interstitialAdmob;
	LinearLayout layoutPublicidadHueco;
	static boolean puedeExpandir = true;
	boolean haMostradoIntersticial=false;
	GregorianCalendar fechaOnResume;
	boolean estabaVisibleHueco=false;
	
	protected boolean _active = true;
	protected int _splashTime = 2000; // time to display the splash screen in ms
	
	
	/**
     * Prepara el hueco de publicidad y carga el banner que corresponda.
     */
    public void showOnCreate(View app) {
    	// appState is set here, in showOnResume, and in onCreate only when the activity is
    	// recreated. showOnPause, onSaveInstanceState and showOnDestroy use it without setting it.
    	appState = ((MyApp) getApplicationContext());
    	// The passed view must contain R.id.layoutPublicidadHueco, because the slot is used below
    	// without a null check.
    	layoutPublicidadHueco = (LinearLayout) app.findViewById(R.id.layoutPublicidadHueco);
    	
    	//Banner de mobclix
    	if(appState.getPreferenciasPublicidad().isBannerMobclix() && estaPantallaPuedeBanner() && isPublicidadActivada()){ 
			//Infla la vista del hueco de publicidad.
			LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View vi = li.inflate(R.layout.view_part_hueco_publicidad, null);
	        layoutPublicidadHueco.addView(vi);
	        layoutPublicidadHueco.setVisibility(View.VISIBLE);
    		bannerMobclix = (MobclixMMABannerXLAdView) vi.findViewById(R.id.advertising_banner_view);
    	    if (bannerMobclix != null) {
    	    	// The Mobclix banner starts hidden. onSuccessfulLoad shows it and onFailedLoad
    	    	// hides it again. If both banner flags are set, only Mobclix is used, since Admob
    	    	// is the else branch.
    	    	bannerMobclix.setVisibility(View.GONE);
    	    	bannerMobclix.addMobclixAdViewListener(this);
    	        bannerMobclix.getAd();
    	    }
    	}else //Banner de Admob
    	if(appState.getPreferenciasPublicidad().isBannerAdmob() && estaPantallaPuedeBanner() && isPublicidadActivada()){ 
    	    // Create the adView
    	    bannerAdmob = new AdView(this, AdSize.BANNER,  appState.getPreferenciasPublicidad().getIdAdmobBanner());

    	 // Add the adView to it
    	    layoutPublicidadHueco.removeAllViews();
    	    // The slot is cleared first so that it holds only the Admob banner.
    	    layoutPublicidadHueco.addView(bannerAdmob);
    	    layoutPublicidadHueco.setVisibility(View.VISIBLE);
    	

    	    // Initiate a generic request to load it with an ad
    	    AdRequest adRequest = new AdRequest();
    	    bannerAdmob.loadAd(adRequest);
    	}
    }

    /**
     * Al recrear la actividad restaura la informacion de las pantallas de subida
     * o vuelve a la pantalla inicial si la sesion es nueva.
     */
    @Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
    	// A non-null bundle means the activity is being recreated. The upload screens reload their
    	// InfoPreview from the file written in onSaveInstanceState.
    	if (icicle != null) {
	    	appState = ((MyApp) getApplicationContext());
	    	
	        if(getLocalClassName().equalsIgnoreCase("PantallaInsertarArticulo")
	          	|| getLocalClassName().equalsIgnoreCase("PantallaInsertarIdea")){  //si es activity de subir
	        		  DaoFicheroInfoPreview fichero = new DaoFicheroInfoPreview();
	        		  InfoPreview info = fichero.leerInfoPreview(getApplicationContext());
	        		  appState.setInfoPreview(info); 
	          }
	        
            if(getLocalClassName().equalsIgnoreCase("PantallaInsertarArticulo")
                    || getLocalClassName().equalsIgnoreCase("PantallaInsertarIdea")){  //si es activity de subir
                    	// Upload screens mark the session as not new, so they are not redirected
                    	// to the start screen.
                    	appState.setSesionNueva(false);
                }else{ //si no es de subir coge el lastActivity

					     // On any other recreated screen, a new session restarts at
					     // AroeCarActivity with CLEAR_TOP, which drops the activities above it.
					     if(appState.isSesionNueva() ){
							    //Construye la actividad.
				                Intent intent = new Intent(this, AroeCarActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				                Bundle bundle = new Bundle();
				                intent.putExtras(bundle);
				                startActivity(intent);
				            }
                }
    	
    	}

    }
    
    @Override
	protected void onSaveInstanceState(Bundle icicle) {
	    super.onSaveInstanceState(icicle);
	    // Upload screens save their InfoPreview here, and onCreate reads it back on recreation.
	    if(getLocalClassName().equalsIgnoreCase("PantallaInsertarArticulo")
    			|| getLocalClassName().equalsIgnoreCase("PantallaInsertarIdea")){  //si es activity de subir
    		  	DaoFicheroInfoPreview fichero = new DaoFicheroInfoPreview();
    		  	fichero.escribirInfoPreview(appState.getInfoPreview(), getApplicationContext());
    	  }
	}
    
    /**
     * Muestra el intersticial si toca y reanuda el banner.
     */
    public void showOnResume() {
    	 try{
    		_active = true;
    		appState = ((MyApp) getApplicationContext());
    		appState.setLocalNameActivityActual(this.getLocalClassName());
    		 // This marks the start of the visible period. showOnPause subtracts it, so
    		 // showOnResume must run before showOnPause.
    		 fechaOnResume = new GregorianCalendar();
    		// Mobclix is checked first, and Admob only if Mobclix declines. A check that returns
    		// true resets the application seconds to 0.
    		if(mostrarIntersticialMobclix()){
  		    	  // This flag stops showOnPause from adding this visible period to the counter
  		    	  // that was just reset.
  		    	  haMostradoIntersticial=true;
    			fsAdView = new MobclixFullScreenAdView(this);
    			fsAdView.addMobclixAdViewListener(this);
    			fsAdView.requestAd();
    		}else if(mostrarIntersticialAdmob(this,appState)){
    			// create interstitial ad view
	        	interstitialAdmob = new InterstitialAd(this, appState.getPreferenciasPublicidad().getIdAdmobIntersticial());
	        	// request a new ad
	        	AdRequest adRequest = new AdRequest();
	        	interstitialAdmob.loadAd(adRequest);
	        	// onReceiveAd shows the ad only when it is this interstitial instance.
	        	interstitialAdmob.setAdListener(this);
    		}
    		
    		//Banner que se supone que tenia que estar activo (banner de abajo)
    	    continuarBannerSiPudieran();
    	 }catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "Error inesperado, por favor vuelva atras e intentelo de nuevo", Toast.LENGTH_LONG).show();
    		
    	}
    }
    
    /**
     * Acumula el tiempo que ha estado visible la pantalla y oculta el banner.
     */
    public void showOnPause() {
    	appState.setLocalNameActivityActual("");
    	if(!haMostradoIntersticial){
	    	GregorianCalendar fechaActual = new GregorianCalendar();
			// Halla la diferencia en segundos
			long diferenciaSegundos = (fechaActual.getTimeInMillis()-fechaOnResume.getTimeInMillis())/1000;
			appState.setSegundoDeAplicacion(appState.getSegundoDeAplicacion()+diferenciaSegundos);
    	}
		  // The flag is cleared so the next visible period counts again.
		  haMostradoIntersticial=false;
		  pararBannerSiEstuvieran();

    }
    
    public void pararBannerSiEstuvieran(){
    	// Clearing _active ends the restore thread's wait loop early.
    	_active = false;
    	if(layoutPublicidadHueco!=null && layoutPublicidadHueco.getVisibility()==View.VISIBLE ){
    		// The flag is not cleared here, so every later resume schedules the slot to be shown
    		// again.
    		estabaVisibleHueco = true;
    		layoutPublicidadHueco.setVisibility(View.GONE);
    	}
    }
    
    public void continuarBannerSiPudieran(){
    	//Banner que se supone que tenia que estar activo (banner de abajo)
   	    if(estabaVisibleHueco && isPublicidadActivada()){
   	    	_active = true;
   	    	try{
		   	    	Thread splashTread = new Thread() {
		 		        @Override
		 		        public void run() {
		 		            try {
		 		                int waited = 0;
		 		                // The loop waits up to _splashTime in 100 ms steps, which is 20
		 		                // steps for 2000. Message 10 is sent only if no pause or new movement
		 		                // (pararBannerSiEstuvieran) ended the wait.
		 		                while(_active && (waited < _splashTime)) {
		 		                    sleep(100);
		 		                    if(_active) {
		 		                        waited += 100;
		 		                    }
		 		                }
		 		                Message msg10= new Message();
		        				msg10.what = 10;
		        				// The handler was created on the activity's thread, so the view
		        				// change in handleMessage runs there and not on this thread.
		        				if(_active) handlerDescargas.sendMessage(msg10);
		 		            } catch(InterruptedException e) {
		 		                // do nothing
		 		            }
		 		        }
		 		    };
		 		   splashTread.start();
   	    	}catch(Exception e){};
	    }
    }
    
    /**
	  * Vuelve a mostrar el hueco de publicidad al recibir el mensaje 10.
	  */
	private Handler handlerDescargas = new Handler() {
	
			public void handleMessage(Message msg) {
	
				if (msg.what == 10) {
					try {
						if(layoutPublicidadHueco!=null){
							layoutPublicidadHueco.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
				}
	
			}
		};
		
		public boolean isPublicidadActivada(){
			SharedPreferences sp = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
			boolean publiQuitadaParaSiempre = sp.getBoolean("publiQuitadaParaSiempre",false);
			boolean publiQuitadaDuranteUnAnio = sp.getBoolean("publiQuitadaDuranteUnAnio",false);
			boolean publiQuitadaDuranteUnMes = sp.getBoolean("publiQuitadaDuranteUnMes",false);
			// Any one of the three flags removes ads. Missing preferences default to false, which
			// means ads stay on.
			return !(publiQuitadaParaSiempre || publiQuitadaDuranteUnAnio || publiQuitadaDuranteUnMes);  
		}
    
    public boolean mostrarIntersticialMobclix(){
    	if(isPublicidadActivada() && !getLocalClassName().equalsIgnoreCase("asdf") 
                && haPasadoTiempoSuficiente(appState.getPreferenciasPublicidad().getSegundosMostrarIntersticial(), appState) && appState.getPreferenciasPublicidad().isIntersticialMobclix()){
    		// This has a side effect: the counter is reset only when an interstitial will be
    		// requested.
    		appState.setSegundoDeAplicacion(0);//para que se pause el tiempo
    		return true;
    	}
    	return false;
    }
    
    /**
     * The appState parameter shadows the field, and the activity argument supplies the class name.
     */
    public boolean mostrarIntersticialAdmob(final Activity activity,final MyApp appState){
    	if(isPublicidadActivada() && !activity.getLocalClassName().equalsIgnoreCase("asdf") 
                && haPasadoTiempoSuficiente(appState.getPreferenciasPublicidad().getSegundosMostrarIntersticial(), appState) && appState.getPreferenciasPublicidad().isIntersticialAdmob()){
    		appState.setSegundoDeAplicacion(0);//para que se pause el tiempo
    		return true;
    	}
    	
    	return false;
    }
    
    public boolean estaPantallaPuedeBanner(){
    	// AroeCarActivity gets a banner only when isBannerEnPrincipal is true. Every other screen
    	// may get one.
    	if(getLocalClassName().equalsIgnoreCase("AroeCarActivity") && !appState.getPreferenciasPublicidad().isBannerEnPrincipal()){
    		return false;
    	}
    	return true;
    }

    /**
     * Libera el banner de Admob y quita el listener del banner de Mobclix.
     */
    public void showOnDestroy() {
    	try{
    		if(bannerAdmob!=null){
    			bannerAdmob.destroy();
    		}
    		if(appState.getPreferenciasPublicidad().isBannerMobclix() && bannerMobclix!=null){
    			bannerMobclix.removeMobclixAdViewListener(this);
    		}
    	}catch(Exception e){
    		
    	}

    }
    
    
    /**
     * Ha pasado bastante tiempo desde que no se visualiza la pantalla.
     */
    public static boolean haPasadoTiempoSuficiente(int segundoQueDebenDeHaberPasado, MyApp appState){
    	// The comparison is strict. With a threshold of 60, 60 accumulated seconds is not enough
    	// but 61 is.
    	return appState.getSegundoDeAplicacion()>segundoQueDebenDeHaberPasado;
    }

    
    //--publicidad mobclix-------
    
    public String keywords() {
		return "demo,mobclix";
	};

	/**
	 * Query information for Mobclix full screen ads.
	 * 
	 * @return search query.
	 */
	public String query() {
		return "query";
	};

	@Override
	public void onDismissAd(MobclixFullScreenAdView arg0) {
		
	}

	@Override
	public void onFailedLoad(MobclixFullScreenAdView arg0, int arg1) {
		
	}

	@Override
	public void onFinishLoad(MobclixFullScreenAdView ad) {
		
		// The ad is displayed unless the current screen is PantallaPrincipal. After a pause the
		// name is "", which also passes.
		if(!appState.getLocalNameActivityActual().equalsIgnoreCase("PantallaPrincipal") ){
			fsAdView.displayRequestedAd();
		}
	}

	@Override
	public void onPresentAd(MobclixFullScreenAdView arg0) {
		
		
	}

	////-------- banner mobclix listener-------
	
	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		view.setVisibility(View.VISIBLE);
	}
	
	public void onFailedLoad(MobclixAdView view, int errorCode) {
		view.setVisibility(View.GONE);	
	}
	
	/**
	 * Fires when the user clicks on an ad.
	 */
	@Override
	public void onAdClick(MobclixAdView adView) {
		
	}

	/*
	 * Not used.
	 */
	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView, String string) {
		
	}


	/*
	 * Not used.
	 */
	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode) {
	    return false;
	}
	
	
	//-------Listener de admob---------
	@Override
	public void onDismissScreen(Ad arg0) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

		
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		
	}

	@Override
	public void onPresentScreen(Ad arg0) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
	    if(Utilidades.verMensajesLog)Log.d("OK", "Received ad");
	    // The same listener serves the Admob banner and the interstitial, but only the
	    // interstitial needs an explicit show.
	    if(ad == interstitialAdmob) {
	    	
	    	interstitialAdmob.show();
	    }
	}
	
	
	


    
    
}
