/*
 * Serializable holder for one reminder's text.
 */
package xin.sparkle.wechatlite.module.attention.model;

import java.io.Serializable;

public class RemindItem implements Serializable {
    public String remindText;
}
