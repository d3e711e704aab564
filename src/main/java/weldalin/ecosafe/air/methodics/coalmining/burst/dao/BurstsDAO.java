/*
 * Stateless remote bean serving burst calculations. The master row in COALM_BURSTS holds a
 * calculation's ID and version, its individual bursts go through a BurstDAO, and the burst kind
 * catalogue goes through a BurstKindDAO. It also builds the XML parsers that read calculations and
 * passes itself to them.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.burst.Burst;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstController;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstKind;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstKindController;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstParser;
import weldalin.ecosafe.air.methodics.coalmining.burst.Bursts;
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

@Remote(BurstController.class)
@Stateless
public class BurstsDAO extends AbstractMethodicsDAO implements BurstController {

	/**
	 * Package-private so that BurstDAO can return it as its master table.
	 */
	static final String TABLE_NAME = "COALM_BURSTS";

	private BurstDAO burstsDao;

	private BurstKindController burstKindDao;

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public int getCodeMethodics() {
		return Bursts.CODE_METHODICS;
	}

	@Override
	public List<BurstKind> getBurstKindList() throws DaoException {
		return getBurstKindController().list();
	}

	@Override
	protected SecondTableDAO<Burst> getSecondDAO() {
		if (burstsDao == null) {
			burstsDao = new BurstDAO();
		}
		return burstsDao;
	}

	@Override
	public BurstKindController getBurstKindController() {
		if (burstKindDao == null) {
			// Created on first use and then reused by both getBurstKindList and callers of this
			// getter, so they share one kind cache.
			burstKindDao = new BurstKindDAO();
		}
		return burstKindDao;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list) {
		return new BurstParser(handler, list, null, this);
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		// The cast throws ClassCastException if the methodics is not a Bursts.
		return new BurstParser(handler, null, (Bursts) methodics, this);
	}

	@Override
	protected AbstractMethodics InitData(long id, ResultSet rs) throws SQLException, DaoException {
		Bursts calc;
		// A found row means an existing calculation: its version is read, and it is marked neither
		// new nor dirty. With no row, a fresh Bursts for the id is created and marked new.
		if (rs.next()) {
			calc = new Bursts(id, rs.getInt("VERSION"));
			calc.resetNew();
			calc.resetDirty();
		} else {
			calc = new Bursts(id);
			calc.setNew();
		}
		return calc;
	}

	@Override
	protected void updateData(PreparedStatement updateStatement, IMethodics methodics) throws SQLException {
	}

	@Override
	protected void insertData(PreparedStatement insertStatement, IMethodics methodics) throws SQLException {
		Bursts data = (Bursts) methodics;
		insertStatement.setLong(1, data.getID());
		insertStatement.setInt(2, data.getVersion());
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		return null;
	}

}
