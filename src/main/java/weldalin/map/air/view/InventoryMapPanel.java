/*
 * Provides an editing panel for one emissions inventory: a vertical split shows the inventory's
 * emission sources on top and the selected source's pollutants below, plus a status line with the
 * source count. The panel tracks the current inventory, listens to its dirty events, and pushes
 * each new inventory to both child panels. Property changes from the sources panel are re-fired
 * from this panel, and dirty changes are re-announced as "dirty". With a controller that offers a
 * monitoring controller, a toolbar button runs an external library task, then copies
 * concentrations and emissions from monitoring into matching sources. Saving goes through the
 * controller, with a prompt to overwrite when a concurrent version conflict occurs.
 */
package weldalin.map.air.view;

import weldalin.air.ond86.InventorySource;
import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.air.IPollutant;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.BaseInventoryController;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.view.CoordDlg;
import weldalin.ecosafe.air.inventory.view.InventoryBaseAction;
import weldalin.ecosafe.air.inventory.view.InventoryChildPanel;
import weldalin.ecosafe.air.inventory.view.InventoryResources;
import weldalin.ecosafe.air.inventory.view.MonitDlg;
import weldalin.map.CalcVariant;

import and.dbcomp.dao.ConcurrentVersionException;
import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *         панель для редактирования кадастра выбросов
 */
