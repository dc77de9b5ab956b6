package com.norrolix.common.gui.common;

/**
 * Layout sizes in pixels shared by the forms and dialogs.
 */
public class GUIConstant {

	public static final int BUTTON_DEFAULT_WIDTH = 80;
	public static final int BUTTON_HORIZONTAL_SPACING = 6;
	public static final int HORIZONTAL_MAGIN = 5;
	public static final int VERTICAL_MAGIN = 5;
	public static final int HORIZONTAL_SPACING = 5;
	public static final int VERTICAL_SPACING = 5;
	public static final int VERTICAL_SMALL_SPACING = 2;

	private GUIConstant() {
	}
}
