/*
 * Swing panel that lists inventories in a sortable table with a checkbox per row, and shows the
 * row-selected inventory in an InventoryMapPanel on the right of a split pane. Checkmarks are kept
 * as a set of NuCode keys. The list of checked inventories is derived from the full list on demand
 * and cached until a checkmark or the list changes. Separately, one checked inventory is held as
 * the normed one: it is shown in a read-only field at the top and announced as an "inventory"
 * property change, while changes to the checked set are announced as "invList". Source-related
 * calls are passed straight through to the map panel.
 */
package weldalin.map.air.view;

import weldalin.air.ond86.InventorySource;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.TaskParams;
import weldalin.common.view.NuControlPane;
import weldalin.ecosafe.air.inventory.BaseInventoryController;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.natureuser.client.view.NuTreePane;
import weldalin.map.CalcVariant;

import and.dbcomp.dao.DaoException;
import and.finder.views.FindPanel;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Панель с таблицей инвентаризаций, позволяет выбрать - для каких строить отчет
 */
public class InventoryListPanel extends JPanel implements IInventoryPanel, PropertyChangeListener, ActionListener
{
    protected static final Logger     log                   = LoggerFactory.getLogger(InventoryListPanel.class);
    private static final long         serialVersionUID      = 1L;
    /**
     * Action commands set on the toolbar buttons and matched in actionPerformed.
     */
    private static final String       SELECT_ALL_COMMAND   = "select_all";
    private static final String       UNSELECT_ALL_COMMAND = "unselect_all";
    private static final String       CHANGE_NORM_COMMAND  = "changeNorm";

    /** Весь список */
    private List<Inventory>           list;
    /** Список отмеченных */
    private List<Inventory>           invList;
    /**
     * Shows whichever inventory the table row selection last pointed at; getSelectedInventory
     * reads the current row's inventory from here, not from the table.
     */
    private InventoryMapPanel         invPanel;
    private JSortedTable              invTable;

    /**
     * NuCode keys of checked rows. Because the key is the code, inventories sharing a code are
     * checked and unchecked together, and keys survive a reload of list in setTaskParams.
     */
    private Set<String>               selList;
    private BaseInventoryController   invetoryController;
    private MapView                   mapView;
    /**
     * The normed inventory. updateNatureUserBox keeps it among the checked ones when it can, and
     * changeNormUser sets it directly.
     */
    protected Inventory               selected;
    /** Поле с нормируемым предприятием */
    private JTextField                natureUserBox;

    private Action                    findAction;
    private FindPanel                 findPanel;

    private JPanel                    bottomPanel;
    private JButton                   selectNormButton;                                      // кнопка выбора
                                                                                              // нормируемого предприятия

    private NuTreePane                nuTrPanel;
    /**
     * Вышестоящее по иерархии предприятие
     */
    private INatureUser               ownerNu;

    /**
     * Конструктор
     * 
     * @throws DaoException
     */
    public InventoryListPanel(MapView mapView, TaskParams params, BaseInventoryController ic, CalcVariant variant) throws DaoException
    {
        this.mapView = mapView;
        this.invetoryController = ic;

        selList = new HashSet<String>();

        // Throws before anything else is built if the list cannot be loaded.
        list = mapView.getInventoryList(params, variant);

        // Every inventory starts checked.
        for (Inventory inv : list)
        {
            selList.add(inv.getNuCode());
        }
        // The map panel starts on the first inventory, or on null for an empty list.
        invPanel = new InventoryMapPanel(mapView, list.size() > 0 ? list.get(0) : null, invetoryController);

        setLayout(new BorderLayout());
        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topPanel.setBorder(BorderFactory.createEtchedBorder());
        topPanel.add(new JLabel("Нормируемое предприятие"));
        natureUserBox = new JTextField();
        natureUserBox.setEditable(false);
        // Runs before the table exists. With selected still null, it falls back to the first
        // checked inventory, which here is list.get(0) when the list is non-empty.
        updateNatureUserBox();
        topPanel.add(natureUserBox);
        add(topPanel, BorderLayout.NORTH);

        JSplitPane pane = new JSplitPane();
        pane.setDividerSize(4);
        add(pane, BorderLayout.CENTER);

        JPanel listPanel = new JPanel(new BorderLayout());

        listPanel.add(new JScrollPane(getInvTable()), BorderLayout.CENTER);
        // The bottom panel must be built before any row is selected, because the table's selection
        // listener enables selectNormButton, which is created inside createToolBar.
        listPanel.add(getBottomPanel(), BorderLayout.SOUTH);

        pane.setLeftComponent(listPanel);
        pane.setRightComponent(invPanel);

        pane.setDividerLocation(300);

        // активировать первую строку в списке и показать её на панели
        if (list.size() > 0)
        {
            // Selecting row 0 fires the table listener, which loads that inventory into invPanel
            // and enables the norm button.
            invTable.changeSelection(0, 0, false, false);
        }

    }

