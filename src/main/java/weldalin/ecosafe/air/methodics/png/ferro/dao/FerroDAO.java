/*
 * Stateless EJB, exposed remotely through FerroController, that plugs the Ferro methodics into the
 * shared XML persistence base class. It reports the Ferro code and gas list, and builds
 * PGMethodicParser and PGMethodicHandler instances bound to Ferro.
 */
package weldalin.ecosafe.air.methodics.png.ferro.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.ferro.Ferro;
import weldalin.ecosafe.air.methodics.png.ferro.FerroController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote({FerroController.class})
public class FerroDAO extends AbstractMethodicsXMLDAO
    implements FerroController {

  public int getCodeMethodics() {
    return Ferro.CODE_METHODICS;
  }

  public XMLParser createParser(XMLReaderHandler handler,
                                List<IMethodics> list) {
    // Parsing into a list leaves the single-methodics argument null; the other overload does the
    // reverse.
    return new PGMethodicParser(handler, list, null);
  }

  public XMLParser createParser(XMLReaderHandler handler,
                                IMethodics methodics) {
    // The cast requires a Ferro instance; any other IMethodics type throws ClassCastException
    // here.
    return new PGMethodicParser(handler, null, (Ferro) methodics);
  }

  protected MethodicHandler createHandler(AbstractMethodics calc) {
    // A null calculation is replaced by a fresh Ferro, so the handler is never built without a
    // target.
    if (calc == null) calc = new Ferro();
    return new PGMethodicHandler((Ferro) calc);
  }

  public int[] getZvCodes() {
    // Same array that FerroTask.getGasList returns, so the task and the DAO agree on the gases.
    return Ferro.GAS_LIST;
  }
}
