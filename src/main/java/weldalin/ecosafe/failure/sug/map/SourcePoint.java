package weldalin.ecosafe.failure.sug.map;

import weldalin.ecosafe.failure.FailureResources;

import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMTextLabeler;

import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * класс, который является графическим объектом, представляющий сам источник выброса
 */
public class SourcePoint extends OMPoint.Image {

	private static final long serialVersionUID = 1L;
	/**
	 * Конструктор
	 * @param lat
	 * @param lon
	 */
	public SourcePoint(float lat, float lon) {
		super(lat, lon);
		this.setImage();
	}

	public void setName(String name){
		// Attributes are created when missing, so the label can always be stored.
		if (getAttributes() == null){
			this.setAttributes(new HashMap<String, Object>());
		}
		// An existing label is reused and only its text changes.
		OMTextLabeler lab = (OMTextLabeler)getAttribute("Label");
		if (lab != null)
			lab.setData(name);
		else{
			lab = new OMTextLabeler(name);
			getAttributes().put("Label", lab);
		}
	}
	/**
	 * Конструктор
	 * 
	 * @param x
	 * @param y
	 */
	public SourcePoint(int x, int y) {
		super(x, y);
		this.setImage();
	}

	/**
	 * Конструктор
	 * @param x
	 * @param y
	 * @param radius
	 */
	public SourcePoint(int x, int y, int radius) {
		super(x, y, radius);
		this.setImage();
	}
	
	private void setImage(){
		// The cast assumes the resource is an ImageIcon. A missing icon throws here.
		this.setImage(((ImageIcon)FailureResources.getInstance().
				getIcon("source.png")).getImage());
	}

}
