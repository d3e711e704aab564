/*
 * Shows a split pane with a region chooser on the left and a nature-user list on the right, and
 * reloads the list each time the current region changes. The constructor stores the shell, its
 * region controller, the regions list and the owner, then initialize builds the split pane and
 * forces the first region of the list as current. Region picks from the RegionsPanel arrive in
 * propertyChange and go through setCurrentRegion. That method asks the controller for a one-region
 * RegionsList, hands it to the list pane and selects the first entry. Listener registration,
 * selection notices and both print actions are passed to the lazily created NuListPane.
 */
package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.ecosafe.natureuser.client.view.NuListPane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Панель Зелук.
 * Базируется на <code>NuListPane</code>. Основные функции:
 * <ul>
 * <li>выбор региона,</li>
 * <li>выбор природопользователя из списка <code>NuListPane</code>.</li>
 * </ul>
 */
public class ZelukPane_o extends JPanel implements PropertyChangeListener, ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Right-hand list. It is created on the first getNuPanel call, so every member that needs it
	 * goes through that getter.
	 */
	private NuListPane nuPanel;

	/**
	 * Left-hand panel. It is hidden when the RegionsPanel reports only one region.
	 */
	private JPanel regionPanel;

    private RegionController regionController;

    private RegionsList regionsList;
    
    /**
     * Region whose list the right pane shows. It is null until initialize runs, and it is assigned
     * before the list reload, so it keeps the new value even when the reload fails.
     */
    private Region currentRegion;

    /**
     * Protected so subclasses can build their own split pane; the lazy null check in the getter
     * relies on it starting as null.
     */
    protected JSplitPane splitPane;
    
    private TaskShell taskShell;

    private INatureUser ownerNu;
    
    /** Меню - печать */
    private JMenu printMenu;

    /**
     * Создает панель выбора предприятий.
     *
     * @param taskShell обертка прикладной части.
     * @param regionsList список доступных регионов.
     */
    public ZelukPane_o(TaskShell taskShell, RegionsList regionsList) {
        // A null owner is passed on to the list pane through setOwnerNu.
        this(taskShell, regionsList, null);
    }

    /**
     * Создает панель выбора предприятий.
     *
     * @param taskShell обертка прикладной части.
     * @param regionsList список доступных регионов.
     * @param ownerNu владелец, из корневого элементов.
     */
    public ZelukPane_o(TaskShell taskShell, RegionsList regionsList, INatureUser ownerNu) {
        super();
        this.taskShell = taskShell;
        // The controller is cached before initialize because setCurrentRegion, which initialize
        // calls, uses it to build region lists.
        this.regionController = taskShell.getRegionController();
        this.regionsList = regionsList;
        this.ownerNu = ownerNu;
        // Must come after the field assignments: initialize reads regionsList, regionController
        // and ownerNu through the lazy getters and setCurrentRegion.
        initialize();
    }

    public INatureUser getOwnerNu() {
        return this.ownerNu;
    }

    protected RegionsList getRegionsList() {
        return this.regionsList;
    }

    /**
     * Добавляет слушатель выбора природопользователя.
     *
     * @param listener слушатель NatureUserListener.
     */
    public void addSelectNatureUserListener(NatureUserListener listener) {
        // The list pane is created on demand here, so listeners can be added whether or not the
        // pane has been built yet.
        getNuPanel().addNatureUserListener(listener);
    }
    
    /**
     * Удаляет слушатель выбора природопользователя.
     *
     * @param listener слушатель NatureUserListener.
     */
    public void removeSelectNatureUserListener(NatureUserListener listener) {
        getNuPanel().removeNatureUserListener(listener);
    }
    
    /**
     * Оповещает слушателей об изменении выбранного природопользователя.
     */
    public void fireSelectionChange() {
        getNuPanel().fireSelectionChange();
    }

    /**
     * Инициализация элементов формы
     */
    protected void initialize() {
        this.setLayout(new BorderLayout());
        this.add(getJSplitPane(), BorderLayout.CENTER);
        //принудительно устанавливаем регион
        String []reg = regionsList.getRegions();
        // Requires at least one region code; an empty array from getRegions throws
        // ArrayIndexOutOfBoundsException.
        Region region = regionsList.getRegion(reg[0]);
        // currentRegion is still null at this point, so setCurrentRegion always takes its reload
        // path, and a null region sets an empty list.
        setCurrentRegion(region);
    }

    /**
     * Cоздает разделенную панель: регионы слева, природопользователи справа.
     *
     * @return JSplitPane
     */
    protected JSplitPane getJSplitPane() {
        // Built once; the child panels come from their own lazy getters, so both exist after this
        // call.
        if (splitPane == null) {
            splitPane = new JSplitPane();
            splitPane.setLeftComponent(this.getRegionPanel());
            splitPane.setRightComponent(this.getNuPanel());
            splitPane.setDividerSize(4);
            // The divider starts 150 pixels from the left edge, giving the region panel that
            // width.
            this.splitPane.setDividerLocation(150);
        }
        return splitPane;
    }

    protected TaskShell getTaskShell() {
        return this.taskShell;
    }

    /**
     * Cоздает список природопользователей.
     *
     * @return NuListPane
     */
    protected NuListPane getNuPanel() {
        if (nuPanel == null) {
            nuPanel = new NuListPane(taskShell);
            nuPanel.setOwnerNu(ownerNu);
        }
        return nuPanel;
    }

    protected JPanel getRegionPanel() {
        if (regionPanel == null) {
            regionPanel = new RegionsPanel(regionController, regionsList);
            // With a single region the panel is hidden and no listener is added, so after
            // initialize the region can only change by a direct setCurrentRegion call.
            if (!((RegionsPanel)regionPanel).isManyRegions()) {
            	regionPanel.setVisible(false);
            } else {
                // Only the "region" property is observed, the same name propertyChange checks.
                regionPanel.addPropertyChangeListener("region", this);
            }
        }
        return regionPanel;
    }

    /**
     * Переключает текущий регион при его выборе на панели регионов.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("region".equals(evt.getPropertyName())) {
            // The new value is cast to Region; a null value makes setCurrentRegion clear the list.
            this.setCurrentRegion((Region)evt.getNewValue());
        }
    }

    protected void setCurrentRegion(Region region) {
        // Reselecting an equal region does nothing. A null argument with a non-null current region
        // still reaches the reload path under the usual equals contract, and it clears the list.
        if (this.currentRegion == null || ! this.currentRegion.equals(region)) {
            // The old cursor type is saved so the finally block restores it even if the reload
            // throws.
            int oldCursor = getCursor().getType();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                currentRegion = region;
                if (this.currentRegion != null) {
                    String[] regions = {this.currentRegion.getCode()};
                    try {
                        RegionsList regList = regionController.createRegionList(
                        		regions, this.regionsList.isIncludingChild());
                        getNuPanel().setRegionList(regList);
                        // Index 0 selects the first nature user of the new list.
                        getNuPanel().setSelectedNatureUser(0);
                    } catch (WeldalinException e) {
                    	// An WeldalinException is shown to the user. currentRegion has already been
                    	// changed, so it keeps the new region even though the list was not
                    	// updated.
                    	showError(e);
                    }
                } else {
                    getNuPanel().setRegionList(null);
                }
            } finally {
                // Runs on every path, so the wait cursor never stays after an error.
                setCursor(Cursor.getPredefinedCursor(oldCursor));
            }
        }
    }
    
    /**
     * Видна ли панель регионов.
     */
    public boolean isRegionsVisible() {
        // Calling this builds the region panel if needed; the result follows the isManyRegions
        // check in getRegionPanel.
        return this.getRegionPanel().isVisible();
    }
    
    private void showError(WeldalinException e) {
        // The shell shows the error with this panel as its parent component.
        taskShell.showError(this, e);
    }
    
    public Region getCurrentRegion() {
    	return this.currentRegion;
    }
    
    public JMenu getPrintMenu() {
        // The menu is built once, and every call returns the same instance.
        if(this.printMenu == null) {
        	printMenu = createPrintMenu();
        }
        return printMenu;
    }
    
    protected JMenu createPrintMenu() {
    	// This local hides the field; only getPrintMenu stores the result.
    	JMenu printMenu = new JMenu("Печать");

        JMenuItem item = new JMenuItem("Реестр предприятий");
        // The command strings "print1" and "print2" must match the ones tested in actionPerformed.
        item.setActionCommand("print1");
        item.addActionListener(this);
        printMenu.add(item);

        JMenuItem item2 = new JMenuItem("Список предприятий по заданному субъекту");
        item2.setActionCommand("print2");
        item2.addActionListener(this);
        printMenu.add(item2);
    	return printMenu;
    }    
    
	@Override
	public void actionPerformed(ActionEvent e) {
		// Any other command is ignored.
		if ("print1".equals(e.getActionCommand())) {
        	getNuPanel().print1Page();
		} else if ("print2".equals(e.getActionCommand())) {
        	getNuPanel().print2Page();
        }
	}
       
}
