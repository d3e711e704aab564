/*
 * One fuel line of a transport payment: the fuel plus its registration number, category, kind,
 * consumption and exemption. toXML writes these as a single fuel element. fromXML reads back every
 * field except the fuel, which comes from the constructor or from setFuel.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.XMLWriten;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class TransportPaymentFuel implements Serializable, XMLWriten {

    private static final long serialVersionUID = 1L;
    private Fuel fuel;
    private String regNumber;
    private double exemption;
    private double consumption;
    private String category;
    private int kind;
    
    public TransportPaymentFuel(Fuel fuel) {
        this.fuel = fuel;
    }

    public Fuel getFuel() {
        return fuel;
    }

    public void setFuel(Fuel fuel) {
        this.fuel = fuel;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public double getExemption() {
        return exemption;
    }

    public void setExemption(double exemption) {
        this.exemption = exemption;
    }

    public double getConsumption() {
        return consumption;
    }

    public void setConsumption(double consumption) {
        this.consumption = consumption;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
    
    public int getKind() {
        return kind;
    }
    
    public void setKind(int kind) {
        this.kind = kind;
    }
    
    /**
     * Delegates to the fuel, so it needs a non-null fuel.
     */
    public long getIdNorm() {
        return fuel.getId();
    }
    
    /**
     * Shows the fuel's own text and so also relies on a non-null fuel.
     */
    @Override
    public String toString() {
        return fuel.toString();
    }
    
    @Override
    public void toXML(StringBuffer xml) {
        // Without a fuel, nothing is written at all.
        if (fuel != null) {
            xml.append("<fuel ");
            xml.append(XMLCoder.field2Xml("idnorm", fuel.getId()));
            xml.append(XMLCoder.field2Xml("code", fuel.getCode()));
            xml.append(XMLCoder.field2Xml("category", getCategory()));
            xml.append(XMLCoder.field2Xml("kind", getKind()));
            xml.append(XMLCoder.field2Xml("regNum", getRegNumber()));
            // Consumption and exemption are written only when positive; a value of 0 leaves the
            // attribute out.
            if (getConsumption() > 0) {
                xml.append(XMLCoder.field2Xml("cons", getConsumption()));
            }
            if (getExemption() > 0) {
                xml.append(XMLCoder.field2Xml("exempt", getExemption()));
            }
            xml.append("/>");
        }
    }
    
    /**
     * The idnorm and code attributes are not read here, so the fuel must be set separately. Absent
     * cons or exempt values are handled by Utilities.parseDouble.
     */
    public void fromXML(Attributes atts) {
        setCategory(atts.getValue("category"));
        setKind(Utilities.parseInt(atts.getValue("kind")));
        setRegNumber(atts.getValue("regNum"));
        setConsumption(Utilities.parseDouble(atts.getValue("cons")));
        setExemption(Utilities.parseDouble(atts.getValue("exempt")));
    }
}
