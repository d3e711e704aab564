/*
 * Serializable value holder for one export table: a table name, a query and an update string, set
 * in the constructor. The fields are package-private, so code in the same package can read them
 * directly.
 */
package weldalin.gias.tree;

import java.io.Serializable;

public class ExportTblItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	String tbl;
    String query;
    String upd;

    
    public ExportTblItem(String tbl,
                   String query,
                   String upd) {
        this.tbl = tbl;
        this.query=query;
        this.upd=upd;
    }

    public String getTbl(){
        return tbl;
    }

    public String getQuery(){
        return query;
    }

     public String getUpd(){
        return upd;
    }
 

}
