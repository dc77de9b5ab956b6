/*
 * Editor input for a thread monitor, holding a monitor object and a session taken either from a
 * navigator tree node or passed in directly. Its name, tooltip, hash and equality all come from
 * the monitor object's name.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class ThreadEditorInput extends BaseMonitorEditorInput {
	private MonitorObject monitorObject = null;
	private Session session;

	public ThreadEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
		this.monitorObject = (MonitorObject) treeNode.getNodeObject();
		this.session = treeNode.getSession();
	}

	/**
	 * Passes no tree node to the base class, for callers that already hold a session and a monitor
	 * object.
	 */
	public ThreadEditorInput(Session session,MonitorObject object) {
		super(null);
		this.session = session;
		this.monitorObject = object;
	}
	
	public MonitorObject getMonitorObject() {
		return monitorObject;
	}
	
	public Session getSession(){
		return session;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return monitorObject.getName();
	}

	/**
	 * Returning null means the workbench does not save and restore this input.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return monitorObject.getName();
	}

	public Object getAdapter(Class adapter) {
		return null;
	}
	
	public int hashCode(){
		return monitorObject.getName().hashCode();
	}
	
	/**
	 * Two inputs are equal when they share the very same session object and their monitor objects
	 * have equal names, which keeps equals consistent with the name-based hashCode.
	 */
	public boolean equals(Object obj){
		if(this==obj){
			return true;
		}
		if(obj instanceof ThreadEditorInput){
			ThreadEditorInput input = (ThreadEditorInput)obj;
			if(input.session==this.session){
				String objName = input.monitorObject.getName();
				String thisName = this.monitorObject.getName();
				if(thisName.equals(objName)){
					return true;
				}
			}
		}
		return false;
	}
}
