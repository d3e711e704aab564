/*
 * Shows a summary air-emission form with an extra tab listing the organisations the summary
 * covers. Building the tab pane adds that tab, whose panel lazily builds a sortable two-column
 * table. The table's model reads its rows from the panel's nuList field on every call, so
 * replacing the list and repainting is enough to refresh the view. A find action on the table
 * opens an incremental search bar below it, built once and only shown again on later calls.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.f2tp.F2tpDetails;

import and.finder.views.FindPanel;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class Sum2tpDataPanel extends F2tpDataPanel {

    private static final long serialVersionUID = 1L;

    private List<INatureUser> nuList;

    private JPanel nuPanel;
    private JTableExt nuTable;

    private Action findAction;
    private FindPanel findPanel;

    /**
     * The parent constructor gets false as its third argument; the list is stored only after it
     * returns.
     */
    public Sum2tpDataPanel(TaskView taskView, F2tpDetails f2tp, List<INatureUser> nuList) {
        super(taskView, f2tp, false);
        setNuList(nuList);
    }

    /**
     * Needs nuTable to exist already, since it is used without a null check. The model keeps no
     * copy and reads this field each time, so a revalidate and repaint picks up the new rows.
     */
    private void setNuList(List<INatureUser> nuList) {
        this.nuList = nuList;
        nuTable.revalidate();
        nuTable.repaint();
    }

    @Override
    protected JTabbedPane createTabPane() {
        // The organisations tab is appended after every tab the parent creates, so its index
        // depends on how many tabs that is.
        JTabbedPane tabPane = super.createTabPane();
        tabPane.addTab("Организации", new ImageIcon(getClass().getResource(
                "/weldalin/resources/natureuser.gif")), getNuPanel(), null);
        return tabPane;
    }

    private JPanel getNuPanel() {

        // Built once; showFindPanel later adds to this same panel.
        if (nuPanel == null) {
            nuPanel = new JPanel();
            nuPanel.setLayout(new BorderLayout());
            nuPanel.add(new JScrollPane(getNuTable()), BorderLayout.CENTER);
        }

        return nuPanel;
    }

    private JTableExt getNuTable() {

        if (nuTable == null) {
            nuTable = new JSortedTable(new NuTableModel());
            nuTable.addAction(getFindAction());
            // Widths for the two model columns, code first, then name.
            nuTable.setColumnWidths(new int[] { 100, -1 });
        }

        return nuTable;
    }

    private Action getFindAction() {

        if (findAction == null) {
            findAction = new EcosafeBaseAction("find") {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    showFindPanel();
                }
            };
        }

        return findAction;
    }

    protected void showFindPanel() {

        // The first call builds the search bar and docks it under the table. The revalidate is
        // needed because a child is added to a panel that is already shown. Later calls only make
        // it visible again and give it focus.
        if (findPanel == null) {
            // Uses nuTable and nuPanel directly, so the organisations tab must already be built.
            findPanel = new FindPanel(nuTable);
            findPanel.setIncremental(true);
            nuPanel.add(findPanel, BorderLayout.SOUTH);
            nuPanel.revalidate();
        }

        findPanel.setVisible(true);
        findPanel.requestFocus();
    }

    /**
     * Rows are the items of the enclosing panel's nuList, in the sorted order the base model
     * gives.
     */
    private class NuTableModel extends AbstractSortedModel<INatureUser> {

        private static final long serialVersionUID = 1L;

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {

            // Column 0 is the organisation id, and any other index returns the name.
            if (columnIndex == 0)
                return (getList().get(rowIndex)).getId();

            return (getList().get(rowIndex)).getName();
        }

        @Override
        public List<INatureUser> getList() {
            return nuList;
        }

        public String getColumnName(int column) {

            if (column == 0)
                return "Код";

            return "Наименование организации";
        }
    }

}
