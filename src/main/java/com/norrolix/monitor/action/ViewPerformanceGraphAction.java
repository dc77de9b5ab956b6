/*
 * Opens a performance graph dialog that matches the kind of form the action belongs to: buffer,
 * memory or tablespace. The session context is switched to the form's session first. Each graph
 * dialog receives a model object built from the form's current selection, together with the
 * inherited siteId.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.monitor.dialog.BufferPerformanceGraphDialog;
import com.norrolix.monitor.dialog.MemoryPerformanceGraphDialog;
import com.norrolix.monitor.dialog.TableSpacePerformanceGraphDialog;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.editor.BufferForm;
import com.norrolix.monitor.editor.MemoryForm;
import com.norrolix.monitor.editor.TablespaceForm;
import com.norrolix.monitor.model.BufferPerformance;
import com.norrolix.monitor.model.DataFile;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.TableSpace;
import com.norrolix.monitor.resource.image.Images;

public class ViewPerformanceGraphAction extends BaseMonitorAction
{
	public ViewPerformanceGraphAction(BaseMonitorForm view) {
		super(view, Messages.getMessage("action.performancegraph.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.PERFORMANCEGRAPH));
	}

	public void doRun() {
		// This runs before any dialog is built, so whatever reads the current session afterwards
		// uses this form's session rather than one left by another form.
		SessionContext.setCurrentSession(view.getSession()); // 切换到正确的SESSION
																// ID
		if (view instanceof BufferForm) {
			String type = "";
			type = ((BufferForm) view).getGraphType();
			BufferPerformanceGraphDialog dlg = null;
			// The graph type from the form selects what the buffer model plots, and the buffer ID
			// picks which buffer.
			BufferPerformance bufferPerformance = new BufferPerformance(type);
			bufferPerformance.setId(((BufferForm) view).getBufferID());
			dlg = new BufferPerformanceGraphDialog(getShell(),
					bufferPerformance, siteId);
			dlg.open();
		}
		if (view instanceof MemoryForm) {
			MemoryPerformanceGraphDialog dlg = new MemoryPerformanceGraphDialog(
					getShell(), ((MemoryForm) view).getMonitorObject(), siteId);
			dlg.open();
		}
		if (view instanceof TablespaceForm) {
			Long tableSpaceId = null;
			String tableSpaceName = "";
			tableSpaceId = ((TablespaceForm) view).getTableSpaceId();
			tableSpaceName = ((TablespaceForm) view).getTableSpaceName();
			MonitorObject monitorObject;
			// With a tablespace ID, a DataFile carrying that ID as text and the tablespace name is
			// graphed. Without one, a bare TableSpace object with no ID or name set is passed.
			if (tableSpaceId != null) {
				monitorObject = new DataFile();
				monitorObject.setId(String.valueOf(tableSpaceId));
				monitorObject.setName(tableSpaceName);
			} else {
				monitorObject = new TableSpace();
			}
			TableSpacePerformanceGraphDialog dlg = new TableSpacePerformanceGraphDialog(
					getShell(), monitorObject, siteId);
			dlg.open();
		}
	}
}
