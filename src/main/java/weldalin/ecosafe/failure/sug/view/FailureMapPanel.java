/*
 * Builds the Swing map panel for modelling a gas cloud from a liquefied-gas release: a left-hand
 * tab pane holds the input data (environment, gas properties, source location) and the calculation
 * controls with the table of objects reached by the cloud. Initial state is read from the property
 * handler's Properties by loadProperties and written back by saveProperties, with envParams,
 * gasParams and sourceSug as the state shared by the text fields, the map layers and the
 * calculators. calc() pulls the field text into that state through updateParams, runs an instant
 * or continuous calculator in fixed time steps, draws the result as a GasLayer on top of the map
 * and records which named objects of the base-map editor layer the cloud covers and when. Menu
 * buttons run external calculations whose results are copied back into gasParams, and printMap
 * renders the map region to SVG and fills a report template with the inputs and the covered
 * objects.
 */
package weldalin.ecosafe.failure.sug.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.ISubstance;
import weldalin.common.ServiceLocatorException;
import weldalin.common.SprEI;
import weldalin.common.TaskView;
import weldalin.common.ToxicAction;
import weldalin.common.ToxicButton;
import weldalin.common.ToxicTask;
import weldalin.common.dao.KLDAO;
import weldalin.common.dao.ToxicTaskDAO;
import weldalin.common.qualifiers.GasParams;
import weldalin.common.view.PollutantsDlg;
import weldalin.ecosafe.air.qualifiers.Substance;
import weldalin.ecosafe.failure.ToxicFailure;
import weldalin.ecosafe.failure.sug.CeaselessCalc;
import weldalin.ecosafe.failure.sug.EnvParams;
import weldalin.ecosafe.failure.sug.FailureMapWorker;
import weldalin.ecosafe.failure.sug.GasCalc;
import weldalin.ecosafe.failure.sug.InstantCalc;
import weldalin.ecosafe.failure.sug.SourceSug;
import weldalin.ecosafe.failure.sug.StabilityClass;
import weldalin.ecosafe.failure.sug.map.BaseEditorLayer;
import weldalin.ecosafe.failure.sug.map.GasLayer;
import weldalin.ecosafe.failure.sug.map.SourceLayer;
import weldalin.ecosafe.failure.sug.map.StoredGasLayerStruct;
import weldalin.ecosafe.qualifiers.SubstanceExtParam;
import weldalin.ecosafe.qualifiers.SubstanceSPR;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.view.ReportEditor;
import weldalin.map.AiMapPanel;
import weldalin.map.MObject;
import weldalin.map.MapHandler;
import weldalin.map.gui.LayersPanel;
import weldalin.map.gui.ToolPanel;
import weldalin.map.layer.printbounds.PrintBounds;
import weldalin.map.layer.printbounds.PrintBoundsLayer;
import weldalin.map.omGraphics.MCircle;
import weldalin.map.omGraphics.MIzoLine;
import weldalin.map.view.AiGraphicEvent;
import weldalin.map.view.AiGraphicListener;
import weldalin.map.view.ByWindPanel;
import weldalin.map.view.EditLayerPanel;
import weldalin.map.view.MapPrinter;
import weldalin.map.view.MapReportRenderer;
import weldalin.map.view.MapResources;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JMenuButton;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.swing.NumericFieldListener;
import and.util.Utilities;

import com.bbn.openmap.BufferedLayerMapBean;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.gui.LayerPane;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableModel;

import jdbreport.design.model.TemplateBook;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.svg.SVGImage;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.ext.awt.geom.Polygon2D;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Map panel that is also its own listener for buttons, spinners, the tab pane, the wind rose and
 * the source layer's graphic events; most user actions end in actionPerformed, stateChanged or
 * propertyChange below, which update envParams or gasParams and mark the document dirty.
 */
public class FailureMapPanel extends AiMapPanel implements AiGraphicListener {

  private static final long serialVersionUID = 1L;

  /**
   * Action command of the calculation button; actionPerformed compares against it to start calc().
   */
  private static final String START_CALC = "startCalc";
  /**
   * Index of the first entry added to layersBox; changeEditLayer maps it to the source layer and
   * the "GAS_CLOUD" card.
   */
  private static final int LAYER_DATA = 0; // слой исходных данных
  /**
   * Index of the second entry added to layersBox; changeEditLayer maps it to the BaseEditorLayer
   * and the "EDITLAYER" card.
   */
  private static final int LAYER_CALC = 1; // слой топоосновы
  private JPanel dataPanel; // левая панель с входными данными и настройками

  private JPanel calcPanel; // вкладка расчета
  private ByWindPanel byWindPanel; // роза ветров
  private JButton calcButton; // кнопка расчетга
  private JPanel envParamsPanel; // панель параметров окружающей среды
  private JSpinner timeField; // время максимального расчета
  private JTextField airDensityField; // плотность воздуха

  /**
   * Shared key listener for all numeric text fields, created once by getNumericListener; besides
   * the base numeric handling it marks the document dirty on each typed key.
   */
  private KeyListener numericListener;

  private JTextField airTempField; // температура воздуха
  private EnvParams envParams; // параметры окружающей среды
  private GasParams gasParams; // параметры газа
  private JTextField groundTempField; // температура земной поверхности
  private JTextField waterMassField; // массовая доля паров воды в воздухе
  private JTextField airThermalCapacityField; // удельная теплоемкость

  private JTextField stabilityField; // класс устойчивости

  private JButton stabilityButton; // кнопка выбора класса стабильности

  private JPanel gasParamsPanel; // панель параметров газа
  private JTextField gasDensityField; // плотность газа
  private JTextField gasBoilingField; // температура кипения

  private JTextField gasThermalField; // удельная теплоемкость

  private JTextField gasWarmthFormField; // удельная теплота парообразования

  private JTextField gasMassField; // масса/скорость выброса

  private JTextField gasNameField; // название газа

  private JTabbedPane tabPane; // вкладки - входные данные, расчет

  private JPanel editPanel;
  private JComboBox layersBox = null; // доступные слои

  /**
   * Index of the layer whose editing is currently switched on; changeEditLayer(int) turns editing
   * off on this layer before switching, so it must always match the last index passed there.
   */
  private int currentEditLayer; // индекс текущего слоя

  private JPanel layersPanels; // набор панелей для управления слоями

  private JPanel editorLayerPanel; // панель редактирования слоя топоосновы

  private JPanel inputDataPanel; // панель входных данных
  private SourceSug sourceSug;

  private JPanel sourcePanel; // параметры источника выброса

  private JTextField sourceXField; // координата X источника выброса

  private JTextField sourceYField; // координата Y источника выброса

  private KeyListener sourceKeyListener;

  private FocusListener sourceFieldFocusListener;

  private JLabel massLabel; // подпись поля масса/скорость выброса

  private JComboBox ejectBox; // тип выброса - мгновенный/проток

  /**
   * Read from the "new" property in the constructor; when true the map is fitted to the source
   * layer's bounds once and the flag is cleared.
   */
  private boolean isnew; // true - новый документ

  private JButton gasButton; // кнопка вызова справочника ЭИ

  /**
   * Property keys shared by loadProperties and saveProperties so mass and speed round-trip under
   * the same names.
   */
  private static final String GAS_PARAMS_MASS = "gasParams.mass";
  private static final String GAS_PARAMS_SPEED = "gasParams.speed";
  /**
   * Substance selection dialog, created on first use by selectSubstance and then reused.
   */
  private PollutantsDlg selectPollutantsDlg;
  private JTextField gasNkpvField;
  private KeyListener dirtyListener;
  private JTextField gasVkpvField;
  private JTextField sourceNameField;

  /**
   * Stays null until the first calc(); calc replaces it with a new list, and
   * getTargetHouses(GasLayer, int) relies on it being non-null because it calls indexOf on it.
   */
  private List<CoverObject> coverObjects; // список объектов, попавших в зону
                                          // распространения облака

  private JTableExt coverTable;

  /**
   * Table model that reads coverObjects on every call, so it sees the list calc installs without
   * being rebuilt.
   */
  private TableModel coverModel;

  private JSpinner timeStepField; // шаг по времени
  private JMenuButton gasWarmthButton; // кнопка расчета теплоты образования
  private TaskView taskView;
  private JButton airDensityButton;
  private JMenuButton gasDensityButton; // кнопка расчета плотности газа
  private JMenuButton kprpButton; // кнопка расчета КПРП
  private JPopupMenu gasSelectMenu; // всплывающее меню выбора выборонной СУГ
  private EcosafeBaseAction sprSugAction; // выбор из справочника СУГ
  private EcosafeBaseAction sprVAction; // выбор из справочника ВЭ
  private ToxicButton massButton; // кнопка расчета массы выброса
  private JPopupMenu massSelectMenu; // всплывающее меню выбора сучета массы
                                     // выброса СУГ

  private JButton gasWarmth1Button;

  /**
   * Optional linked failure record; when present it supplies the initial gas code and source and
   * the parent id of external calculation tasks.
   */
  private ToxicFailure toxicFailure;

  private JMenuButton gasThermalButton;

  private JPopupMenu densitySelectMenu;

  /**
   * Reference-book accessor, created lazily by getSubstanceSPR and shared by fillGasParam and the
   * "select_gas" branch.
   */
  private SubstanceSPR substanceSpr;

  /**
   * Convenience constructor with no linked failure record.
   */
  public FailureMapPanel(PropertyHandler propertyHandler, TaskView taskView) {
    this(propertyHandler, taskView, null);
  }

  /**
   * The order of steps matters: the task view must be set before fillGasParam reads its task
   * parameters, gasParams needs a default before loadProperties (which replaces it only when a gas
   * name is stored), and createDataPanel must run before layersBox is read at the end.
   */
  public FailureMapPanel(PropertyHandler propertyHandler, TaskView taskView, ToxicFailure tf) {
    super(propertyHandler);
    setTaskView(taskView);
    // Boolean.parseBoolean yields false when the property is absent, so only an explicit "true"
    // marks a new document.
    isnew = Boolean.parseBoolean(propertyHandler.getProperties().getProperty("new"));
    gasParams = new GasParams();
    loadProperties(propertyHandler.getProperties());
    toxicFailure = tf;
    // When nothing stored a gas code, the gas is taken from the linked failure record and its
    // properties are filled from the substance reference book.
    if (gasParams.getCode() == 0 && tf != null) {
      gasParams.setCode(tf.getPollCode());
      gasParams.setCodeSource(Substance.getSourceIndex(tf.getZv_sign()));
      fillGasParam();
    }

    // Builds the whole left-hand panel, including layersBox through getEditPanel, which
    // changeEditLayer below needs.
    createDataPanel();

    // The tool panel may be absent from the map handler; the print-bounds and print buttons are
    // added only when it exists.
    ToolPanel tool = (ToolPanel) getMapHandler().get(ToolPanel.class);
    if (tool != null) {
      tool.add(getPrintBoundsButton());
      tool.add(getPrintMapAction());
    }

    // Pushes the loaded source into the X, Y and name fields; the source layer then gets the same
    // SourceSug instance, so both work on one object.
    setSource(sourceSug);
    SourceLayer l = getSourceLayer();
    l.setSourceSug(sourceSug);
    // Registers for graphicChange, through which dragging the source on the map updates sourceSug
    // and the coordinate fields.
    l.addAiGraphicListener(this);

    // Both setters refresh their fields from the loaded objects.
    setEnvParams(envParams);
    setGasParams(gasParams);
    // Only a new document fits the view to the source layer's data bounds, so a reopened document
    // keeps the view it was saved with.
    if (isnew) {
      setDataBounds(l.getDataBounds());
      isnew = false;
    }
    // Switches editing on for the layer selected in layersBox, which getLayersBox initialises to
    // LAYER_DATA.
    changeEditLayer(layersBox.getSelectedIndex());
  }

