/*
 * Stateless remote bean that stores a bulldozer emission calculation. Each calculation id has one
 * COALM_BULLDOZERS row with its site, dust, fuel and mineral settings. Its detail rows are handled
 * by BulldozerDAO, reached through getSecondDAO. InitData, insertData and updateData translate
 * between a Bulldozers object and the columns in FIELDS. The bean also serves the bulldozer kind
 * reference list and the distinct SolidityQ pairs across all kinds, and builds a BulldozerParser
 * for XML import of one calculation or a list.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.Bulldozer;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozerKind;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozerKindController;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozerParser;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.Bulldozers;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozersController;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(BulldozersController.class)
@Stateless
public class BulldozersDAO extends AbstractMethodicsDAO implements
		BulldozersController {
	/**
	 * Package-private so BulldozerDAO can name this as its master table.
	 */
	static final String TABLE_NAME = "COALM_BULLDOZERS";
	/**
	 * Column order matches parameter positions 2 to 12 in insertData. ISCOAL and SOLIDITY together
	 * hold the calculation's SolidityQ, whose Q value is not stored.
	 */
	private static final String FIELDS[][] = new String[][] {
			{"VERSION", "integer"},	
			{"WETNESS", "double precision"},
			{"WINDSPEED", "double precision"},
			{"POLLCODE", "integer"},
			{"ISCOAL", "smallint"}, //Boolean ---SolidityQ
			{"SOLIDITY", "smallint"}, //Integer ---SolidityQ
			{"SULFUR", "double precision"},
			{"FUELYEAR", "double precision"},
			{"FUELHOUR", "double precision"},
			{"CATEGORY", "smallint"},
			{"NAMEMIN", "smallint"}			
		};

	private SecondTableDAO<Bulldozer> bulldozerDAO;
	/**
	 * Lazily created; getBulldozerKindList and getDistinctSolidityList share it, so its cache
	 * lasts as long as this bean instance.
	 */
	private BulldozerKindController bulldozerKindController;
	private SolidityQDAO solidityQDAO;

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

    public int getCodeMethodics() {
        return Bulldozers.CODE_METHODICS;
    }

	
    public List<BulldozerKind> getBulldozerKindList() throws DaoException {
        return getBulldozerKindController().list();
    }
    

	protected SolidityQDAO getSolidityQDAO() {
		if (solidityQDAO == null) {
			solidityQDAO = new SolidityQDAO();
		}
		return solidityQDAO;
	}

	public BulldozerKindController getBulldozerKindController() {
		if (bulldozerKindController == null) {
			bulldozerKindController = new BulldozerKindDAO();
		}
		return bulldozerKindController;
	}

	@Override
	public List<SolidityQ> getDistinctSolidityList() throws DaoException {
		// --All SolidityQ for Bulldozing
		List<SolidityQ> result = new ArrayList<SolidityQ>();
		// Kinds come ordered by code, and each kind's pairs keep the order SolidityQDAO read them,
		// so each pair is listed at its first appearance. contains relies on SolidityQ's equals to
		// spot duplicates.
		List<BulldozerKind> kindList = getBulldozerKindController().list();
		for (BulldozerKind kind : kindList) {
			for (SolidityQ sq : kind.getDustQList()) {
				if (!result.contains(sq)) {
					result.add(sq);
				}
			}
		}
		return result;
	}
	
	@Override
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list) {
		// The list overload passes no single calculation and the other passes no list, so the
		// parser gets exactly one target.
		return new BulldozerParser(handler, list, null, this);
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler,
			IMethodics methodics) {
		return new BulldozerParser(handler, null, (Bulldozers)methodics, this);
	}
	
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		return null;
	}

	@Override
	protected AbstractMethodics InitData(long id, ResultSet rs) throws SQLException, DaoException {
		Bulldozers result;
		// Only the first row is read. A found row yields an object flagged neither new nor dirty,
		// while no row yields an empty Bulldozers marked as new.
		if (rs.next()) {
			result = new Bulldozers(id, rs.getInt("VERSION"));
			result.setWetness(rs.getDouble("WETNESS"));
			result.setWindSpeed(rs.getDouble("WINDSPEED"));
			result.setPollutant(DustPollutants.getPollutant(rs.getInt("POLLCODE")));
			// Q is not stored with the calculation, so the rebuilt SolidityQ carries 0.0.
			result.setSolidity(new SolidityQ(rs.getBoolean("ISCOAL"), rs.getInt("SOLIDITY"), 0.0));
			result.setSulfur(rs.getDouble("SULFUR"));
			result.setFuelYear(rs.getDouble("FUELYEAR"));
			result.setFuelHour(rs.getDouble("FUELHOUR"));
			result.setCategory(rs.getInt("CATEGORY"));
			// NAMEMIN holds the enum ordinal, so reordering or inserting NameMineral constants
			// changes what stored rows mean. An out-of-range value throws
			// ArrayIndexOutOfBoundsException.
			result.setNameP(Bulldozers.NameMineral.values()[rs.getInt("NAMEMIN")]);
			// The flags are cleared after the setters run, so loading itself does not leave the
			// object dirty.
			result.resetNew();
			result.resetDirty();
		} else {
			result = new Bulldozers(id);
			result.setNew();
		}
		return result;
	}

	@Override
	protected void insertData(PreparedStatement insertStatement,
			IMethodics methodics) throws SQLException {
		Bulldozers data = (Bulldozers) methodics;
		insertStatement.setLong(1, data.getID());
		insertStatement.setInt(2, data.getVersion());
		insertStatement.setDouble(3, data.getWetness());
		insertStatement.setDouble(4, data.getWindSpeed());
		// getPollutant must be non-null here, unlike the solidity, which falls back to false and
		// 0.
		insertStatement.setInt(5, data.getPollutant().getCode());
		// A null solidity is stored as false and 0, so it reads back as a SolidityQ rather than
		// null.
		insertStatement.setBoolean(6, data.getSolidity() == null ? false : data.getSolidity().isCoal()); //isCoal
		insertStatement.setInt(7, data.getSolidity() == null ? 0 : data.getSolidity().getSolidity()); //Solidity
		insertStatement.setDouble(8, data.getSulfur());
		insertStatement.setDouble(9, data.getFuelYear());
		insertStatement.setDouble(10, data.getFuelHour());
		insertStatement.setInt(11, data.getCategory());
		insertStatement.setInt(12, data.getNameP().ordinal());
	}

	@Override
	protected void updateData(PreparedStatement updateStatement,
			IMethodics methodics) throws SQLException {
		Bulldozers data = (Bulldozers) methodics;
		// VERSION is not among the updated columns, so parameters shift down by one from
		// insertData and the id goes last as the where-clause value.
		updateStatement.setDouble(1, data.getWetness());
		updateStatement.setDouble(2, data.getWindSpeed());
		updateStatement.setInt(3, data.getPollutant().getCode());
		updateStatement.setBoolean(4, data.getSolidity() == null ? false : data.getSolidity().isCoal()); // isCoal ---SolidityQ
		updateStatement.setInt(5, data.getSolidity() == null ? 0 : data.getSolidity().getSolidity()); // Solidity ---SolidityQ
		updateStatement.setDouble(6, data.getSulfur());
		updateStatement.setDouble(7, data.getFuelYear());
		updateStatement.setDouble(8, data.getFuelHour());
		updateStatement.setInt(9, data.getCategory());
		updateStatement.setInt(10, data.getNameP().ordinal());
		updateStatement.setLong(11, data.getID());
	}

	@Override
	protected SecondTableDAO<Bulldozer> getSecondDAO() {
		// Created on first call and reused for all detail rows handled by this bean.
		if (bulldozerDAO == null) {
			bulldozerDAO = new BulldozerDAO();
		}
		return bulldozerDAO;
	}

}
