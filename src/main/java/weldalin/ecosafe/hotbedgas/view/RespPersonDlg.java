/*
 * Dialog listing the responsible persons of an optional nature user, whose name is appended to the
 * title when one is given. The two constructors differ only in owner type and share one setup.
 * That setup builds the PersonPane, allows one selected row at a time and lets the window close
 * only when the persons pass validateNum.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.INatureUser;
import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.hotbedgas.Person;
import weldalin.ecosafe.hotbedgas.Persons;

import and.dbcomp.dao.DaoException;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ListSelectionModel;

public class RespPersonDlg extends ReferenceDlg<Person> {
    
    private static final long serialVersionUID = 1L;
    private static final String TITLE = "Ответственные лица";
    private PersonPane personPane;
    
    public RespPersonDlg(Frame owner, INatureUser nu, Persons list, boolean selectable)
    throws DaoException {
        super(owner, TITLE + (nu != null ? " (" + nu.getName() + ")" : ""));
        initialize(nu, list, selectable);
    }
    
    public RespPersonDlg(Dialog owner, INatureUser nu, Persons list, boolean selectable) 
    throws DaoException {
        super(owner, TITLE + (nu != null ? " (" + nu.getName() + ")" : ""));
        initialize(nu, list, selectable);
    }
    
    private void initialize(INatureUser nu, Persons list, boolean selectable) 
    throws DaoException {
        // personPane must exist before anything else, because getReferencePane returns it and the
        // table setup below reads it.
        personPane = new PersonPane(nu, list, true);
        setSelected(false);
        initialize();
        getReferencePane().getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Closing is left entirely to the listener below; when validateNum returns false, the
        // dialog stays open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (personPane.getPersons().validateNum()) {
                    setVisible(false);
                }
            }
        });
    }

    protected ReferencePanel<Person> getReferencePane() {
        return personPane;
    }

    /**
     * Reports the pane's dirty state.
     */
    public boolean isDirty() {
        return personPane.isDirty();
    }
}
