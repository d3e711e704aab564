/*
 * Shows an OpenStreetMap tile map with one marker per located nature user and a toolbar for
 * docking, online or offline tile loading, and an edit mode. The constructor derives the
 * connection state from stored properties, loads the legend map, then builds the toolbar and map
 * kit; loadMap later fills the waypoint set for the selected region. The waypoint set, the
 * selected marker and the legend map are shared by painting, hit testing, the shell listener,
 * toolbar actions and drag and drop. Map clicks push a selection to taskShell, while
 * natureUserChange pulls the shell's choice back and centres on it. Dropping the current nature
 * user's id places or moves its marker and saves the coordinates.
 */
package weldalin.shell.map;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.TaskShell;
import weldalin.common.geoKoord;
import weldalin.ecosafe.natureuser.GeoData;
import weldalin.ecosafe.natureuser.GeoDataController;
import weldalin.ecosafe.natureuser.Legend;
import weldalin.ecosafe.natureuser.LegendController;
import weldalin.ecosafe.natureuser.LegendPanel;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.shell.ShellResources;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLCoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

import org.jxmapviewer.JXMapKit;
import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.viewer.DefaultWaypoint;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.TileFactoryInfo;
import org.jxmapviewer.viewer.Waypoint;
import org.jxmapviewer.viewer.WaypointPainter;
import org.jxmapviewer.viewer.WaypointRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapPanel extends JPanel implements ActionListener, NatureUserListener, PropertyChangeListener {

	/**
	 * Keys of values stored through taskShell: the last connection state, and whether the last
	 * switch to offline was made with the toolbar (true) or after a tile loading error (false).
	 */
	private static final String MAPSERVER_CONNECTED = "mapserver_connected";
	private static final String MANUAL_DISCONNECTED = "mapserver_connected_manual";

	final static Logger log = LoggerFactory.getLogger(MapPanel.class);

	private static final long serialVersionUID = 1L;

	private TaskShell taskShell;
	private JToolBar toolBar;
	private JToggleButton editMapButton;
	private JXMapKit jxMapKit;
	private RegCoordDAO coordDAO;
	private JButton saveRegButton;
	private WaypointPainter<NuPoint> waypointPainter;
	/**
	 * Markers are equal by code alone (see NuPoint.equals), so the set holds at most one marker
	 * per nature user.
	 */
	private Set<NuPoint> waypoints;
	private JButton dockButton;
	private JFrame frame;
	private JButton delNuButton;
	/**
	 * Highlighted marker; drawObject compares it by identity, so it must be the same instance that
	 * is held in waypoints.
	 */
	private NuPoint selectedObject;
	private JButton legendButton;
	/**
	 * Maps legend id to Legend; drawObject reads it without a null check, so it must exist before
	 * the first paint.
	 */
	private Map<Integer, Legend> attrList;
	private JToggleButton cacheButton;
	private boolean connected = true;
	private CustomTileFactory tileFactory;

	public MapPanel(TaskShell taskShell) {
		this.taskShell = taskShell;
		taskShell.addNatureUserListener(this);
		this.connected = true; 
		//DEFAULT
		if (taskShell.getProperty(MAPSERVER_CONNECTED) == null) {
			connected = true;
		} else {
			connected = Boolean.parseBoolean(taskShell.getProperty(MAPSERVER_CONNECTED).toString());
			//check manual connect
			if (!connected) {			
				if(taskShell.getProperty(MANUAL_DISCONNECTED) == null) {
					connected = true;//auto check next time
				} else {
					boolean check_connected = Boolean.parseBoolean(taskShell.getProperty(MANUAL_DISCONNECTED).toString());
					if(!check_connected) {
						connected = true;
					}
				}
			}
		}
		// loadLegends assigns attrList before anything in it can throw, so painting never meets a
		// null map.
		loadLegends();
		initialize();
	}

	/**
	 * Rebuilds the id to legend map; on a DaoException the map stays empty, and drawObject then
	 * draws waypoints without legend icons.
	 */
	protected void loadLegends() {
		try {
			attrList = new HashMap<Integer, Legend>();
			for (Legend l : getLegendController().getLegends()) {
				attrList.put(l.getId(), l);
			}
		} catch (DaoException e) {
			taskShell.showError(e);
		}
	}

	private void initialize() {
		setLayout(new BorderLayout());
		add(getToolBar(), BorderLayout.NORTH);
		add(getMapKitPanel(), BorderLayout.CENTER);
	}

	private Component getMapKitPanel() {
		// Created once and then reused by initialize, dock, unDock and the action handlers, so all
		// of them move the same component.
		if (jxMapKit == null) {

			String proxyHost = taskShell.getProperty("proxyServerPreference", "");
			String proxyPort = taskShell.getProperty("proxyPortPreference", "");
			String proxyUser = taskShell.getProperty("proxyUser", "");
			String proxyPassword = taskShell.getProperty("proxyPassword", "");

			// Applied only when both host and port are non-empty; these are JVM-wide system
			// properties, so they affect every HTTP connection in the process.
			if (proxyHost != null && proxyHost.length() > 0 && proxyPort != null && proxyPort.length() > 0) {
				// Sets the default proxies
				System.setProperty("http.proxyHost", proxyHost);
				System.setProperty("http.proxyPort", proxyPort);
				String proxyStr = proxyUser + ":" + proxyPassword;
				XMLCoder.base64Encode(proxyStr);
			}

			OpenStreetMapProvider map = new OpenStreetMapProvider();
			TileFactoryInfo tileProviderInfo = map.getTileProviderInfo();
			tileFactory = new CustomTileFactory(tileProviderInfo, map.getBaseUrl(), this);
			// Must follow the tileFactory assignment, because setConnected pushes the state into
			// it; this applies the state chosen in the constructor and writes it back to the
			// stored properties.
			setConnected(isConnected());

			jxMapKit = new JXMapKit();
			jxMapKit.setTileFactory(tileFactory);
			geoKoord current = new geoKoord();
			GeoPosition init = current.getPosition();
			jxMapKit.setCenterPosition(init);
			jxMapKit.setZoom(7);
			// Drops onto the map go to NuTransferHandler, which places or moves the current nature
			// user's marker.
			jxMapKit.getMainMap().setTransferHandler(new NuTransferHandler());

			//waypoint
			waypointPainter = new WaypointPainter<NuPoint>();
			waypoints = new HashSet<NuPoint>();
			// Each marker is painted by drawObject, which can pick a legend icon and highlight the
			// selection.
			waypointPainter.setRenderer(new WaypointRenderer<NuPoint>() {
				@Override
				public void paintWaypoint(Graphics2D g, JXMapViewer map, NuPoint waypoint) {
					drawObject(g, map, waypoint);
				}
			});

			jxMapKit.getMainMap().setOverlayPainter(waypointPainter);

			jxMapKit.getMainMap().addMouseListener(new MouseInputAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A click that hits no marker leaves the selection as it is; a hit selects
					// that marker and switches taskShell to the nature user with the same code,
					// when one is found.
					NuPoint nu = findWaypoint(e.getPoint(), jxMapKit.getMainMap());
					if (nu != null) {
						selectedObject = nu;
						// смена объекта
						INatureUser natureUser = taskShell.getNatureUserController().findINatureUser(selectedObject.getCode());
						if(natureUser != null) {
							try {
								taskShell.setNatureUser(natureUser);
							} catch (WeldalinException e1) {
								taskShell.showError(e1);
							}
						}
						jxMapKit.repaint();
					}
				}
			});

		}
		return jxMapKit;
	}

	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			toolBar.add(getDockButton());
			toolBar.add(getCacheButton());
			toolBar.add(getEditMapButton());
			toolBar.addSeparator();
			toolBar.add(getSaveRegButton());
			toolBar.add(getDelNuButton());		
			toolBar.add(getLegendButton());
		}
		return toolBar;
	}

	private JButton getDockButton() {
		if (dockButton == null) {
			dockButton = new JButton();
			dockButton.setIcon(EcoResources.getInstance().getIcon("undock.png"));
			dockButton.setToolTipText("В отдельное окно");
			dockButton.setActionCommand("dock");
			dockButton.addActionListener(this);
		}
		return dockButton;
	}

	private JFrame unDock() {
		// The frame is built once and sized to this panel at the first undock; closing it docks
		// the map again instead of leaving it hidden.
		if (frame == null) {
			frame = new JFrame("Карта");
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					dock();
				}
			});
			frame.setSize(getSize());
		}
		// The map kit is taken out of this panel first, so a single component moves between panel
		// and frame.
		remove(getMapKitPanel());
		frame.add(getMapKitPanel(), BorderLayout.CENTER);
		frame.setVisible(true);
		getDockButton().setIcon(EcoResources.getInstance().getIcon("dock.png"));
		getDockButton().setToolTipText("В основное окно");
		revalidate();
		repaint();
		return frame;
	}

	private void dock() {
		// Does nothing if the map was never undocked.
		if (frame != null) {
			frame.remove(getMapKitPanel());
			frame.setVisible(false);
			add(getMapKitPanel(), BorderLayout.CENTER);
			getDockButton().setIcon(EcoResources.getInstance().getIcon("undock.png"));
			getDockButton().setToolTipText("В отдельное окно");
			revalidate();
			repaint();
		}
	}

	private JToggleButton getCacheButton() {
		if (cacheButton == null) {
			cacheButton = new JToggleButton();
			cacheButton.setIcon(EcoResources.getInstance().getIcon("connect.png"));
			cacheButton.setActionCommand("cacheMap");
			cacheButton.addActionListener(this);
			cacheButton.setToolTipText("Работать автономно");
		}
		return cacheButton;
	}

	private JToggleButton getEditMapButton() {
		if (editMapButton == null) {
			editMapButton = new JToggleButton();
			editMapButton.setIcon(EcoResources.getInstance().getIcon("map_edit.png"));
			editMapButton.setActionCommand("editMap");
			editMapButton.addActionListener(this);
			editMapButton.setToolTipText("Привязка карт");
		}
		return editMapButton;
	}

	private JButton getSaveRegButton() {
		if (saveRegButton == null) {
			saveRegButton = new JButton();
			saveRegButton.setIcon(ShellResources.getInstance().getIcon("map_add.png"));
			saveRegButton.setActionCommand("saveRegMap");
			saveRegButton.addActionListener(this);
			saveRegButton.setToolTipText("Привязать карту к региону");
			// Hidden until edit mode is switched on in actionPerformed.
			saveRegButton.setVisible(false);
		}
		return saveRegButton;
	}

	private JButton getDelNuButton() {
		if (delNuButton == null) {
			delNuButton = new JButton();
			delNuButton.setIcon(EcoResources.getInstance().getIcon("nu_remove.png"));
			delNuButton.setActionCommand("delNu");
			delNuButton.addActionListener(this);
			delNuButton.setToolTipText("Удалить объект с карты");
			delNuButton.setVisible(false);
		}
		return delNuButton;
	}

	private JButton getLegendButton() {
		if (legendButton == null) {
			legendButton = new JButton();
			legendButton.setIcon(EcoResources.getInstance().getIcon("legend.gif"));
			legendButton.setActionCommand("legend");
			legendButton.addActionListener(this);
			legendButton.setToolTipText("Виды объектов");
			legendButton.setVisible(false);
		}
		return legendButton;
	}

	@Override
	public void natureUserChange(NatureUserEvent e) {
		// Missing values become "", so when neither side has a nature user nothing changes.
		String oldNu = selectedObject != null ? selectedObject.getCode() : "";
		String newNu = e.getNewNu() != null ? e.getNewNu().getId() : "";

		if (!newNu.equals(oldNu)) {
			selectedObject = null;
			if (e.getNewNu() != null) {
				// A linear scan by code; if the new nature user has no marker, the selection stays
				// null and the map is not moved.
				for (Waypoint nu : waypointPainter.getWaypoints()) {
					if (((NuPoint) nu).getCode().equals(newNu)) {
						selectedObject = (NuPoint) nu;
						// перемещение в центр карты
						jxMapKit.setCenterPosition(selectedObject.getPosition());
						break;
					}
				}
			}
			jxMapKit.repaint();
		}
	}

	// load map data
	public void loadMap() {

		// Cleared first, so a region without stored coordinates, or a DaoException, leaves no
		// markers from the previous region.
		waypoints.clear();
		selectedObject = null;
		Region r = taskShell.getRegionsList() != null ? taskShell.getRegionsList().getSelectedRegion() : null;
		try {
			// With no region list or no selection, the view stored under the code "" is used.
			String regCode = r == null ? "" : r.getCode();
			RegionCoord coord = getCoordDAO().getCoord(regCode);
			// Markers are loaded only when a stored view with zoom above 0 exists, and only for
			// region codes of at least four characters.
			if (coord != null && coord.getZoom() > 0) {
				jxMapKit.setCenterPosition(new GeoPosition(coord.getLat(), coord.getLon()));
				jxMapKit.setZoom(coord.getZoom());
				if (regCode.length() >= 4) {
					List<GeoData> nuList = taskShell.getGeoData();
					for (GeoData nu : nuList) {
						// A point with latitude 0 or longitude 0 counts as unplaced and gets no
						// marker.
						if (nu.getLat() != 0 && nu.getLon() != 0) {
							NuPoint wp = new NuPoint(nu);
							waypoints.add(wp);
						}
					}
				}
			}
			waypointPainter.setWaypoints(waypoints);
			jxMapKit.repaint();
		} catch (DaoException e1) {
			taskShell.showError(e1);
		}

	}

	// database handle
	private RegCoordDAO getCoordDAO() {
		if (coordDAO == null) {
			coordDAO = new RegCoordDAO();
		}
		return coordDAO;
	}

	private GeoDataController getNuCoordDAO() {
		return taskShell.getNatureUserController().getCoordController();
	}

	private LegendController getLegendController() {
		return taskShell.getNatureUserController().getLegendController();
	}

	// on/off
	public boolean isConnected() {
		return connected;
	}

	//on/off mapserver
	public void setConnected(boolean connected) {
		// Keeps four things in step: the tile factory, the cache button icon, the button's
		// selected state (selected means offline) and the stored property.
		this.connected = connected;
		//update state
		tileFactory.setConnected(connected);
		if (connected) {
			getCacheButton().setIcon(EcoResources.getInstance().getIcon("connect.png"));
		} else {
			getCacheButton().setIcon(EcoResources.getInstance().getIcon("disconnect.png"));
		}
		getCacheButton().setSelected(!connected);
		
		taskShell.setProperty(MAPSERVER_CONNECTED, connected);
	}

	// ERROR handler
	public void propertyChange(PropertyChangeEvent evt) {
		// An error switches to offline but stores the manual flag as false, so the constructor
		// retries the server on the next start.
		if (evt.getPropertyName().equals("loadingError")) {
			setConnected(false);
			taskShell.setProperty(MANUAL_DISCONNECTED, false);
			getCacheButton().setSelected(true);
		}
	}

	// events
	public void actionPerformed(ActionEvent e) {
		if ("editMap".equals(e.getActionCommand())) {
			// Edit mode only shows or hides the save, delete and legend buttons.
			boolean editable = getEditMapButton().isSelected();
			getSaveRegButton().setVisible(editable);
			getDelNuButton().setVisible(editable);
			getLegendButton().setVisible(editable);

		} else if ("saveRegMap".equals(e.getActionCommand())) {
			// Stores the current centre and zoom under the selected region's code, or "" if none;
			// loadMap reads it back with getCoord.
			GeoPosition p = jxMapKit.getCenterPosition();
			int zoom = jxMapKit.getMainMap().getZoom();
			Region r = taskShell.getRegionsList() != null ? taskShell.getRegionsList().getSelectedRegion() : null;
			RegionCoord rc = new RegionCoord(r == null ? "" : r.getCode(), zoom, p.getLatitude(), p.getLongitude());
			try {
				getCoordDAO().save(rc);
			} catch (DaoException e1) {
				taskShell.showError(e1);
			}

		} else if ("dock".equals(e.getActionCommand())) {
			// Chooses by where the map kit is now: anywhere other than this panel means it is
			// undocked.
			if (getMapKitPanel().getParent() != this) {
				dock();
			} else {
				unDock();
			}

		} else if ("delNu".equals(e.getActionCommand())) {
			// Works only with a selected marker. The database removal runs first, so on a
			// DaoException the marker and the selection stay.
			if (selectedObject != null) {
				INatureUser nu = taskShell.getNatureUserController().findINatureUser(selectedObject.getCode());
				String s = "Удалить объект с карты?";
				if (nu != null) {
					s = "Удалить " + nu.getName() + " с карты?";
				}
				if (JOptionPane.showConfirmDialog(getMapKitPanel(), s, "Удаление объекта", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					try {
						getNuCoordDAO().remove(selectedObject.getCode());
						waypoints.remove(selectedObject);
						waypointPainter.setWaypoints(waypoints);
						selectedObject = null;
						jxMapKit.repaint();
					} catch (DaoException e1) {
						taskShell.showError(e1);
					}
				}
			}
		} else if ("legend".equals(e.getActionCommand())) {
			LegendPanel.showPanel(SwingUtilities.getWindowAncestor(this), taskShell, getLegendController(), true,false);
			// Rebuilt after the legend panel call returns, so changed icons show on the next
			// repaint.
			loadLegends();
		} else if ("cacheMap".equals(e.getActionCommand())) {
			// Selected means offline; storing the manual flag as true keeps offline across
			// restarts.
			setConnected(!getCacheButton().isSelected());

			taskShell.setProperty(MANUAL_DISCONNECTED, true);
		}
	}

	// Draw object
	protected void drawObject(Graphics2D g, JXMapViewer map, NuPoint wp) {
		// geoToPixel gives world pixel coordinates at the current zoom, the same space the painter
		// draws in, without the viewport shift that findWaypoint applies.
		Point2D point = map.getTileFactory().geoToPixel(wp.getPosition(), map.getZoom());
		int x = (int) point.getX();
		int y = (int) point.getY();
		ImageIcon icon = null;

		// A legend id of 0 or less skips the lookup, and the marker is drawn as a square.
		if (wp.getLegend() > 0) {
			// walk up the legend hierarchy until an icon is found
			Legend l = attrList.get(wp.getLegend());
			// Walks up parent legends until one has an icon or the root (parent 0) is reached; a
			// missing id in attrList ends the walk without an icon.
			while (l != null && l.getIcon() == null && l.getParent() != 0) {
				l = attrList.get(l.getParent());
			}
			// For example, legend 5 without an icon whose parent 2 has one draws the icon of 2. If
			// 5 has no icon and its parent is 0, the walk stops at 5 and icon stays null.
			icon = l != null ? l.getIcon() : null;
		}

		// For example, a 16x16 icon at pixel (100,50) is drawn from (92,42), and a selection frame
		// sits one pixel outside it.
		if (icon != null) {
			// Subtracting half the icon size centres the icon on the pixel position.
			x = x - icon.getIconWidth() / 2;
			y = y - icon.getIconHeight() / 2;
			g.drawImage(icon.getImage(), x, y, null);

			if (wp == selectedObject) {
				g.setColor(Color.RED);
				g.drawRect(x - 1, y - 1, icon.getIconWidth() + 2, icon.getIconHeight() + 2);
			}

		} else if (wp == selectedObject) {
			// A 10 pixel square centred on the point, red with a black border when selected and
			// gray otherwise.
			int size = 10;
			g.setColor(Color.RED);
			g.fillRect(x - size / 2, y - size / 2, size, size);
			g.setColor(Color.BLACK);
			g.drawRect(x - size / 2, y - size / 2, size, size);
		} else {
			int size = 10;
			g.setColor(Color.GRAY);
			g.fillRect(x - size / 2, y - size / 2, size, size);
			g.setColor(Color.BLACK);
			g.drawRect(x - size / 2, y - size / 2, size, size);
		}
	}

	protected NuPoint findWaypoint(Point pt, JXMapViewer map) {
		// Returns the first marker in iteration order whose box holds the click, so where markers
		// overlap the choice depends on set order.
		for (Waypoint nu : waypointPainter.getWaypoints()) {
			Point2D point = map.getTileFactory().geoToPixel(nu.getPosition(), map.getZoom());
			// convert to viewport coordinates
			Rectangle bounds = map.getViewportBounds();
			// The click point is in component coordinates, so the viewport origin is subtracted
			// from the world pixel position.
			int x = (int) (point.getX() - bounds.getX());
			int y = (int) (point.getY() - bounds.getY());
			int size = 5;
			// A 10x10 box around the marker; a marker at viewport (200,120) is hit for x in 195 to
			// 204 and y in 115 to 124.
			Rectangle rect = new Rectangle(x - size, y - size, size * 2, size * 2);
			if (rect.contains(pt)) {
				return (NuPoint) nu;
			}
		}
		return null;
	}

	// D&d
	class NuTransferHandler extends TransferHandler {

		private static final long serialVersionUID = 1L;

		public NuTransferHandler() {
			super();
		}

		@Override
		public boolean canImport(TransferSupport support) {
			// Only real drops of plain strings are taken, and only while a taskShell exists.
			if (!support.isDrop()) {
				return false;
			}
			if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				return false;
			}
			if (taskShell == null) {
				return false;
			}
			support.setDropAction(TransferHandler.LINK);

			return true;
		}

		//drag to map
		@Override
		public boolean importData(TransferSupport support) {
			// Repeats the canImport checks, because importData can also be reached through paste.
			if (!canImport(support)) {
				return false;
			}

			String data;
			try {
				data = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException e) {
				return false;
			} catch (IOException e) {
				return false;
			}

			if (taskShell.getNatureUser() == null) {
				return false;
			}

			// Any string other than the current nature user's id is rejected, so only that user
			// can be placed by a drop.
			if (data.equals(taskShell.getNatureUser().getId())) {
				NatureUser nu = taskShell.getNatureUserController().findNatureUser(data);
				Point p = support.getDropLocation().getDropPoint();
				try {
					// The drop point is in map component coordinates, which
					// convertPointToGeoPosition expects.
					GeoPosition geop = jxMapKit.getMainMap().convertPointToGeoPosition(p);
					//save

					GeoData nc = nu.getGeoData();
					// A nature user with no stored position gets a new GeoData under its id.
					if (nc == null) {
						nc = new GeoData(nu.getId());
					}

					nc.setLat(geop.getLatitude());
					nc.setLon(geop.getLongitude());
					NuPoint wp = new NuPoint(nc);
					// Equal markers share a code, and HashSet.add keeps an element that is already
					// present, so the old marker is removed first or its old position would stay.
					if (waypoints.contains(wp)) {
						waypoints.remove(wp);
					}
					waypoints.add(wp);
					waypointPainter.setWaypoints(waypoints);
					getNuCoordDAO().save(nc);

					// The new instance is selected so drawObject's identity check highlights it.
					selectedObject = wp;
					jxMapKit.repaint();
				} catch (Exception e) {
					taskShell.showError(e);
					return false;
				}
				return true;
			}

			return false;
		}

	}

	/**
	 * Waypoint that carries a nature-user code and a legend id from GeoData.
	 */
	private static class NuPoint extends DefaultWaypoint {

		private String code;

		private int legend;

		public NuPoint(GeoData nu) {
			super(nu.getLat(), nu.getLon());
			code = nu.getNuCode();
			legend = nu.getLegend();
		}

		public String getCode() {
			return code;
		}

		public int getLegend() {
			return legend;
		}

		/**
		 * Hash and equality use only the code, not the position, so a moved marker replaces the
		 * old one in the set.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((code == null) ? 0 : code.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			NuPoint other = (NuPoint) obj;
			if (code == null) {
				if (other.code != null) return false;
			} else if (!code.equals(other.code)) return false;
			return true;
		}

	}

}
