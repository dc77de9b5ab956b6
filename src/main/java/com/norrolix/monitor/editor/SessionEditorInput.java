/*
 * Editor input that carries a monitor object and the Session it belongs to, built either from a
 * navigator tree node or from an explicit session and object with no tree node. Name, tooltip,
 * hashCode and equals all come from the monitor object's name. Two inputs with the same name on
 * the same Session object therefore count as the same editor input.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class SessionEditorInput extends BaseMonitorEditorInput {

    private MonitorObject monitorObject = null;

    private Session session;

    public SessionEditorInput(NavigatorTreeNode treeNode) {
        super(treeNode);
        monitorObject = (MonitorObject) treeNode.getNodeObject();
        session = treeNode.getSession();
    }

    /**
     * Used where no navigator node exists; the base constructor receives null as its tree node.
     */
    public SessionEditorInput(Session session, MonitorObject monitorObject) {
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

    public int hashCode() {
        // Hashes only the name, which equal inputs always share, so hashCode stays consistent with
        // equals; a null monitor object or name throws here.
        return monitorObject.getName().hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        boolean isSession = obj instanceof SessionEditorInput;
        if (isSession) {
            SessionEditorInput seInput = (SessionEditorInput) obj;

            // Sessions are compared by reference, so two distinct Session objects never match,
            // even for the same monitor object name.
            if (seInput.session == this.session) {
                String _objName = seInput.monitorObject.getName();
                String objName = monitorObject.getName();
                if (objName.equals(_objName)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
