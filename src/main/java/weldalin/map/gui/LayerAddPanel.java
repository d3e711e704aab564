package weldalin.map.gui;

import and.util.Utilities;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.gui.WindowSupport;
import com.bbn.openmap.layer.mif.MIFLayer;
import com.bbn.openmap.plugin.PlugIn;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.plugin.esri.EsriPlugIn;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Вариант добавления слоев, допускающий только mif и shp файлы.
 */
public class LayerAddPanel extends com.bbn.openmap.gui.LayerAddPanel {
	private static final long serialVersionUID = 1L;
	
	private FileFilter shapeFilter;
	private FileFilter mifFilter;
	private JFileChooser fileChooser;
	private File file;
	private WindowSupport ws;
	
	public LayerAddPanel() {
		super();
		//подменяем инспектор на свой
		inspector = new Inspector();
	}	
	
    /**
     * Создает слой по выбранному файлу и присваивает ему
     * уникальный префикс.
	 * @throws MalformedURLException 
     */
    protected void createLayer() throws MalformedURLException{
		// The extension is lower-cased, so ".MIF" is treated as mif; anything else, including shp,
		// goes to the Esri branch.
		String ext = Utilities.getFileExtension(file).toLowerCase();
		String prefix = prefixTextField.getText().trim();
		//создание слоя
		if(ext.equals("mif")) {
			Properties prop = new Properties();
			prop.setProperty("mifFile", file.getPath());
			// The MIF layer reads its file path from properties under the empty prefix, i.e. the
			// key is plain "mifFile".
			layer = new MIFLayer();
			((MIFLayer)layer).setProperties("", prop);
		}
		else {
			//shp файл открываем через EsriPlugIn
			URL shp = file.toURI().toURL();
			// The .shx and .dbf companion files are expected next to the .shp, with the same base
			// name.
			URL shx = new File(Utilities.changeFileExtension(file.getPath(),".shx")).toURI().toURL();
			URL dbf = new File(Utilities.changeFileExtension(file.getPath(),".dbf")).toURI().toURL();
			layer = new EsriPlugIn(prefix,dbf,shp,shx);
		}
		// плагин оборачиваем в PlugInLayer
		if (layer instanceof PlugIn) {
	    	PlugInLayer pil = new PlugInLayer();
	    	pil.setPlugIn((PlugIn)layer);
	    	pil.setName(prefix);
	    	layer = pil;
		}
		//настройка слоя
		if(layer instanceof Layer) ((Layer)layer).setName(prefix);
		//присваиваем уникальный префикс под которым слой будет храниться в настройках
		prefix = propertyHandler.getUniquePrefix(prefix);
		((PropertyConsumer)layer).setPropertyPrefix(prefix);
	}	
	
    /**
     * Creates an instance of LayerAddPanel
     * @param p a PropertyHandler to use to find out unique layer names.
     * @param l a LayerHandler to find the buttons and pass on layers.
     */
    public LayerAddPanel(PropertyHandler p, LayerHandler l) {
        super(p ,l);
    }
    
