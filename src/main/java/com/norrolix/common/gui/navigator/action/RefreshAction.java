/*
 * Acts on whichever part is active when run is called, so one instance serves any navigator that
 * has focus, and it does nothing unless that part is a CommonNavigator.
 */
package com.norrolix.common.gui.navigator.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Refreshes the active navigator: the selected nodes, or the whole tree when nothing is selected, load their
 * children again and are shown anew.
 */
public class RefreshAction extends org.eclipse.jface.action.Action {

	public RefreshAction() {
		super(Messages.getMessage("navigator.action.refresh"));
		setActionDefinitionId(IWorkbenchCommandConstants.FILE_REFRESH);
	}

	@Override
	public void run() {
		IWorkbenchPart part = WorkbenchManager.getActivePage().getActivePart();
		if (!(part instanceof CommonNavigator)) {
			return;
		}
		CommonViewer viewer = ((CommonNavigator) part).getCommonViewer();
		Object[] nodes = ((IStructuredSelection) viewer.getSelection()).toArray();
		if (nodes.length == 0) {
			// With nothing selected, the viewer's input, the root of the tree, becomes the single
			// node to refresh.
			nodes = new Object[] { viewer.getInput() };
		}
		// Each selected element, and the input, must be an ITreeNode or the cast fails. Children
		// are reloaded before refresh so the viewer reads the new ones.
		for (Object node : nodes) {
			((ITreeNode) node).getChildren(true);
			viewer.refresh(node);
		}
	}
}
