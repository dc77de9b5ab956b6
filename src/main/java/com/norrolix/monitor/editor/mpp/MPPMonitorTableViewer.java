/*
 * A read-only grid with one row per site and one column per target site. Column 0 shows the row's
 * site name, and column i shows the mail map value for siteList[i-1], or "0" when it is absent.
 * The editor uses it for both the frequency and the count tables.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MPPSiteInfo;

import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class MPPMonitorTableViewer extends CommonTableViewer {
	private List<MPPSite> siteList;

	public MPPMonitorTableViewer(Composite parent,List<MPPSite> siteList) {
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		this.siteList = siteList;
		initTableViewer();
	}

	private void initTableViewer(){
		// One column per site plus the leading name column; three sites give four columns.
		String[] columnNames = new String[siteList.size()+1];
		columnNames[0] = Messages.getMessage("editor.mppmonitor.item.msgdistribute.mppmonitortv.col0");
		for(int i=1;i<columnNames.length;i++){
			columnNames[i] = siteList.get(i-1).getName();
		}
		setElements(columnNames, null);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		MPPSiteInfo siteInfo = (MPPSiteInfo)element;
		if(columnIndex == 0){
			text = siteInfo.getSiteName();
		} else {
			HashMap<String, Long> mailMap = siteInfo.getMailMap();
			// Columns map to sites by position in siteList, so the headers and this lookup stay
			// aligned only while the list is unchanged.
			Object valObj = mailMap.get(siteList.get(columnIndex-1).getName());
			if(valObj != null){
				text = valObj.toString();
			} else {
				text = "0";
			}
		}
		return text;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// The name column is wider; the numeric columns are right-aligned by getColumnStyle.
		if(columnIndex == 0){
			return 180;
		} else {
			return 100;
		}
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		int style = SWT.LEFT;
		if(columnIndex == 0){
			style = SWT.LEFT;
		} else {
			style = SWT.RIGHT;
		}
		return style;
	}
}
