/*
 * Application-wide state shared by all activities: the current screen name, the seconds counter
 * that paces interstitials, the session flag, the preview data and the ad settings. Ad settings
 * are read lazily from the "MisPreferencias" shared preferences on first access and written back
 * whenever they are replaced. This keeps the stored keys and the object in memory in step.
 */
package com.zalrilix.aroecar;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import modelo.InfoPreview;
import modelo.Modelo;
import modelo.PreferenciasPublicidad;

public class MyApp extends Application
{
	private Modelo modelo;
	/**
	 * Seconds of visible time. FragmentActivityPadre.showOnPause adds to it, and it is reset to 0
	 * when an interstitial is chosen.
	 */
	private long segundoDeAplicacion=0;
	/**
	 * Name of the screen now in the foreground, or empty when none is.
	 */
	private String localNameActivityActual="";
	/**
	 * Null until the first getPreferenciasPublicidad call, which loads it.
	 */
	private PreferenciasPublicidad preferenciasPublicidad=null;
	/**
	 * Starts true in each new process. FragmentActivityPadre.onCreate uses it to decide whether a
	 * recreated screen restarts at AroeCarActivity.
	 */
	boolean sesionNueva=true;
	private InfoPreview infoPreview;
	int posicionConsumoActivo=0;


	PantallaMenu activityPasarFragmentPantallaMenu;
	boolean haCambiadoRss=false;

	public Modelo getModelo()
	{
		return modelo;
	}


	public void setModelo(Modelo modelo)
	{
		this.modelo = modelo;
	}


	public long getSegundoDeAplicacion()
	{
		return segundoDeAplicacion;
	}


	public void setSegundoDeAplicacion(long segundoDeAplicacion)
	{
		this.segundoDeAplicacion = segundoDeAplicacion;
	}


	public String getLocalNameActivityActual()
	{
		return localNameActivityActual;
	}


	public void setLocalNameActivityActual(String localNameActivityActual)
	{
		this.localNameActivityActual = localNameActivityActual;
	}


	/**
	 * Built once from shared preferences and then cached. If a key is missing, Mobclix banner and
	 * interstitial are on, AdMob is off, and interstitials need 180 seconds.
	 */
	public PreferenciasPublicidad getPreferenciasPublicidad()
	{
		if(preferenciasPublicidad==null)
		{
			preferenciasPublicidad= new PreferenciasPublicidad();

			SharedPreferences prefs = this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			
			preferenciasPublicidad.setBannerMobclix(prefs.getBoolean("bannerMobclix", true));
			preferenciasPublicidad.setIntersticialMobclix(prefs.getBoolean("intersticialMobclix", true));
			preferenciasPublicidad.setBannerAdmob(prefs.getBoolean("bannerAdmob", false));
			preferenciasPublicidad.setIntersticialAdmob(prefs.getBoolean("intersticialAdmob", false));
			preferenciasPublicidad.setIdAdmobBanner(prefs.getString("idAdmobBanner", "YOUR_ADMOB_BANNER_ID"));
			preferenciasPublicidad.setIdAdmobIntersticial(prefs.getString("idAdmobIntersticial", "YOUR_ADMOB_INTERSTITIAL_ID"));
			preferenciasPublicidad.setSegundosMostrarIntersticial(prefs.getInt("segundosMostrarIntersticial", 180));
			preferenciasPublicidad.setBannerEnPrincipal(prefs.getBoolean("bannerEnPrincipal", true));
			preferenciasPublicidad.setBannerEnPrincipalSoloParado(prefs.getBoolean("bannerEnPrincipalSoloParado", true));


		}
		return preferenciasPublicidad;
	}


	/**
	 * Replaces the cached settings and saves every field under the same keys that
	 * getPreferenciasPublicidad reads. commit writes them synchronously before returning.
	 */
	public void setPreferenciasPublicidad(PreferenciasPublicidad preferenciasPublicidad)
	{
		this.preferenciasPublicidad = preferenciasPublicidad;
		
		SharedPreferences prefs = this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("bannerMobclix", preferenciasPublicidad.isBannerMobclix());
		editor.putBoolean("intersticialMobclix", preferenciasPublicidad.isIntersticialMobclix());
		editor.putBoolean("bannerAdmob", preferenciasPublicidad.isBannerAdmob());
		editor.putBoolean("intersticialAdmob", preferenciasPublicidad.isIntersticialAdmob());
		editor.putString("idAdmobBanner", preferenciasPublicidad.getIdAdmobBanner());
		editor.putString("idAdmobIntersticial", preferenciasPublicidad.getIdAdmobIntersticial());
		editor.putInt("segundosMostrarIntersticial", preferenciasPublicidad.getSegundosMostrarIntersticial());
		editor.putBoolean("bannerEnPrincipal", preferenciasPublicidad.isBannerEnPrincipal());
		editor.putBoolean("bannerEnPrincipalSoloParado", preferenciasPublicidad.isBannerEnPrincipalSoloParado());
		editor.commit();
		
	}


	public boolean isSesionNueva()
	{
		return sesionNueva;
	}


	public void setSesionNueva(boolean sesionNueva)
	{
		this.sesionNueva = sesionNueva;
	}


	public InfoPreview getInfoPreview()
	{
		return infoPreview;
	}


	public void setInfoPreview(InfoPreview infoPreview)
	{
		this.infoPreview = infoPreview;
	}


	public int getPosicionConsumoActivo()
	{
		return posicionConsumoActivo;
	}


	public void setPosicionConsumoActivo(int posicionConsumoActivo)
	{
		this. posicionConsumoActivo = posicionConsumoActivo;
	}


	public PantallaMenu getActivityPasarFragmentPantallaMenu()
	{
		return activityPasarFragmentPantallaMenu;
	}


	public void setActivityPasarFragmentPantallaMenu(PantallaMenu activityPasarFragmentPantallaMenu)
	{
		this.activityPasarFragmentPantallaMenu = activityPasarFragmentPantallaMenu;
	}


	public boolean isHaCambiadoRss()
	{
		return haCambiadoRss;
	}


	public void setHaCambiadoRss(boolean haCambiadoRss)
	{
		this.haCambiadoRss = haCambiadoRss;
	}

}
