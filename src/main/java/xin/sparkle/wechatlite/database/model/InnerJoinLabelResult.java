/*
 * Holds one label's id and name as read by a join query.
 */
package xin.sparkle.wechatlite.database.model;

import java.io.Serializable;

public class InnerJoinLabelResult implements Serializable {
    public int labelId;
    public String name;
}
