// Sustituto del SDK de Admob (com.google.ads): el tamanio del banner.
package com.google.ads;

public enum AdSize { BANNER }
