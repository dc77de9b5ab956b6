/*
 * Shows the memory configuration wizard dialog, parented to the active workbench shell, when the
 * action runs.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.dialog.MemoryConfigWizardDialog;
import com.norrolix.tool.WorkbenchManager;

public class OpenMemoryConfigWizardAction extends TreeNodeAction {

    public OpenMemoryConfigWizardAction(NavigatorTreeNode node){
        super(Messages.getMessage("action.memory.set"), node);
    }
    
    public void doRun(){
    	MemoryConfigWizardDialog dialog = new MemoryConfigWizardDialog (WorkbenchManager.getActiveShell());
    	// The return code of open is ignored, so the action does nothing after the dialog closes.
    	dialog.open();
    }
}
