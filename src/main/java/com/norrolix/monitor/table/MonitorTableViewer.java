package com.norrolix.monitor.table;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * The table of the monitor forms. Its columns are ColumnInfos: column i shows value getColNO() of
 * the row, columns that are not displayed are kept with width 0. SQLRows given to setElements
 * become DataItems (site = value 0); once a site map is set (MPP), a SiteItem header row with the
 * site name precedes the rows of each site, and the site column (colNO 0) of the rows stays
 * empty. Other elements (e.g. tree nodes of subclasses) are shown as given.
 */
public class MonitorTableViewer extends CommonTableViewer {

	private List<ColumnInfo> columns;

	private HashMap<Long, MPPSite> siteMap;

	/** The elements last given to setElements, before they became DataItems. */
	private Object[] rows;

	public MonitorTableViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
	}

	public List<ColumnInfo> getColumns() {
		return columns;
	}

	/**
	 * Rebuilds the columns from the ColumnInfos and shows the current rows again.
	 */
	public void setColumns(List<ColumnInfo> columns) {
		this.columns = columns;
		String[] names = new String[columns == null ? 0 : columns.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = columns.get(i).getDisplayName();
		}
		setElements(names, rows);
	}

	/** The sites by id; from then on the rows are grouped under site header rows. */
	public void setSiteMap(HashMap<Long, MPPSite> siteMap) {
		this.siteMap = siteMap;
	}

	@Override
	public void setElements(Object[] elements) {
		rows = elements;
		super.setElements(toItems(elements));
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		if (!(element instanceof DataItem) || columns == null) {
			return super.getColumnText(element, columnIndex);
		}
		if (element instanceof SiteItem) {
			return columnIndex == getSiteNameColumn() ? ((SiteItem) element).getSite().getName() : "";
		}
		int colNO = columns.get(columnIndex).getColNO();
		if (colNO == 0 && siteMap != null) {
			return "";
		}
		Object[] values = ((DataItem) element).getRow().getValues();
		return colNO < values.length ? values[colNO] : null;
	}

	@Override
	protected Image getColumnImage(Object element, int columnIndex) {
		if (element instanceof SiteItem && columnIndex == getSiteNameColumn()) {
			return ImageFactory.getImage(Images.MPP_SITE);
		}
		return null;
	}

	/** The ColumnInfo's width (0 when not displayed), else the default width. */
	@Override
	protected int getColumnWidth(int columnIndex) {
		ColumnInfo column = columns.get(columnIndex);
		if (!column.isDisplay()) {
			return 0;
		}
		return column.getColWidth() != 0 ? column.getColWidth() : super.getColumnWidth(columnIndex);
	}

	/** Numbers right, booleans and coded texts centred, other texts left. */
	@Override
	protected int getColumnStyle(int columnIndex) {
		ColumnInfo column = columns.get(columnIndex);
		if (column.getColType() == 0) {
			return SWT.RIGHT;
		}
		if (column.getColType() == 3 || (column.getColType() == 1 && column.getValueList() != null)) {
			return SWT.CENTER;
		}
		return SWT.LEFT;
	}

	/** The first displayed column, where site header rows show the site name. */
	private int getSiteNameColumn() {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).isDisplay()) {
				return i;
			}
		}
		return 0;
	}

	private Object[] toItems(Object[] elements) {
		if (elements == null) {
			return null;
		}
		List<DataItem> items = new ArrayList<DataItem>();
		Long lastSiteId = null;
		for (Object element : elements) {
			if (!(element instanceof SQLRow)) {
				return elements;
			}
			SQLRow row = (SQLRow) element;
			Object siteValue = row.getValues().length > 0 ? row.getValue(0) : null;
			Long siteId = siteValue == null ? null : Long.valueOf(String.valueOf(siteValue).trim());
			if (siteMap != null && (items.isEmpty() || !Objects.equals(siteId, lastSiteId))) {
				MPPSite site = siteMap.get(siteId);
				if (site != null) {
					items.add(new SiteItem(siteId, site));
				}
			}
			items.add(new DataItem(siteId, row));
			lastSiteId = siteId;
		}
		return items.toArray(new DataItem[items.size()]);
	}
}
