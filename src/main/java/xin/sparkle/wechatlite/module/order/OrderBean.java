/*
 * Serializable record of one order, with its id, creation time, user id, status, price and expiry,
 * kept under @Keep.
 */
package xin.sparkle.wechatlite.module.order;

import androidx.annotation.Keep;

import java.io.Serializable;

import xin.sparkle.wechatlite.module.account.UserInfo;

@Keep
public class OrderBean implements Serializable {

    public String objectId;

    public String createdAt;

    public String uid;

    public int status;
    public long price;

    public UserInfo.ExpiredAtBean expiredAt;

}
