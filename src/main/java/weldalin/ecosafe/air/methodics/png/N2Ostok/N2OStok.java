package weldalin.ecosafe.air.methodics.png.N2Ostok;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Vybor zakisi azota iz stochnyx vod<br>
 */
public class N2OStok extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "N2OStok";

	/**
	 * the code of methodics
	 */
	public final static int CODE_METHODICS = 102;

	/**
	 * the title of methodics
	 */
	private final static String TITLE = "Расчет выбросов закиси азота из сточных вод";

	public final static int[] GAS_LIST = new int[] {
			CODE_N2O};

	/**
	 * Variable of processed OM
	 */
	public static final String VAR_P = "p";

	/**
	 * Variable of protein in the OM
	 */
	public static final String VAR_PROTEIN = "protein";

	/**
	 * Variable of fraction of the nitrogen stored in protein 0.16 kg/kg
	 */
	public static final String VAR_F_NPR = "f_npr";

	/**
	 * Variable of factor for non-consumed protein
	 */
	public static final String VAR_F_NON_CON = "f_non_con";

	/**
	 * Variable of factor accounting for other nitrogenous compounds:
	 * 1.25 kg nitrogen compounds/kg nitrogen
	 * f_ind_com in IPCC
	 */
	public static final String VAR_F_IND_COM = "f_ind_com";

	/**
	 * Variable of N in removed sludge, 0 by default
	 * N_otsoi in PNG
	 */
	public static final String VAR_N_OTSTOI = "n_otsoi";

	/**
	 * Variable of N2O (g)/N (g) in the environment of treatment process
	 */
	public static final String VAR_EF_STOK = "ef_stok";

	/**
	 * Variable calculated of Nitrogen in kg
	 * n_stok in PNG
	 */
	public static final String OUT_N_STOK = "n_stok";

	/**
	 * Variable calculated of N2O Nitrogen in kg
	 */
	public static final String OUT_E_N2O = "e_n2o";

	public N2OStok(long id) {
		super(id);
	}

	public N2OStok(long id, int version) {
		super(id, version);
	}

	public N2OStok() {
		super(0);
	}

	public int getCode() {
		return CODE_METHODICS;
	}

	public String getTitle() {
		return TITLE;
	}

	protected void initVars() {}

	public String toXML() {
		StringBuffer xml = new StringBuffer();
		// The element is named after the fully qualified class name, and every variable is written
		// as an attribute.
		xml.append("<" + this.getClass().getName() + " ");
		xml.append(field2Xml("precision", getPrecision()));
		for (String key : getVars().keySet()) {
			xml.append(field2Xml(key, getVarSD(key)));
		}
		xml.append(" />");
		return xml.toString();
	}

	public void fromXML(Attributes attr) {
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		// Every attribute except precision is read back as a double variable, so a variable's name
		// must match its attribute name.
		for (int i = 0; i < attr.getLength(); i++) {
			if (!"precision".equals(attr.getLocalName(i))) {
				setVar(attr.getLocalName(i), XMLCoder.getAttrDoubleValue(attr, attr.getLocalName(i)));
			}
		}
	}

	/**
	 * Calculates the N2O emission and adds it to the pollutant list
	 */
	public void calc(Map<Object,Object> vars) throws CalcException {
		super.calc(vars);

		// Runs after super.calc so the emission is computed from the variables that call has just
		// set.
		setEN2O(calcOutValue(OUT_E_N2O));
		IPollutant poll = DustPollutants.getPollutant(CODE_N2O);
		// The lookup depends on the pollutant returned by DustPollutants comparing equal to the
		// PollutantAir entries in the list.
		int index = getPollutants().indexOf(poll);
		if (index < 0) {
			IPollutantAir pollutant = new PollutantAir(CODE_N2O, PG_N2O.getName());
			// The calculated value is divided by 1000 before it becomes the yearly emission, e.g.
			// 1500 gives 1.5.
			pollutant.setEmissionY(getEN2OD() / 1000);
			getPollutants().add(pollutant);
		} else {
			IPollutantAir pollutant = getPollutants().get(index);
			// When an N2O entry is already in the list, this run's emission is added to it rather
			// than replacing it, so each call accumulates.
			pollutant.setEmissionY(pollutant.getEmissionY() + getEN2OD() / 1000);
		}
		setDirty();
	}

	public Class getCalcClass() {
		return null;
	}

	/**
	 * Returns null for any output name other than n_stok or e_n2o.
	 */
	public ScaleDouble calcOutValue(String out) {
		if (OUT_N_STOK.equals(out)) {
			//       N_stok=p*protein*f_npr*f_non_con*f_ind_com-N_otsoi
			return getVarSD(VAR_P).mul(getVarSD(VAR_PROTEIN))
				.mul(getVarSD(VAR_F_NPR)).mul(getVarSD(VAR_F_NON_CON))
				.mul(getVarSD(VAR_F_IND_COM)).sub(getVarSD(VAR_N_OTSTOI));
		} else if (OUT_E_N2O.equals(out)) {
			//       E_N2O=N_stok*ef_stok*44/28
			return calcOutValue(OUT_N_STOK).mul(getVarSD(VAR_EF_STOK))
				.mul(44).div(28);
		}
		return null;
	}

	/**
	 * Defaults are given only for the factors. p and protein fall through to the superclass.
	 */
	public Object getDefVar(String name) {
		if (VAR_F_NPR.equals(name)) {
			return getSD(0.16);
		} else if (VAR_N_OTSTOI.equals(name)) {
			return getSD(0.0);
		} else if (VAR_F_NON_CON.equals(name)) {
			return getSD(1.2);
		} else if (VAR_F_IND_COM.equals(name)) {
			return getSD(1.25);
		} else if (VAR_EF_STOK.equals(name)) {
			return getSD(0.005);
		}
		return super.getDefVar(name);
	}

	public String getDesc() {
		return toString();
	}

	/**
	 * @return the GAS_LIST
	 */
	public int[] getGazList() {
		return GAS_LIST;
	}

}
