/*
 * Marker type that joins the nature user export to the shared file exporter contract.
 */
package weldalin.ecosafe.natureuser;

import weldalin.common.exchange.FileExporter;

public interface NatureUserExporter extends FileExporter {

}
