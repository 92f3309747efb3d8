/*
 * Plain value for one workbench cell: an icon resource, the label text and an optional ItemAction
 * run on tap. The create method fills all three.
 */
package xin.sparkle.wechatlite.module.workbench;

public class ToolItem {

    public int iconRes;
    public String label;

    public ItemAction action;

    public static ToolItem create(
            int iconRes,
            String label,
            ItemAction action
    ) {
        ToolItem ret = new ToolItem();
        ret.iconRes = iconRes;
        ret.label = label;
        ret.action = action;
        return ret;
    }

    public interface ItemAction {
        void onClick();
    }

}
