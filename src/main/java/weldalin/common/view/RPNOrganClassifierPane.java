/*
 * Lists RPNOrgan objects in a three-column table of code, short name and full name in an 800 by
 * 600 pane. It overrides the base class's column hooks and watches the table for double clicks on
 * a selected row.
 */
package weldalin.common.view;

import weldalin.common.RPNOrgan;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

/** Панель выбора органа РПН */
public class RPNOrganClassifierPane extends SimpleClassifierPane<RPNOrgan> {

    private static final long serialVersionUID = -6049465449346866678L;

    /**
     * конструктор
     * 
     * @param list - список органов РПН
     * @param selected - выбранный орган
     */
    public RPNOrganClassifierPane(List<RPNOrgan> list, RPNOrgan selected) {
	super(list, selected);
	getTable().addMouseListener(new MouseAdapter() {

	    /*
	     * (non-Javadoc)
	     * 
	     * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.
	     * MouseEvent)
	     */
	    @Override
	    public void mouseClicked(MouseEvent e) {
		// A click count above one is a double click, and it has an effect only when an organ is
		// selected.
		if (e.getClickCount() > 1) {
		    RPNOrgan rpn = getSelectedObject();
		    if (rpn != null) {
			updateDopField();
		    }
		}
	    }

	});
    }

    private void updateDopField() {
    }

    @Override
    protected void initialize() {
	super.initialize();
	setSize(800, 600);
    }

    @Override
    protected int getColumnCount() {
	return 3;
    }

    @Override
    protected Object getValueAt(RPNOrgan e, int columnIndex) {
	// Column indexes outside 0 to 2 give null here, and give an empty header in getColumnName.
	switch (columnIndex) {
	case 0:
	    return e.getCode();
	case 1:
	    return e.getName();
	case 2:
	    return e.getFullName();
	default:
	    return null;
	}
    }

    @Override
    protected String getColumnName(int column) {
	switch (column) {
	case 0:
	    return "Код";
	case 1:
	    return "Наименование";
	case 2:
	    return "Полное наименование";
	default:
	    return "";
	}
    }
}
