/*
 * Replaces one of Typeface's static default fonts with a font loaded from assets, overwriting the
 * field through reflection.
 */
package com.meltetra.anime.wallpaper.animewallpaper.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontLoader{
    public static void replaceFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets)
    {
        // createFromAsset throws if the asset cannot be loaded, before any field is touched.
        final Typeface  customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
        setStaticTypeface(defaultFontNameToOverride, customFontTypeface);
    }

    protected static void setStaticTypeface(String fontName, Typeface customFontTypeface)
    {
        try
        {
            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(fontName);
            defaultFontTypefaceField.setAccessible(true);
            // A null target works only for a static field. A name that Typeface does not declare,
            // or a denied access, is only printed, and the default font stays.
            defaultFontTypefaceField.set(null, customFontTypeface);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }
}
