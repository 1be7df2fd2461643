// Sustituto del SDK de Mobclix (com.mobclix.android.sdk): el banner. No sirve ningun anuncio.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MobclixAdView extends View {

	static final int ERROR_SIN_ANUNCIO = -1;

	private ArrayList<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context contexto, AttributeSet atributos) {
		super(contexto, atributos);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void removeMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.remove(listener);
	}

	/**
	 * No hay anuncio: avisa del fallo a los listeners.
	 */
	public void getAd() {
		for (MobclixAdViewListener listener : new ArrayList<MobclixAdViewListener>(listeners)) {
			listener.onFailedLoad(this, ERROR_SIN_ANUNCIO);
		}
	}
}
