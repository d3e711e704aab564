/*
 * Holds one row of section 5: a row code and two decimal columns c3 and c4. Each of the rows
 * 501–505 is tied to a label and a pollutant code held in two parallel arrays. The fields keep
 * null values, and getC3v and getC4v substitute 0.0 for the positive checks in toRosstatXML.
 * Storage uses one sec_5 element, and equality and hashing use only the row code.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.XMLSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class F2tpR5Details extends XMLSerializable implements Serializable, Cloneable {

    private static final String C4 = "c4";
    private static final String C3 = "c3";
    private static final String ROW_CODE = "rowCode";
    public static final String TAG = "sec_5";

    private static final long serialVersionUID = 1L;
    /**
     * ROW_NAMES and POLL_CODES share indexes: entry i belongs to row 501 + i, so both arrays must
     * keep the same length and order.
     */
    private static final String[] ROW_NAMES = new String[]{ "Твердые вещества", "Диоксид серы", "Оксид углерода", "Оксиды азота (в пересчете на NO2)", "Углеводороды с учетом ЛОС  (исключая метан)"};
    private static final String[] POLL_CODES = new String[]{ "0002", "0330", "0337", "0301", "0007"};
    private int rowCode;
    private Double c3;
    private Double c4;

    public static final int NUM_FIRST_ROW = 501;

    public static List<F2tpR5Details> createF2tpR5List() {
        List<F2tpR5Details> list = new ArrayList<F2tpR5Details>();
        for(int i = 0; i < 5; i++) {
            list.add(new F2tpR5Details(NUM_FIRST_ROW + i));
        }
        return list;
    }

    F2tpR5Details() {
    }

    public F2tpR5Details(Integer rowCode) {
        if (rowCode != null) {
            this.rowCode = rowCode.intValue();
        }
    }

    public F2tpR5Details(Integer rowCode, Double c3, Double c4) {
        if (rowCode != null) {
            this.rowCode = rowCode.intValue();
        }
        setC3(c3);
        setC4(c4);
    }

    /**
     * May return null, because both createF2tpR5List and setC3 keep null.
     */
    public Double getC3() {
        return c3;
    }

    public Double getC3v() {
        return c3 == null ? 0.0 : c3.doubleValue();
    }

    public void setC3(Double c3) {
        this.c3 = c3;
    }

    public Double getC4() {
        return c4;
    }

    public Double getC4v() {
        return c4 == null ? 0.0 : c4.doubleValue();
    }

    public void setC4(Double c4) {
        this.c4 = c4;
    }

    public int getRowCode() {
        return rowCode;
    }

    public void setRowCode(int rowCode) {
        this.rowCode = rowCode;
    }

    /**
     * Valid only for rows 501–505; row 503 reads index 2, and any other code throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getRowName() {
        return ROW_NAMES[rowCode - NUM_FIRST_ROW];
    }

    /**
     * Uses the same index as getRowName, so the label and code always come from the same position.
     */
    public String getPollCode() {
        return POLL_CODES[rowCode - NUM_FIRST_ROW];
    }

    public F2tpR5Details clone() {
        try {
            return (F2tpR5Details)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + rowCode;
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final F2tpR5Details other = (F2tpR5Details) obj;
        if (rowCode != other.rowCode)
            return false;
        return true;
    }

    public String toXML() {
        StringBuffer xml = new StringBuffer();
        xml.append('<').append(TAG).append(' ');
        xml.append(field2Xml(ROW_CODE, Integer.valueOf(getRowCode())));
        xml.append(field2Xml(C3, getC3()));
        xml.append(field2Xml(C4, getC4()));
        xml.append("/>");
        return xml.toString();
    }

    /**
     * getC3 is printed only after getC3v is positive, so it is never null there; a row with both
     * values null or not positive yields an empty string.
     */
    public String toRosstatXML() {
        String buf = "";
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

    public void fromXML(String name, Attributes attributes) throws Exception {
        if (name.equals(TAG)) {
            // Integer.parseInt throws NumberFormatException when rowCode is missing or not an
            // integer, so such an element stops reading instead of defaulting.
            setRowCode(Integer.parseInt(attributes.getValue(ROW_CODE)));
            setC3(parseDouble(attributes.getValue(C3)));
            setC4(parseDouble(attributes.getValue(C4)));
        }
    }

}
