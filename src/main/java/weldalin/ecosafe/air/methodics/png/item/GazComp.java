/*
 * Holds one gas component's number, name, formula, molar mass and density, plus two five-slot
 * tables indexed by the IND_ constants. FuelComp and FuelComp1 read the name, number, molar mass
 * and the IND_C atom count from it in setGazComp.
 */
package weldalin.ecosafe.air.methodics.png.item;

public class GazComp {

	public final static String TAG = "gazcomp";

	/**
	 * Positions 0 to 4 in volumeConst and atomConst; any other index throws
	 * ArrayIndexOutOfBoundsException in the accessors.
	 */
	public static int IND_C = 0;
	public static int IND_H = 1;
	public static int IND_S = 2;
	public static int IND_O = 3;
	public static int IND_N = 4;
	private int num;
	private String name;
	private String formula;
	private double molyarnaMassa;
	private double density;
	private double[] volumeConst =  {0,0,0,0,0};
	/**
	 * Five ints, zero by default, one per IND_ constant.
	 */
	private int[] atomConst = new int[5];

	/**
	 * Fixed numeric codes for substances; the values do not follow formula order, e.g. indC7H16 is
	 * 8 while indC8H18 is 19.
	 */
	public static final int indCH4 = 1;
	public static final int indC2H4 = 28;
	public static final int indC2H6 = 2;
	public static final int indC3H6 = 29;
	public static final int indC3H8 = 3;
	public static final int indiC4H10 = 4;
	public static final int indnC4H10 = 5;
	public static final int indC4H10 = 26;
	public static final int indC5H12 = 6;
	public static final int indC6H14 = 7;
	public static final int indC7H16 = 8;
	public static final int indC8H18 = 19;
	public static final int indC9H20 = 20;
	public static final int indC10H22 = 21;
	public static final int indH2S = 9;
	public static final int indCO2 = 10;
	public static final int indN2 = 11;
	public static final int indSO2 = 12;
	public static final int indCO = 13;
	public static final int indNO = 14;
	public static final int indC = 15;
	public static final int indH2O = 16;
	public static final int indBenz = 17;
	public static final int indO2 = 18;
	public static final int indH = 24;
	public static final int indNOx = 27;
	public static final int indV = 30;
	public static final int indHe = 31;

	public GazComp() {
    }

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}

	public String getFormula() {
		return formula;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}

	public double getMolyarnaMassa() {
		return molyarnaMassa;
	}
	public void setMolyarnaMassa(double molyarnaMassa) {
		this.molyarnaMassa = molyarnaMassa;
	}

	public double getDensity() {
		return density;
	}
	public void setDensity(double density) {
		this.density = density;
	}

	public double getVolumeConst(int ind) {
		return volumeConst[ind];
	}
	public void setVolumeConst(int ind, double value) {
		this.volumeConst[ind] = value;
	}

	public int getAtomConst(int ind) {
		return atomConst[ind];
	}
	public void setAtomConst(int ind, int value) {
		this.atomConst[ind] = value;
	}

	@Override
	public String toString() {
		// Returns the name alone, which is null until setName is called.
		return name;
	}
}
