/*
 * Lets the user pick one or two bounded integers, each in an editable field with plus and minus
 * buttons, and returns them to the calling activity. onCreate reads limits, starting values and
 * display strings from the launching intent's extras, then wires text watchers that keep mCounter1
 * and mCounter2 in step with the fields and rebuild the preview text after each edit. A tap steps
 * a counter once with wraparound; a long press sets mDown and posts a runnable that repeats the
 * step every 200 ms until cancelLongPress clears the flag. Save puts the counters and derived
 * values into the intent and finishes with RESULT_OK, while Cancel only finishes.
 */
package com.zalrilix.aroecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

//ventana para introducir datos
public class DialogNumeric extends ActivityPadre {

	private LinearLayout caja1, caja2;							//LinearLayouts que engloban a cada contador
	private EditText editText1;   										//configuracion del contador
	private EditText editText2;   										//configuracion del contador
	private TextView resultado;										//grande donde se muestra el contador
	int mCounter1 = 10;  																	//valor del contador
	int mCounter2 = 32;  																	//valor del contador
	/**
	 * Inclusive bounds for each counter, overridable by extras; the digit count of each maximum
	 * also caps its field's length and decides whether it gets zero padding.
	 */
	int minNumber1 = 0;
	int maxNumber1 = 99;
	int minNumber2 = 0;
	int maxNumber2 = 99;
	int id = 0;		//id del evento
	/**
	 * When false, the second box is hidden, and the preview and float result use the first counter
	 * alone.
	 */
	boolean dosCajas = true;
	/**
	 * Separator between the two values in the preview, with prefix and suffix around the whole;
	 * extras replace them only when present.
	 */
	String separador = ".";
	String cadenaInicio = "";
	String cadenaFin = "";

	Intent intent;														//lo devuelve a actividad llamante
	
	//To handle multiple button touches
	private boolean mDown;
	private MyButton buttonMore1, buttonLess1;
	private MyButton buttonMore2, buttonLess2;
	private Button bCancelar, bGuardar;
	
	public void incrementa1(){
		if(	editText1 != null ) {
			// The bound check reads mCounter1, which the text watcher keeps equal to the field (its
			// min while the field is empty). At the max it wraps to the min, so with 0..99 a step
			// up from 99 gives 0.
			if (mCounter1>= maxNumber1 )
				mCounter1 = minNumber1;
			else
				mCounter1++;
			// setText fires the text watcher, which parses the field back into mCounter1; the
			// padding calls then turn e.g. "5" into "05" when the maximum has two digits.
			editText1.setText(Integer.toString(mCounter1));
			this.rellenaDosDigitos1();
			this.rellenaDosDigitos2();
		}		
	}
	/**
	 * Mirror of incrementa1: at or below the minimum it wraps to the maximum, so with 0..99 a step
	 * down from 0 gives 99.
	 */
	public void decrementa1(){
		if(	editText1 != null ) {
			if (mCounter1<= minNumber1 )
				mCounter1 = maxNumber1;
			else
				mCounter1--;
			editText1.setText(Integer.toString(mCounter1));
			this.rellenaDosDigitos1();
			this.rellenaDosDigitos2();
		}		
	}

	/**
	 * Same stepping and wraparound for the second counter, between minNumber2 and maxNumber2.
	 */
	public void incrementa2(){
		if(	editText2 != null ) {
			if (mCounter2>= maxNumber2 )
				mCounter2 = minNumber2;
			else
				mCounter2++;
			editText2.setText(Integer.toString(mCounter2));
			this.rellenaDosDigitos1();
			this.rellenaDosDigitos2();
		}
	}
	public void decrementa2(){
		if(	editText2 != null ) {
			if (mCounter2<= minNumber2 )
				mCounter2 = maxNumber2;
			else
				mCounter2--;
			editText2.setText(Integer.toString(mCounter2));
			this.rellenaDosDigitos1();
			this.rellenaDosDigitos2();
		}
	}
	
	/**
	 * Each runnable does one step, then reposts itself 200 ms later for as long as mDown stays
	 * true.
	 */
	private final Runnable mRunnableMore1 = new Runnable() {
		public void run() {
			if (mDown) {
				incrementa1();
				mHandler.postDelayed(this, 200);
			}
		}
	};
	private final Runnable mRunnableLess1 = new Runnable() {
		public void run() {
			if (mDown) {
				decrementa1();
				mHandler.postDelayed(this, 200);
			}
		}
	};
	private final Runnable mRunnableMore2 = new Runnable() {
		public void run() {
			if (mDown) {
				incrementa2();
				mHandler.postDelayed(this, 200);
			}
		}
	};
	private final Runnable mRunnableLess2 = new Runnable() {
		public void run() {
			if (mDown) {
				decrementa2();
				mHandler.postDelayed(this, 200);
			}
		}
	};
	
