/*
 * Runs a repeating check that closes the app when the current time falls outside a daily login
 * window. run checks the window string, prepares the speech player with the activity and schedules
 * a task on the caller's Timer. Each firing parses the window and compares now with today's start
 * and end times. If now is outside, it speaks a warning, shows a dialog on the UI thread and exits
 * the process from a pool thread four seconds later.
 */
package tech.talbenor.modules.timer;

import android.view.View;

import com.hb.dialog.myDialog.MyAlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tech.talbenor.farmework.manager.ActivityManager;
import tech.talbenor.farmework.ttsutil.BaiDuTTsPlayer;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.modules.console.PrintConsole;

/**
 * 该类的作用：
 *
 *    定时器程序
 *
 *
 */
public class TimerManger implements Runnable {
    private String dlsjd;  //登录时间段

    private Timer timer;
    private PrintConsole console; //控制台控制

    private MainiCoachPad mainiCoachPad;

    private BaiDuTTsPlayer baiDuTTsPlayer;   //百度语音服务

    /**
     * Static, so the constructor's write is seen by every caller of getStartFlag; nothing shown
     * sets it back to false.
     */
    private static boolean startFlag;

    public static boolean getStartFlag(){
              return startFlag;
    }


    public TimerManger(String dlsjd,Timer timer,PrintConsole console,MainiCoachPad mainiCoachPad) {
        this.dlsjd        = dlsjd;

        this.timer   = timer;
        this.console = console;

        this.mainiCoachPad = mainiCoachPad;

        this.startFlag     = true;
    }
    @Override
    public void run() {
        // A blank window returns before anything is scheduled, so no check ever runs.
        if(MyUtils.isBlank(dlsjd)){
            MyUtils.print("定时器任务（判断APP的登录时间段），登录时间段字符串为空，无法执行定时器任务！");
            console.printConsole("登录时间为空，无法执行定时器任务！");
            return;
        }

        baiDuTTsPlayer = BaiDuTTsPlayer.getI();
        baiDuTTsPlayer.init(mainiCoachPad);

        // The Timer comes from the caller, so its thread and its cancellation are owned outside
        // this class.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                int time1_hour  = 0;
                int time1_minute = 0;
                int time2_hour  = 0;
                int time2_minute = 0;

                //若转换异常则终结该次测试
                try {
                    // Expects "HH:mm-HH:mm": "08:00-18:30" gives 8, 0, 18 and 30. A missing part
                    // or a non-number throws and ends only this firing, and later firings retry
                    // the same string.
                    String[] dlsjds = dlsjd.split("-");
                    time1_hour   =   Integer.parseInt(dlsjds[0].split(":")[0]);
                    time1_minute =   Integer.parseInt(dlsjds[0].split(":")[1]);
                    time2_hour   =   Integer.parseInt(dlsjds[1].split(":")[0]);
                    time2_minute =   Integer.parseInt(dlsjds[1].split(":")[1]);
                }catch (Exception e){
                    MyUtils.print("执行定时器任务（判断APP的登录时间段），拆分字符串格式的登录时间段时出现异常！");
                    console.printConsole("执行定时器任务（判断APP的登录时间段），拆分字符串格式的登录时间段时出现异常！");
                    e.printStackTrace();
                    return;
                }

                // getInstance supplies today's date, so only the time of day is replaced.
                Calendar startTime=Calendar.getInstance();
                startTime.set(Calendar.HOUR_OF_DAY, time1_hour);
                startTime.set(Calendar.MINUTE, time1_minute);
                startTime.set(Calendar.SECOND, 0);
                Date start=startTime.getTime();

                Calendar endTime =Calendar.getInstance();
                endTime.set(Calendar.HOUR_OF_DAY, time2_hour);
                endTime.set(Calendar.MINUTE, time2_minute);
                endTime.set(Calendar.SECOND, 0);
                Date end=endTime.getTime();

                long now = new Date().getTime();
                //结束时间早于开始时间的登录时间段跨过午夜
                boolean outside = end.getTime() >= start.getTime()
                        ? (now > end.getTime()) || (now < start.getTime())
                        : (now > end.getTime()) && (now < start.getTime());
                // With 08:00-18:30, 19:00 is outside because it is past the end. With 22:00-06:00
                // the window wraps: 23:00 is inside because it is not before the start, and 12:00
                // is outside because it is both after the end and before the start.
                if(outside){
                    try {
                        MyUtils.print("开始执行定时器任务");
                        // Speech is started from the timer thread, but the dialog is posted to the
                        // UI thread because views may only be touched there.
                        console.printConsole("开始执行定时器任务");


                        //1.播放提示音
                        baiDuTTsPlayer.speak("请在规定的时间内登录APP");

                        //使用UI线程
                        mainiCoachPad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new MyAlertDialog(mainiCoachPad).builder()
                                        .setTitle("请在规定的时间内登录APP！！！")
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            // The handler is empty, and the exit below is
                                            // scheduled whatever the user does.
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        })
                                        .show();
                            }
                        });

                        //关闭应用
                        ThreadPoolUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(4000);//给APP反应预留4秒钟的反应时间

                                    // Tracked activities are finished before System.exit ends the
                                    // process, and the Timer with it; the sleep runs on a pool
                                    // thread so the timer thread is not blocked.
                                    ActivityManager.getInstance().exit();
                                    System.exit(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }catch (Exception e){
                        MyUtils.print("退出APP时出现异常");
                        e.printStackTrace();
                    }
                }



            }
        }, 10000, 30*60*1000); //十秒后任务开始执行，每半小时执行一次
        // Logged as soon as schedule returns. A malformed window string only shows up ten seconds
        // later, at the first firing.
        console.printConsole("定时器启动成功！");
    }

}
