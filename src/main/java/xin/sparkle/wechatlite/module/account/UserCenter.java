/*
 * Process-wide holder of the logged-in user. The current UserInfo is kept in memory, saved through
 * ObjectStorage under "account", and announced as a UserInfo2 status on a BehaviorSubject, so a
 * new subscriber to stateStream gets the latest state at once. At construction the stored account
 * is loaded and published as OK, or NONE is published when there is none or it cannot be read.
 * setUserInfo publishes OK_NEW and clearUser publishes NONE. refreshUserInfo queries the backend
 * again by uid and passes the result to setUserInfo; reuploadFailedActive replays an expiry update
 * saved in the "update_active_failed" preferences and refreshes after it succeeds.
 */
package xin.sparkle.wechatlite.module.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.module.attention.ObjectStorage;
import xin.sparkle.wechatlite.util.ListUtils;

public class UserCenter {
    UserInfo userInfo;
    /**
     * Parses the yyyy-MM-dd dates saved for a failed expiry update.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * A BehaviorSubject replays its latest value to each new subscriber.
     */
    io.reactivex.subjects.BehaviorSubject<UserInfo2> stateSubject = io.reactivex.subjects.BehaviorSubject.create();

    private UserCenter() {
        // If the read or the cast throws (for example a ClassCastException when another type is
        // stored), the stored entry is wiped and NONE is published.
        try {
            userInfo = (UserInfo) ObjectStorage.readObject("account");
            int state = userInfo != null ? UserInfo2.OK : UserInfo2.NONE;
            stateSubject.onNext(new UserInfo2(state, userInfo));
        } catch (Exception e) {
            Log.e("UserCenter", "init read error:" + e.getMessage());
            ObjectStorage.writeObject("account", null);
            // When the read or the cast threw, the field was never assigned, so userInfo is still
            // null here.
            stateSubject.onNext(new UserInfo2(UserInfo2.NONE, userInfo));
        }
    }

    public static UserCenter getInstance() {
        return UserCenterHolder.instance;
    }

    /**
     * Removes the saved retry date for the current uid, then refreshes, so the in-memory expiry
     * follows the server record.
     */
    private void clearFailedUpload(SharedPreferences spValidDateList, UserInfo userInfo) {
        spValidDateList.edit().remove(getUid()).apply();
        refreshUserInfo();
        Log.e("reUploadFailedActive", "if remove uid " + getUid());

    }


    private static void onRefreshError(Throwable e) {
        Log.e("error2", e.getMessage());
        Log.e("UserCenter", "refresh error" + e.getMessage());
    }

    /**
     * Static, so it goes through getInstance. An empty result clears the user, so a uid the server
     * no longer has logs the user out here too.
     */
    private static void onRefreshSuccess(AccountService.BaseQueryResult<UserInfo> result) {
        UserInfo userInfo = (result == null || ListUtils.isEmpty(result.results)) ? null : result.results.get(0);
        UserCenter.getInstance().setUserInfo(userInfo);
        Log.e("UserCenter", "refresh success");
    }

    private static void onUploadError(Throwable e) {
        Log.e("reUploadFailedActive", e.getMessage());
    }

    /**
     * Passing null goes to clearUser, so callers can log out through this method.
     */
    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            clearUser();
            return;
        }
        this.userInfo = userInfo;
        ObjectStorage.writeObject("account", userInfo);
        // OK_NEW, not OK, tells observers that the user was just set rather than loaded at
        // startup.
        stateSubject.onNext(new UserInfo2(UserInfo2.OK_NEW, userInfo));
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getObjectId() {
        return userInfo != null ? userInfo.objectId : "";
    }

    public String getUid() {
        return userInfo != null ? userInfo.uid : "";
    }

    public void clearUser() {
        // Publishes only when a user was present, so clearing twice emits NONE once.
        if (hasUserInfo()) {
            userInfo = null;
            ObjectStorage.writeObject("account", null);
            stateSubject.onNext(new UserInfo2(UserInfo2.NONE, null));

        }
    }

    // Retries an expiry update that previously failed and was kept in preferences
    public void reuploadFailedActive() {
        if (TextUtils.isEmpty(getUid())) {
            return;
        }
        // These preferences map a uid to an expiry date, in yyyy-MM-dd form, whose upload is still
        // pending.
        SharedPreferences spValidDateList = AppContext.get().getSharedPreferences("update_active_failed", Context.MODE_PRIVATE);
        String newExpiredDate = spValidDateList.getString(getUid(), "");
        Log.e("reUploadFailedActive", "uid is " + getUid());
        if (TextUtils.isEmpty(newExpiredDate)) {
            Log.e("reUploadFailedActive", "newExpiredDate is empty");
            return;
        }
        try {
            // getExpiredDate falls back to server time when the user has no expiry.
            Date date = getUserInfo().getExpiredDate();
            Date tryDate = dateFormat.parse(newExpiredDate);
            Log.e("reUploadFailedActive", "date=" + date.toString());
            Log.e("reUploadFailedActive", "tryDate" + tryDate.toString());
            // A saved date equal to or later than the current expiry is uploaded again; an earlier
            // one is stale, and its entry is removed.
            if (tryDate.compareTo(date) >= 0) {
                AccountService.getInstance().updateExpiredAt(getObjectId(), getUid(), newExpiredDate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry(3L)
                    .subscribe(userInfo -> {
                        clearFailedUpload(spValidDateList, userInfo);
                    }, UserCenter::onUploadError);
            } else {
                Log.e("reUploadFailedActive", "else try remove");
                spValidDateList.edit().remove(getUid()).apply();
            }
        } catch (Exception e) {
            // Parse failures and null values are only logged; the entry stays for a later attempt.
            Log.e("reUploadFailedActive", e.getMessage());
        }
    }

    public void refreshUserInfo() {
        Log.e("UserCenter", "refresh begin");
        if (TextUtils.isEmpty(getUid())) {
            Log.e("UserCenter", "refresh break, user=" + getUserInfo());
            return;
        }
        // The trimmed uid keeps stray whitespace out of the where filter.
        AccountService.getInstance()
            .queryUser(getUid().trim())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retry(3L)
            .subscribe(UserCenter::onRefreshSuccess, UserCenter::onRefreshError);
    }

    public boolean hasUserInfo() {
        return userInfo != null;
    }

    public boolean isEnabled() {
        return false;
    }

    public Observable<UserInfo2> stateStream() {
        // distinctUntilChanged compares with UserInfo2.equals, so a status equal to the last one,
        // with an equal info, is dropped. UserInfo does not override equals, so setUserInfo with
        // the same object twice emits once.
        return stateSubject.distinctUntilChanged();
    }

    static class UserCenterHolder {
        static UserCenter instance = new UserCenter();
    }

    /**
     * Status plus user snapshot pushed on stateStream; NONE, OK and OK_NEW are the status codes in
     * use.
     */
    public static class UserInfo2 {
        public static final int NONE = 12;
        public static final int OK_NEW = 13;
        public static final int OK = 10;

        public final int status;
        public final UserInfo info;

        public UserInfo2(int status, UserInfo info) {
            this.status = status;
            this.info = info;
        }

        boolean valuesEqual(Object lhs, Object rhs) {
            // Null-safe comparison; the int status is boxed to Integer, so equal codes compare
            // equal.
            return lhs == null ? rhs == null : lhs.equals(rhs);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof UserInfo2) {
                UserInfo2 info2 = ((UserInfo2) obj);
                return valuesEqual(info2.status, status) && valuesEqual(info2.info, info);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
