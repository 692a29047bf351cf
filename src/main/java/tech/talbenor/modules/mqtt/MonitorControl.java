/*
 * Runs server commands sent to this pad over MQTT. The constructor stores the device identifier,
 * drops any earlier connection and calls initMqtt. Its callback parses each payload into KzzlVO
 * with fastjson, skips commands aimed at other devices, and branches on zllx. Some commands just
 * show and speak a message. Others restart through restartAPP after a wait, or start a download or
 * rebind whose callback later restarts the app or opens the installer. The two static fields are
 * shared by every instance, so the newest constructor call sets both the filter identifier and the
 * live client. The downloads read URLs, folders and versions from SysCache.bindDeviceJson and save
 * paths and versions through SPUtil.
 */
package tech.talbenor.modules.mqtt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import tech.talbenor.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.farmework.utils.Conts;
import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyToastThread;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.farmework.utils.ZipUtils;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.killSelfService;
import tech.talbenor.modules.common.ChangeWallpaperService;
import tech.talbenor.modules.console.PrintConsole;
import tech.talbenor.modules.download.ICallback;
import tech.talbenor.modules.mqtt.domain.KzzlVO;
import tech.talbenor.modules.set.XlcVO;
import tech.talbenor.modules.vehutil.BoundVehicle;
import tech.talbenor.modules.vehutil.IBoundVehicle;

/**
 * mqtt消息订阅(服务器控制模块)
 */
public class MonitorControl {

    /**
     * Static and overwritten by each constructor call. Every callback, including one still
     * attached to an older instance, filters against the most recently supplied identifier.
     */
    private static String CZZDSBSBM_TEMP;
    /**
     * Static client shared by all instances. connectionLost reconnects whatever client this field
     * holds when it runs, not necessarily the one that lost its connection.
     */
    private static MqttUtils mqttUtils;
    private MainiCoachPad mainiCoachPad;
    private BaiDuTTsPlayer baiDuTTsPlayer;
    private PrintConsole printConsole;

