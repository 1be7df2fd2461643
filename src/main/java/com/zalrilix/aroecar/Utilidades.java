package com.zalrilix.aroecar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.GregorianCalendar;

import modelo.VolumenCantidadSimbolo;

/**
 * Static helpers for unit conversion, formatting and resource lookup. Speeds are kept in km/h,
 * distances in km, volumes in litres and consumption in L/100 km. The *Parametro methods convert
 * from those into the chosen unit, and getVelocidadKmH, getDistanciaKm, getVolumenLitros and
 * getLitrosAlos100km convert back.
 */
public class Utilidades {

	//LLEVAR SIEMPRE ACTUALIZADA SEGÚN VERSION ACTUAL COMPROBAR SI EXISTE BBDD
	public static int versionComprobar = 10;
	
	/**
	 * control de ver mensajes Ln
	 */
	public static boolean verMensajesLog = false;

	/**
	 * control de ver mensajes Ln
	 */
	public static boolean verMensajesLogConversador = false;
	
	/**
	 * Unit codes are the positions stored in preferences and are compared with ==, so the
	 * numbering must stay as it is for stored values to keep their meaning.
	 */
	public static byte CONSUMO_LITROS_POR_100KM = (byte) 0;
	public static byte CONSUMO_LITROS_POR_KM = (byte) 1;
	public static byte CONSUMO_GALONES_POR_100KM = (byte) 2;
	public static byte CONSUMO_GALONES_POR_KM = (byte) 3;
	public static byte CONSUMO_KILOMETROS_POR_LITRO = (byte) 4;
	public static byte CONSUMO_KILOMETROS_POR_GALON = (byte) 5;
	public static byte CONSUMO_MILLAS_POR_GALON_US = (byte) 6;
	public static byte CONSUMO_MILLAS_POR_GALON_IMPERIAL = (byte) 7;
	
	public static byte VOLUMEN_LITROS = (byte) 0;
	public static byte VOLUMEN_GALONES_US = (byte) 1;
	public static byte VOLUMEN_GALONES_IMPERIAL = (byte) 2;
	
	public static byte DISTANCIA_KM = (byte) 0;
	public static byte DISTANCIA_MILLAS = (byte) 1;
	public static byte DISTANCIA_MILLAS_NAUTICAS = (byte) 2;
	
	public static byte VELOCIDAD_KM_H = (byte) 0;
	public static byte VELOCIDAD_MILLAS_HORA = (byte) 1;
	public static byte VELOCIDAD_NUDOS = (byte) 2;
	
	public static String cadenaAuxiliar="B8oeMgA4vj7";
	
	/**
	 * Función para transformar los kilómetros por hora cantidad que son de donde se sacan todas las demás medidas
	 * @param cantidadKmH
	 * @param unidadVelocidadDevolver
	 * @return
	 */
	public static double getVelocidadParametro(double cantidadKmH, byte unidadVelocidadDevolver) {
		
		// An unknown unit code returns the km/h value unchanged. For example, 100 km/h gives 62.14
		// MPH or 53.99 kn.
		if(unidadVelocidadDevolver==Utilidades.VELOCIDAD_KM_H){
			//devolveremos en km/h
		}else if(unidadVelocidadDevolver==Utilidades.VELOCIDAD_MILLAS_HORA){
			//devolveremos en millas/hora
			cantidadKmH=cantidadKmH/1.609344;
		}else if(unidadVelocidadDevolver==Utilidades.VELOCIDAD_NUDOS){
			//devolveremos en nudos
			cantidadKmH=cantidadKmH/1.852;
		}

		return cantidadKmH;
	}
	
	/**
	 * Esta función recupera la cantidad guardada en Km/h
	 * @param cantidad
	 * @param unidadVelocidad
	 * @return
	 */
	public static double getVelocidadKmH(double cantidad, byte unidadVelocidad) {
		
		// This is the inverse of getVelocidadParametro, and an unknown code is treated as km/h.
		// For example, 60 MPH gives 96.56 km/h.
		if(unidadVelocidad==Utilidades.VELOCIDAD_KM_H){
			//ya esta en km/h
		}else if(unidadVelocidad==Utilidades.VELOCIDAD_MILLAS_HORA){
			//de millas/hora a km/h
			cantidad=cantidad*1.609344;
		}else if(unidadVelocidad==Utilidades.VELOCIDAD_NUDOS){
			//de nudos a km/h
			cantidad=cantidad*1.852;
		}

		return cantidad;
	}
	
