/*
 * Callback that a Filter stores and returns through its add-controller accessors.
 */
package weldalin.common;

public interface FilterSelectController {
  public void addListItems();
}
