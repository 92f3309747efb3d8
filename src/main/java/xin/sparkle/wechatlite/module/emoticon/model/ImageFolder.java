/*
 * Holds one image folder's name, path, cover item and image list, and treats two folders as equal
 * when both path and name match ignoring case.
 */
package xin.sparkle.wechatlite.module.emoticon.model;

import java.io.Serializable;
import java.util.List;

public class ImageFolder implements Serializable {
    public String name;
    public String path;
    public ImageItem cover;
    public List<ImageItem> images;

    @Override
    public boolean equals(Object object) {
        if (object instanceof ImageFolder) {
            ImageFolder other = (ImageFolder) object;
            return this.path.equalsIgnoreCase(other.path) && name.equalsIgnoreCase(other.name);
        }
        return super.equals(object);
    }
}
