/*
 * A plain Dialog on the given context, adding no behaviour.
 */
package com.ads;

import android.app.Dialog;
import android.content.Context;

public class AdDialog extends Dialog {
    public AdDialog(Context context) {
        super(context);
    }
}
