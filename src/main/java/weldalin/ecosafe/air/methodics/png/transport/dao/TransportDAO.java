/*
 * Stateless remote bean serving the transport methodic through TransportController; it reports
 * Transport's gas codes and methodic code and builds XML parsers and handlers for it. Both
 * createParser overloads hand PGMethodicParser one target and null for the other: a list when
 * reading many methodics, or a single Transport when filling one.
 */
package weldalin.ecosafe.air.methodics.png.transport.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.transport.Transport;
import weldalin.ecosafe.air.methodics.png.transport.TransportController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(TransportController.class)
public class TransportDAO extends AbstractMethodicsXMLDAO implements
		TransportController {

	@Override
	public int[] getZvCodes() {
		return Transport.GAS_LIST;
	}

	@Override
	public int getCodeMethodics() {
		return Transport.CODE_METHODICS;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler,
			List<IMethodics> methlist) {
		return new PGMethodicParser( handler,methlist,null);
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodic) {
		// The cast fails with ClassCastException if the methodic is not a Transport.
		return new PGMethodicParser( handler,null,(Transport) methodic);
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics method) {
		// A null argument gets a fresh Transport, so the handler always has an object to fill.
		if (method==null)
			method=new Transport();
		return new PGMethodicHandler((Transport) method);
	}

}
