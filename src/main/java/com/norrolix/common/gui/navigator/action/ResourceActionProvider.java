package com.norrolix.common.gui.navigator.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

/**
 * Action provider of a ResourceNavigator. At init it builds the actions (buildActions) and names the global
 * action keys (declareGlobalActionKeys); fillActionBars binds each global key to the action registered for it.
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

	@Override
	public void fillActionBars(IActionBars actionBars) {
		for (String key : globalActionKeys) {
			actionBars.setGlobalActionHandler(key, actionRegistry.getAction(key));
		}
	}
}
