/*
 * Registers the FlambeauPayment kind and its caption as a package header.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.exchange.DataPackageHeader;

public class FlambeauPackageHeader extends DataPackageHeader {
	public FlambeauPackageHeader() {
		super(FlambeauPackage.KIND, FlambeauPackage.CAPTION);
	}
}
