/*
 * Wraps a dataset whose cursor, columns and parameters all live in native code, reached through
 * the dataset id from getId(). Parameters travel both ways as newline-separated name=value text:
 * getParams builds an ExtParams list on first use from the native text and overlays values from
 * the vars map, while open and reopen turn the list back into text before the native open. The eof
 * flag holds the result of the last native cursor call, and hasNext, next and getValue all read
 * it. setVars must come before the first getParams, because the vars are applied only once, when
 * the list is built.
 */
package weldalin.jdbreport.source;

import and.dbcomp.DataSetParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.StringTokenizer;

import jdbreport.model.ReportException;
import jdbreport.source.AbstractDataSet;

public class ExternalDataSet extends AbstractDataSet {

   private native boolean next(String id);
   private native boolean open(String id);
   private native boolean reopen(String id);
   private native boolean first(String id);
   private native String getColumnNames(String id);
   private native String getParams(String id);
   private native void setParams(String id, String params);
   private native Object getValue(String id, String name);

   private String masterId;

   /**
    * Starts false, so hasNext is true before any cursor call; each native open, reopen, first or
    * next call sets it to the negation of that call's result.
    */
   private boolean eof = false;

   /**
    * Read only while the parameter list is being built, so replacing it later does not change
    * params that already exist.
    */
   private Map<Object, Object> vars;

   /**
    * Stays null until the first getParams call; after that the same list is kept and reused.
    */
   private ExtParams params;

   public ExternalDataSet(String aid) {
      super(aid);
   }

   public boolean next() throws ReportException {
      if (isEof()) return false;
      // Once the native side reports no more rows, eof stays set and later calls return false
      // without calling native code again, until open, reopen or first resets it.
      eof = !next(getId());
      return !eof;
   }

   /**
    * Unlike next, this always calls native code, so it can clear eof after the end has been
    * reached.
    */
   public boolean first() {
      eof = !first(getId());
      return !eof;
   }

   public boolean isEof() {
      return eof;
   }

   /**
    * Opens the dataset first, which sends the parameters and sets eof. StringTokenizer skips empty
    * tokens, so the text "a\n\nb" gives the two columns a and b.
    */
   public Collection<String> getColumnNames() throws ReportException {
      open();
      ArrayList<String> columns = new ArrayList<String>();
      String s = getColumnNames(getId());
      for (StringTokenizer st = new StringTokenizer(s, "\n"); st.hasMoreTokens();) {
         columns.add(st.nextToken());
      }
      return columns;
   }

   /**
    * Reports the result of the last cursor call; it does not look ahead to the next row.
    */
   public boolean hasNext()
   {
      return !eof;
   }

   public Object getCurrentObject()
   {
      return null;
   }

   /**
    * After the end this returns null without calling native code, whatever the column name.
    */
   public Object getValue(String colName) throws ReportException {
      return eof ? null : getValue(getId(), colName);
   }

   /**
    * Parameters a=1 and b=x become "a=1\nb=x\n". Unlike open, this sends the text even when the
    * list is empty.
    */
   public boolean reopen() throws ReportException{
      String s = "";
      for (int i=0; i<getParams().size(); i++){
         s += getParams().getName(i)+"="+getParams().getValue(i)+"\n";
      }
      setParams(getId(), s);
      eof = !reopen(getId());
      return !eof;
   }

   /**
    * When there are no parameters, setParams is skipped, so the native side keeps whatever
    * parameters it already had.
    */
   public boolean open() throws ReportException
   {
      String s = "";
      for (int i=0; i<getParams().size(); i++){
         s += getParams().getName(i)+"="+getParams().getValue(i)+"\n";
      }
      if(s.length()>0) 
         setParams(getId(), s);

      eof = !open(getId());
      return !eof;
   }

   public DataSetParams getParams()
   {
      if(params==null)
         prepare();
      return params;
   }

   /**
    * Each line is split at its first '=': "p=a=b" gives name p and value "a=b". Lines with no '=',
    * or that start with '=', are dropped. Values start as Strings. A null native result leaves the
    * list empty.
    */
   private void prepare()
   {
      params = new ExtParams();
      String s = getParams(getId());
      if(s!=null){
         for (StringTokenizer st = new StringTokenizer(s, "\n"); st.hasMoreTokens();) {
            String param = st.nextToken();
            int i = param.indexOf('=');
            if(i>0)
               params.add(new ExtParams.Param(
                  param.substring(0, i), 
                  param.substring(i+1)));
         }
      }
      initParams();
   }

   public void setVars(Map<Object, Object> av)
   {
      vars = av;
   }

   /**
    * Only names found in vars with a non-null value are replaced; all other parameters keep their
    * native defaults.
    */
   private void initParams()
   {
      if(vars!=null){
         for (int i=0; i<params.size(); i++){
            Object value = vars.get(params.getName(i));
            if(value!=null)
               params.setValue(i, value);
         }
      }
   }

   /**
    * Every accessor casts its element to Param, so anything else added to this list makes those
    * calls throw ClassCastException.
    */
   public static class ExtParams extends ArrayList<Object> implements DataSetParams{
      private static final long serialVersionUID = 1L;

      public String getName(int i) {
         return ((Param)get(i)).name;
      }

      public void setSQLType(int i, int type) {
         ((Param)get(i)).type = type;
      }

      public int getSQLType(int index) {
         return ((Param)get(index)).type;
      }

      public Object getValue(int i) {
         return ((Param)get(i)).value;
      }

      public void setValue(int i, Object val) {
         ((Param)get(i)).value = val;
      }

      /**
       * Only the first Param with that name is updated; an unknown name changes nothing.
       */
      public void setValue(String name, Object value) {
         for (int i = 0; i < size(); i++) {
            if(((Param)get(i)).name.equals(name)){
               setValue(i, value);
               return;
            }
         }
      }

      public static class Param {
         String name;
         Object value;
         int type;
         public Param(String aname, String value) {
            this.name = aname;
            this.value = value;
         }
         /**
          * Equality uses the name alone, so contains or indexOf will match a Param with the same
          * name even if its value or type differs.
          */
         public boolean equals(Object obj) {
            if (obj == this) {
               return true;
            } else if (obj instanceof Param) {
               return this.name.equals(((Param) obj).name);
            } else {
               return false;
            }
         }
      }
   }

   public String getMasterId() {
      return masterId;
   }

   public void setMasterId(String id) {
      masterId = id;
   }
}
