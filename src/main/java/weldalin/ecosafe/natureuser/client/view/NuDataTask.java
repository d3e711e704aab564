package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.NatureUser;
import weldalin.common.view.TaskPanel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 產生生態系統資訊檢視類別
 * @see NuDataPanel
 * @see NuDataTaskPanel
 */
public class NuDataTask extends AbstractTaskView {

    
    /**
     * Keeps one panel per nature user, keyed on the shell's current user at the time the panel is
     * created.
     */
    private Map<NatureUser, TaskPanel> panelList = new HashMap<NatureUser, TaskPanel>();
    
    
    /*
     * (non-Javadoc)
     * @see weldalin.common.AbstractTaskView#createIcon()
     */
    @Override
    public Icon createIcon() {
        return new ImageIcon(getClass().getResource("/weldalin/resources/natureuser.gif"));
    }

    /*
     * (non-Javadoc)
     * @see weldalin.common.AbstractTaskView#createPanel()
     */
    @Override
    public Object createPanel() {
        TaskPanel panel =  new NuDataTaskPanel(this) ;
        
        // This needs equals and hashCode on NatureUser to match, so that getPanel can find the
        // panel again.
        panelList.put(getTaskShell().getNatureUserExt(),panel);
        
        return panel;
    }

    @Override
    public Object getPanel() {
        NatureUser nu = getTaskShell().getNatureUserExt();
        TaskPanel panel = panelList.get(nu);
        if( panel==null ){
            panel = (TaskPanel)createPanel();
        }
        return panel;
    }

    @Override
    public void panelClosed(Object panel) {
        // The panel's entry is removed whatever user it was stored under, even if setNatureUser
        // changed the data panel's user since.
        panelList.values().remove(panel);
    }

}
