/*
 * Task view with no icon, whose panel is a NegativReportView built around this view and kept in
 * mainForm.
 */
package weldalin.ecosafe.air.reports.view;

import weldalin.common.AbstractTaskView;

import javax.swing.Icon;
import javax.swing.JPanel;

public class NegativReportTaskView extends AbstractTaskView {
    
    private JPanel mainForm;
    
    protected Icon createIcon() {
	    return null;
    }

    protected Object createPanel() {
	    mainForm = new NegativReportView(this);
	    return (Object)mainForm;
    }
}
