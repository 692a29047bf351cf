package com.hb.dialog.myDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the com.hb.dialog library (not available from any registry): an alert with a title
 * and one button that runs its listener and closes the alert.
 */
public class MyAlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView title;
    private Button positive;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        title = new TextView(context);
        positive = new Button(context);
        root.addView(title);
        root.addView(positive);
        dialog.setContentView(root);
        return this;
    }

    public MyAlertDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        positive.setText(text);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
