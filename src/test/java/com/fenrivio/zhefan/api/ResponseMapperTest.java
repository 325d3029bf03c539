/*
 * Checks DeleteEventResponseMapper on Retrofit responses built in memory. The success path returns
 * the body's message, and every other path throws with a message taken from the error body, the
 * HTTP reason or the body.
 */
package com.fenrivio.zhefan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Response;

/** The rule every response mapper follows, through the one the event delete uses. */
public class ResponseMapperTest {

    private static ServiceResultNoData body(String message) {
        ServiceResultNoData body = new ServiceResultNoData();
        body.setMessage(message);
        return body;
    }

    /**
     * Returns the thrown message, and a mapper that returns normally fails the test; the final
     * return is never reached, since fail throws.
     */
    private static String failure(Response<ServiceResultNoData> response) {
        try {
            DeleteEventResponseMapper.INSTANCE.apply(response);
        } catch (Throwable t) {
            return t.getMessage();
        }
        fail("expected an error");
        return null;
    }

    @Test
    public void successIs200Or201AndErrorsCarryTheServersMessage() throws Exception {
        // A 201 counts as success just like a 200.
        assertEquals("已删除", DeleteEventResponseMapper.INSTANCE.apply(Response.success(201, body("已删除"))));
        MediaType json = MediaType.parse("application/json");
        // A JSON error body's message field becomes the error text.
        assertEquals("无权删除", failure(Response.error(403, ResponseBody.create(json, "{\"message\":\"无权删除\"}"))));
        // an error body that isn't the JSON message gives the HTTP reason instead
        assertEquals("Response.error()", failure(Response.error(502, ResponseBody.create(json, "<html>"))));
        // any other status gives the body's message
        assertEquals("稍后再试", failure(Response.success(202, body("稍后再试"))));
    }
}
