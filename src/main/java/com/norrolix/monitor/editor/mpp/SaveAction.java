/*
 * Exports the tables offered by the form to a text or XML file; the choice between the two is
 * fixed when the action is constructed. run asks for a file name, adds the extension if it is
 * missing, and asks before overwriting an existing file. It then hands the export to a
 * non-cancelable progress task built in save. For each table, the task copies the column headers
 * and row elements on the display thread, then appends them to one text buffer or to one XML
 * document. Finally it writes the result to the chosen file.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.action.ActionBase;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

class SaveAction extends ActionBase {

	private MPPBaseMonitorForm form;

	/**
	 * Selects the format everywhere: the label, icon, file filter, extension and output branch.
	 */
	private boolean saveTxt = true;

	public SaveAction(MPPBaseMonitorForm form, boolean saveTxt) {
		super(Messages.getMessage((saveTxt ? "action.savetotxt.title" : "action.savetoxml.title")));
		this.form = form;
		this.saveTxt = saveTxt;

		setImageDescriptor(ImageFactory.getImageDescriptor((saveTxt ? Images.SAVETOTXT : Images.SAVETOXML)));
	}

	public void run() {
		if (form == null) {
			return;
		}

		final String[] FILTER_NAMES = new String[1];
		final String[] FILTER_EXTS = new String[1];
		FILTER_NAMES[0] = Messages.getMessage((saveTxt ? "file.filter.txt" : "file.filter.xml"));
		FILTER_EXTS[0] = (saveTxt ? "*.txt" : "*.xml");

		FileDialog dlg = new FileDialog(form.getShell(), SWT.SAVE);

		dlg.setFilterNames(FILTER_NAMES);
		dlg.setFilterExtensions(FILTER_EXTS);
		String fileName = dlg.open();
		if (fileName != null) {
			// The check ignores case: "out.TXT" is kept as is, while "out" becomes "out.txt".
			if (!fileName.toLowerCase().endsWith((saveTxt ? ".txt" : ".xml"))) {
				fileName += (saveTxt ? ".txt" : ".xml");
			}

			File file = new File(fileName);
			if (file.exists()) {
				boolean ret = SimpleMessageDialog.openQuestion(form.getShell(),
						Messages.getMessage("general.io.file.overwrite", new Object[] {fileName}));
				if (!ret) {
					return;
				}
			}
			try {
				save(fileName, form);
			} catch (Throwable t) {
				SimpleMessageDialog.openError(form.getShell(),
						Messages.getMessage("error.savetofile", new Object[] {fileName}), t);
				return;
			}
		}
	}

	private void save(final String fileName, final MPPBaseMonitorForm form) {
		ProgressDialog.Task task = new ProgressDialog.Task() {

			// Holds the current table's header texts and rows; each call to setColumnAndElement
			// overwrites both.
			private String[] columnNames = null;

			private Object[] elements = null;

			/**
			 * 获取tv的列名和elements
			 * 
			 * @param tv
			 */
			private void setColumnAndElement(final CommonTableViewer tv) {
				// syncExec runs the widget reads on the display thread and blocks until they
				// finish, so the fields are filled before the loop uses them.
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						// 保存tv的列名和elements
						int columnCount = tv.getColumnCount();
						columnNames = new String[columnCount];
						for (int i = 0; i < columnCount; i++) {
							if (tv.getColumn(i) != null) {
								columnNames[i] = StringUtil.trimToEmpty(tv.getColumn(i).getText());
							} else {
								columnNames[i] = "";
							}
						}
						elements = tv.getElements();
					}
				});
			}

			@Override
			public void run() throws IOException {
				FileUtil.ensureFileExists(fileName);

				List<CommonTableViewer> tvList = form.getSaveTableViewer();
				// Returns without writing anything more when the form offers no tables.
				if (tvList == null || tvList.size() <= 0) {
					return;
				}

				StringBuilder content = new StringBuilder();

				if (saveTxt) {
					for (CommonTableViewer tv : tvList) {
						setColumnAndElement(tv);

						// Header names that are empty are skipped, and each kept name is quoted
						// and followed by a comma. The trailing comma is then removed, so "Name"
						// and "Value" give "Name","Value". If every header is empty, no header
						// line is written.
						boolean delete = false;
						for (String columnName : columnNames) {
							if (StringUtil.isNotEmpty(columnName)) {
								content.append("\"");
								content.append(columnName);
								content.append("\",");
								delete = true;
							}
						}

						if (delete) {
							content.deleteCharAt(content.length() - 1);
							content.append(StringUtil.LINE_SEPARATOR);
						}

						for (Object element : elements) {
							MPPItem item = (MPPItem) element;
							// A site row prints only the site name. Every other row is
							// tab-indented with its values joined by commas, for example a tab
							// followed by "a,1".
							if (!(item instanceof MPPSiteItem)) {
								content.append("\t");
								SQLRow row = item.getRow();
								Object[] values = row.getValues();
								for (Object value : values) {

									content.append(value.toString());
									content.append(",");
								}
								content.deleteCharAt(content.length() - 1);
							} else {
								MPPSiteItem siteItem = (MPPSiteItem) item;
								content.append(siteItem.getSite().getName());
							}
							content.append(StringUtil.LINE_SEPARATOR);
						}
						// A blank line separates the output of one table from the next.
						content.append(StringUtil.LINE_SEPARATOR);
					}
					FileUtil.writeText(new File(fileName), content.toString());
				} else {
					XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
					Object document = xmlWriter.createDocument();
					Object rootElement = xmlWriter.addChildElement(document, "root");
					for (CommonTableViewer tv : tvList) {
						setColumnAndElement(tv);

						Object siteElement = null;
						Object itemElement = null;
						Object columnElement = null;
						for (Object element : elements) {
							MPPItem item = (MPPItem) element;
							if (!(item instanceof MPPSiteItem)) {
								// Item elements go under the most recent site element seen, so
								// rows are grouped by the site row that precedes them.
								itemElement = xmlWriter.addChildElement(siteElement, "item");
								Object[] values = item.getRow().getValues();
								// Starts at index 1, so the first value of each row is not
								// exported. Each column is named after the header at the same
								// index, or "property" when that header is empty.
								for (int i = 1; i < values.length; i++) {
									columnElement = xmlWriter.addChildElement(itemElement, "column");
									xmlWriter.addAttribute(columnElement, "name",
											(StringUtil.isNotEmpty(columnNames[i]) ? columnNames[i] : "property"));
									xmlWriter.setElementValue(columnElement, StringUtil.trimToEmpty(values[i].toString()));
								}
							} else {
								siteElement = xmlWriter.addChildElement(rootElement, "site");
								xmlWriter.addAttribute(siteElement, "name", ((MPPSiteItem) item).getSite().getName());
							}
						}
					}
					xmlWriter.write(document, new File(fileName), "UTF-8");
				}
			}

			public String getTitle() {
				return Messages.getMessage("action.savetofile.title");
			}

			public String getName() {
				return Messages.getMessage("editor.buffer.savetofile.name",
						new Object[] {fileName});
			}

			public void handleException(Throwable t) {
				SimpleMessageDialog.openError(form.getShell(), Messages.getMessage(
						"error.savetofile", new Object[] {fileName}), t);
			}

			// The export cannot be cancelled part way through.
			public boolean isCancelable() {
				return false;
			}
		};
		ProgressDialog.runWithProgress(form.getShell(), task);
	}
}
