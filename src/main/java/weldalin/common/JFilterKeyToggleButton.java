package weldalin.common;

/**
 * Интерфейс позволяющий получить ключ фильтрации объекта. 
 *
 */
public interface JFilterKeyToggleButton {
  /**
   * Key by which the object takes part in filtering.
   */
  Filter.FilterKey getFilterKey();
}
