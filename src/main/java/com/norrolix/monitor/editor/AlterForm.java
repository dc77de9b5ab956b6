/*
 * Lets the user configure performance collection for the session's host and port and then run a
 * collector with that configuration. The settings are a sampling interval, an optional stop time,
 * a table of indexes with lower and upper limits, and the ways alerts are delivered.
 * createFormContent builds the widgets, and initData fills them from IPerformanceService.
 * getCurPerformanceConfig reads and checks the form; both Save buttons and startPerformance use
 * it. During a run, the inner listener records the first alert for each index in a static list
 * shared by every form. It then mails it on a worker thread, shows a shared popup, or runs a net
 * send command, and appends a line to the message log in the lower pane.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.monitor.action.PerformanceCollector;
import com.norrolix.monitor.action.StartPerformanceAction;
import com.norrolix.monitor.action.StopPerformanceAction;
import com.norrolix.monitor.dialog.AddIndexDialog;
import com.norrolix.monitor.dialog.AlertDialog;
import com.norrolix.monitor.model.Alert;
import com.norrolix.monitor.model.Email;
import com.norrolix.monitor.model.Index;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.PerformanceConfig;
import com.norrolix.monitor.service.IAlterService;
import com.norrolix.monitor.service.IPerformanceListener;
import com.norrolix.monitor.service.IPerformanceService;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * session and toolBarMgr are not declared here, so they come from BaseMonitorForm. initActions and
 * initToolBar override hooks of that base class.
 */
public class AlterForm extends BaseMonitorForm {

	/**
	 * One collector per form. Its running state decides whether a save offers to apply the new
	 * config live. The listener reads the collector's current config on every alert.
	 */
	private PerformanceCollector performanceCollector = new PerformanceCollector();
	private CommonTableViewer indexTableViewer;
	/**
	 * Stays null until initData looks it up. Loading, saving and the directory name all go through
	 * it, so no save or start can work before initData has run.
	 */
	private IPerformanceService performanceService;
	/**
	 * Loaded once in initData. getCurPerformanceConfig writes the form's values into this same
	 * object and returns it, so the object that gets saved, compared and started is this field.
	 */
	private PerformanceConfig performanceConfig;
	private Text intervalText;
	private DateChooserCombo stopDateCombo;
	private SWTTimeChooser stopTimeCombo;
	private Button stopTimeCheckButton;
	private Text smtpServerText;
	private Text senderEmailText;
	private Text senderAccountText;
	private Text receiverEmailText;
	private Text senderEmailPasswordText;
	private Text ipAddressText;
	private Button popupCheckButton;
	private Button msgCheckButton;
	private Button emailCheckButton;
	private SqlTextViewer messageViewer;
	/**
	 * One listener instance per form, registered on the collector each time a run starts.
	 */
	private IPerformanceListener listener = new PerformanceListener();

	/**
	 * Static, so one popup window gathers alerts from every AlterForm. The listener builds a new
	 * one whenever the previous shell is null or disposed.
	 */
	private static AlertDialog alertDialog;

	/**
	 * Static and synchronized, because the collector callback adds to it while popup runnables
	 * read it on the UI thread. Each start clears it, and it holds at most one alert per index
	 * name.
	 */
	private static List<Alert> allAlerts = Collections
			.synchronizedList(new ArrayList<Alert>());

	/**
	 * Created in initActions. startPerformance, stopPerformance and the listener's started and
	 * stopped callbacks switch the enabled state of the two actions between them.
	 */
	protected Action startPerformanceAction;
	protected Action stopPerformanceAction;

	/**
	 * Running log of the current run. Each event appends one line ending in "\n", and the whole
	 * string is then pushed into messageViewer. It is appended to from the mail worker thread as
	 * well as from UI runnables.
	 */
	private String message = "";

	public AlterForm(Composite parent,MonitorObject monitorObject) {
		super(parent,monitorObject);
	}

	/**
	 * Builds a titled header whose toolbar holds the start and stop actions. Below it, a vertical
	 * sash splits the configuration tabs from the message log.
	 */
	protected void createFormContent() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		setLayout(new FillLayout());

