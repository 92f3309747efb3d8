package xin.sparkle.wechatlite.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import xin.sparkle.wechatlite.database.entity.EmoticonLabel;

/**
 * EmoticonLabels rows: the links between emoticons and labels.
 */
@Dao
public interface EmoticonLabelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(EmoticonLabel session);

    @Update
    void update(EmoticonLabel session);

    @Delete
    void delete(EmoticonLabel session);

    @Delete
    void deleteAll(List<EmoticonLabel> sessions);

    @Query("select * from EmoticonLabels where label_id = :labelId")
    List<EmoticonLabel> findByLabelId(long labelId);

    @Query("select * from EmoticonLabels where emoticon_id = :imageUrl")
    List<EmoticonLabel> findByImageUrl(String imageUrl);

    /**
     * Links whose label name matches label or whose emoticon description matches desc (LIKE, so
     * the caller may wrap them in %), most recently used first.
     */
    @Query("select EmoticonLabels.* from EmoticonLabels"
            + " inner join label on EmoticonLabels.label_id = label.id"
            + " inner join Emoticon on EmoticonLabels.emoticon_id = Emoticon.id"
            + " where label.name like :label or Emoticon.`desc` like :desc order by recentTime desc")
    List<EmoticonLabel> search(String label, String desc);
}
