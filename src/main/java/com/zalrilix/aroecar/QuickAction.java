package com.zalrilix.aroecar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu emergente que muestra una lista de opciones (icono y titulo) junto a la vista pulsada.
 * Al pulsar una opcion se avisa al listener y se cierra el menu.
 */
public class QuickAction {

	/**
	 * Recibe la opcion pulsada: su posicion en el menu y su identificador.
	 */
	public interface OnActionItemClickListener {
		public void onItemClick(QuickAction source, int pos, int actionId);
	}

	protected Context context;
	protected PopupWindow mWindow;
	// Lista vertical de opciones, que es tambien el contenido del menu
	protected LinearLayout mTrack;
	// Color del titulo de cada opcion
	protected int colorTexto = Color.BLACK;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;

	public QuickAction(Context context) {
		this.context = context;
		// Se infla con LayoutInflater.from para que valga el contexto de la aplicacion
		mTrack = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.quickaction, null);

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mTrack);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// El fondo lo pone el layout; asi el menu se cierra al tocar fuera
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	/**
	 * Añade una opcion al final del menu.
	 */
	public void addActionItem(ActionItem action) {
		actionItems.add(action);

		View fila = LayoutInflater.from(context).inflate(R.layout.action_item, null);
		ImageView icono = (ImageView) fila.findViewById(R.id.iv_icon);
		TextView titulo = (TextView) fila.findViewById(R.id.tv_title);

		if (action.getIcon() != null)
			icono.setImageDrawable(action.getIcon());
		else
			icono.setVisibility(View.GONE);
		titulo.setText(action.getTitle());
		titulo.setTextColor(colorTexto);

		final int pos = actionItems.size() - 1;
		final int actionId = action.getActionId();
		fila.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				mWindow.dismiss();
			}
		});

		mTrack.addView(fila);
	}

	public ActionItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	/**
	 * Muestra el menu debajo de la vista pulsada.
	 */
	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}
}
