/*
 * Provides data access for the Electro methodics. It reports the methodics code and pollutant
 * codes taken from Electro, and builds XML parsers that fill either a list of methodics or one
 * given Electro. It also builds a handler wrapped around an Electro, and keeps one lazily created
 * fuel-kind controller per instance.
 */
package weldalin.ecosafe.air.methodics.png_indirect.electro.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.item.FuelKindController;
import weldalin.ecosafe.air.methodics.png.item.dao.FuelKindDAO;
import weldalin.ecosafe.air.methodics.png_indirect.electro.Electro;
import weldalin.ecosafe.air.methodics.png_indirect.electro.ElectroController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

public class ElectroDAO extends AbstractMethodicsXMLDAO implements ElectroController {

	public ElectroDAO() {
		super();
	}
	
	@Override
	public int getCodeMethodics() {
		return Electro.CODE_METHODICS;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler,
			List<IMethodics> list) {
		// Passing null as the single methodics makes the parser collect results into the given
		// list.
		return new PGMethodicParser(handler, list, null);
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		// The argument must be an Electro, or the cast throws ClassCastException.
		return new PGMethodicParser(handler, null, (Electro)methodics);
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		// A null calc is replaced by a fresh Electro, so the handler always has a target to fill.
		if (calc == null)
 			calc = new Electro();
 		return new PGMethodicHandler((Electro)calc);
	}

	private FuelKindDAO fuelKindController;
	public FuelKindController getFuelKindController() {
		// The FuelKindDAO is created on the first call and the same instance is returned
		// afterwards.
		if (fuelKindController == null)
			fuelKindController = new FuelKindDAO();
		return fuelKindController;
	}

	@Override
	public int[] getZvCodes() {
		return Electro.GAS_LIST;
	}

}
