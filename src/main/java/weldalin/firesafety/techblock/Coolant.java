/*
 * Holds a coolant's name, speed and time and maps them to one self-closing coolant XML element;
 * fromXML reads back the same attribute names that toXML writes.
 */
package weldalin.firesafety.techblock;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class Coolant {
    private String name;
    private double speed;
    private double time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public String toXML() {
        StringBuffer xml = new StringBuffer();
        xml.append("<coolant ");
        xml.append(XMLCoder.field2Xml("name", name));
        xml.append(XMLCoder.field2Xml("speed", speed));
        xml.append(XMLCoder.field2Xml("time", time));
        xml.append("/>");

        return xml.toString();
    }

    public void fromXML(Attributes attr) {
        // Name is always overwritten, becoming null when the attribute is absent, while a missing
        // speed or time leaves the current value.
        name = attr.getValue("name");
        String s = attr.getValue("speed");

        if (s!=null) speed = Utilities.parseDouble(s);

        s = attr.getValue("time");
        if (s!=null) time = Utilities.parseDouble(s);
    }


}
