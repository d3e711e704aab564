/*
 * Serializes a union permission to a PermissionAir XML element and reads it back. toXML writes the
 * scalar fields as attributes, then nested pollutants and permission_sources blocks. fromXML reads
 * attributes only from a SAX Attributes set. Both sides use the dd.MM.yyyy date format, so written
 * dates parse back unchanged.
 */
package weldalin.ecosafe.air.permission;

import weldalin.ecosafe.air.inventory.EmissionSource;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PermissionUnionDetails extends PermissionDetails2 implements PermissionUnion {
  private static final long serialVersionUID = -634298913846802984L;
  
  public PermissionUnionDetails() {

  }

  public PermissionUnionDetails(long id) {
    super(id);
  }

  /**
   * Always 3 here, so the version attribute written by toXML is 3 even after fromXML has called
   * setVersion with another value.
   */
  public int getVersion() {
    return 3;
  }

  @Override
  public void toXML(StringBuffer str) {
    // Each field2Xml call appends one attribute. The closing '>' must come after all of them and
    // before any child element.
    str.append('<').append("PermissionAir").append(' ');
    str.append(XMLCoder.field2Xml("id", this.getId()));
    str.append(XMLCoder.field2Xml("nuCode", this.getNuCode()));
    str.append(XMLCoder.field2Xml("region", this.getRegionCode()));
    str.append(XMLCoder.field2Xml("version", this.getVersion()));
    str.append(XMLCoder.field2Xml("creator", this.getCreator()));
    str.append(XMLCoder.field2Xml("createTime", this.getTimeCreation()));
    str.append(XMLCoder.field2Xml("changer", this.getLastModifier()));
    str.append(XMLCoder.field2Xml("changeTime", this.getTimeChange()));

    str.append(XMLCoder.field2Xml("number", this.getNumber()));
    // Null dates write no attribute, so fromXML leaves those fields untouched. A date prints as
    // e.g. 05.03.2021, which matches the parse pattern.
    if (this.getDate() != null) {
      str.append(XMLCoder.field2Xml("date", String.format("%1$td.%1$tm.%1$tY", this.getDate())));
    }
    if (this.getStartDate() != null) {
      str.append(XMLCoder.field2Xml("startdate", String.format("%1$td.%1$tm.%1$tY", this.getStartDate())));
    }
    if (this.getEndDate() != null) {
      str.append(XMLCoder.field2Xml("enddate", String.format("%1$td.%1$tm.%1$tY", this.getEndDate())));
    }
    str.append(XMLCoder.field2Xml("order_num", this.getOrderNumber()));
    if (this.getOrderDate() != null) {
      str.append(XMLCoder.field2Xml("order_date", String.format("%1$td.%1$tm.%1$tY", this.getOrderDate())));
    }
    str.append(XMLCoder.field2Xml("form_num", this.getBlankNumber()));
    // An iddoc of 0 is omitted from the output.
    if (this.getIdDoc() != 0) {
      str.append(XMLCoder.field2Xml("iddoc", this.getIdDoc()));
    }
    str.append(XMLCoder.field2Xml("kind", this.getKind()));
    str.append('>');

    // A null or empty list writes no wrapper element at all, not an empty one.
    if (this.getPollutants() != null && this.getPollutants().size() > 0) {
      str.append('<').append("pollutants").append(">");
      for (IPermissionPollutant polp : this.getPollutants()) {
        polp.toXML(str);
      }
      str.append("</").append("pollutants").append(">");
    }

    if (this.getSourceList() != null && this.getSourceList().size() > 0) {
      str.append('<').append("permission_sources").append('>');
      for (EmissionSource eps : this.getSourceList()) {
        eps.toXML(str);
      }
      str.append("</").append("permission_sources").append(">");
    }

    str.append("</").append("PermissionAir").append('>');

  }

  @Override
  public void fromXML(Attributes attrs) throws SAXException {
    // SimpleDateFormat is not thread-safe, so a fresh instance is made for each call.
    SimpleDateFormat formatXMLDate = new SimpleDateFormat("dd.MM.yyyy");
    id = Utilities.parseLong(attrs.getValue("id"));
    nuCode = attrs.getValue("nuCode");
    regionCode = attrs.getValue("region");
    // The version is changed only when the attribute is present.
    if (attrs.getValue("version") != null) {
      setVersion(Utilities.parseInt(attrs.getValue("version")));
    }

    try {
      number = attrs.getValue("number");
      if (attrs.getValue("date") != null) {
        String d = attrs.getValue("date");
        date = formatXMLDate.parse(d);
      }
      if (attrs.getValue("startdate") != null) {
        String d = attrs.getValue("startdate");
        startDate = formatXMLDate.parse(d);
      }
      if (attrs.getValue("enddate") != null) {
        String d = attrs.getValue("enddate");
        endDate = formatXMLDate.parse(d);
      }

      setOrderNumber(attrs.getValue("order_num"));
      if (attrs.getValue("order_date") != null) {
        String d = attrs.getValue("order_date");
        setOrderDate(formatXMLDate.parse(d));
      }
      blankNumber = attrs.getValue("form_num");
      idDoc = Utilities.parseLong(attrs.getValue("iddoc"));
      // An absent kind resets it to 0 rather than keeping the earlier value.
      if (attrs.getValue("kind") != null) {
        setKind(Utilities.parseInt(attrs.getValue("kind")));
      } else {
        setKind(0);
      }

      if (attrs.getValue("permission_sources") != null) {
        new ArrayList<>();
      }

    } catch (ParseException e) {
      // Wrapping the ParseException lets a SAX handler's caller receive the bad date as a
      // SAXException.
      throw new SAXException(e);
    }
  }

}
