/*
 * Stores one ANIMALS row per calculation id, holding a version and a farm kind id. InitData turns
 * that row back into an Animals object. Per-calculation source rows go through the
 * AnimalSourcesDAO held in a field, which also serves as the second-table DAO. All emission source
 * operations are delegated to the EmissionSourceDAO owned by that same AnimalSourcesDAO, so both
 * paths share one instance. createSource builds each new source with the fixed pollutant set from
 * createPollutants before storing it.
 */
package weldalin.ecosafe.air.methodics.animals.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.animals.AnimalController;
import weldalin.ecosafe.air.methodics.animals.AnimalPollutant;
import weldalin.ecosafe.air.methodics.animals.AnimalSources;
import weldalin.ecosafe.air.methodics.animals.Animals;
import weldalin.ecosafe.air.methodics.animals.EmissionSource;
import weldalin.ecosafe.air.methodics.animals.FarmKind;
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

import javax.ejb.Stateless;

@Stateless
public class AnimalControllerDAO extends AbstractMethodicsDAO implements
		AnimalController {

	public static final String TABLE_NAME = "ANIMALS";

	/**
	 * These are the data columns of the ANIMALS row. insertData binds the row ID ahead of them at
	 * position 1.
	 */
	private static final String[][] FIELDS = { { "VERSION", "integer" },
			{ "FARMKIND", "integer" } };

	/**
	 * A single instance per bean. It backs getSecondDAO and supplies the EmissionSourceDAO for
	 * every source method.
	 */
	private AnimalSourcesDAO animalSourcesDAO = new AnimalSourcesDAO();

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected AbstractMethodics InitData(long id, ResultSet rs)
			throws SQLException, DaoException {

		Animals animals = new Animals(id);

		// Only the first row of the result is read. With no row, the Animals object is marked new
		// instead of failing. A NULL FARMKIND reads as 0, and getFarmKind(0) yields null.
		if (rs.next()) {
			animals.setVersion(rs.getInt("VERSION"));
			animals.setFarmKind(FarmKind.getFarmKind(rs.getInt("FARMKIND")));
		} else {
			animals.setNew();
		}

		return animals;
	}

	@Override
	protected SecondTableDAO<AnimalSources> getSecondDAO() {
		return animalSourcesDAO;
	}

	@Override
	protected void insertData(PreparedStatement in, IMethodics p)
			throws SQLException {
		Animals data = (Animals) p;
		// The bind order is ID, VERSION, FARMKIND: the key first, then the FIELDS columns in
		// declared order.
		in.setLong(1, data.getID());
		in.setInt(2, data.getVersion());
		in.setInt(3, data.getFarmKindId());

	}

	protected void updateData(PreparedStatement up, IMethodics p)
			throws SQLException {
		Animals data = (Animals) p;
		// Only the farm kind is rewritten, and the stored version is left as it is. The ID at
		// position 2 selects the row.
		up.setInt(1, data.getFarmKindId());
		up.setLong(2, data.getID());
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler,
			List<IMethodics> list) {
		return null;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		return null;
	}

	
	@Override
	public EmissionSource createSource(FarmKind farmKind) throws DaoException {
		int id;
		try {
			// The new id comes from the emission DAO's generator and is narrowed to int. A
			// generator failure is wrapped in a new DaoException.
			id = (int) animalSourcesDAO.getEmissionDAO().genId();
		} catch (DaoException e) {
			throw new DaoException(e);
		}

		// The source gets an empty name and the full pollutant list before the insert, so it is
		// stored with all of its pollutants at once.
		EmissionSource er = new EmissionSource(farmKind, id, "");
		er.setPolutants(createPollutants(er));

		animalSourcesDAO.getEmissionDAO().insert(er);
		return er;
	}

	@Override
	public void deleteSource(EmissionSource er) throws DaoException {
		animalSourcesDAO.getEmissionDAO().delete(er);
	}

	@Override
	public List<EmissionSource> getSourcesList(FarmKind farmKind)
			throws DaoException {
		return animalSourcesDAO.getEmissionDAO().getList(farmKind);
	}

	@Override
	public void updateSource(EmissionSource er) throws DaoException {
		animalSourcesDAO.getEmissionDAO().update(er);
	}

	@Override
	public int getCodeMethodics() {
		return Animals.CODE_METHODICS;
	}

	/**
	 * Builds a fresh list on each call with 14 pollutants. Each carries the new source, a code and
	 * a name, and no period values are set here.
	 */
	private ArrayList<AnimalPollutant> createPollutants(EmissionSource es) {
		ArrayList<AnimalPollutant> list = new ArrayList<AnimalPollutant>();
		list.add(new AnimalPollutant(es, Integer.valueOf(303), "Аммиак"));
		
		list.add(new AnimalPollutant(es, Integer.valueOf(333), "Сероводород"));
		list.add(new AnimalPollutant(es, Integer.valueOf(410), "Метан"));
		list.add(new AnimalPollutant(es, Integer.valueOf(1052), "Метанол"));
		list.add(new AnimalPollutant(es, Integer.valueOf(1071), "Фенол"));
		list.add(new AnimalPollutant(es, Integer.valueOf(1246),
				"Этилформиат"));
		list.add(new AnimalPollutant(es, Integer.valueOf(1314),
				"Пропиональдегид"));
		list.add(new AnimalPollutant(es, Integer.valueOf(1531),
				"Гексанов. кислота"));
		list.add(new AnimalPollutant(es, Integer.valueOf(1707),
				"Диметилсульфид"));
		list.add(new AnimalPollutant(es, Integer.valueOf(1715), "Метантиол"));
		list.add(new AnimalPollutant(es, Integer.valueOf(1849), "Метиламин"));
		list.add(new AnimalPollutant(es, Integer.valueOf(380), "Углерод диоксид"));
		list.add(new AnimalPollutant(es, Integer.valueOf(2603),
				"Микроорганизмы"));
		list.add(new AnimalPollutant(es, Integer.valueOf(2920),
				"Пыль меховая"));

		return list;
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		return null;
	}

}
