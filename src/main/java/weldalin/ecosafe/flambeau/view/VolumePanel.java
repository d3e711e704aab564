/*
 * Shows emission sources in an editable sorted table with six columns: number, name, extracted
 * volume, burned volume, privilege flag and privileged volume. Each row reads and writes the
 * FlambeauKvParams held as the source's ext data, and every edit marks that object dirty and
 * enables the save action. save() then walks the list and writes dirty records through the task
 * controller's DAOs. The toolbar, scroll pane, table and model are built lazily on first getter
 * call, which initialize triggers from the constructor.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.ecosafe.flambeau.dao.FInventoryDeclControllerBean;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VolumePanel extends TaskPanel {
	private static final Logger log = LoggerFactory
			.getLogger(VolumePanel.class);

	/**
	 * Background for the privileged-volume cell when the row has no privilege, so the cell reads
	 * as disabled next to its non-editable state.
	 */
	public final Color grayColor = new Color(236, 233, 216);
	private JScrollPane tabScroll;
	private JSortedTable volumeTable;
	private VolumeModel volumeModel;
	/**
	 * Rows of the table; the model reads this field on each call instead of holding its own list,
	 * so setEmissionList changes what the model reports.
	 */
	private List<EmissionSource> emissionList;
	private ToolBar toolBar;

	public VolumePanel(TaskView taskView, List<EmissionSource> list) {
		super(taskView);
		// Set before initialize so the table created there already sees the rows.
		setEmissionList(list);
		initialize();
	}

	public void setEmissionList(List<EmissionSource> list) {
		this.emissionList = list;
	}

	private void initialize() {
		setSize(800, 600);
		setLayout(new BorderLayout());
		add(getToolBar(), BorderLayout.NORTH);
		add(getTabScroll(), BorderLayout.CENTER);
		setVisible(true);
	}

	private JScrollPane getTabScroll() {
		if (tabScroll == null) {
			tabScroll = new JScrollPane(getVolumeTable());
		}
		return tabScroll;
	}

	private JTableExt getVolumeTable() {
		if (volumeTable == null) {
			// Anonymous subclass so prepareRenderer can colour each cell by its column, its
			// selection and the row's privilege flag.
			volumeTable = new JSortedTable(getVolumeModel()) {
				private static final long serialVersionUID = 1L;

				public Component prepareRenderer(TableCellRenderer renderer,
						int row, int column) {
					Component result = super.prepareRenderer(renderer, row,
							column);
					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();
					boolean isLgota = (row == selRow && column == selCol)
							|| isCellSelected(row, column);
					// The view row index is used directly on the model list.
					EmissionSource es = getVolumeModel().getList().get(row);
					if (es != null) {
						FlambeauKvParams params = (FlambeauKvParams) es
								.getExtData();
						boolean isSelected = (row == selRow && column == selCol)
								|| isCellSelected(row, column);
						// Number and name cells use the edited-selection colour when selected; the
						// privileged-volume cell uses it only if the privilege is on, otherwise
						// grey; other columns use the plain selection colour. With null params
						// that cell keeps the renderer's own background.
						switch (column) {
						case VolumePanel.COLUMN_ES_NUMBER:
						case VolumePanel.COLUMN_ES_NAME:
							result.setBackground(isSelected ? getSelectedEditedColor()
									: getBackground());
							break;
						case VolumePanel.COLUMN_ES_LGOTAVOLUME:
							// the privileged volume cell is greyed out when there is no privilege
							if (params != null)
								result
										.setBackground((params.isLgota()) ? (isSelected ? getSelectedEditedColor()
												: getBackground())
												: grayColor);
							break;
						default:
							result.setBackground(isSelected ? getSelectionBackground()
									: getBackground());
						}
					}
					return result;
				}
			};
			// Tooltip and width arrays are indexed by the column constants, so their order must
			// match.
			volumeTable.setColumnToolTips(VolumePanel.COLUMN_POLLS_HITS);
			volumeTable.setColumnWidths(VolumePanel.COLUMN_POLLS_WIDTHS);
			volumeTable.setColumnSelectionAllowed(true);
			// Auto-resize is off so the fixed widths hold and the scroll pane scrolls horizontally
			// instead.
			volumeTable.setAutoResizeMode(JTableExt.AUTO_RESIZE_OFF);
			// Single selection in both the row and column models leaves at most one selected cell,
			// which the renderer colours.
			volumeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			volumeTable.getColumnModel().getSelectionModel()
					.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return volumeTable;
	}

	private AbstractSortedModel<EmissionSource> getVolumeModel() {
		if (volumeModel == null)
			volumeModel = new VolumeModel();
		return volumeModel;
	}

	private ToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			toolBar.add(getSaveAction());
		}
		return toolBar;
	}

	/**
	 * Flags the record for the next save and lets the user press save.
	 */
	private void setDirty(FlambeauKvParams params) {
		params.setDirty();
		getSaveAction().setEnabled(true);
	}

	public boolean canClose() {
		return super.canClose();
	}

	private FInventoryDeclControllerBean getInventoryController() {
		return (FInventoryDeclControllerBean) getTaskView().getController();
	}

	/**
	 * Writes only dirty records: the volume params per year and period, then the nested flambeau
	 * record if it changed. A DaoException on one source is printed and the loop goes on; false
	 * is returned and the save action stays enabled when some updates failed.
	 */
	public boolean save() {
		// Turns false on any DaoException but the loop keeps going, so one failing source does not
		// block the rest.
		boolean ok = true;
		for (EmissionSource es : emissionList) {
			FlambeauKvParams fp = (FlambeauKvParams) es.getExtData();
			// Sources without params have nothing to write.
			if (fp == null)
				continue;
			try {
				if (fp.isDirty()) {
					// Rows are keyed by the task's year and period plus the source's nature user
					// id.
					getInventoryController().getFlambeauKvDAO().update(
							getTaskView().getTaskParams().getYear(),
							getTaskView().getTaskParams().getPeriod(),
							es.getNatureUser().getId(), fp);
				}
				// The nested record has its own dirty flag and is written even when the outer
				// params are clean.
				if (fp.getFp() != null && fp.getFp().isDirty()) {
					getInventoryController().getFlambeauDAO().update(
							es.getNatureUser().getId(), fp.getFp());
				}
			} catch (DaoException e) {
				e.printStackTrace();
				ok = false;
			}
		}
		// Fired whatever the outcome; old and new values differ so listeners are notified.
		firePropertyChange("updateVolume", 0, 1);
		// Stays enabled after a failure so the user can retry.
		getSaveAction().setEnabled(!ok);
		return ok;
	}

	/**
	 * Table model over the panel's emission list; writes go straight into each row's params.
	 */
	private class VolumeModel extends AbstractSortedModel<EmissionSource> {

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public int getRowCount() {
			return getList().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			EmissionSource es = emissionList.get(rowIndex);
			FlambeauKvParams params = (FlambeauKvParams) es.getExtData();
			if (es != null) {
				switch (columnIndex) {
				case VolumePanel.COLUMN_ES_NUMBER:
					return es.getNumber();
				case VolumePanel.COLUMN_ES_NAME:
					return es.getName();
				case VolumePanel.COLUMN_ES_EXTRACTVOLUME:
					return (params == null) ? null : params.getExtract();
				case VolumePanel.COLUMN_ES_BURNVOLUME:
					return (params == null) ? null : params.getAmount();
				case VolumePanel.COLUMN_ES_LGOTA:
					return (params == null) ? null : params.isLgota();
				case VolumePanel.COLUMN_ES_LGOTAVOLUME:
					return (params == null) ? null : params.getLgota();
				}
			}
			return null;
		}

		/**
		 * Boolean makes the privilege column a checkbox under the default JTable renderer and
		 * editor; the three volume columns fall to Double.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case VolumePanel.COLUMN_ES_NUMBER:
				return Integer.class;
			case VolumePanel.COLUMN_ES_NAME:
				return String.class;
			case VolumePanel.COLUMN_ES_LGOTA:
				return Boolean.class;
			default:
				return Double.class;
			}
		}

		public List<EmissionSource> getList() {
			return emissionList;
		}

		public String getColumnName(int column) {
			// Header names are HTML so the volume headers wrap onto two lines.
			return VolumePanel.COLUMN_POLLS_NAMES[column];
		}

		/**
		 * The value's type is chosen by column: ticking the privilege box passes a Boolean to
		 * setLgota(Boolean), while editing the privileged volume passes a Double to the
		 * setLgota(Double) overload. Rows without params ignore edits, and the number and name
		 * columns fall through unchanged.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			EmissionSource es = getList().get(rowIndex);
			FlambeauKvParams params = (FlambeauKvParams) es.getExtData();
			if (params == null)
				return;
			switch (columnIndex) {
			case VolumePanel.COLUMN_ES_EXTRACTVOLUME:
				params.setExtract((Double) aValue);
				setDirty(params);
				break;
			case VolumePanel.COLUMN_ES_BURNVOLUME:
				params.setAmount((Double) aValue);
				setDirty(params);
				break;
			case VolumePanel.COLUMN_ES_LGOTA:
				params.setLgota((Boolean) aValue);
				setDirty(params);
				break;
			case VolumePanel.COLUMN_ES_LGOTAVOLUME:
				params.setLgota((Double) aValue);
				setDirty(params);
				break;
			}
		}

		/**
		 * The privileged volume is editable only while the privilege flag is set, matching the
		 * grey cell the renderer draws otherwise.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			EmissionSource es = getList().get(rowIndex);
			FlambeauKvParams params = (FlambeauKvParams) es.getExtData();
			if (params == null)
				return false;
			switch (columnIndex) {
			case VolumePanel.COLUMN_ES_EXTRACTVOLUME:
			case VolumePanel.COLUMN_ES_BURNVOLUME:
			case VolumePanel.COLUMN_ES_LGOTA:
				return true;
			case VolumePanel.COLUMN_ES_LGOTAVOLUME:
				return params.isLgota();
			}
			return false;
		}
	}

	/**
	 * Pixel widths, one per column in constant order; 730 in total.
	 */
	private static final int[] COLUMN_POLLS_WIDTHS = { 50, 300, 100, 120, 60,
			100 };

	private static final String[] COLUMN_POLLS_NAMES = { "Номер", "Наименование",
			"<html>Объем добытого<br>тыс.м3</html>",
			"<html>Объем сожженого<br>тыс.м3</html>", "Льгота",
			"<html>Льготный объем<br>тыс.м3</html>" };

	private static final String[] COLUMN_POLLS_HITS = {
			"Номер источника",
			"Наименование источника выброса",
			"Фактический выброс добытого ПНГ, ",
			"Объем сожженого ПНГ, ",
			"Наличие льгот",
			"Объем льготного ПНГ, "
	};

	/**
	 * Column indices shared by the model, the renderer and the three arrays; COLUMN_COUNT must
	 * equal each array's length.
	 */
	private static final int COLUMN_ES_NUMBER = 0;
	private static final int COLUMN_ES_NAME = 1;
	private static final int COLUMN_ES_EXTRACTVOLUME = 2;
	private static final int COLUMN_ES_BURNVOLUME = 3;
	private static final int COLUMN_ES_LGOTA = 4;
	private static final int COLUMN_ES_LGOTAVOLUME = 5;
	private static final int COLUMN_COUNT = 6;
}
