package com.zalrilix.aroecar;

import android.content.Context;
import android.graphics.Color;

/**
 * El mismo menu emergente que QuickAction, con texto claro sobre fondo oscuro.
 * La orientacion y el ultimo parametro no se usan: las lineas siempre van en vertical.
 */
public class QuickActionBlack extends QuickAction {

	public QuickActionBlack(Context context, int orientacion, boolean b) {
		super(context);
		mTrack.setBackgroundColor(Color.BLACK);
		colorTexto = Color.WHITE;
	}
}
