package weldalin.tasks;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.inventory.view.NormSPTaskPane;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Task with its own menu icon and a NormSPTaskPane as its panel, allowed only when the task shell
 * has a nature user.
 */
public class NormSPTask extends AbstractTaskView
{
    /**
    * пиктограмма вызова задачи в меню рабочего стола 
    */
    protected Icon createIcon()
    {
        // The resource path is absolute, so it is looked up from the classpath root, not from this
        // class's package.
        return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/inventory/resources/norm.png"));
    }

    protected Object createPanel()
    {
        return new NormSPTaskPane(this);
    }

    public boolean isAllowed() throws WeldalinException
    {
        if (getTaskShell().getNatureUser() != null) return true;
        return false;
    }
}
