package weldalin.ecosafe.natureuser;

import weldalin.common.exchange.FileImporter;
import weldalin.common.exchange.ServiceImporter;

/**
     * Интерфейс импорта предприятий
     */
public interface NatureUserImporter extends ServiceImporter, FileImporter, NatureUserImportTask {
    
}
