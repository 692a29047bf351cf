package com.hb.dialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the com.hb.dialog library (not available from any registry): a dialog with a logo,
 * a message and the buttons 确定 / 取消; each button tells the listener and closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    public interface OnBtnClickListener {
        void ok();

        void cancel();
    }

    private final ImageView logo;
    private final TextView msg;
    private OnBtnClickListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(40, 40, 40, 40);
        logo = new ImageView(context);
        msg = new TextView(context);
        msg.setPadding(0, 30, 0, 30);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, "确定", true));
        buttons.addView(button(context, "取消", false));
        root.addView(logo);
        root.addView(msg);
        root.addView(buttons);
        setContentView(root);
    }

    private Button button(Context context, String text, final boolean ok) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    if (ok) {
                        listener.ok();
                    } else {
                        listener.cancel();
                    }
                }
            }
        });
        return button;
    }

    public ConfirmDialog setLogoImg(int resId) {
        logo.setImageResource(resId);
        return this;
    }

    public ConfirmDialog setMsg(String text) {
        msg.setText(text);
        return this;
    }

    public void setClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }
}
