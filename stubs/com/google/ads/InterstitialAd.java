// Sustituto del SDK de Admob (com.google.ads): el intersticial. No sirve ningun anuncio.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private AdListener listener;

	public InterstitialAd(Activity actividad, String idAnuncio) {
	}

	/**
	 * No hay anuncio: el fallo llega despues, en el hilo principal, al listener puesto entonces
	 * (la app lo pone justo tras loadAd).
	 */
	public void loadAd(AdRequest peticion) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Nunca hay anuncio cargado que mostrar.
	 */
	public void show() {
	}
}
