package com.norrolix.common.gui.navigator;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * A navigator view over a tree of ITreeNodes: the tree starts at getRoot(). A double-click asks the viewer's
 * canExpand first and toggles the node only when it agrees.
 */
public abstract class ResourceNavigator extends CommonNavigator {

	protected abstract ITreeNode getRoot();

	@Override
	protected Object getInitialInput() {
		return getRoot();
	}

	/**
	 * Creating the action group may fill the action bars already (the selection that the view restores when the group's
	 * link action registers with it), and an action provider may empty the view menu then; the menu gets back its
	 * additions group, which the navigator's filter actions join next.
	 */
	@Override
	protected ActionGroup createCommonActionGroup() {
		ActionGroup group = super.createCommonActionGroup();
		IMenuManager menu = getViewSite().getActionBars().getMenuManager();
		if (menu.find(IWorkbenchActionConstants.MB_ADDITIONS) == null) {
			menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		}
		return group;
	}

	/** The tree viewer answers Viewer.class as well. */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == Viewer.class) {
			return adapter.cast(getCommonViewer());
		}
		return super.getAdapter(adapter);
	}

	@Override
	protected void handleDoubleClick(DoubleClickEvent anEvent) {
		Object element = ((IStructuredSelection) anEvent.getSelection()).getFirstElement();
		NavigatorTreeViewer viewer = (NavigatorTreeViewer) getCommonViewer();
		if (element != null && viewer.canExpand(element, true) && viewer.isExpandable(element)) {
			viewer.setExpandedState(element, !viewer.getExpandedState(element));
		}
	}
}
