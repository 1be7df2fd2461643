// Sustituto del SDK de Mobclix (com.mobclix.android.sdk): el banner que se infla desde
// view_part_hueco_publicidad. No sirve ningun anuncio.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Context contexto, AttributeSet atributos) {
		super(contexto, atributos);
	}
}
