package weldalin.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * Команда меню внешнего расчета {@link ToxicTask}: имя - название задачи, команда - "toxic" и код
 * задачи; выполнение передается слушателю (панели расчета).
 */
public class ToxicAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final ToxicTask task;

	/** Дополнительный признак: какое значение заполняет расчет */
	private final int dopInfo;

	private ActionListener actionListener;

	public ToxicAction(ToxicTask task) {
		this(task, 0);
	}

	public ToxicAction(ToxicTask task, int dopInfo) {
		super(task.getName());
		this.task = task;
		this.dopInfo = dopInfo;
		// The command is "toxic" plus the task code, e.g. code 12 gives "toxic12". A listener can
		// use it to tell which calculation was chosen.
		putValue(ACTION_COMMAND_KEY, "toxic" + task.getCode());
	}

	public ToxicTask getTask() {
		return task;
	}

	public int getDopInfo() {
		return dopInfo;
	}

	/**
	 * The task name set in the constructor, unless it is later replaced with putValue(NAME, ...).
	 */
	public String getName() {
		return (String) getValue(NAME);
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Without a listener the action does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if (actionListener != null)
			actionListener.actionPerformed(e);
	}
}
