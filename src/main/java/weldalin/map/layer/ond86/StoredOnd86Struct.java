/*
 * A serializable holder that keeps an OND-86 calculation, its pollutant result and the map
 * graphics built for them, so they can be stored together.
 */
package weldalin.map.layer.ond86;

import weldalin.air.ond86.CalcOND;
import weldalin.air.ond86.ResultPollutant;

import com.bbn.openmap.omGraphics.OMGraphic;

import java.io.Serializable;
import java.util.List;

public class StoredOnd86Struct implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private List<OMGraphic> omGraphics;
	private CalcOND ond86;
	private ResultPollutant pollutant;
	
	public void setPollutant(ResultPollutant pollutant) {
		this.pollutant = pollutant;
	}

	public ResultPollutant getPollutant() {
		return pollutant;
	}


	public List<OMGraphic> getOmGraphics() {
		return omGraphics;
	}
	
	public void setOmGraphics (List<OMGraphic> omGraphics) {
		this.omGraphics = omGraphics;
	}
	
	/**
	 * Also overwrites the pollutant with the calculation's own, so any setPollutant call must come
	 * after this one to take effect.
	 */
	public void setCalcOnd86 (CalcOND ond86) {
		this.ond86 = ond86;
		pollutant = ond86.getPollutant();
	}
	
	public CalcOND getCalcOND86 () {
		return ond86;
	}
	
}
