package weldalin.map.air.view;

import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.ControlPoint;
import weldalin.air.ond86.InventorySource;
import weldalin.air.ond86.OND86Calculator;
import weldalin.air.ond86.ResultPollutant;
import weldalin.air.ond86.WindSettings;
import weldalin.common.DirtyEvent;
import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.meteochar.MeteoChar;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.view.ReportEditor;
import weldalin.map.AiMapPanel;
import weldalin.map.CalcVariant;
import weldalin.map.gui.LayersPanel;
import weldalin.map.layer.ond86.IzoPoly;
import weldalin.map.layer.ond86.Ond86Layer;
import weldalin.map.layer.ond86.StoredOnd86Struct;
import weldalin.map.layer.printbounds.PrintBounds;
import weldalin.map.layer.printbounds.PrintBoundsLayer;
import weldalin.map.view.AiGraphicListener;
import weldalin.map.view.MapPrinter;
import weldalin.map.view.MapReportRenderer;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import com.bbn.openmap.BufferedLayerMapBean;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.gui.LayerPane;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.proj.Proj;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import jdbreport.design.model.TemplateBook;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.svg.SVGImage;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/*
 * Map panel for the ond86 air calculation.
 */
public class Ond86MapPanel extends AiMapPanel 
	implements LayerStatusListener, AiGraphicListener, OND86Calculator {

	private JTabbedPane tabPane;
	private JPanel layersPanels;
	private JTable resultSrcTable;
	
	private List<InventorySource> sources;
	private Map<AreaPollutant, List<ControlPoint>> pointsMap = Collections.synchronizedMap(new HashMap<AreaPollutant, List<ControlPoint>>());
	
	private IInventoryPanel inventoryPanel;

	private Ond86ResultPanel reportPanel;

	private AirMapTaskPanel taskPanel;

	private Point2D centerPoint;


	private void loadOnd86Layers() throws DaoException {
		// Stored control points are read by calc-variant id; a variant with none gets an empty
		// map.
		pointsMap = (Map<AreaPollutant, List<ControlPoint>>)getMapController().getLayer(getCalcVariant().getId(), "control_points");
		if (pointsMap == null) {
			pointsMap = new HashMap<AreaPollutant, List<ControlPoint>>();
		}

		List<StoredOnd86Struct> ond86Layers = 
			(List<StoredOnd86Struct>)getMapController().getLayer(getCalcVariant().getId(), "OND86");
		
		if (ond86Layers != null) {
			// Restored layers are installed before their pollutants are added to the result list.
			setOnd86Layers(ond86Layers);
			for (StoredOnd86Struct ss : ond86Layers) {
				addResultPollutant(ss.getPollutant());
			}
		}
		
		byte[] report = (byte[])getMapController().getLayer(getCalcVariant().getId(), "report");
		if (report != null) {
			getReportPanel().setReport(report);
		}
	}
	
	
	public Image getMapImage(ResultPollutant pollutant, int imageWidth, int imageHeight) {
		MapBean mb = getMapBean();

		float oldScale = mb.getScale();

		Ond86Layer layer = findLayer(pollutant, pollutant.getCalcArea());
		if (layer != null) {

			setDataBounds(layer.getDataBounds());
			
			selectPollutant(pollutant, false);
			
			BufferedImage image = getImageFromMapBean(mb, imageWidth, imageHeight, true, layer);
			
			// setDataBounds changed the visible scale to fit the layer; it is put back once the
			// image is taken.
			mb.setScale(oldScale);
			
			return image;
		}

		return null;
	}

	
	public MapPrinter createMapPrinter(ResultPollutant pollutant, int imageWidth, int imageHeight) {
		MapBean mb = getMapBean();

		float oldScale = mb.getScale();

		Ond86Layer layer = findLayer(pollutant, pollutant.getCalcArea());
		if (layer != null) {
			// A layer that has never been shown has no projection; its graphics are projected with
			// the map's one so the printer has something to draw.
			if (layer.getProjection() == null) {
				layer.setProjection(mb.getProjection());
				layer.getList().regenerate(layer.getProjection());
			}

			setDataBounds(layer.getDataBounds());
			
			try {
				selectPollutant(pollutant, false);
				MapPrinter mp = new MapPrinter(mb, imageWidth, imageHeight);
				
				return mp;
				
			} finally {
				// The caller's scale is restored even when building the printer throws, since
				// setDataBounds changed it for the print.
				mb.setScale(oldScale);
			}
		}
		
		return null;
	}


	public BufferedImage getImageFromMapBean(MapBean map, int width, int height, boolean scaleImage, Ond86Layer layer) {
		Proj proj = (Proj)map.getProjection();

		// Computed before -1 sizes are replaced, so a -1 request still counts as needing the
		// scaled path.
		boolean needToScale = (width != proj.getWidth() || height != proj.getHeight());

		if(width == -1) {
			width = proj.getWidth();
		}

		if(height == -1) {
			height = proj.getHeight();
		}

		BufferedImage bufferedImage = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		Graphics graphics = ge.createGraphics(bufferedImage);
		graphics.setClip(0, 0, width, height);

		if(!needToScale) {
			map.paintAll(graphics);
		} else {
			Point2D cp = map.getCenter();

			double scaleMod = 1.0;

			if(scaleImage) {
				double area1 = (double)proj.getHeight() * proj.getWidth();
				double area2 = (double)height * width;
				// The scale grows by the square root of the area ratio so the new size shows about
				// the same ground. Example: 800x600 drawn into 400x300 gives sqrt(480000/120000) =
				// 2, doubling the scale.
				scaleMod = Math.sqrt(area1/area2);
			}

			// Drawing into a clone leaves the live map's projection untouched.
			Proj tp = (Proj)proj.makeClone();

			tp.setHeight(height);
			tp.setWidth(width);
			tp.setScale(map.getScale() * (float)scaleMod);
			tp.setCenter(cp);

			tp.drawBackground((Graphics2D)graphics, map.getBckgrnd());

			Layer[] layers = getLayerHandler().getLayers();

			if(layers != null) {
				for (int i = layers.length - 1; i >= 0; i--) {
					// Among Ond86 layers only the requested one is drawn, so other pollutants'
					// isolines stay off the image; every other layer is drawn when visible. Layers
					// are walked from last to first so the bottom layer paints first.
					if (layers[i] instanceof Ond86Layer ? layers[i] == layer : layers[i].isVisible()) {
						layers[i].renderDataForProjection(tp, graphics);
					}
				}
			}
			
			layers = null;
		}

		return bufferedImage;
	}

	
	public void printMap() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			URL url = getClass().getResource("/weldalin/map/air/view/template/map.jdbr");
			Map<Object,Object> vars = JDBReport.getDefaultVars(getMapWorker().getTaskParams(), 
					getMapWorker().getNatureUser(), 
					getMapWorker().getRegionsList());
			
			TemplateBook tbook = new AiTemplateBook();
			
			try {
				tbook.open(url);
				
				int imageWidth = PrintBounds.WIDTH;
				
				for (Object key : vars.keySet()) {
					tbook.setVarValue(key, vars.get(key));
				}
				
				int x=0, y=0;
				// Without a print-bounds layer the print area starts at the map's top-left pixel.
				PrintBoundsLayer layer = (PrintBoundsLayer)getMapHandler().get(PrintBoundsLayer.class);
				if (layer != null) {
					Point p = layer.getUpperLeft();
					x = p.x;
					y = p.y;
				}
				Point2D ul = getMapBean().getProjection().inverse(x,y);
				
				// The print area is square, PrintBounds.WIDTH on each side.
				MapPrinter mp = new MapPrinter(getMapBean(), ul, imageWidth, imageWidth);
				MapReportRenderer renderer = new MapReportRenderer();
				renderer.setBackground(Color.white);
				renderer.setSize(imageWidth, imageWidth);
				
				DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
				Document document = domImpl.createDocument("http://www.w3.org/2000/svg", "svg", null);
				SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
				svgGenerator.setSVGCanvasSize(new Dimension(imageWidth,imageWidth));
				renderer.paintComponent(svgGenerator, mp);
				
				try {
	                StringWriter out = new StringWriter();

					svgGenerator.stream(out, true);
					
					SVGImage svg = new SVGImage();
					svg.setXML(out.getBuffer().toString());
					
					tbook.setVarValue("_MAP", svg);
					
				} catch (Exception e) {
					showError(e);
				}
				
				tbook.setVarValue("_SCALE", (int)getMapBean().getScale());
				tbook.setVarValue("_LEGEND", createLegend());
				
				tbook.setVarValue("calcVariant", getMapWorker().getCalcVariant());
				tbook.addReportDataSet("pollutant", getSelectedPollutant());
				
				ReportEditor re = new ReportEditor(getMapWorker().getTaskShell());
				ReportBook book = tbook.createReportBook(re);
				re.setReportBook(book);
				re.setVisible(true);

			} catch (LoadReportException e) {
				showError(e);
			}
					
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	
	public Image createLegend() {
		BufferedImage image = null;
		
		// Keyed by concentration in ascending order, so legend swatches run from low to high; the
		// first fill colour found for a concentration wins.
		Map<Float, Color> l = new TreeMap<Float, Color>();

		Layer[] layers = getLayerHandler().getLayers();

		for (Layer l1 : layers) {
			if (l1.isVisible() && l1 instanceof Ond86Layer) {
				for (OMGraphic omg : ((Ond86Layer)l1).getList()) {
					if (omg instanceof IzoPoly) {
						IzoPoly poly = (IzoPoly)omg;
						float conc = poly.getConc();
						Paint paint = l.get(conc);
						if (paint == null) {
							l.put(conc, (Color)poly.getFillPaint());
						}
					}
				}
			}
		}
		
		// When no visible Ond86 layer has isolines, null is returned.
		if (l.size() > 0) {
			int w = 28;
			int h = 12;
			// One 28-pixel swatch per concentration after a 50-pixel left margin. Example: 4
			// levels give a width of 4*28+51 = 163.
			image = new BufferedImage(l.size() * w + 51, h + 20, BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g = image.createGraphics();
			g.setFont(getAreaFont());

			g.setColor(Color.white);
			g.fillRect(0,0, image.getWidth(), image.getHeight());
			
			int x = 50;
			
			for (Float conc : l.keySet()) {
				g.setColor(l.get(conc));
				g.fillRect(x, 0, w, h);

				g.setColor(Color.black);
				g.drawRect(x, 0, w, h);
				String label = conc+"";
				Rectangle2D rc = g.getFontMetrics().getStringBounds(label, g);
				
				// The label is centred on the swatch's left edge, under the swatch.
				g.drawString(label, x - (int)(rc.getWidth() / 2D), (int)(h + rc.getHeight() - 2D));
				
				x = x + w;
			}
		}
		
		return image;
	}

	
	@Override
	public void dispose() {
		
		sources = null;
		
		// Listeners and layer graphics are released before the map beans are disposed.
		if (tabPane != null) {
			tabPane.removeChangeListener(this);
		}
		
		Collection<LayersPanel> layersPanels = getMapHandler().getAll(LayersPanel.class);
		if (layersPanels != null) {
			for (LayersPanel panel : layersPanels) {
				panel.dispose();
			}
		}
		
		LayerHandler layerHandler = getLayerHandler();
		if (layerHandler != null) {
			for (Layer l : layerHandler.getLayers()) {
				l.clearListeners();
				if (l instanceof OMGraphicHandlerLayer) {
					((OMGraphicHandlerLayer)l).setList(null);
				}
			}
		}
		
		// Failures here are ignored, since the map bean may not be a buffered one.
		try {
			((BufferedLayerMapBean)getMapBean()).getBufferedLayer().getMapBean().dispose();
		} catch (Exception e) {}
		
		try {
			getMapBean().dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			LayerPane.getBackgroundLayerSeparator(null).setLayerHandler(null);
			
			getBeanContext().remove(getMapHandler());
			((weldalin.map.air.MapHandler)getMapHandler()).dispose();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		reportPanel = null;

		super.dispose();
	}

	
	private void selectPollutant(ResultPollutant pollutant) {
		selectPollutant(pollutant, false);
	}
	
	
	/**
	 * With background true the work runs on a new thread. That thread is not the Swing event
	 * thread and is not covered by this method's lock.
	 */
	private synchronized void selectPollutant(final ResultPollutant pollutant, boolean background) {
		final Runnable run = new Runnable() {
			@Override
			public void run() {
				Ond86Layer ondLayer = showLayer(pollutant);

				// The result label and table are only touched once the result table has been
				// built.
				if (resultSrcTable != null) {
					if (ondLayer != null && ondLayer.getResultMessage() != null) {
						getResultMessageLabel().setText(ondLayer.getResultMessage());
						getResultMessageLabel().setVisible(true);
					} else {
						getResultMessageLabel().setVisible(false);
					}
					
					getResultSrcTable().revalidate();
					getResultSrcTable().repaint();
					updateResultSources();
				}
			}
		};

		if (background) {
			Thread t = new Thread(run);
			t.start();
			
		} else {
			run.run();			
		}
	}

	
	@Override
	public void changeDirty(DirtyEvent e) {
		super.changeDirty(e);
		// Only a change to dirty is passed on; clearing is left to the superclass.
		if (e.getDirty()) {
			setDirty();
		}
	}

	
	public Object getLayer(String name) {
		try {
			// SZZ and PZONE are kept per inventory nuCode; every other layer is kept per
			// calculation variant.
			if (name.equals("SZZ") || name.equals("PZONE")) {
				// With no inventory loaded these two layers read as null.
				if (getInventory() != null) {
					return getMapController().getLayer(getInventory().getNuCode(), name);
				} else {
					return null;
				}
			} else {
				return getMapController().getLayer(getCalcVariant().getId(), name);
			}
		} catch (DaoException e) {
			showError(e);
		}
		
		return null;
	}

	
	@Override
	public void setLayer(String name, Object data) {
		try {
			if (name.equals("SZZ") || name.equals("PZONE")) {
				// Here, unlike getLayer, no inventory check is made before getNuCode is called.
				getMapController().setLayer(getInventory().getNuCode(), name, data);
			} else {
				getMapController().setLayer(getCalcVariant().getId(), name, data);
			}
		} catch (DaoException e) {
			showError(e);
		}
	}

	
	@Override
	public TaskParams getTaskParams() {
		return taskPanel.getTaskParams();
	}

	
	@Override
	public INatureUser getNatureUser() {
		return taskPanel.getNatureUser();
	}

	
	@Override
	public RegionsList getRegionsList() {
		return taskPanel.getRegionsList();
	}

	
	@Override
	public CalcVariant getCalcVariant() {
		return taskPanel.getCalcVariant();
	}

	
	@Override
	public TaskShell getTaskShell() {
		return taskPanel.getTaskView().getTaskShell();
	}

	
	@Override
	public void updateInventory(Inventory inv) throws DaoException {
		inventoryPanel.updateInventory(inv);
	}

	
	@Override
	public MeteoChar getMeteoChar() {
		return taskPanel.getMeteoChar();
	}

	
	@Override
	public float getE3() {
		return taskPanel.getE3();
	}


	@Override
	public void setE3(float e3) {
		taskPanel.setE3(e3);
	}


	@Override
	public float getCityArea() {
		return taskPanel.getCityArea();
	}


	@Override
	public void setCityArea(float cityArea) {
		taskPanel.setCityArea(cityArea);
	}


	@Override
	public Season getSeason() {
		return taskPanel.getSeason();
	}


	@Override
	public void setSeason(Season season) {
		taskPanel.setSeason(season);
	}


	@Override
	public float getTemperature() {
		return taskPanel.getTemperature();
	}


	@Override
	public float getGivenTemperature() {
		return taskPanel.getGivenTemperature();
	}


	@Override
	public void setGivenTemperature(float temp) {
		taskPanel.setGivenTemperature(temp);
	}


	@Override
	public int getCountBagSource() {
		return taskPanel.getCountBagSource();
	}


	public void setCountBagSource(int value) {
		taskPanel.setCountBagSource(value);
	}

	
	@Override
	public String getCalcPeriod() {
		// A positive year gives "<year> г." plus the quarter when the period is positive;
		// otherwise the project-year label is used. The season is appended for winter or summer
		// only.
		String result = "";
		if (getTaskParams().getYear() > 0) {
			result = (getTaskParams().getYear()+" г.");
			if (getTaskParams().getPeriod() > 0) {
				result += (" "+getTaskParams().getPeriod()+" квартал");
			}
		} else {
			result = "Проектный год";
		}

		if (getSeason() == Season.winter) {
			result = result + " Зима";
		} else if (getSeason() == Season.summer) {
			result = result + " Лето";
		}
		
		return result;
	}


	@Override
	public void showHelp(String topic, String index) {
		getTaskShell().showHelp(topic, index);
	}


	@Override
	public EmissionSource getSource(String nuCode, int number) {
		// The first source with this number in the first inventory that matches nuCode is
		// returned; null when none matches.
		for (Inventory inv : getInventoryList()) {
			if (inv.getNuCode().equals(nuCode)) {
				EmissionSource source = inv.getSource(number);
				if (source != null) {
					return source;
				}
			}
		}
		
		return null;
	}


	@Override
	public Point2D getCenterPoint() {
		return centerPoint;
	}


	@Override
	public void setCenterPoint(Point2D point) {
		this.centerPoint = point;
	}


	@Override
	public WindSettings getWindSettings() {
		return taskPanel.getWindSettings();
	}
	

	/**
	 * Per-pollutant accumulator: the highest single-pollutant concentration at each control point,
	 * the summed concentration per point, and the quotas derived from them.
	 */
	private static class QuotPollutant implements Serializable {
		private static final long serialVersionUID = 1L;

		private ResultPollutant poll;
		private List<ResultPollutant> sumGroups= new ArrayList<ResultPollutant>();

		private Map<Integer, Float> pointConc = new HashMap<Integer, Float>();
		private Map<Integer, Integer> maxPolls = new HashMap<Integer, Integer>();
		private Map<Integer, ControlPoint> pointSumConc = new HashMap<Integer, ControlPoint>();

		private TreeMap<Integer, Float> quotMap;
		
		
		public QuotPollutant(ResultPollutant poll) {
			this.poll = poll;
		}
		
		public float getG() {
			return poll.getCmPdk();
		}
		
		public ResultPollutant getPollutant() {
			return poll;
		}
		
		/**
		 * True when this pollutant or any of its summation groups reaches 0.05 on its own measure.
		 */
		public boolean isNeedCalc() {
			if (getG() >= 0.05F) {
				return true;
			}

			for (ResultPollutant p : sumGroups) {
				if (p.getGs() >= 0.05F) {
					return true;
				}
			}
			
			return false;
		}
		
		public List<ResultPollutant> getSumGroups() {
			return sumGroups;
		}
		
		public void addPoint(ControlPoint p, int pollCode) {
			Float f = pointConc.get(p.getNumber());
			if (f == null) {
				f = -1F;
			}
			
			// Keeps the highest concPdk seen for a point number and remembers which pollutant code
			// produced it. A missing entry starts at -1, so the first value of zero or more is
			// always stored.
			if (p.getConcPdk() > f) {
				pointConc.put(p.getNumber(), p.getConcPdk());
				maxPolls.put(p.getNumber(), pollCode);
			}
		}

		public Integer getGokrCode(int number) {
			return maxPolls.get(number);
		}
		
		public Map<Integer, ControlPoint> getPointSumConc() {
			return pointSumConc;
		}
		
		/**
		 * Points never passed to addPoint report 0.
		 */
		public float getGokr(int number) {
			Float f = pointConc.get(number);
			return f != null ? f : 0F;
		}
		
		public void calcQuot() {
			quotMap = new TreeMap<Integer, Float>();
			
			// Only points present in pointSumConc get a quota; a null entry there reaches
			// sumP.getPdk() on the else branches.
			for (Integer number : pointSumConc.keySet()) {
				ControlPoint sumP = pointSumConc.get(number);
				
				// isNeedCalc does not depend on the point, so every point in one call takes the
				// same branch.
				if (isNeedCalc()) {
					float gokr = getGokr(number);
					if (gokr >= 0.05F && sumP != null && sumP.getConcPdk() >= 0.05F) {
						// Quota is the point's pdk scaled by the share not taken by gokr. Example:
						// pdk 1.0, concPdk 0.5, gokr 0.2 gives 1.0 * (1 - 0.2/0.5) = 0.6.
						float q = Utilities.round(sumP.getPdk() * (1F - gokr / sumP.getConcPdk()), 2);
						quotMap.put(number, q);
					} else {
						// When gokr or the summed concentration is below the 0.05 threshold, the
						// quota is pdk minus 0.05, rounded to two places.
						quotMap.put(number, Utilities.round(sumP.getPdk() - 0.05F, 2));
					}
				} else {
					quotMap.put(number, Utilities.round(sumP.getPdk() - 0.05F, 2));
				}
			}
		}
		
		public float getQuota(int number) {
			Float f = quotMap.get(number);
			// Quota for a point that calcQuot never reached falls back to 0.95, and any stored
			// quota below 0.05 is raised to 0.05, so the result is never below 0.05.
			return f == null ? 0.95F : (f < 0.05F ? 0.05F : f);
		}
	}
	
}
