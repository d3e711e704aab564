/*
 * Shows a permission's pollutants in two table tabs, one with per-year values and one with ВСВ
 * values, next to optional norm panels, and turns the norm panels' data into report variables and
 * data sets. initialize lays out the tabs and the sum panel and, only when editable, attaches the
 * add, delete and change actions and one selection listener to both tables. setPermission replaces
 * the shared permission field and refreshes norm panels, tables, actions and sums. Both table
 * models read that field on every call, so they follow it without being rebuilt. prepareReport
 * chooses one of two merge schemes by the "mode" variable.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.ScrollPane;
import weldalin.common.TaskView;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.FixedColumnTable;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.NormSPPane;
import weldalin.ecosafe.air.inventory.view.PrintItem;
import weldalin.ecosafe.air.keys.SrcPollKey;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionDetails2;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.PrintPermitItem;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.jdbreport.model.TableTitle;
import weldalin.jdbreport.model.TableTitleValue;

import and.swing.AbstractSortedModel;
import and.swing.JTableExt;
import and.util.SortedList;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Permission2PollPanel extends AbstractPollPanel {
	protected final static Logger log = LoggerFactory.getLogger(Permission2PollPanel.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Number of ВСВ period columns: periodCaption gets this many captions, and the sv arrays in
	 * prepareReport get twice this many slots.
	 */
	private static final int COUNT_VSV_FIELD = 2;
	/**
	 * Column indexes shared by both models: S and Y hold the per-second and per-year values. V (7)
	 * is the first year or period column and also the number of columns kept fixed.
	 */
	private static final int COLUMN_POLL_S = 5, COLUMN_POLL_Y = 6, COLUMN_POLL_V = 7;
	private static final int COLUMNS_POLL_COUNT = 13;
	/**
	 * The ВСВ table has a fixed width: the seven leading columns plus two period columns, at
	 * indexes 7 and 8.
	 */
	private static final int COLUMNS_POLL_VSV_COUNT = 9;
	/**
	 * Captions for columns 0 to 6, aligned with COLUMN_POLL_V; the ВСВ model replaces the captions
	 * at S and Y.
	 */
	private static final String[] COLUMN_POLLS_NAMES = new String[] {
		"<html>№<br>п/п</html>", "Код ЗВ", "Наименование ЗВ", "<html>Агр.<br>сост.</html>", "КО",
		"ПДВ, г/с", "ПДВ, т/год"
	};

	protected JTabbedPane tabbedPane;
	private PollsModel pollsPdvModel;
	private PollsVsvModel pollsVsvModel;
	private NormUnionSPPanel unionNormPanel;
	private NormUnionVsvPanel unionNormVsvPanel;
	/**
	 * Created lazily by getPollPdvScroll and reused as the content of the first tab.
	 */
	private FixedColumnTable fixedColumnTable;

	public Permission2PollPanel(
			TaskView taskView,
			PermissionShort permission,
			PollutantsController pollController,
			InventoryController invController,
			boolean editable)
	{
		super(taskView, permission, pollController, invController, editable);
	}

	@Override
	protected void initialize() {
		setLayout(new BorderLayout());

		add(getTabbedPane(), BorderLayout.CENTER);
		add(getSumPanel(), BorderLayout.SOUTH);

		// Actions and selection tracking exist only for editable panels; a read-only panel gets
		// tables with no actions.
		if (isEditable())
		{
			getPollPdvTable().addAction(getAddAction());
			getPollPdvTable().addAction(getDelAction());
			getPollPdvTable().addAction(getChangeAction());
			getPollVsvTable().addAction(getAddAction());
			getPollVsvTable().addAction(getDelAction());
			getPollVsvTable().addAction(getChangeAction());

			// One listener serves both tables, so a selection in either table re-evaluates the
			// same actions.
			ListSelectionListener listener = new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					updateActions();
				}
			};
			getPollPdvTable().getSelectionModel().addListSelectionListener(listener);
			getPollVsvTable().getSelectionModel().addListSelectionListener(listener);

			// Sets the first enabled state before any selection event arrives.
			updateActions();
		}
	}

	@Override
	public void setPermission(PermissionShort permission) {
		// Compares references, so passing the current object again skips every refresh.
		if (this.permission != permission)
		{
			this.permission = permission;
			getNormPanel().setPermission(permission);
			getNormVsvPanel().setPermission(permission);

			// The models read the permission on each call, so revalidating is enough to show the
			// new rows and the new year columns.
			revalidateTables();
			updateActions();
			updateSumFields();
		}
	}

	@Override
	protected JTabbedPane getTabbedPane() {
		if (tabbedPane == null)
		{
			// The first tab (index 0) is the per-year table and the second is the ВСВ table. The
			// norm tabs follow only when their panels exist.
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab(
					"ПДВ (год)",
					PermissionResources.getInstance().getIcon("norm.png"),
					getPollPdvScroll(),
					"ПДВ с разбивкой по годам");
			tabbedPane.addTab(
					"ВСВ (год)",
					PermissionResources.getInstance().getIcon("normV.png"),
					new ScrollPane(getPollVsvTable()));
			if (getNormPanel() != null)
			tabbedPane.addTab(
					"Нормативы",
					PermissionResources.getInstance().getIcon("normativ.png"),
					getNormPanel());
			if (getNormVsvPanel() != null)
			tabbedPane.addTab(
					"Нормативы ВСВ",
					PermissionResources.getInstance().getIcon("normativV.png"),
					getNormVsvPanel());

			// On a tab switch, the table returned by getPollutantTable is refreshed and the find
			// panel is pointed at it. The cast requires that table to be a JTableExt.
			tabbedPane.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					JTableExt table = (JTableExt)getPollutantTable();
					table.revalidate();
					table.repaint();
					if (findPanel != null && findPanel.isVisible())
						findPanel.setFinder(table);
					updateActions();
				}
			});
		}
		return tabbedPane;
	}

	@Override
	protected void setPdvColumnWidth() {
		setColumnWidths(getPollPdvTable(), COLUMN_POLLS_WIDTHS);
		// The first COLUMN_POLL_V (7) columns stay in place while the year columns scroll.
		getPollPdvScroll().setFixedColumns(COLUMN_POLL_V);
	}

	protected FixedColumnTable getPollPdvScroll() {
		if (fixedColumnTable == null)
		{
			fixedColumnTable = new FixedColumnTable(getPollPdvTable());
			// The field is assigned before this call, so the call to getPollPdvScroll made by
			// setPdvColumnWidth returns it instead of recursing.
			setPdvColumnWidth();
		}
		return fixedColumnTable;
	}

	@Override
	public void prepareReport(Map<Object, Object> vars, Collection<ReportDataSet> dataSetList) {
		// vars must hold an Integer under "mode", because unboxing a missing value throws
		// NullPointerException. Mode 1 uses prepareReport_new; any other value uses the merge
		// below.
		int mode = (Integer)vars.get("mode");
		if (mode == 1) {
			prepareReport_new(vars, dataSetList);
			return;
		}

		int pdvYear = getPermission().getStartYear();
		vars.put("pdvyear", pdvYear);
		// Publishes year1, year2, and so on from the start year. For example, start 2020 with
		// getMaxPDVYear returning 3 gives year1=2020, year2=2021 and year3=2022.
		for (int i = 0; i < NormSPPane.getMaxPDVYear(pdvYear); i++)
			vars.put("year" + (i + 1), pdvYear + i);

		@SuppressWarnings("unchecked")
		List<Integer> dangerClassList = (List<Integer>)vars.get("dangerClassList");

		List<PrintItem> printValues = getNormPanel().createPrintValues(dangerClassList);
		List<PrintItem> vsvValues = getNormVsvPanel().createPrintValues();
		PrintItem titem = new PrintItem(), 
				  gitem = new PrintItem(), 
				  sumitem = new PrintItem();
		// Sums the ВСВ items per pollutant code, with the TreeMap keeping codes ascending. Each
		// item is also added to titem when hard, otherwise to gitem, and always to sumitem.
		Map<Integer, PrintItem> sumVsvValues = new TreeMap<Integer, PrintItem>();
		for (PrintItem item: vsvValues) {
			PrintItem it = sumVsvValues.get(item.code);
			if (it == null) {
				// The first item for a code is stored as a clone, and later items with that code
				// are added into the stored entry.
				sumVsvValues.put(item.code, item.clone());
			} else {
				addValues(item, it);
			}
			if (item.hard) {
				addValues(item, titem);
			} else {
				addValues(item, gitem);
			}
			addValues(item, sumitem);
		}
		Map<Integer, PrintItem> sumValues = new TreeMap<Integer, PrintItem>();
		for (PrintItem item: printValues) {
			PrintItem it = sumValues.get(item.code);
			if (it == null) {
				sumValues.put(item.code, item.clone());
			} else {
				addValues(item, it);
			}
			// ПДВ items whose code has ВСВ values stay out of titem, gitem and sumitem, so those
			// totals take such a code only from its ВСВ values.
			if (!sumVsvValues.containsKey(item.code)) {
				if (item.hard) {
					addValues(item, titem);
				} else {
					addValues(item, gitem);
				}
				addValues(item, sumitem);
			}
		}
		// Per-code summary for "spolls": both maps' values go into one list, so a code present in
		// both maps appears twice.
		List<PrintItem> list = new SortedList<PrintItem>();
		list.addAll(sumValues.values());
		list.addAll(sumVsvValues.values());
		dataSetList.add(new IterableDataSet("spolls", list));
		vars.put("tpolls", titem);
		vars.put("gpolls", gitem);
		vars.put("sumpolls", sumitem);
		PrintItem pv;
		int i;
		// Puts each ВСВ item into printValues next to its ПДВ counterpart. It goes right after an
		// equal item found by indexOf, otherwise before the first item with the same code and hard
		// flag, otherwise at the end.
		for (PrintItem v: vsvValues) {
			i = printValues.indexOf(v);
			if (i >= 0) {
				pv = printValues.get(i);
				// sv has COUNT_VSV_FIELD*2 = 4 slots. When the ВСВ item's slot 3 is zero, slots 2
				// and 3 copy the ПДВ item's values at 2 and 3; otherwise sv keeps only zeros.
				double[] sv = new double[COUNT_VSV_FIELD*2];
				if (v.getValue()[COUNT_VSV_FIELD * 2 - 1] == 0) {
					sv[COUNT_VSV_FIELD] = pv.getValue()[COUNT_VSV_FIELD];
					sv[COUNT_VSV_FIELD + 1] = pv.getValue()[COUNT_VSV_FIELD + 1];
				}
				pv.setSvalue(sv);
				// Inserted after pv. Later lookups use indexOf and still find the first equal
				// item.
				printValues.add(i+1, v);
			} else {
				// i is -1 here from indexOf and changes only when an item with the same code and
				// hard flag is found.
				for (int n = 0; n < printValues.size(); n++) {
					PrintItem p = printValues.get(n);
					if (p.code == v.code && p.hard == v.hard) {
						i = n;
						break;
					}
				}
				if (i >= 0) {
					printValues.add(i, v);
				} else {
					printValues.add(v);
				}
			}
		}
		dataSetList.add(new IterableDataSet("polls", printValues));
		// Period captions are published only when at least one ВСВ item exists.
		if (vsvValues.size() > 0) {
			String[] periodCaption = new String[COUNT_VSV_FIELD];
			for (i = 0; i < periodCaption.length; i++)
				periodCaption[i] = permission.getVsvCaption(i);
			vars.put("periodCaption", periodCaption);
		}

		TableTitleValue.registerValue();
		vars.put("_tableHeader", new TableTitle());
	}

	/**
	 * Mode-1 report. It merges ПДВ and ВСВ items per source number and code in norms, and per code
	 * in snorms. It accumulates titem and gitem with addM from every item, and sets no sumpolls.
	 */
	public void prepareReport_new(Map<Object, Object> vars, Collection<ReportDataSet> dataSetList) {
		int pdvYear = getPermission().getStartYear();
		vars.put("pdvyear", pdvYear);
		for (int i = 0; i < NormSPPane.getMaxPDVYear(pdvYear); i++)
			vars.put("year" + (i + 1), pdvYear + i);

		@SuppressWarnings("unchecked")
		List<Integer> dangerClassList = (List<Integer>)vars.get("dangerClassList");

		List<PrintPermitItem> pdvValues = getNormPanel().createPrintPermitValues(dangerClassList);
		List<PrintPermitItem> vsvValues = getNormVsvPanel().createPrintPermitValues(null);
		PrintPermitItem titem = new PrintPermitItem(), 
				  gitem = new PrintPermitItem();
		Map<SrcPollKey, PrintPermitItem> norms = new HashMap<SrcPollKey, PrintPermitItem>();
		Map<Integer, PrintPermitItem> snorms = new HashMap<Integer, PrintPermitItem>();

		for (PrintPermitItem item: pdvValues) {
			// The stored entries are the ПДВ items themselves, not clones, so a ВСВ item with the
			// same source and code is added into that listed item. A repeated key replaces the
			// earlier entry.
			norms.put(new SrcPollKey(item.sourceNumber, item.code), item);
			PrintPermitItem it = snorms.get(item.code);
			if (it == null) {
				snorms.put(item.code, item.clone());
			} else {
				it.add(item);
			}
			if (item.hard) {
				// Every ПДВ and ВСВ item reaches the totals here, unlike prepareReport, which
				// skips ПДВ items whose code has ВСВ values.
				titem.addM(item);
			} else {
				gitem.addM(item);
			}
		}

		for (PrintPermitItem item: vsvValues) {
			PrintPermitItem it = norms.get(new SrcPollKey(item.sourceNumber, item.code));
			if (it == null) {
				norms.put(new SrcPollKey(item.sourceNumber, item.code), item);
			} else {
				it.add(item);
			}
			it = snorms.get(item.code);
			if (it == null) {
				snorms.put(item.code, item.clone());
			} else {
				it.add(item);
			}
			if (item.hard) {
				titem.addM(item);
			} else {
				gitem.addM(item);
			}
		}
		List<PrintItem> list = new SortedList<PrintItem>();
		list.addAll(snorms.values());
		dataSetList.add(new IterableDataSet("spolls", list));
		vars.put("tpolls", titem);
		vars.put("gpolls", gitem);
		List<PrintItem> list1 = new SortedList<PrintItem>();
		list1.addAll(norms.values());
		dataSetList.add(new IterableDataSet("polls", list1));
		if (vsvValues.size() > 0) {
			String[] periodCaption = new String[COUNT_VSV_FIELD];
			for (int i = 0; i < periodCaption.length; i++)
				periodCaption[i] = permission.getVsvCaption(i);
			vars.put("periodCaption", periodCaption);
		}

		TableTitleValue.registerValue();
		vars.put("_tableHeader", new TableTitle());
	}

	/**
	 * Adds item.value into it.value slot by slot and rounds each sum to EMISSIONY_DECIMAL - 1
	 * places. it.value must be at least as long as item.value, or the loop throws.
	 */
	private void addValues(PrintItem item, PrintItem it) {
		for (int i=0; i<item.value.length; i++) {
			it.value[i] = Utilities.round(
					it.value[i] + item.value[i], 
					PollutantAir.EMISSIONY_DECIMAL - 1);
		}
	}

	@Override
	protected AbstractSortedModel<?> getPollsPdvModel() {
		if (pollsPdvModel == null)
			pollsPdvModel = new PollsModel();
		return pollsPdvModel;
	}

	@Override
	protected AbstractSortedModel<?> getPollsPdvModelNew() {
		// Drops the cached model so that the next getPollsPdvModel call builds a fresh one.
		pollsPdvModel = null;
		return getPollsPdvModel();
	}

	@Override
	protected AbstractSortedModel<?> getPollsVsvModel() {
		if (pollsVsvModel == null)
			pollsVsvModel = new PollsVsvModel();
		return pollsVsvModel;
	}

	/**
	 * Rows are the current permission's pollutants, read again on every call. Columns are seven
	 * fixed ones, then one per year from the start year to the end year.
	 */
	private class PollsModel extends AbstractSortedModel<IPermissionPollutant> {
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			int countY = 0;
			if (permission != null)
				countY = permission.getEndYear() - permission.getStartYear() + 1;
			return COLUMN_POLL_V + countY;
		}

		@Override
		public int getRowCount() {
			List<IPermissionPollutant> list = getList();
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<IPermissionPollutant> list = getList();
			IPermissionPollutant poll = list != null ? list.get(rowIndex) : null;
			if (poll != null)
			{
				switch (columnIndex) {
				// The number column shows the 1-based row position, not a stored value.
				case 0 : return rowIndex + 1;
				case 1 : return poll.getCode();
				case 2 : return poll.getName();
				case 3 : return poll.isHard() ? "Т" : "Г";
				// Zero or negative values show as blank cells because null is returned.
				case 4 : return poll.getDangerClass() > 0 ? poll.getDangerClass() : null;
				case COLUMN_POLL_S : return poll.getPdvS() > 0 ? poll.getPdvS() : null;
				case COLUMN_POLL_Y : return poll.getPdvY() > 0 ? poll.getPdvY() : null;
				default:
					// The year index is the column minus COLUMN_POLL_V, so column 7 is year 0.
					// Years that are not positive fall through to a blank cell.
					if (permission.getYear(columnIndex - COLUMN_POLL_V) > 0) {
						double d = poll.getPdv(columnIndex - COLUMN_POLL_V);
						return d > 0 ? d : null;
					}
				}
			}

			return null;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Editable cells are the aggregate-state column (3) and every value column from 5 on,
			// and only while the column has a caption.
			if (isEditable() && (columnIndex == 3 || columnIndex >= COLUMN_POLL_S))
				return getColumnName(columnIndex) != null;
			return false;
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Rows must be PermissionPollDetails; any other pollutant type fails this cast.
			PermissionPollDetails poll = (PermissionPollDetails)getList().get(rowIndex);
			if (poll != null)
			{
				switch (columnIndex) {
				case 3 :
					// Any text other than "Т", ignoring case, marks the pollutant not hard.
					boolean h = "Т".equalsIgnoreCase((String)value);
					if (h != poll.isHard()) {
						poll.setHard(h);
						permission.setDirty();
					}
					break;
				case COLUMN_POLL_S :
					// A cleared cell (null) stores 0, which getValueAt then shows as blank. Only a
					// real change marks the permission dirty and refreshes the sums.
					double d = value == null ? 0 : ((Double)value).doubleValue();
					if (d != poll.getPdvS()) {
						poll.setPdvS(d);
						permission.setDirty();

						updateSumFields();
					}
					break;
				case COLUMN_POLL_Y :
					d = value == null ? 0 : ((Double)value).doubleValue();
					if (d != poll.getPdvY()) {
						poll.setPdvY(d);
						((PermissionDetails2)permission).updatePdv(poll);
						// Warns, without undoing the edit, when a nonzero ВСВ is not greater than
						// the new yearly ПДВ.
						if (poll.getVsvY() > 0 && poll.getPdvY() >= poll.getVsvY()) {
							JOptionPane.showMessageDialog(
									Permission2PollPanel.this, 
									"Значение ВСВ у вещества "+ poll.getCode() + " " +poll.getName()+ " меньше или равно ПДВ");
						}
						getTable().repaint();
						permission.setDirty();
						updateSumFields();
					}
					break;
				default:
					// Year-column edits mark the permission dirty but do not refresh the sum
					// fields.
					d = value == null ? 0 : ((Double)value).doubleValue();
					if (d != poll.getPdv(columnIndex - COLUMN_POLL_V)) {
						poll.setPdv(columnIndex - COLUMN_POLL_V, d);
						permission.setDirty();
					}
				}
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0 : 
			case 1 : 
			case 4 : return Integer.class;
			case 2 : 
			case 3 : return String.class;
			default : return Double.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			// Columns below 7 take fixed captions. Year columns take the permission's caption, or
			// null without a permission, which also keeps them read-only.
			if (column < COLUMN_POLL_V)
				return COLUMN_POLLS_NAMES[column];
			else {
				PermissionShort p = getCurrentPermission();
				if (p != null)
					return p.getYearCaption(column - COLUMN_POLL_V);
			}
			return null;
		}

		@Override
		public List<IPermissionPollutant> getList() {
			// Returns null without a permission, which getRowCount turns into zero rows.
			return getCurrentPermission() == null ? null : getCurrentPermission().getPollutants();
		}

		protected PermissionShort getCurrentPermission() {
			return permission;
		}

		public JTable getTable() {
			return getPollPdvTable();
		}

	}

	/**
	 * Uses the same rows as PollsModel but nine columns. Columns 5 and 6 show the ВСВ per-second
	 * and per-year values, and columns 7 and 8 hold ВСВ periods 0 and 1.
	 */
	private class PollsVsvModel extends PollsModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMNS_POLL_VSV_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<IPermissionPollutant> list = getList();
			IPermissionPollutant poll = list != null ? list.get(rowIndex) : null;
			if (poll != null)
			{
				switch (columnIndex) {
				case 0 : return rowIndex + 1;
				case 1 : return poll.getCode();
				case 2 : return poll.getName();
				case 3 : return poll.isHard() ? "Т" : "Г";
				case 4 : return poll.getDangerClass() > 0 ? poll.getDangerClass() : null;
				case COLUMN_POLL_S : return poll.getVsvS() > 0 ? poll.getVsvS() : null;
				case COLUMN_POLL_Y : return poll.getVsvY() > 0 ? poll.getVsvY() : null;
				case COLUMN_POLL_Y + 1 : 
				case COLUMN_POLL_Y + 2 : 
					// Column 7 maps to period 0 and column 8 to period 1.
					double v = poll.getVsv(columnIndex - COLUMN_POLL_Y - 1);
					return v > 0 ? v : null;
				}
			}

			return null;
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			PermissionPollDetails poll = (PermissionPollDetails)getList().get(rowIndex);
			if (poll != null)
			{
				switch (columnIndex) {
				case 3 :
					boolean h = "Т".equalsIgnoreCase((String)value);
					if (h != poll.isHard()) {
						poll.setHard(h);
						permission.setDirty();
					}
					break;
				case COLUMN_POLL_S :
					double d = value == null ? 0 : ((Double)value).doubleValue();
					if (d != poll.getVsvS()) {
						poll.setVsvS(d);
						permission.setDirty();

						updateSumFields();
					}
					break;
				case COLUMN_POLL_Y :
					d = value == null ? 0 : ((Double)value).doubleValue();
					if (d != poll.getVsvY()) {
						poll.setVsvY(d);
						((PermissionDetails2)permission).updateVsv(poll);
						getTable().repaint();
						permission.setDirty();
						updateSumFields();
					}
					break;
				case COLUMN_POLL_Y + 1 : 
				case COLUMN_POLL_Y + 2 : 
					d = value == null ? 0 : ((Double)value).doubleValue();
					if (d != poll.getVsv(columnIndex - COLUMN_POLL_Y - 1)) {
						poll.setVsv(columnIndex - COLUMN_POLL_Y - 1, d);
						permission.setDirty();
					}
					break;
				}
				// Runs after every edit of a non-null row, so the permission is marked dirty even
				// when no value changed.
				permission.setDirty();
			}
		}

		@Override
		public String getColumnName(int column) {
			if (column < COLUMN_POLL_V) {
				// Columns 5 and 6 are renamed for ВСВ; the other leading columns keep the shared
				// captions.
				if (column == COLUMN_POLL_S) {
					return "ВСВ, г/с";
				} else if (column == COLUMN_POLL_Y) { 
					return "ВСВ, т/год";
				}
				return COLUMN_POLLS_NAMES[column];
			} else {
				PermissionShort p = getCurrentPermission();
				if (p != null)
					return p.getVsvCaption(column - COLUMN_POLL_V);
			}
			return null;
		}

		@Override
		public JTable getTable() {
			return getPollVsvTable();
		}
	}

}
