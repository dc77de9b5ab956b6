package com.norrolix.common.gui.navigator.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Action provider of a ResourceNavigator. At init it builds the actions (buildActions) and names the global
 * action keys (declareGlobalActionKeys); each new context binds every global key to the action registered for it.
 */
public class ResourceActionProvider extends CommonActionProvider {

	/** The actions by global action key. */
	public static class ActionRegistry {

		private final Map<String, IAction> actions = new HashMap<String, IAction>();

		public void registerAction(String id, IAction action) {
			actions.put(id, action);
		}

		IAction getAction(String id) {
			return actions.get(id);
		}
	}

	protected ActionRegistry actionRegistry = new ActionRegistry();

	protected List<String> globalActionKeys = new ArrayList<String>();

	@Override
	public void init(ICommonActionExtensionSite site) {
		super.init(site);
		buildActions();
		declareGlobalActionKeys();
	}

	protected void buildActions() {
	}

	protected void declareGlobalActionKeys() {
	}

	protected StructuredViewer getResourceViewer() {
		return getActionSite().getStructuredViewer();
	}

	/**
	 * Binds each global action key to the action registered for it. The navigator clears the global handlers
	 * before it hands each provider the new context, so they are bound again here.
	 */
	@Override
	public void setContext(ActionContext context) {
		super.setContext(context);
		IActionBars actionBars = ((ICommonViewerWorkbenchSite) getActionSite().getViewSite()).getActionBars();
		for (String key : globalActionKeys) {
			actionBars.setGlobalActionHandler(key, actionRegistry.getAction(key));
		}
	}
}
