/*
 * Groups storage monitoring under three children added in a fixed order: a tablespace node, a log
 * file node and a database node, each wrapping a model object named by a localized message.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.model.LogFile;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.TableSpace;

public class StorageInfoMonitorNode extends MonitorTreeNode {

	
	public StorageInfoMonitorNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	
	protected void doLoadChildren() {
		addChild(new TableSpaceNode(this,new TableSpace(Messages.getMessage("node.monitor.storage.tablespace.name"))));
		addChild(new LogFileNode(this,new LogFile(Messages.getMessage("node.monitor.storage.logfile.name"))));
		// The database entry wraps a plain MonitorObject rather than a dedicated model class.
		addChild(new DatabaseNode(this,new MonitorObject(Messages.getMessage("node.monitor.storage.database.name"))));
	}
	
}
