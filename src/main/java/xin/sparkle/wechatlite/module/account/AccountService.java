/*
 * Wraps a REST backend reached through Retrofit and exposes user lookup, user creation, expiry
 * update and app-config fetch as RxJava observables. One lazily created instance builds the
 * Retrofit proxy once and passes the same header map, holding the application id and REST key, to
 * every request. Login uses getUserInfoOrCreate: it queries by uid, then emits either the first
 * match or the result of a create request, with the uid set on that record before it is emitted.
 * The base URL is read from settings only when the instance is built, so a later change to that
 * setting does not affect the existing instance.
 */
package xin.sparkle.wechatlite.module.account;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import xin.sparkle.wechatlite.module.config.ConfigModel;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;
import xin.sparkle.wechatlite.util.ListUtils;

public class AccountService {
    AccountApi api;
    Map<String, String> headers;

    /**
     * Gson conversion plus the RxJava 2 call adapter make each AccountApi method return a cold
     * Observable that sends its request only when subscribed.
     */
    private AccountService() {
        api =
            new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(new OkHttpClient())
                .baseUrl(baseUrl())
                .build()
                .create(AccountApi.class);
        // The same map is handed to every request through @HeaderMap and is not modified after
        // construction.
        headers = new HashMap<>();
        headers.put("X-Bmob-Application-Id", "YOUR_BMOB_APPLICATION_ID");
        headers.put("X-Bmob-REST-API-Key", "YOUR_BMOB_REST_API_KEY");
    }

    public static AccountService getInstance() {
        return AccountServiceHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so
     * construction is lazy and happens exactly once even across threads.
     */
    static class AccountServiceHolder {
        static AccountService instance = new AccountService();
    }

    public Observable<BaseQueryResult<UserInfo>> queryUser(String openid) {
        JsonObject where = new JsonObject();
        where.addProperty("uid", openid);
        return api.queryUsers(headers, where.toString());
    }

    /**
     * Builds {"uid":uid,"expiredAt":{"__type":"Date","iso":validDate}}, the same nested shape that
     * UserInfo.ExpiredAtBean reads back.
     */
    public Observable<UserInfo> updateExpiredAt(String objectId, String uid, String validDate) {
        JsonObject k1 = new JsonObject();
        k1.addProperty("uid", uid);
        JsonObject k2 = new JsonObject();
        k2.addProperty("__type", "Date");
        k2.addProperty("iso", validDate);
        k1.add("expiredAt", k2);
        return api.updateUser(objectId, headers, k1);
    }

    public Observable<ConfigModel> fetchConfig() {
        // extractConfig takes the first row, so an empty results list makes get(0) throw, and the
        // subscriber receives that as an error.
        return api.fetchAppConfig(headers).map(AccountService::extractConfig);
    }

    public Observable<UserInfo> getUserInfoOrCreate(String uid) {
        Log.e("AccountService", "getUserInfoOrCreate:" + uid);
        // flatMap makes the create request wait until the query has answered.
        return queryUser(uid)
            .flatMap(result -> queryUserInfo(uid, result));
    }

    // Returns the existing user, or creates one with the given uid when none is found
    private ObservableSource queryUserInfo(String uid, BaseQueryResult<UserInfo> result) {
        // A null result and an empty list both count as no user found.
        if (result == null || ListUtils.isEmpty(result.results)) {
            JsonObject body = new JsonObject();
            body.addProperty("uid", uid);
            // bindUid sets the uid on the emitted record locally, so callers get it whatever
            // fields the create response contains.
            return api
                .createUser(headers, body)
                .map(userInfo -> bindUid(uid, userInfo));
        }
        // When several records share the uid, only the first is used.
        return Observable.just(result.results.get(0));
    }

    private static UserInfo bindUid(String uid, UserInfo userInfo) {
        userInfo.uid = uid;
        return userInfo;
    }

    private static ConfigModel extractConfig(BaseQueryResult<ConfigModel> results) {
        return results.results.get(0);
    }

    private static String baseUrl() {
        String url = MagicSettings.getString("account_base_url");
        // A missing or empty setting falls back to the default host.
        return TextUtils.isEmpty(url) ? "https://api2.bmob.cn" : url;
    }

    interface AccountApi {
        @POST("/1/classes/User")
        Observable<UserInfo> createUser(@HeaderMap Map<String, String> headers, @Body JsonElement body);

        @GET("/1/classes/User")
        Observable<BaseQueryResult<UserInfo>> queryUsers(@HeaderMap Map<String, String> headers, @Query("where") String where);

        /**
         * updateUser puts the record's objectId into the {path} segment.
         */
        @PUT(value = "/1/classes/User/{path}")
        Observable<UserInfo> updateUser(@Path(value = "path") String objectId, @HeaderMap Map<String, String> headers, @Body JsonElement body);

        @GET(value = "/1/classes/AppConfig")
        Observable<BaseQueryResult<ConfigModel>> fetchAppConfig(@HeaderMap Map<String, String> headers);
    }

    @Keep
    public static class BaseQueryResult<T> implements Serializable {
        public List<T> results;
    }
}
