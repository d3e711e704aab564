/*
 * Top-level SAX handler for EGR files. It chooses a sub-parser from the document's root element:
 * legal-entity data goes to NatureUserEGRULParser and entrepreneur data to NatureUserEGRIPParser.
 * Every element after the root is forwarded to the chosen sub-parser. The constructor rejects a
 * missing or one-character region code, so every sub-parser receives a usable prefix.
 */
package weldalin.ecosafe.natureuser.bean;

import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.exchange.ImportException;
import weldalin.ecosafe.natureuser.ObjectFactory;

import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NatureUserEGRParser extends XMLReaderHandler
{
    private List<NatureUser> list;
    private ObjectFactory<BaseNatureUser> factory;
    private String codeReg;
    private String targetReg;
    
    public NatureUserEGRParser(List<NatureUser> list, ObjectFactory<BaseNatureUser> factory, String codeReg, String targetReg) throws ImportException
    {
        this.list = list;
        this.factory = factory;
        this.codeReg = codeReg;
        this.targetReg = targetReg;
        
        // The region code is checked at construction, before any parsing starts.
        if (codeReg == null || codeReg.length() < 2)
            throw new ImportException("Не определен код региона для выборки предприятия");
    }

    @Override 
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(namespaceURI, localName, qName, attributes);
        
        // The qualified name is used, falling back to the local name when it is empty.
        String name = qName;
        if ("".equals(name))
            name = localName;
       
        // The first element seen is the root, and only it chooses the sub-parser; any other root
        // name aborts parsing.
        if (rootName == null)
        {
            rootName = name;
            if (rootName.equals("EGRUL_UL_DATA"))
                handler = new NatureUserEGRULParser(this, list, factory, codeReg, targetReg);
            else if (rootName.equals("EGRIP_IP_DATA"))
                handler = new NatureUserEGRIPParser(this, list, factory, codeReg, targetReg);
            else
                throw new SAXException("Неизвестный формат - " + rootName);
        }
        else
        {
            // The sub-parser's result is stored in isParse, which records whether the element was
            // handled.
            if (handler != null)
                isParse = handler.startElement(name, attributes);
            else
                throw new SAXException("Invalid data");
        }
    }
}
