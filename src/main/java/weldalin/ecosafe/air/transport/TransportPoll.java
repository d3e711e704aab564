/*
 * Adds a yearly emission amount, stored as the "ey" attribute, to the XML attributes that the
 * pollutant base writes and reads.
 */
package weldalin.ecosafe.air.transport;

import weldalin.common.air.PollutantBase;

import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class TransportPoll extends PollutantBase {

	private static final long serialVersionUID = 1L;

	private double emissionY;

	public TransportPoll() {
	}

	public TransportPoll(int code, String name) {
		super(code, name);
	}

	public double getEmissionY() {
		return emissionY;
	}

	public void setEmissionY(double emissionY) {
		this.emissionY = emissionY;
	}

	@Override
	protected void writeXMLParams(StringBuffer xml) {
		super.writeXMLParams(xml);
		// Zero or negative emissions are left out of the XML, so they read back as whatever the
		// field already holds (0.0 for a new object).
		if (emissionY > 0.0) {
			xml.append(XMLCoder.field2Xml("ey", emissionY));
		}
	}

	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		if (attributes.getValue("ey") != null) {
			// A malformed value throws NumberFormatException.
			emissionY = Double.parseDouble(attributes.getValue("ey"));
		}
	}

}
