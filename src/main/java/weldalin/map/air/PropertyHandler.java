/*
 * Air-specific property handler that passes the calculator and properties unchanged to its parent
 * constructor.
 */
package weldalin.map.air;

import weldalin.air.ond86.OND86Calculator;

import java.util.Properties;

public class PropertyHandler extends weldalin.map.PropertyHandler {

	public PropertyHandler(OND86Calculator ond, Properties props) {
		super(ond,props);
	}
	
	

}
