/*
 * Answers remote requests for substances and for the toxic combination list as a stateless session
 * bean, passing each call to a DAO that it creates on first use and keeps in an instance field.
 * getToxicCombList joins two sources: it reads the combination rows, then looks up each row's
 * substance by code and copies that substance's details into the row. The parameter heading map is
 * held in a static field, so every instance of the bean shares one copy once it is built.
 */
package weldalin.ecosafe.qualifiers;

import weldalin.common.ISubstance;
import weldalin.common.dao.SubstanceExtParamDAO;
import weldalin.ecosafe.air.qualifiers.Substance;
import weldalin.ecosafe.air.qualifiers.SubstanceController;
import weldalin.ecosafe.qualifiers.dao.ParamHeadDAO;
import weldalin.ecosafe.qualifiers.dao.SubstanceDAO;
import weldalin.ecosafe.qualifiers.dao.SubstanceParamDAO;
import weldalin.ecosafe.qualifiers.dao.ToxicCombmatDAO;

import and.dbcomp.dao.DaoException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(SubstanceController.class)
@Stateless
public class SubstanceControllerBean implements SubstanceController {

	private SubstanceDAO 		substanceDAO;
	private SubstanceParamDAO	substanceParamDAO;
	private ToxicCombmatDAO 	toxicCombmatDAO;
	private SubstanceExtParamDAO substanceExtParamDAO;
	
	/**
	 * Stays null until getParamHead first loads it; after that it is never reloaded.
	 */
	private static Map<Integer, ParamHead> paramHead;
	
	
	public SubstanceControllerBean(){
	}
	
	/**Найти вещество по коду*/
	public Substance find(int code) throws DaoException{
		return getSubstanceDAO().find(code);
	}
	
	/**Получить список веществ*/
	public List<ISubstance> getSubstanceList() throws DaoException{
		return getSubstanceDAO().getList();
	}

	private SubstanceDAO getSubstanceDAO() {
		if (substanceDAO == null)
			substanceDAO = new SubstanceDAO();
		return substanceDAO;
	}
	
	private SubstanceExtParamDAO getSubstanceExtParamDAO(){
		if (substanceExtParamDAO == null)
			substanceExtParamDAO = new SubstanceExtParamDAO();
		return substanceExtParamDAO;
	}

	private ToxicCombmatDAO getToxicCombmatDAO() {
		if (toxicCombmatDAO == null)
			toxicCombmatDAO = new ToxicCombmatDAO();
		return toxicCombmatDAO;
	}
	
	/**
	 * Builds the map keyed by parameter number. If getList throws, the field stays null and the
	 * next call tries again. When two headings share a number, the later one in the list wins.
	 */
	private Map<Integer, ParamHead> getParamHead() throws DaoException {
		if (paramHead == null){
			ParamHeadDAO dao = new ParamHeadDAO();
			List<ParamHead> list = dao.getList();
			paramHead = new HashMap<Integer, ParamHead>();
			for (ParamHead p : list)
				paramHead.put(p.getNumber(), p);
		}
		return paramHead;
	}

	@Override
	public SubstanceExtParam getExtParam(int code, int codeSource, String KODP, String conditions, int kodPar, int kodEdIzm) {
		return getSubstanceExtParamDAO().getParams(code, codeSource, KODP, conditions, kodPar, kodEdIzm);
	}

	@Override
	public List<ToxicCombmat> getToxicCombList() throws DaoException {
		// Makes one find call per row. Rows whose code matches no substance are returned without
		// details. The cast requires that find returns a SubstanceDetails.
		List<ToxicCombmat> toxicList = getToxicCombmatDAO().getList();
		Substance s; 
		for (ToxicCombmat tc : toxicList){
			s = find(tc.getCode());
			if (s != null)
				tc.assign((SubstanceDetails)s);
		}
		return toxicList;
	}

	@Override
	public void insert(ToxicCombmat tc) throws DaoException {
		getToxicCombmatDAO().insert(tc);
	}

	@Override
	public boolean remove(ToxicCombmat tc) throws DaoException {
		return getToxicCombmatDAO().delete(tc);
	}
}
