/*
 * Builds the side panel and map for an air dispersion calculation. A data tab edits sources,
 * calculation areas, control points, zones, buildings and isolines on map layers, and a
 * calculation tab runs the concentration calculation and lists its results. A run turns each
 * selected pollutant or summation group that yields a calculator into a RunOnd thread, and
 * finishCalc keeps at most one more thread than the processor count running; results flow into
 * addResultPollutant, and in a full run into map layers that are added when the progress dialog
 * closes. In quota mode, calcNormInventory must run first to find control points. calcQuota then
 * calculates twice, without and with the current inventory, to derive per-point quotas. Results,
 * points, isolines and the report are saved and reloaded through the map controller, and the
 * calculators read task settings back through this panel.
 */
package weldalin.map.air.view;

import weldalin.air.ond86.AbstractCalcOND86;
import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.CalcCell;
import weldalin.air.ond86.CalcOND86;
import weldalin.air.ond86.CalcOND86SumGroup;
import weldalin.air.ond86.CalcOND;
import weldalin.air.ond86.ControlPoint;
import weldalin.air.ond86.InventorySource;
import weldalin.air.ond86.OND86Calculator;
import weldalin.air.ond86.PointSource;
import weldalin.air.ond86.ResultPollutant;
import weldalin.air.ond86.WindSettings;
import weldalin.common.CalcProgress;
import weldalin.common.DirtyEvent;
import weldalin.common.EcoResources;
import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.WeldalinException;
import weldalin.common.air.Pollutant;
import weldalin.common.air.SumGroup;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.PointKind;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.ecosafe.meteochar.MeteoChar;
import weldalin.ecosafe.meteochar.MeteoCharController;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.view.ReportEditor;
import weldalin.map.AiMapPanel;
import weldalin.map.CalcVariant;
import weldalin.map.House;
import weldalin.map.MapController;
import weldalin.map.air.PropertyHandler;
import weldalin.map.gui.LayersPanel;
import weldalin.map.gui.ToolPanel;
import weldalin.map.layer.BaseEditorLayer;
import weldalin.map.layer.IzoLine;
import weldalin.map.layer.JZoneLayer;
import weldalin.map.layer.OZoneLayer;
import weldalin.map.layer.PZoneLayer;
import weldalin.map.layer.SzzLayer;
import weldalin.map.layer.calcarea.CalcAreaLayer;
import weldalin.map.layer.edit.HousesLayer;
import weldalin.map.layer.ond86.IzoPoly;
import weldalin.map.layer.ond86.Ond86Layer;
import weldalin.map.layer.ond86.StoredOnd86Struct;
import weldalin.map.layer.points.PointsLayer;
import weldalin.map.layer.printbounds.PrintBounds;
import weldalin.map.layer.printbounds.PrintBoundsLayer;
import weldalin.map.layer.sources.EmissionSourceLayer;
import weldalin.map.view.AiGraphicEvent;
import weldalin.map.view.AiGraphicListener;
import weldalin.map.view.ByWindPanel;
import weldalin.map.view.EditLayerPanel;
import weldalin.map.view.ErrDialog;
import weldalin.map.view.MapPrinter;
import weldalin.map.view.MapReportRenderer;
import weldalin.map.view.MapResources;
import weldalin.map.view.MapTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.swing.section.Section;
import and.util.Utilities;

import com.bbn.openmap.BufferedLayerMapBean;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.gui.LayerPane;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Proj;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

import jdbreport.design.model.TemplateBook;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.io.SaveReportException;
import jdbreport.model.svg.SVGImage;
/**
 * Serves as the OND86Calculator handed to every concentration calculator, so the calculators'
 * queries about meteorology, season, background posts and sources come back here. It listens to
 * layer status so that a finished concentration layer can refresh the area fields, and to graphic
 * events from the source and area editors.
 */
