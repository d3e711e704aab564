/*
 * Holds an id, a year, a value and a region code in package-visible fields that are set only by
 * the constructor and read through getters.
 */
package weldalin.gias;

public class YearInfo {
   int year;
   String val;
   String reg;
   long id;

    public YearInfo(long id, int year, String val, String reg) {
        this.id = id;
        this.year = year;
        this.val = val;
        this.reg = reg;
    }

    public int getYear() {
        return year;
    }

    public String getVal() {
        return val;
    }

    public long getId() {
        return id;
    }

    public String getReg() {
        return reg;
    }
}
