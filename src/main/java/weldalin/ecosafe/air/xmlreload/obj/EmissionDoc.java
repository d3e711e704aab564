package weldalin.ecosafe.air.xmlreload.obj;

import java.util.Date;
import java.util.List;

/**
 * Emission permit details belonging to an organization.
 */
public class EmissionDoc {
    
    /** Родительская организация */    
    OrgInfo parent;
    
    String idEd;
    /**
     * Номер разрешения
     */
    String numDoc;
    /**
     * Дата разрешения
     */
    Date dateDoc;
    /**
     * Действии разрешения с
     */
    Date dateBegin;
    /**
     * Действии разрешения по
     */
    Date dateEnd;
    /**
     * Дата последнего продления
     */
    Date dateExtBDate;
    /**
     * Срок продления по
     */
    Date dateExtEdate;
    /**
     * Дата прекращения действия
     */
    Date docStopDate;

    /**
     * Permitted emissions, grouped by emitting object.
     */
    List<ObjEmissDoc> objEmissDocs;

}
