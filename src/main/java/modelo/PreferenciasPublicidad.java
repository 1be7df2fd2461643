/*
 * Holds the advertising display choices as a Serializable bean. It records whether a banner shows
 * on the main screen and whether only while stopped, banner and interstitial switches for two
 * separate ad networks, the identifiers for the second network's banner and interstitial, and a
 * number of seconds for the interstitial. The no-argument constructor sets every default. The
 * remaining members are plain getters and setters with no checks, so any value, including a null
 * identifier or negative seconds, is accepted.
 */
package modelo;

import java.io.Serializable;

public class PreferenciasPublicidad implements Serializable{
	boolean bannerEnPrincipal;
	boolean bannerEnPrincipalSoloParado;
	boolean bannerMobclix;
	boolean intersticialMobclix;
	boolean bannerAdmob;
	boolean intersticialAdmob;
	String idAdmobBanner;
	String idAdmobIntersticial;
	int segundosMostrarIntersticial;
	/**
	 * Defaults: both main-screen banner flags on, the first network's banner and interstitial on,
	 * the second network's off with preset identifier strings, and 180 seconds.
	 */
	public PreferenciasPublicidad (){
		bannerEnPrincipal =true;
		bannerEnPrincipalSoloParado =true;
		bannerMobclix = true;
		intersticialMobclix =true;
		bannerAdmob = false;
		intersticialAdmob = false;
		idAdmobBanner = "YOUR_ADMOB_BANNER_ID";
		idAdmobIntersticial="YOUR_ADMOB_INTERSTITIAL_ID";
		segundosMostrarIntersticial = 180;
	}
	public boolean isBannerMobclix() {
		return bannerMobclix;
	}
	public void setBannerMobclix(boolean bannerMobclix) {
		this.bannerMobclix = bannerMobclix;
	}
	public boolean isIntersticialMobclix() {
		return intersticialMobclix;
	}
	public void setIntersticialMobclix(boolean intersticialMobclix) {
		this.intersticialMobclix = intersticialMobclix;
	}
	public boolean isBannerAdmob() {
		return bannerAdmob;
	}
	public void setBannerAdmob(boolean bannerAdmob) {
		this.bannerAdmob = bannerAdmob;
	}
	public boolean isIntersticialAdmob() {
		return intersticialAdmob;
	}
	public void setIntersticialAdmob(boolean intersticialAdmob) {
		this.intersticialAdmob = intersticialAdmob;
	}
	public int getSegundosMostrarIntersticial() {
		return segundosMostrarIntersticial;
	}
	public void setSegundosMostrarIntersticial(int segundosMostrarIntersticial) {
		this.segundosMostrarIntersticial = segundosMostrarIntersticial;
	}
	public String getIdAdmobBanner() {
		return idAdmobBanner;
	}
	public void setIdAdmobBanner(String idAdmobBanner) {
		this.idAdmobBanner = idAdmobBanner;
	}
	public String getIdAdmobIntersticial() {
		return idAdmobIntersticial;
	}
	public void setIdAdmobIntersticial(String idAdmobIntersticial) {
		this.idAdmobIntersticial = idAdmobIntersticial;
	}
	public boolean isBannerEnPrincipal() {
		return bannerEnPrincipal;
	}
	public void setBannerEnPrincipal(boolean bannerEnPrincipal) {
		this.bannerEnPrincipal = bannerEnPrincipal;
	}
	public boolean isBannerEnPrincipalSoloParado() {
		return bannerEnPrincipalSoloParado;
	}
	public void setBannerEnPrincipalSoloParado(boolean bannerEnPrincipalSoloParado) {
		this.bannerEnPrincipalSoloParado = bannerEnPrincipalSoloParado;
	}
}