	/**
	 * Función que devuelve el simbolo de la unidad de velocidad a mostrar
	 * @param unidadDistanciaDevolver
	 * @return
	 */
	public static String getSimboloVelocidadParametro(byte unidadDistanciaDevolver){

		// Any code other than MPH or knots gets "Km/h".
		String simbolo = "Km/h";
			
		if(unidadDistanciaDevolver==Utilidades.VELOCIDAD_KM_H) {
		//por valor defecto ya se pone lo de arriba	
		}else if(unidadDistanciaDevolver==Utilidades.VELOCIDAD_MILLAS_HORA) {
			simbolo = "MPH";
		}else if(unidadDistanciaDevolver==Utilidades.VELOCIDAD_NUDOS) {
			simbolo = "kn";
		}
		
		return simbolo;
	}
	
	/**
	 * Función para transformar los kilómetros cantidad que son de donde se sacan todas las demás medidas
	 * @param cantidadKm
	 * @param unidadDistanciaDevolver
	 * @return
	 */
	public static double getDistanciaParametro(double cantidadKm, byte unidadDistanciaDevolver) {
		
		// An unknown code returns km unchanged. getDistanciaKm uses the same 1.852 factor, so a
		// round trip gives back the input apart from floating-point rounding.
		if(unidadDistanciaDevolver==Utilidades.DISTANCIA_KM){
			//devolveremos kilómetros
		}else if(unidadDistanciaDevolver==Utilidades.DISTANCIA_MILLAS){
			//devolveremos en millas
			cantidadKm=cantidadKm/1.609344;
		}else if(unidadDistanciaDevolver==Utilidades.DISTANCIA_MILLAS_NAUTICAS){
			//devolveremos en millas nauticas
			cantidadKm=cantidadKm/1.852;
		}

		return cantidadKm;
	}
	
	/**
	 * Esta función recupera la cantidad guardada en kilómetros
	 * @param cantidad
	 * @param unidadDistancia
	 * @return
	 */
	public static double getDistanciaKm(double cantidad, byte unidadDistancia) {
		
		if(unidadDistancia==Utilidades.DISTANCIA_KM){
			//ya esta en kilómetros
		}else if(unidadDistancia==Utilidades.DISTANCIA_MILLAS){
			//de millas a kilómetros
			cantidad=cantidad*1.609344;
		}else if(unidadDistancia==Utilidades.DISTANCIA_MILLAS_NAUTICAS){
			//de millas nauticas a kilómetros
			cantidad=cantidad*1.852;
		}

		return cantidad;
	}
	
	/**
	 * Función que devuelve el simbolo de la unidad de distancia a mostrar
	 * @param unidadDistanciaDevolver
	 * @return
	 */
	public static String getSimboloDistanciaParametro(byte unidadDistanciaDevolver){

		String simbolo = "Km";
			
		if(unidadDistanciaDevolver==Utilidades.DISTANCIA_KM) {
		//por valor defecto ya se pone lo de arriba	
		}else if(unidadDistanciaDevolver==Utilidades.DISTANCIA_MILLAS) {
			simbolo = "mi";
		}else if(unidadDistanciaDevolver==Utilidades.DISTANCIA_MILLAS_NAUTICAS) {
			simbolo = "Nm";
		}
		
		return simbolo;
	}
	
	/**
	 * Función para transformar los galones US o los Imperial a litros
	 * @param cantidad
	 * @param unidadVolumen
	 * @return
	 */
	public static float getVolumenLitros(float cantidad, byte unidadVolumen) {
		
		// Works in float with the factors 3.7854118 and 4.54609. An unknown code returns the
		// amount unchanged.
		if(unidadVolumen==Utilidades.VOLUMEN_LITROS){
			//ya estan en Litros no hay que cambiar nada
		}else if(unidadVolumen==Utilidades.VOLUMEN_GALONES_US){
			//de galones US a litros
			cantidad=cantidad*3.7854118f;
		}else if(unidadVolumen==Utilidades.VOLUMEN_GALONES_IMPERIAL){
			//de galones imperiales a litros
			cantidad=cantidad*4.54609f;
		}

		return cantidad;
	}
	
