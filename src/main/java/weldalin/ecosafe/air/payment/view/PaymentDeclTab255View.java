/*
 * Builds the emissions tab of a payment declaration as a sortable table of pollutant records. The
 * view creates a Poll255TableModel and a JSortedTable on first request. It then wires in tooltips,
 * widths, actions, a selection listener and combo-box editors for three coefficient columns. The
 * model maps each visible column position to a fixed data index through DATA_INDEXES. Headers,
 * tooltips, colours, editability and values are all looked up by that data index, and reads and
 * writes are passed to the superclass with the data index rather than the view position.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.ColorConst;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentPollutant;

import and.swing.JSortedTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Вкладка выбросов декларации
 */
public class PaymentDeclTab255View extends PaymentDeclTabView {

    private static final long serialVersionUID = 1L;

    /**
     * Only passes the owning panel and main-tab flag up; the model and table are built later, on
     * first request.
     */
    public PaymentDeclTab255View(TaskPanel parentPanel, boolean mainTab) {
        super(parentPanel, mainTab);
    }

    /**
     * Stays null until getPollModel is first called, after which the same model instance is
     * returned every time.
     */
    private Poll255TableModel pollModel = null;

    /**
     * Lazily creates the model, so getPollTable and any superclass code calling this method share
     * one Poll255TableModel.
     */
    @Override
    protected PollTableModel getPollModel() {
        if (pollModel == null) {
            pollModel = new Poll255TableModel();
        }
        return pollModel;
    }

