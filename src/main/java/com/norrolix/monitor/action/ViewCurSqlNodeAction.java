/*
 * Opens the dialog for the SQL form's current execution node, using the inherited siteId.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewCurSqlNodeDialog;
import com.norrolix.monitor.editor.SqlForm;
import com.norrolix.monitor.resource.image.Images;

public class ViewCurSqlNodeAction extends BaseMonitorAction {

	public ViewCurSqlNodeAction(SqlForm view) {
		super(view, Messages.getMessage("action.cursqlnode.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.CURSQLNODE));
	}

	/**
	 * 查看当前SQL的执行节点
	 */
	public void doRun() {
		ViewCurSqlNodeDialog dlg = new ViewCurSqlNodeDialog(view.getShell(), siteId);
		// The node ID text must be a decimal integer; otherwise Long.parseLong throws before the
		// dialog opens.
		dlg.setNodeID(Long.parseLong(((SqlForm)view).getNodeID()));
		dlg.open();
	}

}
