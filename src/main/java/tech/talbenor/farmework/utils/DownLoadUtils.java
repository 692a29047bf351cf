/*
 * Starts a file download through the FileDownloader library and reports its course only by
 * printing progress, completion and failure through MyUtils.print. downloadFile builds one task,
 * sets its URL, destination and listener, and starts it at once; the call returns before the
 * download ends, so callers get no result and cannot tell when the file exists.
 */
package tech.talbenor.farmework.utils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * 文件下载工具类
 */
public class DownLoadUtils {

    /**
     * setWifiRequired(true) holds the task to Wi-Fi under the library's network policy, and
     * setPath gives the target file; each call creates and starts a new task.
     */
    public static void downloadFile(String url, String path){
        FileDownloader.getImpl().create(url)
                .setWifiRequired(true)
                .setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        //等待回调
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        //进行中，可以通过该回调获取当前下载的进度
                        double rate = soFarBytes / ((double)totalBytes);
                        // Progress divides soFarBytes by totalBytes as a double, then truncates to
                        // a whole percent: 512 of 2048 bytes gives 0.25 and prints 25%.
                        MyUtils.print("当前下载进度[" + ((int)(rate*100)) + "%]");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        //结束回调
                        MyUtils.print("下载完成");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        //暂停回调
                    }

                    // Only the throwable's localized message is printed; the task is not retried
                    // here.
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        //出错回调
                        MyUtils.print("下载失败" + e.getLocalizedMessage());
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        //下载完毕。回调
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        //下载类似命名属性相同任务时回调
                    }
                }).start();
    }
}
