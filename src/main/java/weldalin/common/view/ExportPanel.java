/*
 * Shows the export data in a tree table, loads it in a background thread, lets the user switch
 * items on and off, and writes the result to a file in a folder the user picks. The constructor
 * builds the components and then calls load. load clears infoList, shows the progress bar,
 * disables actions and starts a LoadThread, which runs the exporter's load with an
 * ExportProgressListener and always ends with finishThread. The Exporter is the task view's
 * controller. The loadThread field is shared state: isLoad tests whether it is alive, and the
 * progress listener tests whether it is null. save writes the file, stores the folder under
 * EXPORT_PATH for the next chooser, offers the protocol, and then hides the panel when it sits in
 * a JViewFrame or JViewDialog.
 */
package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.ExportPackage;
import weldalin.common.exchange.Exporter;
import weldalin.common.exchange.FileExporter;
import weldalin.common.exchange.Protocol;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

//***********************************************
public class ExportPanel extends ExchangePanel {

	private static final long serialVersionUID = 1L;
	/**
	 * путь для сохранения данных
	 */
	public static final String EXPORT_PATH = "ExportPath";

	/**
	 * Created lazily by getTable, which also attaches the click handler for the enabled column.
	 */
	private ExportTable table;
	private Action loadDataAction;
	private Action saveDataAction;
	/**
	 * Made on the first successful view and reused after that; each later view only replaces its
	 * title and content.
	 */
	private DataView dataView;
	/**
	 * The current load thread, or null after cancel or resetLoad; a null value makes the progress
	 * listener return false.
	 */
	private LoadThread loadThread;
	private ProgressListener progressListener;
	//*************************************************
	public ExportPanel(ExportTaskView taskView){
		super(taskView);
		
		initComponents();
		
		// load runs last, so the load thread starts only after initComponents has built the panel.
		load();
	}
	//*******************************************************

