/*
 * Starts performance statistics by delegating to the form. The constructor accepts only an
 * AlterForm, which is what the cast in doRun relies on.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.editor.AlterForm;
import com.norrolix.monitor.resource.image.Images;

/**
 * 启动数据库系统性能指标的统计与查询
 * 
 */
public class StartPerformanceAction extends BaseMonitorAction {
	
	public StartPerformanceAction(AlterForm view) {
		super(view, Messages.getMessage("action.performance.start"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.START));
	}

	public void doRun() {
		((AlterForm)view).startPerformance();
	}
}
