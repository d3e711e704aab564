/*
 * Distance graphic whose distance units are always a Length named "meter". Every constructor and
 * deserialization install that same Length object.
 */
package weldalin.map.omGraphics;

import com.bbn.openmap.omGraphics.OMDistance;
import com.bbn.openmap.proj.Length;

import java.io.IOException;
import java.io.ObjectInputStream;

public class MDistance extends OMDistance {
	
	private static final long serialVersionUID = 1L;
	
	public MDistance() {
		super();
		distUnits = new Length("meter", "м", 40007501.668557849);
	}
	
	public MDistance(double[] llPoints, int units, int lType, Length distUnits) {
		// The units argument is not used; the parent always receives the meter Length.
		super(llPoints, units, lType, new Length("meter", "м", 40007501.668557849));
	}
	
	public MDistance(double[] llPoints, int units, int lType, int nsegs, Length distUnits) {
		super(llPoints, units, lType, nsegs, new Length("meter", "м", 40007501.668557849));
	}

	/**
	 * Distance units are recreated after default reading, so a deserialized object has the same
	 * meter Length as a new one.
	 */
	private void readObject(ObjectInputStream objectstream) throws IOException, ClassNotFoundException {
		try {
			objectstream.defaultReadObject();
			distUnits = new Length("meter", "м", 40007501.668557849);
		} catch (ClassNotFoundException ce) {
			System.out.println("class not found");
		}
	}
}
