/*
 * Stores a whole methodics object as one UTF-8 XML blob in LISTMETODICSDATA, next to its ID and
 * VERSION. For reading, InitData pulls the blob from the selected row, parses it with a SAX
 * handler from createHandler, recalculates the result, and stamps the ID and version on it. For
 * writing, insertData and updateData serialise the object with toXML and bind it as a binary
 * stream. parseMethodics turns a string of that XML into an object through the same parser.
 */
package weldalin.ecosafe.air.methodics.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;

import and.dbcomp.dao.DaoException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class AbstractMethodicsXMLDAO extends AbstractPGMethodicsDAO {
	/**
	 * Because DATA is the only column after VERSION, the inherited update SQL sets just DATA.
	 */
	private static final String[][] FIELDS = {
		{"VERSION", "integer"},
		{"DATA", "BLOB"},
	};
	// Переопределяем методы
	protected String getTableName(){
		return "LISTMETODICSDATA";
	}
	
	protected String[][] getFieldsList(){
		return FIELDS;		
	}


	@Override
	public IMethodics parseMethodics(String calcData) {
		// The handler is built without an existing object, so it creates the result itself.
		AbstractMethodics methodic=null;
		MethodicHandler handler=createHandler(methodic);
		
		// Empty or null input is not parsed, and whatever the handler holds is returned. Parse
		// errors are printed, and the handler's partial result is still returned.
		if(!"".equals(calcData) && calcData!=null){
			try {
				parseXML(calcData, handler);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return handler.getMethodics();
	}

	/**
	 * External general and parameter entities and external DTD loading are switched off before
	 * parsing.
	 */
	private void parseXML(String calcData, MethodicHandler handler) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();
		StringReader reader = new StringReader(calcData);
		saxParser.parse(new InputSource(reader), handler);
	}

	@Override
	protected AbstractMethodics InitData(long id, ResultSet rs) throws SQLException, DaoException {
		if(rs.next()){
			Blob blob = rs.getBlob("DATA");
			if(blob!=null){
				try {
					InputStream stream = blob.getBinaryStream();
					int l = 0;
					int pos = 0;
					int streamLength = stream.available();
					byte[] b1 = new byte[8*1024];
					byte[] b = new byte[streamLength];

					// read the whole blob, growing the buffer if available() was too small
					do{
						l = stream.read(b1);
						if(l > 0){
							if(pos + l > b.length){
								byte[] tmp = b;
								b = new byte[pos + l];
								System.arraycopy(tmp, 0, b, 0, tmp.length);
							}
							System.arraycopy(b1, 0, b, pos, l);
							pos += l;
						}
					}while(l > 0);


					String xml = new String(b, "UTF-8");
					
					AbstractMethodics methodic=null;
					MethodicHandler handler=createHandler(methodic);
					try {
						parseXML(xml, handler);
					} catch (ParserConfigurationException e) {
						throw new DaoException(e);
					} catch (SAXException e) {
						throw new DaoException(e);
					}
					AbstractMethodics result= handler.getMethodics();
				
				result.setId(id);
				result.setVersion(rs.getInt("VERSION"));
					try {
						result.calc();
					} catch (CalcException e) {
						e.printStackTrace();
					}
					result.resetNew();
					return result;
				} catch (IOException e) {
					throw new DaoException(e);
				}
			}
		}
		// No row or no blob: an empty object is built from "" and marked new under the requested
		// ID, so findMethodics skips loading its related lists.
		AbstractMethodics result= (AbstractMethodics) parseMethodics("");
		result.setId(id);
		result.setNew();
		return result;
	}



	


	@Override
	protected void insertData(PreparedStatement insertStatement, IMethodics methodics) throws SQLException {
		AbstractMethodics data=(AbstractMethodics) methodics;
		insertStatement.setLong(1, data.getID());
		insertStatement.setInt(2, data.getVersion());
		String xml = data.toXML();
		xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>").append(xml).toString();
		try {
			
			InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			// For a byte-array stream, available() equals the full byte count, so the declared
			// length covers the whole document.
			insertStatement.setBinaryStream(3, in, in.available());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	@Override
	protected void updateData(PreparedStatement updateStatement, IMethodics methodics) throws SQLException {
		AbstractMethodics data=(AbstractMethodics) methodics;
		String xml = data.toXML();
		try {
			InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			updateStatement.setBinaryStream(1, in, in.available());
		} catch (IOException e) {
			e.printStackTrace();
		}
		updateStatement.setLong(2, data.getID());
	}
}
