/*
 * Checked exception for HTTP failures, with factories for URL, server and execution errors. The
 * non-Throwable constructors prefix the message with "ExHttpClient HttpException:" and a code, msg
 * or response label.
 */
package com.brarinex.base.net.ex.exception;

import com.brarinex.base.net.client.ExHttpClient;
import com.brarinex.base.net.ex.model.HttpResult;

public class HttpException extends Exception {

    /**
     * urlError(404) yields the message: ExHttpClient HttpException: msg = url error! http response
     * code is 404!
     */
    public static HttpException urlError(int responseCode) {
        return new HttpException("url error! http response code is " + responseCode + "!");
    }

    public static HttpException serverError(int responseCode) {
        return new HttpException("server error! http response code is " + responseCode + "!");
    }

    /**
     * Passes the text unchanged to the String constructor, so only the standard prefix is added.
     */
    public static HttpException execError(String netErr) {
        return new HttpException(netErr);
    }

    private HttpResult<?> response;

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public HttpException(int code) {
        super(ExHttpClient.class.getSimpleName() + " " + HttpException.class.getSimpleName() + ": code = " + code);
    }

    public HttpException(String msg) {
        super(ExHttpClient.class.getSimpleName() + " " + HttpException.class.getSimpleName() + ": msg = " + msg);
    }

    public HttpException(HttpResult<?> response) {
        super(ExHttpClient.class.getSimpleName() + " " + HttpException.class.getSimpleName() + ": response = " + response.toString());
        this.response = response;
    }
}
