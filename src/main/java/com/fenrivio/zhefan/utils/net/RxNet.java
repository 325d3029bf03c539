/*
 * Lazily created singleton owning one Retrofit built on the shared OkHttp client, a Gson converter
 * and an RxJava 2 call adapter. createApi turns a service interface into an implementation bound
 * to the base URL.
 */
package com.fenrivio.zhefan.utils.net;

import com.fenrivio.zhefan.ZheFanConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RxNet {

    private Retrofit mRetrofit;

    /**
     * The holder class loads on the first Instance() call, so the constructor runs once, guarded
     * by class initialization.
     */
    private static class SingletonHolder {
        private static RxNet instance = new RxNet();
    }

    public static RxNet Instance() {
        return SingletonHolder.instance;
    }

    public <T> T createApi(Class<T> server) {
        return mRetrofit.create(server);
    }

    private RxNet() {

        // Dates are read and written as yyyy-MM-dd HH:mm:ss, and null fields are written into JSON
        // rather than omitted.
        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                .serializeNulls()
                .create();

        mRetrofit = new Retrofit.Builder()
                .client(OkHttpClientUtils.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ZheFanConstants.BASE_URL)
                .build();

    }


}
