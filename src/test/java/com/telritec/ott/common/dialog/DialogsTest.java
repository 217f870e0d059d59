/*
 * Builds the app's dialogs in a Robolectric activity, clicks their buttons and checks what reaches
 * the listeners or the activity. Listener callbacks append to a shared list, and the assertions
 * read that list by position, so the order in which callbacks run is part of what is checked.
 * JUnit creates a new instance for each test, so every test gets its own activity and an empty
 * list.
 */
package com.telritec.ott.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.telritec.ott.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects callback values in the order they arrive; the assertions compare by index or by the
     * list's string form.
     */
    private final List<Object> calls = new ArrayList<Object>();

    @Test
    public void dialogFactoryButtonReachesItsListener() {
        DialogFactory factory = DialogFactory.getInstance(activity);
        factory.setButtonStyle(24, 300, 150);
        Dialog dialog = factory.getDialog("title", "message", new DialogFactory.DialogListener() {
            @Override
            public void onCreate(ViewGroup rootView, ViewGroup dialogContext) {
                calls.add(dialogContext.getId());
            }

            @Override
            public void onButtonClick(Dialog dialog, View view, String code) {
                calls.add(dialog);
                calls.add(code);
            }
        }, "Download");
        // Only one button code is passed, so "Download" becomes child 0 of buttonsPanel, which is
        // the button clicked next.
        dialog.show();

        ((ViewGroup) dialog.findViewById(R.id.buttonsPanel)).getChildAt(0).performClick();
        // Index 0 comes from onCreate, which runs before the click, so the list must hold the
        // content id, then the dialog, then the code.
        assertEquals(R.id.dialogContext, calls.get(0));
        assertSame(dialog, calls.get(1));
        assertEquals("Download", calls.get(2));
    }

    @Test
    public void quitDialogButtonsReachTheListener() {
        QuitDialog dialog = new QuitDialog(activity, new QuitDialog.OnClickListener() {
            @Override
            public void onOkCliek() {
                calls.add("ok");
            }

            @Override
            public void onNoCliek() {
                calls.add("no");
            }
        });
        dialog.show();
        // The no button is clicked before the ok button, so "[no, ok]" shows that each button
        // calls its own method.
        dialog.findViewById(R.id.exit_no_btn).performClick();
        dialog.findViewById(R.id.exit_ok_btn).performClick();
        assertEquals("[no, ok]", calls.toString());
    }

    @Test
    public void quitDialogWithoutListenerQuitsOnOk() {
        // With a null listener, the no button only closes the dialog, and the ok button finishes
        // the activity.
        QuitDialog dialog = new QuitDialog(activity, null);
        dialog.show();
        dialog.findViewById(R.id.exit_no_btn).performClick();
        assertTrue(!dialog.isShowing() && !activity.isFinishing());

        // The same dialog instance is shown again after the no button dismissed it.
        dialog.show();
        dialog.findViewById(R.id.exit_ok_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
