/*
 * Cancels the session whose id the session form reports, after the user confirms, through the
 * session data-access object, then refreshes the form.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.dao.ISessionDao;
import com.norrolix.monitor.editor.SessionForm;
import com.norrolix.tool.resource.image.Images;

public class SessionCancelAction extends BaseMonitorAction {

    public SessionCancelAction(SessionForm view) {
        super(view, Messages.getMessage("monitor.action.sessionCancel.title")); //$NON-NLS-1$
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.STOP));
    }

    public void doRun() {
        if (!SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("monitor.action.sessionCancel.comfirm"))) { //$NON-NLS-1$
            return;
        }
        ISessionDao sessionDao = DaoFactory
                .getDao(ISessionDao.class);
        // The id arrives as text; if it is not a whole number parseLong throws
        // NumberFormatException, and neither cancel nor refresh happens.
        sessionDao.cancelSession(Long.parseLong(((SessionForm) view)
                .getSessionID()));
        view.refresh();
    }
}
