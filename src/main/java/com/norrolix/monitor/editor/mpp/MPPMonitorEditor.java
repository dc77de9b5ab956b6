/*
 * Builds a two-tab monitor editor: the first tab draws the host topology, and the second shows
 * per-site mail flow as a diagram above two tables of site-to-site figures. Host and site lists
 * are loaded once from the DAO while the form is built. A background thread waits until the second
 * tab is first selected, then loops: it refreshes site states, fetches site info, computes
 * per-cycle differences against the previous fetch, and pushes both into the tables and diagram
 * through the UI thread. The startMonitor flag is the only hand-off from the UI listener to that
 * thread, and an exception in any cycle ends the loop.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.monitor.dao.IMPPMonitorDao;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.model.MPPHost;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MPPSiteInfo;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class MPPMonitorEditor extends BaseMonitorEditor {
	public static final String		ID						= "com.norrolix.monitor.editor.mpp.MPPMonitorEditor";

	public static final int			SITE_INFO_REFRESH_INTERVAL	= 1000;	//站点信息刷新的时间间隔频率

	public static final String		INTERVAL_UNITS		= Messages
																.getMessage("time.second");
	private MPPMonitorCanvas		mppCanvas;			//站点邮件流转情况详图
	private MPPTopoCanvas			mppTopoCanvas;		//MPP主机拓扑图

	private TabFolder				infoFolder;			//站点的合计显示页
	/**
	 * Written by the tab listener on the UI thread and read by the monitor thread, hence volatile;
	 * it is never set back to false, so monitoring starts once per editor.
	 */
	private volatile boolean		startMonitor			= false;

	private MPPMonitorTableViewer	mppFreqMailTv;		//频率显示的表格
	private MPPMonitorTableViewer	mppCountMailTv;		//数量显示的表格

	/**
	 * Obtained at construction and shared by form creation and the monitor thread.
	 */
	private IMPPMonitorDao			mppDao					= DaoFactory
																	.getDao(IMPPMonitorDao.class);
	private List<MPPHost>			hostList				= new ArrayList<MPPHost>();

	/**
	 * The same MPPSite objects are handed to both table viewers and the diagram, and
	 * resetSiteState updates their state in place.
	 */
	private List<MPPSite>			siteList				= new ArrayList<MPPSite>();

	/**
	 * All widgets are added directly under parent and null is returned, so no form object reaches
	 * the caller; the monitor thread is started here as well.
	 */
	@Override
	protected BaseMonitorForm createContentForm(Composite parent) {
		// 创建一个TabFolder,用来切换显示Mpp和Site的信息
		final TabFolder folder = new TabFolder(parent, SWT.FILL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		folder.setLayoutData(gd);

		folder.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 开始进行站点信息刷新
				if (folder.getSelectionIndex() == 1) {
					// Index 1 is the second tab item created below, the per-site tab; selecting it
					// again changes nothing because the flag stays true.
					startMonitor = true;
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// MPP主机拓扑信息
		TabItem item1 = new TabItem(folder, SWT.BORDER);
		item1.setText(Messages.getMessage("editor.mppmonitor.item.mpptopo"));
		Composite comp1 = new Composite(folder, SWT.FILL);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		comp1.setLayout(gl);
		// If either call throws, the error is shown and the lists keep their prior values: both
		// stay empty if hosts fail, and only sites stay empty if getSites fails, so the affected
		// tab falls back to the no-site label.
		try {
			hostList = mppDao.getMppHosts();
			siteList = mppDao.getSites();
		} catch (Exception e) {
			ExceptionDialog.showException(parent.getShell(), e.getMessage(), e);
		}

		if (hostList == null || hostList.size() == 0) {
			Label label = new Label(comp1, SWT.NONE);
			label.setText(SystemUtil.LINE_SEPARATOR
					+ Messages.getMessage("error.nosite"));
		} else {
			mppTopoCanvas = new MPPTopoCanvas(comp1, hostList);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			mppTopoCanvas.setLayoutData(gd);
		}
		item1.setControl(comp1);

		// 每个站点的监控信息
		TabItem item2 = new TabItem(folder, SWT.BORDER);
		item2.setText(Messages
				.getMessage("editor.mppmonitor.item.msgdistribute"));
		Composite comp2 = new Composite(folder, SWT.FILL);
		gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		comp2.setLayout(gl);
		// With no sites, mppCanvas, infoFolder and both tables stay null; the monitor thread
		// returns at its first check, so it never touches them.
		if (siteList == null || siteList.size() == 0) {
			Label label = new Label(comp2, SWT.NONE);
			label.setText(SystemUtil.LINE_SEPARATOR
					+ Messages.getMessage("error.nosite"));
		} else {
			SashForm form = new SashForm(comp2, SWT.VERTICAL);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			form.setLayoutData(gd);
			// sitediagram
			mppCanvas = new MPPMonitorCanvas(form, siteList);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			mppCanvas.setLayoutData(gd);

			// 带滚动条的统计信息区域
			ScrolledComposite scomp = new ScrolledComposite(form, SWT.V_SCROLL | SWT.H_SCROLL);
			scomp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			scomp.setLayout(new GridLayout(1, false));
			Composite infoComp = new Composite(scomp, SWT.FILL);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			infoComp.setLayoutData(gd);
			gl = new GridLayout(1, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			infoComp.setLayout(gl);

			infoFolder = new TabFolder(infoComp, SWT.FILL);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			infoFolder.setLayoutData(gd);
			TabItem freqItem = new TabItem(infoFolder, SWT.NONE);
			freqItem.setText(Messages
					.getMessage("editor.mppmonitor.item.msgdistribute.tab.fre"));
			// Both tables take the same siteList, so their columns match; this one is filled with
			// per-cycle differences, the count table with raw totals.
			mppFreqMailTv = new MPPMonitorTableViewer(infoFolder, siteList);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			mppFreqMailTv.getTable().setLayoutData(gd);
			freqItem.setControl(mppFreqMailTv.getTable());

			TabItem countItem = new TabItem(infoFolder, SWT.NONE);
			countItem.setText(Messages
					.getMessage("editor.mppmonitor.item.msgdistribute.tab.count"));
			mppCountMailTv = new MPPMonitorTableViewer(infoFolder, siteList);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			mppCountMailTv.getTable().setLayoutData(gd);
			countItem.setControl(mppCountMailTv.getTable());
			infoFolder.setSelection(0);

			Label infoLabel = new Label(infoComp, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
			infoLabel.setLayoutData(gd);
			infoLabel.setText(Messages
					.getMessage("editor.mppmonitor.item.msgdistribute.tip"));

			scomp.setContent(infoComp); // 将带滚动条加到scomp上

			scomp.setExpandHorizontal(true); // 水平扩展
			scomp.setExpandVertical(true); // 垂直扩展
			// Measured only after the folder and tip label exist, so scrollbars appear once the
			// lower pane is smaller than both together.
			scomp.setMinSize(infoComp.computeSize(SWT.DEFAULT, SWT.DEFAULT)); // 设置最小尺寸

			// The diagram gets 70% of the vertical space and the statistics 30%.
			form.setWeights(new int[] { 70, 30 });
		}
		item2.setControl(comp2);

		// 监控线程的启动
		new Thread(new Runnable() {

			// Both selected-row values are written inside syncExec and read right after it on this
			// thread; this works because syncExec blocks until the UI runnable finishes.
			private MPPSiteInfo			curSiteInfo				= null;	// 当前需要展示的数据
			private MPPSiteInfo			curFreqSiteInfo			= null;
			// The previous snapshot, which getDisplaySiteInfo subtracts from the new one; it is
			// replaced after every fetch.
			private List<MPPSiteInfo>	orgSiteInfoList			= null;	// 上一次获取的数据
			// 当前站点状态
			private HashMap<String, String> siteStateMap = null;		// 站点的状态

			// Cleared by either catch block, which ends the refresh loop for good.
			private boolean				run	= true;

			@Override
			public void run() {
				if (siteList == null || siteList.size() == 0) {
					return;
				}
				// Polls every 200 ms until the site tab has been opened, then takes a first
				// snapshot as the baseline for frequency deltas. Returns if the editor is closed
				// first.
				while (true) {
					if (startMonitor) {
						// Sets the session context on this worker thread before the first DAO call
						// made from it.
						SessionContext.setCurrentSession(session);
						orgSiteInfoList = mppDao.getSiteInfo();
						//默认为第一个站点
						mppCanvas.changeSourceSite(siteList.get(0).getName());
						break;
					}
					if (folder.isDisposed()) {
						return;
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						// 忽略
					}
				}
				// Each cycle refreshes states, fetches totals, derives differences, swaps the
				// baseline, then updates the UI. For example, if site A to B was 120 last cycle
				// and 135 now, the frequency table shows 15 and the count table 135.
				while (run) {
					try {
						//重置站点状态
						resetSiteState();
						
						List<MPPSiteInfo> curSiteInfoList = mppDao.getSiteInfo();
						final MPPSiteInfo[] curFreqSiteInfos = getDisplaySiteInfo(curSiteInfoList);
						// Swapped before the UI update, so the next cycle's difference covers
						// exactly one fetch interval.
						orgSiteInfoList = curSiteInfoList;
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								try {
									int idx = 0;
									int[] selIdxs = null;
									// Takes the selection from whichever table's tab is showing
									// and defaults to row 0, so the same row is reselected in both
									// tables after setElements replaces their rows.
									switch (infoFolder.getSelectionIndex()) {
									case 0:
										selIdxs = mppFreqMailTv.getSelectionIndices();
										break;
									case 1:
										selIdxs = mppCountMailTv.getSelectionIndices();
										break;
									}
									if (selIdxs != null && selIdxs.length != 0) {
										idx = selIdxs[0];
									}
									mppFreqMailTv.setElements(curFreqSiteInfos);
									mppCountMailTv.setElements(curSiteInfoList.toArray());
									// 恢复之前选中的行
									mppFreqMailTv.setSelection(idx);
									mppCountMailTv.setSelection(idx);
									// If idx is past the end of the new data, or the data is
									// empty, this indexing throws; the catch then clears both
									// values and stops the loop.
									curFreqSiteInfo = curFreqSiteInfos[idx];
									curSiteInfo = curSiteInfoList.get(idx);
								} catch (Exception e) {
									run = false;
									curFreqSiteInfo = null;
									curSiteInfo = null;
								}
							}
						});
						// Moves the diagram's source to the site in the selected row.
						if(curFreqSiteInfo != null){
							mppCanvas.changeSourceSite(curFreqSiteInfo.getSiteName());
						}
						
						if(curFreqSiteInfo != null && curSiteInfo != null){
							mppCanvas.drawDynamicLine(curFreqSiteInfo, curSiteInfo);
						}
					} catch (Exception e) {
						run = false;
						e.printStackTrace();
					}
				}
			}

			// Matches old and new entries by position, not by site name, so the DAO must return
			// sites in the same order each time; if the old list is shorter, get(i) throws and the
			// outer catch stops the loop. A key missing from either map yields 0, and keys present
			// only in the old map are dropped: old {B:120}, new {B:135, C:7} gives {B:15, C:0}.
			private MPPSiteInfo[] getDisplaySiteInfo(List<MPPSiteInfo> curSiteInfoList) {
				MPPSiteInfo[] siteInfos = new MPPSiteInfo[curSiteInfoList.size()];
				for (int i = 0; i < siteInfos.length; i++) {
					MPPSiteInfo orgSiteInfo = orgSiteInfoList.get(i);
					MPPSiteInfo curSiteInfo = curSiteInfoList.get(i);
					
					HashMap<String, Long> orgMailMap = orgSiteInfo.getMailMap();
					HashMap<String, Long> curMailMap = curSiteInfo.getMailMap();
					
					
					siteInfos[i] = new MPPSiteInfo(curSiteInfo.getSiteName());
					
					HashMap<String, Long> mailMap = new HashMap<String, Long>();
					for (String siteName : curMailMap.keySet()) {
						if(curMailMap.get(siteName) != null && orgMailMap.get(siteName) != null){
							mailMap.put(siteName, curMailMap.get(siteName) - orgMailMap.get(siteName));
						} else {
							mailMap.put(siteName, 0L);
						}
					}
					siteInfos[i].setMailMap(mailMap);
				}
				return siteInfos;
			}
			
			// Copies the DAO's state strings onto the shared MPPSite objects; sites missing from
			// the map keep their previous state. MPPSiteTreeNode.getIcon picks its icon from this
			// state.
			private void resetSiteState(){
				String state = "OK";
				siteStateMap = mppDao.getSiteState();
				for(MPPSite site : siteList){
					state = siteStateMap.get(site.getName());
					if(state != null){
						site.setState(state);
					}
				}
			}
		}).start();

		return null;
	}

	@Override
	protected String getHelp() {
		return "com.norrolix.monitor.MppMonitor";
	}

	@Override
	protected void initContentForm(Composite parent) {
	}
}
