/*
 * Checks HttpUrl.Post against a one-shot loopback socket that plays the server. The socket reads
 * the request head up to the blank line, then exactly Content-Length body bytes, and replies with
 * hand-written raw HTTP so that malformed answers can be tested.
 */
package com.dalreno.sdk;

import static org.junit.Assert.assertEquals;

import com.dalreno.sdk.http.HttpCallBackInterface;
import com.dalreno.sdk.http.HttpUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpUrlTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private String request;

    /**
     * Posts the body (or else the fields) to a loopback socket that answers with these raw bytes; returns what reached the callback.
     */
    private List<String> post(String answer, byte[] body, String... fields) throws Exception {
        List<String> got = new ArrayList<>();
        HttpCallBackInterface callBack = new HttpCallBackInterface() {
            @Override
            public void onSuccess(String result) {
                got.add(result);
            }

            @Override
            public void onFailure(String errorID) {
                got.add("failure");
            }
        };
        // Port 0 picks a free port, and a backlog of 1 is enough for the single connection. Post
        // is issued before accept, so it must return without waiting; the callback runs later,
        // during settle.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            if (body == null) {
                HttpUrl.Post(url, callBack, fields);
            } else {
                HttpUrl.Post(url, callBack, body);
            }
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                StringBuilder head = new StringBuilder();
                while (head.indexOf("\r\n\r\n") < 0) {
                    head.append((char) in.read());
                }
                // The request must carry Content-Length; the case-insensitive, dot-all pattern
                // takes its digits from anywhere in the head.
                int length = Integer.parseInt(head.toString().replaceAll("(?is).*content-length: *(\\d+).*", "$1"));
                request = new String(in.readNBytes(length), StandardCharsets.UTF_8);
                socket.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
            }
        }
        rule.settle();
        return got;
    }

    @Test
    public void fieldsArriveSeparatelyTextKeepsItsCharactersAndABrokenAnswerFails() throws Exception {
        // Fields pair up as name then value: a=1 and b="x y" are form-encoded as a=1&b=x+y.
        post("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok", null, "a", "1", "b", "x y");
        assertEquals("a=1&b=x+y", request);
        // The answer is four characters of three UTF-8 bytes each, so Content-Length is 12, and
        // the callback gets them back intact.
        assertEquals(List.of("认证成功"), post("HTTP/1.1 200 OK\r\nContent-Length: 12\r\n\r\n认证成功", new byte[]{'a'}));
        // A chunk of size 9 is announced but only 2 bytes arrive before the socket closes, so the
        // truncated answer ends in onFailure.
        assertEquals(List.of("failure"), post("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\nok", null, "a", "1"));
    }
}
