/*
 * Common base for the SAX sub-parsers that read EGR register files into NatureUser records. It
 * holds the state both parsers share: the output list, the factory that makes each record, the
 * region prefix a record must match and an optional target region. It also keeps a reusable
 * parameter map for the factory and a name-cleaning helper. The attribute-name constants list the
 * XML names the subclasses read.
 */
package weldalin.ecosafe.natureuser.bean;

import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.ecosafe.natureuser.ObjectFactory;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractEGRParser extends AbstractXMLParser
{
    protected static final String NAME = "NAME";
    protected static final String OKVED = "OKVED";
    protected static final String MAIN = "MAIN";
    protected static final String KOD_OKVED = "KOD_OKVED";
    
    protected static final String OTCH_FL = "OTCH_FL";
    protected static final String NAME_FL = "NAME_FL";
    protected static final String FAM_FL = "FAM_FL";
    protected static final String FL = "FL";
    protected static final String ID = "ID";
    protected static final String STATUS = "STATUS";
    
    protected List<NatureUser> list;
    protected ObjectFactory<BaseNatureUser> factory;
    protected String codeReg;
    protected String targetReg;
    protected Map<Object, Object> params;
    
    public AbstractEGRParser(XMLReaderHandler parent, List<NatureUser> list, ObjectFactory<BaseNatureUser> factory, String codeReg, String targetReg)
    {
        super(parent);
        this.list = list;
        this.factory = factory;
        this.codeReg = codeReg;
        
        // A target region is kept only if it is longer than two characters: "77" is dropped and
        // the field stays null, while "770" is stored.
        if (targetReg != null && targetReg.length() > 2)
            this.targetReg = targetReg;
        
        // One map serves every factory call; subclasses overwrite its entries before each create.
        params = new HashMap<Object, Object>();
    }
    
    /**
     * Returns null for null, empty or dash-prefixed input, and the trimmed text otherwise: " - "
     * gives null and " ABC " gives "ABC". All-blank input passes the first checks and comes back
     * as "".
     */
    protected String convertName(String name)
    {
        if (name == null || name.length() <= 0 || name.trim().startsWith("-"))
            return null;
        return name.trim();
    }

    
}
