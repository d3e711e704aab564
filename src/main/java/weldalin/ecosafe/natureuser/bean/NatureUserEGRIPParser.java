/*
 * SAX sub-parser for individual-entrepreneur EGR data. It turns each IP element into one record
 * and keeps it only if it passes several checks. Opening an IP element creates the record from its
 * INN and OGRNIP attributes. Elements nested inside it add the main activity code, the person's
 * name and a status. When the IP element closes, the record is added to the shared list only if
 * the status is still active, it has an OGRN and its region matches, and only if it is not already
 * in the list. startElement returns true for elements it handled.
 */
package weldalin.ecosafe.natureuser.bean;

import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.ecosafe.natureuser.ObjectFactory;

import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NatureUserEGRIPParser extends AbstractEGRParser
{
    
    /**
     * Status value that marks a record as active; any other parsed STATUS ID excludes the record.
     */
    private static final int ACTIVE = 0;
    private static final String IP = "IP";
    private static final String OGRN = "OGRNIP";
    private static final String INN = "INN";
    
    /**
     * True between an accepted IP start tag and its end tag; nested elements are read only while
     * it is set.
     */
    private boolean inIp;
    private BaseNatureUser currentNu;
    private int status;

    public NatureUserEGRIPParser(XMLReaderHandler parent, List<NatureUser> list, ObjectFactory<BaseNatureUser> factory, String codeReg, String targetReg)
    {
        super(parent, list, factory, codeReg, targetReg );
    }

    @Override
    public boolean startElement(String name, Attributes attributes)
            throws SAXException
    {
        if (inIp)
        {
            // Only the OKVED marked MAIN="1" is stored. A missing or non-numeric MAIN attribute
            // throws NumberFormatException.
            if (name.equals(OKVED) && Integer.parseInt(attributes.getValue(MAIN)) == 1)
            {
                currentNu.setOkved(attributes.getValue(KOD_OKVED));
                return true;
            }
            else 
                if (name.equals(FL))
                {
                    // Surname, first name and patronymic are trimmed and joined with spaces: "A",
                    // "B", "C" give "A B C". A missing surname leaves a leading space, as in " B
                    // C".
                    String fio = "";
                    String fam = attributes.getValue(FAM_FL);
                    if (fam != null)
                        fio = fam.trim();
                    
                    String nm = attributes.getValue(NAME_FL);
                    if (nm != null)
                        fio += " " + nm.trim();
                    String otch = attributes.getValue(OTCH_FL);
                    if (otch != null)
                        fio += " " + otch.trim();
                    
                    currentNu.setName(fio);
                    currentNu.setFullName(fio);
                    return true;
                }
                else if (name.equals(STATUS))
                {
                    // An empty ID leaves the status unchanged, and a missing ID attribute fails
                    // with NullPointerException.
                    if (attributes.getValue(ID).length() > 0)
                        this.status = Integer.parseInt(attributes.getValue(ID));
                    return true;
                }
        }
        else if ( name.equals(IP))
        {
            String id = attributes.getValue(INN);
            // IP elements with a blank or dash-prefixed INN are skipped, and inIp stays false, so
            // their nested elements are ignored.
            if (id == null || id.trim().equals("") || id.trim().startsWith("-")) 
                return false;
            
            inIp = true;
            params.put("id", id);
            currentNu = factory.create(params);

            currentNu.setInn(id);
            // The region code is the first two INN characters, so INN "7701234567" gives "77".
            currentNu.setRegionCode(id.substring(0, 2));
            // A target region is used only if the base class kept it, which requires more than two
            // characters; otherwise the record's own region is used.
            currentNu.getRegionCodes().add(targetReg != null && targetReg.length() != 0 ? targetReg : currentNu.getRegionCode());
            currentNu.setOgrn(attributes.getValue(OGRN));
            
            status = ACTIVE;
            
            return true;
        }
        
        return false;
    }

    public void endElement(String name, StringBuffer value) throws SAXException
    {
        if (inIp)
        {
            if (name.equals(IP))
            {
                inIp = false;
                if (status == NatureUserEGRIPParser.ACTIVE)
                {
                    // Records are matched by prefix: with codeReg "77", region "77" passes and
                    // "50" is rejected. indexOf relies on NatureUser equality to drop duplicates.
                    if (currentNu.getOgrn() != null && currentNu.getOgrn().trim().length() > 0 && 
                        currentNu.getRegionCode() != null && currentNu.getRegionCode().startsWith(codeReg) &&
                        list.indexOf(currentNu) < 0)
                    {
                        ((List) list).add(currentNu);
                    }
                }
                currentNu = null;
                // State is reset after each IP so the next entrepreneur starts active.
                status = NatureUserEGRIPParser.ACTIVE;
                
            }
        }
            
    }


}
