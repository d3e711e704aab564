/*
 * Provides the base Swing panel for one methodics calculation. It loads the methodics record for
 * the header's ID through the DAO, then shows a header info line, a toolbar, a subclass-supplied
 * top panel and a sorted pollutant-emission table beneath a vertical split. Installing a methodics
 * runs calc, which refills vars, recalculates, refreshes the table and enables print and send only
 * when pollutants exist. The panel listens to the methodics' dirty state to enable saving, and
 * save writes through the DAO and clears that state. Import parses an XML file into the current
 * methodics and recalculates, while export writes its XML under one root element.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.air.IPollutantAir;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.CallerListener;
import weldalin.ecosafe.air.methodics.CallerListenerExt;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.MethodicsShell;
import weldalin.ecosafe.air.methodics.MethodicsXMLHandler;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.item.GazComp;
import weldalin.ecosafe.air.methodics.png.item.SourceKind;
import weldalin.ecosafe.air.methodics.png.item.view.FuelKindDlg;
import weldalin.ecosafe.air.methodics.png.item.view.GazCompDlg;
import weldalin.ecosafe.air.methodics.png.item.view.SourceKindDlg;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.TextFocusListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Subclasses supply getTopPanel, updateFields and print. The public constructor calls initialize,
 * which reaches getTopPanel before the subclass's own field initializers have run, so those
 * overrides must not depend on subclass fields.
 */
public abstract class MethodicsTaskPanel extends TaskPanel implements DirtyListener {

	private static final long serialVersionUID = 1L;
	protected static final String СРОК_РАБОТЫ_ПРОГРАММЫ_ИСТЕК = "Срок работы программы истек.";
	protected static final String НЕ_НАЙДЕН_РЕГИСТРАЦИОННЫЙ_КЛЮЧ = "Не найден регистрационный ключ";
	/**
	 * Both flags default to false. Only print and save read them: when either is true, the
	 * matching message is shown instead of doing the work.
	 */
	protected boolean expire; // срок работы программы истек
	protected boolean nocalc = false; // не найден регистрационный ключ
	
	private IMethodics methodics;
	private JTable pollutantTable = null;
	private TableModel pollutantModel;
	
	private JSplitPane jSplitPane = null;
	private JPanel toolPanel;
	private JPanel bottomPanel = null;
	private JScrollPane jScrollPane = null;
	protected static String NATURE_USER_NAME = null;
	/**
	 * Scratch variables for one calculation. calc clears the map and passes it to the methodics,
	 * and subclasses may pass it on to reports.
	 */
	protected Map<Object, Object> vars = new HashMap<Object, Object>();
	
	private ToolBar toolBar;
	private JButton qualifiersButton;
	private FocusListener textFocusListener;
	
	private Action exportAction;
	private Action importAction;
	private Action sendAction;
	private Action printAction;
	/**
	 * Set to true only as the last step of loadMethodics; waitLoad polls it.
	 */
	private boolean isLoad = false;
	
	/**
	 * Last divider ratio of the split pane; 0 means no resize has been handled yet.
	 */
	private double vSplitDiv;
	/**
	 * Ensures that getMethodicsShell attempts to create the dialog only on its first call.
	 */
	private boolean findMethodics;
	private MethodicsShell methodicsShell;
	/**
	 * Stored unclamped; getFormulaSize clamps it to 10..18 each time it is read.
	 */
	private int formulaSize = 12;
	private JPanel topToolPanel;

	private JPanel headInfoPanel;

	private JLabel infoLabel;

	protected JButton printButton;

	/**
	 * UI components are built before loading, because loadMethodics needs the info label and
	 * pollutant table to already exist.
	 */
	public MethodicsTaskPanel(CalcTaskView taskView) throws DaoException {
		super(taskView);
		initialize();
		loadMethodics();
	}
	
	/**
	 * Assumes the task view is a CalcTaskView; any other view type fails this cast.
	 */
	protected IMethodicsHeader getHeader(){
		return ((CalcTaskView)getTaskView()).getHeader();
	}

