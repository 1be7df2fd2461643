/*
 * Base activity that shows ads on its subclasses' screens and paces full-screen ads by the time
 * the user spends in the app. Subclasses call showOnCreate with their root view, then
 * showOnResume, showOnPause and showOnDestroy from the matching lifecycle callbacks; showOnResume
 * must run before showOnPause, which reads the start time it records. Each pause adds the visible
 * seconds to a counter in MyApp, and a resume may request a Mobclix or AdMob interstitial once
 * that counter passes the configured threshold. A pause hides the banner slot, and the next resume
 * shows it again about two seconds later through a background thread and a Handler. onCreate and
 * onSaveInstanceState also save and restore preview data for two insert screens.
 */
package com.zalrilix.aroecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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

public abstract class FragmentActivityPadre extends FragmentActivity implements MobclixFullScreenAdViewListener, MobclixAdViewListener, AdListener
{
	/**
	 * Shared application state. It is set in showOnCreate, in showOnResume and in onCreate when
	 * restoring, and it must be set before showOnPause or onSaveInstanceState use it.
	 */
	MyApp appState;
	static boolean puedeExpandir = true;
	public static int DIALOG_LOGIN = 63;

	private static String TAG = "MobclixAdvertisingView";
	MobclixFullScreenAdView fsAdView;
	MobclixMMABannerXLAdView bannerMobclix;
	private AdView bannerAdmob;
	private InterstitialAd interstitialAdmob;
	/**
	 * Start of the current visible interval. showOnResume sets it and showOnPause reads it.
	 */
	GregorianCalendar fechaOnResume;
	/**
	 * Set only when a Mobclix interstitial is requested, so the pause that the full-screen ad
	 * causes adds no time to the counter. showOnPause then resets it.
	 */
	boolean haMostradoIntersticial=false;


	LinearLayout layoutPublicidadHueco;
	/**
	 * Set when a pause hides a visible slot. No code here clears it, so every later resume with
	 * ads enabled shows the slot again.
	 */
	boolean estabaVisibleHueco=false;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity. Message
	 * 10 is therefore handled on the UI thread, where the view may be changed.
	 */
	private Handler handlerDescargas = new Handler()
	{@Override
	public void handleMessage(Message msg)
	{
		if(msg.what == 10)
		{
			try
			{
				if(layoutPublicidadHueco!=null)
					layoutPublicidadHueco.setVisibility(LinearLayout.VISIBLE);
			}
			catch (Exception e)
			{

			}

		}
	}
	};

	/**
	 * True between resume and pause. The waiting thread in continuarBannerSiPudieran polls it to
	 * know when to stop.
	 */
	protected boolean _active = true;
	protected int _splashTime = 2000; // ms to wait before showing the ad slot again

