/*
 * Shows the performance analysis and tuning dialog, parented to the active workbench shell, when
 * the action runs.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.dialog.PerformanceAnalyAndTuneDialog;
import com.norrolix.tool.WorkbenchManager;

public class OpenPerformanceAnalyAndTuneAction extends TreeNodeAction {

    public OpenPerformanceAnalyAndTuneAction(NavigatorTreeNode node){
        super(Messages.getMessage("action.performance.analyseandtune"), node);
    }
    
    public void doRun(){
    	PerformanceAnalyAndTuneDialog dialog = new PerformanceAnalyAndTuneDialog (WorkbenchManager.getActiveShell());
    	// The return code of open is ignored, so closing the dialog triggers nothing further.
    	dialog.open();
    }
}
