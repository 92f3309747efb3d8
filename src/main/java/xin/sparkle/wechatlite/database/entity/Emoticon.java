/*
 * Room entity for the Emoticon table, keyed by the image URL held in column id.
 */
package xin.sparkle.wechatlite.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "Emoticon")
public class Emoticon implements Serializable {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String imageUrl;
    public String desc;
}
