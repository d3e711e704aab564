/*
 * Stateless session bean, exposed remotely as RoadsController, that binds the generic XML
 * methodology DAO to Roads. It supplies the methodology code and CO2 gas list from Roads. It
 * builds PGMethodicParser instances either for a list of methodologies or for one Roads instance,
 * and a PGMethodicHandler around a Roads instance.
 */
package weldalin.ecosafe.air.methodics.png.roads.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.roads.Roads;
import weldalin.ecosafe.air.methodics.png.roads.RoadsController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(RoadsController.class)
public class RoadsDAO extends AbstractMethodicsXMLDAO implements RoadsController {
	
	public int getCodeMethodics() {
		return Roads.CODE_METHODICS;
	}

	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> methodics) {
		return new PGMethodicParser(handler, methodics, null);
	}
	
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		// Passing a methodology that is not a Roads throws ClassCastException here.
		return new PGMethodicParser(handler, null, (Roads)methodics);
	}
	
	protected MethodicHandler createHandler(AbstractMethodics methodics) {
		// A null argument is replaced by a fresh Roads, so the handler always has a target.
		if (methodics == null) methodics = new Roads();
		return new PGMethodicHandler((Roads)methodics);
	}

	@Override
	public int[] getZvCodes() {
		return Roads.GAS_LIST;
	}

}
