/*
 * Holds the suite's shared actions; the copy action puts the selected rows of whichever table has
 * the focus on the system clipboard as tab-separated text lines.
 */
package com.norrolix.tool.action;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shared actions of the suite.
 */
public class ActionFactory {

	/**
	 * Copies the selected rows of the focused table (cells separated by tabs, one line per row) to the clipboard.
	 */
	public static final IAction COPY = new Action(Messages.getMessage("action.copy")) {
		public void run() {
			// The action works on whatever control has the focus, so one instance serves every
			// table; any other focused control makes it do nothing.
			Control control = Display.getCurrent().getFocusControl();
			if (!(control instanceof Table)) {
				return;
			}
			Table table = (Table) control;
			StringBuilder text = new StringBuilder();
			for (TableItem item : table.getSelection()) {
				for (int i = 0; i < table.getColumnCount(); i++) {
					// Every column is copied, including those of width 0: a row with cells a, b, c
					// becomes "a\tb\tc".
					text.append(i > 0 ? "\t" : "").append(item.getText(i));
				}
				text.append(System.lineSeparator());
			}
			// With no selected rows the clipboard is left unchanged.
			if (text.length() > 0) {
				Clipboard clipboard = new Clipboard(table.getDisplay());
				clipboard.setContents(new Object[] { text.toString() }, new Transfer[] { TextTransfer.getInstance() });
				clipboard.dispose();
			}
		}
	};
}
