/*
 * Connects OilRef calculations to the XML-backed methodics storage. It reports the OilRef code and
 * gas list, builds parsers that read a list or a single record, and builds the handler that writes
 * a record. It also holds a fuel kind controller for callers.
 */
package weldalin.ecosafe.air.methodics.png.oilref.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.oilref.OilRef;
import weldalin.ecosafe.air.methodics.png.oilref.OilRefController;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.item.FuelKindController;
import weldalin.ecosafe.air.methodics.png.item.dao.FuelKindDAO;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Контроллер расчета OilRef: расчет хранится в LISTMETODICSDATA как XML (см. PGMethodicHandler).
 */
@Remote(OilRefController.class)
@Stateless
public class OilRefDAO extends AbstractMethodicsXMLDAO implements OilRefController {

	/**
	 * getFuelKindController creates this on first use as a plain FuelKindDAO; it is not looked up
	 * as a service.
	 */
	private FuelKindController fuelKindController;

	public FuelKindController getFuelKindController() {
		if (fuelKindController == null) {
			fuelKindController = new FuelKindDAO();
		}
		return fuelKindController;
	}

	public int getCodeMethodics() {
		return OilRef.CODE_METHODICS;
	}

	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> methodicsList) {
		return new PGMethodicParser(handler, methodicsList, null);
	}

	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		// The argument must be an OilRef, or the cast throws ClassCastException.
		return new PGMethodicParser(handler, null, (OilRef) methodics);
	}

	protected MethodicHandler createHandler(AbstractMethodics methodics) {
		// A null argument is replaced by a new OilRef, so the handler always wraps an instance.
		if (methodics == null) {
			methodics = new OilRef();
		}
		return new PGMethodicHandler((OilRef) methodics);
	}

	@Override
	public int[] getZvCodes() {
		return OilRef.GAS_LIST;
	}
}
