/*
 * Serializable account record, filled by Gson from backend JSON and saved to storage by
 * UserCenter. The expiry is a nested date object whose iso string is parsed with a yyyy-MM-dd
 * pattern. getExpiredDate falls back to SntpClock's server time when the expiry is missing or
 * cannot be parsed, while isExpired treats those same cases as expired.
 */
package xin.sparkle.wechatlite.module.account;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xin.sparkle.wechatlite.module.pay.SntpClock;

@Keep
public class UserInfo implements Serializable {

    public String createdAt;

    public String objectId;

    public ExpiredAtBean expiredAt;

    public String uid;

    public String updatedAt;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public Date getExpiredDate() {
        try {
            // parse reads only the leading yyyy-MM-dd part of iso and ignores any text after it.
            return expiredAt != null ? sdf.parse(expiredAt.iso) : SntpClock.getInstance().getServerTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return SntpClock.getInstance().getServerTime();
        }
    }

    /**
     * Compares against the device clock, not SntpClock. A null expiredAt throws inside the try, so
     * the method returns true.
     */
    public boolean isExpired() {
        try {
            Date date = sdf.parse(expiredAt.iso);
            return new Date().after(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Creates the bean when it is missing, so __type keeps its default of Date.
     */
    public void setExpiredAt(String validDate) {
        if (expiredAt == null) {
            expiredAt = new ExpiredAtBean();
        }
        expiredAt.iso = validDate;
    }

    @Override
    public String toString() {
        return "uid=" + uid + ", " +
            "objectId=" + objectId + ", " +
            "createdAt=" + createdAt + ", " +
            "expiredAt=" + (expiredAt != null ? expiredAt.iso : null);
    }

    @Keep
    public static class ExpiredAtBean implements Serializable {

        /**
         * Same type tag that AccountService.updateExpiredAt sends.
         */
        public String __type = "Date";

        public String iso;
    }

}
