/*
 * Keeps the stored result of a methodics calculation (code, ID, name, title and a list of
 * pollutants) without doing any calculation. The dirty-state, listener, count, version and
 * precision members are fixed answers or ignore their input. toXML writes the data as a DATAPACKET
 * string. MethodicsParser reads such a packet back by filling an instance through setCode, setID,
 * setTitle and the live list from getPollutants.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.common.DirtyListener;
import weldalin.common.air.IPollutantAir;

import and.util.xml.XMLCoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Методика инвентаризации, хранящая только данные (без расчета).
 */
public class MethodicsDetail implements IMethodics {

  private static final long serialVersionUID = 1L;

  /** Код методики */
  private int code;

  /** ID методики */
  private long id;

  /** Название методики */
  private String name;

  /** Загрязняющие вещества */
  private List<IPollutantAir> pollutants;

  /** Название методики для вывода в список методик */
  private String title;

  /**
   * The calculation and listener methods below do nothing; calc never throws and getDirtyListeners
   * returns null rather than an empty array.
   */
  @Override
  public void addDirtyListener(DirtyListener dirtyListener) {
  }

  @Override
  public void calc() throws CalcException {
  }

  @Override
  public void calc(Map<Object, Object> vars) throws CalcException {
  }

  @Override
  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  @Override
  public int getCount() {

    return 0;
  }

  @Override
  public DirtyListener[] getDirtyListeners() {
    return null;
  }

  @Override
  public long getID() {
    return id;
  }

  public void setID(long id) {
    this.id = id;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Scans the pollutant list in order and returns the first entry with a matching code, or null
   * when none matches or the list is empty.
   */
  @Override
  public IPollutantAir getPollutant(int code) {
    Iterator<IPollutantAir> iterator = getPollutants().iterator();
    while (iterator.hasNext()) {
      IPollutantAir p = iterator.next();
      if (p.getCode() == code)
        return p;
    }
    return null;
  }

  @Override
  public List<IPollutantAir> getPollutants() {
    // The list is created lazily and the same instance is handed out each time, so callers such as
    // the parser add pollutants to it directly.
    if (pollutants == null) {
      pollutants = new ArrayList<IPollutantAir>();
    }
    return pollutants;
  }

  @Override
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public int getVersion() {

    return 0;
  }

  @Override
  public void removeDirtyListener(DirtyListener dirtyListener) {
    
  }

  @Override
  public void setCount(int value) {

  }

  @Override
  public String toXML() {

    return toXML(this);
  }
  
  /**
   * Static so that it can serialise any IMethodics, not only this class. The METADATA block
   * declares six fields, and each ROW then carries attribute values for them.
   */
  public static String toXML(IMethodics methodics) {
    List<IPollutantAir> pollutantAirs = methodics.getPollutants();
    StringBuffer result = new StringBuffer(
        "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
    result.append("<DATAPACKET Version=\"2.0\">");
    result.append("<METADATA>");
    result.append("<FIELDS>");
    result.append("<FIELD attrname=\"KODR\" fieldtype=\"i2\" />");
    result.append("<FIELD attrname=\"NUMMET\" fieldtype=\"fixed\" DECIMALS=\"0\" WIDTH=\"18\" />");
    result.append("<FIELD attrname=\"NAMEMET\" fieldtype=\"string\" WIDTH=\"1000\" />");
    result.append("<FIELD attrname=\"KDZV\" fieldtype=\"i2\" />");
    result.append("<FIELD attrname=\"MOS\" fieldtype=\"r8\" />");
    result.append("<FIELD attrname=\"MOG\" fieldtype=\"r8\" />");
    result.append("</FIELDS>");
    result.append("</METADATA>");
    result.append("<ROWDATA>");

    // With an empty pollutant list the ROWDATA element stays empty, so the methodics code, ID and
    // title are not written either.
    if (pollutantAirs.size() > 0) {
      IPollutantAir poll = pollutantAirs.get(0);
      // Первая строка содержит также код, ID и название методики
      result.append("<ROW ");


      result.append("KODR=");
      result.append('"');
      result.append(methodics.getCode());
      result.append('"');
      result.append(' ');
      
      result.append("NUMMET=");
      result.append('"');
      result.append(methodics.getID());
      result.append('"');
      result.append(' ');
      
      // The title goes out as its windows-1251 bytes passed through XMLCoder.base64Encode. If that
      // charset is unavailable, the stack trace is printed and NAMEMET="" is written. When the
      // title is null, the attribute is left out.
      if (methodics.getTitle() != null) {
        result.append("NAMEMET=");
        result.append('"');
        try {
          result.append(new String(XMLCoder.base64Encode(methodics.getTitle().getBytes("windows-1251"))));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        result.append('"');
        result.append(' ');
      }
      
      result.append("KDZV=");
      result.append('"');
      result.append(poll.getCode());
      result.append('"');
      result.append(' ');
      
      result.append("MOS=");
      result.append('"');
      result.append(poll.getEmissionS());
      result.append('"');
      result.append(' ');
      
      result.append("MOG=");
      result.append('"');
      result.append(poll.getEmissionY());
      result.append('"');
      
      result.append(" />");

      // Rows after the first carry only KDZV, MOS and MOG, so the methodics-level attributes
      // appear exactly once per packet.
      for (int i = 1; i < pollutantAirs.size(); i++) {
        poll = pollutantAirs.get(i);

        result.append("<ROW ");
        result.append("KDZV=");
        result.append('"');
        result.append(poll.getCode());
        result.append('"');
        result.append(' ');
        
        result.append("MOS=");
        result.append('"');
        result.append(poll.getEmissionS());
        result.append('"');
        result.append(' ');
        
        result.append("MOG=");
        result.append('"');
        result.append(poll.getEmissionY());
        result.append('"');
        
        result.append(" />");
      }
    }

    result.append("</ROWDATA>");
    result.append("</DATAPACKET>");

    return result.toString();
  }

  /**
   * Dirty, new and deleted state is always reported as false, and the matching set and reset
   * methods change nothing.
   */
  @Override
  public boolean isDeleted() {

    return false;
  }

  @Override
  public boolean isDirty() {

    return false;
  }

  @Override
  public boolean isNew() {

    return false;
  }

  @Override
  public void resetDeleted() {

    
  }

  @Override
  public void resetDirty() {

    
  }

  @Override
  public void resetNew() {

    
  }

  @Override
  public void setDeleted() {

    
  }

  @Override
  public void setDirty() {

    
  }

  @Override
  public void setNew() {

    
  }

  @Override
  public void setPrecision(int precision) {
  }

  /**
   * Precision is fixed at four decimal places; setPrecision does not change it.
   */
  @Override
  public int getPrecision() {
    return 4;
  }

}
