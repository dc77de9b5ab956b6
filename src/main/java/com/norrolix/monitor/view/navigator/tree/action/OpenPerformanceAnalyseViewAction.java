/*
 * Opens a statistics monitor editor for the selected tree node, picking the editor id from the
 * current session. An MPP session gets the MPP statistics editor and any other session the
 * standard one. Both receive the same StatisticsEditorInput. Editor references taken beforehand
 * let the method refresh an editor that was already open.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.StatisticsEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenPerformanceAnalyseViewAction extends TreeNodeAction {

	public OpenPerformanceAnalyseViewAction(NavigatorTreeNode node) {
		super(Messages.getMessage("action.view.open"), node);
	}
	
	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// Captured before openEditor, so only an editor that existed before this call can match
		// below.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		StatisticsEditorInput statisticsEditorInput = new StatisticsEditorInput ((NavigatorTreeNode)treeNode);
		// Example: when isMpp returns true the id is the mpp.MPPStatisticsEditor one, and when
		// false it is StatisticsEditor; this relies on the current session already being set.
		curEditor = WorkbenchManager.openEditor(statisticsEditorInput, 
				(SessionContext.currentSession().isMpp()?"com.norrolix.monitor.editor.mpp.MPPStatisticsEditor":"com.norrolix.monitor.editor.StatisticsEditor"),
				true);
		for (IEditorReference ref:refs) {

			IEditorPart teditor = ref.getEditor(false);
			// Identity comparison with the returned part; the editor behind either id must extend
			// BaseMonitorEditor for the cast below to succeed.
			if (teditor == curEditor) {
				((BaseMonitorEditor)teditor).refresh();
				break;
			}
		}
	}

}
