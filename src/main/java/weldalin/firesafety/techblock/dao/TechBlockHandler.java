/*
 * SAX handler that recognises tech-block files and passes their nested content to TechBlockParser.
 */
package weldalin.firesafety.techblock.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.techblock.TechBlockCalc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TechBlockHandler extends CalcHandler {

	public TechBlockHandler() {
		super();
	}

	public TechBlockHandler(CalcHead calc) {
		super(calc);
	}

	/**
	 * Only a root named tech-block is accepted. A calc passed to the constructor is reused, or a
	 * new TechBlockCalc is made. It is filled from the root attributes before the parser takes
	 * over, and any other root throws SAXException.
	 */
	protected void createParser(Attributes attributes) throws SAXException {
		if(rootName.equals("tech-block")){
			if(calc == null) calc = new TechBlockCalc();
			calc.fromXML(attributes);
			handler = new TechBlockParser(this, (TechBlockCalc)calc);
		} else throw new SAXException("Неизвестный формат файла");
	}

}
