/*
 * Builds a tabbed property section that shows performance statistics for the selected property
 * tab. When controls are created, the tab's label names a StatisticPerformance and its counters
 * are loaded through IPerformanceDao. One tab is then added holding either an MPP statistics form
 * or a plain statistics form, chosen by the session captured at construction. A failed counter
 * load shows an error dialog and leaves the section without a tab folder.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.editor.mpp.MPPStatisticsFreForm;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.StatisticPerformance;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class PerformanceSection extends AbstractPropertySection {

    /**
     * Taken once when the section is constructed, so the MPP choice in createControls follows the
     * session that was current at that moment, not at later refreshes.
     */
    protected Session session = SessionContext.currentSession();

    public PerformanceSection() {
        super();
    }
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);
        // The label of the tab being built becomes the StatisticPerformance name, so each tab that
        // uses this section loads its own counters.
        String title = aTabbedPropertySheetPage.getSelectedTab().getText();
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Small size hints keep the parent's preferred size from following its content, so with
        // both grab flags it fills whatever space the page gives it.
        gridData.widthHint = 10;
        gridData.heightHint = 10;
        parent.setLayoutData(gridData);
        // Lays out the grandparent so the new layout data on parent takes effect before any
        // children are added.
        parent.getParent().layout();
        StatisticPerformance performance = new StatisticPerformance(title);
        IPerformanceDao dao = DaoFactory.getDao(IPerformanceDao.class);
        List<Counter> counterList = new ArrayList<Counter>();
        try {
            // The DAO result replaces the empty list, and the list is only attached to performance
            // after the call succeeds.
            counterList = dao.getAllStatisticCounters(performance, 1);
        } catch (Exception e) {
            ExceptionDialog.showException(parent.getShell(), e.getMessage(), e);
            // Returning here skips the tab folder entirely, so a failed load leaves the section
            // empty apart from the dialog.
            return;
        }
        performance.setCounters(counterList);

        // Both branches build one tab with the same label; they differ only in the form class and
        // in whether it is created now or after the current event.
        if(session.isMpp()){
            TabFolder folder = new TabFolder(parent,SWT.NONE);
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            folder.setLayoutData(gd);
            TabItem item0 = new TabItem(folder,SWT.NONE);
            item0.setText(Messages.getMessage("section.performanc.tab.fre"));
            // The form's charts are embedded (SWT_AWT) windows: they are built once the page has shown the tab,
            // since those made under the still hidden tab composite are not drawn.
            parent.getDisplay().asyncExec(() -> {
                MPPStatisticsFreForm form = new MPPStatisticsFreForm(folder,performance);
                item0.setControl(form);
            });
        }else{
            TabFolder folder = new TabFolder(parent,SWT.NONE);
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            folder.setLayoutData(gd);
            TabItem item0 = new TabItem(folder,SWT.NONE);
            item0.setText(Messages.getMessage("section.performanc.tab.fre"));
            StatisticsFreForm form = new StatisticsFreForm(folder,performance);
            item0.setControl(form);
        }
    }

    public void setInput(final IWorkbenchPart part, final ISelection selection) {
        super.setInput(part, selection);
    }

    public void refresh() {
        super.refresh();
    }
}
