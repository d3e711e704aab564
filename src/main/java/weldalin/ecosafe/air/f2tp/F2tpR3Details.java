/*
 * Holds one row of section 3 of the form: a row code, two integer columns and two decimal columns.
 * createF2tpR3List builds the blank rows 301–303, and the setters turn null into zero. toXML and
 * fromXML write and read the row as one sec_3 element. toRosstatXML builds the export fragment and
 * leaves out columns that are not positive. Equality and hashing use only the row code, so a row
 * is identified by its position in the section.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.XMLSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class F2tpR3Details extends XMLSerializable implements Serializable, Cloneable {

    private static final String C4 = "c4";
    private static final String C3 = "c3";
    private static final String C2 = "c2";
    private static final String C1 = "c1";
    private static final String ROW_CODE = "rowCode";

    private static final long serialVersionUID = 1L;
    public static final String TAG = "sec_3";
    /**
     * Labels for rows 301, 302 and 303 in that order; getRowName indexes this array by rowCode
     * minus NUM_FIRST_ROW.
     */
    private static final String[] ROW_NAMES = new String[]{ "Всего", "предельно допустимого выброса (ПДВ)",
            "временно согласованного выброса (ВСВ)"};
    private int rowCode;
    private Integer c1;
    private Integer c2;
    private Double c3;
    private Double c4;

    public static final int NUM_FIRST_ROW = 301;

    /**
     * Returns a new list of rows 301 to 303 whose value columns stay null until a setter runs.
     */
    public static List<F2tpR3Details> createF2tpR3List() {
        List<F2tpR3Details> list = new ArrayList<F2tpR3Details>();
        for(int i = 0; i < 3; i++) {
            list.add(new F2tpR3Details(NUM_FIRST_ROW + i));
        }
        return list;
    }

    F2tpR3Details() {
    }

    protected F2tpR3Details(Integer rowCode) {
        if (rowCode != null) {
            this.rowCode = rowCode.intValue();
        }
    }

    /**
     * Long arguments are narrowed with intValue, so a value outside the int range wraps; nulls
     * become 0 or 0.0 through the setters.
     */
    public F2tpR3Details(Integer rowCode, Long c1, Long c2, Double c3, Double c4) {
        if (rowCode != null) {
            this.rowCode = rowCode.intValue();
        }
        setC1(c1 != null ? c1.intValue() : 0);
        setC2(c2 != null ? c2.intValue() : 0);
        setC3(c3);
        setC4(c4);
    }

    public F2tpR3Details(Integer rowCode, Integer c1, Integer c2, Double c3, Double c4) {
        if (rowCode != null) {
            this.rowCode = rowCode.intValue();
        }
        setC1(c1);
        setC2(c2);
        setC3(c3);
        setC4(c4);
    }

    public Integer getC1() {
        return c1;
    }

    /**
     * Null-safe read used by toRosstatXML; rows built by createF2tpR3List still hold null here.
     */
    public int getC1v() {
        return c1 == null ? 0 : c1.intValue();
    }

    /**
     * Null is stored as 0, so once this setter has run the getter never returns null.
     */
    public void setC1(Integer c1) {
        if (c1 == null) {
            this.c1 = Integer.valueOf(0);
        } else {
            this.c1 = c1;
        }
    }

    public Integer getC2() {
        return c2;
    }

    public int getC2v() {
        return c2 == null ? 0 : c2.intValue();
    }

    public void setC2(Integer c2) {
        if (c2 == null) {
            this.c2 = Integer.valueOf(0);
        } else {
            this.c2 = c2;
        }
    }

    public Double getC3() {
        return c3;
    }

    public double getC3v() {
        return c3 == null ? 0 : c3.doubleValue();
    }

    public void setC3(Double c3) {
        if (c3 == null) {
            this.c3 = Double.valueOf(0.0);
        } else {
            this.c3 = c3;
        }
    }

    public Double getC4() {
        return c4;
    }

    public double getC4v() {
        return c4 == null ? 0 : c4.doubleValue();
    }

    public void setC4(Double c4) {
        if (c4 == null) {
            this.c4 = Double.valueOf(0.0);
        } else {
            this.c4 = c4;
        }
    }

    public int getRowCode() {
        return rowCode;
    }

    public void setRowCode(int rowCode) {
        this.rowCode = rowCode;
    }

    /**
     * Valid only for row codes 301–303; 302 maps to index 1, and any other code throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getRowName() {
        return ROW_NAMES[rowCode - NUM_FIRST_ROW];
    }

    /**
     * Shallow copy through Object.clone; the Integer and Double fields are immutable, so setters
     * on the copy leave the original alone.
     */
    public F2tpR3Details clone() {
        try {
            return (F2tpR3Details)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses only rowCode, to match equals; row 301 hashes to 31 + 301 = 332.
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + rowCode;
        return result;
    }

    /**
     * Rows with the same code are equal even when their values differ, so a set or map keeps one
     * row per code.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final F2tpR3Details other = (F2tpR3Details) obj;
        if (rowCode != other.rowCode)
            return false;
        return true;
    }

    public String toXML() {
        StringBuffer xml = new StringBuffer();
        xml.append('<').append(TAG).append(' ');
        xml.append(field2Xml(ROW_CODE, Integer.valueOf(getRowCode())));
        xml.append(field2Xml(C1, getC1()));
        xml.append(field2Xml(C2, getC2()));
        xml.append(field2Xml(C3, getC3()));
        xml.append(field2Xml(C4, getC4()));
        xml.append("/>");
        return xml.toString();
    }

    /**
     * Emits a column only when its value is positive, and no row element when no column is
     * positive. For row 301 with c1 = 5 and every other column 0, the result is <row
     * code="301"><col code="1">5</col></row>. An all-zero row returns an empty string.
     */
    public String toRosstatXML() {
        String buf = "";
        if (getC1v() > 0) {
            buf += "<col code=\"1\">" + getC1() + "</col>";
        }
        if (getC2v() > 0) {
            buf += "<col code=\"2\">" + getC2() + "</col>";
        }
        if (getC3v() > 0) {
            buf += "<col code=\"3\">" + getC3() + "</col>";
        }
        if (getC4v() > 0) {
            buf += "<col code=\"4\">" + getC4() + "</col>";
        }
        if (!"".equals(buf)) {
            buf = "<row code=\"" + getRowCode() + "\">" + buf + "</row>";
        }
        return buf;
    }

    /**
     * Ignores any element other than sec_3; parsed attributes go through the setters, which store
     * null as zero.
     */
    public void fromXML(String name, Attributes attributes) throws Exception {
        if (name.equals(TAG)) {
            setRowCode(parseInt(attributes.getValue(ROW_CODE)));
            setC1(parseInt(attributes.getValue(C1)));
            setC2(parseInt(attributes.getValue(C2)));
            setC3(parseDouble(attributes.getValue(C3)));
            setC4(parseDouble(attributes.getValue(C4)));
        }
    }

}
