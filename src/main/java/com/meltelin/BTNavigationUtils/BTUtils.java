/*
 * Static helpers for small Android UI and device tasks: showing a short toast, reading the
 * device's ANDROID_ID and this app's version name, setting view background colors from resources,
 * and building state-based drawables and color lists for selected, checked and pressed looks. The
 * selector builders rely on a state list returning the first entry whose states match. Each one
 * therefore adds its specific state first and an empty, match-anything state last as the default.
 */
package com.meltelin.BTNavigationUtils;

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
    public static final void showToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    public static final String getDeviceID(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Looks up the package info of the running app itself, with flag 0 requesting no extra
     * details, and returns its versionName.
     */
    public static final String getVersionName(Context context){
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo.versionName;
    }

    public static void setButtonBackgroundColor(Context context,Button view,int btColor){
        // btColor is a color resource id; the getColor overload taking a theme exists from API 23,
        // and older releases use the single-argument form.
        if(Build.VERSION.SDK_INT>=23){
            view.setBackgroundColor(context.getResources().getColor(btColor,null));
        }else{
            view.setBackgroundColor(context.getResources().getColor(btColor));
        }
    }

    public static void setButtonBackgroundColor(Context context,TextView view,int btColor){
        if(Build.VERSION.SDK_INT>=23){
            view.setBackgroundColor(context.getResources().getColor(btColor,null));
        }else{
            view.setBackgroundColor(context.getResources().getColor(btColor));
        }
    }

    /**
     * Builds a selector from two drawable resources. state_selected shows the selected drawable,
     * and an enabled, unselected view shows a copy of the normal image drawn at alpha 126 out of
     * 255, about half opacity. The normal resource must be a bitmap drawable because of the cast.
     * Selected is added first, so a view that is both selected and enabled shows the selected
     * image.
     */
    public static Drawable setDrawableSelector(Context context, int normal, int selected) {

        Drawable myNormalDrawable = ContextCompat.getDrawable(context, normal);
        Drawable mySelectedDrawable = ContextCompat.getDrawable(context, selected);

        Bitmap myNormalBitmap = ((BitmapDrawable) myNormalDrawable).getBitmap();
        // The new bitmap takes the normal drawable's intrinsic size, so the faded copy keeps the
        // original dimensions.
        Bitmap mySelectedBitmap = Bitmap.createBitmap(myNormalDrawable.getIntrinsicWidth(), myNormalDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(mySelectedBitmap);
        Paint myPaint = new Paint();
        myPaint.setAlpha(126);
        myCanvas.drawBitmap(myNormalBitmap, 0, 0, myPaint);

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), mySelectedBitmap);

        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_selected}, mySelectedDrawable);
        res.addState(new int[]{android.R.attr.state_enabled}, drawable);

        return res;
    }

    public static StateListDrawable selectorRadioImage(Context context, Drawable drawable_normal, Drawable drawable_checked){
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_checked}, drawable_checked);
        res.addState(new int[]{}, drawable_normal);
        return res;
    }

    /**
     * Takes color values rather than resource ids, wrapping each in a ColorDrawable. The empty
     * state array goes last because it matches every state and would otherwise hide the checked
     * entry.
     */
    public static StateListDrawable selectorRadioButton(Context context, int color_normal, int color_checked){
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(color_checked));
        res.addState(new int[]{}, new ColorDrawable(color_normal));
        return res;
    }

    /**
     * ColorStateList pairs each state set with the color at the same index, so checked maps to
     * color_checked and everything else to color_normal.
     */
    public static ColorStateList selectorRadioText(Context context, int color_normal, int color_checked){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        color_checked,
                        color_normal
                }
        );

        return colorStateList;
    }

    public static StateListDrawable selectorRadioDrawable(Drawable drawable_normal, Drawable drawable_checked){
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_checked}, drawable_checked);
        res.addState(new int[]{}, drawable_normal);
        return res;
    }

    /**
     * Uses the same pattern keyed on state_pressed: color_pressed while the view is pressed,
     * color_normal otherwise.
     */
    public static StateListDrawable selectorBackgroundColor(Context context, int color_normal, int color_pressed){
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color_pressed));
        res.addState(new int[]{}, new ColorDrawable(color_normal));
        return res;
    }

    public static StateListDrawable selectorBackgroundDrawable(Drawable drawable_normal, Drawable drawable_pressed){
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_pressed}, drawable_pressed);
        res.addState(new int[]{}, drawable_normal);
        return res;
    }

    /**
     * Text color counterpart of selectorBackgroundColor, giving color_pressed while pressed and
     * color_normal in every other state.
     */
    public static ColorStateList selectorText(Context context, int color_normal, int color_pressed){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        color_pressed,
                        color_normal
                }
        );

        return colorStateList;
    }

}