    /**
     * Выбираем файл, создаем по нему слой и показываем окно добавления.
     */
    public void showPanel() {
	    // Clear any previous layer so a cancelled file dialog cannot leave a stale layer to be
	    // added.
	    layer = null;
	    file = openFile();
	    // A cancelled dialog or a missing file ends without opening the panel.
	    if(file == null || !file.exists()) return;
	    try {
	    	// The panel must be built before createLayer, which reads the layer name from
	    	// prefixTextField.
	    	createPanel();
	    	createLayer();
	    	ws = getWindowSupport();
	    	//определеяем фрейм главного окна приложения
	        MapHandler mh = (MapHandler)getBeanContext();
	        Frame frame = null;
	        if (mh != null) {
	            frame = (Frame)mh.get(Frame.class);
	        }
	        // - оформляем наше окошко
	        if (ws == null) {
		        ws = new WindowSupport(this, "Добавить слой");
		        setWindowSupport(ws);
	        }
	        // Passing -1 for position and size lets WindowSupport choose them, centred over the
	        // main frame if one was found.
	        ws.displayInWindow(frame, -1, -1, -1, -1);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    }

    /**
     * Пользователь выбирает открываемый файл
     * @return открываемый файл либо пусто
     */
    private File openFile() {
    	File selectedFile = null;
		JFileChooser fileChooser = getFileChooser();
		int status = fileChooser.showOpenDialog(this);
		if (status == JFileChooser.APPROVE_OPTION) {
		    selectedFile = fileChooser.getSelectedFile();
		}
		return selectedFile;
    }
	
    /**
	 * Получаем файл чузер с фильтрами ArcView и MapInfo
	 */
    protected JFileChooser getFileChooser() {
		if(fileChooser == null) {
	        fileChooser = new JFileChooser();
	        // Removing the accept-all filter restricts selection to mif and shp files.
	        fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
	        fileChooser.addChoosableFileFilter(getMIFFilter());
	        fileChooser.addChoosableFileFilter(getShapeFilter());
	    }
	    return fileChooser;
	}

	/**
	 * Делаем новый фильтр только для "ArcView (*.shp)" файлов.
	 * @return ShapeFilter.
	 */
    private FileFilter getShapeFilter() {
	if(shapeFilter == null) {
	    shapeFilter = new FileFilter() {
		@Override
		public boolean accept(File f) {
		    boolean accept = false;
		    // Directories are accepted so the user can navigate into them.
		    if (f.isDirectory() || f.getName().toLowerCase().endsWith(".shp")) {
			accept = true;
		    } 
		    return accept;
		}
		@Override
		public String getDescription() {
			return "ArcView (*.shp)";
		}
	    };
	}
	return shapeFilter;
    }

	/**
	 * Делаем новый фильтр только для "MapInfo (*.mif)" файлов.
	 * @return MIFFilter
	 */
	private FileFilter getMIFFilter() {
	if(mifFilter == null) {
	    mifFilter = new FileFilter() {
		@Override
		public boolean accept(File f) {
		    boolean accept = false;
		    if (f.isDirectory() || f.getName().toLowerCase().endsWith(".mif")) {
			accept = true;
		    } 
		    return accept;
		}
		@Override
		public String getDescription() {
			return "MapInfo (*.mif)";
		}
	    };
	}
	return mifFilter;
    }    
    
    /**
     * This sets up the JPanel with a GridBagLayout for the
     * components: layer name field and add, properties and cancel buttons.
     */
    public void createPanel() {
        removeAll();
        // подавить затянутое расширение в названии слоя
        String defaultLayerName = Utilities.changeFileExtension(Utilities.extractFileName(file.getName()), "");
        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(10, 10, 5, 10);
        add(new JLabel("Наименование"), c);
        
        c = new GridBagConstraints();
        c.insets = new Insets(10, 10, 5, 10);
        c.gridx = 1;
        c.gridwidth = 2;
        prefixTextField = new JTextField(defaultLayerName,12);
        add(prefixTextField, c);
        
        // button
        JButton addButton = new JButton("Добавить");
        addButton.addActionListener(this);
        addButton.setActionCommand("addLayer");
        c = new GridBagConstraints();
        c.insets = new Insets(5, 10, 10, 10);
        c.gridy = 1;
        add(addButton, c);

	//Button for adding properties
	JButton configureButton = new JButton("Свойства");
	configureButton.addActionListener(this);
	configureButton.setActionCommand("configureActionCommand");
	c = new GridBagConstraints();
	c.insets = new Insets(5, 10, 10, 10);
	c.gridwidth = GridBagConstraints.RELATIVE;
	c.gridy = 1;
	c.gridx = 1;
	add(configureButton, c);
	
	// cancel button
        JButton cancelButton = new JButton("Отмена");
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand("cancelLayer");
        c = new GridBagConstraints();
        c.insets = new Insets(5, 10, 10, 10);
        c.gridy = 1;
        c.gridx = 2;
	c.weightx = 0.1;
	c.weighty = 0.1;
        add(cancelButton, c);
        invalidate();
    }
    
    
    @Override
    public void actionPerformed(ActionEvent e) {
		// Commands are compared by reference; this works because the same literal strings are set
		// as action commands and interned.
		if (e.getActionCommand() == "configureActionCommand") {
		    inspector.inspectPropertyConsumer((PropertyConsumer) layer);
		} else if (e.getActionCommand() == "doneCommand" || 
			   e.getActionCommand() == "cancelCommand") {
		    // ignore events from the inspector for now.
		} else if (e.getActionCommand() == "addLayer") {
		    String prefix = prefixTextField.getText().trim();
		    if (layer != null && layerHandler != null) {
				if (layer instanceof Layer) {
				    ((Layer)layer).setName(prefix);
				    // Index 0 places the new layer on top of the map.
				    layerHandler.addLayer((Layer)layer, 0);
				    ((weldalin.map.PropertyHandler)layerHandler.getPropertyHandler()).setDirty();
				} else if (layer instanceof PlugIn) {
				    PlugInLayer pil = (PlugInLayer)((PlugIn)layer).getComponent();
				    pil.setName(prefix);
				    layerHandler.addLayer(pil,0);
				    ((weldalin.map.PropertyHandler)layerHandler.getPropertyHandler()).setDirty();
				}
		    } else if (layerHandler == null) {
				String message = i18n.get(LayerAddPanel.class, "noLayerHandlerMessage", 
							  "Layer Handler not found.\nCan't find anything to add the layer to.");
				JOptionPane.showMessageDialog(this, message);
		    } else {
				String message = i18n.get(LayerAddPanel.class, "noLayerCreatedMessage", 
							  "No Layer instantiated.");
				JOptionPane.showMessageDialog(this, message);
	    	}
		    // After an add attempt, successful or not, the panel forgets the layer and closes its
		    // window.
		    layer = null;
		    ws.killWindow();
		    ws = null;
		} else if (e.getActionCommand() == "cancelLayer") {
		    if (layer != null && propertyHandler != null) {
				// Cancelling releases the prefix reserved in createLayer so the name can be used
				// again.
				propertyHandler.removeUsedPrefix(((PropertyConsumer)layer).getPropertyPrefix());
		    }
		    layer = null;
		    ws.killWindow();
		    ws = null;
		} else {
			super.actionPerformed(e);
		}
    }    
    
}