	/**
	 * Adds at most one banner to the slot. Mobclix is checked first and AdMob only if it is off,
	 * and both need ads enabled and a screen that allows banners. The caller's layout must contain
	 * layoutPublicidadHueco.
	 */
	public void showOnCreate(View app)
	{
		appState = ((MyApp)getApplicationContext());

		layoutPublicidadHueco=(LinearLayout)app.findViewById(R.id.layoutPublicidadHueco);
		if( (appState.getPreferenciasPublicidad().isBannerMobclix() && estaPantallaPuedeBanner() && isPublicidadActivada()))
		{
			View vi = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_part_hueco_publicidad,null);
			layoutPublicidadHueco.addView(vi);
			layoutPublicidadHueco.setVisibility(LinearLayout.VISIBLE);
			// Find our banner ad view.
			bannerMobclix = (MobclixMMABannerXLAdView)vi.findViewById(R.id.advertising_banner_view);
			if(bannerMobclix!=null){
				// Stays hidden until onSuccessfulLoad makes it visible, or stays hidden after
				// onFailedLoad.
				bannerMobclix.setVisibility(MobclixMMABannerXLAdView.GONE);
				bannerMobclix.addMobclixAdViewListener(this);
				bannerMobclix.getAd();
			}
		}
		else if( (appState.getPreferenciasPublicidad().isBannerAdmob() && estaPantallaPuedeBanner() && isPublicidadActivada()))
		{
			bannerAdmob = new AdView(this, AdSize.BANNER, appState.getPreferenciasPublicidad().getIdAdmobBanner());
			// Clears the slot so only the new AdMob banner is shown in it.
			layoutPublicidadHueco.removeAllViews();
			layoutPublicidadHueco.addView(bannerAdmob);
			layoutPublicidadHueco.setVisibility(LinearLayout.VISIBLE);
			AdRequest adRequest = new AdRequest();
			bannerAdmob.loadAd(adRequest);
		}

	}

	/**
	 * Runs this logic only when the activity is recreated from saved state. The two insert screens
	 * get back their preview from the file that onSaveInstanceState wrote.
	 */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		if (icicle != null)
		{
			appState = ((MyApp)getApplicationContext());

			if(getLocalClassName().equalsIgnoreCase("PantallaInsertarArticulo") || getLocalClassName().equalsIgnoreCase("PantallaInsertarIdea"))
			{
				DaoFicheroInfoPreview fichero = new DaoFicheroInfoPreview();
				InfoPreview info = fichero.leerInfoPreview(getApplicationContext());
				appState.setInfoPreview(info);
			}
			// Any other screen, while MyApp's session flag is still at its initial true, restarts
			// AroeCarActivity and clears the back stack above it.
			if(getLocalClassName().equalsIgnoreCase("PantallaInsertarArticulo") || getLocalClassName().equalsIgnoreCase("PantallaInsertarIdea"))
			{
				appState.setSesionNueva(false);
			}
			else if(appState.isSesionNueva())
			{
				Intent intent = new Intent(this, AroeCarActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
			}


		}
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle)
	{
		super.onSaveInstanceState(icicle);

		// Writes the preview to a file so onCreate can reload it after recreation.
		if(getLocalClassName().equalsIgnoreCase("PantallaInsertarArticulo") || getLocalClassName().equalsIgnoreCase("PantallaInsertarIdea"))
		{
			DaoFicheroInfoPreview fichero = new DaoFicheroInfoPreview();
			fichero.escribirInfoPreview(appState.getInfoPreview(), getApplicationContext());
		}		
	}

	/**
	 * The interstitial checks run in order, Mobclix before AdMob. A check that returns true also
	 * resets the seconds counter to 0. Any exception is printed and shown to the user as a toast.
	 */
	public void showOnResume()
	{
		try
		{
			_active = true;

			appState = ((MyApp)getApplicationContext());
			appState.setLocalNameActivityActual(getLocalClassName());

			fechaOnResume= new GregorianCalendar();

			if(mostrarIntersticialMobclix())
			{
				haMostradoIntersticial=true;

				fsAdView = new MobclixFullScreenAdView(this);
				fsAdView.addMobclixAdViewListener(this);
				fsAdView.requestAd();
			}
			else if(mostrarIntersticialAdmob(this, appState))
			{
				interstitialAdmob = new InterstitialAd(this, appState.getPreferenciasPublicidad().getIdAdmobIntersticial());
				AdRequest adRequest = new AdRequest();
				interstitialAdmob.loadAd(adRequest);
				// The ad appears from onReceiveAd once it has loaded.
				interstitialAdmob.setAdListener(this);
			}
			// Shows the banner slot again if a pause hid it.
			continuarBannerSiPudieran();

		}
		catch(Exception e)
		{
			e.printStackTrace();

			Toast.makeText(getBaseContext(), "Error inesperado, por favor vuelva atras e intentelo de nuevo", Toast.LENGTH_LONG).show();
		}
	}
	public void showOnPause()
	{
		// The empty name means no screen is in the foreground.
		appState.setLocalNameActivityActual("");

		if(!haMostradoIntersticial)
		{
			GregorianCalendar fechaActual= new GregorianCalendar();

			// Integer division drops the milliseconds. For example, resuming at 0 ms and pausing
			// at 7900 ms adds 7 seconds.
			long diferenciaSegundos=(fechaActual.getTimeInMillis()-fechaOnResume.getTimeInMillis())/1000;

			appState.setSegundoDeAplicacion(appState.getSegundoDeAplicacion()+diferenciaSegundos);
		}
		haMostradoIntersticial=false;

		pararBannerSiEstuvieran();
	}

	public void pararBannerSiEstuvieran()
	{
		// Clearing this first makes any pending thread from continuarBannerSiPudieran quit without
		// sending its message.
		_active = false;

		if(layoutPublicidadHueco!=null && layoutPublicidadHueco.getVisibility()==LinearLayout.VISIBLE)
		{
			estabaVisibleHueco=true;
			layoutPublicidadHueco.setVisibility(LinearLayout.GONE);
		}

	}
	/**
	 * Acts only on a slot that an earlier pause hid. A thread waits _splashTime milliseconds, then
	 * asks the Handler to make the slot visible.
	 */
	public void continuarBannerSiPudieran()
	{
		if(estabaVisibleHueco && isPublicidadActivada())
		{
			try
			{
				Thread splashTread = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							int waited = 0;
							// The loop ends after 20 sleeps of 100 ms (2000 ms), or as soon as
							// _active turns false. The message is sent only in the first case.
							while(_active && (waited < _splashTime))
							{
								sleep(100);
								if(_active)
								{
									waited += 100;
								}
							}

							Message msg10 = new Message();
							msg10.what=10;	
							// Checked again because a pause during the last sleep must stop the
							// slot from reappearing.
							if(_active) handlerDescargas.sendMessage(msg10);// le meto al padre


						}
						catch(InterruptedException e)
						{

						}

					}
				};
				splashTread.start();
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Ads are on unless any of the three removal flags is true. Missing keys default to false, so
	 * ads are on by default.
	 */
	public boolean isPublicidadActivada()
	{
		SharedPreferences sp = this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

		boolean publiQuitadaParaSiempre=sp.getBoolean("publiQuitadaParaSiempre", false);
		boolean publiQuitadaDuranteUnAnio=sp.getBoolean("publiQuitadaDuranteUnAnio", false);
		boolean publiQuitadaDuranteUnMes=sp.getBoolean("publiQuitadaDuranteUnMes", false);

		return !publiQuitadaParaSiempre && !publiQuitadaDuranteUnAnio && !publiQuitadaDuranteUnMes;
	}

	/**
	 * A match has a side effect: it resets the seconds counter, so the next interstitial needs a
	 * full threshold again.
	 */
	public boolean mostrarIntersticialMobclix()
	{
		if(isPublicidadActivada() && !getLocalClassName().equalsIgnoreCase("asdf") && haPasadoTiempoSuficiente(appState.getPreferenciasPublicidad().getSegundosMostrarIntersticial(), appState) && appState.getPreferenciasPublicidad().isIntersticialMobclix())
		{
			appState.setSegundoDeAplicacion(0);
			return true;
		}
		else
			return false;
	}

	/**
	 * Same test as the Mobclix one, but checks the AdMob interstitial flag and uses the activity
	 * and state passed in. showOnResume calls it only when the Mobclix check fails.
	 */
	public boolean mostrarIntersticialAdmob(Activity activity, MyApp appState)
	{
		if(isPublicidadActivada() && !activity.getLocalClassName().equalsIgnoreCase("asdf") && haPasadoTiempoSuficiente(appState.getPreferenciasPublicidad().getSegundosMostrarIntersticial(), appState) && appState.getPreferenciasPublicidad().isIntersticialAdmob())
		{
			appState.setSegundoDeAplicacion(0);
			return true;
		}
		else
			return false;
	}

	/**
	 * Every screen except AroeCarActivity may show a banner. AroeCarActivity may show one only
	 * when bannerEnPrincipal is set.
	 */
	public boolean estaPantallaPuedeBanner()
	{
		if(!getLocalClassName().equalsIgnoreCase("AroeCarActivity") || (getLocalClassName().equalsIgnoreCase("AroeCarActivity") && appState.getPreferenciasPublicidad().isBannerEnPrincipal()))
			return true;
		else
			return false;
	}

	/**
	 * Frees the AdMob banner and detaches the Mobclix listener. Exceptions are ignored.
	 */
	public void showOnDestroy()
	{
		try
		{
			if(bannerAdmob!=null)
				bannerAdmob.destroy();
			if(appState.getPreferenciasPublicidad().isBannerMobclix() && bannerMobclix!=null)
				bannerMobclix.removeMobclixAdViewListener(this);

		} catch (Exception e) {

		}

	}


	/**
	 * The comparison is strict. With a threshold of 180, the result is false at 180 seconds and
	 * true at 181.
	 */
	public static boolean haPasadoTiempoSuficiente(int segundoQueDebenDeHaberPasado, MyApp appState)
	{
		if(appState.getSegundoDeAplicacion()>segundoQueDebenDeHaberPasado)
			return true;
		else
			return false;
	}



	/*******************************************************************************************************************************/
	/**********************************************PUBLICIDAD**********************************************************************************/
	/*******************************************************************************************/
	@Override
	public String keywords() { return "demo,mobclix"; }

	@Override
	public String query() { return "query"; }

	@Override
	public void onDismissAd(MobclixFullScreenAdView adview)
	{
	}

	@Override
	public void onFailedLoad(MobclixFullScreenAdView adview, int errorCode)
	{
	}

	@Override
	public void onFinishLoad(MobclixFullScreenAdView adview)
	{
		// The loaded interstitial is not shown while the current screen is PantallaPrincipal.
		if(!appState.getLocalNameActivityActual().equalsIgnoreCase("PantallaPrincipal"))
		{
			fsAdView.displayRequestedAd();
		}
	}
	@Override
	public void onPresentAd(MobclixFullScreenAdView adview) {
	}

	/**********************************************************************/	                            


	/********************   publicidad BANNER ***************************/

	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		// Reveals the banner that showOnCreate left hidden.
		view.setVisibility(MobclixMMABannerXLAdView.VISIBLE);

	}

	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode) {
		view.setVisibility(MobclixMMABannerXLAdView.GONE);
	}
	@Override
	public void onAdClick(MobclixAdView adView)
	{
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView, String string) {

	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode) {
		return false;
	}



	/****************************************************************************************************************************************/
	/************************************************publicidad intersticial de Admob*************************************************************************/
	/*****************************************************************************************************************************************/
	@Override
	public void onDismissScreen(Ad ad) {

	}
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {

	}
	@Override
	public void onLeaveApplication(Ad ad) {

	}
	@Override
	public void onPresentScreen(Ad ad) {

	}
	@Override
	public void onReceiveAd(Ad ad)
	{
		if(Utilidades.verMensajesLog)
			Log.d("OK", "Received ad");

		// Only the current AdMob interstitial is shown. Any other ad reaching this listener is
		// ignored.
		if (ad == interstitialAdmob)
		{
			interstitialAdmob.show();
		}
	}
}
