/*
 * Builds FakelBurn objects from SAX events. A root element named by TAG or by the class name
 * creates the object if none was passed in and applies its attributes, a pollutants element starts
 * a new empty gas list, and each pollutant element adds a GasItem to that list. When the root
 * closes, the object is appended to the list and the field cleared, so the next root starts a new
 * object. Any other element name raises a SAXException.
 */
package weldalin.ecosafe.air.methodics.png.fakelBurn;

import weldalin.common.GasItem;
import weldalin.common.ISubstance;
import weldalin.ecosafe.air.methodics.IMethodics;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FakelBurnParser extends AbstractXMLParser {

  private List<IMethodics> list;
  private FakelBurn fakelBurn;

  public FakelBurnParser(XMLReaderHandler handler, List<IMethodics> list, FakelBurn item, FakelBurnController dao) {
    super(handler);
    this.list = list;
    this.fakelBurn = item;
  }

  public void endElement(String name, StringBuffer buf) throws SAXException {
    if (name.equals(FakelBurn.TAG) || name.equals(FakelBurn.class.getName())) {
      // With a null list the object is kept, so a later root element would apply its attributes to
      // the same instance.
      if (this.list != null) {
        this.list.add(this.fakelBurn);
        this.fakelBurn = null;
      }
      return;
    }
  }

  public boolean startElement(String name, Attributes attributes) throws SAXException {
    // the export names the element by the class, as FakelBurnHandler accepts it
    if (name.equals(FakelBurn.TAG) || name.equals(FakelBurn.class.getName())) {
      if (this.fakelBurn == null) {
        this.fakelBurn = new FakelBurn();
      }
      this.fakelBurn.fromXML(attributes);
      return true;
    } else if (name.equals("pollutants")) {
      // the gas composition, as toXML writes it
      this.fakelBurn.setPngList(new ArrayList<GasItem>());
      return true;
    } else if (name.equals(ISubstance.POLLUTANT_TAG)) {
      GasItem gas = new GasItem(0, null);
      gas.fromXML(attributes);
      // A pollutant element must follow a root and a pollutants element; otherwise fakelBurn or
      // its list is null and this line throws NullPointerException.
      this.fakelBurn.getPngList().add(gas);
      return true;
    } else {
      throw new SAXException("Неверный формат - " + name);
    }
  }
}
