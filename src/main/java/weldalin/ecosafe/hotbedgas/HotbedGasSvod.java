/*
 * Holds one summary keyed by nature-user code, year and region, with its group nodes and a lazy
 * methodic map. With XmlAccessType.NONE only annotated members take part in XML binding, so
 * groupNodes under the "groups" wrapper is the only bound field; codes, year, version and author
 * stay outside the XML. New and dirty flags come from BaseDirtyMarker.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.BaseDirtyMarker;
import weldalin.common.NatureUser;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings("deprecation")
@XmlType(name = "svod")
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class HotbedGasSvod extends BaseDirtyMarker implements Serializable {
  private String nuCode;
  private int year;
  private String region;
  private int version;
  private String autor;
  @XmlTransient
  private NatureUser natureUser;
  private String regId;
  @XmlTransient
  private HashMap<Integer, AbstractPNGMethodicsTask> metMap;
  
  @XmlElementWrapper(name = "groups")
  @XmlElement
  private List<SvodNode> groupNodes;  
  
  public HotbedGasSvod(String nuCode, int year, String region) {
    this();
    setNuCode(nuCode);
    setYear(year);
    setRegion(region);
  }
  
  public HotbedGasSvod() {
    setNew();
  }
  
  public String getNuCode() {
    // An attached NatureUser's id overrides the stored code.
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

  public void setRecId(String id) {
    regId = id;
  }

  public String getRecId() {
    return regId;
  }

  public void delMet(PNGCalc currentMet) {
    
  }

  public Map<Integer, AbstractPNGMethodicsTask> getMetMap() {
    // Created on first call, so the getter never returns null.
    if ( metMap == null ) {
      metMap = new HashMap<Integer, AbstractPNGMethodicsTask>();
    }
    return metMap;
  }
  /**
   * Adds nothing to the inherited dirty state.
   */
  public boolean isDirty() {
    if ( super.isDirty() ) { 
      return true; 
    }
    return false;
  }

  public void setGroupNodes(List<SvodNode> baseNodes) {
    groupNodes = baseNodes;
  }

  public List<SvodNode> getGroupNodes() {
    return groupNodes;
  }
  
}
