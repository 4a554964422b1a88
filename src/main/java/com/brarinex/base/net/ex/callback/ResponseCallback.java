/*
 * Callback base for calls whose body is a ResponseX envelope. The body is converted with
 * JsonConverter, and success hands the envelope's data string to onDataSuccess. Failures go to
 * onDataFailed for DataException, or to onRequestFailed with a short message otherwise. convert,
 * onSuccess and onError are final, so subclasses supply only the three abstract hooks.
 */
package com.brarinex.base.net.ex.callback;

import com.brarinex.base.net.ex.exception.CacheException;
import com.brarinex.base.net.ex.exception.HttpException;
import com.brarinex.base.net.ex.model.HttpResult;
import com.brarinex.base.net.scaffold.ResponseX;
import com.brarinex.base.net.scaffold.convert.JsonConverter;
import com.brarinex.base.net.scaffold.exception.DataException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;

import org.json.JSONException;

public abstract class ResponseCallback extends Callback2<ResponseX> {
    public abstract void onDataFailed(int resCode, String desc, String resData);
    public abstract void onDataSuccess(String resData);
    public abstract void onRequestFailed(Throwable exp, String msg);

    @Override
    public final ResponseX convert(Response response) throws DataException, IOException, JSONException {
        JsonConverter<ResponseX> converter = new JsonConverter<>(ResponseX.class);
        return converter.convert(response);
    }

    @Override
    public final void onSuccess(HttpResult<ResponseX> result) {
        onDataSuccess(result.getResponse().data);
    }

    /**
     * The parent's onError runs before the hooks. The order of the tests matters:
     * UnknownHostException, ConnectException and SocketTimeoutException are all IOException
     * subclasses, so testing IOException first would give them the generic "request failed"
     * message.
     */
    @Override
    public final void onError(HttpResult<ResponseX> result) {
        super.onError(result);
        Throwable tw = result.getException();
        if (tw instanceof UnknownHostException || tw instanceof ConnectException) {
            onRequestFailed(tw,"network connect failed");
        } else if (tw instanceof SocketTimeoutException) {
            onRequestFailed(tw,"request timeout");
        } else if (tw instanceof IOException) {
            onRequestFailed(tw,"request failed");
        } else if (tw instanceof HttpException) {
            onRequestFailed(tw,"request error");
        } else if (tw instanceof CacheException) {
            onRequestFailed(tw,"cache data exception");
        } else if (tw instanceof JSONException) {
            onRequestFailed(tw,"data json format exception");
        } else if (tw instanceof DataException) {
            // The envelope carried by the DataException supplies the code, description and data
            // passed on.
            ResponseX resX = ((DataException) tw).getResponseX();
            onDataFailed(resX.responseCode, resX.desc, resX.data);
        } else {
            onRequestFailed(tw,"unknown exception");
            tw.printStackTrace();
        }
    }
}
