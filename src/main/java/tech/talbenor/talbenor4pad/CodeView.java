/*
 * A plain View subclass created in code; it adds no drawing or behavior of its own.
 */
package tech.talbenor.talbenor4pad;

import android.content.Context;
import android.view.View;

/**
 * 数字码输入视图
 */
public class CodeView extends View {

    public CodeView(Context context) {
        super(context);
    }
}