	protected MethodicsTaskPanel() {

	}

	/**
	 * Precision comes from the task shell property "Methodics.precision", defaulting to 3. The
	 * looked-up object is dereferenced right away, so a null result ends in a
	 * NullPointerException.
	 */
	protected void loadMethodics() throws DaoException {
		int precision = getTaskView().getTaskShell().getProperty("Methodics.precision", 3);

		IMethodics m = getMethodicsController().findMethodics(getHeader().getID());
		if (m == null) {
			m = getMethodicsController().findMethodics(getHeader().getID());
		}
		m.setPrecision(precision);
		setMethodics(m);
		updateInfoTitle();
		// Cleared after setMethodics and the title update, so the freshly loaded record starts
		// unmodified.
		m.resetDirty();
		isLoad = true;
	}

	/**
	 * Builds the label text in this order: source name, then either the matching emission unit or
	 * " в целом" when emissionId is 0, then calc number and name, then the period if there is one.
	 */
	public void updateInfoTitle() throws DaoException {
		String info = (getHeader().getSourceName() != null) ? "Источник выбросов: "+getHeader().getSourceName() :"";
		if(getHeader().getEmissionId() != 0) {
			// Scans the emission units for the header's nature user and source number and picks
			// the one whose id matches.
			for(EmissionUnit eu : getMethodicsController().getInventoryController()
					.getEmissionUnitsList(0,-1, getHeader().getNatureUserId(), getHeader().getSourceNumber())) {
				if(eu.getId() == getHeader().getEmissionId()) {
					String name = eu.getEquipment() == null ? "" : eu.getEquipment().getName();
					String number = eu.getNumber();
					// Prefixes the unit number unless the name already contains it; for example,
					// number "3" and name "Котел" give "3 Котел".
					if(name != null && !name.contains(number)){ 
						name = number + " " + name; 
					}
					// An empty name, as when the unit has no equipment, adds no text.
					if(! "".equals(name))
						info +="   Источник выделения: " + name;
					// The first matching id wins.
					break;
				}
			}
		} else
			info +=" в целом";
		info += "  Расчет:" + getHeader().getCalcNumber() + " " + getHeader().getName();
		if(getHeader().getInterval() != null)
			info += "   Период: " + getHeader().getInterval().toString();
		getInfoLabel().setText(info);
	}
	
	/**
	 * Moves the dirty listener from the old methodics to the new one; passing the current
	 * reference does nothing. calc runs before the listener is added, so dirty changes during this
	 * recalculation do not reach changeDirty. Fields are refreshed only for a non-null methodics,
	 * but the table is always refreshed.
	 */
	protected void setMethodics(IMethodics methodics) {
		if(this.methodics != methodics) {
			if(this.methodics != null)
				this.methodics.removeDirtyListener(this);
			this.methodics = methodics;
			calc();
			if(this.methodics != null) {
				this.methodics.addDirtyListener(this);
				updateFields();
			}
			updatePollutantTable();
		}
	}
	
	public IMethodics getMethodics() {
		return methodics;
	}

	protected IMethodicsDAO getMethodicsController() {
		return (IMethodicsDAO)getTaskView().getController();
	}

	protected void initialize() {
        setLayout(new java.awt.BorderLayout());
        setSize(new java.awt.Dimension(700,400));

        add(getTopToolPanel(), java.awt.BorderLayout.NORTH);
        add(getJSplitPane(), java.awt.BorderLayout.CENTER);
	}

	private JPanel getTopToolPanel() {
		if(topToolPanel == null) {
			topToolPanel = new JPanel(new BorderLayout());
			topToolPanel.add(getHeadInfoPanel(), BorderLayout.NORTH);
			topToolPanel.add(getToolPanel(), BorderLayout.CENTER);
		}
		return topToolPanel;
	}

	private JPanel getHeadInfoPanel() {
		if(headInfoPanel == null) {
			headInfoPanel = new JPanel(new BorderLayout());
			headInfoPanel.add(getInfoLabel(), BorderLayout.CENTER);
		}
		return headInfoPanel;
	}