    /**
     * Builds the table once and caches it in pollTable, so listeners, actions and editors are
     * attached only on the first call.
     */
    @Override
    public JTable getPollTable() {
        if (pollTable == null) {
            pollTable = new JSortedTable(getPollModel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                    // Lets the model pick each cell's background, passing the edited-cell colour
                    // and the table's selection colour as the two candidates.
                    Component com = super.prepareRenderer(renderer, rowIndex, vColIndex);

                    int selRow = getSelectedRow();
                    int selCol = getSelectedColumn();

                    // A cell counts as selected if it is the lead cell or if isCellSelected
                    // reports it; with column selection allowed, that needs both its row and its
                    // column selected.
                    boolean selected = (rowIndex == selRow && vColIndex == selCol) || isCellSelected(rowIndex, vColIndex);
                    com.setBackground(((Poll255TableModel) getModel()).getBColor(rowIndex, vColIndex, selected, getSelectedEditedColor(), getSelectionBackground()));

                    return com;
                }
            };

            // Both arrays are in view-column order; getColumnHits already maps each position to
            // its data index.
            pollTable.setColumnToolTips(getPollModel().getColumnHits());
            pollTable.setColumnWidths(getPollModel().getColumnWidths());
            pollTable.setColumnSelectionAllowed(true);
            pollTable.addAction(getAddAction());
            pollTable.addAction(getDelAction());
            pollTable.addAction(getSelectAction());
            // Every selection change asks the parent form to refresh its data fields, but only
            // when that form is a PaymentTaskPanel.
            pollTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    if (getParentForm() instanceof PaymentTaskPanel) {
                        ((PaymentTaskPanel) getParentForm()).updateDataFields();
                    }
                }
            });
            // columnIndex turns the data index into a view position, for KEC 1 gives position 15;
            // this editor offers only 1.0 and 2.0.
            TableColumn koeffColumn = pollTable.getColumnModel().getColumn(((Poll255TableModel) getPollModel()).columnIndex(Poll255TableModel.COLUMN_POLL_KEC));
            JComboBox<Double> koeffComboBox = new JComboBox<>();
            koeffComboBox.addItem(1d);
            koeffComboBox.addItem(2d);
            koeffColumn.setCellEditor(new DefaultCellEditor(koeffComboBox));

            // KND (data index 14) sits at view position 9; its editor offers 1.0 and 0.0, but
            // getValueAt always reports 1 for this column, and writes to it go to the superclass
            // setValueAt.
            TableColumn knColumn = pollTable.getColumnModel().getColumn(((Poll255TableModel) getPollModel()).columnIndex(Poll255TableModel.COLUMN_POLL_KND));
            JComboBox<Double> knComboBox = new JComboBox<>();
            knComboBox.addItem(1d);
            knComboBox.addItem(0d);
            knColumn.setCellEditor(new DefaultCellEditor(knComboBox));

            // KPR (data index 16) sits at view position 13; the items are Integers, which matches
            // the Integer cast in setValueAt, where the value is only stored for
            // PaymentNuSrcPollutantDetails rows.
            TableColumn kprColumn = pollTable.getColumnModel().getColumn(((Poll255TableModel) getPollModel()).columnIndex(Poll255TableModel.COLUMN_POLL_KPR));
            JComboBox<Integer> kprComboBox = new JComboBox<>();
            kprComboBox.addItem(100);
            kprComboBox.addItem(25);
            kprColumn.setCellEditor(new DefaultCellEditor(kprComboBox));
        }
        return pollTable;
    }

    /**
     * Model whose COLUMN_POLL_* constants are data indexes; the visible order is given by
     * DATA_INDEXES, so every override first converts the view column with getDataIndex.
     */
    protected class Poll255TableModel extends PollDeclTableModel {

        private static final long serialVersionUID = 1L;

        /**
         * Номер источника
         */
        public static final int COLUMN_POLL_SRCNUM = 0;
        /**
         * Коэффициент экологической ситуации
         */
        public static final int COLUMN_POLL_KEC = 1;
        /**
         * Код загрязняющего вещества
         */
        public static final int COLUMN_POLL_CODE = 2;
        /**
         * Номер по справочнику нормативов
         */
        public static final int COLUMN_POLL_NORM_NUM = 3;
        /**
         * Предельно допустимый выброс
         */
        public static final int COLUMN_POLL_PDV = 4;
        /**
         * Временно согласованый выброс
         */
        public static final int COLUMN_POLL_VSV = 5;
        /**
         * Разность между временно согласованным и предельно допустимым выбросом
         */
        public static final int COLUMN_POLL_DVSV = 6;
        /**
         * Фактический выброс
         */
        public static final int COLUMN_POLL_FACT = 7;
        /**
         * Выброс,на который предоставляются льготы
         */
        public static final int COLUMN_POLL_LGOT = 8;
        /**
         * Норматив платы за выбросы в пределах допустимых выбросов
         */
        public static final int COLUMN_POLL_NORMPDV = 9;
        /**
         * Норматив платы за выбросы во временно согласованных выбросах
         */
        public static final int COLUMN_POLL_NORMVSV = 10;
        /**
         * Норматив платы за выбросы сверх разрешаемых выбросов
         */
        public static final int COLUMN_POLL_NORMOVER = 11;
        /**
         * Коэффициент индексации
         */
        public static final int COLUMN_POLL_KF = 12;
        /**
         * Класс опасности
         */
        public static final int COLUMN_POLL_KOP = 13;
        /**
         * Коэффициент к ставкам платы за выброс в пределах нормативов допустимых выбросов
         */
        public static final int COLUMN_POLL_KND = 14;
        /**
         * Коэффициент к ставкам платы за выброс в пределах временно разрешенных выбросов
         */
        public static final int COLUMN_POLL_KVR = 15;
        /**
         * Коэфициенты платы за выбросы превышающие разрешённые в ПДВ и ВСВ.
         */
        public static final int COLUMN_POLL_KPR = 16;

        // Порядок колонок таблицы: индекс колонки -> индекс данных
        private final int[][] DATA_INDEXES = {
            new int[]{
                COLUMN_POLL_SRCNUM,
                COLUMN_POLL_CODE,
                COLUMN_POLL_KOP,
                COLUMN_POLL_NORM_NUM,
                COLUMN_POLL_PDV,
                COLUMN_POLL_VSV,
                COLUMN_POLL_DVSV,
                COLUMN_POLL_FACT,
                COLUMN_POLL_LGOT,
                COLUMN_POLL_KND,
                COLUMN_POLL_NORMPDV,
                COLUMN_POLL_KVR,
                COLUMN_POLL_NORMVSV,
                COLUMN_POLL_KPR,
                COLUMN_POLL_NORMOVER,
                COLUMN_POLL_KEC,
                COLUMN_POLL_KF
            },
        };

        private final String[] COLUMN_POLLS_NAMES = new String[]{
            "№ ист.",
            "Кот",
            "Коп",
            "Код ЗВ",
            "Номер",
            "ПДВ,НДВ,ТН",
            "ВСВ,ВРВ",
            "В пределах лимита",
            "Факт. выброс",
            "Льготный выброс",
            "Норматив за НДВ,ТН",
            "Норматив за ВРВ",
            "Сверхлимит",
            "Коэф. инд."
        };

        /**
         * Has seventeen entries, one per view column in DATA_INDEXES order; for example, 55 goes
         * to position 9, the KND column.
         */
        public final int[] COLUMN_POLLS_WIDTHS = {50, 50, 50, 50, -1, -1, -1, -1, -1, 55, -1, 50, -1, 50, -1, 50, 50};

        /**
         * Has fourteen tooltip texts; several rows of COLUMN_POLLS_S_NAMES reuse them by position,
         * for example the row for the pollutant code takes entry 3.
         */
        private final String[] COLUMN_POLLS_HITS = {
            "Номер источника выброса",
            "Коэффициент экологической ситуации",
            "Класс опасности",
            "Код загрязняющего вещества",
            "Номер из справочника нормативов",
            "<html>Предельно допустимый выброс загрязняющего вещества,<br>"
            + " норматив допустимого выброса,<br>"
            + " технологичекий норматив, т</html>",
            "Временно разрешенный выброс загрязняющего вещества, т",
            "Разность между временно согласованным и предельно допустимым выбросом загрязняющего вещества, т",
            "Фактический выброс загрязняющего вещества, т",
            "Выброс на который предоставляются льготы, т",
            "Норматив платы за выбросы в пределах предельно допустимого выброса, руб/т",
            "Норматив платы за выбросы в пределах временно согласованного выброса, руб/т",
            "Норматив платы за выбросы сверх лимита, руб/т",
            "Коэффициент индексации"
        };

        /**
         * Rows are indexed by data index, not view position, and must follow constants 0 to 16;
         * for example, row 14 is the KND header. Each row holds a header fragment and a tooltip,
         * which are later wrapped in html tags so that br, sub and nbsp render.
         */
        private final String[][] COLUMN_POLLS_S_NAMES = new String[][]{
            new String[]{"&nbsp;<br>"
                + "№ ист.<br>"
                + "&nbsp;", COLUMN_POLLS_HITS[0]},
            new String[]{"К<sub>от</sub>", COLUMN_POLLS_HITS[1]},
            new String[]{"Код ЗВ", COLUMN_POLLS_HITS[3]},
            new String[]{"Номер", COLUMN_POLLS_HITS[4]},
            new String[]{"ПДВ,НДВ,ТН", "Предельно допустимый выброс загрязняющего вещества,<br>"
                + " норматив допустимого выброса,<br>"
                + " технологичекий норматив, т"},
            new String[]{"ВСВ,ВРВ", "Временно согласованный, временно разрешенный выброс загрязняющего вещества, т"},
            new String[]{"В пределах<br>лимита", COLUMN_POLLS_HITS[7]},
            new String[]{"Факт. выброс", COLUMN_POLLS_HITS[8]},
            new String[]{"Льготный выброс", COLUMN_POLLS_HITS[9]},
            new String[]{"Норматив за<br>ПДВ, НДВ,ТН", "Норматив платы за выбросы в пределах норматива допустимого выброса, руб/т"},
            new String[]{"Норматив за<br>ВСВ, ВРВ", "Норматив платы за выбросы в пределах временно разрешенного выброса, руб/т"},
            new String[]{"Сверхлимит", COLUMN_POLLS_HITS[12]},
            new String[]{"К<sub>инд</sub>", COLUMN_POLLS_HITS[13]},
            new String[]{"К<sub>оп</sub>", COLUMN_POLLS_HITS[2]},
            new String[]{"K<sub>нд</sub>/K<sub>ндт</sub>", "Коэффициент к ставкам платы за выброс в пределах нормативов допустимых выбросов<br>"
                + "/в пределах технологических нормативов "},
            new String[]{"K<sub>вр</sub>", "Коэффициент к ставкам платы за выброс в пределах временно разрешенных выбросов"},
            new String[]{"K<sub>cр</sub>/K<sub>пр</sub>", "Коэффициент к ставкам платы за выброс превышающий допустимый и(или) временно разрешенный"},};

        /**
         * Selects the row of DATA_INDEXES; only row 0 exists, so any other value would make every
         * lookup throw.
         */
        private int docType = 0;

        /**
         * Does a linear search of the current mapping and returns the view position, or -1 when
         * the data index is absent; for example, KPR (16) gives 13.
         */
        public int columnIndex(int dataIndex) {
            for (int i = 0; i < DATA_INDEXES[docType].length; i++) {
                if (DATA_INDEXES[docType][i] == dataIndex) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * A position at or beyond the column count falls back to data index 0, the source number.
         */
        public int getDataIndex(int columnIndex) {
            if (columnIndex < DATA_INDEXES[docType].length) {
                return DATA_INDEXES[docType][columnIndex];
            }
            return 0;
        }

        @Override
        public int getColumnCount() {
            return DATA_INDEXES[docType].length;
        }

        @Override
        public String getColumnName(int index) {
            String name = COLUMN_POLLS_S_NAMES[getDataIndex(index)][0];
            return String.format("<html>%s</html>", name);
        }

        @Override
        public int[] getColumnWidths() {
            return COLUMN_POLLS_WIDTHS;
        }

        @Override
        public String[] getColumnHits() {
            String[] hits = new String[getColumnCount()];
            for (int i = 0; i < getColumnCount(); i++) {
                int index = getDataIndex(i);
                hits[i] = COLUMN_POLLS_S_NAMES[index][1];
                hits[i] = String.format("<html>%s</html>", hits[i]);
            }
            return hits;
        }

        protected Poll255TableModel() {
            super();
        }

        /**
         * Picks the background by data index: ec or sc is used when selected, and otherwise the
         * base background, the money colour or the gray colour.
         */
        public Color getBColor(int rowIndex, int vColIndex, boolean selected, Color ec, Color sc) {
            int columnIndex = getDataIndex(vColIndex);
            switch (columnIndex) {
                case COLUMN_POLL_NORMPDV:
                case COLUMN_POLL_NORMVSV:
                case COLUMN_POLL_NORMOVER:
                    // The row index is used directly against getList, so a row without a record
                    // falls back to the plain background.
                    PaymentPollutant p = getList().get(rowIndex);
                    if (p != null) {
                        // Rate columns are highlighted with the money colour only when the record
                        // has a norm pollutant with a non-zero pdv.
                        return selected ? ec : (p.getNormPollutant() != null && p.getNormPollutant().getPdv() != 0 ? ColorConst.moneyColor : getBackground());
                    } else {
                        // A missing record gives the plain background even for a selected cell.
                        return getBackground();
                    }
                case COLUMN_POLL_SRCNUM:
                case COLUMN_POLL_PDV:
                case COLUMN_POLL_VSV:
                case COLUMN_POLL_FACT:
                case COLUMN_POLL_LGOT:
                    // Input-like columns (source number, PDV, VSV, fact, benefit) use the table's
                    // selection colour rather than the edited colour.
                    return selected ? sc : getBackground();
            }
            // The remaining nine columns (code, norm number, DVSV, KEC, KF, KOP, KND, KVR, KPR)
            // are gray unless selected.
            return selected ? ec : grayColor;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            int index = getDataIndex(columnIndex);
            // The permission check runs first: when a payment exists without a permission, PDV,
            // DVSV and VSV stay read-only even if the tab is editable.
            if (getPayment() != null && getPayment().getPermission() == null && (index == COLUMN_POLL_PDV || index == COLUMN_POLL_DVSV || index == COLUMN_POLL_VSV)) {
                return false;
            }
            // Only these seven data indexes can ever be edited, so DVSV, KVR and the rate columns
            // never are.
            if (isEditable() && (index == COLUMN_POLL_SRCNUM || index == COLUMN_POLL_KEC || index == COLUMN_POLL_KND || index == COLUMN_POLL_KPR || index == COLUMN_POLL_PDV || index == COLUMN_POLL_VSV || index == COLUMN_POLL_FACT)) {
                return true;
            }
            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Values the model derives itself are handled here; everything else, including every
            // column of a null row, goes to the superclass.
            int index = getDataIndex(columnIndex);
            PaymentPollutant rec = getList().get(rowIndex);
            if (rec != null) {
                switch (index) {
                    case COLUMN_POLL_NORMPDV:
                        return rec.getNormPdv();
                    case COLUMN_POLL_NORMVSV:
                        return rec.getNormVsv();
                    case COLUMN_POLL_NORMOVER:
                        return rec.getNormOver();
                    case COLUMN_POLL_KOP:
                        return rec.getDangerClass();
                    case COLUMN_POLL_KND:
                        // Always returns Integer 1, whatever the record holds.
                        return 1;
                    case COLUMN_POLL_KVR:
                        if (rec instanceof PaymentNuSrcPollutantDetails) {
                            return ((PaymentNuSrcPollutantDetails) rec).getKvr();
                        }
                        // Details records carry their own KVR; other records take it from the norm
                        // pollutant, or 25 without one.
                        return rec.getNormPollutant() != null ? rec.getNormPollutant().getKVsv() : 25;
                    case COLUMN_POLL_KPR:
                        if (rec instanceof PaymentNuSrcPollutantDetails) {
                            return ((PaymentNuSrcPollutantDetails) rec).getKpr();
                        }
                        // The same fallback chain as KVR, ending at 100 when the record has no
                        // norm pollutant.
                        return rec.getNormPollutant() != null ? rec.getNormPollutant().getKOver() : 100;
                }
            }
            // Passes the data index, not the view column, so the superclass reads columns in
            // data-index order.
            return super.getValueAt(rowIndex, index);
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            // A null row is ignored entirely; KVR and KPR are stored only on
            // PaymentNuSrcPollutantDetails rows and are silently dropped for others.
            int index = getDataIndex(columnIndex);
            PaymentPollutant rec = getList().get(rowIndex);
            PaymentNuSrcPollutantDetails n = null;
            if (rec != null) {
                if (rec instanceof PaymentNuSrcPollutantDetails) {
                    n = (PaymentNuSrcPollutantDetails) rec;
                }
                switch (index) {
                    case COLUMN_POLL_KVR:
                        if (n != null) {
                            // The value must be an Integer or the cast throws; KVR is never
                            // editable through isCellEditable, so only code can reach this branch.
                            n.setKvr((Integer) value);
                            updateCalc(rec);
                        }
                        break;
                    case COLUMN_POLL_KPR:
                        if (n != null) {
                            n.setKpr((Integer) value);
                            // updateCalc runs only after a value was actually stored, so the
                            // record is recalculated with the new coefficient.
                            updateCalc(rec);
                        }
                        break;
                    default:
                        // All other columns, including KEC and KND, are written by the superclass
                        // using the data index.
                        super.setValueAt(value, rowIndex, index);
                        break;
                }
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Source number, pollutant code, norm number and danger class are reported as Integer;
            // every other column, including KPR, is reported as Double.
            int index = getDataIndex(columnIndex);
            switch (index) {
                case COLUMN_POLL_SRCNUM:
                case COLUMN_POLL_CODE:
                case COLUMN_POLL_NORM_NUM:
                case COLUMN_POLL_KOP:
                    return Integer.class;
            }
            return Double.class;
        }

    }
}
