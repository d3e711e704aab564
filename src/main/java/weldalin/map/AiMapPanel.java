/*
 * A map panel built on OpenMap's BasicMapPanel that installs its own map handler and an AiMapBean.
 * It can fit the view to data bounds, and it offers a toggle button that adds or shows a print
 * bounds layer through the layer handler. Dirty listeners are kept in the inherited listener list
 * and notified by fireDirtyChanged. The map worker is read from the property handler, so
 * getMapWorker needs that handler to be this package's PropertyHandler, or the cast fails.
 */
package weldalin.map;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EcosafeBaseAction;
import weldalin.map.layer.printbounds.PrintBoundsLayer;
import weldalin.map.view.MapResources;

import com.bbn.openmap.Environment;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionFactory;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.DataBounds;
import com.bbn.openmap.util.DataBoundsProvider;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Панель карты на основе com.bbn.openmap.gui.BasicMapPanel
 * с кнопкой включения слоя области печати.
 */
public class AiMapPanel extends BasicMapPanel implements ActionListener,
		ChangeListener, PropertyChangeListener, DirtyListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by the print bounds button and actionPerformed so that the panel can recognise the
	 * button's clicks.
	 */
	protected static final String PRINT_BOUNDS_COMMAND = "print_bounds";
	private JToggleButton printBoundsButton;
	/**
	 * Filled on first use by getLayerHandler and reused afterwards.
	 */
	private com.bbn.openmap.LayerHandler layerHandler;

	private Action printMapAction;

	public AiMapPanel() {
		super(null, true);
	}

	public AiMapPanel(com.bbn.openmap.PropertyHandler propertyHandler) {
		super(propertyHandler);
	}

	/**
	 * Создаёт собственный MapHandler, в котором зарегистрирована
	 * фабрика проекций с загрузчиком UTM.
	 */
	public com.bbn.openmap.MapHandler getMapHandler() {
		// Created as weldalin.map.MapHandler, whose constructor registers a projection factory
		// with the UTM loader. Because the field is inherited, a handler that is already set is
		// kept.
		if (mapHandler == null) {
			mapHandler = new weldalin.map.MapHandler();
		}
		return mapHandler;
	}

	public void addDirtyListener(DirtyListener x) {
		// The list is created on first registration, so removal and firing must both tolerate
		// null.
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		listenerList.add(DirtyListener.class, x);
	}

	public void removeDirtyListener(DirtyListener x) {
		if (listenerList != null) {
			listenerList.remove(DirtyListener.class, x);
		}

	}

	/**
	 * Оповещает всех подписанных DirtyListener событием DirtyEvent.
	 */
	protected void fireDirtyChanged() {
		if (listenerList == null) {
			return;
		}
		Object[] listeners = listenerList.getListenerList();

		// One event, always carrying true, is shared by every listener.
		DirtyEvent e = new DirtyEvent(this, true);
		// EventListenerList stores class/listener pairs in a flat array, so the loop walks the
		// pairs from the end. With two listeners the array has four entries, and indices 2 and
		// then 0 are checked.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class) {
				((DirtyListener) listeners[i + 1]).changeDirty(e);
			}
		}
	}

	public MapWorker getMapWorker() {
		return ((PropertyHandler) getPropertyHandler()).getMapWorker();
	}

	// ----------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------

	public void setDataBounds(
			Class<? extends DataBoundsProvider> boundsClass) {

		// Only the first provider of the given class found in the map handler is used; if none is
		// registered, the view stays as it is.
		Collection<DataBoundsProvider> bounds = (Collection<DataBoundsProvider>) getMapHandler()
				.getAll(boundsClass);
		Iterator<DataBoundsProvider> it = bounds.iterator();
		if (it.hasNext()) {
			setDataBounds(it.next().getDataBounds());
		}
	}

	/**
	 * Центрирует карту по границам данных и подбирает масштаб,
	 * при котором они помещаются в окно карты.
	 */
	public void setDataBounds(DataBounds bounds) {

		MapBean map = getMapBean();
		Proj proj = (Proj) map.getProjection();
		if(bounds != null) {
			Point2D center = bounds.getCenter();
			if(center != null) {
				// DataBounds keeps longitude in x and latitude in y, so y is passed first.
				proj.setCenter(center.getY(), center.getX());
				// The two corners are upper-left (max y, min x) and lower-right (min y, max x),
				// matching the window corners (0,0) and (width,height) below.
				LatLonPoint llp1 = new LatLonPoint.Double(bounds.getMax().getY(), bounds.getMin().getX());
				LatLonPoint llp2 = new LatLonPoint.Double(bounds.getMin().getY(), bounds.getMax().getX());
				Point2D point1 = new Point(0,0);
				Point2D point2 = new Point(map.getWidth(), map.getHeight());
				float scale;
				// A 0 by 0 map makes both corners equal, so the minimum scale is used.
				if(point1.equals(point2)) {
					scale = proj.getMinScale();
				} else {
					// the projection may return NaN for the scale
		    		scale = (float) proj.getScale(llp1, llp2, point1, point2);
					if(Float.isNaN(scale)) {
			    		scale = (float) proj.getMinScale();
					}
				}	
	    		// The fitted scale is set on the projection, not through AiMapBean.setScale, so it
	    		// is not rounded to hundreds.
	    		proj.setScale(scale );
				map.setProjection(proj);
			}	
		} else {
			// Null bounds are only reported; the projection is left untouched.
			System.err.println("AiMapPanel:Invalid DataBounds");
		}
	}

	public JToggleButton getPrintBoundsButton() {
		// Built once; the icon comes from MapResources, and the panel itself handles the clicks.
		if (printBoundsButton == null) {
			printBoundsButton = new JToggleButton(MapResources.getInstance()
					.getIcon("printbounds.png"));
			printBoundsButton.setToolTipText("\u041e\u0431\u043b\u0430\u0441\u0442\u044c \u043f\u0435\u0447\u0430\u0442\u0438");
			printBoundsButton.setActionCommand(PRINT_BOUNDS_COMMAND);
			printBoundsButton.addActionListener(this);
		}
		return printBoundsButton;
	}

	protected Action getPrintMapAction() {
		if (printMapAction == null) {
			// The action only delegates to printMap.
			printMapAction = new EcosafeBaseAction("print") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					printMap();
				}
			};
			printMapAction.putValue(Action.NAME, "\u041f\u0435\u0447\u0430\u0442\u044c \u043a\u0430\u0440\u0442\u044b");
			printMapAction.putValue(Action.SHORT_DESCRIPTION,
					"\u041f\u0435\u0447\u0430\u0442\u044c \u043a\u0430\u0440\u0442\u044b");
		}
		return printMapAction;
	}

	public void printMap() {
	}
	
	@Override
	public MapBean getMapBean() {
		// An AiMapBean is created on first access and registered through setMapBean.
		if (mapBean == null) {
			setMapBean(createMapBean());
		}
		return mapBean;
	}

	public static MapBean createMapBean() {
		// A separate factory, without the UTM loader, reads the default projection from the
		// OpenMap Environment; the bean's preferred size copies that projection's width and
		// height.
		Projection proj = new ProjectionFactory()
				.getDefaultProjectionFromEnvironment(Environment.getInstance());
		MapBean mapBean = new AiMapBean();
		mapBean.setBorder(new BevelBorder(BevelBorder.LOWERED));
		mapBean.setProjection(proj);
		mapBean.setPreferredSize(new Dimension(proj.getWidth(), proj.getHeight()));
		return mapBean;
	}

	protected com.bbn.openmap.LayerHandler getLayerHandler() {
		if (layerHandler == null) {
			// A layer handler already in the map handler is reused; otherwise one is built from
			// the panel properties and added so that other components can find it.
			layerHandler = (com.bbn.openmap.LayerHandler) getMapHandler().get(com.bbn.openmap.LayerHandler.class);
			if (layerHandler == null) {
				layerHandler = new com.bbn.openmap.LayerHandler(getProperties());
				getMapHandler().add(layerHandler);
			}
		}
		return layerHandler;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Other commands are ignored.
		if (e.getActionCommand().equals(PRINT_BOUNDS_COMMAND)) {
			PrintBoundsLayer layer = (PrintBoundsLayer) getMapHandler().get(PrintBoundsLayer.class);
			// If the map handler holds no print bounds layer, a new one is added and turned on;
			// otherwise its visibility is flipped.
			if (layer == null) {
				layer = new PrintBoundsLayer();
				getLayerHandler().addLayer(layer);
				getLayerHandler().turnLayerOn(true, layer);
			} else {
				getLayerHandler().turnLayerOn(!(layer.isVisible()), layer);
			}
			// The button follows the layer's actual visibility rather than its own toggle state.
			getPrintBoundsButton().setSelected(layer.isVisible());
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	@Override
	public void changeDirty(DirtyEvent e) {
	}

	public void changeProjection() {
	}

}