    public MonitorControl(MainiCoachPad mainiCoachPad, BaiDuTTsPlayer baiDuTTsPlayer, String czzdsbsbm) {
        this.mainiCoachPad = mainiCoachPad;
        this.baiDuTTsPlayer = baiDuTTsPlayer;
        // Must be set before initMqtt runs, because initMqtt and the connectionLost callback both
        // print to it.
        this.printConsole = mainiCoachPad.printConsole;
        CZZDSBSBM_TEMP = czzdsbsbm;
        // A second construction disconnects the previous client before initMqtt replaces this
        // static field, so only the new connection keeps receiving commands.
        if (MyUtils.isNotBlank(mqttUtils)) {
            mqttUtils.disconnectMqtt();
        }
        // Reads the broker URI from the kzfwHost key of the app JSON cache, falling back to the
        // fixed tcp URI when the key is blank or missing.
        String host = SysCache.initAppJson.getString("kzfwHost");
        if (MyUtils.isBlank(host)) {
            host = "tcp://203.0.113.10:1883";
        }
        // Appends five random characters, for example "ABC123" becomes "ABC123_x7Kp2". Each
        // connection then gets a distinct MQTT client id, and an MQTT broker disconnects an
        // existing session that reuses the same id.
        String clientId = czzdsbsbm + "_" + MyUtils.getRandomString(5);
        String userName = "MQTT_USER";
        String password = "MQTT_PASSWORD";
        String service_name = "MQ_SERVICE_CONTROL";
        // If initMqtt throws (for example if connectMqtt fails), the error is only printed. The
        // object is still constructed, but it receives no commands.
        try {
            MyUtils.print(host + "-----" + clientId + "-----" + userName + "-----" + service_name);
            initMqtt(host, clientId, userName, password, service_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a MyToastThread to the UI thread with runOnUiThread, because MQTT callbacks do not run
     * on the UI thread, then speaks the same text. Errors are swallowed so that a display or
     * speech failure never aborts the command that called it.
     */
    public void myToast(MainiCoachPad mainiCoachPad, BaiDuTTsPlayer baiDuTTsPlayer, String msg) {
        try {
            MyToastThread myToastThread = new MyToastThread(mainiCoachPad, msg);
            mainiCoachPad.runOnUiThread(myToastThread);
            baiDuTTsPlayer.speak(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the client with the callback below and only then connects. If connectMqtt throws, the
     * exception reaches the caller and the success line at the end is not printed.
     */
    public void initMqtt(String host, String clientId, String userName, String password, String service_name) {
        mqttUtils = new MqttUtils(host, clientId, userName, password, service_name, new MqttCallback() {
            // Logs the loss, sleeps 5 s on the callback thread, and makes one reconnect attempt.
            // If that attempt throws, the exception is only printed and this method does not
            // retry.
            public void connectionLost(Throwable throwable) {
                printConsole.printConsole("[KZFW]服务监听连接断开");
                try {
                    MyUtils.print("[KZFW]服务监听重新连接中...............");
                    Thread.sleep(5000);
                    mqttUtils.connectMqtt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void messageArrived(String mqttTopic, MqttMessage mqttMessage) throws Exception {
                try {
                    // Decodes the payload bytes with the platform default charset, which is UTF-8
                    // on Android.
                    String message = new String(mqttMessage.getPayload());
                    MyUtils.print("接收到服务器控制指令---------------》" + message);
                    // A payload that is not valid JSON for KzzlVO throws. The outer catch prints
                    // the exception, so one bad message never breaks the subscription.
                    KzzlVO kzzlVO = JSON.parseObject(message, KzzlVO.class);
                    if (MyUtils.isNotBlank(kzzlVO)) {
                        String zllx = kzzlVO.getZllx();
                        String fslx = kzzlVO.getFslx();
                        String sbbms = kzzlVO.getSbbms();
                        // 如果为单个终端控制，则判断终端设备识别码是否一致（整码匹配，不匹配其他识别码中的片段）
                        if (!Conts.COMMAND_FSLX_QB.equals(fslx) && (!MyUtils.isNotBlank(sbbms)
                                || !Pattern.compile("(?<![0-9A-Za-z])" + Pattern.quote(CZZDSBSBM_TEMP) + "(?![0-9A-Za-z])").matcher(sbbms).find())) {
                            // Skips the command unless fslx equals Conts.COMMAND_FSLX_QB, or sbbms
                            // contains the stored identifier as a whole token. The lookarounds
                            // reject a match with a letter or digit on either side. For identifier
                            // "AB12", sbbms "AB12,CD34" matches, while "XAB12" and "AB123" do not.
                            // Pattern.quote makes regex characters in the identifier match
                            // literally.
                            return;
                        }
                        // 重启APP
                        if (Conts.COMMAND_RESTART_APP.equals(zllx)) {
                            MyUtils.print("接收到服务器控制指令---------------》重启APP");
                            myToast(mainiCoachPad, baiDuTTsPlayer, "10秒后系统将自动重启，请耐心等待");
                            // Ten one-second sleeps, about 10 s in all, run on the MQTT callback
                            // thread so the toast and speech can finish before restartAPP kills
                            // the process. No other command is handled during this time.
                            for (int i = 0; i < 10; i++) {
                                Thread.sleep(1000);
                            }
                            //重启主线程
                            restartAPP(mainiCoachPad, 10);
                        } else if (Conts.COMMAND_SHWO_MSG.equals(zllx)) {
                            // 推送信息
                            String xxnr = kzzlVO.getXxnr();
                            MyUtils.print("接收到服务器控制指令---------------》推送消息");
                            myToast(mainiCoachPad, baiDuTTsPlayer, xxnr);
                        } else if (Conts.COMMAND_CLEAR_CACHE.equals(zllx)) {
                            // 清空系统缓存并重启APP
                            MyUtils.print("接收到服务器控制指令---------------》重启并更新清空系统缓存");
                            // The vehicle cache is cleared before the countdown, so the restarted
                            // app starts from the cleared state even if the wait is cut short.
                            SysCache.clearVehCache(mainiCoachPad);
                            myToast(mainiCoachPad, baiDuTTsPlayer, "10秒后系统将自动重启，请耐心等待");
                            for (int i = 0; i < 10; i++) {
                                Thread.sleep(1000);
                            }
                            restartAPP(mainiCoachPad, 10);
                        } else if (Conts.COMMAND_UPDATE_DZDT.equals(zllx)) {
                            // 重启APP并更新完整电子底图
                            MyUtils.print("接收到服务器控制指令---------------》重启并更新电子地图");
                            // The download runs asynchronously, so messageArrived returns at once.
                            // The countdown and restart run in this callback, which downloadKcDzdt
                            // calls after the file is saved and the 4 s pause ends.
                            downloadKcDzdt(new ICallback() {
                                @Override
                                public void callBack() {
                                    try {
                                        myToast(mainiCoachPad, baiDuTTsPlayer, "10秒后系统将自动重启，请耐心等待");
                                        for (int i = 0; i < 10; i++) {
                                            Thread.sleep(1000);
                                        }
                                        restartAPP(mainiCoachPad, 10);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (Conts.COMMAND_UPDATE_YYK.equals(zllx)) {
                            // 重启APP并更新语音库
                            MyUtils.print("接收到服务器控制指令---------------》重启并更新语音库");
                            // The same pattern as the map branch, except that downloadVoiceLib
                            // calls this callback only after a successful unzip. A failed download
                            // or unzip therefore never restarts the app.
                            downloadVoiceLib(new ICallback() {
                                @Override
                                public void callBack() {
                                    try {
                                        myToast(mainiCoachPad, baiDuTTsPlayer, "10秒后系统将自动重启，请耐心等待");
                                        for (int i = 0; i < 10; i++) {
                                            Thread.sleep(1000);
                                        }
                                        restartAPP(mainiCoachPad, 10);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (Conts.COMMAND_CLOSED_APP.equals(zllx)) {
                            // 关闭APP
                            MyUtils.print("接收到服务器控制指令---------------》关闭app");
                            // After the countdown, System.exit ends the process without starting
                            // killSelfService, so unlike the other branches the app stays closed.
                            myToast(mainiCoachPad, baiDuTTsPlayer, "10秒后系统将自动关闭");
                            for (int i = 0; i < 10; i++) {
                                Thread.sleep(1000);
                            }
                            System.exit(0);
                        } else if (Conts.COMMAND_UPDATE_WALLPAPER.equals(zllx)) {
                            // 更新桌面壁纸
                            MyUtils.print("接收到服务器控制指令---------------》更新桌面壁纸");
                            myToast(mainiCoachPad, baiDuTTsPlayer, "接收到更新桌面壁纸指令");
                            String xxnr = kzzlVO.getXxnr();
                            if (MyUtils.isNotBlank(xxnr)) {
                                // Here xxnr carries the wallpaper argument handed to
                                // ChangeWallpaperService on the thread pool. A blank xxnr skips
                                // the change, but the countdown and the later message still run.
                                ThreadPoolUtil.execute(new ChangeWallpaperService(mainiCoachPad, xxnr));
                            }
                            for (int i = 0; i < 10; i++) {
                                Thread.sleep(1000);
                            }
                            // This message follows the fixed 10 s wait and does not depend on any
                            // signal from ChangeWallpaperService.
                            myToast(mainiCoachPad, baiDuTTsPlayer, "桌面壁纸更换成功");
                        } else if (Conts.COMMAND_UPDATE_BINDDATA.equals(zllx)) {
                            // 更新绑定缓存数据
                            MyUtils.print("接收到服务器控制指令---------------》更新绑定缓存数据");
                            myToast(mainiCoachPad, baiDuTTsPlayer, "接收到更新绑定缓存数据");
                            // bindDevice runs on the thread pool. Its callback runs only when the
                            // server reports success, and after 25 one-second waits it calls
                            // restartAPP.
                            bindDevice(new ICallback() {
                                @Override
                                public void callBack() {
                                    try {
                                        myToast(mainiCoachPad, baiDuTTsPlayer, "更新绑定缓存数据成功");
                                        myToast(mainiCoachPad, baiDuTTsPlayer, "10秒后系统将自动重启，请耐心等待");
                                        for (int i = 0; i < 25; i++) {
                                            Thread.sleep(1000);
                                        }
                                        restartAPP(mainiCoachPad, 10);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (Conts.COMMAND_UPDATE_APP.equals(zllx)) {
                            // For this command xxnr is the APK download URL that
                            // downloadAndUpDataAPP expects.
                            String xxnr = kzzlVO.getXxnr();
                            MyUtils.print("接收到服务器控制指令---------------》强制更新小酷云驾考APP");
                            myToast(mainiCoachPad, baiDuTTsPlayer, "接收到强制更新小酷云驾考APP指令");
                            downloadAndUpDataAPP(xxnr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Paho calls this after a message published by this client is delivered. This client
            // only subscribes, so the method just logs.
            public void deliveryComplete(IMqttDeliveryToken mqttDeliveryToken) {
                MyUtils.print("控制指令接收服务失败");
            }
        });
        // Connects only after the client and its callback exist, so no incoming message can arrive
        // before the dispatcher is attached.
        mqttUtils.connectMqtt();
        printConsole.printConsole("[KZFW]MQTT服务连接成功");
    }

    /**
     * 退出并重启app
     */
    public static void restartAPP(Context mContext, long seconds) {
        //通过killSelfService延时重新启动应用
        Intent intent = new Intent(mContext, killSelfService.class);
        // Passes the package name and the delay as extras for killSelfService. Every call in this
        // class passes 10, and because the parameter is a long, the extra is stored as a long.
        intent.putExtra("PackageName", mContext.getPackageName());
        intent.putExtra("Delayed", seconds);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The service start is requested before the process is killed, so any relaunch depends on
        // killSelfService running after this process ends.
        mContext.startService(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    public void downloadVoiceLib(ICallback callBack) {
        try {
            // The download starts only when IntenetUtil.getNetworkState returns 1, 3 or 4. The
            // state is queried again for each comparison. For any other value only the log line
            // runs and callBack is never invoked.
            if (IntenetUtil.getNetworkState(mainiCoachPad) == 1
                    || IntenetUtil.getNetworkState(mainiCoachPad) == 4
                    || IntenetUtil.getNetworkState(mainiCoachPad) == 3) {
                baiDuTTsPlayer.speak("接收到强制更新语音库指令，语音库开始下载，请稍后。。");
                // The URL is read from dmsm2 inside the mryyk object of the bound-device JSON. If
                // mryyk is absent, the lookup throws, the outer catch prints it, and nothing is
                // downloaded.
                JSONObject mryyk = SysCache.bindDeviceJson.getJSONObject("mryyk");
                String DOWN_PATH = mryyk.getString("dmsm2");
                MyUtils.print("语音库下载地址" + DOWN_PATH);
                String xlcdddh = SysCache.bindDeviceJson.getString("xlcdddh");
                String yykbbh = SysCache.bindDeviceJson.getString("yykbbh");
                String FOLDER_PATH = Conts.FILE_SAVE_BASE_PATH;
                // With base "/data/base" and xlcdddh "D01", the archive goes to
                // "/data/base/D01/ttsvoice.zip" and savePath is "/data/base/D01/ttsvoice/".
                String zipPath = FOLDER_PATH + "/" + xlcdddh + "/ttsvoice.zip";
                String savePath = FOLDER_PATH + "/" + xlcdddh + "/ttsvoice/";
                // The extraction path is saved before the download starts, so it is stored even if
                // the download later fails.
                SPUtil.putString(mainiCoachPad, "yykSavePath", savePath);

                // Removes the old archive and the old extracted folder (zipPath without ".zip",
                // for example "/data/base/D01/ttsvoice"), so the new extraction never mixes with
                // stale files.
                if (MyUtils.fileIsExists(zipPath)) {
                    MyUtils.deleteSingleFile(zipPath);
                }
                if (MyUtils.directoryIsExists(zipPath.replace(".zip", ""))) {
                    MyUtils.deleteDirectory(zipPath.replace(".zip", ""));
                }
                // setWifiRequired(false) lets FileDownloader use any connection, including mobile
                // data.
                FileDownloader.getImpl().create(DOWN_PATH)
                        .setWifiRequired(false)
                        .setPath(zipPath)
                        .setListener(new FileDownloadListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                // Percentage as a truncated int: 512000 of 1024000 bytes gives 0.5
                                // * 100 = 50. With totalBytes 0, the ratio is NaN for soFarBytes
                                // 0, which casts to 0, or Infinity otherwise, which casts to
                                // 2147483647.
                                MyUtils.print("语音库下载进度[" + ((int) (((double) (soFarBytes) / (double) (totalBytes)) * 100)) + "%]");
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                MyUtils.print("默认语音库下载完成");
                                baiDuTTsPlayer.speak("语音库下载完成，正在解压");
                                try {
                                    // Extracts into the xlcdddh folder that contains savePath, not
                                    // into savePath itself.
                                    String unzip_save_path = Conts.FILE_SAVE_BASE_PATH + "/" + xlcdddh;
                                    ZipUtils.unZipFolder(zipPath, unzip_save_path);
                                    MyUtils.print("执行语音库解压");
                                    baiDuTTsPlayer.speak("语音库解压完成,系统重启中。。");
                                    // The version key "YYKBBH_" + xlcdddh is written only after
                                    // unZipFolder returns. If extraction throws, neither the
                                    // version nor callBack runs.
                                    SPUtil.putString(mainiCoachPad, "YYKBBH_" + xlcdddh, yykbbh);
                                    Thread.sleep(4000);
                                    callBack.callBack();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                // A failed download is only logged. callBack is never called, so
                                // the restart is not triggered.
                                MyUtils.print("默认语音库下载异常" + e.getLocalizedMessage());
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {

                            }

                            @Override
                            protected void blockComplete(BaseDownloadTask task) {

                            }
                        }).start();
            } else {
                MyUtils.print("[默认语音库下载模块]--->默认语音库文件名或者下载路径为空!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadKcDzdt(ICallback callBack) {
        try {
            if (IntenetUtil.getNetworkState(mainiCoachPad) == 1
                    || IntenetUtil.getNetworkState(mainiCoachPad) == 4
                    || IntenetUtil.getNetworkState(mainiCoachPad) == 3) {
                // fileName, the URL kcdttpurl, xlcdddh and dzdtbbh all come from the current
                // bound-device JSON, so they reflect the last successful bindDevice.
                String fileName = SysCache.bindDeviceJson.getString("fileName");
                MyUtils.print("电子地图文件名称" + fileName);
                baiDuTTsPlayer.speak("接收到强制更新电子地图指令，电子地图开始下载，请稍后。。");
                String DOWN_PATH = SysCache.bindDeviceJson.getString("kcdttpurl");
                String xlcdddh = SysCache.bindDeviceJson.getString("xlcdddh");
                String dzdtbbh = SysCache.bindDeviceJson.getString("dzdtbbh");
                String savePath = Conts.FILE_SAVE_BASE_PATH + "/" + xlcdddh + "/" + fileName;
                // The "savePath" preference holds the extraction target: "map.zip" is saved as
                // ".../D01/map", while a name without ".zip" is saved unchanged.
                if (savePath.contains(".zip")) {
                    SPUtil.putString(mainiCoachPad, "savePath", savePath.replace(".zip", ""));
                } else {
                    SPUtil.putString(mainiCoachPad, "savePath", savePath);
                }

                // Deletes both the old archive and its extracted folder before downloading, so a
                // partial previous result cannot survive.
                if (MyUtils.fileIsExists(savePath)) {
                    MyUtils.deleteSingleFile(savePath);
                    MyUtils.print("执行文件删除" + savePath);
                }
                if (MyUtils.directoryIsExists(savePath.replace(".zip", ""))) {
                    MyUtils.deleteDirectory(savePath.replace(".zip", ""));
                }
                FileDownloader.getImpl().create(DOWN_PATH)
                        .setWifiRequired(false)
                        .setPath(savePath)
                        .setListener(new FileDownloadListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                MyUtils.print("电子地图下载进度[" + ((int) (((double) (soFarBytes) / (double) (totalBytes)) * 100)) + "%]");
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                try {
                                    // 获取下载文件的后缀
                                    String suffix = MyUtils.rightSubstring(DOWN_PATH, 3);
                                    MyUtils.print("电子地图后缀:" + suffix);
                                    if ("zip".equals(suffix)) {
                                        try {
                                            String unzip_save_path = Conts.FILE_SAVE_BASE_PATH + "/" + xlcdddh;
                                            MyUtils.print("电子地图文件保存路径:" + savePath);
                                            MyUtils.print("电子地图解压路径:" + unzip_save_path);
                                            // The completion text is spoken before unZipFolder
                                            // runs.
                                            baiDuTTsPlayer.speak("电子地图解压完成,系统重启中。。");
                                            ZipUtils.unZipFolder(savePath, unzip_save_path);
                                        } catch (Exception e) {
                                            // An extraction failure is handled here, so the
                                            // version is still recorded below and callBack still
                                            // runs, leading to a restart.
                                            SPUtil.putString(mainiCoachPad, "savePath", "");
                                            // 解压失败时删除压缩包，下次绑定时重新下载
                                            MyUtils.deleteSingleFile(savePath);
                                            e.printStackTrace();
                                        }
                                    }
                                    // 缓存最新的版本号
                                    SPUtil.putString(mainiCoachPad, "KCDTBBH_" + xlcdddh, dzdtbbh);
                                    // Logs the stored path, which is empty if extraction failed.
                                    MyUtils.print("电子地图文件路径:" + SPUtil.getString(mainiCoachPad, "savePath", ""));
                                    Thread.sleep(4000);
                                    callBack.callBack();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                MyUtils.print("叠加电子地图下载异常" + e.getLocalizedMessage());
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {

                            }

                            @Override
                            protected void blockComplete(BaseDownloadTask task) {

                            }
                        }).start();
            } else {
                MyUtils.print("[叠加电子地图图片下载模块]--->网络连接异常，下载失败!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 强制更新车载终端设备绑定缓存
     */
    public void bindDevice(ICallback callBack) {
        // Runs on the thread pool because BoundVehicle.binding is called from the MQTT callback,
        // which would otherwise block on it.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the identifier cached in bindDeviceJson, not CZZDSBSBM_TEMP, together
                    // with the appToken from the user cache.
                    String czzdsbsbm = SysCache.bindDeviceJson.getString("czzdsbsbm");
                    MyUtils.print("[当前车载终端设备识别码]----->" + czzdsbsbm);
                    String appToken = SysCache.userCacheJson.getString("appToken");
                    BoundVehicle boundVehicle = new BoundVehicle(mainiCoachPad, czzdsbsbm, appToken);
                    // 绑定车辆信息
                    boundVehicle.binding(new IBoundVehicle() {
                        @Override
                        public void getResult(JSONObject jsonObject) {
                            // A null or blank response only shows a message. callBack is not
                            // called, so no restart follows.
                            if (!MyUtils.isNotBlank(jsonObject)) {
                                myToast(mainiCoachPad, baiDuTTsPlayer, "绑定车辆返回结果为空");
                                return;
                            }
                            MyUtils.print("绑定车辆回调函数 | " + jsonObject.toJSONString());
                            // Only the exact string "false" takes this early exit. Any other value
                            // falls through to the getBoolean check below.
                            if (jsonObject.getString("success").equals("false")) {
                                myToast(mainiCoachPad, baiDuTTsPlayer, jsonObject.getString("msg"));
                                baiDuTTsPlayer.speak(jsonObject.getString("msg"));
                                return;
                            }
                            String msg = jsonObject.getString("msg");
                            //获取车辆绑定的相关信息
                            if (MyUtils.isNotBlank(jsonObject) && jsonObject.getBoolean("success")) {
                                List<XlcVO> xlcs = new ArrayList<>();
                                // glxlc may arrive as an array or as a single object, and each
                                // form adds its entries to xlcs. For example, a two-element array
                                // plus the vehicle's own entry below gives three XlcVO items.
                                Object glxlcs = jsonObject.get("glxlc");
                                MyUtils.print("绑定车辆[1] + | " + jsonObject.getString("glxlc"));
                                if (MyUtils.isNotBlank(glxlcs)) {
                                    if (glxlcs instanceof JSONArray) {
                                        JSONArray glxlcsArray = jsonObject.getJSONArray("glxlc");
                                        if (MyUtils.isNotBlank(glxlcsArray)) {
                                            for (int index = 0; index < glxlcsArray.size(); index++) {
                                                String xlcdddh1 = glxlcsArray.getJSONObject(index).getString("xlcdddh");
                                                String jxjc = glxlcsArray.getJSONObject(index).getString("jxjc");
                                                xlcs.add(new XlcVO(xlcdddh1, jxjc));
                                            }
                                        }
                                    } else {
                                        JSONObject glxlcsJSObject = jsonObject.getJSONObject("glxlc");
                                        if (MyUtils.isNotBlank(glxlcsJSObject)) {
                                            String xlcdddh1 = glxlcsJSObject.getString("xlcdddh");
                                            String jxjc = glxlcsJSObject.getString("jxjc");
                                            xlcs.add(new XlcVO(xlcdddh1, jxjc));
                                        }
                                    }
                                }
                                // The bound vehicle's own xlcdddh and kcjc are always appended
                                // last, even when glxlc is empty or absent.
                                xlcs.add(new XlcVO(jsonObject.getString("xlcdddh"), jsonObject.getString("kcjc")));
                                SPUtil.putString(mainiCoachPad, "xlcs", JSONArray.toJSONString(xlcs));
                                // Clears the stored binding and the listed route and state keys so
                                // that no values from the previous binding remain. bindDecive is
                                // then rewritten with the fresh response.
                                SPUtil.putString(mainiCoachPad, "bindDecive", "");
                                SPUtil.putString(mainiCoachPad, "dqxlfadh", "");
                                SPUtil.putString(mainiCoachPad, "rgcfxmmc", "");
                                SPUtil.putString(mainiCoachPad, "rgcfxmZt", "");
                                SPUtil.putString(mainiCoachPad, "atri_cc_state", "");
                                SPUtil.putString(mainiCoachPad, "atri_hc_state", "");
                                SPUtil.putString(mainiCoachPad, "atri_kbtc_state", "");
                                SPUtil.putString(mainiCoachPad, "atri_zxxs_state", "");
                                SPUtil.putString(mainiCoachPad, "atri_bgcd_state", "");
                                SPUtil.putString(mainiCoachPad, "atri_bgcd_zt", "");
                                SPUtil.putString(mainiCoachPad, "atri_zxxs_zt", "");
                                SPUtil.putString(mainiCoachPad, "atri_kbtc_zt", "");
                                SPUtil.putString(mainiCoachPad, "atri_hc_zt", "");
                                SPUtil.putString(mainiCoachPad, "atri_cc_zt", "");
                                SPUtil.putString(mainiCoachPad, "bindDecive", jsonObject.toJSONString());
                                // Replaces the in-memory cache, so later downloads read the new
                                // paths and versions without waiting for the restart.
                                SysCache.bindDeviceJson = jsonObject;
                                String ttsyl = SysCache.bindDeviceJson.getString("ttsyl");
                                // ttsyl and ttsys are written only when non-blank, so a response
                                // without them keeps the earlier stored values.
                                if (MyUtils.isNotBlank(ttsyl)) {
                                    SPUtil.putString(mainiCoachPad, "ttsyl", ttsyl);
                                }
                                String ttsys = jsonObject.getString("ttsys");
                                if (MyUtils.isNotBlank(ttsys)) {
                                    SPUtil.putString(mainiCoachPad, "ttsys", ttsys);
                                }
                                String hphm = jsonObject.getString("hphm");
                                myToast(mainiCoachPad, baiDuTTsPlayer, "车载终端设备识别码[" + hphm + "]绑定成功");
                                // Reached only on success, which is the only place the restart
                                // callback runs.
                                callBack.callBack();
                            } else {
                                myToast(mainiCoachPad, baiDuTTsPlayer, msg);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 强制更新APP
     *
     * @param xxnr APP下载地址
     */
    public void downloadAndUpDataAPP(String xxnr) {
        try {
            // Uses the same network-state gate as the other downloads: 1, 3 or 4. Otherwise only
            // the log line runs.
            if (IntenetUtil.getNetworkState(mainiCoachPad) == 1
                    || IntenetUtil.getNetworkState(mainiCoachPad) == 4
                    || IntenetUtil.getNetworkState(mainiCoachPad) == 3) {
                baiDuTTsPlayer.speak("APP开始下载，请稍后。。");
                String apkName = xxnr.substring(xxnr.lastIndexOf("/") + 1);
                String savePath = Conts.FILE_SAVE_BASE_PATH + "/APK/" + apkName;
                // An earlier download of the same file name is removed first, so the installer
                // never opens a stale file.
                if (MyUtils.fileIsExists(savePath)) {
                    MyUtils.deleteSingleFile(savePath);
                }
                FileDownloader.getImpl().create(xxnr)
                        .setWifiRequired(false)
                        .setPath(savePath)
                        .setListener(new FileDownloadListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                MyUtils.print("APP下载进度[" + ((int) (((double) (soFarBytes) / (double) (totalBytes)) * 100)) + "%]");
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                MyUtils.print("APP下载完成");
                                baiDuTTsPlayer.speak("APP下载完成,请根据提示点击安装");
                                try {
                                    File file = new File(savePath);
                                    // The installer opens only after the download completes. A
                                    // failed download is only logged by error.
                                    installAPK(file);
                                } catch (Exception e) {
                                    MyUtils.print("APP下载完成" + e.getLocalizedMessage());
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                MyUtils.print("APP强制更新下载模块下载异常" + e.getLocalizedMessage());
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {

                            }

                            @Override
                            protected void blockComplete(BaseDownloadTask task) {

                            }
                        }).start();
            } else {
                MyUtils.print("[APP强制更新下载模块]--->APP文件名或者下载路径为空!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void installAPK(File file) {
        // ACTION_VIEW with the APK MIME type set below asks the system package installer to open
        // the file.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        // 判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // "tech.talbenor.talbenor4pad.fileprovider"即是在清单文件中配置的authorities
            data = FileProvider.getUriForFile(mainiCoachPad, "tech.talbenor.talbenor4pad.fileprovider", file);
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            MyUtils.print("AutoUpdate7.0data=" + data);
        } else {
            // Before API 24 a plain file Uri can be passed to the installer. From API 24, sending
            // a file Uri to another app throws FileUriExposedException, which is why the branch
            // above uses FileProvider and grants read access.
            data = Uri.fromFile(file);
            MyUtils.print("AutoUpdate111data=" + data);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        mainiCoachPad.startActivity(intent);
        // Closes the activity after the installer is launched, leaving the installer in front.
        mainiCoachPad.finish();
    }

}
