/*
 * One report row for a source: its code, title, values per gas, a sum and current, previous and
 * absorbed amounts. The CO2, CH4, N2O and HFC setters ignore values of 0 or below and keep the
 * previous value, initially 0. The PFC and SF6 setters take any value. Rows sort by ascending
 * code.
 */
package weldalin.ecosafe.hotbedgas;

public class PrintRow implements HgSource, Comparable<PrintRow>{

	public PrintRow(int code, String title) {
		this.code=code;
		this.title=title;
	}
	@Override
	public int getCode() { return code; }
	@Override
	public String getTitle() { return title; }
	/**
	 * For example, an emission of 12.5 against an old emission of 10.0 gives 2.5.
	 */
	public double getDelta() { return emission-oldEmission; }
	@Override
	public double getCH4() { return ch4>0?ch4:0; }
	@Override
	public double getCO2() { return co2>0?co2:0; }
	@Override
	public double getHFC() { return hfc; }
	@Override
	public double getN2O() { return n2o; }
	@Override
	public double getPFC() { return pfc; }
	@Override
	public double getSF6() { return sf6; }
	@Override
	public double getSum() { return sum; }
	public double getOldEmission() { return oldEmission; }
	@Override
	public double getAbsorption() { return absorption;	}
	public void setCO2(double d) { if(d>0) co2=d; }
	public void setCH4(double d) { if(d>0) ch4=d; }
	public void setN2O(double d) { if(d>0) n2o=d; }
	public void setHFC(double d) { if (d>0) hfc=d; }
	public void setPFC(double d) { pfc=d; }
	public void setSF6(double d) { sf6=d; }
	public void setSum(double d) { sum=d; }
	public void setOldEmission(double oldSum) { oldEmission = oldSum; }
	public void setAbsorption(double d) { absorption=d; }
	@Override
	public double getEmission() { return emission; }
	public void setEmission(double d) { emission=d; }
	@Override
	public int compareTo(PrintRow o) {
		return getCode()-o.getCode();
	}
	private int code;
	private String title;
	private double
		co2,
		ch4,
		n2o,
		hfc,
		pfc,
		sf6,
		sum,
		oldEmission, 
		absorption,
		emission;
}
