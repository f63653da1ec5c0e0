/*
 * Declares the Retrofit request shapes the app uses: GET with query parameters, form-encoded POST,
 * raw-body POST and multipart upload. Each method returns an RxJava Observable of the raw
 * ResponseBody, so callers parse the JSON themselves. Most methods take the full relative path
 * through @Url.
 */
package com.f.washcar.netUtls;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit builds the implementation from this interface at runtime. Overloads with the same name
 * differ only in whether they send a header map.
 */
public interface ApiServics {

    //Get获取数据
    @GET
    Observable<ResponseBody> getResult(@Url String url, @HeaderMap Map<String, String> header, @QueryMap Map<String, String> map);

    //Get获取数据
    @GET
    Observable<ResponseBody> getResult(@Url String url, @HeaderMap Map<String, String> header);

    //POST获取数据
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postResult(@Url String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> stringMap);

    //POST获取数据
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postResult(@Url String url, @FieldMap Map<String, Object> stringMap);


    @POST("{action}")
    Observable<ResponseBody> postResultll(@Path("action") String action, @Body RequestBody body);

    //上传文件
    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String url, @Part MultipartBody.Part file);
}
