/*
 * SAX handler that rebuilds Kibbler objects from the element that Kibbler.toXML writes. On the
 * start tag it creates or reuses a Kibbler and copies each attribute that is present through the
 * matching setter. Absent attributes keep their defaults. On the end tag the object is added to
 * the list.
 */
package weldalin.ecosafe.air.methodics.coalmining.kibbler;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;

import and.dbcomp.dao.DaoException;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class KibblerParser extends AbstractXMLParser {

   private List<IMethodics> list;
   private Kibbler kibbler;
   private KibblerController dao;
   
   /**
    * The given Kibbler, which may be null, is filled by the first element. When it is null, a new
    * one is created.
    */
   public KibblerParser(XMLReaderHandler handler, List<IMethodics> list, Kibbler transship, KibblerController dao) {
      super(handler);
      this.list = list;
      this.kibbler = transship;
      this.dao = dao;
   }

   @Override
   public void endElement(String name, StringBuffer value) throws SAXException {
      if (name.equals(Kibbler.TAG)) {
         if(list != null) {
            list.add(kibbler);
            // Clearing the field makes the next kibbler element start from a fresh object. When
            // the list is null the object stays in the field instead.
            kibbler = null;
         }
      }
   }
   
   @Override
   public boolean startElement(String name, Attributes attributes) throws SAXException {
      String attrValue;
      if (name.equals(Kibbler.TAG)) {
         if(kibbler == null) {
            kibbler = new Kibbler();
         }
         attrValue = attributes.getValue("kind");
         if (attrValue != null) {
             try {
               // The attribute value is parsed to an Integer and passed to find as the id. A
               // malformed code or a DAO failure is printed and leaves the kind unset, and parsing
               // continues.
               kibbler.setKind(dao.getKibblerKindController().find(Integer.parseInt(attrValue)));
            } catch (NumberFormatException e) {
               e.printStackTrace();
            } catch (DaoException e) {
               e.printStackTrace();
            }
         }
         attrValue = attributes.getValue("dustSuppr");
         if (attrValue != null) {
            kibbler.setDustSuppr(Boolean.parseBoolean(attrValue));
         }
         attrValue = attributes.getValue("wetness");
         if (attrValue != null) {
            // Malformed numbers here and in the later attributes raise an unchecked
            // NumberFormatException that is not caught in this method.
            kibbler.setWetness(Double.parseDouble(attrValue));
         }
         attrValue = attributes.getValue("pollcode");
         if (attrValue != null) {
            kibbler.setPollutant(DustPollutants.getPollutant(Integer.parseInt(attrValue)));
         }
         attrValue = attributes.getValue("amountY");
         if (attrValue != null) {
            kibbler.setAmountY(Double.parseDouble(attrValue));
         }
         attrValue = attributes.getValue("amountH");
         if (attrValue != null) {
            kibbler.setAmountH(Double.parseDouble(attrValue));
         }
         return true;
      }
      // Any element other than the kibbler tag is rejected, so this parser accepts only that one
      // flat element.
      throw new SAXException("Неверный формат - " + name);
   }

}