	public JLabel getInfoLabel() {
		if(infoLabel == null) {
			infoLabel = new JLabel();
		}
		return infoLabel;
	}

	private JPanel getToolPanel() {
		if(toolPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			toolPanel = new JPanel();
			toolPanel.setLayout(flowLayout);
			toolPanel.add(getToolBar(), null);
		}
		return toolPanel;
	}
	
	/**
	 * Whether the send button appears depends on a caller listener being present when the toolbar
	 * is first built. The two hook methods and the qualifiers button sit between print and export.
	 */
	protected JToolBar getToolBar() {
		if (toolBar==null) {
			toolBar = new ToolBar();
			toolBar.setFloatable(false);
			toolBar.setTextVisible(true);
			if(((CalcTaskView)getTaskView()).getCallerListener() != null)
				toolBar.add(getSendAction());
			toolBar.add(getSaveAction());
			toolBar.addSeparator();
			toolBar.add(getPrintButton());
			addCalcTableButton(toolBar);
			addAdvancedButton(toolBar);
			addQualifiers(toolBar);
			toolBar.add(getExportAction());
			toolBar.add(getImportAction());
			toolBar.addSeparator();
			toolBar.add(getHelpButton());
		}
		return toolBar;
	}

	private void addQualifiers(JToolBar toolBar) {
		if(isQualifiersButtonShow()) {
			toolBar.addSeparator();
			toolBar.add(getQualifiersButton());
			toolBar.addSeparator();
		}
	}
	
	/**
	 * Для подключения кнопки справочников нужно переопределить 
	 * метод isQualifiersButtonShow() и возвращать true
	 */
	protected boolean isQualifiersButtonShow() {
		// Shows the button as soon as the shared qualifiers menu has at least one item.
		if(((CalcTaskView)getTaskView()).getMethodicsTaskView().getQualifiersMenu().getComponentCount() > 0)
			return true;
		return false;
	}

	protected void showHelp() {
		getTaskView().getTaskShell().showHelp(getHelpUrl(), false);
	}
	
