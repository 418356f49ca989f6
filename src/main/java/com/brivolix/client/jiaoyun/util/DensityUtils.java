/*
 * Converts dp to whole pixels by multiplying by the display density and adding 0.5 before
 * truncating, so 10 dp at density 1.5 gives 15.
 */
package com.brivolix.client.jiaoyun.util;

import android.content.Context;

import com.brivolix.client.jiaoyun.application.JiaoYunApplication;

public class DensityUtils
{
    public static float getDensity(Context context)
    {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp)
    {
        return (int)(getDensity(JiaoYunApplication.getContext()) * dp + 0.5f);
    }

}
