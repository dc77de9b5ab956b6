/*
 * Opens the initialization parameter monitor editor for the selected tree node through an
 * IniParaEditorInput. The editor references are read before opening. When the returned editor was
 * already listed there, it was reused and is refreshed to show current parameter values.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.IniParaEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenIniParaViewAction extends TreeNodeAction{
	public OpenIniParaViewAction(NavigatorTreeNode node){
		super(Messages.getMessage("action.view.open"),node);
	}
	
	@Override
	public void doRun() throws Exception{
		IEditorPart curEditor = null;
		// Read before openEditor so that only an editor that already existed can be matched below.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		IniParaEditorInput iniParaEditorInput = new IniParaEditorInput ((NavigatorTreeNode)treeNode);
        curEditor = WorkbenchManager.openEditor(iniParaEditorInput, "com.norrolix.monitor.editor.IniParaEditor", true);
        for (IEditorReference ref:refs){
        	IEditorPart teditor = ref.getEditor(false);
        	// Identity check against the part openEditor returned; the break stops after the first
        	// hit.
        	if(teditor == curEditor){
        		// The IniPara editor class must extend BaseMonitorEditor, or the cast throws
        		// ClassCastException.
        		BaseMonitorEditor editor = (BaseMonitorEditor)teditor;
        		editor.refresh();
        		break;
        	}
        }
	}
}
