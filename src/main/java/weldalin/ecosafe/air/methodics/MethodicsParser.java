/*
 * SAX handler that fills a MethodicsDetail from a DATAPACKET. A flag tracks whether parsing is
 * inside ROWDATA. Each ROW found there may set the methodics code, ID and title, then adds one
 * PollutantAir when it has a KDZV attribute. ROW elements outside ROWDATA are ignored.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.common.air.PollutantAir;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MethodicsParser extends DefaultHandler {

	private MethodicsDetail methodics;
	private boolean inRowData;

	private static final String ROWDATA = "ROWDATA";
	private static final String ROW = "ROW";

	public MethodicsParser(MethodicsDetail methodics) {
		this.methodics = methodics;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Falls back to qName when the parser is not namespace-aware and leaves localName empty.
		String name = localName;
		if (name == null || name.length() == 0) {
			name = qName;
		}

		String s;
		if (inRowData) {
			if (name.equals(ROW)) {
				// Данные методики берутся из первой строки
				if (methodics.getID() == 0) {
					s = attributes.getValue("KODR");
					if (s != null) {
						methodics.setCode(Integer.parseInt(s));
					}

					s = attributes.getValue("NUMMET");
					if (s != null) {
						methodics.setID(Long.parseLong(s));
					}

					s = attributes.getValue("NAMEMET");
					if (s != null) {
						methodics.setTitle(s);
					}
				}

				// A row such as KDZV="301" MOS="0.5" MOG="1.2" adds PollutantAir(301, null, 0.5,
				// 1.2). A missing MOS or MOG becomes 0, and a value that is not a number throws
				// NumberFormatException out of the parse.
				s = attributes.getValue("KDZV");
				if (s != null) {
					int pollCode = Integer.parseInt(s);

					double emissionY = 0;
					double emissionS = 0;

					s = attributes.getValue("MOS");
					if (s != null) {
						emissionS = Double.parseDouble(s);
					}

					s = attributes.getValue("MOG");
					if (s != null) {
						emissionY = Double.parseDouble(s);
					}

					methodics.getPollutants().add(
							new PollutantAir(pollCode, null, emissionS, emissionY));
				}
			}
		} else if (name.equals(ROWDATA)) {
			inRowData = true;
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name = localName;
		if (name == null || name.length() == 0) {
			name = qName;
		}

		if (name.equals(ROWDATA)) {
			inRowData = false;
		}
	}

}
