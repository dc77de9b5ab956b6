/*
 * Toolbar action that either writes the checked rows of the site table to a .site text file or
 * reads such a file and checks the matching rows, depending on a flag fixed at construction. run()
 * asks for the file, then export() builds a ProgressDialog task for both directions. The task
 * reads the table state through syncExec, does the file work, and on import pushes the new checks
 * back through syncExec. Each file line holds one site as name, ip and port separated by single
 * spaces.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.action.ActionBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * 站点导入，导出按钮动作
 * 
 */
class SiteExportAction extends ActionBase {

	private CommonTableViewer tv = null;// 站点表视图

	private boolean export = true;// 导入,导出的标志位

	/**
	 * One class serves both buttons: the flag picks the label and icon here, and the direction in
	 * run() and in the task.
	 */
	public SiteExportAction(CommonTableViewer tv, boolean export) {
		super(export ? Messages.getMessage("action.export") : Messages.getMessage("action.import"));
		this.tv = tv;
		this.export = export;
		setImageDescriptor(ImageFactory.getImageDescriptor(export ? Images.EXPORT : Images.IMPORT));
	}

	@Override
	public void run() {
		final String[] FILTER_NAMES = { Messages.getMessage("file.filter.site") }, FILTER_EXTS = { "*.site" };
		FileDialog dlg = new FileDialog(tv.getTable().getShell(), export ? SWT.SAVE : SWT.OPEN);
		dlg.setFilterNames(FILTER_NAMES);
		dlg.setFilterExtensions(FILTER_EXTS);
		// open() returns null when the dialog is cancelled, which ends the action.
		String fileName = dlg.open();
		if (fileName != null) {
			// The extension is added on import too, so choosing "sites" opens "sites.site". The
			// check ignores case, so "a.SITE" is kept as it is.
			if (!fileName.toLowerCase().endsWith(".site")) {
				fileName = fileName + ".site";
			}
			File file = new File(fileName);
			if (export && file.exists()) {// 导出、文件已存在时，提示替换文件
				if (!SimpleMessageDialog.openQuestion(tv.getTable().getShell(),
						Messages.getMessage("general.io.file.overwrite", fileName)))
					return;
			}
			try {
				export(fileName);
			} catch (Throwable t) {
				SimpleMessageDialog.openError(tv.getTable().getShell(),
						Messages.getMessage("error.savetofile", fileName), t);
			}
		}
	}

	private void export(final String fileName) {
		ProgressDialog.Task task = new ProgressDialog.Task() {

			private Object[] elements = null;// 当前所有站点的信息

			private Object[] checkedElements = null; // 当前所有选中的站点的信息

			@Override
			public void run() throws IOException {
				// Table access must run on the UI thread. syncExec blocks until the runnable
				// finishes, so elements and checkedElements are set before the code below reads
				// them.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						List<Object> checkList = new ArrayList<Object>();
						elements = tv.getElements();
						for (Object element : elements) {
							if (tv.isChecked(tv.indexOf(element))) {
								checkList.add(element);
								// Clearing these checks first means that after an import only the
								// sites found in the file end up checked.
								if (!export) {// 导入时，将选中的站点预先不选中。
									tv.setChecked(element, false);
								}
							}
						}
						checkedElements = checkList.toArray();
					}
				});
				// With an empty table nothing is written, so an export then creates no file. A
				// nonempty table with no checked rows writes an empty file.
				if (elements == null || elements.length == 0)
					return;
				MPPSite site = null;
				// 导出，将选中的站点写入文件
				if (export) {
					FileUtil.ensureFileExists(fileName);
					StringBuilder siteSb = new StringBuilder();
					for (Object element : checkedElements) {
						site = (MPPSite) element;
						siteSb.append(site.getName() + " " + site.getIp() + " " + site.getPort());
						siteSb.append(StringUtil.LINE_SEPARATOR);
					}
					FileUtil.writeText(new File(fileName), siteSb.toString());
				} else {// 导入，如果文件中有对应的站点，则将该站点预先选中
					String[] siteInfos = null;// 单个站点信息
					final List<Integer> idxList = new ArrayList<Integer>();// 预先选中的站点的索引
					List<String> contextList = FileUtil.readLines(new File(fileName));
					for (String context : contextList) {
						context = StringUtil.trimToEmpty(context);
						if (StringUtil.isNotEmpty(context)) {
							// Splitting on a single space means a name containing spaces, or a
							// doubled space, gives a count other than three, and the line is
							// skipped. For example, "a  b c" yields four fields.
							siteInfos = context.split(" ");
							if (siteInfos != null && siteInfos.length == 3) {
								for (int i = 0; i < elements.length; i++) {
									site = (MPPSite) elements[i];
									if (StringUtil.equals(siteInfos[0], site.getName())
											&& StringUtil.equals(siteInfos[1], site.getIp())
											&& StringUtil.equals(siteInfos[2], String.valueOf(site.getPort()))) {
										idxList.add(i);
										// Only the first matching row is taken. A repeated file
										// line adds the same index again, which just checks that
										// row twice.
										break;
									}
								}
							}
						}
					}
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
				return export ? Messages.getMessage("site.export.title") : Messages.getMessage("site.import.title");
			}

			@Override
			public String getName() {
				return (export ? Messages.getMessage("site.export.title") : Messages.getMessage("site.import.title"))
						+ "...";
			}

			public void handleException(Throwable t) {
				SimpleMessageDialog.openError(tv.getTable().getShell(),
						(export ? Messages.getMessage("site.export.title") : Messages.getMessage("site.import.title"))
								+ Messages.getMessage("error.exporimp.fail"),
						t);
			}

			public boolean isCancelable() {
				return false;
			}
		};
		ProgressDialog.runWithProgress(tv.getTable().getShell(), task);
	}
}
