/*
 * Extends the pollutant payment details with an emission source number. The number takes part in
 * XML writing and reading, in hashing and in equality, so two entries that differ only in source
 * number are distinct.
 */
package weldalin.ecosafe.air.payment;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class PaymentSrcPollutantDetails extends PaymentPollutantDetails implements PaymentSrcPollutant {
    
    private static final long serialVersionUID = 1L;
    /**
     * Attribute name under which the source number is written to and read from XML.
     */
    public static final String SOURCE_NUM = "sourceNumber";
    private int sourceNumber;
    
    public PaymentSrcPollutantDetails(int code, String name) {
        super(code, name);
    }

    /**
     * The source name and category go to the parent; only the source number is kept here.
     */
    public PaymentSrcPollutantDetails(
            int pollCode, 
            int sourceNumber, 
            String sourceName, 
            int sourceCategory, 
            String pollName) {
        super(pollCode, sourceName, sourceCategory, pollName);
        this.sourceNumber = sourceNumber;
    }

    @Override
    public int getSourceNumber() {
        return this.sourceNumber;
    }
    
    @Override
    public void setSourceNumber(int sourceNumber) {
        this.sourceNumber = sourceNumber;
    }

    @Override
    protected void writeXMLParams(StringBuffer xml) {
        super.writeXMLParams(xml);
        // A zero or negative number is left out of the XML, so only positive source numbers are
        // written.
        if (getSourceNumber() > 0) {
            xml.append(XMLCoder.field2Xml(SOURCE_NUM, getSourceNumber()));
        }
    }
    
    @Override
    public void fromXML(Attributes attrs) {
        super.fromXML(attrs);
        // Reads the number back from the same attribute; what an absent attribute yields depends
        // on Utilities.parseInt.
        sourceNumber = Utilities.parseInt(attrs.getValue(SOURCE_NUM));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixes the source number into the parent hash. For example, a parent hash of 7 and a
        // source number of 3 give 31*7+3 = 220.
        result = prime * result + sourceNumber;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // The classes must match exactly, so an instance of a subclass never equals this one, even
        // with equal fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PaymentSrcPollutantDetails other = (PaymentSrcPollutantDetails) obj;
        if (sourceNumber != other.sourceNumber) {
            return false;
        }
        return true;
    }
}
