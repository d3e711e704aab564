/*
 * Wraps a JTable in a panel whose horizontal movement comes from a separate scrollbar that hides
 * leading columns instead of scrolling pixels. The first fixedColumns columns always stay visible.
 * Each later column whose index is below the scrollbar value gets width 0, and its last real width
 * is kept in colWidths so it can be restored. Listeners keep this in step: a model change
 * re-snapshots widths and re-sizes the scrollbar range, a column selection hides or reveals
 * columns so the selected one fits, a row selection scrolls vertically to keep that row visible,
 * and a user resize of a column updates its stored width.
 */
package weldalin.common.view;

import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class FixedColumnTable extends JPanel {

    private static final long serialVersionUID = 1L;
    private JScrollBar scrollbar = null;
    private JScrollPane scrollpane = null;
    private JTable table = null;
    /**
     * Saved widths indexed by column position at the time of the last snapshot; hidden columns
     * keep their width here while their TableColumn shows 0.
     */
    private int[] colWidths;
    
    private int fixedColumns = 1;

    /**
     * This is the default constructor
     */
    public FixedColumnTable() {
        initialize();
    }
    
    public FixedColumnTable(JTable table) {
        this.table=table;
        // Auto-resize is turned off so that zeroing one column's width does not get redistributed
        // across the others.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setAutoscrolls(false);
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setSize(300, 200);
        this.setLayout(new BorderLayout());
        // The scrollbar must be created before the scroll pane, and the scroll pane before the
        // listeners below, because getScrollpane is what creates the table when the default
        // constructor left it null.
        this.add(getScrollbar(), BorderLayout.SOUTH);
        this.add(getScrollpane(), BorderLayout.CENTER);
        
        // A new model brings a new set of columns, so widths, per-column listeners and the
        // scrollbar range are rebuilt; a null model is ignored.
        table.addPropertyChangeListener("model", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if(evt.getNewValue() != null)
				{
					storeColWidths();
					attachColumnsPropertyChangeListener();
					resetHScrollBar();
				}	
			}
		});
        
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent evt) {
			       //держим выделенную строку в видимой области
			       int rowIndex = ((ListSelectionModel)evt.getSource()).getLeadSelectionIndex();
			        
			        Rectangle rect = table.getCellRect(rowIndex, 0, true);
			        Dimension extentsize = scrollpane.getViewport().getExtentSize();
			        
			        int vertScrollValue = scrollpane.getVerticalScrollBar().getValue();
			        
			        // Example: viewport height 200 at offset 0 with a row at y=200, h=20 gives 220
			        // > 200, so the offset moves down one row height to 20.
			        if(rect.y + rect.height > extentsize.height + vertScrollValue)
			        {
			        	//скорлим скроллбар
			        	vertScrollValue += rect.height;
			        	scrollpane.getVerticalScrollBar().setValue(vertScrollValue);
			        }
			        
			        // A row above the visible top is brought in by aligning the viewport top with
			        // the row's top.
			        if(rect.y < vertScrollValue)
			        {
			        	vertScrollValue = rect.y;
			        	scrollpane.getVerticalScrollBar().setValue(vertScrollValue);
			        }
				}
		});
        
        table.getColumnModel().getSelectionModel().addListSelectionListener(
        		new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent evt) {
						int colIndex = ((ListSelectionModel)evt.getSource()).getMinSelectionIndex();
						// Selecting a fixed column needs no action because it is never hidden.
						if(colIndex >= fixedColumns)
						{
							TableColumn col = table.getColumnModel().getColumn(colIndex);
							// A zero width means the column is currently hidden; it is restored,
							// and the scrollbar is moved back to it so the adjustment listener
							// also reveals the columns after it.
							if(col.getWidth() == 0)
							{
								unHideColumn(colIndex);
								
								//скроллим таблицу
								int V = scrollbar.getValue();
								if(colIndex < V)
								{
									scrollbar.setValue(colIndex);
								}
							}
							else
							{
							       int rowIndex = evt.getFirstIndex();
							        
							        // Only x and width of this rect are used, to test whether the
							        // column's right edge passes the viewport.
							        Rectangle rect = table.getCellRect(rowIndex, colIndex, true);
							        Dimension extentsize = scrollpane.getViewport().getExtentSize();
							        
							        //определяем всё ли влезает?
							        if(rect.x + rect.width > extentsize.width)
							        {
							        	//что-то не влезает - выставляем ширины не влезающих колонок в 0
							        	int freewidth = extentsize.width - rect.width;
							        	for(int i = 0; i < fixedColumns; i++)
							        	{
							        		col = table.getColumnModel().getColumn(i);
							        		freewidth -= col.getWidth();
							        	}
							        	
							        	int leftfullupcount = 0;
							        	for(int i = colIndex - 1; i >= fixedColumns; i--)
							        	{
							        		col = table.getColumnModel().getColumn(i);
							        		freewidth -= col.getWidth();
							        		if(freewidth <= 0)
							        			break;
							        		leftfullupcount++;
							        	}

							        	for(int i = fixedColumns; i < colIndex - leftfullupcount; i++)
							        		hideColumn(i);
							        	
										scrollbar.setValue(colIndex - leftfullupcount);
							        	
							        	// Returning here skips the else path's nothing-further;
							        	// the scrollbar change above has already re-run the
							        	// hide/show pass.
							        	return;
							        }
								
							}
						}
					}
        });
        
        
        scrollbar.addAdjustmentListener(new AdjustmentListener(){

			@Override
			public void adjustmentValueChanged(AdjustmentEvent evt) {
				
				int horzScrollValue = evt.getValue();
				
				// Each non-fixed column below the value is hidden and every other one shown; with
				// fixedColumns 1 and value 4, columns 1 to 3 are hidden.
				for(int i = fixedColumns; i < table.getColumnCount(); i++)
				{
					if(i < horzScrollValue)
					{
						hideColumn(i);
					}
					else
						unHideColumn(i);
				}
			}
        });
    }

    private void storeColWidths(){
		colWidths = new int[table.getColumnCount()];

		for(int i = 0; i < table.getColumnCount(); i++)
			colWidths[i] = table.getColumnModel().getColumn(i).getWidth(); 	
    }
    
    /**
     * The current width is stored only when it is positive, so hiding an already hidden column
     * keeps the real saved width instead of overwriting it with 0.
     */
    private void hideColumn(int colIndex){
		TableColumn col = table.getColumnModel().getColumn(colIndex);
		if(colWidths == null)
			storeColWidths();
		//сохраняем ширину
		if(col.getWidth() > 0)
			colWidths[colIndex] = col.getWidth();
		// The minimum must go to 0 first, because TableColumn clamps setWidth to its minimum
		// width.
		col.setMinWidth(0);
		col.setWidth(0);
		col.setPreferredWidth(0);
    }
    
    private void unHideColumn(int colIndex){
		TableColumn col = table.getColumnModel().getColumn(colIndex);
		if(colWidths == null)
			storeColWidths();
		col.setWidth(colWidths[colIndex]);
		col.setPreferredWidth(colWidths[colIndex]);
    }
    
    /**
     * Each call adds a fresh listener to every current column; each listener captures the column's
     * position at that moment as its index into colWidths.
     */
    private void attachColumnsPropertyChangeListener(){
		//вешаем обработчики на изменение ширины у колонок
		for(int i = 0; i < table.getColumnCount(); i++){
			TableColumn col = table.getColumnModel().getColumn(i);
			final int colIndex = i;
			col.addPropertyChangeListener(
					new PropertyChangeListener() {
						
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							if(evt.getPropertyName().equals("width"))
							{
								int oldWidth = (Integer)evt.getOldValue(); 
								int newWidth = (Integer)evt.getNewValue(); 
								// Changes to or from 0 come from hiding and showing, so only a
								// real resize by the user triggers storing that column's width.
								if(oldWidth != 0 && newWidth != 0 && oldWidth != newWidth)
								{
									colWidths[colIndex] = newWidth;
									resetHScrollBar();
								}
							}
						}
					});
		}
    }
    
    private void resetHScrollBar(){		
		int columnCount = table.getColumnCount();
		
        Dimension extentsize = scrollpane.getViewport().getExtentSize();
        int extentwidth = extentsize.width;
    	for(int i = 0; i < fixedColumns; i++)
    	{
    		TableColumn col = table.getColumnModel().getColumn(i);
    		extentwidth -= col.getWidth();
    	}
    	
    	int rightfullupcount = 0;
    	for(int i = columnCount - 1; i >= fixedColumns; i--)
    	{
    		TableColumn col = table.getColumnModel().getColumn(i);
    		extentwidth -= col.getWidth();
    		if(extentwidth <= 0)
    			break;
    		rightfullupcount++;	
    	}

		// With visible amount 1 the values run from fixedColumns-1 to columnCount-1; for 1 fixed
		// column out of 10 that is 0 to 9, and values 0 and 1 both hide nothing.
		scrollbar.setMinimum(fixedColumns - 1);
		scrollbar.setMaximum(columnCount);
		scrollbar.setVisibleAmount(1);
		
    }
    
    /**
     * This method initializes scrollbar	
     * 	
     * @return javax.swing.JScrollBar
     */
    private JScrollBar getScrollbar() {
        if (scrollbar == null) {
            scrollbar = new JScrollBar();
            scrollbar.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
        }
        return scrollbar;
    }

    /**
     * This method initializes scrollpane	
     * 	
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getScrollpane() {
        if (scrollpane == null) {
            scrollpane = new JScrollPane();
            // The pane's own horizontal bar is disabled because horizontal movement is handled by
            // the separate scrollbar.
            scrollpane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollpane.setViewportView(getTable());
        }
        return scrollpane;
    }

    /**
     * This method initializes table	
     * 	
     * @return javax.swing.JTable
     */
    public JTable getTable() {
        if (table == null) {
            table = new JSortedTable();
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            table.setAutoscrolls(false);
        }
        return table;
    }

	/**
	 * Snapshots widths, attaches column listeners and resets the range, so the table should
	 * already hold its model's columns when this is called.
	 */
	public void setFixedColumns(int fixedColumns) {
		this.fixedColumns = fixedColumns;
		storeColWidths();
		attachColumnsPropertyChangeListener();
		resetHScrollBar();
	}

	public int getFixedColumns() {
		return fixedColumns;
	}

       
}
