/*
 * Shows a centred popup with a training package's details and a payment QR code, then watches for
 * that order to be paid. getQRCode fills the labels and dims the activity window on the UI thread,
 * and separately posts an order request to the pay server on a pool thread. It draws the returned
 * code_url as a QR bitmap and starts checkOrderStatus. That check repeats while the popup is
 * showing. Once payment is reported it shows the paid state, counts down, closes the popup and,
 * when sfzjks is "1", starts training. The dismiss listener restores the window brightness, and
 * there are helpers to fetch account data and to decode a QR bitmap.
 */
package tech.talbenor.modules.xlkz.utils;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

import tech.talbenor.farmework.utils.HttpRequest;
import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;

public class YffQRCodeServer {

    /**
     * Host activity, used for resources, the UI thread, the window, console output, speech and the
     * training control.
     */
    public MainiCoachPad mainiCoachPad;
    private int densityDpi;
    private int screenWidth;
    private int screenHeight;
    /**
     * Popup size in pixels, fixed once in the constructor from the screen size at that moment.
     */
    private int yffzdDig_width;
    private int yffzdDig_height;
    /**
     * Single popup reused for every order; its isShowing state is what keeps checkOrderStatus
     * polling.
     */
    public PopupWindow yff_popup;
    private TextView xlcmcTextView;
    private TextView hphmTextView;
    private TextView zdsbmTextView;
    private ImageView hffzd_ewm;
    private TextView tcmcTextView;
    private TextView zfjeTextView;
    private TextView ljxlsjTextView;
    private TextView xlslTextView;
    private TextView xlslDwTextView;
    private TextView ywczfTextView;
    private TextView btnDjsTextView;

    public YffQRCodeServer(MainiCoachPad mainiCoachPad) {
        this.mainiCoachPad = mainiCoachPad;

        densityDpi = this.mainiCoachPad.getResources().getDisplayMetrics().densityDpi;
        screenWidth = this.mainiCoachPad.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.mainiCoachPad.getResources().getDisplayMetrics().heightPixels;

        // Sizes are a fixed fraction of the screen, truncated to int. For example, a 1280x800
        // screen gives 1280 / 1.8285714285714285 = 700 wide and 800 / 1.6 = 500 high.
        yffzdDig_width = (int) (screenWidth / 1.8285714285714285);
        yffzdDig_height= (int) (screenHeight / 1.6);
        View view_yff = LayoutInflater.from(mainiCoachPad).inflate(R.layout.yffsm_page,
                null, false);
        // 配置pop_view
        yff_popup = new PopupWindow(view_yff);
        yff_popup.setWidth(yffzdDig_width);
        yff_popup.setHeight(yffzdDig_height);
        // A non-focusable popup leaves key input with the activity underneath.
        yff_popup.setFocusable(false);
        yff_popup.setTouchable(true);
        yff_popup.setOutsideTouchable(true);
        yff_popup.setAnimationStyle(R.style.pop_animation);
        // listener is a field initializer, and those run before the constructor body, so it is
        // already set here even though it is declared further down.
        yff_popup.setOnDismissListener(listener);

        // All label and image views are looked up once from the inflated layout and reused by
        // every later call.
        xlcmcTextView = view_yff.findViewById(R.id.hffzd_xlcmc);
        hphmTextView = view_yff.findViewById(R.id.hffzd_hphm);
        zdsbmTextView = view_yff.findViewById(R.id.hffzd_zdsbm);
        hffzd_ewm = view_yff.findViewById(R.id.hffzd_ewm);
        tcmcTextView = view_yff.findViewById(R.id.hffzd_tcmc);
        zfjeTextView = view_yff.findViewById(R.id.hffzd_zfje);
        ljxlsjTextView = view_yff.findViewById(R.id.hffzd_ljxlsj);
        xlslTextView = view_yff.findViewById(R.id.httzd_text_ljsj);
        xlslDwTextView = view_yff.findViewById(R.id.hffzd_dw_ljxlsj);
        ywczfTextView = view_yff.findViewById(R.id.hffzd_btn_ywczf);
        btnDjsTextView = view_yff.findViewById(R.id.hffzd_btn_djs);
    }

