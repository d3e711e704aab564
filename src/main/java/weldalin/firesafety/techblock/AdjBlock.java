/*
 * Holds the input values of one block (name, time, s, p, mu, w, gg1, eg2, theta) and an optional
 * GasPhase, and turns them into a single self-closing adj-block XML element and back. toXML writes
 * the block's own attributes and then lets the GasPhase append its attributes into the same
 * element. Because of this, fromXML rebuilds the phase from that same attribute set. w, gg1, eg2
 * and theta are not written to or read from XML.
 */
package weldalin.firesafety.techblock;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class AdjBlock {
    private GasPhase pgf;
    private double time;
    private double s;
    private double p;
    private double mu=0.6;
    private String name;
    private double w;
    private double gg1;
    private double eg2;
    private Integer theta;

    public GasPhase getPgf() {
        return pgf;
    }

    public void setPgf(GasPhase pgf) {
        this.pgf = pgf;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public double getS() {
        return s;
    }

    public void setS(double s) {
        this.s = s;
    }

    public double getP() {
        return p;
    }

    public void setP(double p) {
        this.p = p;
    }

    /**
     * Returns the amount by which p exceeds 0.1, or 0 when it does not, passed to Utilities.round
     * with 2 places; e.g. p=0.35 gives 0.25 and p=0.08 gives 0.
     */
    public double getDeltaP(){
        return Utilities.round(p > 0.1 ? p-0.1:0,2);
    }

    public double getMu() {
        return mu;
    }

    /** Clamps the value to the range 0.4..0.8. */
    public void setMu(double mu) {
        if (mu<0.4) {
            mu=0.4;
        } else if (mu>0.8) {
            mu=0.8;
        }
        this.mu = mu;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getW() {
        return w;
    }

    public void setW(double w) {
        this.w = w;
    }

    public double getGg1() {
        return gg1;
    }

    public void setGg1(double gg1) {
        this.gg1 = gg1;
    }

    public double getEg2() {
        return eg2;
    }

    public void setEg2(double eg2) {
        // The value is stored already rounded to 3 places, so getEg2 returns the rounded value.
        this.eg2 = Utilities.round(eg2,3);
    }

    public Integer getTheta() {
        return theta;
    }

    public void setTheta(Integer theta) {
        this.theta = theta;
    }

    public String toXML() {
        StringBuffer xml = new StringBuffer();
        xml.append("<adj-block ");
        xml.append(XMLCoder.field2Xml("block-name", name));
        xml.append(XMLCoder.field2Xml("time", time));
        xml.append(XMLCoder.field2Xml("s", s));
        xml.append(XMLCoder.field2Xml("p", p));
        xml.append(XMLCoder.field2Xml("mu", mu));
        if(pgf != null) {
            pgf.toXML(xml);
        }
        xml.append("/>");
        return xml.toString();
    }

    public void fromXML(Attributes attr) {
        name = attr.getValue("block-name");
        // This local s shadows the field s, which is why the field is written as this.s below; a
        // missing attribute leaves the field's current value.
        String s = attr.getValue("time");
        if (s!=null) time = Utilities.parseDouble(s);

        s = attr.getValue("s");
        if (s!=null) this.s = Utilities.parseDouble(s);

        s = attr.getValue("p");
        if (s!=null) p = Utilities.parseDouble(s);

        s = attr.getValue("mu");
        // Assigned directly, so the 0.4..0.8 clamp in setMu does not apply to loaded values.
        if (s!=null) mu = Utilities.parseDouble(s);

        s = attr.getValue("code");
        String sign = attr.getValue("codeSource");

        // A phase is built only when "code" is present; it takes its name from "name", not
        // "block-name". Otherwise pgf keeps its previous value.
        if (s!=null) {
            int code = Utilities.parseInt(s);

            pgf = new GasPhase(code, sign, attr.getValue("name"));
            pgf.fromXML(attr);
        }
    }
}
