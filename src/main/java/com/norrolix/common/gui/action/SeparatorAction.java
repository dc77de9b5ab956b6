package com.norrolix.common.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;

/**
 * Stands for a separator inside an array of actions; menus and tool bars put getSeparator() in its place.
 */
public class SeparatorAction extends Action {

	public Separator getSeparator() {
		return new Separator();
	}
}
