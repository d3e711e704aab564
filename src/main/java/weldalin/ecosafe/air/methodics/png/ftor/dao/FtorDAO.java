/*
 * Stateless EJB, reached remotely through FtorController, that connects the shared XML methodics
 * DAO to the Ftor calculation. It reports the methodics code and gas list from Ftor constants and
 * builds a PGMethodicParser for reading XML, either into a list or into one given Ftor.
 * createHandler supplies a PGMethodicHandler bound to an Ftor, creating a new Ftor when none is
 * passed.
 */
package weldalin.ecosafe.air.methodics.png.ftor.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.ftor.Ftor;
import weldalin.ecosafe.air.methodics.png.ftor.FtorController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Реализация Session Bean FtorDAO
 * 
 */
@Stateless
@Remote(FtorController.class)
public class FtorDAO extends AbstractMethodicsXMLDAO implements FtorController {
	
	@Override
	public int getCodeMethodics() {
		return Ftor.CODE_METHODICS;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list) {
		// List variant: the parser gets the list and a null target object.
		return new PGMethodicParser(handler, list, null);
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		// The cast throws ClassCastException if the methodic passed is not an Ftor.
		return new PGMethodicParser(handler, null, (Ftor)methodics);
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		// A null calc is replaced by a new Ftor, so the handler always has an object to fill.
		if(calc==null)
			calc = new Ftor();
		return new PGMethodicHandler((Ftor)calc);
	}
	@Override
	public int[] getZvCodes() {
		return Ftor.GAS_LIST;
	}

}
