/*
 * Writes timestamped lines into the activity's console TextView, and can be called from any
 * thread. The constructor looks the view up by id, so the activity's layout must already be set.
 * printConsole then moves to the UI thread with runOnUiThread, appends the line, clears the text
 * once it passes MAX_LINE lines and scrolls so the newest line stays in view.
 */
package tech.talbenor.modules.console;

import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import java.util.Date;

import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.talbenor4pad.R;

/**
 * 控制台打印信息的工具类
 */

public class PrintConsole {
    public static int MAX_LINE = 500;

    private MainiCoachPad mainiCoachPad;

    // 用于控制台显示信息的文本控件
    private TextView zdxxView;

    public PrintConsole(MainiCoachPad mainiCoachPad){
        this.mainiCoachPad = mainiCoachPad;

        zdxxView = (TextView) this.mainiCoachPad.findViewById(R.id.zdxxView);
        zdxxView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * 控制台打印信息
     * @param str 打印内容
     */
    public void printConsole(final String str){
        if(!MyUtils.isDestroy(mainiCoachPad)){
            mainiCoachPad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zdxxView.append("["+MyUtils.DateFormatTimeStr(new Date())+"]  "+str+"\n");
                    // Past 500 lines everything is wiped, including the line just appended.
                    if (zdxxView.getLineCount() > MAX_LINE) {
                        zdxxView.setText("");
                    }
                    // For example, 30 lines of 40 px give 1200; in a 600 px view it scrolls to
                    // 600, so the last line sits at the bottom.
                    int offset = zdxxView.getLineCount() * zdxxView.getLineHeight();
                    if (offset > zdxxView.getHeight()) {
                        zdxxView.scrollTo(0, offset - zdxxView.getHeight());
                    }
                }
            });
        }
    }

}
