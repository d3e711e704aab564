/*
 * Holds one row of section 4: a row code, two text columns cb and cc, an integer c1, a flag c2 and
 * four decimal columns. createF2tpR4List creates rows 401–404 blank. Numeric nulls are stored as
 * given, and the getters return 0 in their place. c2 is reduced to 1, 0 or null when it is set and
 * is hidden when it is read while c1 is empty. toXML and fromXML carry every column in one sec_4
 * element, and toRosstatXML builds the export row.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.XMLSerializable;

import and.util.xml.XMLCoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class F2tpR4Details extends XMLSerializable implements Serializable, Cloneable {

    private static final String C6 = "c6";
    private static final String C5 = "c5";
    private static final String C4 = "c4";
    private static final String C3 = "c3";
    private static final String C2 = "c2";
    private static final String C1 = "c1";
    private static final String CC = "cc";
    private static final String CB = "cb";
    private static final String ROW_CODE = "rowCode";
    public static final String TAG = "sec_4";

    private static final long serialVersionUID = 1L;
    private int rowCode;
    private String cb;
    private String cc;
    private Integer c1;
    private Integer c2;
    private Double c3;
    private Double c4;
    private Double c5;
    private Double c6;

    public static final int NUM_FIRST_ROW = 401;

    /**
     * Four blank rows with codes 401 to 404 and all value fields null.
     */
    public static List<F2tpR4Details> createF2tpR4List() {
        List<F2tpR4Details> list = new ArrayList<F2tpR4Details>();
        for(int i = 0; i < 4; i++) {
            list.add(new F2tpR4Details(NUM_FIRST_ROW + i));
        }
        return list;
    }

    F2tpR4Details() {
    }

    public F2tpR4Details(Integer rowCode) {
        if (rowCode != null) {
            this.rowCode = rowCode.intValue();
        }
    }

    /**
     * Leaves rowCode at 0, so exports carry row code 0 unless setRowCode is called. cb and cc
     * start empty, and c2 is written as 0 directly without going through setC2.
     */
    public F2tpR4Details(Integer c1, Double c3, Double c4, Double c5, Double c6) {

        this.cb = "";
        this.cc = "";
        this.c2 = 0;

        setC1(c1);
        setC3(c3);
        setC4(c4);
        setC5(c5);
        setC6(c6);
    }

    public F2tpR4Details(Integer rowCode, String cb, String cc, Integer c1, Integer c2,
                         Double c3, Double c4, Double c5, Double c6) {
        if (rowCode != null) {
            this.rowCode = rowCode.intValue();
        }
        setCb(cb);
        setCc(cc);
        setC1(c1);
        setC2(c2);
        setC3(c3);
        setC4(c4);
        setC5(c5);
        setC6(c6);
    }

    /**
     * Null reads as 0, so toRosstatXML can compare with > without unboxing a null.
     */
    public Integer getC1() {
        if (c1 == null) return 0;
        else return c1;
    }

    public void setC1(Integer c1) {
        this.c1 = c1;
    }

    // при c1, равном null или 0, значение c2 не выдаётся
    public Integer getC2() {
        if (c1 == null || c1 == 0) return null;
        else return c2;
    }

    /**
     * Turns the value into a flag: any positive value becomes 1, zero or a negative value becomes
     * 0, and null stays null; for example 5 is stored as 1 and -3 as 0.
     */
    public void setC2(Integer c2) {
        if (c2 != null && c2 > 0) this.c2 = 1;
        else
            this.c2 = (c2 != null) ? 0 : null;
    }

    /**
     * The getters for c3 to c6 return 0.0 for null while the field keeps null, so toXML writes the
     * substituted zero.
     */
    public Double getC3() {
        if (c3 == null) return 0d;
        else return c3;
    }

    public Double getC4() {
        if (c4 == null) return 0d;
        else return c4;
    }

    public void setC3(Double c3) {
        this.c3 = c3;
    }
    public void setC4(Double c4) {
        this.c4 = c4;
    }

    public Double getC5() {
        if (c5 == null) return 0d;
        else return c5;
    }

    public void setC5(Double c5) {
        this.c5 = c5;
    }

    public Double getC6() {
        if (c6 == null) return 0d;
        else return c6;
    }

    public void setC6(Double c6) {
        this.c6 = c6;
    }

    public String getCb() {
        if (cb == null) return "";
        else return cb;
    }

    /**
     * Null is stored as an empty string, which toRosstatXML treats as no value.
     */
    public void setCb(String cb) {
        if (cb == null) this.cb = "";
        else this.cb = cb;
    }

    public String getCc() {
        if (cc == null) return "";
        else return cc;
    }

    public void setCc(String cc) {
        if (cc == null) this.cc = "";
        else this.cc = cc;
    }

    public int getRowCode() {
        return rowCode;
    }

    public void setRowCode(int rowCode) {
        this.rowCode = rowCode;
    }

    public F2tpR4Details clone() {
        try {
            return (F2tpR4Details)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toXML() {
        StringBuffer xml = new StringBuffer();
        xml.append('<').append(TAG).append(' ');
        xml.append(field2Xml(ROW_CODE, Integer.valueOf(getRowCode())));
        xml.append(field2Xml(CB, getCb()));
        xml.append(field2Xml(CC, getCc()));
        xml.append(field2Xml(C1, getC1()));
        xml.append(field2Xml(C2, getC2()));
        xml.append(field2Xml(C3, getC3()));
        xml.append(field2Xml(C4, getC4()));
        xml.append(field2Xml(C5, getC5()));
        xml.append(field2Xml(C6, getC6()));
        xml.append("/>");
        return xml.toString();
    }

    /**
     * Columns 1 and 3–6 appear only when positive, but column 2 appears whenever getC2 is
     * non-null, so a flag of 0 is written whenever c1 is non-zero. A negative c1 drops column 1
     * but keeps column 2. cb and cc go out as columns 7 and 8 after XMLCoder.replaceSpecChar. For
     * row 402 with c1 = 3, c2 = 1 and all else empty, the result is <row code="402"><col
     * code="1">3</col><col code="2">1</col></row>.
     */
    public String toRosstatXML() {
        String buf = "";
        if (getC1() > 0) {
            buf += "<col code=\"1\">" + getC1() + "</col>";
        }
        if (getC2() != null) {
            buf += "<col code=\"2\">" + getC2() + "</col>";
        }
        if (getC3() > 0) {
            buf += "<col code=\"3\">" + getC3() + "</col>";
        }
        if (getC4() > 0) {
            buf += "<col code=\"4\">" + getC4() + "</col>";
        }
        if (getC5() > 0) {
            buf += "<col code=\"5\">" + getC5() + "</col>";
        }
        if (getC6() > 0) {
            buf += "<col code=\"6\">" + getC6() + "</col>";
        }
        if (!"".equals(getCb())) {
            buf += "<col code=\"7\">" + XMLCoder.replaceSpecChar(getCb()) + "</col>";
        }
        if (!"".equals(getCc())) {
            buf += "<col code=\"8\">" + XMLCoder.replaceSpecChar(getCc()) + "</col>";
        }

        if (!"".equals(buf)) {
            buf = "<row code=\"" + getRowCode() + "\">" + buf + "</row>";
        }
        return buf;
    }

    /**
     * Reads only sec_4 elements; cb and cc are taken as raw attribute strings, and c2 passes
     * through setC2 again, so any stored value above 1 becomes 1.
     */
    public void fromXML(String name, Attributes attributes) throws Exception {
        if (name.equals(TAG)) {
            setRowCode(parseInt(attributes.getValue(ROW_CODE)));
            setCb(attributes.getValue(CB));
            setCc(attributes.getValue(CC));
            setC1(parseInt(attributes.getValue(C1)));
            setC2(parseInt(attributes.getValue(C2)));
            setC3(parseDouble(attributes.getValue(C3)));
            setC4(parseDouble(attributes.getValue(C4)));
            setC5(parseDouble(attributes.getValue(C5)));
            setC6(parseDouble(attributes.getValue(C6)));
        }
    }
}
