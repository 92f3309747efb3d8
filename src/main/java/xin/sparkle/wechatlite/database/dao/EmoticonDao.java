/*
 * Room DAO for Emoticon rows, whose id column holds the image URL used for lookups.
 */
package xin.sparkle.wechatlite.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import xin.sparkle.wechatlite.database.entity.Emoticon;

@Dao
public interface EmoticonDao {
    /**
     * IGNORE drops an insert whose key already exists and keeps the old row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(Emoticon emoticon);

    @Update
    void update(Emoticon emoticon);

    @Delete
    void delete(Emoticon emoticon);

    @Query("select * from Emoticon where id = :url")
    List<Emoticon> findByUrl(String url);
}
