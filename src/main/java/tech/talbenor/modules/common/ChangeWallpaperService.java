/*
 * Downloads one image and sets it as the device wallpaper. After a fixed five-second pause, run
 * sends an HTTP GET to the URL given at construction, decodes the response body into a Bitmap and
 * passes it to the WallpaperManager taken from the activity. Because run sleeps and blocks on the
 * network, it needs a background thread.
 */
package tech.talbenor.modules.common;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.talbenor4pad.MainiCoachPad;

/***
 * 自定义更新壁纸线程
 * */
public class ChangeWallpaperService implements Runnable {

    private WallpaperManager wManager;

    private String imgUrl;

    public ChangeWallpaperService(MainiCoachPad mainiCoachPad, String imgUrl){
        wManager = WallpaperManager.getInstance(mainiCoachPad);
        this.imgUrl = imgUrl;
    }

    @Override
    public void run() {

        try{
            Thread.sleep(5*1000);
            URL url = new URL(imgUrl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10*1000);
            // 请求码是200时读取图片
            if(HttpURLConnection.HTTP_OK == conn.getResponseCode()){

                // 读到数据
                InputStream inputStream = conn.getInputStream();
                try {
                    Bitmap wapperBitmap = BitmapFactory.decodeStream(inputStream);
                    // 更新壁纸
                    wManager.setBitmap(wapperBitmap);
                } finally {
                    // The stream is closed and the connection dropped even when decoding or
                    // setBitmap throws; that exception then reaches the outer catch.
                    inputStream.close();
                    conn.disconnect();
                }

                MyUtils.print("更新内容图片读取完成");
            }else{
                MyUtils.print("从网络读取更新内容图片时发生错误");
            }
        }catch (Exception e){
            // Any failure, including an interrupted sleep or a malformed URL, is printed and
            // swallowed, and the wallpaper stays as it was.
            e.printStackTrace();
        }
    }
}
