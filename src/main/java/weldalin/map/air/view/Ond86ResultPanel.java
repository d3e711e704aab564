/*
 * Shows the stored calculation results of the map panel and builds a printable report from them.
 * The left side lists calculation areas and, for the selected area, its result pollutants, each
 * with a check box that includes it in the report. The checked items live in selectAreaList and
 * selectPollMap, which update() resets. Selecting a pollutant fills the right-hand tabs with
 * grid-cell concentrations, maximum points and control points, or shows that pollutant's error
 * message instead. printReport() fills a report template with data sets built from the checked
 * items and the section check boxes. It puts the resulting report in one extra tab after the fixed
 * tabs, and getReport/setReport move that tab's report to and from "jrpt" bytes.
 */
package weldalin.map.air.view;

import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.CalcCell;
import weldalin.air.ond86.ControlPoint;
import weldalin.air.ond86.LineSource;
import weldalin.air.ond86.PointSource;
import weldalin.air.ond86.ResultPollutant;
import weldalin.air.ond86.SourceConc;
import weldalin.air.ond86.WindSettings;
import weldalin.common.EcoResources;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.PointKind;
import weldalin.ecosafe.meteochar.BackConc;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.view.ReportPane;
import weldalin.map.layer.printbounds.PrintBounds;
import weldalin.map.view.MapPrinter;
import weldalin.map.view.MapReportRenderer;

import and.properties.XMLProperties;
import and.swing.AbstractSortedModel;
import and.swing.ColumnGroup;
import and.swing.GroupableTableHeader;
import and.swing.JSortedTable;
import and.util.SortedList;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import jdbreport.design.model.TemplateBook;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.SaveReportException;
import jdbreport.model.svg.SVGImage;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Serves as the ActionListener for the select-all, unselect-all and close-report buttons, and as
 * the ChangeListener for the worst-sources spinner.
 */
