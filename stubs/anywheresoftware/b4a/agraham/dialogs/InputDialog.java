// Stand-in for the Dialogs library's custom layout dialog, written for this project from its callers.
package anywheresoftware.b4a.agraham.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.PanelWrapper;

public class InputDialog {
    public static class CustomLayoutDialog {
        private AlertDialog dialog;

        /** Shows the dialog, then raises Dialog_Ready with its panel; a button raises Dialog_Result. */
        public Object ShowAsync(String title, String positive, String cancel, String negative, BA ba, Bitmap icon,
                boolean cancelable) {
            FrameLayout panel = new FrameLayout(ba.context);
            AlertDialog.Builder b = new AlertDialog.Builder(ba.context).setTitle(title).setView(panel)
                    .setCancelable(cancelable);
            if (icon != null) {
                b.setIcon(new BitmapDrawable(ba.context.getResources(), icon));
            }
            dialog = b.create();
            AlertDialog sender = dialog;
            DialogInterface.OnClickListener click = (d, which) -> ba.raiseEvent2(sender, true, "dialog_result",
                    false, which);
            Common.setButton(dialog, DialogInterface.BUTTON_POSITIVE, positive, click);
            Common.setButton(dialog, DialogInterface.BUTTON_NEUTRAL, cancel, click);
            Common.setButton(dialog, DialogInterface.BUTTON_NEGATIVE, negative, click);
            dialog.show();
            PanelWrapper p = new PanelWrapper();
            p.setObject(panel);
            ba.raiseEventFromUI(sender, "dialog_ready", p);
            return sender;
        }

        public void SetSize(int width, int height) {
            dialog.getWindow().setLayout(width, height);
        }
    }
}
