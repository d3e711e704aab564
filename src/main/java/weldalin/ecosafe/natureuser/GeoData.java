/*
 * Holds a latitude, a longitude and an integer legend key for one object identified by nuCode, and
 * moves those three values to and from XML. fromXml reads the attributes gd_lat, gd_lon and
 * gd_legend, and toXml appends fields with the same names. nuCode is never written or read as XML,
 * so it must come from a constructor or setNuCode.
 */
package weldalin.ecosafe.natureuser;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class GeoData implements Serializable {
	private String nuCode;
	private double lat;
	private double lon;
	private int legend;
	/**
	 * Leaves lat, lon and legend at their Java defaults of zero until fromXml or the setters fill
	 * them.
	 */
	public GeoData(String nuCode) {
		this.nuCode = nuCode;
	}
	public GeoData(String nuCode, double lat, double lon, int legend) {
		this.nuCode = nuCode;
		this.lat = lat;
		this.lon = lon;
		this.legend = legend;
	}
	public String getNuCode() {
		return nuCode;
	}
	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public int getLegend() {
		return legend;
	}
	public void setLegend(int legend) {
		this.legend = legend;
	}
	public void fromXml(Attributes attributes) {
		setLat(Utilities.parseDouble(attributes.getValue("gd_lat")));
		setLon(Utilities.parseDouble(attributes.getValue("gd_lon")));
		setLegend(Utilities.parseInt(attributes.getValue("gd_legend")));
	}
	public void toXml(StringBuffer xml) {
		xml.append(XMLCoder.field2Xml("gd_lat", getLat()));
		xml.append(XMLCoder.field2Xml("gd_lon", getLon()));
		xml.append(XMLCoder.field2Xml("gd_legend", getLegend()));
	}
}
