// Part of the stand-in for the infrared library, which no registry here serves: logs what the
// library does to android.util.Log under the given tag.
package com.infrared.core.log;

import android.util.Log;

public class IrLogger {

    private final String tag;

    public IrLogger(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Log.d(tag, message);
    }
}
