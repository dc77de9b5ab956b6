package com.norrolix.monitor.view.navigator;

import com.norrolix.common.gui.navigator.ResourceNavigator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.monitor.view.navigator.tree.MonitorNavigatorTreeViewer;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionsNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * 树形视图
 * 
 *
 */
public class PerformanceNavigator extends ResourceNavigator {
	
	public static final String ID = "com.norrolix.monitor.view.navigator.PerformanceNavigator";

	@Override
	protected ITreeNode getRoot() {
		// The root is created once and shared through Globals under "com.norrolix.monitor", so
		// reopening the view reuses the same tree and its sessions.
		if (Globals.rooNodeMap.get("com.norrolix.monitor") == null) {
			Globals.rooNodeMap.put("com.norrolix.monitor", new MonitorServerConnectionsNode(null));
		}
		return (ITreeNode) Globals.rooNodeMap.get("com.norrolix.monitor");
	}

	@Override
	public void addPropertyListener(IPropertyListener l) {
		PerformanceNavigator performanceNavigator =  (PerformanceNavigator) WorkbenchManager.getView(ID);
		// The state is restored only when the counter is exactly 0, which happens only after the
		// dispose listener has run. Setting it to 1 first stops later listener registrations from
		// restoring again. A missing counter means no restore, and so does a call before
		// createPartControl has finished (the workbench registers listeners also before and during it).
		if (performanceNavigator != null && isPartCreated() && Globals.restoreCountMap.get("com.norrolix.monitor") != null && ((Integer) Globals.restoreCountMap.get("com.norrolix.monitor")).intValue() == 0) {
			Globals.restoreCountMap.put("com.norrolix.monitor", 1);
			restoreState();
		}
		super.addPropertyListener(l);
	}

	@Override
	protected CommonViewer createCommonViewerObject(Composite aParent) {
		// The anonymous subclass reports this view's ID as its status view.
		NavigatorTreeViewer commonTreeViewer = new MonitorNavigatorTreeViewer(getViewSite().getId(), aParent, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL) {
			@Override
			protected String getStatusViewId() {
				return ID;
			}
		};
		return commonTreeViewer;
	}

	@Override
	public void createPartControl(Composite aParent) {
		super.createPartControl(aParent);
		NavigatorTreeViewer commonViewer =  (NavigatorTreeViewer)getCommonViewer();
		commonViewer.startStatusListener();
		WorkbenchManager.setHelp(commonViewer.getControl(), "com.norrolix.monitor.PerformanceNavigator");
		
		// 关闭 DM 性能监视中 PerformanceNavigator 需要对上一次展开和选择的节点进行保存
		aParent.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {
				// Resetting the counter to 0 arms exactly one restore at the next open. The
				// expanded and selected elements are saved only while the viewer still exists.
				Globals.restoreCountMap.put("com.norrolix.monitor", 0);
				if (getCommonViewer() != null) {
					Globals.expandElementsMap.put("com.norrolix.monitor", getCommonViewer().getExpandedElements());
					Globals.selectElementsMap.put("com.norrolix.monitor", ((IStructuredSelection) getCommonViewer().getSelection()).toArray());
				}
			}
		});
	}
	// 恢复展开和选择的节点
	private void restoreState() {
		// Each saved entry is applied only if it is present, so a first open restores nothing.
		if(Globals.expandElementsMap.get("com.norrolix.monitor") != null) {
			getCommonViewer().setExpandedElements((Object[]) Globals.expandElementsMap.get("com.norrolix.monitor"));
		}
		if(Globals.selectElementsMap.get("com.norrolix.monitor") != null) {
			getCommonViewer().setSelection(new StructuredSelection((Object[]) Globals.selectElementsMap.get("com.norrolix.monitor")));
		}
	}
}
