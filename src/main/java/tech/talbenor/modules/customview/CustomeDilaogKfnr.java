/*
 * Drives two tips for the activity: a coloured, rounded TextView in a full-screen Dialog (show,
 * with an optional delay) and a panel inside the activity's own layout (show2). Dialog show and
 * dismiss pass through a Handler as messages 1 and 0, and are skipped once the activity is
 * finishing. All view edits are posted to the views, so Timer threads can trigger them.
 * delay_timer holds a delayed dialog show, show_timer its hide and tip2_timer the panel's hide.
 * Each is cancelled and rebuilt before reuse, because a cancelled Timer takes no new tasks.
 */
package tech.talbenor.modules.customview;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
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
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;

/**
 * 自定义Dialog框
 *      显示倒计时信息
 *      或者连接思用提示信息
 *
 */
public class CustomeDilaogKfnr {

    /**
     * ARGB ints for the color argument of show. The two-argument show uses DEFAULT_COLOR.
     */
    public static final int DEFAULT_COLOR = Color.parseColor("#575757");

    public static final int INFO_COLOR = Color.parseColor("#3F51B5");

    public static final int SUCCESS_COLOR = Color.parseColor("#388E3C");

    public static final int WARN_COLOR = Color.parseColor("#FFA900");

    public static final int ERROR_COLOR = Color.parseColor("#D50000");

    public static final int SJLX_COLOR = Color.parseColor("#FF0078");

    public static final int SXLX_COLOR = Color.parseColor("#0095FF");

    private Dialog dialog;
    private Handler handler;

    /**
     * Typed as the activity so the handler can call isFinishing and show2 can reach its
     * sjjx_layout_toast_kfnr and sjjx_text_tip views.
     */
    private MainiCoachPad context;

    private TextView tip_text;

    // 控制该控件正常指定
    private Timer show_timer = new Timer();
    private Timer delay_timer = new Timer();
    // show2 hides its tip on its own timer, so it and the dialog tip never cancel each other's hide.
    private Timer tip2_timer = new Timer();

    /**
     * 构造函数
     * @param context 上下文
     */
    public CustomeDilaogKfnr(MainiCoachPad context){
        this.context = context;

        View layout = LayoutInflater.from(context).inflate(R.layout.tiptext_viewstub_layout2, null);

        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(layout);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = context.getResources().getDisplayMetrics().heightPixels;

        dialogWindow.setAttributes(lp);

        // This layout uses the id tip_text2.
        tip_text = (TextView) layout.findViewById(R.id.tip_text2);
        tip_text.setBackgroundResource(R.drawable.tip_text_backcolor_default);
        tip_text.setText("");

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Once the activity is finishing, both messages are dropped and the dialog is left
                // as it is.
                if(msg.what == 1 && !context.isFinishing()){
                    dialog.show();
                }

                if(msg.what == 0 && !context.isFinishing()){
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

        // The dismiss and show messages share one handler, so the old tip is dismissed before the
        // new one shows.
        dismissTip(); // 立即隐藏

        delay_timer.cancel();

        show_timer.cancel();
        show_timer = new Timer();

        showTip(letter, DEFAULT_COLOR);

        // For example, show("ok", 1500) displays the text with DEFAULT_COLOR and hides it after
        // 1.5 s.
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

        // There is no immediate hide here. With await_time 2000 and show_time 3000, the tip shows
        // at 2 s and hides at 5 s.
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
    
    

    /**
     * 显示第二个提示控件，一定时间后隐藏
     * @param letter 显示内容
     * @param await_time 显示时长
     */
    public void show2(String letter,int await_time){
        // Any text already in the panel is hidden first, then the new text is shown.
        dismissTip2();

        // Cancels a pending delayed dialog show as well, so this tip takes over. A dialog tip already
        // shown keeps its hide on show_timer.
        delay_timer.cancel();
        tip2_timer.cancel();
        tip2_timer = new Timer();

        showTip2(letter);

        // await_time is how long the panel stays up: show2("x", 2000) hides it after 2 s.
        tip2_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissTip2();
            }
        }, await_time);
    }

    /***
     * 显示文字样式
     * @param str
     * @param color
     */
    private void showTip(final String str, final int color){
        // Message 1 goes to the handler before the view update is posted.
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);

        // The background uses a fixed 8 px corner radius, whatever the text size.
        tip_text.post(new Runnable() {
            @Override
            public void run() {
                Animation showAction = AnimationUtils.loadAnimation(context, R.anim.pop_in);
                tip_text.setAnimation(showAction);

                // 创建GradientDrawable
                GradientDrawable shapeDrawable = new GradientDrawable();
                // 设置背景颜色
                shapeDrawable.setColor(color);
                // 设置圆角半径
                shapeDrawable.setCornerRadius(8);
                // 使用shape设置背景画图
                tip_text.setBackground(shapeDrawable);


                tip_text.setText(str);
                tip_text.setVisibility(View.VISIBLE);
            }
        });

        // Logged on the calling thread before the posted update runs.
        MyUtils.print("显示框出现了");
    }

    /**
     * 隐藏窗口
     */
    private void dismissTip(){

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


    /**
     * 显示提示信息内容
     * @param str 显示内容
     */
    private void showTip2(final String str){
        // The activity's sjjx_layout_toast_kfnr and sjjx_text_tip must be set before show2 is
        // called.
        context.sjjx_layout_toast_kfnr.post(new Runnable() {
            @Override
            public void run() {
                Animation showAction = AnimationUtils.loadAnimation(context, R.anim.pop_in);
                context.sjjx_layout_toast_kfnr.setAnimation(showAction);

                context.sjjx_text_tip.setText(str);
                context.sjjx_layout_toast_kfnr.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * 隐藏提示窗口
     */
    private void dismissTip2(){
        // Runs on the UI thread through post. It is safe to call from tip2_timer.
        context.sjjx_layout_toast_kfnr.post(new Runnable() {
            @Override
            public void run() {
                Animation action = AnimationUtils.loadAnimation(context, R.anim.pop_gone);
                context.sjjx_layout_toast_kfnr.setAnimation(action);

                context.sjjx_layout_toast_kfnr.setVisibility(View.GONE);
                context.sjjx_text_tip.setText("");
            }
        });
    }


}
