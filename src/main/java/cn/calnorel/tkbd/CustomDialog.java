/*
 * A Dialog that only hands its context to Dialog's constructor and adds nothing of its own.
 */
package cn.calnorel.tkbd;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }
}
