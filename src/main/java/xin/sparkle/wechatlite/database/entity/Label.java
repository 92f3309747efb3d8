/*
 * Room entity for table label; inserting id 0 makes SQLite generate the id.
 */
package xin.sparkle.wechatlite.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "label")
public class Label {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String name;

}
