/*
 * Base SWT form for a monitor view that shows a main table of per-site data rows, a detail pane,
 * and a checkable list of sites. The constructor first builds every widget: the header toolbar,
 * the content section with the main and detail tables, the site section, and then the actions,
 * toolbar and popup menu. Only after that does it load the sites from the DAO into siteMap, fill
 * the site list and check every site. dataConvert and addItems turn rows whose first value is a
 * site id into a flat sequence: a site header item followed by that site's row items. siteMap,
 * monSiteMap and orgMonSiteList share one lock, and resetMonitorSiteMap records in redraw whether
 * the chosen sites changed. Auto refresh runs a background loop that sleeps for the interval
 * chosen in the time combo and then calls refresh on the UI thread.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.dao.IMPPMonitorDao;
import com.norrolix.monitor.editor.AbstractMonitorForm;
import com.norrolix.monitor.editor.MonitorForm;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.table.TimeComboContribution;
import com.norrolix.monitor.table.TimeComboContribution.TimeComboAction;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class MPPBaseMonitorForm extends AbstractMonitorForm {

	/**
	 * Header toolbar of the outer form, assigned in createFormContent and filled by initToolBar.
	 */
	public IToolBarManager toolBarMgr;

	protected MonitorObject monitorObject;

	protected CommonTableViewer tableViewer;

	protected CommonTableViewer siteTv;

	protected Action saveToTXTAction;

	protected Action saveToXMLAction;

	protected TimeComboContribution timeContribution;

	private MenuManager popupMenuMgr;

	/**
	 * Shared stop flag for auto refresh: set by enableAutoRefresh, cleared by disableAutoRefresh,
	 * disposal, an interrupted sleep, an unreadable interval or a failed refresh.
	 */
	private boolean run = false;

	/**
	 * All known sites keyed by numeric id, rebuilt as a new map by each resetSiteMap; dataConvert
	 * and the detail pane look up sites here.
	 */
	protected HashMap<Long, MPPSite> siteMap = null;

	/**
	 * Sites chosen for monitoring; initdata makes it the very same map object as siteMap, and
	 * resetMonitorSiteMap later replaces it with a map whose values come from siteMap.
	 */
	protected HashMap<Long, MPPSite> monSiteMap = null;

	/**
	 * Monitored sites as of the last change, compared with each new choice to decide redraw.
	 */
	protected List<MPPSite> orgMonSiteList = null;

	/**
	 * Lock guarding the filling of siteMap, the swap of monSiteMap and orgMonSiteList, and the two
	 * map getters.
	 */
	private Object mutex = new Object();

	/**
	 * Identity of the newest auto refresh thread; each loop compares itself with it to decide
	 * whether to keep going.
	 */
	private volatile Thread refreshThread;

	/**
	 * True after the last resetMonitorSiteMap if the chosen site set differed from orgMonSiteList,
	 * false otherwise.
	 */
	protected boolean redraw = false;

	/**
	 * Reloads every site from the DAO, under this form's session, into a fresh siteMap. A null or
	 * empty result leaves the map empty, and a repeated id keeps the last site returned for it.
	 * The id text is parsed with Long.valueOf, so a non-numeric id throws NumberFormatException.
	 */
	protected void resetSiteMap() {
		SessionContext.setCurrentSession(this.getSession());
		List<MPPSite> siteList = null;
		siteMap = new HashMap<Long, MPPSite>();
		siteList = monDao.getSites();
		synchronized (mutex) {
			if (siteList != null && siteList.size() > 0) {
				for (MPPSite tsite : siteList) {
					siteMap.put(Long.valueOf(tsite.getId()), tsite);
				}
			}
		}
	}

	/**
	 * Records the sites picked in the site list as the monitored set and works out redraw. Each
	 * value is taken from siteMap by id, so an id no longer in siteMap maps to null. sites must be
	 * non-null, and initdata must have run first because orgMonSiteList is read directly.
	 */
	public final void resetMonitorSiteMap(MPPSite[] sites) {
		synchronized (mutex) {
			monSiteMap = new HashMap<Long, MPPSite>();
			for (MPPSite site : sites) {
				Long siteId = Long.valueOf(site.getId());
				monSiteMap.put(siteId, siteMap.get(siteId));
			}
			redraw = false;
			// With the same size, redraw is set only if some previously monitored id is now absent
			// or mapped to null. For previous ids 1,2,3, the choice 3,2,1 keeps redraw false,
			// while 1,2,4 sets it because 3 is missing. A change in size always sets redraw.
			if (orgMonSiteList.size() == sites.length) {
				for (MPPSite site : orgMonSiteList) {
					if (monSiteMap.get(Long.parseLong(site.getId())) == null) {
						redraw = true;
						break;
					}
				}
			} else {
				redraw = true;
			}
			// orgMonSiteList is replaced, in the given order, only when the set changed; a mere
			// reordering keeps the old list.
			if (redraw) {
				orgMonSiteList = new ArrayList<MPPSite>();
				for (MPPSite site : sites) {
					orgMonSiteList.add(site);
				}
			}
		}
	}

	/**
	 * Returns the live map object, not a copy, so callers see in-place changes but not a later
	 * replacement by resetSiteMap.
	 */
	protected HashMap<Long, MPPSite> getSiteMap() {
		synchronized (mutex) {
			return siteMap;
		}
	}

	protected HashMap<Long, MPPSite> getMonitorSiteMap() {
		synchronized (mutex) {
			return monSiteMap;
		}
	}

	/**
	 * Builds all widgets, then loads data. A failure while loading is shown in a dialog instead of
	 * aborting construction, leaving the form built but possibly empty. Because createFormContent
	 * and initdata run inside this constructor, subclass overrides of their hooks run before the
	 * subclass's own field initializers.
	 */
	public MPPBaseMonitorForm(Composite parent, MonitorObject monitorObject) {
		super(parent, SWT.NONE);
		// monitorObject is assigned before the widgets are built, so createContentSection can use
		// its name as the section title.
		this.monitorObject = monitorObject;
		this.createFormContent();
		try {
			this.initdata();
		}
		catch (Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
		}
		// Disposing the form clears run, so any auto refresh loop ends at its next check.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				run = false;
			}

		});
	}

	/**
	 * Loads the sites, marks every one as monitored and checks each row of the site list.
	 * monSiteMap becomes the same object as siteMap, and orgMonSiteList follows the map's key
	 * order. initTableViewer runs after the site map exists but before the site list is filled.
	 */
	protected void initdata() {
		resetSiteMap();
		monSiteMap = siteMap;
		orgMonSiteList = new ArrayList<MPPSite>();
		for (Long siteId : siteMap.keySet()) {
			orgMonSiteList.add(siteMap.get(siteId));
		}
		initTableViewer();
		siteTv.setElements(siteMap.values().toArray(new MPPSite[0]));
		for (Object element : siteTv.getElements()) {
			siteTv.setChecked(element, true);
		}
	}

	private Long siteId;

	/**
	 * Field initializers run after the superclass constructor and before this constructor's body,
	 * so the DAO is ready when initdata calls resetSiteMap even though it is declared here.
	 */
	private IMPPMonitorDao monDao = DaoFactory.getDao(IMPPMonitorDao.class);

	/**
	 * Lays out the header form and an 8:2 horizontal split of the content and site sections, then
	 * creates the actions, toolbar and popup menu in that order. The toolbar and menu collect the
	 * actions, and the popup menu is attached to the main table built by createContentSection.
	 */
	private void createFormContent() {
		this.setLayout(new FillLayout());
		final FormToolkit toolkit = new FormToolkit(this.getDisplay());
		// The toolkit's colours stay in use by the widgets, so the toolkit is disposed only
		// together with the form.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		MonitorForm form = new MonitorForm(this, toolkit.getOrientation());
		form.setBackground(toolkit.getColors().getBackground());
		form.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		form.setFont(JFaceResources.getHeaderFont());
		Color top = toolkit.getColors().getColor(IFormColors.H_GRADIENT_END);
		Color bot = toolkit.getColors().getColor(IFormColors.H_GRADIENT_START);
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
		form.setHeadColor(IFormColors.H_BOTTOM_KEYLINE1, toolkit.getColors().getColor(
				IFormColors.H_BOTTOM_KEYLINE1));
		form.setHeadColor(IFormColors.H_BOTTOM_KEYLINE2, toolkit.getColors().getColor(
				IFormColors.H_BOTTOM_KEYLINE2));
		form.setHeadColor(IFormColors.H_HOVER_LIGHT,
				toolkit.getColors().getColor(IFormColors.H_HOVER_LIGHT));
		form.setHeadColor(IFormColors.H_HOVER_FULL,
				toolkit.getColors().getColor(IFormColors.H_HOVER_FULL));
		form.setHeadColor(IFormColors.TB_TOGGLE, toolkit.getColors().getColor(IFormColors.TB_TOGGLE));
		form.setHeadColor(IFormColors.TB_TOGGLE_HOVER,
				toolkit.getColors().getColor(IFormColors.TB_TOGGLE_HOVER));
		form.setSeparatorVisible(true);
		this.toolBarMgr = form.getToolBarManager();
		Composite root = form.getBody();
		root.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		root.setLayout(gl);
		SashForm sashForm = new SashForm(root, SWT.HORIZONTAL | SWT.FILL);
		sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		Composite contentComp = new Composite(sashForm, SWT.FILL);
		gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		contentComp.setLayout(gl);
		this.createContentSection(toolkit, contentComp);
		Composite siteComp = new Composite(sashForm, SWT.FILL);
		gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		siteComp.setLayout(gl);
		this.createSiteSection(toolkit, siteComp);
		sashForm.setWeights(new int[] { 8, 2 });
		this.initActions();
		this.initToolBar();
		this.initPopupMenu();
		this.toolBarMgr.update(true);
	}

	protected void createContentSection(FormToolkit toolkit, Composite content) {
		// Relies on createFormContent having given content a GridLayout; any other layout makes
		// this cast fail.
		GridLayout gl = (GridLayout) content.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		Section contentSection = toolkit.createSection(content, ExpandableComposite.TITLE_BAR
				| ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
		contentSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		contentSection.setText(StringUtil.trimToEmpty(monitorObject == null ? "" : monitorObject.getName()));
		SashForm contentSashForm = new SashForm(contentSection, SWT.HORIZONTAL | SWT.FILL);
		contentSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite contentCom = new Composite(contentSashForm, SWT.NONE);
		contentCom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		contentCom.setLayout(layout);
		this.createContentComp(toolkit, contentCom);
		// createDetailComp adds a listener to tableViewer, so createContentComp must run first to
		// create it.
		this.createDetailComp(contentSashForm);
		// The detail pane is always built; when showDetail is false it is only collapsed to weight
		// 0, giving the table the full width.
		if (this.showDetail()) {
			contentSashForm.setWeights(new int[] { 7, 3 });
		} else {
			contentSashForm.setWeights(new int[] { 10, 0 });
		}
		contentSection.setClient(contentSashForm);
	}

	protected void createContentComp(FormToolkit toolkit, Composite content) {
		this.tableViewer = this.getTableViewer(content);
		this.tableViewer.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	}

	/**
	 * Builds a read-only two-column name/value table and fills it from the main table's selection.
	 * Only the first selected element is shown, and an empty selection leaves the previous details
	 * in place.
	 */
	protected void createDetailComp(Composite content) {
		Group group = new Group(content, SWT.NONE);
		group.setText(Messages.getMessage("form.mppbase.comp.detail"));
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		group.setLayout(layout);
		CommonTableViewer detailTableViewer = new CommonTableViewer(group, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER) {

			@Override
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			@Override
			public int getTableType() {
				return 1;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow sqlRow = (SQLRow) element;
				Object value = sqlRow.getValue(columnIndex);
				return value;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				if (columnIndex == 0)
					return 80;
				else if (1 == columnIndex)
					return 200;
				else
					return super.getColumnWidth(columnIndex);
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				if (1 == columnIndex) {
					return SWT.LEFT;
				} else
					return super.getColumnStyle(columnIndex);
			}

		};
		// Starts with two blank headers and no rows.
		detailTableViewer.setElements(new String[] { "", "" }, new SQLRow[0]);
		detailTableViewer.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = ( StructuredSelection ) event.getSelection();
				if (!selection.isEmpty()) {
					// The main table's header texts become the labels; a missing column gets an
					// empty label.
					int columnCount = tableViewer.getColumnCount();
					String[] columnNames = new String[columnCount];
					for (int i = 0; i < columnCount; i++) {
						if (tableViewer.getColumn(i) != null)
							columnNames[i] = StringUtil.trimToEmpty(tableViewer.getColumn(i).getText());
						else
							columnNames[i] = "";
					}
					MPPItem item = ( MPPItem ) selection.getFirstElement();
					if (item instanceof MPPSiteItem) {
						// A site header item gets four fixed rows: name, ip, port and state, with
						// the name labelled by the main table's first header.
						SQLRow[] valueRows = new SQLRow[4];
						MPPSite site = ((MPPSiteItem) item).getSite();
						valueRows[0] = new SQLRow(new String[] { columnNames[0], site.getName() });
						valueRows[1] = new SQLRow(new String[] { Messages.getMessage("form.mppbase.site.ip"),
								site.getIp() });
						valueRows[2] = new SQLRow(new String[] { Messages.getMessage("form.mppbase.site.port"),
								String.valueOf(site.getPort()) });
						valueRows[3] = new SQLRow(new String[] { Messages.getMessage("form.mppbase.siteTv.state"),
								String.valueOf(site.getState()) });
						detailTableViewer.setElements(valueRows);

					} else {
						// A data item gets one row per main-table column. Row 0 pairs the first
						// header with the site name looked up by the item's site id, or empty if
						// unknown. Each later row pairs a header with the cell text exactly as the
						// table shows it, so three columns yield three rows.
						int len = tableViewer.getColumnCount();
						SQLRow[] valueRows = new SQLRow[len];
						valueRows[0] = new SQLRow(2);
						valueRows[0].setValue(0, columnNames[0]);
						MPPSite itemSite = getSiteMap().get(item.getSiteID());
						valueRows[0].setValue(1, itemSite == null ? "" : itemSite.getName());
						for (int i = 1; i < len; i++) {
							String value = tableViewer.getItemText(tableViewer.getItem(item), i);
							valueRows[i] = new SQLRow(2);
							valueRows[i].setValue(0, columnNames[i]);
							valueRows[i].setValue(1, value);
						}
						detailTableViewer.setElements(valueRows);
					}

				}
			}
		});
	}

	protected boolean showDetail() {
		return true;
	}

	/**
	 * Main table: a site header item shows its name and icon in column 0 and nothing else, while a
	 * data item leaves column 0 blank and shows SQLRow value k in column k+1.
	 */
	protected CommonTableViewer getTableViewer(Composite comp) {
		CommonTableViewer tableViewer = new CommonTableViewer(comp, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER) {

			@Override
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			@Override
			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				MPPItem item = ( MPPItem ) element;
				if (item instanceof MPPSiteItem) {
					if (columnIndex == 0) {
						return ((MPPSiteItem) item).getSite().getName();
					} else
						return "";
				} else {
					if (columnIndex == 0) {
						return "";
					}
					// So value 0 of the row, which dataConvert reads as the site id, appears in
					// column 1.
					return item.getRow().getValue(columnIndex - 1);
				}
			}

			protected int getColumnWidth(int columnIndex) {
				if (columnIndex == 0)
					return 100;
				else
					return 150;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			@Override
			protected Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 0 && element instanceof MPPSiteItem) {
					return ImageFactory.getImage(Images.MPP_SITE);
				}
				return null;
			}

		};
		return tableViewer;
	}

	/**
	 * Hook with no default work; initdata calls it once the site map is loaded and before the site
	 * list is filled.
	 */
	protected void initTableViewer() {

	}

	/**
	 * Builds the right-hand site section: a header form whose toolbar holds the site actions, and
	 * a checkable, sortable list showing name, ip and port, where other column indexes yield empty
	 * text.
	 */
	protected Section createSiteSection(FormToolkit toolkit, Composite commonComp) {
		Section siteSection = toolkit.createSection(commonComp, ExpandableComposite.TITLE_BAR
				| ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
		siteSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		siteSection.setText(Messages.getMessage("form.mppbase.section.site"));
		MonitorForm form = new MonitorForm(siteSection, toolkit.getOrientation());
		form.setBackground(toolkit.getColors().getBackground());
		form.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		form.setFont(JFaceResources.getHeaderFont());
		Color top = toolkit.getColors().getColor(IFormColors.H_GRADIENT_END);
		Color bot = toolkit.getColors().getColor(IFormColors.H_GRADIENT_START);
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
		form.setHeadColor(IFormColors.H_BOTTOM_KEYLINE1, toolkit.getColors().getColor(
				IFormColors.H_BOTTOM_KEYLINE1));
		form.setHeadColor(IFormColors.H_BOTTOM_KEYLINE2, toolkit.getColors().getColor(
				IFormColors.H_BOTTOM_KEYLINE2));
		form.setHeadColor(IFormColors.H_HOVER_LIGHT,
				toolkit.getColors().getColor(IFormColors.H_HOVER_LIGHT));
		form.setHeadColor(IFormColors.H_HOVER_FULL,
				toolkit.getColors().getColor(IFormColors.H_HOVER_FULL));
		form.setHeadColor(IFormColors.TB_TOGGLE, toolkit.getColors().getColor(IFormColors.TB_TOGGLE));
		form.setHeadColor(IFormColors.TB_TOGGLE_HOVER,
				toolkit.getColors().getColor(IFormColors.TB_TOGGLE_HOVER));
		Composite content = form.getBody();
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		content.setLayout(gl);
		this.siteTv = new CommonTableViewer(content, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER
				| SWT.CHECK) {

			@Override
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			@Override
			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				String text = "";
				MPPSite site = ( MPPSite ) element;
				switch (columnIndex) {
				case 0: {
					text = site.getName();
					break;
				}
				case 1: {
					text = site.getIp();
					break;
				}
				case 2: {
					text = String.valueOf(site.getPort());
					break;
				}
				}
				return StringUtil.trimToEmpty(text);
			}

			protected int getColumnWidth(int columnIndex) {
				if (columnIndex == 2)
					return 40;
				else
					return 80;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			// Sorting compares displayed text, not numbers, so ports 80, 443 and 8080 sort as 443,
			// 80, 8080.
			@Override
			protected int compare(int column, Object element1, Object element2) {
				String text1 = StringUtil.trimToEmpty(getColumnText(element1, column).toString());
				String text2 = StringUtil.trimToEmpty(getColumnText(element2, column).toString());
				return text1.compareTo(text2);
			}

		};
		this.siteTv.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// Headers are set with no elements; initdata or resetSiteList supplies the sites.
		this.siteTv.setElements(
				new String[] { Messages.getMessage("form.mppbase.siteTv.name"),
						Messages.getMessage("form.mppbase.site.ip"), Messages.getMessage("form.mppbase.site.port") },
				null);
		this.siteTv.setSortable(true);
		siteSection.setClient(form);
		IToolBarManager siteToolBarMgr = form.getToolBarManager();
		// The refresh and apply actions receive this form. The select and export actions act on
		// siteTv, and each appears twice, built once with true and once with false.
		siteToolBarMgr.add(new SiteRefreshAction(this));
		siteToolBarMgr.add(new Separator());
		siteToolBarMgr.add(new SiteSelectAction(siteTv, true));
		siteToolBarMgr.add(new SiteSelectAction(siteTv, false));
		siteToolBarMgr.add(new Separator());
		siteToolBarMgr.add(new SiteExportAction(siteTv, true));
		siteToolBarMgr.add(new SiteExportAction(siteTv, false));
		siteToolBarMgr.add(new Separator());
		siteToolBarMgr.add(new SiteApplyAction(this));
		siteToolBarMgr.update(true);
		return siteSection;
	}

	/**
	 * Reloads siteMap and replaces the site list's elements without touching monSiteMap,
	 * orgMonSiteList or redraw; unlike initdata, it makes no setChecked calls. A failure is shown
	 * in a dialog.
	 */
	public void resetSiteList() {
		try {
			this.resetSiteMap();
			this.siteTv.setElements(siteMap.values().toArray(new MPPSite[0]));
		}
		catch (Exception e) {
			ExceptionDialog.showException(this.getShell(), e.getMessage(), e);
		}
	}

	/**
	 * Runs the superclass's action setup first, then creates the two save actions and the refresh
	 * interval combo; createFormContent calls this before building the toolbar and popup menu that
	 * use them.
	 */
	@Override
	protected void initActions() {
		super.initActions();
		saveToTXTAction = new SaveAction(this, true);
		saveToXMLAction = new SaveAction(this, false);
		timeContribution = new TimeComboContribution("RefreshTime");
	}

	/**
	 * SeparatorAction and TimeComboAction are placeholders. The first becomes a toolbar separator,
	 * and the second is swapped for the shared timeContribution, so one combo holds the interval.
	 * A null action array adds nothing.
	 */
	private void initToolBar() {
		IAction[] actions = this.getToolBarAction();
		if (actions != null) {
			for (IAction action : actions) {
				if (action instanceof SeparatorAction) {
					this.toolBarMgr.add(new Separator());
					continue;
				}
				if (action instanceof TimeComboAction) {
					this.toolBarMgr.add(this.timeContribution);
					continue;
				}
				this.toolBarMgr.add(action);
			}
		}
	}

	/**
	 * Fresh placeholder instances are made on each call, so callers can only recognise them by
	 * type.
	 */
	protected IAction[] getToolBarAction() {
		return new IAction[] {
				new TimeComboContribution.TimeComboAction(),
				this.autoRefreshAction, this.refreshAction, new SeparatorAction(), this.saveToTXTAction,
				this.saveToXMLAction };
	}

	/**
	 * Builds a context menu with the same placeholder mapping and attaches it to
	 * getPopupMenuComposite if that returns non-null; a null action array leaves the menu
	 * unattached.
	 */
	private void initPopupMenu() {
		this.popupMenuMgr = new MenuManager();
		IAction[] actions = this.getPopupMenuAction();
		if (actions != null) {
			for (IAction action : actions) {
				if (action instanceof SeparatorAction) {
					this.popupMenuMgr.add(new Separator());
					continue;
				}
				if (action instanceof TimeComboAction) {
					this.popupMenuMgr.add(this.timeContribution);
					continue;
				}
				this.popupMenuMgr.add(action);
			}
			Composite popupComp = this.getPopupMenuComposite();
			if (popupComp != null) {
				popupComp.setMenu(this.popupMenuMgr.createContextMenu(popupComp));
			}
		}
	}

	/**
	 * Reuses the toolbar actions minus the interval combo, keeping separators and order, so the
	 * default menu holds auto refresh, refresh, a separator and the two save actions.
	 */
	protected IAction[] getPopupMenuAction() {
		IAction[] toolActions = this.getToolBarAction();
		List<IAction> actionList = new ArrayList<IAction>();
		for (IAction action : toolActions) {
			if (action instanceof TimeComboAction) {
				continue;
			}
			actionList.add(action);
		}
		return actionList.toArray(new IAction[0]);
	}

	protected Composite getPopupMenuComposite() {
		return this.tableViewer.getTable();
	}

	/**
	 * Empty here; the auto refresh loop calls it on the UI thread.
	 */
	@Override
	public void refresh() {
	}

	@Override
	public void enableAutoRefresh() {
		run = true;
		// Each call starts a new thread, and an older one ends at its next pass. All such threads
		// share the run flag, so one disable or dispose stops them all.
		Thread thread = new Thread(new Runnable() {

			private int interval = 0;

			public void run() {
				while (run && Thread.currentThread() == refreshThread) {
					try {
						// interval starts at 0, so the first refresh comes right away. Each later
						// sleep uses the seconds read from the combo during the previous pass, so
						// "5" gives 5000 ms.
						Thread.sleep(interval * 1000);
					} catch (InterruptedException e) {
						run = false;
						break;
					}
					if (Thread.currentThread() != refreshThread) {
						break;
					}
					// syncExec blocks this thread until the UI thread has read the combo and
					// refreshed, so passes of one loop never overlap.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {
								// Text that is not an integer stops auto refresh for every thread.
								interval = Integer.valueOf(timeContribution.getCombo().getText());
							} catch (Exception e) {
								run = false;
							}
							// run is checked again on the UI thread, so a disable that lands
							// during the sleep prevents the refresh.
							if (run) {
								try {
									refresh();
								}
								catch (Exception e) {
									ExceptionDialog.showException(getShell(), Messages.getMessage("refresh.data.fail"), e);
									run = false;
								}
							}
						}
					});
				}
			}

		}

		);
		refreshThread = thread;
		thread.start();
	}

	@Override
	public void disableAutoRefresh() {
		// Only clears the flag; a sleeping thread notices after its current sleep ends.
		this.run = false;
	}

	/**
	 * Turns rows whose value 0 holds a site id into a flat list where a site header item precedes
	 * that site's row items. A header is added each time the id differs from the last kept one, so
	 * ids 1,1,2 give [S1, r0, r1, S2, r2], and unsorted ids 1,2,1 give a second header for site 1.
	 * A non-numeric id throws NumberFormatException.
	 */
	protected final Object[] dataConvert(SQLRow[] rows) {
		if (rows != null && rows.length != 0) {
			long orgSiteId = -1;
			List<MPPItem> itemList = new ArrayList<MPPItem>();
			for (int i = 0; i < rows.length; i++) {
				long curSiteId = Long.valueOf(rows[i].getValue(0).toString());
				if (curSiteId != orgSiteId) {
					MPPSiteItem siteItem = new MPPSiteItem(siteMap.get(curSiteId));
					// An id missing from siteMap drops its row and leaves orgSiteId unchanged, so
					// ids 1,9,1 give [S1, r0, r2], with the last row joining site 1 without a new
					// header.
					if(siteItem.getSite() != null) {
						itemList.add(siteItem);
						itemList.add(new MPPItem(curSiteId, rows[i]));
						orgSiteId = curSiteId;
					}
				} else {
					itemList.add(new MPPItem(curSiteId, rows[i]));
				}
			}
			return itemList.toArray();
		} else {
			// Null or empty input yields an empty array.
			return new MPPSiteItem[0];
		}
	}

	/**
	 * Groups rows already split by site: each key becomes a header followed by all its rows, and
	 * every item takes the key as its site id rather than reading row value 0.
	 */
	protected final Object[] dataConvert(Map<Long, SQLRow[]> rowMap) {
		if (rowMap != null && rowMap.size() != 0) {
			List<MPPItem> itemList = new ArrayList<MPPItem>();
			for (Iterator<Long> it = rowMap.keySet().iterator(); it.hasNext();) {
				Long siteId = it.next();
				SQLRow[] rows = rowMap.get(siteId);
				// As in the array overload, ids with no entry in siteMap are skipped. Items follow
				// the map's key iteration order.
				MPPSiteItem siteItem = new MPPSiteItem(siteMap.get(siteId));
				if (siteItem.getSite() == null) {
					continue;
				}
				itemList.add(siteItem);
				for (SQLRow row : rows) {
					itemList.add(new MPPItem(siteId, row));
				}
			}
			return itemList.toArray();
		} else {
			return new MPPSiteItem[0];
		}
	}

	/**
	 * Merges newly fetched rows into the main table while keeping the user's place. An empty table
	 * simply gets dataConvert of the rows. Otherwise, sites that appear only in the new rows are
	 * not added, and sites absent from them are removed with their items. For example, table [S1,
	 * a, S2, b] with one new row c for site 2 becomes [S2, b, c].
	 */
	protected void addItems(SQLRow[] rows) {
		Object[] elements = tableViewer.getElements();
		if (elements == null || elements.length == 0) {
			tableViewer.setElements(dataConvert(rows));
			return;
		}
		// The first selected element is remembered so it can be reselected after the table is
		// rebuilt.
		Object selElement = null;
		Object[] selElements = tableViewer.getSelectionElements();
		if(selElements != null && selElements.length > 0)
			selElement = selElements[0];
		// Re-add only the sites present in the new rows, keeping their old items and appending the new rows
		tableViewer.remove(elements);
		int i ;
		for(i=0;i<elements.length;i++) {
			if(elements[i] instanceof MPPSiteItem) {
				String siteId = ((MPPSiteItem)elements[i]).getSite().getId();
				// Matching compares the site id text with the toString of row value 0, not parsed
				// numbers.
				if(contains(siteId, rows)) {
					tableViewer.add(elements[i]);
					for (i = i + 1; i < elements.length; i++) {
						if (elements[i] instanceof MPPSiteItem) {
							break;
						} else {
							tableViewer.add(elements[i]);
						}
					}
					for(SQLRow row : rows) {
						if(StringUtil.equals(row.getValue(0).toString(), siteId)) {
							tableViewer.add(new MPPItem(Long.valueOf(siteId),row));	
						}
					}
				} else {
					for(i=i+1; i < elements.length; i++){
						if(elements[i] instanceof MPPSiteItem){
							break;
						}
					}
				}
				// The inner loop stops on the next header or at the end; stepping back one lets
				// the outer loop's increment land on that header instead of skipping it.
				i--;
			}
		}
		// Old items are re-added as the same objects, so a selection on a kept item is found and
		// restored; otherwise the view scrolls to the last element.
		if(selElement == null || tableViewer.indexOf(selElement) < 0){
			elements = tableViewer.getElements();
			if (elements != null && elements.length > 0) {
				tableViewer.reveal(elements[elements.length - 1]);
			}
		}else{
			tableViewer.selectElement(selElement);
			tableViewer.reveal(selElement);
		}
			
	}
	
	/**
	 * Linear scan: true if any row's value 0 text equals siteId, false for an empty array.
	 */
	private boolean contains(String siteId,SQLRow[] rows){
		for(SQLRow row : rows){
			if(StringUtil.equals(siteId, row.getValue(0).toString()))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns a new list holding only the main table on each call.
	 */
	protected List<CommonTableViewer> getSaveTableViewer(){
		List<CommonTableViewer> tvList = new ArrayList<CommonTableViewer>();
		tvList.add(tableViewer);
		return tvList;
	}

	public CommonTableViewer getSiteTv() {
		return siteTv;
	}
	
	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}
	
	public MonitorObject getMonitorObject() {
		return monitorObject;
	}
}
