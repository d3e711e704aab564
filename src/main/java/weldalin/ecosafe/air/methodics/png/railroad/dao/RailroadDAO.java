/*
 * Stateless EJB exposed through RailroadController that stores and reads Railroad calculations as
 * XML, reusing the shared PG parser and handler for the Railroad code.
 */
package weldalin.ecosafe.air.methodics.png.railroad.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.railroad.Railroad;
import weldalin.ecosafe.air.methodics.png.railroad.RailroadController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(RailroadController.class)
@Stateless
public class RailroadDAO extends AbstractMethodicsXMLDAO implements RailroadController {

	@Override
	public int getCodeMethodics() {
		return Railroad.CODE_METHODICS;
	}
	

	@Override
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list) {
		// The list form fills the supplied list. The single-object form passes the target
		// Railroad, so an object of another type raises ClassCastException.
		return new PGMethodicParser(handler, list, null);
	}
	
    /**
	 * {@inheritDoc}
	 */
	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		return new PGMethodicParser(handler, null, (Railroad) methodics);
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		// Without an existing calculation, a fresh Railroad with id 0 is created for the handler
		// to fill.
		if (calc == null) {
			calc = new Railroad();
		}
		return new PGMethodicHandler((Railroad) calc);
	}


	/**
	 * Pollutant codes reported for this methodics; only CO2.
	 */
	public int[] getZvCodes() {
		return Railroad.GAS_LIST;
	}



}
