/*
 * Runs the login screen's network logic on pool threads, using the activity's views, shared
 * preferences and a remote auth service. The phone number and code are posted to the service, and
 * a response whose "success" is true is stored with the phone number before the main screen is
 * opened. On startup checkPadVersion runs first. If no update is needed, it calls login() when the
 * "xlhLogin" preference is set, or otherwise userLoginDetection, which reuses the stored appToken
 * to verify and auto-login. If an update is needed, an image is downloaded and passed to a
 * main-thread Handler that shows it as a full-screen update button. Two boolean flags debounce
 * login and code requests, and user messages are posted to the UI thread through myToast.
 */
package tech.talbenor.modules.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tech.talbenor.farmework.utils.HttpRequest;
import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.talbenor4pad.LoginActivity;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;
import tech.talbenor.modules.customview.CustomeToast;

/**
 * 登录服务功能
 */
public class LoginServer {
    /**
     * The activity whose views are looked up in the constructor; it also serves as Context for
     * preferences, network checks and toasts, and it is finished after a successful login.
     */
    private LoginActivity loginActivity;
    /**
     * The handler disables loginBtn and getYzmBtn and reveals updateBtn when an update image
     * arrives.
     */
    private Button loginBtn, getYzmBtn, updateBtn;
    /**
     * sjh holds the phone number and yzm the code; both are read from the worker thread with
     * spaces removed.
     */
    private TextView yzm, sjh, version;
    /**
     * Set when login() starts and cleared five seconds after the request finishes, so taps during
     * that window are ignored without any message.
     */
    private boolean loginReq = false;
    /**
     * True while a code request is in flight; a tap during that time gets a "do not click
     * repeatedly" toast instead of a second request.
     */
    private boolean sendYzmFlag = false;
    private String msg;


    /**
     * Must run after the activity has set its content view, because all six views are found by id
     * here and findViewById returns null before that.
     */
    public LoginServer(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
        loginBtn = this.loginActivity.findViewById(R.id.loginBtn);
        getYzmBtn = this.loginActivity.findViewById(R.id.getYzm);
        updateBtn = this.loginActivity.findViewById(R.id.login_update_btn);
        yzm = this.loginActivity.findViewById(R.id.yzm);
        sjh = this.loginActivity.findViewById(R.id.sjh);
        version = this.loginActivity.findViewById(R.id.login_version);
        //读取SP中缓存的手机号填入界面
        String sjh_sp_cache = SPUtil.getString(loginActivity, "sjh", "");
        // Prefills the number only when one is stored; login() writes "sjh" after a successful
        // response.
        if (MyUtils.isNotBlank(sjh_sp_cache))
            sjh.setText(sjh_sp_cache);
    }

