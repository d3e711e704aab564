/*
 * Lets the user check nature users in a selection tree, pick a destination folder and, on OK,
 * export data for every checked code one after another. The tree pane and the export loop share
 * one lazily built SelectController, so the codes checked in the tree are the ones exported. For
 * each code a file is produced via ExportItemTask, copied into the chosen folder and then deleted
 * from its original place. Progress text is written to a text area above the path row.
 */
package weldalin.common.view;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.tasks.ExportItemTask;

import and.swing.TextArea;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class NuListExportPanel extends TaskPanel {
    /**
     * Key of the task-shell property whose value, if it names an existing path, is preselected
     * when the folder chooser opens.
     */
    public static final String EXPORT_PATH = "ExportPath";

	private static final long serialVersionUID = 8709308909446522917L;
	private TaskShell taskShell;
    private SelectController selectController;
    
	private JPanel bottomPanel;
	private TextField pathField;
	private JButton pathButton;
	private TextArea rem;
	
    public NuListExportPanel(TaskShell taskShell, TaskView taskView) { 
		super(taskView);
		this.taskShell = taskShell;
		initialize();
	}
    
	@Override
	public String getTitle() {
		return "Экспорт данных";
	}
	 
	public void setVisible(boolean val) {
		super.setVisible(val);
	}
	
	/**
	 * Built on first call from the task parameters' nature-user and region codes; later calls
	 * return the same instance, which export relies on after initialize has created it.
	 */
	private SelectController getSelectController() {
		if (selectController == null) {
			selectController = new SelectController(
					taskShell.getTaskParams().getNuCode(),
					taskShell.getTaskParams().getRegionCode());
			selectController.setSelectNodeMode(SelectController.ALL_NODE_CHECK);
		}
		return selectController;
	}

	private void initialize() {
		setSize(1000, 600);
		setLayout(new BorderLayout());
		// The pane gets the shared controller, so its checked nodes become the base select code
		// list read by export.
		ZelukCBPane nuPanel = new ZelukCBPane(
				taskShell, null, taskShell.getNatureUser(), getSelectController());
		add(nuPanel, BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);
	}
	
    private JPanel getBottomPanel() {
    	if (bottomPanel == null) {
    		bottomPanel = new JPanel(new BorderLayout()); 
    		// путь и поле для вывода сообщений
    		JPanel pathPanel = new JPanel(new BorderLayout());
    		// Receives the per-item progress line written by export.
    		rem = new TextArea();
    		pathPanel.add(rem, BorderLayout.NORTH);
    		pathPanel.add(new JLabel("Путь сохранения   "), BorderLayout.WEST); 
    		pathPanel.add(getPathField(), BorderLayout.CENTER);
    		pathPanel.add(getPathButton(), BorderLayout.EAST);
    		// кнопки Ok и Отмена 
    		JPanel buttonPanel = new JPanel(new FlowLayout());
    		JButton okButton = new JButton("OK");
    		// Export runs first and the panel is closed after it in the same handler.
    		okButton.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				export();
    				close();
    			}
    		});
    		buttonPanel.add(okButton);
    		JButton canButton = new JButton("Отмена");
    		canButton.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				close();
    			}
    		});
    		buttonPanel.add(canButton);
    		bottomPanel.add(pathPanel, BorderLayout.CENTER);
    		bottomPanel.add(buttonPanel, BorderLayout.SOUTH);
    	}
    	return bottomPanel;
    }
    
    /**
     * Only a JViewFrame ancestor is hidden; with any other window, or none, nothing happens.
     */
    private void close() {
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof JViewFrame) {
			w.setVisible(false);
		}
	}
    
    private void export(){
    	// An empty or null path shows a message and exports nothing.
    	if(getPathField().getText() == null || "".equals(getPathField().getText())){
    		JOptionPane.showMessageDialog(null,"Выберите корректный путь для выгрузки");
    		return;
    	}
    	// Counter for the progress text: with three checked codes it reads 1 из 3, 2 из 3, 3 из 3.
    	int allcnt = selectController.getBaseSelectCodeList().size(),
    		cnt = 1;
    	for (String nuCode : selectController.getBaseSelectCodeList()) {
    		NatureUser nu = null;
    		try {
				// A lookup failure is swallowed and nu stays null, so the progress text shows the
				// raw code instead of the name.
				nu = selectController.getNatureUserController().findNatureUser(nuCode);
			} catch (ServiceLocatorException e) {}
			rem.setText("Формирование выгрузки для предприятия '"+ (nu!=null?nu.getName() : nuCode) + "'  (" + cnt + " из "+allcnt+")");
			rem.updateUI();
    		revalidate();
 
    		repaint();
    		TaskParams params = taskShell.getTaskParams();
    		// A missing region code is passed on as an empty string.
    		String reg = params.getRegionCode();
    		if (reg == null)
    			reg = "";
    		// Requires the task view to be an ExportItemTask; the returned name is used only if it
    		// is non-empty and the file exists.
    		String fileName = ExportItemTask.exportData( 
    				((ExportItemTask)getTaskView()).getBlock(),
    				nuCode, 
    				reg, 
    				params.getYear(), 
    				0, 
    				TaskParams.KIND_PROG, 
    				true);
    		if (fileName != null && fileName.length() > 0) {
    			File file = new File(fileName);
    			if (file.exists()) {  
    				copyFile(fileName, getPathField().getText());
    			}
    		}
    		cnt++;
        }
    	JOptionPane.showMessageDialog(null,"Выгрузка завершена");
    }
    	 
	/** копирование 
	 * @param sourceFile - путь к файлу
	 * @param destPath - путь для копирования*/ 
	private void copyFile(String sourceFile, String destPath) { 
	    // Copies in 1024-byte chunks to destPath plus a backslash plus the source file name,
	    // replacing any existing file there, then deletes the source.
	    File source = new File(sourceFile);
	    File dest = new File(destPath+"\\"+source.getName());
	    InputStream is = null;
	    OutputStream os = null; 
	    try { 
	        try {
	            is = new FileInputStream(source);
	            os = new FileOutputStream(dest);
	            byte[] buffer = new byte[1024];
	            int length; 
	            while ((length = is.read(buffer)) > 0) { 
	                os.write(buffer, 0, length);
	            }
	        } finally {
	            if (is != null)
	                is.close();
	            if (os != null)
	                os.close();
	        }
	        // удаление из export
	        File parent = new File(source.getPath());
	        parent.delete();
	    } catch (IOException e) {  
	        JOptionPane.showMessageDialog(null, "Ошибка копирования файла " + source.getName() + ": " + e.getMessage());
	    }
	 }

	
    private TextField getPathField(){
    	if(pathField == null){
    		pathField = new TextField();
    		// Not editable, so the path can only come from the chooser button.
    		pathField.setEditable(false);
    	}
    	return pathField;
    }
    
    private JButton getPathButton(){
    	if(pathButton == null){
    		pathButton = new JButton("путь");
    		pathButton.addActionListener(new ActionListener() {			
				public void actionPerformed(ActionEvent e) {
					String path = getFileName();
					// Cancelling the chooser leaves the previous path in place.
					if (path != null && !path.isEmpty()){
						getPathField().setText(path);
					}
				}
			});
    	}
		return pathButton;
	}
    
    /**
     * Returns the chosen directory's path, or null when the dialog is not approved.
     */
    private String getFileName() {
		JFileChooser fileChooser = new JFileChooser() {
			private static final long serialVersionUID = 1L;

			protected JDialog createDialog(Component parent) throws HeadlessException {
				JDialog dialog = super.createDialog(parent);
				dialog.setTitle("Выбор папки для сохранения"); 
				return dialog;
			}
		};
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		String path = (String) getTaskView().getTaskShell().getProperty(EXPORT_PATH);
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				fileChooser.setSelectedFile(file);	
			}		
		}
		if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile().getPath(); 
		} 
		return null;
	}

}
