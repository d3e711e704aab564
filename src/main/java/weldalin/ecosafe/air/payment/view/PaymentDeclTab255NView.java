/*
 * Shows a payment declaration's pollutant rows in a table whose visible columns, captions,
 * tooltips, widths and header groups depend on a document type from 0 to 4. The inner
 * Poll255NTableModel maps each display column to one of 17 data column constants through the row
 * of DATA_INDEXES chosen by the outer docType. It then reads values, captions, tooltips, widths,
 * colours, editability and classes by that data index, and passes the data index to the inherited
 * model. The model reads docType live. updatePollTable installs a fresh model, reapplies tooltips
 * and widths, and regroups the header; setDocType runs it only when the type changes.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.payment.PaymentPollutant;

import and.swing.ColumnGroup;
import and.swing.GroupableTableHeader;
import and.swing.JSortedTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Narrows the inherited pollutant table to one document type's columns and groups its header
 * captions. docType must stay between 0 and 4, because it indexes every per-type array in the
 * inner model.
 */
public class PaymentDeclTab255NView extends PaymentDeclTab255View {

	private static final Logger log = LoggerFactory.getLogger(PaymentDeclTab255NView.class);
	
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the model the table currently shows, because updatePollTable replaces it on each call
	 * and getPollModel returns it.
	 */
	private Poll255TableModel pollModel;

	/**
	 * Row index into DATA_INDEXES, COLUMN_POLLS_NAMES and COLUMN_POLLS_HITS, matching the DOC_
	 * constants. The inner model reads it on every call, so changing it changes the column layout.
	 */
	private int docType;
	
	public PaymentDeclTab255NView(TaskPanel taskPanel, boolean isEditable, int docType) {
		super(taskPanel, isEditable);
		
		// Until this assignment docType holds Java's default 0, so anything built inside the super
		// constructor saw type 0. updatePollTable then rebuilds model and columns for the
		// requested type.
		this.docType = docType;
		
		updatePollTable();
		
	}

	public PaymentDeclTab255NView(TaskPanel taskPanel, boolean isEditable) {
		// Defaults to type 1, whose layout has 14 columns.
		this(taskPanel, isEditable, 1);
	}

	/**
	 * Rebuilds only on an actual change, so setting the current type again keeps the model and the
	 * column setup.
	 */
	public void setDocType(int docType) {
		if (this.docType != docType) {
			this.docType = docType;
			updatePollTable();
		}
	}

	@Override
	protected PollTableModel getPollModel() {
		// Created lazily when no model exists yet. After updatePollTable this returns the same
		// instance the table displays.
		if (pollModel == null) {
			pollModel = new Poll255NTableModel();
		}
		return pollModel;
	}

