/*
 * Stores vehicle emission-source records in table B0401, grouped by year, nature-user code (KODP)
 * and region, and serves them as a stateless EJB. Reads first find the distinct year/code/region
 * groups, then getList loads each group's rows and turns the TIPAV column into one of four
 * Transport subclasses. Writes replace a whole group: update deletes it and insert writes every
 * transport again, giving new ones an id. The same grouping drives export packages, import by
 * delete or replace with log entries buffered until sendLog, and the "emissions" report built from
 * a classpath template.
 */
package weldalin.ecosafe.air.transport.dao;

import weldalin.common.WeldalinException;
import weldalin.common.LogData;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.AbstractObjectParser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.qualifiers.region.RegionControllerLocal;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.transport.AbstractTransport;
import weldalin.ecosafe.air.transport.AutomobileTransport;
import weldalin.ecosafe.air.transport.BusTransport;
import weldalin.ecosafe.air.transport.OtherTransport;
import weldalin.ecosafe.air.transport.Transport;
import weldalin.ecosafe.air.transport.TransportController;
import weldalin.ecosafe.air.transport.TransportPackage;
import weldalin.ecosafe.air.transport.TransportsData;
import weldalin.ecosafe.air.transport.TruckTransport;
import weldalin.ecosafe.air.transport.xml.TransportsDataParser;
import weldalin.ecosafe.natureuser.NatureUserDependence;
import weldalin.jdbreport.design.model.AiTemplateBook;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.SaveReportException;
import jdbreport.source.IterableDataSet;

@Remote(TransportController.class)
@Stateless
public class TransportDAO extends AbstractDao implements TransportController, NatureUserDependence {
/**
 * Classpath folder that holds the report templates; printReport appends the file name to it.
 */
private static final String TEMPLATES="/weldalin/ecosafe/air/transport/templates/";

	/**
	 * Primary key column with its SQL type; the base class builds its select and insert SQL from
	 * this and FIELDS.
	 */
	private final String[][] PK_FIELDS = { {"ID", "NUMERIC(15)"}, };

	/**
	 * Column name and SQL type pairs. With ID first, their order gives the parameter positions 2
	 * to 20 that insert fills, which the reads in the create methods match.
	 */
	private final String[][] FIELDS = { 
			{"YEAR_", "SMALLINT"},
			{"KODP", "VARCHAR(20)"},
			{"REG", "VARCHAR(18)"},
			{"TIPAV", "SMALLINT"},
			{"KODG", "SMALLINT"},
			{"NASR", "VARCHAR(40)"},
			{"TIPD", "SMALLINT"},
			{"KOLL", "SMALLINT"},
			{"PROBG", "INTEGER"},															
			{"TIPUN", "SMALLINT"},
			{"OBDV", "SMALLINT"},
			{"PRIN", "SMALLINT"},
			{"GRUZ", "NUMERIC(4,1)"},
			{"KF1", "SMALLINT"},
			{"KF2", "SMALLINT"},
			{"GRR", "SMALLINT"},
			{"GABAR", "SMALLINT"},
			{"VIDP", "SMALLINT"},
			{"KOD", "SMALLINT"},
		};

	
	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String getTableName() {
		return "B0401";
	}

