/*
 * Adds a nature-user code string to the pollutant permission details of the parent class. The code
 * is written as the nucode XML field and read back from the nucode attribute. Both directions call
 * the parent first, so the parent's fields come before this one.
 */
package weldalin.ecosafe.air.permission;

import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

/**
 *
 * Связка загрязняющего вещества с суммами и кодом природопользователя
 *
 */
public class PermissionNuPollDetails extends PermissionPollDetails {

    private static final long	serialVersionUID	= 6137964369121957973L;

    private String				nuCode;

    public PermissionNuPollDetails(int pollCode, String pollName) {
        super(pollCode, pollName);
    }

    public PermissionNuPollDetails(String nuCode, int pollCode, String pollName) {
        super(pollCode, pollName);
        setNuCode(nuCode);
    }

    public PermissionNuPollDetails(int pollCode, String pollName, int sYear) {
        super(pollCode, pollName, sYear);
    }

    public PermissionNuPollDetails(String nuCode, int pollCode, String pollName, int sYear) {
        super(pollCode, pollName, sYear);
        setNuCode(nuCode);
    }

    public String getNuCode() {
        return nuCode;
    }

    public void setNuCode(String nuCode) {
        this.nuCode = nuCode;
    }

    protected void writeXMLParams(StringBuffer xml) {
        super.writeXMLParams(xml);

        // Only the empty string is skipped; a null code passes this check and is still handed to
        // field2Xml.
        if (!"".equals(nuCode)) {
            xml.append(XMLCoder.field2Xml("nucode", getNuCode()));
        }
    }

    public void fromXML(Attributes attributes) {
        super.fromXML(attributes);
        // SAX getValue returns null for a missing attribute, so an absent nucode leaves the code
        // null.
        nuCode = attributes.getValue("nucode");
    }

}
