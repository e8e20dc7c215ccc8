/*
 * Exercises the music screen that plays a downloaded kit. Each test writes a kit to disk with
 * Support.kit, starts the screen with an optional "id" extra, and waits until 12 pads appear or
 * the screen is finishing. Pads are tapped with raw touch events. The tests check which file each
 * SoundPool played, the saved kit choice, the fallback to the kits screen, and the timing of
 * repeat patterns. Every opened screen is kept so its pad and background timers can be stopped
 * after each test.
 */
package com.sybevik.spapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * One colour per pad, each ending in an underscore; pads 0 to 6 use seven colours, and pads 7
     * to 11 repeat them from red.
     */
    static final String COLOURS = "red_blue_green_yellow_pink_black_gray_red_blue_green_yellow_pink_";
    /**
     * One kind per pad: pads 1, 3 and 10 are "long" and play from soundLong, the rest from
     * soundShock.
     */
    static final String KINDS = "shock_long_shock_long_shock_shock_shock_shock_shock_shock_long_shock_";

    final Application app = RuntimeEnvironment.getApplication();
    final List<MainMusicActivity> opened = new ArrayList<>();

    @After
    public void stopTimers() {
        for (MainMusicActivity a : opened) {
            // Passes "cut" to both timer methods after each test, so no timer of an opened screen
            // keeps ticking into the next test.
            a.bootloadTimer("cut");
            a.bootloadTimerFon("cut");
        }
    }

    MainMusicActivity open(Integer id) throws Exception {
        Intent intent = new Intent(app, MainMusicActivity.class);
        // Without an id the screen falls back to the kit saved earlier, as the second open in the
        // first test shows.
        if (id != null) intent.putExtra("id", id);
        MainMusicActivity a = Robolectric.buildActivity(MainMusicActivity.class, intent).setup().get();
        opened.add(a);
        // Waits up to 3000 ms for either outcome and does not check which came; the tests assert
        // that themselves.
        Support.idleUntil(() -> a.buts.size() == 12 || a.isFinishing(), 3000);
        return a;
    }


    static void tap(View v) {
        // The touch is at (1, 1), inside the view, with ACTION_DOWN only.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void kitBuildsItsPadsAndEachPadPlaysItsOwnFile() throws Exception {
        File dir = Support.kit(app, 3, "7", COLOURS, KINDS);
        MainMusicActivity a = open(2);
        assertEquals(12, a.buts.size());
        ViewGroup row = (ViewGroup) a.buts.get(0).getParent();
        assertEquals(3, row.getChildCount());
        assertEquals(4, ((ViewGroup) row.getParent()).getChildCount());
        // Seven backgrounds in COLOURS order; pad i uses boxes[i % 7] because the colour list
        // starts over after gray.
        int[] boxes = {R.drawable.boxredgr, R.drawable.boxbluegr, R.drawable.boxgreengr, R.drawable.boxyellowgr,
                R.drawable.boxpinkgr, R.drawable.boxblackgr, R.drawable.boxgraygr};
        for (int i = 0; i < 12; i++) {
            assertEquals(boxes[i % 7], shadowOf(a.buts.get(i).getBackground()).getCreatedFromResId());
        }

        tap(a.buts.get(0));
        tap(a.buts.get(1));
        tap(a.buts.get(10));
        // A pad's file letter follows its index, a for pad 0, b for 1 and k for 10, and its kind
        // picks the pool.
        assertTrue(Support.pool(a, "soundShock").wasPathPlayed(dir + "/v7_a.wav"));
        assertTrue(Support.pool(a, "soundLong").wasPathPlayed(dir + "/v7_b.wav"));
        assertTrue(Support.pool(a, "soundLong").wasPathPlayed(dir + "/v7_k.wav"));
        // More than two taps between two 100 ms ticks of the background timer shake the screen.
        tap(a.buts.get(2));
        View base = a.findViewById(R.id.IDlayoutmusic);
        assertTrue(Support.idleUntil(() -> !shadowOf(base).getAnimations().isEmpty(), 2000));

        // The record icon only tells that recording comes later.
        a.images.get(1).performClick();
        assertEquals("Скоро... Запись трека в формат (*.wav)", ShadowToast.getTextOfLatestToast());
        // The record icon starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Opening with id 2 saves it under IDkit, and a later open without an extra restores it
        // into selectKit.
        assertEquals(2, app.getSharedPreferences("ID_kit", 0).getInt("IDkit", -1));
        MainMusicActivity again = open(null);
        assertEquals(12, again.buts.size());
        assertEquals(2, again.selectKit);

        // Once the screen is left, its background timer no longer ticks.
        ActivityController<MainMusicActivity> left = Robolectric.buildActivity(MainMusicActivity.class).setup();
        Support.idleUntil(() -> left.get().buts.size() == 12, 3000);
        left.pause().stop().destroy();
        Support.idleUntil(() -> false, 200); // ticks already on their way
        // The flags are set by hand after destroy; a timer still ticking would move fonCount off
        // 3, so the unchanged count shows it stopped.
        left.get().fonAnim = true;
        left.get().fonCount = 3;
        Support.idleUntil(() -> false, 300);
        assertEquals(3, left.get().fonCount);
    }

    @Test
    public void withoutAKitGoesBackToTheKitsScreen() throws Exception {
        // With one pad file removed the kit counts as not downloaded; a null, 0 or 4 id each
        // finishes the screen and starts the kits screen.
        new File(Support.kit(app, 1, "3", COLOURS, KINDS), "v3_e.wav").delete();
        for (Integer id : new Integer[] {null, 0, 4}) {
            MainMusicActivity a = open(id);
            assertTrue(a.isFinishing());
            assertEquals(MainSetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals("Пожалуйста, скачайте сыгранный набор.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatPatternPlaysThePadOnItsSteps() throws Exception {
        File dir = Support.kit(app, 1, "5", COLOURS, KINDS);
        MainMusicActivity a = open(0);
        // Icon 2 enters repeat editing, so a tap on pad 1 opens its pattern dialog instead of
        // playing it.
        a.images.get(2).performClick();
        tap(a.buts.get(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The three method buttons appear only after idling: add at 0, remove at 1, start and stop
        // at 2.
        assertTrue(Support.idleUntil(() -> a.butMethodOn.size() == 3, 3000));
        // Six adds stop at 5 lines; with eight step buttons per row, butOn 40 is in the row shown
        // at five lines.
        for (int i = 0; i < 6; i++) {
            a.butMethodOn.get(0).performClick(); // "Добавить"
        }
        assertEquals(5, (int) a.lineOn[1]);
        assertEquals(View.VISIBLE, ((View) a.butOn.get(40).getParent()).getVisibility());
        // Six removes stop at 1 line: butOn 8 stays visible while butOn 16 is hidden.
        for (int i = 0; i < 6; i++) {
            a.butMethodOn.get(1).performClick(); // "Убрать"
        }
        assertEquals(1, (int) a.lineOn[1]);
        assertEquals(View.VISIBLE, ((View) a.butOn.get(8).getParent()).getVisibility());
        assertEquals(View.INVISIBLE, ((View) a.butOn.get(16).getParent()).getVisibility());

        // Steps 1 and 3 of pad 1 are switched on before playback starts.
        a.butOn.get(1).performClick();
        a.butOn.get(3).performClick();
        a.butTempoOn.get(4).performClick(); // "220": a tick every 250 ms
        ShadowSoundPool pool = Support.pool(a, "soundLong");
        String own = dir + "/v5_b.wav";
        // Button 2 starts playback, and its label turns to the stop wording.
        a.butMethodOn.get(2).performClick();
        assertEquals("Выключить", a.butMethodOn.get(2).getText().toString());
        long start = System.currentTimeMillis();
        // Run one queued task at a time, noting the step on which each play came.
        List<Integer> steps = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops once step index 4 is reached or after 3000 ms; running one task at a time ties
        // each play to the step current when it happened.
        while (a.stepOn[1] < 4 && System.currentTimeMillis() - start < 3000) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
                if (pool.getPathPlaybacks(own).size() > steps.size()) steps.add(a.stepOn[1]);
            }
        }
        // Four ticks of 250 ms take about 1000 ms, so 2000 ms leaves room and still catches a
        // tempo that did not change.
        assertTrue(System.currentTimeMillis() - start < 2000);
        // Only the switched-on steps 1 and 3 played pad 1's own file.
        assertEquals(List.of(1, 3), steps);

        // "x" closes the dialog and leaves repeat edit mode: a pad plays again.
        ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.IDdialogrepeat)).getChildAt(0)).getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.editRepeat);
        tap(a.buts.get(3));
        assertTrue(pool.wasPathPlayed(dir + "/v5_d.wav"));
    }
}
