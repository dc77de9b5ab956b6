/*
 * Shows a monitor table with a detail table beneath or beside it, plus a hideable side pane for
 * building row filters and, in MPP sessions, for choosing sites. The constructor reads the current
 * session and builds every control through createFormContent, which calls overridable hooks such
 * as getTitle, isVertical, createTableViewer and detailSupportMpp on the way. In the filter pane,
 * picking a column loads its operators and enables one value input. Add turns the choices into a
 * FilterCond row, and the Filter button hands all rows to onRowFilter. Site check marks can be
 * saved to and restored from .site text files, and Apply turns checked sites into conditions for
 * applySites.
 */
package com.norrolix.monitor.table;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.editor.MonitorForm;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.action.ActionBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Children are built once in the constructor. The show and hide methods only change sash weights,
 * visibility and orientation, and never recreate controls.
 */
public class TableViewerWithFilter extends Composite {

    /**
     * session point.
     */
    protected Session            session;
    /**
     * Outer sash with the content pane first and the filter pane second. Weights {8, 2} therefore
     * give the tables 80% and the filter pane 20%, and {10, 0} collapses the filter pane.
     */
    protected SashForm           filterSash;
    /**
     * Holds the main table section first and the detail section second. Its weights come from
     * detailWeights.
     */
    protected SashForm           contentSash;
    protected MonitorTableViewer tableViewer;
    protected Combo              columnCombo;
    protected Combo              filterCombo;
    protected Text               filterText;
    private DateChooserCombo     dateCombo;
    private SWTTimeChooser       timeCombo;
    private Combo                booleanCombo;
    protected CommonTableViewer  filterTableViewer;
    private CommonTableViewer    detailTableViewer;
    /**
     * Only createSiteSection assigns this, and it runs only in MPP sessions. Otherwise it stays
     * null, which is why the site methods test for null.
     */
    private CommonTableViewer    siteTv;
    /**
     * These two flags record which panes are visible, so each show method can decide the content
     * sash orientation.
     */
    private boolean              isShowFilter     = false;
    private boolean              isShowDetail     = false;
    private Composite            contentComp;
    private ScrolledComposite    filterComp;
    private Section              detailTableViewerSection;
    private Section              tableViewerSection;
    /**
     * Default content split: main table 7 and detail 3, that is 70% and 30%. It needs one entry
     * per content sash child.
     */
    private int[]                detailWeights    = { 7, 3 };
    /**
     * Value input for number columns. Its text is cleared when focus leaves unless the text is
     * numerical.
     */
    private Text                 numberText;

    public TableViewerWithFilter(final Composite parent, final int style){
        super(parent, style);

        // The session must be read before createFormContent, because the filter pane asks
        // session.isMpp() while it is built.
        session = SessionContext.currentSession();

        // For a subclass, this runs before the subclass's own field initializers. Any overridden
        // hook reached from here (getTitle, isVertical, createTableViewer, detailSupportMpp,
        // getDetailTitle) therefore cannot rely on subclass fields.
        createFormContent();
    }