	/**
	 * Función para transformar los litros en el volumen que corresponda
	 * @param cantidadLitros
	 * @param unidadVolumenDevolver
	 * @return
	 */
	public static double getVolumenParametro(double cantidadLitros, byte unidadVolumenDevolver) {
		
		if(unidadVolumenDevolver==Utilidades.VOLUMEN_LITROS){
			//devolveremos en litros
		}else if(unidadVolumenDevolver==Utilidades.VOLUMEN_GALONES_US){
			//devolveremos en gallones
			cantidadLitros=cantidadLitros/3.785411784;
		}else if(unidadVolumenDevolver==Utilidades.VOLUMEN_GALONES_IMPERIAL){
			//devolveremos en gallones Imperial
			cantidadLitros=cantidadLitros/4.5460902819948;
		}

		return cantidadLitros;
	}
	
	/**
	 * Función que devuelve el volumen a mostrar en litros o Galones segun la unidad de consumo, esto sirve para
	 * que cuando el usuario esté en modo consumo millas por galón imperial se muestre el volumen en galones imperiales
	 * @param cantidadLitros
	 * @param unidadConsumo
	 * @param actividad
	 * @return
	 */
	public static VolumenCantidadSimbolo getVolumenParametroUnidadConsumo(double cantidadLitros, byte unidadConsumo, Activity actividad){
		
		// Only the imperial MPG unit shows imperial gallons. The other gallon-based units use US
		// gallons, and the litre-based units or any unknown code show litres. Resource keys are
		// built from the byte code, e.g. "simbolo_volumen1".
		VolumenCantidadSimbolo volumen = null;
		//por defecto en litros
		if(unidadConsumo==Utilidades.CONSUMO_LITROS_POR_100KM) {
			volumen = new VolumenCantidadSimbolo(Utilidades.getVolumenParametro(cantidadLitros,Utilidades.VOLUMEN_LITROS),
			getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_LITROS));
		}else if(unidadConsumo==Utilidades.CONSUMO_LITROS_POR_KM) {
			volumen = new VolumenCantidadSimbolo(Utilidades.getVolumenParametro(cantidadLitros,Utilidades.VOLUMEN_LITROS),
			getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_LITROS));
		}else if(unidadConsumo==Utilidades.CONSUMO_GALONES_POR_100KM) {
			volumen = new VolumenCantidadSimbolo(Utilidades.getVolumenParametro(cantidadLitros,Utilidades.VOLUMEN_GALONES_US),
					getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_GALONES_US));
		}else if(unidadConsumo==Utilidades.CONSUMO_GALONES_POR_KM) {
			volumen = new VolumenCantidadSimbolo(Utilidades.getVolumenParametro(cantidadLitros,Utilidades.VOLUMEN_GALONES_US),
					getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_GALONES_US));
		}else if(unidadConsumo==Utilidades.CONSUMO_KILOMETROS_POR_LITRO) {
			volumen = new VolumenCantidadSimbolo(Utilidades.getVolumenParametro(cantidadLitros,Utilidades.VOLUMEN_LITROS),
			getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_LITROS));
		}else if(unidadConsumo==Utilidades.CONSUMO_KILOMETROS_POR_GALON) {
			volumen = new VolumenCantidadSimbolo(Utilidades.getVolumenParametro(cantidadLitros,Utilidades.VOLUMEN_GALONES_US),
					getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_GALONES_US));
		}else if(unidadConsumo==Utilidades.CONSUMO_MILLAS_POR_GALON_US) {
			volumen = new VolumenCantidadSimbolo(Utilidades.getVolumenParametro(cantidadLitros,Utilidades.VOLUMEN_GALONES_US),
					getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_GALONES_US));
		}else if(unidadConsumo==Utilidades.CONSUMO_MILLAS_POR_GALON_IMPERIAL) {
			volumen = new VolumenCantidadSimbolo(Utilidades.getVolumenParametro(cantidadLitros,Utilidades.VOLUMEN_GALONES_IMPERIAL),
					getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_GALONES_IMPERIAL));
		}else{
			volumen = new VolumenCantidadSimbolo(cantidadLitros,
			getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_LITROS));
		}
		
		return volumen;
	}
	
	/**
	 * Función para mostrar por pantalla el volumen en función de la unidad de consumo
	 * @param unidadConsumo
	 * @param actividad
	 * @return
	 */
	public static String getSimboloVolumenParametroUnidadConsumo(byte unidadConsumo, Activity actividad){
		// Must pick the same volume unit as getVolumenParametroUnidadConsumo for each consumption
		// code so the symbol matches the number shown.
		String simbolo="";
		if(unidadConsumo==Utilidades.CONSUMO_LITROS_POR_100KM) {
			simbolo=getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_LITROS);
		}else if(unidadConsumo==Utilidades.CONSUMO_LITROS_POR_KM) {
			simbolo=getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_LITROS);
		}else if(unidadConsumo==Utilidades.CONSUMO_GALONES_POR_100KM) {
			simbolo=getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_GALONES_US);
		}else if(unidadConsumo==Utilidades.CONSUMO_GALONES_POR_KM) {
			simbolo=getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_GALONES_US);
		}else if(unidadConsumo==Utilidades.CONSUMO_KILOMETROS_POR_LITRO) {
			simbolo=getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_LITROS);
		}else if(unidadConsumo==Utilidades.CONSUMO_KILOMETROS_POR_GALON) {
			simbolo=getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_GALONES_US);
		}else if(unidadConsumo==Utilidades.CONSUMO_MILLAS_POR_GALON_US) {
			simbolo=getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_GALONES_US);
		}else if(unidadConsumo==Utilidades.CONSUMO_MILLAS_POR_GALON_IMPERIAL) {
			simbolo=getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_GALONES_IMPERIAL);
		}else{
			simbolo=getStringByName(actividad, "simbolo_volumen"+Utilidades.VOLUMEN_LITROS);
		}
		
		return simbolo;
	}
	
	/**
	 * Función para transformar los litros o galones o lo que sea a litros ajustados a 100 km
	 * @param cantidad
	 * @param unidadCantidad
	 * @return
	 */
	public static float getLitrosAlos100km(float cantidad, byte unidadCantidad) {
		
		// Reciprocal units (km per litre or gallon, miles per gallon) divide a constant by the
		// amount, so an amount of 0 gives Infinity in float arithmetic rather than an exception.
		// For example, 30 MPG US gives 235.21458 / 30 = 7.84 L/100 km, and 20 km/L gives 5.
		if(unidadCantidad==Utilidades.CONSUMO_LITROS_POR_100KM){
			//ya estan en L_100km no hay que cambiar nada
		}else if(unidadCantidad==Utilidades.CONSUMO_LITROS_POR_KM){
			//devolvemos en litros por 100 km
			cantidad=cantidad*100f;
		}else if(unidadCantidad==Utilidades.CONSUMO_GALONES_POR_100KM){
			//devolveremos en litros
			cantidad=cantidad*3.7854118f;
		}else if(unidadCantidad==Utilidades.CONSUMO_GALONES_POR_KM){
			//de galones US por km a litros por 100 km
			cantidad=cantidad*378.54117f;
		}else if(unidadCantidad==Utilidades.CONSUMO_KILOMETROS_POR_LITRO){
			//pasaremos los litros_100kms
			cantidad=100f/cantidad;
		}else if(unidadCantidad==Utilidades.CONSUMO_KILOMETROS_POR_GALON){
			//pasaremos los litros_100kms
			cantidad=378.54117f/cantidad;
		}else if(unidadCantidad==Utilidades.CONSUMO_MILLAS_POR_GALON_US){
			//pasaremos los litros_100kms 
			//1 milla son 1.609344 km
			//pasamos primero un galon US: 3.7854118 litros para 1.609344 km
			//3.7854118 litros para 1.609344 km haríamos una division que sería así: 2.352146
			//pasamo a 100kms
			//235.2146 para 100km
			//y eso lo dividimos para el consumo 
			cantidad=235.21458f/cantidad;
		}else if(unidadCantidad==Utilidades.CONSUMO_MILLAS_POR_GALON_IMPERIAL){
			//pasaremos los litros_100km
			//1 gallon imperial son 4.54609 litros por cada 1.609344 km 
			//de 1.609344 km a 100km: 282.48093
			//y eso lo dividimos para el consumo
			cantidad=282.48093f/cantidad;
		}

		return cantidad;
	}
	
	/**
	 * Función para transformar los litros ajustados a 100km al consumo que corresponda
	 * @param cantidadL_100km
	 * @param unidadConsumoDevolver
	 * @return
	 */
	public static float getConsumoParametro(float cantidadL_100km, byte unidadConsumoDevolver) {
		
		// This is the inverse of getLitrosAlos100km: the reciprocal units use the same constants,
		// so 7.84 L/100 km gives back 30 MPG US. For those units, 0 L/100 km turns into Infinity.
		if(unidadConsumoDevolver==Utilidades.CONSUMO_LITROS_POR_100KM){
			//ya estan en L_100km no hay que cambiar nada
		}else if(unidadConsumoDevolver==Utilidades.CONSUMO_LITROS_POR_KM){
			//devolverremos en litros por km
			cantidadL_100km=cantidadL_100km/100f;
		}else if(unidadConsumoDevolver==Utilidades.CONSUMO_GALONES_POR_100KM){
			//devolveremos en galones US
			cantidadL_100km=cantidadL_100km/3.7854118f;
		}else if(unidadConsumoDevolver==Utilidades.CONSUMO_GALONES_POR_KM){
			//devolveremos en galone US por km
			cantidadL_100km=cantidadL_100km/378.54117f;
		}else if(unidadConsumoDevolver==Utilidades.CONSUMO_KILOMETROS_POR_LITRO){
			//pasaremos a km/litro
			cantidadL_100km=100f/cantidadL_100km;
		}else if(unidadConsumoDevolver==Utilidades.CONSUMO_KILOMETROS_POR_GALON){
			//pasaremos los km/galon US
			cantidadL_100km=378.54117f/cantidadL_100km;
		}else if(unidadConsumoDevolver==Utilidades.CONSUMO_MILLAS_POR_GALON_US){
			//pasaremos los millas/galon US
			//1 milla son 1.609344 km
			//pasamos primero un galon US: 3.7854118 litros para 1.609344 km
			//3.7854118 litros para 1.609344 km haríamos una division que sería así: 2.352146
			//pasamo a 100kms
			//235.2146 para 100km
			//y eso lo dividimos para el consumo
			cantidadL_100km=235.21458f/cantidadL_100km;
		}else if(unidadConsumoDevolver==Utilidades.CONSUMO_MILLAS_POR_GALON_IMPERIAL){
			//pasaremos los millas/galon imperial
			//1 gallon imperial son 4.54609 litros por cada 1.609344 km 
			//de 1.609344 km a 100km: 282.48093
			//y eso lo dividimos para el consumo
			cantidadL_100km=282.48093f/cantidadL_100km;
		}

		return cantidadL_100km;
	}
	
	/**
	 * Función para formatear la duracion en String
	 * @param segundos
	 * @return
	 */
	public static final String formateaSegundos(int segundos) {
		String toRet = "";
		
		// Whole days are dropped by the % 24: 90061 seconds (1 day 1 h 1 min 1 s) gives "1h 1min
		// 1seg ". Every non-zero part keeps a trailing space, 0 gives "0 seg", and a negative
		// input such as -5 gives an empty string.
		int seconds = segundos%60;
		int minutes = (segundos/60)%60;
		int hours = (segundos/3600)%24; 
		
		if ( hours > 0 ){
			toRet = toRet + hours+"h ";
		}
		
		if ( minutes > 0 ){
			toRet = toRet + minutes+"min ";
		}
		
		if ( seconds > 0 ){
			toRet = toRet + seconds+"seg ";
		}
		
		if ( hours == 0 && minutes == 0 && seconds == 0 ){
			toRet = toRet + "0 seg";
		}
		
		return toRet;
	}
	
	/**
	 * Función para redondear un String con un float
	 * @param numero
	 * @param numeroDecimales
	 * @return
	 */
	public static final float redondear(String numero, int numeroDecimales) {
		
		// Only "Infinity", in any letter case, is mapped to 0. Any other text BigDecimal cannot
		// parse, such as "NaN" or "-Infinity", throws NumberFormatException. With HALF_UP, "2.345"
		// at 2 decimals becomes 2.35 before the float conversion.
		float toReturn=0.0F;
		  //"Infinity" se devuelve como 0
		  if(numero.equalsIgnoreCase("Infinity")) {
			  toReturn=0.0F;
		  }else {
			  BigDecimal big = new BigDecimal(numero);
			  big = big.setScale(numeroDecimales, RoundingMode.HALF_UP);
			  toReturn = big.floatValue();		
		  }
		  return toReturn;
	}
	
	/**
	 * Función para formatear String la fecha
	 * @param fecha
	 * @return
	 */
	public static final String formateaFecha (GregorianCalendar fecha){
	
		//formateamos la fecha para que salga con el formato día-mes-año hora:minutos:segundos
		DateFormat formatoFecha = new DateFormat();
		// "HH" is the hour on a 24-hour clock, so 14:05:09 shows as 14:05:09.
		CharSequence cambioFecha = formatoFecha.format("dd-MM-yyyy HH:mm:ss", fecha);
		
		return (String) cambioFecha;
		
	}
	
	/**
	 * Función para formatear String solo la fecha
	 * @param fecha
	 * @return
	 */
	public static final String formateaSoloFecha (GregorianCalendar fecha){
	
		//formateamos la fecha para que salga con el formato día-mes-año
		DateFormat formatoFecha = new DateFormat();
		CharSequence cambioFecha = formatoFecha.format("dd-MM-yyyy", fecha);
		
		return (String) cambioFecha;
		
	}
	
	/**
	 * Función para generar un token aleatorio
	 * @return
	 */
	public static String getToken() {
		
		// 130 random bits written in base 32 give at most 26 characters (5 bits each). Leading
		// zeros are not kept, so shorter tokens are possible.
		SecureRandom random = new SecureRandom();
		return  new BigInteger(130, random).toString(32);
	}
	
	/**
	 * Función para obtener un String de un activity segun el nombre que le demos
	 * @param activity
	 * @param nameString
	 * @return
	 */
	public static String getStringByName(Activity activity, String nameString) {
		// getIdentifier returns 0 for a name that does not exist, and getString(0) then throws
		// Resources.NotFoundException.
		return activity.getString(activity.getResources().getIdentifier(nameString, "string", activity.getPackageName()));
	}
	
	/**
	 * Función para obtener un String de un activity context según el nombre que le demos
	 * @param context
	 * @param nameString
	 * @return
	 */
	public static String getStringByName(Context context, String nameString) {
		return context.getString(context.getResources().getIdentifier(nameString, "string", context.getPackageName()));
	}
	
	/**
	 * Función para obtener el simbolo de la moneda activa
	 * @param activity
	 * @return
	 */
	public static String getSimboloPintarMoneda(Activity activity){
		
		String moneda = "";
		
		SharedPreferences prefs = activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		//obtenemos el simbolo de la moneda activa
		int posicionMonedaActiva = prefs.getInt("posicionMonedaActiva", 0);
		// When no custom symbol has been saved, the default falls back to the "simbolo_moneda_0"
		// string.
		if(posicionMonedaActiva==8){
			//personalizado
			moneda = prefs.getString("simboloMonedaPersonalizado", getStringByName(activity, "simbolo_moneda_0"));
		}else{
			moneda = getStringByName(activity, "simbolo_moneda_"+posicionMonedaActiva);
		}
		
		return moneda;
	}
	
	/**
	 * Función para obtener el simbolo del consumo activa
	 * @param activity
	 * @return
	 */
	public static String getSimboloPintarConsumo(Activity activity){
		
		String consumo = "";
		
		// The application context must be a MyApp or this cast throws ClassCastException.
		MyApp appState = ((MyApp)activity.getApplicationContext());
		//obtenemos el simbolo de la consumo activa
		int posicionConsumoActivo = appState.getPosicionConsumoActivo();
		consumo = getStringByName(activity, "simbolo_consumo"+posicionConsumoActivo);
		
		
		return consumo;
	}
	
	/**
	 * Función para obtener el tamaño en DP desde los pixeles para que salga adecuadamente en los diferentes tamaños de resolucion
	 * @param pixeles
	 * @param context
	 * @return
	 */
	public static int getMedidaEnDip (int pixeles, Context context) {
		int toRet = pixeles;
		
		if ( context != null ){
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int densidad =  metrics.densityDpi;
			
			// Scales by densityDpi over the 160 dpi baseline with integer division, so 10 at 480
			// dpi gives 30 and 10 at 240 dpi gives 15. With a null context the input is returned
			// unchanged.
			toRet = (pixeles * densidad) / DisplayMetrics.DENSITY_DEFAULT;
		}
		
		return toRet;
	} 
	
}
