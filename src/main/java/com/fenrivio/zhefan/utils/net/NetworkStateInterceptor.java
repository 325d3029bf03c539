/*
 * OkHttp interceptor that watches responses for HTTP 401 and turns request failures into synthetic
 * responses. A 401 with a body posts a Finish401Event on the default EventBus and returns the
 * response unchanged. Any exception while proceeding, such as an IOException from the network, is
 * caught and replaced by a 400 response whose JSON body is a serialized ErrorResult.
 */
package com.fenrivio.zhefan.utils.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.qiniu.android.utils.StringUtils;
import com.fenrivio.zhefan.Finish401Event;
import com.fenrivio.zhefan.api.ErrorResult;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Request request = chain.request();
            Response originalResponse = chain.proceed(request);
            if (originalResponse.body() != null) {
                int code = originalResponse.code();
                // Only the status code is checked; the body is left unread so downstream
                // converters can still consume it.
                if(code == 401){
                    EventBus.getDefault().post(new Finish401Event());
                }
            }
            return originalResponse;
        } catch (Exception e) {
            return getJsonCustomResponse(chain,e.getMessage());
        }
    }


    private boolean isGoodJson(String json) {
        if (StringUtils.isBlank(json)) {
            return false;
        }
        try {
            new JsonParser().parse(json);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }
    private Response getJsonCustomResponse(Chain chain,String message) {
        ErrorResult error = new ErrorResult();
        error.setMessage(message);
        String errorJson = new Gson().toJson(error);
        // The status message falls back to an empty string when the exception had none. For
        // example, an exception with message "timeout" yields code 400, message "timeout" and an
        // ErrorResult JSON body carrying that message.
        Response response = new Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(400)
                .message(message != null ? message : "")
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .body(ResponseBody.create(MediaType.parse("application/json"), errorJson) )
                .build();
        return response;
    }
}
