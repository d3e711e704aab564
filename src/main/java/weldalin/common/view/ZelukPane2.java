/*
 * Shows a split pane with a region list on the left and a table of nature users on the right, with
 * a header label naming the owner and the listed regions. Table rows fill in lazily: getValueAt
 * swaps summary entries for full NatureUser records and fetches registration numbers on first
 * display, caching them on the record. The list panel's print popup gains three entries whose
 * action commands come back to actionPerformed. That method passes a function number to showDll,
 * which launches a task for the selected region, year and nature user. TREEMODE switches selection
 * and editability between the tree pane and the list panel.
 */
package weldalin.common.view;

import weldalin.common.EcoResources;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.ecosafe.natureuser.client.view.NUListPanel;
import weldalin.ecosafe.natureuser.client.view.NuListPane;
import weldalin.ecosafe.natureuser.client.view.NuTreePane;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableModel;

public class ZelukPane2 extends ZelukPane {

	/**
	 * Chooses between the tree pane and the list panel for selection and editing. It starts false
	 * and nothing else in this class assigns it, so the list panel path is the one taken.
	 */
	private static boolean TREEMODE = false;

	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily by getNuListPanel. The field has no initializer, so a panel created while the
	 * superclass constructor runs is kept rather than reset to null.
	 */
	private NUListPanel nuListPanel;

	public ZelukPane2(TaskShell taskShell, RegionsList regionsList, INatureUser ownerNu) {
		super(taskShell, regionsList, ownerNu, JSplitPane.HORIZONTAL_SPLIT, 3, true);
		// Runs after the superclass constructor so the list pane receives the owner that the
		// superclass now holds.
		if (!TREEMODE)
			getNuListPanel().getNuPane().setOwnerNu(getOwnerNu());
	}

	/**
	 * Lets the caller choose the split orientation handed to the superclass; the owner is then
	 * passed to the list pane in the same way.
	 */
	public ZelukPane2(TaskShell taskShell, RegionsList regionsList, INatureUser ownerNu, int splitOrientation) {
		super(taskShell, regionsList, ownerNu, splitOrientation);
		if (!TREEMODE)
			getNuListPanel().getNuPane().setOwnerNu(getOwnerNu());
	}

	/**
	 * In tree mode editability changes are ignored.
	 */
	public void setEditable(boolean editable) {
		if (!TREEMODE)
			getNuListPanel().setEditable(editable);
	}

	/**
	 * Tree mode always reports read-only; otherwise the list panel decides. showDll turns the
	 * result into its mode parameter.
	 */
	public boolean isEditable() {
		if (TREEMODE)
			return false;
		else
			return getNuListPanel().isEditable();
	}

	@Override
	protected void initialize() {
		super.initialize();

		NuTreePane nuTreePane = (NuTreePane) getNuTreePane();
		// Position 0 keeps 0 and positions 1 to 5 get 2 to 6, so the value 1 never appears; for
		// example, position 3 holds 4.
		int[] treeColumnIndex = new int[6];
		treeColumnIndex[1] = 2;
		treeColumnIndex[2] = 3;
		treeColumnIndex[3] = 4;
		treeColumnIndex[4] = 5;
		treeColumnIndex[5] = 6;
		nuTreePane.setColumnIndex(treeColumnIndex);

		// createInfoPanel reads the owner and regions only now, so the header text is fixed at
		// this point.
		add(createInfoPanel(), BorderLayout.NORTH);
	}

