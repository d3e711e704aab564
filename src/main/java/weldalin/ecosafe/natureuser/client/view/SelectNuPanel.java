/*
 * A Swing panel that searches NatureUser records by region and by filter fields, shows the matches
 * in a two-column sortable table, and can print them as a report. Pressing search shows the
 * progress bar, disables the controls and starts findThread, which runs this panel's run(). That
 * builds a filter from the NuAttrPanel fields, asks NatureUserController for matches, drops
 * entries by the status and data combos, and hands the result to setNuList on the event thread.
 * The fields filtrNatureUser, attributes and geoData are shared between the button handlers and
 * the search thread. A "Find" property change marks the start and end of a search when the panel
 * is not in single-select mode.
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
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Runnable so the panel itself is the body of findThread; ActionListener so every button here
 * dispatches through actionPerformed by its action command.
 */
public class SelectNuPanel extends SelectNuPane implements Runnable, ActionListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Action commands that actionPerformed handles by choosing a legend into geoData or by
	 * clearing it again.
	 */
	private static final String SELECT_EDU_ATTR = "select_edu_attr";	//$NON-NLS-1$
	private static final String DELETE_EDU_ATTR = "delete_edu_attr";	//$NON-NLS-1$

	protected RegionsPanel regionsPanel;
	private JPanel centerPanel;
	private JTable nuTable;
	private TableModel nuModel;
	/**
	 * The filter built by the current search; set back to null before each build, on reset and on
	 * cancel.
	 */
	private NatureUser filtrNatureUser;
	private JTextField codeField;
	protected JLabel countLabel;
	private JButton filtrButton;
	protected JPanel filtrPanel;
	protected JProgressBar progressBar;
	private JPanel statusPanel;
	/** Поток поиска */
	protected Thread findThread;
	protected JPanel attrPanel;
	/**
	 * Attributes grouped by their group number; a TreeMap, so the groups are kept in ascending key
	 * order.
	 */
	private Map<Integer, List<NuAttr>> attrList;
	/**
	 * The largest group number seen, not the count of groups: groups 1, 2 and 5 give 5.
	 */
	private int attrSize = 0;
	/**
	 * One selected attribute id per group, where slot i belongs to group i+1 and 0 means none;
	 * loadNatureUsers replaces it with the panel's current choice.
	 */
	private int attributes[];
	private JButton resetButton;
	/**
	 * The filter kept by saveFiltr and reused by filtrNatureUserList and filtrFullNatureUserList.
	 */
	private NatureUser currentFiltrUser;
	
	private JButton printButton;
	private JComboBox<String> nuStatusBox;
	
	private JPanel dataPanel;
	private JComboBox<String> dataComboBox;
	
	/**
	 * Data blocks listed in dataComboBox, where block i is combo item i+3.
	 */
	private List<NuDataBlock> nuBlocks;
	private JTextField legendField;

	/**
	 * Legend filter chosen through SELECT_EDU_ATTR, or null when none is chosen.
	 */
	private GeoData geoData;
	
	private JSplitPane splitPanel;

	
	/**
	 * With no task shell, the last argument that loadNatureUsers passes to getNatureUserByAll is
	 * always false.
	 */
	public SelectNuPanel(NatureUserController nuController) {
		super(null, nuController);
	}
	
	public SelectNuPanel(TaskShell taskShell, NatureUserController nuController) {
		super(taskShell, nuController);
	}

	@SuppressWarnings("unchecked")
	protected void initialize() {
		// If the attribute list cannot be read, the error is printed, attrList and attributes stay
		// unset, and the layout below is still built.
		try {
			List<NuAttr> list = getNuController().getAttributeList();
			attrList = new TreeMap<Integer, List<NuAttr>>();
			for (NuAttr attr : list) {
				List<NuAttr> l = attrList.get(attr.getGroup());
				if (l == null) {
					l = new ArrayList<NuAttr>();
					attrList.put(attr.getGroup(), l);
					// attrSize is only raised when a new group first appears, which is enough to
					// track the largest group number.
					attrSize = Math.max(attrSize, attr.getGroup());
				}
				l.add(attr);
			}
			// With groups {1, 3} the array has 3 slots; slot 1 (group 2) has no attributes behind
			// it, so AttrTableModel shows null there.
			attributes = new int[attrSize];
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		setLayout(new BorderLayout());
		// The first call to getSplitPanel creates, through the lazy getters, every child component
		// and registers its listeners.
		add(getSplitPanel(), BorderLayout.CENTER);
	}

	private JSplitPane getSplitPanel() {
		if (splitPanel == null) {
			splitPanel = new JSplitPane();
			splitPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPanel.setTopComponent(getRegionsPanel());
			splitPanel.setBottomComponent(getCenterPanel());
		}
		return splitPanel;
	}
	
	protected RegionsPanel getRegionsPanel() {
		if (regionsPanel == null) {
			// The regions panel on top is fixed at 80 px preferred height and disabled; the print
			// button goes into its grid at column 2, row 0.
			regionsPanel = new RegionsPanel(null, null, false, null);
			regionsPanel.setPreferredSize(new Dimension(0, 80));
			regionsPanel.setEnabled(false);
			GridBagConstraints constr = new GridBagConstraints();
			constr.gridx = 2;
			constr.gridy = 0;
			constr.anchor = GridBagConstraints.EAST;
			constr.insets = new Insets(4, 4, 0, 4);
			regionsPanel.add(getPrintButton(), constr);
		}
		return regionsPanel;
	}
	
	private JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton("Печать");	//$NON-NLS-1$
			printButton.setActionCommand("print");	//$NON-NLS-1$
			printButton.setIcon(EcoResources.getInstance().getIcon("print.gif"));	//$NON-NLS-1$
			printButton.addActionListener(this);
		}
		return printButton;
	}

	protected JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			GridBagLayout gridBagLayout = new GridBagLayout();
			// Filter panel on the left and results table on the right, each at least 300 px wide,
			// with the count row below spanning both.
			gridBagLayout.columnWidths = new int[] { 300, 300 };
			centerPanel.setLayout(gridBagLayout);
			GridBagConstraints constr = new GridBagConstraints();
			constr.weightx = 1;
			constr.weighty = 1;
			constr.fill = GridBagConstraints.BOTH;
			centerPanel.add(getFiltrPanel(), constr);
			constr.gridx = 1;
			centerPanel.add(new JScrollPane(getNuTable()), constr);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 0;
			constr.gridy = 1;
			constr.weighty = 0;
			constr.gridwidth = 2;
			centerPanel.add(getStatusPanel(), constr);
		}
		return centerPanel;
	}
	
	protected JPanel getFiltrPanel() {
		if (filtrPanel == null) {
			filtrPanel = new JPanel();
			filtrPanel.setLayout(new GridBagLayout());
			filtrPanel.setBorder(BorderFactory.createTitledBorder("Фильтр"));	//$NON-NLS-1$
			GridBagConstraints constr = new GridBagConstraints();
			// Rows from top to bottom: attributes, status combo, data-presence panel, search and
			// reset buttons, then the progress bar.
			constr.gridy = 0;
			constr.gridwidth = 3;
			constr.fill = GridBagConstraints.BOTH;
			constr.anchor = GridBagConstraints.WEST;
			constr.weightx = 0;
			constr.weighty = 1;
			constr.insets = new Insets(4, 4, 0, 4);
			filtrPanel.add(getAttrPanel(), constr);
			constr = new GridBagConstraints();
			constr.gridy = 1;
			constr.gridwidth = 3;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.weightx = 0.1;
			constr.insets = new Insets(0, 4, 2, 4);
			filtrPanel.add(getNuStatusBox(), constr);
			constr = new GridBagConstraints();
			constr.gridy = 2;
			constr.gridwidth = 3;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.NORTHWEST;
			filtrPanel.add(getDataPanel(), constr);
			constr = new GridBagConstraints();
			constr.gridy = 3;
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.insets = new Insets(4, 8, 4, 8);
			filtrPanel.add(getFiltrButton(), constr);
			constr = new GridBagConstraints();
			constr.gridx = 1;
			constr.gridy = 3;
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			constr.insets = new Insets(4, 4, 4, 4);
			filtrPanel.add(getResetButton(), constr);
			constr = new GridBagConstraints();
			constr.gridy = 4;
			constr.gridwidth = 2;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.weighty = 0.1;
			constr.insets = new Insets(12, 12, 12, 12);
			filtrPanel.add(getProgressBar(), constr);
		}
		return filtrPanel;
	}

	private JTextComponent getLegendAttrField() {
		// Read-only display of the legend name chosen into geoData; it is cleared whenever geoData
		// is.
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
			dataPanel.setBorder(BorderFactory.createTitledBorder("Наличие данных"));	//$NON-NLS-1$
			// Runs the controller's data check in a progress window; see the find_data branch of
			// actionPerformed.
			JButton button = new JButton("Определить"); //$NON-NLS-1$
			button.setToolTipText("Поиск предприятий имеющих заполненные данные"); //$NON-NLS-1$
			button.setActionCommand("find_data");	//$NON-NLS-1$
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
	
	private JComboBox<String> getDataComboBox() {
		if (dataComboBox == null) {
			dataComboBox = new JComboBox<String>();
			dataComboBox.setToolTipText("Отбор предприятий в зависимости от наличия данных");	//$NON-NLS-1$
			// The item order is relied on by index in loadNatureUsers and loadFullNatureUsers: 0 =
			// no filter, 1 = without data, 2 = with data, 3 and up = one item per data block.
			dataComboBox.addItem("");	//$NON-NLS-1$
			dataComboBox.addItem("Не имеющие данных");	//$NON-NLS-1$
			dataComboBox.addItem("Имеющие данные");		//$NON-NLS-1$
			try {
				// If the blocks cannot be loaded, only the three fixed items exist, so the
				// per-block branch is never reached.
				nuBlocks = getNuController().getNuDataBlocks();
				for (NuDataBlock block : nuBlocks) {
					dataComboBox.addItem("По блоку " + block); //$NON-NLS-1$
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return dataComboBox;
	}

	private JComboBox<String> getNuStatusBox() {
		if (nuStatusBox == null) {
			nuStatusBox = new JComboBox<String>();
			nuStatusBox.setToolTipText("Отбор юридических лиц и индивидуальных предпринимателей");
			// Index 1 keeps entries whose INN is not 12 characters long; index 2 keeps entries
			// whose INN has at least 12 characters.
			nuStatusBox.addItem("");	//$NON-NLS-1$
			nuStatusBox.addItem("Предприятия");
			nuStatusBox.addItem("Индивидуальные предприниматели");
		}
		return nuStatusBox;
	}

	/**
	 * Панель дополнительных атрибутов
	 */
	protected JPanel getAttrPanel() {
		// Created once. If the constructor throws, the error is printed and null is returned, and
		// the next call tries again; the casts to NuAttrPanel elsewhere expect this type.
		if (attrPanel == null) {
			try {
				attrPanel = new NuAttrPanel(this, 7);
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
			statusPanel.setBorder(BorderFactory.createEtchedBorder());
			// The panel is held to one line of height: 25 px preferred, 20 to 60 px allowed.
			statusPanel.setMaximumSize(new Dimension(32767, 60));
			statusPanel.setMinimumSize(new Dimension(100, 20));
			statusPanel.setPreferredSize(new Dimension(100, 25));
			JLabel label = new JLabel();
			label.setText("Количество:");	//$NON-NLS-1$
			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.EAST;
			constr.weightx = 0.1;
			constr.insets = new Insets(4, 4, 4, 4);
			statusPanel.add(label, constr);
			
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.EAST;
			constr.insets = new Insets(4, 4, 4, 10);			
			statusPanel.add(getCountLabel(), constr);
		}
		return statusPanel;
	}
	
	private JLabel getCountLabel() {
		if (countLabel == null) {
			countLabel = new JLabel();
			countLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			// Starts at "0"; run() overwrites it with the size of each search result.
			countLabel.setText("0");	//$NON-NLS-1$
		}
		return countLabel;
	}
	
	protected JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
			// Hidden until loadNuList starts a search; run() hides it again when the search
			// finishes or fails.
			progressBar.setVisible(false);
			progressBar.setIndeterminate(true);
			progressBar.setString("Поиск...");	//$NON-NLS-1$
			progressBar.setStringPainted(true);
		}
		return progressBar;
	}	

	protected JButton getFiltrButton() {
		if (filtrButton == null) {
			filtrButton = new JButton();
			filtrButton.setText("Поиск");	//$NON-NLS-1$
			// The "filtr" command starts a new background search through loadNuList.
			filtrButton.setActionCommand("filtr");	//$NON-NLS-1$
			filtrButton.addActionListener(this);
		}
		return filtrButton;
	}
	
	protected JButton getResetButton() {
		if (resetButton == null) {
			resetButton = new JButton();
			resetButton.setText("Очистить");	//$NON-NLS-1$
			// The "reset" command clears every filter field, then searches again.
			resetButton.setActionCommand("reset");	//$NON-NLS-1$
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
	
	
	protected JTable getNuTable() {
		if (nuTable == null) {
			nuTable = new JSortedTable(getNuModel());
			// Code column fixed at 120; the name column gets -1 as its entry.
			int[] widths = new int[] { 120, -1 }; 
			((JSortedTable)nuTable).setColumnWidths(widths);
			// Property "Find" tells listeners a result was picked when the panel is in
			// single-select mode; the selected row of the table is also kept in selectNu.
			nuTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					if (e.getSource() != null && isSingleSelect()) {
						SelectNuPanel.this.firePropertyChange("Find", true, false); //$NON-NLS-1$
					}
					// The bounds check keeps selectNu null when the list is missing or shorter
					// than the selected row, for example after setRegionsList has cleared it.
					int row = nuTable.getSelectedRow();
					SelectNuPanel.this.selectNu = row >= 0 && getNuList() != null && row < getNuList().size()
							? getNuList().get(row) : null;
				}
				
			});
		}
		return nuTable;
	}
	
	
	private TableModel getNuModel() {
		if (nuModel == null) {
			// NuModel has no data of its own; it reads this panel's current list on every call.
			nuModel = new NuModel();
		}
		return nuModel;
	}
	
	@Override
	public RegionsList getRegionsList() {
		return getRegionsPanel().getRegionsList();
	}
	
	@Override
	public void setRegionsList(RegionsList regList) {
		// если фильтр изменился, надо очистить список
		if (regList != null && !regList.equalsSelected(regionsPanel.getRegionsList()) && getNuList() != null) {
			getNuList().clear();
			nuTable.revalidate();
		}
		// Every region of the incoming list is marked selected before it is handed to the regions
		// panel.
		regList.selectAll();
		regionsPanel.setRegionsList(regList);
	}
	
	@Override
	public NatureUser getNatureUser() {
		// The table holds INatureUser entries, so the full record is looked up again by the
		// selected entry's id.
		if (getNuList() != null && nuTable.getSelectedRow() >= 0) {
			INatureUser nu = getNuList().get(nuTable.getSelectedRow());
			return getNuController().findNatureUser(nu.getId());
		}
		return null;
	} 
	
	@Override
	public void saveFiltr() {
		// Keeps the reference; the next search creates a new filter object instead of changing
		// this one.
		currentFiltrUser = filtrNatureUser;
	}
	
	protected void loadNatureUsers(RegionsList regList) throws WeldalinException {
		filtrNatureUser = null; // для кода по умолчанию null
		// A KOD value creates the filter with that id; each later field goes through
		// getFiltrNatureUser, which creates a blank filter if none exists yet. With only INN
		// filled, the filter has a null id and the INN set.
		String val = ((NuAttrPanel)getAttrPanel()).getCode("KOD"); //$NON-NLS-1$
		if (val != null) {
			filtrNatureUser = createFiltrNatureUser(val);
		}
		
		val = ((NuAttrPanel)getAttrPanel()).getCode("INN"); //$NON-NLS-1$
		if (val != null) {
			getFiltrNatureUser().setInn(val);
		}

		val = ((NuAttrPanel)getAttrPanel()).getCode("OKPO"); //$NON-NLS-1$
		if (val != null) {
			getFiltrNatureUser().setOkpo(val);
		}

		val = ((NuAttrPanel)getAttrPanel()).getCode("OGRN"); //$NON-NLS-1$
		if (val != null) {
			getFiltrNatureUser().setOgrn(val);
		}
		
		val = ((NuAttrPanel)getAttrPanel()).getCode("PNAZ"); //$NON-NLS-1$
		if (val != null) {
			getFiltrNatureUser().setName(val);
		}
		attributes = ((NuAttrPanel)getAttrPanel()).getAttributes();

		if (((NuAttrPanel)getAttrPanel()).existsExtAttributes()) {
			getFiltrNatureUser().setExtAttributes(((NuAttrPanel)getAttrPanel()).getExtAttributes());
		}
		getFiltrNatureUser().setAttributes(attributes);
		getFiltrNatureUser().setGeoData(geoData);
		
		// Always reached with a non-null filter, since getFiltrNatureUser above creates one if no
		// field was filled. The list is read here, on the search thread, and handed to the table
		// on the event thread, which paints it.
		final List<INatureUser> list = loadNatureUsers(filtrNatureUser, regList);
		EventQueue.invokeLater(() -> setNuList(list));
	}
	
	/**
	 * When an owner is set, that single entry is returned and every filter, combo and region is
	 * ignored.
	 */
	protected List<INatureUser> loadNatureUsers(NatureUser filtrNatureUser, RegionsList regList) throws WeldalinException {
		if (getOwnerNu() != null) {
			ArrayList<INatureUser> nuList = new ArrayList<INatureUser>();
			nuList.add(getOwnerNu());
			return nuList;
		}
		// In top-level mode the owner id is set to the empty string on the filter passed in, which
		// may be the saved currentFiltrUser.
		if (isOnlyTopLevel()) {
			filtrNatureUser.setOwnerId("");
		}
		List<INatureUser> nuList = getNuController().getNatureUserByAll(
				regList != null ? regList.getSelectedRegions() : null,
				regList != null ? regList.isIncludingChild() : false, 
				filtrNatureUser, taskShell != null && taskShell.getPerspective() == 4);

		int nuStatus = getNuStatusBox().getSelectedIndex();
		if (nuStatus > 0) {
			// Walks backwards so that removing index i does not shift the entries still to be
			// visited. A 12-character INN is kept by status 2 and removed by status 1; a null INN
			// is removed by status 2 and kept by status 1.
			for (int i = nuList.size() - 1; i >= 0; --i) {
				INatureUser nu = nuList.get(i);
				if (nuStatus == 2) {
					if (nu.getInn() == null || nu.getInn().trim().length() < 12) {
						nuList.remove(i);
					}
				} else {
					if (nu.getInn() != null && nu.getInn().trim().length() == 12) {
						nuList.remove(i);
					}
				}
			}
		}
		// Each remaining entry costs one controller existsNuData call. Combo index 4 selects
		// nuBlocks.get(1), the second block.
		int nuDataIndex = getDataComboBox().getSelectedIndex();
		if (nuDataIndex > 0) {
			for (int i = nuList.size()-1; i >= 0; --i) {
				INatureUser nu = nuList.get(i);
				if (nuDataIndex == 1) {
					if (getNuController().existsNuData(nu.getId())) {
						nuList.remove(i);
					}
				} else if (nuDataIndex == 2) {
					if (!getNuController().existsNuData(nu.getId())) {
						nuList.remove(i);
					}
				} else {
					NuDataBlock block = nuBlocks.get(nuDataIndex - 3); 
					if (!getNuController().existsNuData(nu.getId(), block.getCode())) {
						nuList.remove(i);
					}
				}
			}
		}
		
		return nuList;
	}

	/**
	 * Same selection as loadNatureUsers, but it returns full NatureUser records for printing or
	 * callers. The owner is looked up by id, and the INN length is taken without trimming.
	 */
	private List<NatureUser> loadFullNatureUsers(NatureUser filtrNatureUser, RegionsList regList) throws WeldalinException {
		if (getOwnerNu() != null) {
			ArrayList<NatureUser> nuList = new ArrayList<NatureUser>();
			nuList.add(getNuController().findNatureUser(getOwnerNu().getId()));
			return nuList;
		}
		if (isOnlyTopLevel()) {
			filtrNatureUser.setOwnerId("");
		}
		List<NatureUser> nuList = getNuController().getFullNatureUserByAll(
				regList != null ? regList.getSelectedRegions() : null,
				regList != null ? regList.isIncludingChild() : false, 
				filtrNatureUser);

		int nuStatus = getNuStatusBox().getSelectedIndex();
		if (nuStatus > 0) {
			for (int i = nuList.size()-1; i >= 0; --i) {
				INatureUser nu = nuList.get(i);
				if (nuStatus == 2) {
					if (nu.getInn() == null || nu.getInn().length() < 12) {
						nuList.remove(i);
					}
				} else {
					if (nu.getInn() != null && nu.getInn().length() == 12) {
						nuList.remove(i);
					}
				}
			}
		}
		int nuDataIndex = getDataComboBox().getSelectedIndex();
		if (nuDataIndex > 0) {
			for (int i = nuList.size()-1; i >= 0; --i) {
				INatureUser nu = nuList.get(i);
				if (nuDataIndex == 1) {
					if (getNuController().existsNuData(nu.getId())) {
						nuList.remove(i);
					}
				} else if (nuDataIndex == 2) {
					if (!getNuController().existsNuData(nu.getId())) {
						nuList.remove(i);
					}
				} else {
					NuDataBlock block = nuBlocks.get(nuDataIndex - 3); 
					if (!getNuController().existsNuData(nu.getId(), block.getCode())) {
						nuList.remove(i);
					}
				}
			}
		}
		
		return nuList;
	}

	@Override
	public List<NatureUser> filtrFullNatureUserList(RegionsList regList) throws WeldalinException {
		// With no saved filter, a blank one is created and kept, so the result depends only on the
		// regions and the two combos.
		if (currentFiltrUser == null) {
			currentFiltrUser = createFiltrNatureUser(null);
		}
		return loadFullNatureUsers(currentFiltrUser, regList);
	}
	
	@Override
	public List<INatureUser> filtrNatureUserList(RegionsList regList) throws WeldalinException {
		if (currentFiltrUser == null) {
			currentFiltrUser = createFiltrNatureUser(null);
		}
		return loadNatureUsers(currentFiltrUser, regList);
	}

	/**
	 * Создание фильтра поиска 
	 */
	private NatureUser createFiltrNatureUser(String id) {
		// A null id gives a filter with no code; otherwise it carries the KOD value.
		return new BaseNatureUser(id);
	}

	private NatureUser getFiltrNatureUser() {
		if (filtrNatureUser == null) {
			filtrNatureUser = createFiltrNatureUser(null);
		}
		return filtrNatureUser;
	}
	
	protected void enableActions(boolean enabled) {
		// The table, the filter panel container and its search and reset buttons are switched;
		// the other controls inside keep their own state.
		nuTable.setEnabled(enabled);
		filtrPanel.setEnabled(enabled);
		getFiltrButton().setEnabled(enabled);
		getResetButton().setEnabled(enabled);
	}
	
	public void actionPerformed(ActionEvent e) {
		// Only one branch of this chain runs per event. The separate DELETE_EDU_ATTR check below
		// does not match any command handled here.
		if ("filtr".equals(e.getActionCommand())) { //$NON-NLS-1$
			loadNuList();
		} else if ("reset".equals(e.getActionCommand())) { //$NON-NLS-1$
			// Reset clears the code, both combos, the legend and all attribute choices, sizing
			// attributes back to attrSize, then searches with an empty filter.
			filtrNatureUser = null;
			getCodeField().setText("");
			getNuStatusBox().setSelectedIndex(0);
			getDataComboBox().setSelectedIndex(0);
			geoData = null;
			getLegendAttrField().setText("");
			attributes = new int[attrSize];
			((NuAttrPanel)getAttrPanel()).clearSelection();
			loadNuList();
		} else if ("print".equals(e.getActionCommand())) { //$NON-NLS-1$
			print1Page();
		} else if ("find_data".equals(e.getActionCommand())) { //$NON-NLS-1$
			Window w = SwingUtilities.getWindowAncestor(this);
			final ProgressWindow progressDlg;
			// The progress window is owned by the panel's window, which is treated as a Frame
			// whenever it is not a Dialog.
			if (w instanceof Dialog) {
				progressDlg = new ProgressWindow((Dialog)w, "Поиск данных по предприятиям");	//$NON-NLS-1$
			} else {
				progressDlg = new ProgressWindow((Frame)w, "Поиск данных по предприятиям");	//$NON-NLS-1$
			}
			Runnable run = new Runnable() {
				public void run() {
					try {
						// The controller reports its progress through the dialog that runs this
						// task.
						getNuController().checkNuData(progressDlg);
					} catch (DaoException ex) {
						ex.printStackTrace();
					}
				}
			};
			progressDlg.setTask(run);
			progressDlg.setVisible(true);
		} else if (SELECT_EDU_ATTR.equals(e.getActionCommand())) {
        	Legend l = LegendPanel.showPanel(SwingUtilities.getWindowAncestor(this), 
        			this.taskShell, getNuController().getLegendController(), false, true);		
        	if (l != null) {
        		// A new GeoData is built with the chosen legend's id; loadNatureUsers attaches it
        		// to the filter on the next search.
        		geoData = new GeoData(null);
        		geoData.setLegend(l.getId());
        		getLegendAttrField().setText(l.getName());
        	}
		}
		if (DELETE_EDU_ATTR.equals(e.getActionCommand())) {
    		geoData = null;
    		getLegendAttrField().setText("");
		}
	}
	
	protected void print1Page() {
		// Runs on the event thread, so the panel shows the wait cursor while each record is
		// fetched; finally restores the cursor on both success and error.
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource("/weldalin/template/nureestr.jdbr"); //$NON-NLS-1$
			List<NatureUser> list = createNuList();
			dataSetList.add(new IterableDataSet("nu", list));	//$NON-NLS-1$
			Map<Object, Object> vars = JDBReport.getDefaultVars(null, null, getRegionsList());
			vars.put("count", list.size());	//$NON-NLS-1$
			int countSub = 0;
			// For 3 entries with 2, 0 and 1 children: count = 3, countSub = 3, countAll = 6.
			for (NatureUser nu : list) {
				if (nu.getChilds() != null) {
					countSub += nu.getChilds().size();
				}
			}
			vars.put("countSub", countSub);	//$NON-NLS-1$
			vars.put("countAll", list.size() + countSub);	//$NON-NLS-1$

			JDBReport.showModalReport(null, SwingUtilities.getWindowAncestor(this), 
					url, dataSetList, vars, true);
			
		} catch (LoadReportException e) {
			e.printStackTrace();
		} catch (WeldalinException e) {
			e.printStackTrace();
		} finally {
			defaultCursor();
		}
	}

	private List<NatureUser> createNuList() throws WeldalinException {
        NatureUserController controller = getNuController();
		ArrayList<NatureUser> list = new ArrayList<NatureUser>();
		// For each table entry, the full record is fetched and its children in the current regions
		// are attached by parent id. An empty or missing result list gives an empty report list.
		if (getNuList() != null) {
			for (INatureUser nu : getNuList()) {
				NatureUser natureUser = controller.findNatureUser(nu.getId());
				natureUser.setChilds(controller.getINatureUserList(getRegionsList().getRegions(), 
						getRegionsList().isIncludingChild(), nu.getId()));
				list.add(natureUser);
			}
			return list;
		}
		return list;
	}

	protected void waitCursor() {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	protected void defaultCursor() {
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Runs on findThread. The search itself happens here, off the event thread, and the result
	 * list, table, label and progress bar are updated through invokeLater.
	 */
	public void run() {
		try {
			// loadNatureUsers queues setNuList before awtTask is queued, and invokeLater runs
			// tasks in order, so the count and the empty-result message see the new list.
			loadNatureUsers(getRegionsList());
			Runnable awtTask = new Runnable() {

				public void run() {
					findThread = null;
					progressBar.setVisible(false);
					if (getNuList() != null) {
						countLabel.setText(String.valueOf(getNuList().size()));
					} else {
						countLabel.setText("0"); //$NON-NLS-1$
					}
					enableActions(true);
					// Pairs with the false-to-true "Find" event fired by loadNuList.
					if (!isSingleSelect()) {
						SelectNuPanel.this.firePropertyChange("Find", true, false); //$NON-NLS-1$
					}
					nuTable.revalidate();
					nuTable.repaint();
					if (getNuList() == null || getNuList().size() == 0) {
						JOptionPane.showMessageDialog(SelectNuPanel.this, 
								"Предприятия по заданному условию не найдены."); //$NON-NLS-1$
					}
				}
				
			};
			EventQueue.invokeLater(awtTask);
		} catch (Exception e) {
			// On failure setNuList was not queued, so the table keeps its previous contents; the
			// controls are restored and the message is shown.
			findThread = null;
			progressBar.setVisible(false);
			enableActions(true);
			if (!isSingleSelect()) {
				SelectNuPanel.this.firePropertyChange("Find", true, false); //$NON-NLS-1$
			}
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}
	
	private void loadNuList() {
		// Search and reset are disabled before the thread starts, so another search cannot be
		// started from this panel while one is running.
		progressBar.setVisible(true);
		enableActions(false);
		if (!isSingleSelect()) {
			firePropertyChange("Find", false, true);
		}
		findThread = new Thread(this);
		findThread.start();
	}

	public void cancel() {
		if (findThread != null) {
			// interrupt only flags the thread; the search ends early only if the code it is
			// running reacts to the flag.
			findThread.interrupt();
		}
		filtrNatureUser = null;
	}
	
    /**
     * Модель отображения таблицы контрагентов
     */
    private class NuModel extends AbstractSortedModel<INatureUser> {

        private static final long serialVersionUID = 1L;

        /**
         * Column 0 is the id (code) and column 1 is the name; anything else gives null.
         */
        public int getColumnCount() {
            return 2;
        }
        
        @Override
        public String getColumnName(int column) {
            switch (column) {
            case 0 :
                return "Код"; //$NON-NLS-1$
            case 1 :
                return "Наименование"; //$NON-NLS-1$
            default :
                return null;
            } 
        }
        
        public Object getValueAt(int row, int column) {
        	// Returns null for every cell while no list has been set.
        	if (getNuList() == null) {
        		return null;
        	}
            switch (column) {
            case 0 :
                return getNuList().get(row).getId();
            case 1 :
                return getNuList().get(row).getName();
            default :
                return null;
            } 
        }

        
        public boolean isCellEditable(int row, int column) {
            return false;
        }
 
        @Override
        public List<INatureUser> getList() {
        	// Hands the panel's own list to the sorted base class rather than a copy held by the
        	// model.
        	return SelectNuPanel.this.getNuList();
        }
    }
    
    /**
     * Модель таблицы дополнительных атрибутов 
     */
    private class AttrTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private static final int COLUMN_NAME = 0;
        private static final int COLUMN_COUNT     = 1;
    	
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		/**
		 * One row per group number from 1 to attrSize, including numbers with no attributes.
		 */
		public int getRowCount() {
			return attrSize;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Row 0 is group 1; the cell shows the group's NuAttr whose id matches
			// attributes[rowIndex], or null if none matches.
			List<NuAttr> attr = attrList.get(rowIndex + 1);
			if (attr != null) {
				int id = attributes[rowIndex];
				return findNuAttr(attr, id);
			}
			return null;
		}
		
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Stores the chosen attribute's id, or 0 for the empty choice, which findNuAttr then
			// matches to nothing.
			attributes[rowIndex] = value == null ? 0 : ((NuAttr)value).getId();
		}

		/**
		 * Linear search by id; returns null when id is 0 or is not in this group.
		 */
		private NuAttr findNuAttr(List<NuAttr> attr, int id) {
			for (NuAttr nuAttr : attr) {
				if (id == nuAttr.getId()) {
					return nuAttr;
				}
			}
			return null;
		}
		
		public Class<?> getColumnClass(int columnIndex) {
			return NuAttr.class;
		}

		public String getColumnName(int column) {
		    if (column == COLUMN_NAME) {
		        return "Наименование"; //$NON-NLS-1$
		    }
		    return " "; //$NON-NLS-1$
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}
    }
    
    private class NuAttrListEditor extends ComboBoxCellEditor {

		private static final long serialVersionUID = 1L;

		protected NuAttrListEditor() {
			super(false);
		}
		
		@SuppressWarnings("unchecked")
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			// The combo is refilled each time editing starts: a leading null entry, then the
			// attributes of group row+1.
			if (attrList != null) {	
				JComboBox comboBox = (JComboBox)getComponent();
				comboBox.removeAllItems();
				// The null entry lets the user clear a group; setValueAt turns it into 0.
				comboBox.addItem(null);
				List<NuAttr> list = attrList.get(row + 1);
				if (list != null) {
					for (NuAttr attr : list) {
						comboBox.addItem(attr);
					}
				}
			}
			return super.getTableCellEditorComponent(table, value, isSelected, row,
					column);
		}
    }
}
