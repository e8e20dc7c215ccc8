/*
 * Checks the splash screen and the start menu under Robolectric, polling the main looper in real
 * time through Support.idleUntil. The splash must play its sound and then hand over to
 * MainStartActivity, and once it is destroyed early it must start nothing. The menu's buttons are
 * clicked in array order, and each one either starts its mapped screen or, for the null slot,
 * shows a toast and starts nothing.
 */
package com.sybevik.spapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashPlaysItsSoundThenOpensTheMenu() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result is ignored; the isFinishing assertion below reports a timeout instead.
        Support.idleUntil(splash::isFinishing, 6000);
        // Reads the activity's private "sound" SoundPool field by reflection.
        assertTrue(Support.pool(splash, "sound").wasResourcePlayed(R.raw.v3_i));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainStartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingLater() throws Exception {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // Idles 300 ms so the splash is running, then tears it down through pause, stop and
        // destroy.
        Support.idleUntil(() -> false, 300);
        splash.pause().stop().destroy();
        // Idles well past the splash's hand-over time; a null intent means nothing was queued
        // after destroy.
        Support.idleUntil(() -> false, 3500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void eachMenuButtonOpensItsScreen() {
        MainStartActivity menu = Robolectric.buildActivity(MainStartActivity.class).setup().get();
        // Runs the work posted during setup before any button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Index i pairs with buts[i]; the null at index 3 is the button that only shows a toast.
        Class<?>[] screens = {MainMusicActivity.class, MainExpertActivity.class, MainSetActivity.class, null,
                MainOptionActivity.class, MainProjectActivity.class, MainCreatorActivity.class};
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < screens.length; i++) {
            menu.buts[i].performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (screens[i] == null) {
                assertNull(started);
                assertEquals("Скоро... Запись трека в формат (*.wav)", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            }
        }
    }
}
