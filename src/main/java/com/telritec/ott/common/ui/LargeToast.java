/*
 * Builds a Toast with its own view: inflates the layout, sets the text and centres it; the
 * resource overload looks the text up and delegates. The caller still calls show.
 */
package com.telritec.ott.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.pad.R;

/**
 * A toast in large print (toast_layout), centred on the screen, for a tablet seen from a distance.
 */
public class LargeToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        ((TextView) view.findViewById(R.id.toast_txt)).setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }
}
