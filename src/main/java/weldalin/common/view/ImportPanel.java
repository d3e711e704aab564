/*
 * Shows the packages that an Importer, obtained as the task view's controller, reads for import,
 * lets the user choose which ones to apply and how, and saves them. Loading and saving run on
 * their own threads, LoadThread and SaveThread, which call the importer and then queue
 * finishThread on the Swing event thread through EventQueue.invokeLater. Each selection change is
 * sent to the importer first, and the row's ImportInfo is updated only if that call succeeds, so a
 * failure leaves the row as it was. The infoList inherited from the base panel is emptied at the
 * start of a load. The saveThread field is the only state isLoad, canClose, cancel and the
 * progress listener check.
 */
package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.NatureUser;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.exchange.Importer;
import weldalin.common.exchange.Protocol;
import weldalin.ecosafe.natureuser.client.view.NuDataPanel;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Форма загрузки данных
 * Отображать в виде таблицы загруженные данные.
 * Позволять сохранить данные.
 * @uml.dependency   supplier="weldalin.common.exchange.Importer"
 */
public class ImportPanel extends ExchangePanel
{
	private static final long serialVersionUID = 1L;
	private ImportTable table;

	/**
	 * Действие загрузить данные
	 */
	protected Action loadDataAction;

	/**
	 * Действие сохранить данные
	 */
	private Action saveDataAction;
    private CompareDataView dataView;
    private EcosafeBaseAction selectNewAction;

    private EcosafeBaseAction selectUpdAction;

    private JPanel oldData;

    private JPanel newData;
    private ProgressListener progressListener;
    private Thread saveThread;

    /**
     * Конструктор (автоматически запускает загрузку, если startLoad=true).
     * @param taskView
     * @param startLoad если true, данные загружаются 
     */
	public ImportPanel(ImportTaskView taskView, boolean startLoad)
	{
		super(taskView);
		initComponents();
        // enableActions reads selectUpdAction and selectNewAction without a null check, so both
        // must already be set when it runs here.
        enableActions();

        if (startLoad) {
            // View is empty. Load at once.
            try {
                // load only starts a background thread and returns, so this catch sees no errors
                // from the loading itself; LoadThread reports those.
                load(true);
            } catch (ImportException e) {
                showError(e);
            }
        } else {
            updateInfoList();
        }
	}

    @Override
    public String getTitle()
    {
        return "Загрузка данных" + "  -  " + getTaskView().getTitle();
    }

    @Override
    protected void showHelp()
    {
        showHelp("import", null);
    }

    /**
	 * Возвращает представление импорта
	 * @return
	 */
	public ImportTaskView getImportTaskView()
	{
		return (ImportTaskView) getTaskView();
	}

	@Override
	protected JPanel getBottomPanel()
	{
		if (bottomPanel == null) {
			bottomPanel = super.getBottomPanel();
            // The panel is built once and cached, so the legend is added a single time no matter
            // how often this getter is called.
            bottomPanel.add(createLegendPanel(), BorderLayout.CENTER);
		}

		return bottomPanel;
	}

    /**
     * Создает и возвращает панель с условными обозначениями пакетов
     */
    private JPanel createLegendPanel()
    {
        // A single constraints object is reused for all three rows; only gridy and insets change,
        // placing the labels at rows 0, 1 and 2 of one column.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 8, 2, 4);
        JLabel label = new JLabel("Новый пакет данных", EcoResources.getInstance().getIcon("new_data.gif"), SwingConstants.LEFT);
        p.add(label, gridBagConstraints);

        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(2, 8, 2, 4);
        label = new JLabel("Обновление пакета данных путем полной замены", EcoResources.getInstance().getIcon("replace_data.gif"), SwingConstants.LEFT);
        p.add(label, gridBagConstraints);

        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(2, 8, 4, 4);
        // Only the last row has non-zero weights, so it takes all spare space, and with the
        // NORTHWEST anchor the legend stays packed in the top-left corner.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        label = new JLabel("Обновление пакета путем частичной замены различающихся данных", EcoResources.getInstance().getIcon("update_data.gif"), SwingConstants.LEFT);
        p.add(label, gridBagConstraints);

        return p;
    }

