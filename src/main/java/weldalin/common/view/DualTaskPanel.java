package weldalin.common.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Панель с двумя вкладками - задачами.
 */
public class DualTaskPanel extends TaskPanel implements NatureUserListener {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Вкладки.
	 */
	private JTabbedPane tabbedPane;
	
	/**
	 * Задача региона.
	 */
	private TaskView regionTaskView;
	
	/**
	 * Задача пользователя природы.
	 */
	private TaskView nuTaskView;
	
	public DualTaskPanel(TaskView taskView) {
		super(taskView);
		initComponents();
	}

	/**
	 * Задача региона.
	 */
	public TaskView getRegionTaskView() {
		if (regionTaskView == null){
			try {
				// Sub-task 0 is the region task and sub-task 1 the nature user task; a missing
				// entry or a failure is printed and leaves the view null, so the next call tries
				// again.
				TaskController regionTaskController = getTaskView().getSubTasks().get(0);
				regionTaskView = AbstractTaskView.getTaskView(regionTaskController);
				// Falls back to a tree view when no view is registered for the controller or its
				// view has no panel (a folder).
				if (regionTaskView == null || regionTaskView.getPanel() == null){
					regionTaskView = new TreeTaskView(regionTaskController);
				}
				regionTaskView.setTaskShell(getTaskView().getTaskShell());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return regionTaskView;
	}

	/**
	 * Задача пользователя природы.
	 */
	public TaskView getNuTaskView() {
		if (nuTaskView == null){
			try {
				TaskController nuTaskController = getTaskView().getSubTasks().get(1);
				nuTaskView = AbstractTaskView.getTaskView(nuTaskController);
				if (nuTaskView == null || nuTaskView.getPanel() == null){
					nuTaskView = new TreeTaskView(nuTaskController);
				}
				nuTaskView.setTaskShell(getTaskView().getTaskShell());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return nuTaskView;
	}

	/**
	 * Инициализация компонент.
	 */
	protected void initComponents() {
		setLayout(new BorderLayout());
		add(getTabbedPane(), BorderLayout.CENTER);
		// The region tab is shown at first; the nature user tab follows the user chosen in the
		// shell, which the link below passes on.
		addTab(getRegionTaskView());
		setShellLink(true);
	}
	
	/**
	 * Таб-контейнер.
	 * @return
	 */
	protected JTabbedPane getTabbedPane(){
		if (tabbedPane == null){
			tabbedPane = new JTabbedPane();
			tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
			tabbedPane.setFont(getFont());
		}
		return tabbedPane;
	}
	
	/**
	 * Добавление вкладки, соответствующей указанной задаче.
	 */
	private void addTab(TaskView task){
		getTabbedPane().addTab(task.getTitle(), null, (Component) task.getPanel(), task.getToolTipText());
	}
	
	/**
	 * Панель задачи пользователя природы.
	 * @return
	 */
	private Component getNatureUserPanel(){
		return (Component) getNuTaskView().getPanel();
	}
	
	/**
	 * Метод-обработчик события изменения активного пользователя природы.
	 * Если выбран новый пользователь природы - добавляется
	 * вкладка с соответствующей задачей. Если пользователь снят, вкладка убирается.
	 */
	public void natureUserChange(NatureUserEvent e) {
		setActiveNuPanel(e.getNewNu() != null);
	}

	/**
	 * Вкладка пользователя природы по выбору оболочки.
	 */
	protected void synchronizeShell() {
		setActiveNuPanel(getTaskView().getTaskShell().getNatureUser() != null);
	}

	/**
	 * Добавление / удаление вкладки, зависящей от выбранного пользователя природы.
	 * Если выбран новый пользователь природы - добавляем соответствующую вкладку 
	 */
	private void setActiveNuPanel(boolean active) {
		if (active){
			// добавляем вкладку пользователя природы, если она ещё не вставлена.
			if (getTabbedPane().getTabCount() < 2){
				addTab(getNuTaskView());
			}
			// выставляем активную вкладку на отображаемом поле.
			getTabbedPane().setSelectedComponent(getNatureUserPanel());
		}
		else {
			// убираем панель пользователя природы.
			getTabbedPane().remove(getNatureUserPanel());
		}
	}
	
}
