/*
 * Stateless remote bean, registered as OtherUseController, that loads and stores OtherUse
 * methodics through the XML DAO base class. Both parser factories build a PGMethodicParser,
 * passing either the list to fill or the single item, with the other argument null.
 */
package weldalin.ecosafe.air.methodics.png.otheruse.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.otheruse.OtherUse;
import weldalin.ecosafe.air.methodics.png.otheruse.OtherUseController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote({OtherUseController.class})
@Stateless
public class OtherUseDAO extends AbstractMethodicsXMLDAO implements weldalin.ecosafe.air.methodics.png.otheruse.OtherUseController{
	public int getCodeMethodics(){
		return OtherUse.CODE_METHODICS;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> methList)
	{
		return new PGMethodicParser(handler, methList, null);
	}
	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methItem)
	{
		return new PGMethodicParser(handler, null, (OtherUse)methItem);
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		// With no object given, a new OtherUse with id 0 is used. A calc of any other class fails
		// the cast with a ClassCastException.
		if (calc == null) {
			calc = new OtherUse();
		}

		return new PGMethodicHandler((OtherUse)calc);
	}

	// Returns the same array that OtherUse and the task expose.
	public int[] getZvCodes() {
		return OtherUse.GAS_LIST;
	}


}
