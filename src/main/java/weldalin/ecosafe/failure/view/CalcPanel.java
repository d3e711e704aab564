/*
 * Base panel for editing one calculation. Subclasses make their input fields with
 * createNumericField, which attaches one shared key listener and one shared focus listener per
 * panel, so that pressing Enter or leaving a field calls changeField with that field. The dirty
 * state is a plain flag, and every setter tries to notify the DirtyListeners, but the notification
 * happens only on editable panels. printReport and changeField are empty here, and subclasses
 * override them.
 */
package weldalin.ecosafe.failure.view;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.INatureUser;
import weldalin.ecosafe.failure.CalcHead;

import and.swing.NumericField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;

/**
 * Панель расчета: данные одного расчета (CalcHead) с полями ввода. Изменения полей
 * (по Enter и при уходе фокуса) передаются в changeField; признак изменения сообщается
 * слушателям DirtyListener, если панель редактируемая.
 */
public abstract class CalcPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Set whether or not listeners hear about it: a read-only panel changes the flag without
	 * telling anyone.
	 */
	private boolean dirty;
	private boolean editable;
	private CalcHead calc;
	private INatureUser nu;

	private KeyListener keyListener;
	private FocusListener focusListener;

	public CalcPanel(CalcHead calc, boolean editable) {
		super();
		this.calc = calc;
		this.editable = editable;
	}

	public void setNatureUser(INatureUser natureUser) {
		this.nu = natureUser;
	}

	public INatureUser getNatureUser() {
		return nu;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Fires even when the flag was already true. The same holds for resetDirty and
	 * setDirty(boolean).
	 */
	public void setDirty() {
		dirty = true;
		fireDirtyChanged();
	}

	public void resetDirty() {
		dirty = false;
		fireDirtyChanged();
	}

	public void setDirty(boolean value) {
		dirty = value;
		fireDirtyChanged();
	}

	public void addDirtyListener(DirtyListener x) {
		listenerList.add(DirtyListener.class, x);
	}

	public void removeDirtyListener(DirtyListener x) {
		listenerList.remove(DirtyListener.class, x);
	}

	protected void fireDirtyChanged() {
		// Read-only panels never notify listeners, although the flag has already been set.
		if (!isEditable())
			return;
		Object[] listeners = listenerList.getListenerList();
		DirtyEvent e = new DirtyEvent(this, isDirty());
		// EventListenerList keeps class and listener pairs in one flat array, hence the step of 2.
		// Walking from the end notifies the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class)
				((DirtyListener) listeners[i + 1]).changeDirty(e);
		}
	}

	protected boolean isEditable() {
		return editable;
	}

	public CalcHead getCalc() {
		return calc;
	}

	/** Печать отчета по расчету. */
	public void printReport() throws LoadReportException {
	}

	protected NumericField createNumericField(int length, int decimal) {
		NumericField field = new NumericField(length, decimal);
		// A read-only field still gets both listeners, so Enter and focus loss still reach
		// changeField.
		if (!isEditable())
			field.setEditable(false);
		field.addKeyListener(getKeyListener());
		field.addFocusListener(getFocusListener());
		return field;
	}

	protected FocusListener getFocusListener() {
		// Created once and shared by every field of this panel.
		if (focusListener == null)
			focusListener = new FocusListener() {
				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
					// The cast expects the listener to sit only on text components, as in
					// createNumericField.
					changeField((JTextComponent) e.getSource());
				}
			};
		return focusListener;
	}

	protected KeyListener getKeyListener() {
		if (keyListener == null)
			keyListener = new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						changeField((JTextComponent) e.getSource());
					}
				}
			};
		return keyListener;
	}

	/** Значение поля изменено пользователем. */
	protected void changeField(JTextComponent source) {
	}
}
