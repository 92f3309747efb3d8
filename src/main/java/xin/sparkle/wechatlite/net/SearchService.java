package xin.sparkle.wechatlite.net;

import android.text.TextUtils;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

/**
 * Asks the emoticon search server for image urls matching a keyword. The server's base url is the
 * setting "emoticon_search_base_url" (the stand-in's default address when empty), read on every
 * search.
 */
public class SearchService {

    public static SearchService getInstance() {
        return SearchServiceHolder.instance;
    }

    static class SearchServiceHolder {
        static SearchService instance = new SearchService();
    }

    public Observable<List<String>> search(String keyword) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl())
                .build()
                .create(SearchApi.class)
                .search(keyword);
    }

    private static String baseUrl() {
        String url = MagicSettings.getString("emoticon_search_base_url");
        return TextUtils.isEmpty(url) ? "http://127.0.0.1:8090/" : url;
    }

    interface SearchApi {
        @GET("search")
        Observable<List<String>> search(@Query("keyword") String keyword);
    }
}
