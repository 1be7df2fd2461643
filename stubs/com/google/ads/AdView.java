// Sustituto del SDK de Admob (com.google.ads): el banner. No sirve ningun anuncio.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {

	public AdView(Activity actividad, AdSize tamanio, String idAnuncio) {
		super(actividad);
	}

	/**
	 * No hay anuncio. La app no le pone listener al banner, asi que nadie recibe el fallo.
	 */
	public void loadAd(AdRequest peticion) {
	}

	public void destroy() {
	}

	/**
	 * Sin anuncio no ocupa sitio en el hueco de publicidad.
	 */
	@Override
	protected void onMeasure(int anchoSpec, int altoSpec) {
		setMeasuredDimension(0, 0);
	}
}
