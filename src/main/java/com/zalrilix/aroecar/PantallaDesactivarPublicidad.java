/*
 * Screen that sells ad removal as a one-time product or as a yearly or monthly subscription,
 * through IabHelper. Saved flags are loaded and drawn first, then the helper is set up and each
 * option's click starts its purchase flow. The result comes back through onActivityResult into the
 * helper, then to mPurchaseFinishedListener. There, only a successful purchase whose payload
 * matches sets its flag, saves all three flags to "MisPreferencias" and redraws the screen. The
 * helper is disposed in onDestroy.
 */
package com.zalrilix.aroecar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalrilix.aroecar.util.IabHelper;
import com.zalrilix.aroecar.util.IabResult;
import com.zalrilix.aroecar.util.Purchase;

/**
 * Pantalla para quitar la publicidad: compra para siempre o suscripcion anual o mensual.
 * Solo una compra correcta y verificada guarda su marca en "MisPreferencias".
 */
public class PantallaDesactivarPublicidad extends ActivityPadre {

	private static final String TAG = "PantallaDesactivarPublicidad";
	// Dato que se envia con la compra y que verifyDeveloperPayload comprueba
	static final String PAYLOAD_COMPRA = "quitarPublicidad";

	IabHelper mHelper;
	View paraSiempre, anual, mensual;
	View paraSiempreActivado, anualActivado, mensualActivado;

	boolean publiQuitadaParaSiempre = false;
	boolean publiQuitadaDuranteUnAnio = false;
	boolean publiQuitadaDuranteUnMes = false;

