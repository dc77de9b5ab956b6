package com.norrolix.manager.view.navigator.tree;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.CommonViewerSorter;

/**
 * The tree of a navigator view: shows ITreeNodes (children from the nodes, labels from getText(), icons from the
 * image keys of NavigatorTreeNode). Expanding a node by hand asks canExpand first; a refused node collapses again.
 */
public class NavigatorTreeViewer extends CommonViewer {

	public NavigatorTreeViewer(String viewerId, Composite parent, int style) {
		super(viewerId, parent, style);
		setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return getChildren(input);
			}

			public Object[] getChildren(Object parent) {
				return ((ITreeNode) parent).getChildren();
			}

			public Object getParent(Object element) {
				return ((ITreeNode) element).getParent();
			}

			public boolean hasChildren(Object element) {
				return ((ITreeNode) element).hasChildren();
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				if (newInput instanceof NavigatorTreeNode) {
					((NavigatorTreeNode) newInput).setOwnerTreeViewer(NavigatorTreeViewer.this);
				}
			}
		});
		setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((ITreeNode) element).getText();
			}

			public Image getImage(Object element) {
				if (!(element instanceof NavigatorTreeNode)) {
					return null;
				}
				NavigatorTreeNode node = (NavigatorTreeNode) element;
				return ImageFactory.getImage(getExpandedState(node) ? node.getExpandImage() : node.getCollapseImage());
			}
		});
	}

	/** The nodes keep their own order: the navigator's sorter, which sorts by label, is not taken. */
	@Override
	public void setComparator(ViewerComparator comparator) {
		super.setComparator(comparator instanceof CommonViewerSorter ? null : comparator);
	}

	/**
	 * Whether the element may expand. Called before a node expands by hand and on a double-click; a subclass may
	 * connect or run the node's action here.
	 */
	public boolean canExpand(Object element, boolean isDoubleClick) {
		return true;
	}

	@Override
	protected void handleTreeExpand(TreeEvent event) {
		Object element = event.item.getData();
		if (canExpand(element, false)) {
			super.handleTreeExpand(event);
			updateImage(element);
		} else {
			getControl().getDisplay().asyncExec(() -> setExpandedState(element, false));
		}
	}

	@Override
	protected void handleTreeCollapse(TreeEvent event) {
		super.handleTreeCollapse(event);
		updateImage(event.item.getData());
	}

	/** Shows the node's expand or collapse image once the tree has changed its state. */
	private void updateImage(Object element) {
		getControl().getDisplay().asyncExec(() -> {
			if (!getControl().isDisposed()) {
				update(element, null);
			}
		});
	}

	/** The id of the view whose status line shows the selected node. */
	protected String getStatusViewId() {
		return null;
	}

	/** Shows the label of the selected node in the status line of the view getStatusViewId() names. */
	public void startStatusListener() {
		addPostSelectionChangedListener(event -> {
			IViewPart view = WorkbenchManager.getView(getStatusViewId());
			ITreeNode node = getSelectionNode();
			if (view != null) {
				view.getViewSite().getActionBars().getStatusLineManager().setMessage(node == null ? "" : node.getText());
			}
		});
	}

	/** The first selected node, or null. */
	public ITreeNode getSelectionNode() {
		return (ITreeNode) ((IStructuredSelection) getSelection()).getFirstElement();
	}

	public void setSelectionNode(ITreeNode node) {
		setSelection(new StructuredSelection(node), true);
	}

	@Override
	public ITreeNode getRoot() {
		return (ITreeNode) getInput();
	}

	/** Adds the node under the root and shows it. */
	public void addNode(ITreeNode node) {
		getRoot().addChild(node);
		refresh(getRoot());
	}

	public void expand(ITreeNode node) {
		setExpandedState(node, true);
	}
}
