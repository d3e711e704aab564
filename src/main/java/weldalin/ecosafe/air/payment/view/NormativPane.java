/*
 * Shows the air-pollutant payment norms for one year in a table, filtered by the normative
 * document picked in a combo box, with a lower split pane that edits each norm's extra pollutant
 * codes. The constructor loads every norm for the year and groups them in map by getId; choosing a
 * document makes updateTable swap list for the group whose key equals the document's getCode.
 * Selecting a row sets currentPoll and extCodeList, which ExtCodeTableModel reads directly. The
 * add and delete actions change currentPoll's extra code list and record the norm in changeList
 * until the save action sends them to the controller.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.ISubstance;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskShell;
import weldalin.common.air.IPollutant;
import weldalin.common.qualifiers.NmdDetails;
import weldalin.common.view.PollutantsDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.payment.ExtNormCode;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

public class NormativPane extends ReferencePanel<PaymentNormPollutant> implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Built lazily by getTableModel, which picks one of the two pollutant table models by year.
	 */
	private AbstractSortedModel<PaymentNormPollutant> tableModel;
	
	/**
	 * Rows currently shown: the map group for the selected document, or an empty list when no
	 * group matches.
	 */
	List<PaymentNormPollutant> list = new ArrayList<PaymentNormPollutant>();
	List<PaymentNormPollutant> fullList;
	/**
	 * Norms grouped by getId; updateTable looks groups up with the selected document's getCode.
	 */
	Map<Long, List<PaymentNormPollutant>> map = new HashMap<Long, List<PaymentNormPollutant>>();
	private JComboBox postBox;
	private NmdDetails[] docs;
	/**
	 * Index in docs of the document whose period contains the year, or -1 when none does;
	 * getPostBox uses it for the first selection.
	 */
	private int initNmdDocs;
	private JTextField namePollField;
	private Action printAction;
	private TaskShell taskShell;
	private int year;
	private boolean useKfInd;
	private NormativPane.ExtCodeTableModel extTableModel;
	public List<ExtNormCode> extCodeList;
	private EcosafeBaseAction extNormAction;
	private JPanel extCodePanel;
	private JToolBar extToolBar;
	private EcosafeBaseAction saveAction;
	private JSortedTable extCodeTable;
	private JSplitPane splitPane;
	/**
	 * Height in pixels of the extra codes pane, used to restore it after the pane is hidden; its
	 * first value gives a 100-pixel pane.
	 */
	private int dividerPos = 100;
	private PollutantsDlg selectPollutantsDlg;
	private PaymentController controller;
	private PaymentNormPollutant currentPoll;
	/**
	 * Norms whose extra code lists were edited since the last save, each added only once.
	 */
	private List<PaymentNormPollutant> changeList = new ArrayList<PaymentNormPollutant>();
	private EcosafeBaseAction delExtAction;
	private EcosafeBaseAction addExtAction;
	
	public NormativPane(PaymentController controller, TaskShell taskShell, int year) throws DaoException {
		// The flag is true only for 2016 to 2018 inclusive, so 2017 gives true and 2019 gives
		// false.
		this(controller, taskShell, year, year >= 2016 && year <= 2018);
	}


	public NormativPane(PaymentController controller, TaskShell taskShell, int year, boolean useKfInd) throws DaoException {
		this.useKfInd = useKfInd;
		this.controller = controller;
		fullList = controller.getNormPollutants(year);
		// The flag is pushed into each loaded norm before any table reads it.
		for(PaymentNormPollutant poll : fullList) {
			poll.setUseKfInd(useKfInd);
		}
		this.taskShell = taskShell;
		this.year = year;
		
		docs = controller.getNormDocs().toArray(new NmdDetails[0]);
		initNmdDocs = -1;
		
		// pick the document whose validity period contains the given year
		Calendar c = Calendar.getInstance();
		// The test point is 1 February of the year. Both comparisons are strict, so a document
		// that starts or ends exactly at that moment is not chosen. The first matching document
		// wins: a document running from 1 January 2018 to 31 December 2018 matches year 2018.
		c.set(year, Calendar.FEBRUARY, 1);
		for (int i = 0; i<docs.length; i++) {
			NmdDetails p = docs[i];
			Calendar e = Calendar.getInstance();
			e.setTime(p.getEndDate());
			Calendar s = Calendar.getInstance();
			s.setTime(p.getStartDate());
			if (e.after(c) && s.before(c)) {
				initNmdDocs = i;
				break;
			}
		}
		
		// Builds the groups in map, keeping the order of fullList inside each group.
		for(PaymentNormPollutant p : fullList) {
			List<PaymentNormPollutant> list = map.get(p.getId());
			if (list == null) {
				list = new ArrayList<PaymentNormPollutant>();
				map.put(p.getId(), list);
			}
			list.add(p);
		}
		
		// Has to run last, because getPostBox builds the combo from docs and initNmdDocs, and
		// updateTable reads map.
		initialize();
	}
	
	protected void initialize() {
		setSize(800, 600);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setLayout(new BorderLayout());

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getToolBar(), BorderLayout.NORTH);

		JPanel postPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		postPanel.add(new JLabel("Постановление"));
		// Creating the combo selects the initial document, and that selection event already fills
		// list.
		postPanel.add(getPostBox());

		panel.add(postPanel, BorderLayout.CENTER);
		
		add(panel, BorderLayout.NORTH);
		add(getSplitPanel(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);
		
		getBottomPanel().add(createInfoPanel() , BorderLayout.CENTER);
		
		// Also covers an empty docs array, where no selection event fires and list stays empty.
		updateTable();
		// Selecting the first row runs tableSelectionChange, which sets currentPoll and loads its
		// extra codes.
		if (list.size() > 0) {
			getTable().changeSelection(0, 0, false, false);
		}
		updateActions();
		
		// The buttons for the extra codes pane and for saving go after the base buttons and the
		// print button.
		getToolBar().addSeparator();
		getToolBar().add(getExtNormAction());
		getToolBar().add(getSaveAction());
	}

	
	private Action getSaveAction() {
		if (saveAction == null) {
			saveAction = new EcosafeBaseAction("save") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Every edited norm is saved in one call. The change list is cleared even when
					// it was empty, so the button goes back to disabled; a failed save shows its
					// error and keeps both.
					if (changeList.size() > 0) {
						try {
							controller.saveExtNormCode(changeList);						
						} catch (DaoException e1) {
							showError(e1);
							return;
						}
					}
					// Reached when the save succeeds or when there was nothing to save.
					saveAction.setEnabled(false);
					changeList.clear();
				}
			};
			saveAction.setEnabled(false);
		}
		return saveAction;
	}


	private JSplitPane getSplitPanel() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			
			splitPane.setTopComponent(new JScrollPane(getTable()));
			splitPane.setBottomComponent(getExtCodePanel());
			
			// The norms table first gets 300 pixels at the top.
			splitPane.setDividerLocation(300);
		}
		return splitPane;
	}
	

	private Action getExtNormAction() {
		if (extNormAction == null) {
			extNormAction = new EcosafeBaseAction("select_new") {
				private static final long serialVersionUID = 1L;

				// shows or hides the extra codes panel, remembering its height
				@Override
				public void actionPerformed(ActionEvent e) {
					// A divider at the full height means the extra codes pane is hidden. Example:
					// with height 500 and the divider at 350, the first click stores dividerPos
					// 150 and moves the divider to 500; the next click puts it back at 350.
					if (splitPane.getDividerLocation() == splitPane.getHeight()) {
						splitPane.setDividerLocation(splitPane.getHeight() - dividerPos);
					} else {
						dividerPos = splitPane.getHeight() - splitPane.getDividerLocation();
						splitPane.setDividerLocation(splitPane.getHeight());
					}
				}
			};
			extNormAction.putValue(Action.SHORT_DESCRIPTION, "Дополнительные коды ЗВ");
		}
		return extNormAction;
	}


	private JPanel getExtCodePanel() {
		if (extCodePanel == null) {
			extCodePanel = new JPanel(new BorderLayout());
			extCodePanel.add(getExtToolBar(), BorderLayout.NORTH);
			extCodePanel.add(new JScrollPane(getExtCodeTable()), BorderLayout.CENTER);
			
		}
		return extCodePanel;
	}


	private JSortedTable getExtCodeTable() {
		if (extCodeTable == null) {
			extCodeTable = new JSortedTable(getExtCodeTableModel());
			// The name column has width -1 in COLUMN_WIDTHS.
			extCodeTable.setColumnWidths(getExtCodeTableModel().getColumnWhiths());
		}
		return extCodeTable;
	}

	private NormativPane.ExtCodeTableModel getExtCodeTableModel() {
		if (extTableModel == null) {
			extTableModel = new NormativPane.ExtCodeTableModel();
		}
		return extTableModel;
	}

	private JToolBar getExtToolBar() {
		if (extToolBar == null) {
			extToolBar = new JToolBar();
			extToolBar.add(getAddExtAction());
			extToolBar.add(getDelExtAction());
		}
		return extToolBar;
	}

	/**
	 * Gathers the substances already used by the shown norms and their extra codes, so the dialog
	 * opens with them marked. Returns the user's selection, or null when the dialog is closed
	 * without OK. The dialog is built once, owned by the enclosing Frame or Dialog; later calls
	 * only refresh its marked list.
	 */
	protected List<ISubstance> selectPollutants() throws DaoException {
		List<ISubstance> useList = new ArrayList<ISubstance>();
		for(PaymentNormPollutant poll : list) {
			useList.add(poll);
			for(ExtNormCode ext : poll.getExtCodeList()) {
				if (!useList.contains(ext.getNormPoll())) {
					useList.add(ext.getNormPoll());
				}
				useList.add(ext.getPoll());
			}
		}
		
		if (selectPollutantsDlg == null) {
			Window w = SwingUtilities.getWindowAncestor(NormativPane.this);
	        try {
				if (w instanceof Frame) {
					selectPollutantsDlg = new PollutantsDlg((Frame )w, controller.getPollDao().getPollutantsController().getPollutants() ,useList);
				} else {
					selectPollutantsDlg = new PollutantsDlg((Dialog )w, controller.getPollDao().getPollutantsController().getPollutants() ,useList);
				}
			} catch (WeldalinException | ServiceLocatorException e) {
				e.printStackTrace();
				// Failures while loading the pollutant list reach the caller as a DaoException.
				throw new DaoException(e);
			}
		} else {
			selectPollutantsDlg.setSelectedList(useList);
		}
		selectPollutantsDlg.setVisible(true);
		if (selectPollutantsDlg.isOk()) {
			return selectPollutantsDlg.getSelectedList();
		}
		return null;
	}


	private Action getDelExtAction() {
		if (delExtAction == null) {
			delExtAction = new EcosafeBaseAction("del_item") {
				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Removes the selected extra code from the current norm and marks that norm as
					// changed.
					int row = getExtCodeTable().getSelectedRow();
					if (row >= 0 && row < currentPoll.getExtCodeList().size()) {
						currentPoll.getExtCodeList().remove(row);
						if (! changeList.contains(currentPoll) ) {
							changeList.add(currentPoll);
						}
						saveAction.setEnabled(true);
						getExtCodeTable().revalidate();
						// Moves the selection up after the last row is deleted. With three rows,
						// deleting row 2 leaves two rows and selects row 1; deleting the only row
						// gives -1.
						if (row >= currentPoll.getExtCodeList().size()) {
							row--;
						}
						getExtCodeTable().changeSelection(row, 0, false, false);
						updateState();
					}
				}
			};
		}
		return delExtAction;
	}


	private Action getAddExtAction() {
		if (addExtAction == null) {
			addExtAction = new EcosafeBaseAction("add_item") {
				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Adding needs a selected norm to attach the new codes to.
					if (currentPoll == null) {
						return;
					}
					try {
						List<ISubstance> pollutants = selectPollutants();
						if (pollutants != null) {
							for(ISubstance poll : pollutants) {
								// Each chosen substance becomes a new extra code linked to the
								// current norm; substances already in the list are not filtered
								// out.
								ExtNormCode ext = new ExtNormCode(poll, currentPoll);
								currentPoll.getExtCodeList().add(ext);
							}
							if (! changeList.contains(currentPoll)) {
								changeList.add(currentPoll);
							}
							saveAction.setEnabled(true);
							getExtCodeTable().revalidate();
							getExtCodeTable().repaint();
							updateState();
						}
					} catch (DaoException e1) {
						// A failure is only printed, and the norm's list stays unchanged.
						e1.printStackTrace();
					}
				}
			};
		}
		return addExtAction;
	}
	
	@Override
	protected JToolBar createToolBar() {
		JToolBar toolBar = super.createToolBar();
		toolBar.add(getPrintAction());
		return toolBar;
	}

	private Action getPrintAction() {
		if (printAction == null) {
			// This panel is the listener, and its actionPerformed reacts to the "print" command.
			printAction = new EcosafeBaseAction("print", this);
		}
		return printAction;
	}

	private void updateState() {
		// Delete is enabled only while the selected norm has at least one extra code.
		getDelExtAction().setEnabled(extCodeList == null ? false : extCodeList.size() > 0);
	}
	
	@Override
	protected void tableSelectionChange() {
		super.tableSelectionChange();
		int row = getTable().getSelectedRow();
		if (row >=0 && row < getTable().getRowCount()) {
			// The selected view row indexes list directly, and extCodeList becomes the norm's own
			// list, so later edits change the norm itself.
			currentPoll = list.get(row);
			extCodeList = currentPoll.getExtCodeList();
			getNamePollField().setText(currentPoll.getName());
		} else {
			currentPoll = null;
			getNamePollField().setText("");
			extCodeList = null;
		}
		getExtCodeTable().revalidate();
		getExtCodeTable().repaint();
		updateState();
	}

	private JPanel createInfoPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());

		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 4, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		panel.add(new JLabel("<html>Наименование вещества согласно<br>\"Перечня и кодов веществ,<br>загрязняющих атмосферный воздух\"</html>"), constr);
		
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		constr.fill = GridBagConstraints.HORIZONTAL;
		panel.add(getNamePollField(), constr);

		return panel;
	}

	private JTextField getNamePollField() {
		if (namePollField == null) {
			namePollField = new JTextField();
			namePollField.setEditable(false);
		}
		return namePollField;
	}

	private JComboBox getPostBox() {
		if (postBox == null) {
			// The listener is added before the first selection, so that selection already runs
			// updateTable. With no documents, nothing is selected.
			postBox  = new JComboBox<NmdDetails>(docs);
			postBox.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					updateTable();
				}
			});
			if (docs.length > 0) {
				if (initNmdDocs != -1) {
					postBox.setSelectedIndex(initNmdDocs);
				} else {
					postBox.setSelectedIndex(0);
				}
			}
			postBox.setPreferredSize(new Dimension(600, 24));
		}
		return postBox;
	}

	protected void updateTable() {
		NmdDetails nmd = (NmdDetails)postBox.getSelectedItem();
		if (nmd != null) {
			// When the document has no group, list keeps its previous contents; on the first call
			// it is still empty.
			list = map.get(nmd.getCode());
		}
		if (list == null) {
			// Ensures the table models never get a null list.
			list = new ArrayList<PaymentNormPollutant>();
		}
		getTable().revalidate();
	}
	
	@Override
	public void showFindPanel() {
		super.showFindPanel();
		findPanel.requestFocusInWindow();
		findPanel.getFindField().setText("");
	}
	
	protected int[] getColumnWidths() {
		return getTableModel().getColumnWidths();
	}

	protected AbstractSortedModel<PaymentNormPollutant> getTableModel() {
		if (tableModel == null) {
			// The second element of constant 1050 is parsed as the first year that uses the
			// shorter column set. If it is not numeric, parseInt throws. For example, if it gives
			// 2019, then year 2019 gets PollutantTableModel2019.
			String[] constVal = taskShell.getConst(1050);
			int cYear = Integer.parseInt(constVal[1]);
			if (year >= cYear) {
				tableModel = new PollutantTableModel2019();
			} else {
				tableModel = new PollutantTableModel();
			}
		}
		return tableModel;
	}

	public void setPos(IPollutant poll) {
		if (poll != null) {
			int i = 0;
			for(PaymentNormPollutant item: list) {
				// Selects column 1 of the first row whose code matches; a null pollutant or a
				// missing code leaves the selection as it is.
				if (item.getCode() == poll.getCode()) {
					getTable().changeSelection(i, 1, false, false);
					getTable().revalidate();
					getTable().repaint();
					break;
				}
				i++;
			}
		}
	}
	
	/**
	 * Lists the current norm's extra codes. It reads extCodeList on every call, so switching norms
	 * only needs revalidate and repaint.
	 */
	public class ExtCodeTableModel extends AbstractSortedModel<ExtNormCode> {
		public static final long serialVersionUID = 1L;
		public static final int COLUMN_CODE = 0;
		public static final int COLUMN_NAME = 1;
		public static final int COLUMN_COUNT = 2;
		
		public final String[] COLUMN_TITLES = {"Код", "Наименование"};
		public final int[] COLUMN_WIDTHS = {80, -1};
		
		@Override
		public List<ExtNormCode> getList() {
			return extCodeList;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Expects getList to be non-null whenever rows are asked for, that is, while a norm is
			// selected.
			ExtNormCode item = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_CODE:
				return item.getCode();
			case COLUMN_NAME:
				return item.getName();
			default:
				return null;
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}
		
		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}


		public int[] getColumnWhiths() {
			return COLUMN_WIDTHS;
		}
	}

	/**
	 * Column layout for years before the constant year, with charge rates for normal (PDV),
	 * temporary (VSV) and above-limit emissions. When useKfInd is true, getColumnCount leaves out
	 * the last column (Кинд).
	 */
	public class PollutantTableModel extends AbstractSortedModel<PaymentNormPollutant> {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_CODE = 1;
		private static final int COLUMN_NAME = 2;
		private static final int COLUMN_PDV = 3;
		private static final int COLUMN_VSV = 4;
		private static final int COLUMN_OVER = 5;
		private static final int COLUMN_KIND = 6;
		private static final int COLUMN_COUNT = 7;

		private final String[] COLUMN_TITLES = {"Номер", "Код", "Наименование", "ПДВ, руб/т", "ВСВ, руб.т", "Сверхлимит, руб/т", "Кинд"};
		public final int[] COLUMN_WIDTHS = {80, 80, -1, 100, 100, 100, 40};

		@Override
		public List<PaymentNormPollutant> getList() {
			return list;
		}

		@Override
		public int getColumnCount() {
			return useKfInd ? COLUMN_COUNT - 1 : COLUMN_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			PaymentNormPollutant item = getList().get(rowIndex);
			switch (columnIndex) {
				case COLUMN_NUM:
					return item.getNumber();
				case COLUMN_CODE:
					return item.getCode();
				case COLUMN_NAME:
					return item.getNamePost();
				case COLUMN_PDV:
					// Zero or negative rates show as empty cells.
					return item.getPdv() > 0 ? item.getPdv() : null;
				case COLUMN_VSV:
					// Rounded half-up to three decimals: 12.3456 shows as 12.346.
					return item.getVsv() > 0 ? new BigDecimal(item.getVsv()).setScale(3, RoundingMode.HALF_UP) : null;
				case COLUMN_OVER:
					return item.getOver() > 0 ? new BigDecimal(item.getOver()).setScale(3, RoundingMode.HALF_UP) : null;
				case COLUMN_KIND:
					return item.getKfInd();

			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case COLUMN_NUM:
				case COLUMN_CODE:
					return Integer.class;
				case COLUMN_PDV:
					return Double.class;
				case COLUMN_VSV:
				case COLUMN_OVER:
					return BigDecimal.class;
				default:
					return String.class;
			}
		}
		
		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

	}

	/**
	 * Shorter layout for the constant year and later, keeping only the PDV rate; it hides the Кинд
	 * column the same way when useKfInd is set.
	 */
	public class PollutantTableModel2019 extends AbstractSortedModel<PaymentNormPollutant> {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_CODE = 1;
		private static final int COLUMN_NAME = 2;
		private static final int COLUMN_PDV = 3;
		private static final int COLUMN_KIND = 4;
		private static final int COLUMN_COUNT = 5;

		private final String[] COLUMN_TITLES = {"Номер", "Код", "Наименование", "ПДВ, руб/т", "Кинд"};
		public final int[] COLUMN_WIDTHS = {80, 80, -1, 100, 40};

		@Override
		public List<PaymentNormPollutant> getList() {
			return list;
		}

		@Override
		public int getColumnCount() {
			return useKfInd ? COLUMN_COUNT - 1 : COLUMN_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			PaymentNormPollutant item = getList().get(rowIndex);
			switch (columnIndex) {
				case COLUMN_NUM:
					return item.getNumber();
				case COLUMN_CODE:
					return item.getCode();
				case COLUMN_NAME:
					return item.getNamePost();
				case COLUMN_PDV:
					return item.getPdv() > 0 ? item.getPdv() : null;
				case COLUMN_KIND:
					return item.getKfInd();
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case COLUMN_NUM:
				case COLUMN_CODE:
					return Integer.class;
				case COLUMN_PDV:
					return Double.class;
				default:
					return String.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the print command is handled; other commands are ignored.
		if ("print".equals(e.getActionCommand())) {
			printReport();
		}
		
	}


	/**
	 * Fills the norms.jdbr template from the classpath with two data sets: "polls" holds the rows
	 * shown now, and "norm" holds the selected document. The report is modal when the panel sits
	 * inside a Dialog; load errors are shown to the user.
	 */
	private void printReport() {
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

			URL url = getClass().getResource("/weldalin/ecosafe/air/payment/template/norms.jdbr");

			dataSetList.add(new IterableDataSet("polls", list));
			dataSetList.add(new ObjectDataSet("norm", getPostBox().getSelectedItem()));
			
			Window w =  SwingUtilities.getWindowAncestor(NormativPane.this);
			if (w instanceof Dialog) {
				JDBReport.showModalReport(taskShell, w, url, dataSetList, null, true);
			} else {
				JDBReport.showReport(taskShell, url, dataSetList, null, true);
			}
		} catch (LoadReportException e) {
			showError(e);
		}
	}

}
