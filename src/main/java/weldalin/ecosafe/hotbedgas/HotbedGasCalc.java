/*
 * Holds one calculation set keyed by nature-user code, year and region as a tree of PNGModelLine
 * nodes: a root title whose child titles each group the PNGCalc rows of one methodic index. Calcs
 * enter through addMet or either addPNGCalc, which find or create their group title. A table view
 * reads the tree flattened through PNGListSize and getPNGListItem, one title row per group
 * followed by its calcs. The root is created lazily by getRoot. The dirty state combines the own
 * flag with each calc's methodics, and setDirty and resetDirty push it to registered DirtyListener
 * instances.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.DataModification;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.DirtyMarker;
import weldalin.common.NatureUser;
import weldalin.common.TaskController;
import weldalin.common.XMLWriten;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class HotbedGasCalc implements DirtyMarker, DataModification, Serializable, XMLWriten {
  public static final String TAG = "HotbedGasCalc";
  private boolean dirty;
  private boolean isnew;
  private String nuCode;
  private int year;
  private String region;
  private Collection<PNGCalc> showCalcList;
  private int version;
  private String autor;
  private NatureUser natureUser;
  private PNGModelLine root;
  private String recId;
  /**
   * Created on first call of getMetMap, so that getter never returns null.
   */
  private Map<Integer, AbstractPNGMethodicsTask> metMap;
  
  protected EventListenerList listenerList = new EventListenerList();

  public Map<Integer, AbstractPNGMethodicsTask> getMetMap() {
    if ( metMap == null ) {
      metMap = new HashMap<Integer, AbstractPNGMethodicsTask>();
    }
    return metMap;
  }

  /**
   * Scans only the root's direct title list, comparing each metId with id, and casts the match to
   * PNGTitle; returns null when no group matches.
   */
  public PNGTitle getPNGGroup(long id) {
    for ( PNGModelLine title : getRoot().getPNGTitleList() ) {
      if ( title.getMetId() == id ) {
        return (PNGTitle)title;
      }
    }
    return null;
  }

  /**
   * Groups by the calc's metInd; when no group exists, a PNGTitle named after the calc's methodic
   * task is appended to the root first, so later calcs with the same index share it.
   */
  public void addPNGCalc(PNGCalc calc) {
    PNGTitle attachGroup = getPNGGroup(calc.getMetInd());
    if ( attachGroup == null ) {
      attachGroup = new PNGTitle(root);
      attachGroup.setName(calc.getMet().getTaskName());
      getRoot().addMetListItem(attachGroup);
    }
    attachGroup.addMetListItem(calc);
  }
  
  /**
   * The calc's group must already exist, since the lookup result is used directly; marking dirty
   * notifies listeners.
   */
  public void delMet(PNGCalc calc) {
    PNGTitle attachGroup = getPNGGroup(calc.getMetInd());
    attachGroup.getChildren().remove(calc);
    setDirty();
  }

  public List<PNGModelLine> getPNGList() {
    return getRoot().getPNGList();
  }

  /**
   * Each top-level line gives one title row plus its calcs: groups with 3 and 1 calcs give
   * (3+1)+(1+1) = 6 rows. Every top-level line must be a PNGTitle for the cast.
   */
  public int PNGListSize() {
    int result = 0;
    for ( PNGModelLine line : getRoot().getPNGList() ) {
      result += ((PNGTitle)line).getPNGCalcCount() + 1;
    }
    return result;
  }
  
  /**
   * The first call builds a parentless root title with a fixed name; after clearRoot the next call
   * starts an empty tree.
   */
  public PNGModelLine getRoot() {
    if ( root == null ) {
      root = new PNGTitle(null);
      ((PNGTitle)root).setName("Суммарно");
    }
    return root;
  }
  
  public void clearRoot() {
    root = null;
  }
  
  public void clearPNGCalcList() {
    getRoot().clearCalcList();
  }
  
  public HotbedGasCalc(String nuCode, int year, String region) {
    this();
    setNuCode(nuCode);
    setYear(year);
    setRegion(region);
  }
  
  public HotbedGasCalc() {
    setNew();
  }
  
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
  
  public void setNew() {
    isnew = true;
  }

  public void resetNew() {
    isnew = false;
  }
  
  public boolean isNew() {
    return isnew;
  }

  public String getNuCode() {
    // An attached NatureUser takes precedence over the stored code.
    return natureUser == null ? nuCode : natureUser.getId();
  }

  public void setNuCode(String nuCode) {
    this.nuCode = nuCode;
  }
  
  

  public int getYear() {
    return year;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public int getVersion() {
    return version;
  }

  public void setAutor(String autor) {
    this.autor = autor;
  }

  public String getAutor() {
    return autor;
  }

  public NatureUser getNatureUser() {
    return natureUser;
  }

  public void setNatureUser(NatureUser nu) {
    natureUser = nu;
  }

  public List<PNGCalc> getPNGCalcList() {
    return getRoot().getPNGCalcList();
  }
  
  public void addMet(TaskController item) {
    PNGCalc newCalc = new PNGCalc();
    // item must be an AbstractPNGMethodicsTask or the cast throws ClassCastException.
    newCalc.setMet((AbstractPNGMethodicsTask)item);
    addPNGCalc(newCalc);
  }

  // Row 0 of each group is its title, followed by the group's calcs
  public PNGModelLine getPNGListItem(int rowIndex) {
    PNGModelLine result = null;
    for ( PNGModelLine item : getPNGList() ) {
      if ( rowIndex == 0) {
        return item;
      }
      else if ( rowIndex <= ((PNGTitle)item).getPNGCalcCount() ) {
          return (PNGModelLine)((PNGTitle)item).getPNGList().toArray()[rowIndex-1];
      }
      else {
        // Skips the whole group, title row included. With groups of 3 and 1 calcs and rowIndex 5:
        // 5 > 3, so rowIndex becomes 1 and the second group returns its first calc; an index past
        // the last row ends as null.
        rowIndex -= ((PNGTitle)item).getPNGCalcCount() + 1;
      }
    }
    return result;
  }

  public void setDirty() {
    dirty = true;
    // Listeners receive the value of isDirty, so after resetDirty the event can still carry true
    // while some methodics is dirty.
    fireDirtyChanged();
  }
  
  public void resetDirty() {
    dirty = false;
    fireDirtyChanged();
  }
  
  @SuppressWarnings("deprecation")
  public boolean isDirty() {
    // Calcs without methodics are skipped; the own flag decides only when no methodics is dirty.
    for ( PNGCalc calc : getPNGCalcList()  ) {
      if ( calc.getMethodics() != null && calc.getMethodics().isDirty() ) {
        return true;
      }
    }
    return dirty;
  }

  public void setDeleted() {
    
  }

  public boolean isDeleted() {
    return false;
  }

  public void resetDeleted() {
    
  }

  public void addDirtyListener(DirtyListener x) {
    listenerList.add(DirtyListener.class, x);
  }

  public void removeDirtyListener(DirtyListener x) {
    listenerList.remove(DirtyListener.class, x);
  }

  public DirtyListener[] getDirtyListeners() {
    return listenerList.getListeners(DirtyListener.class);
  }

  protected void fireDirtyChanged() {
    Object[] listeners = listenerList.getListenerList();
    DirtyEvent e = new DirtyEvent(this,this.isDirty());
    // The list holds class/listener pairs, so it steps by two from the end and notifies the most
    // recently added listener first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == DirtyListener.class) {
        ((DirtyListener)listeners[i + 1]).changeDirty(e);
      }
    }
  }

  public PNGModelLine getTitle(int kind) {
    for ( PNGModelLine title : getRoot().getPNGList() ) {
      if ( title.getMetId() == kind ) {
        return title;
      }
    }
    return null;
  }

  public void addPNGCalc(int kind, Long item) {
    // A top-level title whose metId equals kind must exist, because the new calc's parent is
    // dereferenced to add it.
    PNGCalc newCalc = new PNGCalc(getTitle(kind));
    newCalc.setMet(item);
    newCalc.getParent().addPNGCalc(newCalc);
  }

  public String getRecId() {
    return recId;
  }

  public void setRecId(String recId) {
    this.recId = recId;
  }

  public List<AbstractPNGMethodicsTask> getFullMetList() {
    return getMetList(getRoot());
  }

  /**
   * Post-order walk: descendants first, then the node's own methodic when it is a PNGTitle, so the
   * root's comes last.
   */
  private List<AbstractPNGMethodicsTask> getMetList(PNGModelLine node) {
    List<AbstractPNGMethodicsTask> result = new ArrayList<AbstractPNGMethodicsTask>();
    if ( node.getChildCount() > 0 ) {
      for ( PNGModelLine item : node.getChildren() ) {
        result.addAll(getMetList(item));
      }
    }
    if ( node instanceof PNGTitle ) {
      result.add(node.getMet());
    }
    return result;
  }

  public AbstractPNGMethodicsTask findMet(int ind) {
    return findMet(getRoot(),ind);
  }

  /**
   * Depth-first in child order; only leaf nodes compare metInd with ind, the first match wins, and
   * an inner node returns null when no subtree matches.
   */
  private AbstractPNGMethodicsTask findMet(PNGModelLine node, int ind) {
    if ( node.getChildCount() > 0 ) {
      for ( PNGModelLine item : node.getChildren() ) {
        AbstractPNGMethodicsTask met = findMet(item, ind);
        if ( met != null ) { return met; }
      }
      return null;
    }
    else {
      if ( node.getMetInd() == ind ) {
        return node.getMet();
      }
      else {
        return null;
      }
    }
  }
}
