/*
 * Lazily created singleton that keeps a server-supplied time. syncTime fetches a timestamp through
 * Retrofit on the io scheduler, parses its data.t field and replaces serverTime. Until a fetch
 * succeeds, getServerTime returns the device time taken at construction. The service host comes
 * from the time_base_url setting, with a built-in default when the setting is empty.
 */
package xin.sparkle.wechatlite.module.pay;

import android.text.TextUtils;

import androidx.annotation.Keep;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;
import retrofit2.Retrofit;

import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

public class SntpClock {

    /**
     * Written on the main thread by applyServerDate and read from any thread, hence volatile.
     */
    private volatile Date serverTime;

    private TimestampApi api;

    private SntpClock() {
        serverTime = new Date();
        initApi();
    }

    public static SntpClock getInstance() {
        return InstanceHolder.instance;
    }

    private static void onSyncSuccess(OnlineDate date) {

    }

    private static void onSyncError(Throwable e) {

    }

    private void applyServerDate(OnlineDate date) {
        // The value t must be epoch milliseconds, since it goes straight into Date(long). A
        // non-numeric or missing value throws here.
        long timestamp = Long.parseLong(date.data.t);
        serverTime = new Date(timestamp);
    }

    private void initApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(new OkHttpClient())
                .baseUrl(defaultBaseUrl()).build();
        api = retrofit.create(TimestampApi.class);
    }

    private static String defaultBaseUrl() {
        String url = MagicSettings.getString("time_base_url");
        // A null or empty setting falls back to the default host. The value must end in a slash,
        // both for Retrofit's base URL and for the path that requestTime appends.
        return TextUtils.isEmpty(url) ? "https://api.m.taobao.com/" : url;
    }

    public Date getServerTime() {
        return serverTime;
    }

    // Fetches the online timestamp, retrying up to 3 times
    public void syncTime() {
        requestTime().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext((io.reactivex.functions.Consumer<OnlineDate>) date -> applyServerDate(date))
                .retry(3L)
                .subscribe((io.reactivex.functions.Consumer<OnlineDate>) date -> onSyncSuccess(date),
                        (io.reactivex.functions.Consumer<Throwable>) e -> onSyncError(e));
    }

    public Observable<OnlineDate> requestTime() {
        // A full URL passed through @Url replaces the Retrofit base, so a setting changed after
        // construction still takes effect here.
        String baseUrl = defaultBaseUrl() + "rest/api3.do?api=mtop.common.getTimestamp";
        return api.fetchTimestamp(baseUrl);
    }

    interface TimestampApi {
        @GET
        Observable<OnlineDate> fetchTimestamp(@Url String url);
    }

    @Keep
    static class OnlineDate implements Serializable {

        public DataBean data;

        public String api;
        public String v;
        public List<String> ret;

        @Keep
        static class DataBean {

            public String t;
        }
    }

    static class InstanceHolder {
        static SntpClock instance = new SntpClock();
    }

}
