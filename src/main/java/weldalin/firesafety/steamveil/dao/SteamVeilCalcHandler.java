/*
 * Chooses the SAX parser for stored steam curtain XML: a root element named TAG fills a
 * calculation from its attributes, and any other root is rejected.
 */
package weldalin.firesafety.steamveil.dao;

import weldalin.ecosafe.failure.CalcHandler;
import weldalin.firesafety.steamveil.SteamVeilCalc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SteamVeilCalcHandler extends CalcHandler {

	public SteamVeilCalcHandler(SteamVeilCalc calc) {
		super(calc);
	}

	protected void createParser(Attributes attrs) throws SAXException {
		// rootName, calc and handler are inherited. The calculation is created only when none was
		// supplied, its attributes are applied, and parsing then continues in SteamVeilCalcParser.
		if (rootName.equals(SteamVeilCalc.TAG)) {
			if (calc == null)
				calc = new SteamVeilCalc();
			calc.fromXML(attrs);
			handler = new SteamVeilCalcParser(this, (SteamVeilCalc) calc);
		} else
			throw new SAXException("Неизвестный формат файла");
	}

}
