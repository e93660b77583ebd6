/*
 * Builds UTF-8 form bodies whose field names come from each value's position, and decodes Base64
 * replies into UTF-8 text.
 */
package com.dalreno.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 请求参数依次为表单字段 a, b, c, ...；服务器应答为 UTF-8 JSON 的 Base64
 */
public class Encrypt {
    public static byte[] bytesWithABC(String... values) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    sb.append("&");
                }
                // The name is 'a' plus the index, e.g. index 2 gives c; a null value is sent as an
                // empty field.
                sb.append((char) ('a' + i)).append("=").append(URLEncoder.encode(values[i] == null ? "" : values[i], "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static String decode(String result) {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet; bad
        // padding throws IllegalArgumentException, which JsonCallBack catches.
        return new String(Base64.getMimeDecoder().decode(result), StandardCharsets.UTF_8);
    }
}
