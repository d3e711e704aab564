/*
 * Shows one payment's pollutant rows in an editable Swing table: source number, pollutant code,
 * emission volumes and the charge rates per tonne. The inner model takes its rows from the
 * payment's pollutant list. The three rate columns look up values in a norms map supplied by the
 * parent panel, keyed by pollutant code and number. The renderer colours cells by column group and
 * editability. The column index constants index the names, tooltips and widths arrays, so all four
 * must stay in the same order.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;

import and.swing.AbstractSortedModel;
import and.swing.JTableExt;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Таблица выбросов для текущей платы
 */
public class PaymentTabView extends JTableExt
{	
	/* номер источника */
	public static final int COLUMN_POLL_SRCNUM = 0;
	
	/* код загрязнителя */
	public static final int COLUMN_POLL_CODE = 1;
	
	/* номер загрязнителя */
	public static final int COLUMN_POLL_NORM_NUM = 2;
	
	/* ПДВ*/
	public static final int COLUMN_POLL_PDV = 3;
	
	/* ВСВ*/
	public static final int COLUMN_POLL_VSV = 4;
	
	/* В пределах лимита*/
	public static final int COLUMN_POLL_DVSV = 5;
	
	/* Фактический выброс*/
	public static final int COLUMN_POLL_FACT = 6;
		
	/* Льготный выброс*/
	public static final int COLUMN_POLL_LGOT = 7;
	
	/* Норматив за выбросы ПДВ*/
	public static final int COLUMN_POLL_NORMPDV = 8;
	
	/* Норматив за выбросы ВСВ*/
	public static final int COLUMN_POLL_NORMVSV = 9;
	
	/* Норматив за выбросы сверх лимита*/
	public static final int COLUMN_POLL_NORMOVER = 10;
	
	/* Коэф. индексации*/
	public static final int COLUMN_POLL_KF = 11;
	
	/**
	 * Derived from the last index: 11 + 1 = 12, the length of each per-column array below.
	 */
	public static final int COLUMNS_POLL_COUNT = COLUMN_POLL_KF + 1;
	
	/**
	 * One width per column in index order; the eight volume and rate columns (3 to 10) get -1,
	 * which is passed to setColumnWidths as is.
	 */
	public static final int[] COLUMN_POLLS_WIDTHS = {60,60,60,-1,-1,-1,-1,-1,-1,-1,-1,70};
	
	private static final String[] COLUMN_POLLS_NAMES = {
		"№ ист.",
		"Код ЗВ",
		"Номер",
		"ПДВ",
		"ВСВ",
		"В пределах лимита",
		"Факт. выброс",
		"Льготный выброс",
		"Норматив за ПДВ",
		"Норматив за ВСВ",
		"Сверхлимит",
		"Коэф. инд."
		};
	/**
	 * Tooltip texts, one per column, in the same order as the names.
	 */
	private static final String[] COLUMN_POLLS_HITS = {
		"Номер источника выброса",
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
		"Коэффициент индексации"
	};
	
	/** редактируемость */
	private boolean editable;
	
	/**
	 * Background for the rate and coefficient columns, indices 8 to 11.
	 */
	private final Color moneyColor = new Color(0xC0DCC0);
	/**
	 * Background for read-only cells in columns 0 to 7.
	 */
	private final Color grayColor = new Color(236, 233, 216);

	/** модель-таблица выбросов */
	private PollTableModel pollModel;
	
	public PaymentTabView() 
	{	
		super();
		// The model is installed before tooltips and widths, which are given per column of the
		// table.
		setModel(getPollModel());
		setColumnToolTips(COLUMN_POLLS_HITS);
		setColumnWidths(COLUMN_POLLS_WIDTHS);
		setColumnSelectionAllowed(true);
	}

	/**
	 * Requires the table's direct parent to be a FlambeauPaymentPanel, since the rate columns call
	 * this while rendering.
	 */
	private Map<NormPollKey, PaymentNormPollutant> getPollNorms() {
		return ((FlambeauPaymentPanel) getParent()).getPollNorms();
	}

