/*
 * Builds the tuning branch, which the connection node adds only for non-MPP sessions. It always
 * adds the same seven children in fixed order: memory and thread config wizards, physical and
 * logical maintenance, analyse-and-tune, index tune wizard and index restructure. Unlike its
 * sibling branches, it creates each MonitorObject empty and names it afterwards with setName.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.model.MonitorObject;

public class PerformanceTuneNode extends MonitorTreeNode {

	public PerformanceTuneNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	protected void doLoadChildren() {
		// Each child gets its own MonitorObject and none is shared, so setting the name on one
		// leaves the others unchanged.
		MonitorObject memorySettingObject = new MonitorObject();
		memorySettingObject.setName(Messages
				.getMessage("node.tune.memory.setting.name"));
		MemoryConfigWizardNode memorySettingnode = new MemoryConfigWizardNode(
				this, memorySettingObject);

		addChild(memorySettingnode);

		MonitorObject threadSettingObject = new MonitorObject();
		threadSettingObject.setName(Messages
				.getMessage("node.tune.thread.setting.name"));
		ThreadConfigWizardNode threadSettingnode = new ThreadConfigWizardNode(
				this, threadSettingObject);

		addChild(threadSettingnode);

		MonitorObject databasePMObject = new MonitorObject();
		databasePMObject.setName(Messages
				.getMessage("node.tune.database.physicalMaintain.name"));
		DatabasePhysicalMaintainNode databasePMnode = new DatabasePhysicalMaintainNode(
				this, databasePMObject);

		addChild(databasePMnode);

		MonitorObject databaseLMObject = new MonitorObject();
		databaseLMObject.setName(Messages
				.getMessage("node.tune.database.locialMaintain.name"));
		DatabaseLogicalMaintainNode databaseLMnode = new DatabaseLogicalMaintainNode(
				this, databaseLMObject);

		addChild(databaseLMnode);

		MonitorObject performanceTuneObject = new MonitorObject();
		performanceTuneObject
				.setName(Messages.getMessage("node.tune.performance.analyAndTune.name"));
		PerformanceAnalyAndTuneNode performanceTuneNode = new PerformanceAnalyAndTuneNode(
				this, performanceTuneObject);

		addChild(performanceTuneNode);

		MonitorObject indexTuneObject = new MonitorObject();
		indexTuneObject.setName(Messages
				.getMessage("node.tune.index.setting.name"));
		IndexTuneWizardNode indexSettingNode = new IndexTuneWizardNode(this,
				indexTuneObject);

		addChild(indexSettingNode);
		
		// Nothing in this method reads the session, so the seven children come out the same on
		// every load. The message keys are passed exactly as spelled.
		MonitorObject indexRustructuringObject = new MonitorObject();
		indexRustructuringObject.setName(Messages
				.getMessage("node.tune.index.rustructuring.name"));
		IndexRestructureNode indexRestructuringNode = new IndexRestructureNode(
				this, indexRustructuringObject);

		addChild(indexRestructuringNode);
	}
}
