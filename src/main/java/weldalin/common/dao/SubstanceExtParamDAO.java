/*
 * Builds a SubstanceExtParam from the given keys, has the shared SubstanceSPR fill it through
 * getSubtancePar, and returns that same object.
 */
package weldalin.common.dao;

import weldalin.ecosafe.qualifiers.SubstanceExtParam;
import weldalin.ecosafe.qualifiers.SubstanceSPR;

public class SubstanceExtParamDAO
{

	SubstanceSPR spr = new SubstanceSPR();

	public SubstanceExtParamDAO()
	{
	}

	public SubstanceExtParam getParams(int zvCode, int codeSource, String nuCode, String conditions, int kodPar, int kodEdIzm)
	{
		SubstanceExtParam result = new SubstanceExtParam(zvCode, codeSource, nuCode, conditions, kodPar, kodEdIzm);

		spr.getSubtancePar(result);

		return result;
	}

}
