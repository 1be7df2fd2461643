// Sustituto del SDK de Mobclix (com.mobclix.android.sdk): el listener del anuncio a pantalla completa.
package com.mobclix.android.sdk;

public interface MobclixFullScreenAdViewListener {
	void onFinishLoad(MobclixFullScreenAdView adview);
	void onFailedLoad(MobclixFullScreenAdView adview, int errorCode);
	void onPresentAd(MobclixFullScreenAdView adview);
	void onDismissAd(MobclixFullScreenAdView adview);
	String keywords();
	String query();
}
