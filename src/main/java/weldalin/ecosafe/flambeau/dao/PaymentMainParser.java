/*
 * Parses import XML on top of MainParser and attaches a coefficient set to flaring payments. Each
 * Packages element of type FlambeauPayment with any of kf, kf1, kf2 or kf3 yields a Factor read
 * from its attributes. When a Package element closes, every Flambeau7Payment child of the current
 * package receives that factor, and the package is added to the list.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.MainParser;
import weldalin.common.exchange.ParentPackage;
import weldalin.ecosafe.air.payment.Factor;
import weldalin.ecosafe.flambeau.Flambeau7Payment;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Разбор пакетов платежей за природные ресурсы.
 */

public class PaymentMainParser extends MainParser {
  private Factor factor;

  /**
   * Конструктор.
   * 
   * @param list список пакетов
   * @param _importer импортёр
   */
  public PaymentMainParser(final List<ParentPackage<?>> list, final PaymentImporterBean _importer) {
    super(list, _importer);
  }

  @Override
  public boolean startElement(String name, Attributes attributes) throws SAXException {
    if (name.equals("Packages")) {
      // Resetting on every Packages element keeps a factor from one group from reaching the next.
      factor = null;
      if ("FlambeauPayment".equals(attributes.getValue("type"))
          && (attributes.getValue("kf") != null || attributes.getValue("kf1") != null
              || attributes.getValue("kf2") != null || attributes.getValue("kf3") != null)) {
        factor = new Factor();
        factor.fromXML(attributes);
      }
    }
    // The base parser still processes every start element after the factor check.
    return super.startElement(name, attributes);
  }

  @Override
  public void endElement(String name, StringBuffer value) throws SAXException {
    // Package ends are handled here only while inside a package; every other end element goes to
    // the base parser.
    if (inPackage && name.equals("Package")) {
      if (factor != null) {
        for (ExportInfo ei : currentPackage.getChildren()) {
          Object obj = ((ChildPackage<?>)ei).get();
          if (obj instanceof Flambeau7Payment){
            ((Flambeau7Payment) obj).setFactor(factor);
          }
        }
      }
      // This adds the package and clears inPackage in place of the base handling for a Package
      // end.
      list.add(currentPackage);
      inPackage = false;
    } else {
      super.endElement(name, value);
    }
  }
}
