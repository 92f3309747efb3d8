package xin.sparkle.wechatlite.module.pay;

import androidx.annotation.Keep;

import io.reactivex.q;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import okhttp3.w;

import retrofit2.adapter.rxjava2.g;
import retrofit2.b.f;
import retrofit2.b.x;
import retrofit2.m;

public class SntpClock {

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
        long timestamp = Long.parseLong(date.data.t);
        serverTime = new Date(timestamp);
    }

    private void initApi() {
        m retrofit = new m.a()
                .a(retrofit2.a.a.a.a())
                .a(g.a())
                .a(new w())
                .a(defaultBaseUrl()).a();
        api = retrofit.a(TimestampApi.class);
    }

    private static String defaultBaseUrl() {
        return "";
    }

    public Date getServerTime() {
        return serverTime;
    }

    // Fetches the online timestamp, retrying up to 3 times
    public void syncTime() {
        requestTime().b(io.reactivex.f.a.b())
                .a(io.reactivex.a.b.a.a())
                .a((io.reactivex.c.g<OnlineDate>) date -> applyServerDate(date))
                .a(3L)
                .a((io.reactivex.c.g<OnlineDate>) date -> onSyncSuccess(date),
                        (io.reactivex.c.g<Throwable>) e -> onSyncError(e));
    }

    public q<OnlineDate> requestTime() {
        String baseUrl = "https://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp";
        return api.fetchTimestamp(baseUrl);
    }

    interface TimestampApi {
        @f
        q<OnlineDate> fetchTimestamp(@x String url);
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
