/*
 * Drives the expert pad-editing screen through Robolectric. Each test opens the screen, answers
 * its size dialog and switches between the play and editing toolbars. It then checks the panels
 * that get built and the sounds, colours, visibility and repeat patterns it sets. Dialog helpers
 * run the main looper to idle first, so dialogs the screen posts are showing before their views
 * are searched by text or id. Every opened screen is kept so the After method can pause and stop
 * it. Panel helpers such as touch, builtIn, colour and swap need a grid built by grid first.
 */
package com.sybevik.spapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpertTest {

    private MainExpertActivity a;
    /**
     * Holds every controller built by open, so close can pause and stop each one after the test,
     * including screens opened more than once in a loop.
     */
    private final List<ActivityController<MainExpertActivity>> opened = new ArrayList<>();

    /** Serves the picked file's path in the "_data" column, as the media provider does. */
    public static class Files extends ContentProvider {
        /**
         * Static, so the test can set it before the provider is created; query hands it back
         * whatever uri or selection is asked for, and it stays null if no test sets it.
         */
        static String data;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column and exactly one row, so a reader that moves to the first row and reads
            // "_data" gets data.
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{data});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs the tasks queued on the main looper that are due now; dialogs, clicks and toasts the
     * screen posts only take effect after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogView() {
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The view in the latest dialog whose text is s. */
    private static TextView text(String s) {
        // Text is trimmed before the exact comparison, so labels with padding still match; with no
        // match the result is null, and click then fails with a NullPointerException.
        for (TextView t : Support.views(dialogView(), TextView.class)) {
            if (t.getText().toString().trim().equals(s)) {
                return t;
            }
        }
        return null;
    }

    private static void click(String s) {
        text(s).performClick();
        idle();
    }

    /**
     * setup takes the activity through create, start and resume, so the size dialog is already
     * requested when this returns.
     */
    private MainExpertActivity open() {
        opened.add(Robolectric.buildActivity(MainExpertActivity.class).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** Stops the screens, which stops their repeat timers. */
    @After
    public void close() {
        // Runs after every test, failing ones too; controllers are paused and stopped in the order
        // they were opened.
        for (ActivityController<MainExpertActivity> c : opened) {
            c.pause().stop();
        }
    }

    /** Opens the screen and answers the size dialog with c columns and r rows. */
    private void grid(String c, String r) {
        // The first EditText of the size dialog takes the columns and the second the rows;
        // grid("3", "4") gives 12 panels in rows of 3.
        a = open();
        List<EditText> ed = Support.views(dialogView(), EditText.class);
        ed.get(0).setText(c);
        ed.get(1).setText(r);
        click("x");
    }

    /** A finger going down on the panel: the panels act on ACTION_DOWN in onTouch. */
    private void touch(int panel) {
        // Arguments are downTime 0, eventTime 0, ACTION_DOWN, x 0, y 0, metaState 0; the event is
        // dispatched raw because performClick would not reach the touch handler.
        a.buts.get(panel).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    /** The screen's current panel SoundPool (it is rebuilt on every sound change). */
    private ShadowSoundPool pool() {
        // Read afresh on each call; a ShadowSoundPool kept from before a sound change would miss
        // the plays of the rebuilt pool.
        return Support.pool(a, "soundShock");
    }

    /** Icon a2: the editing toolbar. */
    private void edit() {
        a.images.get(2).performClick();
        idle();
    }

    /** The back icon of the editing toolbar: play mode. */
    private void play() {
        a.imTransitionMain.performClick();
        idle();
    }

    /** Edit mode: sound icon, "С приложения", the check icon of the named row, then the panel. */
    private void builtIn(String name, int panel) {
        // Icon 0 of the editing toolbar chooses a sound; the chosen sound is only placed when a
        // panel is touched, which is why the touch comes last.
        a.imagesTool.get(0).performClick();
        click("С приложения");
        ((ViewGroup) text(name).getParent()).getChildAt(3).performClick();
        touch(panel);
    }

    private int colourOf(int panel) {
        // Compares the drawable resource the background was created from, so colours are checked
        // by resource id and not by pixels.
        return shadowOf(a.buts.get(panel).getBackground()).getCreatedFromResId();
    }

    /** Edit mode: colour icon, the colour button c (0 green .. 3 red .. 5 blue), then the panel. */
    private void colour(int c, int panel) {
        a.imagesTool.get(2).performClick();
        // The colour buttons are found by view id equal to c, so c is both the colour index and
        // the id.
        dialogView().findViewById(c).performClick();
        touch(panel);
    }

    /** Edit mode: swap icon, then two panels. */
    private void swap(int p1, int p2) {
        // Icon 3 starts a swap: the first touch picks a panel and the second names the panel it
        // trades places with.
        a.imagesTool.get(3).performClick();
        touch(p1);
        touch(p2);
    }

    @Test
    public void sizeDialogRefusesBadSizesAndBuildsTheGrid() {
        a = open();
        List<EditText> ed = Support.views(dialogView(), EditText.class);
        // An empty column field is refused with the toast asking for two natural numbers.
        ed.get(0).setText("");
        click("x");
        assertEquals("Укажите 2 натуральных числа", ShadowToast.getTextOfLatestToast());
        // Both edges of the 1 to 20 range are tried, 0 below and 21 above; each gives the range
        // toast and builds no panels.
        for (String bad : new String[]{"0", "21"}) {
            // Clears the recorded toasts so the check below sees this attempt's toast, not the one
            // from before.
            ShadowToast.reset();
            ed.get(0).setText(bad);
            click("x");
            assertEquals("Введите два числа, значение которых 1 ≤ 20", ShadowToast.getTextOfLatestToast());
            assertEquals(0, a.buts.size());
        }
        // The row field still holds the text the dialog opened with; 12 panels in rows of 3 shows
        // it means 4 rows.
        ed.get(0).setText("3");
        click("x");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(12, a.buts.size());
        ViewGroup row = (ViewGroup) a.buts.get(0).getParent();
        assertEquals(3, row.getChildCount());
        assertEquals(4, ((ViewGroup) row.getParent()).getChildCount());
        // Panels 0 and 2 share a parent, so panels are numbered row by row, left to right.
        assertSame(row, a.buts.get(2).getParent());
    }

    @Test
    public void builtInSoundsPreviewGoToAPanelAndHiddenPanelsAreSilent() {
        // Every media source reports a 100 ms duration with no preparation delay, so the preview
        // player can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        grid("3", "4");
        edit();
        a.imagesTool.get(0).performClick();
        click("С приложения");
        List<String> names = new ArrayList<>();
        for (TextView t : Support.views(dialogView(), TextView.class)) {
            // Only the sound rows have four children, which tells their name TextViews apart from
            // the dialog's other texts.
            if (t.getParent() != null && ((ViewGroup) t.getParent()).getChildCount() == 4) {
                names.add(t.getText().toString().trim());
            }
        }
        assertEquals(22, names.size());
        assertEquals("Kick 1", names.get(0));
        assertEquals("Ringtones 13", names.get(21));
        ViewGroup row = (ViewGroup) text("Percussion 1").getParent();
        // Child 0 of a row previews the sound in the screen's MediaPlayer; the row named
        // Percussion 1 plays R.raw.v1_k.
        row.getChildAt(0).performClick();
        MediaPlayer preview = a.media;
        assertEquals(R.raw.v1_k, shadowOf(preview).getSourceResId());
        assertTrue(preview.isPlaying());
        // Child 1 stops the preview and clears the field; the old player, still held in preview,
        // no longer plays.
        row.getChildAt(1).performClick();
        assertNull(a.media);
        assertFalse(preview.isPlaying());
        // The check icon chooses Percussion 1, and the touch on panel 1 places it; Kick 1 then
        // goes to panel 2.
        row.getChildAt(3).performClick();
        idle();
        touch(1);
        builtIn("Kick 1", 2);
        play();
        touch(1);
        touch(2);
        // Panel 0 never got a sound, so its play is recorded under the path "/"; Kick 1 on panel 2
        // plays R.raw.v1_j.
        touch(0);
        assertTrue(pool().wasResourcePlayed(R.raw.v1_k));
        assertTrue(pool().wasResourcePlayed(R.raw.v1_j));
        assertTrue(pool().wasPathPlayed("/"));
        // Panel 1 was touched once in play mode, so the current pool shows exactly one play of its
        // sound.
        assertEquals(1, pool().getResourcePlaybacks(R.raw.v1_k).size());

        edit();
        // Icon 1 toggles whether a panel is hidden; the first use on panel 1 makes it invisible in
        // play mode.
        a.imagesTool.get(1).performClick();
        touch(1);
        play();
        assertEquals(View.INVISIBLE, a.buts.get(1).getVisibility());
        // Clears the record first, so the check below proves the hidden panel made no sound.
        pool().clearPlayed();
        touch(1);
        assertFalse(pool().wasResourcePlayed(R.raw.v1_k));
        edit();
        // Edit mode shows hidden panels again so they can be picked, while play mode keeps them
        // invisible.
        assertEquals(View.VISIBLE, a.buts.get(1).getVisibility());
        // A second toggle on the same panel shows it again, and it sounds once more in play mode.
        a.imagesTool.get(1).performClick();
        touch(1);
        play();
        assertEquals(View.VISIBLE, a.buts.get(1).getVisibility());
        touch(1);
        assertTrue(pool().wasResourcePlayed(R.raw.v1_k));
    }

    @Test
    public void aPickedSoundFileGoesToTheNextPanelTapped() throws IOException {
        grid("3", "4");
        edit();
        File dir = a.getExternalFilesDir(null);
        File wav = new File(dir, "a.wav");
        File wav2 = new File(dir, "b.wav");
        Support.write(wav, Support.wav(0));
        Support.write(wav2, Support.wav(1));
        // The content uri below resolves through the test provider to b.wav's path, so the screen
        // loads a real file.
        Files.data = wav2.getPath();
        // Registers Files under the authority "picked", which the content uri uses.
        Robolectric.setupContentProvider(Files.class, "picked");
        // Three picks: a file uri, a content uri read through the provider, and a .txt file that
        // is refused.
        Uri[] picks = {Uri.fromFile(wav), Uri.parse("content://picked/b"), Uri.fromFile(new File(dir, "c.txt"))};
        // Pick i goes to panel i: sound icon, the device option, the picker's result, then the
        // touch.
        for (int i = 0; i < 3; i++) {
            a.imagesTool.get(0).performClick();
            click("C устройства");
            ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, sent.intent.getAction());
            assertEquals("audio/*", sent.intent.getType());
            // Hands the picker's result straight back to the screen as if the picker had returned
            // it with RESULT_OK.
            shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().setData(picks[i]));
            idle();
            touch(i);
        }
        // Only the .txt pick is refused, with the toast asking for one of the four listed audio
        // types.
        assertEquals("Пожалуйста, выберите аудиофайл (*.mp3, *.m4a, *.ogg, *.wav)", ShadowToast.getTextOfLatestToast());
        // a provider that gives no cursor is refused the same way
        a.imagesTool.get(0).performClick();
        click("C устройства");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nothing/d")));
        // Two toasts in all: the .txt pick's and this refusal's.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.editMusic);
        assertFalse(a.transitionMain);
        play();
        pool().clearPlayed();
        for (int i = 0; i < 3; i++) {
            touch(i);
        }
        // Panel 2, given the .txt pick, kept no sound and plays under "/" exactly once.
        assertTrue(pool().wasPathPlayed(wav.getPath()));
        assertTrue(pool().wasPathPlayed(wav2.getPath()));
        assertEquals(1, pool().getPathPlaybacks("/").size());
    }

    @Test
    public void repeatPlaysOnTheTimerAndSwapMovesSoundColourAndPattern() throws InterruptedException {
        grid("3", "4");
        edit();
        // Kick 2 goes to panel 0 and red to panel 1; colour 3 is red, created from
        // R.drawable.boxredgr.
        builtIn("Kick 2", 0);
        colour(3, 1);
        assertEquals(R.drawable.boxredgr, colourOf(1));
        // Panel 2 is hidden first, so the green colour aimed at it is refused and its background
        // stays boxnullgr.
        a.imagesTool.get(1).performClick();
        touch(2);
        colour(0, 2);
        assertNotNull(text("Невозможно установить цвет на невидимую панельку."));
        assertEquals(R.drawable.boxnullgr, colourOf(2));
        assertFalse(a.transitionMain);

        play();
        // Play-mode icon 3 starts repeat editing; touching panel 0 opens its pattern dialog, and
        // butOn 0 switches on its first step.
        a.images.get(3).performClick();
        touch(0);
        // Idles so the pattern dialog is showing before its buttons are pressed.
        dialogView();
        a.butOn.get(0).performClick();
        pool().clearPlayed();
        // Once repeat is on, Kick 2 (R.raw.v2_j) plays on the timer without a touch; the wait is
        // up to 3000 ms.
        click("Включить");
        assertTrue(Support.idleUntil(() -> pool().wasResourcePlayed(R.raw.v2_j), 3000));
        click("x");
        assertFalse(a.editRepeat);

        edit();
        // A panel cannot be swapped with itself, and visible panel 0 cannot swap with hidden panel
        // 2.
        swap(0, 0);
        assertNotNull(text("Невозможно менять местами одну и ту же панельку."));
        swap(0, 2);
        assertNotNull(text("Невозможно менять невидимую панельку местами с видимой."));
        assertFalse(a.transitionMain);
        // A valid swap runs while workReplace is set; once it clears, panel 0 has the default gray
        // and panel 1 the red, and the step and repeat flags moved from index 0 to 1.
        swap(0, 1);
        assertTrue(Support.idleUntil(() -> !a.workReplace, 3000));
        assertFalse(a.transitionMain);
        assertEquals(R.drawable.boxredgr, colourOf(0));
        assertEquals(R.drawable.boxgraygr, colourOf(1));
        assertTrue(a.patternOn[1][0] && a.repeatOn[1]);
        assertFalse(a.patternOn[0][0] || a.repeatOn[0]);
        pool().clearPlayed();
        // Panel 1 now plays Kick 2 and panel 0 does not, so there is exactly one v2_j play.
        touch(1);
        assertTrue(pool().wasResourcePlayed(R.raw.v2_j));
        touch(0);
        assertEquals(1, pool().getResourcePlaybacks(R.raw.v2_j).size());
    }

    @Test
    public void hintsOpenOnlyWhenTheOptionIsOn() {
        // IDsw1 set to 2 turns hints off and 1 turns them on; each pass builds a new screen with
        // the saved value.
        for (int on : new int[]{2, 1}) {
            RuntimeEnvironment.getApplication().getSharedPreferences("ID_option", Context.MODE_PRIVATE)
                    .edit().putInt("IDsw1", on).commit();
            grid("3", "4");
            edit();
            // Baseline count, so only dialogs opened by the actions below are counted.
            int shown = ShadowDialog.getShownDialogs().size();
            a.imagesTool.get(3).performClick();
            a.imagesTool.get(3).performClick();
            a.imagesTool.get(2).performClick();
            dialogView().findViewById(3).performClick();
            idle();
            // Of the new dialogs, one is the colour dialog; the rest are hints, 2 with hints on
            // and 0 with them off.
            int hints = ShadowDialog.getShownDialogs().size() - shown - 1;
            assertEquals(on == 1 ? 2 : 0, hints);
            if (on == 1) {
                assertNotNull(text("Выберите панельку на которую бы хотели установить цвет."));
            }
        }
    }
}
