/*
 * Tests the record screen, which lists .spr files from a folder on external storage and plays them
 * against an installed kit. Before each test external storage is marked mounted. A test writes
 * record files with record and opens a fresh screen, then finds rows through the list under the
 * toolbar. Playback is checked through the paths each SoundPool played, including stopping early
 * and the refusal when the kit is missing or incomplete.
 */
package com.sybevik.spapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    static final String COLOURS = "red_blue_green_yellow_pink_black_gray_red_blue_green_yellow_pink_";
    // Pads 2 and 5 are "long", so both pools need placeholders to keep ids equal to pad numbers.
    static final String KINDS = "shock_shock_long_shock_shock_long_shock_shock_shock_shock_shock_shock_";

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Records are read from this folder on external storage; its state is set to mounted before
     * each test.
     */
    File tracks = new File(Environment.getExternalStorageDirectory(), "Shock Panel Track");

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the folder if needed and writes text as UTF-8. In the record format the first line
     * is the kit number and the end tick, then one line per pad: its index, then each tick
     * followed by #.
     */
    void record(String name, String text) throws Exception {
        tracks.mkdirs();
        Support.write(new File(tracks, name), text.getBytes(StandardCharsets.UTF_8));
    }

    MainRecordActivity open() throws Exception {
        MainRecordActivity a = Robolectric.buildActivity(MainRecordActivity.class).setup().get();
        // Idles so the list of records is built before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The names of the record rows under the toolbar; each row holds play, stop and the name. */
    static List<String> names(MainRecordActivity a) {
        LinearLayout list = a.findViewById(R.id.IDlayoutaddrec);
        List<String> names = new ArrayList<>();
        // Child 0 of the list is the toolbar and is skipped; child 2 of each row is the name.
        for (int i = 1; i < list.getChildCount(); i++) {
            names.add(((TextView) ((LinearLayout) list.getChildAt(i)).getChildAt(2)).getText().toString());
        }
        return names;
    }

    static LinearLayout row(MainRecordActivity a, String name) {
        LinearLayout list = a.findViewById(R.id.IDlayoutaddrec);
        // An unknown name gives indexOf -1, so 1 + -1 picks child 0, the toolbar.
        return (LinearLayout) list.getChildAt(1 + names(a).indexOf(name));
    }


    @Test
    public void listsOnlyRecordsAndNoFolderGivesAnEmptyList() throws Exception {
        // With no folder yet the list has no rows.
        assertEquals(List.of(), names(open()));

        record("one.spr", "1_0.5\n0_0.1#\n");
        record("two.spr", "1_0.5\n0_0.1#\n");
        record("notes.txt", "x");
        List<String> names = names(open());
        // Sorted because only which files are listed is checked, not their order; notes.txt is
        // left out.
        names.sort(null);
        assertEquals(List.of("one.spr", "two.spr"), names);
    }

    @Test
    public void playFiresEachPadAtItsTicksUntilTheEndTickAndStopEndsEarly() throws Exception {
        File kit = Support.kit(app, 1, "7", COLOURS, KINDS);
        // Kit 1 with end tick 1.5: pad 0 plays at 0.2 and 1.0, pad 2 at 0.5, pad 5 at 1.2, and pad
        // 7 at 1.6 is past the end.
        record("song.spr", "1_1.5\n0_0.2#1.0#\n2_0.5#\n5_1.2#\n7_1.6#\n");
        MainRecordActivity a = open();
        LinearLayout row = row(a, "song.spr");
        String pad = kit + "/v7_";

        row.getChildAt(0).performClick();
        ShadowSoundPool shock = Support.pool(a, "soundShock"), lng = Support.pool(a, "soundLong");
        assertTrue(Support.idleUntil(() -> !a.running, 3000));
        // A further 100 ms lets any play due after the end show up, so the h.wav check below means
        // something.
        Support.idleUntil(() -> false, 100);
        assertEquals(2, shock.getPathPlaybacks(pad + "a.wav").size());
        assertEquals(1, lng.getPathPlaybacks(pad + "c.wav").size());
        assertEquals(1, lng.getPathPlaybacks(pad + "f.wav").size());
        assertFalse(shock.wasPathPlayed(pad + "h.wav")); // after the end tick

        // Play again, step the clock one task at a time up to tick 0.2, then Stop.
        row.getChildAt(0).performClick();
        ShadowSoundPool again = Support.pool(a, "soundShock");
        long end = System.currentTimeMillis() + 3000;
        // Steps the looper only until pad 0's first play, so the stop lands before its 1.0 tick.
        while (!again.wasPathPlayed(pad + "a.wav") && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(1);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Child 1 of the row is stop; after it running is false and no more ticks fire.
        row.getChildAt(1).performClick();
        Support.idleUntil(() -> false, 200);
        assertFalse(a.running);
        assertEquals(1, again.getPathPlaybacks(pad + "a.wav").size()); // its 1.0 tick never came

        // A kit of six pads plays too.
        File six = Support.kit(app, 2, "4", "red_blue_green_yellow_pink_black_", "shock_long_shock_shock_shock_shock_");
        record("six.spr", "2_0.5\n1_0.1#\n");
        MainRecordActivity b = open();
        row(b, "six.spr").getChildAt(0).performClick();
        ShadowSoundPool sixLong = Support.pool(b, "soundLong");
        assertTrue(Support.idleUntil(() -> !b.running, 3000));
        assertTrue(sixLong.wasPathPlayed(six + "/v4_b.wav"));
    }

    @Test
    public void kitNotDownloadedSendsToKits() throws Exception {
        Support.kit(app, 1, "7", COLOURS, KINDS);
        new File(Support.kit(app, 3, "9", COLOURS, KINDS), "v9_l.wav").delete();
        record("a.spr", "2_0.5\n0_0.1#\n");
        record("b.spr", "3_0.5\n0_0.1#\n");
        // a.spr: no TD_2 at all; b.spr: TD_3 lacks a pad's sound file.
        for (String name : new String[] {"a.spr", "b.spr"}) {
            // A fresh screen for each record, because a refusal finishes the screen.
            MainRecordActivity a = open();
            row(a, name).getChildAt(0).performClick();
            assertEquals("Пожалуйста, скачайте сыгранный набор.", ShadowToast.getTextOfLatestToast());
            assertEquals(MainSetActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }
}
