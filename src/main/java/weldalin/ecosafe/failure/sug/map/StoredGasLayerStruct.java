/*
 * Serializable holder that pairs a gas calculation with the polygon graphics drawn for it, filled
 * by GasLayer.getStoredStruct().
 */
package weldalin.ecosafe.failure.sug.map;

import weldalin.ecosafe.failure.sug.GasCalc;

import com.bbn.openmap.omGraphics.OMGraphic;

import java.io.Serializable;
import java.util.List;

/**
 * класс для хранения сведений о слое распространения газа
 */
public class StoredGasLayerStruct implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until setOmGraphics is called; getStoredStruct leaves it null when the layer had no
	 * list.
	 */
	private List<OMGraphic> omGraphics;
	private GasCalc gasCalc;
	
	public List<OMGraphic> getOmGraphics() {
		return omGraphics;
	}
	
	public void setOmGraphics(List<OMGraphic> omGraphics) {
		this.omGraphics = omGraphics;
	}
	
	public void setGasCalc(GasCalc gasCalc){
		this.gasCalc = gasCalc;
	}
	public GasCalc getGasCalc(){
		return gasCalc;
	}
}
