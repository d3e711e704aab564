package weldalin.common;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Класс, знающий способ обновления данных.
 * Класс, которому требуется обновление данных, создает Dialog,
 * в котором отображаются сообщения о ходе обновления. При создании
 * Dialog'а он прошивается ссылкой на Updater, т.к. исходный класс может ничего не 
 * знать о способе обновления данных.
 */
public interface Updater {
	/**
	 * Устанавливает ссылку на оболочку задачи. Предполагается, что класс updater'а может знать больше, 
	 * чем класс, в котором находится окно.
	 * @param taskShell
	 */
	public void setTaskShell(TaskShell taskShell);
	
	/**
	 * Создает диалоговое окно
	 * @param parent фрейм родитель
	 * @return новое диалоговое окно
	 */
	public JDialog createDialog(Frame parent);
}
