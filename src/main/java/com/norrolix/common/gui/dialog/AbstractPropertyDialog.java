package com.norrolix.common.gui.dialog;

import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A paged dialog: an optional header, a list of page titles on the left, a sash, and on the right
 * the title of the visible page above a stack of pages. Subclasses add their pages with
 * newPage(title) from addPages(), fill them in initDialog() and react to page changes in
 * selectionPageChanged(index).
 */
public abstract class AbstractPropertyDialog extends AbstractDialog {

	/** Titles of the pages, in the order they were added. */
	protected List<String> pageTitles = new ArrayList<String>();

	protected Label pageTitleLabel;

	/** Parent of the pages; its layout is pageStackLayout. */
	protected Composite pageComposite;

	protected StackLayout pageStackLayout;

	private final List<Composite> pages = new ArrayList<Composite>();

	private Table pageList;

	private int selectionIndex = -1;

	/** Set by afterCreate: from then on a page change is reported to selectionPageChanged. */
	private boolean created;

	/**
	 * A dialog on the active shell.
	 */
	public AbstractPropertyDialog() {
		this(WorkbenchManager.getActiveShell());
	}

	public AbstractPropertyDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	/**
	 * Creates the dialog, then calls afterCreate().
	 */
	@Override
	public void create() {
		super.create();
		afterCreate();
	}

	/**
	 * Builds the header, the page list, the sash and the page area, then calls addPages(),
	 * initDialog() and shows the first page.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite root = (Composite) super.createDialogArea(parent);
		GridLayout rootLayout = (GridLayout) root.getLayout();
		rootLayout.numColumns = 4;
		rootLayout.marginHeight = 0;
		rootLayout.marginWidth = 0;
		rootLayout.verticalSpacing = 0;
		rootLayout.horizontalSpacing = 0;

		if (showHeader()) {
			Label headerLabel = new Label(root, SWT.WRAP);
			headerLabel.setText(getHeader());
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			gridData.horizontalIndent = 10;
			gridData.verticalIndent = 10;
			headerLabel.setLayoutData(gridData);
			Label headerSep = new Label(root, SWT.SEPARATOR | SWT.HORIZONTAL);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			gridData.verticalIndent = 10;
			headerSep.setLayoutData(gridData);
		}

		Composite leftComposite = new Composite(root, SWT.NONE);
		leftComposite.setLayout(new FillLayout());
		GridData leftData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		leftData.widthHint = 180;
		leftComposite.setLayoutData(leftData);

		createSash(root, leftComposite);

		Label verticalSep = new Label(root, SWT.SEPARATOR | SWT.VERTICAL);
		verticalSep.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));

		Composite rightComposite = new Composite(root, SWT.NONE);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout rightLayout = new GridLayout(1, false);
		rightLayout.marginWidth = 0;
		rightLayout.marginHeight = 0;
		rightLayout.verticalSpacing = 5;
		rightComposite.setLayout(rightLayout);

		pageTitleLabel = new Label(rightComposite, SWT.NONE);
		pageTitleLabel.setFont(JFaceResources.getBannerFont());
		GridData titleData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		titleData.horizontalIndent = 5;
		titleData.verticalIndent = 5;
		pageTitleLabel.setLayoutData(titleData);
		Label titleSep = new Label(rightComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		titleSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		pageComposite = new Composite(rightComposite, SWT.NONE);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pageStackLayout = new StackLayout();
		pageComposite.setLayout(pageStackLayout);

		addPages();
		createLeftContent(leftComposite);
		initDialog();
		if (!pages.isEmpty()) {
			selectPage(0);
		}
		return root;
	}

	/**
	 * Adds a sash right of the left pane; dragging it changes the width of the left pane.
	 */
	protected void createSash(final Composite parent, final Composite leftPane) {
		final Sash sash = new Sash(parent, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));
		sash.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Only the release resizes; the drag itself just moves the sash feedback.
				if (event.detail == SWT.DRAG) {
					return;
				}
				GridData data = (GridData) leftPane.getLayoutData();
				data.widthHint = Math.max(20, data.widthHint + event.x - sash.getBounds().x);
				parent.layout(true);
			}
		});
	}

	/**
	 * Fills the left pane with the list of page titles; choosing one shows that page.
	 */
	protected void createLeftContent(Composite leftPane) {
		pageList = new Table(leftPane, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		for (String title : pageTitles) {
			new TableItem(pageList, SWT.NONE).setText(title);
		}
		pageList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = pageList.getSelectionIndex();
				if (index >= 0 && index != selectionIndex) {
					selectPage(index);
				}
			}
		});
	}

	/**
	 * Creates a page (a composite with a one-column GridLayout) under the given title.
	 */
	protected Composite newPage(String title) {
		Composite page = new Composite(pageComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		page.setLayout(layout);
		pageTitles.add(title);
		pages.add(page);
		return page;
	}

	/**
	 * Shows the page of that index, its title and its entry in the page list. Once the dialog is
	 * created, selectionPageChanged(index) is called afterwards.
	 */
	protected void selectPage(int index) {
		selectionIndex = index;
		pageStackLayout.topControl = pages.get(index);
		pageComposite.layout();
		pageTitleLabel.setText(pageTitles.get(index));
		pageTitleLabel.getParent().layout();
		if (pageList != null && !pageList.isDisposed()) {
			pageList.setSelection(index);
		}
		if (created) {
			selectionPageChanged(index);
		}
	}

	/** Index of the visible page, -1 before the first page is shown. */
	protected int getSelectionIndex() {
		return selectionIndex;
	}

	/**
	 * Hook called after the visible page changed (by the page list or selectPage) once the
	 * dialog is created.
	 */
	protected void selectionPageChanged(int index) {
	}

	/** Adds the pages with newPage(title). */
	protected abstract void addPages();

	/**
	 * Hook that fills the pages; runs once all pages exist, before the first page is shown.
	 */
	protected void initDialog() {
	}

	/**
	 * Runs once the dialog's shell and contents exist, before the user can act.
	 */
	protected void afterCreate() {
		created = true;
	}

	/** Whether a header is shown above the pages: when getHeader() gives a text. */
	protected boolean showHeader() {
		return getHeader() != null;
	}

	/** Text of the header above the pages; null for none. */
	protected String getHeader() {
		return null;
	}
}