	@Override
	protected JSplitPane getJSplitPane() {
		// Built once on first call; the field belongs to the superclass. The divider is 4 pixels
		// wide and sits 150 pixels from the left.
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setLeftComponent(getRegionPanel());
			splitPane.setRightComponent(getNuListPanel());
			splitPane.setDividerSize(4);
			splitPane.setDividerLocation(150);
		}
		return splitPane;
	}

	private void showDll(int numFunc) {
		// Taken before the task starts so the finally block can bring this window back afterwards.
		Window wnd = SwingUtilities.getWindowAncestor(this);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// "0" is sent when the list is editable and "1" when it is read-only.
			String params = (isEditable()) ? "0" : "1";

			INatureUser nu = null;
			String regID = null;

			if (TREEMODE) {
				NuTreePane pane = (NuTreePane) getNuTreePane();
				nu = pane.getSelectedNatureUser();
			} else {
				nu = getNuListPanel().getSelectedNatureUser();
			}

			// No selected region gives a null region code, just as no selected nature user gives a
			// null id in the parameters below.
			regID = (getRegionsList().getSelectedRegion() == null) ? null : getRegionsList().getSelectedRegion()
					.getCode();
			TaskParams taskParams = new TaskParams(regID, getTaskShell().getYear(), 0, (nu != null) ? nu.getId() : null);

			// Any exception from gathering parameters or running the task is reported through
			// showError instead of propagating.
			getTaskShell().showDllTask("erep.dll", taskParams, numFunc, params, true);
		} catch (Exception ex) {
			getTaskShell().showError(this, ex);
		} finally {
			// Runs on success and failure alike: it clears the wait cursor, then focuses the
			// ancestor window and makes it visible again.
			setCursor(Cursor.getDefaultCursor());
			wnd.requestFocusInWindow();
			wnd.setVisible(true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands come from the popup built in NUListPanel2: print2_1 gives 5501, print2_2 gives
		// 5502 and print2_3 gives 5503. Other commands do nothing.
		if ("print2_1".equals(e.getActionCommand())) {
			showDll(5501);
		} else if ("print2_2".equals(e.getActionCommand())) {
			showDll(5502);
		} else if ("print2_3".equals(e.getActionCommand())) {
			showDll(5503);
		}
	}

	protected JPanel createInfoPanel() {

		JPanel pan = new JPanel();
		pan.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pan.setLayout(new GridBagLayout());

		String str = "";
		// Text is the id, two spaces and the name, then four spaces and the region names joined by
		// ", ". For example, id 12, name Oak and regions A and B give "12  Oak    A, B". Without
		// an owner only the region part appears; an empty name or an empty region list drops its
		// part.
		if (getOwnerNu() != null) {
			str = getOwnerNu().getId();
			String fullName = getOwnerNu().getName();
			if (fullName != null && fullName.length() > 0)
				str += "  " + fullName;
		}
		String regionsName = getRegionsList().getRegionsName(", ");
		if (regionsName != null && regionsName.length() > 0)
			str += "    " + regionsName;

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(1, 8, 2, 8);

		gbc.gridy = 1;
		gbc.weighty = 0.2;
		gbc.weightx = 0.2;
		// Wrapped in html tags so the JLabel renders the text as HTML.
		JLabel lab = new JLabel("<html>" + str + "</html>");
		pan.add(lab, gbc);

		return pan;

	}

	/**
	 * Lets superclass code that works on the nature user pane reach the list pane inside the list
	 * panel.
	 */
	@Override
	protected NuListPane getNuPanel() {
		return getNuListPanel().getNuPane();
	}

	/**
	 * Creates the customized list panel on first use; the constructors, the split pane and showDll
	 * all share this one instance.
	 */
	public NUListPanel getNuListPanel() {
		if (nuListPanel == null) {
			nuListPanel = new NUListPanel2(getTaskShell());
		}
		return nuListPanel;
	}

	
	/*
	 * 
	 * NUListPanel
	 * 
	 */
	
	private class NUListPanel2 extends NUListPanel {
		private static final long serialVersionUID = 1L;

		/**
		 * Hides the title label. The pane is NuListPane2, and the print menu is extended with
		 * commands handled by the enclosing pane.
		 */
		public NUListPanel2(TaskShell taskShell) {
			super(taskShell);

			getTitleLabel().setVisible(false);
		}

		@Override
		protected NuListPane createNuPane() {
			return new NuListPane2(taskShell);
		}

		@Override
		protected JPopupMenu createPrintPopupMenu() {
			// Keeps the base menu entries and appends a separator, the print2_3 item and a submenu
			// holding print2_1 and print2_2. All three send their commands to the enclosing
			// actionPerformed.
			JPopupMenu printMenu = super.createPrintPopupMenu();
			printMenu.addSeparator();
			JMenuItem item = new JMenuItem("Выписка из реестра");
			item.setActionCommand("print2_3");
			item.addActionListener(ZelukPane2.this);
			printMenu.add(item);

			JMenu menu2 = new JMenu("Свидетельство о постановке плательщика на учет");
			JMenuItem item2 = new JMenuItem("Стационарный объект");
			item2.setActionCommand("print2_1");
			item2.addActionListener(ZelukPane2.this);
			menu2.add(item2);
			JMenuItem item3 = new JMenuItem("Передвижной объект");
			item3.setActionCommand("print2_2");
			item3.addActionListener(ZelukPane2.this);
			menu2.add(item3);
			printMenu.add(menu2);

			return printMenu;
		}
	}

	
	/*
	 * 
	 * NuListPane
	 * 
	 */
	
	private class NuListPane2 extends NuListPane {

		private static final long serialVersionUID = 1L;

		/**
		 * Widths are listed in column order, starting at the folder icon column; the name column
		 * gets -1.
		 */
		private final int[] COLUMN_WIDTHS = { 18, 80, 80, -1, 120, 120 };

		public NuListPane2(TaskShell taskShell) {
			super(taskShell, true);

			nuTable.setColumnWidths(COLUMN_WIDTHS);
		}

		/**
		 * Factory override so the pane's table draws its rows through NuModel2.
		 */
		@Override
		protected TableModel createNuModel() {
			return new NuModel2();
		}

		private class NuModel2 extends AbstractSortedModel<INatureUser> {

			private static final long serialVersionUID = 1L;

			/**
			 * Indexes run 0 to 6 in display order, which makes COLUMN_COUNT 7. They must stay
			 * aligned with COLUMN_NAMES.
			 */
			private final int COLUMN_FOLDER = 0;
			private final int COLUMN_INN = COLUMN_FOLDER + 1;
			private final int COLUMN_OKPO = COLUMN_INN + 1;
			private final int COLUMN_NAME = COLUMN_OKPO + 1;
			private final int COLUMN_REG553 = COLUMN_NAME + 1;
			private final int COLUMN_REG867 = COLUMN_REG553 + 1;
			private final int COLUMN_REG545 = COLUMN_REG867 + 1;

			private final int COLUMN_COUNT = COLUMN_REG545 + 1;

			private final String[] COLUMN_NAMES = { " ", "ИНН", "ОКПО", "Наименование", "Рег. № по 553 пр.",
					"Рег. № по 867 пр.", "Рег. № по 545 пр." };

			/**
			 * Returns the pane's nuList itself, so rows replaced in getValueAt change the pane's
			 * own list.
			 */
			@Override
			public List<INatureUser> getList() {
				return nuList;
			}

			@Override
			public int getColumnCount() {
				return COLUMN_COUNT;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				INatureUser inu = getList().get(rowIndex);
				NatureUser nu;
				// A row that is not yet a full NatureUser is looked up by id and stored back at
				// the same index, so later calls for that row skip the lookup.
				if (inu instanceof NatureUser)
					nu = (NatureUser) inu;
				else {
					nu = ZelukPane2.this.getTaskShell().getNatureUserController().findNatureUser(inu.getId());
					getList().remove(rowIndex);
					getList().add(rowIndex, nu);
				}

				switch (columnIndex) {
				// Refreshes the child information before deciding on the folder icon; rows without
				// children get no icon.
				case COLUMN_FOLDER:
					updateNuChilds(nu);
					return (nu.isExistsChilds()) ? getFolderIcon() : null;
				case COLUMN_INN:
					return nu.getInn();
				case COLUMN_OKPO:
					return nu.getOkpo();
				case COLUMN_NAME:
					return nu.getName();
				case COLUMN_REG553:
					return nu.getNumberReg553();
				case COLUMN_REG867:
					if (nu.getNumberReg867() == null)// null - не загружен, пустая строка - нет значения
						try {
							// One getRegNumbers call fills both registrations. Slots 0 and 1 hold
							// the 867 number and date, and slots 2 and 3 the 545 number and date.
							// Null numbers become "" so the row is not fetched again, while null
							// dates stay null.
							Object[] dl = ZelukPane2.this.getTaskShell().getNatureUserController().getRegNumbers(nu.getId(),
									ZelukPane2.this.getCurrentRegion().getCode());
							nu.setNumberReg867((dl[0] != null) ? (String) dl[0] : "");
							nu.setDateReg867((dl[1] != null) ? (Date) dl[1] : null);
							nu.setNumberReg545((dl[2] != null) ? (String) dl[2] : "");
							nu.setDateReg545((dl[3] != null) ? (Date) dl[3] : null);
						} catch (DaoException e) {
							// On a DaoException the numbers stay null, so the next render of this
							// cell tries the fetch again.
							System.out.println(e);
						}
					return nu.getNumberReg867();
				case COLUMN_REG545:
					// Whichever registration column is drawn first fills both, so the other then
					// finds its value cached.
					if (nu.getNumberReg545() == null)// null - не загружен, пустая строка - нет значения
						try {
							Object[] dl = ZelukPane2.this.getTaskShell().getNatureUserController().getRegNumbers(nu.getId(),
									ZelukPane2.this.getCurrentRegion().getCode());
							nu.setNumberReg867((dl[0] != null) ? (String) dl[0] : "");
							nu.setDateReg867((dl[1] != null) ? (Date) dl[1] : null);
							nu.setNumberReg545((dl[2] != null) ? (String) dl[2] : "");
							nu.setDateReg545((dl[3] != null) ? (Date) dl[3] : null);
						} catch (DaoException e) {
							System.out.println(e);
						}
					return nu.getNumberReg545();
				default: // Ошибка
					return null;
				}
			}


			private Icon getFolderIcon() {
				return EcoResources.getFolderIcon();
			}

			@Override
			public String getColumnName(int column) {
				// The column must be between 0 and 6.
				return COLUMN_NAMES[column];
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// Column 0 holds the folder icon or null and is declared as ImageIcon so the table
				// draws it as an image; the other columns are text.
				if (columnIndex == 0)
					return ImageIcon.class;
				else
					return String.class;
			}
		}
	}

}
