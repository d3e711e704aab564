// Stand-in for the and library's Swing component AbstractCellEditor: the listener bookkeeping of a cell editor.
package and.swing.treetable;

import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

public abstract class AbstractCellEditor implements CellEditor {

	protected EventListenerList listenerList = new EventListenerList();

	public Object getCellEditorValue() {
		return null;
	}

	public boolean isCellEditable(EventObject e) {
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	public boolean stopCellEditing() {
		fireEditingStopped();
		return true;
	}

	public void cancelCellEditing() {
		fireEditingCanceled();
	}

	public void addCellEditorListener(CellEditorListener l) {
		listenerList.add(CellEditorListener.class, l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove(CellEditorListener.class, l);
	}

	protected void fireEditingStopped() {
		ChangeEvent e = new ChangeEvent(this);
		CellEditorListener[] ls = listenerList.getListeners(CellEditorListener.class);
		for (int i = ls.length - 1; i >= 0; i--) {
			ls[i].editingStopped(e);
		}
	}

	protected void fireEditingCanceled() {
		ChangeEvent e = new ChangeEvent(this);
		CellEditorListener[] ls = listenerList.getListeners(CellEditorListener.class);
		for (int i = ls.length - 1; i >= 0; i--) {
			ls[i].editingCanceled(e);
		}
	}
}
