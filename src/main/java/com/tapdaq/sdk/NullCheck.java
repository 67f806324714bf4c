/*
 * Returns true for a non-null object; otherwise logs the message, formatted with the arguments,
 * and returns false.
 */
package com.tapdaq.sdk;

import android.util.Log;

class NullCheck {

    public static boolean checkNotNull(Object object, String message, Object... arguments){
        if (object == null) {
            Log.e("TAPDAQ", String.format(message, arguments));
            return false;
        }
        else {
            return true;
        }
    }
}
