/*
 * Gives access to KLSV substances and their parameters: getList and getSubstanceExt re-read the
 * code-keyed map from SubstanceExtDAO whenever loaded is false, and getParams hands the lookup
 * keys to SubstanceExtParamDAO.
 */
package weldalin.common.bean;

import weldalin.common.dao.SubstanceExtDAO;
import weldalin.common.dao.SubstanceExtParamDAO;
import weldalin.ecosafe.qualifiers.SubstanceExt;
import weldalin.ecosafe.qualifiers.SubstanceExtParam;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class SubstanceExtController
{
	SubstanceExtDAO subdao;

    SubstanceExtParamDAO paramdao;

    Map<Integer, SubstanceExt> map = new TreeMap<Integer, SubstanceExt>();

    boolean loaded = false;

    SubstanceExtParamDAO paramDAO = new SubstanceExtParamDAO();

    public SubstanceExtController()
    {
    	// The substance DAO is built with a null DbSource.
    	subdao = new SubstanceExtDAO(null);
    	paramdao = new SubstanceExtParamDAO();
    }

    public Collection<SubstanceExt> getList()
    {
        if (!loaded)
        {
           map = subdao.getList();
        }
        return map.values();
    }

    public SubstanceExt getSubstanceExt(int code)
    {
        if (!loaded)
        {
        	map = subdao.getList();
        }
        // Returns null when the code is absent from the map.
        return map.get(code);
    }

    public void loadParams(int code)
    {
    	getSubstanceExt(code);
    }

    public SubstanceExtParam getParams(int code, int codeSource, String KODP, String conditions, int kodPar, int kodEdIzm)
    {
    	return paramdao.getParams(code, codeSource, KODP, conditions, kodPar, kodEdIzm);
    }

}
