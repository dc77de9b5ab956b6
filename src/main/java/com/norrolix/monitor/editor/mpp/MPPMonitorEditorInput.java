/*
 * An editor input wrapping a navigator tree node whose node object is a MonitorObject; its name
 * comes from that object. Two inputs are equal only when they share the same session object and
 * their monitors are both null or have equal names.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditorInput;
import com.norrolix.monitor.model.MonitorObject;

public class MPPMonitorEditorInput extends BaseMonitorEditorInput {

	private MonitorObject tableMonitor = null;

	public MPPMonitorEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
		tableMonitor = (MonitorObject) treeNode.getNodeObject();
	}

	public String getName() {
		return tableMonitor.getName();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof MPPMonitorEditorInput) {
			MPPMonitorEditorInput objInput = (MPPMonitorEditorInput) obj;
			// Sessions are compared by reference, so the same monitor under different sessions
			// counts as a different input.
			if (getTreeNode().getSession() != objInput.getTreeNode()
					.getSession()) {
				return false;
			}

			MonitorObject thisMonitor = tableMonitor;
			MonitorObject objMonitor = objInput.tableMonitor;

			// Two inputs with no monitor object count as equal; one null against one non-null does
			// not.
			if (thisMonitor == null) {
				return (objMonitor == null);
			} else if (objMonitor == null) {
				return false;
			} else {
				String objFullName = null, thisFullName = null;
				objFullName = thisMonitor.getName();
				thisFullName = objMonitor.getName();
				if (thisFullName.equals(objFullName)) {
					return true;
				}
			}
		}

		return false;
	}
}
