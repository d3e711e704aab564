/*
 * Reads a heat-consumption calculation from SAX events. It accepts only an indirect_thermal root
 * and hands parsing to a ThermalParser bound to this handler and its Thermal.
 */
package weldalin.ecosafe.air.methodics.png_indirect.thermal.dao;

import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.png_indirect.thermal.Thermal;
import weldalin.ecosafe.air.methodics.png_indirect.thermal.ThermalParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ThermalHandler extends MethodicHandler
{
    protected void createParser( Attributes attributes ) throws  org.xml.sax.SAXException
    {
        // Any other root name stops parsing with a SAXException about an unknown file format.
        if ( rootName.equals("indirect_thermal") )
        {
            handler = new ThermalParser(this, null, (Thermal) methodic, null );
            // Passes the root element and its attributes on, so the new parser starts from the
            // root.
            handler.startElement( rootName, attributes );
        }
        else
        {
            throw new SAXException("Неизвестный формат файла");
        }
    }

    public ThermalHandler()
    {
    }

    public ThermalHandler( Thermal calc )
    {
        super(calc);
    }
}
