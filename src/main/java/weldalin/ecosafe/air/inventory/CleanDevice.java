/*
 * Serializable description of a cleaning device: name, producer, purpose and two three-element
 * double arrays. The params array is indexed as in PARAM_NAME (throughput, hydraulic resistance,
 * gas cleaning degree); aberrance is a second array of three values. toXML writes one self-closing
 * clean-device element with each array joined by semicolons, and fromXML reads the same attributes
 * back into the existing arrays.
 */
package weldalin.ecosafe.air.inventory;

import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
* Устройство очистки
* Параметры:
* 0 - проиизводительность (по воздуху), тыс.м3/час
* 1 - гидравлическое сопротивление, Па
* 2 - степень очистки газа, %
*/
public class CleanDevice implements Serializable {
    /**
     * Index order matches params and aberrance; getParamName throws ArrayIndexOutOfBoundsException
     * outside 0..2.
     */
    public final static String[] PARAM_NAME = {"Производительность (по воздуху), тыс.м3/час", "Гидравлическое сопротивление, Па", "Степень очистки газа, %"};
    private static final long serialVersionUID = 1L;
    /** название устройства */
    private String name;
    /** производитель */
    private String producer;
    /** назначение */		
    private String assignation;
    /** параметры */
    private double [] params = new double[3];
    /** отклонение */
    private double [] aberrance = new double[3];
      
    public String getName() {
	return name;
    }
    
    public void setName(String name) {
	this.name = name;
    }
    
    public String getProducer() {
        return producer;
    }
    
    public void setProducer(String producer) {
        this.producer = producer;
    }
    
    public String getAssignation() {
        return assignation;
    }
    
    public void setAssignation(String assignation) {
        this.assignation = assignation;
    }
    
    public String getParamName(int index) {
	return PARAM_NAME[index];
    }
    
    public double[] getParams() {
        return params;
    }
    
    /**
     * The array is replaced as given, with no length check; fromXML later fills only as many
     * entries as this array holds.
     */
    public void setParams(double[] params) {
        this.params = params;
    }
    
    public double[] getAberrance() {
        return aberrance;
    }
    
    public void setAberrance(double[] aberrance) {
        this.aberrance = aberrance;
    }

    /** Запись устройства в xml */
    public void toXML(StringBuffer xml) {
      xml.append("<clean-device ");
      xml.append(XMLCoder.field2Xml("name", name));
      xml.append(XMLCoder.field2Xml("producer", producer));
      xml.append(XMLCoder.field2Xml("assignation", assignation));
      
      // A null array is left out of the output. For example, {12.5, 300.0, 95.0} becomes
      // "12.5;300.0;95.0" using Java's default double text.
      if (params != null) {
	  String p = "";
	  for (double d : params) {
	      if (p.length() > 0) p += ";";
	      p += d;
	  }
	  xml.append(XMLCoder.field2Xml("params", p));
      }
      if (aberrance != null) {
	  String p = "";
	  for (double d : aberrance) {
	      if (p.length() > 0) p += ";";
	      p += d;
	  }
	  xml.append(XMLCoder.field2Xml("aberrance", p));
      }
      xml.append(" />");
    }
    
    /** Чтение атрибутов устройства */
    public void fromXML(Attributes attributes) {
      name = attributes.getValue("name");
      producer = attributes.getValue("producer");
      assignation = attributes.getValue("assignation");
      
      // A missing attribute keeps the current values. Surplus values beyond the array length are
      // ignored, and a shorter list leaves the remaining entries as they were. Non-numeric text
      // throws NumberFormatException.
      String p = attributes.getValue("params");
      if (p != null) {
	  String[] ps = p.split(";");
	  for (int i = 0; i < ps.length && i < params.length; i++) {
	      params[i] = Double.parseDouble(ps[i]);
	  }
      }
      p = attributes.getValue("aberrance");
      if (p != null) {
	  String[] ps = p.split(";");
	  for (int i = 0; i < ps.length && i < aberrance.length; i++) {
	      aberrance[i] = Double.parseDouble(ps[i]);
	  }
      }
      
   }

}
