/*
 * Starts each screen with Robolectric and idles the main looper, then presses its buttons and
 * checks the hint preference, the views the screen builds and the intents it starts. Helpers find
 * views of a type under a decor view, and a button by its exact text, failing with an
 * AssertionError when none matches.
 */
package com.sybevik.spapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Options, help the project and about: the three screens the menu opens last. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static <T extends View> List<T> views(Activity activity, Class<T> type) {
        return Support.views(activity.getWindow().getDecorView(), type);
    }

    static Button button(View root, String text) {
        for (Button b : Support.views(root, Button.class)) {
            if (b.getText().toString().equals(text)) {
                return b;
            }
        }
        // Thrown instead of returning null, so a missing button fails with its text in the
        // message.
        throw new AssertionError("no button " + text);
    }

    static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static int hints() {
        // Gives -1 when IDsw1 was never written, so an unset value is told apart from 1 and 2.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ID_option", Activity.MODE_PRIVATE).getInt("IDsw1", -1);
    }

    @Test
    public void optionsSwitchHintsAndKeepTheChoice() {
        MainOptionActivity options = start(MainOptionActivity.class);
        // A first start with nothing saved has hints on and stores 1.
        assertTrue(options.but1Stage);
        assertEquals(1, hints());
        // The first button turns hints off and saves 2; a new screen reads that back with
        // but1Stage false, and another press turns them on and saves 1.
        views(options, Button.class).get(0).performClick();
        assertEquals(2, hints());

        MainOptionActivity again = start(MainOptionActivity.class);
        assertFalse(again.but1Stage);
        views(again, Button.class).get(0).performClick();
        assertTrue(again.but1Stage);
        assertEquals(1, hints());

        // The first ImageView closes the screen.
        views(again, ImageView.class).get(0).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void helpTheProjectOpensTheWalletAndTheGroupPage() {
        MainProjectActivity project = start(MainProjectActivity.class);
        View root = project.getWindow().getDecorView();
        Button ok = button(root, "Ок");
        // Ok stays hidden until a kind of help is chosen.
        assertEquals(View.INVISIBLE, ok.getVisibility());

        button(root, "Материальная помощь").performClick();
        assertEquals(View.VISIBLE, ok.getVisibility());
        // Ok after material help opens a dialog whose first EditText shows the wallet number; by
        // the time x has closed it, a VIEW intent for the transfer page has been started.
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wallet = ShadowDialog.getLatestDialog();
        View dialogRoot = wallet.getWindow().getDecorView();
        assertEquals("410000000000000", Support.views(dialogRoot, EditText.class).get(0).getText().toString());
        button(dialogRoot, "x").performClick();
        assertFalse(wallet.isShowing());
        Intent transfer = shadowOf(project).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, transfer.getAction());
        assertEquals("https://money.yandex.ru/transfer", transfer.getDataString());

        button(root, "Другая помощь").performClick();
        // Choosing other help and then Ok starts a VIEW intent for the group page.
        ok.performClick();
        Intent group = shadowOf(project).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, group.getAction());
        assertEquals("https://group.example/project", group.getDataString());
    }

    @Test
    public void aboutShowsContactsAndThanks() {
        MainCreatorActivity about = start(MainCreatorActivity.class);
        List<TextView> texts = views(about, TextView.class);
        TextView contact = texts.get(0);
        assertTrue(contact.getText().toString().startsWith("Связь с разработчиком"));
        // LinkMovementMethod makes the contact link tappable; its first URLSpan holds the
        // developer's page.
        assertTrue(contact.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) contact.getText()).getSpans(0, contact.length(), URLSpan.class);
        assertEquals("https://profile.example/developer", links[0].getURL());
        assertTrue(texts.get(1).getText().toString().startsWith("Спасибо за установку"));

        // The first ImageView closes the screen.
        views(about, ImageView.class).get(0).performClick();
        assertTrue(about.isFinishing());
    }
}
