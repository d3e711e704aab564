/*
 * File importer for form 2-tp (air) that exposes its F2tpController.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.exchange.FileImporter;

public interface F2tpAirImporter extends FileImporter {
	public F2tpController getF2tpController();
}
