package weldalin.ecosafe.hotbedgas;

import org.xml.sax.Attributes;

/**
 * Промышленная продукция раздела 3 (использование продукции) с коэффициентами CO2, CH4 и N2O.
 */
public class Production3 extends Production {
	private static final long serialVersionUID = 1L;

	public Production3(Integer code) {
		super(code);
	}

	/** Продукция из атрибутов элемента &lt;Production&gt; */
	public static Production3 fromXML(Attributes attrib) {
		// The code starts null and is then taken from the code attribute when present.
		Production3 result = new Production3(null);
		result.attrFromXml(attrib);
		return result;
	}
}
