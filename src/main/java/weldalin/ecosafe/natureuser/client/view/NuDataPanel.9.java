package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.qualifiers.Ok29;
import weldalin.common.qualifiers.Okfs;
import weldalin.common.qualifiers.Okopf;
import weldalin.common.qualifiers.Okved;
import weldalin.common.view.Utils;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NuAttr;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.util.Utilities;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

public class NuDataPanel extends JPanel implements ActionListener {


    private class NuAttrListEditor extends ComboBoxCellEditor {

        private static final long serialVersionUID = 1L;


        protected NuAttrListEditor() {
            super(false);
        }


        @Override
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            if (attrList != null) {
                JComboBox comboBox = (JComboBox)getComponent();
                comboBox.removeAllItems();
                // attrList is keyed from 1 while table rows start at 0, so row 0 reads group 1;
                // every lookup here and in the model must add one.
                List<NuAttr> list = attrList.get(row + 1);
                if (list != null) {
                    // A leading null item lets the user clear the choice; setValueAt turns that
                    // null into id 0.
                    comboBox.addItem(null);
                    for (NuAttr attr: list) {
                        comboBox.addItem(attr);
                    }
                }
            }
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

    }


    private class AttrTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private static final int COLUMN_NAME = 0;
        private static final int COLUMN_COUNT = 1;


        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }


        @Override
        public int getRowCount() {
            // Row count comes from attrSize, not from attrList or attributes, so all three must be
            // kept in step.
            return attrSize;
        }


        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            List<NuAttr> attr = attrList.get(rowIndex + 1);
            if (attr != null) {
                // attributes holds one selected id per row, 0 meaning none; it must have at least
                // attrSize entries or this and setValueAt go out of bounds.
                int id = attributes[rowIndex];
                // Returns null when the stored id matches no entry in the group, so a stale or
                // zero id shows as an empty cell.
                return findNuAttr(attr, id);
            }
            return null;
        }


        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            // Only the id is kept, not the NuAttr object; getValueAt finds the object again by id
            // in the row's list.
            attributes[rowIndex] = value == null ? 0 : ((NuAttr)value).getId();
        }


        private NuAttr findNuAttr(List<NuAttr> attr, int id) {
            for (NuAttr nuAttr: attr) {
                if (id == nuAttr.getId()) {
                    return nuAttr;
                }
            }
            return null;
        }


        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return NuAttr.class;
        }


        @Override
        public String getColumnName(int column) {
            if (column == COLUMN_NAME) {
                return "Наименование атрибута";
            }
            return " ";
        }


        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return isEditable();
        }

    }


    private NatureUserController controller;
    private NatureUser natureUser;
    private TaskParams params;
    protected String ok29;
    protected String okved;
    private String okfs;
    private String okopf;
    private Map<Integer, List<NuAttr>> attrList;
    private int attrSize = 0;
    private JTextField numberReg867Field;
    private JTextField numberReg545Field;
    private JTextField numberReg553Field1, numberReg553Field2, numberReg553Field3, numberReg553Field4;
    private JTextField dateReg867Field;
    private JTextField dateReg545Field;
    private JTextField dateReg553Field;
    private TaskShell taskShell;
    private boolean canEditNumberReg = true;

    private JPanel mainPanel;
    private JPanel managamentPanel;

    private int[] attributes;


    private void showDll(String dll, int numFunc) throws WeldalinException {
        if (natureUser == null) {
            return;
        }

        // Assumes the panel is already inside a window; getWindowAncestor gives null otherwise and
        // the next line would throw.
        Window w = SwingUtilities.getWindowAncestor(this);
        boolean at = w.isAlwaysOnTop();
        // Always-on-top is turned off so the external task window can come in front; the finally
        // block restores the saved state even if the task fails.
        w.setAlwaysOnTop(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            TaskParams taskParams = getTaskShell().getTaskParams();
            // Keeps only region and year from the shell parameters, puts 0 in the third slot and
            // the current nature user id in the fourth.
            taskParams = new TaskParams(taskParams.getRegionCode(), taskParams.getYear(), 0, natureUser.getId());
            // "0" - editable, "1" - read only
            String params = isEditable() ? "0" : "1";
            getTaskShell().showDllTask(dll, taskParams, numFunc, params, false);
        } finally {
            setCursor(Cursor.getDefaultCursor());
            w.requestFocusInWindow();
            w.setVisible(true);
            w.setAlwaysOnTop(at);
        }
    }


    private void updateRegFields() throws DaoException {
        if (getController() == null) {
            return;
        }
        // Once loading fails, canEditNumberReg stays false and the fields are not reloaded until
        // setRegistrationEdit(true) is called.
        if (natureUser != null && canEditNumberReg) {
            try {
                // The result is read by position: 0, 2 and 4 to 7 are number strings, and 1, 3 and
                // 8 are dates shown as day.month.year, for example 05.03.2020.
                Object[] o = getController().getRegNumbers(natureUser.getId(), getTaskShell().getTaskParams().getRegionCode());
                numberReg867Field.setText(o[0] != null ? (String)o[0] : "");
                dateReg867Field.setText(o[1] != null ? String.format("%1$td.%1$tm.%1$tY", o[1]) : "");
                numberReg545Field.setText(o[2] != null ? (String)o[2] : "");
                dateReg545Field.setText(o[3] != null ? String.format("%1$td.%1$tm.%1$tY", o[3]) : "");
                numberReg553Field1.setText(o[4] != null ? (String)o[4] : "");
                numberReg553Field2.setText(o[5] != null ? (String)o[5] : "");
                numberReg553Field3.setText(o[6] != null ? (String)o[6] : "");
                numberReg553Field4.setText(o[7] != null ? (String)o[7] : "");
                dateReg553Field.setText(o[8] != null ? String.format("%1$td.%1$tm.%1$tY", o[8]) : "");
            } catch (DaoException e) {
                // registration numbers are unavailable, stop editing them
                canEditNumberReg = false;
                System.out.println(e);
            }
        }

        // Runs even without a user or after a load error, so the actions follow the current
        // canEditNumberReg.
        updateActions();
    }


    public void printNu(Window owner, boolean modal) {
        try {
            Collection<ReportDataSet> dataSetList = new ArrayList<>();
            URL url = getClass().getResource("/weldalin/template/nudata.jdbr");
            Map<Object, Object> vars = new HashMap<>();
            // Without a controller the report gets only the ds1 data set with no classifier
            // lookups.
            if (getController() != null) {
                // A code that gives 0 or less skips the classifier lookup, and the okfs data set
                // is then left out of the report.
                int code = Utilities.parseInt(getNatureUser().getOkfs());
                if (code > 0) {
                    // The code is narrowed to short; a value above 32767 would wrap.
                    Okfs okfs = getController().getOkfs((short)code);
                    if (okfs != null) {
                        dataSetList.add(new ObjectDataSet("okfs", okfs));
                    }
                }
                int code2 = Utilities.parseInt(getNatureUser().getOkopf());
                if (code2 > 0) {
                    Okopf okopf = getController().getOkopf(code2);
                    if (okopf != null) {
                        dataSetList.add(new ObjectDataSet("okopf", okopf));
                    }
                }
                Okved okved = getController().getOkved(getNatureUser().getOkved());
                if (okved != null) {
                    dataSetList.add(new ObjectDataSet("okved", okved));
                }
                Ok29 ok29 = getController().getOk29(getNatureUser().getOk29());
                if (ok29 != null) {
                    dataSetList.add(new ObjectDataSet("ok29", ok29));
                }
            }
            // ds1 is always added; it calls getNatureUser() just like the lookups above, so a
            // nature user must be set before printing.
            dataSetList.add(new ObjectDataSet("ds1", getNatureUser()));
            // modal selects showModalReport with the given owner; otherwise showReport is called
            // and owner is not passed.
            if (modal) {
                JDBReport.showModalReport(getTaskShell(), owner, url, dataSetList, vars, true);
            } else {
                JDBReport.showReport(getTaskShell(), url, dataSetList, vars, true);
            }
        } catch (LoadReportException e) {
            Utils.getErrorHandler().showError(e);
        }
    }


    public void setRegistrationEdit(boolean b) {
        canEditNumberReg = b;
    }


    public NatureUserController getController() {
        return controller;
    }


    public void setController(NatureUserController controller) {
        this.controller = controller;
    }


    public TaskShell getTaskShell() {
        return taskShell;
    }


    public void setTaskShell(TaskShell taskShell) {
        this.taskShell = taskShell;
    }


    /**
     * Tab positions: 1 main, 2 payment, 3 registration, 4 management, 5 regions, 6 attributes, 61
     * attributes with a group opened; other values change nothing.
     */
    public void setPos(int i) {
        switch (i) {
        case 1:
            getNuTabbedPane().setSelectedComponent(mainPanel);
            break;
        case 2:
            getNuTabbedPane().setSelectedComponent(getPaymentPanel());
            break;
        case 3:
            getNuTabbedPane().setSelectedComponent(getRegPanel());
            break;
        case 4:
            getNuTabbedPane().setSelectedComponent(managamentPanel);
            break;
        case 5:
            getNuTabbedPane().setSelectedComponent(getRegionsPanel());
            break;
        case 6:
            getNuTabbedPane().setSelectedComponent(getNuAttrPanel());
            break;
        case 61:
            // attribute tab with the object categories group opened
            getNuTabbedPane().setSelectedComponent(getNuAttrPanel());
            ((NuAttrPanel)getNuAttrPanel()).openGroup("Категории объектов ОНВ");
            break;
        }
    }
}