    /**
     * sfzjks is not used here; it is only passed on to checkOrderStatus to decide whether training
     * starts after payment. yffInfo must carry rid (package id) plus tcmc, sfje, jfms and tcczs
     * for display.
     */
    public void getQRCode(String sfzjks,final JSONObject yffInfo){
        // An empty or null package object only triggers a spoken notice; no popup is shown and no
        // request is made.
        if (MyUtils.isBlank(yffInfo)){
            mainiCoachPad.baiDuTTsPlayer.speak("当前考场未添加套餐！");
            return;
        }
        MyUtils.print(" -----------------"+JSONObject.toJSONString(yffInfo));
        if (MyUtils.isNotBlank(yffInfo)){

            // Label updates, showing the popup and dimming all happen on the UI thread. Each post
            // queues its text update behind this runnable, so the texts are filled in just after
            // the popup appears.
            mainiCoachPad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xlcmcTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The exam-site name, plate number and device code come from the
                            // cached bound-device JSON, not from yffInfo.
                            String kcjc = SysCache.getBindDeviceJson().getString("kcjc");
                            xlcmcTextView.setText(kcjc);
                        }
                    });
                    hphmTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            String hphm = SysCache.getBindDeviceJson().getString("hphm");
                            hphmTextView.setText(hphm);
                        }
                    });
                    zdsbmTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            String czzdsbsbm = SysCache.getBindDeviceJson().getString("czzdsbsbm");
                            zdsbmTextView.setText(czzdsbsbm);
                        }
                    });
                    tcmcTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            String tcmc = yffInfo.getString("tcmc");
                            tcmcTextView.setText(tcmc);
                        }
                    });
                    zfjeTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            String sfje = yffInfo.getString("sfje");
                            zfjeTextView.setText("￥" + sfje);
                        }
                    });

                    // Only jfms equal to "1" labels the amount as a number of runs; any other
                    // value, including a missing one, labels it as a duration in hours. tcczs is
                    // shown in both cases.
                    if("1".equals(yffInfo.getString("jfms"))){
                        ljxlsjTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                String tcczs = yffInfo.getString("tcczs");
                                ljxlsjTextView.setText(tcczs);
                            }
                        });
                        xlslTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                String tcczs = yffInfo.getString("tcczs");
                                xlslTextView.setText("训练趟数");
                            }
                        });
                        xlslTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                xlslDwTextView.setText("趟数");
                            }
                        });

                    }else {
                        ljxlsjTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                String tcczs = yffInfo.getString("tcczs");
                                ljxlsjTextView.setText(tcczs);
                            }
                        });
                        xlslTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                String tcczs = yffInfo.getString("tcczs");
                                xlslTextView.setText("训练时长");
                            }
                        });
                        xlslTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                xlslDwTextView.setText("小时");
                            }
                        });
                    }
                    // check_update_btn is only an anchor for the window token; with Gravity.CENTER
                    // and zero offsets the popup is centred in the window.
                    yff_popup.showAtLocation(mainiCoachPad.check_update_btn,
                            Gravity.CENTER, 0, 0);
                    WindowManager.LayoutParams params = mainiCoachPad.getWindow()
                            .getAttributes();
                    // Dims the whole activity window to 30 % opacity while the popup is up;
                    // listener sets it back to 1 on dismiss.
                    params.alpha = 0.3f;// 设置黑暗值
                    mainiCoachPad.getWindow().setAttributes(params);

                }
            });


            // This request runs regardless of the UI runnable above, so the popup is already
            // showing when a missing rid or a failed request leaves it without a QR image.
            String tcid = yffInfo.getString("rid");
            if (MyUtils.isNotBlank(tcid)){

                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject bindDevJson = SysCache.getBindDeviceJson();
                        if (MyUtils.isNotBlank(bindDevJson)){
                            String czzdsbsbm = bindDevJson.getString("czzdsbsbm");
                            String kskm = bindDevJson.getString("kskm");
                            String appToken = SysCache.getUserCacheJson().getString("appToken");
                            // 请求服务端，预约套餐，返回字符二维码
                            if(IntenetUtil.getNetworkState(mainiCoachPad) != 1
                                    && IntenetUtil.getNetworkState(mainiCoachPad) != 4
                                    && IntenetUtil.getNetworkState(mainiCoachPad) != 3){
                                mainiCoachPad.printConsole.printConsole("[SLT-81001]获取收款码失败，当前无网络服务");
                                mainiCoachPad.baiDuTTsPlayer.speak("获取收款码失败，当前无网络服务");
                            }else {
                                String payServerUrl = SysCache.getInitAppJson().getString("payServerUrl");
                                // Form-encoded body: jylx=NATIVE and sfsf=4 are fixed, and the
                                // package id, device code, subject and token vary per call.
                                String params = "appToken=" + appToken + "&czzdsbsbm=" + czzdsbsbm +
                                        "&jylx=NATIVE&sfsf=4&tcid=" + tcid + "&kskm=" + kskm;
                                // Blocking POST on the pool thread; an empty response is ignored
                                // silently, with no console line or speech.
                                String reponse = HttpRequest.sendPost(payServerUrl + "appPay/subWxGoodOrder", params);
                                if (MyUtils.isNotBlank(reponse)) {
                                    JSONObject reponseJson = JSONObject.parseObject(reponse);
                                    // A success response must contain code_url, the text encoded
                                    // into the QR image, and spddh, the order number that later
                                    // status checks use.
                                    if (reponseJson.getBooleanValue("success")) {
                                        MyUtils.print("账单信息：" + reponse);
                                        final String code_url = reponseJson.getString("code_url");
                                        String spddh = reponseJson.getString("spddh");

                                        // 生成二维码
                                        mainiCoachPad.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A null bitmap from a failed encode clears the
                                                // image instead of throwing.
                                                Bitmap bitmap = generateBitmap(code_url, 400, 400, true);
                                                hffzd_ewm.setImageBitmap(bitmap);
                                                // 检测支付状态（弹窗已显示）
                                                checkOrderStatus(spddh,sfzjks);
                                            }
                                        });

                                    } else {
                                        mainiCoachPad.printConsole.printConsole(reponseJson.getString("msg"));
                                    }
                                }
                            }
                        }else {
                            mainiCoachPad.printConsole.printConsole("[SLT-81003]获取收款码失败，参数不完整");
                            mainiCoachPad.baiDuTTsPlayer.speak("获取收款码失败，参数不完整");
                        }
                    }
                });
            }else {
                mainiCoachPad.printConsole.printConsole("[SLT-81002]获取收款码失败，套餐信息异常");
                mainiCoachPad.baiDuTTsPlayer.speak("获取收款码失败，套餐信息异常");
            }
        }
    }
    /**
     * Fetches account data for the bound device's xlcdddh. On success the response is only
     * printed; failures go to the console, and the missing-parameter and no-network cases are
     * spoken as well.
     */
    public void getAccountInformation(){
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject bindDevJson = SysCache.getBindDeviceJson();
                if (MyUtils.isNotBlank(bindDevJson)){
                    String xlcdddh = bindDevJson.getString("xlcdddh");
                    String appToken = SysCache.getUserCacheJson().getString("appToken");
                    // Same network test as getQRCode: only states 1, 3 and 4 allow the request.
                    if(IntenetUtil.getNetworkState(mainiCoachPad) != 1
                            && IntenetUtil.getNetworkState(mainiCoachPad) != 4
                            && IntenetUtil.getNetworkState(mainiCoachPad) != 3){
                        mainiCoachPad.printConsole.printConsole("[SLT-81004]获取用户账号信息失败，当前无网络服务");
                        mainiCoachPad.baiDuTTsPlayer.speak("获取用户账号信息失败，当前无网络服务");
                    }else {
                        String payServerUrl = SysCache.getInitAppJson().getString("payServerUrl");
                        String params = "appToken=" + appToken + "&xlcdddh=" + xlcdddh;
                        String reponse = HttpRequest.sendPost(payServerUrl + "payrecord/getAccountInformation", params);
                        if (MyUtils.isNotBlank(reponse)) {
                            JSONObject reponseJson = JSONObject.parseObject(reponse);
                            if (reponseJson.getBooleanValue("success")) {
                                MyUtils.print("用户账号信息：" + reponse);
                            } else {
                                mainiCoachPad.printConsole.printConsole(reponseJson.getString("msg"));
                            }
                        }
                    }
                }else {
                    mainiCoachPad.printConsole.printConsole("[SLT-81005]获取用户账号信息失败，参数不完整");
                    mainiCoachPad.baiDuTTsPlayer.speak("获取用户账号信息失败，参数不完整");
                }
            }
        });
    }

    /**
     * Asks the server whether the order spddh has been paid. When it has, the popup switches to
     * the paid state, counts down and closes. When it has not, or the check fails, the check is
     * scheduled again.
     */
    public void checkOrderStatus(final String spddh, final String sfzjks){
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Every poll begins with this check; once the popup is dismissed, by a touch or by
                // the countdown, the next scheduled task does nothing and polling ends.
                if (yff_popup.isShowing()) {
                    JSONObject bindDevJson = SysCache.getBindDeviceJson();
                    // Without bound-device data the failure is reported and, unlike the other
                    // failure paths, no further check is scheduled.
                    if (MyUtils.isNotBlank(bindDevJson)) {
                        String kskm = bindDevJson.getString("kskm");
                        String appToken = SysCache.getUserCacheJson().getString("appToken");
                        // 检测支付状态
                        if (IntenetUtil.getNetworkState(mainiCoachPad) != 1
                                && IntenetUtil.getNetworkState(mainiCoachPad) != 4
                                && IntenetUtil.getNetworkState(mainiCoachPad) != 3) {
                            mainiCoachPad.printConsole.printConsole("[SLT-81004]获取预付费扫码支付状态失败，当前无网络服务");
                            mainiCoachPad.baiDuTTsPlayer.speak("获取预付费扫码支付状态失败，当前无网络服务");
                            checkOrderStatusAgain(spddh, sfzjks);
                        } else {
                            String payServerUrl = SysCache.getInitAppJson().getString("payServerUrl");
                            String params = "appToken=" + appToken + "&spddh=" + spddh + "&kskm=" + kskm;
                            String reponse = HttpRequest.sendPost(payServerUrl + "payrecord/checkOrderStatus", params);
                            if (MyUtils.isNotBlank(reponse)) {
                                JSONObject reponseJson = JSONObject.parseObject(reponse);
                                if (reponseJson.getBooleanValue("success")) {
                                    MyUtils.print("获取预付费扫码支付状态：" + reponse);
                                    // success only means the query worked; paystate tells whether
                                    // the order has been paid.
                                    if (reponseJson.getBooleanValue("paystate")) {
                                        // “已支付”成功，倒数计时关闭二维码
                                        btnDjsTextView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnDjsTextView.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        hffzd_ewm.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                hffzd_ewm.setImageResource(R.drawable.hffzd_zgc_yzf);
                                                hffzd_ewm.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        ywczfTextView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ywczfTextView.setBackgroundResource(R.drawable.yffzd_btn_ywczf_radius_weichangcolor);
                                                    ywczfTextView.setText("已完成支付");
                                                    mainiCoachPad.baiDuTTsPlayer.speak("微信支付成功");
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                        // 倒计时关闭提示信息
                                        try {
                                            // The pool thread waits 2 s and then runs four
                                            // one-second steps showing (3), (2), (1), (0). The
                                            // popup therefore closes about 6 s after payment is
                                            // seen, and the thread is held for that whole time.
                                            Thread.sleep(2* 1000);
                                            for (int i = 3; i >= 0; i--) {
                                                Thread.sleep(1000);
                                                final int tmpTime = i;
                                                btnDjsTextView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btnDjsTextView.setText("(" + tmpTime + ")");
                                                    }
                                                });
                                            }
                                            mainiCoachPad.printConsole.printConsole("套餐购买成功");
                                            mainiCoachPad.baiDuTTsPlayer.speak("套餐购买成功");
                                            mainiCoachPad.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Dismissal triggers listener, which restores the
                                                    // window alpha.
                                                    yff_popup.dismiss();
                                                }
                                            });

                                            // 学员远程支付完成后---自动学车


                                            if("1".equals(sfzjks)){
                                                mainiCoachPad.trainingControl.startTrain();
                                            }


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // 递归查询
                                        try {
                                            Thread.sleep(2 * 1000);
                                            // Each retry submits a new task to the pool after a
                                            // two second sleep, instead of recursing on the stack.
                                            // Polling repeats every two seconds or so until
                                            // payment is reported or the popup closes; a check that
                                            // fails, returns nothing or finds no network is repeated
                                            // the same way.
                                            checkOrderStatus(spddh,sfzjks);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // A server-side failure prints its msg without speech and is
                                    // retried like a network failure.
                                    mainiCoachPad.printConsole.printConsole(reponseJson.getString("msg"));
                                    checkOrderStatusAgain(spddh, sfzjks);
                                }
                            } else {
                                checkOrderStatusAgain(spddh, sfzjks);
                            }
                        }
                    } else {
                        mainiCoachPad.printConsole.printConsole("[SLT-81005]获取预付费扫码支付状态失败，参数不完整");
                        mainiCoachPad.baiDuTTsPlayer.speak("获取预付费扫码支付状态失败，参数不完整");
                    }
                }
            }
        });
    }

    /**
     * 查询失败（无网络、无返回或返回失败）时，两秒后再次查询；弹窗关闭后不再查询
     */
    private void checkOrderStatusAgain(final String spddh, final String sfzjks) {
        try {
            // The wait happens on the current pool thread before a new task is submitted, so each
            // retry holds one pool thread for two seconds.
            Thread.sleep(2 * 1000);
            checkOrderStatus(spddh, sfzjks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 二维码生成方法
     *
     * @param content    要生成的二维码的内容
     * @param widthPix   要生成的二维码的宽度
     * @param heightPix  要生成的二维码的高度
     * @param needDelete 是否需要去除白边
     *
     */
    public Bitmap generateBitmap(String content, int widthPix, int heightPix, boolean needDelete) {
        // Any encoding error, such as empty content, yields null instead of an exception.
        try {
            // 配置参数
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets about 30 % of the code be damaged and still read, at the cost of a
            // denser code; MARGIN 1 keeps a one-module quiet zone before cropping.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hst.put(EncodeHintType.MARGIN, 1);
            // QRCodeWriter scales the modules by a whole-number factor to fit the requested size
            // and pads the rest with white, so the matrix is at least widthPix by heightPix.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
            if (needDelete) {// 去白边
                // After cropping, the matrix, and so the bitmap, is smaller than the requested
                // size; the ImageView's scaling decides how large it appears.
                matrix = deleteWhite(matrix);
            }
            int w = matrix.getWidth();
            int h = matrix.getHeight();

            // 二维矩阵转为一维像素数组
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y)) {
                        // Set bits become opaque black and clear bits opaque white, stored row by
                        // row at index y * w + x, as setPixels expects with stride w.
                        pixels[y * w + x] = 0xff000000;
                    } else {
                        pixels[y * w + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cuts the matrix down to the box around its set bits, dropping the quiet zone and the scaling
     * padding.
     */
    private BitMatrix deleteWhite(BitMatrix matrix) {
        // rec holds left, top, width and height of the set bits. The copy spans rec[2]+1 by
        // rec[3]+1 cells from that corner; a box at 25,25 of 350x350 gives a 351x351 result.
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                // Cell (i, j) of the result is cell (i + left, j + top) of the source, so the crop
                // keeps the code's layout unchanged.
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }


    /**************************************************
     * 解析二维码
     **************************************************/
    public String decodeQrCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Stride equals width, so the array is filled row by row with no gaps, matching the width
        // and height passed to RGBLuminanceSource.
        bitmap.getPixels(pixels, 0, width, 0,0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        BinaryBitmap bit = new BinaryBitmap(new HybridBinarizer(source));
        Reader reader = new MultiFormatReader();
        Result result = null;
        try {
            result = reader.decode(bit);
            return result.getText();
        }catch (Exception e){
            return null;
        }
    }
    /**
     * Runs on every dismissal, whether from an outside touch or from the end of the paid
     * countdown, and brings the window back to full brightness after the dimming in getQRCode.
     */
    android.widget.PopupWindow.OnDismissListener listener = new android.widget.PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            WindowManager.LayoutParams params = mainiCoachPad.getWindow().getAttributes();
            params.alpha = 1f;// 设置黑暗值
            mainiCoachPad.getWindow().setAttributes(params);// 窗体消失后，将背景变亮
        }
    };

    int flagNum = 0;

}
