/*
 * Import item whose import kind can be set and whose payload get returns; it also extends
 * RegionDependency.
 */
package weldalin.common.exchange;

import weldalin.common.RegionDependency;

/**
 * Интерфейс принимаемого пакета.
 */
public interface ImportPackage<E> extends ImportInfo, RegionDependency {

	void setImportKind(ImportKind impKind);
	
	E get();
}
