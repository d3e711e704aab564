/*
 * Attaches one Factor, read from the root Packages element, to every TransportPayment object
 * inside each Package of the import. startElement clears the factor on each Packages element and
 * builds a new one only when its type attribute is TransportPayment and at least one of kf, kf1,
 * kf2 or kf3 is present. Every element is still passed on to the base parser. When a Package
 * closes, endElement applies the factor to its TransportPayment children and stores the package.
 */
package weldalin.ecosafe.air.payment.xml;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.MainParser;
import weldalin.common.exchange.ParentPackage;
import weldalin.ecosafe.air.payment.Factor;
import weldalin.ecosafe.air.payment.TransportPayment;
import weldalin.ecosafe.air.payment.request.TransportPaymentImporterBean;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TransportPaymentMainParser extends MainParser
{
    public TransportPaymentMainParser(List<ParentPackage<?>> list, TransportPaymentImporterBean importer)
    {
        super(list, importer);
    }
    
    private Factor factor;

    @Override
    public boolean startElement(String name, Attributes attributes) throws SAXException
    {
        if(name.equals("Packages"))
        {
            // Cleared first so a factor from an earlier Packages element never carries over to one
            // that doesn't qualify.
            factor = null;
            if("TransportPayment".equals(attributes.getValue("type"))&&
               (attributes.getValue("kf")!=null || attributes.getValue("kf1")!=null || attributes.getValue("kf2")!=null || attributes.getValue("kf3")!=null))
            {
                factor = new Factor();
                factor.fromXML(attributes);
            }
        }
        return super.startElement(name, attributes);
    }
    
    @Override
    public void endElement(String name, StringBuffer value) throws SAXException
    {
         if(inPackage && name.equals("Package"))
        {
            if(factor!=null)
            {
                // The same Factor instance is shared by every matching TransportPayment under this
                // root.
                for(ExportInfo ei:currentPackage.getChildren())
                {
                    // Assumes every child is a ChildPackage; any other ExportInfo makes this cast
                    // throw ClassCastException.
                    Object obj = ((ChildPackage)ei).get();
                    if(obj instanceof TransportPayment)
                        ((TransportPayment)obj).setFactor(factor);
                }
            }
            // The base endElement is not called for this closing tag, so the package is added and
            // inPackage is reset here.
            list.add(currentPackage);
            inPackage = false;
         }
         else super.endElement (name, value);	
    }
}
