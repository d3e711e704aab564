/*
 * Adds a data-exists flag, which the renderer uses to grey text, and a marked flag to the
 * check-box node contract.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.view.CheckBoxNode;

public interface NuCheckBoxNode extends CheckBoxNode {
    /**
     * 資料是否已存在
     * 即是否有可供編輯之資料
     * @return boolean
     */
    public boolean isExistData();
    public void setExistData( boolean isEdit );

    public boolean isMarked();
    public void setMarked( boolean marked );



}
