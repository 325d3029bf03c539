/*
 * Before sending, logs each request's method, URL and body. After the response arrives, logs its
 * URL, elapsed time and body when the response is JSON. All output goes under the Logger tag
 * okTag, and the response is passed through untouched.
 */
package com.fenrivio.zhefan.utils.net;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class OkHttpLogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request1 = chain.request();
        long start = System.nanoTime();
        HttpUrl url = request1.url();
        String method = request1.method();
        RequestBody requestBody = request1.body();
        String body = "";
        // Copies the body into a separate buffer to read it as UTF-8 text; the request is still
        // sent with the original body.
        if (requestBody != null) {
            Buffer buffer1 = new Buffer();
            requestBody.writeTo(buffer1);
            body = "Post的数据---->\n" + buffer1.readString(StandardCharsets.UTF_8);
            buffer1.close();
        }
        request1.headers().get("Host");
        String okTag = "okTag";
        Logger.t(okTag).d("发送请求: ---->" + method + "\n" + url + "\n\n" + body);


        //发出请求---->获得响应
        Response response = chain.proceed(request1);
        long end = System.nanoTime();
        // Elapsed time covers the whole downstream chain, measured from before the request body
        // was copied.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(end - start);

        //在响应中返回一个字符串源
        ResponseBody peekBody = response.peekBody(1024 * 1024);
        // The match is a literal substring, so a header such as application/json; charset=utf-8,
        // with a space or in lower case, is not logged.
        String contentType = response.headers().get("content-type");
        if ((contentType != null) && (contentType.contains("application/json;charset=UTF-8"))) {
            // peekBody holds at most 1 MiB (1024 * 1024 bytes), leaving the real body unread for
            // the caller; longer bodies appear truncated here.
            String string = peekBody.string();
            Logger.t(okTag).d("接收响应: ---->\n" +
                    response.request().url() +
                    "\n\n响应时间: ---->" + tookMs +
                    "\n\n返回数据: ---->\n" + string);
        }
        return response;
    }
}
