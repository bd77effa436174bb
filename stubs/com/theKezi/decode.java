// Stand-in for the com.theKezi switch SDK: its number comes from the setting (system property)
// "decode.number", 0 when unset.
package com.theKezi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class decode {
    public static void init(Context context, Activity activity, String id, String channel) {
        Log.i("decode", "init, channel " + channel);
    }

    public static int getNumber() {
        return Integer.getInteger("decode.number", 0);
    }
}
