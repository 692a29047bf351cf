/*
 * Shows toasts whose view is the tip layout with a rounded, coloured background. Each makeText
 * inflates a new view, limits the duration to LENGTH_SHORT or LENGTH_LONG, styles the text and
 * posts the creation and display of a fresh Toast to mHandler. The toast built in the constructor,
 * whose tip is hidden, is used only by the mShow and mHide runnables.
 */
package tech.talbenor.modules.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tech.talbenor.talbenor4pad.R;

public class CustomeToast {

    public static final int DEFAULT_COLOR = Color.parseColor("#575757");

    public static final int INFO_COLOR = Color.parseColor("#3F51B5");

    public static final int SUCCESS_COLOR = Color.parseColor("#388E3C");

    public static final int WARN_COLOR = Color.parseColor("#FFA900");

    public static final int ERROR_COLOR = Color.parseColor("#D50000");

    public static final int SJLX_COLOR = Color.parseColor("#FF0078");

    public static final int SXLX_COLOR = Color.parseColor("#0095FF");

    // 构造函数传递过来的上下文环境
    private Context context;

    private View view;

    private TextView tip_text;

    /**
     * Built once in the constructor; mHide sets it to null after cancelling it.
     */
    private Toast toast;

    /**
     * 构造函数
     * @param context 上下文
     */
    public CustomeToast(Context context){
        this.context = context;

        view = LayoutInflater.from(context).inflate(R.layout.tiptext_viewstub_layout, null);

        tip_text = (TextView) view.findViewById(R.id.tip_text);

        tip_text.setText("");
        // Hidden, so the constructor's toast carries no visible text.
        tip_text.setVisibility(View.GONE);


        toast = new Toast(context);

        toast.setView(view);

    }

    /**
     * 加载到指定的发布器中的内容
     * @param msg 消息内容
     * @param duration 显示时长
     *                 0 表示 Toast.LENGTH_SHORT
     *                 1 表示 Toast.LENGTH_LONG
     */
    public void makeText(CharSequence msg, int duration){
        // Any other value, for example 5, is treated as LENGTH_SHORT.
        if(duration != Toast.LENGTH_LONG && duration != Toast.LENGTH_SHORT ){
            duration = Toast.LENGTH_SHORT;
        }

        // A fresh view per call keeps overlapping toasts from sharing one TextView.
        View toast_view = LayoutInflater.from(context).inflate(R.layout.tiptext_viewstub_layout, null);
        TextView toast_text = (TextView)toast_view.findViewById(R.id.tip_text);
        toast_text.setText(msg);

        // 创建GradientDrawable
        GradientDrawable shapeDrawable = new GradientDrawable();
        // 设置背景颜色
        shapeDrawable.setColor(DEFAULT_COLOR);
        // 设置圆角半径
        shapeDrawable.setCornerRadius(toast_text.getLineHeight() / 2);
        // 使用shape设置背景画图
        toast_text.setBackground(shapeDrawable);

        toast_text.setVisibility(View.VISIBLE);

        // Copied into a final local because duration is reassigned above and the posted Runnable
        // must capture a fixed value.
        final int toast_duration = duration;

        // mHandler belongs to the constructor's thread, so the Toast is made and shown there. That
        // thread needs a Looper; the calling thread does not.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast_info = new Toast(context);
                toast_info.setView(toast_view);
                toast_info.setDuration(toast_duration);
                toast_info.show();
            }
        });

    }

    /**
     * 加载到指定的发布器中的内容
     * @param msg 弹框显示内容
     * @param duration 显示时长
     *    Toast.LENGTH_SHORT
     *    Toast.LENGTH_LONG
     * @param color 显示背景色定义 (使用默认的颜色)
     */
    public void makeText(CharSequence msg, int duration,int color){


        // Colours outside the class constants, for example Color.BLACK, are replaced by
        // DEFAULT_COLOR.
        if(color != INFO_COLOR
                && color != SUCCESS_COLOR
                && color != WARN_COLOR
                && color != ERROR_COLOR
                && color != SJLX_COLOR
                && color != SXLX_COLOR
                )
        {color = DEFAULT_COLOR;}

        if(duration != Toast.LENGTH_LONG && duration != Toast.LENGTH_SHORT ){
            duration = Toast.LENGTH_SHORT;
        }

        View toast_view = LayoutInflater.from(context).inflate(R.layout.tiptext_viewstub_layout, null);
        TextView toast_text = (TextView)toast_view.findViewById(R.id.tip_text);
        toast_text.setText(msg);


        // 创建GradientDrawable
        GradientDrawable shapeDrawable = new GradientDrawable();
        // 设置背景颜色
        shapeDrawable.setColor(color);
        // 设置圆角半径
        shapeDrawable.setCornerRadius(toast_text.getLineHeight() / 2);
        // 使用shape设置背景画图
        toast_text.setBackground(shapeDrawable);

        toast_text.setVisibility(View.VISIBLE);

        final int toast_duration = duration;

        // Uses the same posting path as the two-argument makeText, so the Toast is also built on
        // the constructor's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast_info = new Toast(context);
                toast_info.setView(toast_view);
                toast_info.setDuration(toast_duration);
                toast_info.show();
            }
        });

    }

    /**
     * Field initializers run before the constructor body, so this Handler binds to the
     * constructing thread's Looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * Shows the constructor's toast, whose tip view is hidden.
     */
    private final Runnable mShow = new Runnable() {
        @Override
        public void run() {
            toast.show();
        }
    };
    /**
     * Cancels the toast and clears the field. A later run finds toast null, and the catch absorbs
     * the resulting exception.
     */
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            try {
                toast.cancel();
                toast = null;
            } catch (Exception e) {
            }
        }
    };

}
