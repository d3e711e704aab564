/*
 * Static helpers that turn a report template, from a file or URL, into a filled report inside a
 * ReportEditor window or a ReportDialog. Each full loader runs the same steps in order: open an
 * AiTemplateBook, bind a database connection through initDataSource, copy the variables and data
 * sets into the template, build the ReportBook against the new window, then optionally show it.
 * The short overloads pass null data and show=true. getDefaultVars builds the standard variable
 * map that callers can pass in.
 */
package weldalin.jdbreport;

import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.view.ReportDialog;
import weldalin.jdbreport.view.ReportEditor;

import and.dbcomp.DbSource;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jdbreport.design.model.TemplateBook;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.source.JdbcReportSource;
import jdbreport.source.ReportDataSet;

public class JDBReport
{
  /**
   * Shows the template with no data sets or variables; any data it gets comes from the template's
   * own sources.
   */
  public static ReportEditor showReport (TaskShell tab,
    File file) throws LoadReportException
  {
    return showReport (tab, file, null, null, true);
  }

  public static ReportEditor showReport (TaskShell tab,
    File file, Collection<ReportDataSet> dataSetList) throws LoadReportException
  {
    return showReport (tab, file, dataSetList, null, true);
  }

  public static ReportEditor showReport (TaskShell tab,
    File file, Collection<ReportDataSet> dataSetList,
    Map<Object, Object> vars) throws LoadReportException
  {
    return showReport (tab, file, dataSetList, vars, true);
  }

  public static ReportEditor showReport (TaskShell tab,
    URL url) throws LoadReportException
  {
    return showReport (tab, url, null, null, true);
  }
  
  public static ReportEditor showReport (TaskShell tab,
      URL url, Collection<ReportDataSet> dataSetList) throws LoadReportException
    {
      return showReport (tab, url, dataSetList, null, true);
    }

  public static ReportEditor showReport (TaskShell tab,
      URL url, Collection<ReportDataSet> dataSetList,
      Map<Object, Object> vars) throws LoadReportException
  {
      return showReport (tab, url, dataSetList, vars, true);
  }  

