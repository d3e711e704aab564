/*
 * Report row with a number, a title, a unit and five summed values: index 0 for the year and 1 to
 * 4 for the quarters.
 */
package weldalin.ecosafe.air.reports;

public class ReportLine {

    /**
     * индексы значений
     *
     */
    static final int YEAR = 0;
    static final int QUART1 = 1;
    static final int QUART2 = 2;
    static final int QUART3 = 3;
    static final int QUART4 = 4;

    /**
     * номер строки отчета
     */
    String number;

    /**
     * Наименование вещества или выбросов
     */
    String title;

    /**
     * единицы измерения
     */
    String ei;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * значения данных
     */
    Double[] values = new Double[5];

    /**
     * Leaves number null until setNumber is called.
     */
    ReportLine(String title, String ei) {
        this.title = title;
        this.ei = ei;
    }

    /**
     * Изначальная инициализация строки отчета
     */
    public ReportLine(String[] init) {
        this.number = init[0];
        this.title = init[1];
        this.ei = init[2];
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEi() {
        return ei;
    }

    public void setEi(String ei) {
        this.ei = ei;
    }

    public Double[] getValues() {
        return values;
    }

    public void setValues(Double[] values) {
        this.values = values;
    }

    /**
     * Indices outside 0 to 4 are ignored. The first value at an index is stored and later ones are
     * added to it, so adding 1.5 and then 2.0 at QUART1 gives 3.5.
     */
    public void addValue(int index, double val) {
        if (index < 0 || index >= 5)
            return;
        if (values[index] == null) {
            values[index] = val;
        } else {
            values[index] += val;
        }
    }

    @Override
    public String toString() {
        // The string form is the number, so it is null for lines built with the two-argument
        // constructor until setNumber is called.
        return this.number;
    }

}
