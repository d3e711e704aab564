/*
 * Local view of the exporter that adds nothing to FileExporter.
 */
package weldalin.ecosafe.natureuser.bean;

import weldalin.common.exchange.FileExporter;

public interface NatureUserExporterLocal extends FileExporter {
  
}
