// Stand-in for OpenMap's com.bbn.openmap.gui.BasicMapPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.BufferedMapBean;
import com.bbn.openmap.Environment;
import com.bbn.openmap.InformationDelegator;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.gui.menu.MenuList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionFactory;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JMenuBar;

/**
 * A panel with a map: the map bean in the center, the tool bar above it, the information line
 * below. create() makes the components that the property handler's properties list and shows
 * the view they give (openmap.Projection, Latitude, Longitude, Scale).
 */
public class BasicMapPanel extends OMComponentPanel {

	private static final long serialVersionUID = 1L;

	protected MapHandler mapHandler;
	protected MapBean mapBean;
	protected PropertyHandler propertyHandler;
	protected JMenuBar menuBar;

	public BasicMapPanel() {
		this(null, false);
	}

	public BasicMapPanel(PropertyHandler propertyHandler) {
		this(propertyHandler, false);
	}

	public BasicMapPanel(PropertyHandler propertyHandler, boolean delayCreation) {
		setLayout(new BorderLayout());
		setPropertyHandler(propertyHandler);
		if (!delayCreation) {
			create();
		}
	}

	public void create() {
		MapHandler mh = getMapHandler();
		if (!mh.contains(this)) {
			mh.add(this);
		}
		MapBean mb = getMapBean();
		if (propertyHandler != null) {
			Projection p = makeProjection(mh, mb, propertyHandler.getProperties());
			if (p != null) {
				mb.setProjection(p);
			}
		}
		if (!mh.contains(mb)) {
			mh.add(mb);
		}
		add(mb, BorderLayout.CENTER);
		if (propertyHandler != null) {
			propertyHandler.createComponents(mh);
		}
	}

	/** The view that the properties give, made by the map handler's projection factory. */
	protected Projection makeProjection(MapHandler mh, MapBean mb, Properties props) {
		Environment.init(props);
		ProjectionFactory pf = mh.get(ProjectionFactory.class);
		if (pf == null) {
			pf = mb.getProjectionFactory();
		}
		Projection p = pf.getDefaultProjectionFromEnvironment(Environment.getInstance());
		if (p != null && mb.getWidth() > 0 && p instanceof com.bbn.openmap.proj.Proj) {
			((com.bbn.openmap.proj.Proj) p).setWidth(mb.getWidth());
			((com.bbn.openmap.proj.Proj) p).setHeight(mb.getHeight());
		}
		return p;
	}

	public MapHandler getMapHandler() {
		if (mapHandler == null) {
			mapHandler = new MapHandler();
		}
		return mapHandler;
	}

	public MapBean getMapBean() {
		if (mapBean == null) {
			setMapBean(new BufferedMapBean());
		}
		return mapBean;
	}

	public void setMapBean(MapBean bean) {
		mapBean = bean;
	}

	public PropertyHandler getPropertyHandler() {
		return propertyHandler;
	}

	public void setPropertyHandler(PropertyHandler handler) {
		propertyHandler = handler;
		if (handler != null) {
			getMapHandler().add(handler);
		}
	}

	/** The properties of the property handler (empty without one). */
	public Properties getProperties() {
		return propertyHandler == null ? new Properties() : propertyHandler.getProperties();
	}

	public JMenuBar getMapMenuBar() {
		if (menuBar == null) {
			MenuList ml = getMapHandler().get(MenuList.class);
			if (ml != null) {
				menuBar = ml.getMenuBar();
			}
		}
		return menuBar;
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof ToolPanel) {
			add((ToolPanel) someObj, BorderLayout.NORTH);
			revalidate();
		} else if (someObj instanceof InformationDelegator) {
			add((InformationDelegator) someObj, BorderLayout.SOUTH);
			revalidate();
		} else if (someObj instanceof MenuList) {
			menuBar = ((MenuList) someObj).getMenuBar();
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj instanceof ToolPanel || someObj instanceof InformationDelegator) {
			remove((java.awt.Component) someObj);
		}
	}

	/** Lets go of the map components. */
	public void dispose() {
		removeAll();
		mapBean = null;
		menuBar = null;
	}
}
