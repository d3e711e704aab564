package weldalin.ecosafe.air.methodics.png.fakel.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsXMLDAO;
import weldalin.ecosafe.air.methodics.png.PGMethodicParser;
import weldalin.ecosafe.air.methodics.png.dao.PGMethodicHandler;
import weldalin.ecosafe.air.methodics.png.fakel.Fakel;
import weldalin.ecosafe.air.methodics.png.fakel.FakelController;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

/**
 * Расчет сжигания на факелах. Сведения о выбросах парниковых газов от сжигания 
 * на факелных установках природного попутного нефтяного газа, шахтного метана и 
 * других углеводородных смесей от продувки скважин, дегазации и вентиляции угольных шахт,
 *  опорожнения и продувки технологического оборудования и трубопроводов
 */
public class FakelDAO extends AbstractMethodicsXMLDAO implements FakelController {
	
	/**
	 * Must stay equal to FakelTask.getNumber(), which also returns 64.
	 */
	@Override
	public int getCodeMethodics() {
		return Fakel.CODE_METHODICS;
	}

	/**
	 * The list-based parser gets no single target and collects into the supplied list.
	 */
	@Override
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> methodics) {
		return new PGMethodicParser(handler, methodics, null);
	}

	/**
	 * The single-target parser casts to Fakel, so any other IMethodics type fails with
	 * ClassCastException.
	 */
	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		return new PGMethodicParser(handler, null, (Fakel)methodics);
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		// A null calculation is replaced by a fresh Fakel so the handler always has a target.
		if(calc==null) calc = new Fakel();
		return new PGMethodicHandler((Fakel)calc);
	}

	@Override
	public int[] getZvCodes() {
		// Shares the gas list with FakelTask.getGasList(), keeping both sides in step.
		return Fakel.GAS_LIST;
	}

}
