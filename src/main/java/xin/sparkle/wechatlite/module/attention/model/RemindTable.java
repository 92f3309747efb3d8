/*
 * Serializable wrapper for a list of RemindItem. The constructor and setter keep the list they are
 * given rather than a copy, and they also accept null.
 */
package xin.sparkle.wechatlite.module.attention.model;

import java.io.Serializable;
import java.util.List;

public class RemindTable implements Serializable {

    private List<RemindItem> remindItems;

    public RemindTable(List<RemindItem> remindItems) {
        this.remindItems = remindItems;
    }

    public List<RemindItem> getRemindItems() {
        return remindItems;
    }

    public void setRemindItems(List<RemindItem> remindItems) {
        this.remindItems = remindItems;
    }
}
