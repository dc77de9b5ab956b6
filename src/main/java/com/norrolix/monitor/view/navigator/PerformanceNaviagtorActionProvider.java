/*
 * Builds the actions shown in the performance navigator's context menu and view toolbar.
 * buildActions creates the refresh, disconnect and register-connection actions, and fillActionBars
 * needs its two connection action fields set first, because it dereferences them without a null
 * check. fillActionBars rebuilds the menu through fillContextMenu and enables disconnect from the
 * node selected in the PerformanceNavigator view. fillContextMenu reads the current selection: a
 * single node supplies its own actions, which addActions turns into items, separators and
 * submenus, while a multi-selection gets only a drop action.
 */
package com.norrolix.monitor.view.navigator;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.navigator.action.RefreshAction;
import com.norrolix.common.gui.navigator.action.ResourceActionProvider;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.action.DisconnectAction;
import com.norrolix.manager.view.navigator.tree.action.DropAction;
import com.norrolix.manager.view.navigator.tree.action.RegisterConnectionAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.view.navigator.tree.action.MonitorRegisterConnectionAction;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchCommandConstants;

/**
 * 系统节点树中节点右键所执行的动作
 * 
 *
 */
public class PerformanceNaviagtorActionProvider extends ResourceActionProvider {

	// 刷新动作
	private RefreshAction refreshAction;

	// 断开连接动作
	private DisconnectAction disconnectAction;
	
	// 注册连接动作
	private RegisterConnectionAction registerConnectionAction;

	@Override
	protected void buildActions() {
		refreshAction = new RefreshAction();
		// Registered under the same command key that declareGlobalActionKeys adds to the global
		// keys.
		actionRegistry.registerAction(IWorkbenchCommandConstants.FILE_REFRESH, refreshAction);
		// Both casts assume the resource viewer is a NavigatorTreeViewer; any other viewer type
		// throws ClassCastException here.
		disconnectAction = new DisconnectAction((NavigatorTreeViewer) getResourceViewer());
		registerConnectionAction = new MonitorRegisterConnectionAction((NavigatorTreeViewer) getResourceViewer());
	}

	@Override
	protected void declareGlobalActionKeys() {
		globalActionKeys.add(IWorkbenchCommandConstants.FILE_REFRESH);
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		globalActionKeys.remove("org.eclipse.ui.navigator.Open");
		IMenuManager menu = actionBars.getMenuManager();
		// The menu and toolbar are cleared first, so that repeated calls rebuild them instead of
		// appending duplicate items. The toolbar is rebuilt only while it lacks the register action:
		// its actions follow their enablement, and the workbench drops re-added items that equal
		// removed ones.
		menu.removeAll();
		fillContextMenu(menu);
		int length = menu.getItems().length;
		IToolBarManager toolbar = actionBars.getToolBarManager();

		// 获取 performanceNavigator 的选择节点
		PerformanceNavigator performanceNavigator = (PerformanceNavigator) WorkbenchManager.getView(PerformanceNavigator.ID);
		// The view may not be open; a null view or viewer leaves treeNode null, which takes the
		// disabled branch below.
		NavigatorTreeViewer treeViewer = performanceNavigator == null ? null
				: (NavigatorTreeViewer) performanceNavigator.getAdapter(Viewer.class);

		NavigatorTreeNode treeNode = null;
		if (treeViewer != null) {
			treeNode = (NavigatorTreeNode) treeViewer.getSelectionNode();
		}

		// Disconnect is enabled only for a selected node whose session exists and reports
		// connected; no view, no selection or no session all disable it.
		if (treeNode != null && treeNode.getSession() != null && treeNode.getSession().isConnect()) {
			// 如果当前节点为已连接数据库的节点，则允许断开连接
			disconnectAction.setEnabled(true);
		} else {
			disconnectAction.setEnabled(false);
		}
		// Registering a connection needs no selection, so it is always enabled.
		registerConnectionAction.setEnabled(true);
		if (toolbar.find(registerConnectionAction.getId()) == null) {
			toolbar.removeAll();
			toolbar.add(registerConnectionAction);
			toolbar.add(disconnectAction);
			// The separator follows the two connection actions, ending the group they form.
			toolbar.add(new Separator());
		}
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		// Assumes the context holds a StructuredSelection; an empty selection matches neither
		// branch, so the menu stays empty after removeAll.
		StructuredSelection ssel = (StructuredSelection) getContext().getSelection();
		if (ssel.size() == 1) {
			NavigatorTreeNode node = (NavigatorTreeNode) ssel.getFirstElement();
			IAction[] actions = node.getSingleActions();
			addActions(menu, actions);
		}
		// 多选
		else if (ssel.size() > 1) {
			// A fresh DropAction is created on each fill and is the only item for two or more
			// selected nodes.
			menu.add(new DropAction());
		}
	}

	@SuppressWarnings("deprecation")
	private void addActions(IMenuManager menu, IAction[] actions) {
		if (actions != null) {
			for (IAction action : actions) {
				if (action instanceof SeparatorAction) {
					menu.add(((SeparatorAction) action).getSeparator());
				} else if (action instanceof MenuAction) {
					MenuManager subMenuManager = new MenuManager(action.getText());
					IAction[] subActions = ((MenuAction) action).getActions();
					addActions(subMenuManager, subActions);
					menu.add(subMenuManager);
				} else {
					menu.add(action);
				}
			}
		}
	}
}
