/*
 * Opens the session monitor editor for the session ID of the form that owns this action. First it
 * looks for an open editor whose tab name is the localized session monitor name. If it finds one,
 * it gives that editor's SessionForm the same ID as a filter. It then opens or activates the
 * SessionEditor with an input built from the form's connection session and a Session model that
 * holds the ID.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.editor.SessionEditor;
import com.norrolix.monitor.editor.SessionEditorInput;
import com.norrolix.monitor.editor.SessionForm;
import com.norrolix.monitor.model.Session;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

/**
 * 会话详情视图
 */
public class ViewSessionAction extends BaseMonitorAction {

    public ViewSessionAction(BaseMonitorForm view) {
        super(view, Messages.getMessage("action.session.view.title"));
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.SESSION));
    }

    @Override
    public void doRun() {
        // The model carries only the localized name and the form's session ID. It is wrapped with
        // view.getSession() into the editor input below.
        Session sessionModel = new Session(
                Messages.getMessage("node.monitor.session.name")); //$NON-NLS-1$
        sessionModel.setId(((BaseMonitorForm) view).getSessionID());
        IEditorReference[] editorReferences = WorkbenchManager
                .getActivePage().getEditorReferences();
        for (int i = 0; i < editorReferences.length; i++) {
            // Only the first open editor whose tab name is the Session monitor's name gets the
            // session filter, and the loop stops there. The filter is set before openEditor, so the
            // form is already narrowed when it is shown.
            if (Messages.getMessage("node.monitor.session.name")
                    .equals(editorReferences[i].getName())) {
                // getEditor(true) restores the editor if needed, so its form exists to take the
                // filter. The cast assumes that any editor with this tab name is a SessionEditor.
                SessionEditor editor = (SessionEditor) editorReferences[i]
                        .getEditor(true);
                SessionForm form = (SessionForm) editor.getForm();
                form.setSessionFilter(((BaseMonitorForm) view).getSessionID());
                break;
            }
        }
        SessionEditorInput sessionEditorInput = new SessionEditorInput(view.getSession(), sessionModel);
        try {
            WorkbenchManager.openEditor(sessionEditorInput, "com.norrolix.monitor.editor.SessionEditor", true);
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

}
