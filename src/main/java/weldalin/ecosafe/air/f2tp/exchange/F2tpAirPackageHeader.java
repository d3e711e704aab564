/*
 * Header for 2-tp (air) data packages, which passes a fixed kind code and display title to the
 * base header.
 */
package weldalin.ecosafe.air.f2tp.exchange;

import weldalin.common.exchange.DataPackageHeader;

public class F2tpAirPackageHeader extends DataPackageHeader {
	
	public F2tpAirPackageHeader() {
		super("Form2tpAir", "Форма 2-тп(воздух)");
	}
}
