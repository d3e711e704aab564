/*
 * Stateless EJB, exposed remotely as TransporterController, that stores the Transporter header in
 * COALM_TRANSPORTER and delegates conveyor rows to a lazily created TransportDAO. InitData loads
 * or creates the object, insertData and updateData bind its fields, and createParser returns a
 * TransporterParser for either a list of new objects or one existing object.
 */
package weldalin.ecosafe.air.methodics.coalmining.transporter.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.transporter.Transport;
import weldalin.ecosafe.air.methodics.coalmining.transporter.Transporter;
import weldalin.ecosafe.air.methodics.coalmining.transporter.TransporterController;
import weldalin.ecosafe.air.methodics.coalmining.transporter.TransporterParser;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * DAO
 */
@Stateless
@Remote(TransporterController.class)
public class TransporterDAO extends AbstractMethodicsDAO implements TransporterController {

	/**
	 * ИмяТаблицы
	 */
	final static String TABLE_NAME = "COALM_TRANSPORTER";

	/**
	 *  (Название поля, тип);
	 */
	private static final String[][] FIELDS = {
		{"VERSION", "integer"},
		{"WETNESS", "double precision"},
        {"WINDSPEED", "double precision"},
		{"POLLCODE", "integer"},
		{"CLOSED", "smallint"},
        {"DUSTSUPPR", "double precision"},
	};

    private SecondTableDAO<Transport> transportDAO;

	public TransporterDAO() {
		super();
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected AbstractMethodics InitData(long id, ResultSet rs) throws SQLException, DaoException {
		Transporter result;
		if (rs.next()) {
			result = new Transporter(id, rs.getInt("VERSION"));

			result.setWetness( rs.getDouble("WETNESS") );
			result.setWindSpeed( rs.getDouble("WINDSPEED") );
            result.setPollutant( DustPollutants.getPollutant( rs.getInt("POLLCODE") ) );
            result.setClosed( rs.getBoolean("CLOSED") );
            result.setDustSuppr( rs.getDouble("DUSTSUPPR") );

			// The setters above mark the object dirty on each change, so the flags are reset only
			// after all fields are loaded, otherwise a freshly read object would look modified.
			result.resetNew();
			result.resetDirty();
		} else {
			result = new Transporter(id);
			result.setNew();
		}
		return result;
	}


	@Override
	protected void insertData(PreparedStatement insertStatement, IMethodics methodics) throws SQLException {
		Transporter data = (Transporter)methodics ;
		// Index 1 is the id and 2 the version, followed by FIELDS after VERSION in order; CLOSED
		// is declared smallint but bound with setBoolean.
		insertStatement.setLong(1, data.getID());
		insertStatement.setInt(2, data.getVersion());

		insertStatement.setDouble(3, data.getWetness() );
		insertStatement.setDouble(4, data.getWindSpeed() );
        insertStatement.setInt(5, data.getPollutant().getCode() );
        insertStatement.setBoolean(6, data.isClosed() );
        insertStatement.setDouble(7, data.getDustSuppr() );
	}

	@Override
	protected void updateData(PreparedStatement updateStatement, IMethodics methodics) throws SQLException {
		Transporter data = (Transporter)methodics ;
		// The update binds the five data fields first and the id last at index 6; the version is
		// not written here.
		updateStatement.setDouble(1, data.getWetness() );
		updateStatement.setDouble(2, data.getWindSpeed() );
        updateStatement.setInt(3, data.getPollutant().getCode() );
        updateStatement.setBoolean(4, data.isClosed() );
        updateStatement.setDouble(5, data.getDustSuppr() );
		updateStatement.setLong(6, data.getID());
	}


	/**
	 * Код методики
	 * @return код
	 */
	public int getCodeMethodics() {
		return Transporter.CODE_METHODICS;
	}

    @Override
    protected SecondTableDAO<Transport> getSecondDAO() {
        // Created on first use and then reused for the life of this bean instance.
        if (transportDAO == null) {
            transportDAO = new TransportDAO();
         }
        return transportDAO;
    }



	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		return null;
	}

	public XMLParser createParser(XMLReaderHandler reader, List<IMethodics> list) {
		// List mode: with no transporter passed, the parser creates one per root element and
		// appends it to the list.
		return new TransporterParser(reader,list,null, this);
	}

    public XMLParser createParser(XMLReaderHandler reader, IMethodics methodics) {
		// Single mode: the given object is cleared of conveyor rows and filled in place, and no
		// list receives it.
		return new TransporterParser(reader,null,(Transporter)methodics, this);
	}
}

// End of TransporterDAO.java
