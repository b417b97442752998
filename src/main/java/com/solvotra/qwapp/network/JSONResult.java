/*
 * Maps the server envelope ret/error_code/msg/data onto IHttpResult. Success requires exactly the
 * strings "200" and "0", and getCode reports error_code.
 */
package com.solvotra.qwapp.network;

import com.selsaza.core.interfaces.IHttpResult;

public class JSONResult<T> implements IHttpResult<T> {
    public String ret;
    public String error_code;
    public String msg;
    public T data;

    @Override
    public boolean isSuccess() {
        return "200".equals(ret)&&"0".equals(error_code);
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public String getMessage() {
        return msg;
    }

    @Override
    public String getCode() {
        return error_code;
    }

}
