/*
 * Marker type narrowing FileExporter to exporters of form 2-tp (air).
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.exchange.FileExporter;

public interface F2tpAirExporter extends FileExporter {

}
