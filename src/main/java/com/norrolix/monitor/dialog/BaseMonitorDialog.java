/*
 * Shows a resizable monitoring dialog with a main table of SQLRow records, an optional name/value
 * detail table for the selected row, and an optional left panel with a filter builder and the
 * current session's connection info. Subclasses supply the title, image, column names and rows
 * through overridable hooks. Building the dialog area creates the main table first and then the
 * detail table, and the two are linked by a selection listener. The Filter button reloads the rows
 * from getColumnValues and narrows them with each filter in turn. A copy action in each table's
 * context menu puts the selected rows on the clipboard as comma-separated text.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.Constant;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.SessionPropertyDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class BaseMonitorDialog extends AbstractDialog {

	/**
	 * Main table. It is assigned in createTopSection, and both the filter actions and the copy
	 * action read it.
	 */
	public CommonTableViewer tableViewer;
	/**
	 * Name/value table filled from the main table's selection. It is set only when showDetail() is
	 * true.
	 */
	private CommonTableViewer detailTableViewer;
	private Section bottomSection;
	/**
	 * Holds the user's filters, one SQLRow per filter with three values: column name, condition
	 * label and value text.
	 */
	private CommonTableViewer filterTableViewer;

	protected Long siteId;

	/**
	 * Copy action for the main table. iniActions creates it, and getActions returns it, so
	 * iniActions must run first.
	 */
	protected IAction copyAction;

	public BaseMonitorDialog(Shell parent, Long siteId) {
		super(parent);
		this.siteId = siteId;
		setShellStyle(SWT.SHELL_TRIM | SWT.BORDER);
	}

	@Override
	protected void configureShell(Shell newShell) {
		// Fixes the initial window size. createContents later sets the same 850x700 as size hints
		// before packing.
		newShell.setSize(850, 700);
		newShell.setText(getTitle());
		newShell.setImage(getImage());
		super.configureShell(newShell);
	}

	protected String getTitle() {
		return "";
	}

	protected Image getImage() {
		return null;
	}

	/**
	 * Runs from createTopSection after tableViewer is assigned. It loads the subclass's column
	 * names and rows, then builds the actions and attaches them as a context menu on the main
	 * table.
	 */
	protected void configTable() {
		tableViewer.setElements(getColumnNames(), getColumnValues().toArray(
				new SQLRow[0]));

		// Must run before getActions() so that copyAction is not null when it is added to the
		// menu.
		iniActions();

		MenuManager tablePopupMenuMgr = new MenuManager();
		tablePopupMenuMgr.add(new Separator());

		for (IAction action : getActions()) {
			tablePopupMenuMgr.add(action);
		}
		tableViewer.getTable().setMenu(
				tablePopupMenuMgr.createContextMenu(tableViewer.getTable()));

	}

	/**
	 * Subclasses can override this, together with getActions, to add their own menu actions.
	 */
	protected void iniActions() {
		copyAction = new TableViewerCopyAction(tableViewer);
	}

	protected IAction[] getActions() {
		IAction[] actions = new IAction[] { copyAction };
		return actions;
	}

	/**
	 * Hook for the column names. configTable, the filter column combo, the filter matching and the
	 * detail rows all use it.
	 */
	protected String[] getColumnNames() {
		return null;
	}

	/**
	 * Hook for the full row list. It is called again on every Filter click, so each filter run
	 * starts from freshly supplied rows and not from the table's current contents.
	 */
	protected List<SQLRow> getColumnValues() {
		return null;
	}

	protected Control createContents(Composite parent) {
		Composite composite = (Composite) super.createContents(parent);
		// Sets size hints on the content composite and then packs the shell, so the packed window
		// comes out at about 850x700 whatever its children prefer.
		GridData layoutData = (GridData) composite.getLayoutData();
		layoutData.widthHint = 850;
		layoutData.heightHint = 700;
		getShell().pack();
		return composite;
	}

	/**
	 * Lays out up to four grid columns in this order: the left panel, the drag sash, a vertical
	 * separator and the main content. When showLeft() is false, only the main content is created
	 * and the unused columns stay empty.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);
		GridLayout rootLayout = (GridLayout) rootContainer.getLayout();
		rootLayout.numColumns = 4;
		rootLayout.marginHeight = 0;
		rootLayout.marginWidth = 0;
		rootLayout.verticalSpacing = 0;
		rootLayout.horizontalSpacing = 0;
		rootContainer.setLayout(rootLayout);

		// left /////////////////////////////////
		if (showLeft()) {
			Composite leftComposite = new Composite(rootContainer, SWT.None);
			leftComposite.setLayout(new FillLayout());
			GridData gridData = new GridData(SWT.LEFT, GridData.FILL,
					false, true);
			gridData.widthHint = 215;
			leftComposite.setLayoutData(gridData);

			// Created right after the left composite and before the separator, so that the sash
			// takes the second grid column next to the panel it resizes.
			createSash(rootContainer, leftComposite);

			Label verticalSep = new Label(rootContainer, SWT.VERTICAL
					| SWT.SEPARATOR);
			verticalSep.setLayoutData(new GridData(SWT.LEFT,
					GridData.FILL, false, true));
			createLeftContent(leftComposite);
		}

		// main content //////////////////////////////////
		Composite rightComposite = new Composite(rootContainer, SWT.None);
		rightComposite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		rightComposite.setLayout(gridLayout);

		final FormToolkit toolkit = new FormToolkit(rightComposite.getDisplay());
		// The FormToolkit holds its own resources, so it is disposed together with the composite
		// it was created for.
		rightComposite.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				toolkit.dispose();
			}
		});
		Composite root = toolkit.createComposite(rightComposite, SWT.NONE);

		TableWrapLayout tableWrapLayout = new TableWrapLayout();
		tableWrapLayout.numColumns = 1;
		GridLayout layout = new GridLayout(1, true);
		root.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		root.setLayoutData(gridData);

		// top section
		Section topSection = toolkit.createSection(root,
				Section.TITLE_BAR | Section.EXPANDED);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		// Keeps the main table at least 200 pixels tall when the detail section shares the
		// vertical space.
		gridData.minimumHeight = 200;
		topSection.setLayoutData(gridData);
		// Creating the main table here also registers the detail listener on it. That listener
		// reads detailTableViewer and bottomSection only when a row is selected, by which time the
		// code below has created them.
		createTopSection(topSection);

		if (showDetail()) {
			bottomSection = toolkit.createSection(root,
					ExpandableComposite.EXPANDED |
					ExpandableComposite.TITLE_BAR |
					ExpandableComposite.TWISTIE);
			gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
			bottomSection.setText(Messages
					.getMessage("dialog.basemonitor.detail.title")
					+ "              ");
			bottomSection.setExpanded(true);


			bottomSection.setLayoutData(gridData);

			// Read-only two-column table with left-aligned cells. Column 0 (width 250) holds a
			// column name and column 1 (width 310) holds that column's value for the selected row.
			detailTableViewer = new CommonTableViewer(bottomSection,
					SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION) {
				protected boolean canModify(Object element, int columnIndex) {
					return false;
				}

				public int getTableType() {
					return 1;
				}

				@Override
				protected Object getColumnText(Object element, int columnIndex) {
					SQLRow sqlRow = ((SQLRow) element);
					Object value = sqlRow.getValue(columnIndex);
					return value;
				}

				@Override
				protected int getColumnStyle(int columnIndex) {
					return SWT.LEFT;
				}

				@Override
				protected int getColumnWidth(int columnIndex) {
					if (columnIndex == 0) {
						return 250;
					} else {
						return 310;
					}
				}
			};

			detailTableViewer.getTable().setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true));
			// Starts with two untitled columns and no rows until a main-table row is selected.
			detailTableViewer.setElements(new String[] { "", "" },
					new Object[] {});

			detailTableViewer.addSelectionListener(new SelectionListener() {
				// A double-click (default selection) opens the first selected detail row's value,
				// trimmed, in a ValueViewDialog. Empty selections and null values are ignored.
				public void widgetDefaultSelected(SelectionEvent e) {
					Object[] selects = detailTableViewer.getSelectionElements();
					if (selects == null || selects.length <= 0) {
						return;
					}
					Object obj = selects[0];
					if (obj == null) {
						return;
					}
					SQLRow sqlRow = (SQLRow) obj;

					Object cellValue = sqlRow.getValue(1);
					if (cellValue == null) {
						return;
					}

					String text = StringUtil.trimToEmpty(cellValue.toString());

					ValueViewDialog dialog = new ValueViewDialog(getShell(),
							text);
					dialog.open();
				}

				public void widgetSelected(SelectionEvent e) {
				}
			});

			MenuManager tablePopupMenuMgr = new MenuManager();
			tablePopupMenuMgr.add(new Separator());
			// A separate copy action bound to the detail table, so copying there takes the detail
			// table's selection and not the main table's.
			TableViewerCopyAction copyAction = new TableViewerCopyAction(detailTableViewer);
			tablePopupMenuMgr.add(copyAction);
			detailTableViewer.getTable().setMenu(tablePopupMenuMgr.createContextMenu(detailTableViewer.getTable()));

			bottomSection.setClient(detailTableViewer.getTable());
		}
		return rootContainer;

	}

	protected boolean showLeft() {
		return true;
	}

	protected boolean showDetail() {
		return true;
	}

	/**
	 * Subclasses that override this must still assign tableViewer and call configTable(), because
	 * the filter, copy and detail code depend on both.
	 */
	protected void createTopSection(Section topSection) {
		tableViewer = createTableViewer(topSection);

		configTable();
		topSection.setClient(tableViewer.getTable());

	}

	/**
	 * Builds the left panel: a filter section, where filters are added, removed and applied to the
	 * main table, and a connection section showing the current session's host and user.
	 */
	private Composite createLeftContent(Composite parent) {
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		parent.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				toolkit.dispose();
			}
		});
		Form form = toolkit.createForm(parent);

		final Composite selectionComposite = form.getBody();
		GridLayout gridLayout = new GridLayout(1, true);
		selectionComposite.setLayout(gridLayout);

		Section section = toolkit.createSection(selectionComposite,
				 ExpandableComposite.EXPANDED |
				ExpandableComposite.TITLE_BAR |
				ExpandableComposite.TWISTIE);
		section.setText(Messages
				.getMessage("dialog.basemonitor.filter.title")
				+ "                ");
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		gridData.heightHint = 250;
		section.setLayoutData(gridData);

		Composite filterComposite = toolkit.createComposite(section);
		gridLayout = new GridLayout(2, true);
		gridLayout.marginTop = 0;
		gridLayout.verticalSpacing = 5;
		filterComposite.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);

		Label columnlabel = new Label(filterComposite, SWT.NONE);
		columnlabel.setText(Messages
				.getMessage("dialog.basemonitor.filter.label.column"));
		columnlabel.setLayoutData(gridData);
		final Combo columnCombo = new Combo(filterComposite, SWT.READ_ONLY);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
		// The column combo offers the names from getColumnNames(), and the filter run later maps
		// the chosen name back to its column index.
		for (String columnName : getColumnNames()) {
			columnCombo.add(columnName);
		}
		columnCombo.setLayoutData(gridData);

		Label filterlabel = new Label(filterComposite, SWT.NONE);
		filterlabel.setText(Messages
				.getMessage("dialog.basemonitor.filter.label.filtercondition"));
		filterlabel.setLayoutData(gridData);
		// The condition labels added here are compared word for word with the same message keys in
		// the Filter handler, so both places must use the same keys.
		final Combo filterCombo = new Combo(filterComposite, SWT.READ_ONLY);
		filterCombo.add(Messages
				.getMessage("dialog.basemonitor.filter.label.filtercombo.equal"));
		filterCombo.add(Messages
				.getMessage("dialog.basemonitor.filter.label.filtercombo.than"));
		filterCombo
				.add(Messages
						.getMessage("dialog.basemonitor.filter.label.filtercombo.lessthan"));
		filterCombo
				.add(Messages
						.getMessage("dialog.basemonitor.filter.label.filtercombo.contain"));
		filterCombo
				.add(Messages
						.getMessage("dialog.basemonitor.filter.label.filtercombo.notcontain"));
		filterCombo
				.add(Messages
						.getMessage("dialog.basemonitor.filter.label.filtercombo.early"));
		filterCombo
				.add(Messages
						.getMessage("dialog.basemonitor.filter.label.filtercombo.later"));
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
		filterCombo.setLayoutData(gridData);

		Label valuelabel = new Label(filterComposite, SWT.NONE);
		valuelabel.setText(Messages
				.getMessage("dialog.basemonitor.filter.label.value"));
		valuelabel.setLayoutData(gridData);
		final Text filterText = new Text(filterComposite, SWT.BORDER);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
		filterText.setLayoutData(gridData);

		Button addButton = new Button(filterComposite, SWT.PUSH);
		addButton.setText(Messages.getMessage("button.add"));
		addButton.addSelectionListener(new SelectionAdapter() {
			// Requires a column, a condition and a non-empty value before it adds a filter.
			// Duplicate filters are accepted, and applying a duplicate leaves the result
			// unchanged.
			public void widgetSelected(SelectionEvent e) {
				if (StringUtil.isEmpty(columnCombo.getText())) {
					SimpleMessageDialog
							.openWarning(
									getShell(),
									Messages.getMessage("dialog.basemonitor.error.filter.column"));
					return;
				}
				if (StringUtil.isEmpty(filterCombo.getText())) {
					SimpleMessageDialog
							.openWarning(
									getShell(),
									Messages.getMessage("dialog.basemonitor.error.filter.condition"));
					return;
				}
				if (StringUtil.isEmpty(filterText.getText())) {
					SimpleMessageDialog
							.openWarning(
									getShell(),
									Messages.getMessage("dialog.basemonitor.error.filter.value"));
					return;
				}

				SQLRow row = new SQLRow(3);
				row.setValue(0, columnCombo.getText());
				row.setValue(1, filterCombo.getText());
				row.setValue(2, filterText.getText());
				filterTableViewer.add(row);
				filterTableViewer.refresh();
			}
		});

		Button delButton = new Button(filterComposite, SWT.PUSH);
		delButton.setText(Messages.getMessage("button.del"));
		delButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Removes every selected filter row at once and warns when nothing is selected.
				Object[] selects = filterTableViewer.getSelectionElements();
				if (selects.length == 0) {
					SimpleMessageDialog
							.openWarning(
									getShell(),
									Messages.getMessage("dialog.basemonitor.error.del.selectempty"));
					return;
				}
				filterTableViewer.remove(selects);
				filterTableViewer.refresh();
			}
		});


		// Read-only three-column list of the pending filters. Each column is 58 pixels wide to fit
		// the narrow left panel.
		filterTableViewer = new CommonTableViewer(
				filterComposite,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION) {
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			public int getTableType() {
				return 1;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				Object value = null;
				SQLRow sqlRow = ((SQLRow) element);
				value = sqlRow.getValue(columnIndex);
				return value;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				return 58;
			}
		};
		filterTableViewer
				.setElements(
						new String[] {
								Messages.getMessage("dialog.basemonitor.filtertable.column.name"),
								Messages.getMessage("dialog.basemonitor.filtertable.column.condition"),
								Messages.getMessage("dialog.basemonitor.filtertable.column.value") },
						new SQLRow[] {});
		filterTableViewer.getTable().setLayoutData(
				new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));

		Button button = new Button(filterComposite, SWT.PUSH);
		button.setText(Messages
				.getMessage("dialog.basemonitor.filter.button.filter"));
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
		button.setLayoutData(gridData);

		button.addSelectionListener(new SelectionAdapter() {
			// With no filters, the main table is reloaded with all rows. Otherwise each filter
			// runs on the output of the previous one, so the filters combine with AND.
			public void widgetSelected(SelectionEvent e) {
				if (filterTableViewer.getElementCount() == 0) {
					tableViewer.remove(tableViewer.getElements());
					tableViewer.setElements(getColumnValues().toArray(
							new SQLRow[0]));
					tableViewer.refresh();
				} else {
					try {
						List<SQLRow> baseRows = getColumnValues();
						List<SQLRow> rows = null;
						for (Object element : filterTableViewer.getElements()) {
							SQLRow filter = (SQLRow) element;
							// A new result list is made for each filter. After the loop, rows
							// holds the output of the last filter.
							rows = new ArrayList<SQLRow>();
							int columnIndex = -1;
							// Matches the filter's column name to its index, ignoring case. If
							// several names match, the last one wins. If none match, columnIndex
							// stays -1.
							for (int k = 0; k < getColumnNames().length; k++) {
								if (getColumnNames()[k]
										.equalsIgnoreCase(String.valueOf(filter
												.getValue(0)))) {
									columnIndex = k;
								}
							}

							String condition = String.valueOf(filter
									.getValue(1));
							String value = String.valueOf(filter.getValue(2));
							for (SQLRow row : baseRows) {
								// Greater-than and less-than parse both the cell text and the
								// filter value as doubles. For example, with the filter "> 10" a
								// cell "12" is kept and a cell "5" is dropped. Text that cannot be
								// parsed throws NumberFormatException, which the catch below turns
								// into a warning.
								if (Messages
										.getMessage("dialog.basemonitor.filter.label.filtercombo.than")
										.equals(condition)) {
									if (Double.parseDouble(String.valueOf(row
											.getValue(columnIndex))) > Double
											.parseDouble(value)) {
										rows.add(row);
									}
								} else if (Messages
										.getMessage("dialog.basemonitor.filter.label.filtercombo.lessthan")
										.equals(condition)) {
									if (Double.parseDouble(String.valueOf(row
											.getValue(columnIndex))) < Double
											.parseDouble(value)) {
										rows.add(row);
									}
								} else if (Messages
										.getMessage("dialog.basemonitor.filter.label.filtercombo.equal")
										.equals(condition)) {
									// Equal is an exact, case-sensitive string match on the cell's
									// String.valueOf text. Contain and not-contain are
									// case-sensitive substring tests on that same text.
									if (String.valueOf(row.getValue(columnIndex)).equals(value)) {
										rows.add(row);
									}
								} else if (Messages
										.getMessage("dialog.basemonitor.filter.label.filtercombo.contain")
										.equals(condition)) {
									if (String
											.valueOf(row.getValue(columnIndex))
											.contains(value)) {
										rows.add(row);
									}
								} else if (Messages
										.getMessage("dialog.basemonitor.filter.label.filtercombo.notcontain")
										.equals(condition)) {
									if (!String
											.valueOf(row.getValue(columnIndex))
											.contains(value)) {
										rows.add(row);
									}
								} else if (Messages
										.getMessage("dialog.basemonitor.filter.label.filtercombo.early")
										.equals(condition)) {
									// The earlier and later conditions parse both the cell and the
									// filter value with the pattern yyyy-MM-dd HH:mm:ss. If either
									// parse gives null, an error is shown and the handler returns
									// before the main table is touched.
									Date date = DateUtil.parse(
													String.valueOf(row
															.getValue(columnIndex)),
													"yyyy-MM-dd HH:mm:ss");
									Date filterDate = DateUtil.parse(value, "yyyy-MM-dd HH:mm:ss");
									if (date == null || filterDate == null) {
										SimpleMessageDialog
												.openError(
														getShell(),
														Messages.getMessage("dialog.basemonitor.error.filtertype.time"));
										return;
									}
									if (date.before(filterDate)) {
										rows.add(row);
									}
								} else if (Messages
										.getMessage("dialog.basemonitor.filter.label.filtercombo.later")
										.equals(condition)) {
									Date date = DateUtil.parse(
											String.valueOf(row
													.getValue(columnIndex)),
											"yyyy-MM-dd HH:mm:ss");
									Date filterDate = DateUtil.parse(value, "yyyy-MM-dd HH:mm:ss");
									if (date == null || filterDate == null) {
										SimpleMessageDialog
												.openError(
														getShell(),
														Messages.getMessage("dialog.basemonitor.error.filtertype.time"));
										return;
									}
									if (date.after(filterDate)) {
										rows.add(row);
									}
								}
							}
							baseRows = rows;
						}
						// Replaces the main table's contents with the final filtered rows.
						tableViewer.remove(tableViewer.getElements());
						tableViewer.setElements(rows.toArray());
						tableViewer.refresh();
						if (showDetail()) {
						// Clears the detail table, because the row it was showing may have been
						// filtered out.
						detailTableViewer.remove(detailTableViewer.getElements());
						detailTableViewer.refresh();
						}
					} catch (NumberFormatException e1) {
						SimpleMessageDialog
								.openWarning(
										getShell(),
										Messages.getMessage("dialog.basemonitor.error.filtertype.number"));
					}
				}
			}
		});

		section.setClient(filterComposite);

		Section infoSection = toolkit.createSection(selectionComposite,
				ExpandableComposite.EXPANDED | ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		infoSection.setLayoutData(gridData);
		infoSection.setText(Messages
				.getMessage("dialog.basemonitor.connect.title")
				+ "            ");

		Composite infoClient = toolkit.createComposite(infoSection);
		gridLayout = new GridLayout(1, true);
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		infoClient.setLayout(gridLayout);

		// Reads the current session once, when the panel is built. The labels show that session's
		// host and user, and the link opens that same session.
		final Session session = SessionContext.currentSession();
		final String serverName = session.getHost();
		final String userName = session.getUserName();

		toolkit.createLabel(infoClient, Messages
				.getMessage("dialog.basemonitor.connect.server",
						new Object[] { serverName }), SWT.WRAP);

		Label sep = toolkit.createSeparator(infoClient, SWT.HORIZONTAL);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		sep.setLayoutData(gridData);

		toolkit.createLabel(infoClient,
				Messages.getMessage("dialog.basemonitor.connect.user",
						new Object[] { userName }), SWT.WRAP);

		sep = toolkit.createSeparator(infoClient, SWT.HORIZONTAL);
		sep.setLayoutData(gridData);

		final ImageHyperlink link = toolkit.createImageHyperlink(infoClient,
				SWT.WRAP);
		link.setImage(ImageFactory.getImage("connect.png"));
		link.setText(Messages
				.getMessage("dialog.basemonitor.connect.link"));
		link.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				showSessionProperty(session);
			}
		});

		infoSection.setClient(infoClient);

		return selectionComposite;
	}

	/**
	 * Opens the session property dialog for the given session. Subclasses may override this to
	 * show something else.
	 */
	protected void showSessionProperty(Session session) {
		SessionPropertyDialog sessionPropertyDialog = new SessionPropertyDialog(
				getShell(), session);
		sessionPropertyDialog.open();
	}

	/**
	 * Adds a vertical sash that resizes leftControl. leftControl must use GridData layout data,
	 * because its widthHint is changed on each completed drag.
	 */
	protected Sash createSash(final Composite composite,
			final Control leftControl) {
		final Sash sash = new Sash(composite, SWT.VERTICAL);
		sash.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		sash.setBackground(composite.getDisplay().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND));

		sash.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Drag-in-progress events are skipped, so the layout is recomputed only once, when
				// the sash is released.
				if (event.detail == SWT.DRAG) {
					return;
				}

				// The shift is the distance from the sash's current x to where it was dropped. For
				// example, a sash at x 215 dropped at 260 gives a shift of 45, so a widthHint of
				// 215 becomes 260. Dragging left gives a negative shift and a narrower panel.
				int shift = event.x - sash.getBounds().x;
				GridData data = (GridData) leftControl.getLayoutData();
				int newWidthHint = data.widthHint + shift;

				data.widthHint = newWidthHint;

				composite.layout(true);
			}
		});

		return sash;
	}

	/**
	 * Builds the read-only main table, whose cells show the SQLRow value at each column index. If
	 * showDetail() is true, it also hooks up the detail listener.
	 */
	protected CommonTableViewer createTableViewer(Composite topSection) {
		CommonTableViewer commonTableViewer = new CommonTableViewer(
				topSection, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
						| SWT.FULL_SELECTION) {
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			public int getTableType() {
				return 1;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow sqlRow = ((SQLRow) element);
				Object value = sqlRow.getValue(columnIndex);
				return value;
			}

			@Override
			public Object[] getSelectionElements() {
				StructuredSelection selection = (StructuredSelection) proxy
						.getSelection();
				return selection.toArray();
			}
		};
		commonTableViewer.getTable().setLayoutData(new GridData(
				GridData.FILL, GridData.FILL, true, true));

		if (showDetail()) {
		createDetailTableViewer(commonTableViewer);
		}
		return commonTableViewer;
	}

	/**
	 * When a main-table row is selected, turns it into one detail row per column: the column name
	 * from getColumnNames() and the value at the same index. The detail section is then expanded.
	 */
	protected void createDetailTableViewer(final CommonTableViewer commnoTableViewer) {
		commnoTableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();
						if (selection.isEmpty()) {
							return;
						}
						SQLRow row = (SQLRow) selection.getFirstElement();
						Object[] values = row.getValues();
						// The array has one slot per column name, while the loop runs over the
						// row's value count. The row must therefore have no more values than there
						// are column names.
						SQLRow[] valueRows = new SQLRow[getColumnNames().length];

						int len = row.getValues().length;
						for (int i = 0; i < len; i++) {
							valueRows[i] = new SQLRow(2);
							valueRows[i].setValue(0, getColumnNames()[i]);
							valueRows[i].setValue(1, values[i]);
						}
						detailTableViewer.setElements(valueRows);
						bottomSection.setExpanded(true);
					}
				});
	}

	/**
	 * Unboxes the Long field into a long.
	 */
	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}



	/**
	 * Copies the selected rows of its table to the system clipboard as text.
	 */
	private class TableViewerCopyAction extends ActionBase {
		CommonTableViewer tableViewer;

		public TableViewerCopyAction(CommonTableViewer tv) {
			super(Messages.getMessage("menu.copy"));
			this.tableViewer = tv;
		}

		@Override
		public void run() {
			SWTUtility.showBusyCursor();
			Object[] elements = tableViewer.getSelectionElements();
			if (elements == null) {
				return;
			}
			StringBuilder sb = new StringBuilder(128);
			// Each row becomes one line: String values are wrapped in double quotes, other values
			// use String.valueOf, values are separated by commas, and the row separator follows
			// the last value. For example, a row with "db1" and 42 becomes "db1",42 followed by
			// the separator.
			for (Object element : elements) {
				SQLRow row = (SQLRow) element;
				Object[] values = row.getValues();
				int size = values.length;
				for (int j = 0; j < size; j++) {
					Object value = values[j];
					if (value instanceof String) {
						sb.append("\"");
						sb.append(value);
						sb.append("\"");
					} else {
						sb.append(String.valueOf(value));
					}
					if (j == size - 1)
						sb.append(Constant.File.TXT_ROW_SEPERATOR);
					else
						sb.append(",");
				}
			}
			// The clipboard is set only when some text was built, so an empty selection leaves it
			// unchanged. The Clipboard instance is disposed right after its contents are set.
			if (sb.length() > 0) {
				Clipboard cb = new Clipboard(tableViewer.getTable().getDisplay());
				TextTransfer textTransfer = TextTransfer.getInstance();
				cb.setContents(new Object[] { sb.toString() },
						new Transfer[] { textTransfer });
				cb.dispose();
			}
			SWTUtility.showNormalCursor();
		}
	}
}
