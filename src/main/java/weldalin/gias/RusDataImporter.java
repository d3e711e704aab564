package weldalin.gias;

import weldalin.common.exchange.FileImporter;

public interface RusDataImporter extends FileImporter {
}
