/*
 * Supplies the failure icon and a J3TaskPanel bound to this view, and allows the task only while
 * the task shell reports a non-null nature user.
 */
package weldalin.ecosafe.failure.sto.view;

import weldalin.common.AbstractTaskView;
import weldalin.ecosafe.failure.FailureResources;

import javax.swing.Icon;

public class J3TaskView extends AbstractTaskView {

	protected Icon createIcon() {
        return FailureResources.getInstance().getIcon("failure.png");
    }
    
    protected Object createPanel() {
        return new J3TaskPanel(this);
    }

	public boolean isAllowed() {
        if (getTaskShell().getNatureUser() != null) { 
            return true;
        }
		return false;
	}
}
