/*
 * Shows the pollutant rows of one payment as a read-only Swing table model with 15 columns.
 * setCurrentPayment supplies the rows through getList, and setPollNorms supplies the map that
 * fills the norm column and feeds recalculation. getValueAt picks a getter for each column and
 * turns zero or negative amounts into null, which leaves the cell blank. For rows that are not
 * annual totals, the payment's isMeasure flag decides whether the limit and sum values appear in
 * the measured columns or in the unmeasured ones. setValueAt writes only the actual emission, then
 * recalculates the row and marks the payment as changed.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.flambeau.FlambeauPayment;
import weldalin.ecosafe.flambeau.FlambeauPaymentPollutant;

import and.swing.AbstractSortedModel;

import java.awt.Color;
import java.util.List;
import java.util.Map;

/**
 * Модель таблицы Загрязняющих веществ
 */
public class PollTableModel extends AbstractSortedModel<PaymentPollutant> {

    private static final long serialVersionUID = 1L;

    
    /**
     * Column indices shared by the switch cases and by the width, name and hint arrays.
     * COLUMNS_POLL_COUNT is 15, so each array needs exactly 15 entries in this order.
     */
    public static final int COLUMN_POLL_CODE = 0;
    public static final int COLUMN_POLL_NORM_NUM = 1;
    public static final int COLUMN_POLL_NAME = 2;
    public static final int COLUMN_POLL_FACT = 3;
    public static final int COLUMN_POLL_PDV = 4;
    public static final int COLUMN_POLL_OVER = 5;
    public static final int COLUMN_POLL_PDV_NM = 6;
    public static final int COLUMN_POLL_OVER_NM = 7;
    public static final int COLUMN_POLL_NORMPDV = 8;
    public static final int COLUMN_POLL_KF = 9;
    public static final int COLUMN_POLL_SUM_PDV = 10;
    public static final int COLUMN_POLL_SUM_OVER = 11;
    public static final int COLUMN_POLL_SUM_PDV_NM = 12;
    public static final int COLUMN_POLL_SUM_OVER_NM = 13;
    public static final int COLUMN_POLL_SUM = 14;
    public static final int COLUMNS_POLL_COUNT = 15;
    
    /**
     * One width per column, indexed by the column constants above.
     */
    public static final int[] COLUMN_POLLS_WIDTHS =
    { 
        60,   // Код ЗВ
        60,   // Номер
        150,  // Наименование 
        100,    // Фактический выброс (т)
        100,    // В пределах ПДВ, при наличии средств измерения
        100,    // Сверхлимитные, при наличии средств измерения
        100,    // В пределах ПДВ, без средств измерения
        100,    // Сверхлимитные, без средств измерения
        100,    // норматив (руб./т)
        80,    // Коэф. индексации
        100 ,   // Сумма в пределах ПДВ, при наличии средств измерения
        100 ,   // Сумма сверхлимитная, при наличии средств измерения
        100 ,   // Сумма в пределах ПДВ, без средств измерения
        100 ,   // Сумма сверхлимитная, без средств измерения
        100     // Сумма платы всего
    };
    
    public final Color moneyColor = new Color(0xC0, 0xDC, 0xC0);
    public final Color grayColor = new Color(0xEC, 0xE9, 0xD8);
    
