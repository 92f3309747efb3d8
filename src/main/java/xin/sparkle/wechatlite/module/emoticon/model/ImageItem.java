package xin.sparkle.wechatlite.module.emoticon.model;

import java.io.Serializable;

/**
 * One MediaStore image; a list of them is passed back as "selected_images".
 */
public class ImageItem implements Serializable {
    public String name;
    public String path;
    public String mimeType;
    public long size;
    public long addTime;
    public int width;
    public int height;
}
