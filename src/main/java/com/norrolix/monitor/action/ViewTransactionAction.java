/*
 * Opens the transaction monitor editor for the transaction ID of the owning form. It first scans
 * the active page for an editor whose tab name equals the localized transaction monitor name. If
 * one is found, it sets that TransactionForm's transaction filter to the ID. It then opens or
 * activates the TransactionEditor with an input built from the form's connection session and a
 * Transaction model holding the ID.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.editor.TransactionEditor;
import com.norrolix.monitor.editor.TransactionEditorInput;
import com.norrolix.monitor.editor.TransactionForm;
import com.norrolix.monitor.model.Transaction;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

/**
 * 事务视图
 */
public class ViewTransactionAction extends BaseMonitorAction {

	public ViewTransactionAction(BaseMonitorForm view) {
		super(view, Messages.getMessage("action.transact.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.TRANSACTION));
	}

	@Override
	public void doRun() {
		Transaction transaction = new Transaction(Messages
				.getMessage("node.monitor.transaction.name"));
		transaction.setId(((BaseMonitorForm) view).getTrxID());
		// 如果事务的Editor已经打开，先设置对应table的刷新条件，然后打开或激活该Editor
		IEditorReference[] editorReferences = WorkbenchManager
				.getActivePage().getEditorReferences();
		// Only the first matching editor gets the filter, because the loop breaks after it.
		// getEditor(true) restores that editor so its form exists.
		for (int i = 0; i < editorReferences.length; i++) {
			if (Messages.getMessage("node.monitor.transaction.name").equals(
					editorReferences[i].getName())) {
				TransactionEditor editor = (TransactionEditor) editorReferences[i]
						.getEditor(true);
				TransactionForm form = (TransactionForm) editor.getForm();
				form.setTrxFilter(((BaseMonitorForm) view).getTrxID());
				break;
			}
		}
		TransactionEditorInput transactionEditorInput = new TransactionEditorInput(view.getSession(), transaction);
		try {
			WorkbenchManager.openEditor(transactionEditorInput, "com.norrolix.monitor.editor.TransactionEditor", true);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
}
