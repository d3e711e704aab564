/*
 * Lists nature users matching a filter panel and a region selection, shows them in a sorted table
 * and prints them as a report. The search button calls loadNuList, which locks the controls and
 * starts a thread on run(). That thread reads the filter inputs into filtrNatureUser, queries
 * NatureUserController, narrows the result by the status and data combo boxes, and hands the new
 * list to the Swing event thread, where NuModel draws it. nuList is the state shared by the search
 * thread, the table model, printing and getNatureUser. saveFiltr keeps the last filter so
 * filtrNatureUserList and filtrFullNatureUserList can rerun it later.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.BaseNatureUser;
import weldalin.common.EcoResources;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.NuDataBlock;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.common.view.ProgressWindow;
import weldalin.ecosafe.natureuser.GeoData;
import weldalin.ecosafe.natureuser.Legend;
import weldalin.ecosafe.natureuser.LegendPanel;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NuAttr;
import weldalin.ecosafe.regions.client.view.RegionsPanel;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ComboBoxCellEditor;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Serves as its own Runnable for the background search and as the ActionListener for the buttons
 * it creates, telling them apart by action command.
 */
public class SelectNuPaneOld extends JPanel implements Runnable, ActionListener {

	private static final long serialVersionUID = 1L;
	private static final String SELECT_EDU_ATTR = "select_edu_attr";
	private static final String DELETE_EDU_ATTR = "delete_edu_attr";

	private NatureUserController nuController;

	private RegionsPanel regionsPanel;

	private JPanel centerPanel;

	private JTable nuTable;
	
	private TableModel nuModel;

	/**
	 * Result of the last search, null until one finishes; replaced as a whole on the event thread
	 * and read by NuModel, getNatureUser, createNuList and the completion task in run.
	 */
	protected List<INatureUser> nuList;

	private boolean onlyTopLevel;

	/**
	 * Filter built by the latest search; set to null at the start of each search, by reset and by
	 * cancel, and copied into currentFiltrUser by saveFiltr.
	 */
	private NatureUser filtrNatureUser;

	private JTextField codeField;

	private JLabel countLabel;

	private JButton filtrButton;

	private JPanel filtrPanel;

	private JProgressBar progressBar;

	private JPanel statusPanel;

	/**
	 * Thread running the current search; set by loadNuList, cleared when the search ends either
	 * way, interrupted by cancel.
	 */
	private Thread findThread;

	private JPanel attrPanel;

	private JTableExt attrTable;

	/**
	 * Attributes keyed by group number, kept in ascending key order by the TreeMap; filled once in
	 * the constructor.
	 */
	private Map<Integer, List<NuAttr>> attrList;

	/**
	 * Largest group number seen; sets the length of attributes and the row count of
	 * AttrTableModel.
	 */
	private int attrSize = 0;

	/**
	 * Chosen attribute id per group at index group - 1, with 0 meaning no choice; replaced from
	 * NuAttrPanel on each search.
	 */
	private int[] attributes;

	private JButton resetButton;

	/**
	 * Filter saved by saveFiltr for the filtr...List methods; survives cancel and reset.
	 */
	private NatureUser currentFiltrUser;

	private JButton printButton;

	private JComboBox nuStatusBox;

	/**
	 * When set, each load returns only this user and skips the controller query and both combo
	 * filters.
	 */
	private INatureUser ownerNu;

	private JPanel dataPanel;

	private JComboBox dataComboBox;

	/**
	 * Data blocks in the same order as their entries in dataComboBox after its three fixed items;
	 * the load methods map combo index i to nuBlocks.get(i - 3).
	 */
	private java.util.List<NuDataBlock> nuBlocks;

	protected TaskShell taskShell;

	private JTextField legendField;

	private JButton eduAttrButton;

	private JButton delAttrButton;

	/**
	 * Legend chosen through SELECT_EDU_ATTR; put on the filter at each search and cleared by reset
	 * or DELETE_EDU_ATTR.
	 */
	private GeoData geoData;

	/**
	 * With no TaskShell, the perspective flag passed to the controller is always false.
	 */
	public SelectNuPaneOld(NatureUserController nuController) {
		this(null, nuController);
	}

