/*
 * Editor that builds a StatisticsForm for the monitor object held by its input's tree node and
 * gives a fixed help context ID.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

/**
 * 统计分析编辑器类
 * 
 * 
 */
public class StatisticsEditor extends BaseMonitorEditor
{
    public static final String ID = "com.norrolix.monitor.editor.StatisticsEditor";

    /*
     * (non-Javadoc)
     * @see com.norrolix.monitor.editor.BaseMonitorEditor#createContentForm(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected BaseMonitorForm createContentForm(Composite parent)
    {
        // The cast fails with a ClassCastException if the node object is not a MonitorObject.
        return new StatisticsForm(parent, (MonitorObject)input.getTreeNode()
                .getNodeObject());
    }

    @Override
    protected String getHelp()
    {
        return "com.norrolix.monitor.StatisticAnaly";
    }
}