  /**
   * Unlike the URL variant, this one does not test createReportBook's result for null before
   * attaching it.
   */
  public static ReportEditor showReport (TaskShell tab, 
    File file, Collection<ReportDataSet> dataSetList, 
    Map<Object, Object> vars, boolean show)
    throws LoadReportException
  {
    TemplateBook tbook = new AiTemplateBook ();
    tbook.open (file);
    // This must run before the variable loop because it removes "dbSource" from the map, so the
    // connection holder is never set as a template variable; the caller's map is changed as a
    // result.
    initDataSource (vars, tbook);
    if (vars != null)
      for (Object key : vars.keySet ())
        tbook.setVarValue (key, vars.get (key));
    if (dataSetList != null)
      for (ReportDataSet ds : dataSetList)
        tbook.addReportDataSet (ds);
    ReportEditor re = new ReportEditor (tab);
    // The editor must exist first because the book is created against it.
    ReportBook book = tbook.createReportBook (re);
    re.setReportBook (book);
    // Keeps the report window usable while other modal dialogs of the application are open.
    re.setModalExclusionType (Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    // Pass show=false to get a hidden editor whose root pane can be embedded elsewhere, as
    // JDBReportTaskView does.
    if (show)
      re.setVisible (true);
    return re;
  }
  
  /**
   * Binds a connection to the first source in the template's list only, cast to JdbcReportSource.
   * It does nothing when the template has no sources or vars is null. If vars has no "dbSource"
   * entry, the source keeps whatever connection the template gave it. A failure in getConnection
   * is printed and the source is left unbound.
   */
  public static void initDataSource (Map<Object, Object> vars, TemplateBook tbook)
  {
    if (tbook.getSourcesList ().size () > 0 && vars != null)
    {
      JdbcReportSource source = 
        (JdbcReportSource) tbook.getSourcesList ().get (0);
      DbSource dbSource = (DbSource) vars.remove ("dbSource");
      if (dbSource != null)
        try
        {
          source.setConnection (dbSource.getConnection ());
        }
        catch (Exception e)
        {
          e.printStackTrace ();
        }
    }
  }

  /**
   * Same steps as showReport, but the report is hosted in a ReportDialog owned by the given
   * window. It returns null when createReportBook returns null.
   */
  public static ReportDialog showModalReport 
    (TaskShell tab, Window owner, File file, 
    Collection<ReportDataSet> dataSetList, Map<Object, Object> vars, boolean show)
    throws LoadReportException
  {
    TemplateBook tbook = new AiTemplateBook ();
    tbook.open (file);
    initDataSource (vars, tbook);
    if (vars != null)
      for (Object key : vars.keySet ())
        tbook.setVarValue (key, vars.get (key));
    if (dataSetList != null)
      for (ReportDataSet ds : dataSetList)
        tbook.addReportDataSet (ds);    
    ReportDialog re;
    // Any owner that is not a Dialog is cast to Frame.
    if (owner instanceof Dialog)
      re = new ReportDialog (tab, (Dialog)owner);
    else
      re = new ReportDialog (tab, (Frame)owner);
    ReportBook book = tbook.createReportBook (re);
    if (book == null)
      return null;
    re.setReportBook (book);
    re.setModalExclusionType (Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    if (show)
      re.setVisible (true);
    return re;
  }
  
  /**
   * URL counterpart of the file-based showModalReport above, with identical steps.
   */
  public static ReportDialog showModalReport 
    (TaskShell tab, Window owner, URL url, 
    Collection<ReportDataSet> dataSetList, Map<Object, Object> vars, boolean show)
    throws LoadReportException
  {
    TemplateBook tbook = new AiTemplateBook ();
    tbook.open (url);
    initDataSource (vars, tbook);
    if (vars != null)
      for (Object key : vars.keySet ())
        tbook.setVarValue (key, vars.get (key));
    if (dataSetList != null)
      for (ReportDataSet ds : dataSetList)
        tbook.addReportDataSet (ds);    
    ReportDialog re;
    if (owner instanceof Dialog)
      re = new ReportDialog (tab, (Dialog)owner);
    else
      re = new ReportDialog (tab, (Frame)owner);
    ReportBook book = tbook.createReportBook (re);
    if (book == null)
      return null;
    re.setReportBook (book);
    re.setModalExclusionType (Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    if (show)
      re.setVisible (true);
    return re;
  }  
  
  /**
   * Full URL loader; unlike the file version, it returns null when createReportBook yields no
   * book.
   */
  public static ReportEditor showReport 
    (TaskShell tab, 
    URL url, Collection<ReportDataSet> dataSetList, 
    Map<Object, Object> vars, boolean show)
    throws LoadReportException
  {
    TemplateBook tbook = new AiTemplateBook ();
    tbook.open (url);
    initDataSource (vars, tbook);
    if (vars != null)
      for (Object key : vars.keySet ())
        tbook.setVarValue (key, vars.get (key));
    if (dataSetList != null)
      for (ReportDataSet ds : dataSetList)
        tbook.addReportDataSet (ds);
    ReportEditor re = new ReportEditor (tab);
    ReportBook book = tbook.createReportBook (re);
    if (book == null)
      return null;
    re.setReportBook (book);
    re.setModalExclusionType (Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    if (show)
      re.setVisible (true);
    return re;
  }  
  
  public static ReportEditor viewReport (TaskShell tab)
  {
    return viewReport (tab, null);
  }
  
  /**
   * Opens an existing report file straight into the editor, without a TemplateBook, and always
   * shows the window. A null file gives an empty editor.
   */
  public static ReportEditor viewReport (TaskShell tab, File file)
  {
    ReportEditor re = new ReportEditor (tab);
    if (file != null)
      re.open (file);
    re.setVisible (true);
    return re;
  }
  
  /**
   * Each argument may be null, and then its keys are simply absent, so the map can be empty.
   */
  public static Map<Object, Object> getDefaultVars 
    (TaskParams params, INatureUser nu, RegionsList regionsList)
  {
    Map<Object, Object> vars = new HashMap<> ();
    if (params != null)
    {
      vars.put ("YEAR_", params.getYear ());
      vars.put ("KODP", params.getNuCode ());
      vars.put ("REG", params.getRegionCode ());
      vars.put ("KV", params.getPeriod ());
      // Year 0 gives "проектный год" whatever the period is. A period of 3 with year Y gives "3
      // квартал Y года". A period of 0 or less with year Y gives "Y год".
      String period = params.getYear () == 0 ? "проектный год" :
        params.getPeriod () > 0 ? params.getPeriod () + " квартал " 
        + params.getYear () + " года" : params.getYear () + " год";
      vars.put ("_Период", period);
    }
    if (nu != null)
      vars.put ("_Предприятие", nu.getName ());
    if (regionsList != null)
      vars.put ("_РегионРайон", regionsList.getRegionsName (","));
    return vars;
  }
}