public class Ond86ResultPanel extends JPanel implements ActionListener,
		ChangeListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * One report row for a control or maximum point: one source's contribution to that point for
	 * one pollutant. createControlPointsDS creates one instance per source listed for a point.
	 */
	public static class MaxPoint implements Serializable, Comparable<MaxPoint> {
		private static final long serialVersionUID = 1L;
		private ControlPoint point;
		private SourceConc source;
		private ResultPollutant pollutant;
		
		public MaxPoint(ResultPollutant pollutant, ControlPoint point, SourceConc source) {
			this.point = point;
			this.source = source;
			this.pollutant = pollutant;
		}

		public ControlPoint getPoint() {
			return point;
		}
		
		public SourceConc getSource() {
			return source;
		}
		
		/**
		 * The source's share of the point's total, in percent, rounded to one decimal. For
		 * example, a source Cpdk of 0.05 at a point whose concentration is 0.2 gives 0.05*100/0.2
		 * = 25.0.
		 */
		public float getPercent() {
			return Utilities.round(source.getCpdk() * 100 / point.getConcPdk(), 1);
		}
		
		public ResultPollutant getPollutant() {
			return pollutant;
		}
		
		/**
		 * Orders rows by pollutant code, then by point, then by source. The result is zero only
		 * when all three compare equal. This is the ordering the SortedList in
		 * createControlPointsDS relies on.
		 */
		public int compareTo(MaxPoint o) {
			int result = pollutant.getCode() - o.pollutant.getCode();
			if (result == 0) {
				result = point.compareTo(o.point);
				if (result == 0) {
					result = source.compareTo(o.source);
				}
			}
			return result;
		}
	}
	
	/**
	 * One report row for a source: the calculated source (PointSource) paired with its inventory
	 * record (EmissionSource) for one pollutant. byPoll chooses whether rows group by pollutant or
	 * by source.
	 */
	public class SourcePoll implements Serializable, Comparable<SourcePoll> {
		private static final long serialVersionUID = 1L;
		private PointSource pointSource;
		private EmissionSource source;
		private ResultPollutant pollutant;
		private boolean byPoll;
		
		/**
		 * With byPoll false, rows group by area, workshop and source number first, and pollutant
		 * code breaks ties.
		 */
		public SourcePoll(PointSource psource, EmissionSource source, ResultPollutant pollutant) {
			this(psource, source, pollutant, false);
		}

		public SourcePoll(PointSource psource, EmissionSource source, ResultPollutant pollutant, boolean byPoll) {
			pointSource = psource;
			this.source = source;
			this.pollutant = pollutant;
			this.byPoll = byPoll;
		}

		public PointSource getSource() {
			return pointSource;
		}
		
		public ResultPollutant getPollutant() {
			return pollutant;
		}
		
		public int getPollCode() {
			return pollutant.getCode();
		}
		
		/**
		 * Report getters round for display: Cm to 3 decimals, Um and Xm to 1, amount to 2.
		 */
		public float getCm() {
			return Utilities.round(pointSource.getCm(), 3);
		}
		
		public float getUm() {
			return Utilities.round(pointSource.getUm(), 1);
		}
		
		public float getXm() {
			return Utilities.round(pointSource.getXm(), 1);
		}
		
		public String getCalcKind() {
			return pointSource.getCalcKind().getLabel();
		}
		
		public double getAmount() {
			return Utilities.round(pointSource.getAmount(), 2);
		}
		
		/**
		 * Area width and area number come from the inventory record, not from the calculated
		 * source.
		 */
		public float getAreaWidth() {
			return source.getAreaWidth();
		}
		
		public int getArea() {
			return source.getArea();
		}
		
		/**
		 * getSource() returns the calculated PointSource, so emission, sedimentation factor and
		 * kind come from the calculation result.
		 */
		public double getEmission() {
			return getSource().getEmissionS();
		}
		
		public float getF() {
			return getSource().getSedFactor();
		}
		
		/**
		 * Empty string when the inventory record has no workshop, so the report cell stays blank
		 * instead of failing.
		 */
		public String getWorkshop() {
			return source.getWorkshop() != null ? source.getWorkshop().getNumber() : "";
		}
		
		/**
		 * The report gets the kind as its enum ordinal, so the number depends on the declaration
		 * order of the kind enum.
		 */
		public int getType() {
			return getSource().getKind().ordinal();
		}
		
		public String getX() {
			// Line sources print both end points, one per line; other sources print a single
			// point.
			if (!(pointSource instanceof LineSource)) {
				return ""+Utilities.round(pointSource.getP().getX(), 1);
			}
			return Utilities.round(pointSource.getP().getX(), 1)+"\n"+
					Utilities.round(((LineSource)pointSource).getP2().getX(), 1);
		}
		
		/**
		 * Same layout as getX. A line source yields two values joined by a newline, for example
		 * "12.3\n45.6", and any other source yields one rounded value.
		 */
		public String getY() {
			if (!(pointSource instanceof LineSource)) {
				return ""+Utilities.round(pointSource.getP().getY(), 1);
			}
			return Utilities.round(pointSource.getP().getY(), 1)+"\n"+
					Utilities.round(((LineSource)pointSource).getP2().getY(), 1);
		}
		
		/**
		 * With byPoll true, pollutant code decides first and area/workshop/source number breaks
		 * ties. Otherwise the order is reversed. For example, sources 1 and 2 each emitting
		 * pollutants 301 and 337 sort as 301/1, 301/2, 337/1, 337/2 by pollutant, and 1/301,
		 * 1/337, 2/301, 2/337 otherwise.
		 */
		public int compareTo(SourcePoll o) {
			if (byPoll) {
				int result = getPollCode() - o.getPollCode();
				if (result == 0) {
					result = compare(o);
				}
				return result;
			}
			int result = compare(o);
			if (result == 0) {
				result = getPollCode() - o.getPollCode();
			}
			return result;
		}
		
		/**
		 * Compares area number, then workshop number as a string, then source number. String
		 * comparison puts workshop "10" before "2". A null argument sorts this row after it.
		 */
		private int compare(SourcePoll o) {
			if (o == null) return 1;
			int result = source.getArea() - o.source.getArea();
			if (result == 0) {
				String number = source.getWorkshop() != null ? 
						source.getWorkshop().getNumber() : "";
				String otherNumber = o.source.getWorkshop() != null ? 
						o.source.getWorkshop().getNumber() : "";
				result = number.compareTo(otherNumber);
				if (result == 0) {
					result = getSource().getNumber() - o.getSource().getNumber();
				}
			}
			return result;
		}
}

	/**
	 * Action command of the close button on the report tab's title.
	 */
	private final String REMOVE_REPORT_COMMAND = "removeReport";
	/**
	 * Positions of the report template's sections, numbered 0 to 9 in this order. printReport
	 * removes unchecked sections starting from the highest position, so each removal happens above
	 * every position still to be handled.
	 */
	private static final int REPORT_TITLE = 0;
	private static final int REPORT_BACKPOST = REPORT_TITLE+1; 
	private static final int REPORT_CALCAREA = REPORT_BACKPOST+1;
	private static final int REPORT_SOURCES = REPORT_CALCAREA+1;
	private static final int REPORT_EMISSIONS = REPORT_SOURCES+1;
	private static final int REPORT_MAXCONC = REPORT_EMISSIONS+1;
	private static final int REPORT_CONTRPOINT = REPORT_MAXCONC+1;
	private static final int REPORT_CELLCONC = REPORT_CONTRPOINT+1;
	private static final int REPORT_QUOTA = REPORT_CELLCONC+1;
	private static final int REPORT_MAP = REPORT_QUOTA+1;
	
	private JPanel concPanel;
	private JSortedTable concTable;
	private JPanel pollutantPanel;
	private JTable resultPollTable;
	private TableModel pollutantModel;
	private JTabbedPane tabbedPane;
	private JPanel rightPanel;
	private JPanel messagePanel;
	private JLabel messageLabel;
	private ConcModel concModel;
	private ControlPointResultPanel controlPointPanel;
	private ControlPointResultPanel maxPointPanel;
	private JSortedTable areaTable;
	private TableModel areaModel;
	/**
	 * Areas checked for the report. The field is null until update() finds areas, and while it is
	 * null, clicks in the area check-box column are ignored.
	 */
	private ArrayList<CalcArea> selectAreaList;
	/**
	 * For each area, the pollutants checked for the report. An entry is created by update(), by
	 * areaChange() when an area is first shown, or by select-all. An area without an entry
	 * contributes nothing to the report.
	 */
	private Map<CalcArea, List<ResultPollutant>> selectPollMap = new HashMap<CalcArea, List<ResultPollutant>>();
	private final String SELECT_ALL_POLLUTANTS_COMMAND = "select_all_pollutants";
	private final String UNSELECT_ALL_POLLUTANTS_COMMAND = "unselect_all_pollutants";
	private JPanel settingsPanel;
	private JSpinner countBagSourceField;
	/**
	 * Number of fixed tabs. It is also the index the single report tab takes when present.
	 */
	private int COUNT_TAB;
	private JPanel formReportPanel;
	private JCheckBox titleReportBox;
	private JCheckBox calcAreaReportBox;
	private JCheckBox sourcesReportBox;
	private JCheckBox emissionsReportBox;
	private JCheckBox maxConcReportBox;
	private JCheckBox controlPointsReportBox;
	private JCheckBox cellConcReportBox;
	private JCheckBox mapReportBox;
	private JCheckBox backPostReportBox;
	private JCheckBox showNumberReportBox;
	private JPanel reportTabTitle;
	private Ond86MapPanel mapPanel;
	private JCheckBox quotBox;

	/**
	 * The map panel supplies all result data and must be set before initialize(), because the
	 * lazily built tables and the spinner read from it.
	 */
	public Ond86ResultPanel(Ond86MapPanel mapPanel) {
		super(new BorderLayout());
		this.mapPanel = mapPanel;
		initialize();
	}

	/**
	 * True while no area has a pollutant selection list, which is the case before update() has
	 * found any results.
	 */
	public boolean isEmpty() {
		if (selectPollMap.size() == 0) return true;
		return false;
	}

	/**
	 * Builds the split layout: area and pollutant tables on the left, the worst-sources spinner
	 * and result tabs on the right, report options on top.
	 */
	private void initialize() {
		JSplitPane splitPane = new JSplitPane();
		splitPane.setDividerSize(4);
		splitPane.setLeftComponent(getPollutantPanel());

		rightPanel = new JPanel(new BorderLayout());
		tabbedPane = new JTabbedPane();
		tabbedPane
		.addTab(
				"Концентрации",
				null,
				getConcPanel(),
				"Концентрации в расчетных точках площадки");
		
		// The tab component replaces the displayed title, so the first tab reads "Площадка" with
		// its icon, not the text given to addTab.
		tabbedPane.setTabComponentAt(0, 
				createReportTabTitle("Площадка", 
						Ond86Resources.getInstance().getIcon("table.png")));

		tabbedPane
		.addTab(
				"Точки максимума",
				null,
				getMaxPointPanel(),
				"Концентрации в точках максимума");
		tabbedPane.setTabComponentAt(1, 
				createReportTabTitle("Точки максимума", 
						Ond86Resources.getInstance().getIcon("max_point.png")));

		tabbedPane
		.addTab(
				"Контрольные точки",
				null,
				getControlPointPanel(),
				"Концентрации в контрольных точках");
		tabbedPane.setTabComponentAt(2, 
				createReportTabTitle("Контрольные точки", 
						Ond86Resources.getInstance().getIcon("user_point.png")));

		// the report tab, when present, follows the fixed tabs
		COUNT_TAB = 3;
		
		JPanel rightToolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		rightToolPanel.add(new JLabel("  Количество наихудших источников"));
		rightToolPanel.add(getCountBagSourceField());
		rightPanel.add(rightToolPanel, BorderLayout.NORTH);
		
		rightPanel.add(tabbedPane,
				BorderLayout.CENTER);
		
		splitPane.setRightComponent(rightPanel);

		splitPane.setDividerLocation(300);
		splitPane.setDividerSize(2);
		add(splitPane, BorderLayout.CENTER);
		
		add(getSettingsPanel(), BorderLayout.NORTH);
		
		// With nothing selected yet, this clears both point panels.
		updatePointsPanels();
	}

	/**
	 * Holds only the report options grid, pinned to the top-left by its anchor.
	 */
	private JPanel getSettingsPanel() {
		if (settingsPanel == null) {
			settingsPanel = new JPanel(new GridBagLayout());
			settingsPanel.setBorder(BorderFactory.createEtchedBorder());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.weightx = 0.1;
			constraints.weighty = 0.1;
			settingsPanel.add(getFormReportPanel(), constraints);
		}
		return settingsPanel;
	}
	
	/**
	 * Lays the eleven report check boxes out in a grid of four columns by three rows. Only the
	 * last cell gets weights, so it absorbs spare space and the other boxes stay packed at the
	 * top-left.
	 */
	private JPanel getFormReportPanel() {
		if (formReportPanel == null) {
			formReportPanel = new JPanel(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			formReportPanel.add(getTitleReportBox(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 1;
			formReportPanel.add(getBackPostReportBox(), constraints);
			
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 2;
			formReportPanel.add(getCalcAreaReportBox(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 1;
			constraints.gridy = 0;
			formReportPanel.add(getSourcesReportBox(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 1;
			constraints.gridy = 1;
			formReportPanel.add(getEmissionsReportBox(), constraints);
			
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 1;
			constraints.gridy = 2;
			formReportPanel.add(getMaxConcReportBox(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 2;
			constraints.gridy = 0;
			formReportPanel.add(getControlPointsReportBox(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 2;
			constraints.gridy = 1;
			formReportPanel.add(getCellConcReportBox(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 2;
			constraints.gridy = 2;
			formReportPanel.add(getMapReportBox(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 3;
			constraints.gridy = 0;
			formReportPanel.add(getQuotReportBox(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.weightx = 0.1; constraints.weighty = 0.1;
			formReportPanel.add(getShowNumberReportBox(), constraints);

		}
		return formReportPanel;
	}

	/**
	 * Every section box starts checked except page numbering and quotas, and loadProperties may
	 * then override the saved ones.
	 */
	private JCheckBox getTitleReportBox() {
		if (titleReportBox == null) {
			titleReportBox = new JCheckBox("Исходные данные");
			titleReportBox.setSelected(true);
		}
		return titleReportBox;
	}

	private JCheckBox getBackPostReportBox() {
		if (backPostReportBox == null) {
			backPostReportBox = new JCheckBox("Фоновые концентрации");
			backPostReportBox.setSelected(true);
		}
		return backPostReportBox;
	}

	private JCheckBox getCalcAreaReportBox() {
		if (calcAreaReportBox == null) {
			calcAreaReportBox = new JCheckBox("Расчетные области");
			calcAreaReportBox.setSelected(true);
		}
		return calcAreaReportBox;
	}

	private JCheckBox getSourcesReportBox() {
		if (sourcesReportBox == null) {
			sourcesReportBox = new JCheckBox("Параметры источников");
			sourcesReportBox.setSelected(true);
		}
		return sourcesReportBox;
	}

	private JCheckBox getEmissionsReportBox() {
		if (emissionsReportBox == null) {
			emissionsReportBox = new JCheckBox("Выбросы по веществам");
			emissionsReportBox.setSelected(true);
		}
		return emissionsReportBox;
	}
	
	private JCheckBox getMaxConcReportBox() {
		if (maxConcReportBox == null) {
			maxConcReportBox = new JCheckBox("Максимальные концентрации");
			maxConcReportBox.setSelected(true);
		}
		return maxConcReportBox;
	}
	
	private JCheckBox getControlPointsReportBox() {
		if (controlPointsReportBox == null) {
			controlPointsReportBox = new JCheckBox("Контрольные точки");
			controlPointsReportBox.setSelected(true);
		}
		return controlPointsReportBox;
	}
	
	private JCheckBox getCellConcReportBox() {
		if (cellConcReportBox == null) {
			cellConcReportBox = new JCheckBox("Расчет по веществам");
			cellConcReportBox.setSelected(true);
		}
		return cellConcReportBox;
	}
	
	private JCheckBox getMapReportBox() {
		if (mapReportBox == null) {
			mapReportBox = new JCheckBox("Карты рассеивания");
			mapReportBox.setSelected(true);
		}
		return mapReportBox;
	}
	
	private JCheckBox getShowNumberReportBox() {
		if (showNumberReportBox == null) {
			showNumberReportBox = new JCheckBox("Номера страниц");
			showNumberReportBox.setToolTipText("Нумеровать страницы отчета");
			showNumberReportBox.setSelected(false);
		}
		return showNumberReportBox;
	}
	
	/**
	 * The quota box is not included in loadProperties/saveProperties. Its state comes only from
	 * its default and from updateBoxes.
	 */
	private JCheckBox getQuotReportBox() {
		if (quotBox == null) {
			quotBox = new JCheckBox("Квоты");
		}
		return quotBox;
	}
	
	/**
	 * Restores the ten persisted report options. A key missing from the properties leaves that box
	 * unchanged.
	 */
	public void loadProperties(Properties prop) {
		setCheckBoxSelected(prop.getProperty("titlereport"), getTitleReportBox());
		setCheckBoxSelected(prop.getProperty("backpostreport"), getBackPostReportBox());
		setCheckBoxSelected(prop.getProperty("calcareareport"), getCalcAreaReportBox());
		setCheckBoxSelected(prop.getProperty("sourcesreport"), getSourcesReportBox());
		setCheckBoxSelected(prop.getProperty("emissionsreport"), getEmissionsReportBox());
		setCheckBoxSelected(prop.getProperty("maxconcreport"), getMaxConcReportBox());
		setCheckBoxSelected(prop.getProperty("controlpointsreport"), getControlPointsReportBox());
		setCheckBoxSelected(prop.getProperty("cellconcreport"), getCellConcReportBox());
		setCheckBoxSelected(prop.getProperty("mapreport"), getMapReportBox());
		setCheckBoxSelected(prop.getProperty("pagenumberreport"), getShowNumberReportBox());
	}
	
	/**
	 * Boolean.parseBoolean treats any value other than "true", ignoring case, as false.
	 */
	private void setCheckBoxSelected(String value, JCheckBox box) {
		if (value != null)
			box.setSelected(Boolean.parseBoolean(value));
	}
	
	/**
	 * Writes each option as "true" or "false", under the same keys loadProperties reads.
	 */
	public void saveProperties(Properties prop) {
		prop.setProperty("titlereport", ""+getTitleReportBox().isSelected());
		prop.setProperty("backpostreport", ""+getBackPostReportBox().isSelected());
		prop.setProperty("calcareareport", ""+getCalcAreaReportBox().isSelected());
		prop.setProperty("sourcesreport", ""+getSourcesReportBox().isSelected());
		prop.setProperty("emissionsreport", ""+getEmissionsReportBox().isSelected());
		prop.setProperty("maxconcreport", ""+getMaxConcReportBox().isSelected());
		prop.setProperty("controlpointsreport", ""+getControlPointsReportBox().isSelected());
		prop.setProperty("cellconcreport", ""+getCellConcReportBox().isSelected());
		prop.setProperty("mapreport", ""+getMapReportBox().isSelected());
		prop.setProperty("pagenumberreport", ""+getShowNumberReportBox().isSelected());
	}
	
	/**
	 * Number of worst sources shown per point. It starts at the map panel's stored value, ranges
	 * from 0 to 10000 in steps of 1, and stateChanged writes changes back.
	 */
	private JSpinner getCountBagSourceField() {
		if (countBagSourceField == null) {
			SpinnerModel model = new SpinnerNumberModel(mapPanel.getCountBagSource(), 0.0, 10000.0, 1.0);
			countBagSourceField = new JSpinner(model);
			countBagSourceField.addChangeListener(this);
		}
		return countBagSourceField;
	}
	
	/**
	 * Area table on top with a fixed preferred height of 100, pollutant table in the centre, and
	 * the select-all and unselect-all buttons below.
	 */
	private JPanel getPollutantPanel() {
		if (pollutantPanel == null) {
			pollutantPanel = new JPanel(new BorderLayout());
			JPanel topPanel = new JPanel(new BorderLayout());
			topPanel.add(new JLabel("  Расчетные площадки"), BorderLayout.NORTH);
			topPanel.add(new JScrollPane(getAreaTable()), BorderLayout.CENTER);
			topPanel.setPreferredSize(new Dimension(100, 100));
			pollutantPanel.add(topPanel, BorderLayout.NORTH);
			JScrollPane scrollPane = new JScrollPane(getResultPollTable());
			pollutantPanel.add(scrollPane, BorderLayout.CENTER);
			
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			
			JButton checkAllButton = new JButton(EcoResources.getInstance().getIcon("select_all.gif"));
			checkAllButton.setToolTipText("Включить все вещества в отчет");
			checkAllButton.setActionCommand(SELECT_ALL_POLLUTANTS_COMMAND);
			checkAllButton.addActionListener(this);
			toolBar.add(checkAllButton);

			JButton unCheckAllButton = new JButton(EcoResources.getInstance().getIcon("unselect_all.gif"));
			unCheckAllButton.setToolTipText("Исключить все вещества из отчета");
			unCheckAllButton.setActionCommand(UNSELECT_ALL_POLLUTANTS_COMMAND);
			unCheckAllButton.addActionListener(this);
			toolBar.add(unCheckAllButton);

			pollutantPanel.add(toolBar, BorderLayout.SOUTH);
		}
		return pollutantPanel;
	}

	/**
	 * Each change of the selected area runs areaChange, which repopulates the pollutant table.
	 */
	private JTable getAreaTable() {
		if (areaTable == null) {
			areaTable = new JSortedTable(getAreaModel());
			areaTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						public void valueChanged(ListSelectionEvent e) {
							areaChange();
						}});
			String[] tips = {"Выбор для отчета"};
			areaTable.setColumnToolTips(tips);
			int[] widths = {20, -1};
			areaTable.setColumnWidths(widths);
		}
		return areaTable;
	}

	private TableModel getAreaModel() {
		if (areaModel == null) {
			// Reads the map panel's area list on every call, so the rows follow that list
			// directly. Column 0 shows whether the area is in selectAreaList.
			areaModel = new AbstractSortedModel<CalcArea>() {
				private static final long serialVersionUID = 1L;

				public List<CalcArea> getList() {
					return mapPanel.getCalcAreaList();
				}

				public int getColumnCount() {
					return 2;
				}

				public Object getValueAt(int rowIndex, int columnIndex) {
					CalcArea ca = getList().get(rowIndex);
					if (columnIndex == 0) {
						if (selectAreaList != null && selectAreaList.indexOf(ca) >= 0) {
							return true;
						}
						return false;
					} else if (columnIndex == 1) {
						return ca.toString();
					}
					return null;
				}

				public Class<?> getColumnClass(int columnIndex) {
					if (columnIndex == 0) {
						return Boolean.class;
					}
					return String.class;
				}

				public String getColumnName(int column) {
					if (column == 0) {
						return " ";
					}
					return "Площадка";
				}

				public boolean isCellEditable(int rowIndex, int columnIndex) {
					if (columnIndex == 0) {
						return true;
					}
					return false;
				}

				// Checking adds the area only once. Unchecking removes it. Both do nothing while
				// selectAreaList is null.
				public void setValueAt(Object value, int rowIndex, int columnIndex) {
					if (columnIndex == 0 && selectAreaList != null) {
						CalcArea ca = getList().get(rowIndex);
						boolean b = (Boolean)value;
						if (b) {
							if (selectAreaList.indexOf(ca) < 0) {
								selectAreaList.add(ca);
							}
						} else {
							selectAreaList.remove(ca);
						}
					}
				}
			};
		}
		return areaModel;
	}

	private JTable getResultPollTable() {
		if (resultPollTable == null) {
			// Pollutants that carry an error message are drawn in light gray. The pollutant is
			// looked up by the rendered row in the map panel's list for the selected area.
			resultPollTable = new JSortedTable(getPollutantModel()) {
				private static final long serialVersionUID = 1L;

				@Override
				public Component prepareRenderer(TableCellRenderer renderer,
						int row, int column) {
					Component result = super
					.prepareRenderer(renderer, row, column);
					ResultPollutant poll = mapPanel.getResultPollutants(getCalcArea()).get(
							row);
					String message = poll.getErrorMessage();
					if (message == null) {
						boolean selected = resultPollTable.getSelectedRow() == row;
						result.setForeground(selected ? resultPollTable
								.getSelectionForeground() : resultPollTable
								.getForeground());
					} else {
						result.setForeground(Color.gray.brighter());
					}
					return result;
				}
			};
			// Preferred widths for the check, code, name and limit columns.
			int[] w = {20, 60, 150, 80};
			((JSortedTable)resultPollTable).setPreferredColumnWidths(w);
			String[] tips = {"Выбор для отчета"};
			((JSortedTable)resultPollTable).setColumnToolTips(tips);
			// Each change of the selected pollutant runs pollutantChange, which rebuilds the right
			// side.
			resultPollTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						public void valueChanged(ListSelectionEvent e) {
							pollutantChange();
						}});
		}
		return resultPollTable;
	}

	/**
	 * Rows are the selected area's result pollutants. With no area selected the list is null.
	 */
	private TableModel getPollutantModel() {
		if (pollutantModel == null) {
			pollutantModel = new AbstractSortedModel<ResultPollutant>() {
				private static final long serialVersionUID = 1L;
				private final int COLUMN_SELECT = 0;
				private final int COLUMN_CODE = 1;
				private final int COLUMN_NAME = 2;
				private final int COLUMN_PDK = 3;
				@SuppressWarnings("unused")
				private final int COLUMN_COUNT = 4;

				public List<ResultPollutant> getList() {
					CalcArea ca = getCalcArea();
					return ca != null ? mapPanel.getResultPollutants(ca) : null;
				}

				public int getColumnCount() {
					return 4;
				}

				public Object getValueAt(int rowIndex, int columnIndex) {
					ResultPollutant poll = getList().get(rowIndex);
					switch (columnIndex) {
					case COLUMN_SELECT:
						// A pollutant shows as checked only if it appears in the selected area's
						// entry in selectPollMap.
						List<ResultPollutant> selectList = selectPollMap.get(getCalcArea());
						if (selectList != null && selectList.indexOf(poll) >= 0) {
							return true;
						}
						return false;
					case COLUMN_CODE:
						return poll.getCode();						
					case COLUMN_NAME:
						return poll.getName();
					case COLUMN_PDK:
						// A limit of zero or less shows as an empty cell. Positive limits are
						// rounded to 6 decimals.
						double pdk = poll.getMaxPermConc();
						return pdk > 0 ? Utilities.round(pdk, 6) : null;
					}
					return null;
				}

				public Class<?> getColumnClass(int columnIndex) {
					switch (columnIndex) {
					case COLUMN_SELECT:
						return Boolean.class;
					case COLUMN_CODE:
						return Integer.class;
					case COLUMN_PDK:
						return Double.class;
					}
					return String.class;
				}

				public String getColumnName(int column) {
					switch (column) {
					case COLUMN_SELECT:
						return " ";
					case COLUMN_CODE:
						return "Код ЗВ";
					case COLUMN_NAME:
						return "Наименование вещества";
					case COLUMN_PDK:
						return "ПДК, мг/м3";
					}
					return null;
				}

				public boolean isCellEditable(int rowIndex, int columnIndex) {
					if (columnIndex == COLUMN_SELECT) {
						return true;
					}
					return false;
				}

				// Checking adds the pollutant once and unchecking removes it. Nothing changes if
				// the area has no selection list yet.
				public void setValueAt(Object value, int rowIndex,
						int columnIndex) {
					if (columnIndex == COLUMN_SELECT) {
						ResultPollutant poll = getList().get(rowIndex);
						List<ResultPollutant> selectList = selectPollMap.get(getCalcArea());
						if (selectList != null) {
							boolean b = (Boolean)value;
							if (b) {
								if (selectList.indexOf(poll) < 0) {
									selectList.add(poll);
								}
							} else {
								selectList.remove(poll);
							}
						}
					}
				}
			};
		}
		return pollutantModel;
	}

	/**
	 * When the newly selected area has pollutants, gives it a selection list with all its
	 * pollutants checked, if it has none. It then selects the first pollutant row so the
	 * right-hand tabs follow the new area.
	 */
	protected void areaChange() {
		getResultPollTable().revalidate();
		if (getResultPollTable().getRowCount() > 0) {
			CalcArea ca = getCalcArea();
			List<ResultPollutant> pollList = selectPollMap.get(getCalcArea());
			if (pollList == null) {
				pollList = new ArrayList<ResultPollutant>();
				pollList.addAll(mapPanel.getResultPollutants(ca));
				selectPollMap.put(ca, pollList);
			}
			getResultPollTable().changeSelection(0, 0, false, false);
		}
		getResultPollTable().repaint();
	}

	/**
	 * Swaps the centre of the right panel between the result tabs and the error message. A
	 * getComponentZOrder below zero means the component is not yet a child, which prevents adding
	 * it twice. With no valid row, both are removed.
	 */
	protected void pollutantChange() {
		int row = resultPollTable.getSelectedRow();
		if (row >= 0 && row < resultPollTable.getRowCount()) {
			ResultPollutant poll = mapPanel.getResultPollutants(getCalcArea()).get(
					row);
			String message = poll.getErrorMessage();
			if (message != null) {
				rightPanel.remove(tabbedPane);
				getMessageLabel().setText(message);
				int i = rightPanel.getComponentZOrder(getMessagePanel());
				if (i < 0) {
					rightPanel.add(getMessagePanel(), BorderLayout.CENTER);
				}
			} else {
				rightPanel.remove(getMessagePanel());
				int i = rightPanel.getComponentZOrder(tabbedPane);
				if (i < 0) {
					rightPanel.add(tabbedPane, BorderLayout.CENTER);
				}
			}
		} else {
			rightPanel.remove(getMessagePanel());
			rightPanel.remove(tabbedPane);
		}
		rightPanel.revalidate();
		rightPanel.repaint();
		// Clearing the cached cell list makes ConcModel fetch the cells of the newly selected
		// pollutant on its next read.
		getConcModel().list = null;
		getConcTable().revalidate();
		
		updatePointsPanels();
	}

	/**
	 * Splits the control points of the selected area and pollutant into maximum points and the
	 * rest, and hands each group to its tab. Without a selection, both tabs get null.
	 */
	private void updatePointsPanels() {
		ResultPollutant poll = getCurrentPollutant();
		CalcArea ca = getCalcArea();
		if (ca != null && poll != null) {
			List<ControlPoint> cpList = new ArrayList<ControlPoint>();
			List<ControlPoint> maxList = new ArrayList<ControlPoint>();
			List<ControlPoint> list = mapPanel.getControlPoints(
					new AreaPollutant(getCalcArea().getNumber(), poll
							.getCode()));
			if (list != null) {
				for (ControlPoint cp : list) {
					if (cp.getKind() == PointKind.Max_Point) {
						maxList.add(cp);
					} else {
						cpList.add(cp);
					}
				}
			}
			getControlPointPanel().setPoints(cpList);
			getMaxPointPanel().setPoints(maxList);
		} else {
			getControlPointPanel().setPoints(null);
			getMaxPointPanel().setPoints(null);
		}
	}
	
	/**
	 * The error message sits in a white etched box near the top of the area. The box's insets are
	 * forced to 20 on every side.
	 */
	private JPanel getMessagePanel() {
		if (messagePanel == null) {
			messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 40));
			JPanel panel = new JPanel(new BorderLayout()) {
				private static final long serialVersionUID = 1L;
				@Override
				public Insets getInsets() {
					Insets in = super.getInsets();
					in.top = 20; in.bottom = 20;
					in.left = 20; in.right = 20;
					return in;
				}
			};
			panel.setBackground(Color.white);
			panel.setBorder(BorderFactory.createEtchedBorder());
			panel.add(getMessageLabel(), BorderLayout.CENTER);
			messagePanel.add(panel);
		}
		return messagePanel;
	}

	private JLabel getMessageLabel() {
		if (messageLabel == null) {
			messageLabel = new JLabel();
			messageLabel.setBackground(Color.white);
			messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
			messageLabel.setVerticalAlignment(SwingConstants.CENTER);
		}
		return messageLabel;
	}
	
	/**
	 * Selects the area table row whose area number equals the map panel's current area. If no area
	 * matches, or there is no current area, row 0 is selected. When several areas share the
	 * number, the last one wins.
	 */
	private void updateArea() {
		areaTable.clearSelection();
		AreaPollutant ap = mapPanel.getAreaPollutant();
		int code = 0;
		if (ap != null) {
			code = ap.getCalcArea();
		}
		int currentCa = 0;
		Collection<CalcArea> caList = getCalcAreaList();
		if (caList != null) {
			int ind = 0;
			for (CalcArea ca : caList) {
				if (ca.getNumber() == code) {
					currentCa = ind;
				}
				ind++;
				
			}
		}
		if (caList != null && currentCa >= 0 && currentCa < caList.size()) {
			areaTable.changeSelection(currentCa, 0, false, false);
		}
	}
	
	/**
	 * Resets the report selections: every area is checked, and every area with results gets all
	 * its pollutants checked. It then reselects the map panel's current area and pollutant and
	 * adjusts the section boxes.
	 */
	public void update() {
		if (getCalcAreaList() != null && getCalcAreaList().size() > 0) {
			selectAreaList = new ArrayList<CalcArea>();
			selectAreaList.addAll(getCalcAreaList());
			selectPollMap.clear();
			for (CalcArea ca : selectAreaList) {
				List<ResultPollutant> list = mapPanel.getResultPollutants(ca);
				if (list != null) {
					List<ResultPollutant> pollList = new ArrayList<ResultPollutant>();
					pollList.addAll(list);
					selectPollMap.put(ca, pollList);
				}
			}
		}
		// Clearing first lets the area selection below start from an empty pollutant selection.
		getResultPollTable().clearSelection();
		updateArea();
		if (mapPanel.getAreaPollutant() != null) {
			int code = mapPanel.getAreaPollutant().getPollCode();
			int row = 0;
			ResultPollutant current = null;
			List<ResultPollutant> polls = mapPanel.getResultPollutants(getCalcArea());
			if (polls != null) {
				// If no pollutant matches the current code, row stays 0 and the first pollutant is
				// selected.
				for (ResultPollutant p : polls) {
					if (p.getCode() == code) {
						current = p;
						row = polls.indexOf(current);
						break;
					}
				}
			}
			if (row >= 0 && row < getResultPollTable().getRowCount()) {
				getResultPollTable().changeSelection(row, 0, false, false);
			}
		}
		updateBoxes();
	}

	/**
	 * Disables and unchecks each section that has no data: control points, maximum points and
	 * background posts. The quota section is enabled only when the map panel's calculation type
	 * equals 2.
	 */
	private void updateBoxes() {
		boolean controlPoint = mapPanel.getControlPoints() != null && 
		mapPanel.getControlPoints().size() > 0;
		getControlPointsReportBox().setEnabled(controlPoint);
		if (!controlPoint) getControlPointsReportBox().setSelected(false);
		
		boolean maxPoint = mapPanel.getCountMaxPoint() > 0;
		getMaxConcReportBox().setEnabled(maxPoint);
		if (!maxPoint) getMaxConcReportBox().setSelected(false);
		
		boolean backPost = mapPanel.getBackConcPosts() != null && 
		mapPanel.getBackConcPosts().size() > 0;
		getBackPostReportBox().setEnabled(backPost);
		if (!backPost) getBackPostReportBox().setSelected(false);
		
		if (mapPanel.getCalcType() == 2) {
			getQuotReportBox().setEnabled(true);
		} else {
			getQuotReportBox().setEnabled(false);
			getQuotReportBox().setSelected(false);
		}
	}

	private List<CalcArea> getCalcAreaList() {
		return mapPanel.getCalcAreaList();
	}
	
	/**
	 * Maps the selected row of the area table to the map panel's area list. Returns null when
	 * nothing is selected or the row is out of range.
	 */
	private CalcArea getCalcArea() {
		int row = getAreaTable().getSelectedRow();
		List<CalcArea> list = mapPanel.getCalcAreaList();
		if (list != null && row >= 0 && row < list.size())
			return mapPanel.getCalcAreaList().get(row);
		return null;
	}

	/**
	 * Returns null when no pollutant row is selected. Otherwise it looks the row up in the
	 * selected area's result list.
	 */
	public ResultPollutant getCurrentPollutant() {
		int row = getResultPollTable().getSelectedRow();
		if (row >= 0 && row < getResultPollTable().getRowCount())
			return mapPanel.getResultPollutants(getCalcArea()).get(row);
		return null;
	}

	private JPanel getConcPanel() {
		if (concPanel == null) {
			concPanel = new JPanel(new BorderLayout());
			concPanel.add(new JScrollPane(getConcTable()), BorderLayout.CENTER);
		}
		return concPanel;
	}

	/**
	 * The grouped header joins columns 0 and 1 under the coordinates title and columns 6 and 7
	 * under the background title. These indices must match ConcModel's column order.
	 */
	private JTable getConcTable() {
		if (concTable == null) {
			concTable = new JSortedTable(getConcModel());
			
			TableColumnModel cm = concTable.getColumnModel();
			ColumnGroup coordGroup = new ColumnGroup("Координаты, м");
			coordGroup.add(cm.getColumn(0));
			coordGroup.add(cm.getColumn(1));
			ColumnGroup backGroup = new ColumnGroup("Фоновая конц. в долях ПДК");
			backGroup.add(cm.getColumn(6));
			backGroup.add(cm.getColumn(7));

			GroupableTableHeader header = new GroupableTableHeader(cm);
			header.addColumnGroup(coordGroup);
			header.addColumnGroup(backGroup);
			concTable.setTableHeader(header);
			
			cm.setColumnMargin(0);
			int[] widths = {30, 30, 60, 60, 60, 60, 60, 60};
			concTable.setPreferredColumnWidths(widths);
		}
		return concTable;
	}

	private ConcModel getConcModel() {
		if (concModel == null) {
			concModel = new ConcModel();
		}
		return concModel;
	}

	/**
	 * Grid cells of the selected pollutant, one row per cell.
	 */
	private class ConcModel extends AbstractSortedModel<CalcCell> {
		private static final long serialVersionUID = 1L;
		private final int COLUMN_X = 0;
		private final int COLUMN_Y = 1;
		private final int COLUMN_CONC = 2;
		private final int COLUMN_CONCPDK = 3;
		private final int COLUMN_WIND_ANGLE = 4;
		private final int COLUMN_WIND_SPEED = 5;
		private final int COLUMN_BACK_BEFORE = 6;
		private final int COLUMN_BACK_AFTER = 7;
		@SuppressWarnings("unused")
		private final int COLUMN_COUNT = 8;
		private final String[] COLUMN_NAMES = new String[]{"X", "Y", 
				"<html>Макс.<br>конц.,<br>мг/м3</html>", 
				"<html>Макс.<br>конц.,<br>доли ПДК</html>",
				"<html>Опасное<br>направление<br>ветра, °</html>", 
				"<html>Опасная<br>скорость<br>ветра, м/с</html>",
				"<html>До<br>исключения<br>из фона</html>",
				"<html>После<br>исключения<br>из фона</html>"};

		private List<CalcCell> list;

		/**
		 * Loads the cells lazily and keeps them until pollutantChange clears the cache. The list
		 * stays null while no pollutant is selected or the pollutant has an error message.
		 */
		public List<CalcCell> getList() {
			if (list == null) {
				ResultPollutant poll = getCurrentPollutant();
				if (poll != null && poll.getErrorMessage() == null) {
					list = getConcPoints(poll);
				}
			}
			return list;
		}

		public int getColumnCount() {
			return 8;
		}

		/**
		 * Coordinates are rounded to whole numbers. A concentration of zero or less shows as an
		 * empty cell. Shares of the limit and background values use 2 decimals, and wind speed
		 * uses 1.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			CalcCell cc = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_X:
				return (int)Utilities.round(cc.getX());
			case COLUMN_Y:
				return (int)Utilities.round(cc.getY());
			case COLUMN_CONC:
				double c = cc.getConc();
				return c > 0 ? Utilities.round(c, 6) : null;
			case COLUMN_CONCPDK:
				return Utilities.round((double)cc.getConcPdk(), 2);
			case COLUMN_WIND_ANGLE:
				return cc.getAngle();
			case COLUMN_WIND_SPEED:
				return Utilities.round((double)cc.getU(), 1);
			case COLUMN_BACK_AFTER:
				return Utilities.round((double)cc.getBackAfter(), 2);
			case COLUMN_BACK_BEFORE:
				return Utilities.round((double)cc.getBackBefore(), 2);
			}
			return null;
		}

		/**
		 * HTML names let the header wrap onto several lines.
		 */
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		/**
		 * X, Y and wind angle sort as integers. Every other column sorts as a double.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == COLUMN_X || columnIndex == COLUMN_Y ||
					columnIndex == COLUMN_WIND_ANGLE) {
				return Integer.class;
			}
			return Double.class;
		}
	}

	/**
	 * Built on the first call, during initialize, so the calculation type read here fixes the
	 * panel's form for the lifetime of this panel. Type 2 uses the map-panel-only constructor, and
	 * any other type passes 11.
	 */
	private ControlPointResultPanel getControlPointPanel() {
		if (controlPointPanel == null) {
			if (mapPanel.getCalcType() == 2) {
				controlPointPanel = new ControlPointResultPanel(mapPanel);
			} else {
				controlPointPanel = new ControlPointResultPanel(
						11, 
						mapPanel);
			}
		}
		return controlPointPanel;
	}

	private ControlPointResultPanel getMaxPointPanel() {
		if (maxPointPanel == null) {
			maxPointPanel = new ControlPointResultPanel(
					10, 
					mapPanel);
		}
		return maxPointPanel;
	}

	/**
	 * Builds the report from the template on the classpath. It drops any existing report tab
	 * first. Then it sets variables, and for each section it either removes it or adds its data
	 * set. Finally it shows the result in a new report tab and selects that tab. A template load
	 * failure is reported through the map panel, and no report tab is added.
	 */
	public void printReport() {
		addReportTab(null);
		URL url = getClass().getResource(
		"/weldalin/map/air/view/template/ond86.jdbr");
		Map<Object, Object> vars = JDBReport.getDefaultVars(mapPanel.getTaskParams(),
				mapPanel.getNatureUser(), mapPanel.getRegionsList());
		TemplateBook tbook = new AiTemplateBook();
		try {
			tbook.open(url);
			int imageWidth = PrintBounds.WIDTH;
			for (Object key : vars.keySet()) {
				tbook.setVarValue(key, vars.get(key));
			}
			String windAngle = "";
			String windSpeed = "";
			// With a fixed wind, the angle and speed are printed as is. Otherwise the text
			// describes the settings. For example, angles 0 to 350 in steps of 10 print "перебор
			// от 0 до 350 с шагом 10", and the listed speeds print as "0.5; 1Um; " followed by the
			// meteo maximum when that is chosen.
			if (mapPanel.isByWind()) {
				windAngle += mapPanel.getWindAngle();
				windSpeed += Utilities.round(mapPanel.getWindSpeed(), 1);
			} else {
				WindSettings windSettings = mapPanel.getWindSettings();
				if (windSettings.getMinAngle() == windSettings.getMaxAngle()) {
					windAngle += windSettings.getMinAngle();
				} else {
					windAngle += "перебор от "+windSettings.getMinAngle()+
					" до "+windSettings.getMaxAngle()+" с шагом "+
					windSettings.getStepAngle();
				}
				if (windSettings.getSpeedKind() == WindSettings.SpeedKind.value) {
					windSpeed += windSettings.getSpeedValue();
				} else if (windSettings.getSpeedKind() == WindSettings.SpeedKind.choosingFromEnum) {
					if (windSettings.isSelect05())
						windSpeed += "0.5; ";
					if (windSettings.isSelect05Um())
						windSpeed += "0.5Um; ";
					if (windSettings.isSelect1Um())
						windSpeed += "1Um; ";
					if (windSettings.isSelect15Um())
						windSpeed += "1.5Um; ";
					if (windSettings.isSelectUmax())
						windSpeed += mapPanel.getMeteoChar().getWindSpeed();
				} else {
					// Any other speed kind is described as a range from 0.5 up to the meteo wind
					// speed in steps of 0.1.
					windSpeed = "перебор от 0.5 до "+mapPanel.getMeteoChar().getWindSpeed()+" с шагом 0.1";
				}
			}
			tbook.setVarValue("_windAngle", windAngle);
			tbook.setVarValue("_windSpeed", windSpeed);
			tbook.setVarValue("meteoChar", mapPanel.getMeteoChar());
			tbook.setVarValue("temperature", mapPanel.getTemperature());
			tbook.setVarValue("temperature", mapPanel.getTemperature());
			tbook.setVarValue("calcVariant", mapPanel.getCalcVariant());
			tbook.setVarValue("calcPeriod", mapPanel.getCalcPeriod());
			tbook.setVarValue("e3", mapPanel.getE3());
			tbook.setVarValue("cityArea", mapPanel.getCityArea());
			
			// Sections are handled from the highest position down, to match the removal order
			// described at the section constants.
			if (!getMapReportBox().isSelected()) {
				tbook.remove(REPORT_MAP);
			} else {
				tbook.addReportDataSet("map", createMapsDS(imageWidth));
			}
			
			if (!getQuotReportBox().isSelected()) {
				tbook.remove(REPORT_QUOTA);
			} else {
				// The quota section uses the same non-maximum point rows as the control point
				// section.
				tbook.addReportDataSet("quotaPoints", createControlPointsDS(false));
			}
			
			if (!getCellConcReportBox().isSelected()) {
				tbook.remove(REPORT_CELLCONC);
			} else {
				tbook.addReportDataSet("cells", createCellsDS());
			}
			
			if (!getControlPointsReportBox().isSelected()) {
				tbook.remove(REPORT_CONTRPOINT);
			} else {
				tbook.addReportDataSet("controlPoints", createControlPointsDS(false));
			}

			if (!getMaxConcReportBox().isSelected()) {
				tbook.remove(REPORT_MAXCONC);
			} else {
				tbook.addReportDataSet("maxPoints", createControlPointsDS(true));
			}
			if (!getEmissionsReportBox().isSelected()) {
				tbook.remove(REPORT_EMISSIONS);
			} else {
				tbook.addReportDataSet("sources2", createSourcesDS(true));
			}
			if (!getSourcesReportBox().isSelected()) {
				tbook.remove(REPORT_SOURCES);
			} else {
				tbook.addReportDataSet("sources", createSourcesDS(false));
			}
			if (!getCalcAreaReportBox().isSelected()) {
				tbook.remove(REPORT_CALCAREA);
			} else {
				// The area section receives selectAreaList itself. Its point list comes from the
				// control point tab, so it holds only the points of the currently selected area
				// and pollutant.
				tbook.addReportDataSet("calcArea", selectAreaList);
				List<ControlPoint> points = getControlPointPanel().getPoints();
				if (points != null) {
					tbook.addReportDataSet("points", points);
				}
			}

			if (!getBackPostReportBox().isSelected()) {
				tbook.remove(REPORT_BACKPOST);
			} else {
				tbook.addReportDataSet("posts", createBackConsDS());
			}

			if (!getTitleReportBox().isSelected()) {
				tbook.remove(REPORT_TITLE);
			} else {
				tbook.addReportDataSet("pollutants", createPollDS());
				tbook.addReportDataSet("unCalcPolls", createUnCalcPolls());
			}
			
			ReportPane re = new ReportPane(new XMLProperties());
			ReportBook book = tbook.createReportBook(re);
			book.setShowPageNumber(getShowNumberReportBox().isSelected());
			re.setReportBook(book);
			addReportTab(re);
			tabbedPane.setSelectedIndex(COUNT_TAB);
			
		} catch (LoadReportException e) {
			mapPanel.showError(e);
		}
	}
	
	/**
	 * One row per background post and pollutant pair. The list is empty when the map panel has no
	 * posts.
	 */
	private Iterable<?> createBackConsDS() {
		ArrayList<BackPosts> list = new ArrayList<BackPosts>(); 
		if (mapPanel.getBackConcPosts() != null) {
			for (BackConcPost post : mapPanel.getBackConcPosts()) {
				for (BackConc poll : post.getPollList()) {
					list.add(new BackPosts(post, poll));
				}
			}
		} else {
			return list;
		}
		return list;
	}
	
	public class BackPosts {
		public BackConcPost post;
		public BackConc poll;
		public BackPosts(BackConcPost post, BackConc poll) {
			this.post = post;
			this.poll = poll;
		}
	}
	
	/**
	 * For every checked pollutant without an error in every checked area, adds one row per grid
	 * cell.
	 */
	private Iterable<PollCells> createCellsDS() {
		List<PollCells> result = new ArrayList<PollCells>();
		for (CalcArea ca : selectAreaList) {
			List<ResultPollutant> resultPollutants = selectPollMap.get(ca);			
			if (resultPollutants != null) {
				for (ResultPollutant p : resultPollutants) {
					if (p.getErrorMessage() == null) {
						for (CalcCell cc : getConcPoints(p)) {
							result.add(new PollCells(p, cc));
						}
					}
				}
			}
		}
		return result;
	}
	
	public static class PollCells {
		public ResultPollutant pollutant;
		public CalcCell cell;
		public PollCells(ResultPollutant pollutant, CalcCell cell) {
			this.pollutant = pollutant;
			this.cell = cell;
		}
	}
	
	/**
	 * Renders one square map per checked pollutant without an error, sharing one renderer per
	 * area. Each map is painted into a fresh SVG document and streamed to text with CSS styling.
	 * The text is wrapped as an SVGImage with the legend and the scale truncated to an int. A map
	 * whose printer is null, or whose streaming fails, is left out of the list.
	 */
	private Iterable<MapImage> createMapsDS(int imageWidth) {
		List<MapImage> list = new ArrayList<MapImage>();
		for (CalcArea ca : selectAreaList) {
			List<ResultPollutant> resultPollutants = selectPollMap.get(ca);			
			if (resultPollutants != null) {
				MapReportRenderer renderer = new MapReportRenderer();
				renderer.setBackground(Color.white);				
				renderer.setSize(imageWidth, imageWidth);
				
				// Get a DOMImplementation.
				DOMImplementation domImpl =
					GenericDOMImplementation.getDOMImplementation();

				// The SVG namespace is needed to create a root "svg" element that Batik can draw
				// into.
				String svgNS = "http://www.w3.org/2000/svg";
				for (ResultPollutant p : resultPollutants) {
					if (p.getErrorMessage() == null) {
						MapPrinter mp = mapPanel.createMapPrinter(p, imageWidth, imageWidth);
						if (mp != null) {
							Document document = domImpl.createDocument(svgNS, "svg", null);
							SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
							svgGenerator.setSVGCanvasSize(new Dimension(imageWidth, imageWidth));
							renderer.paintComponent(svgGenerator, mp);
							try {
								StringWriter out = new StringWriter();
								svgGenerator.stream(out, true);
								SVGImage svg = new SVGImage();
								svg.setXML(out.getBuffer().toString());
								list.add(new MapImage(p, svg, mapPanel.createLegend(), 
										(int)mp.getScale()));
							} catch (SVGGraphics2DIOException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * One map page of the report: the rendered image, its pollutant, the legend image and the map
	 * scale.
	 */
	public static class MapImage {
		public Object image;
		public ResultPollutant pollutant;
		public Image legend;
		private int scale;
		public MapImage(ResultPollutant pollutant, Object image, Image legend,
				int scale) {
			this.pollutant = pollutant;
			this.image = image;
			this.legend = legend;
			this.scale = scale;
		}
		public int getScale() {
			return scale;
		}
	}
	
	/**
	 * With max true, keeps only maximum points. Otherwise it keeps every other kind. Each kept
	 * point becomes one MaxPoint per listed source, and points without a source list are dropped.
	 * MaxPoint.compareTo supplies the order of the SortedList.
	 */
	private Iterable<MaxPoint> createControlPointsDS(boolean max) {
		List<MaxPoint> result = new SortedList<MaxPoint>();
		for (CalcArea ca : selectAreaList) {
			List<ResultPollutant> resultPollutants = selectPollMap.get(ca);			
			if (resultPollutants != null) {
				for (ResultPollutant p : resultPollutants) {
					List<ControlPoint> list = mapPanel.getControlPoints(new AreaPollutant(ca.getNumber(), p.getCode()));
					if (list != null) {
						for (ControlPoint cp : list) {
							if ((max && cp.getKind() == PointKind.Max_Point ||
								(!max && cp.getKind() != PointKind.Max_Point)) &&
								cp.getSources() != null) {
								for (SourceConc source : cp.getSources()) {
									result.add(new MaxPoint(p, cp, source));
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * One SourcePoll per calculated source of every checked pollutant and area, paired with the
	 * inventory record the map panel finds by the source's nu code and number. byPoll selects the
	 * sort order described at SourcePoll.compareTo.
	 */
	private Iterable<SourcePoll> createSourcesDS(boolean byPoll) {
		List<SourcePoll> result = new SortedList<SourcePoll>();
		for (CalcArea ca : selectAreaList) {
			List<ResultPollutant> resultPollutants = selectPollMap.get(ca);			
			if (resultPollutants != null) {
				for (ResultPollutant p : resultPollutants) {
					List<PointSource> sources = mapPanel.getResultSources(new AreaPollutant(ca.getNumber(), p.getCode()));
					if (sources != null) {
						for (PointSource source : sources) {
							result.add(new SourcePoll(source, 
									mapPanel.getSource(source.getNuCode(), source.getNumber()), p, byPoll));
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * The checked pollutants that carry an error message, listed on the title section as not
	 * calculated.
	 */
	private Iterable<ResultPollutant> createUnCalcPolls() {
		List<ResultPollutant> result = new ArrayList<ResultPollutant>();
		for (CalcArea ca : selectAreaList) {
			List<ResultPollutant> resultPollutants = selectPollMap.get(ca);			
			if (resultPollutants != null) {
				for (ResultPollutant p : resultPollutants) {
					String s = p.getErrorMessage();
					if (s != null) {
						result.add(p);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Every checked pollutant of every checked area, including ones with errors.
	 */
	private Iterable<PollPrint> createPollDS() {
		List<PollPrint> result = new ArrayList<PollPrint>();
		for (CalcArea ca : selectAreaList) {
			List<ResultPollutant> resultPollutants = selectPollMap.get(ca);			
			if (resultPollutants != null) {
				for (ResultPollutant p : resultPollutants) {
					result.add(new PollPrint(p));
				}
			}
		}
		return result;
	}

	/**
	 * Report view of a pollutant: the limit rounded to 6 decimals, and the background and
	 * interpolation flags as "Да" or "Нет".
	 */
	public class PollPrint {
		private ResultPollutant poll;
		public PollPrint(ResultPollutant poll) {
			this.poll = poll;
		}
		
		public int getCode() {
			return poll.getCode();
		}
		
		public String getName() {
			return poll.getName();
		}
		
		public double getMaxPermConc() {
			return Utilities.round(poll.getMaxPermConc(), 6);
		}
		
		public String getKindPermConc() {
			return poll.getKindPermConc();
		}
		
		public String getBack() {
			if (poll.isBack()) return "Да";
			return "Нет";
		}
		
		public String getInterpol() {
			if (poll.isInterpol()) return "Да";
			return "Нет";
		}
		
	}
	
	/**
	 * Flattens the pollutant's cell grid row by row. The area number comes from the pollutant's
	 * own area. The result is an empty list when the map panel has no grid for it.
	 */
	private List<CalcCell> getConcPoints(ResultPollutant pollutant) {
		List<CalcCell> result = new ArrayList<CalcCell>();
		CalcCell[][] cc = mapPanel.getCalcCellList(new AreaPollutant(
				pollutant.getCalcArea().getNumber(), pollutant.getCode()));
		if (cc != null) {
			for (int row = 0; row < cc.length; row++) {
				for (int col = 0; col < cc[row].length; col++) {
					result.add(cc[row][col]);
				}
			}
		} else {
			return result;
		}
		return result;
	}

	/**
	 * Select-all replaces the current area's selection with all its pollutants, creating the entry
	 * if missing. Unselect-all empties the selection but keeps the entry. Closing the report
	 * removes the report tab and marks the map panel dirty so the change is saved.
	 */
	public void actionPerformed(ActionEvent e) {
		if (SELECT_ALL_POLLUTANTS_COMMAND.equals(e.getActionCommand())) {
			List<ResultPollutant> selectList = selectPollMap.get(getCalcArea());
			if (selectList == null) {
				selectList = new ArrayList<ResultPollutant>();
				selectPollMap.put(getCalcArea(), selectList);
			}
			selectList.clear();
			selectList.addAll(mapPanel.getResultPollutants(getCalcArea()));
			getResultPollTable().repaint();
		} else if (UNSELECT_ALL_POLLUTANTS_COMMAND.equals(e.getActionCommand())) {
			List<ResultPollutant> selectList = selectPollMap.get(getCalcArea());
			if (selectList != null) {
				selectList.clear();
			}
			getResultPollTable().repaint();
		} else if (REMOVE_REPORT_COMMAND.equals(e.getActionCommand())) {
			if (tabbedPane.getTabCount() > COUNT_TAB) {
				tabbedPane.remove(COUNT_TAB);
				mapPanel.setDirty();
			}
		}
	}

	/**
	 * Stores the new worst-source count, read as an int from the spinner's Number value, in the
	 * map panel. It then refreshes both point tabs so they list that many sources.
	 */
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == countBagSourceField) {
			mapPanel.setCountBagSource(((Number)countBagSourceField.getModel().getValue()).intValue());
			getControlPointPanel().updateSources();
			getMaxPointPanel().updateSources();
		}
	}

	/**
	 * Serializes the report in the extra tab to "jrpt" bytes. Returns null when there is no report
	 * tab. addReportTab only ever puts a ReportPane at that index.
	 */
	public Object getReport() throws SaveReportException {
		if (tabbedPane.getTabCount() > COUNT_TAB) {
			ReportPane re = (ReportPane)tabbedPane.getComponentAt(COUNT_TAB);
			ReportWriter writer = re.getReportBook().getWriterClass(
					"jrpt");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			writer.save(stream, re.getReportBook());
			return stream.toByteArray();
		}
		return null;
	}

	/**
	 * Bytes open a report in the report tab. Null removes the tab without marking the map panel
	 * dirty, unlike the close button.
	 */
	public void setReport(byte[] buf) {
		if (buf != null) {
			ReportPane re = new ReportPane(new XMLProperties());
			re.open(buf, "jrpt");
			addReportTab(re);
		} else {
			if (tabbedPane.getTabCount() > COUNT_TAB) {
				tabbedPane.remove(COUNT_TAB);
			}
		}
	}

	/**
	 * Keeps at most one report tab, always at index COUNT_TAB. Null only removes the old one. The
	 * report's own open action is disabled.
	 */
	private void addReportTab(ReportPane re) {
		if (tabbedPane.getTabCount() > COUNT_TAB) {
			tabbedPane.remove(COUNT_TAB);
		}
		if (re != null) {
			re.getOpenAction().setEnabled(false);
			tabbedPane.addTab("     Отчет     ", null, 
					re);
			tabbedPane.setTabComponentAt(COUNT_TAB, 
					getReportTabTitle());
		}
	}
	
    /**
     * One title panel with a close button is built once and reused for every report tab.
     */
    private JPanel getReportTabTitle() {
		if (reportTabTitle == null) {
			reportTabTitle = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0)); 
			reportTabTitle.setOpaque(false);
			JLabel label = new JLabel(" Отчет     ");
			label.setIcon(Ond86Resources.getInstance().getIcon("report.png"));
			reportTabTitle.add(label);
			JButton button = new JButton();
			button.setToolTipText("Закрыть отчет");
			button.setIcon(EcoResources.getInstance().getIcon("remove.gif"));
			button.setActionCommand(REMOVE_REPORT_COMMAND);
			button.addActionListener(this);
			button.setBorderPainted(false);
			button.setBorder(BorderFactory.createEmptyBorder());
			button.setMaximumSize(new Dimension(16, 16));
			reportTabTitle.add(button);
		}
		return reportTabTitle;
	}

    /**
     * An icon label used as the title of a fixed tab.
     */
    private JComponent createReportTabTitle(String title, Icon icon) {
        JLabel label = new JLabel(title);
        label.setIcon(icon);
        return label;
    }
}