    protected void createFormContent() {
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        this.setLayout(layout);

        // One toolkit serves every section in this composite. The listener below disposes it
        // together with the composite.
        final FormToolkit toolkit = new FormToolkit(getDisplay());
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                toolkit.dispose();
            }
        });

        filterSash = new SashForm(this, SWT.HORIZONTAL | SWT.FILL);
        filterSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        contentComp = new Composite(filterSash, SWT.FILL);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.numColumns = 1;
        contentComp.setLayout(gl);
        contentComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The content pane must be added to filterSash before the filter pane, so that it is the
        // first sash child and receives the first weight.
        createContentSection(toolkit, contentComp);

        // The filter controls sit in a scrolled composite, so a narrow sash pane shows scroll bars
        // instead of clipping the controls.
        filterComp = new ScrolledComposite(filterSash, SWT.H_SCROLL | SWT.V_SCROLL);
        filterComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        filterComp.setLayout(new GridLayout());
        filterComp.setExpandHorizontal(true);
        filterComp.setExpandVertical(true);
        Composite comp = new Composite(filterComp, SWT.FILL);
        gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        comp.setLayout(gl);
        createFilerSection(toolkit, comp);
        // The minimum size is the inner composite's preferred size, taken once after every filter
        // control exists. Above that size the content stretches; below it, it scrolls.
        filterComp.setMinSize(comp.computeSize(-1, -1));
        filterComp.setContent(comp);

        // The filter pane starts hidden until showFilterComp reveals it.
        hideFilterComp();

    }

    protected void createContentSection(final FormToolkit toolkit, final Composite contentComp) {
        // isVertical returns true here, so by default the detail table sits below the main table.
        if (isVertical()) {
            this.contentSash = new SashForm(contentComp, SWT.VERTICAL | SWT.FILL);
        } else {
            this.contentSash = new SashForm(contentComp, SWT.HORIZONTAL | SWT.FILL);
        }
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        contentSash.setLayoutData(gd);

        // A title bar is drawn only when getTitle returns non-empty text. The default returns an
        // empty string, which gives an untitled section.
        if (StringUtil.isNotEmpty(getTitle())) {
            this.tableViewerSection = toolkit.createSection(this.contentSash,
                                                          Section.TITLE_BAR | Section.EXPANDED);
            this.tableViewerSection.setText(getTitle());
        } else {
            this.tableViewerSection = toolkit.createSection(this.contentSash,
                                                          Section.NO_TITLE | Section.EXPANDED);
        }
        this.tableViewerSection.setLayoutData(gd);
        // The detail section is created after this, so it becomes the second sash child.
        tableViewer = createTableViewer(tableViewerSection);
        tableViewer.setSortable(true);
        tableViewer.getTable().setLayoutData(gd);
        tableViewerSection.setClient(tableViewer.getTable());

        createDetailSection(toolkit, contentSash);
    }

    protected MonitorTableViewer createTableViewer(Composite comp) {
        // The viewer is parented to the table section field, which createContentSection has
        // already set; it is the same object passed in as comp.
        return new MonitorTableViewer(this.tableViewerSection);
    }

    protected void createFilerSection(FormToolkit toolkit, Composite filterComp) {

        // The site section comes first in the filter pane and exists only in MPP sessions.
        if (session.isMpp()) {
            createSiteSection(toolkit, filterComp);
        }

        Section rowSection = toolkit.createSection(filterComp, Section.TITLE_BAR
                                                             | Section.TWISTIE | Section.EXPANDED);

        rowSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        rowSection.setText(Messages.getMessage("form.basemonitor.section.rowFilter"));

        Composite rowfilterComposite = toolkit.createComposite(rowSection, SWT.FILL);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginTop = 10;
        gridLayout.verticalSpacing = 10;
        rowfilterComposite.setLayout(gridLayout);
        // Most controls span both grid columns. The exceptions are the date and time inputs, which
        // share one row, the Add and Delete buttons, which share a row, and the filter button,
        // which takes one cell.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);

        Label columnlabel = new Label(rowfilterComposite, SWT.NONE);
        columnlabel.setText(Messages.getMessage("dialog.basemonitor.filter.label.column"));
        columnlabel.setLayoutData(gridData);
        columnCombo = new Combo(rowfilterComposite, SWT.READ_ONLY);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        columnCombo.setLayoutData(gridData);
        // Choosing a column reloads the operator list and switches which value input is enabled.
        // Index handling is in onFilterColumnChanged.
        columnCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                onFilterColumnChanged();
            }
        });

        Label filterlabel = new Label(rowfilterComposite, SWT.NONE);
        filterlabel.setText(Messages.getMessage("dialog.basemonitor.filter.label.filtercondition"));
        filterlabel.setLayoutData(gridData);
        filterCombo = new Combo(rowfilterComposite, SWT.READ_ONLY);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        filterCombo.setLayoutData(gridData);

        Label valuelabel = new Label(rowfilterComposite, SWT.NONE);
        valuelabel.setText(Messages.getMessage("dialog.basemonitor.filter.label.value"));
        valuelabel.setLayoutData(gridData);
        // After a column is chosen, at most one of filterText, numberText, the date and time pair,
        // and booleanCombo is enabled. onAddFilterSelection reads the value from whichever one is
        // enabled.
        filterText = new Text(rowfilterComposite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        filterText.setLayoutData(gridData);
        numberText = new Text(rowfilterComposite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        numberText.setLayoutData(gridData);
        // If the entry is not accepted by StringUtil.isNumerical, it is erased on focus loss. It
        // then reaches onAddFilterSelection as empty and triggers the missing-value warning.
        numberText.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                String text = numberText.getText();
                if (StringUtil.isNumerical(text)) {
                    numberText.setText(text);
                } else {
                    numberText.setText("");
                }
                super.focusLost(e);
            }

        });

        dateCombo = new DateChooserCombo(rowfilterComposite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        dateCombo.setLayoutData(gridData);
        // The date text uses the pattern yyyy-MM-dd. onAddFilterSelection joins it to the time
        // text with one space.
        dateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
        timeCombo = new SWTTimeChooser(rowfilterComposite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        timeCombo.setLayoutData(gridData);

        // Both inputs start at the current moment, so they already hold text before the user picks
        // anything.
        dateCombo.setValue(new Date());
        timeCombo.getTimeEditor().setTime(new Date());

        booleanCombo = new Combo(rowfilterComposite, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        booleanCombo.setLayoutData(gridData);

        // Add and Delete have no layout data, so each takes one grid cell and the two share a row.
        Button addButton = new Button(rowfilterComposite, SWT.PUSH);
        addButton.setText(Messages.getMessage("button.add"));
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onAddFilterSelection(e);
            }
        });

        Button delButton = new Button(rowfilterComposite, SWT.PUSH);
        delButton.setText(Messages.getMessage("button.del"));
        delButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onDelFilterSelection(e);
            }
        });

        // Read-only table of FilterCond rows, built by onAddFilterSelection or passed in through
        // addFilters and setFilters.
        filterTableViewer = new CommonTableViewer(rowfilterComposite, SWT.MULTI | SWT.BORDER
                                                                      | SWT.H_SCROLL
                                                                      | SWT.V_SCROLL
                                                                      | SWT.FULL_SELECTION) {
            protected boolean canModify(Object element, int colIndex) {
                return false;
            }

            public int getTableType() {
                return 1;
            }

            @Override
            protected Object getColumnText(Object element, int index) {
                FilterCond filterCond = (FilterCond) element;
                switch (index) {
                    case 0:
                        return filterCond.getColName();
                    case 1:
                        // The operator codes match what getOpComboIndex produces. A code outside 1
                        // to 8, such as the -1 it returns for an unknown position, shows as an
                        // empty cell.
                        switch (filterCond.getOpt()) {
                            case 1:
                                return Messages.getMessage("filtercond.opt.equal");
                            case 2:
                                return Messages.getMessage("filtercond.opt.than");
                            case 3:
                                return Messages.getMessage("filtercond.opt.less");
                            case 4:
                                return Messages.getMessage("filtercond.opt.contain");
                            case 5:
                                return Messages.getMessage("filtercond.opt.nocontain");
                            case 6:
                                return Messages.getMessage("filtercond.opt.early");
                            case 7:
                                return Messages.getMessage("filtercond.opt.late");
                            case 8:
                                return Messages.getMessage("filtercond.opt.noequal");
                            default:
                                return "";
                        }
                    case 2:
                        return filterCond.getValue();
                    default:
                        return super.getColumnText(element, index);
                }
            }

            @Override
            protected int getColumnWidth(int index) {
                // Every column of the condition table gets the same width, 58, whatever its
                // content.
                return 58;
            }
        };
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        // The condition table keeps a fixed preferred height while the other rows size to their
        // content.
        gridData.heightHint = 100;
        filterTableViewer.getTable().setLayoutData(gridData);

        Button button = new Button(rowfilterComposite, SWT.PUSH);
        button.setText(Messages.getMessage("dialog.basemonitor.filter.button.filter"));
        gridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        button.setLayoutData(gridData);

        // The Filter button passes every condition row, not only the selected ones, to
        // onRowFilter.
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onRowFilter((FilterCond[]) filterTableViewer.getElements());
            }
        });

        rowSection.setClient(rowfilterComposite);

    }

    public FilterCond[] getRowFilters() {
        // The cast assumes the viewer's element array is a FilterCond array, as iniFilterComp sets
        // it.
        return (FilterCond[]) filterTableViewer.getElements();
    }

    /**
     * One condition per checked site, which SiteApplyAction applies: column number 0, operator 1
     * (the equal label in the filter table), value the site id. Without a site section (non-MPP
     * sessions) there are none.
     */
    public FilterCond[] getSiteFilters() {
        List<FilterCond> sitefilterConds = new ArrayList<FilterCond>();
        if (siteTv != null) {
            for (Object element : siteTv.getElements()) {
                if (siteTv.isChecked(siteTv.indexOf(element))) {
                    sitefilterConds.add(new FilterCond(0, 1, ((MPPSite) element).getId()));
                }
            }
        }
        return sitefilterConds.toArray(new FilterCond[sitefilterConds.size()]);
    }

    /**
     * initColumnCombo reads these columns back the next time the filter pane is reset.
     */
    public void setTableViewColumns(List<ColumnInfo> columns) {
        if (tableViewer != null) {
            tableViewer.setColumns(columns);
        }
    }

    /**
     * For the default non-MPP detail viewer, only displayable columns are kept; their display
     * names become the headers and the table starts with no rows. Off Windows, each kept width is
     * multiplied by 1.3 on the given ColumnInfo objects themselves, so passing the same objects
     * again scales them again. DetailTableViewer.getColumnWidth then applies a further 1.5, so a
     * width of 100 in a column other than 1 with a short name becomes 130 here and 195 when drawn.
     * The cast relies on createDetailTableViewer returning a DetailTableViewer.
     */
    public void setDetailTableViewColumns(List<ColumnInfo> columns) {
        if (detailTableViewer != null) {
            if (!detailSupportMpp()) {
                List<ColumnInfo> columnList = new ArrayList<ColumnInfo>();
                List<String> columnNames = new ArrayList<String>();
                for (int i = 0; i < columns.size(); i++) {
                    if (columns.get(i).isDisplay()) {
                        columnNames.add(columns.get(i).getDisplayName());
                        if (!SystemUtil.isWindows()) {
                            columns.get(i).setColWidth((int) (columns.get(i).getColWidth() * 1.3));
                        }
                        columnList.add(columns.get(i));
                    }
                }
                ((DetailTableViewer) detailTableViewer).setColumns(columnList);
                detailTableViewer.setElements(columnNames.toArray(new String[columnNames.size()]),
                                              new Object[] {});
            } else {
                ((MonitorTableViewer) detailTableViewer).setColumns(columns);
            }
        }
    }

    public MonitorTableViewer getTableViewer() {
        return tableViewer;
    }

    public CommonTableViewer getDetailTableViewer() {
        return detailTableViewer;
    }

    /**
     * Decides which detail viewer createDetailSection builds and how columns and site maps reach
     * it; false selects DetailTableViewer. It is read during construction, so an override must not
     * depend on subclass fields.
     */
    public boolean detailSupportMpp() {
        return false;
    }

    /**
     * Builds a collapsible site section holding a MonitorForm whose header colors come from the
     * toolkit's form colors. The section contains a checkable site table and a toolbar with
     * refresh, select all, deselect all, export, import and apply actions.
     */
    protected Section createSiteSection(FormToolkit toolkit, Composite siteComp) {
        Section siteSection = toolkit.createSection(siteComp, Section.TITLE_BAR
                                                              | Section.TWISTIE | Section.EXPANDED);

        siteSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        siteSection.setText(Messages.getMessage("form.basemonitor.section.siteFilter"));

        MonitorForm form = new MonitorForm(siteSection, toolkit.getOrientation());
        form.setBackground(toolkit.getColors().getBackground());
        form.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));
        form.setFont(JFaceResources.getHeaderFont());

        Color top = toolkit.getColors().getColor("org.eclipse.ui.forms.H_GRADIENT_END");
        Color bot = toolkit.getColors().getColor("org.eclipse.ui.forms.H_GRADIENT_START");
        form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
        form.setHeadColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE1",
                          toolkit.getColors().getColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE1"));
        form.setHeadColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE2",
                          toolkit.getColors().getColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE2"));
        form.setHeadColor("org.eclipse.ui.forms.H_H_HOVER_LIGHT",
                          toolkit.getColors().getColor("org.eclipse.ui.forms.H_H_HOVER_LIGHT"));
        form.setHeadColor("org.eclipse.ui.forms.H_H_HOVER_FULL",
                          toolkit.getColors().getColor("org.eclipse.ui.forms.H_H_HOVER_FULL"));
        form.setHeadColor("org.eclipse.ui.forms.TB_TOGGLE",
                          toolkit.getColors().getColor("org.eclipse.ui.forms.TB_TOGGLE"));
        form.setHeadColor("org.eclipse.ui.forms.TB_TOGGLE_HOVER",
                          toolkit.getColors().getColor("org.eclipse.ui.forms.TB_TOGGLE_HOVER"));

        Composite content = form.getBody();
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        content.setLayout(gl);

        // Sites are checkable rows. getSiteFilters and the export action read these check marks.
        siteTv = new CommonTableViewer(content, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL
                                                | SWT.V_SCROLL | SWT.FULL_SELECTION) {

            protected boolean canModify(Object element, int colIndex) {
                return false;
            }

            public boolean isRowHeaderVisible() {
                return false;
            }

            @Override
            protected Object getColumnText(Object element, int colIndex) {
                String text = "";
                MPPSite site = (MPPSite) element;
                switch (colIndex) {
                    case 0:
                        text = site.getName();
                        break;
                    case 1:
                        text = site.getIp();
                        break;
                    case 2:
                        text = String.valueOf(site.getPort());
                        break;
                }
                // Any column index past the port leaves the text empty.
                return StringUtil.trimToEmpty(text);
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // The port column is narrower (40) than the name and address columns (80).
                if (columnIndex == 2) {
                    return 40;
                }
                return 80;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }

            @Override
            protected int compare(int columnIndex, Object element1, Object element2) {
                String text1 = StringUtil.trimToEmpty(getColumnText(element1, columnIndex).toString());
                String text2 = StringUtil.trimToEmpty(getColumnText(element2, columnIndex).toString());
                return text1.compareTo(text2);
            }

        };
        siteTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The three header labels define the columns. The element list starts null and is filled
        // later by setSites.
        siteTv.setElements(new String[] { Messages.getMessage("form.mppbase.siteTv.name"),
                                         Messages.getMessage("form.mppbase.site.ip"),
                                         Messages.getMessage("form.mppbase.site.port") }, null);
        siteTv.setSortable(true);
        // Every site present at this point is checked, so Apply covers all of them until the user
        // unchecks some.
        Object[] elements = siteTv.getElements();
        for (Object element : elements) {
            siteTv.setChecked(element, true);
        }

        siteSection.setClient(form);

        IToolBarManager siteToolBarMgr = form.getToolBarManager();

        siteToolBarMgr.add(new SiteRefreshAction());
        siteToolBarMgr.add(new Separator());
        siteToolBarMgr.add(new SelectAction(siteTv, true));
        siteToolBarMgr.add(new SelectAction(siteTv, false));
        siteToolBarMgr.add(new Separator());
        siteToolBarMgr.add(new SiteExportAction(siteTv, true));
        siteToolBarMgr.add(new SiteExportAction(siteTv, false));
        siteToolBarMgr.add(new Separator());
        siteToolBarMgr.add(new SiteApplyAction());
        siteToolBarMgr.update(true);

        return siteSection;
    }

    /**
     * Skips column 0 in MPP sessions, so there combo position i maps to column i + 1;
     * onFilterColumnChanged and onAddFilterSelection undo that shift. Selecting -1 leaves no
     * column chosen.
     */
    protected void initColumnCombo() {
        columnCombo.removeAll();
        if (tableViewer != null) {
            List<ColumnInfo> columns = tableViewer.getColumns();
            if (columns != null) {
                for (int i = 0; i < columns.size(); i++) {
                    if (!session.isMpp() || i != 0) {
                        columnCombo.add(columns.get(i).getDisplayName());
                    }
                }
            }
            columnCombo.select(-1);
        }
    }

    /**
     * Performs the same reset as showing the filter pane, without changing pane visibility.
     */
    public void refreshFilter() {
        iniFilterComp();
    }

    /**
     * Example: in an MPP session with columns [c0, A, B], the combo lists A and B. Picking B gives
     * index 1, which is raised to 2 to reach B. Index -1 means nothing is selected, such as after
     * the combo is cleared, and is ignored.
     */
    protected void onFilterColumnChanged() {
        int index = columnCombo.getSelectionIndex();
        if (index != -1) {
            if (session.isMpp()) {
                ++index;
            }
            initFilter((ColumnInfo) tableViewer.getColumns().get(index));
        }
    }

    public void addFilters(List<FilterCond> filterConds) {
        // The given conditions are appended after the existing rows; the existing rows are not
        // replaced.
        this.filterTableViewer.add(filterConds.toArray(new FilterCond[filterConds.size()]));
        filterTableViewer.refresh();
    }

    public void setSites(MPPSite[] sites) {
        if (siteTv != null) {
            // Replaces the site rows. Nothing happens in non-MPP sessions, where the table does
            // not exist.
            siteTv.setElements(sites);
        }
    }

    public void setDetails(SQLRow[] elements) {
        if (detailTableViewer != null) {
            detailTableViewer.setElements(elements);
        }
    }

    /**
     * Removes every current row but keeps the columns set by setDetailTableViewColumns.
     */
    public void clearDetails() {
        if (detailTableViewer != null) {
            detailTableViewer.remove(detailTableViewer.getElements());
        }
    }

    public void setDatas(Object[] elements) {
        if (tableViewer != null) {
            tableViewer.setElements(elements);
        }
    }

    public void clearDatas() {
        if (tableViewer != null) {
            tableViewer.remove(tableViewer.getElements());
        }
    }

    public void setFilters(Object[] elements) {
        if (filterTableViewer != null) {
            filterTableViewer.setElements(elements);
        }
    }

    public void clearFilters() {
        if (filterTableViewer != null) {
            filterTableViewer.remove(filterTableViewer.getElements());
        }
    }

    /**
     * Removes the given conditions and redraws the table.
     */
    public void removeFilter(List<FilterCond> filterConds) {
        filterTableViewer.remove(filterConds.toArray(new FilterCond[filterConds.size()]));
        filterTableViewer.refresh();
    }

    /**
     * Loads the operator names for the column type and enables the matching value input. Numbers
     * use numberText, strings filterText, times the date and time pair, and booleans booleanCombo
     * with true and false labels. getOpComboIndex turns the chosen position into an operator code,
     * so each list's order must match that mapping. Any other type leaves the operator combo empty
     * and the inputs as they were.
     */
    protected void initFilter(ColumnInfo colinfo) {
        filterCombo.removeAll();
        switch (colinfo.getColType()) {
            case 0: // number
                for (String compareOptName : Constant.compareOptNames_number) {
                    filterCombo.add(compareOptName);
                }
                filterText.setEnabled(false);
                numberText.setEnabled(true);
                dateCombo.setEnabled(false);
                timeCombo.setEnabled(false);
                booleanCombo.setEnabled(false);
                break;
            case 1: // string
                for (String compareOptName : Constant.compareOptNames_string) {
                    filterCombo.add(compareOptName);
                }
                filterText.setEnabled(true);
                numberText.setEnabled(false);
                dateCombo.setEnabled(false);
                timeCombo.setEnabled(false);
                booleanCombo.setEnabled(false);
                break;
            case 2: // time
                for (String compareOptName : Constant.compareOptNames_time) {
                    filterCombo.add(compareOptName);
                }
                filterText.setEnabled(false);
                numberText.setEnabled(false);
                dateCombo.setEnabled(true);
                timeCombo.setEnabled(true);
                booleanCombo.setEnabled(false);
                break;
            case 3: // boolean
                for (String compareOptName : Constant.compareOptNames_boolean) {
                    filterCombo.add(compareOptName);
                }
                booleanCombo.removeAll();
                booleanCombo.add(Messages.getMessage("bool.true"));
                booleanCombo.add(Messages.getMessage("bool.false"));
                filterText.setEnabled(false);
                numberText.setEnabled(false);
                dateCombo.setEnabled(false);
                timeCombo.setEnabled(false);
                booleanCombo.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * The default layout stacks the detail table below the main table; returning false places it
     * beside.
     */
    protected boolean isVertical() {
        return true;
    }

    /**
     * Checks in order for a column, an operator, then a value in the enabled input. It shows a
     * warning and stops at the first gap.
     */
    protected void onAddFilterSelection(SelectionEvent e) {
        if (StringUtil.isEmpty(columnCombo.getText())) {
            SimpleMessageDialog.openWarning(this.getShell(),
                                            Messages.getMessage("dialog.basemonitor.error.filter.column"));
            return;
        }
        if (StringUtil.isEmpty(filterCombo.getText())) {
            SimpleMessageDialog.openWarning(this.getShell(),
                                            Messages.getMessage("dialog.basemonitor.error.filter.condition"));
            return;
        }
        // Only the enabled input is looked at: the text, number or date-and-time input must hold
        // text. The boolean combo is not looked at here.
        if (filterText.isEnabled() ? StringUtil.isEmpty(filterText.getText())
                : numberText.isEnabled() ? StringUtil.isEmpty(numberText.getText())
                : dateCombo.isEnabled() && (StringUtil.isEmpty(dateCombo.getText()) || StringUtil.isEmpty(timeCombo.getTimeEditor()
                                                                                           .getText()))) {
            SimpleMessageDialog.openWarning(this.getShell(),
                                            Messages.getMessage("dialog.basemonitor.error.filter.value"));
            return;
        }
        // The value comes from the first enabled input in this order. When only the date and time
        // pair is enabled, the value is the date text, a space, and the time text.
        String value;
        if (filterText.isEnabled()) {
            value = filterText.getText();
        } else if (numberText.isEnabled()) {
            value = numberText.getText();
        } else if (booleanCombo.isEnabled()) {
            value = booleanCombo.getText();
        } else {
            value = new StringBuilder().append(dateCombo.getText()).append(" ").append(timeCombo.getTimeEditor()
                                                                                                            .getText()).toString();
        }
        // Applies the same MPP shift as initColumnCombo: the combo omits column 0, so its index is
        // raised by one.
        int columnIndex = columnCombo.getSelectionIndex();
        if (session.isMpp()) {
            ++columnIndex;
        }
        ColumnInfo columnInfo = (ColumnInfo) tableViewer.getColumns().get(columnIndex);
        // Boolean columns store Y or N. Y is stored only when the combo text equals the localized
        // true label; anything else, including no choice, gives N.
        if (columnInfo.getColType() == 3) {
            if (booleanCombo.getText().equals(Messages.getMessage("bool.true"))) {
                value = "Y";
            } else {
                value = "N";
            }
        }
        // The condition stores the column's own number from getColNO, not its position in the
        // combo, together with the operator code.
        FilterCond filterCond = new FilterCond(columnInfo.getColNO(),
                                               getOpComboIndex(filterCombo.getSelectionIndex(),
                                                               columnInfo.getColType()), value);
        filterCond.setColName(columnInfo.getDisplayName());
        filterTableViewer.add(filterCond);
        filterTableViewer.refresh();
    }

    /**
     * Maps the selected condition combo index and column type to a filter operator.
     */
    @SuppressWarnings("incomplete-switch")
    private int getOpComboIndex(int opType, int type) {
        // Position 0 yields 6 (early) for time columns (type 2) and 8 (noequal) otherwise.
        // Position 1 yields 7 (late) for time and 1 (equal) otherwise. Position 2 yields 2 (than)
        // for numbers (type 0) and 4 (contain) otherwise. Position 3 yields 3 (less) for numbers
        // and 5 (nocontain) otherwise. For example, a string column at position 2 gives 4, and any
        // other position gives -1.
        switch (opType) {
            case 0:
                if (type == 2)
                    return 6;
                else
                    return 8;
            case 1:
                if (type == 2)
                    return 7;
                else
                    return 1;
            case 2:
                if (type == 0)
                    return 2;
                else
                    return 4;
            case 3:
                if (type == 0)
                    return 3;
                else
                    return 5;
        }
        return -1;
    }

    protected void onDelFilterSelection(SelectionEvent e) {
        // Removes only the selected condition rows. With none selected, the user is warned and the
        // table is left unchanged.
        Object[] selects = filterTableViewer.getSelectionElements();
        if (selects.length == 0) {
            SimpleMessageDialog.openWarning(this.getShell(),
                                            Messages.getMessage("dialog.basemonitor.error.del.selectempty"));
            return;
        }
        filterTableViewer.remove(selects);
        filterTableViewer.refresh();
    }

    /**
     * The body is empty here, so the Filter button has no effect unless a subclass supplies one.
     */
    protected void onRowFilter(FilterCond[] filterConds) {

    }

    /**
     * Called by the site toolbar's refresh action; the body is empty here.
     */
    public void refreshSites() {

    }

    /**
     * Receives the checked-site conditions from the apply action as a modifiable list; the body is
     * empty here.
     */
    public void applySites(List<FilterCond> sitefilterConds) {

    }

    /**
     * Builds the second child of contentSash, so it must run after the main table section exists.
     * It sets the sash weights from detailWeights, which SWT requires to have one entry per sash
     * child, and marks the detail pane as shown.
     */
    protected void createDetailSection(FormToolkit toolkit, Composite detailComp) {
        this.detailTableViewerSection = toolkit.createSection(detailComp, Section.TITLE_BAR
                                                                          | Section.EXPANDED);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
        this.detailTableViewerSection.setLayoutData(gridData);

        // getDetailTitle is empty by default, which gives a title bar with no text.
        this.detailTableViewerSection.setText(getDetailTitle());

        if (detailSupportMpp()) {
            this.detailTableViewer = createMppDetailTableViewer(this.detailTableViewerSection);
        } else {
            this.detailTableViewer = createDetailTableViewer(this.detailTableViewerSection);
        }
        this.detailTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        this.detailTableViewerSection.setClient(this.detailTableViewer.getTable());

        this.contentSash.setWeights(this.detailWeights);

        isShowDetail = true;
    }

    /**
     * Factory hooks used by createDetailSection. The casts in setDetailTableViewColumns and
     * setSiteMap expect exactly these viewer classes.
     */
    protected CommonTableViewer createMppDetailTableViewer(Composite detailSection) {
        return new MonitorTableViewer(detailSection);
    }

    protected CommonTableViewer createDetailTableViewer(Composite detailSection) {
        return new DetailTableViewer(detailSection);
    }

    protected String getDetailTitle() {
        return "";
    }

    protected String getTitle() {
        return "";
    }

    /**
     * Rebuilds the column list, empties the operators, disables every value input and replaces the
     * condition rows with an empty list. Conditions added earlier are therefore discarded each
     * time this runs.
     */
    protected void iniFilterComp() {
        initColumnCombo();
        filterCombo.removeAll();
        filterText.setEnabled(false);
        numberText.setEnabled(false);
        dateCombo.setEnabled(false);
        timeCombo.setEnabled(false);
        booleanCombo.removeAll();
        booleanCombo.setEnabled(false);
        this.filterTableViewer.setElements(new String[] {
                                                        Messages.getMessage("dialog.basemonitor.filtertable.column.name"),
                                                        Messages.getMessage("dialog.basemonitor.filtertable.column.condition"),
                                                        Messages.getMessage("dialog.basemonitor.filtertable.column.value") },
                                           new FilterCond[] {});
    }

    /**
     * Toolbar action that checks (select true) or unchecks (select false) every row of the given
     * table.
     */
    class SelectAction extends ActionBase {
        private CommonTableViewer tv     = null;
        private boolean           select = true;

        public SelectAction(final CommonTableViewer tv, boolean select){
            super(select ? Messages.getMessage("action.allselect") : Messages.getMessage("action.disselect"));
            this.tv = tv;
            this.select = select;
            setImageDescriptor(ImageFactory.getImageDescriptor(select ? Images.SITE_SELECT
                                                                   : Images.SITE_DISELECT));
        }

        public void run() {
            Object[] elements = tv.getElements();
            for (Object element : elements) {
                tv.setChecked(element, select);
            }
        }
    }

    /**
     * Detail viewer for non-MPP forms. Each row is an SQLRow whose values are read by column
     * index, and the ColumnInfo list from setColumns drives widths and alignment.
     */
    class DetailTableViewer extends CommonTableViewer {

        private List<ColumnInfo> columns;

        public DetailTableViewer(Composite parent){
            super(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        }

        public void setColumns(List<ColumnInfo> columns) {
            this.columns = columns;
        }

        public int getTableType() {
            return 1;
        }

        @Override
        protected Object getColumnText(Object element, int columnIndex) {
            SQLRow sqlRow = (SQLRow) element;
            // A null cell shows as an empty string.
            Object value = sqlRow.getValue(columnIndex);
            if (value == null) {
                return "";
            }
            return value;
        }

        @Override
        protected int getColumnWidth(int columnIndex) {
            // Width is built in steps: the base width, replaced by a non-zero ColumnInfo width,
            // forced to 150 for column 1, raised to fit the header at 18 horizontal dialog units
            // per character, then multiplied by 1.5 off Windows. Example: column 1 with a short
            // name becomes 150, then 225 off Windows.
            int width = super.getColumnWidth(columnIndex);
            if (columns != null && columnIndex >= 0 && columnIndex < columns.size()
                    && columns.get(columnIndex).getColWidth() != 0) {
                width = columns.get(columnIndex).getColWidth();
            }
            if (columnIndex == 1) {
                width = 150;
            }
            if (columns != null && columnIndex >= 0 && columnIndex < columns.size()) {
                String str = columns.get(columnIndex).getDisplayName();
                width = Math.max(str.length() * DLUsToPixels.convertHorizontalDLUsToPixels(18),
                                 width);
            }

            if (!SystemUtil.isWindows()) {
                width = (int) (width * 1.5);
            }
            return width;
        }

        @Override
        protected int getColumnStyle(int columnIndex) {
            // Number columns align right, and booleans and strings with a value list are centered.
            // Everything else, and every column when no list is set, aligns left.
            if (columns != null) {
                if (columns.get(columnIndex).getColType() == 0) {
                    return SWT.RIGHT;
                } else if (columns.get(columnIndex).getColType() == 3) {
                    return SWT.CENTER;
                } else if (columns.get(columnIndex).getColType() == 1
                        && columns.get(columnIndex).getValueList() != null) {
                    return SWT.CENTER;
                }
            }
            return SWT.LEFT;
        }

    }

    /**
     * Toolbar action that either saves the checked sites to a .site file or restores check marks
     * from one, depending on export.
     */
    class SiteExportAction extends ActionBase {

        private CommonTableViewer tv     = null;
        private boolean           export = true;

        public SiteExportAction(final CommonTableViewer tv, boolean export){
            super(export ? Messages.getMessage("action.export")
                        : Messages.getMessage("action.import"));
            this.tv = tv;
            this.export = export;
            setImageDescriptor(ImageFactory.getImageDescriptor(export ? Images.EXPORT
                                                                     : Images.IMPORT));
        }

        public void run() {
            String[] FILTER_NAMES = { Messages.getMessage("file.filter.site") };
            String[] FILTER_EXTS = { "*.site" };
            FileDialog dlg = new FileDialog(tv.getTable().getShell(), export ? SWT.SAVE
                                                                            : SWT.OPEN);
            dlg.setFilterNames(FILTER_NAMES);
            dlg.setFilterExtensions(FILTER_EXTS);
            String fileName = dlg.open();
            if (fileName != null) {
                // A name without the .site ending gets it appended, both when saving and when
                // opening. The overwrite check then uses the extended name.
                if (!fileName.toLowerCase().endsWith(".site")) {
                    fileName = fileName + ".site";
                }
                File file = new File(fileName);
                // Saving over an existing file asks first, and declining cancels the save.
                if (export && file.exists()
                        && !SimpleMessageDialog.openQuestion(tv.getTable().getShell(),
                                                             Messages.getMessage("general.io.file.overwrite",
                                                                                 new Object[] { fileName }))) {
                    return;
                }
                // Anything thrown out of export is shown in an error dialog naming the file.
                try {
                    export(fileName);
                } catch (Throwable t) {
                    SimpleMessageDialog.openError(tv.getTable().getShell(),
                                                  Messages.getMessage("error.savetofile", new Object[] { fileName }),
                                                  t);
                }
            }
        }

        private void export(final String fileName) {
            // The task touches the table only inside Display.syncExec, so widget access runs on
            // the UI thread whichever thread runs the task. File reading and writing happen
            // outside those blocks.
            ProgressDialog.Task task = new ProgressDialog.Task() {

                private Object[] elements = null;

                private Object[] checkedElements = null;

                public void run() throws IOException {
                    // Collects the checked rows. When importing, it also unchecks them, so after
                    // import only the sites found in the file stay checked.
                    Display.getDefault().syncExec(new Runnable() {

                        public void run() {
                            List<Object> checkList = new ArrayList<Object>();
                            elements = tv.getElements();
                            for (Object element : elements) {
                                if (tv.isChecked(tv.indexOf(element))) {
                                    checkList.add(element);
                                    if (!export) {
                                        tv.setChecked(element, false);
                                    }
                                }
                            }
                            checkedElements = checkList.toArray();
                        }
                    });
                    // With no site rows at all, the task stops and no file is written or read.
                    if (elements == null || elements.length == 0) {
                        return;
                    }
                    MPPSite site = null;
                    // Each checked site becomes one line of name, address and port separated by
                    // single spaces. With nothing checked, the file is written empty.
                    if (export) {
                        FileUtil.ensureFileExists(fileName);
                        StringBuilder siteSb = new StringBuilder();
                        for (Object element : checkedElements) {
                            site = (MPPSite) element;
                            siteSb.append(site.getName()).append(" ").append(site.getIp()).append(" ").append(site.getPort());
                            siteSb.append(StringUtil.LINE_SEPARATOR);
                        }
                        FileUtil.writeText(new File(fileName), siteSb.toString());
                    } else {
                        String[] siteInfos = null;
                        final List<Integer> idxList = new ArrayList<Integer>();
                        // Each non-blank trimmed line must split on single spaces into exactly
                        // three parts equal to a row's name, address and port text, and the first
                        // matching row's index is kept. A name containing a space yields more than
                        // three parts, so that line is skipped, as are lines matching no row.
                        List<String> contextList = FileUtil.readLines(new File(fileName));
                        for (String context : contextList) {
                            context = StringUtil.trimToEmpty(context);
                            if (StringUtil.isNotEmpty(context)) {
                                siteInfos = context.split(" ");
                                if (siteInfos != null && siteInfos.length == 3) {
                                    for (int i = 0; i < elements.length; i++) {
                                        site = (MPPSite) elements[i];
                                        if (StringUtil.equals(siteInfos[0], site.getName())
                                                && StringUtil.equals(siteInfos[1], site.getIp())
                                                && StringUtil.equals(siteInfos[2],
                                                                     String.valueOf(site.getPort()))) {
                                            idxList.add(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Matched rows are checked by index back on the UI thread.
                        if (idxList.size() > 0) {
                            Display.getDefault().syncExec(new Runnable() {

                                public void run() {
                                    for (Integer idx : idxList) {
                                        tv.setChecked(idx.intValue(), true);
                                    }
                                }

                            });
                        }
                    }
                }

                public String getTitle() {
                    return export ? Messages.getMessage("site.export.title")
                                 : Messages.getMessage("site.import.title");
                }

                public String getName() {
                    return new StringBuilder().append(export ? Messages.getMessage("site.export.title")
                                                            : Messages.getMessage("site.import.title")).append("...").toString();
                }

                public void handleException(Throwable t) {
                    SimpleMessageDialog.openError(tv.getTable().getShell(), new StringBuilder().append(export ? Messages.getMessage("site.export.title")
                                                                                                              : Messages.getMessage("site.import.title")).append(Messages.getMessage("error.exporimp.fail")).toString(),
                                                  t);
                }

                // The progress dialog offers no cancel for this task.
                public boolean isCancelable() {
                    return false;
                }
            };
            ProgressDialog.runWithProgress(tv.getTable().getShell(), task);
        }
    }

    /**
     * Turns checked sites into conditions through getSiteFilters and passes them to applySites, or
     * shows an error when none are checked. The action is added only to the MPP site toolbar,
     * where siteTv exists.
     */
    class SiteApplyAction extends ActionBase {

        public SiteApplyAction(){
            super(Messages.getMessage("action.apply"));
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.APPLY));
        }

        public void run() {
            FilterCond[] sitefilterConds = getSiteFilters();
            if (sitefilterConds.length > 0) {
                applySites(new ArrayList<FilterCond>(Arrays.asList(sitefilterConds)));
            } else {
                SimpleMessageDialog.openError(siteTv.getTable().getShell(),
                                              Messages.getMessage("error.site.apply.nosite"));
            }
        }

    }

    /**
     * Delegates to refreshSites.
     */
    class SiteRefreshAction extends ActionBase {

        public SiteRefreshAction(){
            super(Messages.getMessage("action.refresh"));
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
        }

        public void run() {
            refreshSites();
        }

    }

    /**
     * The new weights take effect the next time showDetailComp or createDetailSection sets the
     * content sash weights. The detail section built at construction already used the old value.
     */
    public void setDetailWeights(int[] detailWeights) {
        this.detailWeights = detailWeights;
    }

    /**
     * Gives the filter pane 20% of the width and, when the detail pane is shown, stacks the detail
     * table below the main table. It also calls iniFilterComp, so each show starts with fresh
     * column choices and an empty condition list.
     */
    public void showFilterComp() {
        isShowFilter = true;
        filterSash.setWeights(new int[] { 8, 2 });
        if (filterComp != null) {
            filterComp.setVisible(true);
        }
        if (isShowDetail) {
            contentSash.setOrientation(SWT.VERTICAL);
        }
        iniFilterComp();
        filterSash.layout();
    }

    /**
     * Collapses the filter pane to zero weight. Entered conditions stay in the table until the
     * next show resets them.
     */
    public void hideFilterComp() {
        isShowFilter = false;
        filterSash.setWeights(new int[] { 10, 0 });
        if (filterComp != null) {
            filterComp.setVisible(false);
        }
        filterSash.layout();
    }

    /**
     * Restores detailWeights and, if the filter pane is open, forces a vertical stack. Hiding
     * either pane later does not switch the orientation back.
     */
    public void showDetailComp() {
        isShowDetail = true;
        contentSash.setWeights(detailWeights);
        if (detailTableViewerSection != null) {
            detailTableViewerSection.setVisible(true);
        }
        if (isShowFilter) {
            contentSash.setOrientation(SWT.VERTICAL);
        }
        contentSash.layout();
    }

    /**
     * Gives the detail section zero weight and hides it. The cleared flag then stops
     * showFilterComp from changing the orientation.
     */
    public void hideDetailComp() {
        isShowDetail = false;
        contentSash.setWeights(new int[] { 10, 0 });
        if (detailTableViewerSection != null) {
            detailTableViewerSection.setVisible(false);
        }
        contentSash.layout();
    }

    /**
     * Passes the site map to the main viewer and, when detailSupportMpp is true, to the detail
     * viewer. That cast assumes createMppDetailTableViewer built a MonitorTableViewer.
     */
    public void setSiteMap(HashMap<Long, MPPSite> siteMap) {
        if (tableViewer != null) {
            tableViewer.setSiteMap(siteMap);
        }
        if (detailSupportMpp()) {
            ((MonitorTableViewer) detailTableViewer).setSiteMap(siteMap);
        }

    }
}
