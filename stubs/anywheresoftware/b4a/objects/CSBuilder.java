// Stand-in for the B4A runtime's CSBuilder (rich text), written for this project from its callers.
package anywheresoftware.b4a.objects;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.util.ArrayDeque;

public class CSBuilder extends AbsObjectWrapper<CharSequence> {
    private final ArrayDeque<Object[]> open = new ArrayDeque<>();

    private SpannableStringBuilder sb() {
        return (SpannableStringBuilder) getObject();
    }

    public CSBuilder Initialize() {
        setObject(new SpannableStringBuilder());
        open.clear();
        return this;
    }

    public CSBuilder Append(CharSequence text) {
        sb().append(text);
        return this;
    }

    public CSBuilder Color(int color) {
        open.push(new Object[]{new ForegroundColorSpan(color), sb().length()});
        return this;
    }

    public CSBuilder Typeface(Typeface typeface) {
        open.push(new Object[]{new TypefaceSpan(typeface), sb().length()});
        return this;
    }

    public CSBuilder Pop() {
        Object[] span = open.pop();
        sb().setSpan(span[0], (Integer) span[1], sb().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CSBuilder PopAll() {
        while (!open.isEmpty()) {
            Pop();
        }
        return this;
    }
}
