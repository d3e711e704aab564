/*
 * Builds the gas-cleaning regulation report books (the RA forms) for one inventory. Each form
 * opens a template under TEMPLATE_PATH, attaches data sets built from the inventory's sources,
 * emission units, work modes and pollutants, and adds default report variables taken from the
 * parent panel. The data builders load missing child data through the controller and store it back
 * on the source or unit objects. Those objects are therefore shared state: a later report reuses
 * what an earlier one loaded. The RA-1.3 form is filled cell by cell instead, adding columns and
 * rows when the data exceeds the template. Every page method returns null when template loading or
 * data access fails.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.qualifiers.Workshop;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.EmissionMode;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryUnion;
import weldalin.ecosafe.air.inventory.InventoryUnionDetails;
import weldalin.ecosafe.air.inventory.PollutantAirSource;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.WorkMode;
import weldalin.ecosafe.air.inventory.helper.CleaningPollIterator;
import weldalin.ecosafe.air.inventory.helper.SourcesPollItem;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.design.model.AiTemplateBook;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jdbreport.model.Cell;
import jdbreport.model.JReportModel;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.IteratorDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Генератор выходных форм.
 */
public class InventoryPrint {

    /** Путь к папке с шаблонами. */
    private static final String TEMPLATE_PATH = "/weldalin/ecosafe/air/inventory/template/";
    
    /**
     * Inventory whose sources feed every report. After setInventory, later calls read the new
     * inventory and load its child data on demand.
     */
    private Inventory inventory;

    /**
     * Data access used to fetch emission units, work modes, gas cleaning lists, pollutants with
     * norms and emission modes whenever a source or unit has not loaded them yet.
     */
    private InventoryController controller;

    /**
     * Panel that supplies the task parameters, nature user and region list for the default report
     * variables. It also shows the errors of the RA-1.3 and RA-3.1 forms.
     */
    private TaskPanel parent;

    /**
     * Only stores the references; nothing is loaded until a page method runs.
     */
    public InventoryPrint(TaskPanel parent, Inventory inv, InventoryController controller) {
        this.parent = parent;
        this.inventory = inv;
        this.controller = controller;
    }

    /**
     * Data already cached on the previous inventory's sources and units stays on those objects and
     * is not cleared here.
     */
    public void setInventory(Inventory inv) {
        this.inventory = inv;
    }

    public Inventory getInventory() {
        return inventory;
    }
    
    public InventoryController getController() {
        return controller;
    }
    
