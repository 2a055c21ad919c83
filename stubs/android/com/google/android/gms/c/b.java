// Stand-in for Google Play services' small static helpers (named b here), as the app calls them:
// logging, hex digests, ";"-joined lists, text widths, mileage and degree texts.
package com.google.android.gms.c;

import android.graphics.Paint;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class b {
    public static final String TAG = "universe";

    private b() {
    }

    public static void a(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static String a(byte[] digest) {
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte value : digest) {
            hex.append(Character.forDigit((value >> 4) & 0xF, 16));
            hex.append(Character.forDigit(value & 0xF, 16));
        }
        return hex.toString();
    }

    public static String a(String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (int k = 0; k < parts.length; k++) {
            if (k > 0) {
                joined.append(';');
            }
            if (parts[k] != null) {
                joined.append(parts[k]);
            }
        }
        return joined.toString();
    }

    public static int a(String text, Paint paint) {
        return (int) Math.ceil(paint.measureText(text == null ? "" : text));
    }

    public static String b(String mileage) {
        if (mileage == null) {
            return "";
        }
        try {
            return new DecimalFormat("#,##0.##").format(new BigDecimal(mileage.trim().replace(',', '.')));
        } catch (NumberFormatException notANumber) {
            return mileage;
        }
    }

    public static int c(String degrees) {
        return new BigDecimal(degrees.trim()).movePointRight(6).setScale(0, RoundingMode.HALF_UP).intValueExact();
    }
}