	//********************************************
	public String getTitle() {
		return "Выгрузка данных  -  "+getTaskView().getTitle();
	}
	//********************************************
	@Override
	public void showHelp() {
		showHelp("export", null);
	}
	//********************************************
	public ExportTaskView getExportTaskView() {
		return (ExportTaskView)getTaskView();
	}
	//************************************************
	protected JToolBar createToolBar() {

		JToolBar toolBar = super.createToolBar();

		return toolBar;
	}
	//*********************************************************
	@Override
	protected void viewData() throws WeldalinException {
		// Does nothing when no row is selected; the selected item is cast to ExportPackage, and
		// its get() supplies the data to display.
		ExportInfo info = getTable().getSelectedInfo();
		//*********************
		if(info==null)
			return;
		Object data = ((ExportPackage)info).get();
		//*********************************************************
		JPanel panel = null;
		// Checked WeldalinException passes through unchanged; any other failure, including the
		// UserException for unsupported data, gets wrapped in WeldalinException.
		try {
			panel = findDataView(info.getKind(), data);
		} catch (WeldalinException e) {
			throw e;
		}catch (Exception e) {
			throw new WeldalinException(e);
		}
		// A null panel from the task view means no window is shown.
		if(panel != null) {
			if(dataView==null) {
				dataView = new DataView(getOwner());
			}
			String title = info.getCaption();
			// Child items also show their parent's caption; for example, caption A under parent B
			// gives the title "A B".
			if(info.getParent() != null)
				title += " "+info.getParent().getCaption();
			dataView.setTitle(title);
			dataView.setData(panel);
			dataView.setVisible(true);
		}
	}
	//***************************************
	private JPanel findDataView(String kind, Object data) throws Exception {
		return getExportTaskView().getDataPanel(kind, data);
	}
	//************************************************
	@Override
	protected void changeEnabled() {
		ExportInfo info = table.getSelectedInfo();
		// A top-level item can always be toggled, but a child only when canDisabled allows it; the
		// model shows no toggle icon for such children.
		if(info != null && (info.getParent() == null || info.canDisabled())) {
			boolean b = info.isEnabled();
			info.setEnabled(!b);
			updateCountLabels();
			repaint();
		}
	}
	//********************************************************
	protected ExportTable getTable() {
		if(table == null) {
			table = new ExportTable(getTableModel());
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A click in the enabled column toggles the item from getSelectedInfo; clicks
					// in other columns do nothing.
					int column = table.columnAtPoint(e.getPoint());
					switch(column) {
					case ExportTableModel.COLUMN_ENABLED:
						changeEnabled();
						break;
					}
				}
			});
		}
		return table;
	}
	//*********************************************************************
	protected Exporter getExporter() {
		// The controller must be an Exporter; getFileName also casts it to FileExporter.
		return (Exporter)getTaskView().getController();
	}
	//************************************
	@Override
	protected List<ExportInfo> loadInfoList() {
		return getExporter().getExportInfoList();
	}
	//*********************************************************************
	@Override
	protected void selectBy(boolean b) {
		if(infoList == null)
			return;
		// Sets each non-null top-level item to b; children reached through getChildren are not
		// visited by this loop.
		for(int i=0;i<infoList.size(); i++) {
			ExportInfo info = infoList.get(i);
			if (info!=null && info.isEnabled()!=b) {
				info.setEnabled(b);
			}
		}
		updateCountLabels();
		repaint();
	}
	//****************************************
	@SuppressWarnings("unchecked")
	public void load() {
		// Each call drops the old list and replaces loadThread with a new thread, after showing
		// the progress bar and disabling actions.
		infoList = null;
		showProgressBar("  Выгрузка данных... ");
		disableActions();
		loadThread = new LoadThread();
		loadThread.start();
	}
	//********************************************
	@Override
	protected Action getLoadAction() {
		if(loadDataAction == null) {
			loadDataAction = new EcosafeBaseAction("export") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent event) {
					load();
				}
			};
		}
		return loadDataAction;
	}
	//********************************************
	@Override
	protected Action getSaveAction() {
		if(saveDataAction == null) {
			saveDataAction = new EcosafeBaseAction("save") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					save();
				}
			};
			// Starts disabled when first created.
			saveDataAction.setEnabled(false);
		}
		return saveDataAction;
	}
	//*********************************************************************
	@Override
	public boolean save() {
		String fileName = getFileName();
		// A null name means the folder chooser was cancelled, so nothing is written.
		if(fileName == null)
			return false;
		File file = new File(fileName);
		waitCursor();
		try {
			//***************
			FileOutputStream fileStream = new FileOutputStream(file);
			// The stream is closed even when the exporter throws; that exception then reaches the
			// catch below, which shows it and returns false.
			try {
				getExporter().save(fileStream);
			} finally {
				fileStream.close();
			}
			//***************
			updateInfoList();

			// The protocol action is enabled only when the exporter produced a protocol.
			getProtocolAction().setEnabled(getProtocol() != null);

			// Remembers the folder that holds the output file, so the next getFileName opens
			// there.
			getTaskView().getTaskShell().setProperty(EXPORT_PATH, file.getParentFile().getPath());

			if(JOptionPane.showConfirmDialog(this, "Данные успешно записаны в файл :"+"\n"+
					file.getPath()+"\n"+
					"Показать протокол?", "Экспорт", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				showProtocol();

			Runnable run = new Runnable() {
				public void run() {
					Window w = SwingUtilities.getWindowAncestor(ExportPanel.this);
					// Only a panel hosted in a JViewFrame or JViewDialog hides itself; the check
					// runs later on the event queue.
					if(		w instanceof JViewFrame ||
							w instanceof JViewDialog) {
						setVisible(false);
					}
				}
			};
			SwingUtilities.invokeLater(run);
		} catch (Exception e) {
			showError(e);
			return false;
		}
		finally {
			// The cursor is restored on success, on error and on early return alike.
			defaultCursor();
		}
		return true;
	}
	//************************************************************
	private String getFileName() {
		JFileChooser fileChooser = new JFileChooser() {

			private static final long serialVersionUID = 1L;

            @SuppressWarnings("deprecation")
            protected JDialog createDialog(Component parent) throws HeadlessException {
                JDialog dialog = super.createDialog(parent);
                dialog.setTitle("Выбор папки для сохранения");
                return dialog;
            }
		};
		// The user picks only a folder; the file name comes from the exporter.
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		String path = (String)getTaskView().getTaskShell().getProperty(EXPORT_PATH);
		if(path != null) {
			File file = new File(path);
			// A stored folder is preselected only if it still exists.
			if(file.exists())
				fileChooser.setSelectedFile(file);
		}
		if(fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			// Folder D and exporter name N give D, then the platform separator, then N.
			return fileChooser.getSelectedFile().getPath() + File.separator + 
			((FileExporter)getExporter()).getFileName();
		}
		return null;
	}
	//*******************************************
	private class LoadThread extends Thread {
		//**************************
		@SuppressWarnings("unchecked")
		public void run() { 
			try {
				// Any Throwable, Errors included, is shown to the user; the return still runs the
				// finally, so finishThread runs on every path.
				setLoad();
				getExporter().load(getTaskParams(),
						getProgressListener());
			}
			catch (Throwable e) {
				showError(e);
				return;
			}
			finally {
				finishThread();
			}
		}
	}
	//*********************************************
	protected Protocol<?> getProtocol()
	{
		return getExporter().getProtocol();
	}
	//*******************************************
	protected String getProtocolName() {
		return "/weldalin/template/exportprotocol.jdbr";
	}
	
	//****************************************************
	public boolean canClose() {
		// Closes without asking only when no load is running and there are no items; otherwise the
		// user must confirm, and a yes cancels the export.
		if (!isLoad() && (infoList == null || infoList.size() <= 0)) {
			cancel();
			return true;
		}

		int option = JOptionPane.showConfirmDialog(this, "Отменить выгрузку данных?", getTaskView().getTitle(),
				JOptionPane.YES_NO_OPTION);
		if (option == JOptionPane.YES_OPTION) {
			cancel();
			return true;
		} else
			return false;
	}
	//*********************************************
	@Override
	public boolean isLoad() {
		if(loadThread != null && loadThread.isAlive()) {
			return true;
		}
		return false;
	}
	//*********************************************
	@Override
	protected void resetLoad() {
		loadThread = null;
	}
	//************************************************
	private void cancel() {
		if(isLoad()) {
			try {
				// An interrupt that throws is only printed, so cancel still goes on to clear the
				// exporter.
				loadThread.interrupt();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Cleared even if the thread is still alive, so the progress listener returns false from
		// then on.
		loadThread = null;
		try {
			Exporter exporter = (Exporter)getTaskView().getController();
			// A failure while clearing is shown, and updateInfoList still runs afterwards.
			if(exporter != null)
				exporter.clear();
		} catch (Exception e) {
			showError(e);
		}
		updateInfoList();
	}
	//*******************************************************
	public ProgressListener getProgressListener() {
		if(progressListener == null) {
			// One listener per panel, created on first use.
			progressListener = new ExportProgressListener();
		}
		return progressListener;
	}
	//**********************************
	public class ExportProgressListener implements ProgressListener {
		//*********************************************
		public boolean changeProgress(ProgressEvent evt) {
			if(progressBar != null) {
				// A negative position leaves the bar's value unchanged.
				if(evt.getPos() >= 0)
					progressBar.setValue(evt.getPos());
				if(evt.getTitle() != null) {
					progressBar.setString(evt.getTitle());
					((JPanel)progressBar.getParent()).revalidate(); 
				}
			}
			// Returns false once cancel or resetLoad has set loadThread to null.
			if(loadThread != null)
				return true;
			return false;
		}
		//***********************************
		public void hideProgress(ProgressEvent evt) {
			hideProgressBar();
		}
		//***********************************
		public void showProgress(ProgressEvent evt) {
			// Any bar already shown is removed before a new one is shown with the event's title
			// and size.
			hideProgressBar();
			showProgressBar(evt.getTitle(), evt.getSize());
		}
	}



}
