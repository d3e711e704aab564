package weldalin.ecosafe.air.inventory.view;

import weldalin.common.view.TaskPanelListener;
import and.swing.JMenuButton;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class InventoryPanel extends InventoryShortPanel implements ActionListener, TaskPanelListener,
		PropertyChangeListener {

	/**
	 * Действие выполняет автоматический перерасчет выбросов в зависимости от
	 * времени работы источника
	 */
	private Action calcYearEmissionsAction;

	private JButton diagramButton;
	/** Меню печати */
	private JMenu printMenu;
	/** Сервисное меню */
	private JMenu serviceMenu;
	private JMenuItem negarivReportMenuItem;

	/**
	 * Created lazily and cached, so every menu or button bound to this action shares one instance
	 * and its enabled state.
	 */
	private Action getCalcYearEmissionsAction() {
		if (calcYearEmissionsAction == null) {
			calcYearEmissionsAction = new InventoryBaseAction("calc_year_emissions") {
				private static final long serialVersionUID = 1L;

				/**
				 * Действие по событию
				 * @param e
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					// Проверка на выбор источника
					if (InventoryPanel.this.getCurrentSource() == null) { // Нет выбранного источника
						return;
					}
					// Recalculation runs only on an explicit YES; NO or closing the dialog leaves
					// the source unchanged. The source number in the message comes from the same
					// current source that is recalculated.
					if (JOptionPane.showConfirmDialog(InventoryPanel.this,
							"Пересчитать выбросы т/г по источнику выбросов №" + InventoryPanel.this.getCurrentSource().getNumber()
									+ "\n в зависимости от времени работы источника?",
							"Внимание", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						// Order matters: the source is recalculated first, then the inventory is
						// marked dirty so the change counts as unsaved, then the pollutant panel
						// is refreshed to show the new t/year values.
						InventoryPanel.this.getCurrentSource().calcYearEmissions();
						InventoryPanel.this.getInventory().setDirty();
						InventoryPanel.this.getPollPanel().update();
					}
				}
			};
			calcYearEmissionsAction.putValue(Action.NAME, "Пересчитать т/г в зависимости от времени работы ИЗАВ");
			calcYearEmissionsAction.putValue(Action.SHORT_DESCRIPTION,
					"Пересчитать выброс ЗВ в т/г как произведение выброса в г/с "
							+ "на время работы ИЗАВ");
		}
		return calcYearEmissionsAction;
	}

	@Override
	public JMenuBar createMenuBar() {
		// The menu bar is built once and cached, so later calls return the same bar with the menus
		// that existed at first creation.
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			// Меню печати
			menuBar.add(getPrintMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	/**
	 * @return the serviceMenu
	 */
	protected JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = createServiceMenu();
		}
		return serviceMenu;
	}

	/**
	 * Built once on first call; the set of items, including the year-dependent one, is fixed from
	 * then on.
	 */
	protected JMenu getPrintMenu() {
		if (printMenu == null) {
			printMenu = new JMenu("Печать");

			// --- Инвентаризационный отчет по приказу № 352
			printMenu.add(
					new JLabel("    Инвентаризационный отчет по приказу №  352 от 07.08.2018 г"));
			// All print items share this panel as listener and differ only by action command, so
			// each command string must match the one handled in actionPerformed; a mismatch leaves
			// the item doing nothing.
			JMenuItem tab1_1 = new JMenuItem(
					"-Таблица 1.1. Режимы работы ИЗАВ и их временные характеристики при нестационарности выбросов");
			tab1_1.setActionCommand("print352_1.1");
			tab1_1.addActionListener(this);
			printMenu.add(tab1_1);
			JMenuItem tab1_2 = new JMenuItem(
					"Таблица 1.2. Характеристика обновременности работы оборудования при нестационарных выбросах");
			tab1_2.setActionCommand("print352_1.2");
			tab1_2.addActionListener(this);
			printMenu.add(tab1_2);
			JMenuItem tab1_3 = new JMenuItem("Таблица 1.3. Учет нестационарности выбросов");
			tab1_3.setActionCommand("print352_1.3");
			tab1_3.addActionListener(this);
			printMenu.add(tab1_3);
			JMenuItem tab2_1 = new JMenuItem(
					"-Таблица 2.1. Документирование результатов инструментального определения показателей выбросов");
			tab2_1.setActionCommand("print352_2.1");
			tab2_1.addActionListener(this);
			printMenu.add(tab2_1);
			JMenuItem tab3_1 = new JMenuItem(
					"Таблица 3.1. Источники выделения загрязняющих веществ");
			tab3_1.setActionCommand("print352_3.1");
			tab3_1.addActionListener(this);
			printMenu.add(tab3_1);
			JMenuItem tab3_2 = new JMenuItem(
					"Таблица 3.2. Источники выбросов загрязняющих веществ");
			tab3_2.setActionCommand("print352_3.2");
			tab3_2.addActionListener(this);
			printMenu.add(tab3_2);
			JMenuItem tab3_3 = new JMenuItem(
					"-Таблица 3.3. Для ИЗАВ, имеющих произвольную форму");
			tab3_3.setActionCommand("print352_3.3");
			tab3_3.addActionListener(this);
			printMenu.add(tab3_3);
			JMenuItem tab3_4 = new JMenuItem(
					"-Таблица 3.4. Для ИЗАВ, ось устья которых отклоняется от вертикали");
			tab3_4.setActionCommand("print352_3.4");
			tab3_4.addActionListener(this);
			printMenu.add(tab3_4);
			JMenuItem tab3_5 = new JMenuItem(
					"-Таблица 3.5. Для ИЗАВ в случае факельного горения");
			tab3_5.setActionCommand("print352_3.5");
			tab3_5.addActionListener(this);
			printMenu.add(tab3_5);
			JMenuItem tab3_6 = new JMenuItem(
					"Таблица 3.6. Результаты обследования ГОУ и условий их эксплуатаций");
			tab3_6.setActionCommand("print352_3.6");
			tab3_6.addActionListener(this);
			printMenu.add(tab3_6);
			JMenuItem tab3_7 = new JMenuItem(
					"Таблица 3.7. Суммарные выбросы ЗВ в атмосферный воздух (т/г) их очистка и утилизация");
			tab3_7.setActionCommand("print352_3.7");
			tab3_7.addActionListener(this);
			printMenu.add(tab3_7);

			printMenu.addSeparator();
			printMenu.add(createPrintTitleItem());
			printMenu.add(createPrint1Item());
			printMenu.add(createPrint2Item());
			printMenu.add(createPrint3Item());
			printMenu.add(createPrint4Item());
			printMenu.add(createPrint5Item());
			printMenu.addSeparator();
			JMenuItem item21 = new JMenuItem("Выбросы загрязняющих веществ (по источникам выбросов)");
			item21.setActionCommand("print21");
			item21.addActionListener(this);
			printMenu.add(item21);
			JMenuItem item22 = new JMenuItem("Выбросы загрязняющих веществ (по кодам ЗВ)");
			item22.setActionCommand("print22");
			item22.addActionListener(this);
			printMenu.add(item22);
			// Пункт создается, но в меню не добавляется
			JMenuItem item23 = new JMenuItem(
					"Перечень загрязняющих веществ, выбрасываемых в атмосферу");
			item23.setActionCommand("print23");
			item23.addActionListener(this);

			printMenu.addSeparator();
			JMenuItem itemNS61 = new JMenuItem("Характеристики одновременности работы оборудования");
			itemNS61.setActionCommand("printNS61");
			itemNS61.addActionListener(this);
			printMenu.add(itemNS61);
			JMenuItem itemNS63 = new JMenuItem(
					"Исходные данные для учета нестационарности выбросов во времени");
			itemNS63.setActionCommand("printNS63");
			itemNS63.addActionListener(this);
			printMenu.add(itemNS63);
			JMenuItem itemNS21 = new JMenuItem("Источники выделения загрязняющих веществ (нестационарность)");
			itemNS21.setActionCommand("printNS21");
			itemNS21.addActionListener(this);
			printMenu.add(itemNS21);

			JMenuItem item41 = new JMenuItem(
					"Таблица-4.1. Режимы работы источников выбросов вредных веществ");
			item41.setActionCommand("print4_1");
			item41.addActionListener(this);
			printMenu.add(item41);
			JMenuItem item63 = new JMenuItem(
					"Таблица-6.3. Источники выбросов загрязняющих веществ в атмосферу");
			item63.setActionCommand("print6_3");
			item63.addActionListener(this);
			printMenu.add(item63);
			JMenuItem item64 = new JMenuItem(
					"Таблица-6.4. Показатели работы ГОУ");
			item64.setActionCommand("print6_4");
			item64.addActionListener(this);
			printMenu.add(item64);
			JMenuItem item65 = new JMenuItem(
					"Таблица-6.5. Суммарные выбросы загрязняющих веществ в атмосферу, их очистка и утилизаци");
			item65.setActionCommand("print6_5");
			item65.addActionListener(this);
			printMenu.add(item65);

			// --- Список источников
			printMenu.add(createPrintSourcesItem());

			// --- Негативное воздействие
			printMenu.addSeparator();
			// The negative-impact report item is added only when the inventory year is 0, and this
			// check runs once, when the menu is first built; a later change of year does not add
			// or remove the item.
			if (getInventory().getYear() == 0) {
				printMenu.add(getNegativReportPrint());
			}

		}
		return printMenu;
	}

	private JMenuItem getNegativReportPrint() {
		// Cached so the same item is returned each time and never gets a second listener.
		if (negarivReportMenuItem == null) {
			negarivReportMenuItem = new JMenuItem("Негативное воздействие на окружающую среду");
			negarivReportMenuItem.setActionCommand("negativReport");
			negarivReportMenuItem.addActionListener(this);
		}
		return negarivReportMenuItem;
	}

	/**
	 * @return the diagramButton
	 */
	private JButton getDiagramButton() {
		if (diagramButton == null) {
			// The field is typed JButton but must stay a JMenuButton, since the cast below relies
			// on it to attach the popup menu.
			diagramButton = new JMenuButton("Диаграммы");
			diagramButton.setActionCommand("diagram");
			((JMenuButton) diagramButton).setMenu(getDiagramPopupMenu());
			diagramButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			diagramButton.setHorizontalTextPosition(AbstractButton.CENTER);
			diagramButton.setIcon(InventoryResources.getInstance().getIcon("diagram.png"));
			// The click is routed to this panel with the "diagram" command in addition to the
			// attached popup menu.
			diagramButton.addActionListener(this);
		}
		return diagramButton;
	}

}
