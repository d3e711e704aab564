package weldalin.ecosafe.natureuser.client.view;
import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.INatureUser;
import weldalin.common.IOfficial;
import weldalin.common.NatureUser;
import weldalin.common.Official;
import weldalin.common.Region;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.RegionsTablePanel;
import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.natureuser.NuAttr;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.JTableExt;
import and.swing.LimitLengthField;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public class NuDataPanel extends JPanel implements ActionListener {

	private JTableExt officialTable;
	private JPanel descrPanel;
	private NatureUser natureUser;
	private TableModel officialModel;
	private JTextField legendField;
	private RegionsTablePanel regionsPanel;
	private RegionController regionController;
	private ArrayList<Official> officialsList;
	private String ownerId;
	private JPanel attrPanel;
	private TableModel attrTableModel;
	private JTextField documIPField;
	private JTextField seriesIPField;
	private JTextField numberIPField;
	private JTextField registrIPField;
	private JTextComponent descrField;
	private JButton eduAttrButton;
	private JButton delAttrButton;
	private JLabel licAccountLabel;
	private LimitLengthField licAccountField;
	private JTextField accountField;
	private JLabel accountLabel;
	private JTextField bankField;
	private JLabel bankLabel;
	private JTextField bikField;
	private JLabel bikLabel;
	private JTextField corAccField;
	private JLabel corAccLabel;
	private JTextField kppField;
	private JLabel kppLabel;
	private JPanel paymentPanel;
	private List<Region> regionsList;
	private JTableExt attrTable;

	private class NuAttrListEditor extends ComboBoxCellEditor {
		private static final long serialVersionUID = 1L;

		protected NuAttrListEditor() {
			super(false);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// The combo box is refilled on every edit, because each row offers its own list of
			// choices. If attrList is null, the previous row's items stay in place.
			if (attrList != null) {
				JComboBox comboBox = (JComboBox) getComponent();
				comboBox.removeAllItems();
				// attribute choices are keyed by 1-based row number
				List<NuAttr> list = attrList.get(row + 1);
				if (list != null) {
					// The leading null item lets the user clear the cell back to no attribute.
					comboBox.addItem(null);
					for (NuAttr el : list) {
						comboBox.addItem(el);
					}
				}
			}
			return super.getTableCellEditorComponent(table, value, isSelected,
					row, column);
		}
	}

	/**
	 * Панель "Данные о регистрации ИП".
	 * 
	 * @return панель.
	 */

	private JPanel createReg3Panel() {
		JPanel panel3 = new JPanel();
		GridBagLayout gblPanel3 = new GridBagLayout();
		// These preferred minimum widths cover columns 0 to 5. Column 6 holds only the weighted
		// filler label, which takes up the extra width.
		gblPanel3.columnWidths = new int[] { 100, 100, 40, 60, 40, 80 };

		panel3.setLayout(gblPanel3);
		panel3.setBorder(BorderFactory
				.createTitledBorder(BorderFactory.createEtchedBorder(),
						"Данные о регистрации ИП"));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 4, 2, 2);
		JLabel documIPLabel = new JLabel("Документ");
		panel3.add(documIPLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.insets = new Insets(2, 2, 2, 2);
		documIPField = new TextField();
		panel3.add(documIPField, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridx = 2;
		JLabel seriesIPLabel = new JLabel("Серия");
		panel3.add(seriesIPLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 3;
		gbc.insets = new Insets(2, 2, 2, 2);
		seriesIPField = new TextField();
		panel3.add(seriesIPField, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridx = 4;
		JLabel numberIPLabel = new JLabel("номер");
		panel3.add(numberIPLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 5;
		gbc.insets = new Insets(2, 2, 2, 2);
		numberIPField = new TextField();
		panel3.add(numberIPField, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 6;
		gbc.insets = new Insets(2, 2, 2, 2);
		// This empty label with weightx takes the slack, so the fields of the first row keep their
		// set widths.
		gbc.weightx = 0.1;
		panel3.add(new JLabel(), gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 4, 2, 2);
		gbc.gridy = 1;
		JLabel registrIPLabel = new JLabel("Кем и когда выдан");
		panel3.add(registrIPLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 2, 2, 4);
		gbc.gridy = 1;
		gbc.gridx = 1;
		// The registration field spans columns 1 to 6, lining up with the end of the filler column
		// above.
		gbc.gridwidth = 6;
		gbc.weightx = 1;
		gbc.weighty = 1;
		registrIPField = new TextField();
		panel3.add(registrIPField, gbc);

		return panel3;
	}

	private JPanel getPaymentPanel() {
		// The panels and models are built lazily and cached, so the fields they create exist only
		// after the first getter call.
		if (paymentPanel == null) {
			paymentPanel = new JPanel();
			GridBagLayout gbl = new GridBagLayout();
			paymentPanel.setLayout(gbl);
			kppLabel = new JLabel();
			kppLabel.setFont(this.getFont());
			kppLabel.setText("КПП");
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(6, 6, 2, 2);
			paymentPanel.add(kppLabel, gbc);
			// The field limits follow fixed input lengths: 9 characters for КПП, 20 for the
			// accounts, 12 for БИК, 80 for the bank name.
			kppField = new LimitLengthField(9);
			kppField.setFont(this.getFont());
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(6, 2, 2, 2);
			paymentPanel.add(kppField, gbc);
			accountLabel = new JLabel();
			accountLabel.setFont(this.getFont());
			accountLabel.setText("Рас.счет");
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(6, 4, 2, 2);
			paymentPanel.add(accountLabel, gbc);
			accountField = new LimitLengthField(20);
			accountField.setFont(this.getFont());
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 0.1;
			gbc.insets = new Insets(6, 2, 2, 4);
			paymentPanel.add(accountField, gbc);
			licAccountLabel = new JLabel();
			licAccountLabel.setFont(this.getFont());
			licAccountLabel.setText("Лиц.счет");
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(6, 4, 2, 2);
			paymentPanel.add(licAccountLabel, gbc);
			licAccountField = new LimitLengthField(20);
			licAccountField.setFont(this.getFont());
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 0.1;
			gbc.insets = new Insets(6, 2, 2, 4);
			paymentPanel.add(licAccountField, gbc);
			bankLabel = new JLabel();
			bankLabel.setFont(this.getFont());
			bankLabel.setText("Банк");
			gbc = new GridBagConstraints();
			// The bank row is placed at gridy 2 and БИК/Кор.счет at gridy 1, although they are
			// added in the other order. The first row relies on the default grid placement in row
			// 0.
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.weighty = 0.1;
			gbc.insets = new Insets(4, 6, 2, 2);
			paymentPanel.add(bankLabel, gbc);
			bankField = new LimitLengthField(80);
			bankField.setFont(this.getFont());
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 2;
			// A gridwidth of 5 spans the bank field from column 1 to column 5, the full width of
			// the first row.
			gbc.gridwidth = 5;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.weightx = 0.1;
			gbc.weighty = 0.1;
			gbc.insets = new Insets(2, 2, 2, 4);
			paymentPanel.add(bankField, gbc);
			bikLabel = new JLabel();
			bikLabel.setFont(this.getFont());
			bikLabel.setText("БИК");
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(2, 6, 2, 2);
			paymentPanel.add(bikLabel, gbc);
			bikField = new LimitLengthField(12);
			bikField.setFont(this.getFont());
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// The extra horizontal padding keeps the БИК field from shrinking to a narrow width.
			gbc.ipadx = 50;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(2, 2, 2, 2);
			paymentPanel.add(bikField, gbc);
			corAccLabel = new JLabel();
			corAccLabel.setFont(this.getFont());
			corAccLabel.setText("Кор.счет");
			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(2, 4, 2, 2);
			paymentPanel.add(corAccLabel, gbc);
			corAccField = new LimitLengthField(20);
			corAccField.setFont(this.getFont());
			gbc = new GridBagConstraints();
			gbc.gridx = 3;
			gbc.gridy = 1;
			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 0.1;
			gbc.insets = new Insets(2, 2, 2, 4);
			paymentPanel.add(corAccField, gbc);
		}
		return paymentPanel;
	}

	public void addRegion(Region region) {
		regionsList.add(region);
		updateRegionsTable();
	}

	private RegionsTablePanel getRegionsPanel() {
		if (regionsPanel == null) {
			// Regions can be edited only when the nature user exists and has no children. A new
			// user (natureUser null) gets false here.
			regionsPanel = new RegionsTablePanel(regionsList,
					getRegionController(),
					natureUser != null ? !natureUser.isExistsChilds() : false,
					isEditable());
		}
		return regionsPanel;
	}

	/**
	 * With no region controller, regionsList stays unassigned. Later calls such as addRegion or
	 * getRegionsPanel then work on a null list.
	 */
	private void initRegionList() {
		if (getRegionController() == null)
			return;

		regionsList = new ArrayList<Region>();
		if (natureUser != null && natureUser.getRegionCodes() != null) {
			for (String code : natureUser.getRegionCodes()) {
				try {
					// Codes that fail to resolve or resolve to null are skipped, so the shown list
					// can be shorter than natureUser.getRegionCodes().
					Region region = getRegionController().getRegion(code);
					if (region != null) {
						regionsList.add(region);
					}
				} catch (WeldalinException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initOfficialList() {
		officialsList = new ArrayList<Official>();
		if (natureUser != null && natureUser.getOfficials() != null) {
			for (IOfficial o : natureUser.getOfficials()) {
				// Officials are cloned, so edits in the panel do not touch the objects held by
				// natureUser until the data is written back.
				officialsList.add((Official) ((Official) o).clone());
			}
		}
	}

	private RegionController getRegionController() {
		return regionController;
	}

	private void updateRegionsTable() {
		// This assumes getRegionsPanel() has already built regionsPanel; calling addRegion before
		// that throws a NullPointerException.
		regionsPanel.setRegions(regionsList);
	}

	protected void deleteOfficial() {

		if (!this.isEditable())
			return;
		int row = officialTable.getSelectedRow();
		if (row >= 0) {
			if (JOptionPane.showConfirmDialog(this,
					"Удалить должностное лицо?", "Внимание",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// This index is a view row used directly as a list index. It matches the list only
				// while officialTable is not sorted or filtered.
				officialsList.remove(row);
				// The model reads officialsList directly, so the table learns of the removal only
				// through revalidate and repaint.
				officialTable.revalidate();
				officialTable.repaint();
			}
		}
	}

	protected void addOfficial() {

		try {
			// A null result means the dialog could not be opened or nothing was selected, and the
			// list is left as it is.
			Collection<Official> items = selectItem();
			if (items != null) {
				officialsList.addAll(items);
				// Only revalidate is called here, unlike in deleteOfficial. New rows may not show
				// until the table is repainted for some other reason.
				officialTable.revalidate();
			}
		} catch (DaoException e) {
			showError(e);
		}
	}

	private void showError(Exception e) {
		getTaskShell().showError(this, e);
	}

	protected List<Official.OfficialCode> selectOfficialList()
			throws DaoException {
		Collection<Official.OfficialCode> fullList = new ArrayList<Official.OfficialCode>();
		Official.OfficialCode[] officials = Official.OfficialCode.values();
		// Index 0 of OfficialCode.values() is never offered in the selection dialog; the list
		// starts at the second constant. Reordering the enum changes which code is excluded.
		for (int i = 1; i < officials.length; ++i) {
			fullList.add(officials[i]);
		}

		SelectListDlg<Official.OfficialCode> listDlg = null;
		// SelectListDlg needs a Frame or Dialog owner. If the panel is not yet in such a window,
		// no dialog is shown and null is returned.
		Window owner = SwingUtilities.getWindowAncestor(this);
		if (owner instanceof Frame) {
			listDlg = new SelectListDlg<Official.OfficialCode>((Frame) owner,
					fullList, getOfficials(), "Должностные лица");
		} else if (owner instanceof Dialog) {
			listDlg = new SelectListDlg<Official.OfficialCode>(
					(Dialog) owner, fullList, getOfficials(), "Должностные лица");
		}
		if (listDlg == null)
			return null;
		listDlg.setVisible(true);
		return listDlg.getSelectedList();
	}

	private List<Official.OfficialCode> getOfficials() {
		List<Official.OfficialCode> result = new ArrayList<Official.OfficialCode>();
		for (Official official : officialsList) {
			result.add(official.getOfficialCode());
		}
		return result;
	}

	protected List<Official> selectItem() throws DaoException {
		List<Official.OfficialCode> list = selectOfficialList();
		if (list != null) {
			ArrayList<Official> result = new ArrayList<Official>();
			for (Official.OfficialCode item : list) {
				result.add(new Official(item));
			}
			return result;
		}
		return null;
	}

	private TableModel getOfficialModel() {
		if (officialModel == null) {
			officialModel = new OfficialModel();
		}
		return officialModel;
	}

	private JPanel getAttrPanel() {
		if (attrPanel == null) {
			attrPanel = new JPanel(new BorderLayout());
			attrPanel.setBorder(BorderFactory.createEtchedBorder());
			attrTable = new JTableExt(getAttrTableModel());
			// Cells of type NuAttr are edited with a per-row combo box. The column class has to
			// report NuAttr.class for this editor to be used.
			attrTable.setDefaultEditor(NuAttr.class, new NuAttrListEditor());
			attrPanel.add(new JScrollPane(attrTable), BorderLayout.CENTER);
			attrPanel.add(createExtAttrPanel(), BorderLayout.SOUTH);
		}
		return attrPanel;
	}

	private JPanel createExtAttrPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory
				.createTitledBorder("Отраслевые атрибуты"));
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(10, 10, 4, 4);
		constr.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Вид образовательного учреждения"), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(10, 4, 4, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 1;
		constr.weightx = 0.1;
		constr.fill = GridBagConstraints.HORIZONTAL;
		panel.add(getLegendAttrField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(10, 4, 4, 10);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 2;
		constr.weighty = 0.1;
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setRollover(true);
		eduAttrButton = new JButton();
		// These action commands are routed to this panel's actionPerformed, so they must match the
		// strings checked there.
		eduAttrButton.setActionCommand("select_edu_attr");
		eduAttrButton.addActionListener(this);
		eduAttrButton.setIcon(EcoResources.getSelectRefIcon());
		eduAttrButton.setToolTipText("Выбор вида предприятия");
		toolbar.add(eduAttrButton);
		delAttrButton = new JButton();
		delAttrButton.setActionCommand("delete_edu_attr");
		delAttrButton.addActionListener(this);
		delAttrButton.setIcon(EcoResources.getInstance().getIcon("remove.gif"));
		toolbar.add(delAttrButton);
		panel.add(toolbar, constr);

		return panel;
	}

	private JTextComponent getLegendAttrField() {
		if (legendField == null) {
			legendField = new JTextField();
			// The legend field is read-only; its value is set only through the selection button.
			legendField.setEditable(false);
		}
		return legendField;
	}

	private TableModel getAttrTableModel() {
		if (attrTableModel == null) {
			attrTableModel = new AttrTableModel();
		}
		return attrTableModel;
	}

	private JPanel getDescrPanel() {
		if (descrPanel == null) {
			descrPanel = new JPanel(new BorderLayout());
			descrPanel.add(new JScrollPane(getDescrField()),
					BorderLayout.CENTER);
		}
		return descrPanel;
	}

	private JTextComponent getDescrField() {
		if (descrField == null) {
			descrField = new JTextArea();
			((JTextArea) descrField).setWrapStyleWord(true);
			((JTextArea) descrField).setLineWrap(true);
			((JTextArea) descrField).setFont(getFont());
		}
		return descrField;
	}

	public NatureUser getNatureUser() {
		return natureUser;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwner(INatureUser ownerNu) {
		// ownerNu must not be null. ownerId is replaced even when no code is generated.
		this.ownerId = ownerNu.getId();
		// The code is filled in and the owner's data copied only for a new record whose code field
		// is editable and still empty. This way a code the user has already typed is never
		// overwritten.
		if (ownerId != null && isNew() && getCodeField().isEditable()) {
			if (getCodeField().getText().length() == 0) {
				getCodeField().setText(getController().getNewCode(ownerId));
				getCodeField().requestFocus();
				copyDataFromOwner(ownerNu);
			}
		}
	}

	private void copyDataFromOwner(INatureUser iownerNu) {
		NatureUser ownerNu;
		// A full NatureUser is used as is; any other INatureUser is first loaded by id through the
		// controller. Nothing is copied if there is no controller or the lookup returns null.
		if (iownerNu instanceof NatureUser) {
			ownerNu = (NatureUser) iownerNu;
		} else {
			if (getController() == null)
				return;
			ownerNu = getController().findNatureUser(iownerNu.getId());
		}
		if (ownerNu != null) {
			updateFields(ownerNu);
		}
	}

}
