/*
 * Shows a text tip in a full-screen Dialog for a set time, with an optional delay first. Dialog
 * show and dismiss go through a Handler as messages 1 and 0, and text changes are posted to the
 * TextView, so the Timer threads that call showTip and dismissTip never touch views directly.
 * delay_timer holds a pending delayed show and show_timer the pending hide. Each show call cancels
 * both and builds new Timers, because a cancelled Timer cannot take new tasks.
 */
package tech.talbenor.modules.customview;

import android.app.Dialog;
import android.content.Context;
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

import tech.talbenor.talbenor4pad.R;

/**
 * 自定义倒计时显示的Dialog框
 *      目的：显示倒计时一目了然
 *
 * 代码思路：
 *      1. 加载到指定view的ViewStub布局
 *      2. 通过Timer控制显示和隐藏
 *
 */

public class CustomeDilaog {

    /**
     * The style values showTip maps to its backgrounds: 1 default, 2 red (sjlx), 3 blue (sxlx).
     */
    public static int CUSTOME_COLOR_DARK = 1; // 默认黑色样式
    public static int CUSTMOME_COLOR_RED = 2; // 红色样式
    public static int CUSTMOME_COLOR_BLUE = 3; // 蓝色样式

    private Dialog dialog;
    /**
     * Created in the constructor with no Looper argument, so it handles messages on the
     * constructing thread, which must have a Looper.
     */
    private Handler handler;

    private Context context;

    // 控制该控件正常指定
    private Timer show_timer = new Timer();
    /**
     * Holds the pending show of the four-argument show. Both overloads cancel it, so an older
     * delayed tip cannot appear over a newer one.
     */
    private Timer delay_timer = new Timer();

    private TextView tip_text;

    /**
     * 构造函数
     * @param context 上下文
     */
    public CustomeDilaog(Context context){
        this.context = context;

        View layout = LayoutInflater.from(context).inflate(R.layout.tiptext_viewstub_layout, null);

        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(layout);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Sizing the window to the full display in pixels makes the dialog cover the screen.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = context.getResources().getDisplayMetrics().heightPixels;

        dialogWindow.setAttributes(lp);

        tip_text = (TextView) layout.findViewById(R.id.tip_text);
        tip_text.setBackgroundResource(R.drawable.tip_text_backcolor_default);
        tip_text.setText("");

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 1 shows and 0 dismisses; any other what value is ignored.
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

        // The dismiss message is queued on the same handler before showTip's show message, so the
        // dialog is dismissed and then shown again, in that order.
        dismissTip(); // 立即隐藏

        delay_timer.cancel();

        // A cancelled Timer throws IllegalStateException on schedule, so a fresh Timer is built.
        show_timer.cancel();
        show_timer = new Timer();

        showTip(letter, CUSTOME_COLOR_DARK);

        // For example, show("3", 1000) always uses the dark style and hides the tip one second
        // later.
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
     * @param show_backcolor_type 显示框背景色类型
     */
    public void show(String letter, int await_time, final int show_time, final int show_backcolor_type){

        // Unlike the two-argument show, there is no immediate hide, so a tip already on screen
        // stays until the delayed show replaces it. With await_time 2000 and show_time 3000, the
        // tip shows at 2 s and hides at 5 s. Timer.schedule rejects a negative delay with
        // IllegalArgumentException.
        delay_timer.cancel();

        show_timer.cancel();

        delay_timer = new Timer();
        show_timer = new Timer();

        delay_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 初始化显示框
                showTip(letter, show_backcolor_type);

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
     * 显示窗口
     *
     */
    private void showTip(final String letter, final int show_backcolor_type){
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);


        tip_text.post(new Runnable() {
            @Override
            public void run() {
                Animation showAction = AnimationUtils.loadAnimation(context, R.anim.pop_in);
                tip_text.setAnimation(showAction);

                // Matches the literal values of the style constants; any other value falls back to
                // the default background.
                switch (show_backcolor_type){
                    case 1:
                        tip_text.setBackgroundResource(R.drawable.tip_text_backcolor_default);
                        break;
                    case 2:
                        tip_text.setBackgroundResource(R.drawable.tip_text_backcolor_sjlx);
                        break;
                    case 3:
                        tip_text.setBackgroundResource(R.drawable.tip_text_backcolor_sxlx);
                        break;
                    default:
                        tip_text.setBackgroundResource(R.drawable.tip_text_backcolor_default);
                        break;
                }

                tip_text.setText(letter);
                tip_text.setVisibility(View.VISIBLE);
            }
        });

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
                // Clearing the text leaves the view empty for the next showTip.
                tip_text.setText("");
            }
        });

        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);

    }


}
