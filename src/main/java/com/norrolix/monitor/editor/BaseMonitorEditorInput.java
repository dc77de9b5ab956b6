/*
 * Editor input wrapping a navigator tree node, with name and tooltip taken from the node text. Two
 * inputs are equal when their nodes share the same Session object and the same name, so opening
 * the same node twice matches an existing input. exists() returns false and there is no
 * persistable, so the input is not restored when the workbench restarts.
 */
package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BaseMonitorEditorInput implements IEditorInput {
    /**
     * 节点
     */
    protected NavigatorTreeNode treeNode = null;

    public BaseMonitorEditorInput(NavigatorTreeNode treeNode) {
        this.treeNode = treeNode;
    }

    /**
     * 获取节点
     */
    public NavigatorTreeNode getTreeNode() {
        return treeNode;
    }

    public boolean exists() {

        return false;
    }

    public ImageDescriptor getImageDescriptor() {

        return null;
    }

    public String getName() {
        // Requires a non-null tree node; getToolTipText has the same requirement.
        return treeNode.getText();
    }

    public IPersistableElement getPersistable() {

        return null;
    }

    public String getToolTipText() {
        return treeNode.getText();
    }

    public Object getAdapter(Class adapter) {

        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof BaseMonitorEditorInput) {
            BaseMonitorEditorInput input = (BaseMonitorEditorInput) obj;
            // Sessions are compared by reference, and both inputs need a node. For example, two
            // nodes named "Buffer" under different sessions are not equal.
            if (treeNode != null && input.treeNode != null && input.treeNode.getSession() == treeNode.getSession()) {
                String objName = input.getName();
                String thisName = this.getName();
                if (thisName.equals(objName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal inputs have equal names, so hashing the name keeps this consistent with equals;
        // without a node the hash is 0.
        if (treeNode == null) {
            return 0;
        }
        String name = getName();
        return name == null ? 0 : name.hashCode();
    }
}
