package weldalin.map.gui;

import weldalin.map.view.MapResources;

import com.bbn.openmap.gui.OMToolComponent;

import java.awt.Insets;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Панель инструментов с кнопками редактирования и добавления слоев.
 */
public class LayerToolPanel extends OMToolComponent implements Serializable {
	private static final long serialVersionUID = 1L;
	protected transient JButton editButton;
    protected transient JButton addButton;
	
	public LayerToolPanel() {
		super();
		        
        // The key identifies this component to the tool panel that hosts it.
        setKey("omtoolcomponent");
        setOpaque(false);

        JToolBar toolPanel = new JToolBar();
        toolPanel.setFloatable(false); 
        // make it not have any real borders so it blends in better.
        toolPanel.setBorderPainted(false);
        // add the layers button for showing a layer control panel
        editButton = getButton("edit","Редактировать слои","layers.gif");
        toolPanel.add(editButton);        
        // add the layeradd button for showing a add layer panel
        addButton = getButton("add","Добавить слой","map_add.png");
        toolPanel.add(addButton);
        
        toolPanel.addSeparator();
        this.add(toolPanel);	
	}
	
	protected JButton getButton(String command, String info, String iconName) {
		Icon icon = MapResources.getInstance().getIcon(iconName);
		JButton b = new JButton(icon);
		b.setToolTipText(info);
		// always want the actionCommand to help determine what to do.
		b.setActionCommand(command);
		b.setFocusPainted(false);
		b.setBorderPainted(false);
		// sets the size of the button, relative to the image size
		b.setMargin(new Insets(0, 0, 0, 0));
		return b;
	}
	
	public void findAndInit(Object someObj) {
		// The layers panel supplies its own listener, and the add panel itself handles the "add"
		// command.
		if (someObj instanceof com.bbn.openmap.gui.LayersPanel) {
			editButton.addActionListener(
				((com.bbn.openmap.gui.LayersPanel) someObj).getActionListener());
		}
		else if (someObj instanceof com.bbn.openmap.gui.LayerAddPanel) {
			addButton.addActionListener((com.bbn.openmap.gui.LayerAddPanel)someObj);
		}
	}
}
