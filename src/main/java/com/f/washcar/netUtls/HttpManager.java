/*
 * Builds a Retrofit client on each request and sends form-encoded POSTs or multipart image
 * uploads. It delivers each response to the caller's Observer on the Android main thread. A single
 * shared instance also lends out one reusable parameter map.
 */
package com.f.washcar.netUtls;

import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {
    /**
     * Lazily created, shared singleton instance.
     */
    private static HttpManager httpManager = null;
    private Gson gson;
    private Map<String, String> headerParams;
    private HashMap<String, Object> map;

    public static HttpManager getInstance() {
        // The whole body runs under the class lock, so concurrent callers still get a single
        // instance.
        synchronized (HttpManager.class) {
            if (httpManager == null) {
                synchronized (HttpManager.class) {
                    if (httpManager == null) {
                        httpManager = new HttpManager();

                    }
                }
            }
            return httpManager;
        }
    }
    /**
     * Replaces both maps with new empty ones. Because initBaseData calls this on every request,
     * the field stops pointing at any map handed out earlier.
     */
    public void initHeader() {
        headerParams = new HashMap<>();
        map = new HashMap<>();


    }
    /**
     * Returns the one shared map after clearing it, so a second call empties whatever the first
     * caller had filled in.
     */
    public HashMap<String, Object> getMap() {
        if (map == null) {
            map = new HashMap<>();
        }
        map.clear();
        return map;
    }

    /**
     * Creates a new OkHttpClient and Retrofit on each call. The base is always Api.BASE_URL.
     */
    private Retrofit initBaseData(String url) {

        initHeader();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);//可以设置其他属性

        // Passes each request on unchanged.
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            return chain.proceed(request);
        });

        return new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(Api.BASE_URL)
                .build();
    }


    /**
     * The request runs on the IO scheduler, and onNext, onError and onComplete arrive on the main
     * thread.
     */
    public void post(String url,Map<String,Object> map, Observer<ResponseBody> subscriber ) {
        Retrofit retrofit = initBaseData(url);
        ApiServics apiService = retrofit.create(ApiServics.class);

        apiService.postResult(url,map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void upload(String url, File file, Observer<ResponseBody> subscriber) {
        ApiServics apiService = initBaseData(url).create(ApiServics.class);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        apiService.upload(url, part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
