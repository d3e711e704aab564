/*
 * Export menu item that lazily creates and caches one NuAllDataExporterBean carrying its own title
 * and block.
 */
package weldalin.gias.request;

import weldalin.common.WeldalinException;
import weldalin.gias.tree.request.ExportItemControllerBean;

public class NuAllDataExportTaskBean extends ExportItemControllerBean {
    private Object controller;
    
    /**
     * The default item uses a fixed title, block 1 and order 1.0; the other constructor does not
     * set an order.
     */
    public NuAllDataExportTaskBean() {
        super("Данные предприятия", 1, false, true);

        setOrder((float)1.0);
    }

    public NuAllDataExportTaskBean(String title, int block) {
        super(title, block, false, true);
    }

    public Object getController() throws WeldalinException {
        if (controller == null)
            controller = createController();
        
        return controller;
    }
    
    /**
     * Subclasses can override this to supply another controller; getController calls it only while
     * no controller is cached.
     */
    protected Object createController() {
        NuAllDataExporterBean controller = new NuAllDataExporterBean();
        controller.setCaption(getTitle());
        controller.setBlock(getBlock());
        return controller;
    }

    @Override
    public String getTaskName() {
        return "NuAllDataExportTask";
    }
}
