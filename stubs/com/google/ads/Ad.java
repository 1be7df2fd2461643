// Sustituto del SDK de Admob (com.google.ads): Ad, el tipo comun de AdView e InterstitialAd.
package com.google.ads;

public interface Ad {
}
