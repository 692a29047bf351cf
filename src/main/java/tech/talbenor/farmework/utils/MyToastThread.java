/*
 * A Runnable that shows a long toast with the given text; run does not switch threads itself, so
 * it must be posted to the UI thread.
 */
package tech.talbenor.farmework.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 在UI线程中显示Toast
 */
public class MyToastThread implements Runnable {

    private Context context;
    private String msg;

    public MyToastThread(Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    @Override
    public void run() {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
