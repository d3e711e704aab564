package weldalin.tasks;

import weldalin.common.FolderTaskView;

/**
 * Задача просмотра и редактирования справочников (папок) учета организаций.
 */
public class CoFolderTask extends FolderTaskView {

    /**
     * Конструктор
     */
    public CoFolderTask() {
        // All behaviour comes from FolderTaskView.
        super();
    }

}
