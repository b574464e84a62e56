/*
 * Wraps one process-wide Volley RequestQueue and sends string requests whose bodies are either
 * handed back raw or parsed with fastjson into a class the caller gives. init builds the queue
 * once from a Context and must run before any request method, because each of them ends by adding
 * to mQueue. Every request method pairs a Volley success listener with an error listener, and
 * results reach the caller only through ResponseSuccessListener or ResponseErrorListener. Failures
 * are wrapped in a VolleyException carrying one of the three ERROR_CODE constants. The POST
 * variants send params as form fields through getParams.
 */
package com.norvevik.customer.utils.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class VolleyContent {

    public static final String TAG = "VolleyContent";

    /**
     * Static, so one queue is shared by every request method; it stays null until init runs.
     */
    private static RequestQueue mQueue;

    /**
     * The three codes tell the failure paths apart: a null body, an exception thrown while
     * handling a non-null body, and a Volley transport or HTTP error. Only the last of these also
     * carries the original VolleyError.
     */
    public static final int ERROR_CODE_RESPONSE_NULL = 1001;//服务器未返回任何数据
    public static final int ERROR_CODE_JSON_PARSE = 1002;//解析异常
    public static final int ERROR_CODE_VOLLEY_ERROR = 1003;//请求异常

    /**
     * For the JSON methods, T is the type the body is parsed into; for the string methods, the raw
     * body String is passed instead.
     */
    public interface ResponseSuccessListener<T> {
        void onResponse(T response);
    }

    public interface ResponseErrorListener {
        void onErrorResponse(VolleyException error);
    }

    /**
     * 必须首先调用
     *
     * @param context
     */
    public static void init(Context context) {
        // The null check makes repeated calls no-ops, so the queue built from the first Context is
        // the one kept.
        if (null == mQueue) {
            mQueue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Parses the whole response body into clazz and casts it to T unchecked, so the caller must
     * pick a T that matches clazz.
     */
    public static <T> void requestJsonByGet(String url, final Map params, final ResponseSuccessListener<T> successlistener,
                                            final ResponseErrorListener errorListener, final Class clazz) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {//请求成功后，正确处理返回数据
                    @Override
                    public void onResponse(String response) {
                        // A null body skips the success listener entirely and is reported as code
                        // 1001.
                        if (null == response) {
                            VolleyException volleyException = new VolleyException();
                            volleyException.setErrorCode(ERROR_CODE_RESPONSE_NULL);
                            errorListener.onErrorResponse(volleyException);
                        } else {
                            try {
                                // An exception thrown by parseObject or by the caller's success
                                // listener lands in the same catch and is reported as code 1002. A
                                // throwing success listener therefore also triggers the error
                                // listener.
                                T t = (T) JSON.parseObject(response, clazz);
                                successlistener.onResponse(t);
                            } catch (Exception e) {
                                VolleyException volleyException = new VolleyException();
                                volleyException.setErrorCode(ERROR_CODE_JSON_PARSE);
                                errorListener.onErrorResponse(volleyException);
                            }
                        }
                    }
                }, new Response.ErrorListener() {//请求失败，处理错误返回数据
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here; the VolleyError is kept so the caller can
                // read details such as the network response.
                VolleyException volleyException = new VolleyException();
                volleyException.setErrorCode(ERROR_CODE_VOLLEY_ERROR);
                volleyException.setVolleyError(error);
                errorListener.onErrorResponse(volleyException);
            }
        });
        // Volley runs the request asynchronously, so this returns at once and a listener is called
        // later.
        mQueue.add(stringRequest);
    }

    /**
     * Same flow as requestJsonByGet, except that the body is cut down to a single JSON object
     * before parsing.
     */
    public static <T> void requestJsonByGetIp(String url, final Map params, final ResponseSuccessListener<T> successlistener,
                                              final ResponseErrorListener errorListener, final Class clazz) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {//请求成功后，正确处理返回数据
                    @Override
                    public void onResponse(String response) {
                        if (null == response) {
                            VolleyException volleyException = new VolleyException();
                            volleyException.setErrorCode(ERROR_CODE_RESPONSE_NULL);
                            errorListener.onErrorResponse(volleyException);
                        } else {
                            try {
                                response = response.substring(response.indexOf("{"), response.indexOf("}") + 1).trim();
                                T t = (T) JSON.parseObject(response, clazz);
                                successlistener.onResponse(t);
                            } catch (Exception e) {
                                VolleyException volleyException = new VolleyException();
                                volleyException.setErrorCode(ERROR_CODE_JSON_PARSE);
                                errorListener.onErrorResponse(volleyException);
                            }
                        }
                    }
                }, new Response.ErrorListener() {//请求失败，处理错误返回数据
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyException volleyException = new VolleyException();
                volleyException.setErrorCode(ERROR_CODE_VOLLEY_ERROR);
                volleyException.setVolleyError(error);
                errorListener.onErrorResponse(volleyException);
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * Same parsing and error mapping as the GET variant, but params go out as the POST form body.
     */
    public static <T> void requestJsonByPost(String url, final Map params, final ResponseSuccessListener<T> successlistener,
                                             final ResponseErrorListener errorListener, final Class clazz) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {//请求成功后，正确处理返回数据
                    @Override
                    public void onResponse(String response) {
                        if (null == response) {
                            VolleyException volleyException = new VolleyException();
                            volleyException.setErrorCode(ERROR_CODE_RESPONSE_NULL);
                            errorListener.onErrorResponse(volleyException);
                        } else {
                            try {
                                T t = (T) JSON.parseObject(response, clazz);
                                successlistener.onResponse(t);
                            } catch (Exception e) {
                                VolleyException volleyException = new VolleyException();
                                volleyException.setErrorCode(ERROR_CODE_JSON_PARSE);
                                errorListener.onErrorResponse(volleyException);
                            }
                        }
                    }
                }, new Response.ErrorListener() {//请求失败，处理错误返回数据
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyException volleyException = new VolleyException();
                volleyException.setErrorCode(ERROR_CODE_VOLLEY_ERROR);
                volleyException.setVolleyError(error);
                errorListener.onErrorResponse(volleyException);
            }
        }) {
            // Volley calls getParams while building a POST body and encodes each entry as a form
            // field, so keys and values must be Strings. A null or empty map produces no body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Hands the body to the listener unparsed, so the listener is raw and receives a String.
     */
    public static void requestStringByGet(String url, final Map params, final ResponseSuccessListener successlistener,
                                          final ResponseErrorListener errorListener) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {//请求成功后，正确处理返回数据
                    @Override
                    public void onResponse(String response) {
                        if (null == response) {
                            VolleyException volleyException = new VolleyException();
                            volleyException.setErrorCode(ERROR_CODE_RESPONSE_NULL);
                            errorListener.onErrorResponse(volleyException);
                        } else {
                            try {
                                // Nothing is parsed here, so the catch only sees exceptions thrown
                                // by the caller's listener, yet they are still tagged 1002.
                                successlistener.onResponse(response);
                            } catch (Exception e) {
                                VolleyException volleyException = new VolleyException();
                                volleyException.setErrorCode(ERROR_CODE_JSON_PARSE);
                                errorListener.onErrorResponse(volleyException);
                            }
                        }
                    }
                }, new Response.ErrorListener() {//请求失败，处理错误返回数据
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyException volleyException = new VolleyException();
                volleyException.setErrorCode(ERROR_CODE_VOLLEY_ERROR);
                volleyException.setVolleyError(error);
                errorListener.onErrorResponse(volleyException);
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * POST counterpart of requestStringByGet, sending params through getParams as form fields.
     */
    public static void requestStringByPost(String url, final Map params, final ResponseSuccessListener successlistener,
                                           final ResponseErrorListener errorListener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {//请求成功后，正确处理返回数据
                    @Override
                    public void onResponse(String response) {
                        if (null == response) {
                            VolleyException volleyException = new VolleyException();
                            volleyException.setErrorCode(ERROR_CODE_RESPONSE_NULL);
                            errorListener.onErrorResponse(volleyException);
                        } else {
                            try {
                                successlistener.onResponse(response);
                            } catch (Exception e) {
                                VolleyException volleyException = new VolleyException();
                                volleyException.setErrorCode(ERROR_CODE_JSON_PARSE);
                                errorListener.onErrorResponse(volleyException);
                            }
                        }
                    }
                }, new Response.ErrorListener() {//请求失败，处理错误返回数据
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyException volleyException = new VolleyException();
                volleyException.setErrorCode(ERROR_CODE_VOLLEY_ERROR);
                volleyException.setVolleyError(error);
                errorListener.onErrorResponse(volleyException);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * A plain holder rather than a Throwable: errorCode stays 0 and volleyError stays null until
     * set, and only the transport-error path sets volleyError.
     */
    public static class VolleyException {
        private int errorCode;
        private VolleyError volleyError;

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public VolleyError getVolleyError() {
            return volleyError;
        }

        public void setVolleyError(VolleyError volleyError) {
            this.volleyError = volleyError;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

}
