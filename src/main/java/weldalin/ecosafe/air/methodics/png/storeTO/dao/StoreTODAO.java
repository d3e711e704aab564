/*
 * Stateless session bean, reachable remotely through StoreTOController, that plugs the solid-waste
 * burial methodics into the shared XML data access base class. It reports the methodics code and
 * pollutant codes from StoreTO and builds the PGMethodicParser and PGMethodicHandler that the base
 * class uses to read records.
 */
package weldalin.ecosafe.air.methodics.png.storeTO.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.storeTO.StoreTO;
import weldalin.ecosafe.air.methodics.png.storeTO.StoreTOController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Доступ к данным методики расчета выбросов парниковых газов при захоронении твердых отходов
 */
@Stateless
@Remote(StoreTOController.class)
public class StoreTODAO extends AbstractMethodicsXMLDAO implements StoreTOController {

  public int getCodeMethodics() {
    return StoreTO.CODE_METHODICS;
  }

  @Override
  public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list) {
    return new PGMethodicParser(handler, list, null);
  }

  @Override
  public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
    // The single-record parser fills the given object, so the argument must be a StoreTO or the
    // cast throws ClassCastException; the list overload passes the list and a null object instead.
    return new PGMethodicParser(handler, null, (StoreTO) methodics);
  }

  @Override
  protected MethodicHandler createHandler(AbstractMethodics calc) {
    // A null calculation is replaced by a fresh StoreTO, so the handler gets an object to fill.
    if (calc == null) {
      calc = new StoreTO();
    }
    return new PGMethodicHandler((StoreTO) calc);
  }

  @Override
  public int[] getZvCodes() {
    return StoreTO.GAS_LIST;
  }

}
