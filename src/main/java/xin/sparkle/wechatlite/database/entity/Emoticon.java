package xin.sparkle.wechatlite.database.entity;

import java.io.Serializable;

/**
 * Emoticon row, with imageUrl read from the table's id column.
 */
public class Emoticon implements Serializable {
    public String imageUrl;
    public String desc;
}