	/**
	 * Builds the table only once. The header override supplies the GroupableTableHeader that
	 * formHeaders casts to. The renderer asks the model for each cell's colour, and selection
	 * changes let a PaymentTaskPanel parent refresh its data fields.
	 */
	public JTable getPollTable() { 
		if (pollTable == null) {	    
			pollTable  = new JSortedTable(getPollModel()) {

				private static final long serialVersionUID = 1L;

				protected JTableHeader createDefaultTableHeader() {
					GroupableTableHeader gTableHeader = new GroupableTableHeader(columnModel);
					gTableHeader.setBorder(new EmptyBorder(0, 0, 0, 0));
					return gTableHeader;
				} 

				public Component prepareRenderer(TableCellRenderer renderer,
						int row, int column) {
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();
					// A cell counts as selected when it is the lead cell (selected row and
					// selected column) or when the selection model includes it. getBColor then
					// uses the edited or selection colour instead of the plain one.
					boolean isSelected = (row == selRow && column == selCol) || isCellSelected(row, column);
					result.setBackground(((Poll255NTableModel)getModel()).getBColor(row, column, isSelected, getSelectedEditedColor(), getSelectionBackground()));
					return result;
				}

			};		  

			// Tooltips and widths here come from the model current at creation, and
			// updatePollTable sets both again after it swaps models.
			pollTable.setColumnToolTips(((Poll255NTableModel)getPollModel()).getColumnHits());		   
			pollTable.setColumnWidths(((Poll255NTableModel)getPollModel()).getColumnWidths());		    		    		   
			pollTable.addAction(getAddAction());
			pollTable.addAction(getDelAction());
			pollTable.addAction(getSelectAction());
			// The refresh happens only when the parent form is a PaymentTaskPanel; other parents
			// get no callback.
			pollTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if (getParentForm() instanceof PaymentTaskPanel) {
						((PaymentTaskPanel)getParentForm()).updateDataFields();
					}	 
				}
			});

		}
		return pollTable;
	}

	/**
	 * Order matters here. With JTable's default automatic column creation, setModel rebuilds the
	 * columns for the new column count. Tooltips and widths are then applied per new visible
	 * column. formHeaders runs last because its groups hold the new TableColumn objects.
	 */
	public void updatePollTable() {
		pollModel = new Poll255NTableModel();
		getPollTable().setModel(pollModel);
		((JSortedTable)getPollTable()).setColumnToolTips(((Poll255NTableModel)getPollModel()).getColumnHits());
		((JSortedTable)getPollTable()).setColumnWidths(((Poll255NTableModel)getPollModel()).getColumnWidths());
		((Poll255NTableModel)getPollModel()).formHeaders(pollTable);
	}

	/**
	 * Every public method takes a display column and translates it with getDataIndex before using
	 * any array or the inherited model. The inherited getValueAt and setValueAt therefore always
	 * receive data column constants.
	 */
	protected class Poll255NTableModel extends Poll255TableModel {

		private static final long serialVersionUID = 1L;

		/**
		 * Row numbers of the per-type arrays, matching the values the outer docType may take.
		 */
		public static final int DOC_NO = 0;
		public static final int DOC_KER = 1;
		public static final int DOC_DECL = 2;
		public static final int DOC_PEK = 3;
		public static final int DOC_PERM = 4;

		/**
		 * Data column constants 0 to 16. They index COLUMN_POLLS_WIDTHS and COLUMN_POLLS_S_NAMES,
		 * and are the column numbers handed to the inherited model.
		 */
		public static final int COLUMN_POLL_SRCNUM = 0;      
		public static final int COLUMN_POLL_KEC = 1;         
		public static final int COLUMN_POLL_KOP = 2;          
		public static final int COLUMN_POLL_CODE = 3;         
		public static final int COLUMN_POLL_NORM_NUM = 4;       
		public static final int COLUMN_POLL_PDV = 5;      
		public static final int COLUMN_POLL_VSV = 6; 
		public static final int COLUMN_POLL_DVSV = 7;
		public static final int COLUMN_POLL_FACT = 8;
		public static final int COLUMN_POLL_LGOT = 9;         
		public static final int COLUMN_POLL_NORMPDV = 10;
		public static final int COLUMN_POLL_NORMVSV = 11;
		public static final int COLUMN_POLL_NORMOVER = 12;
		public static final int COLUMN_POLL_KF = 13;
		public static final int COLUMN_POLL_KND = 14;         
		public static final int COLUMN_POLL_KVR = 15;         
		public static final int COLUMN_POLL_KPR = 16;

		// Visible columns per document type, given as data indexes in display order
	    public final int[][] DATA_INDEXES = new int[][] {
	            new int[]{COLUMN_POLL_SRCNUM, 
	                      COLUMN_POLL_CODE, 
	                      COLUMN_POLL_NORM_NUM, 
	                      COLUMN_POLL_KOP,
	                      COLUMN_POLL_FACT, 
	                      COLUMN_POLL_NORMPDV,
	                      COLUMN_POLL_KEC, 
	                      COLUMN_POLL_KF},
	            new int[]{COLUMN_POLL_SRCNUM, 
	                      COLUMN_POLL_CODE, 
	                      COLUMN_POLL_NORM_NUM, 
	                      COLUMN_POLL_KOP, 
	                      COLUMN_POLL_PDV, 
	                      COLUMN_POLL_VSV, 
	                      COLUMN_POLL_DVSV,
	                      COLUMN_POLL_FACT, 
	                      COLUMN_POLL_NORMPDV,
	                      COLUMN_POLL_KEC, 
	                      COLUMN_POLL_KND, 
	                      COLUMN_POLL_KVR, 
	                      COLUMN_POLL_KPR, 
	                      COLUMN_POLL_KF},
	            new int[]{COLUMN_POLL_SRCNUM, 
	                      COLUMN_POLL_CODE, 
	                      COLUMN_POLL_NORM_NUM, 
	                      COLUMN_POLL_KOP, 
	                      COLUMN_POLL_PDV, 
	                      COLUMN_POLL_VSV, 
	                      COLUMN_POLL_DVSV,
	                      COLUMN_POLL_FACT, 
	                      COLUMN_POLL_NORMPDV,
	                      COLUMN_POLL_KEC, 
	                      COLUMN_POLL_KND, 
	                      COLUMN_POLL_KVR, 
	                      COLUMN_POLL_KPR, 
	                      COLUMN_POLL_KF},
	            new int[]{COLUMN_POLL_SRCNUM, 
	                      COLUMN_POLL_CODE, 
	                      COLUMN_POLL_NORM_NUM, 
	                      COLUMN_POLL_KOP, 
	                      COLUMN_POLL_PDV, 
	                      COLUMN_POLL_VSV, 
	                      COLUMN_POLL_DVSV,
	                      COLUMN_POLL_FACT, 
	                      COLUMN_POLL_NORMPDV,
	                      COLUMN_POLL_KEC, 
	                      COLUMN_POLL_KND, 
	                      COLUMN_POLL_KPR, 
	                      COLUMN_POLL_KF},
	            new int[]{COLUMN_POLL_SRCNUM, 
	                      COLUMN_POLL_CODE, 
	                      COLUMN_POLL_NORM_NUM, 
	                      COLUMN_POLL_KOP, 
	                      COLUMN_POLL_PDV, 
	                      COLUMN_POLL_VSV, 
	                      COLUMN_POLL_DVSV,
	                      COLUMN_POLL_FACT,
	                      COLUMN_POLL_LGOT,
	                      COLUMN_POLL_NORMPDV,
	                      COLUMN_POLL_NORMVSV,
	                      COLUMN_POLL_NORMOVER,
	                      COLUMN_POLL_KEC, 
	                      COLUMN_POLL_KF}
	    };

	    /**
	     * One width per data column constant, picked in display order by getColumnWidths. For type
	     * 0, data indexes 0, 3, 4, 2, 8, 10, 1, 13 give widths 60, 50, 50, 40, -1, -1, 40, 25.
	     */
	    public final int[] COLUMN_POLLS_WIDTHS =
	        new int[]{60, 40, 40, 50, 50, -1, -1, -1, -1, 25, -1, 25, -1, 25, 40, 25, 25};	    
	    
		/**
		 * One pair per data column constant: a short caption, then a long description. They serve
		 * as the fallback whenever the per-type caption or tooltip is missing or empty. The
		 * entries may contain HTML tags because every caption and tooltip is later wrapped in
		 * html.
		 */
		private final String[][] COLUMN_POLLS_S_NAMES = new String[][] {        
				new String[]{"№ ист.", "Номер источника выброса"},
				new String[]{"К<sub>от</sub>", "Коэффициент экологической ситуации"},         
				new String[]{"К<sub>оп</sub>", "Класс опасности"},
				new String[]{"Код ЗВ", "Код загрязняющего вещества"},
				new String[]{"Номер", "Номер из справочника нормативов"},
				new String[]{"ПДВ", "Предельно допустимый выброс т"},
				new String[]{"ВСВ", "Временно согласованный выброс загрязняющего вещества, т"},
			    new String[]{"В пределах лимита", "Разность между временно согласованным и предельно допустимым выбросом загрязняющего вещества, т"},
			    new String[]{"Факт. выброс", "Фактический выброс загрязняющего вещества, т"},
			    new String[]{"Льготный выброс", "Выброс на который предоставляются льготы, т"},
				new String[]{"Норматив за НДВ", "Норматив платы за выбросы в пределах норматива допустимого выброса, руб/т"}, 	
				new String[]{"Норматив за ВРВ", "Норматив платы за выбросы в пределах временно разрешенного выброса, руб/т"},
				new String[]{"Сверхлимит", "Норматив платы за выбросы сверх лимита, руб/т"},
				new String[]{"индекс.", "Коэффициент индексации"},
				new String[]{"K<sub>нд</sub>", "Коэффициент к ставкам платы за выброс в пределах нормативов допустимых выбросов"},
				new String[]{"K<sub>вр</sub>", "Коэффициент к ставкам платы за выброс в пределах временно разрешенных выбросов"},
				new String[]{"K<sub>пр</sub>","Коэффициент к ставкам платы за выброс превышающий допустимый и(или) временно разрешенный"}			
		};

		/**
		 * Per-type captions indexed by data column. Rows hold 11 entries for types 0 to 3 and 13
		 * for type 4, so higher data indexes and empty entries fall back to the short names.
		 */
		private final String[][] COLUMN_POLLS_NAMES = new String[][] {        
				new String[]{"", "",                 
						"",  
						"", 
						"",
						"",
						"",
						"",
						"",
						"",
				"Норматив платы H<sub>плi</sub>"},
				new String[]{"",   "", 
						"",   
						"",   
						"",
						"НДВ", 
						"ВРВ",
						"",
						"M<sub>ндi</sub>",
						"",
				"Норматив платы H<sub>плi</sub>"},
				new String[]{"",   "",                 
						"",   
						"",         
						"",
						"ПДВ",
						"ВСВ",
						"",
						"M<sub>ндi</sub>",
						"",
				"Норматив платы H<sub>плi</sub>"},
				new String[]{"",   "",
						"",   
						"",            
						"",
						"ТН",
						"ВСВ",
						"",
						"M<sub>ндi</sub>",
						"",
				"Норматив платы H<sub>плi</sub>"},
				new String[]{"",    "",             
						"",          
						"",      
						"",
						"ПДВ",
						"ВСВ",
						"",
						"",
						"",
						"Норматив за ПДВ",
						"Норматив за ВСВ",
				"Сверхлимит"},
				
		};

		/**
		 * Per-type tooltips indexed by data column. Rows for types 0 and 1 hold 17 entries and
		 * rows for types 2 to 4 hold 14, so data columns 14 to 16 fall back to long descriptions
		 * for those types.
		 */
		private final String[][] COLUMN_POLLS_HITS = new String[][] {      		
				new String[]{"", "", "",
				"", 
				"", 
				"", 
				"", 
				"",
				"Фактический выброс загрязняющего вещества, т",
				"",
				"Норматив платы за выбросы в пределах предельно допустимого выброса, руб/т",
			    "Норматив платы за выбросы в пределах временно согласованного выброса, руб/т",
			    "Норматив платы за выбросы сверх лимита, руб/т", 
				"", 
				"", 
				"", 
				""},
				new String[]{"", "", "",
						"", 
						"",
						"Норматив допустимого выброса т", 
					    "Временно разрешенный выброс загрязняющего вещества, т",
					    "Разность между временно согласованным и предельно допустимым выбросом загрязняющего вещества, т",
					    "Платежная база за выбросы",
						"", 
						"", 
						"", 
						"", 
						"", 
						"", 
						"", 
						""},
				new String[]{"", "", "",
						"",                  
						"",   
						"Предельно допустимый выброс загрязняющего вещества, т", 
						"Временно разрешенный выброс загрязняющего вещества, т",
					    "Разность между временно согласованным и предельно допустимым выбросом загрязняющего вещества, т",
						"", 
						"", 
						"", 
						"", 
						"", 
						"" },
				new String[]{"", "", "", 
						"", 
						"",
						"Предельно допустимый выброс загрязняющего вещества, т", 
						"Временно разрешенный выброс загрязняющего вещества, т",
					    "Разность между временно согласованным и предельно допустимым выбросом загрязняющего вещества, т",
						"", 
						"", 
						"", 
						"", 
						"", 
						""},
				new String[]{"", "", "", 
						"",
						"", 
						"<html>Предельно допустимый выброс загрязняющего вещества,<br> норматив допустимого выброса,<br> технологичекий норматив, т</html>", 
						"Временно разрешенный выброс загрязняющего вещества, т",
					    "Разность между временно согласованным и предельно допустимым выбросом загрязняющего вещества, т",
						"", 
						"", 
						"",
						"", 
						"",
						""}
		};

		protected Poll255NTableModel() {
			super();
		}

		/**
		 * Reverse of getDataIndex: it scans the current layout and returns -1 when the data column
		 * is hidden for this type. For example, type 0 gives -1 for COLUMN_POLL_PDV, and type 1
		 * gives 13 for COLUMN_POLL_KF.
		 */
		public int columnIndex(int dataIndex) {
	        for(int i = 0 ; i < DATA_INDEXES[docType].length; i++) {
	            if(DATA_INDEXES[docType][i] == dataIndex) {
	                return i;
	            }
	        }
	        return -1;
	    }
		
	    /**
	     * The table header must be the GroupableTableHeader created in getPollTable, or the cast
	     * fails. Old groups are cleared first so repeated calls do not stack them. Each group
	     * takes only columns visible for the current type.
	     */
	    public void formHeaders(JTable table) {		  
	        TableColumnModel cm = table.getColumnModel();
	        cm.setColumnMargin(0);
	        GroupableTableHeader header = (GroupableTableHeader)table.getTableHeader(); 
	        header.clearColumnGroup();
	        ColumnGroup g_emission = new ColumnGroup("Установленный объем");
	        int i = columnIndex(COLUMN_POLL_PDV);
	        if(i != -1) {
	            g_emission.add(cm.getColumn(i));
	        }
	        i = columnIndex(COLUMN_POLL_VSV);
	        if(i != -1) {
	            g_emission.add(cm.getColumn(i));
	        }
	        i = columnIndex(COLUMN_POLL_DVSV);
	        if(i != -1) {
	            g_emission.add(cm.getColumn(i));
	        }
	        // Members join in the order KEC, KF, KND, KVR, KPR, whatever their display order. For
	        // type 3, which lacks KVR, four columns join.
	        ColumnGroup g_koeff = new ColumnGroup("Коэффициенты");
	        i = columnIndex(COLUMN_POLL_KEC);
	        if(i != -1) {
	            g_koeff.add(cm.getColumn(i));
	        }
	        i = columnIndex(COLUMN_POLL_KF);
	        if(i != -1) {
	            g_koeff.add(cm.getColumn(i));
	        } 
	        i = columnIndex(COLUMN_POLL_KND);
	        if(i != -1) {
	            g_koeff.add(cm.getColumn(i));
	        }
	        i = columnIndex(COLUMN_POLL_KVR);
	        if(i != -1) {
	            g_koeff.add(cm.getColumn(i));
	        }
	        i = columnIndex(COLUMN_POLL_KPR);
	        if(i != -1) {
	            g_koeff.add(cm.getColumn(i));
	        }
	        header.addColumnGroup(g_emission); 
	        header.addColumnGroup(g_koeff);
	    }
	    
		/**
		 * Column count follows the current type: 8, 14, 14, 13 and 14 for types 0 to 4.
		 */
		public int getColumnCount() {
			return DATA_INDEXES[docType].length;
		}

		/**
		 * The per-type caption wins unless it is out of range or empty. Example: type 1, column 4
		 * maps to COLUMN_POLL_PDV (5), and 5 < 11 picks that row's entry. Column 10 maps to
		 * COLUMN_POLL_KND (14), and 14 ≥ 11 falls back to the short name.
		 */
		public String getColumnName(int column) {
			int dataIndex = getDataIndex(column);			
			String columnName = "";
			if (dataIndex < COLUMN_POLLS_NAMES[docType].length) {
				columnName = COLUMN_POLLS_NAMES[docType][getDataIndex(column)];
			} 
			if ("".equals(columnName)) {
				columnName = COLUMN_POLLS_S_NAMES[getDataIndex(column)][0];
			}
			return new StringBuilder("<html>").append(columnName).append("</html>").toString();
		}

		/**
		 * The -1 branch covers only data indexes beyond the 17 widths. The current layouts never
		 * produce one.
		 */
		public int [] getColumnWidths() {
			int[] w = new int[DATA_INDEXES[docType].length];
			for (int i = 0; i < DATA_INDEXES[docType].length; i++) {
				int dataIndex = getDataIndex(i);
				if (dataIndex < COLUMN_POLLS_WIDTHS.length) {
				    w[i] = COLUMN_POLLS_WIDTHS[getDataIndex(i)];
				} else {
				    w[i] = -1;
				}     
			}
			return w;
		}

		/**
		 * Tooltips use the per-type hint, then the long description, then html wrapping. Example:
		 * type 2, column 10 maps to COLUMN_POLL_KND (14). The type 2 row has 14 entries, so 14 is
		 * out of range and the long description is used.
		 */
		public String [] getColumnHits() {
			String[] hits = new String[getColumnCount()];
			for (int i = 0; i < getColumnCount(); i++) {
				int dataIndex = getDataIndex(i);
				if (dataIndex < COLUMN_POLLS_HITS[docType].length) {
					hits[i] = COLUMN_POLLS_HITS[docType][dataIndex];
				} else {
					hits[i] = "";
				}
				if ("".equals(hits[i])) {
					hits[i] = COLUMN_POLLS_S_NAMES[dataIndex][1];
				}
				hits[i] = new StringBuilder("<html>").append(hits[i]).append("</html>").toString();
			}
			return hits;
		}

		/**
		 * Display columns past the layout map to data index 0, so they are treated like the source
		 * number column (Integer class, plain colouring).
		 */
		public int getDataIndex(int columnIndex) {
			if (columnIndex < DATA_INDEXES[docType].length) {
				return DATA_INDEXES[docType][columnIndex];
			}		
			return 0;
		}

		/**
		 * Source number, emission limits, actual and privileged emission use the panel background
		 * unless selected. The three rate columns use moneyColor, and all others use grayColor.
		 * Selected cells take the selection background for the first set and editedColor for the
		 * rest.
		 */
		public Color getBColor(int row, int column, boolean isSelected, Color editedColor, Color selectBackground) {
			int dataIndex = getDataIndex(column);
			switch (dataIndex) {
				case COLUMN_POLL_SRCNUM: 					
				case COLUMN_POLL_PDV:
				case COLUMN_POLL_VSV:
				case COLUMN_POLL_FACT:
				case COLUMN_POLL_LGOT:
				    return isSelected ? selectBackground : PaymentDeclTab255NView.this.getBackground();
				case COLUMN_POLL_NORMPDV:					
				case COLUMN_POLL_NORMVSV:
				case COLUMN_POLL_NORMOVER:
				    return isSelected ? editedColor : PaymentDeclTab255NView.this.moneyColor;
				 default:
					return isSelected ? editedColor : PaymentDeclTab255NView.this.grayColor;							
			}		    	
		}

		/**
		 * A payment without a permission locks the PDV, VSV and DVSV columns even in editable
		 * mode. Example: editable view, payment without permission: PDV gives false and FACT gives
		 * true. With no payment at all, only isEditable and the five listed columns decide.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {			
			int dataIndex = getDataIndex(columnIndex);
			if (getPayment() != null && getPayment().getPermission() == null) {
				if (dataIndex == COLUMN_POLL_PDV 
						|| dataIndex == COLUMN_POLL_DVSV
						|| dataIndex == COLUMN_POLL_VSV) {
					return false;
				}
			} 
			if (isEditable()) {
				if (dataIndex == COLUMN_POLL_SRCNUM 
						|| dataIndex == COLUMN_POLL_KEC 
						|| dataIndex == COLUMN_POLL_PDV 
						|| dataIndex == COLUMN_POLL_VSV
						|| dataIndex == COLUMN_POLL_FACT) {
					return true;
				}
			}
			return false;
		}

		/**
		 * KND always reads 1. KVR and KPR come from the row's norm pollutant, defaulting to 25 and
		 * 100 when it has none. Other columns delegate by data index, and a null row entry yields
		 * null.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			int dataIndex = getDataIndex(columnIndex);
			PaymentPollutant poll = getList().get(rowIndex);
			if (poll != null) {
				switch (dataIndex) {
				case COLUMN_POLL_KND:
				    return 1;
				case COLUMN_POLL_KVR:
					return poll.getNormPollutant() != null ? poll.getNormPollutant().getKVsv() : 25;
				case COLUMN_POLL_KPR:
					return poll.getNormPollutant() != null ? poll.getNormPollutant().getKOver() : 100;
				default:
				    return super.getValueAt(rowIndex, dataIndex);
				}
			}
			return null;
		}

		/**
		 * Edits reach the inherited model under the data index, so a given field is written the
		 * same way whatever the document type.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			int dataIndex = getDataIndex(columnIndex);
			super.setValueAt(aValue, rowIndex, dataIndex);
		}

		/**
		 * The literal cases are COLUMN_POLL_SRCNUM, COLUMN_POLL_KOP, COLUMN_POLL_CODE and
		 * COLUMN_POLL_NORM_NUM; every other column reports Double.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			int dataIndex = getDataIndex(columnIndex);
			switch (dataIndex) {
			case 0:
			case 2:
			case 3:
			case 4:
				return Integer.class;				
			}
			return Double.class;
		}

	}
	

}
