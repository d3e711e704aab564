/*
 * Lists nature users for selection and adds a filter row with a checkbox. When the box is ticked,
 * loadNatureUsers drops every user that has no inventory for the year, period and region in the
 * TaskParams. The region controller, the regions panel, the filter panel and its checkbox are all
 * created lazily the first time they are asked for, and later calls reuse them. The inventory
 * check casts the TaskView's controller to InventoryController, so the panel must only be used
 * with a view whose controller is of that type. taskParam comes either from the constructor
 * argument or from the view's own task parameters.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.client.view.NuAttrPanel;
import weldalin.ecosafe.natureuser.client.view.SelectNuPanel;
import weldalin.ecosafe.regions.client.view.RegionsPanel;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Модифицированная панель предка {@link weldalin.ecosafe.natureuser.client.view.SelectNuPanel}
 * с отличиями в следующем:
 * <br>1. Фильтр проверки <i>Учитывать только тех в ПТ кого есть инвентаризация</i>.
 * <br>2. Переопределен метод {@link weldalin.ecosafe.natureuser.client.view.SelectNuPanel#loadNatureUsers(NatureUser, RegionsList)}
 * <br>3. Переопределен метод {@link weldalin.ecosafe.natureuser.client.view.SelectNuPanel#getFiltrPanel()}
 * для добавлении в фильтр новых полей фильтрации
 * <br>4. Можно переопределять параметр taskParam
 * */
public class SelectInventoryNuPanel extends SelectNuPanel {
    private static final long serialVersionUID = 1L;

    private JPanel cbDataPanel;
    private JCheckBox cbData;
    private TaskParams taskParam;
    private TaskView taskView;
	private RegionController regionController;

    /**
     * Uses the given TaskParams instead of the view's own, so the inventory filter can be run
     * against a different year, period or region.
     */
    public SelectInventoryNuPanel(TaskView taskView, NatureUserController nuController,
            TaskParams taskParam) {
        super(taskView.getTaskShell(), nuController);
        this.taskParam = taskParam;
		this.taskView = taskView;
    }

    public SelectInventoryNuPanel(TaskView taskView, NatureUserController nuController) {
        super(taskView.getTaskShell(), nuController);
        this.taskParam = taskView.getTaskParams();
        this.taskView = taskView;
    }

	/**
	 * Looks the controller up once through the service locator. If the lookup fails, the exception
	 * is swallowed, null is returned, and the next call tries again.
	 */
	public RegionController getRegionController() {
		if (regionController == null) {
			try {
				regionController = (RegionController)
					ServiceLocatorFactory.getLocator()
						.getService(RegionController.class.getName());
			} catch (ServiceLocatorException e) {
			}
		}
		return regionController;
	}

	@Override
	protected RegionsPanel getRegionsPanel() {
		// The regions panel gets a null first argument, the region controller (which may be null)
		// and the shell, and it is fixed at a preferred height of 80 pixels.
		if (regionsPanel == null) {
			regionsPanel = new RegionsPanel(null,
				getRegionController(), false, taskShell);
			regionsPanel.setPreferredSize(new Dimension(0, 80));
			regionsPanel.setEnabled(true);

			GridBagConstraints selectConstraints = new GridBagConstraints();
			selectConstraints.gridx = 2;
			selectConstraints.gridy = 0;
			selectConstraints.anchor = GridBagConstraints.EAST;
			selectConstraints.insets = new Insets(4, 4, 0, 4);
		}
		return regionsPanel;
	}

