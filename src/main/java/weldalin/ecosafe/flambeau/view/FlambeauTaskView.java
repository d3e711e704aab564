/*
 * Supplies a tab's icon and content panel, built from this view and its controller. Task
 * parameters set from outside replace the inherited ones only until the panel is created, which
 * resets them.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.TaskParams;
import weldalin.ecosafe.flambeau.FlambeauController;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Вкладка Объемы и платежи по факельным сжиганиям
 * 
 */
@SuppressWarnings("serial")
public class FlambeauTaskView extends AbstractTaskView {

    private TaskParams taskParams;

    public FlambeauTaskView() {
        super();
    }

    @Override
    protected Icon createIcon() {
        return new ImageIcon(getClass().getResource("/weldalin/ecosafe/flambeau/resources/flambeau.gif"));
    }

    @Override
    protected Object createPanel() {
        FlambeauInvPanel panel = null;
        try {
            panel = new FlambeauInvPanel(this, (FlambeauController) getController(), null);
        } catch (DaoException e) {
            // If the panel cannot be built, the error is logged and the method returns null.
            log.error(e.getMessage(), e);
        }
        // From here on, getTaskParams falls back to the superclass value until setTaskParams is
        // called again.
        taskParams = null;
        return panel;
    }

    public TaskParams getTaskParams() {
        return taskParams == null ? super.getTaskParams() : taskParams;
    }

    public void setTaskParams(TaskParams params) {
        this.taskParams = params;
    }

}
