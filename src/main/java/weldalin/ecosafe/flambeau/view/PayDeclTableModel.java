/*
 * Presents the pollutants of the payment given to setCurrentPayment as rows of a sixteen-column
 * table, with titles, widths and longer descriptive texts kept in static arrays that follow the
 * column constants. Rows are read from that payment on every call rather than from a stored copy.
 * Zero or negative amounts show as empty cells. Only the coefficient column of source-bound rows
 * can be edited, and an edit writes into the pollutant and then asks the owning panel to recompute
 * its calculated fields.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;

import and.util.SortedList;

import java.awt.Color;
import java.util.List;

public class PayDeclTableModel extends PayTableModel {
	/**
	 * getValueAt switches on the literal numbers 0 to 15 rather than on these constants, so
	 * renumbering a column means changing both places.
	 */
	private static final int COLUMN_PAY_SRCNUM = 0;
	public static final int COLUMN_PAY_KEC = 1;	
	public static final int COLUMN_PAY_CODE = 2;
	public static final int COLUMN_PAY_NORM_NUM = 3;
	public static final int COLUMN_PAY_NORM_NAME = 4;
	public static final int COLUMN_PAY_PDV = 5;
	public static final int COLUMN_PAY_VSV = 6;
	public static final int COLUMN_PAY_FACT = 7;
	public static final int COLUMN_PAY_VPDV = 8;
	public static final int COLUMN_PAY_VVSV = 9;
	public static final int COLUMN_PAY_VOVER = 10;
	public static final int COLUMN_PAY_NORMPDV = 11;
	public static final int COLUMN_PAY_KF = 12;	
	public static final int COLUMN_PAY_SUM_PDV = 13;
	public static final int COLUMN_PAY_SUM_OVER = 14;	
	public static final int COLUMN_PAY_SUM = 15;		
	/**
	 * getColumnName indexes COLUMN_PAYS_NAMES directly by column, so this count must not exceed
	 * that array's length.
	 */
	public static final int COLUMNS_PAY_COUNT = 16;

	public final Color moneyColor = new Color(0xC0DCC0);

	public final Color grayColor=new Color(236, 233, 216);
	
	public static final int[] COLUMN_PAYS_WIDTHS = {
			60,			40,				60,		60,			250,		100,	100,	100,	100,	100,	100,	80,				100,	100,	100, 100, 100};
	
	public static final String[] COLUMN_PAYS_NAMES = {
			"Источник",			"Kот",			"Код ЗВ",		"Номер",	"Наименование",	"ПДВ",	"ВСВ",	"Факт. выброс",	"в пределах ПДВ",	"в пределах лимита", "сверхлимита",	"Норматив за ПДВ",				"Коэф. инд.",	"В пр. ПДВ ",	 "Сверх. лим", "Сумма"};
	
	public static final String[] COLUMN_PAYS_HITS = {
		"Номер источника выброса",
		"Дополнительный коэффициент (коэффициент экологический)",
		"Код загрязняющего вещества",
		"Номер из справочника нормативов",
		"Наименование загрязняющего вещества",
		"Предельно допустимый выброс загрязняющего вещества, т",
		"Временно согласованный выброс загрязняющего вещества, т",
		"Фактический выброс загрязняющего вещества, т",
		"Выброс загрязняющего вещества в пределах ПДВ, т",
		"Выброс загрязняющего вещества в пределах лимита, т",
		"Выброс загрязняющего вещества сверх лимита, т",
		"Разность между временно согласованным и предельно допустимым выбросом загрязняющего вещества, т",
		"Выброс на который предоставляются льготы, т",
		"Норматив платы за выбросы в пределах предельно допустимого выброса, руб/т",
		"Коэффициент индексации",
		"Сумма платы за выброс объема, соответств. значению  целевого показателя (5%) в пределах ПДВ (при наличии средств измерения)",
		"Сумма платы за выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при наличии средств измерения)",
		"Сумма платы всего, руб."		
	};

	private static final long serialVersionUID = 1L;
	private List<PaymentPollutant> list = new SortedList<PaymentPollutant>();
	private int sourceNumber = 0;
	private Payment permissionPayment;
	/**
	 * Panel told through updateCalcFields after each coefficient edit on a source row.
	 */
	private FlambeauDeclPaymentPanel parent;

	public PayDeclTableModel(FlambeauDeclPaymentPanel parent) {
		this.parent = parent;
	}
	
	@Override
	public int getColumnCount() {
		return COLUMNS_PAY_COUNT;
	}
	
	@Override
	public void setCurrentPayment(Payment item) {
		// Only swaps the row source; this method itself fires no change notification.
		this.permissionPayment = item;
	}

	@Override
	public List<PaymentPollutant> getList() {
		// Before any payment is set this returns null, and getValueAt and setValueAt call get on
		// the result without checking it.
		if(permissionPayment!=null){
			return (List<PaymentPollutant>) permissionPayment.getPollutants();
		}
		return null;		
	}
	
	@Override
	public void dataReset() {
		sourceNumber = -1;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		PaymentPollutant poll = getList().get(rowIndex);
		if (poll != null) {
			switch (columnIndex) {
			case 0:
				// Source number and coefficient exist only on PaymentSrcPollutant rows; any other
				// pollutant row shows an empty string in these two columns.
				if(poll instanceof PaymentSrcPollutant){
					return ((PaymentSrcPollutant) poll).getSourceNumber();
				}else{
					return "";
				}
			case 1:				
				if(poll instanceof PaymentSrcPollutant){
					return ((PaymentSrcPollutant) poll).getKec();
				}else{
					return "";
				}
			case 2:
				return poll.getCode();
			case 3:
				// Non-positive values become null so the cell stays blank; a pollutant with a PDV
				// of 0 shows nothing in column 5 instead of 0.
				return poll.getNumber() > 0 ? poll.getNumber() : null;
			case 4:
				return poll.getNameAny();
			case 5:
				return poll.getPdv() > 0 ? poll.getPdv() : null;
			case 6:
				return poll.getAllVsv() > 0 ? poll.getAllVsv() : null;
			case 7:
				return poll.getEmissionFact() > 0 ? poll.getEmissionFact() : null;			
			case 8:
				return poll.getEmissionPdv() > 0 ? poll.getEmissionPdv() : null;			
			case 9:
				return poll.getEmissionVsv() > 0 ? poll.getEmissionVsv() : null;
			case 10:
				return poll.getEmissionOverLim() > 0 ? poll.getEmissionOverLim() : null;				
			case 11:
				return poll.getNormPdv() > 0 ? poll.getNormPdv() : null;	
			case 12:	
				// The coefficient cell depends on the PDV norm, not on its own value: with a norm
				// of 0 it stays blank even when a coefficient is stored.
				return poll.getNormPdv() > 0 ? poll.getIndexKf() : null;	
			case 13:	
				return poll.getSumPdv() > 0 ? poll.getSumPdv() : null;	
			case 14:	
				return poll.getSumOverLim() > 0 ? poll.getSumOverLim() : null;					
			case 15:	
				// The total is returned even when it is zero, unlike the other numeric columns.
				return poll.getSumAll();	
			}
		}
		return null;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Every column from PDV onward falls to the default and is declared Double.
		switch (columnIndex) {				
			case COLUMN_PAY_SRCNUM:
				return Integer.class;
			case COLUMN_PAY_KEC:
				return Double.class;
			case COLUMN_PAY_CODE:
				return Integer.class;
			case COLUMN_PAY_NORM_NUM:
				return Integer.class;
			case COLUMN_PAY_NORM_NAME:
				return String.class;
			default:
				return Double.class;
		}		
	}
	
	@Override
	public String getColumnName(int column) {
		return COLUMN_PAYS_NAMES[column];
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the coefficient column accepts edits, matching the single case handled in
		// setValueAt.
		if(columnIndex==1)			
			return true;
		return false;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		Object obj = getList().get(rowIndex);						
		// Edits on rows that are not PaymentSrcPollutant are dropped without notifying the parent
		// panel.
		if(obj instanceof PaymentSrcPollutant){
			PaymentSrcPollutant poll = (PaymentSrcPollutant) getList().get(rowIndex);			
			switch (columnIndex) {
				case COLUMN_PAY_KEC:
					// Entering 1.5 stores 1.5 and calls setFixKec; entering 0 stores 0 without
					// calling setFixKec.
					if (aValue == null) return; // a cleared cell keeps the current coefficient
					((PaymentPollutantDetails)poll).forceSetKec((Double)aValue);
					// Only PaymentSrcPollutant rows reach here; the cast to
					// PaymentPollutantDetails relies on that row type. A non-Double value would
					// throw ClassCastException.
					if((Double)aValue!=0){
						((PaymentPollutantDetails)poll).setFixKec();
					}
					break;				
			}
			// Recalculation runs after the value is stored so the panel's derived fields use the
			// new coefficient; a null value returns earlier and skips it.
			parent.updateCalcFields();
		}				
	}

}