    /**
     * getColumnName indexes this array directly, so a column index outside 0..14 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] COLUMN_POLLS_NAMES = {
        "Код ЗВ", 
        "Номер",
        "Наименование",
        // расчетные колонки
        "Факт. выброс",
        "В пр. ПДВ, нал. ср. изм.",
        "Сверх. лим, нал. ср. изм.",
        "В пр. ПДВ, нет ср. изм.",
        "Сверх. лим, нет ср. изм.",
        "Норматив",
        "Коэф. инд.",
        // суммы платежей
        "В пр. ПДВ, нал. ср. изм.",
        "Сверх. лим, нал. ср. изм.",
        "В пр. ПДВ, нет ср. изм.",
        "Сверх. лим, нет ср. изм.",
        "Сумма"
    };

    
    /**
     * Longer descriptions of the columns, in the same order as the names.
     */
    public static final String[] COLUMN_POLLS_HITS = { 
        "Код загрязняющего вещества",  // Код ЗВ
        "Номер из справочника нормативов",  // Номер
        "Наименование источника выброса",  // Наименование 
        "Фактический выброс загрязняющего вещества, т",    // Фактический выброс
        "Выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при наличии средств измерения)",    // В пределах ПДВ, при наличии средств измерения
        "Выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при наличии средств измерения)",    // Сверхлимитные, при наличии средств измерения
        "Выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при отсутств. средств измерения)",    // В пределах ПДВ, без средств измерения
        "Выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при отсутств. средств измерения)",    // Сверхлимитные, без средств измерения
        "Норматив платы за выбросы, руб/т",    // норматив (руб./т)
        "Коэффициент индексации",    // Коэф. индексации
        "Сумма платы за выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при наличии средств измерения)",    // В пределах ПДВ, при наличии средств измерения
        "Сумма платы за выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при наличии средств измерения)",    // Сверхлимитные, при наличии средств измерения
        "Сумма платы за выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при отсутств. средств измерения)",    // В пределах ПДВ, без средств измерения
        "Сумма платы за выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при отсутств. средств измерения)",    // Сверхлимитные, без средств измерения
        "Сумма платы всего, руб.",// Итог платы по загрязняющим веществам
    };

    
    /**
     * Source of the rows and of the isMeasure flag; while it is null, getList returns null.
     */
    private FlambeauPayment currentPayment;
    /**
     * Keyed by pollutant code and norm number. When it is null the norm column stays blank, but
     * setValueAt still calls get on it, so it must be set before any edit.
     */
    private Map<NormPollKey, PaymentNormPollutant> pollNorms;
    
    
//------------------------------------------------------------------------------
    
    @Override
    public int getColumnCount() {
        return COLUMNS_POLL_COUNT;
    }
    
    public void setPollNorms(Map<NormPollKey, PaymentNormPollutant> pollNorms) {
        this.pollNorms = pollNorms;
    }
    
    public void setCurrentPayment(FlambeauPayment payment) {
        this.currentPayment = payment;
    }
    
