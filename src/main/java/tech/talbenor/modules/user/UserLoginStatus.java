/*
 * Polls a server from a background thread to confirm that the saved login token is still valid,
 * and sends the user back to the login screen when it is not. After a 6-second delay, each round
 * reads the cached token, checks the network, posts the token and reads a success flag. Every
 * round ends with a 2-minute sleep in finally. Once the static flag is false there, the user cache
 * is cleared, voice and MQTT are stopped, LoginActivity opens and the host activity finishes.
 */
package tech.talbenor.modules.user;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import tech.talbenor.farmework.utils.HttpRequest;
import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SPUtil;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.talbenor4pad.LoginActivity;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.modules.mqtt.TrainMqtt;
import tech.talbenor.modules.xlkz.utils.VoiceQueueUtils;

/**
 * 用户登录状态检测
 */
public class UserLoginStatus implements Runnable{

    private Context context;

    public static boolean loginStatusFlag;  //用户登录状态检测开关
    private TrainMqtt trainMqtt;

    public UserLoginStatus(Context context,TrainMqtt trainMqtt){
        this.context       = context;
        this.trainMqtt     = trainMqtt;
    }

    @Override
    public void run() {

        // Set to true at start so the loop runs even if an earlier logout left it false.
        loginStatusFlag     = true;  //用户登录状态检测开关，开启

        try {
            Thread.sleep(6000);  //阻塞6秒
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        while (loginStatusFlag) {
            MyUtils.print(Thread.currentThread().getName()+"用户登录状态检测..........");
            try {

                String loginCache = SPUtil.getString(context,"loginCache","");
                if(MyUtils.isBlank(loginCache)){
                    MyUtils.print("用户缓存不存在");
                    loginStatusFlag = false;
                    // continue still passes through finally, so the logout there runs after the
                    // 2-minute sleep.
                    continue;
                }

                String appToken   =  JSONObject.parseObject(loginCache).getString("appToken");
                if(MyUtils.isBlank(appToken)){
                    MyUtils.print("用户appToken为空，请重新登录！！");

                    loginStatusFlag = false;
                    continue;
                }

               int networkState  =  IntenetUtil.getNetworkState(context);
               // Only network states 1, 3 and 4 allow a request. Any other state skips this round
               // without logging out.
               if((networkState!= 1)&&(networkState!= 4)&&(networkState!=3)){
                   continue;
               }

                String params = "appToken=" + appToken;

                String result  =  HttpRequest.sendPost("http://203.0.113.6:8090/icoachpad/appauth/verifyUserStatus", params);

                // A blank reply or a missing flag gives no verdict, so the round is skipped and
                // the session is kept.
                if(MyUtils.isBlank(result)){
                   continue;
                }

                Boolean success     =  JSONObject.parseObject(result).getBoolean("success");

                if(MyUtils.isBlank(success)){
                    continue;
                }

                if(!success){
                    MyUtils.print("服务器已经不存在该用户缓存，执行重新登录并清除本机缓存！！");

                    loginStatusFlag = false;
                }

            } catch (Exception e) {
                // Request or parse failures are printed, and the loop goes on to the next round.
                e.printStackTrace();
            }finally {
                try {
                    // Sleeps 120,000 ms every round, including the logout round, so the logout
                    // comes two minutes after the failing check.
                    Thread.sleep(2*60*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(!loginStatusFlag){
                    SysCache.clearUserCache(context);

                    VoiceQueueUtils.voiceQueueFlag = false;

                    if(MyUtils.isNotBlank(trainMqtt)){
                        trainMqtt.stoplisteningService();
                        trainMqtt = null;
                    }

                    Intent intent = new Intent(context, LoginActivity.class);
                    // CLEAR_TASK only takes effect together with NEW_TASK; together they leave
                    // LoginActivity alone in a fresh task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The cast below needs the context to be a MainiCoachPad; any other Context
                    // throws ClassCastException here.
                    context.startActivity(intent);
                    ((MainiCoachPad)context).finish();   //关闭当前Activity


                    // Ends the thread, so checks resume only if a new thread is started.
                    break;
                }

            }
        }


    }

}
