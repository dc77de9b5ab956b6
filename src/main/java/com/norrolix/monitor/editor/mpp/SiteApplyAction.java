/*
 * Applies the sites checked in the form's site table as the set to monitor, then refreshes the
 * form. When no site is checked, it shows an error dialog instead.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.action.ActionBase;

import java.util.ArrayList;
import java.util.List;

class SiteApplyAction extends ActionBase {

	private MPPBaseMonitorForm form = null;

	private CommonTableViewer siteTv;

	public SiteApplyAction(MPPBaseMonitorForm form) {
		super(Messages.getMessage("action.apply"));
		this.form = form;
		// The site table is captured once here, so the action keeps working on the table the form
		// held at construction.
		siteTv = form.getSiteTv();
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.APPLY));
	}

	public void run() {
		Object[] elements = siteTv.getElements();
		List<Object> checkedElementList = new ArrayList<Object>();
		for (Object element : elements) {
			// Checked state is looked up by each element's row index in the table.
			if (siteTv.isChecked(siteTv.indexOf(element))) {
				checkedElementList.add(element);
			}
		}
		if (checkedElementList.size() > 0) {
			// Copying into an MPPSite array requires every checked element to be an MPPSite.
			form.resetMonitorSiteMap(checkedElementList.toArray(new MPPSite[0]));
			form.refresh();
		} else {
			SimpleMessageDialog.openError(siteTv.getTable().getShell(), Messages.getMessage("error.site.apply.nosite"));
		}
	}

}
