/*
 * Shows a list of combustible materials as a sortable table with a name and four numbers per row.
 * Only the load quantity can be edited, and only when the model is built editable; a real change
 * is written into the Material and then reported to the given DirtyListener as a dirty event, so
 * the owner learns of unsaved edits.
 */
package weldalin.firesafety.view;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.firesafety.Material;

import and.swing.AbstractSortedModel;

import java.util.List;

/**
 * Модель горючих материалов.
 * 
 */
public class MaterialModel extends
		AbstractSortedModel<Material> {

	private static final long serialVersionUID = 1L;
	/** Полные описания колонок */
	public static final String[] COLUMN_TOOLS = {
	        "Наименование горючего материала",
	        "Общее количество пожарной нагрузки, кг",
	        "Низшая теплота сгорания материала, МДж/кг",
	        "<html>Количество воздуха необходимое для сгорания 1 кг материала, нм<sup><small>3</small></sup>/кг</html>",
	        "<html>Средняя скорость выгорания материала, кг/(м<sup><small>2</small></sup> * с)</html>"
	    };

	/**
	 * These indices give the order shared by both name arrays and by getValueAt.
	 */
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_P = 1;
	private static final int COLUMN_Q = 2;
	private static final int COLUMN_AIR = 3;
	private static final int COLUMN_SPEED = 4;
	
	private final static int COLUMN_COUNT = 5;
	private final String[] COLUMN_NAMES = {
			"Наименование",
			"Кол-во, кг",
			"НТС",
			"Кол-во воздуха",
			"Скорость выгорания"
	};

	private List<Material> materials;
	private boolean editable;
	/**
	 * Receives one dirty event for each quantity change.
	 */
	private DirtyListener model;
	
	public MaterialModel(List<Material> materials, boolean editable, DirtyListener model) {
		this.materials = materials;
		this.editable = editable;
		this.model = model;
	}
	
	/**
	 * @see and.swing.AbstractSortedModel#getList()
	 */
	public List<Material> getList() {
		return materials;
	}

	/**
	 * @see and.swing.AbstractSortedModel#getColumnCount()
	 */
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	/**
	 * @see and.swing.AbstractSortedModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		Material material = getList().get(rowIndex);
		switch (columnIndex) {
		case COLUMN_NAME:
			return material.getName();
		case COLUMN_P:
			return material.getP();
		case COLUMN_Q:
			return material.getQn();
		case COLUMN_AIR:
			return material.getAirAmount0();
		case COLUMN_SPEED:
			return material.getSpeed();
		}
		// A column index outside 0..4 gives null.
		return null;
	}
	
	/**
	 * @see and.swing.AbstractSortedModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		Material material = getList().get(rowIndex);
		switch (columnIndex) {
		case COLUMN_P:
			// A cleared cell (null) becomes 0, and the cast relies on getColumnClass reporting
			// Double for this column. The event fires only for a real change: entering 12.5 over
			// 12.5 sends nothing. Other columns are ignored.
			double p = (aValue != null) ? (Double) aValue : 0;
			if(p != material.getP()) {
				material.setP(p);
				model.changeDirty(new DirtyEvent(this, true));
			}
			break;
		}
	}

	/**
	 * @see and.swing.AbstractSortedModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case COLUMN_NAME:
			return String.class;
		default:
			// Every column except the name reports Double, so the table uses its numeric rendering
			// and editing for them.
			return Double.class;
		}
	}

	/**
	 * @see and.swing.AbstractSortedModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	/**
	 * @see and.swing.AbstractSortedModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The quantity column is the only editable one.
		if(editable && columnIndex == COLUMN_P) {
			return true;
		} 
		return false;
	}

}
