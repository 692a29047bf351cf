/*
 * Shows a QR code that lets a phone start a training session, then polls the server until that
 * scan is confirmed. getStartQRcode checks the bound vehicle and login token cached in SysCache
 * and posts them. It renders the returned string into a bitmap with generateBitmap and
 * deleteWhite, and shows it in a popup while dimming the activity window. It then calls
 * checkScanCodeStart, which polls with the same parameters; on success it stores the returned
 * openId on the activity's training control, closes the popup and starts training. Network work
 * runs on ThreadPoolUtil threads, view changes are posted through runOnUiThread, and the retry
 * budget smtime is shared by all polls.
 */
package tech.talbenor.modules.xlkz;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

import tech.talbenor.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.farmework.utils.HttpRequest;
import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;
import tech.talbenor.modules.console.PrintConsole;

public class ScanCodeToStartServer {

    private BaiDuTTsPlayer baiDuTTsPlayer;
    /**
     * Public field named like its type: in expressions such as PrintConsole.printConsole(...) Java
     * resolves the name to this field, not to the class, so the instance passed to the constructor
     * is what every failure message goes to.
     */
    public PrintConsole PrintConsole;
    private MainiCoachPad mainiCoachPad;
    private ImageView scan_code_ewm;
    private PopupWindow scan_code_popue;
    private int screenWidth, screenHeight;
    /**
     * Popup size comes from the display in the constructor; for example a 1280×800 screen gives
     * 1280 / 2.56 = 500 wide and 800 / 1.4814814814814814 = 540 high.
     */
    private int scan_code_width, scan_code_height;


    /**
     * Builds the popup once and reuses it for every later show; the image view inside it is kept
     * so that each new code bitmap can be swapped in.
     */
    public ScanCodeToStartServer(MainiCoachPad mainiCoachPad, BaiDuTTsPlayer baiDuTTsPlayer, PrintConsole PrintConsole) {
        this.mainiCoachPad = mainiCoachPad;
        this.baiDuTTsPlayer = baiDuTTsPlayer;
        this.PrintConsole = PrintConsole;
        screenWidth = mainiCoachPad.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mainiCoachPad.getResources().getDisplayMetrics().heightPixels;
        this.scan_code_width = (int) (screenWidth / 2.56);
        this.scan_code_height = (int) (screenHeight / 1.4814814814814814);
        View scan_code_view = LayoutInflater.from(mainiCoachPad).inflate(R.layout.scan_code_layout, null, false);
        this.scan_code_popue = new PopupWindow(scan_code_view);
        scan_code_popue.setWidth(scan_code_width);
        scan_code_popue.setHeight(scan_code_height);
        // Not focusable, so the activity keeps key focus, while the popup still takes touches and
        // is told of touches outside it.
        scan_code_popue.setFocusable(false);
        scan_code_popue.setTouchable(true);
        scan_code_popue.setOutsideTouchable(true);
        scan_code_popue.setAnimationStyle(R.style.pop_animation);
        // listener is an instance field initialised before this constructor body runs, so it is
        // already non-null here.
        scan_code_popue.setOnDismissListener(listener);
        this.scan_code_ewm = (ImageView) scan_code_view.findViewById(R.id.scan_code_ewm);
    }


