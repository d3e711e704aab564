package weldalin.natureuser.view;

/* 节点接口
 * 节点包含一个显示值和一个布尔值
 * 布尔值用于显示树节点的复选框的选中状态
 */
public interface CheckBoxNode {

    boolean isSelected();//是否选中

    /**
     * Stores the given state as is; a call with the current value is a plain overwrite.
     */
    void setSelected(boolean b);

    String getText();//节点文本值

    void setText(String text);
}
