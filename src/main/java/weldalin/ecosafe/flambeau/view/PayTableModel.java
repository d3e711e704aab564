/*
 * Swing table model that lists the pollutant payment lines of one Payment, one row per pollutant.
 * Rows come from the payment set through setCurrentPayment, so that call must come before the
 * table reads any cell. The column set is fixed at 15: getValueAt maps each column index to one
 * getter on the row's pollutant, getColumnClass gives the cell type, and getColumnName takes the
 * header from COLUMN_PAYS_NAMES. Most numeric cells return null instead of zero or negative
 * values, so the table shows them as blank.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;

import and.swing.AbstractSortedModel;
import and.util.SortedList;

import java.awt.Color;
import java.util.List;

public class PayTableModel extends AbstractSortedModel<PaymentPollutant> {

    /**
     * Column indices; each value is the position of that column's header in COLUMN_PAYS_NAMES and
     * is also the case label used in getValueAt and getColumnClass.
     */
    private static final int COLUMN_PAY_SRCNUM    = 0;
    public static final int COLUMN_PAY_CODE      = 1;
    public static final int COLUMN_PAY_NORM_NUM   = 2;
    public static final int COLUMN_PAY_NORM_NAME = 3;
    public static final int COLUMN_PAY_PDV = 4;
    public static final int COLUMN_PAY_VSV = 5;
    public static final int COLUMN_PAY_FACT = 6;
    public static final int COLUMN_PAY_VPDV = 7;
    public static final int COLUMN_PAY_VVSV = 8;
    public static final int COLUMN_PAY_VOVER = 9;
    public static final int COLUMN_PAY_NORMPDV = 10;
    public static final int COLUMN_PAY_KF = 11;
    public static final int COLUMN_PAY_SUM_PDV = 12;
    public static final int COLUMN_PAY_SUM_OVER = 13;
    public static final int COLUMN_PAY_SUM = 14;

    /**
     * Fixed count returned by getColumnCount; it equals the number of header names, so every index
     * below it has a header.
     */
    public static final int COLUMNS_PAY_COUNT = 15;

    public final Color moneyColor = new Color(0xc0dcc0);
    public final Color grayColor = new Color(236, 233, 216);

    public static final int[]  COLUMN_PAYS_WIDTHS = {
        60, 60, 60,  250,      100,  100,  100,              100,    100,    100,                100,  80,           100,     100,       100, 100, 100
    };

    /**
     * Short header texts, indexed by the COLUMN_PAY_* constants and returned by getColumnName.
     */
    public static final String[] COLUMN_PAYS_NAMES = {
        "Источник", "Код ЗВ", "Номер", "Наименование", "ПДВ", "ВСВ", "Факт. выброс",
        "в пределах ПДВ", "в пределах лимита", "сверхлимита", "Норматив за ПДВ",
        "Коэф. инд.", "В пр. ПДВ ", "Сверх. лим", "Сумма"
    };

    public static final String[] COLUMN_PAYS_HITS = {
        "Номер источника выброса",
        "Код загрязняющего вещества",
        "Номер из справочника нормативов",
        "Наименование загрязняющего вещества",
        "Предельно допустимый выброс загрязняющего вещества, т",
        "Временно согласованный выброс загрязняющего вещества, т",
        "Фактический выброс загрязняющего вещества, т",
        "Выброс загрязняющего вещества в пределах ПДВ, т",
        "Выброс загрязняющего вещества в пределах лимита, т",
        "Выброс загрязняющего вещества сверх лимита, т",
        "Разность между временно согласованным и предельно допустимым выбросом загрязняющего вещества, т",
        "Выброс на который предоставляются льготы, т",
        "Норматив платы за выбросы в пределах предельно допустимого выброса, руб/т",
        "Коэффициент индексации",
        "Сумма платы за выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при наличии средств измерения)",
        "Сумма платы за выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при наличии средств измерения)",
        "Сумма платы всего, руб."
    };


    private static final long serialVersionUID = 1L;

    private List<PaymentPollutant> list = new SortedList<PaymentPollutant>();

    private int sourceNumber = 0;

    public int getColumnCount() {
        return COLUMNS_PAY_COUNT;
    }

    /**
     * Payment whose pollutants form the rows; it stays null until setCurrentPayment is called.
     */
    private Payment permissionPayment;

    public void setCurrentPayment(Payment payment) {
        this.permissionPayment = payment;
    }

    /**
     * Rows are the current payment's pollutant collection, cast to a list; with no payment set, it
     * returns null.
     */
    public List<PaymentPollutant> getList() {
        if( permissionPayment != null) {
            return (List<PaymentPollutant>) permissionPayment.getPollutants();
        }
        return null;
    }

    public void dataReset() {
        this.sourceNumber = -1;
    }

    /**
     * Fetches the row's pollutant and maps the column to one getter. Most numeric columns return
     * null when the value is zero or negative, so the cell stays blank: a PDV of 0.0 gives null,
     * while 1.5 gives 1.5. The total column returns its value even when it is zero.
     * setCurrentPayment must be called first, because getList returns null otherwise.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        PaymentPollutant poll = getList().get(rowIndex);
        if( poll != null) {
            switch (columnIndex) {
                case COLUMN_PAY_SRCNUM:
                    // The source number column requires every row to be a PaymentSrcPollutant; any
                    // other PaymentPollutant type throws ClassCastException here.
                    PaymentSrcPollutant psp = (PaymentSrcPollutant) poll;
                    return psp.getSourceNumber();
                case COLUMN_PAY_CODE:
                    return poll.getCode();
                case COLUMN_PAY_NORM_NUM:
                    return poll.getNumber() > 0? poll.getNumber(): null;
                case COLUMN_PAY_NORM_NAME:
                    return poll.getNameAny();
                case COLUMN_PAY_PDV:
                    return poll.getPdv() > 0? poll.getPdv(): null;
                case COLUMN_PAY_VSV:
                    return poll.getAllVsv() > 0? poll.getAllVsv(): null;
                case COLUMN_PAY_FACT:
                    return poll.getEmissionFact() > 0? poll.getEmissionFact(): null;
                case COLUMN_PAY_VPDV:
                    return poll.getEmissionPdv() > 0? poll.getEmissionPdv(): null;
                case COLUMN_PAY_VVSV:
                    return poll.getEmissionVsv()  > 0? poll.getEmissionVsv() : null;
                case COLUMN_PAY_VOVER:
                    return poll.getEmissionOverLim() > 0? poll.getEmissionOverLim(): null;
                case COLUMN_PAY_NORMPDV:
                    return poll.getNormPdv() > 0? poll.getNormPdv(): null;
                case COLUMN_PAY_KF:
                    return poll.getNormPdv() > 0? poll.getIndexKf(): null;
                case COLUMN_PAY_SUM_PDV:
                    return poll.getSumPdv() > 0? poll.getSumPdv(): null;
                case COLUMN_PAY_SUM_OVER:
                    return poll.getSumOverLim() > 0? poll.getSumOverLim(): null;
                case COLUMN_PAY_SUM:
                    return poll.getSumAll();
            }
        }
        return null;
    }

    /**
     * Source number, pollutant code and norm number are declared Integer and the name is String;
     * every other column, including any index outside 0..14, reports Double.
     */
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case COLUMN_PAY_SRCNUM:
            case COLUMN_PAY_CODE:
            case COLUMN_PAY_NORM_NUM:
                return Integer.class;
            case COLUMN_PAY_NORM_NAME:
                return String.class;
        }
        return Double.class;
    }

    /**
     * An index outside 0..14 throws ArrayIndexOutOfBoundsException.
     */
    public String getColumnName(int column) {
        return COLUMN_PAYS_NAMES[column];
    }

}
