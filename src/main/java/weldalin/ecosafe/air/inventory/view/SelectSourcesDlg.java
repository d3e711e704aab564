/*
 * Shows a selection dialog over a fixed list of emission sources by handing the list to a
 * SelectSourcesPane. Every cell is drawn with a renderer that asks checkFilter about the row's
 * source and greys out rows that fail. Subclasses can change the greying rule through checkFilter
 * and add setup through addInitialize, which runs last. Each time the dialog gains focus, the
 * pane's find panel is shown again with an empty search field.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.inventory.EmissionSource;

import and.swing.AbstractSortedModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SelectSourcesDlg extends ReferenceDlg<EmissionSource> {
	private static final String TITLE = "Выбор источников выбросов";
	private static final long serialVersionUID = 1L;
	private SelectSourcesPane referencePane;
		
	public SelectSourcesDlg(Dialog owner, List<EmissionSource> emissions) {
		super(owner, TITLE);
		initialize(emissions);
	}

	public SelectSourcesDlg(Frame owner, List<EmissionSource> emissions) {
		super(owner, TITLE);
		initialize(emissions);
	}

	/**
     * Метод для переопределения своей проверки строки таблицы.
     * @param value объект строки таблицы
     * @return True - строка выводится обычным цветом, False - серым
     */
    public boolean checkFilter(Object value) {
        return true;
    }

	/**
	 * This hook is empty here; initialize calls it after the pane, the focus listener and the
	 * renderer are set up.
	 */
	public void addInitialize() {
		
	}

	protected ReferencePanel<EmissionSource> getReferencePane() {
		return referencePane;
	}
	
	private void initialize(List<EmissionSource> emissions) {
		// Assigns the pane before the rest of setup, so getReferencePane returns it for the
		// renderer call below.
		referencePane = new SelectSourcesPane(emissions);
		setSelected(true);
		initialize();
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				referencePane.showFindPanel();
			}
		});
		// Registering the renderer for Object.class applies it to every column type that has no
		// more specific renderer.
		getReferencePane().getTable().setDefaultRenderer(Object.class, new ColorTableCellRenderer());
		addInitialize();
	}
	
	public class ColorTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 6834672881157753212L;
	    
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
	        
			// Uses the row index passed in directly as an index into the model's list, and sets
			// the foreground after the base renderer has set its own colours.
			Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			@SuppressWarnings("unchecked")
			final AbstractSortedModel<EmissionSource> abstractSortedModel =
				(AbstractSortedModel<EmissionSource>)table.getModel();
	    	final boolean check = checkFilter(abstractSortedModel.getList().get(row));
	    	cell.setForeground(
        		check ? Color.BLACK : Color.GRAY);
	        return cell;
	    }

	    
	    @SuppressWarnings("unused")
		private final Color DEFAULT_COLOR = Color.WHITE;
	}
}
