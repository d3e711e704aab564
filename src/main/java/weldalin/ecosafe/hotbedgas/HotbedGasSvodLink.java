/*
 * Implements DirtyMarker, DataModification, Serializable and XMLWriten but keeps no state. Every
 * mutator does nothing, toXML appends nothing, and the creator and timestamp getters return null.
 * isDirty, isNew and isDeleted always return false.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.DataModification;
import weldalin.common.DirtyMarker;
import weldalin.common.XMLWriten;

import java.io.Serializable;

public class HotbedGasSvodLink implements DirtyMarker, DataModification, Serializable, XMLWriten {
  private static final long serialVersionUID = -323901314732780592L;

  public void toXML(StringBuffer xml) {
  }

  public String getCreator() {
    return null;
  }

  public Long getTimeCreation() {
    return null;
  }

  public String getLastModifier() {
    return null;
  }

  public Long getTimeChange() {
    return null;
  }

  public void setDirty() {
  }

  @Override
  public void resetDirty() {
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  public void setNew() {
  }

  public void resetNew() {
  }

  public boolean isNew() {
    return false;
  }

  public void setDeleted() {
  }

  public boolean isDeleted() {
    return false;
  }

  public void resetDeleted() {
  }
}