		// The toolkit owns the colors used below, so it is disposed together with this composite
		// rather than at the end of this method.
		final FormToolkit toolkit = new FormToolkit(getDisplay());
		addDisposeListener(new DisposeListener() {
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
		// Paints the title area as a vertical gradient from H_GRADIENT_END to H_GRADIENT_START
		// across the full 100 percent of its height.
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
		form.setHeadColor(IFormColors.H_BOTTOM_KEYLINE1, toolkit.getColors()
				.getColor(IFormColors.H_BOTTOM_KEYLINE1));
		form.setHeadColor(IFormColors.H_BOTTOM_KEYLINE2, toolkit.getColors()
				.getColor(IFormColors.H_BOTTOM_KEYLINE2));
		form.setHeadColor(IFormColors.H_HOVER_LIGHT, toolkit.getColors()
				.getColor(IFormColors.H_HOVER_LIGHT));
		form.setHeadColor(IFormColors.H_HOVER_FULL, toolkit.getColors()
				.getColor(IFormColors.H_HOVER_FULL));
		form.setHeadColor(IFormColors.TB_TOGGLE, toolkit.getColors().getColor(
				IFormColors.TB_TOGGLE));
		form.setHeadColor(IFormColors.TB_TOGGLE_HOVER, toolkit.getColors()
				.getColor(IFormColors.TB_TOGGLE_HOVER));
		form.setSeparatorVisible(true);
		// Must be assigned before initToolBar runs at the end of this method, because that method
		// adds actions to it.
		toolBarMgr = form.getToolBarManager();

		Composite root = form.getBody();
		GridLayout gridLayout = new GridLayout(1, true);
		root.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		root.setLayoutData(gridData);

		SashForm sashForm = new SashForm(root, SWT.VERTICAL | SWT.FILL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite contentComp = new Composite(sashForm, SWT.FILL);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.numColumns = 1;

		contentComp.setLayout(gl);
		createContentSection(toolkit, contentComp);

		Composite messageComp = new Composite(sashForm, SWT.FILL);
		gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		messageComp.setLayout(gl);
		createMessageSection(toolkit, messageComp);

		// Weights 8 and 2 give the tabs 80 percent of the height and the log 20 percent.
		sashForm.setWeights(new int[] { 8, 2 });
		// initActions has to come first, because initToolBar adds the action objects it creates.
		initActions();
		initToolBar();
	}
	
	/**
	 * Holds a read-only viewer in a collapsible, initially expanded section. The text starts as
	 * four empty lines and is replaced by the first start message.
	 */
	protected void createMessageSection(FormToolkit toolkit, Composite messageComp) {

		Section messageSection = toolkit.createSection(messageComp,
				ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE
						| ExpandableComposite.EXPANDED);
		messageSection.setText(Messages
				.getMessage("form.alert.section.message"));

		messageSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		messageViewer = new SqlTextViewer(messageSection,SWT.READ_ONLY|SWT.H_SCROLL|SWT.V_SCROLL
				|SWT.BORDER);
		messageViewer.setDocument(new Document());
		messageViewer.setText("\n\n\n\n");
		messageViewer.getTextWidget().setFont(JFaceResources.getTextFont());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		messageViewer.getTextWidget().setLayoutData(gridData);
		
		// Makes the viewer's text widget the part that the twistie shows and hides.
		messageSection.setClient(messageViewer.getTextWidget());

	}

	/**
	 * Left empty: the form's data is loaded once in initData, and the log is updated by events.
	 */
	@Override
	public void refresh() {
		
	}
	
	/**
	 * Builds two tabs: the index and interval settings, and the alert delivery settings. initData
	 * is called last because it fills the widgets created here.
	 */
	protected void createContentSection(FormToolkit toolkit,
			Composite contentComp) {
		TabFolder folder = new TabFolder(contentComp, SWT.FILL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		folder.setLayoutData(gd);

		TabItem item1 = new TabItem(folder, SWT.BORDER);
		item1.setText(Messages.getMessage("node.alert.indexConfig.name"));

		Composite indexConfigComp = new Composite(folder, SWT.FILL);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.numColumns = 3;
		indexConfigComp.setLayout(gl);

		Label label = new Label(indexConfigComp, SWT.NONE);
		label.setText(Messages.getMessage("dialog.indexconfig.label.interval"));
		intervalText = new NumberTextViewer(indexConfigComp, SWT.BORDER) {
		}.getControl();
		intervalText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Default interval shown before initData replaces it with the stored value. It is also
		// what stays if loading fails.
		intervalText.setText("5");

		stopTimeCheckButton = new Button(indexConfigComp, SWT.CHECK);
		stopTimeCheckButton.setText(Messages
				.getMessage("dialog.indexconfig.button.stoptime"));
		stopDateCombo = new DateChooserCombo(indexConfigComp, SWT.BORDER);
		// The date and time pickers stay disabled until the stop time check box is ticked. The
		// date defaults to today in yyyy-MM-dd format.
		stopDateCombo.setEnabled(false);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false);
		gridData.widthHint = DLUsToPixels.convertHorizontalDLUsToPixels(120);
		stopDateCombo.setLayoutData(gridData);

		stopDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		stopDateCombo.setValue(new java.util.Date());

		stopTimeCombo = new SWTTimeChooser(indexConfigComp, SWT.BORDER);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false);
		gridData.widthHint = DLUsToPixels.convertHorizontalDLUsToPixels(100);
		stopTimeCombo.setLayoutData(gridData);
		stopTimeCombo.setEnabled(false);
		// Keeps both pickers enabled exactly when the check box is ticked.
		stopTimeCheckButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				stopDateCombo.setEnabled(stopTimeCheckButton.getSelection());
				stopTimeCombo.setEnabled(stopTimeCheckButton.getSelection());
			}
		});

		label = new Label(indexConfigComp, SWT.NONE);
		label.setText(Messages.getMessage("dialog.indexconfig.label.index"));
		gridData = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 3, 1);
		label.setLayoutData(gridData);

		// Must run before the next line, which sets layout data on the table this call creates.
		createIndexTableViewer(indexConfigComp);
		indexTableViewer.getTable().setLayoutData(
				new GridData(SWT.FILL,SWT.FILL, true, true, 3, 1));

		Composite buttonComposite = new Composite(indexConfigComp, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.END, GridData.CENTER, false,
				false, 3, 1));
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		buttonComposite.setLayout(gridLayout);
		Button addButton = new Button(buttonComposite, SWT.NULL);
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gridData.widthHint = GUIConstant.BUTTON_DEFAULT_WIDTH;
		addButton.setLayoutData(gridData);
		addButton.setText(Messages.getMessage("button.add"));
		addButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			// Opens the index picker. On OK, it first resets each chosen index's upper limit to
			// its default. It then drops chosen indexes whose name is already a row. Example: rows
			// A and B, dialog returns B and C, so only C is added.
			public void widgetSelected(SelectionEvent e) {
				AddIndexDialog dlg = new AddIndexDialog(getShell());

				if (dlg.open() == Window.OK) {
					List<Index> selectedIndexes = dlg.getSelectedIndexes();
					// Copies the current rows into an array once, so the name check below does not
					// depend on later table changes.
					Index[] indexes = new Index[indexTableViewer
							.getElements().length];
					for (int i = 0; i < indexTableViewer
							.getElements().length; i++) {
						indexes[i] = (Index) indexTableViewer
								.getElements()[i];
					}
					// skip indexes that are already in the table
					for (Iterator<Index> it = selectedIndexes.iterator(); it.hasNext();) {
						Index index = it.next();
						index.setUpperLimit(index.getDefaultUpperLimit());
						for (Index existing : indexes) {
							if (existing.getName().equals(index.getName())) {
								it.remove();
								break;
							}
						}
					}
					indexTableViewer.add(selectedIndexes.toArray(new Index[selectedIndexes.size()]));
				}
			}

		});

		Button deleteButton = new Button(buttonComposite, SWT.PUSH);
		// Disabled at first; the selection listener added below enables it only while at least one
		// row is selected.
		deleteButton.setEnabled(false);
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gridData.widthHint = GUIConstant.BUTTON_DEFAULT_WIDTH;
		deleteButton.setLayoutData(gridData);
		deleteButton.setText(Messages.getMessage("button.del"));
		deleteButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {
				// With nothing selected, the handler returns without touching the table.
				final Object[] selectedElements = indexTableViewer.getSelectionElements();
				if (selectedElements.length == 0)
					return;
				indexTableViewer.remove(selectedElements, true);
			}

		});
		indexTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				deleteButton.setEnabled(!event.getSelection().isEmpty());
			}
			
		});

		
		Button saveButton = new Button(buttonComposite, SWT.NULL);
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gridData.widthHint = GUIConstant.BUTTON_DEFAULT_WIDTH;
		saveButton.setLayoutData(gridData);
		saveButton.setText(Messages.getMessage("button.save"));
		saveButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			// A null config means getCurPerformanceConfig has already shown its own error. The
			// exception shown on failure carries the localized message from savePerformanceConfig.
			public void widgetSelected(SelectionEvent e) {
				PerformanceConfig config = getCurPerformanceConfig();
				if (config == null) {
					return;
				}
				try {
					savePerformanceConfig(config);
					SimpleMessageDialog.openInformation(getShell(),Messages.getMessage("info.save.success"));
				} catch (Exception e1) {
					SimpleMessageDialog.openError(getShell(), e1.getMessage(),e1);
				}
			}

		});
		item1.setControl(indexConfigComp);

		TabItem item2 = new TabItem(folder, SWT.BORDER);
		item2.setText(Messages.getMessage("node.alert.alertConfig.name"));

		Composite alterConfigComp = new Composite(folder, SWT.FILL);
		gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.numColumns = 2;
		alterConfigComp.setLayout(gl);

		// Alert tab. The three check boxes map to the alertType bits that getCurPerformanceConfig
		// builds.
		popupCheckButton = new Button(alterConfigComp, SWT.CHECK);
		popupCheckButton.setText(Messages
				.getMessage("dialog.alertconfig.checkbutton.pop"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false, 2, 1);
		popupCheckButton.setLayoutData(gridData);

		msgCheckButton = new Button(alterConfigComp, SWT.CHECK);
		msgCheckButton.setText(Messages
				.getMessage("dialog.alertconfig.checkbutton.msg"));
		msgCheckButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				ipAddressText.setEnabled(msgCheckButton.getSelection());
			}
		});
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false, 2, 1);
		msgCheckButton.setLayoutData(gridData);
		// Usable only when SystemUtil.CURRENT_OS is 1. The listener makes a similar test before it
		// runs net send.
		msgCheckButton.setEnabled(SystemUtil.CURRENT_OS == 1);

		label = new Label(alterConfigComp, SWT.NONE);
		label.setText(Messages.getMessage("dialog.alertconfig.label.ip"));

		ipAddressText = new Text(alterConfigComp, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER,
				true, false);
		ipAddressText.setLayoutData(gridData);
		ipAddressText.setEnabled(false);

		emailCheckButton = new Button(alterConfigComp, SWT.CHECK);
		emailCheckButton.setText(Messages
				.getMessage("dialog.alertconfig.checkbutton.email"));
		// Ticking e-mail enables all five mail fields together, and unticking disables them again.
		emailCheckButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				receiverEmailText
						.setEnabled(emailCheckButton.getSelection());
				senderEmailText.setEnabled(emailCheckButton.getSelection());
				senderAccountText.setEnabled(emailCheckButton.getSelection());
				smtpServerText.setEnabled(emailCheckButton.getSelection());
				senderEmailPasswordText.setEnabled(emailCheckButton
						.getSelection());
			}
		});
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true,
				false, 2, 1);
		emailCheckButton.setLayoutData(gridData);

		label = new Label(alterConfigComp, SWT.NONE);
		label.setText(Messages
				.getMessage("dialog.alertconfig.label.receiverEmail"));

		receiverEmailText = new Text(alterConfigComp, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER,
				true, false);
		receiverEmailText.setLayoutData(gridData);
		receiverEmailText.setEnabled(false);

		label = new Label(alterConfigComp, SWT.NONE);
		label.setText(Messages
				.getMessage("dialog.alertconfig.label.senderEmail"));

		senderEmailText = new Text(alterConfigComp, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER,
				true, false);
		senderEmailText.setLayoutData(gridData);
		senderEmailText.setEnabled(false);

		label = new Label(alterConfigComp, SWT.NONE);
		label.setText(Messages
				.getMessage("dialog.alertconfig.label.senderAccount"));

		senderAccountText = new Text(alterConfigComp, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER,
				true, false);
		senderAccountText.setLayoutData(gridData);
		senderAccountText.setEnabled(false);

		label = new Label(alterConfigComp, SWT.NONE);
		label.setText(Messages
				.getMessage("dialog.alertconfig.label.smtpPassword"));

		// SWT.PASSWORD masks the typed SMTP password.
		senderEmailPasswordText = new Text(alterConfigComp, SWT.BORDER
				| SWT.PASSWORD);
		gridData = new GridData(SWT.FILL, SWT.CENTER,
				true, false);
		senderEmailPasswordText.setLayoutData(gridData);
		senderEmailPasswordText.setEnabled(false);

		label = new Label(alterConfigComp, SWT.NONE);
		label.setText(Messages
				.getMessage("dialog.alertconfig.label.smtpServer"));

		smtpServerText = new Text(alterConfigComp, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER,
				true, false);
		smtpServerText.setLayoutData(gridData);
		smtpServerText.setEnabled(false);

		buttonComposite = new Composite(alterConfigComp, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.END, GridData.CENTER, false,
				false, 2, 1));
		gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 10;
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		buttonComposite.setLayout(gridLayout);
		// Does the same as the Save button on the first tab, so either tab saves the whole
		// configuration, including the other tab's fields.
		Button savealterConfigButton = new Button(buttonComposite, SWT.NULL);
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gridData.widthHint = GUIConstant.BUTTON_DEFAULT_WIDTH;
		savealterConfigButton.setLayoutData(gridData);
		savealterConfigButton.setText(Messages.getMessage("button.save"));
		savealterConfigButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {
				PerformanceConfig config = getCurPerformanceConfig();
				if (config == null) {
					return;
				}
				try {
					savePerformanceConfig(config);
					SimpleMessageDialog.openInformation(getShell(),Messages.getMessage("info.save.success"));
				} catch (Exception e1) {
					SimpleMessageDialog.openError(getShell(), e1.getMessage(),e1);
				}
			}

		});
		item2.setControl(alterConfigComp);

		initData();
	}

	/**
	 * Stores the config under a directory name derived from the session host and port. If the
	 * collector is running, it asks whether to apply the config to the live run too. Any failure,
	 * including one from the dialog, is rethrown with a localized message and the original as its
	 * cause.
	 */
	private void savePerformanceConfig(PerformanceConfig performanceConfig) throws Exception{
		try {
			performanceService.savePerformanceConfig(performanceService.getPerformanceDirName(session.getHost(), session.getPort()), 
					performanceConfig);
			if (performanceCollector.isRunning()) {
				if (SimpleMessageDialog.openConfirm(getShell(),
						Messages.getMessage("action.alterconfig.confirm"))) {
					performanceCollector.setPerformanceConfig(performanceConfig);
				}
			}
		}catch(Exception se){
			throw new Exception(Messages.getMessage("dialog.indexconfig.error.modify"),se);
		}
	}
	
	/**
	 * Checks the form in a fixed order and returns null right after showing the first error. The
	 * order is: empty interval, a stop time not in the future, a non-numeric interval, missing
	 * mail fields, then a missing IP. The sender account is never required.
	 */
	private PerformanceConfig getCurPerformanceConfig() {
		String interval = intervalText.getText();
		if (StringUtil.isEmpty(interval)) {
			SimpleMessageDialog.openError(getShell(), Messages
					.getMessage("dialog.indexconfig.error.interval.empty"));
			return null;
		}
		Calendar stopTime = null;
		if (stopTimeCheckButton.getSelection()) {
			// The full stop moment takes its time of day from the time chooser and its year, month
			// and day from the date chooser.
			Calendar stopDate = Calendar.getInstance();
			stopDate.setTime(stopDateCombo.getValue());
			stopTime = Calendar.getInstance();
			stopTime.setTime(stopTimeCombo.getTimeEditor().getTime());
			// The three-argument set replaces only year, month and day, so hour, minute and second
			// from the time editor are kept.
			stopTime.set(stopDate.get(Calendar.YEAR),
					stopDate.get(Calendar.MONTH), stopDate
							.get(Calendar.DAY_OF_MONTH));
			// A stop time equal to the current moment is rejected as well as an earlier one. For
			// example, today's date with a time already passed fails here.
			if (Calendar.getInstance().compareTo(stopTime) >= 0) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("dialog.indexconfig.error.stoptime.isvalid"));
				return null;
			}
		}
		Index[] newIndexes = new Index[indexTableViewer
				.getElements().length];
		for (int i = 0; i < indexTableViewer
				.getElements().length; i++) {
			newIndexes[i] = (Index) indexTableViewer
					.getElements()[i];
		}
		try {
			// Parsed as a whole number. For example, "5" gives 5, while "5.5" or "12a" throws and
			// shows the exception dialog.
			performanceConfig.setInterval(Long.parseLong(interval));
		}catch(NumberFormatException ex) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("error.interval.valid"), ex);
			return null;
		}
		// stopTime is non-null here, because it was built under the same check box test above.
		if (stopTimeCheckButton.getSelection())
			performanceConfig.setStopTime(stopTime.getTime());
		else
			performanceConfig.setStopTime(null);
		performanceConfig.setIndexes(newIndexes);
		// Mail checks run in field order, and focus moves to the first empty field so the user
		// lands on it.
		if (emailCheckButton.getSelection()) {
			if (StringUtil.isEmpty(receiverEmailText.getText())) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages
										.getMessage("dialog.alertconfig.error.receiverEmail.empty"));
				receiverEmailText.setFocus();
				return null;
			}
			if (StringUtil.isEmpty(senderEmailText.getText())) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages
										.getMessage("dialog.alertconfig.error.senderEmail.empty"));
				senderEmailText.setFocus();
				return null;
			}
			if (StringUtil.isEmpty(senderEmailPasswordText.getText())) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages
										.getMessage("dialog.alertconfig.error.smtpPassword.empty"));
				senderEmailPasswordText.setFocus();
				return null;
			}
			if (StringUtil.isEmpty(smtpServerText.getText())) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages
										.getMessage("dialog.alertconfig.error.smtpServer.empty"));
				smtpServerText.setFocus();
				return null;
			}
		}
		if (msgCheckButton.getSelection()) {
			if (StringUtil.isEmpty(ipAddressText.getText())) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages
										.getMessage("dialog.alertconfig.error.ip.empty"));
				ipAddressText.setFocus();
				return null;
			}
		}
		// bit flags: 1 = popup, 2 = e-mail, 4 = net send message
		int alertType = 0;
		// The mail and IP fields are written only when their check box is ticked. Otherwise the
		// values already in performanceConfig are left as they were.
		if (emailCheckButton.getSelection()) {
			performanceConfig.setReceiverEmail(receiverEmailText.getText());
			performanceConfig.setSenderEmail(senderEmailText.getText());
			performanceConfig.setSenderAccount(senderAccountText.getText());
			performanceConfig.setSmtpServer(smtpServerText.getText());
			alertType |= 2;
			performanceConfig.setSmtpPassword(senderEmailPasswordText
					.getText());
		}
		if (msgCheckButton.getSelection()) {
			alertType |= 4;
			performanceConfig.setIpAddress(ipAddressText.getText());
		}
		if (popupCheckButton.getSelection()) {
			alertType |= 1;
		}
		performanceConfig.setAlertType(alertType);
		
		return performanceConfig;
	}

	/**
	 * Columns are 0 name, 1 category, 2 lower limit, 3 upper limit and 4 unit. Only the two limit
	 * columns can be edited.
	 */
	private void createIndexTableViewer(Composite parent) {
		indexTableViewer = new CommonTableViewer(parent) {
			protected boolean canModify(Object element, int columnIndex) {
				if (columnIndex == 2) {
					return true;
				} else if (columnIndex == 3) {
					return true;
				}
				return false;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				Index index = (Index) element;
				switch (columnIndex) {
				case 0:
					return index.getDisplayName();
				case 1:
					return index.getCategory();
				case 2:
					// Double.MIN_VALUE for a lower limit and Double.MAX_VALUE for an upper limit
					// mean no limit and show as blank. Other limits are rounded, so 79.6 shows as
					// 80.
					if (index.hasLowerLimit()) {
						if (index.getLowerLimit() == Double.MIN_VALUE) {
							return "";
						}
						return String.valueOf(Math.round(index.getLowerLimit()));
					} else {
						return "";
					}
				case 3:
					if (index.hasUpperLimit()) {
						if (index.getUpperLimit() == Double.MAX_VALUE) {
							return "";
						}
						return String.valueOf(Math.round(index.getUpperLimit()));
					} else {
						return "";
					}
				case 4:
					return index.getUnit();
				default:
					return super.getColumnText(element, columnIndex);
				}
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 150;
				case 1: {
					return 50;
				}
				case 2:
				case 3:
					return 120;
				case 4: {
					return 80;
				}
				default:
					return super.getColumnWidth(columnIndex);
				}
			}

			// Checks an edited limit before storing it. A lower limit must not be negative and
			// must not exceed the upper limit. An upper limit must not be negative, must not be
			// below the lower limit, and must not exceed 100 when getType() is 2. Any rejection
			// returns before super.modify. Example: lower 10 and upper 50, so a new lower of 60 or
			// a new upper of 5 is refused.
			@Override
			protected void modify(Object element, int columnIndex,
					Object newValue) {
				Index index = (Index) element;
				if (columnIndex == 2 || columnIndex == 3) {
					try {
						// an empty cell clears the limit
						if (StringUtil.isEmpty((String) newValue)) {
							if (columnIndex == 2) {
								index.setLowerLimit(Double.MIN_VALUE);
							} else {
								// A cleared upper limit becomes Double.MAX_VALUE, so any
								// non-negative lower limit then passes the check against the upper
								// limit.
								index.setUpperLimit(Double.MAX_VALUE);
							}
						} else {
							// Non-numeric text such as "abc" throws NumberFormatException and
							// shows the format error instead.
							double d = Double.parseDouble(String.valueOf(newValue));
							if (columnIndex == 2) {
								if (d < 0.0) {
									SimpleMessageDialog.openError(AlterForm.this.getShell(),
											Messages.getMessage("dialog.indexconfig.error.lowerLimit.negative"));
									return;
								}
								else if (d > index.getUpperLimit()) {
									SimpleMessageDialog.openError(AlterForm.this.getShell(),
											Messages.getMessage("dialog.indexconfig.error.lowerLimitthenupperLimit"));
									return;
								} else
									index.setLowerLimit(d);
							} else {
								if (index.getType() == 2 && d > 100.0) {
									SimpleMessageDialog.openError(AlterForm.this.getShell(),
											Messages.getMessage("dialog.indexconfig.error.upperLimit.percent"));
									return;
								} else if (d < 0.0) {
									SimpleMessageDialog.openError(AlterForm.this.getShell(),
											Messages.getMessage("dialog.indexconfig.error.upperLimit.negative"));
									return;
								}
								else if (d < index.getLowerLimit()) {
									SimpleMessageDialog.openError(AlterForm.this.getShell(),
											Messages.getMessage("dialog.indexconfig.error.upperLimitthenlowerLimit"));
									return;
								} else {
									index.setUpperLimit(d);
								}
							}
						}
					}catch(NumberFormatException e) {
						SimpleMessageDialog.openError(AlterForm.this.getShell(),
								Messages.getMessage("dialog.indexconfig.error.format"));
						return;
					}
				}
				// Reached after a limit is accepted or cleared, and also for edits in any other
				// column.
				super.modify(element, columnIndex, newValue);
			}

		};
	}

	/**
	 * Looks up the service and loads the config for the session's host and port. It fills the
	 * interval, the five table headers with the index rows, and the stop time. It then sets the
	 * check boxes and fields from the alertType bits. On ServiceException it shows the message,
	 * and the widgets keep their defaults.
	 */
	private void initData() {
		performanceService = ServiceLocator
				.getService(IPerformanceService.class);
		try {
			performanceConfig = performanceService.getPerformanceConfig(session.getHost(), session.getPort());
			intervalText.setText(String.valueOf(performanceConfig
					.getInterval()));
			indexTableViewer
					.setElements(
							new String[] {
									Messages
											.getMessage("dialog.indexconfig.indextable.column.name"),
									Messages
											.getMessage("dialog.indexconfig.indextable.column.catagory"),
									Messages
											.getMessage("dialog.indexconfig.indextable.column.lowerlimit"),
									Messages
											.getMessage("dialog.indexconfig.indextable.column.upperlimit"),
									Messages
											.getMessage("dialog.indexconfig.indextable.column.unit") },
							performanceConfig
									.getIndexes());
			// A stored stop time ticks the check box and enables both pickers, matching what the
			// check box listener would do.
			if (performanceConfig.getStopTime() != null) {
				stopTimeCheckButton.setSelection(true);
				stopDateCombo.setEnabled(true);
				stopTimeCombo.setEnabled(true);
				stopDateCombo.setValue(performanceConfig
						.getStopTime());
				stopTimeCombo.getTimeEditor().setTime(
						performanceConfig.getStopTime());
			}
			if (performanceConfig != null) {
				// Each bit is tested on its own, so any mix of e-mail (2), net send (4) and popup
				// (1) is restored. A null stored text is shown as an empty field.
				if ((performanceConfig.getAlertType() & 2) != 0) {
					emailCheckButton.setSelection(true);
					receiverEmailText
							.setText(performanceConfig.getReceiverEmail() == null ? ""
									: performanceConfig.getReceiverEmail());
					receiverEmailText.setEnabled(true);
					senderEmailText
							.setText(performanceConfig.getSenderEmail() == null ? ""
									: performanceConfig.getSenderEmail());
					senderEmailText.setEnabled(true);
					senderAccountText
							.setText(performanceConfig.getSenderAccount() == null ? ""
									: performanceConfig.getSenderAccount());
					senderAccountText.setEnabled(true);
					smtpServerText
							.setText(performanceConfig.getSmtpServer() == null ? ""
									: performanceConfig.getSmtpServer());
					smtpServerText.setEnabled(true);
					senderEmailPasswordText
							.setText(performanceConfig.getSmtpPassword() == null ? ""
									: performanceConfig.getSmtpPassword());
					senderEmailPasswordText.setEnabled(true);
				}
				if ((performanceConfig.getAlertType() & 4) != 0) {
					msgCheckButton.setSelection(true);
					ipAddressText
							.setText(performanceConfig.getIpAddress() == null ? ""
									: performanceConfig.getIpAddress());
					ipAddressText.setEnabled(true);
				}
				if ((performanceConfig.getAlertType() & 1) != 0) {
					popupCheckButton.setSelection(true);
					popupCheckButton.setEnabled(true);
				}
			}
		} catch (ServiceException e) {
			e.printStackTrace();
			SimpleMessageDialog.openError(getShell(), e.getMessage());
		}
	}

	/**
	 * Exposes the form's single collector.
	 */
	public PerformanceCollector getPerformanceCollector() {
		return performanceCollector;
	}

	/**
	 * Returns true when both configs match in every field compared. Two nulls count as equal, and
	 * one null as different. Indexes are compared by position on name, upper limit and lower
	 * limit, so the same indexes in another order count as different. Example: alert types 3 and 1
	 * differ and return false before any mail field is checked.
	 */
	private boolean comparePerformanceConfig(PerformanceConfig config1,PerformanceConfig config2) {
		if(config1==null&&config2!=null)
			return false;
		if(config2==null&&config1!=null)
			return false;
		if(config1==null||config2==null)
			return true;
		if(config1.getInterval()!=config2.getInterval())
			return false;
		if(config1.getStopTime()==null?config2.getStopTime()!=null:!config1.getStopTime().equals(config2.getStopTime()))
			return false;
		if(config1.getIndexes()==null&&config2.getIndexes()!=null)
			return false;
		if(config2.getIndexes()==null&&config1.getIndexes()!=null)
			return false;
		if(config2.getIndexes()!=null&&config1.getIndexes()!=null) {
			if(config1.getIndexes().length!=config2.getIndexes().length)
				return false;
			Index index1=null,index2=null;
			for(int i=0;i<config1.getIndexes().length;i++){
				index1=config1.getIndexes()[i];
				index2=config2.getIndexes()[i];
				if(!index1.getName().equals(index2.getName()))
					return false;
				if(index1.getUpperLimit()!=index2.getUpperLimit())
					return false;
				if(index1.getLowerLimit()!=index2.getLowerLimit())
					return false;
			}
		}
		if(config1.getAlertType()!=config2.getAlertType())
			return false;
		// Mail settings are compared only when bit 2 is set. They include smtpAuth and smtpUser,
		// which this form never edits.
		if((config1.getAlertType()&2)!=0) {
			if(!StringUtil.equals(config1.getSmtpServer(), config2.getSmtpServer()))
				return false;
			if(!StringUtil.equals(config1.getSenderEmail(), config2.getSenderEmail()))
				return false;
			if(!StringUtil.equals(config1.getSenderAccount(),config2.getSenderAccount()))
				return false;
			// smtpAuth is compared as its string form, "true" or "false".
			if(!StringUtil.equals(String.valueOf(config1.isSmtpAuth()), String.valueOf(config2.isSmtpAuth())))
				return false;
			if(!StringUtil.equals(config1.getSmtpUser(), config2.getSmtpUser()))
				return false;
			if(!StringUtil.equals(config1.getSmtpPassword(), config2.getSmtpPassword()))
				return false;
			if(!StringUtil.equals(config1.getReceiverEmail(),config2.getReceiverEmail()))
				return false;
		}
		if((config1.getAlertType()&4)!=0) {
			// The IP address is compared whenever bit 4 is set, with or without the e-mail bit.
			if(!StringUtil.equals(config1.getIpAddress(), config2.getIpAddress()))
				return false;
		}
			
		return true;
	}
	
	/**
	 * Reads the form, and returns at once if it does not pass its checks. It then loads the saved
	 * config. If the two differ, it asks whether to save the form's values. Yes starts with the
	 * form's config, even if saving fails; no starts with the saved one. Identical configs start
	 * with the saved copy.
	 */
	public void startPerformance() {
		PerformanceConfig startPerformanceConfig = null;
		PerformanceConfig curPerformanceConfig = getCurPerformanceConfig();
		if(curPerformanceConfig==null)
			return;
		PerformanceConfig savePerformanceConfig  = performanceService.getPerformanceConfig(session.getHost(), session.getPort());
		if(!comparePerformanceConfig(curPerformanceConfig,savePerformanceConfig)) {
			if(SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage("monitor.message.performanceCollector.config.modified"))){
				try {
					savePerformanceConfig(curPerformanceConfig);
				} catch (Exception e) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("monitor.message.performanceCollector.config.apply_modify"),
							e);
				}
				startPerformanceConfig =curPerformanceConfig;
			}else
				startPerformanceConfig =savePerformanceConfig;
		}else
			startPerformanceConfig = savePerformanceConfig;
		// A run needs at least one index, so a null or empty index array stops here with an error.
		if(startPerformanceConfig.getIndexes()==null||startPerformanceConfig.getIndexes().length==0) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("monitor.message.performanceCollector.config.noindexes"));
			return;
		}
		PerformanceCollector collector = performanceCollector;
		collector.setSession(session);
		collector.addPerformanceListener(listener);
		// Clearing the static list lets every index alert again in the new run. It also empties an
		// open popup, which holds alerts from every form.
		allAlerts.clear();
		if (alertDialog != null && alertDialog.getShell() != null)
			alertDialog.clearAlert();
		
		// The actions are switched only after start returns. If start throws, the error is shown
		// and the log is left unchanged.
		try{
			performanceCollector.start(startPerformanceConfig);
			startPerformanceAction.setEnabled(false);
			stopPerformanceAction.setEnabled(true);
		}catch(Exception e){
			SimpleMessageDialog.openError(getShell(), e.getMessage(),e);
			e.printStackTrace();
			return;
		}
		// Each run begins a fresh log, so a previous run's lines are dropped here.
		message="";
		message += Messages.getMessage("message.startPerformance");
		message += "\n";
		messageViewer.setText(message);
		messageViewer.refresh();
	}

	/**
	 * Stops the collector, appends the stop line to the current log, and switches the actions
	 * back. This also runs through the listener's stopped callback.
	 */
	public void stopPerformance() {
		performanceCollector.stop();
		message += Messages.getMessage("message.stopPerformance");
		message += "\n";
		messageViewer.setText(message);
		messageViewer.refresh();
		stopPerformanceAction.setEnabled(false);
		startPerformanceAction.setEnabled(true);
	}
	
	@Override
	protected void initActions() {
		startPerformanceAction = new StartPerformanceAction(this);
		stopPerformanceAction = new StopPerformanceAction(this);
		// Nothing is running when the form opens, so only start is enabled.
		stopPerformanceAction.setEnabled(false);
	}

	@Override
	protected void initToolBar() {
		toolBarMgr.add(startPerformanceAction);
		toolBarMgr.add(stopPerformanceAction);
		// update(true) forces the toolbar to rebuild so that both new items appear.
		toolBarMgr.update(true);
	}

	/**
	 * Inner class, so it reads the form's session, message and viewer directly. Its single-thread
	 * executor sends mails one at a time, in the order they were submitted, off the calling
	 * thread.
	 */
	class PerformanceListener implements IPerformanceListener {
		private ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();

		public void alerted(final Index index, final double value) {
			// Takes the config from the collector, so delivery follows the config the run actually
			// started with, not what the form shows now.
			final PerformanceConfig config = performanceCollector.getPerformanceConfig();
			// each index is alerted only once per collection run
			for (Alert a : allAlerts) {
				if (a.getIndex().getName().equals(index.getName())) {
					return;
				}
			}
			final Alert alert = new Alert();
			alert.setIndex(index);
			alert.setServerIp(session.getHost());
			alert.setValue(value);
			alert.setTime(new Date());
			// Added before the popup runnable is queued, so a newly created dialog that loads
			// allAlerts up to this alert also shows it; the later alerts' runnables add theirs.
			allAlerts.add(alert);
			if ((config.getAlertType() & 2) != 0) {
				// The config is captured as final, so the queued mail uses the settings read when
				// the alert fired.
				threadPoolExecutor.submit(new Runnable() {
					public void run() {
						sendMail(index, value, config);
					}
				});
			}
			if ((config.getAlertType() & 1) != 0) {
				// Posted with asyncExec because dialogs and the viewer may only be touched on the
				// UI thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (alertDialog != null && alertDialog.getShell() != null
								&& !alertDialog.getShell().isDisposed()) {
							alertDialog.addAlert(alert);
						} else {
							// Opened without a parent shell and without blocking, so it lives
							// apart from this form and does not hold up the runnable.
							alertDialog = new AlertDialog(null);
							alertDialog.setBlockOnOpen(false);
							alertDialog.open();
							// Example: with alerts A, B and C listed, a dialog created by B's
							// runnable gets A and B, and C's runnable then adds C.
							alertDialog.setAlerts(allAlerts.subList(0, allAlerts.indexOf(alert) + 1).toArray(new Alert[0]));
						}
						message += Messages.getMessage("message.performanceAlter.dialog");
						message += "\n";
						// The form may be disposed by the time this runs, so the viewer is updated
						// only while its widget still exists.
						if (messageViewer != null && messageViewer.getTextWidget() != null
								&& !messageViewer.getTextWidget().isDisposed()) {
							messageViewer.setText(message);
							messageViewer.refresh();
						}
					}
				});
			}
			if ((config.getAlertType() & 4) != 0) {
				// The text joins a localized line holding the IP address, the index display name
				// and the value, plus a lower or upper limit line for each limit the index has.
				StringBuilder sb = new StringBuilder();
				sb.append(Messages.getMessage("performanceConfig.alter.message",
						new Object[] { config.getIpAddress(),
								index.getDisplayName(), value }));
				if (index.hasLowerLimit()) {
					sb.append(Messages.getMessage(
							"performanceConfig.alter.message.lowerlimit",
							new Object[] { index.getLowerLimit() }));
				}
				if (index.hasUpperLimit()) {
					sb.append(Messages.getMessage(
							"performanceConfig.alter.message.upperlimit",
							new Object[] { index.getUpperLimit() }));
				}
				if (SystemUtil.getOS() == 1) {
					String[] cmd = { "net", "send",
							String.valueOf(config.getIpAddress()), sb.toString() };
					try {
						// The array form passes each element as a separate argument, so the
						// message text goes through as one argument with no shell parsing.
						Runtime.getRuntime().exec(cmd);
						message += Messages.getMessage(
								"message.performanceAlter.net",
								new Object[] { config.getIpAddress() });
						message += "\n";
						// syncExec makes the calling thread wait until the log is shown. A failed
						// command only prints its stack trace and adds no log line.
						getDisplay().syncExec(new Runnable() {
							public void run() {
								messageViewer.setText(message);
								messageViewer.refresh();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

		/**
		 * Runs on the executor thread. The body is HTML-style text joined with <br/>: a timestamp,
		 * the alert line, any limits, a solution heading and the index's solution. The subject
		 * carries the monitored database and the index name.
		 */
		private void sendMail(Index index, double value, PerformanceConfig config) {
			Email email = new Email();
			email.fromAddress = config.getSenderEmail();
			email.fromAccount = config.getSenderAccount();
			email.toAddresses = new String[] { config
					.getReceiverEmail() };
			email.smtpHost = config.getSmtpServer();
			email.smtpAuth = config.isSmtpAuth();
			email.user = config.getSmtpUser();
			email.password = config.getSmtpPassword();
			email.subject = Messages
					.getMessage("performanceConfig.alter.mail.subject",
							new Object[] { config.getMonitorDb(),
									index.getName() });
			email.encoding = "UTF-8";
			StringBuilder sb = new StringBuilder();
			String separator = "<br/>";
			sb.append(DateUtil.getDateTime()).append(separator);
			sb.append(
					Messages.getMessage(
							"performanceConfig.alter.mail.message",
							new Object[] { config.getMonitorDb(),
									index.getDisplayName(), value }))
					.append(separator);
			if (index.hasLowerLimit()) {
				sb.append(
						Messages.getMessage(
								"performanceConfig.alter.mail.lowerlimit",
								new Object[] { index.getLowerLimit() }))
						.append(separator);
			}
			if (index.hasUpperLimit()) {
				sb.append(
						Messages.getMessage(
								"performanceConfig.alter.mail.upperlimit",
								new Object[] { index.getUpperLimit() }))
						.append(separator);
			}
			sb.append(
					Messages
							.getMessage("performanceConfig.alter.mail.solution"))
					.append(separator);
			sb.append(index.getSolution());
			email.content = sb.toString();
			try {
				IAlterService alterService = ServiceLocator
						.getService(IAlterService.class);
				// The service is looked up on every send. Only a send that returns normally adds
				// the mail line to the log.
				alterService.sendEmail(email);
				message += Messages.getMessage("message.performanceAlter.mail",
						new Object[] { config.getReceiverEmail() });
				message += "\n";
				// syncExec blocks the executor thread until the UI has shown the log, so the next
				// queued mail waits for it.
				getDisplay().syncExec(new Runnable() {
					public void run() {
						messageViewer.setText(message);
						messageViewer.refresh();
					}
				});
			} catch (final Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Per-sample values are ignored, because this form reacts only to alerts and to start and
		 * stop.
		 */
		public void performanceDataCollected(Index[] indexes, double[] values) {
		}

		public void started() {
			// The actions are switched on the UI thread, since this callback may come from another
			// thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					startPerformanceAction.setEnabled(false);
					stopPerformanceAction.setEnabled(true);
				}
			});
		}

		public void stopped() {
			// Runs stopPerformance on the UI thread, which calls stop on the collector, appends
			// the stop line and switches the actions. Any exception from it is discarded.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						stopPerformance();
					} catch (Exception e) {
					}
				}
			});
		}

	}

}