    public NuControlPane getNuTreePane()
    {
        // Created on the first call; later calls return the same pane.
        if (nuTrPanel == null)
        {
            nuTrPanel = new NuTreePane(mapView.getTaskShell());
            nuTrPanel.setOwnerNu(ownerNu);
            nuTrPanel.setMinimumSize(new Dimension(150, 150));
        }
        return nuTrPanel;
    }

    private JPanel getBottomPanel()
    {
        if (bottomPanel == null)
        {
            bottomPanel = new JPanel(new BorderLayout());
            bottomPanel.add(createToolBar(), BorderLayout.SOUTH);
        }
        return bottomPanel;
    }

    private JToolBar createToolBar()
    {
        // Each button routes its command to actionPerformed through this panel as listener.
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        JButton checkAllButton = new JButton(EcoResources.getInstance().getIcon("select_all.gif"));
        checkAllButton.setToolTipText("Выбрать все предприятия");
        checkAllButton.setActionCommand(SELECT_ALL_COMMAND);
        checkAllButton.addActionListener(this);
        toolBar.add(checkAllButton);

        JButton unCheckAllButton = new JButton(EcoResources.getInstance().getIcon("unselect_all.gif"));
        unCheckAllButton.setToolTipText("Отменить выбор всех предприятий");
        unCheckAllButton.setActionCommand(UNSELECT_ALL_COMMAND);
        unCheckAllButton.addActionListener(this);
        toolBar.add(unCheckAllButton);

        toolBar.addSeparator();

        toolBar.add(getFindAction());

        toolBar.addSeparator();
        // выбор предприятия для определения квот
        selectNormButton = new JButton(EcoResources.getInstance().getIcon("ok.png"));
        selectNormButton.setToolTipText("Выбор предприятия для определения квот");
        selectNormButton.setActionCommand(CHANGE_NORM_COMMAND);
        selectNormButton.addActionListener(this);
        toolBar.add(selectNormButton);

        return toolBar;
    }

    private Action getFindAction()
    {
        // A single lazily built instance, so the toolbar and the table register the same action
        // object.
        if (findAction == null)
        {
            findAction = new EcosafeBaseAction("find", this);
        }
        return findAction;
    }

    /**
     * Обновить поле текущего предприятия
     */
    private void updateNatureUserBox()
    {
        // Matching is by NuCode, not identity, so after setTaskParams reloads the list the normed
        // inventory is swapped for the new object with the same code; the sel == null check keeps
        // the first match.
        Inventory sel = null;

        // найти текущее выбранное предприятие среди отмеченных
        for (Inventory inv : getInventoryList())
        {
            if (sel == null && selected != null && selected.getNuCode().equals(inv.getNuCode()))
                sel = inv;
        }

        // Example: codes A and B are checked and selected was C, now unchecked. No match is found,
        // so selected becomes A, the first checked; with nothing checked the field is cleared and
        // selected stays null.
        Inventory old = selected;
        selected = sel;

        if (selected != null)
            // показать текущее нормируемое предприятие
            natureUserBox.setText(selected.getNatureUser().getId() + " " + selected.getNatureUser().getName());
        else if (getInventoryList().size() > 0) // иначе берется первое отмеченное
        {
            selected = getInventoryList().get(0);
            natureUserBox.setText(selected.getNatureUser().getId() + " " + selected.getNatureUser().getName());
        }
        else
            natureUserBox.setText("");

        // Component.firePropertyChange drops the event when old and new are non-null and equal, so
        // listeners hear only real changes.
        firePropertyChange("inventory", old, selected);
    }