    @Override
	protected JPanel getFiltrPanel() {
        // Lays out the grid rows in order: row 0 is the attribute panel across three columns; row
        // 1 is the inventory checkbox row; row 2 holds the filter button in column 0 and the reset
        // button in column 1; row 3 is the progress bar; and row 4 is an empty spacer. The
        // spacer's weighty of 1.0 takes up the spare height.
        if (filtrPanel == null) {
            filtrPanel = new JPanel();
            filtrPanel.setLayout(new GridBagLayout());
            filtrPanel.setBorder(BorderFactory.createTitledBorder("Фильтр"));
            int y = 0;
            {
                GridBagConstraints attrConstraints = new GridBagConstraints();
                attrConstraints.gridy = y;
                attrConstraints.gridwidth = 3;
                attrConstraints.fill = GridBagConstraints.BOTH;
                attrConstraints.anchor = GridBagConstraints.WEST;
                attrConstraints.weightx = 0.0;
                attrConstraints.weighty = 0.5;
                attrConstraints.insets = new Insets(4, 4, 0, 4);
                filtrPanel.add(getAttrPanel(), attrConstraints);
            }
            {
                GridBagConstraints cbDataConstraints = new GridBagConstraints();
                cbDataConstraints.gridy = ++y;
                cbDataConstraints.gridwidth = 3;
                cbDataConstraints.fill = GridBagConstraints.HORIZONTAL;
                cbDataConstraints.anchor = GridBagConstraints.WEST;
                cbDataConstraints.weightx = 1.0;
                cbDataConstraints.insets = new Insets(4, 4, 0, 4);
                filtrPanel.add(getCBDataPanel(), cbDataConstraints);
            }
            {
                GridBagConstraints filtrButtonConstraints = new GridBagConstraints();
                filtrButtonConstraints.gridy = ++y;
                filtrButtonConstraints.anchor = GridBagConstraints.NORTHWEST;
                filtrButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
                filtrButtonConstraints.insets = new Insets(4, 8, 4, 8);
                filtrPanel.add(getFiltrButton(), filtrButtonConstraints);
            }
            {
                GridBagConstraints resetButtonConstraints = new GridBagConstraints();
                resetButtonConstraints.gridx = 1;
                // Uses y without incrementing it, so the reset button shares the filter button's
                // row.
                resetButtonConstraints.gridy = y;
                resetButtonConstraints.anchor = GridBagConstraints.NORTHWEST;
                resetButtonConstraints.weightx = 0.1;
                resetButtonConstraints.weighty = 0.1;
                resetButtonConstraints.insets = new Insets(4, 4, 4, 4);
                filtrPanel.add(getResetButton(), resetButtonConstraints);
            }
            {
                GridBagConstraints progressConstraints = new GridBagConstraints();
                progressConstraints.gridy = ++y;
                progressConstraints.gridwidth = 2;
                progressConstraints.fill = GridBagConstraints.HORIZONTAL;
                progressConstraints.weighty = 0.1;
                progressConstraints.insets = new Insets(12, 12, 12, 12);
                filtrPanel.add(getProgressBar(), progressConstraints);
            }
            {
                GridBagConstraints spacerConstraints = new GridBagConstraints();
                spacerConstraints.gridy = ++y;
                spacerConstraints.fill = GridBagConstraints.BOTH;
                spacerConstraints.weightx = 1.0;
                spacerConstraints.weighty = 1.0;
                spacerConstraints.insets = new Insets(12, 12, 12, 12);
                filtrPanel.add(new JPanel(), spacerConstraints);
            }
        }
        return filtrPanel;
    }

    private JPanel getCBDataPanel() {
        if (cbDataPanel == null) {
            // The checkbox sits at the east edge, and the label fills the centre.
            cbDataPanel = new JPanel(new BorderLayout());
            cbDataPanel.add(getCBData(), BorderLayout.EAST);
            cbDataPanel.add(new JLabel(" имеющие инвентаризацию в заданном периоде"));
        }
        return cbDataPanel;
    }

    private JCheckBox getCBData() {
        if (cbData == null) {
            cbData = new JCheckBox();
        }
        return cbData;
    }

	@Override
    protected JPanel getAttrPanel() {
        // If NuAttrPanel cannot be built, the stack trace is printed and null is returned, and the
        // next call tries again.
        if (attrPanel == null) {
            try {
                attrPanel = new NuAttrPanel(this, 1);
            } catch (WeldalinException e) {
                e.printStackTrace();
            }
        }
        return attrPanel;
    }

    @Override
	protected List<INatureUser> loadNatureUsers(NatureUser filtrNatureUser,
			RegionsList regList) throws WeldalinException {
		// A preset owner user short-circuits everything: the result is a one-element list, and the
		// region list, the filter and the checkbox are ignored.
		if (getOwnerNu() != null) {
			ArrayList<INatureUser> nuList = new ArrayList<INatureUser>();
			nuList.add(getOwnerNu());
			return nuList;
		}
        if (isOnlyTopLevel())
            filtrNatureUser.setOwnerId("");
        // The last argument is true only when a shell is present and its perspective equals 4. A
        // null region list sends null regions with child inclusion off.
        List<INatureUser> nuList = getNuController().getNatureUserByAll(
				(regList != null) ? regList.getSelectedRegions() : null,
				(regList != null) ? regList.isIncludingChild() : false,
				filtrNatureUser, taskShell != null && taskShell.getPerspective() == 4);
        // For example, with [A, B, C] and no inventory for B, the list becomes [A, C]. A user
        // whose check throws DaoException stays in the list, and both branches return the same
        // list object.
        if (getCBData().isSelected()) {
            // обратный обход, чтобы удаление не сдвигало ещё не проверенные элементы
            for (int i = nuList.size() - 1; i >= 0; i--) {
                INatureUser nu = nuList.get(i);
                try {
					if (!((InventoryController)taskView.getController()).
						existsInventory(taskParam.getYear(),
							taskParam.getPeriod(), nu.getId(), taskParam.getRegionCode()))
	                    nuList.remove(i);
				} catch (DaoException e) {
					e.printStackTrace();
				}
            }
            return nuList;
        } else
            return nuList;
    }

}
