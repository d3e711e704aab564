package weldalin.ecosafe.air.inventory.view;

import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.EmissionMode;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.PollutantAirSource;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.WorkMode;
import weldalin.ecosafe.air.inventory.helper.SourcesPollItem;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.view.ReportDialog;
import weldalin.jdbreport.view.ReportEditor;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.SwingUtilities;

import jdbreport.design.model.TemplateBook;
import jdbreport.model.Cell;
import jdbreport.model.JReportModel;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class InventoryPanel extends InventoryShortPanel implements ActionListener, TaskPanelListener, PropertyChangeListener {

  /** Печать страницы 4.1. */
  private void print41Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      // Источники загрязнения.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/table4_1.jdbr");
      dataSetList.add(new IterableDataSet("sources", createModesList()));

      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());

      showReport(dataSetList, url, vars);
    } catch(LoadReportException e) {
      showError(e);
    } catch(DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /** Создает список режимов работы. */
  private Iterable<EmissionMode> createModesList() throws DaoException {
    List<EmissionMode> list = new ArrayList<EmissionMode>();
    for (EmissionSource es : getInventory().getSources()) {
      List<EmissionMode> tmpList;
      // Modes not yet loaded are read from the controller for this source but are not stored on
      // it, so each print reads them again.
      if (es.getEmissionModes() == null) {
        tmpList = getController_2().getEmissionModes(getNuCode(), getInventory().getYear(), 
          getInventory().getPeriod(), es.getNumber());
      } else tmpList = es.getEmissionModes();
      for (EmissionMode em : tmpList) {
        // Each mode is tagged with its source's workshop before sorting, so the report can show
        // it.
        em.setWs(es.getWorkshop());
        list.add(em);
      }
    }
    // Sorting uses EmissionMode's natural order.
    Collections.sort(list);
    return list;
  }
  
  /** Создает список загрязняющих веществ. 
   * Если bySource = true, то группировка по источникам, если false - 
   * то номенклатура загрязняющих веществ. */
  private Collection<PollutantAirSource> createPollutantsList2(boolean bySource) throws DaoException {
    // A TreeMap keeps the values in ascending key order, and that order is the row order of the
    // printed form.
    Map<Long, PollutantAirSource> map = new TreeMap<Long, PollutantAirSource>();
    for (EmissionSource s : getInventory().getSources()) {
      // Pollutants are loaded once and cached on the source, so later prints reuse them.
      if (s.getPollutants() == null) {
        s.setPollutants(getController_2().getPollutantESWithNorm(getInventory().getYear(), 
          getInventory().getPeriod(), getNuCode(), s.getNumber()));
      }
      for (PollutantES p : s.getPollutantsWithCleanInfo()) {
        PollutantAirSource pollItem = new PollutantAirSource(p.getCode(), p.getName());
        pollItem.setAreaNum(s.getArea());
        pollItem.setSourceNum(s.getNumber());
        pollItem.setSourceName(s.getName());
        pollItem.setHard(p.isHard());
        pollItem.setSedFactor(p.getSedFactor());
        pollItem.setEmissionY(p.getEmissionY());
        pollItem.setEmissionS(p.getEmissionS());
        pollItem.setBefore(p.getBefore());
        pollItem.setCleaned(p.getCleaned());
        pollItem.setCleaning(p.getCleaning());
        pollItem.setNotCleaned(p.getNotCleaned());
        pollItem.setWithoutCleaning(p.getWithoutCleaning());
        long key;
        // Composite sort key, area * 10^8 + number * 10^4 + code. For area 3, source 12 and code
        // 301 it is 300120301, so rows come out ordered by area, then source, then pollutant. The
        // key is built in int arithmetic before widening to long, and parts overlap unless number
        // and code stay below 10000. Items with equal keys replace each other in the map.
        if (bySource) key = s.getArea()*100000000 + s.getNumber()*10000 + pollItem.getCode();
        else key = s.getArea()*100000000 + pollItem.getCode()*10000 + s.getNumber();
        map.put(key, pollItem);
      }
    }
    return map.values();
  }

  /** Выводит на печать форму 2.2.*/
  private void print22Page() {
    waitCursor();
    try {

      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      // Номенклатура ЗВ.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/b304_2.jdbr");
      dataSetList.add(new IterableDataSet("pollutants", createPollutantsList2(false)));

      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
      // The period variable goes into this form in upper case. A missing variable is left as it
      // is.
      String period = (String)vars.get("_Период");
      if (period != null) vars.put("_Период", period.toUpperCase());
      showReport(dataSetList, url, vars);
    } catch(LoadReportException e) {
      showError(e);
    } catch(DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }
  
  /** Выводит на печать форму 2.3. */
  private void print23Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
      
      // Список ЗВ.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/listzv.jdbr");
      dataSetList.add(new IterableDataSet("pollutants", createPollutantsList3()));
      
      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
      String period = (String)vars.get("_Период");
      if (period != null) vars.put("_Период", period.toUpperCase());
      showReport(dataSetList, url, vars);
    } catch(LoadReportException e) {
      showError(e);
    } catch(DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /** Создает список загрязняющих веществ с суммированием выбросов
    * по коду загрязняющего вещества. */
  private Collection<PollutantAirSource> createPollutantsList3() throws DaoException {
    Map<Integer, PollutantAirSource> map = new TreeMap<Integer, PollutantAirSource>();
    for (EmissionSource s : getInventory().getSources()) {
      if (s.getPollutants() == null) {
        s.setPollutants(getController_2().getPollutantESWithNorm(getInventory().getYear(), 
          getInventory().getPeriod(), getNuCode(), s.getNumber()));
      }
      for (PollutantES p : s.getPollutants()) {
        // Emissions are summed per pollutant code over all sources. The TreeMap keeps the codes in
        // ascending order.
        PollutantAirSource pollItem = map.get(p.getCode());
        if (pollItem == null) {
          pollItem = new PollutantAirSource(p.getCode(), p.getName());
          map.put(p.getCode(), pollItem);
        }
        pollItem.setEmissionY(pollItem.getEmissionY() + p.getEmissionY());
        pollItem.setEmissionS(pollItem.getEmissionS() + p.getEmissionS());
      }
    }
    return map.values();
  }

  /** Создание формы печати. */
  private InventoryPrint getInventoryPrint() {
    if (inventoryPrint == null) {
      inventoryPrint = new InventoryPrint(this, getInventory(), getController_2());
    }
    // The print form is built once, but it is pointed at the current inventory, because the
    // inventory can be swapped between prints.
    if (inventoryPrint.getInventory() != getInventory()) {
      inventoryPrint.setInventory(getInventory());
    }
    return inventoryPrint;
  }
  
  private InventoryPrint inventoryPrint;

  /** Печать таблицы НС-6.1. */
  private void printNS61Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      // Список оборудования.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/table_ns61.jdbr");
      dataSetList.add(new IterableDataSet("emissions", createEmissionsNS61List()));

      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());

      // Создание и показ формы.
      showReport(dataSetList, url, vars);
    } catch(LoadReportException e) {
      showError(e);
    } catch(DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }
  
  /** Создает список оборудования для формы НС-6.1.*/
  private Collection<EmissionNS61> createEmissionsNS61List() throws DaoException {
    List<EmissionNS61> result = new ArrayList<EmissionNS61>();
    for (EmissionSource es : getInventory().getSources()) {
      if (es.getEmissions() == null) {
        es.setEmissions(getController_2().getEmissionUnitsList(getInventory(), es));
      }
      // Equipment is counted per source. Units whose equipment is null fall under an empty name.
      Map<String, EmissionNS61> map = new TreeMap<String, EmissionNS61>();
      for (EmissionUnit eu : es.getEmissions()) {
        String name = eu.getEquipment() != null ? eu.getEquipment().toString() : "";
        // The count of units with the simultaneity flag is kept separately, and getKf uses it.
        int simul = eu.isSimultaneity() ? 1 : 0;
        EmissionNS61 ns61 = map.get(name);
        if (ns61 == null) {
          ns61 = new EmissionNS61(es, name, 1, simul);
          map.put(name, ns61);
        } else {
          ns61.count++;
          ns61.simul += simul;
        }
      }
      result.addAll(map.values());
    }
    return result;
  }

  /** Данные для таблицы НС-6.1.*/
  public static class EmissionNS61 {
    public EmissionSource source;
    private String name;
    int count, simul;
    public EmissionNS61(EmissionSource source, String name, int count, int simul) {
      this.source = source; this.name = name; this.count = count; this.simul = simul;
    }
    public String getName() {return name;}
    public int getCount() {return count;}
    /**
     * When no unit is flagged simultaneous, one is assumed, so the factor is never zero.
     */
    public int getSimul() {return simul == 0 ? 1 : simul;}
    /**
     * Simultaneity factor rounded to two places. Two flagged units out of four give 0.5.
     */
    public double getKf() {return Utilities.round((double)getSimul()/count, 2);}
  }

  /** Печать таблицы НС-6.3. */
  private void printNS63Page() {
    waitCursor();
    try {
      // Шаблон.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/table_ns63.jdbr");
      
      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());

      TemplateBook tbook = new AiTemplateBook();
      tbook.open(url);
      for (Object key : vars.keySet()) {
        tbook.setVarValue(key, vars.get(key));
      }

      // Создание и показ формы.
      ReportBook book = tbook.createReportBook();
      int countWorkModes = 0;
      JReportModel model = book.getReportModel(0);
      
      // Загрузка режимов работы и поиск их наибольшего количества.
      for (EmissionSource es : getInventory().getSources()) {
        if (es.getEmissions() == null) {
          es.setEmissions(getController_2().getEmissionUnitsList(getInventory(), es));
        }
        for (EmissionUnit eu : es.getEmissions()) {
          if (eu.getWorkModes() == null) {
            eu.setWorkModes(getController_2().getWorkModes(getInventory().getNuCode(), 
                eu.getId(), getInventory().getPeriod()));
          }
          // The widest unit decides how many work-mode columns the table needs. The loop also
          // loads work modes and emission units that are missing, and the filling pass further
          // down relies on that.
          countWorkModes = Math.max(countWorkModes, eu.getWorkModes().size());
        }
      }
      
      final int defWMCount = 6; // Кол-во режимов работы в шаблоне по умолчанию.
      final int titleRowCount = 7; // Кол-во строк заголовков таблицы.
      final int firstPollRow = 12; // Номер строки шаблона для загрязняющего вещества.
      final int pollNameCol = 4; // Номер колонки для наименования ЗВ.
      final int titleGroupCount = 4; // Кол-во строк в группе заголовков.
      final int firstWMCol = 7; // Номер первой колонки для кол-ва режимов работы.
      // The template already has defWMCount work-mode columns; columns are added only when some
      // unit has more modes than that.
      if (countWorkModes > defWMCount) {
        
        // Добавление колонок.
        int oldColCount = model.getColumnCount(); // Оригинальное кол-во.
        double oldWidths = 0;
        for (int c = firstWMCol; c < oldColCount; c++) {
          oldWidths += model.getColumnWidth(c);
        }
        int d = countWorkModes - defWMCount;
        model.addColumns(d);
        // The width the work-mode columns had before is spread evenly over all of them, so the
        // table keeps its overall width. The division truncates to whole units.
        int w = (int)(oldWidths/(model.getColumnCount()-firstWMCol));
        for (int c = firstWMCol; c < model.getColumnCount(); c++) {
          model.getColumnModel().getColumn(c).setWidth(w);
        }
        
        // Заголовки.
        for (int r = 0; r < titleRowCount; r++) {
          // Header cells covering the last template column are widened by d through their owner
          // cell, so merged titles span the added columns too.
          Cell cell = model.getReportCell(oldColCount-1, r).getOwner();
          cell.setColSpan(cell.getColSpan()+d);
        }
        // The column-number caption is read from row firstWMCol of the template's last column. It
        // must be an integer, or parseInt throws NumberFormatException, which none of the catch
        // blocks here handles.
        int colNumber = Integer.parseInt(model.getReportCell(firstWMCol, oldColCount-1).getText());
        // New columns continue the numbering from the template's last number. For a last number of
        // 12 and two added columns, the new headers are 13 and 14.
        for (int c = oldColCount, n = 1; c < model.getColumnCount(); c++) {
          // Ячейка с номером колонки и ячейки под ней со стилем последней колонки шаблона.
          Cell cell = model.createReportCell(firstWMCol, c);
          cell.setStyleId(model.getReportCell(firstWMCol, oldColCount-1));
          cell.setValue(colNumber+n++);
          for (int row = firstWMCol+1; row < model.getRowCount(); row++) {
            cell = model.createReportCell(row, c);
            cell.setStyleId(model.getReportCell(row, oldColCount-1));
          }
        }
        
      }

      // Данные.
      // groupRowIndex - первая строка текущей группы заголовков (titleGroupCount строк).
      int groupRowIndex = 8; 
      boolean existsGroup = true;
      int number = 1; 
      for (EmissionSource es : getInventory().getSources()) {
        for (EmissionUnit eu : es.getEmissions()) {
          if (eu.getWorkModes().size() > 0) {
            List<IPollutantAir> pollList = new ArrayList<IPollutantAir>();
            for (int wc = 0; wc < eu.getWorkModes().size(); wc++) {
              WorkMode wm = (WorkMode)eu.getWorkModes().get(wc);
              // The first unit with pollutants fills the group that is already in the template.
              // Each later unit gets a copy of template rows 8..12, which is titleGroupCount
              // header rows plus one pollutant row.
              if (!existsGroup) { // Копируем группу строк шаблона.
                int r = model.getRowCount();
                model.addRows(titleGroupCount+1, -1);
                for (int row = 0; row < titleGroupCount+1; row++) {
                  for (int col = 0; col < model.getColumnCount(); col++) {
                    Cell cell = model.createReportCell(r+row, col);
                    Cell templCell = model.getReportCell(8+row, col);
                    if (!templCell.isChild()) {
                      cell.setStyleId(templCell.getStyleId());
                      cell.setColSpan(templCell.getColSpan());
                    }
                  }
                  // Only columns 3..6 take their captions from the template. The work-mode columns
                  // of the copy stay empty until they are filled for this unit.
                  for (int col = 3; col < 7; col++) {
                    Cell cell = model.getReportCell(r+row, col);
                    Cell templCell = model.getReportCell(8+row, col);
                    cell.setValue(templCell.getValue());
                  }
                }
                groupRowIndex = r;
                Cell tcell = model.getReportCell(groupRowIndex, 0);
                // Number, source and unit cells span just the header rows for now; each pollutant
                // row added later extends them by one.
                tcell.setValue(number++); tcell.setRowSpan(titleGroupCount); 
                tcell = model.getReportCell(groupRowIndex, 1);
                tcell.setValue(es.getNumber()); tcell.setRowSpan(titleGroupCount); 
                tcell = model.getReportCell(groupRowIndex, 2);
                tcell.setValue(eu.toString()); tcell.setRowSpan(titleGroupCount); 
                tcell = model.getReportCell(groupRowIndex+titleGroupCount-1, 3);
                tcell.setRowSpan(1);
                existsGroup = true;
              } else {
                // The template group gets its number, source and unit values only once, while
                // number is still 1. Copied groups are filled in the branch above.
                if (number == 1) {
                  model.getReportCell(groupRowIndex, 0).setValue(number++);
                  model.getReportCell(groupRowIndex, 1).setValue(es.getNumber());
                  model.getReportCell(groupRowIndex, 2).setValue(eu.toString()); 
                }
              }
              model.getReportCell(groupRowIndex, firstWMCol+wc).setValue(wm.getName());
              // The start time is held in seconds from midnight. 30600 gives 08:30.
              int sh = wm.getStartTime()/3600, sm = (wm.getStartTime()%3600)/60;
              String startTime = String.format("%02d:%02d", sh, sm);
              model.getReportCell(groupRowIndex+1, firstWMCol+wc).setValue(startTime);
              model.getReportCell(groupRowIndex+2, firstWMCol+wc).setValue(wm.getTimeOfDay());
              for (IPollutantAir poll : wm.getPollutants()) {
                // Строка ЗВ.
                int row = groupRowIndex+titleGroupCount;
                // Each pollutant takes one row per unit. Finding it again in pollList puts the
                // values of every work mode on the same row, matched by the pollutant's equals.
                int i = pollList.indexOf(poll);
                if (i >= 0) row += i;
                else {
                  row += i = pollList.size();
                  pollList.add(poll);
                }
                
                // A pollutant row beyond the end of the model is appended with the style of
                // template row firstPollRow, and the left-hand merged cells grow to cover it.
                if (row >= model.getRowCount()) { // Добавляем строку для ЗВ.
                  model.addRows(1, -1);
                  for (int c = 0; c < pollNameCol-1; c++) {
                    Cell cell = model.getReportCell(groupRowIndex, c);
                    cell.setRowSpan(cell.getRowSpan()+1);
                  }
                  for (int c = 3; c < model.getColumnCount(); c++) {
                    Cell cell = model.createReportCell(row, c);
                    cell.setStyleId(model.getReportCell(firstPollRow, c).getStyleId());
                  }
                  Cell cell = model.getReportCell(groupRowIndex+titleGroupCount-1, 3);
                  cell.setRowSpan(cell.getRowSpan()+1);
                  for (int c = 5; c < 7; c++) {
                    model.getReportCell(row, c).setValue(model.getReportCell(firstPollRow, c).getValue());
                  }
                }
                
                model.getReportCell(row, pollNameCol).setValue(poll.getName());
                // The cell shows the concentration above an underline and the emission rate below
                // it, as HTML.
                String emiss = new StringBuilder("<html><u>").
                  append(Utilities.round(poll.getConc(), 6)).append("</u><br>").
                  append(Utilities.round(poll.getEmissionS(), PollutantAir.EMISSIONS_DECIMAL)).append("</html>").toString();
                int col = firstWMCol+wc;
                model.createReportCell(row, col).setValue(emiss);
              }
              
            }
            
            // Проставим прочерки для режимов работы, у которых нет ЗВ.
            for (int wc = 0; wc < eu.getWorkModes().size(); wc++) {
              int col = firstWMCol+wc;
              for (int row = groupRowIndex+titleGroupCount; row < model.getRowCount(); row++) {
                Cell cell = model.getReportCell(row, col);
                if (cell.getValue() == null) cell.setValue("-");
              }
            }
            
            // A unit without any pollutant rows leaves its group free for reuse, so the next unit
            // writes into the same rows.
            if (pollList.size() > 0) existsGroup = false;
          }
        }
      }
      
      model.setCanUpdatePages(true);
      Window w = SwingUtilities.getWindowAncestor(this);
      // Inside a dialog, the report opens as a dialog owned by it, so it stays on top of it.
      if (w instanceof Dialog) {
        ReportDialog re = new ReportDialog(getTaskView().getTaskShell(), (Dialog)w);
        ((JReportModel)book.getReportModel(0)).updateRowAndPageHeight(re);
        re.setReportBook(book);
        re.setVisible(true);
      } else {
        ReportEditor re = new ReportEditor(getTaskView().getTaskShell());
        ((JReportModel)book.getReportModel(0)).updateRowAndPageHeight(re);
        re.setReportBook(book);
        re.setVisible(true);
      }
    } catch(LoadReportException e) {
      showError(e);
    } catch(DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }
  
  /** Печать таблицы НС-2.1. */
  private void printNS21Page() {
    waitCursor();
    try {

      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      // Список выбросов.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/table_ns21.jdbr");
      dataSetList.add(new IterableDataSet("emissions", createEmissionsNS21List()));

      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());

      // Создание и показ формы.
      showReport(dataSetList, url, vars);
    } catch(LoadReportException e) {
      showError(e);
    } catch(DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  protected void print63Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();

      // Источники загрязнения.
      URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/table6_3.jdbr");
      dataSetList.add(new IterableDataSet("sources", createModeSourcesList()));

      // Переменные.
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());

      showReport(dataSetList, url, vars);
    } catch (Exception e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  private List<SourcesPollItem> createModeSourcesList() throws DaoException {
    List<SourcesPollItem> list = new ArrayList<SourcesPollItem>();
    for (EmissionSource s : getInventory().getSources()) {
      if (s.getPollutants() == null) {
        s.setPollutants(getController_2().
            getPollutantESWithNorm(getInventory().getYear(), getInventory().getPeriod(), getNuCode(), s.getNumber()));
      }
      if (s.getEmissionModes() == null) {
        s.setEmissionModes(getController_2().
            getEmissionModes(getNuCode(), getInventory().getYear(), getInventory().getPeriod(), 
          s.getNumber()));
      }
      SourcesPollItem item = createSourcePollItem(s);
      if (s.getEmissionModes().size() > 0) {
        for (EmissionMode em : s.getEmissionModes()) {
          if (em.getPollutants().size() > 0) {
            for (PollutantES poll : em.getPollutants()) {
              // Each row starts as a clone of the source's base item and then gets the fields of
              // one mode and pollutant.
              SourcesPollItem pollitem = (SourcesPollItem)item.clone();
              pollitem.modeNum = em.getNumber();
              pollitem.rate = Utilities.round((double)em.getRate(), 5);
              pollitem.amount = Utilities.round((double)em.getAmount(), 5);
              pollitem.temperature = Utilities.round((double)em.getTemperature(), 2);
              pollitem.pollCode = poll.getCode();
              pollitem.pollName = poll.getName();
              pollitem.conc = poll.getConc();
              pollitem.emissionS = poll.getEmissionS();
              pollitem.emissionY = poll.getEmissionY();
              // sumY is the source's total yearly emission for this pollutant code. It stays unset
              // when the source has no pollutant with that code.
              PollutantES sumPoll = s.getPollutant(pollitem.pollCode);
              if (sumPoll != null) pollitem.sumY = sumPoll.getEmissionY();
              list.add(pollitem);
            }
          } else {
            SourcesPollItem pollitem = (SourcesPollItem)item.clone();
            pollitem.modeNum = em.getNumber();
            pollitem.rate = Utilities.round((double)em.getRate(), 5);
            pollitem.amount = Utilities.round((double)em.getAmount(), 5);
            pollitem.temperature = Utilities.round((double)em.getTemperature(), 2);
            list.add(pollitem);
          }
        }
      } else if(s.getPollutants().size() > 0) {
        for (PollutantES poll : s.getPollutants()) {
          SourcesPollItem pollitem = (SourcesPollItem)item.clone();
          pollitem.pollCode = poll.getCode();
          pollitem.pollName = poll.getName();
          pollitem.conc = poll.getConc();
          pollitem.emissionS = poll.getEmissionS();
          pollitem.emissionY = poll.getEmissionY();
          pollitem.sumY = poll.getEmissionY();
          list.add(pollitem);
        }
      } else list.add(item);
    }
    Collections.sort(list);
    return list;
  }

}
