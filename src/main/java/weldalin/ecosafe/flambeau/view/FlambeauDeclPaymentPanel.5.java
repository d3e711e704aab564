package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.ColorConst;
import weldalin.common.EcoResources;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorException;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.view.PaymentBaseAction;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Панель для отображения-редактирования расчета декларации платежей.
 */
public class FlambeauDeclPaymentPanel extends FlambeauPaymentPanel 
implements  TaskPanelListener, NatureUserListener{
    private final Color grayColor = new Color( 236, 233, 216); 
	private JPanel R11Panel;
	private JPanel R22Panel;
	private JPanel poll5Panel;
	private JPanel pollS5Panel;
	private JScrollPane poll5Scroll;
	private JSortedTable poll5Table;
	private JScrollPane pollS5Scroll;
	protected PayTableModel poll5TableModel;
    private JSortedTable paymentTable;
    private JSplitPane splitPane;
    private JPanel paymentPanel;
    private JToolBar paymentTools; 
    private PaymentBaseAction addPaymentAction;
    private JButton showPermissionButton;
    protected List<Payment> paymentList; 
    private PaymentBaseAction delPermissionPaymentAction;
	private JPanel poll5InfoPanel;
	private JTextField poll5SourceField;
	private JPanel pollS5InfoPanel;
	private JTextField pollS5SourceField;
	private JPopupMenu procPopup;
	private JTextField pollS5PollNameField;
	private JTextField poll5PollNameField;
    
    public static int rowh;
    public static int colh;
    
	/**
	 * Возвращает панель расчета платежей
	 */
	public JPanel getTab1(){
		if (R11Panel == null){
			R11Panel = new JPanel (new BorderLayout());  	
			R11Panel.add(getSpleetPanel(), BorderLayout.CENTER);
			R11Panel.add(getPermitSumPanel(), BorderLayout.SOUTH);
		}
		return R11Panel;
	}
	
    /**
     * Builds the vertical split lazily: the payments table sits on top and the pollutant table
     * below. The divider starts 150 pixels down and is 4 pixels thick.
     */
    private Component getSpleetPanel() {
        if (splitPane == null){
            splitPane = new JSplitPane();
            splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            splitPane.setTopComponent(getPaymentPanel());
            splitPane.setBottomComponent(getPoll5Panel());
            splitPane.setDividerSize(4);
            splitPane.setDividerLocation(150);
        }
        return splitPane;
    }

    private JPanel getPaymentPanel() {
        if (paymentPanel == null){
            paymentPanel = new JPanel(new BorderLayout());
            paymentPanel.add(new JScrollPane(getPaymentTable()), BorderLayout.CENTER);
            paymentPanel.add(getPaymentTools(), BorderLayout.EAST);
            paymentPanel.setPreferredSize(new Dimension(100,120));
        }
        return paymentPanel;
    }
    
    protected PaymentTableModel getPaymentTableModel(){
        PaymentTableModel result = new PaymentTableModel();  
        return result;
    }

    protected JTable getPaymentTable() {
        if (paymentTable == null){
            PaymentTableModel paymentTableModel = getPaymentTableModel();
            paymentTable = new JSortedTable( paymentTableModel){
				private static final long serialVersionUID = 1L;

				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					// Column 5 holds the rate and is the only column painted with the normal table
					// colours. Every other column is painted gray, or in the edited-selection
					// colour when the cell is selected.
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = this.getSelectedRow();
					int selCol = this.getSelectedColumn();
			       	// A cell counts as selected when it is the lead cell or when the selection
			       	// model reports it. Column selection is allowed, so a single row can contain
			       	// both selected and unselected cells.
			       	boolean isSelected = (row == selRow && column == selCol)
			    		|| isCellSelected(row, column);
			       	if(column != 5) {  
			       		result.setBackground( isSelected? this.getSelectedEditedColor () : FlambeauDeclPaymentPanel.this.grayColor );
			       	}else {
			       		result.setBackground( isSelected? this.getSelectionBackground () : this.getBackground());
			       	}
					return result;
				}
            };
            paymentTable.setColumnSelectionAllowed(true); 
            paymentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                public void valueChanged( ListSelectionEvent e){
                    try {
                        // A DaoException from switching the current payment is shown to the user.
                        // It does not escape the selection event.
                        paymentTableChange();
                    } catch (DaoException e1) {
                        showError( e1);
                    }
                }
            });
            procPopup = new JPopupMenu();
            JMenuItem item = new JMenuItem("Базовое значение");
            item.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					// The menu item does nothing while no payment is current. If the lookup
					// throws, the rate stays 0.0 and the code below falls back to 5.0.
					if (getCurrentPayment() != null){
						double proc = 0.0d;
						try {
							proc = getController().getPaymentController().getBaseProc(params.getNuCode(), params.getYear());
						} catch (ServiceLocatorException e) {
							e.printStackTrace();
						}
						// Both a stored base rate of exactly zero and a failed lookup end up
						// applying 5.0.
						if(proc == 0.0d) {
							getPermissionPayment().setProc(5.0d);
						}else {
							getPermissionPayment().setProc(proc);
						}
					}
				}
            });
            procPopup.add(item);
            item = new JMenuItem("Сохранить как базовое значение");
            item.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					// Saves the rate of the current permission payment as the base value for this
					// user code and year. A ServiceLocatorException is only printed, so the user
					// sees no error.
					if (getCurrentPayment() != null){
						try {
							getController().getPaymentController().saveBaseProc(params.getNuCode(), params.getYear(), getPermissionPayment().getProc());
						} catch (ServiceLocatorException e) {
							e.printStackTrace();
						}
					}
				}
            });
            procPopup.add(item);
            // Tooltips are set only for the first two columns. The static rowh and colh remember
            // the last hovered cell so the tooltip is rebuilt only when the mouse moves to a
            // different cell. Because the fields are static, every instance of this panel shares
            // them.
            paymentTable.addMouseMotionListener(new MouseAdapter(){
            	public void mouseMoved(MouseEvent e){
            		int row = paymentTable.rowAtPoint(e.getPoint());
            		int col = paymentTable.columnAtPoint(e.getPoint());
            		if(col < 2) {
	            		if(rowh != row || colh != col) {
	            			rowh = row; colh = col;
	            			// rowAtPoint returns -1 below the last row. That -1 reaches the model,
	            			// the renderer lookup and getToolTipPayment without any check.
	            			paymentTable.getModel().getValueAt(row, col);
	            			TableCellRenderer cellRenderer = paymentTable.getCellRenderer(row, col);
	            			boolean isSelected = row == paymentTable.getSelectedRow() &&
	            			 				  col == paymentTable.getSelectedColumn(); 
	            			// The tooltip is set on the renderer component that the table returns
	            			// for this cell. It only shows while the table displays that same
	            			// component.
	            			Component rendererComponent = cellRenderer.getTableCellRendererComponent(paymentTable, null, isSelected, true, row, col);
	            			JComponent jcomp = (JComponent)rendererComponent;
	            			jcomp.setToolTipText( getToolTipPayment(row));
	            		}
            		}
	            }
	            public void mouseExited(MouseEvent e){
	            	// Resets the hover cell when the mouse leaves, so re-entering the same cell
	            	// builds the tooltip again.
	            	rowh = -1; colh = -1;
	            }
            });
            paymentTable.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
				}
				public void mouseReleased(MouseEvent e) {
					// The popup trigger is checked only on mouse release, and only over the rate
					// column (5). If the clicked row is not selected, it is selected first so the
					// menu acts on the payment under the pointer.
					if(e.isPopupTrigger()) {
						JTable source = (JTable) e.getSource();
	                    int column = source.columnAtPoint(e.getPoint());	               
	                    if (column == 5){ // правка ставки
	                        int row = source.rowAtPoint(e.getPoint());
	                        if (!source.isRowSelected(row))
	                            source.changeSelection(row, column, false, false);
	                        procPopup.show(e.getComponent(), e.getX(), e.getY());	                                                  
	                    }
					}
				}
            });
            

        }
        return paymentTable;
    }
    
    /**
     * Builds the HTML tooltip: the author of the calculation, its time and its region. The last
     * modifier and the change time are preferred over the creator and the creation time. A missing
     * value is shown as an empty line. A failed region lookup is printed and also leaves an empty
     * line.
     */
    private String getToolTipPayment(int row) {
    	// The row index is used directly against the model list. The index comes from rowAtPoint
    	// and is not converted, so it refers to a model row only while the view order and the
    	// model order match.
    	Payment pay = ((PaymentTableModel)paymentTable.getModel()).getList().get(row);
    	String regName = "";
        try {
			Region reg = getTaskView().getTaskShell().getRegionController().getRegion(pay.getRegion());
			if(reg != null) regName = reg.getFullName();
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
        Long datec; 
        if(pay.getTimeChange() != null) {
        	datec = pay.getTimeChange();
        }else {
        	datec = pay.getTimeCreation();
        }
        String dstr = "";
        if (datec != null){
            Date dc = new Date(datec.longValue());
            dstr = dc.toLocaleString();
        }
        String user;
        if(pay.getLastModifier() != null) {
        	user = pay.getLastModifier();
        }else {
        	user = pay.getCreator();
        }
        if(user == null) user = "";
        
    	return "<html>Расчет выполнен: <br>"
    		+ user + "<br>"
    		+ dstr + "<br>"
    		+ regName + "</html>";
    }

    /** Изменена строка таблицы расчета платежей
     */
    protected void paymentTableChange() throws DaoException {
        // Selection events can arrive before the table exists, so those are ignored. A row outside
        // paymentList, including -1 when nothing is selected, is passed on as a null selection.
        if (paymentTable == null) return;
        int row = paymentTable.getSelectedRow();
        Payment selectedPayment = null;
        if (row >= 0 && row  < paymentList.size())
            selectedPayment = paymentList.get(row);
        // setPermissionPayment returns false when the switch is refused. In that case the
        // selection is moved back to the row of the payment that is still current, so the table
        // and the current payment stay in step. If that payment is no longer in the list, the
        // selection is left as it is.
        if (!setPermissionPayment(selectedPayment)) {
            // изменение текущего расчета прервано
            row = paymentList.indexOf(getCurrentPayment());
            if (row >= 0)
                paymentTable.changeSelection(row, 0, false, false);
        }
    }
    
    /** панель кнопок для платежей
     */
    private JToolBar getPaymentTools() {
        // The order of the three buttons here is the order they appear, top to bottom, in the
        // vertical toolbar.
        if (paymentTools == null){
            paymentTools = new JToolBar ();
            paymentTools.setOrientation(JToolBar.VERTICAL);
            paymentTools.add(getShowPermissionButton());
            paymentTools.add(getAddPaymentAction());
            paymentTools.add(getDelPaymentAction());
        }
        return paymentTools;
    }

    /** Кнопка - открыть разрешение
     */
    private JButton getShowPermissionButton() {
        if (showPermissionButton == null){
            showPermissionButton = new JButton(EcoResources.getInstance().getIcon("down_nav.gif"));
            showPermissionButton.setActionCommand("open_permission");
            // This panel handles the "open_permission" command itself in its ActionListener.
            showPermissionButton.addActionListener( this);
        }
        return showPermissionButton;
    }

    private Action getAddPaymentAction() {
        if (addPaymentAction == null)
            addPaymentAction = new PaymentBaseAction( "add_payment", this);
        return addPaymentAction;
    }

    @Override
    protected Action getDelPaymentAction() {
        if (delPermissionPaymentAction == null)
            delPermissionPaymentAction = new PaymentBaseAction( "del_payment", this);
        return delPermissionPaymentAction;
    }
    
	private JPanel getPoll5Panel() {
		if(poll5Panel == null) {
			poll5Panel = new JPanel(new BorderLayout());
			poll5Panel.add(getPoll5Scroll(), BorderLayout.CENTER);
			poll5Panel.add(getPoll5InfoPanel(), BorderLayout.SOUTH);
		}
		return poll5Panel;
	}

	private JPanel getPoll5InfoPanel() {
		if(poll5InfoPanel == null) {
	        GridBagLayout layout = new GridBagLayout();
	        poll5InfoPanel = new JPanel (layout);
	        // The first column is 150 pixels wide for the labels. The fields in the second column
	        // take the extra width through weightx.
	        layout.columnWidths = new int[] { 150, 0};
	        poll5InfoPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
	        
	        GridBagConstraints c = new GridBagConstraints();
	        c.gridx = 0; c.fill = GridBagConstraints.BOTH; c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(4,4,4,4);
	
	        poll5InfoPanel.add(new JLabel("Наименование ЗВ"), c);
	        c.weightx = .1; c.gridx = 1;
	        poll5InfoPanel.add(getPoll5PollNameField(), c);
	        
	        c.gridy = 1; c.gridx = 0;
	        // weightx is reset so the label column does not grow. The constraints object is
	        // reused, so any setting not reset here carries over from the row above.
	        c.weightx = 0;
	        poll5InfoPanel.add(new JLabel("Источник выброса "), c);
	        c.weightx = .1; c.gridx = 1;
	        poll5InfoPanel.add(getPoll5SourceField(), c);
		}
		return poll5InfoPanel;
	}
	
	protected JTextField getPoll5PollNameField() {
		if(poll5PollNameField == null) {
			poll5PollNameField = new JTextField();
			poll5PollNameField.setEditable(false);
		}
		return poll5PollNameField;
	}

	protected JTextField getPoll5SourceField() {
		if(poll5SourceField == null) {
			poll5SourceField = new JTextField();
			poll5SourceField.setEditable(false);
		}
		return poll5SourceField;
	}

	private JPanel getPollS5Panel() {
		if(pollS5Panel == null) {
			pollS5Panel = new JPanel(new BorderLayout());
			pollS5Panel.add(getPollS5Scroll(), BorderLayout.CENTER);
			pollS5Panel.add(getPollS5InfoPanel(), BorderLayout.SOUTH);
		}
		return pollS5Panel;
	}
	
	/**
	 * Same layout as getPoll5InfoPanel, but for the tab 2 fields.
	 */
	private JPanel getPollS5InfoPanel() {
		if(pollS5InfoPanel == null) {
	        GridBagLayout layout = new GridBagLayout();
	        pollS5InfoPanel = new JPanel (layout);
	        layout.columnWidths = new int[] { 150, 0};
	        pollS5InfoPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
	        
	        GridBagConstraints c = new GridBagConstraints();
	        c.gridx = 0; c.fill = GridBagConstraints.BOTH; c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(4,4,4,4);
	
	        pollS5InfoPanel.add(new JLabel("Наименование ЗВ"), c);
	        c.weightx = .1; c.gridx = 1;
	        pollS5InfoPanel.add(getPollS5PollNameField(), c);
	        
	        c.gridy = 1; c.gridx = 0;
	        c.weightx = 0;
	        pollS5InfoPanel.add(new JLabel("Источник выброса "), c);
	        c.weightx = .1; c.gridx = 1;
	        pollS5InfoPanel.add(getPollS5SourceField(), c);
		}
		return pollS5InfoPanel;
	}

	private JTextField getPollS5PollNameField() {
		if(pollS5PollNameField == null) {
			pollS5PollNameField = new JTextField();
			pollS5PollNameField.setEditable(false);
		}
		return pollS5PollNameField;
	}

	private JTextField getPollS5SourceField() {
		if(pollS5SourceField == null) {
			pollS5SourceField = new JTextField();
			pollS5SourceField.setEditable(false);
		}
		return pollS5SourceField;
	}
	
	protected JComponent getPoll5Scroll() {
		if(poll5Scroll == null) {
			poll5Scroll = new JScrollPane(getPoll5Table());
		}
		return poll5Scroll;
	}

	protected JTable getPoll5Table() {
		if(poll5Table == null) {
			poll5Table = new JSortedTable(getPoll5TableModel()){ 
				private static final long serialVersionUID = 1L;

				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
	                Component result = super.prepareRenderer(renderer, row, column);
					int selRow = this.getSelectedRow();
					int selCol = this.getSelectedColumn();
			       	boolean isSelected = (row == selRow && column == selCol)
			    		|| isCellSelected(row, column);
					// клетки, которые не редактировать выделяем серым цветом
			       	if(selRow == -1) {
			       		return result;
			       	}
			       	// The PDV value comes from the selected row, not from the row being painted.
			       	// The colour of every cell in columns 7 and above therefore follows the
			       	// current selection.
			       	PaymentPollutant data = ((PayTableModel)getPoll5TableModel()).getList().get(selRow);

					// Read-only cells in columns 0 to 10 are painted gray. Editable cells from
					// column 7 on get the money colour when the selected pollutant's PDV is
					// nonzero. All other editable cells use the normal colours.
					if (column < 11 && !isCellEditable (row, column)){
			       		result.setBackground( isSelected? this.getSelectedEditedColor () : ColorConst.grayColor );
			       	} else {
			       		if(column >= 7) {
			       			result.setBackground( isSelected? 
			       					this.getSelectedEditedColor () : 
			       					((data.getNormPollutant().getPdv() != 0)? ColorConst.moneyColor : this.getBackground()));			       			
			       		} else {
			       			result.setBackground( isSelected? this.getSelectionBackground () : this.getBackground());
			       		}	
			       	}
					return result;
	            }
			};
			poll5Table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				@Override
				public void valueChanged(ListSelectionEvent arg0) {
					updateSourceFields();					
				}
			});
			poll5Table.setColumnToolTips(PayDeclTableModel.COLUMN_PAYS_HITS);
			poll5Table.setColumnSelectionAllowed(true);
			
			// Applies the widths from PayDeclTableModel to as many columns as both the width array
			// and the column model have. The same width is the preferred width and the minimum
			// width. Auto-resize is turned off, so these widths hold and the table scrolls
			// horizontally.
			for(int i = 0; i < PayDeclTableModel.COLUMN_PAYS_WIDTHS.length &&
					 i < poll5Table.getColumnModel().getColumnCount(); i++) {
				poll5Table.getColumnModel().getColumn(i).setPreferredWidth(PayDeclTableModel.COLUMN_PAYS_WIDTHS[i]);
				poll5Table.getColumnModel().getColumn(i).setMinWidth(PayDeclTableModel.COLUMN_PAYS_WIDTHS[i]);
			}
			poll5Table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
			// Only one row and one column can be selected at a time. The renderer and
			// updateSourceFields rely on this single selection.
			poll5Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			poll5Table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return poll5Table;
	}
	
	protected TableModel getPoll5TableModel() {
		if(poll5TableModel == null) {
			// The model is created once and given the permission payment that is current at that
			// moment. Later changes to the current payment have to reach the model in some other
			// way.
			poll5TableModel = new PayDeclTableModel(this);
			poll5TableModel.setCurrentPayment(getPermissionPayment());
		}
		return poll5TableModel;
		
	}

	/**
	 * Возвращает панель расчета платежей
	 */
	public JPanel getTab2(){
		if (R22Panel == null){
			R22Panel = new JPanel (new BorderLayout());  	
			R22Panel.add(getPollS5Panel(), BorderLayout.CENTER);
			R22Panel.add(getFlamSumPanel(), BorderLayout.SOUTH);
		}
		return R22Panel;
	}

	private JScrollPane getPollS5Scroll() {
		if(pollS5Scroll == null) {
			pollS5Scroll = new JScrollPane(getPollS5Table());
		}
		return pollS5Scroll;
	}
}
