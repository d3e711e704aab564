package weldalin.gias;

import weldalin.common.exchange.FileExporter;

public interface RusDataExporter extends FileExporter {
}
