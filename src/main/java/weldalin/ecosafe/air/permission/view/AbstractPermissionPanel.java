/*
 * Swing panel that edits the header of an emission permission and hosts a substance panel supplied
 * by a subclass. Construction builds the header grid, adds the subclass fields panel and poll
 * panel, then fills the region list and copies the permission into the widgets. Header listeners
 * write each edit straight back into the shared PermissionShort and mark it dirty. The updating
 * flag suppresses this while fields are filled from code. Changes to the start date, end date or
 * region fire a "period" property change, which the poll panel receives as a registered listener.
 * Saving, norm dirty state, add/delete actions and reports are all delegated to the poll panel.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyListener;
import weldalin.common.INatureUser;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.permission.AbstractPermission;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionDocType;
import weldalin.ecosafe.air.permission.PermissionShort;

import and.swing.DefaultErrorHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jdbreport.source.ReportDataSet;

import com.toedter.calendar.JDateChooser;

/**
 * Панель разрешения на выброс: реквизиты разрешения (номер, даты, срок действия, предприятие,
 * регион, вид документа, бланк, приказ, проект ПДВ), поля подклассов (getFieldsPanel) и панель
 * веществ с нормативами (createPermissionPollPanel).
 */
public abstract class AbstractPermissionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Число подписей разрешения */
	protected static final int SIGN_COUNT = 3;

	protected TaskView taskView;
	protected PermissionShort permission;
	protected boolean editable;
	protected boolean claim;
	/**
	 * This class only allocates the signature and post arrays; their elements are never assigned
	 * here and stay null.
	 */
	protected JTextField[] signField = new JTextField[SIGN_COUNT];
	protected JTextField[] postField = new JTextField[SIGN_COUNT];

	private PermissionController controller;
	private InventoryController invController;
	/**
	 * Created lazily by getPollPanel and stays null if creation failed.
	 */
	private AbstractPollPanel pollPanel;
	private JPanel headerPanel;
	private JTextField numberField;
	private JDateChooser dateField;
	private JDateChooser startDateField;
	private JDateChooser endDateField;
	private JTextField nuField;
	private JButton nuButton;
	private JComboBox<Region> regionBox;
	private JComboBox<PermissionDocType> docTypeBox;
	private JTextField blankField;
	private JTextField orderNumberField;
	private JDateChooser orderDateField;
	private JTextField numPdvField;
	private JDateChooser datePdvField;
	private Action exp2tpAction;
	/** Поля заполняются из разрешения: их изменения не считаются правкой */
	private boolean updating;

	/**
	 * The fields are assigned before initialize because initialize calls the abstract
	 * getFieldsPanel and createPermissionPollPanel, which may read them. Per Java rules, the
	 * subclass's own field initializers have not run yet during these calls.
	 */
	public AbstractPermissionPanel(TaskView taskView, PermissionShort permission,
			PermissionController controller, InventoryController invController,
			boolean editable, boolean claim) {
		super();
		this.taskView = taskView;
		this.permission = permission;
		this.controller = controller;
		this.invController = invController;
		this.editable = editable;
		this.claim = claim;
		initialize();
	}

	public AbstractPermissionPanel(PermissionShort permission,
			PermissionController controller, boolean editable, boolean claim) {
		// With no task view, showError falls back to DefaultErrorHandler. With no inventory
		// controller, getInventoryController returns null.
		this(null, permission, controller, null, editable, claim);
	}

	private void initialize() {
		setLayout(new BorderLayout());
		JPanel north = new JPanel(new BorderLayout());
		// The header must be built first, because updateFields returns early while headerPanel is
		// null and fillRegionBox uses regionBox.
		north.add(getHeaderPanel(), BorderLayout.NORTH);
		JPanel fields = getFieldsPanel();
		if (fields != null) {
			north.add(fields, BorderLayout.CENTER);
		}
		add(north, BorderLayout.NORTH);
		AbstractPollPanel polls = getPollPanel();
		if (polls != null) {
			add(polls, BorderLayout.CENTER);
			// The poll panel is registered only for "period" events, so it hears date and region
			// changes. If creation failed, the panel simply has no center component.
			addPropertyChangeListener("period", polls);
		}
		// Regions are filled before updateFields. Both run with updating set, so no change is
		// written back to the permission.
		fillRegionBox();
		updateFields();
	}

	/** Поля подкласса: условия, примечания, подписи */
	protected abstract JPanel getFieldsPanel();

	/** Панель веществ разрешения */
	protected abstract AbstractPollPanel createPermissionPollPanel() throws Exception;

	/**
	 * When creation throws, the error is shown and null is returned. Because pollPanel stays null,
	 * every later call retries creation and may show the error again.
	 */
	public AbstractPollPanel getPollPanel() {
		if (pollPanel == null) {
			try {
				pollPanel = createPermissionPollPanel();
			} catch (Exception e) {
				showError(e);
			}
		}
		return pollPanel;
	}

	protected PermissionShort getPermission() {
		return permission;
	}

	protected PermissionController getController() {
		return controller;
	}

	protected InventoryController getInventoryController() {
		return invController;
	}

	public boolean isEditable() {
		return editable;
	}

	private JPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new JPanel(new GridBagLayout());
			headerPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			numberField = createTextField(12);
			dateField = createDateField();
			startDateField = createDateField();
			endDateField = createDateField();
			nuField = new JTextField(30);
			nuField.setEditable(false);
			nuButton = new JButton("...");
			nuButton.setToolTipText("Выбрать предприятие");
			nuButton.setEnabled(editable);
			regionBox = new JComboBox<Region>();
			regionBox.setEnabled(editable);
			docTypeBox = new JComboBox<PermissionDocType>();
			docTypeBox.setEnabled(editable);
			blankField = createTextField(12);
			orderNumberField = createTextField(12);
			orderDateField = createDateField();
			numPdvField = createTextField(12);
			datePdvField = createDateField();

			// Doc types are added before listeners are attached. A JComboBox selects and announces
			// the first item added, and that automatic selection must not be written into the
			// permission.
			fillDocTypeBox();
			addListeners();

			// The grid has eight columns of alternating labels and fields. The enterprise field
			// spans columns 1 to 5 with its button in column 6, and the region and doc-type boxes
			// each span three columns.
			int y = 0;
			addLabel("Разрешение №", 0, y);
			addField(numberField, 1, y, 1);
			addLabel("от", 2, y);
			addField(dateField, 3, y, 1);
			addLabel("Действует с", 4, y);
			addField(startDateField, 5, y, 1);
			addLabel("по", 6, y);
			addField(endDateField, 7, y, 1);
			y++;
			addLabel("Предприятие", 0, y);
			addField(nuField, 1, y, 5);
			addField(nuButton, 6, y, 1);
			y++;
			addLabel("Регион", 0, y);
			addField(regionBox, 1, y, 3);
			addLabel("Вид документа", 4, y);
			addField(docTypeBox, 5, y, 3);
			y++;
			addLabel("Бланк №", 0, y);
			addField(blankField, 1, y, 1);
			addLabel("Приказ №", 2, y);
			addField(orderNumberField, 3, y, 1);
			addLabel("от", 4, y);
			addField(orderDateField, 5, y, 1);
			y++;
			addLabel("Проект ПДВ №", 0, y);
			addField(numPdvField, 1, y, 1);
			addLabel("от", 2, y);
			addField(datePdvField, 3, y, 1);
		}
		return headerPanel;
	}

	private JTextField createTextField(int columns) {
		JTextField field = new JTextField(columns);
		// Text fields stay enabled but read-only when not editable, so their text can still be
		// selected. Date choosers are disabled instead.
		field.setEditable(editable);
		return field;
	}

	private JDateChooser createDateField() {
		JDateChooser field = new JDateChooser();
		field.setDateFormatString("dd.MM.yyyy");
		field.setEnabled(editable);
		return field;
	}

	private void addLabel(String text, int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 4, 2, 2);
		headerPanel.add(new JLabel(text), c);
	}

	/**
	 * The width is the grid column span, and the component stretches horizontally inside it.
	 */
	private void addField(java.awt.Component comp, int x, int y, int width) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = width;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);
		headerPanel.add(comp, c);
	}

	private void addListeners() {
		// Every key release, including arrow keys, triggers a full comparison. Only a real
		// difference from the permission writes a value and marks it dirty.
		KeyAdapter keys = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				changeTextFields();
			}
		};
		numberField.addKeyListener(keys);
		blankField.addKeyListener(keys);
		orderNumberField.addKeyListener(keys);
		numPdvField.addKeyListener(keys);
		PropertyChangeListener dates = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				changeDate(evt.getSource());
			}
		};
		dateField.addPropertyChangeListener("date", dates);
		startDateField.addPropertyChangeListener("date", dates);
		endDateField.addPropertyChangeListener("date", dates);
		orderDateField.addPropertyChangeListener("date", dates);
		datePdvField.addPropertyChangeListener("date", dates);
		regionBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeRegion();
			}
		});
		docTypeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The doc type is compared by reference. Picking a list entry that has the same
				// code as the permission's own type object still replaces that object and marks
				// the permission dirty.
				if (!updating && permission != null && docTypeBox.getSelectedItem() != null
						&& docTypeBox.getSelectedItem() != permission.getPermissionDocType()) {
					permission.setPermissionDocType((PermissionDocType) docTypeBox.getSelectedItem());
					setDirty();
				}
			}
		});
	}

	/**
	 * Null and "" count as equal, so an empty field never dirties a permission whose value is
	 * null. For example, "" against null gives true, while "1" against null gives false.
	 */
	private static boolean equalsText(String a, String b) {
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	private static boolean equalsDate(Date a, Date b) {
		// Dates are compared by milliseconds. Two nulls are equal, and one null against a date is
		// a difference.
		return a == null ? b == null : b != null && a.getTime() == b.getTime();
	}

	/**
	 * All four text fields are checked on each call, so one event can write several values, but
	 * setDirty runs at most once.
	 */
	private void changeTextFields() {
		if (updating || permission == null) {
			return;
		}
		boolean changed = false;
		if (!equalsText(numberField.getText(), permission.getNumber())) {
			permission.setNumber(numberField.getText());
			changed = true;
		}
		if (!equalsText(blankField.getText(), permission.getBlankNumber())) {
			permission.setBlankNumber(blankField.getText());
			changed = true;
		}
		if (!equalsText(orderNumberField.getText(), permission.getOrderNumber())) {
			permission.setOrderNumber(orderNumberField.getText());
			changed = true;
		}
		if (!equalsText(numPdvField.getText(), permission.getNumPdv())) {
			permission.setNumPdv(numPdvField.getText());
			changed = true;
		}
		if (changed) {
			setDirty();
		}
	}

	/**
	 * Смена срока действия меняет годы нормативов: панель веществ получает событие "period".
	 */
	private void changeDate(Object source) {
		if (updating || permission == null) {
			return;
		}
		JDateChooser field = (JDateChooser) source;
		Date date = field.getDate();
		if (field == dateField && !equalsDate(date, permission.getDate())) {
			permission.setDate(date);
			setDirty();
		} else if (field == orderDateField && !equalsDate(date, permission.getOrderDate())) {
			permission.setOrderDate(date);
			setDirty();
		} else if (field == datePdvField && !equalsDate(date, permission.getDatePdv())) {
			permission.setDatePdv(date);
			setDirty();
		} else if (field == startDateField && !equalsDate(date, permission.getStartDate())) {
			permission.setStartDate(date);
			setDirty();
			firePropertyChange("period", false, true);
		} else if (field == endDateField && !equalsDate(date, permission.getEndDate())) {
			permission.setEndDate(date);
			setDirty();
			firePropertyChange("period", false, true);
		}
	}

	private void changeRegion() {
		if (updating || permission == null) {
			return;
		}
		Region region = (Region) regionBox.getSelectedItem();
		// A null selection, for example during removeAllItems, and an unchanged code are both
		// ignored. Region codes must be non-null because equals is called on them.
		if (region != null && !region.getCode().equals(permission.getRegionCode())) {
			// An AbstractPermission receives the whole Region object; other permissions receive
			// only its code.
			if (permission instanceof AbstractPermission) {
				((AbstractPermission) permission).setRegion(region);
			} else {
				permission.setRegionCode(region.getCode());
			}
			setDirty();
			firePropertyChange("period", false, true);
		}
	}

	/**
	 * Without a controller, only the permission's own type is offered. If loading the list throws,
	 * the error is printed and the box keeps the items added before the failure.
	 */
	private void fillDocTypeBox() {
		if (getController() == null) {
			if (permission != null && permission.getPermissionDocType() != null) {
				docTypeBox.addItem(permission.getPermissionDocType());
			}
			return;
		}
		try {
			for (PermissionDocType type : getController().getPermissionDocTypeList()) {
				docTypeBox.addItem(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Регионы предприятия разрешения; при отсутствии справочника - только регион разрешения.
	 */
	public void fillRegionBox() {
		// Set before clearing the box, so removeAllItems, addItem and setSelectedIndex never reach
		// changeRegion. The finally block resets it even on the early return for a null
		// permission.
		updating = true;
		try {
			regionBox.removeAllItems();
			if (permission == null) {
				return;
			}
			List<Region> regions = new ArrayList<Region>();
			INatureUser nu = permission.getNatureUser();
			// Each enterprise region code is looked up. Codes with no region are skipped, and an
			// exception stops the loop but keeps the regions collected so far.
			if (getController() != null && nu != null && nu.getRegionCodes() != null) {
				try {
					for (String code : nu.getRegionCodes()) {
						Region r = getController().getRegionController().getRegion(code);
						if (r != null) {
							regions.add(r);
						}
					}
				} catch (WeldalinException e) {
					e.printStackTrace();
				} catch (ServiceLocatorException e) {
					e.printStackTrace();
				}
			}
			Region current = permission.getRegion();
			// The permission's current region is placed first if the enterprise list lacks it, so
			// the current value can always be shown.
			if (current != null && indexOf(regions, current.getCode()) < 0) {
				regions.add(0, current);
			}
			for (Region r : regions) {
				regionBox.addItem(r);
			}
			// If the code is absent, the index is -1 and the selection is cleared. For example,
			// with regions [A, B], permission code C and no current Region, nothing is selected.
			int ind = indexOf(regions, permission.getRegionCode());
			regionBox.setSelectedIndex(ind);
		} finally {
			updating = false;
		}
	}

	/**
	 * Linear search by code that returns -1 when nothing matches. Every listed region must have a
	 * non-null code.
	 */
	private static int indexOf(List<Region> regions, String code) {
		for (int i = 0; i < regions.size(); i++) {
			if (regions.get(i).getCode().equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Поля реквизитов из разрешения
	 */
	public void updateFields() {
		// Called from initialize after the header exists. Before then there are no widgets to
		// fill.
		if (headerPanel == null) {
			return;
		}
		updating = true;
		try {
			// With no permission, only the number and enterprise fields are cleared; the other
			// widgets keep their previous values.
			if (permission == null) {
				numberField.setText("");
				nuField.setText("");
				return;
			}
			numberField.setText(permission.getNumber() != null ? permission.getNumber() : "");
			dateField.setDate(permission.getDate());
			startDateField.setDate(permission.getStartDate());
			endDateField.setDate(permission.getEndDate());
			INatureUser nu = permission.getNatureUser();
			// Shows the enterprise id, two spaces and the name, or an empty name if it is null.
			// The caret is then moved to 0 so the start of long text is visible.
			nuField.setText(nu != null ? nu.getId() + "  " + (nu.getName() != null ? nu.getName() : "") : "");
			nuField.setCaretPosition(0);
			blankField.setText(permission.getBlankNumber() != null ? permission.getBlankNumber() : "");
			orderNumberField.setText(permission.getOrderNumber() != null ? permission.getOrderNumber() : "");
			orderDateField.setDate(permission.getOrderDate());
			numPdvField.setText(permission.getNumPdv() != null ? permission.getNumPdv() : "");
			datePdvField.setDate(permission.getDatePdv());
			PermissionDocType type = permission.getPermissionDocType();
			if (type != null) {
				for (int i = 0; i < docTypeBox.getItemCount(); i++) {
					// The doc type is matched by code, not by identity. If no entry matches, the
					// box keeps its previous selection.
					if (docTypeBox.getItemAt(i).getCode() == type.getCode()) {
						docTypeBox.setSelectedIndex(i);
						break;
					}
				}
			}
		} finally {
			updating = false;
		}
	}

	/**
	 * Выбор предприятия кнопкой рядом с его наименованием
	 */
	public void addSelectedNuAction(ActionListener l) {
		nuButton.addActionListener(l);
	}

	/**
	 * Marks only the permission. isDirty below reports only the poll panel's norms, not header
	 * edits.
	 */
	public void setDirty() {
		if (permission != null) {
			permission.setDirty();
		}
	}

	/**
	 * Listeners attach to the poll panel alone. Nothing happens if that panel could not be
	 * created.
	 */
	public void addDirtyListener(DirtyListener x) {
		if (getPollPanel() != null) {
			getPollPanel().addDirtyListener(x);
		}
	}

	public void removeDirtyListener(DirtyListener x) {
		if (getPollPanel() != null) {
			getPollPanel().removeDirtyListener(x);
		}
	}

	/**
	 * Unlike the dirty-listener methods, this does not check for a missing poll panel; a null
	 * panel causes a NullPointerException. The same holds for getDelAction, showKf, save,
	 * formNormativ, updateTables, printNormativ and prepareReport.
	 */
	public Action getAddAction() {
		return getPollPanel().getAddAction();
	}

	public Action getDelAction() {
		return getPollPanel().getDelAction();
	}

	/**
	 * Выгрузка разрешенных выбросов в форму 2-ТП (воздух)
	 */
	public Action getExp2tpAction() {
		// The action is created once and the same instance is returned on every call.
		if (exp2tpAction == null) {
			exp2tpAction = new PermissionBaseAction("exp2tp") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					exp2tp();
				}
			};
		}
		return exp2tpAction;
	}

	protected void exp2tp() {
		try {
			new Form2tpPlugin().form2tp(getPermission());
			JOptionPane.showMessageDialog(this, "Данные перенесены в форму 2-ТП (воздух)");
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Не установлен блок \"2-ТП (воздух)\"");
		} catch (Exception e) {
			showError(e);
		}
	}

	public void showKf() {
		getPollPanel().showKf();
	}

	/** Изменены нормативы выбросов по источникам */
	public boolean isNormDirty() {
		return getPollPanel() != null && getPollPanel().isDirty();
	}

	public boolean isDirty() {
		return isNormDirty();
	}

	/** Сохранение нормативов выбросов по источникам */
	public void save() {
		getPollPanel().save();
	}

	public void formNormativ(int docType) throws Exception {
		getPollPanel().formNormativ(docType);
	}

	/** Таблицы веществ заново по списку веществ разрешения */
	public void updateTables() {
		getPollPanel().revalidateTables();
	}

	public void printNormativ(Map<Object, Object> vars) {
		getPollPanel().printNormativ(vars);
	}

	public void prepareReport(Map<Object, Object> vars, Collection<ReportDataSet> dataSetList) {
		getPollPanel().prepareReport(vars, dataSetList);
	}

	protected void showError(Exception e) {
		// The task shell is preferred; without a task view or shell, as with the four-argument
		// constructor, the default handler is used.
		if (taskView != null && taskView.getTaskShell() != null) {
			taskView.getTaskShell().showError(e);
		} else {
			DefaultErrorHandler.getInstance().showError(e);
		}
	}
}