public class Ond86MapPanel extends AiMapPanel implements LayerStatusListener,
		AiGraphicListener, OND86Calculator{

	private static final long serialVersionUID = 1L;
	
	protected static final Logger log = LoggerFactory
			.getLogger(Ond86MapPanel.class);

	//Вид расчета ,единственный, все источники,по квоте выброса
	public static final int SINGLE_CALC = 0;
	public static final int TOTAL_CALC = 1;
	public static final int QUOTA_CALC = 2;

	/**
	 * Property keys written by getProperties. getHideSrcBox and getWithHousesBox read the same
	 * keys back, spelled as literals.
	 */
	private static final String HIDE_UNUSED_SOURCE = "hideUnusedSource";

	private static final String BACKGROUND_POLLS_PROPERTY = "backgroundPolls";

	private static final String WITH_HOUSES = "withHouses";
	
	private final String REPORT = "report";

	private final String CONTROL_POINTS = "control_points";

	private final String HIDE_SOURCES_COMMAND = "hideSources";

    private final String UNSELECT_ALL_COMMAND = "unselect_all";
	private final String SELECT_ALL_COMMAND = "select_all";	

	private static final String UNSELECT_ALL_BKG_COMMAND = "unselect_all_bkg";
	private static final String SELECT_ALL_BKG_COMMAND = "select_all_bkg";

	private static final String SELECT_ALL_SOURCES_COMMAND = "select_all_sources";
	private static final String UNSELECT_ALL_SOURCES_COMMAND = "unselect_all_sources";

	private static final String EXCLBKG_ALL_COMMAND = "exclbkg_all_sources";
	private static final String UNEXCLBKG_ALL_COMMAND = "unexclbkg_all_sources";
	
	/**
	 * Key under which the selected codes are saved as a comma list, such as 301,330.
	 * loadProperties treats a missing key as "select every loaded pollutant".
	 */
	private static final String SELECTED_POLLS_PROPERTY = "selectedPolls";

	private static final String START_CALC = "startCalc";

	private static final String START_CALC_POINT = "startCalcPoint";

	private static final String НЕ_ЗАДАНА_ПРОМЫШЛЕННАЯ_ЗОНА = "Не задана промышленная зона";

	private static final int TAB_CALC = 1;

	// Названия колонок таблицы
	private final String[] COLUMN_TITLES = { " ",
			"Рассчитываемые вещества", "ПДК", "Фон" };

	// Подсказки к колонкам таблицы
	private final String[] TABLE_HINTS = { "Выбор вещества для расчета",
			"",
			"ПДК, мг/м3", "Учитывать фоновую концентрацию" };

	// Размер колонок таблицы
	private final int[] TABLE_WIDTHS = { 20, -1, 40, 40  };
	
	// Названия колонок результирующей таблицы
	private final String[] RESULT_COLUMN_TITLES = { "Вещество", "ПДК, мг/м3" };

	// Размер колонок результирующей таблицы
	private final int[] RESULT_TABLE_WIDTHS = { 200, 60 };

	// Подсказки к колонкам результирущей таблицы
	private final String[] RESULT_TABLE_HINTS = { "", "ПДК, мг/м3" };

	// Названия колонок результирующей таблицы источников
	private final String[] RESULT_SRC_COLUMN_TITLES = { "Источник", "Cm/ПДК",
			"Xm", "Um" };

	// Размер колонок таблицы
	private final int[] RESULT_SRC_TABLE_WIDTHS = { 180, 60, 60, 35 };
   
	// Подсказки к колонкам результирующей таблицы источников
	private final String[] RESULT_SRC_TABLE_HINTS = { "Источник выброса",
			"Максимальное значение приземной концентрации вредного вещества в долях ПДК",
			"<html>Расстояние в м от источника выбросов,<br>на котором приземная концентрация при<br>неблагоприятных метеорологических условиях<br>достигает максимального значения</html>",
			"<html>Значение опасной скорости м/с на уровне флюгера<br>при которой достигается наибольшее значение<br>приземной концентрации вредных веществ</html>" };
    
	// Индексы вкладок
	private static final int TAB_EDIT = 0;	
	
	private JPanel ond86Panel;

	// свойства анализируемой площади
	private JTextField x1Field, x2Field, y1Field, y2Field, cellSizeField;

	/**
	 * Holds two tabs: data at index 0 and calculation at index 1. stateChanged allows layer
	 * editing only while index 0 is shown.
	 */
	private JTabbedPane tabPane;

	private JPanel editPanel;

	private JPanel calcPanel;
	
	private JComboBox layersBox;

	/**
	 * Index into layersBox of the layer whose editor card is active. changeEditLayer switches
	 * editing off for this layer before it moves to another one.
	 */
	private int currentEditLayer;

	private JPanel layersPanels;
		
	private JButton szzIzaButton, szzPZButton,szzClearButton;
	
	private JPanel szzButtonPanel;
	
	private JTextField szzSizeField;
	
	private JPanel sourcesPanel;

	private JPanel szzPanel;
	
	private PointsPanel pointsPanel;	
	
	private JPanel pzonePanel, jzonePanel, ozonePanel;

	private JPanel housesPanel;
	
	private JPanel izoLinePanel;
	
	private CalcAreaPanel areaPanel;

	private JTextField areaWidthField;

	private JComboBox areaBox;

	private JCheckBox autoCalcAreaBox;

	// список проверяемых веществ

	private JSortedTable pollTable;

	/**
	 * Codes of the pollutants and summation groups chosen for calculation. createProgressDlg
	 * builds calculators only for codes found here, and calcQuota removes codes from this
	 * collection.
	 */
	private Collection<Integer> selected;

	/**
	 * Codes whose calculation includes background concentrations. calcConc and loadLayer attach
	 * the background posts only for these codes, and setBackConcPosts drops any code that no post
	 * covers.
	 */
	private Collection<Integer> backgrounds;

	private JButton calcButton;
	
	private ProgressDlg progressDlg;
	
	private JTableExt sourcesTable;
	
	private TableModel sourcesModel;
	
	private JPanel pollutantsPanel;
	
	private JTableExt resultPollTable;
	
	/**
	 * Cached result of loadPollutantList. revalidatePollutants sets it to null so that the next
	 * getPollutants call reloads it.
	 */
	private List<Pollutant> pollutants;

	private JPanel resultSrcpanel;
	
	private JLabel resultMessageLabel;
	
	private ErrDialog errDialog;

	private JCheckBox withHousesBox;

	/**
	 * Read from the new property. When true, the first display of the sources editor zooms the map
	 * to the sources.
	 */
	private boolean isnew;

	private JPanel resultPanel;

	private JTable resultSrcTable;

	private JCheckBox hideSrcBox;
	
	private Section byWindSection;

	private ByWindPanel byWindPanel;

	/**
	 * Rows of the sources table, one per emission source across the whole inventory list. It is
	 * reset to null whenever the list or the current inventory changes, so that getSources
	 * rebuilds it.
	 */
	private List<InventorySource> sources;

	private Font areaFont = new Font("Tahoma", Font.PLAIN, 11);

	private Color calcAreaColor = new Color(100, 100, 100, 70);

	private MapController mapController;

	/**
	 * Loaded lazily by getCalcAreaList from the CalcArea entry of the calculation variant.
	 */
	private List<CalcArea> calcAreaList;

	/**
	 * Results per calculation area, each list kept in the order addResultPollutant maintains. calc
	 * and calcNormInventory replace the whole map at the start of a run.
	 */
	private Map<CalcArea, List<ResultPollutant>> resultPollutants;

	/**
	 * Control points per area and pollutant, written from calculation threads through
	 * setControlPoints, which is why the map is wrapped as synchronized. loadOnd86Layers replaces
	 * it with the stored map.
	 */
	private Map<AreaPollutant, List<ControlPoint>> pointsMap = Collections
			.synchronizedMap(new HashMap<AreaPollutant, List<ControlPoint>>());

	/**
	 * Defaults to 3. loadProperties overrides it from the countMaxPoints property, and
	 * saveProperties writes it back.
	 */
	private int countMaxPoint = 3;

	/**
	 * Per area-and-pollutant point lists served by getMaxPoints. setMaxPoints fires a maxPoints
	 * property change with the previous list.
	 */
	private Map<AreaPollutant, List<ControlPoint>> maxPoints = new HashMap<AreaPollutant, List<ControlPoint>>();

	/**
	 * User control points stored under POINTS, loaded once by getControlPoints() and saved back by
	 * saveOnd86Layers.
	 */
	private List<ControlPoint> controlPoints;

	/**
	 * Non-empty control point lists found by calcNormInventory. calcQuota throws a UserException
	 * while this is still null.
	 */
	private Map<AreaPollutant, List<ControlPoint>> calcPoints;

	/**
	 * Area and pollutant whose layer is currently shown. It drives the result sources table,
	 * getCalcSource and getResultSources.
	 */
	private AreaPollutant areaPollutant;

	// изолинии
	private Map<Float, IzoLine> izoLines;

	private Font izoLineFont = new Font("Tahoma", Font.PLAIN, 11);

	private Color izoLineFontColor = new Color(0, 0, 0, 200);

	/**
	 * Whether the maximum isoline is drawn. It is pushed to every concentration layer on an
	 * izoLineMax property change.
	 */
	private boolean maxIzolineVisible;

	/**
	 * Wind settings of the last run, set through setByWind and saved by saveProperties.
	 * loadProperties restores the angle and speed only when byWind was saved as true.
	 */
	private int windAngle;

	private float windSpeed;

	private boolean byWind;

	/**
	 * One of SINGLE_CALC, TOTAL_CALC or QUOTA_CALC. The code compares it with the literals 0 and
	 * 2, which match SINGLE_CALC and QUOTA_CALC.
	 */
	private int calcType;

	private IInventoryPanel inventoryPanel;

	private PollutantsController pollutantController;

	private MeteoCharController meteoController;

	/**
	 * Validation message per source, rebuilt by validInventory. Sources that passed validation
	 * have no entry.
	 */
	private HashMap<EmissionSource, String> errorSourceMap;

	/**
	 * Indices that match the order of the items in layersBox, from sources at 0 to isolines at 8.
	 */
	private static final int LAYER_SOURCE = 0;

	private static final int LAYER_AREA = 1;

	private static final int LAYER_POINTS = 2;

	private static final int LAYER_SZZ = 3;
	
	private static final int LAYER_JZ = 4;
	
	private static final int LAYER_OZ = 5;
	
	private static final int LAYER_PZ = 6;

	private static final int LAYER_HOUSES = 7;

	private static final int LAYER_IZOLINE = 8;

	// номер колонки в сводной таблице
	private static final int COLUMN_NUMBER = 0;

	private static final int COLUMN_NAME = 1;

	private static final int COLUMN_CHECK = 2;

	private static final int COLUMN_EXCLUDE_BKG = 3;

    private static final int COLUMN_COUNT = 4;

    private JCheckBox showLabelBox;

	private List<House> houses;

	private JButton calcInvButton;

	private Ond86ResultPanel reportPanel;

	/**
	 * Threads of the running calculation. It is null between runs, which makes finishCalc start
	 * nothing.
	 */
	private List<RunOnd> threadList;

	private AirMapTaskPanel taskPanel;

	/**
	 * Centre of emissions found by findControlPoints and returned by getCenterPoint.
	 */
	private Point2D centerPoint;
	
	/** 
	 * Конструктор
	 */
	public Ond86MapPanel(AirMapTaskPanel taskPanel,
			IInventoryPanel inventoryPanel, Properties properties,
			MapController mapController, int calcType) {
		super();
		this.taskPanel = taskPanel;
		this.calcType = calcType;
		this.inventoryPanel = inventoryPanel;
	
		// A changed inventory list reassigns calculation kinds and resets layers and tables. A
		// changed current inventory reloads the per-inventory zone layers. Both are handled in
		// propertyChange.
		inventoryPanel.addPropertyChangeListener("invList", this);
		inventoryPanel.addPropertyChangeListener("inventory", this);
		// The handler is installed before create() and before the new flag is read from its
		// properties.
		setPropertyHandler(new PropertyHandler(this, properties));
		create();
	
		// A missing property parses as false, so the zoom to sources happens only when the flag
		// was explicitly set to true.
		isnew = Boolean.parseBoolean(propertyHandler.getProperties().getProperty("new"));
	
		// Empty defaults. loadProperties later replaces both collections through setSelected and
		// setBackgrounds.
		selected = new ArrayList<Integer>();
		backgrounds = new ArrayList<Integer>();
	    this.mapController = mapController;
	    resultPollutants = new HashMap<CalcArea,List<ResultPollutant>>();
	
		// loadProperties() may call getPollutants(), which needs the inventory listeners and the
		// property handler set above, and the sources' calculation kinds, so they are assigned first.
		assignSourcesCalcKind();
		loadProperties(propertyHandler.getProperties());
		
		createOnd86Panel();
		
		// The panel listens to the sources layer so that map edits refresh the sources table and a
		// selection on the map selects the matching table row.
		EmissionSourceLayer o = (EmissionSourceLayer) getMapHandler().get(EmissionSourceLayer.class);
		if(o != null){
			o.addAiGraphicListener(this);
		}
		ToolPanel tool = (ToolPanel) getMapHandler().get(ToolPanel.class);
		if(tool != null){
			tool.add(getPrintBoundsButton());
			tool.add(getPrintMapAction());
		}
		// Every layer gets the area font, which loadProperties may already have read from the
		// areaFont property.
		setLayersFont(getAreaFont());
		
		// Restores saved results after the panels exist. A storage failure only prints the stack
		// trace and leaves the panel without results.
		try {
			loadOnd86Layers();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Appends the given button after a separator on the map tool panel, but only if a tool panel
	 * is registered.
	 */
	public void setDockAction(AbstractButton action){						
		ToolPanel tool = (ToolPanel) getMapHandler().get(ToolPanel.class);
		if(tool != null){
			tool.addSeparator();
			tool.add(action);
		}
	}

	public TaskView getTaskView(){
		return taskPanel.getTaskView();
	}
	
	public int getCalcType(){
		return calcType;
	}
	
	/**
	 * Returns an empty list when the inventory panel has no inventory list.
	 */
	public List<Pollutant> loadPollutantList() throws WeldalinException{
		if(getInventoryList() == null) return new ArrayList<Pollutant>();
		return loadPollutantList(getInventoryList());
	}

	/**
	 * The service is looked up once and cached. A failed lookup leaves the field null, so every
	 * later call tries the lookup again.
	 */
	public MeteoCharController getMeteoController() throws ServiceLocatorException {
		if(meteoController == null){
			meteoController = (MeteoCharController) ServiceLocatorFactory.getLocator().getService(MeteoCharController.class.getName()); 
		}		
		return meteoController;
	}
    
	/**
	 * Same lazy, retrying lookup as getMeteoController, for the pollutant service.
	 */
	public PollutantsController getPollutantController() throws ServiceLocatorException {
    	if(pollutantController == null)
    		pollutantController = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName()); 
    	return pollutantController;
	} 

	/**
	 * Загрузка списка загрязняющих веществ из источников выбросов.
	 * Добавляются только те вещества, по которым есть значение ПДК
	 * и в источнике присутствует эмиссия, а также группы суммации.
	 * @throws WeldalinException 
	 */
	public List<Pollutant> loadPollutantList(Collection<Inventory> inventoryList) throws WeldalinException
	{
		// Walks every source of getInventoryList() whose calculation kind is not NONE and collects
		// each code with a positive emission. Each code is looked up only once, and the TreeMap
		// keeps the result ordered by code.
		List<Pollutant> pollutants = new ArrayList<Pollutant>();
		Map<Integer, Pollutant> map = new TreeMap<Integer, Pollutant>();
		try {
			for (Inventory inv : getInventoryList()) {
				for (EmissionSource source : inv.getSources()) {
					if(source.getCalcKind() == EmissionSource.CalcKind.NONE) continue;
					for (PollutantES poll : source.getPollutants()) {
						if(poll.getEmissionS() > 0 && !map.containsKey(poll.getCode())){
							Pollutant pollutant = getPollutantController().getPollutant(poll.getCode());
							map.put(poll.getCode(), pollutant);
						}
					}					
				}
			}
			
			// A code the controller cannot resolve yields null and is dropped. Any pollutant whose
			// maximum permissible concentration is not positive is dropped as well.
			for (Pollutant pollutant : map.values()) {
				if(pollutant != null){
					double pdk = pollutant.getMaxPermConc();
					if (pdk > 0) {
						pollutants.add(pollutant);
					}
				}
			}
			
			// Summation groups are requested only for the codes that passed the filter. They are
			// appended after the individual pollutants, so groups always follow pollutants in the
			// returned list.
			int[] codes = new int[pollutants.size()];
			int i = 0;
			for (Pollutant p : pollutants) codes[i++] = p.getCode();
			List<SumGroup> groups = getPollutantController().getSumGroups( codes );
			if(groups != null) pollutants.addAll(groups);
			
		} catch(ServiceLocatorException e){
			e.printStackTrace();
			throw new WeldalinException("Сервис загрязняющих веществ не найден");
		}
		return pollutants;
	}

	private List<Pollutant> getPollutants() {
		// Only a successful load is cached; after an WeldalinException the field stays null, the
		// method returns null and the next call tries again.
		if (pollutants == null) {
			try {
				pollutants = loadPollutantList();
				// The table may already exist, so it is revalidated and repainted to show the new
				// rows.
				if (pollTable != null) {
					pollTable.revalidate();
					pollTable.repaint();
				}
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
		return pollutants;
	}

	public LayerHandler getLayerHandler(){
		return (LayerHandler) getMapHandler().get(LayerHandler.class);
	}
		
	/**
	 * Lazily creates the package's own MapHandler subclass. setPropertyHandler casts to this
	 * subclass to pass it the map worker.
	 */
	public MapHandler getMapHandler() {
		if (mapHandler == null) {
			mapHandler = new weldalin.map.air.MapHandler();
		}
		return mapHandler;
	}

	@Override
	public void setPropertyHandler(
			com.bbn.openmap.PropertyHandler propertyHandler) {
		super.setPropertyHandler(propertyHandler);
		// Precondition: the handler is this package's PropertyHandler, and the mapHandler field
		// already holds the subclass created by getMapHandler.
		if (propertyHandler != null) {
			((weldalin.map.air.MapHandler) mapHandler)
					.setMapWorker(((PropertyHandler) propertyHandler)
							.getMapWorker());
		}
	}

	public MapController getMapController() {
		return mapController;
	}

	/**
	 * Any Throwable is shown by the task shell of the task view.
	 */
	@Override
	public void showError(Throwable e){
		getTaskView().getTaskShell().showError(e);
	}
	
	@Override
	public Properties getProperties(Properties getList) {
		// Adds to the superclass properties only the keys that are set. An empty selection, for
		// example, is not saved, so after a reload loadProperties selects every pollutant again.
		Properties prop = super.getProperties(getList);	
		Collection<Integer> pollutants = getSelected();
		if (pollutants != null && pollutants.size() > 0) {
			// Joins the codes with commas in the collection's iteration order; codes 301 and 330
			// give 301,330.
			String s = "";
			for (Integer code : pollutants) {
				if (s.length() > 0)
					s += ",";
				s += code;
			}
			prop.setProperty(SELECTED_POLLS_PROPERTY, s);
		}
		
		if(withHousesBox.isSelected()){
			prop.setProperty(WITH_HOUSES, "true");
		}
		if(hideSrcBox.isSelected()){
			prop.setProperty(HIDE_UNUSED_SOURCE, "true");
		}

		Collection<Integer> backgrounds = getBackgrounds();
		if (backgrounds != null && backgrounds.size() > 0) {
			String s = "";
			for (Integer code : backgrounds) {
				if (s.length() > 0)
					s += ",";
				s += code;
			}
			prop.setProperty(BACKGROUND_POLLS_PROPERTY, s);
		}
	
		return prop;
	}


	public void loadProperties(Properties prop) {
		// The maximum point count comes from the handler's own properties, not from the prop
		// argument.
		String s = getPropertyHandler().getProperties().getProperty("countMaxPoints");
		if (s != null && s.length() > 0) {
		    setCountMaxPoint(Integer.parseInt(s));
		}
	
		// Angle and speed are restored only when byWind is true; otherwise the fields keep their
		// current values.
		if (prop.getProperty("byWind") != null) {
			byWind = Boolean.parseBoolean(prop.getProperty("byWind"));
		}
		if (byWind) {
			if (prop.getProperty("windAngle") != null) {
			    windAngle = Integer.parseInt(prop.getProperty("windAngle"));
			}
			if (prop.getProperty("windSpeed") != null) {
				windSpeed = Float.parseFloat(prop.getProperty("windSpeed"));
			}
		}
	
		// выбранные вещества
	
		Collection<Integer> selList;
		// Without a saved selection, every pollutant from getPollutants is selected. This is why
		// the pollutant list must be loadable at this point.
		s = prop.getProperty(SELECTED_POLLS_PROPERTY);
		if (s == null) {
	 	    selList = new HashSet<Integer>();
			for (Pollutant p : getPollutants()) {
				selList.add(p.getCode());
			}
	
		} else {
			selList = toIntegerColl(s);
		}
		setSelected(selList);
		// Фоновые вещества
		setBackgrounds(toIntegerColl(prop.getProperty(BACKGROUND_POLLS_PROPERTY)));
	
		// The value has the form family,style,size, for example a font name followed by ,0,11. A
		// value with fewer than three tokens or a non-numeric style or size throws.
		String sf = prop.getProperty("areaFont");
		if (sf != null && sf.length() > 0) {
			StringTokenizer st = new StringTokenizer(sf, ",");
			ArrayList<String> stList = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				stList.add(st.nextToken());
			}
			areaFont = new Font(stList.get(0), Integer.parseInt(stList.get(1)),
					Integer.parseInt(stList.get(2)));
		}

		// Color.decode accepts the signed decimal RGB integer that saveProperties writes.
		if (prop.getProperty("calcAreaColor") != null) {
			calcAreaColor = Color.decode(prop.getProperty("calcAreaColor"));
		}

		// Same format as areaFont, plus a fourth token for the label colour as an RGB integer.
		s = prop.getProperty("izoLineFont");
		if (s != null && s.length() > 0) {
			StringTokenizer st = new StringTokenizer(s, ",");
			ArrayList<String> stList = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				stList.add(st.nextToken());
			}
			izoLineFont = new Font(stList.get(0), Integer.parseInt(stList.get(1)),
					Integer.parseInt(stList.get(2)));
			izoLineFontColor = Color.decode(stList.get(3));
		}

		// A missing property parses as false, which hides the maximum isoline.
		maxIzolineVisible = Boolean.parseBoolean(prop.getProperty("maxIzolineVisible"));

		// Drops background codes that none of the current background posts covers.
		setBackConcPosts(getBackConcPosts());
	}
	/**
	 * Parses a comma list into a set, skipping empty and non-numeric items; 301,,abc,330 gives
	 * {301, 330}. Null or empty input yields an empty set, and repeated codes collapse into one.
	 */
	public static Collection<Integer> toIntegerColl(String value)
	{
		Collection<Integer> list = new HashSet<Integer>();
		if (value != null && value.length() > 0)
		{
			// Разбиваем по разделителю запятая
			String[] arr = value.split(",");
			for (String c : arr)
			{
				if (c.length() > 0)
				{
					try
					{
						list.add(new Integer(c));
					}
					catch (NumberFormatException e) {
						// нечисловые элементы пропускаются
					}
				}
			}
			return list;
		}
		return list;
	}
	/**
	 * Pushes the inventory list to the sources layer, then drops the cached rows and the pollutant
	 * list so both rebuild on next use.
	 */
	public void updateSources() {
		EmissionSourceLayer layer = (EmissionSourceLayer)getMapHandler().get(EmissionSourceLayer.class);
		if (layer != null)
			layer.updateInventory(getInventoryList());
		sources = null;
		getSourcesTable().revalidate();
		getSourcesTable().repaint();
		revalidatePollutants();
	}
	/**
	 * Restores calculation kinds from the stored map. Integer keys are source numbers, looked up
	 * in every inventory, so the same number in several inventories gets the same kind; keys of
	 * other types are ignored, and sources without an entry keep their kind. With no stored map,
	 * every source becomes CALC_MINUS_BACK. Validation runs last so that the error map matches the
	 * new list.
	 */
	private void assignSourcesCalcKind() {
		Map<Object, EmissionSource.CalcKind> map = getSourcesCalcKinds();
		for (Inventory inv : getInventoryList()) {
			if (map != null) {
				for (Object o : map.keySet()) {
					if (o instanceof Integer) {
						EmissionSource es = inv.getSource((Integer)o);
						if (es != null)
							es.setCalcKind(map.get(o));
					}
				}
			}
			else {
				for (EmissionSource es : inv.getSources())
					es.setCalcKind(EmissionSource.CalcKind.CALC_MINUS_BACK);
			}
		}
		validInventory();
	}
	/**
	 * Reads the kinds stored under CALC_KINDS for the calculation variant. A storage error is
	 * shown and null is returned, which assignSourcesCalcKind treats as "no stored map".
	 */
	@SuppressWarnings("unchecked")
	private Map<Object, EmissionSource.CalcKind> getSourcesCalcKinds() {
		try {
			return (Map<Object, EmissionSource.CalcKind>)
				getMapController().getLayer(
					getCalcVariant().getId(), "CALC_KINDS");
		} catch (DaoException e) {
			showError(e);
		}
		return null;
	}
	/**
	 * Dropping the cache makes the next table query reload the pollutants.
	 */
	private void revalidatePollutants() {
		pollutants = null;
		getPollTable().revalidate();
	}
	/**
	 * Reloads eagerly, unlike revalidatePollutants. If loading fails, the previous list stays in
	 * place.
	 */
	public void updatePollutants() {
		try {
			pollutants = loadPollutantList();
			getPollTable().revalidate();
			getPollTable().repaint();
			if (sourcesTable != null) {
				getSourcesTable().revalidate();
				getSourcesTable().repaint();
			}
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Places the tab pane to the west of the map inside an etched border.
	 */
	private void createOnd86Panel() {
		ond86Panel = new JPanel(new BorderLayout());
		ond86Panel.setBorder(BorderFactory.createEtchedBorder());
		ond86Panel.add(getTabPane(), BorderLayout.CENTER);
		this.add(ond86Panel, BorderLayout.WEST);
	}
	/**
	 * The change listener is added only after both tabs exist, so building the tabs does not
	 * trigger stateChanged.
	 */
	private JTabbedPane getTabPane() {
		if (tabPane == null) {
			tabPane = new JTabbedPane();
			tabPane.addTab("Данные", MapResources.getInstance().getIcon("map_edit.png"), getEditPanel(), "Исходные данные для расчета");
			tabPane.addTab("Расчет", MapResources.getInstance().getIcon("calc.png"), getCalcPanel(), "Расчет рассеивания");
			tabPane.addChangeListener(this);
		}
		return tabPane;
	}
	/**
	 * Sanitary and industrial zones are stored per inventory code (see getLayer), so a new current
	 * inventory needs them reloaded. Each layer is hidden, reloaded, and then switched back on
	 * through the layer handler.
	 */
	public void reloadNuLayers() {
		SzzLayer layer = (SzzLayer)getMapHandler().get(SzzLayer.class);
		if (layer != null) {
			layer.setVisible(false);
			layer.reload();
			getLayerHandler().turnLayerOn(true, layer);
		}
		PZoneLayer player = (PZoneLayer)getMapHandler().get(PZoneLayer.class);
		if (player != null) {
			player.setVisible(false);
			player.reload();
			getLayerHandler().turnLayerOn(true, player);
		}
	}
	/**
	 * Stacks the label, the layer selector and the card panel in one column. Only the card panel
	 * has weight, so it takes the spare height.
	 */
	private JPanel getEditPanel() {
		if (editPanel == null) {
			editPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(8, 8, 0, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			editPanel.add(new JLabel("Слои"), constraints);
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(2, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 1;
			editPanel.add(getLayersBox(), constraints);
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.gridy = 2;
			constraints.weightx = 0.1;
			constraints.weighty = 0.1;
			editPanel.add(getLayersPanels(), constraints);
		}
		return editPanel;
	}
	/**
	 * The item order defines the indices that changeEditLayer switches on. The first layer is
	 * activated before the listener is attached, so this initial selection fires no action event.
	 */
	private JComboBox getLayersBox() {
		if (layersBox == null) {
			layersBox = new JComboBox();
			layersBox.addItem("Источники выбросов");
			layersBox.addItem("Расчетные площадки");
			layersBox.addItem("Контрольные точки");
			layersBox.addItem("Санитарно-защитная зона");
			layersBox.addItem("Жилая зона");
			layersBox.addItem("Охранная зона");
			layersBox.addItem("Промышленная зона");
			layersBox.addItem("Топооснова");
			layersBox.addItem("Изолинии");
			layersBox.setMaximumRowCount(layersBox.getItemCount());
			layersBox.setSelectedIndex(0);
			changeEditLayer(layersBox.getSelectedIndex());
			layersBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// Choosing the item that is already active does nothing.
					if (layersBox.getSelectedIndex() != currentEditLayer)
						changeEditLayer(layersBox.getSelectedIndex());
				}
			});
		}
		return layersBox;
	}
	/**
	 * Switches editing off for the previous layer before currentEditLayer changes, so only one
	 * layer is editable at a time. The blank NONE card is shown in between.
	 */
	protected void changeEditLayer(int index) {
		changeEditLayer(currentEditLayer, false);
		((CardLayout)getLayersPanels().getLayout()).first(getLayersPanels());
		currentEditLayer = index;
		changeEditLayer(index, true);
	}
	/**
	 * Indices follow layersBox. For each layer entry, the method sets the layer's editable flag
	 * and shows its card, whether enabling or disabling; isolines have no layer and only get their
	 * card. An index whose layer is not registered leaves o null, so nothing changes and nothing
	 * is turned on.
	 */
	protected void changeEditLayer(int index, boolean edit) {
		Object o = null;
		switch (index) {
		case 0:
			if ((o = getMapHandler().get(EmissionSourceLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "SOURCES");			
				// The first time sources are shown after isnew is set, the map zooms to the source
				// bounds, but only when there is at least one source (the layer's list is null until
				// the map is on screen). The flag is cleared in either case.
				if (isnew)
				{
					if (((BaseEditorLayer)o).getList() != null && ((BaseEditorLayer)o).getList().size() > 0)
					{
						setDataBounds(((EmissionSourceLayer)o).getDataBounds());
					}
					isnew = false; //сбрасываем флаг
				}
			}
			break;
		case 1:
			if ((o = getMapHandler().get(CalcAreaLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				getCalcAreaPanel().updateFields();
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "AREALAYER");
			}
			break;
		case 2:
			if ((o = getMapHandler().get(PointsLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "POINTS");
			}
			break;
		case 3:
			if ((o = getMapHandler().get(SzzLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "SZZ");
				// The size field shows the sanitary zone value of the current inventory, or stays
				// blank when there is no current inventory.
				if (getInventory() != null)
					szzSizeField.setText("" + getInventory().getSzz());
				else
					szzSizeField.setText("");
			}
			break;
		case 4:
			if ((o = getMapHandler().get(JZoneLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((EditLayerPanel)getJZonePanel()).setLayer((BaseEditorLayer)o);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "JZONE");
			}
			break;
		case 5:
			if ((o = getMapHandler().get(OZoneLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((EditLayerPanel)getOZonePanel()).setLayer((BaseEditorLayer)o);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "OZONE");
			}
			break;
		case 6:
			if ((o = getMapHandler().get(PZoneLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((EditLayerPanel)getPZonePanel()).setLayer((BaseEditorLayer)o);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "PZONE");
			}
			break;
		case 7:
			if ((o = getMapHandler().get(HousesLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((EditLayerPanel)getHousesPanel()).setLayer((BaseEditorLayer)o);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "EDITLAYER");
			}
			break;
		case 8:
			((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "IZOLINE");
			break;
		}
		// Only an enabling call turns the layer on; a disabling call leaves its visibility
		// unchanged.
		if (edit && o != null) {
			LayerHandler lh = (LayerHandler)getMapHandler().get(LayerHandler.class);
			lh.turnLayerOn(true, (Layer)o);
		}
	}
	/**
	 * Cards are keyed by the names that changeEditLayer shows. addLayersPanel skips a null panel,
	 * which happens for areas and points when their layer is not registered.
	 */
	private JPanel getLayersPanels() {
		if (layersPanels == null) {
			layersPanels = new JPanel(new CardLayout());
			layersPanels.setBorder(BorderFactory.createEtchedBorder());
			layersPanels.add("NONE", new JPanel());
			addLayersPanel("SOURCES", getSourcesPanel());
			addLayersPanel("AREALAYER", getCalcAreaPanel());
			addLayersPanel("POINTS", getPointsPanel());
			addLayersPanel("SZZ", getSzzPanel());
			addLayersPanel("PZONE", getPZonePanel());
			addLayersPanel("JZONE", getJZonePanel());
			addLayersPanel("OZONE", getOZonePanel());
			addLayersPanel("EDITLAYER", getHousesPanel());
			addLayersPanel("IZOLINE", getIzoLinePanel());
		}
		return layersPanels;
	}
	private void addLayersPanel(String name, Component panel) {
		if (panel != null)
			layersPanels.add(name, panel);
	}
	/**
	 * The toolbar buttons are routed to actionPerformed through their command strings. They select
	 * or clear all pollutants or all background flags, or open help.
	 */
	private JPanel getPollutantsPanel() {
		if (pollutantsPanel == null) {
			pollutantsPanel = new JPanel(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(getPollTable());
			scrollPane.setPreferredSize(new Dimension(200, 100));
			pollutantsPanel.add(scrollPane, BorderLayout.CENTER);
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			JButton checkAllButton = new JButton(EcoResources.getInstance().getIcon("select_all.gif"));
			checkAllButton.setToolTipText("Выбрать все вещества");
			checkAllButton.setActionCommand("select_all");
			checkAllButton.addActionListener(this);
			toolBar.add(checkAllButton);
			JButton unCheckAllButton = new JButton(EcoResources.getInstance().getIcon("unselect_all.gif"));
			unCheckAllButton.setToolTipText("Отменить выбор всех веществ");
			unCheckAllButton.setActionCommand("unselect_all");
			unCheckAllButton.addActionListener(this);
			toolBar.add(unCheckAllButton);
			toolBar.addSeparator();
			JButton checkFonButton = new JButton(Ond86Resources.getInstance().getIcon("select_bkg.gif"));
			checkFonButton.setToolTipText("Учет фона у всех веществ");
			checkFonButton.setActionCommand("select_all_bkg");
			checkFonButton.addActionListener(this);
			toolBar.add(checkFonButton);
			JButton unCheckFonButton = new JButton(Ond86Resources.getInstance().getIcon("unselect_bkg.gif"));
			unCheckFonButton.setToolTipText("Отмена учета фона у всех веществ");
			unCheckFonButton.setActionCommand("unselect_all_bkg");
			unCheckFonButton.addActionListener(this);
			toolBar.add(unCheckFonButton);
			toolBar.addSeparator();
			JButton button = new JButton(EcoResources.getTooltipIcon());
			button.setActionCommand("sourcesToolTip");
			button.addActionListener(this);
			toolBar.add(button);
			pollutantsPanel.add(toolBar, BorderLayout.SOUTH);
		}
		return pollutantsPanel;
	}
	/**
	 * Puts the sources table above the pollutant table in a vertical split. The show-labels
	 * checkbox is added only when the sources layer exists.
	 */
	private JPanel getSourcesPanel() {
		if (sourcesPanel == null) {
			sourcesPanel = new JPanel(new BorderLayout());
			JPanel srcPanel = new JPanel(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(getSourcesTable());
			scrollPane.setPreferredSize(new Dimension(200, 100));
			srcPanel.add(scrollPane, BorderLayout.CENTER);
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			JButton checkAllButton = new JButton(EcoResources.getInstance().getIcon("select_all.gif"));
			checkAllButton.setToolTipText("Учитывать все источники");
			checkAllButton.setActionCommand("select_all_sources");
			checkAllButton.addActionListener(this);
			toolBar.add(checkAllButton);
			JButton unCheckAllButton = new JButton(EcoResources.getInstance().getIcon("unselect_all.gif"));
			unCheckAllButton.setToolTipText("Отменить учет всех источников");
			unCheckAllButton.setActionCommand("unselect_all_sources");
			unCheckAllButton.addActionListener(this);
			toolBar.add(unCheckAllButton);
			toolBar.addSeparator();
			JButton checkFonButton = new JButton(Ond86Resources.getInstance().getIcon("select_bkg.gif"));
			checkFonButton.setToolTipText("Исключать из фона все источники");
			checkFonButton.setActionCommand("exclbkg_all_sources");
			checkFonButton.addActionListener(this);
			toolBar.add(checkFonButton);
			JButton unCheckFonButton = new JButton(Ond86Resources.getInstance().getIcon("unselect_bkg.gif"));
			unCheckFonButton.setToolTipText("Не исключать из фона все источники");
			unCheckFonButton.setActionCommand("unexclbkg_all_sources");
			unCheckFonButton.addActionListener(this);
			toolBar.add(unCheckFonButton);
			toolBar.addSeparator();
			showLabelBox = new JCheckBox("Показывать надписи");
			EmissionSourceLayer l = (EmissionSourceLayer)getMapHandler().get(EmissionSourceLayer.class);
			if (l != null) {
				showLabelBox.setSelected(l.isLabelVisible());
				showLabelBox.addActionListener(this);
				showLabelBox.setActionCommand("showLabel");
				toolBar.add(showLabelBox);
			}
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(toolBar, BorderLayout.NORTH);
			srcPanel.add(panel, BorderLayout.SOUTH);
			JSplitPane splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane.setDividerSize(4);
			splitPane.setTopComponent(srcPanel);
			splitPane.setBottomComponent(getPollutantsPanel());
			splitPane.setDividerLocation(200);
			sourcesPanel.add(splitPane, BorderLayout.CENTER);
		}
		return sourcesPanel;
	}
	/**
	 * Both inventory getters return null when there is no inventory panel.
	 */
	public Inventory getInventory() {
		return inventoryPanel != null
			? inventoryPanel.getInventory() : null;
	}
	public List<Inventory> getInventoryList() {
		return inventoryPanel != null
			? inventoryPanel.getInventoryList() : null;
	}
	public void setInventoryList(Inventory inv) {
		if (inventoryPanel != null)
			inventoryPanel.setInventoryList(inv);
	}
	/**
	 * Flattens every inventory's sources into rows tagged with the inventory code. It stays null
	 * while there is no inventory list, and the cache is kept until a caller resets the field.
	 */
	private List<InventorySource> getSources() {
		if (sources == null) {
			List<Inventory> list = getInventoryList();
			if (list != null)
			{
				sources = new ArrayList<InventorySource>();
				for (Inventory inv : list)
				{
					for (EmissionSource es : inv.getSources())
						sources.add(new InventorySource(inv.getNuCode(), es));
				}
			}
		}
		return sources;
	}

	JTableExt getSourcesTable() {
		if(sourcesTable == null) {
			sourcesTable = new JSortedTable(getSourcesModel()) {
				private static final long serialVersionUID = 1L;
				public Component prepareRenderer(TableCellRenderer renderer,
						int row, int column) {
					// Rows whose source failed validation are drawn in dark red. Other rows use
					// the normal or the selection foreground.
					Component result = super.prepareRenderer(renderer, row, column);
					EmissionSource es = getSources().get(row).getEs();
					String err = getErrorReport(es);
					if(err == null) {
						boolean selected = getSelectedRow() == row;
						result.setForeground(selected ? getSelectionForeground() : getForeground());
					} else {
						result.setForeground(Color.red.darker());
					}
					return result;
				}
				
				// Shows the row's validation message as HTML, with newlines turned into breaks.
				// Without a message, it falls back to the table's usual tooltip.
				public String getToolTipText(MouseEvent e) {
						java.awt.Point p = e.getPoint();
						int hitRowIndex = rowAtPoint(p);
						if ((hitRowIndex >= 0) && (sources != null) && (hitRowIndex < sources.size())) {
							EmissionSource es = getSources().get(hitRowIndex).getEs();
							String s = getErrorReport(es);
							if(s != null) {
								s = s.replaceAll("\n", "<br>");
								return "<html>" + s + "</html>";
							}
						}
						return super.getToolTipText(e);
				}
			};
			int[] w = new int[] {40, -1, 40, 40};
			sourcesTable.setToolTipText("Выбор источников для расчета");
			sourcesTable.setColumnWidths(w);
			String tips[]=new String[]{"Номер источника","Наименование источника","Учитывать вклад источника","Исключать вклад источника из фона"};
			sourcesTable.setColumnToolTips(tips);
		}
		
		return sourcesTable;
	}

	/**
	 * Rebuilds the error map from scratch by calling valid on every source of every inventory. A
	 * UserException message becomes that source's entry; sources that pass have no entry.
	 */
	public void validInventory() {
		errorSourceMap = new HashMap<EmissionSource, String>();
		for(Inventory inv: getInventoryList()) {
			for(EmissionSource es: inv.getSources()) {
				try {
					es.valid();
				} catch (UserException e) {
					errorSourceMap.put(es, e.getMessage());
				}
			}
		}
	}
	
	public String getErrorReport(EmissionSource es) {
		if(errorSourceMap != null)
			return errorSourceMap.get(es);
		return null;
	}

	/**
	 * Selects the first row whose inventory code and source number both match. Nothing happens
	 * while the row cache is null.
	 */
	public void selectSource(InventorySource sel) {
		if(sources != null) {
			for(int i=0; i < sources.size(); i++) {
				InventorySource is = sources.get(i);
				if(is.getNuCode().equals(sel.getNuCode()) && is.getNumber() == sel.getNumber()) {
					getSourcesTable().changeSelection(i, 0, false, false);
					break;
				}
			}
		}
	}

	/**
	 * Maps the selected table row to a source by its position in the cached list. Returns null
	 * when no row is selected.
	 */
	public InventorySource getSelectedSource() {
		if(sources != null) {
			int row = sourcesTable.getSelectedRow();
			if(row >= 0 && row < sources.size())
				return sources.get(row);
		}
		return null;
	}
	
	private TableModel getSourcesModel() {
		if(sourcesModel == null) {
			sourcesModel = new AbstractSortedModel<InventorySource>() {

				public int getColumnCount() {
					return 4;
				}

				private static final long serialVersionUID = 1L;

				// Columns are: number, name, whether the kind counts the source, and whether the
				// kind excludes it from background.
				public Object getValueAt(int rowIndex, int columnIndex) {
					InventorySource source = getList().get(rowIndex);
					switch(columnIndex) {
					case 0:
						return source.getNumber();
					case 1:
						return source.getName();
					case 2:
						return source.getCalcKind().calculating();
					case 3:
						return source.getCalcKind().excludeFromBkg();
					default:
					}
					return null;
				}
				
				public Class<?> getColumnClass(int columnIndex) {
					switch(columnIndex) {
					case 0:
						return Integer.class;
					case 2:
					case 3:
						return Boolean.class;
					default:
						return String.class;	
					}
				}
				
				public String getColumnName(int column) {
					switch(column) {
					case 0:
						return "№";
					case 1:
						return "Наименование";
					case 2:
						return "Учет";
					case 3:
						return "Искл";
					default:
						return null;
					}
				}

				public boolean isCellEditable(int rowIndex, int columnIndex) {
					if(columnIndex == 2 || columnIndex == 3)
						return true;
					
					return false;
				}

				public void setValueAt(Object value, int rowIndex,
						int columnIndex) {
					InventorySource source = getList().get(rowIndex);
					if(columnIndex == 2) {
						// a source with validation errors cannot be switched on
						if(((Boolean)value)) {
							EmissionSource es = source.getEs();
							String err = getErrorReport(es);
							if(err != null)
								return;
						}
						// The two checkboxes form a 2x2 table over the kind. Counted and excluded
						// gives CALC_MINUS_BACK, counted only gives CALC, excluded only gives
						// NOT_CALC_MINUS_BACK, and neither gives NONE. For example, ticking the
						// count box on a NOT_CALC_MINUS_BACK source gives CALC_MINUS_BACK, because
						// the other flag is kept.
						EmissionSource.CalcKind ck = ((Boolean)value) ? source.getCalcKind().excludeFromBkg() ? EmissionSource.CalcKind.CALC_MINUS_BACK : EmissionSource.CalcKind.CALC : source.getCalcKind().excludeFromBkg() ? EmissionSource.CalcKind.NOT_CALC_MINUS_BACK : EmissionSource.CalcKind.NONE;
						// Only a real change reloads the pollutant list, since the counted sources
						// decide which pollutants appear. It also marks the source dirty.
						if(source.getCalcKind() != ck) {
							source.setCalcKind(ck);
							revalidatePollutants();
							source.setDirty();
						}
					} else if(columnIndex == 3) {
						// Same table as for the count column, with the exclusion flag changed and
						// the count flag kept.
						EmissionSource.CalcKind ck = ((Boolean)value) ? source.getCalcKind().calculating() ? EmissionSource.CalcKind.CALC_MINUS_BACK : EmissionSource.CalcKind.NOT_CALC_MINUS_BACK : source.getCalcKind().calculating() ? EmissionSource.CalcKind.CALC : EmissionSource.CalcKind.NONE;
						if(source.getCalcKind() != ck) {
							source.setCalcKind(ck);
							revalidatePollutants();
							source.setDirty();
						}
					}
				}
				
				// Rows come straight from getSources, so resetting the cache also refreshes this
				// model.
				public List<InventorySource> getList() {
					return getSources();
				}
			};
		}
		return sourcesModel;
	}

	/**
	 * Wired both ways: edits in the panel go to the layer and to this panel, and graphic events
	 * from the layer go to the panel. Returns null when no area layer is registered.
	 */
	private CalcAreaPanel getCalcAreaPanel() {
		if(areaPanel == null) {
			CalcAreaLayer l = (CalcAreaLayer)getMapHandler().get(CalcAreaLayer.class);
			if(l != null) {
				areaPanel = new CalcAreaPanel(l.getCalcAreaList(), l.getCalcAreaColor(), getAreaFont());
				areaPanel.addAiGraphicChangeListener(l);
				areaPanel.addAiGraphicChangeListener(this);
				l.addAiGraphicListener(areaPanel);
				
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.insets = new Insets(4, 4, 4, 4);
				constraints.anchor = GridBagConstraints.SOUTHEAST;
				constraints.gridy = 15;
				constraints.gridx = 3;
				constraints.weightx = 1.0;
				constraints.weighty = 1.0;
				areaPanel.add(createToolTipButton("calcAreaToolTip"), constraints);
			}
		}
		return areaPanel;
	}

	/**
	 * Wired like the area panel, with the points layer sending change events to the panel. Returns
	 * null when no points layer is registered.
	 */
	private JPanel getPointsPanel() {
		if(pointsPanel == null) {
			PointsLayer l = (PointsLayer)getMapHandler().get(PointsLayer.class);
			if(l != null) {
				pointsPanel = new PointsPanel(this);
				pointsPanel.addAiGraphicChangeListener(l);
				pointsPanel.addAiGraphicChangeListener(this);
				l.addAiGraphicChangeListener(pointsPanel);
				
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.insets = new Insets(2, 2, 4, 4);
				constraints.anchor = GridBagConstraints.SOUTHEAST;
				constraints.gridy = 2;
				constraints.gridx = 1;
				constraints.weightx = 1.0;
				constraints.weighty = 1.0;
				pointsPanel.getBottomPanel().add(createToolTipButton("pointsToolTip"), constraints);
			}
		}
		return pointsPanel;
	}

	/**
	 * The zone editors receive their layer later through setLayer in changeEditLayer. Their dirty
	 * events arrive at changeDirty.
	 */
	private JPanel getPZonePanel() {
		if(pzonePanel == null) {
			pzonePanel = new EditLayerPanel();
			((EditLayerPanel)pzonePanel).getToolBar().addSeparator();
			((EditLayerPanel)pzonePanel).getToolBar().add(createToolTipButton("pzoneToolTip"));
			((EditLayerPanel)pzonePanel).addDirtyListener(this);
		}
		return pzonePanel;
	}
	
	private JPanel getJZonePanel() {
		if(jzonePanel == null) {
			jzonePanel = new EditLayerPanel();
			((EditLayerPanel)jzonePanel).getToolBar().addSeparator();
			((EditLayerPanel)jzonePanel).getToolBar().add(createToolTipButton("jzoneToolTip"));
			((EditLayerPanel)jzonePanel).addDirtyListener(this);
		}
		return jzonePanel;
	}
	
	private JPanel getOZonePanel() {
		if(ozonePanel == null) {
			ozonePanel = new EditLayerPanel();
			((EditLayerPanel)ozonePanel).getToolBar().addSeparator();
			((EditLayerPanel)ozonePanel).getToolBar().add(createToolTipButton("ozoneToolTip"));
			((EditLayerPanel)ozonePanel).addDirtyListener(this);
		}
		return ozonePanel;
	}

	/**
	 * The buildings editor differs from the zone editors only in the caption of its first column.
	 */
	private JPanel getHousesPanel() {
		if(housesPanel == null) {
			housesPanel = new EditLayerPanel() {
				private static final long serialVersionUID = 1L;
				protected String getTitleCaption(int column) {
					if(column == 0)
						return "Объект топоосновы";
					return super.getTitleCaption(column);
				}
			};
			((EditLayerPanel)housesPanel).getToolBar().addSeparator();
			((EditLayerPanel)housesPanel).getToolBar().add(createToolTipButton("housesToolTip"));
			((EditLayerPanel)housesPanel).addDirtyListener(this);
		}
		return housesPanel;
	}

	/**
	 * Property changes from the isoline panel (izoLines, izoLineFont and izoLineMax) are handled
	 * in propertyChange.
	 */
	private JPanel getIzoLinePanel() {
		if(izoLinePanel == null) {
			izoLinePanel = new IzoLinePanel(this);
			izoLinePanel.addPropertyChangeListener(this);
		}
		return izoLinePanel;
	}
	
	private JPanel getSzzPanel() {
		if(szzPanel == null) {
			szzPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(8, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridwidth = 2;
			szzPanel.add(getSzzButtonPanel(), constraints);
			
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 1;
			szzPanel.add(new JLabel("<html>Величина нормативной санзоны<br>от границы промзоны, м</html>"), constraints);
			
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 1;
			constraints.gridx = 1;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			szzPanel.add(getSzzSizeField(), constraints);
			
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.SOUTHEAST;
			constraints.gridy = 2;
			constraints.gridx = 1;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			szzPanel.add(createToolTipButton("szzToolTip"), constraints);
		}
		return szzPanel;
	}

	/**
	 * Wraps the help button in a borderless, non-floating toolbar. Its command string picks the
	 * help page in actionPerformed.
	 */
	private Component createToolTipButton(String command) {
		JButton button = new JButton(EcoResources.getTooltipIcon());
		button.setActionCommand(command);
		button.addActionListener(this);
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setBorder(BorderFactory.createEmptyBorder());
		toolBar.add(button);
		return toolBar;
	}

	private JTextField getSzzSizeField() {
		if(szzSizeField == null) {
			szzSizeField = new JTextField();
			szzSizeField.setPreferredSize(new Dimension(60, szzSizeField.getPreferredSize().height));
			// On every key release the text is parsed, with non-numbers counting as 0. The value
			// is copied into each inventory of the list whose value differs, and that inventory is
			// marked dirty. Nothing is written when no sanitary zone layer is registered.
			szzSizeField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					int s = 0;
					try {
						s = Integer.parseInt(szzSizeField.getText());
					} catch(NumberFormatException ex) {
					}
					SzzLayer o=(SzzLayer)getMapHandler().get(SzzLayer.class);
					if(o != null) {
						for(Inventory inv: getInventoryList()) {
							if(inv != null && s != inv.getSzz()) {
								inv.setSzz(s);
								inv.setDirty();
							}
						}
					}
				}
			});
		}
		return szzSizeField;
	}

	private JPanel getSzzButtonPanel() {
		if(szzButtonPanel == null) {
			szzButtonPanel = new JPanel(new GridBagLayout());
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			szzButtonPanel.add(getSzzIzaButton(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 1;
			szzButtonPanel.add(getSzzPZButton(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 2;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			szzButtonPanel.add(getSzzClearButton(), constraints);
		}
		return szzButtonPanel;
	}

	private JButton getSzzIzaButton() {
		if(szzIzaButton == null) {
			szzIzaButton = new JButton("По источникам выбросов");
			szzIzaButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Regenerates the zone from the sources. Switching visibility off and on again
					// redraws the layer.
					SzzLayer l = (SzzLayer)getMapHandler().get(SzzLayer.class);
					if(l != null) {
						l.generateBySources();
						l.setVisible(false);
						l.setVisible(true);
					}
				}
			});
		}
		return szzIzaButton;
	}
	
	private JButton getSzzPZButton() {
		if(szzPZButton == null) {
			szzPZButton = new JButton("По промышленной зоне");
			szzPZButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SzzLayer l = (SzzLayer)getMapHandler().get(SzzLayer.class);
					if(l != null) {
						try {
							// The size must parse and be positive, and an industrial zone with at
							// least one graphic must exist; each failure is shown as a
							// UserException and nothing is generated. Non-numeric text is replaced
							// by 0, which then fails the size check.
							int size = 0;
							try {
								size = Integer.parseInt(getSzzSizeField().getText());
							} catch(NumberFormatException ex) {
								getSzzSizeField().setText("0");
							}
							if(size <= 0) {
								getSzzSizeField().requestFocus();
								throw new UserException("Не задан размер санитарной зоны");
							}
							PZoneLayer pl = (PZoneLayer)getMapHandler().get(PZoneLayer.class);
							
							if(pl == null)
								throw new UserException("Не задана промышленная зона");
								
							OMGraphicList plist = pl.getList();
							if(plist == null || plist.size() == 0)
								throw new UserException("Не задана промышленная зона");
								
							l.generateByPromZ(size, plist);
							l.setVisible(false);
							l.setVisible(true);
							fireDirtyChanged();
						} catch(WeldalinException ex) {
							showError(ex);
						}
					}
				}
			});
		}
		return szzPZButton;
	}
	
	private JButton getSzzClearButton() {
		if(szzClearButton == null) {
			szzClearButton = new JButton("Очистить");
			szzClearButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SzzLayer l = (SzzLayer)getMapHandler().get(SzzLayer.class);
					if(l != null) {
						l.clear();
						l.setVisible(false);
						l.setVisible(true);
						fireDirtyChanged();
					}
				}
			});
		}
		return szzClearButton;
	}

	private JPanel createCalcParamPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(0, 4, 4, 4);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.weightx = 0.1;
		constraints.weighty = 0.1;
		panel.add(getWithHousesBox(), constraints);
		return panel;
	}

	/**
	 * Rows from top to bottom: parameters, area selector, wind section, quota point button, then
	 * the calculate button.
	 */
	private JPanel getCalcPanel() {
		if (calcPanel == null) {
			calcPanel = new JPanel(new BorderLayout());
			JPanel topPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridwidth = 2;
			topPanel.add(createCalcParamPanel(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(6, 4, 2, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 1;
			topPanel.add(new JLabel("Площадка №"), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 1;
			constraints.gridx = 1;
			topPanel.add(getAreaBox(), constraints);

			// The wind section exists for every type except quota, and the point-finding button
			// only for quota. When a component is left out, its grid row simply stays empty.
			if (calcType != 2) {
				constraints = new GridBagConstraints();
				constraints.insets = new Insets(4, 4, 4, 4);
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.anchor = GridBagConstraints.NORTHWEST;
				constraints.gridy = 2;
				constraints.gridwidth = 2;
				topPanel.add(getByWindSection(), constraints);
			}

			if (calcType == 2) {
				constraints = new GridBagConstraints();
				constraints.insets = new Insets(4, 32, 4, 32);
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.anchor = GridBagConstraints.NORTHWEST;
				constraints.gridy = 3;
				constraints.gridwidth = 2;
				topPanel.add(getCalcInvButton(), constraints);
			}

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 32, 4, 32);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 4;
			constraints.gridwidth = 2;
			constraints.weightx = 0.1;
			constraints.weighty = 0.1;
			topPanel.add(getCalcButton(), constraints);

			calcPanel.add(topPanel, BorderLayout.NORTH);
			calcPanel.add(getResultPanel(), BorderLayout.CENTER);
		}
		return calcPanel;
	}

	/**
	 * The initial state comes from the withHouses property. getProperties writes it back only
	 * while the box is checked.
	 */
	private JCheckBox getWithHousesBox() {
		if (withHousesBox == null) {
			withHousesBox = new JCheckBox("С учетом застройки");
			withHousesBox.setSelected(Boolean.parseBoolean(getProperties().getProperty("withHouses")));
		}
		return withHousesBox;
	}

	private boolean withHouses() {
		return getWithHousesBox().isSelected();
	}

	private Section getByWindSection() {
		if (byWindSection == null) {
			byWindSection = new Section();
			byWindSection.setBorder(BorderFactory.createEtchedBorder());
			byWindSection.setTitle("Расчет по направлению и скорости ветра");
			byWindSection.setExpanded(false);

			byWindSection.getClientPanel().add(getByWindPanel(), BorderLayout.CENTER);
		}
		return byWindSection;
	}

	/**
	 * Wind mode is on while the section is expanded. Before the section is built, wind mode counts
	 * as off.
	 */
	private boolean byWind() {
		if (byWindSection != null && byWindSection.isExpanded()) {
			return true;
		}
		return false;
	}

	private ByWindPanel getByWindPanel() {
		if (byWindPanel == null) {
			byWindPanel = new ByWindPanel();
			// Angle and speed edits arrive as angle and SPEED property changes.
			byWindPanel.addWindChangeListener(this);
		}
		return byWindPanel;
	}

	private JPanel getResultPanel() {
		if (resultPanel == null) {
			resultPanel = new JPanel(new BorderLayout());
			resultPanel.setBorder(BorderFactory.createTitledBorder("Рассчитанные вещества"));
			JScrollPane scrollPane = new JScrollPane(getResultPollTable());
			scrollPane.setPreferredSize(new Dimension(200, 100));

			resultPanel.add(scrollPane , BorderLayout.CENTER);

			resultSrcpanel = new JPanel(new BorderLayout());
			resultSrcpanel.add(getResultMessageLabel(), BorderLayout.NORTH);
			JScrollPane scrollPane2 = new JScrollPane(getResultSrcTable());
			scrollPane2.setPreferredSize(new Dimension(200, 100));
			resultSrcpanel.add(scrollPane2, BorderLayout.CENTER);
			resultSrcpanel.add(getHideSrcBox(), BorderLayout.SOUTH);
			resultPanel.add(resultSrcpanel, BorderLayout.SOUTH);
		}
		return resultPanel;
	}

	private JLabel getResultMessageLabel() {
		if (resultMessageLabel == null) {
			resultMessageLabel = new JLabel();
			resultMessageLabel.setVisible(false);
			resultMessageLabel.setFont(resultMessageLabel.getFont().deriveFont(Font.BOLD));
		}
		return resultMessageLabel;
	}

	/**
	 * Created lazily and restores its own settings from the handler's properties. saveProperties
	 * and saveOnd86Layers both reach it through this getter.
	 */
	public Ond86ResultPanel getReportPanel() {
		if (reportPanel == null) {
			reportPanel = new Ond86ResultPanel(this);
			reportPanel.loadProperties(getPropertyHandler().getProperties());
		}
		return reportPanel;
	}

	private JCheckBox getHideSrcBox() {
		if (hideSrcBox == null) {
			hideSrcBox = new JCheckBox("Скрывать источники не участвующие в расчете");
			hideSrcBox.setSelected(Boolean.parseBoolean(getProperties().getProperty("hideUnusedSource")));
			hideSrcBox.setActionCommand("hideSources");
			hideSrcBox.addActionListener(this);
		}
		return hideSrcBox;
	}

	private JButton getCalcInvButton() {
		if (calcInvButton == null) {
			calcInvButton = new JButton("Определение точек");
			Font font = calcInvButton.getFont();
			calcInvButton.setFont(font.deriveFont(Font.BOLD));
			calcInvButton.setActionCommand("startCalcPoint");
			calcInvButton.addActionListener(this);
		}
		return calcInvButton;
	}

	/**
	 * In quota mode the button starts disabled. It is enabled by a progress dialog's close handler
	 * or when a run finds nothing to calculate, which first happens after point finding.
	 */
	private JButton getCalcButton() {
		if (calcButton == null) {
			if (calcType == 2) {
				calcButton = new JButton("Рассчитать квоту");
				calcButton.setEnabled(false);
			} else {
				calcButton = new JButton("Рассчитать");
			}
			Font font = calcButton.getFont();
			calcButton.setFont(font.deriveFont(Font.BOLD));
			calcButton.setActionCommand("startCalc");
			calcButton.addActionListener(this);
		}
		return calcButton;
	}

	/**
	 * Display-only checkbox that updateAreaFields ticks for automatic areas.
	 */
	private JCheckBox getAutoCalcAreaBox() {
		if (autoCalcAreaBox == null) {
			autoCalcAreaBox = new JCheckBox("Автоматический расчет");
			autoCalcAreaBox.setEnabled(false);
		}
		return autoCalcAreaBox;
	}

	/**
	 * Filled by updateAreaBox when created, which also selects the first area.
	 */
	private JComboBox getAreaBox() {
		if (areaBox == null) {
			areaBox = new JComboBox();
			updateAreaBox();
		}
		return areaBox;
	}

	private Layer getPointsLayer() {
		return (Layer) getMapHandler().get(PointsLayer.class);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == tabPane) {
			AreaPollutant ap = null;
			// Editing of the current layer is allowed only while the data tab is shown.
			changeEditLayer(currentEditLayer, tabPane.getSelectedIndex() == 0);
			if (tabPane.getSelectedIndex() == 1) {
				// updateAreaBox reselects index 0, so the previous area is captured first and
				// restored if it still exists.
				CalcArea ca = (CalcArea) getAreaBox().getSelectedItem();
				updateAreaBox();
				if (getCalcAreaList().contains(ca)) {
					getAreaBox().setSelectedItem(ca);
				}
				// The shown area and pollutant are set only on the calculation tab when a result
				// is selected; otherwise they are cleared.
				if (ca != null && getSelectedPollutant() != null) {
					ap = new AreaPollutant(ca.getNumber(), getSelectedPollutant().getCode());
				}
			}
			setAreaPollutant(ap);
			updateResultSources();
		} else {
			super.stateChanged(e);
		}
	}

	private void updateResultSources() {
		boolean hide = getHideSrcBox().isSelected();
		EmissionSourceLayer layer = (EmissionSourceLayer) getMapHandler().get(EmissionSourceLayer.class);
		if (layer != null) {
			layer.hideNotCalcSource(hide);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("angle".equals(evt.getPropertyName()) || "SPEED".equals(evt.getPropertyName())) {
			// Wind edits recalculate the selected result's layer only in single mode and only
			// while the wind section is open.
			if (byWind() && calcType == 0) {
				ResultPollutant pollutant = getSelectedPollutant();
				if (pollutant != null) {
					calcByWind(pollutant);
				}
			}
		} else if ("izoLines".equals(evt.getPropertyName())) {
			// Only the visible isolines are passed to every concentration layer.
			Map<Float, IzoLine> lines = getSelectedIzoLines();
			for (Layer l : getLayerHandler().getLayers()) {
				if (l instanceof Ond86Layer) {
					try {
						((Ond86Layer) l).setIzoLines(lines);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			setDirty();
		} else if ("izoLineFont".equals(evt.getPropertyName())) {
			final Font font = getIzoLineFont();

			Color color = getIzoLineFontColor();

			setIzoLineFont(font, color);
		} else if ("izoLineMax".equals(evt.getPropertyName())) {
			boolean maxIzoLine = isMaxIzolineVisible();

			for (Layer l : getLayerHandler().getLayers()) {
				if (l instanceof Ond86Layer) {
					try {
						((Ond86Layer) l).setMaxIzoLineVisible(maxIzoLine);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (evt.getPropertyName().equals("invList")) {
			// The kinds are restored before the tables rebuild, so the rebuilt rows and the
			// pollutant list reflect them.
			assignSourcesCalcKind();
			changeProjection();
			updateSources();
		} else if (evt.getPropertyName().equals("inventory")) {
			// A new current inventory only needs its zone layers reloaded.
			reloadNuLayers();
		} else
			super.propertyChange(evt);
	}

	/**
	 * Removes every concentration layer and clears the lists of the source, area and points
	 * layers.
	 */
	public void changeProjection() {
		removeOnd86Layers();
		EmissionSourceLayer sourceLayer = (EmissionSourceLayer) getMapHandler().get(EmissionSourceLayer.class);
		if (sourceLayer != null) {
			sourceLayer.setList(null);
		}
		CalcAreaLayer calcAreaLayer = (CalcAreaLayer) getMapHandler().get(CalcAreaLayer.class);
		if (calcAreaLayer != null) {
			calcAreaLayer.setList(null);
		}
		PointsLayer pointsLayer = (PointsLayer) getMapHandler().get(PointsLayer.class);
		if (pointsLayer != null) {
			pointsLayer.setList(null);
		}
		// a scale change forces the map to repaint its layers
		float scale = getMapBean().getScale();
		getMapBean().setScale(scale + 100f);
	}

	/**
	 * Maximum number of calculation threads running at once: one more than the processor count,
	 * for example 5 on four processors.
	 */
	final static int activeProcesses = Runtime.getRuntime().availableProcessors() + 1;

	private void calcQuota() throws WeldalinException {
		if (calcPoints == null) {
			throw new UserException("Не определены контрольные точки");
		}
		// Auto is switched off for both passes because calc paths reset an automatic area's width
		// to 0; finally restores the flag.
		boolean oldAuto = getCalcArea().isAuto();
		getCalcArea().setAuto(false);
		calcInvButton.setEnabled(false);
		try {
			// One entry per individual pollutant with a result and no error in the current area,
			// keyed by code. Summation groups and failed results get no entry.
			Map<Integer, QuotPollutant> gPoll = new HashMap<Integer, QuotPollutant>();

			List<ResultPollutant> results = getResultPollutants(getCalcArea());
			for (ResultPollutant poll : results) {
				if (poll.isSumGroup() || poll.getErrorMessage() != null) {
					continue;
				}
				QuotPollutant qpoll = new QuotPollutant(poll);
				gPoll.put(poll.getCode(), qpoll);
			}

			// first pass: calculate without the current inventory
			getInventoryList().remove(getInventory());

			// Narrows the selection to pollutants that have an entry and to groups with at least
			// one such member. This change to selected remains after the method returns.
			for (Pollutant pollutant : getPollutants()) {
				if (pollutant instanceof SumGroup) {
					boolean exists = false;
					for (Pollutant p : ((SumGroup) pollutant).getPollutants()) {
						if (gPoll.containsKey(p.getCode())) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						selected.remove(pollutant.getCode());
					}
				} else if (!gPoll.containsKey(pollutant.getCode())) {
					selected.remove(pollutant.getCode());
				}
			}

			// Each calculator fills its area-pollutant's control points with concentrations, point
			// by point, and the lists are stored again.
			List<CalcOND> ondList = quickCalc();
			for (CalcOND ond : ondList) {
				AreaPollutant ap = ond.getAreaPollutant();
				List<ControlPoint> points = getControlPoints(ap);
				if (points != null) {
					for (ControlPoint p : points) {
						calcPointConc(ond, p);
					}
					setControlPoints(ap, points);
				}
			}

			// Links each pollutant to the valid summation group results that contain its code.
			for (QuotPollutant qpoll : gPoll.values()) {
				for (ResultPollutant poll : results) {
					if (!poll.isSumGroup() || poll.getErrorMessage() != null) {
						continue;
					}
					if (((SumGroup) poll.getPollutant()).containsPoll(qpoll.getPollutant().getCode())) {
						qpoll.getSumGroups().add(poll);
					}
				}
			}

			// Skips pollutants whose own G and every group's Gs are below 0.05. For the rest, each
			// point records the highest first-pass conc/PDK among the pollutant and its groups,
			// together with that code. For example, pollutant 0.2 and group 0.4 at point 3 records
			// the group's code for point 3.
			for (QuotPollutant quot : gPoll.values()) {
				if (!quot.isNeedCalc()) {
					continue;
				}
				AreaPollutant ap = quot.getPollutant().getAreaPollutant();
				List<ControlPoint> points = getControlPoints(ap);
				if (points != null) {
					for (ControlPoint p : points) {
						quot.addPoint(p, ap.getPollCode());
					}
				}
				for (ResultPollutant sumG : quot.getSumGroups()) {
					ap = sumG.getAreaPollutant();
					points = getControlPoints(ap);
					if (points != null) {
						for (ControlPoint p : points) {
							quot.addPoint(p, ap.getPollCode());
						}
					}
				}
			}

			// second pass: calculate with the current inventory
			getInventoryList().add(getInventory());
			// Second pass over the full list. The control point concentrations are overwritten
			// with the totals.
			ondList = quickCalc();
			for (CalcOND ond : ondList) {
				AreaPollutant ap = ond.getAreaPollutant();
				List<ControlPoint> points = getControlPoints(ap);
				if (points != null) {
					for (ControlPoint p : points) {
						calcPointConc(ond, p);
					}
					setControlPoints(ap, points);
				}
			}

			// For each point, the second-pass point of the code recorded in the first pass
			// supplies the total used by calcQuot. Points without a recorded code get no entry.
			for (QuotPollutant quot : gPoll.values()) {
				AreaPollutant ap = quot.getPollutant().getAreaPollutant();
				List<ControlPoint> points = getControlPoints(ap);
				for (ControlPoint p : points) {
					Integer code = quot.getGokrCode(p.getNumber());
					if (code != null) {
						List<ControlPoint> points2 = getControlPoints(new AreaPollutant(ap.getCalcArea(), code.intValue()));
						if (points2 != null) {
							ControlPoint p2 = findPoint(points2, p.getNumber());
							if (p2 != null) {
								quot.getPointSumConc().put(p2.getNumber(), p2);
							}
						}
					}
				}
				// Each quota is rounded to two decimals and also written into the point's comment.
				quot.calcQuot();
				for (ControlPoint p : points) {
					p.setQuota(Utilities.round((double) quot.getQuota(p.getNumber()), 2));
					p.setComment("Квота - " + p.getQuota());
				}
			}
		} finally {
			calcInvButton.setEnabled(true);
			getCalcArea().setAuto(oldAuto);
		}
	}


	/**
	 * Linear search by point number; returns null when no point has that number.
	 */
	private ControlPoint findPoint(List<ControlPoint> points, int number) {
		for (ControlPoint p : points) {
			if (p.getNumber() == number) {
				return p;
			}
		}
		return null;
	}

	private List<CalcOND> calc() {
		calcButton.setEnabled(false);
		// Clears earlier results, control points and the report before a new run.
		resultPollutants = new HashMap<CalcArea, List<ResultPollutant>>();
		pointsMap.clear();
		getReportPanel().setReport(null);
		int wd = 0;
		double ws = 0;
		if (byWind()) {
			wd = getByWindPanel().getAngle();
			ws = getByWindPanel().getSpeed();
		}
		// Stores the wind settings actually used, so that saveProperties records them.
		setByWind(byWind(), wd, (float) ws);
		createHouses();
		setDirty();
		getResultPollTable().changeSelection(-1, -1, false, false);
		getResultPollTable().clearSelection();
		setAreaPollutant(null);
		getResultPollTable().revalidate();
		removeOnd86Layers();
		// The points layer stays hidden until the progress dialog's close handler shows it again.
		getPointsLayer().setVisible(false);
		threadList = new ArrayList<RunOnd>();
		CalcArea ca = (CalcArea) getAreaBox().getSelectedItem();
		// An automatic area starts with width 0. After the run starts, updateCalcArea refreshes
		// the area panel and regenerates the area layer.
		if (ca.isAuto()) {
			ca.setWidth(0.0);
		}
		List<CalcOND> ondList = new ArrayList<CalcOND>();
		// Fills ondList and starts the first threads. When no calculator was created, the dialog
		// is disposed right away.
		createProgressDlg(ondList, ca, wd, ws);
		if (ondList.size() > 0) {
			progressDlg.setVisible(true);
			updateCalcArea(ca);
		} else {
			progressDlg.dispose();
			progressDlg = null;
			calcButton.setEnabled(true);
			JOptionPane.showMessageDialog(this, "Не выбраны вещества для расчета.");
		}
		return ondList;
	}

	/**
	 * Like calc, but without wind, without clearing results or layers, and with threads that only
	 * compute concentrations. calcQuota uses it for both passes.
	 */
	private List<CalcOND> quickCalc() {
		calcButton.setEnabled(false);
		setByWind(false, 0, 0);
		createHouses();
		setDirty();
		setAreaPollutant(null);
		getPointsLayer().setVisible(false);
		threadList = new ArrayList<RunOnd>();
		CalcArea ca = (CalcArea) getAreaBox().getSelectedItem();
		if (ca.isAuto()) {
			ca.setWidth(0.0);
		}
		List<CalcOND> ondList = new ArrayList<CalcOND>();
		createQuickProgressDlg(ondList, ca, 0, 0.0);
		if (ondList.size() > 0) {
			progressDlg.setVisible(true);
			updateCalcArea(ca);
		} else {
			progressDlg.dispose();
			progressDlg = null;
			calcButton.setEnabled(true);
			JOptionPane.showMessageDialog(this, "Не выбраны вещества для расчета.");
		}
		return ondList;
	}

	/**
	 * Calculation thread that also builds the map layer. The close handler of createProgressDlg
	 * adds the layers of these threads to the map.
	 */
	public class FullRunOnd extends RunOnd {
		private Ond86Layer layer;

		public FullRunOnd(CalcOND ond) {
			super(ond);
		}
		
		@Override
		public Ond86Layer getLayer() {
			return layer;
		}
		
		
		@Override
		public void run() {
			active = true;
			calc = true;
			try {
				// createLayer already marks the progress row as finished on success.
				layer = createLayer(ond);
			} catch (WeldalinException e1) {
				// On failure, this pollutant's progress row shows the message and the error is
				// displayed.
				if (progressDlg != null) {
					progressDlg.finish(ond.getPollutant().getCode(), "Ошибка - "+e1.getMessage());
				}
				showError(e1);
				return;
			} finally {
				// The finally block frees the slot and starts the next waiting thread whether the
				// run succeeded or not.
				active = false;
				finishCalc();
			}
		}

	}
	
	/**
	 * Only an automatic area needs its fields, listeners and layer refreshed after a run starts.
	 */
	private void updateCalcArea(CalcArea ca) {
		if (ca.isAuto()) {
			getCalcAreaPanel().updateFields();
			getCalcAreaPanel().fireCalcAreaChanged();
			CalcAreaLayer l = (CalcAreaLayer) getMapHandler().get(CalcAreaLayer.class);
			if (l != null) {
				l.regenerate();
				l.setVisible(false);
				l.setVisible(true);
				l.repaint();
			}
		}
	}

	private void calcNormInventory() throws WeldalinException {
		calcInvButton.setEnabled(false);
		calcButton.setEnabled(false);
		resultPollutants = new HashMap<CalcArea, List<ResultPollutant>>();
		pointsMap.clear();
		getReportPanel().setReport(null);

		List<CalcOND> ondList = new ArrayList<CalcOND>();
		// The run is restricted to the current inventory. finally passes null to setInventoryList
		// and drops the caches built from the narrowed list.
		setInventoryList(getInventory());
		
		try {
			// Cached rows and validation refer to the previous list, so they are rebuilt before
			// validation.
			sources = null;
			String err = valid();
			if (err != null) {
				throw new UserException(err);
			}
	
			revalidatePollutants();
			setByWind(false, 0, 0);
			createHouses();
			setDirty();
	
			getResultPollTable().changeSelection(-1, -1, false, false);
			getResultPollTable().clearSelection();
			setAreaPollutant(null);
			getResultPollTable().revalidate();
			removeOnd86Layers();
			getPointsLayer().setVisible(false);
	
			threadList = new ArrayList<Ond86MapPanel.RunOnd>();
	
			CalcArea ca = (CalcArea) getAreaBox().getSelectedItem();
			// An automatic area also gets cell size 100 here, unlike in calc.
			if (ca.isAuto()) {
				ca.setWidth((0.0));
				ca.setCellSize(100);
			}
			
			createProgressDlg(ondList, ca, 0, 0);

			if (ondList.size() > 0) {
				progressDlg.setVisible(true);
	
				updateCalcArea(ca);
				// calcPoints is rebuilt on every point-finding run and is what calcQuota checks
				// for.
				calcPoints = new HashMap<AreaPollutant, List<ControlPoint>>();
				// ОПР
				findControlPoints(ondList);

				// Подготовить слои
				for (CalcOND ond : ondList) {
					Ond86Layer layer = findLayer(ond.getPollutant().getCode(), ond.getCalcArea().getNumber());
					if (layer != null) {
						layer.setProjection(getMapBean().getProjection().makeClone());
						layer.setCalcPoints(true);
						layer.setList(layer.prepare());
					}
				}
				
				// Собрать непустые списки контрольных точек
				for (CalcOND ond : ondList) {
					AreaPollutant ap = new AreaPollutant(ond.getCalcArea().getNumber(), ond.getPollutant().getCode());
					List<ControlPoint> points = getControlPoints(ap);
					if (points != null && points.size() > 0) {
						calcPoints.put(ap, points);
					}
				}
				
			} else {
				// Nothing to calculate: both buttons are re-enabled and the user is told through a
				// UserException.
				progressDlg.dispose();
				progressDlg = null;
				calcButton.setEnabled(true);
				calcInvButton.setEnabled(true);
				throw new UserException("Не выбраны вещества для расчета.");
			}
		} finally {
			setInventoryList(null);
			sources = null;
			revalidatePollutants();
			calcInvButton.setEnabled(true);
		}
	}

	/**
	 * Builds one calculator per selected pollutant, counting individual pollutants and groups for
	 * the title. It then registers a progress row and a FullRunOnd for each calculator and starts
	 * the first batch through finishCalc.
	 */
	private void createProgressDlg(List<CalcOND> ondList, CalcArea ca, int wd, double ws) {
		int countPoll = 0;
		int countGroup = 0;
		for (Pollutant pollutant: getPollutants()) {
			if (selected.contains(pollutant.getCode())) {
				CalcOND ond = createCalcOND(pollutant, ca, wd, ws);
				if (ond != null) {
					ondList.add(ond);
					if (pollutant instanceof SumGroup) {
						countGroup++;
					} else {
						countPoll++;
					}
				}
			}
		}
		
		progressDlg = new ProgressDlg(SwingUtilities.getWindowAncestor(this), getCalcTitle(countPoll, countGroup));
		progressDlg.addPropertyChangeListener("close", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// On close, each thread's layer that has graphics is added to the map and moved to
				// position 0, and threads still alive are interrupted. The list is then set to
				// null so that finishCalc starts nothing more.
				for (RunOnd t: threadList) {
					if (t.getLayer() != null) {
						if (t.getLayer().getList() != null) {
							try {
								getMapHandler().add(t.getLayer());
								getLayerHandler().moveLayer(t.getLayer(), 0);
							} catch (Exception e) {
								log.debug("Error for layer "+t.getLayer().getPollutant().getCode(), e);
							}
						}
					}
					if (t.isAlive()) {
						t.interrupt();
					}
				}
				threadList.clear();
				threadList = null;
				if (progressDlg != null) {
					progressDlg.dispose();
					progressDlg = null;
				}
				getPointsLayer().setVisible(true);
				calcButton.setEnabled(true);
				if (calcInvButton != null) {
					calcInvButton.setEnabled(true);
				}
				getResultPollTable().revalidate();
				
			}
		});
		
		for (CalcOND ond: ondList) {
			String s = (ond.getPollutant().getPollutant() instanceof SumGroup) ? "Группа суммации " : "Вещество ";
			// Progress rows are keyed by pollutant code, with a maximum of the area's row count
			// plus one.
			progressDlg.addProgress(ond .getPollutant().getCode(),
					s + ond.getPollutant().getCode()
					+ " " + ond.getPollutant().getName(),
					ond.getCalcArea().getRowCount() + 1);
			RunOnd t = new FullRunOnd(ond);
			threadList.add(t);
		}
		finishCalc();
	}

	/**
	 * Same as createProgressDlg but with plain RunOnd threads. Its close handler adds no layers
	 * and does not refresh the result table.
	 */
	private void createQuickProgressDlg(List<CalcOND> ondList, CalcArea ca, int wd, double ws) {
		int countPoll = 0;
		int countGroup = 0;
		for (Pollutant pollutant: getPollutants()) {
			if (selected.contains(pollutant.getCode())) {
				CalcOND ond = createCalcOND(pollutant, ca, wd, ws);
				if (ond != null) {
					ondList.add(ond);
					if (pollutant instanceof SumGroup) {
						countGroup++;
					} else {
						countPoll++;
					}
				}
			}
		}
		
		progressDlg = new ProgressDlg(SwingUtilities.getWindowAncestor(this), getCalcTitle(countPoll, countGroup));
		progressDlg.addPropertyChangeListener("close", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				for (RunOnd t: threadList) {
					if (t.isAlive()) {
						t.interrupt();
					}
				}
				threadList.clear();
				threadList = null;
				if (progressDlg != null) {
					progressDlg.dispose();
					progressDlg = null;
				}
				getPointsLayer().setVisible(true);
				calcButton.setEnabled(true);
				if (calcInvButton != null) {
					calcInvButton.setEnabled(true);
				}
				
			}
		});
		
		for (CalcOND ond: ondList) {
			String s = (ond.getPollutant().getPollutant() instanceof SumGroup) ? "Группа суммации " : "Вещество ";
			progressDlg.addProgress(ond .getPollutant().getCode(),
					s + ond.getPollutant().getCode()
					+ " " + ond.getPollutant().getName(),
					ond.getCalcArea().getRowCount() + 1);
			RunOnd t = new RunOnd(ond);
			threadList.add(t);
		}
		finishCalc();
	}

	private String getCalcTitle(int countPoll, int countGroup) {
		StringBuilder title = new StringBuilder("Рассчитывается");
		// The count's last digit picks the noun form unless the remainder by 100 is 11 to 14. For
		// example, 21 gives вещество, 3 gives вещества, and 12 or 25 give веществ.
		if (countPoll > 0) {
			title.append(" ").append(countPoll);
			// 11-14 склоняются как 5-9
			switch (countPoll%100 >= 11 && countPoll%100 <= 14 ? 0 : countPoll%10) {
			case 1:
				title.append(" вещество");
				break;
			case 2:
			case 3:
			case 4:
				title.append(" вещества");
				break;
			default:
				title.append(" веществ");
			}
		}
		// Groups follow pollutants, joined by и when both are present. For example, 2 and 1 give
		// Рассчитывается 2 вещества и 1 группа суммации.
		if (countGroup > 0) {
			if (countPoll > 0) {
				title.append(" и");
			}
			title.append(" ").append(countGroup);
			switch (countGroup%100 >= 11 && countGroup%100 <= 14 ? 0 : countGroup%10) {
			case 1:
				title.append(" группа суммации");
				break;
			case 2:
			case 3:
			case 4:
				title.append(" группы суммации");
				break;
			default:
				title.append(" групп суммаций");
			}
		}
		return title.toString();
	}

	private void findControlPoints(List<CalcOND> ondList) {
		// Определение центра сосредоточения выбросов
		String nuCode = getInventory().getNuCode();
		
		// The centre is the Cm-weighted mean position of the current inventory's sources, summed
		// over all calculators, so a source counts once per calculator that lists it. For example,
		// Cm 1 at x=0 and Cm 3 at x=400 give x=300.
		double xcm = 0;
		double ycm = 0;
		double cm = 0;
		for (CalcOND ond: ondList) {
			for (PointSource source : ond.getSources()) {
				if (nuCode.equals(source.getNuCode())) {
					xcm += source.getCm() * source.getP().getX();
					ycm += source.getCm() * source.getP().getY();
					cm += source.getCm();
				}
			}
		}
		// The centre becomes point number 0 and is also stored as the panel's centre point.
		ControlPoint centerP = new ControlPoint(PointKind.Calc_Point);
		centerP.setLocation(((float)Utilities.round(xcm / cm)), (float)Utilities.round(ycm / cm));
		setCenterPoint(centerP);
		centerP.setNumber(0);

		// калькуляция ОПЗ
		List<ControlPoint> points = new Vector<ControlPoint>();
		points.add(centerP);
		// When an industrial zone layer exists, it adds further points derived from the centre.
		PZoneLayer pLayer = ((PZoneLayer) getMapHandler().get(PZoneLayer.class));
		if (pLayer != null) {
			List<ControlPoint> p = pLayer.findControlPoints(centerP);
			points.addAll(p);
		}

		// Отдать найденные точки в массив
		for (CalcOND ond: ondList) {
			// Для каждого вещества создаем отдельный список точек
			List<ControlPoint> plist = new Vector<ControlPoint>();
			// Each pollutant gets its own clones, so concentration writes for one pollutant do not
			// change another's points.
			for (ControlPoint p : points) {
				plist.add((ControlPoint)p.clone());
			}
			AreaPollutant key = new AreaPollutant(ond.getCalcArea().getNumber(), ond.getPollutant().getCode());
			List<ControlPoint> cp = getControlPoints(key);
			if (cp == null) {
				setControlPoints(key, plist);
			} else {
				// An existing list keeps only points numbered above 24. The others are removed and
				// the new set is appended.
				for (int i = cp.size() - 1; i >= 0; i--) {
					if (cp.get(i).getNumber() <= 24) {
						cp.remove(i);
					}
				}
				cp.addAll(plist);
			}
		}
	}

	/**
	 * Evaluates the calculator at the point's position and height. It copies angle, speed,
	 * background before and after, concentration, and conc/PDK rounded to two decimals into the
	 * point, then lets the calculator fill the point's sources.
	 */
	private void calcPointConc(CalcOND ond, ControlPoint p) {
		CalcCell v = ond.calcCell(p.getX(), p.getY(), p.getHeight());
		p.setAngle(v.getAngle());
		p.setU(v.getU());
		p.setBackAfter(v.getBackAfter());
		p.setBackBefore(v.getBackBefore());
		p.setConc(v.getConc());
		p.setConcPdk(Utilities.round(v.getConcPdk(), 2));
		ond.fillCSources(p);
	}
	
	/**
	 * Starts waiting threads until the number of active ones reaches activeProcesses. It is called
	 * once after the threads are registered and again from each thread's finally block, so every
	 * ending thread frees a slot. With 5 slots and 8 calculators, 5 start at once and each finish
	 * starts one more. The lock keeps two ending threads from starting the same thread.
	 */
	private synchronized void finishCalc() {
		if (threadList != null) {
			int count = 0;
			for (RunOnd run: threadList) {
				if (run.active) {
					count++;
				}
			}
			if (count < activeProcesses) {
				for (RunOnd run: threadList) {
					if (!run.calc && !run.isAlive()) {
						run.start();
						count++;
						if (count >= activeProcesses) {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Chooses the group calculator for a SumGroup. A WeldalinException is shown and yields null,
	 * which callers skip.
	 */
	private CalcOND createCalcOND(Pollutant pollutant, CalcArea ca, int wd, double ws) {
		try {
			CalcOND ond;
			if (pollutant instanceof SumGroup) {
				ond = createCalcOnd86SumGroup((SumGroup) pollutant, ca, (float) ws, wd);
			} else {
				ond = createCalcOnd86(pollutant, ca, (float) ws, wd);
			}
			return ond;
		} catch (WeldalinException e) {
			showError(e);
		}
		return null;
	}

	private void calcByWind(ResultPollutant pollutant) {
		showLayer(pollutant);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// startCalc validates first. Invalid input is shown as the HTML message in an error
		// dialog, and nothing is calculated.
		if ("startCalc".equals(e.getActionCommand())) {
			String err = valid();
			if (err == null) {
				try {
					// Quota mode calculates quotas from the points found earlier instead of
					// running a full calculation.
					if (calcType == 2) {
						calcQuota();
					} else {
						calc();
					}
				} catch (WeldalinException e1) {
					showError(e1);
				}
			} else {
				showError(err);
			}
		}
		if ("startCalcPoint".equals(e.getActionCommand())) {
			try {
				calcNormInventory();
			} catch (WeldalinException e1) {
				showError(e1);
			}
		} else {
			// select_all selects every loaded pollutant. select_all_bkg marks only those that some
			// background post covers.
			if ("select_all".equals(e.getActionCommand())) {
				selected.clear();
				for (Pollutant pollutant: getPollutants()) {
					selected.add(pollutant.getCode());
				}
				getPollTable().repaint();
			} else if ("unselect_all".equals(e.getActionCommand())) {
				selected.clear();
				getPollTable().repaint();
			} else if ("select_all_bkg".equals(e.getActionCommand())) {
				backgrounds.clear();
				for (Pollutant pollutant: getPollutants()) {
					selectBackground(pollutant);
				}
				getPollTable().repaint();
			} else if ("unselect_all_bkg".equals(e.getActionCommand())) {
				backgrounds.clear();
				getPollTable().repaint();
			} else if ("select_all_sources".equals(e.getActionCommand())) {
				checkAllSources(true);
			} else if ("unselect_all_sources".equals(e.getActionCommand())) {
				checkAllSources(false);
			} else if ("exclbkg_all_sources".equals(e.getActionCommand())) {
				exclBkgAllSources(true);
			} else if ("unexclbkg_all_sources".equals(e.getActionCommand())) {
				exclBkgAllSources(false);
			} else if ("hideSources".equals(e.getActionCommand())) {
				updateResultSources();
			} else if ("showLabel".equals(e.getActionCommand())) {
				EmissionSourceLayer l = (EmissionSourceLayer) getMapHandler().get(
						EmissionSourceLayer.class);
				l.setLabelVisible(showLabelBox.isSelected());
			} else if ("szzToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "p74.htm");
			} else if ("sourcesToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "metod_posob_2005.htm");
			} else if ("calcAreaToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "ond86/ond86_2.htm");
			} else if ("pointsToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "ond86/ond86_2.htm");
			} else if ("jzoneToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "metod_posob_2005.htm");
			} else if ("pzoneToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "metod_posob_2005.htm");
			} else if ("ozoneToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "metod_posob_2005.htm");
			} else if ("housesToolTip".equals(e.getActionCommand())) {
				showHelp("air/airnormdoc", "ond86/ond86_p2.htm");
			} else {
				super.actionPerformed(e);
			}
		}
		// Every action, including a failed one, marks the task dirty.
		setDirty();
	}

	private void showError(WeldalinException e1) {
		getTaskView().getTaskShell().showError(e1);
	}

	/**
	 * Keeps a single error dialog: a previous one is disposed before the new one is shown.
	 */
	private void showError(String err) {
		if (errDialog != null) {
			if (errDialog.isVisible()) {
				errDialog.dispose();
			}
			errDialog = null;
		}
		errDialog = new ErrDialog(SwingUtilities.getWindowAncestor(this), err);
		errDialog.setVisible(true);
	}

	/**
	 * Collects problems as HTML: a missing stratification coefficient, both temperatures at zero,
	 * and the validation message of each source whose kind is not NONE. Outside single mode, the
	 * enterprise code is added to each source line. Returns null when there is nothing to report.
	 */
	private String valid() {
		StringBuffer s = new StringBuffer();

		MeteoChar meteoChar = getMeteoChar();
		if (meteoChar.getKfStrat() == 0) {
			s.append("Не установлен коэффициент стратификации<br>");
		}
		if (meteoChar.getTemperatureMax() == 0 && meteoChar.getTemperatureMin() == 0) {
			s.append("Не установлены температуры в метеорологических параметрах<br>");
		}

		for (InventorySource es : getSources()) {
			if (es.getCalcKind() != EmissionSource.CalcKind.NONE) {
				String err = getErrorReport(es.getEs());
				if (err != null) {
					s.append("<b>");
					s.append("Источник №").append(es.getNumber());
					if (es.getName() != null) {
						s.append(" ").append(es.getName());
					}
					if (calcType != 0) {
						s.append(" Предприятие: ").append(es.getNuCode());
					}
					s.append("</b><br>");
					s.append(err.replaceAll("\n", "<br>"));
					s.append("<br>");
				}
			}
		}
		if (s.length() > 0) {
			s.insert(0, "<html>");
			s.append("</html>");
			return s.toString();
		}
		return null;
	}


	public synchronized void setControlPoints(AreaPollutant ap,	List<ControlPoint> cpList) {
		pointsMap.put(ap, cpList);
	}

    /**
     * Calculation thread for one calculator. active marks a running thread and calc one that has
     * ever started; finishCalc reads both under the panel's lock. This base class only computes
     * concentrations and has no layer.
     */
    public class RunOnd extends Thread {
        protected CalcOND ond;
        boolean active = false;
        boolean calc = false;

        public RunOnd(CalcOND ond) {
            this.ond = ond;
        }

        public Ond86Layer getLayer() {
            return null;
        }

        public void run() {

            active = true;
            calc = true;
            try {
                CalcOND o = ond;
                // On success, the progress row is marked finished only when the calculator
                // produced a concentration array.
                calcConc(o, getProgress());
                if (ond != null && ond.getConcArr() != null) {
                	if(Ond86MapPanel.this.getProgress() != null)
                	getProgress().finish(ond.getPollutant().getCode(), "Расчет закончен");
                	
                }
                return;
            } catch (WeldalinException e1) {
            	if (progressDlg != null)
                progressDlg.finish(ond.getPollutant().getCode(), "Ошибка - " + e1.getMessage());
                showError(e1);
                return;
            } finally {
                // Frees the slot so finishCalc can start the next waiting thread.
                active = false;
                finishCalc();
            }
        }


    }

    public List<ControlPoint> getControlPoints(AreaPollutant ap) {
        return  pointsMap.get(ap);
    }

    public int getCountMaxPoint() {
        return countMaxPoint;
    }

    public void setCountMaxPoint(int countMaxPoint) {
        final int old = this.countMaxPoint;
        this.countMaxPoint = countMaxPoint;
        this.firePropertyChange("countMaxPoints", old, countMaxPoint);
    }


    public Map<AreaPollutant, List<ControlPoint>> getMaxPoints() {
        return maxPoints;
    }

    public List<ControlPoint> getMaxPoints(AreaPollutant ap) {
        return maxPoints.get(ap);
    }

    public void setMaxPoints(AreaPollutant ap, List<ControlPoint> maxPoints) {
        final List<ControlPoint> oldValue = this.maxPoints.get(ap);
        this.maxPoints.put(ap, maxPoints);
        this.firePropertyChange("maxPoints", oldValue, maxPoints);
    }

	/**
	 * Loads the user points stored under POINTS once. A missing value, a non-list value or a
	 * storage error leaves an empty list.
	 */
	public List<ControlPoint> getControlPoints() {
        if (controlPoints == null) {
            try {
                Object o = getMapController().getLayer(getCalcVariant().getId(), "POINTS");
                if (o instanceof List) {
                    controlPoints = (List<ControlPoint>) o;
                    return controlPoints;
                }
            } catch (DaoException e) {
                showError(e);
            }
            controlPoints = new Vector<ControlPoint>();
        }
        return controlPoints;
	}

    public AreaPollutant getAreaPollutant() {
    	return areaPollutant;
    }

    public synchronized void setAreaPollutant(AreaPollutant areaPollutant) {
        final AreaPollutant oldValue = this.areaPollutant;
        this.areaPollutant = areaPollutant;
        firePropertyChange("areaPollutant", oldValue, this.areaPollutant);
    }

    
    /**
     * Looks up the calculated source for an inventory source in the layer of the shown area and
     * pollutant. Returns null when nothing is shown or no such layer exists.
     */
    public PointSource getCalcSource(InventorySource es) {
        if (areaPollutant != null) {
            final Ond86Layer layer = findLayer(areaPollutant.getPollCode(), areaPollutant.getCalcArea());
            return layer != null ? layer.getSource(es) : null;
        }
        return null;
    }

    public List<PointSource> getResultSources() {
        return getResultSources(areaPollutant);
    }

	/**
	 * Rows of the result sources table: the sources of the matching layer, or null.
	 */
	public List<PointSource> getResultSources(AreaPollutant areaPollutant) {
		if (areaPollutant != null) {
			final Ond86Layer layer = findLayer(areaPollutant.getPollCode(), areaPollutant.getCalcArea());
			return layer != null ? layer.getSources() : null;
		}
		return null;
	}
 
    /** Изолинии по концентрации; если сохраненных нет, берутся изолинии по умолчанию. */
    public Map<Float, IzoLine> getIzoLines() {
        if(izoLines == null) {
            Collection<IzoLine> lines = null;
            try {
                lines = (Collection<IzoLine>) getMapController().getLayer(getCalcVariant().getId(), "IZOLINE");
            } catch (DaoException e) {
                showError(e);
            }
            // Keyed by concentration in a TreeMap, so isolines come out in ascending order; of two
            // lines with the same concentration, the later one wins.
            if(lines == null) {
                izoLines = new TreeMap<Float, IzoLine>();
                for (IzoLine aIzoLine : getDefaultIzoLines()) {
                    izoLines.put(aIzoLine.getConc(), aIzoLine);
                }
            }
            else {
                izoLines = new TreeMap<Float, IzoLine>();
                for (IzoLine aIzoLine : lines) {
                    izoLines.put(aIzoLine.getConc(), aIzoLine);
                }
            }
        }
        return izoLines;
    }

	/**
	 * Returns a new map, so changes to it do not touch the stored isolines.
	 */
	public Map<Float, IzoLine> getSelectedIzoLines() {
		Map<Float, IzoLine> result = new TreeMap<Float, IzoLine>();
		for (IzoLine izoLine : getIzoLines().values()) {
			if(izoLine.isVisible()) result.put(izoLine.getConc(), izoLine);
		}
		return result;
	}

    /**
     * The first line, at 0.05, uses the one-argument constructor. The rest run from tenths below 1
     * through 1, 1.5 and 2 to 9, then tens, hundreds and thousands up to 9000. The fill grows
     * redder and more opaque with each decade.
     */
    private Collection<IzoLine> getDefaultIzoLines() {
        final Color lc = new Color(0, 0, 0, 200);
        final Color lc2 = new Color(0, 0, 0, 255);
        final Color fc = new Color(128, 0, 0, 25);
        final Color fc2 = new Color(200, 0, 0, 50);
        final Color fc3 = new Color(255, 0, 0, 100);
        final Color fc4 = new Color(255, 50, 50, 128);
        final Color fc5 = new Color(255, 70, 70, 196);

        float v;
        final List<IzoLine> izoLines = new ArrayList<IzoLine>();

        izoLines.add(new IzoLine(0.05f));
        for (v = 0.1f; v < 1; v += 0.1) {
            izoLines.add(new IzoLine(v, lc, fc, true));
        }
        izoLines.add(new IzoLine(1f, lc, fc2, true));
        izoLines.add(new IzoLine(1.5f, lc, fc2, true));
        for (v = 2; v < 10; v += 1) {
            izoLines.add(new IzoLine(v, lc, fc2, true));
        }
        for (v = 10; v < 100; v += 10) {
            izoLines.add(new IzoLine(v, lc, fc3, true));
        }
        for (v = 100; v < 1000; v += 100) {
            izoLines.add(new IzoLine(v, lc2, fc4, true));
        }
        for (v = 1000; v < 10000; v += 1000) {
            izoLines.add(new IzoLine(v, lc2, fc5, true));
        }
        return izoLines;
    }

    /**
     * Copies the isolines into a list before storing them under IZOLINE for the calculation
     * variant.
     */
    protected void setIzoLines(Collection<IzoLine> izoLineList) {
        try {
            List<IzoLine> lines = new ArrayList<IzoLine>();
			for (IzoLine aIzoLine : izoLineList) {
				lines.add(aIzoLine);
			}
			getMapController().setLayer(getCalcVariant().getId(), "IZOLINE", lines);
        } catch (DaoException e) {
            showError(e);
        }
    }

    public Font getIzoLineFont() {
		return izoLineFont;
	}

    public void setIzoLineFontColor() {
    }

    /**
     * Returns early when the font is equal and the colour is null or equal. Otherwise it stores
     * both, marks the task dirty and pushes them to every concentration layer. A null colour
     * passed with a new font is stored as null.
     */
    public void setIzoLineFont(Font font, Color fontColor) {
        if (izoLineFont.equals(font)
                && (fontColor == null || fontColor.equals(izoLineFontColor)))
            return;
        izoLineFont = font;
        izoLineFontColor = fontColor;
        setDirty();
        for (Layer l : getLayerHandler().getLayers()) {
            if (l instanceof Ond86Layer) {
                try {
                    ((Ond86Layer) l).setLabelFont(font, fontColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	public Color getIzoLineFontColor() {
		return izoLineFontColor;
	}

    public boolean isMaxIzolineVisible() {
        return maxIzolineVisible;
    }

    /**
     * Marks the task dirty only on a real change.
     */
    public void setMaxIzolineVisible(boolean maxIzolineVisible) {
        if (this.maxIzolineVisible != maxIzolineVisible) {
            this.maxIzolineVisible = maxIzolineVisible;
            setDirty();
        }
    }

    public int getWindAngle() {
        return windAngle;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public boolean isByWind() {
        return byWind;
    }

    /**
     * Records the settings only; it does not start any recalculation.
     */
    public void setByWind(boolean b, int wd, float ws) {
        this.byWind = b;
        this.windAngle = wd;
        this.windSpeed = ws;
    }

    public Font getAreaFont() {
        return areaFont;
    }

    /**
     * The font and colour setters compare by identity, so an equal but distinct object still
     * counts as a change.
     */
    public void setAreaFont(Font areaFont) {
        if (this.areaFont != areaFont) {
            this.areaFont = areaFont;
            setDirty();
        }
    }

    public Color getCalcAreaColor() {
        return calcAreaColor;
    }

    public void setCalcAreaColor(Color calcAreaColor) {
        if (this.calcAreaColor != calcAreaColor) {
            this.calcAreaColor = calcAreaColor;
            setDirty();
        }
    }

	public void setDirty() {
		getTaskPanel().setDirty(true);
	}

	private MapTaskPanel getTaskPanel() {
		return taskPanel;
	}

    /**
     * Loads the areas stored under CalcArea once and ensures at least one area by adding a default
     * one. After a storage error the field stays null, so the next call tries again.
     */
    public List<CalcArea> getCalcAreaList() {
        if (calcAreaList == null) {
            try {
                calcAreaList = (List<CalcArea>) getMapController().getLayer(getCalcVariant().getId(), "CalcArea");
                if (calcAreaList == null) {
                    calcAreaList = new ArrayList<CalcArea>();
                }
                if (calcAreaList.size() == 0) {
                    calcAreaList.add(new CalcArea());
                }
            } catch (DaoException e) {
                showError(e);
            }
        }
        return calcAreaList;
    }

    public List<ResultPollutant> getResultPollutants(CalcArea ca) {
        return resultPollutants != null ? resultPollutants.get(ca) : null;
    }

    public Map<CalcArea, List<ResultPollutant>> getResultPollutants() {
        return resultPollutants;
    }

    public void saveCalcAreaList(Collection<CalcArea> caList) {
        try {
            getMapController().setLayer(getCalcVariant().getId(), "CalcArea", caList);
        } catch (DaoException e) {
            showError(e);
        }
    }

	/**
	 * Добавление результата в список области расчета перед результатами с ошибками.
	 */
    public synchronized void addResultPollutant(ResultPollutant pollutant) {
        // This line makes a null result a no-op.
        if(pollutant == null) return;
        // The calculation's worker threads add their results at once, hence synchronized; a null
        // pollutant is ignored above.
        List<ResultPollutant> list = resultPollutants.get(pollutant.getCalcArea());

        if (list == null) {
            list = new ArrayList<ResultPollutant>();
            this.resultPollutants.put(pollutant.getCalcArea(), list);
        }
        // Results with errors stay at the end. A new result goes right after the last result
        // without an error, and a result already in the list is not added again. For example, [A,
        // B(error), C(error)] becomes [A, new, B, C], and a list holding only errors gets the new
        // result at index 0.
        if (list.size() == 0) {
            list.add(pollutant);
        } else if (list.indexOf(pollutant) < 0) {
            int i = list.size() - 1;
            ResultPollutant poll = list.get(i);
            while (poll.getErrorMessage() != null && i >= 0) {
                if (--i >= 0) poll = list.get(i);
            }
            list.add(i + 1, pollutant);
        }
    }

	/**
	 * Stores user points, the per-pollutant control points, and one struct per concentration
	 * layer. For each failed result it stores a struct carrying only that result, so
	 * loadOnd86Layers can list the failure again. The report and the isolines are stored last.
	 */
	public void saveOnd86Layers() throws DaoException {
		getMapController().setLayer(getCalcVariant().getId(), "POINTS", controlPoints);
		getMapController().setLayer(getCalcVariant().getId(), "control_points", pointsMap);

		List<StoredOnd86Struct> ond86Layers = new ArrayList<StoredOnd86Struct>();
		Collection<Ond86Layer> layers = getMapHandler().getAll(Ond86Layer.class);
		for (Ond86Layer layer : layers) {
			ond86Layers.add(layer.getStoredStruct());
		}
		for (CalcArea ca : getCalcAreaList()) {
			List<ResultPollutant> pollList = getResultPollutants(ca);
			if (pollList != null) {
				for (ResultPollutant pollutant : pollList) {
					if (pollutant.getErrorMessage() != null) {
						StoredOnd86Struct struct = new StoredOnd86Struct();
						struct.setPollutant(pollutant);
						ond86Layers.add(struct);
					}
				}
			}
		}
		getMapController().setLayer(getCalcVariant().getId(), "OND86", ond86Layers);
		// A report that cannot be saved is shown, but the isolines are still saved.
		try {
			getMapController().setLayer(getCalcVariant().getId(), "report", getReportPanel().getReport());
		} catch (SaveReportException e) {
			showError(e);
		}
        setIzoLines(izoLines.values());
    }

    /**
     * Writes values in the formats loadProperties parses: fonts as family,style,size, with an RGB
     * integer appended for the isoline font, and colours as signed RGB integers.
     */
    public void saveProperties(Properties prop) {
        prop.setProperty("byWind", isByWind() + "");
        prop.setProperty("windAngle", getWindAngle() + "");
        prop.setProperty("windSpeed", getWindSpeed() + "");
        prop.setProperty("izoLineFont", getIzoLineFont().getFamily() + ","
                + getIzoLineFont().getStyle() + "," + getIzoLineFont().getSize()
                + "," + getIzoLineFontColor().getRGB());

        prop.setProperty("maxIzolineVisible", isMaxIzolineVisible() + "");
        prop.setProperty("areaFont", getAreaFont().getFamily() + ","
                + getAreaFont().getStyle() + "," + getAreaFont().getSize());
        prop.setProperty("calcAreaColor", calcAreaColor.getRGB() + "");

        prop.setProperty("countMaxPoints", getCountMaxPoint() + "");

        getReportPanel().saveProperties(prop);
    }

    /**
     * Goes through the table's setValueAt, so sources with errors stay unchecked and each real
     * change reloads the pollutants.
     */
    private void checkAllSources(boolean check) {
        int count = getSourcesTable().getRowCount();
        for (int row = 0; row < count; row++) {
            getSourcesTable().setValueAt(check, row, 2);
        }
        getSourcesTable().repaint();
    }

    private void exclBkgAllSources(boolean check) {
        int count = getSourcesTable().getRowCount();
        for (int row = 0; row < count; row++) {
            getSourcesTable().setValueAt(check, row, 3);
        }
        getSourcesTable().repaint();
    }

    /**
     * Adds the code only when at least one background post has a concentration for it, and returns
     * whether it did. Without posts nothing is added.
     */
    private boolean selectBackground(Pollutant poll) {
        if (getBackConcPosts() != null) {
            boolean exists = false;
            for (BackConcPost bcp : getBackConcPosts()) {
                if (bcp.getBackConc(poll.getCode()) != null) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                backgrounds.add(poll.getCode());
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Refills the box from the area list, adding a default area when the list is missing or empty,
     * and selects the first item. Callers that want another selection must restore it afterwards.
     */
    private void updateAreaBox() {
        areaBox.removeAllItems();
        Collection<CalcArea> caList = getCalcAreaList();
        if (caList != null) {
            for (CalcArea ca : caList) {
                areaBox.addItem(ca);
            }
        }
        if (areaBox.getItemCount() == 0) {
            areaBox.addItem(new CalcArea());
        }
        areaBox.setSelectedIndex(0);
    }

    private CalcArea getCalcArea() {
        return (CalcArea) getAreaBox().getSelectedItem();
    }

    /**
     * These read-only fields are filled by updateAreaFields.
     */
    private JTextField getX1Field() {
        if (x1Field == null) {
            x1Field = new JTextField();
            x1Field.setEditable(false);
        }
        return x1Field;
    }

    private JTextField getX2Field() {
        if (x2Field == null) {
            x2Field = new JTextField();
            x2Field.setEditable(false);
        }
        return x2Field;
    }

    private JTextField getY1Field() {
        if (y1Field == null) {
            y1Field = new JTextField();
            y1Field.setEditable(false);
        }
        return y1Field;
    }

    private JTextField getY2Field() {
        if (y2Field == null) {
            y2Field = new JTextField();
            y2Field.setEditable(false);
        }
        return y2Field;
    }

    private JTextField getAreaWidthField() {
        if (areaWidthField == null) {
            areaWidthField = new JTextField();
            areaWidthField.setEditable(false);
        }
        return areaWidthField;
    }

    private JTextField getCellSizeField() {
        if (cellSizeField == null) {
            cellSizeField = new JTextField();
            cellSizeField.setEditable(false);
        }
        return cellSizeField;
    }

    /**
     * Maps the selected row of the result table to the current area's result list by position.
     * Returns null when no row is selected or there are no results.
     */
    private ResultPollutant getSelectedPollutant() {
        List<ResultPollutant> pollutants = getResultPollutants(getCalcArea());
        if (pollutants != null) {
        	int row = getResultPollTable().getSelectedRow();
        	if (row >= 0 && row < pollutants.size())
        		return pollutants.get(row);
        }
        return null;
    }

    private JTable getResultPollTable() {
        if (resultPollTable == null) {
            resultPollTable = new JSortedTable
                    (new ResultPollTableModel()) {
                private static final long serialVersionUID = 1L;

                public Component prepareRenderer(TableCellRenderer renderer,
                 int row, int column) {
                    Component result = super.prepareRenderer(renderer, row,
                            column);
                    ResultPollutant poll = ((ResultPollTableModel) getModel())
                            .getList().get(row);
                    String message = poll.getErrorMessage();
                    // результаты с ошибкой выводятся серым
                    if (message == null) {
                        boolean selected = resultPollTable.getSelectedRow() == row;
                        result.setForeground(selected ? resultPollTable.getSelectionForeground() : resultPollTable.getForeground());
                    } else {
                        result.setForeground(Color.gray.brighter());
                    }
                    return result;
                }
            };
            resultPollTable.setColumnToolTips(RESULT_TABLE_HINTS);
            TableColumnModel cm = resultPollTable.getColumnModel();
            // Widths are applied only where the configured value is positive.
            for (int i = 0; i < RESULT_TABLE_WIDTHS.length; i++) {
                if (RESULT_TABLE_WIDTHS[i] > 0) {
                    cm.getColumn(i).setPreferredWidth(RESULT_TABLE_WIDTHS[i]);
                    cm.getColumn(i).setWidth(RESULT_TABLE_WIDTHS[i]);
                }
            }
            // Every selection change shows the selected result's layer through selectPollutant.
            resultPollTable.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {
                        public void valueChanged(ListSelectionEvent e) {
                            selectPollutant(getSelectedPollutant());
                        }
                    });
        }
        return resultPollTable;
    }

    private JTable getPollTable() {
        if (pollTable == null) {
            pollTable = new JSortedTable(new PollTableModel());
            pollTable.setColumnWidths(TABLE_WIDTHS);
            pollTable.setColumnToolTips(TABLE_HINTS);
        }
        return pollTable;
    }

    private JTable getResultSrcTable() {
        if (resultSrcTable == null) {
            resultSrcTable = new JSortedTable(new ResultSrcTableModel());
            ((JSortedTable) resultSrcTable)
                    .setPreferredColumnWidths(RESULT_SRC_TABLE_WIDTHS);
            ((JSortedTable) resultSrcTable)
                    .setColumnToolTips(RESULT_SRC_TABLE_HINTS);
        }
        return resultSrcTable;
    }

    /**
     * A null pollutant yields null.
     */
    private Ond86Layer findLayer(ResultPollutant pollutant, CalcArea ca) {
        if (pollutant == null)
            return null;
        return findLayer(pollutant.getCode(), ca.getNumber());
    }
	
	/**
	 * Найти рассчитанный слой
	 * @param pollCode код загрязняющего вещества
	 * @param caNumber номер расчетной области
	 * @return найденный слой или null
	 */
	Ond86Layer findLayer(int pollCode, int caNumber) {
		// Returns the first registered concentration layer whose pollutant code and area number
		// both match.
		for (Object o : getMapHandler().getAll(Ond86Layer.class)) {
			Ond86Layer layer = (Ond86Layer) o;
			if (layer.getPollutant() != null && layer.getPollutant().getCode() == pollCode &&
					layer.getCalcArea().getNumber() == caNumber) {
				return layer;
			}
		}
		return null;
	}
	
	/**
	 * Получить массив расчитанных концентраций 
	 * @param areaPollutant вещество в расчетной области
	 * @return массив, расчитанных концентраций
	 */
	public CalcCell[][] getCalcCellList(AreaPollutant areaPollutant) {
		// Returns null when the pair has no layer.
		Ond86Layer layer = findLayer(areaPollutant.getPollCode(), 
				areaPollutant.getCalcArea());
		
		if (layer != null) {
			return layer.getConc();
		}
		
		return null;
	}

	

	/**
	 * Удалить слой
	 * @param layer слой
	 */
	private void removeLayer(Ond86Layer layer) {
		// Detaches the status listener and the progress before removing the layer from the
		// handler.
		layer.removeLayerStatusListener(this); 
		layer.setProgress(null); 
		getLayerHandler().removeLayer(layer);
	}
	
	
	/**
	 * Удалить все слои с расчитанными значениями концентраций
	 */
	private void removeOnd86Layers() {
		// Removes every concentration layer through removeLayer.
		for (Layer l : getLayerHandler().getLayers()) {
			if (l instanceof Ond86Layer) {
				removeLayer((Ond86Layer)l);
			}
		}
	}
	
	/**
	 * Скрыть все слои с расчитанными значениями концентраций
	 */
	private void hideOnd86Layers() {
		// Hides visible concentration layers; an error on one layer is printed and does not stop
		// the rest.
		for (Layer l : getLayerHandler().getLayers()) {
			if (l instanceof Ond86Layer) {
				try {
					if (l.isVisible()) {
						l.setVisible(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Показать расчитанный слой
	 * @param pollutant загрязняющее вещество
	 * @return расчитанный слой
	 */
	private Ond86Layer showLayer(ResultPollutant pollutant) {
		Ond86Layer layer = null;
		try {
			// All concentration layers are hidden and the shown pair is cleared first, so after a
			// failure nothing stays shown.
			hideOnd86Layers();
			
			setAreaPollutant(null);
			
			if (pollutant != null) {
				layer = findLayer(pollutant, pollutant.getCalcArea());

				// With the wind section open, the layer is recalculated for the current angle and
				// speed and may come back null.
				if (layer != null && byWind()) {
					layer = recreateLayer(layer);
				}

				if (layer != null) {
					// Only a layer that has graphics is turned on.
					if (layer.getList() != null) {
						try {
							getLayerHandler().turnLayerOn(true, layer);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}
				
				// The shown pair is set even when no layer was found.
				setAreaPollutant(new AreaPollutant(pollutant.getCalcArea().getNumber(), pollutant.getCode()));
				
				List<ResultPollutant> polls = getResultPollutants(pollutant.getCalcArea());
				if (polls != null) {
					// Keeps the selected table row in step with the pollutant shown.
					int i = polls.indexOf(pollutant);
					getResultPollTable().getSelectionModel()
						.setSelectionInterval(i, i);
				}
			}
		} catch (Exception e) {
			showError(e);
		}
		return layer;
	}

	
	/**
	 * Получить объект отчета о прогрессе вычислений
	 * @return объект отчета о прогрессе
	 */
	private CalcProgress getProgress() {
		// Returns the open progress dialog, or null between runs.
		return progressDlg;
	}
	
	/**
	 * Пересчитать слой
	 * @param layer слой
	 * @return пересчитанный слой или null
	 * @throws WeldalinException
	 */
	private Ond86Layer recreateLayer(Ond86Layer layer) 
			throws WeldalinException {
		// Recalculates synchronously on the calling thread with the current wind. If the
		// calculator yields no array, the layer is removed and null returned; otherwise the layer
		// gets the new calculator and fresh graphics and is turned on.
		int wd = 0;
		double ws = 0;
		
		if (byWind()) {
			wd = getByWindPanel().getAngle();
			ws = getByWindPanel().getSpeed();
		}
		
		CalcOND ond86 = createCalcOND(layer.getPollutant().getPollutant(), 
				layer.getPollutant().getCalcArea(), wd, ws);
		calcConc(ond86, getProgress());
		
		if (ond86 == null || ond86.getConcArr() == null) {
			removeLayer(layer);
			layer = null;
		} else {
			layer.setCalcOND(ond86);
			layer.setProgress(getProgress()); 
			OMGraphicList list = layer.init();

			if (list != null) {
				layer.setList(list);
				list.setNeedToRegenerate(true);
				getLayerHandler().turnLayerOn(true, layer);
				layer.doPrepare();
				layer.repaint();
			} 
		}

		return layer;
	}

	/**
	 * Создать слой для расчитанных значений концентраций
	 * @param ond86 расчетчик значений концентраций
	 * @return новый расчитанный слой
	 * @throws WeldalinException
	 */
	private Ond86Layer createLayer(CalcOND ond86) 
			throws WeldalinException {

		// Computes the concentrations and wraps them in a hidden layer holding its graphics.
		// Returns null when the calculator produced no array.
		calcConc(ond86, getProgress());
			
		if (ond86 != null && ond86.getConcArr() != null) {
			Ond86Layer layer = new Ond86Layer(ond86, this);

			layer.addLayerStatusListener(this);

			layer.setProgress(getProgress());

			OMGraphicList list = layer.init();
			
			if (list != null) {
				layer.setVisible(false);
				layer.setList(list);
			}

			if (getProgress() != null) {
				getProgress().finish(ond86.getPollutant().getCode(), "Расчет закончен");
			}

			return layer;
		}
		
		return null;
	}
	
	/**
	 * Загрузить данные слоя
	 * @param struct сохраненные данные слоя
	 * @return новый расчитанный слой
	 * @throws WeldalinException
	 */
	private Ond86Layer loadLayer(StoredOnd86Struct struct) 
			throws WeldalinException {
		
		// Rebuilds a layer from stored data without recalculating. The calculator is reattached to
		// this panel, background posts are attached for background codes, isolines are not
		// recomputed, and the stored graphics are reused. A struct without a calculator or array
		// gives null.
		CalcOND ond86 = struct.getCalcOND86();
		
		if (ond86 != null && ond86.getConcArr() != null) {
			((AbstractCalcOND86) ond86).setCalculator(this);
			
			if (backgrounds != null && backgrounds.contains(ond86.getPollutant().getCode())) {
				ond86.setBackConcPost(getBackConcPosts());
			}
			
			Ond86Layer layer = new Ond86Layer(ond86, this);

			layer.calculateIzoLines(false);
			layer.addLayerStatusListener(this);
			layer.setVisible(false);
			
			if (struct.getOmGraphics() != null) {
				layer.setList(new OMGraphicList(struct.getOmGraphics()));
			} else {
				layer.setList(new OMGraphicList());
			}

			return layer;
		}
		
		return null;
	}
	
	/**
	 * Создать расчетчик значений концентраций
	 * @param pollutant загрязняющее вещество
	 * @param calcArea расчетная область
	 * @param windSpeed скорость ветра
	 * @param windDirect направление ветра
	 * @return расчетчик значений концентраций
	 */
	private CalcOND86 createCalcOnd86(Pollutant pollutant, CalcArea calcArea, float windSpeed, int windDirect) 
			throws WeldalinException {
		// Uses the current inventory list and building list, so createHouses must run first for
		// buildings to be taken into account.
		CalcOND86 ond = new CalcOND86(this, new ResultPollutant(pollutant, calcArea), 
				getInventoryList(), getHouses());

		ond.setWindSpeed(windSpeed);
		ond.setWindDirect(windDirect);

		return ond;
	}

	/**
	 * Создать расчетчик значений концентраций для суммарного вещества 
	 * @param pollutant загрязняющее вещество
	 * @param calcArea расчетная область
	 * @param windSpeed скорость ветра
	 * @param windDirect направление ветра
	 * @return расчетчик значений концентраций
	 */
	private CalcOND86SumGroup createCalcOnd86SumGroup(SumGroup pollutant, CalcArea calcArea, 
			float windSpeed, int windDirect) 
			throws WeldalinException {
		// Creates one child calculator per member pollutant, keyed by code, and then the group
		// calculator over them, all with the same wind.
		HashMap<Integer, CalcOND> childMap = new HashMap<Integer, CalcOND>();
		
		for (Pollutant poll : pollutant.getPollutants()) {
			CalcOND86 ond = new CalcOND86(this, new ResultPollutant(poll, calcArea), 
					getInventoryList(), getHouses());
			ond.setWindSpeed(windSpeed);
			ond.setWindDirect(windDirect);
			childMap.put(poll.getCode(), ond);			
		}
		
		CalcOND86SumGroup ond = new CalcOND86SumGroup(this, new ResultPollutant(pollutant, calcArea), 
				getInventoryList(), childMap, getHouses());
		ond.setWindSpeed(windSpeed);
		ond.setWindDirect(windDirect);
		
		return ond;
	}


	/**
	 * Получить список жилых строений
	 * @return список жилых строений или null
	 */
	private List<House> getHouses() {
		// Returns null when the buildings option is off or there are no buildings.
		return houses;
	}
	
	/**
	 * Создать список жилых строений
	 */
	private void createHouses() {
		// Collects House graphics from the buildings layer when the option is checked. An empty
		// result is stored as null, as is an unchecked option or a missing layer.
		houses = null;
		
		if (withHouses()) {
			HousesLayer l = (HousesLayer) getMapHandler().get(HousesLayer.class);

			if (l != null) {
				houses = new ArrayList<House>();

				for (int i = 0; i < l.getList().getTargets().size(); i++) {
					OMGraphic omg = (OMGraphic) l.getList().getTargets().get(i);

					if (omg instanceof House) {
						houses.add((House)omg);
					}
				}

				if (houses.size() == 0) {
					houses = null;
				}
			} 
		}
		
	}

	/**
	 * Attaches background posts for background codes and calculates only when Cm/PDK reaches E3.
	 * Otherwise the reason is stored as the result's error message; for example, Cm/PDK 0.03 with
	 * E3 0.1 is not calculated. The result is added to the area's results in both cases, and an
	 * exception marks the progress row and is rethrown.
	 */
	private void calcConc(CalcOND ond86, CalcProgress progress) 
			throws WeldalinException {
		if (ond86 == null) {
			return;
		}
		
		ResultPollutant pollutant = ond86.getPollutant();
		
		try {
			if (backgrounds.contains(pollutant.getCode())) {
				ond86.setBackConcPost(getBackConcPosts());
			}
			
			if (ond86.getCmPdk() >= getE3()) {
				ond86.calc(progress);
			} else {
				String message = "Расчет не целесообразен Cm/ПДК=" + 
						Utilities.round(ond86.getCmPdk(), 5) + " < E3=" + getE3();
				ond86.getPollutant().setErrorMessage(message);
				if (progress != null) {
					progress.finish(pollutant.getCode(), message);
				}
			}
			
			addResultPollutant(ond86.getPollutant());
		} catch (WeldalinException e) {
			if (progress != null) {
				progress.finish(pollutant.getCode(), "Ошибка - " + e.getMessage());
			}
			throw e;
		}

	}

    @Override
	public Collection<BackConcPost> getBackConcPosts() {
    	return taskPanel.getBackConcPosts();
	}

	/**
	 * With no posts every background code is dropped. Otherwise a code stays only if some post has
	 * a concentration for it.
	 */
	public void setBackConcPosts(Collection<BackConcPost> backConcPosts) {
		if (backConcPosts == null || backConcPosts.size() == 0) {
			backgrounds.clear();
		} else {
			for (Iterator<Integer> itr = backgrounds.iterator(); itr.hasNext();) {
				boolean exists = false;
				Integer b = itr.next();

				for (BackConcPost bcp : backConcPosts) {
					if (bcp.getBackConc(b) != null) {
						exists = true;
						break;
					}
				}

				if (!exists) {
					itr.remove();
				}
			}
		}
		
		if (pollTable != null)
			pollTable.repaint();

	}

	@Override
	public void updateLayerStatus(LayerStatusEvent evt) {
		// 8359 - код статуса слоя, после которого обновляются поля области
		if (evt.getStatus() == 8359) {
			if (evt.getLayer() instanceof Ond86Layer) {
				Ond86Layer layer = (Ond86Layer) evt.getLayer();
				ResultPollutant pollutant = getSelectedPollutant();
				
				// Only the layer of the selected result in the current area updates the area
				// fields.
				if (pollutant != null && 
						layer.getPollutant().getCode() == pollutant
						.getCode() && 
						layer.getCalcArea().getNumber() == getCalcArea()
								.getNumber()) {
					
					updateFields(layer);
				}
			} 
		}
	}

	
	private void updateFields(Ond86Layer layer) {
		if (layer != null) {
			CalcArea r = layer.getCalcArea();
	
			updateAreaFields(r);
		}
	}
	
	
	/**
	 * Coordinates and width are shown truncated to integers; null clears every field.
	 */
	private void updateAreaFields(CalcArea r) {
		if (r != null) {
			getX1Field().setText("" + (int) r.getP1().getX());
			getY1Field().setText("" + (int) r.getP1().getY());
			getX2Field().setText("" + (int) r.getP2().getX());
			getY2Field().setText("" + (int) r.getP2().getY());

			getAreaWidthField().setText("" + (int) r.getWidth());

			getCellSizeField().setText("" + r.getCellSize());
			
			getAutoCalcAreaBox().setSelected(r.isAuto());
		} else {
			getX1Field().setText("");
			getY1Field().setText("");
			getX2Field().setText("");
			getY2Field().setText("");
			
			getAreaWidthField().setText("");
			getCellSizeField().setText("");
			
			getAutoCalcAreaBox().setSelected(false);
			
		}
		
	}

	public Collection<Integer> getSelected() {
		return selected;
	}

	/**
	 * Replaces the collection itself. The pollutant table and the calculation paths read it
	 * directly.
	 */
	public void setSelected(Collection<Integer> selected) {
		this.selected = selected;
	}

	public Collection<Integer> getBackgrounds() {
		return backgrounds;
	}

	public void setBackgrounds(Collection<Integer> backgrounds) {
		this.backgrounds = backgrounds;
	}


	/**
	 * Таблица загрязяющих веществ
	 *
	 */
	private class PollTableModel extends AbstractSortedModel<Pollutant> {
		/**
		 * Pollutant table over getPollutants. Its checkboxes for calculation and background write
		 * straight into selected and backgrounds.
		 */
		private static final long serialVersionUID = 1L;

		private static final int COLUMN_SELECT = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_PDK = 2;
		private static final int COLUMN_BACKGROUND = 3;
		private static final int COLUMN_COUNT = 4;
		
		public List<Pollutant> getList() {
			return getPollutants();
		}
		
		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Pollutant poll = getList().get(rowIndex);

			switch (columnIndex) {
			case COLUMN_SELECT: 
				return selected.contains(poll.getCode()); 
			case COLUMN_NAME: 
				// Shows the code right-aligned in four characters before the name, so code 12 gets
				// two leading spaces.
				return String.format("%4d %s", poll.getCode(), poll.getName());
			case COLUMN_PDK: 
				double pdk = poll.getMaxPermConc();
				// A non-positive PDK shows as an empty cell.
				return (pdk > 0) ? pdk : null;
			case COLUMN_BACKGROUND:
				return backgrounds.contains(poll.getCode());
			}
			
			return null;
		}
		
		protected JTable getTable() {
			return pollTable;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_PDK:
				return Double.class;
			case COLUMN_BACKGROUND:
				return Boolean.class;
			case COLUMN_SELECT:
				return Boolean.class;
			}
			
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == COLUMN_SELECT || columnIndex == COLUMN_BACKGROUND;
		}

		
		@Override 
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			Pollutant poll = getList().get(rowIndex);
			
			switch (columnIndex) {
			case COLUMN_SELECT: 
				boolean contains = selected.contains(poll.getCode());
				if ((Boolean) value) { 
					if (!contains) {
						selected.add(poll.getCode()); 
					}
				} else {
					selected.remove(poll.getCode());
				}
				
				break;
			// Ticking background for a code that no post covers shows a message and leaves the box
			// unticked.
			case COLUMN_BACKGROUND: {
				boolean ind = backgrounds.contains(poll.getCode());
				if ((Boolean) value) { 
					if (!ind) {
						if (!selectBackground(poll)) {
							JOptionPane.showMessageDialog(Ond86MapPanel.this, 
									"Не определены фоновые концентрации для данного вещества");
							break;
						}
						backgrounds.add(poll.getCode());
					}
				} else {
					if (ind) {
						backgrounds.remove(poll.getCode());
					}
				}
				break;
			}
				
			default: break;
			}

			// Every edit, even one that changes nothing, marks the task dirty.
			setDirty();
		}
	}

	/**
	 * Таблица рассчитываемых веществ
	 *
	 */
	private class ResultPollTableModel extends AbstractSortedModel<ResultPollutant> {
		/**
		 * Rows are the results of the area selected in the area box, so changing the area changes
		 * the rows.
		 */
		private static final long serialVersionUID = 1L;

		private final int COLUMN_NAME = 0;
		private final int COLUMN_PDK = 1;
		private final int COLUMN_COUNT = 2;
		
		public List<ResultPollutant> getList() {
			return getResultPollutants(getCalcArea());
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ResultPollutant poll = getList().get(rowIndex);
			
			switch (columnIndex) {
			case COLUMN_NAME: 
				return String.format("%4d %s", poll.getCode(), poll.getName());
			case COLUMN_PDK: 
				double pdk = poll.getMaxPermConc();
				return (pdk > 0) ? pdk : null;
			}
			
			return null;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_PDK:
				return Double.class;
			}
			
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			return RESULT_COLUMN_TITLES[column];
		}
	}

	/**
	 * Таблица источников для выбранного загрязняющего вещества
	 */
	private class ResultSrcTableModel extends AbstractSortedModel<PointSource> {
		/**
		 * Rows are the sources of the shown layer. Values are rounded: Cm/PDK to three decimals,
		 * Xm and Um to one.
		 */
		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_CM = 1;
		private static final int COLUMN_XM = 2;
		private static final int COLUMN_UM = 3;
		private static final int COLUMN_COUNT = 4;

		public List<PointSource> getList() {
			return getResultSources();
		}
		
		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<PointSource> list = getList();
			
			if (list != null) {
				PointSource source = list.get(rowIndex);

				switch (columnIndex) {
				case COLUMN_NAME:
					return String.format("%3d %s", source.getNumber(),
							(source.getName() != null) ? source.getName() : "");
				case COLUMN_CM:
					double cm = source.getCmPdk();
					return Utilities.round(cm, 3);
				case COLUMN_XM: {
					double xm = source.getXm();
					return Utilities.round(xm, 1);
				}
				case COLUMN_UM: {
					double um = source.getUm();
					return Utilities.round(um, 1);
				}
				}
			}
			
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_CM:
			case COLUMN_XM:
			case COLUMN_UM:
				return Double.class;
			}
			
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			return RESULT_SRC_COLUMN_TITLES[column];
		}

	}

	
	/**
	 * A font change from the area panel goes to every layer and revalidates the map. Every event
	 * marks the panel dirty.
	 */
	@Override
	public void graphicChange(AiGraphicEvent e) {
		if (e.getSource() instanceof EmissionSourceLayer) {
			getSourcesTable().revalidate();
		} else if (e.getSource() instanceof CalcAreaPanel) {
			if (e.getObject() instanceof Font) {
				setLayersFont((Font) e.getObject());
				getMapBean().revalidate();
			}
		}
		
		fireDirtyChanged();
	}
	
	private void setLayersFont(Font f) {
		if (getLayerHandler() != null) {
			for (Layer l : getLayerHandler().getLayers()) {
				l.setFont(f);
			}
		}
	}

	@Override
	public void graphicRemoved(AiGraphicEvent e) {
		if (e.getSource() instanceof EmissionSourceLayer) {
			getSourcesTable().revalidate();
		}
	
		fireDirtyChanged();
	}

	/**
	 * Reacts only while the sources layer is chosen: the selected object is looked up in the row
	 * cache and its row is selected, keeping the current column.
	 */
	@Override
	public void graphicSelected(AiGraphicEvent e) {
		if (layersBox.getSelectedIndex() == 0) {
			if (e.getSource() instanceof EmissionSourceLayer) {
				int i = getSources().indexOf(e.getObject());
				if (i >= 0) {
					getSourcesTable().changeSelection(i, getSourcesTable()
							.getSelectedColumn(), false, false);
				}
			}
		}
	}

	/**
	 * Adds each loadable stored layer at the top of the layer list. Failures are printed and
	 * skipped.
	 */
	public void setOnd86Layers(List<StoredOnd86Struct> ond86Layers) {
		for (StoredOnd86Struct ss : ond86Layers) {
			try {
				Ond86Layer layer = loadLayer(ss);
				if (layer != null && layer.getList() != null) {
					getMapHandler().add(layer);
					getLayerHandler().moveLayer(layer, 0);
				}
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
	}


	private void loadOnd86Layers() throws DaoException {
		// A missing control point map is replaced by an empty one.
		pointsMap = (Map<AreaPollutant, List<ControlPoint>>)getMapController().getLayer(getCalcVariant().getId(), "control_points");
		if (pointsMap == null) {
			pointsMap = new HashMap<AreaPollutant, List<ControlPoint>>();
		}

		List<StoredOnd86Struct> ond86Layers = 
			(List<StoredOnd86Struct>)getMapController().getLayer(getCalcVariant().getId(), "OND86");
		
		// Results are added from every struct, including those without a layer, so failed results
		// reappear in the table.
		if (ond86Layers != null) {
			setOnd86Layers(ond86Layers);
			for (StoredOnd86Struct ss : ond86Layers) {
				addResultPollutant(ss.getPollutant());
			}
		}
		
		// The report is stored as a byte array.
		byte[] report = (byte[])getMapController().getLayer(getCalcVariant().getId(), "report");
		if (report != null) {
			getReportPanel().setReport(report);
		}
	}
	
	
	/**
	 * Fits the map to the layer, selects the pollutant, renders the image and restores the
	 * previous scale. Returns null when the pollutant has no layer.
	 */
	public Image getMapImage(ResultPollutant pollutant, int imageWidth, int imageHeight) {
		MapBean mb = getMapBean();

		float oldScale = mb.getScale();

		Ond86Layer layer = findLayer(pollutant, pollutant.getCalcArea());
		if (layer != null) {

			setDataBounds(layer.getDataBounds());
			
			selectPollutant(pollutant, false);
			
			BufferedImage image = getImageFromMapBean(mb, imageWidth, imageHeight, true, layer);
			
			mb.setScale(oldScale);
			
			return image;
		}

		return null;
	}

	
	/**
	 * A layer that was never displayed first gets the map's projection and regenerated graphics.
	 * The scale is restored even if creating the printer fails.
	 */
	public MapPrinter createMapPrinter(ResultPollutant pollutant, int imageWidth, int imageHeight) {
		MapBean mb = getMapBean();

		float oldScale = mb.getScale();

		Ond86Layer layer = findLayer(pollutant, pollutant.getCalcArea());
		if (layer != null) {
			if (layer.getProjection() == null) {
				layer.setProjection(mb.getProjection());
				layer.getList().regenerate(layer.getProjection());
			}

			setDataBounds(layer.getDataBounds());
			
			try {
				selectPollutant(pollutant, false);
				return new MapPrinter(mb, imageWidth, imageHeight);
				
			} finally {
				mb.setScale(oldScale);
			}
		}
		
		return null;
	}


	public BufferedImage getImageFromMapBean(MapBean map, int width, int height, boolean scaleImage, Ond86Layer layer) {
		Proj proj = (Proj)map.getProjection();

		// Scaling is decided before -1 sizes are replaced, so a -1 argument always takes the
		// layer-by-layer path, with a scale factor of 1.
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

			// The scale grows by the square root of the area ratio, so the image covers about the
			// same ground. For example, an 800x600 map rendered at 400x300 gives sqrt(4) = 2.
			if(scaleImage) {
				double area1 = (double)proj.getHeight() * proj.getWidth();
				double area2 = (double)height * width;
				scaleMod = Math.sqrt(area1/area2);
			}

			Proj tp = (Proj)proj.makeClone();

			tp.setHeight(height);
			tp.setWidth(width);
			tp.setScale(map.getScale() * (float)scaleMod);
			tp.setCenter(cp);

			tp.drawBackground((Graphics2D)graphics, map.getBckgrnd());

			Layer[] layers = getLayerHandler().getLayers();

			if(layers != null) {
				// Paints from the last index to the first, so index 0, where new concentration
				// layers are moved, ends up on top. Among concentration layers only the requested
				// one is drawn; other layers are drawn only when visible.
				for (int i = layers.length - 1; i >= 0; i--) {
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
				
				// The map image is square, with PrintBounds.WIDTH on each side.
				int imageWidth = PrintBounds.WIDTH;
				
				for (Object key : vars.keySet()) {
					tbook.setVarValue(key, vars.get(key));
				}
				
				// Without a print bounds layer, the upper-left corner of the map view is used.
				int x=0, y=0;
				PrintBoundsLayer layer = (PrintBoundsLayer)getMapHandler().get(PrintBoundsLayer.class);
				if (layer != null) {
					Point p = layer.getUpperLeft();
					x = p.x;
					y = p.y;
				}
				Point2D ul = getMapBean().getProjection().inverse(x,y);
				
				MapPrinter mp = new MapPrinter(getMapBean(), ul, imageWidth, imageWidth);
				MapReportRenderer renderer = new MapReportRenderer();
				renderer.setBackground(Color.white);
				renderer.setSize(imageWidth, imageWidth);
				
				// The map is drawn into an SVG document and stored as the _MAP variable. A
				// serialization error is shown, and the report still opens without the map.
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
				
				// The scale is passed truncated to an integer, and the selected result becomes the
				// pollutant data set.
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
	
	
	/**
	 * Collects one fill colour per isoline concentration from the visible concentration layers,
	 * ordered ascending, with the first colour seen kept. Returns null when none is found. The
	 * image is 28 pixels per swatch plus 51 wide and 32 high, so three swatches give 135x32; each
	 * label is centred on its swatch's left edge.
	 */
	public Image createLegend() {
		BufferedImage image = null;
		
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
		
		if (l.size() > 0) {
			int w = 28;
			int h = 12;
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
				
				g.drawString(label, x - (int)(rc.getWidth() / 2D), (int)(h + rc.getHeight() - 2D));
				
				x = x + w;
			}
		}
		
		return image;
	}

	
	/**
	 * Tears down listeners, layer lists, both map beans and the map handler. A failure in any step
	 * is printed or ignored so that the remaining steps still run, and the superclass dispose
	 * comes last.
	 */
	@Override
	public void dispose() {
		
		sources = null;
		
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
	 * Shows the pollutant's layer, then updates the message label and the result sources table.
	 * With background set to true this runs on a new thread; otherwise it runs on the caller's
	 * thread.
	 */
	private synchronized void selectPollutant(final ResultPollutant pollutant, boolean background) {
		final Runnable run = new Runnable() {
			@Override
			public void run() {
				Ond86Layer ondLayer = showLayer(pollutant);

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
		if (e.getDirty()) {
			setDirty();
		}
	}

	
	/**
	 * Sanitary and industrial zones are stored per inventory code and need a current inventory.
	 * Everything else is stored per calculation variant. Errors are shown and yield null.
	 */
	public Object getLayer(String name) {
		try {
			if (name.equals("SZZ") || name.equals("PZONE")) {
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

	
	/**
	 * Uses the same storage keys as getLayer. A zone write needs a current inventory.
	 */
	@Override
	public void setLayer(String name, Object data) {
		try {
			if (name.equals("SZZ") || name.equals("PZONE")) {
				getMapController().setLayer(getInventory().getNuCode(), name, data);
			} else {
				getMapController().setLayer(getCalcVariant().getId(), name, data);
			}
		} catch (DaoException e) {
			showError(e);
		}
	}

	
	/**
	 * These getters and setters delegate to the task panel, which holds the task parameters and
	 * meteorological settings that the calculators reach through this panel.
	 */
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

	
	/**
	 * Year Y with period 3 gives "Y г. 3 квартал"; a year of 0 or less gives "Проектный год".
	 * Winter or summer appends Зима or Лето.
	 */
	@Override
	public String getCalcPeriod() {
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


	/**
	 * Returns the source from the first inventory with a matching code that has a source of that
	 * number.
	 */
	@Override
	public EmissionSource getSource(String nuCode, int number) {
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
	 * Quota working data for one individual pollutant: its result, the summation groups containing
	 * it, and for each control point the highest first-pass conc/PDK together with the code that
	 * produced it. It also holds the second-pass point of that code for each control point.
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
		 * The quota needs calculating when the pollutant's own G, or any linked group's Gs,
		 * reaches 0.05.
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
		
		/**
		 * Keeps the highest conc/PDK per point number and the code that produced it. The starting
		 * value of -1 makes the first value always count, even 0.
		 */
		public void addPoint(ControlPoint p, int pollCode) {
			Float f = pointConc.get(p.getNumber());
			if (f == null) {
				f = -1F;
			}
			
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
		 * Returns 0 for a point that was never recorded.
		 */
		public float getGokr(int number) {
			Float f = pointConc.get(number);
			return f != null ? f : 0F;
		}
		
		/**
		 * Each point with a second-pass total gets a quota.
		 */
		public void calcQuot() {
			quotMap = new TreeMap<Integer, Float>();
			
			for (Integer number : pointSumConc.keySet()) {
				ControlPoint sumP = pointSumConc.get(number);
				
				if (isNeedCalc()) {
					float gokr = getGokr(number);
					// Example: PDK 0.5, gokr 0.3 and total 0.6 give 0.5 × (1 − 0.3/0.6) = 0.25.
					// When gokr or the total is below 0.05, or no calculation is needed, the quota
					// is PDK minus 0.05.
					if (gokr >= 0.05F && sumP != null && sumP.getConcPdk() >= 0.05F) {
						float q = Utilities.round(sumP.getPdk() * (1F - gokr / sumP.getConcPdk()), 2);
						quotMap.put(number, q);
					} else {
						quotMap.put(number, Utilities.round(sumP.getPdk() - 0.05F, 2));
					}
				} else {
					quotMap.put(number, Utilities.round(sumP.getPdk() - 0.05F, 2));
				}
			}
		}
		
		/**
		 * A point without a quota reports 0.95, and any quota below 0.05 is raised to 0.05.
		 */
		public float getQuota(int number) {
			Float f = quotMap.get(number);
			return f == null ? 0.95F : (f < 0.05F ? 0.05F : f);
		}
	}
}