    /**
     * Undoes the 0.3 dim applied when the popup is shown, restoring full window alpha on every
     * dismiss, including both dismiss calls in checkScanCodeStart.
     */
    PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            WindowManager.LayoutParams layoutParams = mainiCoachPad.getWindow().getAttributes();
            layoutParams.alpha = 1.0f;
            mainiCoachPad.getWindow().setAttributes(layoutParams);

        }
    };

    /**
     * Requests the start code on a pool thread. Plate, device code and app token are checked in
     * that order, and the first blank one is spoken and printed before returning without a
     * request. Only network states 1, 4 and 3 from IntenetUtil let the POST go out; any other
     * state reports no network. Any exception, such as a null cache object, ends in the generic
     * server-maintenance message.
     */
    public void getStartQRcode() {
        /// 开启线程执行网络请求
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 封装请求参数
                    JSONObject device = SysCache.getBindDeviceJson();
                    String czzdsbsbm = device.getString("czzdsbsbm");
                    String hphm = device.getString("hphm");
                    JSONObject userJson = SysCache.getUserCacheJson();
                    String appToken = userJson.getString("appToken");
                    if (MyUtils.isBlank(hphm)) {
                        baiDuTTsPlayer.speak("请求失败,请先绑定车辆");
                        PrintConsole.printConsole("请求失败,请先绑定车辆");
                        return;
                    }
                    if (MyUtils.isBlank(czzdsbsbm)) {
                        baiDuTTsPlayer.speak("请求失败,请先绑定车辆");
                        PrintConsole.printConsole("请求失败,请先绑定车辆");
                        return;
                    }
                    if (MyUtils.isBlank(appToken)) {
                        baiDuTTsPlayer.speak("请求失败，当前终端未登录");
                        PrintConsole.printConsole("请求失败,当前终端未登录");
                        return;
                    }
                    String sendParam = "czzdsbsbm=" + czzdsbsbm + "&appToken=" + appToken;
                    //无可用的网络
                    if (IntenetUtil.getNetworkState(mainiCoachPad) != 1
                            && IntenetUtil.getNetworkState(mainiCoachPad) != 4
                            && IntenetUtil.getNetworkState(mainiCoachPad) != 3) {
                        baiDuTTsPlayer.speak("请求失败，当前无网络服务");
                        PrintConsole.printConsole("请求失败,当前无网络服务");
                    } else {
                        String result = HttpRequest.sendPost("http://203.0.113.1:8090/icoachpad/pad/getStartQRcode", sendParam);
                        if (MyUtils.isNotBlank(result)) {
                            JSONObject resultJson = JSONObject.parseObject(result);
                            final boolean success = resultJson.getBooleanValue("success");
                            if (success) {
                                final String qrStr = resultJson.getString("qrStr");
                                // The bitmap is built here on the worker thread at 400×400 and
                                // then trimmed, so its final size follows the printed area of the
                                // code rather than the 400 requested; the ImageView only receives
                                // it on the UI thread.
                                final Bitmap erweimaBitmap = generateBitmap(qrStr, 400, 400, true);
                                mainiCoachPad.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        scan_code_ewm.setImageBitmap(erweimaBitmap);
                                        // The check_update_btn view only supplies the window to
                                        // attach to; Gravity.CENTER with zero offsets centres the
                                        // popup in that window.
                                        scan_code_popue.showAtLocation(mainiCoachPad.check_update_btn, Gravity.CENTER, 0, 0);
                                        WindowManager.LayoutParams layoutParams = mainiCoachPad.getWindow().getAttributes();
                                        layoutParams.alpha = 0.3f;
                                        mainiCoachPad.getWindow().setAttributes(layoutParams);
                                    }
                                });
                                // Polling starts right after the UI work is posted, without
                                // waiting for the popup to appear.
                                checkScanCodeStart();
                            } else {
                                // Server refusals print the server's msg on the activity's own
                                // console object and are not spoken.
                                mainiCoachPad.printConsole.printConsole(resultJson.getString("msg"));
                            }
                        } else {
                            baiDuTTsPlayer.speak("请求失败，服务器维护中，请稍后尝试");
                            PrintConsole.printConsole("请求失败,服务器维护中，请稍后尝试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    baiDuTTsPlayer.speak("请求失败，服务器维护中，请稍后尝试");
                    PrintConsole.printConsole("请求失败,服务器维护中，请稍后尝试");
                }
            }
        });
    }

    /**
     * Remaining retries for checkScanCodeStart, shared by all polls on this instance. Starting at
     * 10, an unconfirmed scan makes 11 requests with 4 s sleeps between them, about 40 s, before
     * the popup is closed; only that give-up branch sets it back to 10.
     */
    int smtime = 10;

    /**
     * Polls once for whether the displayed code has been scanned and reschedules itself on a
     * negative answer. Validation and network checks match getStartQRcode, and any of those
     * failures ends polling without touching the popup or smtime.
     */
    public void checkScanCodeStart() {
        /// 开启线程执行网络请求
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 封装请求参数
                    JSONObject device = SysCache.getBindDeviceJson();
                    String czzdsbsbm = device.getString("czzdsbsbm");
                    String hphm = device.getString("hphm");
                    JSONObject userJson = SysCache.getUserCacheJson();
                    String appToken = userJson.getString("appToken");
                    if (MyUtils.isBlank(hphm)) {
                        baiDuTTsPlayer.speak("请求失败,请先绑定车辆");
                        PrintConsole.printConsole("请求失败,请先绑定车辆");
                        return;
                    }
                    if (MyUtils.isBlank(czzdsbsbm)) {
                        baiDuTTsPlayer.speak("请求失败,请先绑定车辆");
                        PrintConsole.printConsole("请求失败,请先绑定车辆");
                        return;
                    }
                    if (MyUtils.isBlank(appToken)) {
                        baiDuTTsPlayer.speak("请求失败，当前终端未登录");
                        PrintConsole.printConsole("请求失败,当前终端未登录");
                        return;
                    }
                    String sendParam = "czzdsbsbm=" + czzdsbsbm + "&appToken=" + appToken;
                    //无可用的网络
                    if (IntenetUtil.getNetworkState(mainiCoachPad) != 1
                            && IntenetUtil.getNetworkState(mainiCoachPad) != 4
                            && IntenetUtil.getNetworkState(mainiCoachPad) != 3) {
                        baiDuTTsPlayer.speak("请求失败，当前无网络服务");
                        PrintConsole.printConsole("请求失败,当前无网络服务");
                    } else {
                        String result = HttpRequest.sendPost("http://203.0.113.1:8090/icoachpad/pad/checkScanCodeStart", sendParam);
                        if (MyUtils.isNotBlank(result)) {
                            JSONObject resultJson = JSONObject.parseObject(result);
                            boolean success = resultJson.getBooleanValue("success");
                            MyUtils.print("获取扫码发车状态结果：" + result);
                            if (success) {
                                String openId = resultJson.getString("openId");
                                // The openId is stored on the training control before startTrain
                                // runs, so training starts with it set; startTrain is called from
                                // this pool thread, not the UI thread.
                                mainiCoachPad.trainingControl.yhwxdh = openId;
                                mainiCoachPad.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        scan_code_popue.dismiss();
                                    }
                                });
                                mainiCoachPad.trainingControl.startTrain();
                            } else {
                                try {
                                    if (smtime > 0) {
                                        // Sleeps on the current pool thread, then submits a new
                                        // poll task, so each retry runs as a fresh task rather
                                        // than as a loop.
                                        Thread.sleep(4000);
                                        smtime--;
                                        checkScanCodeStart();
                                    } else {
                                        mainiCoachPad.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                scan_code_popue.dismiss();
                                            }
                                        });
                                        // After the last failed attempt the popup closes and the
                                        // budget returns to ten, so the next getStartQRcode gets
                                        // the full set of retries again.
                                        smtime = 10;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            baiDuTTsPlayer.speak("请求失败，服务器维护中，请稍后尝试");
                            PrintConsole.printConsole("请求失败,服务器维护中，请稍后尝试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    baiDuTTsPlayer.speak("请求失败，服务器维护中，请稍后尝试");
                    PrintConsole.printConsole("请求失败,服务器维护中，请稍后尝试");
                }
            }
        });
    }


    /**
     * Encodes content as a UTF-8 QR code with the highest error correction level and a one-module
     * margin, optionally cropped by deleteWhite. Each set module is painted opaque black and every
     * other pixel opaque white into an ARGB_8888 bitmap. Any exception while encoding or drawing
     * returns null instead of propagating.
     */
    public Bitmap generateBitmap(String content, int width, int height, boolean deleteWhite) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            if (deleteWhite) {
                // 删除白边
                bitMatrix = deleteWhite(bitMatrix);
            }
            // Dimensions are read again from the matrix because cropping changes them; the width
            // and height arguments only size the encoding.
            width = bitMatrix.getWidth();
            height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Row-major index: pixel (x, y) sits at y * width + x, matching the stride
                        // width passed to setPixels.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the area inside the enclosing rectangle {left, top, width, height} into a new matrix
     * one module wider and taller than that rectangle. For example a rectangle at (8, 8) of size
     * 384 gives a 385×385 matrix filled from source columns and rows 8 through 392.
     */
    private BitMatrix deleteWhite(BitMatrix matrix) {
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }
}
