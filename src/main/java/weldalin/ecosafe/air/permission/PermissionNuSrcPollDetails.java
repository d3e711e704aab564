/*
 * Extends the nature-user pollutant details with an integer source number. It is written as the
 * sourcenumber XML field after all parent fields and parsed back from the attribute of the same
 * name.
 */
package weldalin.ecosafe.air.permission;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class PermissionNuSrcPollDetails extends PermissionNuPollDetails {

    private static final long	serialVersionUID	= 5609277522372706205L;

    private int				srcNumber;

    /**
     * This constructor leaves the nature-user code null and the source number zero.
     */
    public PermissionNuSrcPollDetails(int pollCode, String pollName) {
        super(pollCode, pollName);
    }

    public PermissionNuSrcPollDetails(String nuCode, int srcNumber, int pollCode, String pollName) {
        super(nuCode, pollCode, pollName);
        this.srcNumber = srcNumber;
    }

    public int getSrcNumber() {
        return srcNumber;
    }

    public void setSrcNumber(int srcNumber) {
        this.srcNumber = srcNumber;
    }

    protected void writeXMLParams(StringBuffer xml) {
        super.writeXMLParams(xml);

        // Unlike the parent's positive-only fields, the source number is always written, even when
        // it is zero.
        xml.append(XMLCoder.field2Xml("sourcenumber", getSrcNumber()));
    }

    public void fromXML(Attributes attributes) {
        super.fromXML(attributes);
        srcNumber = Utilities.parseInt(attributes.getValue("sourcenumber"));
    }
}
