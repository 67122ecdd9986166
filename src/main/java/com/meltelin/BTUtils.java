/*
 * Static helpers for Android UI and device details. The first helpers show a toast, read the
 * device ID and version name, and set a background colour by resource id using the getColor call
 * that suits the running API level. The rest build StateListDrawable and ColorStateList selectors.
 * In these selectors the first entry whose states match the view wins, so each specific state is
 * added before the empty-state fallback. None of the helpers keep any state between calls.
 */
package com.meltelin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class BTUtils {

    /*To show small toast msg*/
    public static final void showToast(Context context, String Msg) {
        Toast.makeText(context, Msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns the ANDROID_ID value from Settings.Secure.
     */
    public static final String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID);
    }


    /*To get app version name*/
    public static final String getVersionName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    public static void setButtonBackgroundColor(Context context, Button button, int colorId) {
        // getColor(int, Theme) only exists from API 23 (M) onward; a null theme resolves the
        // colour without theme attributes. Older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.setBackgroundColor(context.getResources().getColor(colorId, null));
        } else {
            button.setBackgroundColor(context.getResources().getColor(colorId));
        }
    }
    /**
     * Button extends TextView, so calls with a Button resolve to the more specific overload above.
     */
    public static void setButtonBackgroundColor(Context context, TextView button, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.setBackgroundColor(context.getResources().getColor(colorId, null));
        } else {
            button.setBackgroundColor(context.getResources().getColor(colorId));
        }
    }

    /**
     * The normal resource must be a BitmapDrawable, or the cast below throws ClassCastException. A
     * selected view shows the selected drawable, and an enabled one shows a half-faded copy of the
     * normal drawable. There is no empty-state entry, so a view that is neither selected nor
     * enabled shows nothing.
     */
    public static Drawable setDrawableSelector(Context context, int normal, int selected){
        Drawable drawable_normal = ContextCompat.getDrawable(context, normal);
        Drawable drawable_selected = ContextCompat.getDrawable(context,selected);

        Bitmap bitmap_normal = ((BitmapDrawable)drawable_normal).getBitmap();

        // Create blank bitmap of equal size which will be our semi-transparent bitmap
        Bitmap bitmap_fade = Bitmap.createBitmap(drawable_normal.getIntrinsicWidth(),
                drawable_normal.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        // Create canvas 
        Canvas canvas = new Canvas(bitmap_fade);

        // Now draw our bitmap with transparency
        Paint paint = new Paint();
        // An alpha of 126 out of 255 draws the copy at roughly 49% opacity.
        paint.setAlpha(126);
        canvas.drawBitmap(bitmap_normal, 0, 0, paint);

        // Set it as drawable
        Drawable drawable_faded = new BitmapDrawable(context.getResources(), bitmap_fade);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The selected state is added first so that it wins when a view is both selected and
        // enabled.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawable_selected);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled},  drawable_faded);

        return stateListDrawable;
    }

    // Create a StateListDrawable for Radio buttons / Check boxes etc...
    public static StateListDrawable selectorRadioImage(Context ctx, Drawable disable, Drawable selected) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, selected);
        // An empty state array matches every state, so it must come after the checked entry or it
        // would always win.
        drawable.addState(new int[]{}, disable);
        return drawable;
    }

    public static StateListDrawable selectorRadioButton(Context ctx, int disable, int selected) {
        StateListDrawable drawable = new StateListDrawable();
        // Both ints are colour values wrapped in a ColorDrawable, not resource ids.
        drawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(selected));
        drawable.addState(new int[]{}, new ColorDrawable(disable));
        return drawable;
    }

    public static ColorStateList selectorRadioText(Context ctx, int disable, int selected) {
        // Rows and colours pair up by index: a checked view gets selected, and any other view gets
        // disable.
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};
        int[] colors = new int[]{selected, disable};
        return new ColorStateList(states, colors);
    }

    /**
     * Same selector as selectorRadioImage, without the Context parameter.
     */
    public static StateListDrawable selectorRadioDrawable(Drawable disable, Drawable selected) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, selected);
        drawable.addState(new int[]{}, disable);
        return drawable;
    }


    // Useful for creating selector on the base of colors...
    public static StateListDrawable selectorBackgroundColor(Context ctx, int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed views get the pressed colour; all others fall through to normal.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        return drawable;
    }

    // Useful for creating selector on the base of drawable...
    public static StateListDrawable selectorBackgroundDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    // Useful for creating text colors for pressed/normal states...
    public static ColorStateList selectorText(Context ctx, int normal, int selected) {
        // The pressed state maps to the selected argument, and every other state maps to normal.
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};
        int[] colors = new int[]{selected, normal};
        return new ColorStateList(states, colors);
    }
}