	/**
	 * Each filter is added only when its parameter is set. A negative year drops the year test,
	 * while year 0 is kept and filters on 0. A null or empty nature-user code drops the KODP test.
	 * For year 2020, a region condition R and code A'1, the clause becomes " where YEAR_=2020 and
	 * (R) and KODP='A''1'". With no filters the select covers the whole table.
	 */
	@Override
	public List<TransportsData> getTransportData(TaskParams params)
			throws DaoException {
		List<TransportsData> list = new ArrayList<TransportsData>();
		
		String regquery = 
				RegionsList.getWhere(params.getRegionCodes(), params.isIncludeChildReg(), "REG");
		String nuquery = 
				params.getNuCode()!=null && params.getNuCode().length()>0?
				("KODP"+"="+"'"+params.getNuCode().replace("'", "''")+"'"):"";
		String y = 
				params.getYear()>=0?
				("YEAR_" + "="+params.getYear()):"";
		String where="";
		if (y.length()>0 || regquery.length()>0 || nuquery.length()>0 ) {
			where = y;
			if (regquery.length() > 0) {
				if (where.length() > 0)
					where += " and ";
				where += "(" + regquery + ")";
			}
			if (nuquery.length() > 0) {
				if (where.length() > 0)
					where += " and ";
				where += nuquery;
			}
			where = " where " + where;
		}

		try {
			PreparedStatement statement = prepareStatement(
					"select distinct " 
					+"YEAR_"+ ", " + "KODP" + ", " + "REG"
					+" from "+getTableName()
					+where
					);
			try {
				ResultSet rs = executeQuery(statement);
				// Each distinct group costs one more query, through getList, to load its
				// transports.
				while (rs.next() ) {
					TransportsData data = 
						new TransportsData(
								rs.getInt("YEAR_"), 
								rs.getString("KODP"),
								rs.getString("REG") );
					data.setTransports( getList(data.getYear(),data.getNuCode(),data.getRegion()) );
					list.add(data);
				} 
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}

	@Override
	public TransportsData getTransportData(int year, String nuCode, String region) throws DaoException {
		TransportsData data = new TransportsData(year, nuCode, region);
		data.setTransports(getList(year,nuCode,region));
		return data;
	}

	
	/**
	 * Loads every row of one group. A row whose TIPAV equals none of the four Kind ordinals is
	 * skipped. The create methods read the subtype columns, and the shared columns are then set
	 * here.
	 */
	private List<Transport> getList(int year, String nuCode, String region) throws DaoException {
		List<Transport> list = new ArrayList<Transport>();
		
		try {
			PreparedStatement statement = prepareStatement(
					getSelectAllSql()
					+" where "+"YEAR_" + "=? and "+"KODP"+ "=? and "+"REG"+"=?"
					);
			try {
				statement.setInt(1, year);
				statement.setString(2, nuCode);
				statement.setString(3, region);
				ResultSet rs = executeQuery(statement);
				try {
					while (rs.next() ) {
						AbstractTransport transport = null;
						int type = rs.getInt("TIPAV");
						// TIPAV holds Kind.ordinal(), as written by insert, so reordering the enum
						// would change how stored rows are read back.
						if (type == Transport.Kind.легковой.ordinal()) {
							transport = createAutomobile(rs);
						} else if (type == Transport.Kind.грузовой.ordinal()) {
							transport = createTruck(rs);
						} else if (type == Transport.Kind.автобусы.ordinal()) {
							transport = createBus(rs);
						} else if (type == Transport.Kind.прочий.ordinal()) {
							transport = createOther(rs);
						}
						if (transport != null) {
							transport.setCodeGr( rs.getInt("KODG") );
							transport.setName( rs.getString("NASR") );
							transport.setMotorType( rs.getInt("TIPD") );
							transport.setCount( rs.getInt("KOLL") );
							transport.setRun( rs.getInt("PROBG") );
							list.add(transport);
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}			
		return list;
	}
	
	/**
	 * Replaces the whole group: stored rows missing from data are gone afterwards, and transports
	 * whose id is already positive keep it.
	 */
	@Override
	public void update(TransportsData data) throws DaoException {
		delete(data.getYear(),data.getNuCode(),data.getRegion());
		insert(data);
	}

	@Override
	public void delete(int year, String nuCode, String region) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(
					"delete from "+getTableName()
					+" where "+"YEAR_"+"=? " 
					+" and "+"KODP"+"=?" 
					+" and "+"REG"+"=?"
					);
			try {
				statement.setInt(1, year);
				statement.setString(2, nuCode);
				statement.setString(3, region);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Removes every row of the nature user, across all years and regions.
	 */
	public void delete(String nuCode) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(
					"delete from "+getTableName()
					+" where "+"KODP"+"=?" 
					);
			try {
				statement.setString(1, nuCode);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}


	/**
	 * One statement is reused for all transports. Each row sets all twenty parameters before it
	 * runs: the shared ten here and the rest in the overload. A transport with id 0 or less gets a
	 * new id from genId, written back into the object.
	 */
	public void insert(TransportsData data) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getInsertSql());
			try {
				for (Transport transport : data.getTransports()) {
					if (transport.getId() <= 0) 
						transport.setId(genId());
					statement.setLong(1, transport.getId());
					statement.setInt(2, data.getYear());
					statement.setString(3, data.getNuCode());
					statement.setString(4, data.getRegion());
					statement.setInt(5, transport.getKind().ordinal());
					statement.setInt(6, transport.getCodeGr());
					// The name is limited to 40 characters, the width of NASR.
					statement.setString(7, truncate(transport.getName(), 40));
					statement.setInt(8, transport.getMotorType());
					statement.setInt(9, transport.getCount());
					statement.setInt(10, transport.getRun());
					insert(statement, transport);
					executeUpdate(statement);
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}			
	}

	
	/**
	 * Fills positions 11 to 20 with the columns of the transport's class and sets the others to
	 * null, so reading the row back gives only that class's values. For a truck, 11 is TIPUN, 14
	 * GRUZ, 15 KF1 and 16 KF2, and the rest are null. For a Transport of any other class, this
	 * method sets none of these positions.
	 */
	protected void insert(PreparedStatement statement, Transport transport) throws SQLException {
		if (transport instanceof AutomobileTransport) {
			AutomobileTransport at = (AutomobileTransport)transport;
			statement.setInt(11, at.getCityType() );
			statement.setInt(12, at.getMotorAmount() );
			statement.setInt(13, at.getPrivat() );
			statement.setNull(14, java.sql.Types.FLOAT);
			statement.setNull(15, java.sql.Types.SMALLINT);
			statement.setNull(16, java.sql.Types.SMALLINT);
			statement.setNull(17, java.sql.Types.SMALLINT);
			statement.setNull(18, java.sql.Types.SMALLINT);
			statement.setNull(19, java.sql.Types.SMALLINT);
			statement.setNull(20, java.sql.Types.SMALLINT);
		} else if (transport instanceof TruckTransport) {
			TruckTransport tt = (TruckTransport)transport;
			statement.setInt(11, tt.getCityType() );
			statement.setNull(12, java.sql.Types.SMALLINT);
			statement.setNull(13, java.sql.Types.SMALLINT);
			statement.setDouble(14, tt.getTonnage());
			statement.setInt(15, tt.getKfTonnage() );
			statement.setInt(16, tt.getKfRun() );
			statement.setNull(17, java.sql.Types.SMALLINT);
			statement.setNull(18, java.sql.Types.SMALLINT);
			statement.setNull(19, java.sql.Types.SMALLINT);
			statement.setNull(20, java.sql.Types.SMALLINT);
		} else if (transport instanceof BusTransport) {
			BusTransport bt = (BusTransport)transport;
			statement.setInt(11, bt.getCityType() );
			statement.setNull(12, java.sql.Types.SMALLINT);
			statement.setNull(13, java.sql.Types.SMALLINT);
			statement.setNull(14, java.sql.Types.FLOAT);
			statement.setNull(15, java.sql.Types.SMALLINT);
			statement.setNull(16, java.sql.Types.SMALLINT);
			statement.setInt(17, bt.getGroup() );
			statement.setInt(18, bt.getBusClass() );
			statement.setInt(19, bt.getTrafficKind() );
			statement.setNull(20, java.sql.Types.SMALLINT);
		} else if (transport instanceof OtherTransport) {
			OtherTransport ot = (OtherTransport)transport;
			statement.setNull(11, java.sql.Types.SMALLINT);
			statement.setNull(12, java.sql.Types.SMALLINT);
			statement.setNull(13, java.sql.Types.SMALLINT);
			statement.setNull(14, java.sql.Types.FLOAT);
			statement.setNull(15, java.sql.Types.SMALLINT);
			statement.setNull(16, java.sql.Types.SMALLINT);
			statement.setInt(17, ot.getGroup() );
			statement.setNull(18, java.sql.Types.SMALLINT);
			statement.setNull(19, java.sql.Types.SMALLINT);
			statement.setInt(20, ot.getFuelKind() );
		}
	}
	
	/**
	 * Each create method reads ID and the columns its subclass owns; the insert overload writes
	 * the same columns at the matching positions.
	 */
	private AbstractTransport createAutomobile(ResultSet rs)
			throws SQLException {
		AutomobileTransport transport = new AutomobileTransport(rs.getLong("ID"));
		transport.setCityType( rs.getInt("TIPUN") );
		transport.setMotorAmount( rs.getInt("OBDV") );
		transport.setPrivat( rs.getInt("PRIN") );
		return transport;
	}

	
	private AbstractTransport createTruck(ResultSet rs)
			throws SQLException {
		TruckTransport transport = new TruckTransport(rs.getLong("ID"));
		transport.setCityType( rs.getInt("TIPUN") );
		transport.setKfTonnage( rs.getInt("KF1") );
		transport.setKfRun( rs.getInt("KF2") );
		transport.setTonnage( rs.getDouble("GRUZ") );
		return transport;
	}
	
	private AbstractTransport createBus(ResultSet rs)
			throws SQLException {
		BusTransport transport = new BusTransport(rs.getLong("ID"));
		transport.setCityType( rs.getInt("TIPUN") );
		transport.setBusClass( rs.getInt("GABAR") );
		transport.setGroup( rs.getInt("GRR") );
		transport.setTrafficKind( rs.getInt("VIDP") );
		return transport;
	}

	private AbstractTransport createOther(ResultSet rs)
			throws SQLException {
		OtherTransport transport = new OtherTransport(rs.getLong("ID"));
		transport.setGroup( rs.getInt("GRR") );
		transport.setFuelKind( rs.getInt("KOD") );
		return transport;
	}
	
	/**
	 * Renames the nature-user code on every row that has the old one. SQL and DAO failures both
	 * surface as WeldalinException.
	 */
	@Override
	public void changeNuCode(String oldCode, String newCode)
			throws WeldalinException {
		try {
			PreparedStatement statement = prepareStatement(
					"update "+getTableName()
					+" set "+"KODP"+"=? where "+"KODP"+"=?"
					);
			try {
				statement.setString(1, newCode);
				statement.setString(2, oldCode);
				execute(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}
	
	
	/**
	 * Removes all rows of a nature user when that user is deleted.
	 */
	@Override
	public void deleteNatureUser(String nuCode) throws WeldalinException {
		try {
			PreparedStatement deleteStatement = prepareStatement(
					"delete from " + getTableName()
					+" where "+"KODP"+"=?"					
					);
			try {
				deleteStatement.setString(1, nuCode);
				execute(deleteStatement);
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}
	
	/**
	 * Shared by all instances; it supplies the last two digits of each id.
	 */
	private static int count=0;
	// time-based id with a two-digit counter suffix
	public long genId() throws DaoException {
		// After 99 is returned, count is 100, so the next call starts again at 0. For a clock of
		// 1,700,000,000,000 ms and count 7, the id is 170,000,000,000,007: 15 digits, which fits
		// NUMERIC(15).
		if (count>99)
			count = 0;
		return System.currentTimeMillis()*100 + count++;
	}

	/**
	 * Builds one export package for each non-empty group. The caption has the year (year 0 gets
	 * the project-year wording) and the region name. If the region service cannot be located, the
	 * name is left out.
	 */
	@Override
	public Collection<ChildPackage<?>> getExportPackages(TaskParams params)
			throws WeldalinException {
		List<ChildPackage<?>> list = new ArrayList<>();
		TransportPackage pkg;
		try {
			List<TransportsData> transports = getTransportData(params);
			for (TransportsData td : transports) {
				if (td.getTransports().size() > 0) {
					pkg = new TransportPackage("", td);
					String y;
					if (td.getYear() == 0)
						y = " проектный год";
					else
						y = " " + td.getYear() + "г.";
					Region reg = null;
					try {
						reg = getRegionController().getRegion(td.getRegion());
					} catch (ServiceLocatorException e) {

					}
					pkg.setCaption("Выбросы от транспортных средств"
							+ y + " "
							+ (reg != null ? reg.getName() : ""));
					list.add(pkg);
				}
			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return list;
	}

	private RegionController regionController;

	/**
	 * Finds the region service on first use and keeps it for later calls on this instance.
	 */
	private RegionController getRegionController()
			throws ServiceLocatorException {
		if (regionController == null)
			regionController = (RegionController) ServiceLocatorFactory
					.getLocator().getService(
							RegionControllerLocal.class.getName());
		return regionController;
	}

	/**
	 * Loads the stored group with the same year, code and region as the incoming item, so the
	 * import can compare the two. Any other object type raises UnknowObjectException.
	 */
	@Override
	public Object findOldObject(Object item) throws ImportException {
		if (item instanceof TransportsData) {
			TransportsData td = (TransportsData) item;
			try {
				return getTransportData(td.getYear(), td.getNuCode(), td.getRegion());
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		} else
			throw new UnknowObjectException("Unknow Object");
	}

	/**
	 * Gives the same caption as the export packages, with the object's hash code as package id.
	 * Region lookup failures are printed, and the caption then has no region name.
	 */
	@Override
	public ChildPackage<?> getPackage(Object data) throws ImportException {
		if (data instanceof TransportsData) {
			TransportsData td = (TransportsData) data;
			TransportPackage pkg = new TransportPackage(data.hashCode()+"", td);
			Region reg = null;
			try {
				reg = getRegionController().getRegion(td.getRegion());
			} catch (WeldalinException e) {
				e.printStackTrace();
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			String y = (td.getYear()==0?"проектный год ":td.getYear()+"г. ");
			pkg.setCaption("Выбросы от транспортных средств "+ y +(reg!=null?reg.getName():""));
			return pkg;
		} else
			throw new UnknowObjectException();
	}

	/**
	 * DELETE removes the incoming group; any other kind replaces it through update. Each success
	 * adds a log entry (action 1 for delete, 6 for load) that stays in the buffer until sendLog.
	 */
	@Override
	public void importObject(ImportKind kind, Object obj,
			ProgressListener listener) throws ImportException {
		if (obj instanceof TransportsData) {
			TransportsData td = (TransportsData) obj;
			try {
				if (kind == ImportKind.DELETE) {
						delete(td.getYear(), td.getNuCode(), td.getRegion());
						getLogList().add(log(Level.INFO, "Импорт. Удаление транспорта", td, 1));
				} else {
						update(td);
						getLogList().add(log(Level.INFO, "Импорт. Загрузка транспорта", td, 6));
				}
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		} else
			throw new UnknowObjectException();
	}

	/**
	 * Only the Transports tag is handled; the parser fills a new, empty TransportsData.
	 */
	@Override
	public AbstractObjectParser createParser(XMLReaderHandler handler,
			String tag) throws ImportException {
		if (tag.equals("Transports")) {
			TransportsData td = new TransportsData();
			return new TransportsDataParser(handler, td);
		} else
			throw new UnknowObjectException();
	}

	/**
	 * Adds year and region to the message; table name, code and action travel as parameters.
	 */
	public LogData log(Level level, String message, TransportsData td,
			int action) {
		message += " за " + td.getYear();
		message += " регион " + td.getRegion();
		return new LogData(level, message,
				new Object[] { "tableName=" + getTableName(),
						"nuCode=" + td.getNuCode(),
						"action=" + action });
	}
	
	
	
	private List<LogData> logList;
	
	private List<LogData> getLogList() {
		if (logList == null)
			logList = new ArrayList<LogData>();
		return logList;
	}

	/**
	 * Sends the buffered entries and drops the list, so the next import starts a new one.
	 */
	public void sendLog() {
		sendLog(logList);
		logList = null;
	}
	
	
	/**
	 * Returns null when the report id is unknown or the format has no writer. Otherwise the book
	 * is written into a memory buffer that starts at 10 KB.
	 */
	@Override
	public byte[] printReport(Object reportId, TaskParams params,
			String format) throws WeldalinException {
		try {
			ReportBook book = printReport(reportId, params);
			if (book==null)
				return null;
			ReportWriter writer = book.getWriterClass(format);
			if (writer == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream(10*1024);
			writer.save(out, book);
			return out.toByteArray();
		} catch (SaveReportException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	/**
	 * Only "emissions" is known. The template is loaded from TEMPLATES and given a "transports"
	 * data set of one group, which uses the single region code from params.
	 */
	@Override
	public ReportBook printReport(Object reportId,
			TaskParams params) throws WeldalinException {
		try {
			if (!"emissions".equals(reportId)) return null;
			URL url = getClass().getResource(TEMPLATES+"emissions.jdbr");
			AiTemplateBook tbook = new AiTemplateBook();
			tbook.open(url);
			tbook.addReportDataSet(new IterableDataSet("transports", getList(params.getYear(), params.getNuCode(), params.getRegionCode())));
			return tbook.createReportBook();
		} catch (LoadReportException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}
	
}
