// Stand-in for the B4A runtime's Typeface constants, written for this project from its callers: the icon
// fonts are read from the assets.
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Typeface;

import anywheresoftware.b4a.BA;

public class TypefaceWrapper {
    private static Typeface fontAwesome, materialIcons;

    public static Typeface getFONTAWESOME() {
        if (fontAwesome == null) {
            fontAwesome = Typeface.createFromAsset(BA.applicationContext.getAssets(), "b4x_fontawesome.otf");
        }
        return fontAwesome;
    }

    public static Typeface getMATERIALICONS() {
        if (materialIcons == null) {
            materialIcons = Typeface.createFromAsset(BA.applicationContext.getAssets(), "b4x_materialicons.ttf");
        }
        return materialIcons;
    }
}
