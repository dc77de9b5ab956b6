/*
 * Stops performance statistics by delegating to the form. The constructor accepts only an
 * AlterForm, which is what the cast in doRun relies on.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.editor.AlterForm;
import com.norrolix.monitor.resource.image.Images;

/**
 * 停止数据库系统性能指标的统计与查询
 * 
 */
public class StopPerformanceAction extends BaseMonitorAction {
	
	public StopPerformanceAction(AlterForm view) {
		super(view, Messages.getMessage("action.performance.stop"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.STOP));
	}

	public void doRun() {
		((AlterForm)view).stopPerformance();
	}
}
