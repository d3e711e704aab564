/*
 * Holds one transport payment: its key fields, a list of fuel lines, a factor, and deleted, dirty
 * and new flags. toXML writes the key and the factor as attributes of one element, with the fuel
 * lines nested inside it. fromXML restores only the key and the factor from the element's
 * attributes, leaving fuel lines for the caller to add. Only adding or removing a fuel line marks
 * the payment dirty; the setters leave the flag unchanged.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.XMLWriten;

import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TransportPaymentDetails implements TransportPayment, XMLWriten {
    
    private static final long       serialVersionUID = 1L;
    
    private String nuCode;
    private int period;
    private String region;
    private int year;
    
    private boolean deleted;
    private boolean dirty;
    private boolean isnew;
   
    private List<TransportPaymentFuel>  fuelList = new ArrayList<TransportPaymentFuel>();
    private Factor   	    factor;
    
    /**
     * Leaves the key fields null or zero until fromXML fills them.
     */
    public TransportPaymentDetails() {
    }

    public TransportPaymentDetails(String nuCode, String region, int year, int period) {
        this.nuCode = nuCode;
        this.region = region;
        this.year = year;
        this.period = period;
    }
    
    @Override
    public String getNuCode() {
        return nuCode;
    }

    @Override
    public int getPeriod() {
        return period;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public int getYear() {
        return year;
    }

    /**
     * Always returns null.
     */
    @Override
    public String validate() {
        return null;
    }
    
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean isNew() {
        return isnew;
    }

    public void resetDeleted() {
        deleted = false;
    }

    @Override
    public void resetDirty() {
        dirty = false;
    }

    @Override
    public void resetNew() {
        isnew = false;
    }

    public void setDeleted() {
        deleted = true;
    }

    @Override
    public void setDirty() {
        dirty = true;
    }

    public void setNew() {
        isnew = true;
    }

    @Override
    public List<TransportPaymentFuel> getFuelList() {
        // Returns the live list, so changes made through it do not set the dirty flag.
        return fuelList;
    }
    
    /**
     * Appends the line and marks the payment dirty.
     */
    public void addFueld(TransportPaymentFuel fuel) {
        fuelList.add(fuel);
        setDirty();
    }
    
    /**
     * Marks the payment dirty even when the line was not in the list.
     */
    public void delFueld(TransportPaymentFuel fuel) {
        if (fuelList != null) {
            fuelList.remove(fuel);
            setDirty();
        }
    }
    
    @Override
    public Factor getFactor() {
        return factor;
    }
    
    @Override
    public void setFactor(Factor factor) {
        this.factor = factor;
    }
    
    @Override
    public void toXML(StringBuffer xml) {
        xml.append('<');
        xml.append(TransportPayment.TAG);
        xml.append(' ');
        xml.append(XMLCoder.field2Xml("nuCode", getNuCode()));
        xml.append(XMLCoder.field2Xml("region", getRegion()));
        xml.append(XMLCoder.field2Xml("year", getYear()));
        xml.append(XMLCoder.field2Xml("period", getPeriod()));
        // Factor output lands inside the opening tag, so it has to consist of attributes; a null
        // factor is simply omitted.
        if (factor != null) {
            factor.toXML(xml);
        }
        
        xml.append(" >");
        
        // Fuel lines go inside a fuels wrapper, and each line writes its own element.
        xml.append("<fuels>");
        for (TransportPaymentFuel tPF : fuelList) {
            tPF.toXML(xml);
        }
        xml.append("</fuels>");
        
        xml.append("</");
        xml.append(TAG);
        xml.append('>');
    }
    
    public void fromXML(Attributes atts) throws SAXException {
        nuCode = atts.getValue("nuCode");
        region = atts.getValue("region");
        // Integer.parseInt throws NumberFormatException when year or period is missing or is not a
        // number.
        year = Integer.parseInt(atts.getValue("year"));
        period = Integer.parseInt(atts.getValue("period"));
        
        // A factor is created on demand so that its attributes can be read from the same element.
        if (factor == null) {
            factor = new Factor();
        }
        
        factor.fromXML(atts);
    }
}
