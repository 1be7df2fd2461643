// Sustituto del SDK de Mobclix (com.mobclix.android.sdk): el anuncio a pantalla completa.
// No sirve ningun anuncio.
package com.mobclix.android.sdk;

import android.app.Activity;

import java.util.ArrayList;

public class MobclixFullScreenAdView {

	private ArrayList<MobclixFullScreenAdViewListener> listeners = new ArrayList<MobclixFullScreenAdViewListener>();

	public MobclixFullScreenAdView(Activity actividad) {
	}

	public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
		listeners.add(listener);
	}

	/**
	 * No hay anuncio: avisa del fallo a los listeners.
	 */
	public void requestAd() {
		for (MobclixFullScreenAdViewListener listener : new ArrayList<MobclixFullScreenAdViewListener>(listeners)) {
			listener.onFailedLoad(this, MobclixAdView.ERROR_SIN_ANUNCIO);
		}
	}

	/**
	 * Nunca hay anuncio pedido que mostrar.
	 */
	public void displayRequestedAd() {
	}
}
