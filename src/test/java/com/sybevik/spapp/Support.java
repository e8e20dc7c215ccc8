package com.sybevik.spapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: running the main looper in real time, and a downloaded kit on storage. */
final class Support {

    private Support() {
    }

    /** Idles the main looper while real time passes, until done says so or ms have gone by. */
    static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The views of the given type under root (root included), in tree order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The shadow of the activity's SoundPool field of that name. */
    static ShadowSoundPool pool(Activity activity, String field) {
        try {
            Field f = activity.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return shadowOf((SoundPool) f.get(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lays out kit folder n as the kits screen downloads it: TD_n/SPdata n.txt (colours and kinds
     * given as "red_blue_..._") and one short WAV v(pos)_(letter).wav per pad. Returns the folder.
     */
    static File kit(Context context, int n, String pos, String colours, String kinds) throws IOException {
        File dir = new File(context.getExternalFilesDir("SPdownload"), "TD_" + n);
        dir.mkdirs();
        int pads = colours.split("_").length;
        write(new File(dir, "SPdata" + n + ".txt"),
                ("#SPpersonal\nkit" + pads + "_" + colours + "\n" + kinds + "\n" + pos + "\n").getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < pads; i++) {
            write(new File(dir, "v" + pos + "_" + (char) ('a' + i) + ".wav"), wav(i));
        }
        return dir;
    }

    /** A valid 16-bit mono PCM WAV of 80 samples, its tone set by k. */
    static byte[] wav(int k) {
        int n = 80;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 2 * n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) {
            b.putShort((short) (4000 * Math.sin(i * (k + 1) / 4.0)));
        }
        return b.array();
    }

    static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
