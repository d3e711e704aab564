/*
 * Builds a permission object from SAX events: startElement and endElement receive element names
 * and attributes or text, and fill perm as they go. Four boolean flags record which list section
 * is open. startElement tests them in a fixed nesting order, so the same "poll" tag goes to a
 * different list depending on its enclosing section. The PermissionAir element creates perm if
 * none was supplied. Its closing tag hands parsing back through popHandler. getObject returns
 * whatever perm holds at that point.
 */
package weldalin.ecosafe.air.permission.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.permission.Permission2;
import weldalin.ecosafe.air.permission.PermissionDetails;
import weldalin.ecosafe.air.permission.PermissionDetails2;
import weldalin.ecosafe.air.permission.PermissionPollKvDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.PermissionSource;

import and.util.Utilities;
import and.util.xml.XMLReaderHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PermissionParser extends AbstractObjectParser
{
    /** slf4j logger */
    protected static final Logger log = LoggerFactory.getLogger(PermissionParser.class);

    /**
     * When more than one flag is set, startElement checks pollutants first, then sources, then
     * pdv, then vsv, and only the earliest set flag is used.
     */
    private boolean inPollutants   = false;
    private boolean inSources      = false;
    private boolean inNorms        = false;
    private boolean inVsvNorms     = false;
    /**
     * May be null at construction; the PermissionAir element then creates it, which is why it is
     * not final.
     */
    private PermissionShort perm;
    
    public PermissionParser(XMLReaderHandler handler, PermissionShort perm){
        super(handler);
        this.perm = perm;
    }

    /**
     * Returns true only for names it recognises. Any other name returns false, including elements
     * that belong to a section other than the open one.
     */
    public boolean startElement(String name, Attributes attributes) throws SAXException
    {
        if("pollutants".equals(name)) {
            inPollutants = true;
            return true;
        }
        // внутри открытой секции распознаются только её собственные элементы
        if(inPollutants) {
            if("poll".equals(name)) {
                // The code attribute must be an integer; Integer.parseInt throws
                // NumberFormatException on a missing or non-numeric value, and that aborts the
                // element.
                PermissionPollKvDetails poll = new PermissionPollKvDetails(    Integer.parseInt( attributes.getValue("code") ), attributes.getValue("name"));
                poll.fromXML(attributes);
                perm.getPollutants().add(poll);
                return true;
            }
        } else {
            if("permission_sources".equals(name)) {
                inSources = true;
                return true;
            }
            if(inSources) {
                if("emission-source".equals(name)) {
                    // The number attribute has the same requirement as code: it must parse as an
                    // integer.
                    int number = Integer.parseInt( attributes.getValue("number") );
                    PermissionSource source = new PermissionSource( number, attributes.getValue("name"));
                    source.fromXML(attributes);
                    ((Permission2)perm).getSourceList().add(source);
                    return true;
                }
            } else {
                if("permission_pdv".equals(name)) {
                    inNorms = true;
                    return true;
                }
                if(inNorms) {
                    // The same tag "poll" is read here as a norm, unlike under pollutants, because
                    // inNorms is only reached when inPollutants and inSources are false.
                    if("poll".equals(name)) {
                        int code = Integer.parseInt( attributes.getValue("code") );
                        NormSP norm = new NormSP(code, attributes.getValue("name") );
                        norm.fromXML(attributes);
                        ((Permission2)perm).getNormList().add(norm);
                        return true;
                    }
                } else {
                    if("permission_vsv".equals(name)) {
                        inVsvNorms = true;
                        return true;
                    }
                    if(inVsvNorms) {
                        if("poll".equals(name)) {
                            int code = Integer.parseInt( attributes.getValue("code") );
                            NormSP norm = new NormSP(code, attributes.getValue("name") );
                            norm.fromXML(attributes);
                            ((Permission2)perm).getVsvNormList().add(norm);
                            return true;
                        }
                    } else {
                        // These are only acknowledged here; their text is stored in endElement,
                        // once the element's content is complete.
                        if("condition".equals(name) || "descr".equals(name)){
                            return true;
                        }
                        if("PermissionAir".equals(name)) {
                            // A perm passed to the constructor is kept, and only its attributes
                            // are refreshed below.
                            if(perm==null) {
                                long id = 0;
                                // A missing or empty id leaves id at 0.
                                if(attributes.getValue("id")!=null && !"".equals(attributes.getValue("id")) ) id = Long.parseLong(attributes.getValue("id").toString());
                                // Without a version attribute a PermissionDetails is created.
                                if(attributes.getValue("version")!=null){

	                                // For example, version="2" or "3" gives PermissionDetails2,
	                                // and version="1" falls to default and gives
	                                // PermissionDetails.
	                                switch (Utilities.parseInt(attributes.getValue("version"))) {
	                                  case 2:
	                                  case 3:
	                                    perm = new PermissionDetails2(id);
	                                    break;
	                                  default:
	                                    perm = new PermissionDetails(id);
	                                }
                                } else {
                                    perm = new PermissionDetails(id);
                                }
                            }
                            // Logged before and after fromXML so that any change to the id made by
                            // the attributes shows in the log.
                            log.info("permission = " +  perm.getClass() +" , " +  perm.getId());
                            perm.fromXML(attributes);
                            log.info("permission = " +  perm.getClass() +" , " +  perm.getId());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    public void endElement(String name, StringBuffer value) throws SAXException
    {
        // Only the pollutants end tag is checked against its flag; the other section end tags
        // reset their flag whenever they appear.
        if(inPollutants && name.equals("pollutants")) {
            inPollutants = false;
            return;
            
        } else if("permission_sources".equals(name)) {
            inSources = false;
            return;
            
        } else if("permission_pdv".equals(name)) {
            inNorms = false;
            return;
            
        } else if("permission_vsv".equals(name)) {
            inVsvNorms = false;
            return;
            
        } else if(name.equals("condition")) {
            // условия: содержимое тэга condition
            if(perm instanceof PermissionDetails) ((PermissionDetails)perm).setCondition(value.toString());
            return;

        } else if(name.equals("descr")) {
            // описание: содержимое тэга descr
            if(perm instanceof PermissionDetails) ((PermissionDetails)perm).setDescription(value.toString());
            return;
        
        } else if(name.equals("PermissionAir")) {
            // Closing the root element ends this parser's part, so the handler's stack is popped
            // for that name.
            getHandler().popHandler(name);
            return;
        }
    }
    /**
     * Returns null if no permission was passed in and no PermissionAir element was seen.
     */
    public Object getObject() {
        return perm;
    }
}
