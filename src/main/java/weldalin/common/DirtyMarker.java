/*
 * Dirty, new and deleted flags, each with set, reset and query methods.
 */
package weldalin.common;

/**
 * Интерфейс модификаций для клиента
 * 
 */
public interface DirtyMarker {

	void setDirty();

	void resetDirty();

	boolean isDirty();

	void setNew();

	void resetNew();

	boolean isNew();

	void setDeleted();

	boolean isDeleted();

	void resetDeleted();
}
