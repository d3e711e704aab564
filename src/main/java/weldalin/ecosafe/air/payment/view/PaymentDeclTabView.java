/*
 * Pollutant tab whose table model inserts a KEC column at index 1, in front of the inherited
 * PollTableModel columns. getPollModel creates this declaration model once and returns it
 * afterwards. The model maps columns above 1 to the parent by shifting them down by one. It reads
 * and writes KEC itself by casting rows to PaymentSrcPollutant and PaymentPollutantDetails.
 * Editability comes from the tab's edit flag, the payment's permission and a fixed set of columns.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;

public class PaymentDeclTabView extends PaymentTabView {

	private static final long serialVersionUID = -2901094580343513025L;
	private PollDeclTableModel pollDeclModel;

	public PaymentDeclTabView(TaskPanel parent, boolean edit) {
		super(parent, edit);
	}

	@Override
	protected PollTableModel getPollModel() {
		if (pollDeclModel == null) {
			pollDeclModel = new PollDeclTableModel();
		}
		return pollDeclModel;
	}
	
	protected class PollDeclTableModel extends PollTableModel {
		
		private static final long serialVersionUID = 1L;
		
		public static final int COLUMN_POLL_SRCNUM 	= 0;
		public static final int COLUMN_POLL_KEC 	= 1;
		public static final int COLUMN_POLL_CODE 	= 2;
		public static final int COLUMN_POLL_NORM_NUM 	= 3;
		public static final int COLUMN_POLL_PDV		= 4;
		public static final int COLUMN_POLL_VSV		= 5;
		public static final int COLUMN_POLL_DVSV	= 6;
		public static final int COLUMN_POLL_FACT 	= 7;
		public static final int COLUMN_POLL_LGOT	= 8;
		public static final int COLUMN_POLL_NORMPDV	= 9;
		public static final int COLUMN_POLL_NORMVSV	= 10;
		public static final int COLUMN_POLL_NORMOVER	= 11;
		public static final int COLUMN_POLL_KF			= 12;
		
		/**
		 * This count must match the lengths of the width, name and hint arrays, which hold 13
		 * entries each.
		 */
		public final int COLUMNS_POLL_COUNT = 13; 
		
		public final int COLUMN_POLLS_WIDTHS[] = new int[] {60, 40, 60, 60, -1, -1, -1, -1, -1, -1, -1, -1, 70};
		
		public final String COLUMN_POLLS_NAMES[] = new String[] {	
			"№ ист.", "Кот", "Код ЗВ", "Номер", 
			"ПДВ", "ВСВ", "В пределах лимита", "Факт. выброс", "Льготный выброс", 
			"Норматив за ПДВ", "Норматив за ВСВ", "Сверхлимит", "Коэф. инд." };
		
		private final String COLUMN_POLLS_HITS[] = new String[] {	
			"Номер источника выброса",
			"Коэффициент экологической ситуации",
			"Код загрязняющего вещества",
			"Номер из справочника нормативов",
			"Предельно допустимый выброс загрязняющего вещества, т",
			"Временно согласованный выброс загрязняющего вещества, т",
			"Разность между временно согласованным и предельно допустимым выбросом загрязняющего вещества, т",
			"Фактический выброс загрязняющего вещества, т",
			"Выброс на который предоставляются льготы, т",
			"Норматив платы за выбросы в пределах предельно допустимого выброса, руб/т",
			"Норматив платы за выбросы в пределах временно согласованного выброса, руб/т",
			"Норматив платы за выбросы сверх лимита, руб/т",
			"Коэффициент индексации"};
		
		
		protected PollDeclTableModel() {
			super();
		}
		
		@Override
		public int getColumnCount() {
			return COLUMNS_POLL_COUNT;
		}

		@Override
		public String getColumnName(int column) {
			// An index outside 0..12 throws ArrayIndexOutOfBoundsException.
			return COLUMN_POLLS_NAMES[column];
		}
		
		@Override
		public int[] getColumnWidths() {
			return COLUMN_POLLS_WIDTHS;
		}

		@Override
		public String[] getColumnHits() {
			return COLUMN_POLLS_HITS;
		}
		
		// the KEC column is inserted at index 1, the rest are shifted from the parent model
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			PaymentPollutant poll = getList().get(rowIndex);
			if (poll != null) {
				if (columnIndex < COLUMN_POLL_KEC) {
					return super.getValueAt(rowIndex, columnIndex);
				} else if (columnIndex == COLUMN_POLL_KEC) { 
					// The cast requires every row in the list to be a PaymentSrcPollutant. Any
					// other row throws ClassCastException.
					return ((PaymentSrcPollutant)poll).getKec();
				} else {
					// Example: column 7, factual emission, is read from parent column 6.
					return super.getValueAt(rowIndex, columnIndex - 1);
				}
			}
			
			// A null row yields null in every column.
			return null;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// The cast runs before the column check, so even edits to parent columns need
			// PaymentSrcPollutant rows.
			PaymentSrcPollutant poll = (PaymentSrcPollutant) getList().get(rowIndex);
			if (columnIndex < COLUMN_POLL_KEC) {
				super.setValueAt(aValue, rowIndex, columnIndex);
			} else if (columnIndex == COLUMN_POLL_KEC) { 
				if (aValue == null) return; // a cleared cell keeps the current KEC
				((PaymentPollutantDetails)poll).forceSetKec((Double)aValue);
				// Any value is forced in as the KEC, but only a nonzero value also marks it as
				// fixed. Entering 0 only sets the value.
				if (((Double) aValue).doubleValue() != 0.) ((PaymentPollutantDetails)poll).setFixKec();
			}
			else  
				super.setValueAt(aValue, rowIndex, columnIndex - 1);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Source number, pollutant code and norm number are Integer. KEC and every other
			// column are Double, which the Double cast in setValueAt relies on.
			switch (columnIndex) {
			case COLUMN_POLL_SRCNUM: return Integer.class;	
			case COLUMN_POLL_CODE: return Integer.class;	
			case COLUMN_POLL_NORM_NUM: return Integer.class;	
			default:
				return Double.class;
			}		
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Cells are locked only when the tab is not editable and there is either no payment or
			// a payment with a permission. An uneditable tab whose payment lacks a permission
			// still allows edits.
			if (!PaymentDeclTabView.this.isEditable() && (PaymentDeclTabView.this.getPayment() == null || PaymentDeclTabView.this.getPayment().getPermission() != null)) return false;
			// Because && binds tighter than ||, the editable columns are 0, 1, 4, 5, 7 and 8. The
			// range 4 to 8 skips column 6.
			if (columnIndex > COLUMN_POLL_NORM_NUM && columnIndex < COLUMN_POLL_NORMPDV && columnIndex != COLUMN_POLL_DVSV || columnIndex == COLUMN_POLL_SRCNUM || columnIndex == COLUMN_POLL_KEC) {
				return true;
			}
			return false;
		}

	}

}