	// Mensaje si la opcion que se esta comprando ya estaba comprada
	int mensajeYaComprada;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_desactivar_publicidad);

		paraSiempre = findViewById(R.id.paraSiempre);
		anual = findViewById(R.id.anual);
		mensual = findViewById(R.id.mensual);
		paraSiempreActivado = findViewById(R.id.paraSiempreActivado);
		anualActivado = findViewById(R.id.anualActivado);
		mensualActivado = findViewById(R.id.mensualActivado);

		// Loading comes before drawing so the "already active" marks reflect the stored flags.
		loadData();
		pintaPantalla();

		String parteClave = "QQP4JvNsPko";
		// The key given to IabHelper is joined from literal pieces, a string resource and
		// Utilidades.cadenaAuxiliar. Changing any piece or its order changes the key.
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ"+ getString(R.string.ba)+"CAQEAwyfLDBEHWRQouYtrOTeRB/0c6RPAg55QC6iJJB4hiIE5p+UQ7XGkQE/4ABP/knP32ZXVukp5Ucd"+parteClave+"TlFMymYq3B/jTkyChowUTspm2CaMRs3g8Fx13JwvZxqgSRtNChjeJiki9Lrf08UkDKxP0dUfg2Sg8HzTHHb3pVR1nazUIAF6tnKDSWw0z4RnoREx0RpZ13rh2+riQ5k3re+HSHjZ6oTj14jEl8EFdm1u85CGuBWznDeXCvLJ8S7Dxf1iC1Bypn"+Utilidades.cadenaAuxiliar+"2aatyEOF2U6+457aYp78AtyJKpIA7rfuTBl1qdnJHdXHrLSq2z49KGi2qcnSkkQIDAQAB";

		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Setup runs asynchronously, and its result is only logged here.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished: " + result.getMessage());
			}
		});

		paraSiempre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click first records which "already bought" message fits this option, so the
				// shared listener can show it if billing reports the item as already owned. The
				// one-time option uses launchPurchaseFlow; the other two use the subscription
				// flow.
				mensajeYaComprada = R.string.yaCompradaPubliSiempre;
				mHelper.launchPurchaseFlow(PantallaDesactivarPublicidad.this, AroeCarActivity.SKU_PRODUCTO_PUBLI_PARA_SIEMPRE,
						AroeCarActivity.RC_REQUEST, mPurchaseFinishedListener, PAYLOAD_COMPRA);
			}
		});
		anual.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mensajeYaComprada = R.string.yaCompradaPubliAnual;
				mHelper.launchSubscriptionPurchaseFlow(PantallaDesactivarPublicidad.this, AroeCarActivity.SKU_SUSCRIPCION_PUBLI_ANIO,
						AroeCarActivity.RC_REQUEST, mPurchaseFinishedListener, PAYLOAD_COMPRA);
			}
		});
		mensual.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mensajeYaComprada = R.string.yaCompradaPubliMensual;
				mHelper.launchSubscriptionPurchaseFlow(PantallaDesactivarPublicidad.this, AroeCarActivity.SKU_SUSCRIPCION_PUBLI_MES,
						AroeCarActivity.RC_REQUEST, mPurchaseFinishedListener, PAYLOAD_COMPRA);
			}
		});

		// ActivityPadre's hook runs last, once the layout and listeners are in place.
		super.showOnCreate(findViewById(android.R.id.content));
	}

	/**
	 * Resultado de la compra: solo si es correcta y verificada se guarda su marca.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result.getMessage());
			// Failures end here with one of three messages, and no flag is changed or saved.
			if (result.isFailure()) {
				if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
					muestraMensaje(R.string.compraCanceladaByUser);
				else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
					muestraMensaje(mensajeYaComprada);
				else
					muestraMensaje(R.string.compraFallo);
				return;
			}
			// A purchase whose payload differs from PAYLOAD_COMPRA is treated as a failed
			// purchase.
			if (!verifyDeveloperPayload(purchase)) {
				muestraMensaje(R.string.compraFallo);
				return;
			}

			// The three checks are independent. An SKU that matches none of them sets no flag, but
			// the unchanged flags are still saved and drawn.
			if (purchase.getSku().equals(AroeCarActivity.SKU_PRODUCTO_PUBLI_PARA_SIEMPRE)) {
				publiQuitadaParaSiempre = true;
				muestraMensaje(R.string.compraPublicidadParaSiempreFinalizada);
			}
			if (purchase.getSku().equals(AroeCarActivity.SKU_SUSCRIPCION_PUBLI_ANIO)) {
				publiQuitadaDuranteUnAnio = true;
				muestraMensaje(R.string.subcripcionPublicidadAnualFinalizada);
			}
			if (purchase.getSku().equals(AroeCarActivity.SKU_SUSCRIPCION_PUBLI_MES)) {
				publiQuitadaDuranteUnMes = true;
				muestraMensaje(R.string.subcripcionPublicidadMensualFinalizada);
			}
			// saveData writes all three flags. Because loadData ran in onCreate, flags not touched
			// by this purchase keep their stored values.
			saveData();
			pintaPantalla();
		}
	};

	/**
	 * La compra lleva el dato que envia esta pantalla.
	 */
	static boolean verifyDeveloperPayload(Purchase p) {
		// A null payload gives false, since equals is called on the constant.
		return PAYLOAD_COMPRA.equals(p.getDeveloperPayload());
	}

	void muestraMensaje(int idMensaje) {
		Toast.makeText(this, getString(idMensaje), Toast.LENGTH_LONG).show();
	}

	/**
	 * Marca las opciones ya compradas.
	 */
	void pintaPantalla() {
		// GONE rather than INVISIBLE, so the space of a hidden mark collapses.
		paraSiempreActivado.setVisibility(publiQuitadaParaSiempre ? View.VISIBLE : View.GONE);
		anualActivado.setVisibility(publiQuitadaDuranteUnAnio ? View.VISIBLE : View.GONE);
		mensualActivado.setVisibility(publiQuitadaDuranteUnMes ? View.VISIBLE : View.GONE);
	}

	void loadData() {
		// Each flag is false when its key was never saved.
		SharedPreferences sp = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		publiQuitadaParaSiempre = sp.getBoolean("publiQuitadaParaSiempre", false);
		publiQuitadaDuranteUnAnio = sp.getBoolean("publiQuitadaDuranteUnAnio", false);
		publiQuitadaDuranteUnMes = sp.getBoolean("publiQuitadaDuranteUnMes", false);
	}

	void saveData() {
		SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("publiQuitadaParaSiempre", publiQuitadaParaSiempre);
		editor.putBoolean("publiQuitadaDuranteUnAnio", publiQuitadaDuranteUnAnio);
		editor.putBoolean("publiQuitadaDuranteUnMes", publiQuitadaDuranteUnMes);
		// commit writes synchronously, so the flags are stored before the screen is redrawn.
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Primero lo atiende el helper de compras
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		// showOnPause runs before super.onPause, while the activity is still resumed.
		try{
			super.showOnPause();
			super.onPause();
		}catch(Exception e){
		}
	}

	@Override
	protected void onResume() {
		try{
			// The order is the reverse of onPause: super.onResume runs first, then showOnResume.
			super.onResume();
			super.showOnResume();
		}catch(Exception e){
		}
	}

	@Override
	public void onDestroy() {
		try{
			super.showOnDestroy();
			super.onDestroy();
			// The helper is disposed after the activity's own teardown and the field is cleared.
			mHelper.dispose();
			mHelper = null;
		}catch(Exception e){
		}
	}
}
