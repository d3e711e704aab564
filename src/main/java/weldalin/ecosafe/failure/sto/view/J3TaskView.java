package weldalin.ecosafe.failure.sto.view;

import weldalin.common.AbstractTaskView;
import weldalin.ecosafe.failure.FailureResources;

import javax.swing.Icon;

public class J3TaskView extends AbstractTaskView {

	protected Icon createIcon() {
        // Icon is looked up by file name in the failure resources.
        Icon icon = FailureResources.getInstance().getIcon("failure.png");
        return icon;
    }
    
    protected Object createPanel() {
        Object panel = new J3TaskPanel(this);
        return panel;
    }

	public boolean isAllowed() {
        // Access hinges only on a nature user being present on the task shell; with none, the view
        // is not allowed.
        if (getTaskShell().getNatureUser() != null) { 
            return true;
        }
		return false;
	}
}
