// Sustituto del SDK de Admob (com.google.ads): la peticion de un anuncio y su codigo de error.
package com.google.ads;

public class AdRequest {

	public enum ErrorCode { NO_FILL }
}