  private void setTaskView(TaskView taskView) {
    this.taskView = taskView;
  }

  private Point2D getSourcePoint() {
    return sourceSug.getPoint();
  }

  /**
   * Replaces the source and rewrites the X, Y and name fields; coordinates are shown truncated to
   * whole numbers.
   */
  public void setSource(SourceSug source) {
    this.sourceSug = source;
    updateSourceFields();
  }

  public EnvParams getEnvParams() {
    return envParams;
  }

  public void setEnvParams(EnvParams envParams) {
    this.envParams = envParams;
    updateEnvFields();
  }

  public GasParams getGasParams() {
    return gasParams;
  }

  public void setGasParams(GasParams gasParams) {
    this.gasParams = gasParams;
    updateGasFields();
  }

  /**
   * Restores stored gas layers: loadLayer returns them hidden, entries without a calculator or
   * graphic list are skipped, each accepted layer is moved to index 0 so later entries end up on
   * top, and a load failure is printed while the loop continues with the next entry.
   */
  public void setGasLayers(List<StoredGasLayerStruct> gasLayers) {
    for (StoredGasLayerStruct ss : gasLayers) {
      try {
        GasLayer layer = loadLayer(ss);
        if (layer != null && layer.getList() != null) {
          getMapHandler().add(layer);
          getLayerHandler().moveLayer(layer, 0);
        }
      } catch (WeldalinException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The data panel sits on the WEST side of this panel's BorderLayout, with the tab pane filling
   * it.
   */
  private void createDataPanel() {
    dataPanel = new JPanel(new BorderLayout()); // левая панель с данными
    dataPanel.setBorder(BorderFactory.createEtchedBorder());
    dataPanel.add(getTabPane(), BorderLayout.CENTER);
    add(dataPanel, BorderLayout.WEST);
  }

  /**
   * Tab 0 holds the input data and tab 1 the calculation; this panel listens to tab changes and
   * stateChanged enables the calculation button only while tab 1 is selected.
   */
  private JTabbedPane getTabPane() {
    if (tabPane == null) {
      tabPane = new JTabbedPane();
      tabPane.addTab("Данные", MapResources.getInstance().getIcon("map_edit.png"), getEditPanel(),
          "Исходные данные для расчета");
      tabPane.addTab("Расчет", MapResources.getInstance().getIcon("calc.png"), getCalcPanel(), null);
      tabPane.addChangeListener(this);
    }
    return tabPane;
  }

  /**
   * Three rows: a caption, the layer selector and the card panel of layer editors; only the card
   * panel gets weight, so it takes all extra space.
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
   * Items are added in the order that LAYER_DATA and LAYER_CALC index.
   */
  private JComboBox getLayersBox() {
    if (layersBox == null) {
      layersBox = new JComboBox();
      layersBox.addItem("Исходные данные");
      layersBox.addItem("Топооснова");

      // Sets the popup height to the item count so all layers show without scrolling.
      layersBox.setMaximumRowCount(layersBox.getItemCount());
      layersBox.setSelectedIndex(LAYER_DATA);
      // Re-selecting the layer already being edited does nothing, so editing is not toggled off
      // and on needlessly.
      layersBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if (layersBox.getSelectedIndex() != currentEditLayer)
            changeEditLayer(layersBox.getSelectedIndex());
        }
      });
    }
    return layersBox;
  }

  /**
   * Turns editing off on the old layer, resets the cards to the first ("NONE", the empty panel)
   * and then enables the new layer; the reset is needed because changeEditLayer(int, boolean)
   * shows a card even when disabling, and for LAYER_CALC without a BaseEditorLayer no card would
   * otherwise replace it.
   */
  protected void changeEditLayer(int index) {
    changeEditLayer(currentEditLayer, false);
    ((CardLayout) getLayersPanels().getLayout()).first(getLayersPanels());
    currentEditLayer = index;
    changeEditLayer(index, true);
  }

  /**
   * Shows the card for the layer and sets its editable state; LAYER_DATA always shows "GAS_CLOUD",
   * while LAYER_CALC shows "EDITLAYER" and binds the editor panel only when the map handler holds
   * a BaseEditorLayer. An unknown index leaves o null and changes nothing.
   */
  protected void changeEditLayer(int index, boolean edit) {
    Object o = null;
    switch (index) {
    case LAYER_DATA:
      ((CardLayout) getLayersPanels().getLayout()).show(getLayersPanels(), "GAS_CLOUD");
      o = getSourceLayer();
      if (o != null) {
        SourceLayer l = (SourceLayer) o;
        l.setEditable(edit);
      }
      break;
    case LAYER_CALC:
      o = getMapHandler().get(BaseEditorLayer.class);
      if (o != null) {
        ((BaseEditorLayer) o).setEditable(edit);
        ((EditLayerPanel) getEditorLayerPanel()).setLayer((BaseEditorLayer) o);
        ((CardLayout) getLayersPanels().getLayout()).show(getLayersPanels(), "EDITLAYER");
      }
      break;
    }
    // On enabling, the layer is also switched on in the layer handler so that what is edited is
    // visible.
    if (edit && o != null) {
      LayerHandler lh = (LayerHandler) getMapHandler().get(LayerHandler.class);
      lh.turnLayerOn(true, (Layer) o);
    }

  }

  /**
   * Editor panel for the base-map layer whose first column title is replaced; this panel listens
   * for its dirty events so base-map edits mark the document changed.
   */
  private JPanel getEditorLayerPanel() {
    if (editorLayerPanel == null) {
      editorLayerPanel = new EditLayerPanel() {

        private static final long serialVersionUID = 1L;

        @Override
        protected String getTitleCaption(int column) {
          if (column == 0) {
            return "Объект топоосновы";
          }
          return super.getTitleCaption(column);
        }
      };
      ((EditLayerPanel) editorLayerPanel).getToolBar().addSeparator();
      ((EditLayerPanel) editorLayerPanel).addDirtyListener(this);
    }
    return editorLayerPanel;
  }

  /**
   * Cards are added in order "NONE", "GAS_CLOUD", "EDITLAYER"; "NONE" must stay first because
   * changeEditLayer(int) resets with CardLayout.first.
   */
  private JPanel getLayersPanels() {
    if (layersPanels == null) {
      layersPanels = new JPanel(new CardLayout());
      layersPanels.setBorder(BorderFactory.createEtchedBorder());
      layersPanels.add("NONE", new JPanel()); // пустая для слоев,
                                              // у которых нет
                                              // панели данных
      JScrollPane scrollPane = new JScrollPane(getInputDataPanel());
      // Removing the horizontal scroll bar leaves only vertical scrolling for the tall input form.
      scrollPane.setHorizontalScrollBar(null);
      addLayersPanel("GAS_CLOUD", scrollPane);
      addLayersPanel("EDITLAYER", getEditorLayerPanel());
    }
    return layersPanels;
  }

  /**
   * A null panel is skipped so a card name is never bound to nothing.
   */
  private void addLayersPanel(String name, Component panel) {
    if (panel != null)
      layersPanels.add(name, panel);
  }

