/*
 * Base panel that the calculation pages extend: it keeps the calculation object and an editable
 * flag, builds GridBag constraints for label, field, button and filler cells, and creates numeric
 * fields whose Enter key and focus loss call the changeField hook. Subclasses override
 * changeField, updateFields and updateCalcFields; after a value changes they call recalc, which
 * notifies dirty listeners and then refreshes computed fields. addRecord and delRecord edit the
 * list behind a table's AbstractSortedModel directly, move the selection and mark the page dirty.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.techblock.TechBlockCalc;

import and.swing.AbstractSortedModel;
import and.swing.NumericField;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * Базовый класс отображения данных на форме таблиц и формул 
 */
public class FormulPanel extends JPanel {

	/**
	 * Mode codes for getConstr; any other value leaves the constraint's defaults apart from
	 * position and span.
	 */
	final int LABEL = 0;
	final int FIELD = 1;
	final int BUTTON = 2;
	final int FINAL = 3;

	/** Формула показывается шрифтом заданного размера */
	protected static final String fPrefix = "~14-";
	
	/**
	 *  Идентификатор сериализации
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Created once and shared by every numeric field; the event source tells changeField which
	 * field was committed.
	 */
	private KeyListener keyListener;

	private FocusListener focusListener;

	private boolean editable = true;

	/**
	 * Typed as CalcHead but read through getCalc, which casts it to TechBlockCalc.
	 */
	private CalcHead calc;

	public FormulPanel(CalcHead calc, boolean editable) {
		super();
		this.editable = editable;
		this.calc = calc;
	}

	/**
	 *             Возвращает true при возможности редактирования формы
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * x and y pick the grid cell; wx and wy give the span in columns and rows.
	 */
	protected GridBagConstraints getConstr(int mode, int x, int y, int wx, int wy) {
		GridBagConstraints constr = new GridBagConstraints();
		switch (mode) {
		case LABEL:
			constr.insets = new Insets(0, 2, 0, 2);
			constr.anchor = GridBagConstraints.WEST;
			break;
		case FIELD:
			constr.insets = new Insets(0, 2, 0, 2);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			break;
		case BUTTON:
			// The negative top inset lifts a button by one pixel, and the right inset leaves an
			// 18-pixel gap after it.
			constr.insets = new Insets(-1, 0, 0, 18);
			constr.anchor = GridBagConstraints.NORTHWEST;
			break;
		case FINAL:
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			// Only FINAL sets weights, so a filler cell in this mode absorbs all spare space.
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			break;
		default:
			break;
		}
		constr.gridx = x;
		constr.gridy = y;
		constr.gridwidth = wx;
		constr.gridheight = wy;
		return constr;
	}

	protected void setBoldFont(JComponent comp) {
		Font boldFont = comp.getFont().deriveFont(Font.BOLD);
		comp.setFont(boldFont);
	}


	protected NumericField createNumericField(int length, int decimal) {
		NumericField field = new NumericField(length, decimal);
		// Read-only pages get read-only fields, but the commit listeners are still attached.
		if (!isEditable()) {
			field.setEditable(false);
		}
		field.addKeyListener(getKeyListener());
		field.addFocusListener(getFocusListener());
		return field;
	}

	/**
	 *             Сообщение потомкам, о том, что таблицы зон были изменены
	 *             внешним методом
	 */
	public void blocksTableChange() {
	}

	/**
	 *             Сообщение потомкам, о том, что таблицы зон были изменены
	 *             вызовом updateModel
	 */
	public void blocksTableUpdate() {
	}

	protected FocusListener getFocusListener() {
		if (focusListener == null) {
			focusListener = new FocusListener() {
				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
					// The cast assumes the listener is only attached to text components, as
					// createNumericField does.
					changeField((JTextComponent) e.getSource());
				}
			};
		}
		return focusListener;
	}

	protected KeyListener getKeyListener() {
		if (keyListener == null) {
			keyListener = new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Enter commits without leaving the field, and the later focus loss commits
					// again, so changeField overrides should tolerate a repeated value.
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						changeField((JTextComponent) e.getSource());
					}
				}
			};
		}
		return keyListener;
	}

	/**
	 *             Сообщение потомкам о том, что изменена величина.
	 */
	protected void changeField(JTextComponent source) {
	}

	/**
	 *             Метод переписывает данные из модели в страничку
	 */
	public void updateFields() {
	}

	/**
	 *             Если надо обновить поля, необходимые для расчета (вроде
	 *             "расход л/с"), - данный метод переопределяется
	 */
	protected void updateCalcFields() {
	}

	/**
	 * Добавить слушателя изменений данных на странице
	 */
	public void addDirtyListener(DirtyListener x) {
		// Stored in JComponent's listenerList, which is shared with other listener types and keyed
		// here by DirtyListener.class.
		listenerList.add(DirtyListener.class, x);
	}

	/**
	 * Убрать слушателя изменений данных на странице
	 */
	public void removeDirtyListener(DirtyListener x) {
		listenerList.remove(DirtyListener.class, x);
	}

	/**
	 * Оповестить подписчиков, что данные изменены
	 */
	protected void fireDirtyChanged() {
		// A read-only page never reports changes.
		if (!isEditable()) {
			return;
		}
		Object[] listeners = listenerList.getListenerList();
		DirtyEvent e = new DirtyEvent(this, true);
		// The listener list holds class/listener pairs, so stepping back two at a time visits each
		// listener, the most recently added first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class) {
				((DirtyListener) listeners[i + 1]).changeDirty(e);
			}
		}
	}

	public TechBlockCalc getCalc() {
		// Throws ClassCastException if the constructor received a CalcHead of another type.
		return (TechBlockCalc) calc;
	}

	protected void recalc() {
		// Listeners hear of the change before the computed fields are refreshed.
		fireDirtyChanged();
		updateCalcFields();
	}

	protected void delRecord(JTable table) {
		int row = table.getSelectedRow();
		boolean ok = row >= 0 && row < table.getRowCount();
		if (!ok)
			return;
		@SuppressWarnings("unchecked")
		AbstractSortedModel<Object> model = (AbstractSortedModel<Object>) table.getModel();
		List<?> list = model.getList();
		list.remove(row);
		table.revalidate();
		table.repaint();
		// When the last row was removed, the selection moves up one: deleting row 2 of 3 leaves 2
		// rows and selects row 1.
		if (row == table.getRowCount()) {
			row--;
		}
		// Clearing first makes the selection change even when the index stays the same, so
		// selection listeners run for the row that moved into place.
		table.clearSelection();
		table.changeSelection(row, 0, false, false);
		this.fireDirtyChanged();
	}

	protected void addRecord(JTable table, Object obj) {
		@SuppressWarnings("unchecked")
		AbstractSortedModel<Object> model = (AbstractSortedModel<Object>) table.getModel();
		List<Object> list = model.getList();
		list.add(obj);
		table.revalidate();
		table.repaint();
		// Selecting the new last row fires the selection listeners so the page can show the new
		// item.
		table.changeSelection(table.getRowCount() - 1, 0, false, false);
		fireDirtyChanged();
	}

}
