/*
 * Sends HTTP POST requests on a new background thread per call and hands the outcome back through
 * an Android Handler, so HttpCallBackInterface methods run on the Looper thread that created the
 * shared instance rather than on the network thread. One Post takes an already built byte body;
 * the other builds a URL-encoded form from alternating key and value strings and follows 301 and
 * 302 redirects by starting a new request. Worker threads report by message: what 1 carries the
 * response text to onSuccess, what 2 calls onFailure with an empty string.
 */
package com.dalreno.sdk.http;

import android.os.Handler;
import android.os.Message;

import com.dalreno.sdk.utils.OtherUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUrl {
    private static HttpUrl http;

    /**
     * Lazily creates the shared instance under the class lock; its handler is built at that
     * moment, binding callbacks to the Looper of whichever thread makes the first Post call, so
     * that thread needs a Looper, like the main thread.
     */
    private static HttpUrl getInstance() {
        synchronized (HttpUrl.class) {
            if (OtherUtils.isEmpty(http)) {
                http = new HttpUrl();
            }
        }
        return http;
    }

    /**
     * Used both to percent-encode form parameters and to decode response bytes.
     */
    private String CHARSET = "utf-8";

    /**
     * Overload picked for a byte[] body, as CouponManager uses; the bytes are written unchanged as
     * the request body.
     */
    public static void Post(String url_string, HttpCallBackInterface callBack, byte[] bytes) {
        getInstance().post(url_string, callBack, bytes);
    }

    private void post(final String url_string, final HttpCallBackInterface callBack, final byte[] data) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection httpConn = null;
                try {
                    URL url = new URL(url_string);
                    httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setDoOutput(true);// 使用 URL 连接进行输出
                    httpConn.setDoInput(true);// 使用 URL 连接进行输入
                    httpConn.setUseCaches(false);// 忽略缓存
                    httpConn.setRequestMethod("POST");// 设置URL请求方法
                    httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpConn.setRequestProperty("Charset", CHARSET);

                    DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
                    dos.write(data);
                    dos.flush();
                    dos.close();

                    // The status code is not read in this variant; HttpURLConnection's
                    // getInputStream throws for error statuses, which lands in the catch and
                    // reports failure.
                    InputStream input = httpConn.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int ss;
                    // Copies the body one byte at a time, then decodes the whole buffer as UTF-8.
                    while ((ss = input.read()) != -1) {
                        baos.write(ss);
                    }
                    input.close();
                    String result = baos.toString(CHARSET);
                    sendObjes(handler, 1, callBack, result);
                } catch (Exception e) {
                    // Any exception, from connecting to reading, becomes a what-2 message carrying
                    // only the callback, so onFailure receives an empty string.
                    sendObjes(handler, 2, callBack);
                    e.printStackTrace();
                } finally {
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                }
            }

        }.start();
    }

    public static void Post(final String url, final HttpCallBackInterface callBack, String... parameter) {
        getInstance().post(url, callBack, parameter);
    }

    private void post(final String url_string, final HttpCallBackInterface callBack, final String... parameter) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection httpConn = null;
                try {
                    StringBuilder param_sb = new StringBuilder();
                    // Parameters alternate key and value: the ++i inside the loop consumes the
                    // value, so ("a","1","b","2") gives a=1&b=2. An odd count makes parameter[++i]
                    // run past the end, and the request is reported as failure before any
                    // connection is opened.
                    for (int i = 0; i < parameter.length; i++) {
                        if (i > 0) {
                            param_sb.append("&");
                        }
                        param_sb.append(URLEncoder.encode(parameter[i], CHARSET)).append("=").append(URLEncoder.encode(parameter[++i], CHARSET));
                    }
                    String param = param_sb.toString();
                    // 建立连接
                    URL url = new URL(url_string);
                    httpConn = (HttpURLConnection) url.openConnection();

                    // 设置连接属性
                    httpConn.setDoOutput(true);// 使用 URL 连接进行输出
                    httpConn.setDoInput(true);// 使用 URL 连接进行输入
                    httpConn.setUseCaches(false);// 忽略缓存
                    httpConn.setRequestMethod("POST");// 设置URL请求方法
                    httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpConn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                    httpConn.setRequestProperty("Charset", "UTF-8");

                    httpConn.connect();

                    // 建立输入流，向指向的URL传入参数
                    DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
                    // writeBytes keeps only the low byte of each char; URL-encoded text is plain
                    // ASCII, so nothing is lost.
                    dos.writeBytes(param);
                    dos.flush();
                    dos.close();

                    // 获得响应状态
                    int resultCode = httpConn.getResponseCode();
                    // Only 200 counts as success; any other status except the two redirects goes
                    // to onFailure.
                    if (HttpURLConnection.HTTP_OK == resultCode) {
                        // 传输正常状态
                        // 获得响应信息
                        InputStream is = httpConn.getInputStream();
                        String result = inStream2String(is);
                        is.close();
                        sendObjes(handler, 1, callBack, result);
                    } else if (HttpURLConnection.HTTP_MOVED_PERM == resultCode) {// 页面跳转重定向
                        String location = httpConn.getHeaderField("Location");
                        httpConn.disconnect();
                        // Follows the Location header by calling post again, which starts another
                        // thread with the same callback and parameters; this thread sends no
                        // message itself, so the callback still fires once, from the redirected
                        // request.
                        post(location, callBack, parameter);
                    } else if (HttpURLConnection.HTTP_MOVED_TEMP == resultCode) {// 页面跳转重定向
                        String location = httpConn.getHeaderField("Location");
                        httpConn.disconnect();
                        post(location, callBack, parameter);
                    } else {
                        sendObjes(handler, 2, callBack);
                    }
                } catch (Exception e) {
                    sendObjes(handler, 2, callBack);
                    e.printStackTrace();
                } finally {
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                }
            }
        }.start();

    }

    /**
     * Runs on the Looper of the thread that created this instance; objs[0] is the callback and,
     * for what 1, objs[1] is the response text. Returning false lets the Handler's own
     * handleMessage run afterwards, which does nothing by default.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            HttpCallBackInterface callBack = (HttpCallBackInterface) objs[0];
            switch (msg.what) {
                case 2:
                    isNullCallBack(callBack, false, "");
                    break;
                case 1:
                    isNullCallBack(callBack, true, String.valueOf(objs[1]));
                    break;
            }
            return false;
        }
    });

    /**
     * With a null callback the message is simply dropped, so callers can fire requests without
     * listening for a result.
     */
    private void isNullCallBack(HttpCallBackInterface callBack, boolean isSuccess, String result) {
        if (callBack != null) {
            if (isSuccess) {
                callBack.onSuccess(result);
            } else {
                callBack.onFailure(result);
            }
        }
    }

    /**
     * Packs the varargs array as msg.obj, so a failure message carries just the callback and a
     * success carries callback then result; Message.obtain takes a message from Android's pool.
     */
    public static void sendObjes(Handler handler, int what, Object... objs) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = objs;
        handler.sendMessage(msg);
    }

    /**
     * Reads in 4096-byte chunks and decodes with CHARSET; a read error is printed and rethrown, so
     * post reports it as failure.
     */
    public String inStream2String(InputStream is) throws Exception {
        String s = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int len = 0;
            byte[] buf = new byte[4096];
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            s = new String(baos.toByteArray(), CHARSET);
        } catch (Throwable T) {
            T.printStackTrace();
            throw T;
        } finally {
            if (baos != null) {
                baos.close();
            }
        }

        return s;
    }
}