    //ТЕХНОЛОГИЧЕСКИЙ РЕГЛАМЕНТ ЭКСПЛУАТАЦИИ ГАЗОЧИСТНЫХ УСТАНОВОК. РА-1.1
    public ReportBook get352_11Page() {
        // Loads template pr352_t1.1 and binds the workshop-grouped rows as data set "emissions".
        // On a database or template error it prints the stack trace and returns null.
        try {
            List<Workshop> wshopList = new ArrayList<Workshop>();
            URL url = getClass().getResource(TEMPLATE_PATH + "pr352_t1.1.jdbr");
    
            AiTemplateBook tbook = new AiTemplateBook();
            tbook.open(url);
            
            tbook.addReportDataSet(new IterableDataSet("emissions", createEmissions352_11List()));
            
            Map<Object, Object> vars = JDBReport.getDefaultVars(
                    parent.getTaskParams(),
                    parent.getNatureUser(),
                    parent.getRegionsList());
            // A default variable is copied only when the template has not already defined that
            // key, so values set in the template take precedence over the defaults.
            for (Object key : vars.keySet()) {
                if (!tbook.getVars().containsKey(key)) {
                    tbook.getVars().put(key, vars.get(key));
                }
            }
            
            // Creating the book after the data set and variables are in place lets the template
            // read both.
            return tbook.createReportBook();
        }
        catch(DaoException | LoadReportException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * One report group: the work-mode rows of all sources that belong to the same Workshop object,
     * headed by the nature user name.
     */
    public class Data352_11 {
        public String onvName;
        public Workshop workshop;
        /**
         * Stays null until the first detail row is added; groups still null at the end are dropped
         * from the result.
         */
        public List<Data352_11_detail> details;
    }
    
    /**
     * One row of the RA-1.1 table, describing a single work mode of one emission unit. Its fields
     * are filled only by createEmissions352_11List, and the template reads them through the
     * getters.
     */
    public class Data352_11_detail {
        /**
         * Running record number shared by all groups, starting at 1.
         */
        int numRec;
        int esNum;
        String euNum;
        String euName;
        String workMode;
        String workTime;
        String nCode;
        
        public int getEsNum() {return esNum;}
        public String getEuNum() {return euNum;}
        public String getEuName() {return euName;}
        public String getWorkMode() {return workMode;}
        public String getWorkTime() {return workTime;}
        public String getNCode() {return nCode;}
    }
    
    /**
     * Список источников для листа "Технический регламент эксплуатации газоочистных установок. РА-1.1"
     */
    public List<Data352_11> createEmissions352_11List() throws DaoException {
        // Groups are kept in the order their workshops are first met while walking the sources.
        List<Data352_11> data = new ArrayList<Data352_11>();
        // The counter is never reset, so numbers follow the order rows are produced. For example,
        // workshop A with 2 rows, then B with 1, then A again with 1 gives A rows 1, 2 and 4, and
        // B row 3.
        int numRec = 1;
        
        //заполним информацией по источнкам
        List<Inventory> iList = new ArrayList<Inventory>();
        // For a merged inventory, rows come from the member inventory of each selected code;
        // otherwise only the current inventory is read.
        if (this.getInventory() instanceof InventoryUnion) {
            InventoryUnionDetails union = (InventoryUnionDetails)this.getInventory();
            for (String nu : union.getSelectController().getAllSelectCodeList()) {
                iList.add(union.getNuInventory(nu));
            }
        }
        else {
            iList.add(this.getInventory());
        }
        
        for (Inventory inv : iList) {
            for (EmissionSource es : inv.getSources()) {
                // Emission units are fetched once and cached on the source, so every later report
                // sees the same list.
                if (es.getEmissions() == null) {
                    es.setEmissions(this.getController().getEmissionUnitsList(inv, es));
                }
                Data352_11 cRec = null;
                for (Data352_11 item : data) {
                    // Groups are matched by object identity (==), not by equals.
                    if (item.workshop == es.getWorkshop()) {
                        cRec = item;
                        break;
                    }
                }
                if (cRec == null) {
                    cRec = new Data352_11();
                    // The name comes from the top-level inventory even when the rows come from a
                    // member inventory.
                    cRec.onvName = this.getInventory().getNatureUser().getName();
                    cRec.workshop = es.getWorkshop();
                    data.add(cRec);
                }
                for (EmissionUnit eu : es.getEmissions()) {
                    // Work modes are loaded per unit for that inventory's code and period, then
                    // cached on the unit.
                    if (eu.getWorkModes() == null) {
                        eu.setWorkModes(this.getController().getWorkModes(
                                inv.getNuCode(), eu.getId(), inv.getPeriod()));
                    }
                    for (WorkMode wm : eu.getWorkModes()) {
                        Data352_11_detail detail = new Data352_11_detail();
                        detail.numRec = numRec++;
                        detail.esNum = es.getNumber();
                        detail.euNum = eu.getNumber();
                        // A unit without equipment gets an empty name rather than null.
                        detail.euName = (eu.getEquipment() != null) ? eu.getEquipment().toString() : "";
                        detail.workMode = wm.getName();
                        // Concatenating with an empty string turns the time of day into its text
                        // form.
                        detail.workTime = ""+wm.getTimeOfDay();
                        // Every row gets the fixed code "0".
                        detail.nCode = "0";
                        // The list is created lazily, so a group gets one only when at least one
                        // work mode exists.
                        if (cRec.details == null) {
                            cRec.details = new ArrayList<Data352_11_detail>();
                        }
                        cRec.details.add(detail);
                    }
                }
            }
        }
        
        //вернем только нужную информацию по сборкам
        List<Data352_11> result = new ArrayList<Data352_11>();
        // A workshop whose sources produced no rows is left out. This happens when its sources
        // have no units, or their units have no work modes.
        for (Data352_11 item : data) {
            if (item.details != null) {
                result.add(item);
            }
        }
        
        return result;
    }
    
    //РЕЕСТР СОИДАНИЯ СИТУАЦИЙ, ВОПРОСООБРАЗУЮЩИХ СВОЕВРЕМЕННОГО ОБНАРУЖЕНИЯ СБОЕВ В РАБОТЕ ГАЗООЧИСТНЫХ УСТАНОВОК
    public ReportBook get352_21Page() {
        // RA-2.1 form: template pr352_t2.1 bound to the per-source equipment summary as
        // "emissions". Errors are printed and null is returned.
        try {
            List<Workshop> wshopList = new ArrayList<Workshop>();
            URL url = getClass().getResource(TEMPLATE_PATH + "pr352_t2.1.jdbr");
    
            AiTemplateBook tbook = new AiTemplateBook();
            tbook.open(url);
            
            tbook.addReportDataSet(new IterableDataSet("emissions", createEmissionsNS61List()));
            
            Map<Object, Object> vars = JDBReport.getDefaultVars(
                    parent.getTaskParams(),
                    parent.getNatureUser(),
                    parent.getRegionsList());
            for (Object key : vars.keySet()) {
                if (!tbook.getVars().containsKey(key)) {
                    tbook.getVars().put(key, vars.get(key));
                }
            }
            
            return tbook.createReportBook();
        }
        catch(DaoException | LoadReportException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    //ТЕХНОЛОГИЧЕСКИЙ РЕГЛАМЕНТ ЭКСПЛУАТАЦИИ ГАЗОЧИСТНЫХ УСТАНОВОК. РА-1.2
    public ReportBook get352_12Page() {
        // RA-1.2 uses the same equipment summary as RA-2.1, with its own template pr352_t1.2.
        try {
            List<Workshop> wshopList = new ArrayList<Workshop>();
            URL url = getClass().getResource(TEMPLATE_PATH + "pr352_t1.2.jdbr");
    
            AiTemplateBook tbook = new AiTemplateBook();
            tbook.open(url);
            
            tbook.addReportDataSet(new IterableDataSet("emissions", createEmissionsNS61List()));
            
            Map<Object, Object> vars = JDBReport.getDefaultVars(
                    parent.getTaskParams(),
                    parent.getNatureUser(),
                    parent.getRegionsList());
            for (Object key : vars.keySet()) {
                if (!tbook.getVars().containsKey(key)) {
                    tbook.getVars().put(key, vars.get(key));
                }
            }
            
            return tbook.createReportBook();
        }
        catch(DaoException | LoadReportException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Эмиссии для листа "Реестр возможных ситуаций, приводящих к своевременному обнаружению сбоев в работе газоочистных установок"
     */
    private Collection<EmissionNS61> createEmissionsNS61List() throws DaoException {
        // One row per distinct equipment name per source, read from the current inventory's own
        // sources.
        List<EmissionNS61> result = new ArrayList<EmissionNS61>();
        for (EmissionSource es : this.getInventory().getSources()) {
            if (es.getEmissions() == null) {
                // Units loaded here are cached on the source and shared with the other forms.
                es.setEmissions(this.getController().getEmissionUnitsList(this.inventory, es));
            }
            //проверим на дублирование
            Map<String, EmissionNS61> map = new TreeMap<String, EmissionNS61>();
            for (EmissionUnit eu : es.getEmissions()) {
                String name = (eu.getEquipment() != null) ? eu.getEquipment().toString() : "";
                // Example: three units named "Filter", two of them flagged simultaneous, give one
                // row with count 3 and simul 2.
                int simul = (eu.isSimultaneity()) ? 1 : 0;
                EmissionNS61 ns61 = map.get(name);
                if (ns61 == null) {
                    ns61 = new EmissionNS61(es, name, 1, simul);
                    map.put(name, ns61);
                }
                else {
                    ns61.count++;
                    ns61.simul += simul;
                }
            }
            result.addAll(map.values());
        }
        return result;
    }
    
    /**
     * Row of the equipment summary: a source, an equipment name, how many of the source's units
     * share that name, and how many of them are flagged simultaneous.
     */
    public static class EmissionNS61 {
        public EmissionSource source;
        private String name;
        /**
         * Starts at 1 when the row is created and only grows, so it is never zero.
         */
        int count;
        int simul;
        
        public EmissionNS61(EmissionSource source, String name, int count, int simul) {
            this.source = source;
            this.name = name;
            this.count = count;
            this.simul = simul;
        }
        
        public String getName() {return name;}
        
        public int getCount() {return count;}
        /**
         * A zero simultaneity count is reported as 1, so the ratio never drops to zero.
         */
        public int getSimul() {return (simul == 0)?1:simul;}
        
        /**
         * Ratio of simultaneous units to all units, rounded to two decimals. Simul 2 with count 3
         * gives 0.67; simul 0 with count 3 is read as 1/3, giving 0.33.
         */
        public double getKf() {
           return Utilities.round((double)getSimul()/count, 2);
        }
    }
    
    //ТЕХНОЛОГИЧЕСКИЙ РЕГЛАМЕНТ ЭКСПЛУАТАЦИИ ГАЗОЧИСТНЫХ УСТАНОВОК. РА-1.3
    public ReportBook get352_13Page() {
        // RA-1.3 is written cell by cell into the first sheet of the created book instead of
        // through a data set. Errors go to the parent panel and null is returned.
        try {
            URL url = getClass().getResource(TEMPLATE_PATH + "pr352_t1.3.jdbr");
            Map<Object, Object> vars = JDBReport.getDefaultVars(
                    parent.getTaskParams(),
                    parent.getNatureUser(),
                    parent.getRegionsList());
            AiTemplateBook tbook = new AiTemplateBook();
            tbook.open(url);
            // Every default variable is passed through setVarValue, with no check for a key the
            // template already defines.
            for (Object key : vars.keySet()) {
                tbook.setVarValue(key, vars.get(key));
            }
            
            ReportBook book = tbook.createReportBook();
            // Changes made to this model are made to the book that is returned at the end.
            JReportModel model = book.getReportModel(0);
            int countWorkModes = 0;
            // This first pass loads the units and work modes of every source and finds the largest
            // work-mode count. For example, units with 3, 8 and 5 modes give 8. The filling pass
            // below relies on these lists already being loaded.
            for (EmissionSource es : this.getInventory().getSources()) {
                if (es.getEmissions() == null) {
                    es.setEmissions(this.getController().getEmissionUnitsList(this.inventory, es));
                }
                for (EmissionUnit eu : es.getEmissions()) {
                    if (eu.getWorkModes() == null) {
                        eu.setWorkModes(this.getController().getWorkModes(
                                this.inventory.getNuCode(), eu.getId(), this.inventory.getPeriod()));
                    }
                    countWorkModes = Math.max(countWorkModes, eu.getWorkModes().size());
                }
            }
            
            //Если кол-во режимов работы оборудования больше чем шаблоне, то добавляем
            //необходимое кол-во
            int defWMCount = 6;
            // Template layout assumed by the code: 6 work-mode columns and 7 title rows. Each unit
            // group has a 4-row header starting at sheet row 8, pollutant rows start at row 12,
            // pollutant names sit in column 4, and work-mode columns start at column 7.
            int titleRowCount = 7;
            int firstPollRow = 12;
            int pollNameCol = 4;
            int titleGroupCount = 4;
            int firstWMCol = 7;
            // Columns are added only when some unit has more modes than the 6 columns the template
            // holds.
            if (countWorkModes > defWMCount) {
                int oldColCount = model.getColumnCount();
                // The total width of the work-mode columns is spread evenly over the old and new
                // ones, keeping the table width. For example, a template of 13 columns with width
                // 60 in each of columns 7–12 (360 in total) that needs 8 modes gains 2 columns,
                // and each of the 8 gets 360 / 8 = 45.
                double oldWidths = 0;
                for (int c = firstWMCol; c < oldColCount; c++) {
                    oldWidths += model.getColumnWidth(c);
                }
                int d = countWorkModes - defWMCount;
                model.addColumns(d);
                int w = (int)(oldWidths / (model.getColumnCount() - firstWMCol));
                for (int c = firstWMCol; c < model.getColumnCount(); c++) {
                    model.getColumnModel().getColumn(c).setWidth(w);
                }
                
                // Merged title cells owning the last original column are widened by the added
                // count, so the titles in rows 0–6 also span the new columns.
                for (int r = 0; r < titleRowCount; r++) {
                    Cell cell = model.getReportCell(r, oldColCount-1).getOwner();
                    cell.setColSpan(cell.getColSpan() + d);
                }
                
                //Заполним заголовок 1-7
                int colNumber = Integer.parseInt(model.getReportCell(firstWMCol, oldColCount-1).getText());
                int n = 1;
                for (int c = oldColCount; c < model.getColumnCount(); c++) {
                    Cell cell = model.createReportCell(firstWMCol, c);
                    cell.setStyleId(model.getReportCell(firstWMCol, oldColCount - 1));
                    cell.setValue(colNumber + n++);
                    
                    // Every lower row of each new column gets a cell styled like the same row of
                    // the last original column.
                    for (int row = firstWMCol + 1; row < model.getRowCount(); row++) {
                        cell = model.createReportCell(row, c);
                        cell.setStyleId(model.getReportCell(row, oldColCount - 1));
                    }
                }
            }
            
            //Заполним таблицу
            int groupRowIndex = firstPollRow - titleGroupCount; //номер строки начала группы ИВ и ИЗВ
            // The first unit writes into the group already present in the template at sheet rows
            // 8–11. After that, a new group is appended at the bottom whenever the previous unit
            // requires one.
            boolean existsGroup = true; //группа ИВ и ИЗВ в шаблоне
            // Running number shown in column 0 of each group.
            int number = 1;
            for (EmissionSource es : this.getInventory().getSources()) {
                for (EmissionUnit eu : es.getEmissions()) {
                    if (eu.getWorkModes().size() > 0) {
                        //Заполним для каждого режима работы
                        List<IPollutantAir> pollList = new ArrayList<IPollutantAir>();
                        for (int wc = 0; wc < eu.getWorkModes().size(); wc++) {
                            WorkMode wm = eu.getWorkModes().get(wc);
                            
                            // A new group is 5 rows appended from r, the row count before the
                            // call: the 4 header rows plus one pollutant row. They are styled
                            // after template rows 8–12, and child cells of merged regions are
                            // skipped.
                            if (!existsGroup) {
                               //Добавим группу
                               int r = model.getRowCount();
                               model.addRows(titleGroupCount+1, -1);
                               //начитываем стили ячеек из шаблона
                               for (int row = 0; row < titleGroupCount+1; row++) {
                                   for (int col = 0; col < model.getColumnCount(); col++) {
                                       Cell cell = model.createReportCell(r + row, col);
                                       Cell templCell = model.getReportCell(firstPollRow - titleGroupCount + row, col);
                                       if (!templCell.isChild()) {
                                           cell.setStyleId(templCell.getStyleId());
                                           cell.setColSpan(templCell.getColSpan());
                                       }
                                   }
                                   //Заполним данные
                                   for (int col = pollNameCol - 1; col < firstWMCol; col++) {
                                       Cell cell = model.getReportCell(r + row, col);
                                       Cell templCell = model.getReportCell(firstPollRow - titleGroupCount + row, col);
                                       cell.setValue(templCell.getValue());
                                   }
                               }
                               // Columns 0–2 of the new group hold the number, source number and
                               // unit, each merged over the 4 header rows. The merge of column 3
                               // in the last header row is reset to a single row.
                               groupRowIndex = r;
                               Cell tcell = model.getReportCell(groupRowIndex, 0);
                               tcell.setValue(number++);
                               tcell.setRowSpan(titleGroupCount);
                               tcell = model.getReportCell(groupRowIndex, 1);
                               tcell.setValue(es.getNumber());
                               tcell.setRowSpan(titleGroupCount);
                               tcell = model.getReportCell(groupRowIndex, 2);
                               tcell.setValue(eu.toString());
                               tcell.setRowSpan(titleGroupCount);
                               tcell = model.getReportCell(groupRowIndex + titleGroupCount - 1, pollNameCol-1);
                               tcell.setRowSpan(1);
                               existsGroup = true;
                            }
                            else if (number == 1) {
                                model.getReportCell(groupRowIndex, 0).setValue(number++);
                                model.getReportCell(groupRowIndex, 1).setValue(es.getNumber());
                                model.getReportCell(groupRowIndex, 2).setValue(eu.toString());
                            }
                            
                            // Rows of column 7+wc hold, top to bottom, the mode name, start time
                            // and time of day.
                            model.getReportCell(groupRowIndex, firstWMCol+wc).setValue(wm.getName());
                            // The start time is split into hours and minutes. For example, 30600
                            // gives 8 and 30, shown as "08:30".
                            int sh = wm.getStartTime()/3600;
                            int sm = (wm.getStartTime() % 3600)/60;
                            String startTime = String.format("%02d:%02d", sh, sm); 
                            model.getReportCell(groupRowIndex+1, firstWMCol+wc).setValue(startTime);
                            model.getReportCell(groupRowIndex+2, firstWMCol+wc).setValue(wm.getTimeOfDay());
                            for (IPollutantAir poll : wm.getPollutants()) {
                                // A pollutant keeps one row across all modes of a unit: its row is
                                // the group start plus 4 plus its position in pollList (found with
                                // equals). A pollutant not seen before is appended, so the third
                                // distinct pollutant lands on groupRowIndex + 6.
                                int row = groupRowIndex + titleGroupCount;
                                int i = pollList.indexOf(poll);
                                if (i < 0) {
                                    i = pollList.size();
                                    pollList.add(poll);
                                }
                                row += i;
                                // When that row lies past the end, a row is appended. The merges
                                // of columns 0–2, and of column 3's last header cell, each grow by
                                // one so the group stays merged.
                                if (row >= model.getRowCount()) {
                                    //добавим строку для ИЗВ
                                    model.addRows(1, -1);
                                    for (int c = 0; c < pollNameCol - 1; c++) {
                                        Cell cell = model.getReportCell(groupRowIndex, c);
                                        cell.setRowSpan(cell.getRowSpan() + 1);
                                    }
                                    for (int c = pollNameCol - 1; c < model.getColumnCount(); c++) {
                                        Cell cell = model.createReportCell(row, c);
                                        cell.setStyleId(model.getReportCell(firstPollRow, c).getStyleId());
                                    }
                                    Cell cell = model.getReportCell(groupRowIndex + (titleGroupCount-1), (pollNameCol-1));
                                    cell.setRowSpan(cell.getRowSpan() + 1);
                                    // Columns 5 and 6 of the added row copy the values in template
                                    // row 12.
                                    for (int c = firstWMCol - 2; c < firstWMCol; c++) {
                                        model.getReportCell(row, c).setValue( model.getReportCell(firstPollRow, c).getValue());
                                    }
                                }
                                model.getReportCell(row, pollNameCol).setValue(poll.getName());
                                
                                // The cell text is an HTML string with the concentration rounded
                                // to 6 decimals and underlined, above the emission rounded to
                                // PollutantAir.EMISSIONS_DECIMAL.
                                String emiss = new StringBuilder()
                                               .append("<html><u>")
                                               .append(Utilities.round(poll.getConc(), 6))
                                               .append("</u><br>")
                                               .append(Utilities.round(poll.getEmissionS(),
                                                                       PollutantAir.EMISSIONS_DECIMAL))
                                               .append("</html>")
                                               .toString();
                                int col = firstWMCol+wc;
                                model.createReportCell(row, col).setValue(emiss);
                            }
                        }
                        
                        //Заполним недостающие ячейки
                        for (int wc = 0; wc < eu.getWorkModes().size(); wc++) {
                            int col = firstWMCol+wc;
                            for (int row = groupRowIndex+titleGroupCount; row < model.getRowCount(); row++) {
                               Cell cell = model.getReportCell(row, col);
                               if (cell.getValue() == null) {
                                   cell.setValue("-");
                               }
                            }
                        }
                        
                        // Only a unit that wrote pollutant rows makes the next unit get a new
                        // group; otherwise the next unit writes into the same group rows.
                        if (pollList.size() > 0) {
                            existsGroup = false;
                        }
                    }
                }
            }
            
            model.setCanUpdatePages(true);
            
            // The book filled above, with the model changes made to it, is the one returned.
            return book;
        }
        catch(LoadReportException | DaoException e) {
            // The error is shown through the parent panel, and the method then falls through to
            // return null.
            parent.showError(e);
        }
        return null;
    }

    public ReportBook get352_31Page() {
        // RA-3.1: emission rows grouped by source area, bound as "emissions". Errors are shown by
        // the parent panel and null is returned.
        try {
            Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            URL url = getClass().getResource(TEMPLATE_PATH + "pr352_t3.1.jdbr");
    
            AiTemplateBook tbook = new AiTemplateBook();
            tbook.open(url);
            
            Map<Object, Object> vars = JDBReport.getDefaultVars(
                    parent.getTaskParams(),
                    parent.getNatureUser(),
                    parent.getRegionsList());
            for (Object key : vars.keySet()) {
                tbook.setVarValue(key, vars.get(key));
            }
            
            ReportBook book = tbook.createReportBook();
            
            JReportModel model = book.getReportModel(0);

            //заполним источники выбросов
            tbook.addReportDataSet(new IterableDataSet("emissions", createEmissionsNS21List()));
            
            // The returned book is created here, after the "emissions" data set is attached, so it
            // carries that data.
            return tbook.createReportBook();
        }
        catch(LoadReportException | DaoException e) {
            parent.showError(e);
        }
        return null;
    }
    
    private Collection<EmissionNS21> createEmissionsNS21List() throws DaoException {
        // Keyed by source area, so the result lists areas in ascending order, with sources inside
        // an area in their listed order.
        Map<Integer, List<EmissionNS21>> map = new TreeMap<Integer, List<EmissionNS21>>(); 
        for (EmissionSource es : this.getInventory().getSources()) {
            List<EmissionNS21> list = map.get(es.getArea());
            if (list == null) {
                list = new ArrayList<EmissionNS21>();
                map.put(es.getArea(), list);
            }
            if (es.getEmissions() == null) {
                // Units and work modes are loaded when missing and cached on the source and unit.
                es.setEmissions(this.getController().getEmissionUnitsList(this.inventory, es));
            }
            for (EmissionUnit eu : es.getEmissions()) {
                if (eu.getWorkModes() == null) {
                    eu.setWorkModes(this.getController().getWorkModes(
                            this.inventory.getNuCode(), eu.getId(), this.inventory.getPeriod()));
                }
                // With work modes, there is one row per pollutant per mode, paired with the unit's
                // own pollutant of the same code. That unit pollutant may be null.
                if (eu.getWorkModes().size() > 0) {
                    for (WorkMode wm : eu.getWorkModes()) {
                        for (IPollutantAir poll : wm.getPollutants()) {
                            IPollutantAir up = eu.getPollutant(poll.getCode()); 
                            EmissionNS21 ns21 = new EmissionNS21(es, eu, up, wm, poll);
                            list.add(ns21);
                        }
                    }
                }
                else {
                    // Without work modes, there is one row per unit pollutant, with the same
                    // pollutant in both slots. Its WorkMode is built from the unit's days and its
                    // hours times 3600, truncated to int; for example, 7.5 gives 27000.
                    for (IPollutantAir up : eu.getPollutants()) {
                        WorkMode wm = new WorkMode(1, "", 0, (int)(eu.getHours() * 3600), eu.getDays());
                        EmissionNS21 ns21 = new EmissionNS21(es, eu, up, wm, up);
                        list.add(ns21);
                    }
                }
            }
        }
        
        List<EmissionNS21> result = new ArrayList<EmissionNS21>();
        for (List<EmissionNS21> list : map.values()) {
            result.addAll(list);
        }
        
        return result;
    }
    
    /**
     * One RA-3.1 row: a source, unit, work mode and pollutant, plus the name of the gas cleaning
     * that covers that pollutant's code.
     */
    public static class EmissionNS21 {
        public EmissionSource source;
        public EmissionUnit unit;
        public WorkMode workmode;
        private IPollutantAir unitPollutant;
        private IPollutantAir wmPollutant;
        private String gasCleaning;
        
        public EmissionNS21(EmissionSource source, EmissionUnit unit, IPollutantAir unitPollutant, WorkMode workmode, IPollutantAir wmPollutant) {
            this.source = source;
            this.unit = unit;
            this.unitPollutant = unitPollutant;
            this.workmode = workmode;
            this.wmPollutant = wmPollutant;
            // The last gas cleaning in the source's list that holds the pollutant's code wins.
            // gasCleaning stays null if none does or if the list was never loaded.
            if (this.getPollutant() != null && source.getGasCleaningList() != null) {
                for (GasCleaning gc : source.getGasCleaningList()) {
                    if (gc.getPollutant(this.getPollutant().getCode()) != null) {
                        this.gasCleaning = gc.toString();
                    }
                }
            }
        }
        
        public IPollutantAir getPollutant() {
            // The work-mode pollutant is preferred; the unit pollutant is used only when it is
            // null.
            return (wmPollutant != null) ? wmPollutant : unitPollutant;
        }
        
        public double getEmissionY() {
            // The annual emission always comes from the unit pollutant, rounded to 8 decimals, and
            // is 0 when the unit has no pollutant of that code.
            return Utilities.round((unitPollutant != null) ? unitPollutant.getEmissionY() : 0, 8);
        }
        
        public String getGasCleaning() {return gasCleaning;} 
        
        /**
         * Delegates to the source, so all rows of one source report the same area.
         */
        public int getArea() {
            return source.getArea();
        }
    }

    //ТЕХНОЛОГИЧЕСКИЙ РЕГЛАМЕНТ ЭКСПЛУАТАЦИИ ГАЗОЧИСТНЫХ УСТАНОВОК. РА-3.6
    public ReportBook get352_36Page() {
        try {
            // Gas cleaning lists are loaded and cached on each source before the iterator over the
            // inventory is created. They are fetched by year, period, code and source number.
            for (EmissionSource es : this.getInventory().getSources()) {
                if (es.getGasCleaningList() == null) {
                    es.setGasCleaningList(this.getController().getGasCleaningList(
                            this.getInventory().getYear(), this.getInventory().getPeriod(),
                            this.getInventory().getNuCode(), es.getNumber()));
                }
            }
            
            Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            URL url = getClass().getResource(TEMPLATE_PATH + "pr352_t3.6.jdbr");
    
            AiTemplateBook tbook = new AiTemplateBook();
            tbook.open(url);
            
            tbook.addReportDataSet(new IteratorDataSet("sources",
                new CleaningPollIterator(this.getInventory())));
            
            Map<Object, Object> vars = JDBReport.getDefaultVars(
                    parent.getTaskParams(),
                    parent.getNatureUser(),
                    parent.getRegionsList());
            for (Object key : vars.keySet()) {
                if (!tbook.getVars().containsKey(key)) {
                    tbook.getVars().put(key, vars.get(key));
                }
            }
            
            return tbook.createReportBook();
        }
        catch(LoadReportException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    //ТЕХНОЛОГИЧЕСКИЙ РЕГЛАМЕНТ ЭКСПЛУАТАЦИИ ГАЗОЧИСТНЫХ УСТАНОВОК. РА-3.7
    public ReportBook get352_37Page() {
        try {
            // RA-3.7 binds the soft pollutants followed by the hard pollutants as data set
            // "pollutants". Errors are printed and null is returned.
            Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            URL url = getClass().getResource(TEMPLATE_PATH + "pr352_t3.7.jdbr");

            AiTemplateBook tbook = new AiTemplateBook();
            tbook.open(url);

            //список сгруппированных загрязнителей
            Collection<? extends PollutantES>[] colls = createPollutantsList();
            ArrayList<PollutantES> list = new ArrayList<PollutantES>();
            list.addAll(colls[0]);
            list.addAll(colls[1]);
            tbook.addReportDataSet(new IterableDataSet("pollutants", list));
            
            Map<Object, Object> vars = JDBReport.getDefaultVars(
                    parent.getTaskParams(),
                    parent.getNatureUser(),
                    parent.getRegionsList());
            for (Object key : vars.keySet()) {
                if (!tbook.getVars().containsKey(key)) {
                    tbook.getVars().put(key, vars.get(key));
                }
            }

            return tbook.createReportBook();
        }
        catch(LoadReportException | DaoException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Получение списка загрязнителей с нормативными значениями и группировкой
     * по кодам с сумированием значений.
     * @return [0] - список загрязнителей с признаком isHard() == false,
     *         [1] - список загрязнителей с признаком isHard() == true.
     */
    private Collection<? extends PollutantES>[] createPollutantsList() throws DaoException {
        // Separate maps hold pollutants with isHard() false and true. TreeMap keys keep each list
        // in ascending code order.
        Map<Integer, PollutantAirSource> softMap  = new TreeMap<Integer, PollutantAirSource>();
        Map<Integer, PollutantAirSource> hardMap  = new TreeMap<Integer, PollutantAirSource>();
        
        for (EmissionSource s : this.getInventory().getSources()) {
            // Pollutants with norms are fetched per source by year, period, code and source
            // number, then cached on the source.
            if (s.getPollutants() == null) {
                s.setPollutants(this.getController().getPollutantESWithNorm(
                        this.getInventory().getYear(), this.getInventory().getPeriod(),
                        this.getInventory().getNuCode(), s.getNumber()));
            }
            
            // Each pollutant is added into the entry for its code, so the same code from several
            // sources becomes one summed entry.
            for (PollutantES p : s.getPollutantsWithCleanInfo()) {
                Map<Integer, PollutantAirSource> map = (p.isHard()) ? hardMap : softMap;
                
                PollutantAirSource pollItem = map.get(p.getCode());
                if (pollItem == null) {
                    // The entry takes its code, name and hardness from the first pollutant seen
                    // with that code.
                    pollItem = new PollutantAirSource(p.getCode(), p.getName());
                    pollItem.setHard(p.isHard());
                    map.put(p.getCode(), pollItem);
                }
                
                //расчёт
                int prec = (pollItem.getCode() == 703) ? 11 : 9;
                pollItem.setEmissionY(Utilities.round(pollItem.getEmissionY() + p.getEmissionY(), prec));
                pollItem.setEmissionS(Utilities.round(pollItem.getEmissionS() + p.getEmissionS(), prec));
                pollItem.setBefore(Utilities.round(pollItem.getBefore() + p.getBefore(), prec));
                pollItem.setCleaned(Utilities.round(pollItem.getCleaned() + p.getCleaned(), prec));
                pollItem.setCleaning(Utilities.round(pollItem.getCleaning() + p.getCleaning(), prec));
                pollItem.setNotCleaned(Utilities.round(pollItem.getNotCleaned() + p.getNotCleaned(), prec));
                pollItem.setWithoutCleaning(Utilities.round(pollItem.getWithoutCleaning() + p.getWithoutCleaning(), prec));
                // The organized sum counts only sources not flagged as not organized. For example,
                // 0.2 from an organized source and 0.3 from an unorganized one give
                // withoutCleaning 0.5 and orgWithoutCleaning 0.2.
                if (!s.isNotOrganized()) {
                    pollItem.setOrgWithoutCleaning(Utilities.round(pollItem.getOrgWithoutCleaning() + p.getWithoutCleaning(), prec));
                }
            }
        }
        
        // Generic arrays cannot be created directly, so a raw Collection array is filled with the
        // two map value views, soft first.
        Collection<? extends PollutantES>[] result = new Collection[2];
        result[0] = softMap.values();
        result[1] = hardMap.values();
        
        return result;
    }

    //РЕГЛАМЕНТ В СЛУЧАЕ НЕШТАТНОЙ СИТУАЦИИ НА СИСТЕМЕ ГАЗОПЫЛЕУЛАВЛИВИНИЯ РА-3.2.
    public ReportBook get352_32Page() {
        try {
            // RA-3.2: one row per source, mode and pollutant, bound as "sources". Errors are
            // printed and null is returned.
            Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            URL url = getClass().getResource(TEMPLATE_PATH + "pr352_t3.2.jdbr");
    
            AiTemplateBook tbook = new AiTemplateBook();
            tbook.open(url);

            //список источников с загрязнителями по режимам выбросов
            tbook.addReportDataSet(new IterableDataSet("sources", createModeSourcesList()));
            
            Map<Object, Object> vars = JDBReport.getDefaultVars(
                    parent.getTaskParams(),
                    parent.getNatureUser(),
                    parent.getRegionsList());
            for (Object key : vars.keySet()) {
                if (!tbook.getVars().containsKey(key)) {
                    tbook.getVars().put(key, vars.get(key));
                }
            }

            return tbook.createReportBook();
        }
        catch(LoadReportException | DaoException e) {
            e.printStackTrace();
        }
        return null;
    }

    //список сгруппированных по режимам работы загрязнителей
    private List<SourcesPollItem> createModeSourcesList() throws DaoException {
        // Rows for all sources are collected and then sorted at the end by the natural order of
        // SourcesPollItem.
        List<SourcesPollItem> list = new ArrayList<SourcesPollItem>();
        
        for (EmissionSource s : this.getInventory().getSources()) {
            // Pollutants and emission modes are loaded when missing and cached on the source. Both
            // are fetched by code, year, period and source number.
            if (s.getPollutants() == null) {
                s.setPollutants(this.getController().getPollutantESWithNorm(
                        this.getInventory().getYear(), this.getInventory().getPeriod(),
                        this.getInventory().getNuCode(), s.getNumber()));
            }
            if (s.getEmissionModes() == null) {
                s.setEmissionModes(this.getController().getEmissionModes(
                        this.getInventory().getNuCode(),
                        this.getInventory().getYear(), 
                        this.getInventory().getPeriod(), 
                        s.getNumber()));
            }
            // Base row carrying the source's geometry and defaults; every detail row below starts
            // from item.clone().
            SourcesPollItem item = createSourcePollItem(s);
            
            if (s.getEmissionModes().size() > 0) {
                // With emission modes, each mode yields one row per pollutant. A mode without
                // pollutants yields a single row holding only the mode values.
                for (EmissionMode em : s.getEmissionModes()) {
                    if (em.getPollutants().size() > 0) {
                        for (PollutantES poll : em.getPollutants()) {
                            SourcesPollItem pollitem = (SourcesPollItem)item.clone();
                            pollitem.modeNum = em.getNumber();
                            // Mode values replace the source's own: rate and amount rounded to 5
                            // decimals, temperature to 2.
                            pollitem.rate = Utilities.round((double)em.getRate(), 5);
                            pollitem.amount = Utilities.round((double)em.getAmount(), 5);
                            pollitem.temperature = Utilities.round((double)em.getTemperature(), 2);

                            pollitem.pollCode = poll.getCode();
                            pollitem.pollName = poll.getName();

                            pollitem.conc = poll.getConc();
                            pollitem.emissionS = poll.getEmissionS();
                            pollitem.emissionY = poll.getEmissionY();
                            
                            //объёдинённая инф. по загрязнению для источника
                            PollutantES sumPoll = s.getPollutant(pollitem.pollCode);
                            if (sumPoll != null) {
                                pollitem.sumY = sumPoll.getEmissionY();
                            }
                            
                            list.add(pollitem);
                        }
                    }
                    else {
                        SourcesPollItem pollitem = (SourcesPollItem)item.clone();
                        pollitem.modeNum = em.getNumber();
                        pollitem.rate = Utilities.round((double)em.getRate(), 5);
                        pollitem.amount = Utilities.round((double)em.getAmount(), 5);
                        pollitem.temperature = Utilities.round((double)em.getTemperature(), 2);
                        list.add(pollitem);
                    }
                }
            }
            else {
                // Without modes, each source pollutant gives one row that keeps modeNum 1 from the
                // base, and its sumY equals its own annual emission. A source with neither modes
                // nor pollutants yields the base row alone.
                if (s.getPollutants().size() > 0) {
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
                }
                else {
                    list.add(item);
                }
            }
        }
        
        Collections.sort(list);
        return list;
    }
    
    private SourcesPollItem createSourcePollItem(EmissionSource s) {
        // Geometry is rounded to 3 decimals, amount and rate to 5, and temperature to 3. modeNum
        // starts at 1 and is kept for sources without emission modes.
        SourcesPollItem item = new InventoryPanel.SourcesModePollItem();
        item.number = s.getNumber();
        item.name = s.getName();
        
        item.diameter = Utilities.round((double)s.getDiameter(), 3);
        item.height = Utilities.round((double)s.getHeight(), 3);
        
        item.x1 = s.getX1();
        item.y1 = s.getY1();
        item.x2 = s.getX2();
        item.y2 = s.getY2();
        item.areaWidth = Utilities.round((double)s.getAreaWidth(), 3);
        
        item.kind = s.getKind();
        item.area = s.getArea();
        
        item.length = Utilities.round((double)s.getLength(), 3);
        item.width = Utilities.round((double)s.getWidth(), 3);
        
        item.amount = Utilities.round((double)s.getAmount(), 5);
        item.rate = Utilities.round((double)s.getRate(), 5);
        item.temperature = Utilities.round((double)s.getTemperature(), 3);
        
        item.modeNum = 1;
        
        return item;
    }

    
    //РЕГЛАМЕНТ В СЛУЧАЕ НЕШТАТНОЙ СИТУАЦИИ НА СИСТЕМЕ ГАЗОПЫЛЕУЛАВЛИВИНИЯ РА-3.3.
    public ReportBook get352_33Page() {
        try {
            // RA-3.3 binds the same summed soft-then-hard pollutant list as RA-3.7, under its own
            // template.
            Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            URL url = getClass().getResource(TEMPLATE_PATH + "pr352_t3.3.jdbr");
            AiTemplateBook tbook = new AiTemplateBook();
            tbook.open(url);
            //список сгруппированных загрязнителей
            Collection<? extends PollutantES>[] colls = createPollutantsList();
            ArrayList<PollutantES> list = new ArrayList<PollutantES>();
            list.addAll(colls[0]);
            list.addAll(colls[1]);
            tbook.addReportDataSet(new IterableDataSet("pollutants", list));
            
            Map<Object, Object> vars = JDBReport.getDefaultVars(
                    parent.getTaskParams(),
                    parent.getNatureUser(),
                    parent.getRegionsList());
            for (Object key : vars.keySet()) {
                if (!tbook.getVars().containsKey(key)) {
                    tbook.getVars().put(key, vars.get(key));
                }
            }

            return tbook.createReportBook();
        }
        catch(LoadReportException | DaoException e) {
            e.printStackTrace();
        }
        return null;
    }    

    //РЕГЛАМЕНТ В СЛУЧАЕ НЕШТАТНОЙ СИТУАЦИИ НА СИСТЕМЕ ГАЗОПЫЛЕУЛАВЛИВИНИЯ РА-3.4.
    public ReportBook get352_34Page() {
        try {
            // RA-3.4 binds the same summed pollutant list, soft codes first, under template
            // pr352_t3.4.
            Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            URL url = getClass().getResource(TEMPLATE_PATH + "pr352_t3.4.jdbr");
            AiTemplateBook tbook = new AiTemplateBook();
            tbook.open(url);
            //список сгруппированных загрязнителей
            Collection<? extends PollutantES>[] colls = createPollutantsList();
            ArrayList<PollutantES> list = new ArrayList<PollutantES>();
            list.addAll(colls[0]);
            list.addAll(colls[1]);
            tbook.addReportDataSet(new IterableDataSet("pollutants", list));
            
            Map<Object, Object> vars = JDBReport.getDefaultVars(
                    parent.getTaskParams(),
                    parent.getNatureUser(),
                    parent.getRegionsList());
            for (Object key : vars.keySet()) {
                if (!tbook.getVars().containsKey(key)) {
                    tbook.getVars().put(key, vars.get(key));
                }
            }

            return tbook.createReportBook();
        }
        catch(LoadReportException | DaoException e) {
            e.printStackTrace();
        }
        return null;
    }    

    //РЕГЛАМЕНТ В СЛУЧАЕ НЕШТАТНОЙ СИТУАЦИИ НА СИСТЕМЕ ГАЗОПЫЛЕУЛАВЛИВИНИЯ РА-3.5.
    public ReportBook get352_35Page() {
        try {
            // RA-3.5 binds the same summed pollutant list, soft codes first, under template
            // pr352_t3.5.
            Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
            URL url = getClass().getResource(TEMPLATE_PATH + "pr352_t3.5.jdbr");
            AiTemplateBook tbook = new AiTemplateBook();
            tbook.open(url);
            //список сгруппированных загрязнителей
            Collection<? extends PollutantES>[] colls = createPollutantsList();
            ArrayList<PollutantES> list = new ArrayList<PollutantES>();
            list.addAll(colls[0]);
            list.addAll(colls[1]);
            tbook.addReportDataSet(new IterableDataSet("pollutants", list));
            
            Map<Object, Object> vars = JDBReport.getDefaultVars(
                    parent.getTaskParams(),
                    parent.getNatureUser(),
                    parent.getRegionsList());
            for (Object key : vars.keySet()) {
                if (!tbook.getVars().containsKey(key)) {
                    tbook.getVars().put(key, vars.get(key));
                }
            }

            return tbook.createReportBook();
        }
        catch(LoadReportException | DaoException e) {
            e.printStackTrace();
        }
        return null;
    }    
}
