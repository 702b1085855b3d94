/*
 * Holds one x/y screen coordinate in which -1 marks an unset point; the no-arg constructor, clear
 * and getDefaultJsonString all use that value.
 */
package com.sybenex.android.mop.cligate.model;

import android.graphics.Point;

import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CoordinateData {
    private static final String TAG = "CoordinateData";

    private float x;
    private float y;

    public CoordinateData() {
        x = -1.0F;
        y = -1.0F;
    }

    public CoordinateData(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static String getDefaultJsonString() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("x", -1);
            result.put("y", -1);
        } catch (JSONException e) {
            LogUtils.d(TAG, "toJson : %s", e.toString());
        }

        return result.toString();
    }

    public void clear() {
        x = -1.0F;
        y = -1.0F;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Only strictly positive coordinates count, so the -1 marker and a zero on either axis are
     * both invalid.
     */
    public boolean isValid() {
        return ( x > 0.0F && y > 0.0F );
    }

    /**
     * Also needs each axis strictly inside the screen: on a 1080x1920 screen, x = 1080 fails.
     * screenSize is read only after both coordinates pass the positive check.
     */
    public boolean isValid(Point screenSize) {
        if ( x > 0.0F && y > 0.0F ) {
            return ( x < screenSize.x && y < screenSize.y );
        }

        return false;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "CoordinateData{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
