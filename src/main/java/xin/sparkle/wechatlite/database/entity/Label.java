package xin.sparkle.wechatlite.database.entity;

/**
 * An id of 0 means unsaved: insert binds NULL instead of 0.
 */
public class Label {
    public long id;
    public String name;

}
