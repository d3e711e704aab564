/*
 * MethodicHandler for FugOut XML, which picks a FugOutParser once the root element name is known.
 */
package weldalin.ecosafe.air.methodics.png.fugout.dao;

import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.png.fugout.FugOut;
import weldalin.ecosafe.air.methodics.png.fugout.FugOutParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FugOutHandler extends MethodicHandler{

	public FugOutHandler() {
	}
	public FugOutHandler(FugOut methodic) {
		super(methodic);
	}
	
	@Override
	protected void createParser(Attributes atts) throws SAXException {
		// Any root other than "fugout" aborts reading with a SAXException.
		if( rootName.equals( "fugout" ) )
			handler = new FugOutParser( this, null,(FugOut)methodic, null );
		else
			throw new SAXException( "Неизвестный формат файла" );
		// The root element is passed on to the new parser so that its attributes are read into the
		// FugOut.
		handler.startElement( rootName, atts );
	}
}
