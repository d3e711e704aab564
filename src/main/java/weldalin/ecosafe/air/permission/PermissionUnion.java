/*
 * Redeclares Permission2's source-list getter and setter with EmissionSource as the element type.
 */
package weldalin.ecosafe.air.permission;

import weldalin.ecosafe.air.inventory.EmissionSource;

import java.util.List;

public interface PermissionUnion extends Permission2 {

  @Override
  List<EmissionSource> getSourceList();

  @Override
  void setSourceList(List<EmissionSource> sourceList);

}
