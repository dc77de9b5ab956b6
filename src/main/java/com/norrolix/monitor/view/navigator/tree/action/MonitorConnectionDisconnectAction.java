/*
 * Adds a confirmation prompt in front of the disconnect inherited from ConnectionDisconnectAction.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.action.ConnectionDisconnectAction;

public class MonitorConnectionDisconnectAction extends ConnectionDisconnectAction{

	public MonitorConnectionDisconnectAction(ITreeNode treeNode) {
		super(treeNode);
	}

	@Override
	protected boolean beforeRun(){
		return SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("disconncetion.confirm"));
	}
}
