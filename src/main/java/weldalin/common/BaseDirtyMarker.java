package weldalin.common;

import java.io.Serializable;

/**
 * Plain holder of the three DirtyMarker flags; all start false and each is set or reset
 * independently.
 */
public class BaseDirtyMarker implements DirtyMarker, Serializable {

	private static final long serialVersionUID = 1L;

	public BaseDirtyMarker() {
	}

	private boolean deleted;
	private boolean dirty;
	private boolean isnew;

	/* (non-Javadoc)
	 * @see weldalin.common.DirtyMarker#isDeleted()
	 */
	public boolean isDeleted() {
		return deleted;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.DirtyMarker#isDirty()
	 */
	public boolean isDirty() {
		return dirty;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.DirtyMarker#isNew()
	 */
	public boolean isNew() {
		return isnew;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.DirtyMarker#resetDeleted()
	 */
	public void resetDeleted() {
		deleted = false;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.DirtyMarker#resetDirty()
	 */
	public void resetDirty() {
		dirty = false;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.DirtyMarker#resetNew()
	 */
	public void resetNew() {
		isnew = false;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.DirtyMarker#setDeleted()
	 */
	public void setDeleted() {
		deleted = true;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.DirtyMarker#setDirty()
	 */
	public void setDirty() {
		dirty = true;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.DirtyMarker#setNew()
	 */
	public void setNew() {
		isnew = true;
	}

}
