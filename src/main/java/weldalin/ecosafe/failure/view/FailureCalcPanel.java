/*
 * Base panel for one failure calculation: a fixed header of text fields filled from the
 * calculation's ToxicFailure, above a center panel that each subclass supplies. It keeps a dirty
 * flag and tells registered DirtyListener objects when the flag changes, but only while the panel
 * is editable. Subclasses build numeric inputs through createNumericField. Its shared key and
 * focus listeners send Enter presses and focus loss to changeField, the hook where edited values
 * are handled.
 */
package weldalin.ecosafe.failure.view;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.INatureUser;
import weldalin.ecosafe.failure.CalcHead;

import and.swing.NumericField;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;

public abstract class FailureCalcPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private boolean dirty;
	private boolean editable;
	/**
	 * Must carry a non-null ToxicFailure, since fillData reads every header value from it.
	 */
	private CalcHead calc;
	
	private KeyListener keyListener;
	private FocusListener focusListener;
	private INatureUser nu;
	
	private JPanel topPanel = null;
	private JPanel infoPanel = null;
	private TextField descriptField = null;
	private TextField crashPlaceField = null;
	private TextField calcNumberField = null;
	private TextField calcDateField = null;
	private TextField calcCodeField = null;
	private TextField substanceNameField = null;
	private JMenu mainMenu;
	private JToolBar toolBar;

	public FailureCalcPanel(CalcHead calc, boolean editable) {
		super();
		this.calc = calc;
		this.editable = editable;
		// initialize calls the abstract getCenterPanel while this constructor is still running, so
		// a subclass's own field initializers and constructor body have not yet run at that point.
		initialize();
		fillData();
	}

	private void fillData() {
		getCrashCodeField().setText(calc.getToxicFailure().getSignFailure());
		getSubstanceNameField().setText(calc.getToxicFailure().getZvName());
		// getDate must be non-null. Its toString text is shown as is, with no date formatting.
		getCrashDateField().setText(calc.getToxicFailure().getDate().toString());
		getCalcNumberField().setText(calc.getToxicFailure().getCalcNumber());
		getCrashPlaceField().setText(calc.getToxicFailure().getPlace());
		getDescriptField().setText(calc.getToxicFailure().getNote());
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		this.add(getTopPanel(), BorderLayout.NORTH);
		this.add(getCenterPanel(), BorderLayout.CENTER);
	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getMainMenu(), BorderLayout.NORTH);
			topPanel.add(getToolBar(), BorderLayout.CENTER);
			topPanel.add(getInfoPanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}
	
	private JMenu getMainMenu() {
		if (mainMenu == null) {
			mainMenu = new JMenu();
		}
		return mainMenu;
	}
	
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
		}
		return toolBar;
	}
	
	private JPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = new JPanel(new BorderLayout());
			GridBagLayout topLayout = new GridBagLayout();
			JPanel topInfoPanel = new JPanel(topLayout);
			// Only three widths are set, so the fourth entry stays 0 and that column keeps the
			// width GridBagLayout computes for it.
			int[] topColumnWidths = new int[4];
			topColumnWidths[0] = 120;
			topColumnWidths[1] = 300;
			topColumnWidths[2] = 140;
			topLayout.columnWidths = topColumnWidths;
			// One constraints object is reused for every cell in both grids, so a property changed
			// for one cell, such as insets or gridx, carries over until it is set again.
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.fill = GridBagConstraints.BOTH;
			topInfoPanel.add(new JLabel("Шифр\nаварии"), c);
			c.gridx = 1;
			topInfoPanel.add(getCrashCodeField(), c);
			c.gridx = 2;
			// Only the substance label gets a 24-pixel top inset, and the inset is restored to 4
			// before the next field is added.
			c.insets = new Insets(24, 4, 4, 4);
			topInfoPanel.add(new JLabel("Горючее\nвещество"), c);
			c.gridx = 3;
			c.insets = new Insets(4, 4, 4, 4);
			topInfoPanel.add(getSubstanceNameField(), c);
			infoPanel.add(topInfoPanel, BorderLayout.NORTH);
			
			GridBagLayout infoLayout = new GridBagLayout();
			JPanel cInfoPanel = new JPanel(infoLayout);
			int[] infoColumnWidths = new int[6];
			infoColumnWidths[0] = 120;
			infoColumnWidths[1] = 100;
			infoColumnWidths[2] = 80;
			infoColumnWidths[3] = 100;
			infoColumnWidths[4] = 120;
			infoLayout.columnWidths = infoColumnWidths;
			
			// Insets and gridx are reset here because the constraints still hold the values left
			// from the top grid, where gridx ended at 3.
			c.insets = new Insets(4, 4, 4, 4);
			c.gridx = 0;
			cInfoPanel.add(new JLabel("Дата"), c);
			c.gridx = 1;
			cInfoPanel.add(getCrashDateField(), c);
			c.gridx = 2;
			cInfoPanel.add(new JLabel("№ расч."), c);
			c.gridx = 3;
			cInfoPanel.add(getCalcNumberField(), c);
			c.gridx = 4;
			cInfoPanel.add(new JLabel("№ расч."), c);
			c.gridx = 5;
			cInfoPanel.add(getCrashPlaceField(), c);
			
			// Setting gridy to 1 puts the description label and field on a second row.
			c.gridy = 1;
			c.gridx = 0;
			cInfoPanel.add(new JLabel("Описание"), c);
			c.gridx = 1;
			cInfoPanel.add(getDescriptField(), c);
			
			infoPanel.add(cInfoPanel, BorderLayout.CENTER);
		}
		return infoPanel;
	}

	private TextField getDescriptField() {
		if (descriptField == null) {
			descriptField = new TextField();
		}
		return descriptField;
	}

	private TextField getCrashPlaceField() {
		if (crashPlaceField == null) {
			crashPlaceField = new TextField();
		}
		return crashPlaceField;
	}

	private TextField getCalcNumberField() {
		if (calcNumberField == null) {
			calcNumberField = new TextField();
		}
		return calcNumberField;
	}

	private TextField getCrashDateField() {
		if (calcDateField == null) {
			calcDateField = new TextField();
		}
		return calcDateField;
	}

	private TextField getCrashCodeField() {
		if (calcCodeField == null) {
			calcCodeField = new TextField();
		}
		return calcCodeField;
	}

	private TextField getSubstanceNameField() {
		if (substanceNameField == null) {
			substanceNameField = new TextField();
		}
		return substanceNameField;
	}
	
	
	
	protected abstract JPanel getCenterPanel();

	/**
	 * @param natureUser the nu to set
	 */
	public void setNatureUser(INatureUser natureUser) {
		this.nu = natureUser;
	}
	
	/**
	 * @return the nu
	 */
	public INatureUser getNatureUser() {
		return nu;
	}
	
	/**
	 * Признак редактирования расчета.
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Данные в расчете изменены.
	 */	
	public void setDirty() {
		dirty = true;
		fireDirtyChanged();
	}
	
	/**
	 * Данные расчета сохранены. 
	 */	
	public void resetDirty() {
		dirty = false;
		fireDirtyChanged();
	}
	
	/**
	 * Установить признак редактирования.
	 */
	public void setDirty(boolean value) {
		dirty = value;
		fireDirtyChanged();
	}
	
	/**
	 * Добавляет слушателя изменения данных.
	 */
	public void addDirtyListener(DirtyListener x) {
		// Listeners go into the EventListenerList that JComponent provides, keyed by
		// DirtyListener.class, so they share storage with listeners of other types.
		listenerList.add(DirtyListener.class, x);
	}
	
	/**
	 * Удаляет слушателя изменения данных.
	 */
	public void removeDirtyListener(DirtyListener x) {
		listenerList.remove(DirtyListener.class, x);
	}
	
	/**
	 * Read-only panels never notify listeners, even though the setters still update the flag that
	 * isDirty reports.
	 */
	protected void fireDirtyChanged() {
		
		if(!isEditable()) return;
		
		Object[] listeners = listenerList.getListenerList();
		DirtyEvent e = new DirtyEvent(this, isDirty());
		// getListenerList returns alternating class and listener entries, so the loop steps by 2
		// from the last pair and calls the most recently added listener first. With three pairs it
		// visits indexes 4, 2 and 0.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class)
				((DirtyListener)listeners[i + 1]).changeDirty(e);
		}
	}

	public abstract void formToolbar();

	public abstract void formMenu();
	
	protected boolean isEditable() {
		return editable;
	}

	/**
	 * @return the calc
	 */
	public CalcHead getCalc() {
		return calc;
	}

	/**
	 * Вызов отчета
	 */
	public void printReport() throws LoadReportException {
		
	}
	
	/**
	 * length and decimal go straight to NumericField. On a read-only panel the field is made
	 * non-editable but still gets the shared listeners.
	 */
	protected NumericField createNumericField(int length, int decimal) {
		NumericField field = new NumericField(length, decimal);
		if(!isEditable())
			field.setEditable(false);
		field.addKeyListener(getKeyListener());
		field.addFocusListener(getFocusListener());
		return field;
	}
	
	/**
	 * One listener is created lazily and shared by every field that uses it. It casts its event
	 * source to JTextComponent, so it must only be attached to text components.
	 */
	protected FocusListener getFocusListener() {
		if (focusListener == null)
			focusListener = new FocusListener() {
				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
					changeField((JTextComponent)e.getSource());
				}
			};
		return focusListener;
	}

	protected KeyListener getKeyListener() {
		if (keyListener == null)
			keyListener = new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Only Enter triggers changeField; other keys are left to the field itself.
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						changeField((JTextComponent)e.getSource());
					}
				}
			};
		return keyListener;
	}

	/**
	 * Does nothing here; subclasses override it to react to a field committed by Enter or by focus
	 * loss.
	 */
	protected  void changeField(JTextComponent source) {
	}
}
