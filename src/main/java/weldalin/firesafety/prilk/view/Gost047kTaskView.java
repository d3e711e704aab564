/*
 * Task view for the Annex K calculation list: its panel is a TemperatureTaskPanel, and the task is
 * shown whenever the task shell has a user.
 */
package weldalin.firesafety.prilk.view;

import weldalin.common.AbstractTaskView;
import weldalin.firesafety.FireResources;

import javax.swing.Icon;

public class Gost047kTaskView extends AbstractTaskView {

    protected Icon createIcon() {
        return FireResources.getInstance().getIcon("fire.png");
    }

    protected Object createPanel() {
        return new TemperatureTaskPanel(this);
    }

    /**
     * Для отображения достаточно наличия пользователя.
     */
    public boolean isAllowed() {
        // No licence check is made here, only the presence of a user.
        if (getTaskShell().getNatureUser() != null) {
            return true;
        }
        return false;
    }
}