    /**
     * Сделать выбранное в таблице предприятие нормируемым
     */
    private void changeNormUser()
    {
        // The candidate is the inventory loaded into invPanel by the table selection. If its row
        // is unchecked, nothing changes and no event fires.
        Inventory inv = getSelectedInventory();
        if (inv != null && selList.contains(inv.getNuCode()))
        {
            Inventory old = selected;
            selected = inv;
            natureUserBox.setText(selected.getNatureUser().getId() + " " + selected.getNatureUser().getName());
            firePropertyChange("inventory", old, selected);
        }
    }

    public void setTaskParams(TaskParams params, CalcVariant variant) throws DaoException
    {
        // If loading throws, list is not reassigned and the old rows stay in place.
        list = mapView.getInventoryList(params, variant);
        log.debug("Load inventory list, size = " + list.size() + ", period=" + params.getPeriod());
        // selList is kept: codes checked before stay checked, and codes new to this list appear
        // unchecked. Only the cache is dropped.
        invList = null;
        // Re-resolves the normed inventory by code against the new list.
        updateNatureUserBox();

        invTable.revalidate();
        invTable.repaint();

        // Re-selecting row 0 refreshes the map panel; with an empty list the panel keeps the
        // previous inventory.
        if (list.size() > 0)
        {
            invTable.changeSelection(0, 0, false, false);
        }
        // A null old value means the event always fires, even if the checked list looks the same.
        firePropertyChange("invList", null, getInventoryList());
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("dirty"))
        {
            // Relays dirty notifications to this panel's listeners. With FALSE as the old value, a
            // relayed FALSE equals it and is dropped, so only a value not equal to FALSE gets
            // through.
            firePropertyChange("dirty", Boolean.FALSE, evt.getNewValue());
        }
    }

    public List<Inventory> getInventoryList()
    {
        // Built lazily in list order, then returned as the same object until something sets
        // invList to null. Callers receive the cached list itself.
        if (invList == null)
        {
            invList = new ArrayList<Inventory>();

            for (Inventory inv : list)
                if (selList.contains(inv.getNuCode()))
                    invList.add(inv);
        }
        return invList;
    }

    public void setInventoryList(Inventory inv)
    {
        // Null drops the cache. A non-null value needs the cache already built, since clear is
        // called on invList directly. selList is untouched, so the next reset rebuilds from the
        // checkmarks and replaces this single-item list.
        if (inv == null)
            invList = null;
        else
        {
            invList.clear();
            invList.add(inv);
        }
    }

    public Inventory getInventory()
    {
        // Null when nothing is checked.
        return selected;
    }

    public void updateInventory(Inventory inv) throws DaoException
    {
        invPanel.updateInventory(inv);
    }

    private JTable getInvTable()
    {
        if (invTable == null)
        {
            invTable = new JSortedTable(new InvModel());
            invTable.setColumnToolTips(new String[] { "Включать предприятие в сводный расчет", "Код предприятия", "Наименование предприятия" });

            // Widths apply to the checkbox, code and name columns, in that order.
            invTable.setColumnWidths(new int[] { 20, 80, -1 });
            invTable.addAction(getFindAction());
            // Row selection drives invPanel. A row in range loads list.get(row) into it and
            // enables the norm button; no selection (row -1) disables the button but leaves
            // invPanel on its last inventory.
            invTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    int row = invTable.getSelectedRow();
                    if (row >= 0 && row < list.size())
                    {
                        invPanel.setInventory(list.get(row));
                        // выбор предприятия для определения квот
                        selectNormButton.setEnabled(true);
                    }
                    else
                        // выбор предприятия для определения квот
                        selectNormButton.setEnabled(false);
                }
            });
        }
        return invTable;
    }

    private Inventory getSelectedInventory()
    {
        return invPanel.getInventory();
    }

    public void setSelectedSource(InventorySource source)
    {
        // The first match wins: its code must equal the source's code, and that inventory must
        // contain a source with the same number.
        for (int i = 0; i < list.size(); i++)
        {
            Inventory inv = list.get(i);
            if (inv.getNuCode().equals(source.getNuCode()) && inv.getSource(source.getNumber()) != null)
            {
                // Selecting the row first makes the listener load this inventory into invPanel, so
                // the source is then set on the right inventory. If nothing matches, neither the
                // table nor invPanel changes.
                invTable.changeSelection(i, 0, false, false);
                invPanel.setSelectedSource(source);
                break;
            }
        }

    }

    public List<Action> getActions()
    {
        return invPanel.getActions();
    }

    public void addSelectionListener(ListSelectionListener l)
    {
        invPanel.addSelectionListener(l);
    }

    public InventorySource getSelectedSource()
    {
        return invPanel.getSelectedSource();
    }

    public void updateSources()
    {
        invPanel.updateSources();
    }

    public void addSource(EmissionSource newEs)
    {
        invPanel.addSource(newEs);
    }

    public void actionPerformed(ActionEvent e)
    {
        // Commands come from the toolbar buttons and the find action; an unknown command is
        // ignored.
        if (SELECT_ALL_COMMAND.equals(e.getActionCommand()))
        {
            checkAll(true);
        }
        else if (UNSELECT_ALL_COMMAND.equals(e.getActionCommand()))
        {
            checkAll(false);
        }
        else if ("find".equals(e.getActionCommand()))
        {
            showFindPanel();
        }
        else if (CHANGE_NORM_COMMAND.equals(e.getActionCommand()))
        {
            changeNormUser();
        }
    }

    private void showFindPanel()
    {
        // Created once and added at this panel's SOUTH edge, under the split pane; later calls
        // only show and focus it.
        if (findPanel == null)
        {
            findPanel = new FindPanel(invTable);
            findPanel.setIncremental(false);
            findPanel.setWrapSearch(true);
            add(findPanel, BorderLayout.SOUTH);
            revalidate();
        }
        findPanel.setVisible(true);
        findPanel.requestFocus();
    }

    private void checkAll(boolean check)
    {
        // The finally block restores the default cursor even if a repaint or a listener throws.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            if (check)
            {
                // Checking adds the codes of the current list. Unchecking clears the whole set,
                // including codes of inventories not in the current list.
                for (Inventory inv : list)
                {
                    selList.add(inv.getNuCode());
                }
            }
            else
                selList.clear();

            // The cache is dropped before the repaint and before getInventoryList, so both reflect
            // the new set.
            invList = null;
            getInvTable().repaint();
            firePropertyChange("invList", null, getInventoryList()); // уведомляем
                                                                     // о
                                                                     // смене
                                                                     // состава
                                                                     // списка
                                                                     // выбранных
                                                                     // инвентаризаций
        }
        finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Table model over the full list. Column 0 is a checkbox backed by selList and is the only
     * editable column; columns 1 and 2 show the nature user's id and name.
     */
    private class InvModel extends AbstractSortedModel<Inventory>
    {
        private static final long serialVersionUID = 1L;

        public int getColumnCount()
        {
            return 3;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Inventory inv = getList().get(rowIndex);
            switch (columnIndex)
            {
                case 0:
                    // Example: with selList {A}, a row with code A reads true and a row with code
                    // B reads false.
                    return selList.contains(inv.getNuCode());
                case 1:
                    return inv.getNatureUser().getId();
                case 2:
                    return inv.getNatureUser().getName();
            }
            return null;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            Inventory inv = getList().get(rowIndex);

            if (columnIndex == 0)
            {
                String key = inv.getNuCode();

                // A null or false value unchecks the row.
                if (aValue != null && (Boolean) aValue)
                {
                    selList.add(key);
                }
                else
                {
                    selList.remove(key);
                }
                // The cached list is reset, so it is rebuilt from selList in list order.
                invList = null;
                // updateNatureUserBox rebuilds the cache through getInventoryList, so invList is
                // non-null again when the next line fires it. Unchecking the normed inventory
                // moves the norm to the first checked one.
                updateNatureUserBox();
                firePropertyChange("invList", null, invList);
            }
        }

        public List<Inventory> getList()
        {
            // Rows read the panel's list field directly, so after setTaskParams replaces it the
            // model shows the new list.
            return list;
        }

        @Override
        public String getColumnName(int column)
        {
            switch (column)
            {
                case 0:
                    // Blank header for the checkbox column.
                    return " ";
                case 1:
                    return "Код";
                case 2:
                    return "Предприятие";
            }
            return null;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            // Declaring Boolean makes JTable render and edit column 0 as a checkbox.
            if (columnIndex == 0)
                return Boolean.class;
            else
                return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Only the checkbox is editable; the code and name columns are read-only.
            if (columnIndex == 0)
                return true;
            else
                return false;
        }
    }

}
