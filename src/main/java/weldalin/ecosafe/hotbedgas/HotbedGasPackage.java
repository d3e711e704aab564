/*
 * Wraps one HotbedGas for exchange as a parent package with two children in fixed order: index 0
 * holds the nature user, index 1 the calculation. Getters and owner handling rely on that order
 * through casts. The UPDATE import kind is always turned into REPLACE.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.NatureUserPkg;
import weldalin.common.exchange.ParentPackage;
import weldalin.ecosafe.natureuser.NatureUserPackage;

import java.util.ArrayList;
import java.util.List;

public class HotbedGasPackage extends ParentPackage<HotbedGas> implements
  NatureUserPkg {
  private static final long serialVersionUID = 1L;
  private String caption;
  
  public HotbedGasPackage(HotbedGas hg) {
    // The package id comes from the object's hash code, and child ids append "#0" and "#1" to it.
    // The nature user must be non-null, since its id and name build the caption.
    super(String.valueOf(hg.hashCode()));
    NatureUser nu = hg.getNatureUser();
    caption = nu.getId() + " " + nu.getName() + " " + hg.getYear() + "г. " + 
      hg.getRegion();
    children = new ArrayList<>();
    children.add(new NatureUserPackage(getId() + "#0", nu));
    children.add(new HGPackage(getId() + "#1",hg));
  }
  
  public HotbedGasPackage(HotbedGas hg, ImportKind importKind) {
    this(hg);
    // Remapped here as in setImportKind, and the child calculation package gets the same kind.
    if ( importKind == ImportKind.UPDATE ) {
      importKind = ImportKind.REPLACE;
    }
    this.importKind = importKind;
    ((ChildPackage<?>)children.get(1)).setImportKind(importKind);
  }
  
  @Override
  public void setImportKind(ImportKind importKind) {
    if ( importKind == ImportKind.UPDATE ) {
      importKind = ImportKind.REPLACE;
    }
    super.setImportKind(importKind);
  }

  @SuppressWarnings("unchecked")
  @Override
  public HotbedGas get() {
    return ((ChildPackage<HotbedGas>)children.get(1)).get();
  }

  public String getCaption() {
    return caption;
  }

  public String getKind() {
    return "HotbedGas";
  }

  public void addOwner(INatureUser owner) {
    ((NatureUserPackage)children.get(0)).addOwner(owner);
  }
  
  public List<INatureUser> getOwners() {
    return ((NatureUserPackage)children.get(0)).getOwners();
  }
  
  public NatureUser getNatureUser() {
    return ((NatureUserPackage)children.get(0)).get();
  }
  
  /**
   * Returns null, not an empty array, when the region is null or empty.
   */
  public String[] getRegionCodes() {
    if ( get().getRegion() != null && get().getRegion().length() > 0 ) {
      return new String[] {get().getRegion()};
    }
    else {
      return null;
    }
  }

  public void changeRegion(String oldCode, String newCode) {
    // oldCode must be non-null; the region changes only on an exact match.
    if ( oldCode.equals(get().getRegion()) ) {
      get().setRegion(newCode);
    }    
  }
}
