package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.Propertys;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.qualifiers.CalcKind;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.InventoryControlItem;
import weldalin.ecosafe.air.inventory.PollutantAirSource;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.helper.CleaningPollIterator;
import weldalin.ecosafe.air.inventory.helper.EmissionPollItem;
import weldalin.ecosafe.air.inventory.helper.SourcesPollItem;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.view.ReportDialog;
import weldalin.jdbreport.view.ReportEditor;

import and.dbcomp.dao.DaoException;
import and.util.SortedList;
import and.util.Utilities;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.IteratorDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

public class InventoryPanel extends InventoryShortPanel
      implements ActionListener, TaskPanelListener,
      PropertyChangeListener {
  
  private JButton diagramButton;
  
  private JPopupMenu diagramPopupMenu;
  private DiagramPollPanel diagram1Panel;
  private DiagramSourcePanel diagram2Panel;
  
  protected int precision = 3;

  protected void printControlList() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/control_list.jdbr");
      Propertys controlPeriods = new Propertys(42);
      
      List<InventoryControlItem> data = new ArrayList<>();
      List<EmissionSource> esList = getSourceList();
      for (EmissionSource es : esList) {
        // Units are loaded only when the source reports that they are not loaded yet. If loading
        // fails, the trace is printed and the loop goes on with whatever getEmissions returns for
        // that source.
        if (! es.isEmissionsLoad()) {
          try {
            es.setEmissions(controller.getEmissionUnitsList(getInventory(), es));
          } catch (DaoException e) {
            e.printStackTrace();
          }
        }
        for (EmissionUnit em : es.getEmissions()) {
          // Only units calculated by methodics or entered manually go into the control list. Units
          // with any other calculation kind are skipped.
          if (em.getCalcKind() != CalcKind.methodics &&
                em.getCalcKind() != CalcKind.manual) continue;
          // Units without a back reference get the source they were found in, so the report can
          // reach the source through the unit.
          if (em.getEmissionSource() == null) em.setEmissionSource(es);
          for (IPollutantAir poll : em.getPollutants()) {
            InventoryControlItem item = new InventoryControlItem();
            item.setNuCode(es.getNatureUser().getId());
            item.setNuName(es.getNuName());
            item.setSource(es);
            item.setUnit(em);
            // The period name is used only when the property set is not empty. Otherwise the
            // column is an empty string.
            item.setPeriod(controlPeriods.size() > 0 ? 
                  controlPeriods.getPropertyName(em.getControlPeriod()) : "");
            item.setPoll((PollutantAir) poll);
            item.setWhoControl(em.getControlName());
            item.setMetodicName(em.getMethodicsName());
            Pollutant p = getController_2().
                  getPollutantsController().getPollutant(poll.getCode());
            // The danger class is stored as a string. This assumes getPollutant finds the code; a
            // null result would stop the whole report, and the outer catch would show the error.
            item.setKlassOp(""+p.getDangerClass());
            data.add(item);
          }
        }
      }
      dataSetList.add(new IterableDataSet("data", data));
      showReport(dataSetList, url, null);
    } catch (Exception e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /**
   * Returns a new list, so callers may change it without touching the inventory's sources.
   */
  protected List<EmissionSource> getSourceList() {
    List<EmissionSource> esList = new ArrayList<>();
    for (EmissionSource es : getInventory().getSources()) esList.add(es);
    return esList;
  }

  protected void showDiagramMenu() {
    getDiagramPopupMenu().show(diagramButton, 0, diagramButton.getHeight());
  }
  /** создаёт меню диаграмм при первом обращении */
  private JPopupMenu getDiagramPopupMenu() {
    if (diagramPopupMenu == null) {
      diagramPopupMenu = createDiagramMenu();
    }
    return diagramPopupMenu;
  }

  protected JPopupMenu createDiagramMenu() {
    JPopupMenu menu = new JPopupMenu("Диаграммы");
    menu.add(createDiagram1Item());
    menu.add(createDiagram2Item());
    return menu;
  }

  private JMenuItem createDiagram1Item() {
    JMenuItem item = 
          new JMenuItem("Выбросы загрязняющих веществ (по кодам ЗВ)");
    item.setActionCommand("diagram1");
    item.addActionListener(this);
    return item;
  }

  private JMenuItem createDiagram2Item() {
    JMenuItem item = 
          new JMenuItem("Выбросы загрязняющих веществ (по источникам выбросов)");
    item.setActionCommand("diagram2");
    item.addActionListener(this);
    return item;
  }

  protected void showDiagram1() {
    waitCursor();
    try {
      // Each diagram panel is built on the first call only. Later calls show its existing window
      // again, so its data is not rebuilt.
      if (diagram1Panel == null) {
        diagram1Panel = new DiagramPollPanel(getTaskView(), getInventory());
        diagram1Panel.addTaskPanelListener(this);
        try {
          // If showView fails, the panel is still kept, and the next call only makes its owner
          // window visible.
          diagram1Panel.showView(5);
        } catch (WeldalinException e) {
          showError(e);
        }
      } else {
        diagram1Panel.getOwner().setVisible(true);
      }
    } finally {
      defaultCursor();
    }
  }

  protected void showDiagram2() {
    waitCursor();
    try {
      if (diagram2Panel == null) {
        diagram2Panel = new DiagramSourcePanel(getTaskView(), getInventory());
        diagram2Panel.addTaskPanelListener(this);
        try {
          diagram2Panel.showView();
        } catch (WeldalinException e) {
          showError(e);
        }
      } else {
        diagram2Panel.getOwner().setVisible(true);
      }
    } finally {
      defaultCursor();
    }
  }

  private void printForm(ReportBook rb) {
    try {
    Window w = SwingUtilities.getWindowAncestor(this);
    // Inside a dialog, the report opens in a ReportDialog owned by that dialog. Otherwise it opens
    // in a ReportEditor.
    if (w instanceof Dialog) {
      ReportDialog rd = new ReportDialog(getTaskView().getTaskShell(), (Dialog) w);
      rd.setReportBook(rb);
      rd.setVisible(true);
    } else {
      ReportEditor re = new ReportEditor(getTaskView().getTaskShell());
      re.setReportBook(rb);
      re.setVisible(true);
    }
    }catch(Exception e1) {
      showError(e1);
    }
  }

  private JMenuItem createPrintTitleItem() {
    JMenuItem item = new JMenuItem("Титульный лист");
    item.setActionCommand("print_title");
    item.addActionListener(this);
    return item;
  }

  /**
   * Unlike the other print methods, this one does not switch to the wait cursor.
   */
  protected void printTitlePage() {
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/titli.jdbr");
      dataSetList.add(new ObjectDataSet("natureuser", getInventory().getNatureUser()));
      showReport(dataSetList, url, null);
    } catch (LoadReportException e) {
      showError(e);
    }
  }

  private JMenuItem createPrint1Item() {
    JMenuItem item = new JMenuItem(
          "Раздел-1. Источники выделения загрязняющих веществ");
    item.setActionCommand("print1");
    item.addActionListener(this);
    return item;
  }

  protected void print1Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/b301i.jdbr");
      dataSetList.add(new IterableDataSet("emissions", createEmmisionsList()));
      showReport(dataSetList, url, null);
    } catch (LoadReportException e) {
      showError(e);
    } catch (DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  private JMenuItem createPrint2Item() {
    JMenuItem item = new JMenuItem(
          "Раздел-2. Характеристика источников загрязнения атмосферы");
    item.setActionCommand("print2");
    item.addActionListener(this);
    return item;
  }

  private JMenuItem createPrintSourcesItem() {
    JMenuItem item = new JMenuItem(
          "Характеристика источников загрязнения атмосферы (без ЗВ)");
    item.setActionCommand("printSources");
    item.addActionListener(this);
    return item;
  }

  protected void print2Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/b302i.jdbr");
      dataSetList.add(new IterableDataSet("sources", createSourcesList()));
      showReport(dataSetList, url, null);
    } catch (LoadReportException e) {
      showError(e);
    } catch (DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  protected void printSourcesPage() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/b302.jdbr");
      dataSetList.add(new IterableDataSet("sources", getInventory().getSources()));
      showReport(dataSetList, url, null);
    } catch (Exception e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  private JMenuItem createPrint3Item() {
    JMenuItem item = new JMenuItem(
          "Раздел-3. Показатели работы газоочистных " +
          "и пылеулавливающих установок");
    item.setActionCommand("print3");
    item.addActionListener(this);
    return item;
  }

  private void print3Page(String templ) {
    waitCursor();
    try {
      // Gas cleaning lists are loaded only for sources that lack them, before CleaningPollIterator
      // walks the inventory, so the iterator finds every list filled in.
      for (EmissionSource es : getInventory().getSources()) {
        if (es.getGasCleaningList() == null) {
          es.setGasCleaningList(
                getController_2().
                      getGasCleaningList(getInventory().getYear(), 
                            getInventory().getPeriod(), getNuCode(), es.getNumber()));
        }
      }

      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/"+templ);
      dataSetList.add(new IteratorDataSet("sources", new CleaningPollIterator(getInventory())));
      showReport(dataSetList, url, null);
    } catch (LoadReportException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  private JMenuItem createPrint4Item() {
    JMenuItem item = new JMenuItem(
          "Раздел-4. Суммарные выбросы загрязняющих веществ в атмосферу, их очистка и утилизация");
    item.setActionCommand("print4");
    item.addActionListener(this);
    return item;
  }

  private void print4Page(String templ) {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/"+templ);
      
      Collection<? extends PollutantES>[] colls = createPollutantsList();

      // Soft totals are listed first and hard totals after them, each group in code order.
      ArrayList<PollutantES> list = new ArrayList<>();
      list.addAll(colls[0]);
      list.addAll(colls[1]);
      dataSetList.add(new IterableDataSet("pollutants", list));

      showReport(dataSetList, url, null);
    } catch (LoadReportException e) {
      showError(e);
    } catch (DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  /** пересчитывает полученный список */
  private Collection<? extends PollutantES>[] createPollutantsList() throws DaoException {
    // Pollutants are summed per code in two separate maps, split by isHard, so the same code can
    // give one soft row and one hard row. TreeMap keeps each group in ascending code order.
    Map<Integer, PollutantAirSource> softMap = new TreeMap<>(); 
    Map<Integer, PollutantAirSource> hardMap = new TreeMap<>(); 
    for (EmissionSource s : getInventory().getSources()) {
      // Pollutants with norms are loaded only for sources that have none yet. A list that is
      // already present is reused and never reloaded.
      if (s.getPollutants() == null) {
        s.setPollutants(
              getController_2().
              getPollutantESWithNorm(getInventory().getYear(), getInventory().getPeriod(),
              getNuCode(), s.getNumber()));
      }
      // The totals come from getPollutantsWithCleanInfo, not from the list loaded above, so both
      // lists must describe the same pollutants for the sums to be right.
      for (PollutantES p : s.getPollutantsWithCleanInfo()) {
        Map<Integer, PollutantAirSource> map = p.isHard() ? hardMap : softMap;
        PollutantAirSource pollItem = map.get(p.getCode());
        if (pollItem == null) {
          pollItem = new PollutantAirSource(p.getCode(), p.getName());
          pollItem.setHard(p.isHard());
          map.put(p.getCode(), pollItem); 
        }
        // Pollutant code 703 is summed with 11 decimal places and every other code with the
        // panel's precision (default 3). Each addition is rounded, so for a code at precision 3,
        // adding 0.0004 to 1.0004 gives round(1.0008, 3) = 1.001, not 1.0008.
        int prec = pollItem.getCode() == 703 ? 11 : precision; 
        pollItem.setEmissionY(Utilities.round(pollItem.getEmissionY() + p.getEmissionY(), prec));
        pollItem.setEmissionS(Utilities.round(pollItem.getEmissionS() + p.getEmissionS(), prec));
        pollItem.setBefore(Utilities.round(pollItem.getBefore() + p.getBefore(), prec));
        pollItem.setCleaned(Utilities.round(pollItem.getCleaned() + p.getCleaned(), prec));
        pollItem.setCleaning(Utilities.round(pollItem.getCleaning() + p.getCleaning(), prec));
        pollItem.setNotCleaned(Utilities.round(pollItem.getNotCleaned() + p.getNotCleaned(), prec));
        pollItem.setWithoutCleaning(Utilities.round(pollItem.getWithoutCleaning() + 
              p.getWithoutCleaning(), prec));
        // Only sources that are not marked as not organized add to the organized "without
        // cleaning" total, while setWithoutCleaning above adds every source.
        if (! s.isNotOrganized()) {
          pollItem.setOrgWithoutCleaning(
                Utilities.round(pollItem.getOrgWithoutCleaning() + p.getWithoutCleaning(), prec));
        }
      }
    }
    // Index 0 always holds the soft totals and index 1 the hard totals. print4Page relies on this
    // order to list soft pollutants before hard ones.
    Collection<?>[] result = new Collection[2];
    result[0] = softMap.values();
    result[1] = hardMap.values();
    return (Collection<? extends PollutantES>[]) result;
  }

  private JMenuItem createPrint5Item() {
    JMenuItem item = new JMenuItem(
          "Раздел-5. Выбросы автотранспорта предприятия");
    item.setActionCommand("print5");
    item.addActionListener(this);
    return item;
  }

  private void print5Page() {
    waitCursor();
    try {
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/b401i.jdbr");
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), 
            getRegionsList());
      // Section 5 receives no data sets. The template reads its data itself through the database
      // source passed in the variables.
      vars.put("dbSource", DAOFactory.getInstance().getDbSource());
      showReport(null, url, vars);
    } catch (LoadReportException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

  private List<EmissionPollItem> createEmmisionsList() throws DaoException {
    // A SortedList is used so the rows are ordered by the item's own comparison, not by the order
    // in which they were added.
    List<EmissionPollItem> list = new SortedList();
    for (EmissionSource s : getInventory().getSources()) {
      if (s.getEmissions() == null) {
        s.setEmissions(getController_2().getEmissionUnitsList(getInventory(), s));
      }
      for (EmissionUnit e : s.getEmissions()) {
        EmissionPollItem item = new EmissionPollItem();
        item.emissionName = (e.getEquipment() == null ? "" : e.getEquipment().getName());
        item.hoursDay = e.getHours();
        item.hoursYear = e.getHoursYear();
        item.invNumber = e.getNumber();
        item.sourceNumber = s.getNumber();
        // The workshop text is the fabricating name followed by a space, then the source workshop
        // name when there is one. It can therefore end in a trailing space or be empty.
        item.workshop = (e.getFabricating() != null ? e.getFabricating().getName() + " " : "");
        if (s.getWorkshop() != null && s.getWorkshop().getName() != null) {
          String workshop = item.workshop;
          item.workshop = workshop + s.getWorkshop().getName();
        }
        // A unit with pollutants gives one cloned row per pollutant, which repeats the unit
        // columns. A unit without pollutants still gives one row, with the pollutant fields left
        // unset.
        if (e.getPollutants().size() > 0) {
          for (IPollutantAir poll : e.getPollutants()) {
            EmissionPollItem pollitem = (EmissionPollItem) item.clone();
            pollitem.pollCode = poll.getCode();
            pollitem.pollName = poll.getName();
            pollitem.surgeS = poll.getEmissionS();
            pollitem.surgeY = poll.getEmissionY();
            list.add(pollitem);
          }
        } else {
          list.add(item);
        }
      }
    }
    return list;
  }

  private List<SourcesPollItem> createSourcesList() throws DaoException {
    List<SourcesPollItem> list = new SortedList();
    for (EmissionSource s : getInventory().getSources()) {
      SourcesPollItem item = new SourcesPollItem();
      item.number = s.getNumber();
      item.name = s.getName();
      item.amount = s.getAmount();
      item.diameter = s.getDiameter();
      item.height = s.getHeight();
      item.rate = s.getRate();
      item.temperature = s.getTemperature();
      item.x1 = s.getX1();
      item.y1 = s.getY1();
      item.x2 = s.getX2();
      item.y2 = s.getY2();
      item.areaWidth = s.getAreaWidth();
      if (s.getPollutants() == null) {
        s.setPollutants(
              getController_2().
              getPollutantESWithNorm(getInventory().getYear(), getInventory().getPeriod(),
              getNuCode(), s.getNumber()));
      }
      // In the same way as createEmmisionsList, a source with no pollutants still yields one row,
      // so every source appears in section 2.
      if (s.getPollutants().size() > 0) {
        for (PollutantES poll : s.getPollutants()) {
          SourcesPollItem pollitem = (SourcesPollItem) item.clone();
          pollitem.pollCode = poll.getCode();
          pollitem.pollName = poll.getName();
          pollitem.emissionS = poll.getEmissionS();
          pollitem.emissionY = poll.getEmissionY();
          list.add(pollitem);
        }
      } else {
        list.add(item);
      }
    }
    return list;
  }

  private void print21Page() {
    waitCursor();
    try {
      Collection<ReportDataSet> dataSetList = new ArrayList<>();
      URL url = getClass().
            getResource("/weldalin/ecosafe/air/inventory/template/b304_1.jdbr");
      dataSetList.
            add(new IterableDataSet("pollutants", createPollutantsList2(true)));
      Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), 
            getRegionsList());
      // The default "_Период" variable is replaced by its upper-case form only when it is present.
      String period = (String) vars.get("_Период");
      if (period != null) {
        vars.put("_Период", period.toUpperCase());
      }
      showReport(dataSetList, url, vars);
    } catch (LoadReportException e) {
      showError(e);
    } catch (DaoException e) {
      showError(e);
    } finally {
      defaultCursor();
    }
  }

}
