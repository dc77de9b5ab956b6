/*
 * Displays error history from the server in a filterable table: runtime-error history when the
 * monitor object is a RuntimeErr, deadlock history otherwise. A timer task made by createTask
 * reads rows through IErrDao using rowFilterCondList, which the viewer's filter callbacks and
 * startMonitor change under the shared mutex. Selecting a data row records its session,
 * transaction and site IDs for the view actions and, in runtime mode, writes error details into a
 * read-only text section. The selection listener uses the actions made in initActions, so those
 * must exist before any selection arrives.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.DateUtil;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.action.ViewSessionAction;
import com.norrolix.monitor.action.ViewTransactionAction;
import com.norrolix.monitor.dao.IErrDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.RuntimeErr;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.SiteItem;
import com.norrolix.monitor.table.TableViewerWithFilter;
import com.norrolix.monitor.table.TimeComboContribution;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ErrForm extends BaseMonitorForm {

	/**
	 * Created disabled in initActions; the selection listener enables it only while a data row,
	 * not a site row, is selected.
	 */
	private Action viewSessionAction;
	private Action viewTransactionAction;
	private IErrDao errDao;
	/**
	 * Holds column 2 of the most recently selected data row, returned by getSessionID.
	 */
	private String sessionID;
	private String trxID;

	private Section sqlSection;
	private SqlTextViewer textViewer;

	public ErrForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
		// Only runtime-error forms begin polling here; other forms do not start monitoring in the
		// constructor.
		if (monitorObject instanceof RuntimeErr) {
			startMonitor();
		}
	}

	@Override
	protected void createTableViewer(Composite root) {
		// Anonymous subclass routes the viewer's site and filter callbacks into this form's shared
		// filter list and refresh.
		contentTableViewer = new TableViewerWithFilter(root, SWT.NONE) {
			@Override
			public void refreshSites() {
				try {
					// A failure to reload sites is shown in a dialog, and the viewer is then still
					// given whatever siteMap holds.
					resetSiteMap();
				} catch (Exception e) {
					ExceptionDialog.showException(getShell(), Messages
							.getMessage("error.site.get"), e);
				}
				contentTableViewer.setSites(siteMap.values().toArray(
						new MPPSite[0]));
			}

			@Override
			protected void createDetailSection(FormToolkit toolkit,
					Composite root) {
				if(monitorObject instanceof RuntimeErr) {
					// Runtime mode swaps the default detail area for a collapsible titled section
					// spanning three grid columns.
					sqlSection = toolkit.createSection(root, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
					GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
					sqlSection.setLayoutData(gridData);
					sqlSection.setText(Messages.getMessage("form.err.section.err"));
					textViewer = new SqlTextViewer(sqlSection, SWT.BORDER
							| SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
					textViewer.setDocument(new Document());
					// Four newlines give the empty viewer several lines of content before any row
					// is selected.
					textViewer.setText("\n\n\n\n");
					textViewer.getTextWidget().setFont(JFaceResources.getTextFont());
					gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
					textViewer.getTextWidget().setLayoutData(gridData);
					sqlSection.setClient(textViewer.getTextWidget());
				} else {
					super.createDetailSection(toolkit, root);				
				}
			}
			
			@Override
			protected void onRowFilter(FilterCond[] filterConds) {
				// The list is rebuilt under the same mutex startMonitor holds when adding to it; a
				// null array leaves no row filters.
				synchronized (ErrForm.this.mutex) {
					rowFilterCondList.clear();
					if (filterConds != null) {
						rowFilterCondList.addAll(Arrays.asList(filterConds));
					}
				}
				// refresh is called after the lock is released.
				ErrForm.this.refresh();
			}

			@Override
			public void applySites(List<FilterCond> sitefilterConds) {
				synchronized (ErrForm.this.mutex) {
					rowFilterCondList.clear();
					if (sitefilterConds != null) {
						rowFilterCondList.addAll(sitefilterConds);
					}
				}
				ErrForm.this.refresh();				
			}
		};
		contentTableViewer.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));
	}
	
	@Override
	protected boolean showDetail() {
		if (monitorObject instanceof RuntimeErr) {
			return true;
		}
		return false;
	}

	@Override
	protected int getFormType() {
		// The runtime value 2 is also the index startMonitor passes to Util.getColumnInfos.
		if (monitorObject instanceof RuntimeErr) {
			return 2;
		}
		return 3;
	}

	@Override
	protected void initComp() {
		super.initComp();
		contentTableViewer.getTableViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();

						// An empty selection and a site row both disable copy, view-session and
						// view-transaction together.
						if (selection.isEmpty()) {
							copyAction.setEnabled(false);
							viewSessionAction.setEnabled(false);
							viewTransactionAction.setEnabled(false);

						} else {
							DataItem item = (DataItem) selection.getFirstElement();
							if(item instanceof SiteItem){
								copyAction.setEnabled(false);
								viewSessionAction.setEnabled(false);
								viewTransactionAction.setEnabled(false);
							}else{
								copyAction.setEnabled(true);
								viewSessionAction.setEnabled(true);
								viewTransactionAction.setEnabled(true);
								SQLRow row = item.getRow();
								Object[] values = row.getValues();
								// String.valueOf turns a null column into the text "null"; these
								// IDs are what getSessionID and getTrxID later return.
								setSessionID(String.valueOf(values[2]));
								setTrxID(String.valueOf(values[3]));
								setSiteId(item.getSiteID());
								if(monitorObject instanceof RuntimeErr){
									// Redraw is suspended while the text is replaced so the widget
									// repaints once.
									textViewer.getTextWidget().setRedraw(false);
									// Details appear only when columns 7, 8 and 10 are all
									// non-null, as the localized prefix then columns 7, 10 and 8,
									// each trimmed, on separate lines; e.g. "E1 ", " msg", "SELECT
									// 1" at 7, 8, 10 give prefix+"E1\nSELECT 1\nmsg" plus three
									// newlines.
									if(values[7] != null && values[8] != null && values[10] != null) {
										String data = Messages.getMessage("form.err.txtviewer.msg") + String.valueOf(values[7]).trim() + "\n" + String.valueOf(values[10]).trim() + "\n"
									+ String.valueOf(values[8]).trim();
										textViewer.getTextWidget().setText(data+"\n\n\n");
									} else {
										textViewer.getTextWidget().setText("\n\n\n");
									}
									textViewer.getTextWidget().setRedraw(true);
									// Expands the section even if it was collapsed with its
									// twistie, so the new row's details are visible.
									sqlSection.setExpanded(true);
								}
							}
						}
					}

				});
	}

	@Override
	public void startMonitor() {
		// Builds one condition on column 11 with the current date-time from DateUtil, labelled
		// with the display name at index 11 of Util.getColumnInfos(2).
		FilterCond filterCond = new FilterCond(11, 7,
				DateUtil.getDateTime());
		filterCond.setColName(((ColumnInfo) Util.getColumnInfos(2).get(11))
				.getDisplayName());
		// The start-time list is reset to this single condition, then appended to the row filters
		// and shown in the viewer.
		startTimefilterConds.clear();
		startTimefilterConds.add(filterCond);
		if (startTimefilterConds != null && startTimefilterConds.size() > 0) {
			synchronized (mutex) {
				rowFilterCondList.addAll(startTimefilterConds);
			}
			contentTableViewer.addFilters(startTimefilterConds);
		}
		// Polling controls are enabled and auto refresh is switched on as the last step.
		autoRefreshAction.setEnabled(true);
		refreshAction.setEnabled(true);
		timeContribution.getCombo().setEnabled(true);
		autoRefreshAction.setChecked(true);
		filterAction.setEnabled(true);
		enableAutoRefresh();
	}

	@Override
	protected void initActions() {
		super.initActions();
		viewSessionAction = new ViewSessionAction(this);
		viewTransactionAction = new ViewTransactionAction(this);
		viewSessionAction.setEnabled(false);
		viewTransactionAction.setEnabled(false);
	}

	@Override
	protected IAction[] getActions() {
		// Runtime forms also get pause/resume and a separator at the front; the remaining order
		// matches the other list.
		if (monitorObject instanceof RuntimeErr) {
			return new IAction[] { pauseResumeAction, new SeparatorAction(), 
					filterAction, selectColumnsAction, clearAction, 
					new SeparatorAction(), new TimeComboContribution.TimeComboAction(), autoRefreshAction,
					refreshAction, new SeparatorAction(), viewSessionAction, 
					viewTransactionAction, new SeparatorAction(), copyAction, 
					new SeparatorAction(), saveToTXTAction, saveToXMLAction
		};
		}
		return new IAction[] { filterAction, selectColumnsAction, clearAction,
				new SeparatorAction(), new TimeComboContribution.TimeComboAction(), autoRefreshAction,
				refreshAction, new SeparatorAction(), viewSessionAction,
				viewTransactionAction, new SeparatorAction(), copyAction,
				new SeparatorAction(), saveToTXTAction, saveToXMLAction };
	}

	/**
	 * @return the sessionID
	 */
	@Override
	public String getSessionID() {
		return sessionID;
	}

	/**
	 * @param sessionID
	 *            the sessionID to set
	 */
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * @return the trxID
	 */
	@Override
	public String getTrxID() {
		return trxID;
	}

	/**
	 * @param trxID
	 *            the trxID to set
	 */
	public void setTrxID(String trxID) {
		this.trxID = trxID;
	}

	@Override
	protected TimerTask createTask() {
		return new ErrTask();
	}

	private class ErrTask extends BaseMonitorTimerTask {

		@Override
		protected void getDatasFromServer() {
			// The DAO is looked up again on each timer run and stored in errDao.
			errDao = DaoFactory.getDao(IErrDao.class);
			if (monitorObject instanceof RuntimeErr) {
				// Both queries read rowFilterCondList directly and store the result in datas for
				// the base task.
				datas = errDao.getRuntimeErrHistory(rowFilterCondList, null, 0,
						0);
			}else{
				datas = errDao.getDeadLockHistory(rowFilterCondList, null);
			}
		}

	}
	
	@Override
	public void setFilter(){
		super.setFilter();
		// After the base filter setup the start-time conditions are added to the viewer again so
		// they remain shown.
		getContentTableViewer().addFilters(startTimefilterConds);
	}
}
