package com.norrolix.common.gui.navigator;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * A navigator view over a tree of ITreeNodes: the tree starts at getRoot(). A double-click asks the viewer's
 * canExpand first and toggles the node only when it agrees.
 */
public abstract class ResourceNavigator extends CommonNavigator {

	private boolean partCreated;

	protected abstract ITreeNode getRoot();

	@Override
	protected Object getInitialInput() {
		return getRoot();
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		partCreated = true;
	}

	/**
	 * Whether createPartControl has finished: the workbench registers property listeners also before and while it
	 * runs.
	 */
	protected boolean isPartCreated() {
		return partCreated;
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
