package weldalin.firesafety.reservbanking.view;

import weldalin.common.AbstractTaskView;
import weldalin.firesafety.FireResources;

import javax.swing.Icon;

/**
 * Представление задачи расчета тушения пожара в резервуарах,
 * проверка доступности задачи.
 */
public class BankingFireTaskView extends AbstractTaskView
{
    /**
     * @see weldalin.common.AbstractTaskView#createIcon()
     */
    protected Icon createIcon()
    {
        return FireResources.getInstance().getIcon("fire.png");
    }

    /**
     * @see weldalin.common.AbstractTaskView#createPanel()
     */
    protected Object createPanel()
    {
        return new BankingFireTaskPanel(this);
    }

    /**
     * Проверяет права на доступность задачи.
     * @return true для авторизованных пользователей.
     * @see weldalin.common.TaskView#isAllowed()
     */
    public boolean isAllowed()
    {
        // Access depends only on whether the shell has a current user; any non-null user is
        // allowed.
        if (getTaskShell().getNatureUser() != null)
        {
            return true;
        }
        return false;
    }
}
