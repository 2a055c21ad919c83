// Stand-in for a debugging helper of Google Play services: a log line and a text width in px.
package com.google.android.gms.util;

import android.graphics.Paint;

import com.google.android.gms.c.b;

public final class DebugUtils {

    private DebugUtils() {
    }

    public static void log(String message) {
        b.a(message);
    }

    public static float measureText(String text, Paint paint) {
        return paint.measureText(text == null ? "" : text);
    }
}
