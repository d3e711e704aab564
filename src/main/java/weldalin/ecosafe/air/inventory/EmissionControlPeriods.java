package weldalin.ecosafe.air.inventory;

import weldalin.common.ControlPeriod;
import weldalin.common.DirtyMarker;

import java.util.Map;
import java.util.TreeMap;

/**
 * Control periods of one emission, keyed by pollutant code; it counts as dirty when its own flag
 * or any of its periods is dirty.
 */
public class EmissionControlPeriods implements DirtyMarker {
  /** Идентификатор выброса */
  private String emissionIN;
  /**
   * Набор периодов управления
   * 
   * Ключ - zv
   */
  private Map<Integer, ControlPeriod> map;

  /** Признак изменения */
  boolean dirty;

  /**
   * Конструктор
   * 
   * @param in
   *          идентификатор выброса
   */
  public EmissionControlPeriods(String in) {
    this.emissionIN = in;
  }

  /**
   * Получить карту периодов управления, ключ zv
   * 
   * @return карта периодов управления
   */
  public Map<Integer, ControlPeriod> getMap() {
    // The TreeMap is created lazily, which keeps the keys in ascending pollutant code order.
    if (map == null)
      map = new TreeMap<Integer, ControlPeriod>();
    return map;
  }

  /**
   * Получить период управления по zv
   * 
   * @param zv
   *          код ЗВ
   * @return период управления
   */
  public ControlPeriod getControlPeriod(int zv) {
    return getMap().get(zv);
  }

  /**
   * Добавить период управления, только если еще не был добавлен
   * 
   * @param zv
   *          код ЗВ
   * @param cp
   *          период управления
   */
  public void addZv(int zv, ControlPeriod cp) {
    // An existing period is never replaced, and only a newly added period is marked dirty.
    if (!getMap().containsKey(zv)) {
      getMap().put(zv, cp);
      cp.setDirty();
    }
  }

  /**
   * Поставить или заменить период управления
   * 
   * @param zv
   *          код ЗВ
   * @param cp
   *          период управления
   */
  public void resetZv(int zv, ControlPeriod cp) {
    if (getMap().containsKey(zv))
      getMap().replace(zv, cp);
    else
      getMap().put(zv, cp);
    // The stored period is always marked dirty, whether it replaced another or was newly added.
    cp.setDirty();
  }

  /** @see weldalin.common.DirtyMarker#setDirty() */
  @Override
  public void setDirty() {
    dirty = true;
  }

  /** @see weldalin.common.DirtyMarker#resetDirty() */
  @Override
  public void resetDirty() {
    dirty = false;
  }

  /** @see weldalin.common.DirtyMarker#isDirty() */
  @Override
  public boolean isDirty() {
    if (dirty)
      return true;

    for (ControlPeriod cp : getMap().values()) {
      if (cp.isDirty())
        return true;
    }

    return false;
  }

  /** @see weldalin.common.DirtyMarker#setNew() */
  @Override
  public void setNew() { }

  /** @see weldalin.common.DirtyMarker#resetNew() */
  @Override
  public void resetNew() { }

  /** @see weldalin.common.DirtyMarker#isNew() */
  @Override
  public boolean isNew() {
    return false;
  }

  /** @see weldalin.common.DirtyMarker#setDeleted() */
  @Override
  public void setDeleted() { }

  /** @see weldalin.common.DirtyMarker#isDeleted() */
  @Override
  public boolean isDeleted() {
    return false;
  }

  /** @see weldalin.common.DirtyMarker#resetDeleted() */
  @Override
  public void resetDeleted() { }

}