    /**
     * 登录应用：通过发送手机号 和 验证码给服务器获取appToken认证令牌
     */
    public void login() {
        // The outer try only covers scheduling the task. If scheduling fails, the flag is reset
        // right away, because the worker's finally block never runs.
        try {
            if (!loginReq) {
                loginReq = true;
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Inner spaces are removed as well, so "138 0013 8000" becomes
                            // "13800138000" before the blank and format checks.
                            String sjh_btn = sjh.getText().toString().trim().replace(" ", "");
                            String yzm_btn = yzm.getText().toString().trim().replace(" ", "");
                            // Empty fields fall back to values stored under "sjh" and "yzm". This
                            // lets checkPadVersion call login() with no typing when "xlhLogin" is
                            // set.
                            if (MyUtils.isBlank(sjh_btn))
                                sjh_btn = SPUtil.getString(loginActivity, "sjh", null);
                            if (MyUtils.isBlank(yzm_btn))
                                yzm_btn = SPUtil.getString(loginActivity, "yzm", null);
                            //校验网络
                            if (IntenetUtil.getNetworkState(loginActivity) == 1 || IntenetUtil.getNetworkState(loginActivity) == 4 || IntenetUtil.getNetworkState(loginActivity) == 3) {
                                // The checks run in a fixed order (blank phone, blank code, phone
                                // format), so only the first failure is reported.
                                if (MyUtils.isBlank(sjh_btn)) {
                                    myToast("[SLT-61002]登录失败,请输入手机号", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                                } else if (MyUtils.isBlank(yzm_btn)) {
                                    myToast("[SLT-61003]登录失败,请输入验证码", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                                } else if (!MyUtils.isPhone(sjh_btn)) {
                                    myToast("[SLT-61004]登录失败,手机号格式有误", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                                } else {
                                    String path = "http://203.0.113.10:8090/icoachpad/appauth/subVcode";
                                    // The form body is built by hand: the phone and code as
                                    // entered, the fixed "dlzd=1", the platform name, the app
                                    // version name, and Build.SERIAL.
                                    String params = "dlzd=1&sjh=" + sjh_btn + "&vcode=" + yzm_btn
                                            + "&yyxt=Android&yybbh="
                                            + MyUtils.getAppVersionName(loginActivity)
                                            + "&zdxlh=" + Build.SERIAL;
                                    // sendPost returns the response body as text; a blank result
                                    // takes the generic failure branch below.
                                    String loginRes = HttpRequest.sendPost(path, params);
                                    if (MyUtils.isNotBlank(loginRes)) {
                                        JSONObject jData = JSONObject.parseObject(loginRes);
                                        Boolean success = jData.getBoolean("success");
                                        // fastjson returns null from getBoolean when the key is
                                        // missing, so success is checked with isNotBlank before it
                                        // is unboxed.
                                        if (MyUtils.isNotBlank(success) && success) {
                                            // Cached system data is wiped unless "xlhLogin" is
                                            // true, which is the same preference that makes
                                            // checkPadVersion call login() directly.
                                            if (!SPUtil.getBoolean(loginActivity, "xlhLogin", false))
                                                SysCache.clearAllSysCache(loginActivity);
                                            /**登录成功，保存手机号和登录缓存到SP中**/
                                            SPUtil.putString(loginActivity, "loginCache", loginRes);
                                            SPUtil.putString(loginActivity, "sjh", sjh_btn);
                                            // This code runs on a pool thread, so the plain Toast
                                            // is posted to the UI thread.
                                            loginActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(loginActivity, "登录成功", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            // Navigation is queued as a separate pool task. The
                                            // two flags start MainiCoachPad in a fresh task with
                                            // the old stack cleared, and finish() closes this
                                            // screen.
                                            ThreadPoolUtil.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent(loginActivity, MainiCoachPad.class)
                                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    loginActivity.startActivity(intent);
                                                    loginActivity.finish();
                                                }
                                            });
                                        } else {
                                            // When success is false or missing, the server's own
                                            // "msg" text is shown unchanged.
                                            String msg = jData.getString("msg");
                                            myToast(msg, Toast.LENGTH_LONG, CustomeToast.DEFAULT_COLOR);
                                        }
                                    } else {
                                        myToast("[SLT-61005]登录失败,请求返回异常", Toast.LENGTH_LONG, CustomeToast.DEFAULT_COLOR);
                                    }
                                }
                            } else {
                                myToast("[SLT-61001]登录失败,当前网络异常", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                            }
                        } catch (Exception ex) {
                            // Any exception here, including a JSON parse failure on a non-JSON
                            // body, is reported with the same message as a blank response.
                            ex.printStackTrace();
                            myToast("[SLT-61005]登录失败,请求返回异常", Toast.LENGTH_LONG, CustomeToast.DEFAULT_COLOR);
                        } finally {
                            //5秒后才允许再次发起登录
                            ThreadPoolUtil.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The five-second wait runs on its own pool task so the
                                        // worker is not held. loginReq stays true for the whole
                                        // wait, after both failure and success.
                                        Thread.sleep(5000);
                                        loginReq = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Reached only if scheduling throws; no request has been sent at this point.
            myToast("[SLT-61006],登录失败,系统发生严重错误", Toast.LENGTH_LONG, CustomeToast.ERROR_COLOR);
            loginReq = false;
            e.printStackTrace();
        }
    }

    /**
     * 点击发送验证码，服务器会发送验证码到用户手机上
     */
    public void getYzm() {
        try {
            if (!sendYzmFlag) {
                sendYzmFlag = true;
                // Unlike login(), there is no preference fallback, so the phone field must be
                // filled in.
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String sjh_btn = sjh.getText().toString().trim().replace(" ", "");
                            if (IntenetUtil.getNetworkState(loginActivity) == 1 || IntenetUtil.getNetworkState(loginActivity) == 4 || IntenetUtil.getNetworkState(loginActivity) == 3) {
                                if (MyUtils.isBlank(sjh_btn)) {
                                    // LoginActivity.flg is set on the blank, format, no-network,
                                    // empty-response and exception paths, but not when the server
                                    // answers, whether success is true or false.
                                    LoginActivity.flg = true;
                                    myToast("[SLT-61008]获取验证码失败,请输入手机号", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                                } else if (!MyUtils.isPhone(sjh_btn)) {
                                    LoginActivity.flg = true;
                                    myToast("[SLT-61009]获取验证码失败,手机号格式有误", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                                } else {
                                    String path = "http://203.0.113.10:8090/icoachpad/appauth/getVerificationCode";
                                    // Only the phone number is sent; the service delivers the code
                                    // to that phone.
                                    String params = "sjh=" + sjh_btn;
                                    String verification_res = HttpRequest.sendPost(path, params);
                                    // Logs the number together with the raw server reply.
                                    MyUtils.print(sjh_btn + "验证码发送结果" + verification_res);
                                    if (MyUtils.isNotBlank(verification_res)) {
                                        JSONObject jData = JSONObject.parseObject(verification_res);
                                        Boolean success = jData.getBoolean("success");
                                        if (MyUtils.isNotBlank(success) && success) {
                                            myToast("验证码发送成功", Toast.LENGTH_LONG, CustomeToast.INFO_COLOR);
                                        } else {
                                            myToast("[SLT-61010]验证码发送失败", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                                        }
                                    } else {
                                        LoginActivity.flg = true;
                                        myToast("[SLT-61011]验证码请求结果异常", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                                    }
                                }
                            } else {
                                LoginActivity.flg = true;
                                myToast("[SLT-61007]获取验证码失败,当前网络异常", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                            }
                        } catch (Exception ex) {
                            LoginActivity.flg = true;
                            myToast("[SLT-61012]获取验证码失败,系统发生严重错误", Toast.LENGTH_LONG, CustomeToast.ERROR_COLOR);
                            ex.printStackTrace();
                        } finally {
                            // Cleared as soon as the request ends, whatever the outcome, so the
                            // next tap is accepted at once, unlike the five-second hold in
                            // login().
                            sendYzmFlag = false;
                        }
                    }
                });
            } else {
                myToast("请勿重复点击", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
            }
        } catch (Exception e) {
            LoginActivity.flg = true;
            myToast("[SLT-61012]获取验证码失败,系统发生严重错误", Toast.LENGTH_LONG, CustomeToast.ERROR_COLOR);
            sendYzmFlag = false;
            e.printStackTrace();
        }
    }

    /**
     * 进入系统前会检测用户是否需要重新登录
     */
    public void userLoginDetection() {
        // Makes two calls in sequence, first verifying the stored token and then auto-login with
        // it. The main screen opens only if both return success true; otherwise the user stays on
        // the login form.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MyUtils.print("打开登录界面");
                    if (IntenetUtil.getNetworkState(loginActivity) == 1 || IntenetUtil.getNetworkState(loginActivity) == 4 || IntenetUtil.getNetworkState(loginActivity) == 3) {
                        // Reads the full login response saved by login(), not just the token.
                        String sp_login_cache = SPUtil.getString(loginActivity, "loginCache", "");
                        if (MyUtils.isNotBlank(sp_login_cache)) {
                            // A malformed cached string makes parseObject throw, and the catch
                            // below reports that as a serious error.
                            String sp_appToken = JSONObject.parseObject(sp_login_cache).getString("appToken");
                            if (MyUtils.isNotBlank(sp_appToken)) {
                                /** 调用接口：校验用户的登录状态 **/
                                String path = "http://203.0.113.10:8090/icoachpad/appauth/verifyUserStatus";
                                String params = "appToken=" + sp_appToken;
                                String verifyLoginRes = HttpRequest.sendPost(path, params);
                                if (MyUtils.isNotBlank(verifyLoginRes)) {
                                    JSONObject jData = JSONObject.parseObject(verifyLoginRes);
                                    Boolean success = jData.getBoolean("success");
                                    if (MyUtils.isNotBlank(success) && success) {
                                        /** 调用接口：自动登录 **/
                                        String path1 = "http://203.0.113.10:8090/icoachpad/appauth/autoLogin";
                                        String params1 = "appToken=" + sp_appToken;
                                        // The same token is sent again; the stored cache is not
                                        // updated with this response.
                                        String autoLoginRes = HttpRequest.sendPost(path1, params1);
                                        if (MyUtils.isNotBlank(autoLoginRes)) {
                                            JSONObject jData1 = JSONObject.parseObject(autoLoginRes);
                                            Boolean success1 = jData1.getBoolean("success");
                                            // A blank or unsuccessful auto-login response ends the
                                            // method silently, with no toast and no cache change.
                                            if (MyUtils.isNotBlank(success1) && success1) {
                                                ThreadPoolUtil.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent intent = new Intent(loginActivity, MainiCoachPad.class)
                                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        loginActivity.startActivity(intent);
                                                        loginActivity.finish();
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        // Emptying the cache makes the next detection stop at the
                                        // "no cache" branch until a manual login stores a new
                                        // response.
                                        MyUtils.print("服务器已经不存在该用户缓存，执行重新登录并清除本机缓存！！");
                                        SPUtil.putString(loginActivity, "loginCache", "");
                                    }
                                }
                            } else {
                                MyUtils.print("用户appToken为空，请重新登录！！");
                            }
                        } else {
                            MyUtils.print("用户缓存不存在");
                        }
                    } else {
                        // When the network check fails, the user is told, but the stored cache is
                        // kept for a later attempt.
                        myToast("[SLT-61013]自动登录检测失败,当前无网络服务", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myToast("[SLT-61014]自动登录检测失败,系统发生严重错误", Toast.LENGTH_LONG, CustomeToast.ERROR_COLOR);
                }
            }
        });
    }

    /**
     * 检测是否需要更新版本
     */
    public void checkPadVersion() {
        // Must finish before any login flow starts, since only the no-update branch goes on to
        // login() or userLoginDetection().
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (IntenetUtil.getNetworkState(loginActivity) == 1 || IntenetUtil.getNetworkState(loginActivity) == 4 || IntenetUtil.getNetworkState(loginActivity) == 3) {
                        /** 调用查询pad版本接口 **/
                        String path = "http://203.0.113.10:8090/icoachpad/pad/checkVersion";
                        String params = "zdlx=1";
                        // Despite its name, this local holds the whole JSON reply, not a version
                        // string.
                        String version = HttpRequest.sendPost(path, params);
                        MyUtils.print(version);
                        if (MyUtils.isNotBlank(version)) {
                            JSONObject jData = JSONObject.parseObject(version);
                            Boolean success = jData.getBoolean("success");
                            if (MyUtils.isNotBlank(success) && success) {
                                /** 调用接口成功，获取返回值 **/
                                String minVersionUpdate = jData.getString("minVersionUpdate");
                                String padDownloadUrl = jData.getString("padDownloadUrl");
                                String updateImg = jData.getString("updateImg");
                                String updateRule = jData.getString("updateRule");
                                String appVersionName = MyUtils.getAppVersionName(loginActivity);
                                MyUtils.print("版本号检测请求服务器结果" + JSONObject.toJSONString(jData));
                                // All four values must be present. updateRule may be missing, and
                                // then the comparison falls to compareAppVersion.
                                if (MyUtils.isNotBlank(minVersionUpdate) && MyUtils.isNotBlank(appVersionName)
                                        && MyUtils.isNotBlank(padDownloadUrl) && MyUtils.isNotBlank(updateImg)) {
                                    // cbz true means no update is needed.
                                    boolean cbz = false;
                                    if ("2".equals(updateRule)) {
                                        // With rule "2" only an exact match counts as current; for
                                        // example, app "1.2.0" against "1.2.1" gives false, so an
                                        // update is forced.
                                        cbz = appVersionName.trim().equals(minVersionUpdate.trim());
                                    } else {
                                        cbz = MyUtils.compareAppVersion(appVersionName, minVersionUpdate);
                                    }
                                    MyUtils.print("[版本号检测]-->" + padDownloadUrl
                                            + "[版本号检测]-->" + "[当前终端版本:" + appVersionName
                                            + "]---->[服务器版本:" + minVersionUpdate
                                            + "]---->[是否需要更新---》：" + (cbz ? "不更新" : "更新") + "]"
                                    );
                                    // When an update is required, neither login path runs, so the
                                    // user is held at the update overlay.
                                    if (!cbz) {
                                        MyUtils.print("-----------------------------------执行更新下载----------------------------------------");
                                        // Stored in a static field on the activity so the update
                                        // button can use the download address later.
                                        LoginActivity.padDownloadUrl = padDownloadUrl;
                                        // The image address from the reply is fetched on another
                                        // pool task and delivered through the handler.
                                        setUpdateBtnImg(updateImg);//调用更新明细方法
                                    } else {
                                        if (SPUtil.getBoolean(loginActivity, "xlhLogin", false)) {
                                            login();/**不需要更新时直接调用登陆接口**/
                                        } else {
                                            userLoginDetection();
                                        }
                                    }
                                } else {
                                    myToast("[SLT-61015]版本号检测异常，请联系运维人员", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                                }
                            } else {
                                // A successful network call with success not true is treated as
                                // server maintenance.
                                myToast("[SLT-61016]版本号检测异常，服务器维护中，请稍后尝试", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                            }
                        }

                    } else {
                        myToast("[SLT-61017]版本号检测异常，当前无网络服务，请打开网络连接后重启", Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                    }
                } catch (Exception e) {
                    // The exception message is appended to the toast text.
                    myToast("[SLT-61018]版本号检测失败，系统发生严重错误" + e.getMessage(), Toast.LENGTH_LONG, CustomeToast.WARN_COLOR);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null for a malformed URL. On an I/O error it also returns null, because bitmap is
     * still unset. BitmapFactory returns null for data it cannot decode.
     */
    public static Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            // Only a connect timeout is set, ten seconds; reads use the connection's default.
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The download runs off the main thread, and the decoded image reaches the views only through
     * the handler message.
     */
    public void setUpdateBtnImg(final String path) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MyUtils.print("开始从网络读取更新内容图片");
                    MyUtils.print("更新内容图片地址：" + path);
                    URL url = new URL(path);//把传过来的路径转成URL
                    //以下是打开连接的操作
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    // A non-200 status is only logged; no overlay appears and the login buttons
                    // stay enabled.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        //把流转化为Bitmap对象
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        // The bitmap goes with what = 1, the only code the handler acts on.
                        Message msg = Message.obtain();
                        msg.obj = bitmap;
                        msg.what = 1;
                        handler.sendMessage(msg);
                        is.close();
                        MyUtils.print("更新内容图片读取完成");
                    } else {
                        MyUtils.print("从网络读取更新内容图片时发生错误");
                    }
                } catch (Exception e) {
                    MyUtils.print("从网络读取更新内容图片时出现异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 动态修改更新 图层 大小、位置、背景
     */
    final Handler handler = new Handler() {
        // The handler is created when the field initialises, so it binds to the constructing
        // thread's looper. The layout changes therefore run wherever LoginServer was constructed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                MyUtils.print("执行显示图片");
                Bitmap bitmap = (Bitmap) msg.obj;
                // The button is given a fixed size in pixels with zero margins, so it covers the
                // login layout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1920, 1200);
                params.setMargins(0, 0, 0, 0);
                updateBtn.setLayoutParams(params);//设置位置和大小
                // Uses the activity's resources so the drawable is scaled for the screen density.
                updateBtn.setBackground(new BitmapDrawable(loginActivity.getResources(), bitmap));//设置背景
                updateBtn.setEnabled(true);
                updateBtn.setVisibility(View.VISIBLE);
                // Both login controls are disabled, so the update button is the only active
                // control.
                getYzmBtn.setEnabled(false);
                loginBtn.setEnabled(false);
            }
        }
    };

    /**
     * 登录页面 UI线程 Toast 管理
     *
     * @param text     显示内容
     * @param duration 显示时长
     * @param color    背景颜色
     */
    public void myToast(final CharSequence text, final int duration, final int color) {
        // Safe to call from any thread because the work is posted to the UI thread.
        // loginActivity.toast is the activity's own toast object, which takes a background color
        // argument.
        loginActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // text may be null when the server reply lacked "msg", and it is passed on as is.
                loginActivity.toast.makeText(text, duration, color);
            }
        });
    }
}
