/*
 * Editor input that carries a monitor object and the session it belongs to, built either from a
 * navigator tree node or directly from both values. The name and the tooltip both come from the
 * monitor object's name. It reports no image, no persistable element and no adapter, and exists()
 * returns false. Equality and hashing are based on the session and the object name, so inputs for
 * the same object match each other.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class TransactionEditorInput extends BaseMonitorEditorInput {
    private MonitorObject monitorObject = null;
    private Session session;

    public TransactionEditorInput(NavigatorTreeNode node) {
        super(node);
        // The node object is cast without a check, so a node holding anything other than a
        // MonitorObject throws ClassCastException here.
        monitorObject = (MonitorObject) node.getNodeObject();
        session = node.getSession();
    }

    public TransactionEditorInput(Session session, MonitorObject monitorObject) {
        // No tree node exists on this path, so the base class receives null and the session and
        // object are set directly.
        super(null);
        this.session = session;
        this.monitorObject = monitorObject;
    }

    public MonitorObject getMonitorObject() {
        return monitorObject;
    }

    public Session getSession() {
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

    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        return monitorObject.getName();
    }

    public Object getAdapter(Class adapter) {
        return null;
    }

    /**
     * The hash uses only the name. Equal inputs always have equal names, so they always hash
     * alike, even though equals also compares sessions.
     */
    public int hashCode() {
        return monitorObject.getName().hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj instanceof TransactionEditorInput) {
            TransactionEditorInput input = (TransactionEditorInput) obj;
            // Sessions are compared by reference, so two inputs match only when they hold the same
            // Session instance and their monitor objects have equal names.
            if (this.session == input.session) {
                String objName = input.monitorObject.getName();
                String thisName = this.monitorObject.getName();
                if (thisName.equals(objName)) {
                    return true;
                }
            }
        }

        return false;
    }
}
