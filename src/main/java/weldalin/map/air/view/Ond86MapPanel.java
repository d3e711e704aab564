package weldalin.map.air.view;
import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.ControlPoint;
import weldalin.air.ond86.InventorySource;
import weldalin.air.ond86.OND86Calculator;
import weldalin.air.ond86.ResultPollutant;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskView;
import weldalin.common.air.Pollutant;
import weldalin.common.air.SumGroup;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.meteochar.MeteoCharController;
import weldalin.map.AiMapPanel;
import weldalin.map.House;
import weldalin.map.MapController;
import weldalin.map.air.PropertyHandler;
import weldalin.map.gui.ToolPanel;
import weldalin.map.layer.IzoLine;
import weldalin.map.layer.sources.EmissionSourceLayer;
import weldalin.map.view.AiGraphicListener;
import weldalin.map.view.ByWindPanel;
import weldalin.map.view.ErrDialog;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.swing.section.Section;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.event.LayerStatusListener;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ond86MapPanel extends AiMapPanel implements LayerStatusListener,
		AiGraphicListener, OND86Calculator{

	private static final long serialVersionUID = 1L;
	
	protected static final Logger log = LoggerFactory
			.getLogger(Ond86MapPanel.class);

	//Вид расчета ,единственный, все источники,по квоте выброса
	public static final int SINGLE_CALC = 0;
	public static final int TOTAL_CALC = 1;
	public static final int QUOTA_CALC = 2;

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

	private JTabbedPane tabPane;

	private JPanel editPanel;

	private JPanel calcPanel;
	
	private JComboBox layersBox;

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

	private Collection<Integer> selected;

	private Collection<Integer> backgrounds;

	private JButton calcButton;
	
	private ProgressDlg progressDlg;
	
	private JTableExt sourcesTable;
	
	private TableModel sourcesModel;
	
	private JPanel pollutantsPanel;
	
	private JTableExt resultPollTable;
	
	private List<Pollutant> pollutants;

	private JPanel resultSrcpanel;
	
	private JLabel resultMessageLabel;
	
	private ErrDialog errDialog;

	private JCheckBox withHousesBox;

	private boolean isnew;

	private JPanel resultPanel;

	private JTable resultSrcTable;

	private JCheckBox hideSrcBox;
	
	private Section byWindSection;

	private ByWindPanel byWindPanel;

	private List<InventorySource> sources;

	private Font areaFont = new Font("Tahoma", Font.PLAIN, 11);

	private Color calcAreaColor = new Color(100, 100, 100, 70);

	private MapController mapController;

	private List<CalcArea> calcAreaList;

	private Map<CalcArea, List<ResultPollutant>> resultPollutants;

	private Map<AreaPollutant, List<ControlPoint>> pointsMap = Collections
			.synchronizedMap(new HashMap<AreaPollutant, List<ControlPoint>>());

	private int countMaxPoint = 3;

	private Map<AreaPollutant, List<ControlPoint>> maxPoints = new HashMap<AreaPollutant, List<ControlPoint>>();

	private List<ControlPoint> controlPoints;

	private Map<AreaPollutant, List<ControlPoint>> calcPoints;

	private AreaPollutant areaPollutant;

	// изолинии
	private Map<Float, IzoLine> izoLines;

	private Font izoLineFont = new Font("Tahoma", Font.PLAIN, 11);

	private Color izoLineFontColor = new Color(0, 0, 0, 200);

	private boolean maxIzolineVisible;

	private int windAngle;

	private float windSpeed;

	private boolean byWind;

	private int calcType;

	private IInventoryPanel inventoryPanel;

	private PollutantsController pollutantController;

	private MeteoCharController meteoController;

	private HashMap<EmissionSource, String> errorSourceMap;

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

	private List<RunOnd> threadList;

	private AirMapTaskPanel taskPanel;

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
	
		inventoryPanel.addPropertyChangeListener("invList", this);
		inventoryPanel.addPropertyChangeListener("inventory", this);
		setPropertyHandler(new PropertyHandler(this, properties));
		create();
	
		// The "new" property is read after create() and before the selection lists exist; a
		// missing property parses as false.
		isnew = Boolean.parseBoolean(propertyHandler.getProperties().getProperty("new"));
	
		// These lists must exist before loadProperties(), which calls setSelected and
		// setBackgrounds.
		selected = new ArrayList<Integer>();
		backgrounds = new ArrayList<Integer>();
	    this.mapController = mapController;
	    resultPollutants = new HashMap<CalcArea,List<ResultPollutant>>();
	
		// loadProperties() may call getPollutants(), which needs the inventory listeners and the
		// property handler set above.
		loadProperties(propertyHandler.getProperties());
		
		// The panel is built after loadProperties() so that the widgets can start from the
		// restored selection, font and wind settings.
		createOnd86Panel();
		
		EmissionSourceLayer o = (EmissionSourceLayer) getMapHandler().get(EmissionSourceLayer.class);
		if(o != null){
			o.addAiGraphicListener(this);
		}
		ToolPanel tool = (ToolPanel) getMapHandler().get(ToolPanel.class);
		if(tool != null){
			tool.add(getPrintBoundsButton());
			tool.add(getPrintMapAction());
		}
		setLayersFont(getAreaFont());
		
		// A database failure while loading layers is only printed; the panel is still constructed
		// without those layers.
		try {
			loadOnd86Layers();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		
	}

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
	
	public List<Pollutant> loadPollutantList() throws WeldalinException{
		// With no inventory list an empty, modifiable list is returned rather than null.
		if(getInventoryList() == null) return new ArrayList<Pollutant>();
		return loadPollutantList(getInventoryList());
	}

	public MeteoCharController getMeteoController() throws ServiceLocatorException {
		// The controller is looked up once on first use and cached; a failed lookup throws and
		// leaves the field null, so the next call retries.
		if(meteoController == null){
			meteoController = (MeteoCharController) ServiceLocatorFactory.getLocator().getService(MeteoCharController.class.getName()); 
		}		
		return meteoController;
	}
    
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
		List<Pollutant> pollutants = new ArrayList<Pollutant>();
		// TreeMap keeps the pollutants ordered by code, which fixes the order of the table rows.
		Map<Integer, Pollutant> map = new TreeMap<Integer, Pollutant>();
		try {
			// The loop reads getInventoryList(), not the inventoryList argument, so the argument
			// only matters to callers through the null check in loadPollutantList().
			for (Inventory inv : getInventoryList()) {
				for (EmissionSource source : inv.getSources()) {
					// Sources marked CalcKind.NONE are left out of the calculation, so their
					// pollutants never reach the list.
					if(source.getCalcKind() == EmissionSource.CalcKind.NONE) continue;
					for (PollutantES poll : source.getPollutants()) {
						// A code enters the map on its first positive emission only; later sources
						// with the same code skip the controller lookup, and a code whose
						// emissions are all zero is never added.
						if(poll.getEmissionS() > 0 && !map.containsKey(poll.getCode())){
							Pollutant pollutant = getPollutantController().getPollutant(poll.getCode());
							map.put(poll.getCode(), pollutant);
						}
					}					
				}
			}
			
			for (Pollutant pollutant : map.values()) {
				// The controller may return null for an unknown code; such entries stay in the map
				// as keys but are dropped here, as are pollutants with a zero or negative limit.
				if(pollutant != null){
					double pdk = pollutant.getMaxPermConc();
					if (pdk > 0) {
						pollutants.add(pollutant);
					}
				}
			}
			
			// Summation groups are requested only for the codes that passed the limit filter, and
			// are appended after the single pollutants, so groups always come last in the returned
			// list.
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
		
	public MapHandler getMapHandler() {
		if (mapHandler == null) {
			// The map handler is created lazily because setPropertyHandler(), called from the
			// constructor, casts it to the air MapHandler.
			mapHandler = new weldalin.map.air.MapHandler();
		}
		return mapHandler;
	}

	@Override
	public void setPropertyHandler(
			com.bbn.openmap.PropertyHandler propertyHandler) {
		super.setPropertyHandler(propertyHandler);
		// The cast assumes both handlers are the air-specific types; getMapHandler() guarantees
		// this only when the field was still null.
		if (propertyHandler != null) {
			((weldalin.map.air.MapHandler) mapHandler)
					.setMapWorker(((PropertyHandler) propertyHandler)
							.getMapWorker());
		}
	}

	public MapController getMapController() {
		return mapController;
	}

	@Override
	public void showError(Throwable e){
		getTaskView().getTaskShell().showError(e);
	}
	
	@Override
	public Properties getProperties(Properties getList) {
		Properties prop = super.getProperties(getList);	
		Collection<Integer> pollutants = getSelected();
		// Codes are saved as a comma-separated list, e.g. 301, 330 and 337 become "301,330,337";
		// an empty selection writes no property, so loading selects every pollutant again.
		if (pollutants != null && pollutants.size() > 0) {
			String s = "";
			for (Integer code : pollutants) {
				if (s.length() > 0)
					s += ",";
				s += code;
			}
			prop.setProperty(SELECTED_POLLS_PROPERTY, s);
		}
		
		// Only a checked box is written; an unchecked one leaves the key absent rather than
		// "false". Both checkboxes must already exist when this runs.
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
		// This value comes from the handler's own properties, not the prop argument; a non-numeric
		// value throws NumberFormatException.
		String s = getPropertyHandler().getProperties().getProperty("countMaxPoints");
		if (s != null && s.length() > 0) {
		    setCountMaxPoint(Integer.parseInt(s));
		}
	
		if (prop.getProperty("byWind") != null) {
			byWind = Boolean.parseBoolean(prop.getProperty("byWind"));
		}
		// Wind angle and speed are read only when by-wind mode is on; otherwise the fields keep
		// their earlier values.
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
		s = prop.getProperty(SELECTED_POLLS_PROPERTY);
		// With no saved selection every loaded pollutant, including summation groups, is selected;
		// this fails with NullPointerException if getPollutants() returned null.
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
	
		String sf = prop.getProperty("areaFont");
		if (sf != null && sf.length() > 0) {
			StringTokenizer st = new StringTokenizer(sf, ",");
			ArrayList<String> stList = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				stList.add(st.nextToken());
			}
			// The font is given as "name,style,size", e.g. "Tahoma,0,11"; fewer than three tokens
			// throw IndexOutOfBoundsException.
			areaFont = new Font(stList.get(0), Integer.parseInt(stList.get(1)),
					Integer.parseInt(stList.get(2)));
		}

		if (prop.getProperty("calcAreaColor") != null) {
			// Color.decode accepts decimal, hex "0x"/"#" or octal strings; the decoded color is
			// opaque, so the default color's alpha of 70 is lost.
			calcAreaColor = Color.decode(prop.getProperty("calcAreaColor"));
		}

		s = prop.getProperty("izoLineFont");
		if (s != null && s.length() > 0) {
			StringTokenizer st = new StringTokenizer(s, ",");
			ArrayList<String> stList = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				stList.add(st.nextToken());
			}
			// The label font needs a fourth token for the color, as in "Tahoma,0,11,#000000";
			// without it the fourth get() throws.
			izoLineFont = new Font(stList.get(0), Integer.parseInt(stList.get(1)),
					Integer.parseInt(stList.get(2)));
			izoLineFontColor = Color.decode(stList.get(3));
		}

		// A missing property parses as false, which hides the maximum isoline.
		maxIzolineVisible = Boolean.parseBoolean(prop.getProperty("maxIzolineVisible"));

		setBackConcPosts(getBackConcPosts());
	}

}
