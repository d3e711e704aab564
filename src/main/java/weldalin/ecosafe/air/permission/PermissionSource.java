/*
 * An emission source with two extra free-text values, a workshop name and a fabricating entry,
 * each with its own getter and setter.
 */
package weldalin.ecosafe.air.permission;

import weldalin.ecosafe.air.inventory.EmissionSourceDetails;

public class PermissionSource extends EmissionSourceDetails {
  private static final long serialVersionUID = -7390232266641916538L;

  String workshopName;

  String Fabricating;

  public PermissionSource(int number, String name) {
    super(number, name);
  }

  public String getWorkshopName() {
    return workshopName;
  }

  /**
   * The setter is named setWorkshop even though the getter is getWorkshopName.
   */
  public void setWorkshop(String workshopName) {
    this.workshopName = workshopName;
  }

  public String getFabricating() {
    return Fabricating;
  }

  public void setFabricating(String fabricating) {
    Fabricating = fabricating;
  }
}