public class InventoryMapPanel extends TaskPanel implements
        IInventoryPanel, ActionListener, PropertyChangeListener {
    /**
     * Shell property key under which the split pane divider position is stored and read back.
     */
    private static final String INVENTORY_PANEL_DIVIDER = "InventoryPanel.divider";

    /**
     * Library name passed to showDllTask when the monitoring task is launched.
     */
    private static final String monitLibName = "monit";

    private static final long serialVersionUID = 1L;

    private JPanel centerPanel = null;
    private JSplitPane jSplitPane = null;

    private EmissionSourceMapPanel sourcesPanel = null;

    private InventoryMapPollPanel pollPanel = null;

    private Inventory inventory;

    private JMenu serviceMenu, helpMenu;
    private JMenuBar menuBar;
    /**
     * True while the sources panel is hidden by switchTabPaneSize; toggled on every call.
     */
    private boolean tabMaximized;

    /**
     * Divider position remembered from settings or before hiding the sources panel, restored when
     * it is shown again and saved by saveProperties.
     */
    private int dividerLocation;
    private BaseInventoryController inventoryController;
    private Action coordAction;
    /**
     * Lazily built list holding at most the current inventory; reset to null whenever the
     * inventory changes.
     */
    private List<Inventory> invList;
    private JButton monitButton;

    /**
     * The inventory may be null. Inherited params and region selection are set from a non-null
     * inventory, and the controller and inventory are assigned before initialize() because the
     * child panels and isEditable read them when they are built.
     */
    public InventoryMapPanel(MapView taskView, Inventory inventory, BaseInventoryController ic)
            throws DaoException {
        super(taskView);
        this.inventoryController = ic;
        this.inventory = inventory;
        if (inventory != null) {
            params = new TaskParams(inventory.getRegion(),
                    inventory.getYear(), inventory.getPeriod(),
                    inventory.getNuCode());
            regionList.clearSelection();
            regionList.setSelected(inventory.getRegion(), true);
            this.inventory.addDirtyListener(this);
        }

        initialize();
        // The save action starts enabled only if the inventory is already dirty; with no inventory
        // it is disabled.
        getSaveAction().setEnabled(isDirty());
    }

    @Override
    public void setTaskParams(TaskParams params, CalcVariant variant)
            throws DaoException {
        List<Inventory> list = ((MapView) getTaskView()).getInventoryList(
                params, variant);
        // Only the first inventory of the list is used; an empty list clears the panel by setting
        // a null inventory.
        setInventory(list.size() > 0 ? list.get(0) : null);
    }

    @Override
    public List<Inventory> getInventoryList() {
        // Rebuilt on demand after setInventory resets it, giving an empty list when there is no
        // inventory.
        if (invList == null) {
            invList = new ArrayList<Inventory>();
            if (inventory != null) {
                invList.add(inventory);
            }
        }
        return invList;
    }

    /**
     * @param inventory The inventory to set.
     */
    public void setInventory(Inventory inventory) {
        Inventory old = this.inventory;
        // Identity comparison: passing the same instance again does nothing, not even refreshing
        // the child panels.
        if (old != inventory) {
            if (old != null){
                // The dirty listener moves from the old inventory to the new one, so edits of a
                // replaced inventory no longer reach this panel.
                old.removeDirtyListener(this);
            }
            this.inventory = inventory;
            invList = null;
            if (inventory != null) {
                params = new TaskParams(inventory.getRegion(), inventory.getYear(),
                            inventory.getPeriod(), inventory.getNuCode());
                regionList.clearSelection();
                regionList.setSelected(inventory.getRegion(), true);
                this.inventory.addDirtyListener(this);
            }
            getPollPanel().setInventory(inventory);
            getSourcesPanel().setInventory(inventory);
            updateCountLabel();
            // The old value is null, so PropertyChangeSupport fires the event even when the new
            // list is empty.
            firePropertyChange("invList", null, getInventoryList());
        }
    }

    /**
     * Detaches the dirty listener so a closed panel stops reacting to inventory changes; closing
     * is never refused.
     */
    public boolean canClose() {
        if (inventory != null) {
            inventory.removeDirtyListener(this);
        }
        return true;
    }

    private BaseInventoryController getController() {
        return inventoryController;
    }

    /**
     * @return Returns the inventory.
     */
    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Requires a non-null inventory. The position of the matching source in getSources() is used
     * as the table row, and the current column is kept; if no source has the same number, the
     * selection stays unchanged.
     */
    @Override
    public void setSelectedSource(InventorySource source) {
        for (int i = 0; i < inventory.getSources().size(); i++) {
            if (inventory.getSources().get(i).getNumber() == source.getNumber()) {
                getSourcesPanel().getSourcesTable()
                        .changeSelection(
                                i,
                                getSourcesPanel().getSourcesTable()
                                        .getSelectedColumn(), false, false);
                break;
            }
        }
    }

    @Override
    public InventorySource getSelectedSource() {
        EmissionSource es = getSourcesPanel().getSelectedSource();
        if (es != null) {
            // Each call wraps the selected source in a new InventorySource together with the
            // inventory's NuCode.
            return new InventorySource(inventory.getNuCode(), es);
        }
        return null;
    }

    @Override
    public void addSelectionListener(ListSelectionListener l) {
        getSourcesPanel().getSourcesTable().getSelectionModel()
                .addListSelectionListener(l);
    }

    public void removeSelectionListener(ListSelectionListener l) {
        getSourcesPanel().getSourcesTable().getSelectionModel()
                .removeListSelectionListener(l);
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setSize(800, 600);
        this.setLayout(new BorderLayout());
        this.add(getCenterPanel(), BorderLayout.CENTER);
        JPanel statusPanel = createStatusPanel();
        updateCountLabel();
        this.add(statusPanel, BorderLayout.SOUTH);
        // Selects the first source at start-up when the inventory has any sources.
        if (getInventory() != null && getInventory().getSources().size() > 0) {
            getSourcesPanel().update(0);
        }
    }

    @Override
    public void updateSources() {
        int i = getSourcesPanel().getSourcesTable().getSelectedRow();
        getSourcesPanel().update(-1);
        getSourcesPanel().update(i);
    }

    private void updateCountLabel() {
        // Without an inventory the label shows the caption with an empty count.
        getCountLabel().setText(
                "Количество источников:  "
                        + (getInventory() != null ? getInventory().getSources()
                                .size() : ""));
    }

    @Override
    public List<Action> getActions() {
        List<Action> list = new ArrayList<Action>();
        // A read-only panel returns an empty list, so no add, copy, delete or coordinate actions
        // are offered.
        if (isEditable()) {
            list.add(getSourcesPanel().getAddAction());
            list.add(getSourcesPanel().getCopyAction());
            list.add(getSourcesPanel().getDelAction());
            list.add(getCoordAction());
        }
        return list;
    }

    @Override
    public void addSource(EmissionSource newEs) {
        getSourcesPanel().addSource(newEs);
    }

    public Action getCoordAction() {
        if (coordAction == null) {
            coordAction = new InventoryBaseAction("global_coord") {

                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    showCoordDlg();
                }

            };
        }
        return coordAction;
    }

    protected void showCoordDlg() {
        // The dialog owner is picked by the type of the enclosing window: a Frame uses the Frame
        // constructor, anything else is cast to Dialog.
        Window w = SwingUtilities.getWindowAncestor(this);
        CoordDlg dlg;
        if (w instanceof Frame)
            dlg = new CoordDlg((Frame) w, getInventory());
        else
            dlg = new CoordDlg((Dialog) w, getInventory());
        dlg.setVisible(true);
        // Confirming the dialog marks the inventory dirty only when the panel is editable.
        if (dlg.isOk() && isEditable()) {
            getInventory().setDirty();
        }
    }

    /**
     * This method initializes jMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getServiceMenu() {
        // Built once; editability at the first call decides whether the save and source editing
        // items are included, while the coordinate item is always added.
        if (serviceMenu == null) {
            serviceMenu = new JMenu("Сервис");
            if (isEditable()) {
                serviceMenu.add(getSaveAction());
                serviceMenu.addSeparator();
                serviceMenu.add(getSourcesPanel().getAddAction());
                serviceMenu.add(getSourcesPanel().getCopyAction());
                serviceMenu.add(getSourcesPanel().getDelAction());

            }
            serviceMenu.addSeparator();
            serviceMenu.add(getCoordAction());
        }
        return serviceMenu;
    }

    public EmissionSource getCurrentSource() {
        return getSourcesPanel().getCurrentSource();
    }

    /**
     * This method initializes jJMenuBar
     *
     * @return javax.swing.JMenuBar
     */
    public JMenuBar getJMenuBar() {
        if (menuBar == null) {
            menuBar = new JMenuBar();
            menuBar.add(getServiceMenu());
            menuBar.add(getHelpMenu());
        }
        return menuBar;
    }

    protected String getHelpTitle() {
        return "Руководство пользователя";
    }

    protected JMenu getHelpMenu() {
        if (helpMenu == null) {
            helpMenu = new JMenu("Помощь");
            helpMenu.add(createHelpItem());
        }
        return helpMenu;
    }

    @Override
    public void changeDirty(DirtyEvent e) {
        // Dirty events are ignored on a read-only panel. The old dirty state is read before the
        // superclass handles the event, so the fired "dirty" change carries the before and after
        // values.
        if (isEditable()) {
            boolean old = isDirty();
            super.changeDirty(e);
            getSourcesPanel().getSourcesTable().repaint();
            updateCountLabel();
            this.firePropertyChange("dirty", old, isDirty());
        }
    }

    /**
     * This method initializes jPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getCenterPanel() {
        if (centerPanel == null) {
            centerPanel = new JPanel();
            centerPanel.setLayout(new BorderLayout());
            centerPanel.add(getJSplitPane(), BorderLayout.CENTER);
        }
        return centerPanel;
    }

    /**
     * This method initializes jSplitPane
     *
     * @return javax.swing.JSplitPane
     */
    private JSplitPane getJSplitPane() {
        if (jSplitPane == null) {
            jSplitPane = new JSplitPane();
            jSplitPane
                    .setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
            jSplitPane.setDividerSize(4);

            // инициализация расположения полей табов, взятое из настроек

            dividerLocation = getTaskView().getTaskShell()
                    .getProperty(INVENTORY_PANEL_DIVIDER, 400);
            if (dividerLocation == 0)
                dividerLocation = 400;
            jSplitPane.setTopComponent(getSourcesPanel());
            jSplitPane.setBottomComponent(getPollPanel());
            jSplitPane.setDividerLocation(dividerLocation);

        }
        return jSplitPane;
    }

    /**
     * Hiding saves the current divider position first, because the split pane moves its divider
     * while the top panel is invisible; showing restores that saved position.
     */
    protected void switchTabPaneSize() {
        if (tabMaximized) {
            getSourcesPanel().setVisible(true);
            jSplitPane.setDividerLocation(dividerLocation);
        } else {
            dividerLocation = jSplitPane.getDividerLocation();
            getSourcesPanel().setVisible(false);
        }
        tabMaximized = !tabMaximized;
    }

    /**
     * This method initializes the sources panel
     *
     * @return EmissionSourceMapPanel
     */
    private EmissionSourceMapPanel getSourcesPanel() {
        // Created lazily on first use; initialize reaches it through getJSplitPane, so it exists
        // after construction.
        if (sourcesPanel == null) {
            sourcesPanel = new EmissionSourceMapPanel(
                    getTaskView().getTaskShell(), getInventory(),
                    getController());
            // Registers this panel so the sources panel's property changes are re-fired by
            // propertyChange.
            sourcesPanel.addPropertyChangeListener(this);
            sourcesPanel.addFocusListener(getFocusListener());
            sourcesPanel.getSourcesTable()
                    .getColumnModel().getSelectionModel()
                    .addListSelectionListener(
                            new TableColumnListener(this, (JTableExt) sourcesPanel.getSourcesTable()));
            try {
                // The monitoring button is added only for an InventoryController with a non-null
                // monitoring controller; if looking up the controller fails, the error is printed
                // and the panel is built without the button.
                if (getController() instanceof InventoryController
                        && ((InventoryController) getController()).getMonitController()!=null ){
                    sourcesPanel.addButton(getMonitButton());
                }
            } catch (ServiceLocatorException e){
                System.err.println("Мониторинг не найден "+e.getMessage());
            }
        }
        return sourcesPanel;
    }

    @Override
    public void saveProperties() {
        super.saveProperties();
        // Only positions above 10 replace the remembered value, so a nearly collapsed divider, say
        // at 4, does not overwrite a stored 400.
        if (getJSplitPane().getDividerLocation() > 10)
            dividerLocation = getJSplitPane().getDividerLocation();
        getTaskView().getTaskShell().setProperty(
                INVENTORY_PANEL_DIVIDER,
                dividerLocation);
    }

    @Override
    public boolean isEditable() {
        // Editing needs both the superclass permission and a controller; with a null controller
        // the panel is always read-only.
        if (super.isEditable() && getController() != null)
            return true;
        return false;
    }

    /**
     * Requires a non-null inventory. Without a controller only the dirty flag is reset. On a
     * DaoException the error is shown, the dirty flag stays set and false is returned.
     */
    public boolean save() {
        try {
            if (getController() != null) {
                getController().update(getInventory());
            }
            getInventory().resetDirty();
        } catch (DaoException e) {
            showError(e);
            return false;
        }
        return true;
    }

    public boolean isDirty() {
        return getInventory() != null ? getInventory().isDirty() : false;
    }

    /**
     * This method initializes jPanel
     *
     * @return javax.swing.JPanel
     */
    private InventoryChildPanel getPollPanel() {
        if (pollPanel == null) {
            // Editability is fixed when the panel is created, and the panel is subscribed to
            // source selection so it follows the selected source.
            pollPanel = new InventoryMapPollPanel(
                    getTaskView().getTaskShell(), getInventory(),
                    getController(), isEditable());
            getSourcesPanel().addSourceSelectedListener(pollPanel);
            pollPanel.getPollTable().getColumnModel()
                    .getSelectionModel().addListSelectionListener(
                            new ListSelectionListener() {
                                public void valueChanged(
                                        ListSelectionEvent e) {
                                    changeColumnSelection((JTableExt) pollPanel
                                            .getPollTable());
                                }
                            });
            pollPanel.getPollTable().addFocusListener(getFocusListener());
        }
        return pollPanel;
    }

    /**
     * Intentionally does nothing; source selection reaches the pollutant panel through its own
     * listener.
     */
    public void selectEmissionSource(EmissionSourceEvent e) {
    }

    private JButton getMonitButton() {
        if (monitButton == null) {
            monitButton = new JButton("Мониторинг");
            monitButton.setIcon(InventoryResources.getInstance()
                    .getIcon("monit.png"));

            // The action command routes clicks to showMonit through actionPerformed.
            monitButton.setActionCommand("show_monit");
            monitButton
                    .setToolTipText("Перенос концентраций ЗВ из мониторинга");
            monitButton.addActionListener(this);
        }
        return monitButton;
    }

    private void showMonit() throws weldalin.common.WeldalinException {
        // Does nothing when no source is selected.
        if (getCurrentSource() == null)
            return;

        // Year fallback: the task year, else the user's PDV year, else the current calendar year;
        // for example year 0 with PDV year 0 uses the year taken from Calendar.
        int y = getTaskParams().getYear();
        if (y == 0) {
            y = getNatureUser().getPdvYear();
            if (y == 0)
                y = Calendar.getInstance().get(Calendar.YEAR);
        }
        TaskParams newParams = new TaskParams(getTaskParams().getRegionCode(),y,
                getTaskParams().getPeriod(), getTaskParams().getNuCode());
        int numSource = getCurrentSource().getNumber();
        // Reads the pollPanel field directly; it is already built by initialize. A selected row
        // outside the current source's pollutant list gives no pollutant and code 0.
        int r = pollPanel.getPollTable().getSelectedRow();
        IPollutant poll = (r >= 0 && r < getCurrentSource().getPollutants().size()) ? getCurrentSource()
                .getPollutants().get(r)
                : null;
        int code = poll != null ? poll.getCode() : 0;
        int numFunc = 53051;

        // parameter string for the monitoring library
        String params = "1;-;" + numSource + ";";
        // With a code, it is appended right after the semicolon; the period value follows without
        // a separator.
        if (code > 0)
            params += code;
        // Negative periods become 0 and period 0 becomes 5. Because 59 + k is evaluated as an int
        // first, period 0 appends 64; for example source 7, code 301 and period 2 give
        // "1;-;7;30161".
        int k = getTaskParams().getPeriod();
        if (k < 0)
            k = 0;
        else if (k == 0)
            k = 5;
        params += 59 + k;

        Window w = SwingUtilities.getWindowAncestor(this);
        waitCursor();
        MonitDlg dlg;
        try {
            // If the library task reports false, the method returns; the finally block still
            // restores the cursor and the window.
            if (!getTaskView().getTaskShell().showDllTask(monitLibName,
                    newParams, numFunc, params, true))
                return;
            if (w instanceof Dialog)
                dlg = new MonitDlg((Dialog) w, getCurrentSource(), poll);
            else
                dlg = new MonitDlg((Frame) w, getCurrentSource(), poll);

            dlg.setVisible(true);
            if (dlg.isOk()){
                // A source number of 0 or pollutant code of 0 is passed when the dialog is not
                // limited to a single source or pollutant.
                loadFromMonit(dlg.isMaximum(), dlg.isOneSource()
                        ? getCurrentSource().getNumber()
                        : 0, dlg.isOnePollutant() ?
                                poll.getCode():0);
            }
        } finally {
            // Runs on every path, including errors, so the wait cursor is always cleared and the
            // window regains focus.
            defaultCursor();
            w.requestFocusInWindow();
            w.setVisible(true);
        }
    }

    /**
     * Only reached through the monitoring button, which exists only for an InventoryController, so
     * the cast holds. Sources missing from the inventory are skipped; for matched sources, missing
     * pollutants are added using the object from the monitoring list, and existing ones get their
     * concentration and emission overwritten.
     */
    private void loadFromMonit(boolean maximum, int sourceCode, int pollCode){
        try {
            Collection<EmissionSource> esList = ((InventoryController) getController())
                    .getMonitController().getSourceList(getTaskParams(),
                            sourceCode, pollCode, maximum );
            for(EmissionSource es:esList){
                EmissionSource source = getInventory().getSource(es.getNumber());
                if (source != null){
                    for(PollutantES p:es.getPollutants()){
                        PollutantES poll = source.getPollutant(p.getCode());
                        if (poll == null){
                            source.getPollutants().add(p);
                        }else{
                            poll.setConc(p.getConc());
                            poll.setEmissionS(p.getEmissionS());
                        }
                    }
                    source.setDirty();
                }
            }
            // The inventory is marked dirty even when no source matched; the caller must save it
            // to persist the copied values.
            getInventory().setDirty();
        } catch (DaoException e) {
            showError(e);
        } catch (ServiceLocatorException e) {
            showError(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if ("show_monit".equals(e.getActionCommand())){
            try {
                showMonit();
            } catch (weldalin.common.WeldalinException e1) {
                showError(e1);
            }
        } else super.actionPerformed(e);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Re-fires child panel changes as this panel's own events with the same name and values.
        firePropertyChange(evt.getPropertyName(),
                evt.getOldValue(),
                evt.getNewValue());
    }

    @Override
    public void setInventoryList(Inventory inv) {
        // Only one inventory is shown, so setting the list just replaces the current inventory.
        this.setInventory(inv);
    }

    @Override
    public void updateInventory(Inventory inv) throws DaoException {
        BaseInventoryController ic = inventoryController;
        try {
            // Other DaoExceptions propagate to the caller; only a version conflict is handled
            // here.
            ic.update(inv);
        } catch (ConcurrentVersionException e){
            int i = JOptionPane.showConfirmDialog(this,
                    e.getMessage()+"\nСохранение приведет к перезаписи некоторых изменений другого пользователя.\nСохранить изменения?\n\n" +
                    "Нажмите Да - для перезаписи изменений другого пользователя.\n" +
                    "Нет - отмена сохранения источников выбросов.",
                    "Конфликт изменений источников выбросов",
                    JOptionPane.YES_NO_OPTION);
            // Choosing Yes repeats the update with the second argument 1 on the panel's current
            // inventory; choosing No returns normally without saving and without an error.
            if(i==JOptionPane.YES_OPTION){
                ic.update(getInventory(),1);
            }
        }

    }
}
