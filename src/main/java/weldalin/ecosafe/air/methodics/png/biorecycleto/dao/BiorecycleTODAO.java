/*
 * Stateless EJB that persists this methodics as XML through the inherited XML DAO logic. It ties
 * that logic to methodics code 99 and the CH4/N2O code list. The two createParser overloads build
 * a PGMethodicParser that fills either a list or one given BiorecycleTO. createHandler builds a
 * PGMethodicHandler for one BiorecycleTO.
 */
package weldalin.ecosafe.air.methodics.png.biorecycleto.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.biorecycleto.BiorecycleTO;
import weldalin.ecosafe.air.methodics.png.biorecycleto.BiorecycleTOController;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Session Bean implementation class BiorecycleTODAO
 */

@Stateless
@Remote( { BiorecycleTOController.class})
public class BiorecycleTODAO extends AbstractMethodicsXMLDAO implements BiorecycleTOController {


	public BiorecycleTODAO() {
		super();
	}

	public int getCodeMethodics() {
		return BiorecycleTO.CODE_METHODICS;
	}	
	
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list) {
		// The null third argument means the parser collects into the list, not into a single
		// object.
		return new PGMethodicParser(handler, list,null);
	}

	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		// Throws ClassCastException if methodics is not a BiorecycleTO.
		return new PGMethodicParser(handler, null, (BiorecycleTO)methodics);
	}

	protected MethodicHandler createHandler(AbstractMethodics calc){
		// Without a target object, a fresh BiorecycleTO with id 0 receives the parsed data.
		if(calc==null){
			calc = new BiorecycleTO();
		}
		return new PGMethodicHandler((BiorecycleTO)calc);
	}

	public int[] getZvCodes(){
		// Exposes the shared GAS_LIST array itself, so callers changing it also change it for
		// BiorecycleTO.
		return BiorecycleTO.GAS_LIST;		
	}

}