  /**
   * Stacks environment, gas and source sections; only the source section has weights, so extra
   * height gathers at the bottom and the other sections stay at the top.
   */
  private JPanel getInputDataPanel() {
    if (inputDataPanel == null) {
      inputDataPanel = new JPanel(new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      inputDataPanel.add(getEnvParamsPanel(), constraints);

      constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridy = 1;
      inputDataPanel.add(getGasParamsPanel(), constraints);

      constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridy = 2;
      constraints.weightx = 0.1;
      constraints.weighty = 0.1;
      inputDataPanel.add(getSourcePanel(), constraints);
    }
    return inputDataPanel;
  }

  /**
   * The top area holds the wind rose over four columns, a row with the time and step spinners and
   * the calculation button with 50-pixel side insets; the table of covered objects fills the rest.
   */
  private JPanel getCalcPanel() {
    if (calcPanel == null) {
      calcPanel = new JPanel(new BorderLayout());

      JPanel topPanel = new JPanel(new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridy = 0;
      constraints.gridwidth = 4;
      topPanel.add(getByWindPanel(), constraints);

      constraints = new GridBagConstraints();
      constraints.insets = new Insets(4, 4, 4, 2);
      constraints.anchor = GridBagConstraints.WEST;
      constraints.gridy = 1;
      topPanel.add(new JLabel("Время после выброса, с"), constraints);

      constraints = new GridBagConstraints();
      constraints.insets = new Insets(4, 2, 4, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridy = 1;
      constraints.gridx = 1;
      topPanel.add(getTimeField(), constraints);

      constraints = new GridBagConstraints();
      constraints.insets = new Insets(4, 4, 4, 2);
      constraints.anchor = GridBagConstraints.WEST;
      constraints.gridy = 1;
      constraints.gridx = 2;
      topPanel.add(new JLabel("Шаг, с"), constraints);

      constraints = new GridBagConstraints();
      constraints.insets = new Insets(4, 2, 4, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridy = 1;
      constraints.gridx = 3;
      topPanel.add(getTimeStepField(), constraints);

      constraints = new GridBagConstraints();
      constraints.insets = new Insets(4, 50, 4, 50);
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridy = 2;
      constraints.gridwidth = 4;
      constraints.weightx = 0.1;
      constraints.weighty = 0.1;
      topPanel.add(getCalcButton(), constraints);

      calcPanel.add(topPanel, BorderLayout.NORTH);

      JPanel resultPanel = new JPanel(new BorderLayout());
      resultPanel.setBorder(BorderFactory.createTitledBorder("Объекты попавшие в зону"));

      resultPanel.add(new JScrollPane(getCoverTable()), BorderLayout.CENTER);

      // The small preferred size lets the result table shrink or grow with the panel instead of
      // forcing its own height.
      resultPanel.setPreferredSize(new Dimension(100, 100));
      calcPanel.add(resultPanel, BorderLayout.CENTER);
    }
    return calcPanel;
  }

  /**
   * Sorted table over getCoverModel; the second column, the time of entry into the cloud, is set
   * to 60 pixels and gets the explanatory tooltip.
   */
  private JTableExt getCoverTable() {
    if (coverTable == null) {
      coverTable = new JSortedTable(getCoverModel());
      int[] w = new int[] { -1, 60 };
      coverTable.setColumnWidths(w);
      String[] tips = new String[] { "", "Время попадания в зону облака, в секундах после начала истечения" };
      coverTable.setColumnToolTips(tips);
    }
    return coverTable;
  }

  /**
   * Two columns: object name and time in seconds; the time column reports Integer.class so it
   * sorts numerically.
   */
  private TableModel getCoverModel() {
    if (coverModel == null) {
      coverModel = new AbstractSortedModel<CoverObject>() {

        private static final long serialVersionUID = 1L;

        @Override
        public List<CoverObject> getList() {
          return coverObjects;
        }

        @Override
        public int getColumnCount() {
          return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
          // Any column other than 1 is treated as the name column.
          if (columnIndex == 0)
            return getList().get(rowIndex).getName();
          return getList().get(rowIndex).getTime();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
          if (columnIndex == 1)
            return Integer.class;
          return String.class;
        }

        @Override
        public String getColumnName(int column) {
          if (column == 1)
            return "Время, с";
          return "Наименование";
        }

      };
    }
    return coverModel;
  }

  /**
   * Five label and field rows for air density, air temperature, ground temperature, water vapour
   * fraction and air heat capacity, then the stability row; the reference button spans the density
   * and temperature rows because one reference record fills both.
   */
  private JPanel getEnvParamsPanel() {
    if (envParamsPanel == null) {
      envParamsPanel = new JPanel();
      envParamsPanel.setBorder(BorderFactory.createTitledBorder("Состояние окружающей среды"));
      GridBagLayout layout = new GridBagLayout();
      layout.columnWidths = new int[] { 100, 50, 30 };
      envParamsPanel.setLayout(layout);
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.insets = new Insets(0, 4, 0, 2);
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      envParamsPanel.add(new JLabel("<html>Плотность воздуха, кг/м<sup><small>3</small></sup></html>"), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(0, 2, 0, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridx = 1;
      envParamsPanel.add(getAirDensityField(), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(2, 4, 0, 2);
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 1;
      envParamsPanel.add(new JLabel("Температура воздуха, \u00b0\u0421"), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(2, 2, 0, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 1;
      constraints.gridx = 1;
      envParamsPanel.add(getAirTempField(), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(0, 2, 0, 4);
      constraints.anchor = GridBagConstraints.WEST;
      constraints.gridheight = 2;
      constraints.gridx = 2;
      envParamsPanel.add(getAirDensityButton(), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(2, 4, 0, 2);
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 2;
      envParamsPanel.add(new JLabel("<html>Температура земной<br>поверхности, \u00b0\u0421</html>"), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(2, 2, 0, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 2;
      constraints.gridx = 1;
      envParamsPanel.add(getGroundTempField(), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(2, 4, 0, 2);
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 3;
      envParamsPanel.add(new JLabel("<html>Массовая доля водяных паров в<br>воздухе</html>"), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(2, 2, 0, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 3;
      constraints.gridx = 1;
      envParamsPanel.add(getWaterMassField(), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(2, 4, 0, 2);
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 4;
      envParamsPanel.add(new JLabel("<html>Удельная теплоемкость воздуха,<br>Дж/(кг\u00b7К)</html>"), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(2, 2, 0, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 4;
      constraints.gridx = 1;
      envParamsPanel.add(getAirThermalCapacityField(), constraints);

      constraints = new GridBagConstraints();
      constraints.insets = new Insets(2, 4, 0, 2);
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 5;
      envParamsPanel.add(new JLabel("Класс устойчивости по Паскуиллу"), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(2, 2, 0, 2);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 5;
      constraints.gridx = 1;
      envParamsPanel.add(getStabilityField(), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(2, 2, 0, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridy = 5;
      constraints.gridx = 2;
      // The stability button takes the remaining weight so the grid keeps its rows at the
      // top-left.
      constraints.weighty = 1.0;
      constraints.weightx = 1.0;
      envParamsPanel.add(getStabilityButton(), constraints);
    }
    return envParamsPanel;
  }

  /**
   * Sends "select_airdensity" to actionPerformed, which fills density and temperature from a
   * reference record.
   */
  private Component getAirDensityButton() {
    if (airDensityButton == null) {
      airDensityButton = new JButton(EcoResources.getSelectRefIcon());
      airDensityButton.setBorderPainted(false);
      airDensityButton.setToolTipText("Выбор плотности воздуха");
      airDensityButton.setActionCommand("select_airdensity");
      airDensityButton.addActionListener(this);
    }
    return airDensityButton;
  }

  /**
   * Name row, caption row and an X/Y row; the empty label in the last column has all the weight
   * and absorbs extra width.
   */
  private JPanel getSourcePanel() {
    if (sourcePanel == null) {
      sourcePanel = new JPanel();
      sourcePanel.setBorder(BorderFactory.createTitledBorder("Источник выброса"));
      GridBagLayout layout = new GridBagLayout();
      layout.columnWidths = new int[] { 30, 80, 30, 80, 100 };
      sourcePanel.setLayout(layout);
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.insets = new Insets(0, 4, 2, 2);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridwidth = 2;
      sourcePanel.add(new JLabel("Наименование"), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(0, 2, 2, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridwidth = 3;
      constraints.gridx = 2;
      sourcePanel.add(getSourceNameField(), constraints);

      constraints = new GridBagConstraints();
      constraints.insets = new Insets(0, 4, 2, 2);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridwidth = 4;
      constraints.gridy = 1;
      sourcePanel.add(new JLabel("Координаты источника, м"), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(0, 4, 2, 2);
      constraints.anchor = GridBagConstraints.WEST;
      constraints.gridy = 2;
      sourcePanel.add(new JLabel("X"), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(0, 2, 2, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 2;
      constraints.gridx = 1;
      sourcePanel.add(getSourceXField(), constraints);

      constraints = new GridBagConstraints();
      constraints.insets = new Insets(0, 4, 2, 2);
      constraints.anchor = GridBagConstraints.WEST;
      constraints.gridy = 2;
      constraints.gridx = 2;
      sourcePanel.add(new JLabel("Y"), constraints);
      constraints = new GridBagConstraints();
      constraints.insets = new Insets(0, 2, 2, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 2;
      constraints.gridx = 3;
      sourcePanel.add(getSourceYField(), constraints);

      constraints = new GridBagConstraints();
      constraints.insets = new Insets(0, 2, 2, 4);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 2;
      constraints.gridx = 4;
      constraints.weightx = 0.1;
      constraints.weighty = 0.1;
      sourcePanel.add(new JLabel(), constraints);
    }
    return sourcePanel;
  }

  /**
   * Enter commits the name to sourceSug and the source layer and marks the document dirty; every
   * unconsumed key release is then consumed. Leaving the field commits too, through the shared
   * focus listener.
   */
  private JTextField getSourceNameField() {
    if (sourceNameField == null) {
      sourceNameField = new JTextField();
      sourceNameField.addKeyListener(new KeyAdapter() {

        @Override
        public void keyReleased(KeyEvent e) {
          if (!e.isConsumed()) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
              sourceSug.setName(sourceNameField.getText());
              SourceLayer l = getSourceLayer();
              if (l != null)
                l.setSourceSug(sourceSug);
              fireDirtyChanged();
            }
            e.consume();
          }
        }
      });
      sourceNameField.addFocusListener(getFocusListener());
    }
    return sourceNameField;
  }

  /**
   * The X and Y fields share one numeric key listener and one focus listener, so both commit the
   * full point together.
   */
  private JTextField getSourceXField() {
    if (sourceXField == null) {
      sourceXField = new JTextField();
      sourceXField.addKeyListener(getSourceKeyListener());
      sourceXField.addFocusListener(getFocusListener());
    }
    return sourceXField;
  }

  private JTextField getSourceYField() {
    if (sourceYField == null) {
      sourceYField = new JTextField();
      sourceYField.addKeyListener(getSourceKeyListener());
      sourceYField.addFocusListener(getFocusListener());
    }
    return sourceYField;
  }

  /**
   * One listener serves the name field and both coordinate fields and tells them apart by event
   * source; it updates the source layer and marks the document dirty only when the value really
   * changed, so tabbing through the fields without editing keeps the document clean.
   */
  private FocusListener getFocusListener() {
    if (sourceFieldFocusListener == null) {
      sourceFieldFocusListener = new FocusAdapter() {

        @Override
        public void focusLost(FocusEvent e) {
          if (e.getSource() == sourceNameField) {
            String old = sourceSug.getName();
            sourceSug.setName(sourceNameField.getText());
            if (!sourceSug.getName().equals(old)) {
              SourceLayer l = getSourceLayer();
              if (l != null)
                l.setSourceSug(sourceSug);
              fireDirtyChanged();
            }
          } else {
            // The old point is read before updateSourcePoint so the change check can compare it
            // with the result.
            Point2D old = sourceSug.getPoint();
            updateSourcePoint();
            if (!old.equals(sourceSug.getPoint())) {
              SourceLayer l = getSourceLayer();
              if (l != null)
                l.setSourceSug(sourceSug);
              fireDirtyChanged();
            }
          }
        }

      };
    }
    return sourceFieldFocusListener;
  }

  /**
   * Numeric listener for the coordinate fields: Enter re-reads both X and Y, pushes the point to
   * the source layer and marks the document dirty even when the values are unchanged.
   */
  private KeyListener getSourceKeyListener() {
    if (sourceKeyListener == null) {
      sourceKeyListener = new NumericFieldListener() {
        @Override
        public void keyPressed(KeyEvent e) {
          super.keyPressed(e);
          if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            updateSourcePoint();

            SourceLayer l = getSourceLayer();
            if (l != null)
              l.setSourceSug(sourceSug);
            fireDirtyChanged();
          }
        }
      };
    }
    return sourceKeyListener;

  }

  /**
   * Rows are placed through addLabel, addField and addButton, which change one shared constraints
   * object; that is why gridheight and gridwidth are put back to 1 right after the rows that widen
   * them.
   */
  private JPanel getGasParamsPanel() {
    if (gasParamsPanel == null) {
      gasParamsPanel = new JPanel();
      gasParamsPanel.setBorder(BorderFactory.createTitledBorder("Свойства газа"));
      GridBagLayout layout = new GridBagLayout();
      layout.columnWidths = new int[] { 100, 100, 30 };
      gasParamsPanel.setLayout(layout);
      GridBagConstraints constraints = new GridBagConstraints();
      int y = 0;
      constraints.insets = new Insets(2, 2, 2, 2);

      addLabel(0, y, gasParamsPanel, new JLabel("Наименование СУГ"), constraints);
      addField(1, y, gasParamsPanel, getGasNameField(), constraints);
      addButton(2, y, gasParamsPanel, getGasButton(), constraints);

      y++;
      addLabel(0, y, gasParamsPanel,
          new JLabel("<html>Плотность газа, кг/м<sup><small>3</small></sup></html>"), constraints);
      addField(1, y, gasParamsPanel, getGasDensityField(), constraints);
      addButton(2, y, gasParamsPanel, getGasDensityButton(), constraints);

      y++;
      addLabel(0, y, gasParamsPanel,
          new JLabel("<html>Температура кипения СУГ<br>при атмосферном давлении, \u00b0C</html>"), constraints);
      addField(1, y, gasParamsPanel, getGasBoilingField(), constraints);

      y++;
      addLabel(0, y, gasParamsPanel,
          new JLabel("<html>Удельная теплоемкость СУГ,<br>Дж/(кг \u00b7 К)</html>"), constraints);
      addField(1, y, gasParamsPanel, getGasThermalField(), constraints);
      addButton(2, y, gasParamsPanel, getGasThermalButton(), constraints);

      y++;
      addLabel(0, y, gasParamsPanel,
          new JLabel("<html>Удельная теплота<br>парообразования СУГ, Дж/кг</html>"), constraints);
      addField(1, y, gasParamsPanel, getGasWarmthFormField(), constraints);
      addButton(2, y, gasParamsPanel, getGasWarmthButton(), constraints);

      y++;
      addLabel(0, y, gasParamsPanel, new JLabel("ВКПВ СУГ, г/м3"), constraints);
      addField(1, y, gasParamsPanel, getGasVkpvField(), constraints);

      y++;
      addLabel(0, y, gasParamsPanel, new JLabel("НКПВ СУГ, г/м3"), constraints);
      addField(1, y, gasParamsPanel, getGasNkpvField(), constraints);
      // The KPRP button spans the upper and lower limit rows, so it is placed at the previous row
      // with height 2.
      constraints.gridheight = 2;
      addButton(2, y - 1, gasParamsPanel, getKprpButton(), constraints);
      constraints.gridheight = 1;

      y++;
      // The release-type selector spans all three columns.
      constraints.gridwidth = 3;
      addField(0, y, gasParamsPanel, getEjectBox(), constraints);
      constraints.gridwidth = 1;

      y++;
      // The mass label is kept in a field because updateMassField rewrites its text when the
      // release type changes.
      massLabel = new JLabel("Масса выброшенного СУГ, кг");
      addLabel(0, y, gasParamsPanel, massLabel, constraints);
      addField(1, y, gasParamsPanel, getGasMassField(), constraints);
      addButton(2, y, gasParamsPanel, getMassButton(), constraints);
    }
    return gasParamsPanel;
  }

  /**
   * Sets only position, anchor and fill on the passed constraints; insets, gridwidth and
   * gridheight keep whatever the caller left there.
   */
  private void addLabel(int x, int y, JPanel parent, JLabel label, GridBagConstraints constraints) {
    constraints.gridy = y;
    constraints.gridx = x;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    parent.add(label, constraints);
  }

  private void addField(int x, int y, JPanel parent, Component field, GridBagConstraints constraints) {
    constraints.gridy = y;
    constraints.gridx = x;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    parent.add(field, constraints);
  }

  /**
   * Unlike addField it does not set fill, so the button keeps the fill left by the previous call
   * on the shared constraints.
   */
  private void addButton(int x, int y, JPanel parent, Component button, GridBagConstraints constraints) {
    constraints.gridy = y;
    constraints.gridx = x;
    constraints.anchor = GridBagConstraints.CENTER;
    parent.add(button, constraints);
  }

  /**
   * The button's task is read from gasParams at call time, so it follows the density task stored
   * after a calculation or after setGasParams replaces the object.
   */
  private JMenuButton getGasDensityButton() {
    if (gasDensityButton == null) {
      Action[] actionList = new Action[] { getToxicAction(1136) };
      gasDensityButton = new ToxicButton(actionList, this, EcoResources.getFunctionIcon(),
          "Расчет плотности газа") {

        private static final long serialVersionUID = 1L;

        @Override
        public ToxicTask getTask() {
          return gasParams.getDensityCalcTask();
        }
      };
    }
    return gasDensityButton;
  }

  /**
   * Seven calculation variants are offered; each action comes from getToxicAction, and getTask
   * returns the mass task stored in gasParams.
   */
  private JMenuButton getMassButton() {
    if (massButton == null) {
      Action[] actionList = new Action[] { getToxicAction(4001),
          getToxicAction(4003), getToxicAction(4005),
          getToxicAction(4012), getToxicAction(4015),
          getToxicAction(4014), getToxicAction(2811) };
      massButton = new ToxicButton(actionList, this, EcoResources.getFunctionIcon(),
          "Расчет массы выбрасываемого газ") {

        private static final long serialVersionUID = 1L;

        @Override
        public ToxicTask getTask() {
          return gasParams.getMassCalcTask();
        }
      };

    }
    return massButton;
  }

  /**
   * Returns null when ToxicTask.getToxicTask has no task for the code; otherwise the action
   * reports to this panel's actionPerformed.
   */
  private Action getToxicAction(int i) {
    ToxicTask tt = ToxicTask.getToxicTask(i);
    if (tt != null) {
      ToxicAction action = new ToxicAction(tt);
      action.setActionListener(this);
      return action;
    }
    return null;
  }

  /**
   * Single-variant button whose task is the stored KPRP task of gasParams; updateActionState
   * enables it only when a gas code is set.
   */
  private JMenuButton getKprpButton() {
    if (kprpButton == null) {
      Action[] actionList = new Action[] { getToxicAction(1131) };
      kprpButton = new ToxicButton(actionList, this, EcoResources.getFunctionIcon(),
          "Расчет концентрации пределов взрывоопасности") {

        private static final long serialVersionUID = 1L;

        @Override
        public ToxicTask getTask() {
          return gasParams.getKPRPCalcTask();
        }
      };
    }
    return kprpButton;
  }

  /**
   * Single-variant button whose task is the stored warmth task of gasParams; updateActionState
   * enables it only when a gas code is set.
   */
  private JMenuButton getGasWarmthButton() {
    if (gasWarmthButton == null) {
      Action[] actionList = new Action[] { getToxicAction(1025) };
      gasWarmthButton = new ToxicButton(actionList, this, EcoResources.getFunctionIcon(),
          "Расчет удельной теплоты парообразования") {

        private static final long serialVersionUID = 1L;

        @Override
        public ToxicTask getTask() {
          return gasParams.getWarmthFormationTask();
        }
      };
    }
    return gasWarmthButton;
  }

  /**
   * Offers two heat capacity variants; both are handled by the same case group in actionPerformed.
   */
  private JMenuButton getGasThermalButton() {
    if (gasThermalButton == null) {
      Action[] actionList = new Action[] { getToxicAction(1184),
          getToxicAction(1186) };
      gasThermalButton = new ToxicButton(actionList, this, EcoResources.getFunctionIcon(),
          "Расчет удельной теплоемкости СУГ") {

        private static final long serialVersionUID = 1L;

        @Override
        public ToxicTask getTask() {
          return gasParams.getThermalCalcTask();
        }
      };
    }
    return gasThermalButton;
  }

  /**
   * Its "select_gas" command is handled by the same branch as "select_gas_sv", opening the
   * substance reference query.
   */
  private JButton getGasButton() {
    if (gasButton == null) {
      gasButton = new JButton(EcoResources.getSelectRefIcon());
      gasButton.setBorderPainted(false);
      gasButton.setToolTipText("Выбор СУГ");
      gasButton.setActionCommand("select_gas");
      gasButton.addActionListener(this);
    }

    return gasButton;
  }

  /**
   * Popup with the two gas sources; each item is built from its action and this panel also listens
   * to it directly.
   */
  private JPopupMenu getGasSelectMenu() {
    if (gasSelectMenu == null) {
      gasSelectMenu = new JPopupMenu();
      JMenuItem item = new JMenuItem(getSprSugAction());
      item.addActionListener(this);
      gasSelectMenu.add(item);
      item = new JMenuItem(getSprVAction());
      item.addActionListener(this);
      gasSelectMenu.add(item);
    }
    return gasSelectMenu;
  }

  private Action getSprSugAction() {
    if (sprSugAction == null) {
      sprSugAction = new EcosafeBaseAction("select_gas_o");
      sprSugAction.setCaption("из справочника СУГ");
    }
    return sprSugAction;
  }

  private Action getSprVAction() {
    if (sprVAction == null) {
      sprVAction = new EcosafeBaseAction("select_gas_sv");
      sprVAction.setCaption("из справочника вшеств");
    }
    return sprVAction;
  }

  private Action getGasParamAction() {
    if (sprVAction == null) {
      sprVAction = new EcosafeBaseAction("get_gas_params");
      sprVAction.setCaption("заполнить параметры из справочника");
    }
    return sprVAction;
  }

  /**
   * Index 0 means instant release and 1 continuous outflow; actionPerformed and updateGasFields
   * both rely on this order.
   */
  private JComboBox getEjectBox() {
    if (ejectBox == null) {
      ejectBox = new JComboBox();
      ejectBox.addItem("Мгновенный выброс");
      ejectBox.addItem("Непрерывное истечение");
      ejectBox.setSelectedIndex(0);
      ejectBox.setActionCommand("eject_type");
      ejectBox.addActionListener(this);
    }
    return ejectBox;
  }

  /**
   * The name field takes free text, so it only marks the document dirty instead of filtering keys.
   */
  private JTextField getGasNameField() {
    if (gasNameField == null) {
      gasNameField = new JTextField();
      gasNameField.addKeyListener(getDirtyKeyListener());
    }
    return gasNameField;
  }

  private JTextField getGasDensityField() {
    if (gasDensityField == null) {
      gasDensityField = new JTextField();
      gasDensityField.addKeyListener(getNumericListener());
    }
    return gasDensityField;
  }

  private JTextField getGasBoilingField() {
    if (gasBoilingField == null) {
      gasBoilingField = new JTextField();
      gasBoilingField.addKeyListener(getNumericListener());
    }
    return gasBoilingField;
  }

  private JTextField getGasThermalField() {
    if (gasThermalField == null) {
      gasThermalField = new JTextField();
      gasThermalField.addKeyListener(getNumericListener());
    }
    return gasThermalField;
  }

  private JTextField getGasWarmthFormField() {
    if (gasWarmthFormField == null) {
      gasWarmthFormField = new JTextField();
      gasWarmthFormField.addKeyListener(getNumericListener());
    }
    return gasWarmthFormField;
  }

  private JTextField getGasNkpvField() {
    if (gasNkpvField == null) {
      gasNkpvField = new JTextField();
      gasNkpvField.addKeyListener(getNumericListener());
      gasNkpvField.setToolTipText("Нижний концентрационный предел взрываемости");
    }
    return gasNkpvField;
  }

  private JTextField getGasVkpvField() {
    if (gasVkpvField == null) {
      gasVkpvField = new JTextField();
      gasVkpvField.addKeyListener(getNumericListener());
      gasVkpvField.setToolTipText("Верхний концентрационный предел взрываемости");
    }
    return gasVkpvField;
  }

  private JTextField getGasMassField() {
    if (gasMassField == null) {
      gasMassField = new JTextField();
      gasMassField.addKeyListener(getNumericListener());
    }
    return gasMassField;
  }

  private JButton getStabilityButton() {
    if (stabilityButton == null) {
      stabilityButton = new JButton(EcoResources.getSelectRefIcon());

      stabilityButton.setActionCommand("select_stability");
      stabilityButton.addActionListener(this);
    }
    return stabilityButton;
  }

  /**
   * Default 120 s, range 0 to 100000 in steps of 1; the preferred width is fixed at 60 pixels
   * while the height is kept. Each change goes through stateChanged into envParams and starts
   * calc.
   */
  private JSpinner getTimeField() {
    if (timeField == null) {
      SpinnerModel model = new SpinnerNumberModel(120, 0, 100000, 1);
      timeField = new JSpinner(model);
      timeField.addChangeListener(this);
      Dimension d = timeField.getPreferredSize();
      timeField.setPreferredSize(new Dimension(60, d.height));
    }
    return timeField;
  }

  /**
   * Default 30 s, minimum 10, changed in steps of 10; calc also clamps the step to at least 10.
   */
  private JSpinner getTimeStepField() {
    if (timeStepField == null) {
      SpinnerModel model = new SpinnerNumberModel(30, 10, 100000, 10);
      timeStepField = new JSpinner(model);
      timeStepField.addChangeListener(this);
      Dimension d = timeStepField.getPreferredSize();
      timeStepField.setPreferredSize(new Dimension(60, d.height));
    }
    return timeStepField;
  }

  private JTextField getAirDensityField() {
    if (airDensityField == null) {
      airDensityField = new JTextField();
      airDensityField.addKeyListener(getNumericListener());
    }
    return airDensityField;
  }

  private JTextField getAirTempField() {
    if (airTempField == null) {
      airTempField = new JTextField();
      airTempField.addKeyListener(getNumericListener());
    }
    return airTempField;
  }

  private JTextField getGroundTempField() {
    if (groundTempField == null) {
      groundTempField = new JTextField();
      groundTempField.addKeyListener(getNumericListener());
    }
    return groundTempField;
  }

  private JTextField getWaterMassField() {
    if (waterMassField == null) {
      waterMassField = new JTextField();
      waterMassField.addKeyListener(getNumericListener());
    }
    return waterMassField;
  }

  private JTextField getAirThermalCapacityField() {
    if (airThermalCapacityField == null) {
      airThermalCapacityField = new JTextField();
      airThermalCapacityField.addKeyListener(getNumericListener());
    }
    return airThermalCapacityField;
  }

  /**
   * Read-only; its text is set from envParams by the stability dialog and by updateEnvFields.
   */
  private JTextField getStabilityField() {
    if (stabilityField == null) {
      stabilityField = new JTextField();
      stabilityField.setEditable(false);
    }
    return stabilityField;
  }

  /**
   * After the base numeric handling of each typed key the document is marked dirty.
   */
  private KeyListener getNumericListener() {
    if (numericListener == null) {
      numericListener = new NumericFieldListener() {
        @Override
        public void keyTyped(KeyEvent e) {
          super.keyTyped(e);
          fireDirtyChanged();
        }
      };
    }
    return numericListener;
  }

  private KeyListener getDirtyKeyListener() {
    if (dirtyListener == null) {
      dirtyListener = new KeyAdapter() {
        @Override
        public void keyTyped(KeyEvent e) {
          fireDirtyChanged();
        }
      };
    }
    return dirtyListener;
  }

  /**
   * This panel receives wind changes as property changes named "SPEED" and "angle", handled in
   * propertyChange.
   */
  private ByWindPanel getByWindPanel() {
    if (byWindPanel == null) {
      byWindPanel = new ByWindPanel();
      byWindPanel.addWindChangeListener(this);
    }
    return byWindPanel;
  }

  /**
   * Starts disabled and is enabled only while the calculation tab is selected; calc also uses the
   * enabled state as its guard.
   */
  private JButton getCalcButton() {
    if (calcButton == null) {
      calcButton = new JButton("Рассчитать");
      calcButton.setEnabled(false);
      Font font = calcButton.getFont();
      calcButton.setFont(font.deriveFont(Font.BOLD));
      calcButton.setActionCommand(START_CALC);
      calcButton.addActionListener(this);
    }
    return calcButton;
  }

  /**
   * Returns at once unless the button is enabled, which blocks runs from spinner or wind changes
   * while the data tab is shown; the button stays disabled during the run and the finally block
   * re-enables it.
   */
  private void calc() {
    if (!calcButton.isEnabled())
      return;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    calcButton.setEnabled(false);
    try {
      GasCalc gasCalc = null;
      GasLayer l = getGasLayer();
      if (l != null)
        gasCalc = l.getGasCalc();

      // Copies the current field text into envParams, gasParams and the source point before the
      // calculator reads them.
      updateParams();
      Integer t = (Integer) getTimeField().getValue();
      Integer step = (Integer) getTimeStepField().getValue();
      if (step < 10)
        step = 10;
      // Since step was clamped to at least 10, objects are always searched every 10 seconds
      // regardless of the display step.
      int objFindStep = step < 10 ? step : 10;

      // The calculator type follows the release type: instant release or continuous outflow.
      if (gasParams.isInstantEject()) {
        gasCalc = new InstantCalc();
      } else {
        gasCalc = new CeaselessCalc();
      }

      gasCalc.setSourceCoord(getSourcePoint());
      gasCalc.setEnvParams(envParams);
      gasCalc.setGasParams(gasParams);
      gasCalc.calc(1.0);
      // Any previous gas layer is removed so only the new result stays on the map.
      removeGasLayers();
      l = createLayer(gasCalc);
      // The working layer gets the map's projection because getTargetHouses projects cloud
      // coordinates with the layer's projection.
      l.setProjection(getMapBean().getProjection());

      // Objects already covered at the start are recorded with time 1.
      coverObjects = new ArrayList<>();
      List<CoverObject> list = getTargetHouses(l, 1);
      if (list != null)
        coverObjects.addAll(list);

      // Gathers cloud graphics at each display step. Example t=120, step=30: i runs 10, 20, ...,
      // 120 and snapshots are taken at 30, 60, 90 and 120. With t=25 the target nextI is clamped
      // to 25, i runs 10, 20, 25 and only 25 is kept; with t=0 the loop never runs.
      List<OMGraphic> omgList = new ArrayList<>();
      int i = 0;
      int nextI = step;
      if (nextI > t)
        nextI = t;
      while (i < t) {
        i += objFindStep;
        if (i > t)
          i = t;
        // Advances the calculator to the absolute time i, and the isolines are then recomputed on
        // the working layer's own list.
        gasCalc.calcNext(i);
        l.setGasCalc(gasCalc);
        l.calcIzoLines(l.getList());
        if (i >= nextI) {
          omgList.addAll(l.getList());
          nextI += step;
          if (nextI > t)
            nextI = t;
        }
        // Objects reached for the first time at this step are added with time i; earlier entries
        // are skipped by the first getTargetHouses overload.
        list = getTargetHouses(l, i);
        if (list != null)
          coverObjects.addAll(list);
      }
      // The final layer is built from the calculator at its last time, and its own graphics are
      // replaced by all the snapshots so every display step is drawn together.
      l = createLayer(gasCalc);
      if (omgList.size() > 0)
        l.setOmgList(omgList);
      getMapHandler().add(l);
      // Moved to index 0 and switched on so the cloud is drawn above the other layers.
      getLayerHandler().moveLayer(l, 0);
      getLayerHandler().turnLayerOn(true, l);
    } catch (WeldalinException e) {
      // A failure is only printed; the finally block still restores the button, table and cursor.
      e.printStackTrace();
    } finally {
      calcButton.setEnabled(true);
      // The table model fires no change events, so the table is revalidated and repainted to show
      // the new coverObjects list.
      getCoverTable().revalidate();
      getCoverTable().repaint();
      setCursor(Cursor.getDefaultCursor());
    }

  }

  public List<CoverObject> getCoverObjects() {
    return coverObjects;
  }

  /**
   * Candidates are the named MObject graphics of the base-map layer not yet in coverObjects; the
   * lookup works with time 0 because CoverObject equality ignores time. Returns null when the map
   * has no BaseEditorLayer.
   */
  public List<CoverObject> getTargetHouses(GasLayer l, int time) {
    BaseEditorLayer houseLayer = (BaseEditorLayer) getMapHandler().get(BaseEditorLayer.class);
    if (houseLayer == null)
      return null;
    List<OMGraphic> list = new ArrayList<OMGraphic>();
    for (OMGraphic omg2 : houseLayer.getList()) {
      if (omg2 instanceof MObject && ((MObject) omg2).getName() != null && coverObjects.indexOf(new CoverObject((MObject) omg2, 0)) < 0)
        list.add(omg2);
    }
    return getTargetHouses(l, list, time);
  }

  /**
   * For each isoline the vertices are projected to screen points; an object counts when it
   * contains a vertex or when its own lat/lon point lies inside the polygon of those vertices. For
   * each circle an object counts when its distance to the projected centre is at most half the
   * circle width, so a width of 40 covers graphics within 20. Returns null when the layer is null
   * or there are no candidates.
   */
  public List<CoverObject> getTargetHouses(GasLayer l, List<OMGraphic> graphicList, int time) {
    if (l != null && graphicList.size() > 0) {
      Projection proj = l.getProjection();
      List<CoverObject> result = new ArrayList<>();

      for (OMGraphic omg : l.getList()) {
        if (omg instanceof MIzoLine) {
          MIzoLine line = (MIzoLine) omg;
          double[] latlon = line.getLatLonArray();
          List<Point2D> points = new ArrayList<>();
          Polygon2D polygon = new Polygon2D();
          for (int i = 0; i < latlon.length; i += 2) {
            // The isoline stores radians as lat, lon pairs, so they are converted to degrees
            // before projecting.
            Point2D point = proj.forward(Math.toDegrees(latlon[i]), Math.toDegrees(latlon[i + 1]));
            points.add(point);
            polygon.addPoint(point);
          }

          for (OMGraphic omg2 : graphicList) {
            boolean exists = false;
            for (Point2D p : points) {
              if (omg2.contains(p.getX(), p.getY())) {
                result.add(new CoverObject((MObject) omg2, time));
                exists = true;
                break;
              }
            }
            if (!exists) {
              MObject mo = (MObject) omg2;
              Point2D p = proj.forward(mo.getLat(), mo.getLon());
              if (polygon.contains(p.getX(), p.getY())) {
                result.add(new CoverObject(mo, time));
              }
            }
          }
        } else if (omg instanceof MCircle) {
          MCircle circle = (MCircle) omg;
          LatLonPoint llp = circle.getCenter();
          Point2D cpoint = proj.forward(llp.getLatitude(), llp.getLongitude());
          double radius = circle.getWidth() / 2;
          for (OMGraphic omg2 : graphicList) {
            double dist = omg2.distance(cpoint.getX(), cpoint.getY());
            if (dist <= radius) {
              result.add(new CoverObject((MObject) omg2, time));
            }
          }
        }

      }
      return result;

    }
    return null;
  }

  /**
   * Wind speed is stored as received; the angle arrives as whole degrees and is stored in radians,
   * e.g. 90 gives about 1.5708. Both changes mark the document dirty and start calc, which does
   * nothing unless the calculation tab is active.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) { // изменение
                                                        // параметров
                                                        // ветра
    if ("SPEED".equals(evt.getPropertyName())) {
      envParams.setWindSpeed((Double) evt.getNewValue());
      fireDirtyChanged();
      calc();
    } else if ("angle".equals(evt.getPropertyName())) {
      envParams.setWindAngle(Math.toRadians((Integer) evt.getNewValue()));
      fireDirtyChanged();
      calc();
    } else {
      super.propertyChange(evt);
    }
  }

  /**
   * The property handler must be the project's own PropertyHandler, since the cast fails for any
   * other.
   */
  @Override
  public FailureMapWorker getMapWorker() {
    return (FailureMapWorker) ((weldalin.map.PropertyHandler) getPropertyHandler())
        .getMapWorker();
  }

  protected void showError(Throwable e) {
    getMapWorker().showError(e);
  }

  /**
   * Dispatches on the action command; the wait cursor is restored in finally whichever branch runs
   * or throws.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      if (START_CALC.equals(e.getActionCommand())) {
        calc();
      } else if ("select_stability".equals(e.getActionCommand())) {
        Window w = SwingUtilities.getWindowAncestor(this);
        StabilityDlg dlg = null;
        // The dialog owner type follows the window that holds this panel.
        if (w instanceof Dialog)
          dlg = new StabilityDlg((Dialog) w, envParams.getStabilityClass());
        else
          dlg = new StabilityDlg((Frame) w, envParams.getStabilityClass());
        dlg.setVisible(true);
        if (dlg.isOk()) {
          // Only the first selected class is kept; the document is marked dirty even when the
          // dialog is cancelled.
          envParams.setStabilityClass(dlg.getSelectedList().get(0));
          getStabilityField().setText(envParams.getStabilityClass() + "");
        }
        fireDirtyChanged();
      } else if ("eject_type".equals(e.getActionCommand())) {
        // Acts only when the selection differs from the stored flag, so the event caused by
        // updateGasFields setting the box changes nothing. The mass field then shows the stored
        // mass or speed, replacing any text not yet read by updateParams.
        boolean instant = getEjectBox().getSelectedIndex() == 0;
        if (instant != gasParams.isInstantEject()) {

          gasParams.setInstantEject(instant);
          updateMassField();
          fireDirtyChanged();
        }
      } else if ("select_gas_o".equals(e.getActionCommand())) { // выбор СУГ из списка веществ
        try {
          // Only code, source and name are taken from the chosen substance; the numeric gas
          // properties keep their values until refreshed.
          Substance substance = selectSubstance();
          if (substance != null) {
            setSubstance(substance);
            updateGasFields();
            fireDirtyChanged();
          }
        } catch (WeldalinException e1) {
          showError(e1);
        }
      } else if ("select_gas_sv".equals(e.getActionCommand()) || "select_gas".equals(e.getActionCommand())) { // запрос
        // из
        // справочника
        // веществ
        SubstanceSPR spr = getSubstanceSPR();
        String conditions = "";
        StringBuilder params = new StringBuilder();
        // Requests parameter index and unit pairs separated by semicolons, with the same indices
        // that fillGasParam reads.
        params.append("915," + SprEI.ei_K + ";");
        params.append("312," + SprEI.ei_kg_m3 + ";");
        params.append("110," + SprEI.ei_proc_ob + ";");
        params.append("38," + SprEI.ei_Dj_kg_C + ";");
        params.append("26," + SprEI.ei_Dj_kg + ";");
        String paramStr = params.toString();
        // The current gas code is passed with its source sign, or a space in place of the sign, so
        // the reference query starts at that substance.
        String cod = Substance.getSign(gasParams.getCodeSource()) != "" ? Substance.getSign(gasParams.getCodeSource())
            : " ";
        String code = spr.selectCodeSubstanceWithPar("KLSV_", "", cod + gasParams.getCode(), conditions, paramStr,
            gasParams, taskView.getTaskParams().getNuCode());

        // An empty returned code means nothing was chosen and leaves the gas unchanged.
        if (code.length() != 0) {
          Substance substance = spr.getSubstance(code, taskView.getTaskParams().getNuCode());
          setSubstance(substance);
          updateGasFields();
          fireDirtyChanged();
        }
      } else if ("select_airdensity".equals(e.getActionCommand())) {
        // Shows the reference table and reads RHO and T of the chosen record; both are stored
        // without conversion, while updateEnvFields displays the temperature minus 273.
        String id = taskView.getTaskShell().showDllTask("kl.dll", "KLAIRPAR", false, true, "", "");
        KLDAO dao = new KLDAO("KLAIRPAR"); // заполнение полей из справочника
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("RHO", "");
        fields.put("T", "");

        if (dao.getKLFields(fields, "ID=" + id)) {
          envParams.setAirDensity(Double.parseDouble(fields.get("RHO")));
          envParams.setAirTemperature(Double.parseDouble(fields.get("T")));
          updateEnvFields();
        }
        fireDirtyChanged();
      } else if (e.getActionCommand().contains("toxic")) {
        // The event source must be a menu item whose action is a ToxicAction. Code 0 opens the
        // task list dialog; for the other codes, a stored task of the same group with the same
        // method id replaces the new one, so the earlier input and results are reused instead of
        // starting fresh.
        ToxicTask tm = ((ToxicAction) ((JMenuItem) e.getSource()).getAction()).getTask();

        switch (tm.getCode()) {
        case 0:
          Window w = SwingUtilities.getWindowAncestor(this);
          ToxicTaskDlg dlg = null;
          if (w instanceof Dialog)
            dlg = new ToxicTaskDlg((Dialog) w);
          else
            dlg = new ToxicTaskDlg((Frame) w);
          dlg.setVisible(true);

          break;
        case 1025:
          if(gasParams.getWarmthFormationTask() != null && tm.getMetId() == gasParams.getWarmthFormationTask().getMetId()){
            tm = gasParams.getWarmthFormationTask();
          }
          break;
        case 1136:
          if(gasParams.getDensityCalcTask() != null && tm.getMetId() == gasParams.getDensityCalcTask().getMetId()){
            tm = gasParams.getDensityCalcTask();
          }
          break;
        case 1184:
        case 1186:
          if(gasParams.getThermalCalcTask() != null && tm.getMetId() == gasParams.getThermalCalcTask().getMetId()){
            tm = gasParams.getThermalCalcTask();
          }
          break;
        case 1129:
        case 1130:
        case 1131:
        case 1133:
          if(gasParams.getKPRPCalcTask()!= null && tm.getMetId() == gasParams.getKPRPCalcTask().getMetId()){
            tm = gasParams.getKPRPCalcTask();
          }
          break;
        case 2811:
        case 4001:
        case 4003:
        case 4005:
        case 4012:
        case 4013:
        case 4014:
        case 4015:
          if(gasParams.getMassCalcTask()!= null && tm.getMetId() == gasParams.getMassCalcTask().getMetId()){
            tm = gasParams.getMassCalcTask();
          }
          break;

        }   

        // Task context is taken from the task view, the current gas and the linked failure record.
        // The parent id is set only when a failure record is linked.
        tm.setNuCode(taskView.getTaskParams().getNuCode());
        tm.setReg(taskView.getTaskParams().getRegionCode());
        tm.setZvCode(gasParams.getCode());
        tm.setCodeSource(gasParams.getCodeSource());
        if (toxicFailure != null)
          tm.setParentId(toxicFailure.getId() + "");
        // Holding Shift while choosing the item passes true as the archive flag of
        // calcToxicFunction.
        boolean archive = (e.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
        
        // After a successful run the task is stored in gasParams so its id is saved, and one named
        // result parameter fills the matching gas property; XI, METEO_PMM and METEO_PPA are
        // multiplied by 1000, so an XI of 1.5 becomes 1500.
        if (ToxicTask.calcToxicFunction(tm, archive)) {
          switch (tm.getCode()) {
          case 2811:
            gasParams.setMassCalcTask(tm);          
              gasParams.setMass(tm.getDoubleParam("M", 0.0));
              break;
          case 4001:
          case 4003:
          case 4005:
          case 4012:
          case 4013:
            gasParams.setMassCalcTask(tm);
            gasParams.setMass(tm.getDoubleParam("K3", 0.0));
            break;
          case 4014:
          case 4015:
            gasParams.setMassCalcTask(tm);
            gasParams.setMass(tm.getDoubleParam("Q0", 0.0));
            break;
          case 1184:
          case 1186:
            gasParams.setThermalCalcTask(tm);
            gasParams.setThermalCapacity(tm.getDoubleParam("XI", 0.0) * 1000);
            break;
          case 1129:
          case 1130:
          case 1131:
          case 1133:
            gasParams.setKPRPCalcTask(tm);          
              gasParams.setVkpv(tm.getDoubleParam("METEO_PMM", 0.0) * 1000);
              gasParams.setNkpv(tm.getDoubleParam("METEO_PPA", 0.0) * 1000);          
            break;
          case 1136:
            gasParams.setDensityCalcTask(tm);          
              gasParams.setGasDensity(tm.getDoubleParam("DT", 0.0));
            break;
          case 1025:
            gasParams.setWarmthFormationTask(tm);          
              gasParams.setWarmthFormation(tm.getDoubleParam("K5", 0.0));          
            break;
          }
          fireDirtyChanged();
          // The fields are refreshed last so they show the values just written into gasParams.
          updateGasFields();
        }
      } else {
        // Commands not handled here, such as the print buttons, go to the base map panel.
        super.actionPerformed(e);
      }
    } finally {
      setCursor(Cursor.getDefaultCursor());
    }

  }

  private SubstanceSPR getSubstanceSPR() {
    if (substanceSpr == null)
      substanceSpr = new SubstanceSPR();
    return substanceSpr;
  }

  /**
   * Builds six requests for the current code and source, with index and unit pairs that match the
   * "select_gas" query, lets the reference book fill each one and copies the value into gasParams
   * by index; index 110 carries a range whose minimum goes to the lower limit and maximum to the
   * upper limit.
   */
  private void fillGasParam() {
    SubstanceSPR spr = getSubstanceSPR();
    String nuCode = taskView.getTaskParams().getNuCode();
    List<SubstanceExtParam> params = new ArrayList<SubstanceExtParam>();
    params.add(new SubstanceExtParam(gasParams.getCode(), gasParams.getCodeSource(), nuCode, "", 902, SprEI.ei_str));
    params.add(new SubstanceExtParam(gasParams.getCode(), gasParams.getCodeSource(), nuCode, "", 915, SprEI.ei_K));
    params.add(new SubstanceExtParam(gasParams.getCode(), gasParams.getCodeSource(), nuCode, "", 312, SprEI.ei_kg_m3));
    params.add(new SubstanceExtParam(gasParams.getCode(), gasParams.getCodeSource(), nuCode, "", 110, SprEI.ei_proc_ob));
    params.add(new SubstanceExtParam(gasParams.getCode(), gasParams.getCodeSource(), nuCode, "", 38, SprEI.ei_Dj_kg_C));
    params.add(new SubstanceExtParam(gasParams.getCode(), gasParams.getCodeSource(), nuCode, "", 26, SprEI.ei_Dj_kg));
    for (SubstanceExtParam param : params) {
      spr.getSubtancePar(param);
      switch (param.getInd()) {
      case 902:
        gasParams.setName(param.getStringValue());
      case 915:
        gasParams.setBoilingTemperature(param.getDouble());
        break;
      case 312:
        gasParams.setGasDensity(param.getDouble());
        break;
      case 110:
        gasParams.setNkpv(param.getMinValue());
        gasParams.setVkpv(param.getMaxValue());
        break;
      case 38:
        gasParams.setThermalCapacity(param.getDouble());
        break;
      case 26:
        gasParams.setWarmthFormation(param.getDouble());
        break;
      }
    }

  }

  /**
   * Sets only the identity of the gas; callers refresh the fields afterwards.
   */
  private void setSubstance(Substance substance) {
    gasParams.setCode(substance.getCode());
    gasParams.setCodeSource(substance.getCodeSource());
    gasParams.setName(substance.getName());
  }

  /**
   * The dialog is created once and reused, with a Frame or Dialog owner as the parent window
   * requires. Returns null when the dialog is cancelled or nothing is selected. Data-access errors
   * are wrapped in WeldalinException.
   */
  private Substance selectSubstance() throws WeldalinException {
    try {
      if (selectPollutantsDlg == null) {
        Window frame = SwingUtilities.getWindowAncestor(this);
        if (frame instanceof Frame)
          selectPollutantsDlg = new PollutantsDlg((Frame) frame, getMapWorker().getSubstanceController()
              .getSubstanceList(), null);
        else
          selectPollutantsDlg = new PollutantsDlg((Dialog) frame, getMapWorker().getSubstanceController()
              .getSubstanceList(), null);
      }

      selectPollutantsDlg.setVisible(true);
      if (!selectPollutantsDlg.isOk())
        return null;
      ISubstance s = selectPollutantsDlg.getSelected();
      if (s == null)
        return null;
      // The dialog returns an ISubstance, so the full Substance is looked up again by code through
      // the substance controller.
      return getMapWorker().getSubstanceController().find(s.getCode());
    } catch (DaoException e) {
      throw new WeldalinException(e);
    } catch (ServiceLocatorException e) {
      throw new WeldalinException(e);
    }
  }

  /**
   * Label and value follow the release type: mass for instant release, mass flow rate for
   * continuous outflow.
   */
  private void updateMassField() {
    if (gasParams.isInstantEject()) {
      massLabel.setText("Масса выброшенного СУГ, кг");
      getGasMassField().setText(gasParams.getMass() + "");
    } else {
      massLabel.setText("Массовая скорость истечения, кг/с");
      getGasMassField().setText(gasParams.getSpeed() + "");
    }
  }

  /**
   * Each non-empty field is parsed into envParams or gasParams; text that does not parse is
   * ignored and keeps the previous value. Temperatures are entered in degrees Celsius and stored
   * plus 273, so 20 becomes 293. The gas name is always copied, even when empty, and the button
   * state and source point are refreshed at the end.
   */
  private void updateParams() {
    String s = getAirDensityField().getText();
    if (s.length() > 0)
      try {
        envParams.setAirDensity(Double.parseDouble(s));
      } catch (Exception ex) {
      }

    s = getAirTempField().getText();
    if (s.length() > 0)
      try {
        envParams.setAirTemperature(Double.parseDouble(s) + 273);
      } catch (Exception ex) {
      }

    s = getGroundTempField().getText();
    if (s.length() > 0)
      try {
        envParams.setGroundTemperature(Double.parseDouble(s) + 273);
      } catch (Exception ex) {
      }

    s = getWaterMassField().getText();
    if (s.length() > 0)
      try {
        envParams.setWaterMass(Double.parseDouble(s));
      } catch (Exception ex) {
      }

    s = getAirThermalCapacityField().getText();
    if (s.length() > 0)
      try {
        envParams.setAirThermalCapacity(Double.parseDouble(s));
      } catch (Exception ex) {
      }

    // параметры газа
    s = getGasDensityField().getText();
    if (s.length() > 0)
      try {
        gasParams.setGasDensity(Double.parseDouble(s));
      } catch (Exception ex) {
      }

    s = getGasBoilingField().getText();
    if (s.length() > 0)
      try {
        gasParams.setBoilingTemperature(Double.parseDouble(s) + 273);
      } catch (Exception ex) {
      }

    s = getGasThermalField().getText();
    if (s.length() > 0)
      try {
        gasParams.setThermalCapacity(Double.parseDouble(s));
      } catch (Exception ex) {
      }

    s = getGasWarmthFormField().getText();
    if (s.length() > 0)
      try {
        gasParams.setWarmthFormation(Double.parseDouble(s));
      } catch (Exception ex) {
      }

    s = getGasVkpvField().getText();
    if (s.length() > 0)
      try {
        gasParams.setVkpv(Double.parseDouble(s));
      } catch (Exception ex) {
      }
    s = getGasNkpvField().getText();
    if (s.length() > 0)
      try {
        gasParams.setNkpv(Double.parseDouble(s));
      } catch (Exception ex) {
      }

    s = getGasMassField().getText();
    if (s.length() > 0)
      try {
        if (gasParams.isInstantEject())
          gasParams.setMass(Double.parseDouble(s));
        else
          gasParams.setSpeed(Double.parseDouble(s));
      } catch (Exception ex) {
      }

    gasParams.setName(getGasNameField().getText());

    updateActionState();

    updateSourcePoint();
  }

  /**
   * The KPRP and warmth buttons are enabled only when a gas code is set.
   */
  private void updateActionState() {
    getKprpButton().setEnabled(gasParams.getCode() != 0);
    getGasWarmthButton().setEnabled(gasParams.getCode() != 0);
  }

  /**
   * Temperatures are shown minus 273 and passed through Utilities.round with 1; the wind angle
   * goes from radians to whole degrees, e.g. 1.5708 gives 90. Setting the spinners fires
   * stateChanged when their value changes, which updates envParams, tries calc and marks the
   * document dirty.
   */
  private void updateEnvFields() {
    getAirDensityField().setText(envParams.getAirDensity() + "");
    getAirTempField().setText(Utilities.round((envParams.getAirTemperature() - 273), 1) + "");
    getGroundTempField().setText(Utilities.round((envParams.getGroundTemperature() - 273), 1) + "");
    getWaterMassField().setText(envParams.getWaterMass() + "");
    getAirThermalCapacityField().setText(envParams.getAirThermalCapacity() + "");
    getStabilityField().setText(envParams.getStabilityClass() + "");

    getByWindPanel().setAngle((int) Math.round(Math.toDegrees(envParams.getWindAngle())));
    getByWindPanel().setSpeed(envParams.getWindSpeed());
    getTimeField().setValue(envParams.getMaxTime());
    getTimeStepField().setValue(envParams.getTimeStep());
  }

  /**
   * Non-positive values are shown as empty fields, so zero reads as not set; the boiling point is
   * shown minus 273. With null gasParams every gas field, including mass, is cleared.
   */
  private void updateGasFields() {
    if (gasParams != null) {
      getGasNameField().setText(gasParams.getName() != null ? gasParams.getName() : "");
      getGasDensityField().setText(gasParams.getGasDensity() > 0 ? gasParams.getGasDensity() + "" : "");
      getGasBoilingField().setText(gasParams.getBoilingTemperature() > 0 ? Utilities.round(
          (gasParams.getBoilingTemperature() - 273), 1)
          + "" : "");
      getGasThermalField().setText(gasParams.getThermalCapacity() > 0 ? gasParams.getThermalCapacity() + "" : "");
      getGasWarmthFormField().setText(gasParams.getWarmthFormation() > 0 ? gasParams.getWarmthFormation() + "" : "");
      getGasVkpvField().setText(gasParams.getVkpv() > 0 ? gasParams.getVkpv() + "" : "");
      getGasNkpvField().setText(gasParams.getNkpv() > 0 ? gasParams.getNkpv() + "" : "");
      getEjectBox().setSelectedIndex(gasParams.isInstantEject() ? 0 : 1);
      updateMassField();
    } else {
      getGasNameField().setText("");
      getGasDensityField().setText("");
      getGasBoilingField().setText("");
      getGasThermalField().setText("");
      getGasWarmthFormField().setText("");
      getGasVkpvField().setText("");
      getGasNkpvField().setText("");
      getGasMassField().setText("");
    }

    updateActionState();

  }

  /**
   * Coordinates are truncated to int, so 125.8 shows as 125.
   */
  private void updateSourceFields() {
    getSourceXField().setText((int) sourceSug.getPoint().getX() + "");
    getSourceYField().setText((int) sourceSug.getPoint().getY() + "");
    getSourceNameField().setText(sourceSug.getName());
  }

  /**
   * Returns null when the stored structure has no calculator; otherwise the layer is hidden and
   * gets the stored graphics or an empty list.
   */
  private GasLayer loadLayer(StoredGasLayerStruct struct) throws WeldalinException {
    // load gas calc
    GasCalc gasCalc = struct.getGasCalc();

    if (gasCalc != null) {
      GasLayer layer = new GasLayer(gasCalc);
      layer.setVisible(false);
      if (struct.getOmGraphics() != null)
        layer.setList(new OMGraphicList(struct.getOmGraphics()));
      else
        layer.setList(new OMGraphicList());
      return layer;
    }
    return null;
  }

  /**
   * Returns null for a null calculator; the layer's init list is used only when init returns one.
   */
  private GasLayer createLayer(GasCalc gasCalc) throws WeldalinException {
    if (gasCalc != null) {
      GasLayer layer = new GasLayer(gasCalc);
      OMGraphicList list = layer.init();
      if (list != null)
        layer.setList(list);
      return layer;
    }
    return null;
  }

  private void removeLayer(GasLayer l) {
    getLayerHandler().removeLayer(l);
  }

  /**
   * Removes every GasLayer from the layer handler, leaving the other layers untouched.
   */
  private void removeGasLayers() {
    for (Layer l : getLayerHandler().getLayers()) {
      if (l instanceof GasLayer)
        removeLayer((GasLayer) l);
    }
  }

  /**
   * Returns the first GasLayer in layer order, which after calc is the one at index 0.
   */
  private GasLayer getGasLayer() {
    for (Layer l : getLayerHandler().getLayers()) {
      if (l instanceof GasLayer)
        return (GasLayer) l;
    }
    return null;
  }

  private SourceLayer getSourceLayer() {
    return (SourceLayer) getMapHandler().get(SourceLayer.class);
  }

  /**
   * A missing source X or Y defaults to 0, while text that does not parse throws. gasParams is
   * replaced only when a gas name is stored, otherwise the constructor's default stays.
   * Temperatures are read back as stored, already plus 273, and a stability index outside the enum
   * range is ignored.
   */
  private void loadProperties(Properties prop) {
    String s = prop.getProperty("sourceX");
    int x = 0, y = 0;
    if (s != null)
      x = Integer.parseInt(s);
    s = prop.getProperty("sourceY");
    if (s != null)
      y = Integer.parseInt(s);

    s = prop.getProperty("sourceH");
    double h = 0;
    if (s != null)
      h = Double.parseDouble(s);

    sourceSug = new SourceSug();
    sourceSug.setPoint(new Point(x, y));
    s = prop.getProperty("sourceName");
    sourceSug.setName(s != null ? s : "");
    sourceSug.setHeight(h);

    s = prop.getProperty("gasParams.name");
    if (s != null) {
      gasParams = new GasParams();
      gasParams.setName(s);
      s = prop.getProperty("gasParams.code");
      if (s != null)
        gasParams.setCode(Integer.parseInt(s));
      s = prop.getProperty("gasParams.codeSource");
      if (s != null)
        gasParams.setCodeSource(Integer.parseInt(s));
      s = prop.getProperty("gasParams.boiling");
      if (s != null)
        gasParams.setBoilingTemperature(Double.parseDouble(s));

      s = prop.getProperty("gasParams.density");
      if (s != null)
        gasParams.setGasDensity(Double.parseDouble(s));
      s = prop.getProperty("gasParams.calcdensityid");
      // A calculation id is loaded only when it is present and non-empty; the same rule holds for
      // the other stored tasks below.
      if (s != null && !"".equals(s)) {
        ToxicTaskDAO toxicTaskDAO = new ToxicTaskDAO();
        gasParams.setDensityCalcTask(toxicTaskDAO.loadToxicCalc(s));
      }

      s = prop.getProperty("gasParams.vkpv");
      if (s != null)
        gasParams.setVkpv(Double.parseDouble(s));
      s = prop.getProperty("gasParams.nkpv");
      if (s != null)
        gasParams.setNkpv(Double.parseDouble(s));
      s = prop.getProperty("gasParams.kprpcalcid");
      if (s != null && !"".equals(s)) {
        ToxicTaskDAO toxicTaskDAO = new ToxicTaskDAO();
        gasParams.setKPRPCalcTask(toxicTaskDAO.loadToxicCalc(s));
      }

      s = prop.getProperty("gasParams.thermal");
      if (s != null)
        gasParams.setThermalCapacity(Double.parseDouble(s));
      s = prop.getProperty("gasParams.thermalcalcid");
      if (s != null && !"".equals(s)) {
        ToxicTaskDAO toxicTaskDAO = new ToxicTaskDAO();
        gasParams.setThermalCalcTask(toxicTaskDAO.loadToxicCalc(s));
      }

      s = prop.getProperty("gasParams.warmth");
      if (s != null)
        gasParams.setWarmthFormation(Double.parseDouble(s));

      s = prop.getProperty("gasParams.warmthformationcalcid");
      if (s != null && !"".equals(s)) {
        ToxicTaskDAO toxicTaskDAO = new ToxicTaskDAO();
        gasParams.setWarmthFormationTask(toxicTaskDAO.loadToxicCalc(s));
      }

      s = prop.getProperty("gasParams.masscalcid");
      if (s != null && !"".equals(s)) {
        ToxicTaskDAO toxicTaskDAO = new ToxicTaskDAO();
        gasParams.setMassCalcTask(toxicTaskDAO.loadToxicCalc(s));
      }

      s = prop.getProperty("gasParams.eject");
      if (s != null)
        gasParams.setInstantEject(Boolean.parseBoolean(s));
      s = prop.getProperty(GAS_PARAMS_MASS);
      if (s != null)
        gasParams.setMass(Double.parseDouble(s));
      s = prop.getProperty(GAS_PARAMS_SPEED);
      if (s != null)
        gasParams.setSpeed(Double.parseDouble(s));
    }

    envParams = new EnvParams();
    s = prop.getProperty("envParams.density");
    if (s != null)
      envParams.setAirDensity(Double.parseDouble(s));
    s = prop.getProperty("envParams.temperature");
    if (s != null)
      envParams.setAirTemperature(Double.parseDouble(s));
    s = prop.getProperty("envParams.thermal");
    if (s != null)
      envParams.setAirThermalCapacity(Double.parseDouble(s));
    s = prop.getProperty("envParams.groundtemp");
    if (s != null)
      envParams.setGroundTemperature(Double.parseDouble(s));
    s = prop.getProperty("envParams.watermass");
    if (s != null)
      envParams.setWaterMass(Double.parseDouble(s));
    // The stability class is stored as its ordinal, matching saveProperties.
    s = prop.getProperty("envParams.stability");
    if (s != null) {
      int ind = Integer.parseInt(s);
      if (ind >= 0 && ind < StabilityClass.values().length)
        envParams.setStabilityClass(StabilityClass.values()[ind]);
    }
    s = prop.getProperty("envParams.windangle");
    if (s != null)
      envParams.setWindAngle(Double.parseDouble(s));
    s = prop.getProperty("envParams.windspeed");
    if (s != null)
      envParams.setWindSpeed(Double.parseDouble(s));
    s = prop.getProperty("envParams.maxTime");
    if (s != null)
      envParams.setMaxTime(Utilities.parseInt(s));
    s = prop.getProperty("envParams.stepTime");
    if (s != null)
      envParams.setTimeStep(Utilities.parseInt(s));
  }

  /**
   * Runs updateParams first so text edited but not committed is saved too. The gas code is written
   * only when positive, names are escaped with saveConvert, temperatures are written as held, i.e.
   * plus 273, and the stability class as its ordinal, all matching what loadProperties reads.
   */
  public void saveProperties(Properties prop) {
    updateParams();

    prop.setProperty("sourceX", (int) sourceSug.getPoint().getX() + "");
    prop.setProperty("sourceY", (int) sourceSug.getPoint().getY() + "");
    prop.setProperty("sourceH", sourceSug.getHeight() + "");
    if (sourceSug.getName() != null)
      prop.setProperty("sourceName", weldalin.map.PropertyHandler.saveConvert(sourceSug.getName(), false));
    if (gasParams.getName() != null)
      prop.setProperty("gasParams.name", weldalin.map.PropertyHandler.saveConvert(gasParams.getName(), false));
    if (gasParams.getCode() > 0) {
      prop.setProperty("gasParams.code", gasParams.getCode() + "");
      prop.setProperty("gasParams.codeSource", gasParams.getCodeSource() + "");
    }
    prop.setProperty("gasParams.boiling", gasParams.getBoilingTemperature() + "");
    prop.setProperty("gasParams.density", gasParams.getGasDensity() + "");
    if (gasParams.getGasDensityCalcId() != null)
      prop.setProperty("gasParams.calcdensityid", gasParams.getDensityCalcId() + "");
    prop.setProperty("gasParams.vkpv", gasParams.getVkpv() + "");
    prop.setProperty("gasParams.nkpv", gasParams.getNkpv() + "");
    if (gasParams.getKPRPCalcId() != null)
      prop.setProperty("gasParams.kprpcalcid", gasParams.getKPRPCalcId() + "");
    prop.setProperty("gasParams.thermal", gasParams.getThermalCapacity() + "");
    if (gasParams.getThermalCalcId() != null)
      prop.setProperty("gasParams.thermalcalcid", gasParams.getThermalCalcId() + "");
    prop.setProperty("gasParams.warmth", gasParams.getWarmthFormation() + "");
    if (gasParams.getWarmthFormationCalcId() != null)
      prop.setProperty("gasParams.warmthformationcalcid", gasParams.getWarmthFormationCalcId() + "");
    if (gasParams.getMassCalcId() != null)
      prop.setProperty("gasParams.masscalcid", gasParams.getMassCalcId() + "");
    prop.setProperty("gasParams.eject", gasParams.isInstantEject() + "");
    prop.setProperty(GAS_PARAMS_MASS, gasParams.getMass() + "");
    prop.setProperty(GAS_PARAMS_SPEED, gasParams.getSpeed() + "");
    prop.setProperty("envParams.density", envParams.getAirDensity() + "");
    prop.setProperty("envParams.temperature", envParams.getAirTemperature() + "");
    prop.setProperty("envParams.thermal", envParams.getAirThermalCapacity() + "");
    prop.setProperty("envParams.groundtemp", envParams.getGroundTemperature() + "");
    prop.setProperty("envParams.watermass", envParams.getWaterMass() + "");
    prop.setProperty("envParams.stability", envParams.getStabilityClass().ordinal() + "");
    prop.setProperty("envParams.windangle", envParams.getWindAngle() + "");
    prop.setProperty("envParams.windspeed", envParams.getWindSpeed() + "");
    prop.setProperty("envParams.maxTime", envParams.getMaxTime() + "");
    prop.setProperty("envParams.stepTime", envParams.getTimeStep() + "");
  }

  /**
   * Detaches this panel from the tab pane, disposes the layer panels, clears listeners and graphic
   * lists of all layers, then disposes the buffered and main map beans and the map handler; each
   * step that can fail is wrapped so the rest still runs and super.dispose is reached.
   */
  @Override
  public void dispose() {
    if (tabPane != null)
      tabPane.removeChangeListener(this);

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
          ((OMGraphicHandlerLayer) l).setList(null);
        }
      }
    }

    // Failures of the buffered map bean step are ignored without printing.
    try {
      ((BufferedLayerMapBean) getMapBean()).getBufferedLayer().getMapBean().dispose();
    } catch (Exception e) {
    }
    try {
      getMapBean().dispose();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      LayerPane.getBackgroundLayerSeparator(null).setLayerHandler(null);
      getBeanContext().remove(getMapHandler());
      ((MapHandler) getMapHandler()).dispose();
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.dispose();
  }

  /**
   * The source layer reports a moved source as a Point2D; the point is stored and the coordinate
   * fields refreshed without marking the document dirty.
   */
  @Override
  public void graphicChange(AiGraphicEvent e) {
    if (e.getObject() instanceof Point2D) {
      sourceSug.setPoint((Point2D) e.getObject());
      setSource(sourceSug);
    }
  }

  @Override
  public void graphicRemoved(AiGraphicEvent e) {
  }

  @Override
  public void graphicSelected(AiGraphicEvent e) {
  }

  /**
   * Reads the fields directly, so they must already exist; empty or non-integer text gives 0, e.g.
   * "12.5" or "12a" both become 0.
   */
  private void updateSourcePoint() {
    String s = sourceXField.getText();
    int x = 0;
    if (s != null)
      try {
        x = Integer.parseInt(s);
      } catch (NumberFormatException e) {
      }

    s = sourceYField.getText();
    int y = 0;
    if (s != null)
      try {
        y = Integer.parseInt(s);
      } catch (NumberFormatException e) {
      }

    sourceSug.setPoint(new Point(x, y));
  }

  /**
   * A spinner change is copied into envParams, then calc is tried and the document marked dirty; a
   * tab change enables the calculation button only for tab 1.
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    if (e.getSource() == timeField) {
      envParams.setMaxTime((Integer) timeField.getValue());
      calc();
      fireDirtyChanged();
    } else if (e.getSource() == timeStepField) {
      envParams.setTimeStep((Integer) timeStepField.getValue());
      calc();
      fireDirtyChanged();
    } else if (e.getSource() == tabPane) {
      getCalcButton().setEnabled(tabPane.getSelectedIndex() == 1);
    }
  }

  /**
   * Renders a square of PrintBounds.WIDTH pixels whose upper-left corner comes from the
   * print-bounds layer, or (0, 0) without one, to SVG and puts it into the template as "_MAP".
   * Inputs, scale, time of the current gas layer and the covered objects are added before the
   * report opens in an editor window.
   */
  @Override
  public void printMap() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      URL url = getClass().getResource("/weldalin/ecosafe/failure/sug/view/template/sug.jdbr");

      Map<Object, Object> vars = JDBReport.getDefaultVars(getMapWorker().getTaskParams(), getMapWorker().getNatureUser(),
          getMapWorker().getRegionsList());
      TemplateBook tbook = new AiTemplateBook();
      try {
        tbook.open(url);

        int imageWidth = PrintBounds.WIDTH;
        for (Object key : vars.keySet())
          tbook.setVarValue(key, vars.get(key));
        int x = 0;
        int y = 0;

        PrintBoundsLayer layer = (PrintBoundsLayer) getMapHandler().get(PrintBoundsLayer.class);
        if (layer != null) {
          Point p = layer.getUpperLeft();
          x = p.x;
          y = p.y;
        }
        // The screen corner is converted to a geographic point because MapPrinter takes the
        // upper-left as coordinates.
        Point2D ul = getMapBean().getProjection().inverse(x, y);

        MapPrinter mp = new MapPrinter(getMapBean(), ul, imageWidth, imageWidth);

        MapReportRenderer renderer = new MapReportRenderer();
        renderer.setBackground(Color.white);
        renderer.setSize(imageWidth, imageWidth);
        DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
        String svgNS = "http://www.w3.org/2000/svg";
        Document document = domImpl.createDocument(svgNS, "svg", null);
        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
        svgGenerator.setSVGCanvasSize(new Dimension(imageWidth, imageWidth));
        renderer.paintComponent(svgGenerator, mp);

        // An SVG failure is shown but the report is still built, just without "_MAP".
        try {
          StringWriter out = new StringWriter();
          svgGenerator.stream(out, true);
          SVGImage svg = new SVGImage();
          svg.setXML(out.getBuffer().toString());
          tbook.setVarValue("_MAP", svg);
        } catch (Exception e) {
          showError(e);
        }

        tbook.setVarValue("_SCALE", (int) getMapBean().getScale());

        tbook.setVarValue("calcVariant", getMapWorker().getCalcVariant());
        tbook.setVarValue("kind", getEjectBox().getSelectedItem());
        tbook.setVarValue("windAngle", Utilities.round(Math.toDegrees(envParams.getWindAngle())));
        if (gasParams.isInstantEject()) {
          tbook.setVarValue("mass", "Масса выброшенного газа, кг");
          tbook.setVarValue("gasMass", gasParams.getMass());
        } else {
          tbook.setVarValue("mass", "Массовая скорость истечения газа, кг/с");
          tbook.setVarValue("gasMass", gasParams.getSpeed());
        }
        // Temperatures are passed only when positive and are converted back to degrees Celsius by
        // subtracting 273.
        if (envParams.getAirTemperature() > 0)
          tbook.setVarValue("airTemperature", Utilities.round(envParams.getAirTemperature() - 273));
        if (envParams.getGroundTemperature() > 0)
          tbook.setVarValue("groundTemperature", Utilities.round(envParams.getGroundTemperature() - 273));
        if (gasParams.getBoilingTemperature() > 0)
          tbook.setVarValue("boilingTemperature", Utilities.round(gasParams.getBoilingTemperature() - 273));

        GasLayer l = getGasLayer();
        if (l != null) {
          GasCalc gasCalc = l.getGasCalc();
          tbook.setVarValue("time", Utilities.round(gasCalc.getTime()));
        }

        List<CoverObject> houses = getCoverObjects();
        // The "houses" data set is added only after a calculation has created the list.
        if (houses != null)
          tbook.addReportDataSet("houses", houses);
        tbook.addReportDataSet("env", envParams);
        tbook.addReportDataSet("gas", gasParams);
        tbook.addReportDataSet("source", sourceSug);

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
   * A map object with the time, in seconds, at which the cloud first reached it. Equality and hash
   * use only the wrapped object, so the same object with times 1 and 30 counts as one entry;
   * getTargetHouses relies on this to find already recorded objects.
   */
  public static class CoverObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private MObject obj;

    private int time;

    public CoverObject(MObject obj, int time) {
      super();
      this.obj = obj;
      this.time = time;
    }

    public String getName() {
      return obj.getName();
    }

    public int getTime() {
      return time;
    }

    /**
     * Changing the time does not affect equality or the hash code.
     */
    public void setTime(int time) {
      this.time = time;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((obj == null) ? 0 : obj.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      CoverObject other = (CoverObject) obj;
      if (this.obj == null) {
        if (other.obj != null)
          return false;
      } else if (!this.obj.equals(other.obj))
        return false;
      return true;
    }

  }
}
