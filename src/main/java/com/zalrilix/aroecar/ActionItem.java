/*
 * Plain holder for one QuickAction menu entry: the id passed back to the click listener, the title
 * text and an optional icon, where a null icon makes QuickAction hide the image.
 */
package com.zalrilix.aroecar;

import android.graphics.drawable.Drawable;

/**
 * Opcion del menu emergente QuickAction: identificador, titulo e icono.
 */
public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
