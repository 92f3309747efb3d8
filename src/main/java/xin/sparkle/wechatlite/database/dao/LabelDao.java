/*
 * Label access: insert returns a long, and the lookups return ids matching one name or either of
 * two names.
 */
package xin.sparkle.wechatlite.database.dao;

import java.util.List;

import xin.sparkle.wechatlite.database.entity.Label;

/**
 * Labels, served by LabelDaoImpl.
 */
public interface LabelDao {
    long insert(Label label);

    List<Label> getAll();

    List<Long> findIdsByName(String name);

    List<Long> findIdsByEitherName(String name, String otherName);

    void delete(Label label);
}
