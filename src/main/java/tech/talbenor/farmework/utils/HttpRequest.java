/*
 * Posts form-encoded parameters to a URL and returns the response body decoded as UTF-8. A non-200
 * status or any exception is logged and returns an empty string. Before connecting, serverUrl
 * rewrites the leading host and port when the talbenor.server property is set.
 */
package tech.talbenor.farmework.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求工具：表单POST，返回响应内容，失败时返回空字符串
 * 系统属性 talbenor.server（如 127.0.0.1:8090）设置后，代码中服务器地址 203.0.113.x:8090 的主机和端口替换为该值
 */
public class HttpRequest {

    public static String sendPost(String url, String params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including another 2xx code, is treated as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MyUtils.print("请求失败[" + conn.getResponseCode() + "]" + url);
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at end of stream. The whole body is collected before decoding, so a
            // multi-byte UTF-8 character split across two 4096-byte chunks still decodes
            // correctly.
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            MyUtils.print("请求异常" + url + ":" + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("talbenor.server");
        if (MyUtils.isBlank(server)) {
            return url;
        }
        return url.replaceFirst("^http://203\\.0\\.113\\.\\d+:8090", "http://" + server);
    }
}