	@Override
	protected JToolBar createToolBar()
	{
		JToolBar toolBar = super.createToolBar();

        selectNewAction = new EcosafeBaseAction("select_new")
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                selectNew();
            }
        };
        toolBar.add(selectNewAction);

        selectUpdAction = new EcosafeBaseAction("select_upd")
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                selectUpd();
            }
        };
		toolBar.add(selectUpdAction);
		

		return toolBar;
	}

	@Override
	protected Action getSaveAction()
	{
        // The action is created once. After the user confirms, the progress bar is shown, actions
        // are disabled and SaveThread starts. saveThread is assigned before start, so isLoad
        // reports a save in progress from then on.
        if (saveDataAction == null) {
            saveDataAction = new EcosafeBaseAction("save_data")
            {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e)
                {
                    if (JOptionPane.showConfirmDialog(ImportPanel.this, "Сохранить данные?", "Сохранение данных", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        showProgressBar(" Сохранение данных... ");
                        disableActions();
                        saveThread = new SaveThread();
                        saveThread.start();
                    }
                }
            };
		}
		return saveDataAction;
	}

	@Override
	protected Action getLoadAction()
	{
        if (loadDataAction == null) {
            loadDataAction = new EcosafeBaseAction("load_data")
			{
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e)
				{
					try {
						load(false);
					} catch (ImportException e1) {
						showError(e1);
					} 
				}
			};
		}
		return loadDataAction;
	}

	@Override
	protected List<ImportInfo> loadInfoList()
	{
		return getImporter().getImportInfoList();
	}

    /**
     * Выделить заменяющиеся и обновляющиеся пакеты.
     *
     */
    protected void selectUpd()
    {
        // Enables exactly the packages marked as update or replace and disables all others. Only
        // rows whose state must change call the importer. A failure is printed, leaves that row
        // unchanged, and the loop goes on. Example: rows [new enabled, replace disabled] become
        // [new disabled, replace enabled].
        if (infoList == null) {
            return;
        }
        for (int row = 0; row < infoList.size(); row++) {
            ImportInfo info = (ImportInfo) infoList.get(row);
            if (info != null) {
                boolean b = info.isUpdate() || info.isReplace();
                if (info.isEnabled() != b) {
                    try {
                        getImporter().setEnabled(info.getId(), b);
                        info.setEnabled(b);
                    } catch (ImportException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        updateCountLabels();
        repaint();
    }

    /**
     * Выделить вставляемые пакеты.
     *
     */
    protected void selectNew()
    {
        // Mirror of selectUpd: only rows with isNew end up enabled; new rows that are already
        // enabled and other rows that are already disabled are skipped without calling the
        // importer.
        if (infoList == null) {
            return;
        }
        for (int row = 0; row < infoList.size(); row++) {
            ImportInfo info = (ImportInfo) infoList.get(row);
            if (info != null) {
                boolean b = info.isNew();
                if (info.isEnabled() != b) {
                    try {
                        getImporter().setEnabled(info.getId(), b);
                        info.setEnabled(b);
                    } catch (ImportException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        updateCountLabels();
        repaint();
    }

    @Override
    protected void disableActions()
	{
		super.disableActions();
        selectUpdAction.setEnabled(false);
		selectNewAction.setEnabled(false);
	}

    @Override
    protected void enableActions()
	{
		super.enableActions();

        // A null or empty package list disables both selection buttons.
        boolean b = infoList != null && infoList.size() > 0;
        selectUpdAction.setEnabled(b);
		selectNewAction.setEnabled(b);
	}

    @Override
    protected ImportTable getTable()
	{
		// The table is created once. Clicks are dispatched by column: column 1, which shows the
		// selected/cancelled icon, toggles selection, and COLUMN_KIND (2) switches between replace
		// and update. Both handlers take the row from table.getSelectedInfo().
		if (table == null) {
			table = new ImportTable((ImportTableModel) getTableModel());
			table.addMouseListener(new MouseAdapter()
			{
                @Override
				public void mouseClicked(MouseEvent e)
				{
					int column = table.columnAtPoint(e.getPoint());
					switch (column) {
						case 1:
							changeEnabled();
							break;
                        case ImportTableModel.COLUMN_KIND:
                            changeKind();
                            break;
					}
				}
			});
		}
		return table;
	}

	protected Importer getImporter()
	{
		// The task view's controller must be an Importer, or this cast throws ClassCastException.
		return (Importer) getTaskView().getController();
	}

    @Override
    protected void selectBy(boolean b)
	{
		// Sets every package to b, calling the importer only for rows whose state differs. A
		// failure is printed and leaves that row unchanged.
		if (infoList == null) {
			return;
		}
		for (int row = 0; row < infoList.size(); row++) {
			ExportInfo se = infoList.get(row);
			if (se != null) {
				if (se.isEnabled() != b) {
					try {
						getImporter().setEnabled(se.getId(), b);
						se.setEnabled(b);
					} catch (WeldalinException e) {
						e.printStackTrace();
					}
				}
			}
		}

        updateCountLabels();
        repaint();
	}

    /**
     * Выбор обновления в зависимости от текущего значения.
     */
    private void changeKind()
    {
        // Only enabled packages that are replace or update are switched; new and delete packages
        // are left as they are. Example: replace=true becomes setReplace(false), and the kind
        // column then shows the update icon, or the update_data1 icon if the package is different.
        ImportInfo info = (ImportInfo) table.getSelectedInfo();
        if (info != null && info.isEnabled()) {
            if (info.isReplace() || info.isUpdate()) {
                boolean b = info.isReplace();
                try {
                    getImporter().setReplace(info.getId(), !b);
                    info.setReplace(!b);
                    repaint();
                } catch (ImportException e) {
                    showError(e);
                }
            }
        }
    }

    /**
     * Переключает выбор текущего пакета.
     */
    protected void changeEnabled()
    {
        // Toggles the selected package. The count labels are refreshed only after the importer
        // accepts the change.
        ImportInfo info = (ImportInfo) table.getSelectedInfo();
        if (info != null) {
            boolean b = info.isEnabled();
            try {
                getImporter().setEnabled(info.getId(), !b);
                info.setEnabled(!b);

                updateCountLabels();
                repaint();
            } catch (ImportException e) {
                showError(e);
            }
        }
    }

	@Override
	protected ExportTableModel createTableModel()
	{
	    // Passing a raw List lets infoList reach the constructor that takes List<ImportInfo>. The
	    // elements must really be ImportInfo, because the model casts each node.
	    List list = infoList;
		return new ImportTableModel(list);
	}

	/**
	 * Загрузка данных таблицы.
     * @param isStart
	 * @throws ImportException
	 */
	protected void load(boolean isStart) throws ImportException
	{
		// Clearing infoList first means canClose and enableActions see no data until the thread
		// has finished.
		infoList = null;
		showProgressBar("  Загрузка данных... ");
		disableActions();

        new LoadThread().start();
	}

	/**
	 * Визуализация на экране данных.
	 */
	protected void viewData()
			throws WeldalinException
	{
		// Both versions are fetched by package id, and a side with no object gets a null panel, so
		// a panel from an earlier package is not shown again. When both are NatureUser, the
		// differing field names are marked on both panels, which are then cast to NuDataPanel.
		ImportInfo info = (ImportInfo) getTable().getSelectedInfo();
		Object newObj = getImporter().getNew(info.getId());
		Object oldObj = getImporter().getOld(info.getId());
        if (oldObj != null) {
            oldData = getImportTaskView().getDataPanel(info.getKind(), oldObj);
		} else {
            if (oldData != null) {
                oldData = null;
			}
		}
		if (newObj != null) {
            newData = getImportTaskView().getDataPanel(info.getKind(), newObj);
		} else {
            if (newData != null) {
                newData = null;
			}
		}
        if (newObj instanceof NatureUser && oldObj instanceof NatureUser) {
            NatureUser old = (NatureUser) oldObj; // Old data
            NatureUser nu = (NatureUser) newObj; // New data
            List<String> l; // The list of differing fields
            if (old != null && nu != null) {
                l = old.getDifferFields(nu);
			} else {
                l = new ArrayList<String>();
			}
            if (oldData != null) {
                ((NuDataPanel) oldData).markField(l);
			}
            if (newData != null) {
                ((NuDataPanel) newData).markField(l);
			}
		}
        // The compare window is created once, with the orientation for the first package's kind;
        // later calls only swap the two panels.
        if (dataView == null) {
            dataView = new CompareDataView(getOwner(), oldData, newData, getImportTaskView().getViewOrientation(info.getKind()));
        } else {
            dataView.setData(oldData, newData);
		}
		// The parent's caption is appended after a space, for example "A" under parent "B" gives
		// "A B".
		String title = info.getCaption();
		if (info.getParent() != null) {
			title += " " + info.getParent().getCaption();
		}
        dataView.setTitle(title);
        dataView.setVisible(true);
	}

	private class LoadThread extends Thread
	{
		@Override
		public void run()
		{
			try {
				// finishThread is queued on the event thread even when loading fails, after the
				// error has been shown.
				setLoad();
				getImporter().loadData();
			} catch (Exception e) {
				showError(e);
			}

			Runnable awtTask = new Runnable()
			{
				public void run()
				{
                    finishThread();
				}
			};
			EventQueue.invokeLater(awtTask);
		}
	}

	/**
	 * Возвращает объект для реализации диалога с процедурой сохранения данных
	 * @return
	 */
	public ProgressListener getProgressListener()
	{
		// The listener is created once and handed to the importer on every save.
		if (progressListener == null) {
			progressListener = new ImportProgressListener();
		}
		return progressListener;
	}

	private class SaveThread extends Thread
	{
		private boolean successful;

		@Override
		public void run()
		{
			try {
				getImporter().saveData(getProgressListener());
				successful = true;
			} catch (Throwable e) {
				showError(e);
				successful = false;
			}
			Runnable awtTask = new Runnable()
			{
				public void run()
				{
                    // finishThread runs first. Only after a successful save does the task shell
                    // get an "importData" change with new value 1. Errors thrown by that
                    // notification are ignored.
                    finishThread();
					try {
						if (successful) {
							getTaskView().getTaskShell().propertyChange(new PropertyChangeEvent(ImportPanel.this, "importData", null, 1));
						}
					} catch (Throwable e) {
					}
				}
			};
			EventQueue.invokeLater(awtTask);
		}
	}

    @Override
    protected Protocol<?> getProtocol()
	{
		return getImporter().getProtocol();
	}

    @Override
    protected String getProtocolName()
    {
        return "/weldalin/template/importprotocol.jdbr";
    }

    @Override
    public boolean canClose()
	{
		// isLoad only tracks the save thread. With no save running and no packages, the panel
		// closes without asking. Otherwise the user must confirm, and cancel runs before the panel
		// closes.
		if (!isLoad() && (infoList == null || infoList.size() <= 0)) {
			// Загрузка не идет, но и загруженных данных тоже нет.
			cancel();
			return true;
		} else {
			// В настоящий момент либо идет загрузка данных, либо данные пакетов загружены,
			// но не сохранены. Спросить о прекращении работы.
            int option = JOptionPane.showConfirmDialog(this, "Отменить загрузку данных?", getTaskView().getTitle(), JOptionPane.YES_NO_OPTION);

			if (option == JOptionPane.YES_OPTION) {
				cancel();
				return true;
			}
		}
		return false;
	}

    /**
     * Идет ли сейчас сохранение данных?
     */
    @Override
    public boolean isLoad()
    {
        // True only while a save thread is set and still running; a running LoadThread does not
        // count.
        if (saveThread != null && saveThread.isAlive()) {
            return true;
        }
        return false;
    }

    @Override
    protected void resetLoad()
    {
        saveThread = null;
    }

	/**
	 * Cancel import process.
	 * Interrupt saveThread if alive.
	 */
	private void cancel()
	{
        if (isLoad()) {
            try {
                // interrupt only sets the thread's flag. Clearing saveThread below also makes
                // changeProgress return false from then on.
                saveThread.interrupt();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        saveThread = null;
		((Importer) getTaskView().getController()).clear();
        updateInfoList();
	}

    /**
     * Progress handler for saving data
     */
	public class ImportProgressListener implements ProgressListener
    {
		@Override
		public boolean changeProgress(ProgressEvent evt)
		{
			if (progressBar != null) {
				// A negative position leaves the bar where it is. A new title replaces the bar's
				// text and revalidates its parent, which must be a JPanel.
				if (evt.getPos() >= 0) {
					progressBar.setValue(evt.getPos());
				}
				if (evt.getTitle() != null) {
					progressBar.setString(evt.getTitle());
					((JPanel) progressBar.getParent()).revalidate();
				}
			}
            // The return value is true while a save is registered and false once cancel or
            // resetLoad has cleared saveThread.
            if (saveThread != null) {
                return true;
            }
	        return false;
		}

		@Override
		public void hideProgress(ProgressEvent evt)
		{
			hideProgressBar();
		}

		@Override
		public void showProgress(ProgressEvent evt)
		{
            // Any current bar is removed before a new one is shown with the event's title and
            // size.
            hideProgressBar();
			showProgressBar(evt.getTitle(), evt.getSize());
		}
	}
}