	@Override
	public Component prepareRenderer( TableCellRenderer aRenderer, int row, int column ) {
	    Component c = super.prepareRenderer(aRenderer, row, column);
	    int selRow = getSelectedRow();
	    int selCol = getSelectedColumn();
	    // With column selection allowed, a cell counts as selected when it is the lead cell or
	    // inside a multi-cell selection.
	    boolean isSelected = (row == selRow && column == selCol) || isCellSelected(row, column);

	    // For example, a read-only PDV cell (column 3) is gray, column 9 is green whatever its
	    // editability, and an editable column below 8 keeps the normal background.
	    if(column < COLUMN_POLL_NORMPDV && !isCellEditable(row, column))
	    	c.setBackground(isSelected ? getSelectedEditedColor() : grayColor);
	    else if(column >= COLUMN_POLL_NORMPDV)
	    	c.setBackground(isSelected ? getSelectedEditedColor() : moneyColor);
	    else
	    	c.setBackground(isSelected ? getSelectionBackground() : getBackground());
	    return c;
	}
	
	/**
	 * Возвращает таблицу-модель для первой таблицы
	 */
	private TableModel getPollModel() {
		// Created lazily, so the constructor's call builds it and later calls reuse the same
		// instance.
		if(pollModel == null)
			pollModel = new PollTableModel();
		return pollModel;
	}
	
	public Payment getPayment() {
		return null;
	}
	
	
	/**
	 * внутренний класс модели первой таблицы данных
	 */
	private class PollTableModel extends AbstractSortedModel<PaymentPollutant> {
		private static final long serialVersionUID = 1L;
		
		@Override
		public int getColumnCount() {
			return COLUMNS_POLL_COUNT;
		}

		@Override
		public List<PaymentPollutant> getList() {
			// Rows are the payment's pollutant list; with no payment the list is null.
			return getPayment() != null ? (List<PaymentPollutant>) getPayment().getPollutants() : null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			PaymentPollutant poll = getList().get(rowIndex);
			if(poll != null)
			{
				switch (columnIndex) {
				case COLUMN_POLL_SRCNUM:
					// Column 0 requires the row to be a PaymentSrcPollutant, otherwise the cast
					// throws.
					return ((PaymentSrcPollutant)poll).getSourceNumber();

				case COLUMN_POLL_CODE:
					return poll.getCode();

				case COLUMN_POLL_NORM_NUM:
					// Zero or negative values become null, so a number of 0 shows as an empty
					// cell.
					return poll.getNumber() > 0 ? poll.getNumber() : null;

				case COLUMN_POLL_PDV:
					return poll.getPdv() > 0 ? poll.getPdv() : null;

				case COLUMN_POLL_VSV:
					// The VSV column shows getAllVsv, while the within-limit column below shows
					// getVsv.
					return poll.getAllVsv() > 0 ? poll.getAllVsv() : null;
					
				case COLUMN_POLL_DVSV:
					return poll.getVsv() > 0 ? poll.getVsv() : null;
					
				case COLUMN_POLL_FACT:
					return poll.getEmissionFact() > 0 ? poll.getEmissionFact() : null;
				
				case COLUMN_POLL_LGOT:
					return poll.getEmissionPriv() > 0 ? poll.getEmissionPriv() : null;
					
				case COLUMN_POLL_NORMPDV:
				{	
					// The lookup key pairs code and number, so a row with number 0 is looked up
					// under (code, 0); no match gives an empty cell.
					PaymentNormPollutant norm = getPollNorms().get(new NormPollKey(poll.getCode(), poll.getNumber()));
					return norm != null ? norm.getRPdv() : null;
				}
				case COLUMN_POLL_NORMVSV:
				{	
					PaymentNormPollutant norm = getPollNorms().get(new NormPollKey(poll.getCode(), poll.getNumber()));
					return norm != null ? norm.getRVsv() : null;
				}
				case COLUMN_POLL_NORMOVER:
				{	
					PaymentNormPollutant norm = getPollNorms().get(new NormPollKey(poll.getCode(), poll.getNumber()));
					return norm != null ? norm.getROver() : null;
				}
									
				case COLUMN_POLL_KF:
					// Unlike the other values, the coefficient is returned unfiltered, so zero is
					// shown.
					return poll.getIndexKf();
	
				default:
					break;
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The first three columns are integers and the remaining nine are doubles.
			switch(columnIndex) {
				case COLUMN_POLL_SRCNUM:
				case COLUMN_POLL_CODE:
				case COLUMN_POLL_NORM_NUM:
					return Integer.class;
				default : 
					return Double.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			// Indexes the names array directly, so a column outside 0 to 11 throws
			// ArrayIndexOutOfBoundsException.
			return COLUMN_POLLS_NAMES[column];
		}
	}
}
