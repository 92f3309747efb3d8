package xin.sparkle.wechatlite.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * An EmoticonLabels row: the emoticon (username) linked to a label, when it was last used and the
 * URL it came from.
 */
@Entity(tableName = "EmoticonLabels", primaryKeys = {"emoticon_id", "label_id"})
public class EmoticonLabel {
    @NonNull
    @ColumnInfo(name = "emoticon_id")
    public String username;
    @ColumnInfo(name = "originUrl")
    public String description;
    @ColumnInfo(name = "label_id")
    public long labelId;
    @ColumnInfo(name = "recentTime")
    public long updateTime;

}
