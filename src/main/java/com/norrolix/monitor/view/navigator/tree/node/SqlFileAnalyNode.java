/*
 * Leaf navigator node whose single-selection action and double-click action are the same
 * OpenSqlFileAnalyViewAction, built around this node; it shows the SQL_ANALY image in both
 * expanded and collapsed states.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenSqlFileAnalyViewAction;

import org.eclipse.jface.action.IAction;

public class SqlFileAnalyNode extends MonitorTreeNode {
	/**
	 * One shared instance serves both the action list and the double-click.
	 */
	IAction openSqlFileAnalyViewAction = new OpenSqlFileAnalyViewAction(this);
	public SqlFileAnalyNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	
	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.SQL_ANALY;
	}
	
	public String getExpandImage() {
		return getCollapseImage();
	}
	public IAction[] getSingleActions() {
		return new IAction[] { openSqlFileAnalyViewAction };
	}

	public IAction getDoubleClickAction() {
		return openSqlFileAnalyViewAction;
	}


}