	public SelectNuPaneOld(TaskShell taskShell,
			NatureUserController nuController) {
		this.taskShell = taskShell;
		setNuController(nuController);
		try {
			// Groups attributes by group number. Example: attributes in groups 1, 1 and 3 give two
			// map entries and attrSize 3, so attributes has three slots and the slot for group 2
			// has no choices. If the controller throws, the trace is printed and attrList and
			// attributes remain null.
			List<NuAttr> list = nuController.getAttributeList();
			attrList = new TreeMap<Integer, List<NuAttr>>();
			for (NuAttr attr : list) {
				List<NuAttr> group = attrList.get(attr.getGroup());
				if (group == null) {
					group = new ArrayList<NuAttr>();
					attrList.put(attr.getGroup(), group);
					attrSize = Math.max(attrSize, attr.getGroup());
				}
				group.add(attr);
			}
			attributes = new int[attrSize];
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		setLayout(new BorderLayout());
		add(getRegionsPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
	}

	public void setOwnerNu(INatureUser ownerNu) {
		this.ownerNu = ownerNu;
	}

	public INatureUser getOwnerNu() {
		return ownerNu;
	}

	/**
	 * Built once and disabled, so the region selection only changes through setRegionsList; the
	 * print button is placed in its third grid column.
	 */
	private RegionsPanel getRegionsPanel() {
		if (regionsPanel == null) {
			regionsPanel = new RegionsPanel(null, null, false, null);
			regionsPanel.setPreferredSize(new Dimension(0, 80));
			regionsPanel.setEnabled(false);

			GridBagConstraints c1 = new GridBagConstraints();
			c1.gridx = 2;
			c1.gridy = 0;
			c1.anchor = GridBagConstraints.EAST;
			c1.insets = new Insets(4, 4, 0, 4);
			regionsPanel.add(getPrintButton(), c1);
		}
		return regionsPanel;
	}

	private JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton("Печать");
			printButton.setActionCommand("print");
			printButton
					.setIcon(EcoResources.getInstance().getIcon("print.gif"));
			printButton.addActionListener(this);
		}
		return printButton;
	}

	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			// The table column gets a minimum width of 300 pixels; both cells take full weight and
			// the status row below spans the two columns.
			layout.columnWidths = new int[] { -1, 300 };
			centerPanel.setLayout(layout);

			GridBagConstraints c1 = new GridBagConstraints();
			c1.weightx = 1.0;
			c1.weighty = 1.0;
			c1.fill = GridBagConstraints.BOTH;
			centerPanel.add(getFiltrPanel(), c1);
			c1.gridx = 1;
			centerPanel.add(new JScrollPane(getNuTable()), c1);

