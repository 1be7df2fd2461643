package com.zalrilix.aroecar;

/**
 * Linea de texto (sin icono) del menu de ayuda QuickActionBlack.
 */
public class ActionItemBlack extends ActionItem {

	boolean sticky;

	public ActionItemBlack(int id, String text) {
		super(id, text, null);
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
}