	/**
	 * Created during field initialisation with no looper argument, so the repeat runnables run on
	 * the thread that built the activity, the UI thread.
	 */
	private Handler mHandler = new Handler();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialognumeric); //layout

		this.intent = getIntent();
		
		// The bundle is used without a null check, so the launching intent must carry extras; each
		// missing key keeps the field default.
		Bundle bundle = getIntent().getExtras();
		mCounter1 = bundle.getInt("mCounter1", mCounter1);
		mCounter2 = bundle.getInt("mCounter2", mCounter2);
		maxNumber1 = bundle.getInt("maxNumber1", maxNumber1);
		minNumber1 = bundle.getInt("minNumber1", minNumber1);
		maxNumber2 = bundle.getInt("maxNumber2", maxNumber2);
		minNumber2 = bundle.getInt("minNumber2", minNumber2);
		id = bundle.getInt("id", id);
		dosCajas = bundle.getBoolean("dosCajas", dosCajas);
		if (bundle.getString("separador")!=null)
			separador = bundle.getString("separador");
		if (bundle.getString("cadenaInicio")!=null)
			cadenaInicio = bundle.getString("cadenaInicio");
		if (bundle.getString("cadenaFin")!=null)
			cadenaFin = bundle.getString("cadenaFin");
		
		// get a reference to our LinearLayout boxes
		this.caja1 = (LinearLayout) findViewById(R.id.caja1);
		this.caja2 = (LinearLayout) findViewById(R.id.caja2);
		this.editText1 = (EditText) findViewById(R.id.editText1);
		this.editText2 = (EditText) findViewById(R.id.editText2);
		this.resultado = (TextView) findViewById(R.id.resultado);
		
		editText1.setText(""+mCounter1);
		editText2.setText(""+mCounter2);
		
		//la longitud maxima de cada campo es la del numero maximo
        InputFilter[] FilterArray1 = new InputFilter[1];  
        // Field length equals the digit count of the maximum: 99 allows 2 characters, 100 allows
        // 3.
        String cadMaxNumber = ""+maxNumber1; 
        FilterArray1[0] = new InputFilter.LengthFilter(cadMaxNumber.length()); 
        editText1.setFilters(FilterArray1); 
        InputFilter[] FilterArray2 = new InputFilter[1];  
        cadMaxNumber = ""+maxNumber2;
        FilterArray2[0] = new InputFilter.LengthFilter(cadMaxNumber.length()); 
        editText2.setFilters(FilterArray2);
		
        if (dosCajas==false) {
        	caja2.setVisibility(View.GONE);
        }
        
        // Pads the initial second value, e.g. 5 becomes "05" when maxNumber2 has two digits.
        rellenaDosDigitos2();

		editText1.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				actualizaResultado();
			}

			public void beforeTextChanged(CharSequence s, int start, 
					int count, int after) {

			}
			public void onTextChanged(CharSequence s, int start, 
					int before, int count) { 
				// A non-numeric string makes parseInt throw; the catch leaves mCounter1 at its
				// previous value.
				try {
					String cadMaxNumber = ""+maxNumber1;
					// An emptied field counts as its minimum.
					mCounter1 = s.length()==0 ? minNumber1 : Integer.parseInt(editText1.getText().toString());
					// Auto-advance: once the field holds as many characters as the maximum's
					// digits and the value is at least 10, focus moves to the second box. With max
					// 99, typing "42" jumps, while "07" stays because 7 is below 10.
					if ((s.length()>= cadMaxNumber.length())&&(dosCajas==true)&&(mCounter1>=10)) {
						editText2.requestFocus();
					}
					rellenaDosDigitos2();
				}catch(Exception e){}//fin try catch
			}
		});
		editText1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rellenaDosDigitos2();
				// Focus goes to the other field and straight back, so field 1 ends up focused.
				editText2.requestFocus();
				editText1.requestFocus();
			}});		

		editText2.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, 
					int count, int after) {

			}
			public void afterTextChanged(Editable s) {
				actualizaResultado();
			}
			public void onTextChanged(CharSequence s, int start, 
					int before, int count) { 
				try {
					// An emptied second field counts as minNumber2; unlike the first field, it
					// never moves focus.
					mCounter2 = s.length()==0 ? minNumber2 : Integer.parseInt(editText2.getText().toString());
					rellenaDosDigitos1();
				}catch(Exception e){}//fin try catch
			}});		
		editText2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rellenaDosDigitos1();
				editText1.requestFocus();
				editText2.requestFocus();
			}});		
		
		bCancelar = (Button) findViewById(R.id.bCancelar);
		bCancelar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bGuardar = (Button) findViewById(R.id.bGuardar);
		bGuardar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Padding only changes the displayed text; the extras come from the int counters,
				// and all five are put as strings.
				rellenaDosDigitos1();
				rellenaDosDigitos2();
				intent.putExtra("contador1", ""+mCounter1);
				intent.putExtra("contador2", ""+mCounter2);
				intent.putExtra("contador1Entero", ""+getIntResultado());
				intent.putExtra("contadoresFloat", ""+getFloatResultado());
				intent.putExtra("id", ""+id);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		
		buttonMore1 = (MyButton) findViewById(R.id.buttonMore1);
		// Returning true consumes the long press, so releasing the button does not also fire the
		// single-step click listener.
		buttonMore1.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				mDown = true;
				mHandler.post(mRunnableMore1);
				return true;
			}
		});
		buttonMore1.setDialogNumeric(this);
		buttonMore1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				incrementa1();
			}
		});
		
		buttonLess1 = (MyButton) findViewById(R.id.buttonLess1);
		buttonLess1.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				mDown = true;
				mHandler.post(mRunnableLess1);
				return true;
			}
		});
		buttonLess1.setDialogNumeric(this);
		buttonLess1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				decrementa1();
			}
		});

		buttonMore2 = (MyButton) findViewById(R.id.buttonMore2);
		buttonMore2.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				mDown = true;
				mHandler.post(mRunnableMore2);
				return true;
			}
		});
		buttonMore2.setDialogNumeric(this);
		buttonMore2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				incrementa2();
			}
		});
		
		buttonLess2 = (MyButton) findViewById(R.id.buttonLess2);
		buttonLess2.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				mDown = true;
				mHandler.post(mRunnableLess2);
				return true;
			}
		});
		buttonLess2.setDialogNumeric(this);
		buttonLess2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				decrementa2();
			}
		});
		
        super.showOnCreate(findViewById(android.R.id.content));
	}//fin onCreate

	/**
	 * Pads only when the maximum has exactly two digits and the field holds one character: with
	 * max 59, "7" becomes "07". Three-digit maxima are never padded. The setText re-enters the
	 * watcher, which parses "07" as 7.
	 */
	public void rellenaDosDigitos1(){
		String cadMaxNumber = ""+maxNumber1;
		if ((cadMaxNumber.length()==2)&&(editText1.getText().toString().length()==1)) {
			editText1.setText("0"+editText1.getText().toString());
		}
		actualizaResultado();
	}
	/**
	 * Does nothing to the second field when only one box is shown, but still refreshes the
	 * preview.
	 */
	public void rellenaDosDigitos2(){
		if (dosCajas==true) {
			String cadMaxNumber2 = ""+maxNumber2;
			if ((cadMaxNumber2.length()==2)&&(editText2.getText().toString().length()==1)) {
				editText2.setText("0"+editText2.getText().toString());
			}
		}
		actualizaResultado();
	}

	/**
	 * Built from the field texts, not the counters, so padding shows: prefix "", "12", ".", "05",
	 * suffix "" gives "12.05".
	 */
	public void actualizaResultado() {
		if (dosCajas==true) {
			resultado.setText(cadenaInicio + editText1.getText().toString()+ separador+editText2.getText().toString() + cadenaFin);
		}
		else {
			resultado.setText(cadenaInicio + editText1.getText().toString()+ cadenaFin);
		}
	}
	
	/**
	 * Scales the second counter by ten to the digit count of maxNumber2: with max 99 and counters
	 * 12 and 5, contador is 100, decimal is 5/100 = 0.05, numero is 5, and the result is 12 plus
	 * 0.05.
	 */
	public float getFloatResultado() {
		Float toRet = 0F;
		if (dosCajas==true) {
			String cadMaxNumber = ""+maxNumber2;
			String cadVal2 = ""+mCounter2;
			float contador = 1;
			for (int i=0;i<cadMaxNumber.length();i++) {
				contador*=10;
			}
			float decimal = mCounter2 / contador;
			int numero = (int) (decimal*contador);
			decimal = numero / contador;
			toRet = mCounter1 + 0F + decimal;
		}
		else {
			toRet = mCounter1 + 0F;
		}
		return toRet;
	}
	
	/**
	 * The integer result is just the first counter; the second value is left out.
	 */
	public int getIntResultado() {
		return mCounter1;
	}

	/**
	 * The parent's showOnPause runs before the framework pause; exceptions from either call are
	 * swallowed.
	 */
	@Override
	protected void onPause() {
        try {
            super.showOnPause();
			super.onPause();
		} catch (Exception e) {} 		
	}

	@Override
	public void onDestroy() {
        try {
            super.showOnDestroy();
			super.onDestroy();
		} catch (Exception e) {} 		
	}

	@Override
	protected void onResume() {
        // Resume runs in the opposite order: the framework first, then the parent's showOnResume.
        try {
			super.onResume();
			super.showOnResume();
		} catch (Exception e) {} 		
	}
	
	/**
	 * Clearing the flag makes any repeat runnable that is already queued do nothing when it runs
	 * and stop reposting itself.
	 */
	public void cancelLongPress() {
		mDown = false;
	}
}//fin
