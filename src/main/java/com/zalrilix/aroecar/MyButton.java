package com.zalrilix.aroecar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Boton +/- de DialogNumeric: al soltarlo (o cancelarse la pulsacion) para la repeticion
 * que inicia la pulsacion larga.
 */
public class MyButton extends Button {

	DialogNumeric dialog;

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDialogNumeric(DialogNumeric dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && dialog != null)
			dialog.cancelLongPress();
		return super.onTouchEvent(event);
	}
}
