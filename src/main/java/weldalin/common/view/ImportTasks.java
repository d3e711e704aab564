/*
 * A task view that shows the import icon and lays out its tasks in a TreeTaskPanel.
 */
package weldalin.common.view;

import weldalin.common.AbstractTaskView;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Задачи импорта данных
 *
 */
public class ImportTasks extends AbstractTaskView
{
    @Override
	protected Icon createIcon()
	{
        return new ImageIcon( getClass().getResource("/weldalin/resources/import.gif") );
	}

    @Override
	protected Object createPanel()
	{
		return new TreeTaskPanel(this);
	}
}