	private Action getSendAction() {
		if (sendAction == null) {
			// Does nothing when there are no pollutants. A CallerListenerExt receives the
			// methodics object itself, while a plain CallerListener receives the XML from
			// pollutantsToXML. Any Throwable is reported with its message.
			sendAction = new MethodicsBaseAction("send") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						if(getMethodics().getPollutants().size() > 0) {
							CallerListener cl = ((CalcTaskView)getTaskView()).getCallerListener();
							if(cl instanceof CallerListenerExt)
								((CallerListenerExt)cl).write(getMethodics());
							else	
								cl.write(AbstractMethodics.pollutantsToXML(getMethodics()));
						}
					}
					catch (Throwable t) {
						showError("Ошибка переноса данных.\n" + t.getMessage());
					}
				}
			};
		}
		return sendAction;
	}
	
	private Action getImportAction() {
		if (importAction == null) {
			importAction = new MethodicsBaseAction("import") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						importMethodics();
					}
					catch (Exception e1) {
						showError(e1);
					}
				}
			};
		}
		return importAction;
	}
	
	private Action getExportAction() {
		if (exportAction == null) {
			exportAction = new MethodicsBaseAction("export") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					exportMethodics();
				}
			};
		}
		return exportAction;
	}
	
	/**
	 * The chooser lists only directories and names ending in .xml, case-insensitively. The handler
	 * writes into the current methodics. If parsing throws, the stream is still closed, but the
	 * dirty, refresh and recalc steps are skipped and the exception reaches the import action's
	 * showError.
	 */
	protected void importMethodics() throws WeldalinException, FileNotFoundException {
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		FileFilter filter = new FileFilter() {

			@Override
			public boolean accept(File f) {
				if(f.isDirectory() || f.getName().toLowerCase().endsWith(".xml")) return true;
				return false;
			}

			@Override
			public String getDescription() {
				return "*.xml";
			}
			
		};
		chooser.setFileFilter(filter);
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			InputStream stream = new FileInputStream(file);
			try {
				parseFile(stream, new MethodicsXMLHandler(getMethodicsController(), getMethodics()));
			} finally {
				try {
					// Errors on close are ignored so that they cannot hide the result of parsing.
					stream.close();
				} catch (IOException e) {
				}
			}
			// Marked dirty explicitly so the imported values enable saving, then the fields and
			// results are refreshed from them.
			getMethodics().setDirty(); 
			updateFields();
			calc();
		}
	}

	/**
	 * Every parser, configuration or I/O failure is wrapped in WeldalinException, so callers handle a
	 * single exception type.
	 */
	protected void parseFile(InputStream stream, DefaultHandler handler) throws WeldalinException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser;
		try {
			// external entities and DTDs are not loaded from imported files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// A new parser is created on every call, so no parser state is shared between imports.
			saxParser = factory.newSAXParser();
			saxParser.parse(stream, handler);
		} catch (ParserConfigurationException e) {
			throw new WeldalinException(e);
		} catch (SAXException e) {
			throw new WeldalinException(e);
		} catch (IOException e) {
			throw new WeldalinException(e);
		}
	}

	protected void exportMethodics() {
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		FileFilter filter = new FileFilter() {

			@Override
			public boolean accept(File f) {
				return true;
			}

			@Override
			public String getDescription() {
				return "*.xml";
			}
			
		};
		chooser.setFileFilter(filter);
		// Proposes the task title plus ".xml" as the file name.
		chooser.setSelectedFile(new File(getTaskView().getTitle() + ".xml"));
		if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			// Appends .xml only when the name has no dot at all; for example, "calc" becomes
			// "calc.xml" while "calc.v2" is kept as is.
			if(file.getName().indexOf('.') < 0) {
				file = new File(file.getAbsolutePath() + ".xml");
			}
			try {
				Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
				try {
					// The declaration says UTF-8, and the writer encodes the file as UTF-8.
					writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
					// Wraps the toXML output in a methodics-air root element.
					writer.write("<methodics-air>");
					writer.write(getMethodics().toXML());
					writer.write("</methodics-air>");
				}
				finally{
					// Closed in finally so the file handle is released even if toXML or a write
					// fails; IOExceptions from either are shown to the user.
					writer.close();
				}
			} catch (IOException e) {
				showError(e);
			}
		}
	}

	/**
	 * Empty hook that lets subclasses add buttons right after the print button.
	 */
	protected void addCalcTableButton(JToolBar toolBar) {
		
	}

	/**
	 * Empty hook for further subclass buttons, placed before the qualifiers group.
	 */
	protected void addAdvancedButton(JToolBar toolBar) {
	}

	protected String getHelpTitle() {
		return "Описание методики";
	}

	protected URL getHelpUrl() {
		// Resolved relative to the runtime subclass's package, so each methodics can ship its own
		// metodic.htm; returns null when it is missing.
		return getClass().getResource("metodic.htm");
	}

	protected JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.setTopComponent(getTopPanel());
			jSplitPane.setBottomComponent(getBottomPanel());
			jSplitPane.setResizeWeight(.9);
			jSplitPane.setDividerLocation(.85);
			// Whenever the top panel is resized, the divider is re-placed from its current ratio,
			// which is kept between 0.6 and 0.9 of the height.
			getTopPanel().addComponentListener(new ComponentAdapter() {
				 
				@Override
				public void componentResized(ComponentEvent e) {
					// Example: on the first resize vSplitDiv is 0 and becomes 0.85. Later, with
					// height 500 and divider at 480, the ratio 0.96 is clamped to 0.9 and the
					// divider moves to 450.
					if (jSplitPane.getHeight() != 0) {    
                        if (vSplitDiv == 0)
                            vSplitDiv = .85;
                        else
                            vSplitDiv = ((double) jSplitPane.getDividerLocation()) / jSplitPane.getHeight();
                        if (vSplitDiv > .9)
                        	vSplitDiv = .9;                        
                        if (vSplitDiv < .6)                            
                        	vSplitDiv = .6;                        
                        int pos = (int)(vSplitDiv * jSplitPane.getHeight());
                        jSplitPane.setDividerLocation(pos);                        
                    }
				}
			});
			jSplitPane.setDividerSize(4);
		}
		return jSplitPane;
	}	
	
	
	/**
	 * Takes pixels; the next resize of the top panel recomputes the ratio and clamps it again.
	 */
	public void setDividerLocation(int location) {
		getJSplitPane().setDividerLocation(location);
	}
	
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel();
			bottomPanel.setLayout(new BorderLayout());
			bottomPanel.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return bottomPanel;
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getPollutantTable());
		}
		return jScrollPane;
	}

	protected abstract JPanel getTopPanel();
	
	protected abstract void updateFields();
	
	protected void calc() {
		// Does nothing without a methodics, which leaves the print and send enabled states
		// unchanged.
		if(getMethodics() == null) return;
		try {
			// Cleared first so that values from an earlier run cannot leak into this one.
			vars.clear();
			getMethodics().calc(vars);
			updatePollutantTable();
			// Notifies property listeners under the name "recalc" after each successful
			// calculation.
			firePropertyChange("recalc", 0L, getMethodics().getID());
		} catch (CalcException e) {
			showError(e);
		}
		// Runs even after a CalcException, based on whatever pollutant list the methodics now
		// holds.
		boolean enabled = getMethodics().getPollutants().size() > 0;
        getPrintAction().setEnabled(enabled);
        if(sendAction != null) sendAction.setEnabled(enabled);
	}
	
	private void updatePollutantTable() {
		getPollutantTable().revalidate();
		// A JSortedTable is re-sorted because the rows may have changed after a recalculation.
		if(getPollutantTable() instanceof JSortedTable)
			((JSortedTable)getPollutantTable()).resort();
		getPollutantTable().repaint();
	}
	
	protected JTable getPollutantTable() {
		if(pollutantTable == null) {
			pollutantTable = createPollutantTable();
		}
		return pollutantTable;
	}
	
	protected JTable createPollutantTable() {
		JSortedTable pollutantTable = new JSortedTable(getPollutantModel());
		pollutantTable.setFont(getFont());
		pollutantTable.setColumnWidths(getColumnWidths());
		// Starts sorted by the pollutant code column.
		pollutantTable.setSortedColumn(0);
		pollutantTable.resort();
		return pollutantTable;
	}
	
	protected TableModel getPollutantModel() {
		if(pollutantModel == null) {
			pollutantModel = createPollutantModel();
		}
		return pollutantModel;
	}

	protected TableModel createPollutantModel() {
		return new PollutantModel();
	}

	@Override
	public boolean isDirty() {
		// Only the methodics carries dirty state; with no methodics the panel reports clean.
		if(getMethodics() != null && getMethodics().isDirty()) return true;
		return false;
	}
	
	public void HideSaveAction() {
		// Removes every toolbar button whose action is the save action.
		for(Component item : getToolBar().getComponents()) {
			if(item instanceof JButton && 
				getSaveAction().equals(((JButton)item).getAction())) {
					getToolBar().remove(item);
			} 
		}
	}

	public JButton getPrintButton() {
		if(printButton == null) {
			printButton = new JButton();
			printButton.setAction(getPrintAction());
		}
		return printButton;
	}
	
	/**
	 * The enabled state is maintained by calc. When pressed, it refuses with a message if either
	 * flag is set, and otherwise delegates to the subclass's print.
	 */
	public Action getPrintAction() {
		if (printAction == null) {
			printAction = new MethodicsBaseAction("print") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					if(expire)
						showError(СРОК_РАБОТЫ_ПРОГРАММЫ_ИСТЕК);
					else if (nocalc)
						showError(НЕ_НАЙДЕН_РЕГИСТРАЦИОННЫЙ_КЛЮЧ);
					else
						MethodicsTaskPanel.this.print();
				}
			};
		}
		return printAction;
	}
	protected JButton getQualifiersButton() {
		if (qualifiersButton == null) {
			qualifiersButton = new JButton();
			qualifiersButton.setToolTipText("Справочники");
			qualifiersButton.setText("Справочники");
			qualifiersButton.setHorizontalTextPosition(SwingConstants.CENTER);
			qualifiersButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			qualifiersButton.setIcon(MethodicsTaskView.getMenuReferenceIcon());
			qualifiersButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showQualifiersMenu();
				}
			});
		}
		return qualifiersButton;
	}
	
	protected FocusListener getTextFocusListener() {
		if(textFocusListener == null) {
			textFocusListener = new TextFocusListener();
		}
		return textFocusListener;
	}
	protected JPopupMenu getQualifiersMenu() {
		CalcTaskView taskView = (CalcTaskView)getTaskView();
		return taskView.getMethodicsTaskView().getQualifiersMenu();
	}
	
	protected void showQualifiersMenu() {
		// Opens the menu just below the button. This uses the field directly, so the qualifiers
		// button must already have been created by the toolbar.
		getQualifiersMenu().show(qualifiersButton, 0, qualifiersButton.getHeight());
	}

	@Override
	public void changeDirty(DirtyEvent e) {
		// Keeps the save action's enabled state in step with the methodics' dirty events.
		getSaveAction().setEnabled(e.getDirty());
	}
	
	@Override
	public boolean save() {
		// Returns true even when blocked by expire or nocalc, after showing the message. It
		// returns false only on a DaoException, in which case the methodics stays dirty.
		try {
			if(expire)
				showError(СРОК_РАБОТЫ_ПРОГРАММЫ_ИСТЕК);
			else if (nocalc)
				showError(НЕ_НАЙДЕН_РЕГИСТРАЦИОННЫЙ_КЛЮЧ);
			else {
				getMethodicsController().updateMethodics(getMethodics());
				getMethodics().resetDirty();
			}
			return true;
		} catch (DaoException e) {
			showError(e);
		}
		return false;
	}


	protected abstract void print();
	
	/**
	 * When the panel sits inside a Dialog, the report is shown through the modal variant owned by
	 * that window; otherwise the non-modal variant is used.
	 */
	protected void showReport(URL url, Collection<ReportDataSet> dataSetList, Map<Object, Object> vars, boolean show) throws LoadReportException {
        Window w = SwingUtilities.getWindowAncestor(this);
        if(w instanceof Dialog) {
        	JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true);
        } else {
        	JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
        }
	}

	protected Collection<ReportDataSet> createDataSetList() {
		Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

		// The data set names "natureuser", "header", "methodics" and "polls" are the names report
		// templates use to reach these objects.
		dataSetList.add(new ObjectDataSet("natureuser", getHeader().getNatureUser()));
		dataSetList.add(new ObjectDataSet("header", getHeader()));
		dataSetList.add(new ObjectDataSet("methodics", getMethodics()));
		dataSetList.add(new IterableDataSet("polls", getMethodics().getPollutants()));
		return dataSetList;
	}
	
	/**
	 * Reads rows live from the methodics' pollutant list instead of a copy, so a recalculation
	 * shows up once the table is refreshed. getList returns null while no methodics is set.
	 */
	private class PollutantModel extends AbstractSortedModel<IPollutantAir> {

		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {
			IPollutantAir pollutant = getMethodics().getPollutants().get(rowIndex);
			switch(columnIndex) {
				case COLUMN_CODE: return pollutant.getCode();
				case COLUMN_NAME: return pollutant.getName();
				case COLUMN_GS: return pollutant.getEmissionS();
				case COLUMN_TY: return pollutant.getEmissionY();
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}
		
		/**
		 * Code is reported as Integer and both emissions as Double, which guides JTable's choice
		 * of renderer; the name falls back to Object.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
				case COLUMN_CODE: return Integer.class;
				case COLUMN_GS: 
				case COLUMN_TY: 
					return Double.class;
			}
			return Object.class;
		}

		public List<IPollutantAir> getList() {
			return getMethodics() != null ? getMethodics().getPollutants() : null;					
		}
	}

	public void waitLoad() {
		// Polls up to 1000 times with 100 ms waits, about 100 seconds at most, and returns early
		// once loading has finished. An interrupted wait still counts as one attempt.
		int c = 1000;
		while(isLoad != true && c != 0) {
			try {
				synchronized (this) {
					wait(100);
				}
            }
            catch (InterruptedException e) {
            }
			c--;
		}
	}

	protected List<GazComp> getFuelCompList(int task, int type, List<String> list) {
		// The dialog's owner type follows the window ancestor. The method returns the selection
		// only when the dialog ends with OK, and null otherwise.
		Window w = SwingUtilities.getWindowAncestor(this);
		GazCompDlg dlg;
        if(w instanceof Dialog) {
        	dlg = new GazCompDlg((Dialog)w, task, type, list);
        } else {
        	dlg = new GazCompDlg((Frame)w, task, type, list);
        }
        dlg.setVisible(true);
        if(dlg.isOk()) {
        	return dlg.getSelectedList();
        }
        return null;
	}
	
	protected List<FuelKind> getFuelKindList(int type, List<Integer> list){
		// Applies the default title for choosing fuel.
		return getFuelKindList(type, list, "Выбор топлива");
	}
	protected List<FuelKind> getFuelKindList(int type, List<Integer> list, String title) {
		Window w = SwingUtilities.getWindowAncestor(this);
        FuelKindDlg dlg;
        if(w instanceof Dialog) {
        	dlg = new FuelKindDlg((Dialog)w, type, list, title);
        } else {
        	dlg = new FuelKindDlg((Frame)w, type, list, title);
        }
        dlg.setVisible(true);
        if(dlg.isOk()) {
        	return dlg.getSelectedList();
        }
        return null;
	}
	

	protected List<SourceKind> getSourceKindList(List<Integer> list) {
		// Applies the default title for choosing raw material.
		return getSourceKindList(list, "Выбор сырья");
	}
	protected List<SourceKind> getSourceKindList(List<Integer> list, String title) {
		Window w = SwingUtilities.getWindowAncestor(this);
        SourceKindDlg dlg;
        if(w instanceof Dialog) {
        	dlg = new SourceKindDlg((Dialog)w, list, title);
        } else {
        	dlg = new SourceKindDlg((Frame)w, list, title);
        }
        dlg.setVisible(true);
        if(dlg.isOk()) {
        	return dlg.getSelectedList();
        }
        return null;
	}

	/**
	 * Column indices used by PollutantModel; they must stay in the same order as COLUMN_TITLES and
	 * COLUMN_WIDTHS.
	 */
	private static final int 
			COLUMN_COUNT = 4,
			COLUMN_CODE = 0,
			COLUMN_NAME = 1,
			COLUMN_GS = 2,
			COLUMN_TY = 3
	;
	
	private static final int[] COLUMN_WIDTHS = new int[] {80, -1, 120, 120};

	private static final String[] COLUMN_TITLES = new String[] {
		"Код ЗВ",
		"Наименование ЗВ",
		"Выброс, г/с",
		"Выброс, т/год"
	};

	public int[] getColumnWidths() {
		return COLUMN_WIDTHS;
	}

	protected String[] getColumnTitles() {
		return COLUMN_TITLES;
	}

	protected MethodicsShell getMethodicsShell() {
		// The flag is set before construction, so creation is attempted only once; if it fails,
		// later calls return null.
		if(methodicsShell == null && !findMethodics) {
			findMethodics = true;
			methodicsShell = new MethodicsDlg(getTaskView().getTaskShell());
		}
		return methodicsShell;
	}
	
	protected JPanel getCalcPanel() {
		return getTopPanel();
	}

	public int getFormulaSize() {
		// Clamps on read; for example, a stored value of 25 is returned as 18, and 8 as 10.
		if(formulaSize < 10)
			formulaSize = 10;
		if(formulaSize > 18) 
			formulaSize = 18;
		return formulaSize;
	}

	public void setFormulaSize(int formulaSize) {
		this.formulaSize = formulaSize;
	}

}
