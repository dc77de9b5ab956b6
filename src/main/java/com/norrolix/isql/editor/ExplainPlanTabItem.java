package com.norrolix.isql.editor;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

import com.norrolix.common.i18n.Messages;

/**
 * Content of an explain-plan tab: the plan text of the selected statement in a read-only,
 * fixed-width text.
 */
public class ExplainPlanTabItem extends Composite {

	private final Text planText;

	public ExplainPlanTabItem(TabFolder parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		planText = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		planText.setFont(JFaceResources.getTextFont());
	}

	/** Shows the plan text. */
	public void init(String explainPlan) {
		planText.setText(explainPlan);
	}

	/** Shows that there is no plan for the statement. */
	public void initNoExplain() {
		planText.setText(Messages.getMessage("explainplan.none"));
	}
}