			c1.fill = GridBagConstraints.HORIZONTAL;
			c1.gridx = 0;
			c1.gridy = 1;
			c1.weighty = 0;
			c1.gridwidth = 2;
			centerPanel.add(getStatusPanel(), c1);
		}
		return centerPanel;
	}

	/**
	 * Stacks from top to bottom the attribute panel, the status combo, the data panel, the search
	 * and reset buttons side by side, and the progress bar shown while searching.
	 */
	private JPanel getFiltrPanel() {
		if (filtrPanel == null) {
			filtrPanel = new JPanel();
			filtrPanel.setLayout(new GridBagLayout());
			filtrPanel.setBorder(BorderFactory.createTitledBorder("Фильтр"));

			GridBagConstraints c1 = new GridBagConstraints();
			c1.gridy = 0;
			c1.gridwidth = 3;
			c1.fill = GridBagConstraints.BOTH;
			c1.anchor = GridBagConstraints.WEST;
			c1.weightx = 0;
			c1.weighty = 1;
			c1.insets = new Insets(4, 4, 0, 4);
			filtrPanel.add(getAttrPanel(), c1);

			GridBagConstraints c3 = new GridBagConstraints();
			c3.gridy = 1;
			c3.gridwidth = 3;
			c3.fill = GridBagConstraints.HORIZONTAL;
			c3.anchor = GridBagConstraints.NORTHWEST;
			c3.weightx = 0.1;
			c3.insets = new Insets(0, 4, 2, 4);
			filtrPanel.add(getNuStatusBox(), c3);

			GridBagConstraints c4 = new GridBagConstraints();
			c4.gridy = 2;
			c4.gridwidth = 3;
			c4.fill = GridBagConstraints.HORIZONTAL;
			c4.anchor = GridBagConstraints.NORTHWEST;
			filtrPanel.add(getDataPanel(), c4);

			GridBagConstraints c2 = new GridBagConstraints();
			c2.gridy = 3;
			c2.anchor = GridBagConstraints.NORTHWEST;
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.insets = new Insets(4, 8, 4, 8);
			filtrPanel.add(getFiltrButton(), c2);

			c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 3;
			c2.anchor = GridBagConstraints.NORTHWEST;
			c2.weightx = 0.1;
			c2.weighty = 0.1;
			c2.insets = new Insets(4, 4, 4, 4);
			filtrPanel.add(getResetButton(), c2);

			c2 = new GridBagConstraints();
			c2.gridy = 4;
			c2.gridwidth = 2;
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.weighty = 0.1;
			c2.insets = new Insets(12, 12, 12, 12);
			filtrPanel.add(getProgressBar(), c2);
		}
		return filtrPanel;
	}

	/**
	 * Read-only; shows the chosen legend's name and is cleared together with geoData.
	 */
	private JTextComponent getLegendAttrField() {
		if (legendField == null) {
			legendField = new JTextField();
			legendField.setEditable(false);
		}
		return legendField;
	}

	private JPanel getDataPanel() {
		if (dataPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			dataPanel = new JPanel(layout);
			dataPanel.setBorder(BorderFactory
					.createTitledBorder("Наличие данных"));

			// This button starts a controller pass over data presence in a progress window (the
			// find_data branch of actionPerformed); it does not filter the table itself.
			JButton button = new JButton("Определить");
			button.setToolTipText("Поиск предприятий имеющих заполненные данные");
			button.setActionCommand("find_data");
			button.addActionListener(this);

			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(0, 2, 0, 2);

			dataPanel.add(button, constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			dataPanel.add(getDataComboBox(), constr);
		}
		return dataPanel;
	}

	private JComboBox getDataComboBox() {
		if (dataComboBox == null) {
			dataComboBox = new JComboBox();
			dataComboBox
					.setToolTipText("Отбор предприятий в зависимости от наличия данных");

			// найти типы данных по справочнику и заполнить комбобокс
			dataComboBox.addItem("");
			// Index 0 means no filter, 1 and 2 are the fixed data choices, and every later index
			// is a data block; both load methods depend on this order.
			dataComboBox.addItem("Не имеющие данных");
			dataComboBox.addItem("Имеющие данные");

			try {
				// If loading blocks fails, only the three fixed choices are offered and nuBlocks
				// keeps its previous value.
				nuBlocks = getNuController().getNuDataBlocks();
				for (NuDataBlock block : nuBlocks) {
					dataComboBox.addItem("По блоку " + block);
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return dataComboBox;
	}

	private JComboBox getNuStatusBox() {
		if (nuStatusBox == null) {
			nuStatusBox = new JComboBox();
			nuStatusBox
					.setToolTipText("Отбор юридических лиц и индивидуальных предпринимателей");
			// Index 0 means no filter, 1 legal entities, 2 individual entrepreneurs; the INN
			// length tests in the load methods key off these indices.
			nuStatusBox.addItem("");
			nuStatusBox.addItem("Предприятия");
			nuStatusBox.addItem("Индивидуальные предприниматели");
		}
		return nuStatusBox;
	}

	private JPanel getAttrPanel() {
		if (attrPanel == null) {
			try {
				// If construction throws, attrPanel stays null and the next call tries again.
				attrPanel = new NuAttrPanel(this, 1);
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}

		return attrPanel;
	}

	private JPanel getStatusPanel() {
		if (statusPanel == null) {
			statusPanel = new JPanel();
			statusPanel.setLayout(new GridBagLayout());
			statusPanel
					.setBorder(BorderFactory.createEtchedBorder());
			statusPanel.setMaximumSize(new Dimension(32767, 60));
			statusPanel.setMinimumSize(new Dimension(100, 20));
			statusPanel.setPreferredSize(new Dimension(100, 25));
			JLabel label1 = new JLabel();
			label1.setText("Количество:");
			GridBagConstraints c1 = new GridBagConstraints();
			c1.anchor = GridBagConstraints.EAST;
			c1.weightx = 0.1;
			c1.insets = new Insets(4, 4, 4, 4);
			statusPanel.add(label1, c1);

			c1 = new GridBagConstraints();
			c1.anchor = GridBagConstraints.EAST;
			c1.insets = new Insets(4, 4, 4, 10);
			statusPanel.add(getCountLabel(), c1);
		}
		return statusPanel;
	}

	private JLabel getCountLabel() {
		if (countLabel == null) {
			countLabel = new JLabel();
			countLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			countLabel.setText("0");
		}
		return countLabel;
	}

	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
			progressBar.setVisible(false);
			// Indeterminate with fixed text, since the search reports no progress; loadNuList
			// shows it and run hides it.
			progressBar.setIndeterminate(true);
			progressBar.setString("Поиск...");
			progressBar.setStringPainted(true);
		}
		return progressBar;
	}

	private JButton getFiltrButton() {
		if (filtrButton == null) {
			filtrButton = new JButton();
			filtrButton.setText("Поиск");
			filtrButton.setActionCommand("filtr");
			filtrButton.addActionListener(this);
		}
		return filtrButton;
	}

	private JButton getResetButton() {
		if (resetButton == null) {
			resetButton = new JButton();
			resetButton.setText("Очистить");
			resetButton.setActionCommand("reset");
			resetButton.addActionListener(this);
		}
		return resetButton;
	}

	private JTextField getCodeField() {
		if (codeField == null) {
			codeField = new TextField();
		}
		return codeField;
	}

	private JTable getNuTable() {
		if (nuTable == null) {
			// Sorted table over NuModel; the first column, the id, is set to 120 pixels.
			nuTable = new JSortedTable(getNuModel());
			int[] colWidth = new int[] { 120, -1 };
			((JSortedTable) nuTable).setColumnWidths(colWidth);
		}
		return nuTable;
	}

	private TableModel getNuModel() {
		if (nuModel == null) {
			nuModel = new NuModel();
		}
		return nuModel;
	}

	public RegionsList getRegionsList() {
		return getRegionsPanel().getRegionsList();
	}

	public void setRegionsList(RegionsList regList) {
		// Drops the shown results when the incoming selection differs from the current one, so the
		// table cannot show users of other regions; the list is then fully selected before it is
		// displayed.
		if (regList != null && !regList.equalsSelected(regionsPanel.getRegionsList())
				&& nuList != null) {
			nuList.clear();
			nuTable.revalidate();
		}
		regList.selectAll();
		regionsPanel.setRegionsList(regList);
	}

	public NatureUser getNatureUser() {
		// Maps the selected row index directly into nuList and reloads the full record by id;
		// returns null with no results or no selection.
		if (nuList != null && nuTable.getSelectedRow() >= 0) {
			INatureUser nu = nuList.get(nuTable.getSelectedRow());
			return getNuController().findNatureUser(nu.getId());
		}
		return null;
	}

	List<INatureUser> getNatureUserList() {
		return nuList;
	}

	public boolean isOnlyTopLevel() {
		return onlyTopLevel;
	}

	public void setOnlyTopLevel(boolean onlyTopLevel) {
		this.onlyTopLevel = onlyTopLevel;
	}

	public void saveFiltr() {
		// Only the reference is kept; the next search builds a new filter object rather than
		// changing this one.
		currentFiltrUser = filtrNatureUser;
	}

	private void loadNatureUsers(RegionsList regList)
			throws WeldalinException {
		// Starts from no filter so values from the previous search cannot carry over.
		filtrNatureUser = null;
		// A code under KOD becomes the filter's id; the other fields go through
		// getFiltrNatureUser, which creates an empty filter when none exists yet.
		String val = ((NuAttrPanel) getAttrPanel()).getCode("KOD");
		if (val != null) {
			filtrNatureUser = createFiltrNatureUser(val);
		}

		val = ((NuAttrPanel) getAttrPanel()).getCode("INN");
		if (val != null) {
			getFiltrNatureUser().setInn(val);
		}

		val = ((NuAttrPanel) getAttrPanel()).getCode("OKPO");
		if (val != null) {
			getFiltrNatureUser().setOkpo(val);
		}

		val = ((NuAttrPanel) getAttrPanel()).getCode("OGRN");
		if (val != null) {
			getFiltrNatureUser().setOgrn(val);
		}

		val = ((NuAttrPanel) getAttrPanel()).getCode("PNAZ");
		if (val != null) {
			getFiltrNatureUser().setName(val);
		}

		attributes = ((NuAttrPanel) getAttrPanel()).getAttributes();
		if (((NuAttrPanel) getAttrPanel()).existsExtAttributes()) {
			getFiltrNatureUser().setExtAttributes(((NuAttrPanel) getAttrPanel()).getExtAttributes());
		}
		
		// After this call filtrNatureUser is never null, which the inner load needs for setOwnerId
		// in top-level mode.
		getFiltrNatureUser().setAttributes(attributes);

		getFiltrNatureUser().setGeoData(geoData);

		// Runs on the search thread; nuList is replaced as a whole on the event thread, which
		// paints it.
		final List<INatureUser> list = loadNatureUsers(filtrNatureUser, regList);
		// run posts its completion task after this from the same thread, so the event queue
		// performs this assignment first and the count and repaint see the new list.
		EventQueue.invokeLater(() -> nuList = list);
	}

	private List<INatureUser> loadNatureUsers(NatureUser filtrNatureUser,
			RegionsList regList) throws WeldalinException {

		// With an owner set, only that user is shown and neither combo filter applies.
		if (ownerNu != null) {
			java.util.List<INatureUser> nuList = new ArrayList<INatureUser>();
			nuList.add(ownerNu);
			return nuList;
		}

		// Top-level mode is passed to the controller as an empty owner id on the filter.
		if (onlyTopLevel)
			filtrNatureUser.setOwnerId("");
		// A null regList sends no regions and no child regions to the query.
		List<INatureUser> nuList = getNuController()
				.getNatureUserByAll(
						regList != null ? regList.getSelectedRegions() : null,
						regList != null ? regList.isIncludingChild() : false,
						filtrNatureUser,
						taskShell != null
								&& taskShell.getPerspective() == 4);
		// отбор по типу предприятия
		int nuStatus = getNuStatusBox().getSelectedIndex();
		// Index 2 keeps only users whose trimmed INN has at least 12 characters; index 1 drops
		// users whose trimmed INN has exactly 12. Example: a 10-character INN stays for index 1
		// and is removed for index 2, and a missing INN is removed only for index 2.
		if (nuStatus > 0) {
			// Walks backwards so each removal cannot shift the entries still to be checked.
			for (int i = nuList.size() - 1; i >= 0; i--) {
				INatureUser nu = nuList.get(i);
				if (nuStatus == 2) { // отбор индивидуальных предпринимателей
					if (nu.getInn() == null || nu.getInn().trim().length() < 12) {
						nuList.remove(i);
					}
				} else { // отбор предприятий
					if (nu.getInn() != null && nu.getInn().trim().length() == 12) {
						nuList.remove(i);
					}
				}
			}
		}

		// отбор по наличию данных
		int nuDataIndex = getDataComboBox().getSelectedIndex();
		// Costs one existsNuData call per remaining user. Example: index 4 picks nuBlocks.get(1),
		// the second block, and keeps only users with data under that block's code.
		if (nuDataIndex > 0) {
			for (int i = nuList.size() - 1; i >= 0; i--) {
				INatureUser nu = nuList.get(i);
				if (nuDataIndex == 1) {
					// не имеющие данных
					if (getNuController().existsNuData(nu.getId())) {
						nuList.remove(i);
					}
				} else if (nuDataIndex == 2) {
					// имеющие данные
					if (!getNuController().existsNuData(nu.getId())) {
						nuList.remove(i);
					}
				} else {
					// по отдельному блоку данных
					NuDataBlock block = nuBlocks.get(nuDataIndex - 3);
					if (!getNuController().existsNuData(nu.getId(),
							block.getCode())) {
						nuList.remove(i);
					}
				}
			}
		}

		return nuList;
	}

	/**
	 * Поиск и загрузка полных данных по предприятиям
	 */
	private List<NatureUser> loadFullNatureUsers(NatureUser filtrNatureUser,
			RegionsList regList) throws WeldalinException {

		// Same steps as the other load, but the owner is reloaded in full, the query returns full
		// records without the perspective flag, and the INN is not trimmed, so a 12-digit INN with
		// a leading space counts as 13 characters here.
		if (ownerNu != null) {
			java.util.List<NatureUser> nuList = new ArrayList<NatureUser>();
			nuList.add(getNuController().findNatureUser(ownerNu.getId()));
			return nuList;
		}

		if (onlyTopLevel)
			filtrNatureUser.setOwnerId("");
		List<NatureUser> nuList = getNuController()
				.getFullNatureUserByAll(
						regList != null ? regList.getSelectedRegions() : null,
						regList != null ? regList.isIncludingChild() : false,
						filtrNatureUser);

		// отбор по типу предприятия
		int nuStatus = getNuStatusBox().getSelectedIndex();
		if (nuStatus > 0) {
			for (int i = nuList.size() - 1; i >= 0; i--) {
				INatureUser nu = nuList.get(i);
				if (nuStatus == 2) { // отбор индивидуальных предпринимателей
					if (nu.getInn() == null || nu.getInn().length() < 12) {
						nuList.remove(i);
					}
				} else { // отбор предприятий
					if (nu.getInn() != null && nu.getInn().length() == 12) {
						nuList.remove(i);
					}
				}
			}
		}

		// отбор по наличию данных
		int nuDataIndex = getDataComboBox().getSelectedIndex();
		if (nuDataIndex > 0) {
			for (int i = nuList.size() - 1; i >= 0; i--) {
				INatureUser nu = nuList.get(i);
				if (nuDataIndex == 1) {
					// не имеющие данных
					if (getNuController().existsNuData(nu.getId())) {
						nuList.remove(i);
					}
				} else if (nuDataIndex == 2) {
					// имеющие данные
					if (!getNuController().existsNuData(nu.getId())) {
						nuList.remove(i);
					}
				} else {
					// по отдельному блоку данных
					NuDataBlock block = nuBlocks.get(nuDataIndex - 3);
					if (!getNuController().existsNuData(nu.getId(),
							block.getCode())) {
						nuList.remove(i);
					}
				}
			}
		}

		return nuList;
	}

	public List<NatureUser> filtrFullNatureUserList(RegionsList regList)
			throws WeldalinException {
		// With no saved filter, an empty one is created and kept, so later calls reuse it.
		if (currentFiltrUser == null) {
			currentFiltrUser = createFiltrNatureUser(null);
		}
		return loadFullNatureUsers(currentFiltrUser, regList);
	}

	public List<INatureUser> filtrNatureUserList(RegionsList regList)
			throws WeldalinException {
		if (currentFiltrUser == null) {
			currentFiltrUser = createFiltrNatureUser(null);
		}
		return loadNatureUsers(currentFiltrUser, regList);
	}

	/**
	 * The argument becomes the filter's id; null gives an empty filter.
	 */
	private NatureUser createFiltrNatureUser(String id) {
		return new BaseNatureUser(id);
	}

	private NatureUser getFiltrNatureUser() {
		if (filtrNatureUser == null) {
			filtrNatureUser = createFiltrNatureUser(null);
		}
		return filtrNatureUser;
	}

	/**
	 * Called with false before a search and with true when it ends either way; the print button
	 * and the data panel are not switched here.
	 */
	private void enableActions(boolean enabled) {
		nuTable.setEnabled(enabled);
		filtrPanel.setEnabled(enabled);
		getFiltrButton().setEnabled(enabled);
		getResetButton().setEnabled(enabled);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are matched by string, so each button's setActionCommand value must match a
		// branch below.
		if ("filtr".equals(e.getActionCommand())) {
			loadNuList();
		} else if ("reset".equals(e.getActionCommand())) {
			// Clears every filter input and the legend, resets the attribute choices to attrSize
			// zeros, then reruns the search so the table shows the unfiltered list.
			filtrNatureUser = null;
			getCodeField().setText("");
			getNuStatusBox().setSelectedIndex(0);
			getDataComboBox().setSelectedIndex(0);
			geoData = null;
			getLegendAttrField().setText("");
			attributes = new int[attrSize];
			((NuAttrPanel) getAttrPanel()).clearSelection();
			loadNuList();
		} else if ("print".equals(e.getActionCommand())) {
			print1Page();
		} else if ("find_data".equals(e.getActionCommand())) {
			// The progress window is parented on the enclosing dialog; any other ancestor is
			// treated as a Frame.
			Window w = SwingUtilities.getWindowAncestor(this);
			final ProgressWindow progressDlg;
			if (w instanceof Dialog) {
				progressDlg = new ProgressWindow((Dialog) w,
						"Поиск данных по предприятиям");
			} else {
				progressDlg = new ProgressWindow((Frame) w,
						"Поиск данных по предприятиям");
			}
			Runnable run = new Runnable() {

				@Override
				public void run() {
					try {
						// checkNuData runs as the window's task and receives the window to report
						// its progress.
						getNuController().checkNuData(progressDlg);
					} catch (DaoException e) {
						e.printStackTrace();
					}
				}
			};
			progressDlg.setTask(run);
			progressDlg.setVisible(true);
		} else if (SELECT_EDU_ATTR.equals(e.getActionCommand())) {
			// A legend chosen in LegendPanel becomes a GeoData holding only its id; when the
			// dialog returns null, the previous choice stays.
			Legend legend = LegendPanel.showPanel(
					SwingUtilities.getWindowAncestor(this), taskShell,
					getNuController().getLegendController(), false, true);
			if (legend != null) {
				geoData = new GeoData(null);
				geoData.setLegend(legend.getId());
				getLegendAttrField().setText(legend.getName());
			}
		}

		// Checked outside the else-if chain, but no other branch matches this command, so it acts
		// as one more branch.
		if (DELETE_EDU_ATTR.equals(e.getActionCommand())) {
			geoData = null;
			getLegendAttrField().setText("");
		}
	}

	@SuppressWarnings("unchecked")
	protected void print1Page() {

		// The wait cursor covers the whole report build; finally restores it even when loading
		// fails.
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource("/weldalin/template/nureestr.jdbr");

			// Reloads every shown user in full with its children, two controller calls per user.
			List<NatureUser> list = createNuList();
			dataSetList.add(new IterableDataSet("nu", list));

			Map vars = JDBReport.getDefaultVars(null, null, getRegionsList());

			vars.put("count", list.size());
			// Example: three listed users with 2, 0 and 1 children give count 3, countSub 3 and
			// countAll 6; a null child list counts as 0.
			int countSub = 0;
			for (NatureUser nu : list) {
				if (nu.getChilds() != null)
					countSub += nu.getChilds().size();
			}
			vars.put("countSub", countSub);
			vars.put("countAll", list.size() + countSub);

			JDBReport.showModalReport(null,
					SwingUtilities.getWindowAncestor(this), url, dataSetList,
					vars, true);
		} catch (LoadReportException e) {
			e.printStackTrace();
		} catch (WeldalinException e) {
			e.printStackTrace();
		} finally {
			defaultCursor();
		}
	}

	/**
	 * Returns an empty list before the first search. For each shown user it loads the full record
	 * and attaches the child users found in the current regions.
	 */
	private List<NatureUser> createNuList() throws WeldalinException {
		NatureUserController controller = getNuController();
		java.util.List<NatureUser> list = new ArrayList<NatureUser>();
		if (nuList != null) {
			for (INatureUser nu : nuList) {
				NatureUser natureUser = controller.findNatureUser(nu.getId());
				natureUser.setChilds(controller
						.getINatureUserList(getRegionsList().getRegions(),
								getRegionsList().isIncludingChild(), nu.getId()));
				list.add(natureUser);
			}
			return list;
		} else
			return list;
	}

	protected void waitCursor() {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	protected void defaultCursor() {
		this.setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void run() {
		try {
			// Runs on findThread. On success the UI update is posted to the event thread; on
			// failure the controls, progress bar and error dialog are handled directly from this
			// thread.
			loadNatureUsers(getRegionsList());
			Runnable awtTask = new Runnable() {

				@Override
				public void run() {
					// Clears findThread first, so cancel after this point has nothing to
					// interrupt.
					findThread = null;
					progressBar.setVisible(false);
					if (nuList != null)
						countLabel.setText(String.valueOf(nuList.size()));
					else
						countLabel.setText("0");
					enableActions(true);
					// Listeners see Find go true when a search starts and false when it ends, on
					// both success and failure.
					firePropertyChange("Find", true, false);
					nuTable.revalidate();
					nuTable.repaint();
					if (nuList == null || nuList.size() == 0) {
						JOptionPane.showMessageDialog(	SelectNuPaneOld.this,
														"Предприятия по заданному условию не найдены.");
					}
				}
			};
			EventQueue.invokeLater(awtTask);
		} catch (Exception e) {
			findThread = null;
			progressBar.setVisible(false);
			enableActions(true);
			firePropertyChange("Find", true, false);
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Ошибка",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void loadNuList() {
			// Called from actionPerformed on the event thread; the search and reset buttons stay
			// disabled until the thread ends, so a second search cannot be started through them.
			progressBar.setVisible(true);
			enableActions(false);
			firePropertyChange("Find", false, true);
			findThread = new Thread(this);
			findThread.start();
	}

	/**
	 * Drops the current filter but leaves currentFiltrUser, so saved-filter reloads still work.
	 */
	public void cancel() {
		if (findThread != null)
			findThread.interrupt();
		filtrNatureUser = null;
	}

	public NatureUserController getNuController() {
		return nuController;
	}

	public void setNuController(NatureUserController nuController) {
		this.nuController = nuController;
	}

	/**
	 * Reads nuList on each call, so swapping the list and repainting shows the new rows; getList
	 * gives the base class the same list.
	 */
	private class NuModel extends AbstractSortedModel<INatureUser> {

		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return "Код";
			case 1:
				return "Наименование";
			}
			return null;
		}

		@Override
		public Object getValueAt(int row, int column) {
			// Null before the first search.
			if (nuList == null)
				return null;
			switch (column) {
			case 0:
				return nuList.get(row).getId();
			case 1:
				return nuList.get(row).getName();
			}
			return null;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		@Override
		public List<INatureUser> getList() {
			return nuList;
		}
	}

	/**
	 * Row r edits group r + 1 and stores the chosen id in attributes[r]; a group absent from
	 * attrList shows an empty cell.
	 */
	private class AttrTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NAME = 0;

		private static final int COLUMN_COUNT = 1;

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public int getRowCount() {
			return attrSize;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<NuAttr> attr = attrList.get(rowIndex + 1);
			if (attr != null) {
				// Example: row 0 is group 1; if attributes[0] is 7, the group-1 attribute with id
				// 7 is returned, or null when none has that id.
				int id = attributes[rowIndex];
				return findNuAttr(attr, id);
			}
			return null;
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// The empty choice, null, stores 0.
			attributes[rowIndex] = value == null ? 0 : ((NuAttr) value).getId();
		}

		private NuAttr findNuAttr(List<NuAttr> attr, int id) {
			for (NuAttr nuAttr : attr) {
				if (id == nuAttr.getId())
					return nuAttr;
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return NuAttr.class;
		}

		@Override
		public String getColumnName(int column) {
			if (column == COLUMN_NAME)
				return "Наименование";
			else
				return " ";
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}
	}

	/**
	 * Rebuilds the combo on each edit with a leading null for no choice followed by the attributes
	 * of group row + 1.
	 */
	private class NuAttrListEditor extends ComboBoxCellEditor {

		private static final long serialVersionUID = 1L;

		protected NuAttrListEditor() {
			super(false);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			if (attrList != null) {
				JComboBox comboBox = (JComboBox) getComponent();
				comboBox.removeAllItems();
				comboBox.addItem(null);
				List<NuAttr> list = attrList.get(row + 1);
				if (list != null) {
					for (NuAttr attr : list) {
						comboBox.addItem(attr);
					}

				}
			}
			return super.getTableCellEditorComponent(table, value, isSelected,
					row, column);
		}
	}

}
