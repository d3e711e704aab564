/*
 * Local view of the 2-tp (air) exporter, carrying only the file exporter contract.
 */
package weldalin.ecosafe.air.f2tp.exchange;

import weldalin.common.exchange.FileExporter;

public interface F2tpAirExporterLocal extends FileExporter {

}
