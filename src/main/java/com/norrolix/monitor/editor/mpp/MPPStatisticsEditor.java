/*
 * A monitor editor whose content is an MPPStatisticsForm built from the input node's
 * MonitorObject; it also acts as a tabbed property sheet contributor.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.monitor.editor.AbstractMonitorForm;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public class MPPStatisticsEditor extends BaseMonitorEditor implements
		ITabbedPropertySheetPageContributor{
	public static final String		ID	= "com.norrolix.monitor.editor.mpp.MPPStatisticsEditor";

	@Override
	protected String getHelp() {
		return null;
	}

	@Override
	protected AbstractMonitorForm createContentForm(Composite parent) {
		return new MPPStatisticsForm(parent,
				(MonitorObject) input.getTreeNode().getNodeObject());
	}

	@Override
	public String getContributorId() {
		// Returns the shared statistics contributor id rather than this editor's ID, so it takes
		// the property tabs registered under that id.
		return "com.norrolix.monitor.editor.StatisticsEditor";
	}
}