    @Override
    public List<PaymentPollutant> getList() {
        // Rows come straight from the payment's own list, so changes to that list show up in the
        // table without copying.
        return (currentPayment != null) ? currentPayment.getPollutants() : null;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Assumes a payment is set and every row is a FlambeauPaymentPollutant; otherwise getList
        // returns null or the cast fails.
        FlambeauPaymentPollutant poll = (FlambeauPaymentPollutant) getList().get(rowIndex);
        if (poll != null) {
            switch (columnIndex) {
                case COLUMN_POLL_CODE:
                    return poll.getCode();
                case COLUMN_POLL_NORM_NUM: {
                    // A norm number of 0 or less means there is none, so the cell stays blank.
                    return (poll.getNumber() > 0) ? poll.getNumber() : null;
                }
                case COLUMN_POLL_NAME:
                    return poll.getNameAny();
                case COLUMN_POLL_FACT: {
                    return (poll.getEmissionFact() > 0) ? poll.getEmissionFact() : null;
                }
                // Example for a non-annual row with emission PDV 2.5: if isMeasure is true this
                // column shows 2.5 and COLUMN_POLL_PDV_NM is blank; if false, the reverse. Annual
                // rows show each of the four limit columns from its own getter.
                case COLUMN_POLL_PDV: {
                    // разный лимит выводится для разных вкладок
                    if (poll.isSumYear()) {
                        return (poll.getEmissionPdv() > 0) ? poll.getEmissionPdv() : null;
                    } else {
                        return (currentPayment.isMeasure() && poll.getEmissionPdv() > 0) ? poll.getEmissionPdv() : null;
                    }
                }
                case COLUMN_POLL_OVER: {
                    // разный лимит выводится для разных вкладок
                    if (poll.isSumYear()) {
                        return (poll.getEmissionOverLim() > 0) ? poll.getEmissionOverLim() : null;
                    } else {
                        return (currentPayment.isMeasure() && poll.getEmissionOverLim() > 0) ? poll.getEmissionOverLim() : null;
                    }
                }
                case COLUMN_POLL_PDV_NM: {
                    // разный лимит выводится для разных вкладок
                    if (poll.isSumYear()) {
                        return (poll.getEmissionPdvNM() > 0) ? poll.getEmissionPdvNM() : null;
                    } else {
                        // For non-annual rows this reads the same getEmissionPdv value as the
                        // measured column; only the isMeasure flag decides which of the two
                        // columns shows it.
                        return (!currentPayment.isMeasure() && poll.getEmissionPdv() > 0) ? poll.getEmissionPdv() : null;
                    }
                }
                case COLUMN_POLL_OVER_NM:{
                    // разный лимит выводится для разных вкладок
                    if (poll.isSumYear()) {
                        return (poll.getEmissionOverNM() > 0) ? poll.getEmissionOverNM() : null;
                    } else {
                        return (!currentPayment.isMeasure() && poll.getEmissionOverLim() > 0) ? poll.getEmissionOverLim() : null;
                    }
                }
                case COLUMN_POLL_NORMPDV: {
                    if (pollNorms != null) {
                        // A fresh key is built from the row's code and number for each lookup. A
                        // pair missing from the map gives a blank cell.
                        PaymentNormPollutant norm = pollNorms.get(new NormPollKey(poll.getCode(), poll.getNumber()));
                        return norm != null ? norm.getPdv() : null;
                    } else return null;
                }
                case COLUMN_POLL_KF:{
                    return poll.getIndexKf();
                }
                // The four sum columns split between measured and unmeasured cells the same way as
                // the emission columns.
                case COLUMN_POLL_SUM_PDV:{
                    // разный лимит выводится для разных вкладок
                    if (poll.isSumYear()) {
                        return (poll.getSumPdv() > 0) ? poll.getSumPdv() : null;
                    } else {
                        return (currentPayment.isMeasure() && poll.getSumPdv() > 0) ? poll.getSumPdv() : null;
                    }
                }
                case COLUMN_POLL_SUM_OVER:{
                    // разный лимит выводится для разных вкладок
                    if (poll.isSumYear()) {
                        return (poll.getSumOverLim() > 0) ? poll.getSumOverLim() : null;
                    } else {
                        return (currentPayment.isMeasure() && poll.getSumOverLim() > 0) ? poll.getSumOverLim() : null;
                    }
                }
                case COLUMN_POLL_SUM_PDV_NM:{
                    // разный лимит выводится для разных вкладок
                    if (poll.isSumYear()) {
                        return (poll.getSumPdvNM() > 0) ? poll.getSumPdvNM() : null;
                    } else {
                        return (!currentPayment.isMeasure() && poll.getSumPdv() > 0) ? poll.getSumPdv() : null;
                    }
                }
                case COLUMN_POLL_SUM_OVER_NM:{
                    // разный лимит выводится для разных вкладок
                    if (poll.isSumYear()) {
                        return (poll.getSumOverNM() > 0) ? poll.getSumOverNM() : null;
                    } else {
                        return (!currentPayment.isMeasure() && poll.getSumOverLim() > 0) ? poll.getSumOverLim() : null;
                    }
                }
                case COLUMN_POLL_SUM:{
                    // The total is returned as is, so unlike the other amounts a zero total is
                    // still shown.
                    return poll.getSumAll();
                }
            }
        }
        // Reached for a null row or a column index outside the switch.
        return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // JTable uses the column class to choose the cell renderer and comparator; every column
        // after the name is declared Double.
        switch (columnIndex) {
            case COLUMN_POLL_CODE:
            case COLUMN_POLL_NORM_NUM:
                return Integer.class;
            case COLUMN_POLL_NAME:
                return String.class;
            default:
                return Double.class;
        }
    }
    
    @Override
    public String getColumnName(int column) {
        return COLUMN_POLLS_NAMES[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // данные не редактируем
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Requires currentPayment and pollNorms to be set, since both are dereferenced below.
        PaymentPollutant poll = getList().get(rowIndex);
        // Only the fact column is written. A call for any other column skips the write but still
        // recalculates the row and marks the payment as changed.
        switch (columnIndex) {
            case COLUMN_POLL_FACT:
                // A null value is stored as 0, and a value that is not a Double fails the cast.
                poll.setEmissionFact((aValue != null) ? (Double) aValue : 0);
        }
        // производим пересчет всех данных зависимых от Объема выброса
        poll.recalc(pollNorms.get(new NormPollKey(poll.getCode(), poll.getNumber())), currentPayment.getFactor().getFes());
        // Runs after recalc so that the stored payment is flagged with its recalculated values.
        currentPayment.setDirty();
    }

}
