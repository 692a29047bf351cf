/*
 * Shows a timed tip in a full-screen Dialog, with an optional delay, using layout3, an ARGB colour
 * and a rounded GradientDrawable background. Dialog show and dismiss go through Handler messages 1
 * and 0, and view changes are posted to the TextView, so Timer threads can call showTip and
 * dismissTip. Both methods are public, so callers can also show or hide the tip outside the
 * timers, and each logs through MyUtils.print.
 */
package tech.talbenor.modules.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.talbenor4pad.R;

/**
 * 基训页面中语音识别的上弹框样式
 */

public class CustomeDilaogJxyynr {

    /**
     * ARGB ints from parseColor for the color parameter of show and showTip; any int is accepted
     * there, not only these.
     */
    public static final int DEFAULT_COLOR = Color.parseColor("#575757");

    public static final int INFO_COLOR = Color.parseColor("#3F51B5");

    public static final int SUCCESS_COLOR = Color.parseColor("#388E3C");

    public static final int WARN_COLOR = Color.parseColor("#FFA900");

    public static final int ERROR_COLOR = Color.parseColor("#D50000");

    public static final int SJLX_COLOR = Color.parseColor("#FF0078");

    public static final int SXLX_COLOR = Color.parseColor("#0095FF");

    public static final int BLACK_COLOR = Color.parseColor("#000000");

    private Dialog dialog;
    /**
     * Bound to the constructing thread's Looper, which is where the dialog is shown and dismissed.
     */
    private Handler handler;

    private Context context;

    private TextView tip_text;

    // 控制该控件正常指定
    private Timer show_timer = new Timer();
    /**
     * Holds the delayed show of the four-argument show; each show call cancels and replaces it.
     */
    private Timer delay_timer = new Timer();


    public CustomeDilaogJxyynr(Context context){
        this.context = context;

        View layout = LayoutInflater.from(context).inflate(R.layout.tiptext_viewstub_layout3, null);

        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(layout);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = context.getResources().getDisplayMetrics().heightPixels;

        dialogWindow.setAttributes(lp);

        tip_text = (TextView) layout.findViewById(R.id.tip_text);
        tip_text.setBackgroundResource(R.drawable.tip_text_backcolor_default);
        tip_text.setText("");

        // what 1 shows the dialog, 0 dismisses it, and other values do nothing.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 1){
                    dialog.show();
                }

                if(msg.what == 0){
                    dialog.dismiss();
                }
            }
        };
    }

    /**
     *  触手可及的显示方式
     *  内容文字 ，显示时长
     * @param letter
     * @param time
     */
    public void show(String letter, int time){

        // Both messages pass through one handler in order, so this dismiss runs before showTip's
        // show.
        dismissTip(); // 立即隐藏

        delay_timer.cancel();

        show_timer.cancel();
        // A cancelled Timer rejects new tasks, so a fresh one is built.
        show_timer = new Timer();

        // The two-argument form always uses DEFAULT_COLOR.
        showTip(letter, DEFAULT_COLOR);

        show_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissTip();

            }
        }, time);

    }

    /**
     * 除了显示延迟
     * 延迟显示+延迟隐藏的方式
     *      延迟多久后显示
     *      显示多久后隐藏
     *
     *      显示的内容
     * @param letter 显示内容
     * @param await_time 等待显示时间
     * @param show_time 显示时长
     * @param color 颜色类型
     */
    public void show(String letter, int await_time, final int show_time,final int color){

        // There is no immediate hide here. For example, await_time 1000 and show_time 4000 show
        // the tip at 1 s and hide it at 5 s.
        delay_timer.cancel();

        show_timer.cancel();

        delay_timer = new Timer();
        show_timer = new Timer();

        delay_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 初始化显示框
                showTip(letter, color);

            }
        }, await_time);
        // 等待一定时间后消失（在调用线程排定，计时线程不会碰到正被新调用替换的show_timer）
        show_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissTip();
            }
        }, await_time + show_time);

    }

    /***
     * 显示文字样式
     * @param str
     * @param color
     */
    public void showTip(final String str, final int color){
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);

        // The corner radius uses integer division of the line height, so a 41 px line gives a 20
        // px radius.
        tip_text.post(new Runnable() {
            @Override
            public void run() {
                Animation showAction = AnimationUtils.loadAnimation(context, R.anim.pop_in);
                tip_text.setAnimation(showAction);

                // 创建GradientDrawable
                GradientDrawable shapeDrawable = new GradientDrawable();
                // 设置背景颜色
                shapeDrawable.setColor(color);
                // 设置圆角半径 (当前圆角半径为行高/2)
                shapeDrawable.setCornerRadius(tip_text.getLineHeight() / 2);
                // 使用shape设置背景画图
                tip_text.setBackground(shapeDrawable);


                tip_text.setText(str);
                // Set on every show so long text can be scrolled inside the tip.
                tip_text.setMovementMethod(ScrollingMovementMethod.getInstance());
                tip_text.setVisibility(View.VISIBLE);
            }
        });

        // Logged at once on the calling thread, before the posted view update has run.
        MyUtils.print("显示框出现了");
    }

    /**
     * 隐藏窗口
     */
    public void dismissTip(){

        tip_text.post(new Runnable() {
            @Override
            public void run() {
                Animation action = AnimationUtils.loadAnimation(context, R.anim.pop_gone);
                tip_text.setAnimation(action);

                tip_text.setVisibility(View.GONE);
                tip_text.setText("");
            }
        });

        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);

        MyUtils.print("显示框隐藏了");
    }

}
