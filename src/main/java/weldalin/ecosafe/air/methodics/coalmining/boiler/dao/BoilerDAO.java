/*
 * Stateless EJB that maps Boiler calculation inputs to and from rows of COALM_BOILER. InitData
 * turns the single row for an id into a Boiler and resolves the stored firebox and fuel codes into
 * objects through FireboxDAO, CoalDAO or CoalSimpDAO. insertData and updateData flatten those
 * objects back to their codes. The helper DAOs are created lazily and kept per bean instance, so
 * InitData and the controller getters share the same lookups and caches. XML import goes through
 * BoilerParser, which is handed this DAO so it can reach the same lookups.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.boiler.Boiler;
import weldalin.ecosafe.air.methodics.coalmining.boiler.BoilerController;
import weldalin.ecosafe.air.methodics.coalmining.boiler.BoilerParser;
import weldalin.ecosafe.air.methodics.coalmining.boiler.Coal;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalController;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalSimpController;
import weldalin.ecosafe.air.methodics.coalmining.boiler.Firebox;
import weldalin.ecosafe.air.methodics.coalmining.boiler.FireboxController;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(BoilerController.class)
@Stateless
public class BoilerDAO extends AbstractMethodicsDAO implements BoilerController
{
	private final static String TABLE_NAME = "COALM_BOILER";
	/**
	 * Column name and SQL type pairs, in the order the statement binders use after the id. Adding
	 * or moving a column means changing insertData and updateData in step; boolean flags are
	 * smallint columns written with setBoolean.
	 */
	private final static String[][] FIELDS =
	{
	{ "VERSION", "integer" },
	{ "fuelyear", "numeric(15,3)" },
	{ "fuelhour", "numeric(15,5)" },
	// Айдишник топки
	{ "firebox", "integer" },
	// Жидкое шлакоудаление
	{ "fluidslag", "smallint" },
	// Котел водогрейный
	{ "waterboiler", "smallint" },
	// Примяный вид топлива
	{ "fuel", "integer" },
	// Процент нагрузки
	{ "boilerload", "numeric(3)" },
	// Несгораемые 3 частицы
	{ "fractiongrain", "numeric(6,3)" },
	// Восстановительный перенос
	{ "reductioncarry", "smallint" },
	// Кратность рециркуляции
	{ "recirculation", "numeric(6,2)" },
	// Выше точки росы на 185
	{ "colder185", "smallint" },
	// Применен мокрый пылеуловитель
	{ "wetdustdetector", "smallint" },
	{ "notstdcoal", "smallint" },
	{ "q", "double precision" },
	{ "s", "double precision" },
	{ "a", "double precision" }
	};

	@Override
	protected String[][] getFieldsList()
	{
		return FIELDS;
	}

	/**
	 * Reads at most one row from rs. An empty result gives a Boiler that holds only the id and is
	 * marked new, so the caller can tell it must be inserted rather than updated.
	 */
	@Override
	protected AbstractMethodics InitData(long id, ResultSet rs)
			throws SQLException, DaoException
	{
		Boiler result = null;
		if (rs.next())
		{
			result = new Boiler(id, rs.getInt("version"));
			result.setBoilerLoad(rs.getInt("boilerload"));
			result.setColder185(rs.getBoolean("colder185"));
			result.setFirebox(getFireboxController().find(rs.getInt("firebox")));
			result.setFluidSlag(rs.getBoolean("fluidslag"));
			result.setFractionGrain(rs.getDouble("fractiongrain"));
			result.setFuelHour(rs.getDouble("fuelhour"));
			result.setFuelYear(rs.getDouble("fuelyear"));
			result.setReCirculation(rs.getDouble("recirculation"));
			result.setReductionCarry(rs.getBoolean("reductioncarry"));
			result.setWaterBoiler(rs.getBoolean("waterboiler"));
			result.setWetDustDetector(rs.getBoolean("wetdustdetector"));
			result.setNotStdCoal(rs.getBoolean("notstdcoal"));
			result.setQ(rs.getDouble("q"));
			result.setS(rs.getDouble("s"));
			result.setA(rs.getDouble("a"));
			// The fuel column holds a code from one of two tables: CoalSimpDAO when notstdcoal is
			// set, otherwise CoalDAO. That is why the flag is read before the fuel is resolved.
			if (result.isNotStdCoal())
			{
				result.setFuel(getCoalSimpDAO().find(rs.getInt("fuel")));
			}
			else
			{
				result.setFuel(getCoalDAO().find(rs.getInt("fuel")));
			}

			// Clears the new and dirty marks once all setters have run, so a Boiler just read from
			// the database starts out unchanged.
			result.resetNew();
			result.resetDirty();
		}
		else
		{
			result = new Boiler(id);
			result.setNew();
		}
		return result;
	}

	@Override
	protected void insertData(PreparedStatement insertStatement, IMethodics p)
			throws SQLException
	{
		Boiler data = (Boiler) p;
		// Position 1 is the id; positions 2 to 18 follow the FIELDS order.
		insertStatement.setLong(1, data.getID());
		insertStatement.setInt(2, data.getVersion());
		insertStatement.setDouble(3, data.getFuelYear());
		insertStatement.setDouble(4, data.getFuelHour());
		// A missing firebox or fuel is stored as code 0.
		insertStatement.setInt(5, data.getFirebox() == null ? 0 : data
				.getFirebox().getCode());
		insertStatement.setBoolean(6, data.isFluidSlag());
		insertStatement.setBoolean(7, data.isWaterBoiler());
		insertStatement.setInt(8, data.getFuel() == null ? 0 : data.getFuel()
				.getCode());
		insertStatement.setInt(9, data.getBoilerLoad());
		insertStatement.setDouble(10, data.getFractionGrain());
		insertStatement.setBoolean(11, data.isReductionCarry());
		insertStatement.setDouble(12, data.getReCirculation());
		insertStatement.setBoolean(13, data.isColder185());
		insertStatement.setBoolean(14, data.isWetDustDetector());
		insertStatement.setBoolean(15, data.isNotStdCoal());
		insertStatement.setDouble(16, data.getQ());
		insertStatement.setDouble(17, data.getS());
		insertStatement.setDouble(18, data.getA());
	}

	/**
	 * VERSION is not rebound here: the sixteen data columns take positions 1 to 16 and the id is
	 * bound last, at 17, as the row key.
	 */
	@Override
	protected void updateData(PreparedStatement updateStatement, IMethodics p)
			throws SQLException
	{
		Boiler data = (Boiler) p;
		updateStatement.setDouble(1, data.getFuelYear());
		updateStatement.setDouble(2, data.getFuelHour());
		updateStatement.setInt(3, data.getFirebox() == null ? 0 : data
				.getFirebox().getCode());
		updateStatement.setBoolean(4, data.isFluidSlag());
		updateStatement.setBoolean(5, data.isWaterBoiler());
		updateStatement.setInt(6, data.getFuel() == null ? 0 : data.getFuel()
				.getCode());
		updateStatement.setInt(7, data.getBoilerLoad());
		updateStatement.setDouble(8, data.getFractionGrain());
		updateStatement.setBoolean(9, data.isReductionCarry());
		updateStatement.setDouble(10, data.getReCirculation());
		updateStatement.setBoolean(11, data.isColder185());
		updateStatement.setBoolean(12, data.isWetDustDetector());
		updateStatement.setBoolean(13, data.isNotStdCoal());
		updateStatement.setDouble(14, data.getQ());
		updateStatement.setDouble(15, data.getS());
		updateStatement.setDouble(16, data.getA());
		updateStatement.setLong(17, data.getID());
	}

	@Override
	protected String getTableName()
	{
		return TABLE_NAME;
	}

	/**
	 * Created on first use and then reused by InitData, getCoalController and coalList, so all of
	 * them see the same cached coals.
	 */
	private CoalDAO coalDao;

	protected CoalDAO getCoalDAO()
	{
		if (coalDao == null)
			coalDao = new CoalDAO();
		return coalDao;
	}

	private CoalSimpDAO coalSimpDao;

	/**
	 * Same lazy creation as getCoalDAO, for the fuels that InitData resolves when notstdcoal is
	 * set.
	 */
	protected CoalSimpDAO getCoalSimpDAO()
	{
		if (coalSimpDao == null)
			coalSimpDao = new CoalSimpDAO();
		return coalSimpDao;
	}

	@Override
	public CoalController getCoalController()
	{
		return getCoalDAO();
	}

	@Override
	public CoalSimpController getCoalSimpController()
	{
		return getCoalSimpDAO();
	}

	private FireboxController fireboxDao;

	/**
	 * The firebox DAO is created once per bean instance and serves both InitData and fireBoxList.
	 */
	@Override
	public FireboxController getFireboxController()
	{
		if (fireboxDao == null)
			fireboxDao = new FireboxDAO();
		return fireboxDao;
	}

	@Override
	public List<Firebox> fireBoxList() throws DaoException
	{
		return getFireboxController().list();
	}

	@Override
	public List<Coal> coalList() throws DaoException
	{
		return getCoalDAO().list();
	}

	@Override
	public int getCodeMethodics()
	{
		return Boiler.CODE_METHODICS;
	}

	/**
	 * Parser for a single Boiler; the list argument of BoilerParser is left null.
	 */
	@Override
	public XMLParser createParser(XMLReaderHandler handler,
			IMethodics methodics)
	{
		return new BoilerParser(handler, null, (Boiler) methodics, this);
	}

	/**
	 * Parser for a list of calculations; the single Boiler argument is left null.
	 */
	@Override
	public XMLParser createParser(XMLReaderHandler handler,
			List<IMethodics> list)
	{
		return new BoilerParser(handler, list, null, this);
	}

	/**
	 * No MethodicHandler is provided for boiler calculations.
	 */
	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc)
	{
		return null;
	}

}
