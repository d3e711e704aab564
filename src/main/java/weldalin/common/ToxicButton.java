/*
 * Icon button with a drop-down menu of the given actions. On each action event it relabels every
 * ToxicAction menu item and bolds the one whose method id matches getTask(); the caller's listener
 * is also registered for the same events.
 */
package weldalin.common;

import and.swing.JMenuButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Кнопка с меню внешних расчетов ({@link ToxicAction}); при открытии меню выделяется расчет
 * текущей задачи {@link #getTask()}.
 */
public class ToxicButton extends JMenuButton {

	private static final long serialVersionUID = 1L;

	public ToxicButton(Action[] actions, ActionListener listener, Icon icon, String tip) {
		super(icon);
		setBorderPainted(false);
		setToolTipText(tip);
		setMenuZone(1f);
		JPopupMenu menu = new JPopupMenu();
		for (Action action : actions) {
			// Null entries in the array are skipped.
			if (action != null)
				menu.add(action);
		}
		setMenu(menu);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ToxicTask task = getTask();
				JPopupMenu menu = getDropMenu();
				for (int i = 0; i < menu.getComponentCount(); i++) {
					if (!(menu.getComponent(i) instanceof JMenuItem))
						continue;
					JMenuItem item = (JMenuItem) menu.getComponent(i);
					if (!(item.getAction() instanceof ToxicAction))
						continue;
					ToxicAction action = (ToxicAction) item.getAction();
					// Items are matched by getMetId, not by object identity; since getTask here
					// returns null, no item is bolded unless a subclass overrides getTask.
					if (task != null && action.getTask().getMetId() == task.getMetId())
						item.setText("<html><b>" + action.getName() + "</b></html>");
					else
						item.setText(action.getName());
				}
			}
		});
		addActionListener(listener);
	}

	/** Задача текущего расчета; null - нет */
	public ToxicTask getTask() {
		// Subclasses override this to name the current task; null leaves every item plain.
		return null;
	}
}
