/*
 * Importer contract that adds a fixed source name constant for one import kind.
 */
package weldalin.ecosafe.natureuser;

/**
     * Интерфейс импорта предприятий
     */
public interface NatureUserRusImporter extends NatureUserImporter {
	public final static String RUS_NATURE_USER = "rus199";//$NON-NLS-1$
	
}
