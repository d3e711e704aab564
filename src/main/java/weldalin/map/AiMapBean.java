/*
 * Keeps the map scale on multiples of 100: direct setScale calls and relative zoom events are both
 * rounded, while absolute zoom events pass their amount to the superclass unrounded. The
 * projection factory it supplies also carries a UTM projection loader.
 */
package weldalin.map;

import weldalin.map.proj.UTMProjectionLoader;

import com.bbn.openmap.BufferedMapBean;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.event.ZoomEvent;
import com.bbn.openmap.proj.ProjectionFactory;

public class AiMapBean extends BufferedMapBean {

	private static final long serialVersionUID = 1L;

	/** Устанавливает масштаб, округлённый до сотен. */
	@Override
	public void setScale(float newScale) {
		// округляем до сотен
		int scale = Math.round(newScale/100)*100;
		super.setScale(scale);
	}

	/** Фабрика проекций с дополнительным загрузчиком проекции UTM. */
	public ProjectionFactory getProjectionFactory() {
		// Created once; later calls return the same factory, with the UTM loader already added.
		if (this.projectionFactory == null) {
			this.projectionFactory = new ProjectionFactory();
            projectionFactory.addProjectionLoader(new UTMProjectionLoader());
		}
		return this.projectionFactory;
	}

	public synchronized void removeProjectionListener(ProjectionListener l) {
		if (projectionSupport != null) {
			projectionSupport.remove(l);
		}	
	}

	/** Обрабатывает масштабирование; относительный масштаб округляется до сотен. */
	public void zoom(ZoomEvent evt) {
		float newScale;
		if(evt.isAbsolute()) {
			newScale = evt.getAmount();
		} else if (evt.isRelative()) {
			newScale = getScale() * evt.getAmount();
			//backup
			float oldScale = getScale();
			int scale = Math.round(newScale/100)*100;
			// A small relative step can round back to the old scale, e.g. 10000 times 1.004 gives
			// 10040, which rounds to 10000. In that case the scale is pushed one hundred in the
			// zoom direction, but not below 100 or above 500000.
			if(scale == oldScale) {
				// принудительно заставляем масштаб измениться
				if(evt.getAmount() < 1 && scale > 100) {
					scale -= 100;
				} 
				else if(evt.getAmount() > 1 && scale < 500000) {
					scale += 100;;
				}
			}
			newScale = scale;
		} else return;
		super.setScale(newScale);
	}
}
