package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class InventoryPanel extends InventoryShortPanel implements ActionListener, TaskPanelListener, PropertyChangeListener {


	private Action emissionModesAction;

	private Action workshopModesAction;

	private JPopupMenu emissionMenu;
	private JPopupMenu normativMenu;
	private Action fromUnitsAction;
	private Action ecologAction;

	private JMenuItem zeroFromPeriodMenuItem;

	protected ArrayList<InventoryChildPanel> tabChildPanelList;

	private JMenuItem recalcSedFactorItem;

	private JMenuItem fromSelectPeriodMenuItem;

	private JMenuItem fillYearsFromFirst;

	private JMenuItem fromPeriodMenuItem;

	protected PermissionListPanel permPanel;


	private JMenuItem getFillYearsFromFirst() {
		if (fillYearsFromFirst == null) {
			fillYearsFromFirst = new JMenuItem("Заполнить все года из первого");
			fillYearsFromFirst.setActionCommand("fillYears1");
			fillYearsFromFirst.addActionListener(this);
		}
		return fillYearsFromFirst;
	}

	public Action getEmissionModesAction() {
		if (this.emissionModesAction == null)
			this.emissionModesAction = new InventoryBaseAction("emissionmode", this);
		return this.emissionModesAction;
	}

	public Action getWorkshopModesAction() {
		if (this.workshopModesAction == null) {
			this.workshopModesAction = new InventoryBaseAction("workshopmode", this);
		}
		return this.workshopModesAction;
	}

	@Override
	protected Action getEcologAction() {
		if (this.ecologAction == null) {
			this.ecologAction = new InventoryBaseAction("ecolog") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						showEcolog();
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			};
		}
		return this.ecologAction;
	}

	private void showEcolog() throws WeldalinException {
		if (canClose()) {
			int numFunc = 3170;

			if (getTaskParams().getYear() > 0)
				numFunc++;
			showDll("vosduh", numFunc);

			if (isEditable())
				try {
					Inventory inv = getController_2().getInventory(this.params.getYear(), this.params.getPeriod(), this.params.getNuCode(), this.params.getRegionCode());
					setInventory(inv);
				} catch (DaoException e) {
					showError(e);
				}
		}
	}

	@Override
	protected void updateChildPanel() {
		for (InventoryChildPanel child : tabChildPanelList)
			if (child != null) {
				child.setInventory(getInventory());
				child.revalidate();
				if (child.isVisible())
					child.repaint();
			}
		getSourcesPanel().setInventory(getInventory());
		if (permPanel != null)
			permPanel.setInventory(getInventory());
	}

	@Override
	protected JPanel createBottomPanel() {
		JPanel bottomPanel = new JPanel(new BorderLayout());
		JPanel fieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.anchor = GridBagConstraints.WEST;

		fieldPanel.add(new JLabel("Тип источника"), constraints);
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 4);

		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 3;
		constraints.gridx = 1;
		constraints.weightx = 1;
		fieldPanel.add(getKindBox(), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 4);

		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 4;
		fieldPanel.add(getMobileBox(), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridy = 1;
		fieldPanel.add(new JLabel("Цех"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.weightx = 1;

		fieldPanel.add(getWorkShopField(), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 0, 4, 4);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 2;
		constraints.gridy = 1;
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(getWorkShopButton());
		fieldPanel.add(toolBar, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 3;
		constraints.gridy = 1;
		fieldPanel.add(new JLabel("Тип выброса"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 4;
		constraints.gridy = 1;
		constraints.weighty = 0.1D;
		fieldPanel.add(getBoilerBox(), constraints);

		bottomPanel.add(fieldPanel, "Center");

		JPanel statusPanel = createStatusPanel();
		updateCountLabel();
		bottomPanel.add(statusPanel, "South");

		return bottomPanel;
	}

	private JMenuItem createCopySourceItem() {
		JMenuItem item = new JMenuItem("Копировать данные ИЗАВ с ИВ в новую запись");
		item.setActionCommand("copy_full");
		item.setToolTipText("Копировать источник выброса вместе с выбросами, источниками выделения и ГОУ");
		item.addActionListener(this);
		return item;
	}

	private JMenuItem createEmission5YearItem() {
		JMenuItem menuItem = new JMenuItem("Выбросы за 5 лет");
		menuItem.setActionCommand("emiss5year");
		menuItem.addActionListener(this);

		return menuItem;
	}

	private JPopupMenu getEmissionMenu() {
		if (this.emissionMenu == null) {
			this.emissionMenu = new JPopupMenu();
			JMenuItem mi = this.emissionMenu.add(getEmissionAction());
			mi.setIcon(null);
			mi = this.emissionMenu.add(getEmissionByPollAction());
			mi.setIcon(null);
		}
		return this.emissionMenu;
	}

	private JPopupMenu getNormativMenu() {
		if (normativMenu == null) {
			normativMenu = new JPopupMenu();
			normativMenu.add(getNormativAction());
			normativMenu.add(getNormativKvAction());
			normativMenu.add(getPermissionNormativAction());
		}
		return normativMenu;
	}

	protected JMenuItem getRecalcSedFactor() {
		if (recalcSedFactorItem == null) {
			recalcSedFactorItem = new JMenuItem("Заполнение коэффициентов оседания");
			recalcSedFactorItem.setToolTipText("Заполнение коэффициентов оседания по данным справочника веществ");
			recalcSedFactorItem.setActionCommand("calc_sedFactor");
			recalcSedFactorItem.addActionListener(this);
		}
		return recalcSedFactorItem;
	}

	protected JMenuItem getFromPeriodItem() {
		if (fromPeriodMenuItem == null) {
			fromPeriodMenuItem = new JMenuItem(getFromYearItemTitle());
			fromPeriodMenuItem.setToolTipText("Переносит источники выброса со всеми данными из выбранного периода в текущий период");
			fromPeriodMenuItem.setActionCommand("copy_period");
			fromPeriodMenuItem.addActionListener(this);
		}
		return fromPeriodMenuItem;
	}

	protected String getFromYearItemTitle() {

		if (getTaskParams().getYear() != 0) {
			if (getTaskParams().getPeriod() > 1) {
				return "Перенос данных ИЗАВ с данными ИВ из предыдущего квартала в текущий период";
			} else if (getTaskParams().getPeriod() == 1) {
				return "Заполнение данных ИЗАВ с данными ИВ из базового периода в текущий период";
			} else if (getTaskParams().getPeriod() == 0) {
				return "Перенос данных ИЗАВ с данными ИВ как сумму квартальных данных в текущий период";
			}
		}
		return "Перенос данных ИЗАВ с данными ИВ из года в текущий период";
	}

	protected JMenuItem getFromSelectPeriodItem() {
		if (fromSelectPeriodMenuItem == null) {
			fromSelectPeriodMenuItem = new JMenuItem("Перенос данных из выбранного периода");
			fromSelectPeriodMenuItem.setToolTipText("Переносит источники выброса со всеми данными из выбранного периода в текущий период");
			fromSelectPeriodMenuItem.setActionCommand("copy_sel_period");
			fromSelectPeriodMenuItem.addActionListener(this);
			getFromSelectPeriodItem().setEnabled(false);
		}

		return fromSelectPeriodMenuItem;
	}

	protected JMenuItem getZeroFromPeriodItem() {
		if (zeroFromPeriodMenuItem == null) {
			zeroFromPeriodMenuItem = new JMenuItem(getZeroFromYearItemTitle());
			zeroFromPeriodMenuItem.setToolTipText("Переносит источники выброса с нулевыми выбросами из выбранного периода в текущий период");
			zeroFromPeriodMenuItem.setActionCommand("copy0_period");
			zeroFromPeriodMenuItem.addActionListener(this);
		}
		return zeroFromPeriodMenuItem;
	}

	protected String getZeroFromYearItemTitle() {
		if (getTaskParams().getYear() != 0) {
			if (getTaskParams().getPeriod() > 1)
				return "Перенос списка ИЗАВ без данных из предыдущего квартала в текущий период";
			if (getTaskParams().getPeriod() == 1)
				return "Заполнение списка ИЗАВ без данных из базового периода в текущий период";
			if (getTaskParams().getPeriod() == 0) {
				return "Перенос списка ИЗАВ без данных из всех кварталов в текущий период";
			}
		}
		return "Перенос списка ИЗАВ без данных из года в текущий период";
	}

	private Action getFromUnitsAction() {
		if (this.fromUnitsAction == null) {
			this.fromUnitsAction = new InventoryBaseAction("from_units") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					if (getCurrentSource() == null)
						return;
					sumPollutantsFromUnits(getCurrentSource());
				}
			};
			this.fromUnitsAction.putValue("Name", "Суммировать выброс ЗВ в ИЗАВ от ИВ ");
		}
		return this.fromUnitsAction;
	}
}
