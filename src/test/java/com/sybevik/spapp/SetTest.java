/*
 * Drives the kits screen (MainSetActivity) under Robolectric against a local HTTP server that
 * serves a catalogue folder, with the JVM's HTTP proxy pointed at that server so the app's own
 * URLs reach it. Before each test external storage is mounted, and afterwards the server is
 * stopped and the proxy properties are cleared. Helpers copy the sample catalogue minus one file
 * to force a failed fetch, start the screen and wait for both kit rows, find text views by exact
 * text, and walk kit 2 through its details dialog to the download button.
 */
package com.sybevik.spapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import kitserver.KitServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SetTest {

    /**
     * Sample catalogue on disk, relative to the working directory. catalogueWithout copies from
     * it, and downloaded kit files are compared with it byte for byte.
     */
    private static final File KITS = new File("stubs/kits");

    /**
     * Gives each test fresh folders, deleted after it, to hold trimmed catalogue copies.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by serve and stopped in stopServer; it stays null in tests that never call serve.
     */
    private HttpServer server;

    @Before
    public void mountStorage() {
        // Runs before each test, so every activity built in it sees external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        // The null check covers tests that never serve; stop(0) does not wait for open exchanges
        // to finish.
        if (server != null) {
            server.stop(0);
        }
        // Clearing the proxy keeps a later test's HTTP requests from going to this test's closed
        // port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Points http://kits.example/ at the kit server stand-in serving folder. */
    private void serve(File folder) throws IOException {
        // Port 0 lets the server take a free port, which is read back from its address below.
        server = KitServer.start(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** A copy of the sample catalogue that lacks the file of that name. */
    private File catalogueWithout(String name) throws IOException {
        File folder = tmp.newFolder();
        for (File file : KITS.listFiles()) {
            // The name must match exactly, so catalogueWithout("kit2.png") drops only that picture
            // and the server then answers 404 for it.
            if (!file.getName().equals(name)) {
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
            }
        }
        return folder;
    }

    /** Starts the kits screen and waits until both kits of the catalogue are listed. */
    private static MainSetActivity listed() throws InterruptedException {
        MainSetActivity set = Robolectric.buildActivity(MainSetActivity.class).setup().get();
        // butSelect fills in as rows are built, so a non-null index 1 means the second kit's row
        // exists; the assertion fails after 5 s.
        assertTrue(Support.idleUntil(() -> set.butSelect != null && set.butSelect[1] != null, 5000));
        return set;
    }

    /** The text views under root showing text. */
    private static List<TextView> find(View root, String text) {
        List<TextView> found = new ArrayList<>();
        for (TextView view : Support.views(root, TextView.class)) {
            // Compares the whole text, so labels that only contain text are not found.
            if (text.equals(view.getText().toString())) {
                found.add(view);
            }
        }
        return found;
    }

    /** Clicks kit 2's "Подробнее", then the details dialog's "Скачать". */
    private static void downloadKit2(MainSetActivity set) throws InterruptedException {
        // Index 1 is the second "Подробнее" in tree order, which is kit 2's; index 0 belongs to
        // kit 1.
        find(set.findViewById(R.id.IDlayoutaddset), "Подробнее").get(1).performClick();
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's buttons appear only after the looper runs, so they are polled rather than
        // read at once.
        assertTrue(Support.idleUntil(() -> !find(details, "Скачать").isEmpty(), 2000));
        assertEquals(1, find(details, "Двенадцать пэдов в семи цветах, короткие и длинные звуки.").size());
        find(details, "Скачать").get(0).performClick();
    }

    @Test
    public void listsTheCatalogueDownloadsAKitAndChoosesIt() throws Exception {
        serve(KITS);
        MainSetActivity set = listed();
        View list = set.findViewById(R.id.IDlayoutaddset);
        // One row each: kit 1 shows "Скоро" and kit 2 shows "Тестовый набор".
        assertEquals(1, find(list, "Скоро").size());
        assertEquals(1, find(list, "Тестовый набор").size());
        // kit 1 is inactive; kit 2 is active but not downloaded yet
        assertFalse(find(list, "Подробнее").get(0).isEnabled());
        assertFalse(set.butSelect[0].isEnabled());
        assertFalse(set.butSelect[1].isEnabled());

        downloadKit2(set);
        // Kit 2's select button being enabled is the signal that its download has finished.
        assertTrue(Support.idleUntil(() -> set.butSelect[1].isEnabled(), 5000));
        set.butSelect[1].performClick();
        Intent play = shadowOf(set).getNextStartedActivity();
        assertEquals(MainMusicActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(set.isFinishing());
        // kit play opens TD_<id+1>/SPdata<id+1>.txt: catalogue line 2, stored in TD_2
        int id = play.getIntExtra("id", -1);
        assertEquals(1, id);
        File kit = new File(set.getExternalFilesDir("SPdownload"), "TD_" + (id + 1));
        String[] files = kit.list();
        assertEquals(14, files.length); // picture, 12 sounds v5_a..v5_l, SPdata2.txt
        assertTrue(Arrays.asList(files).contains("SPdata" + (id + 1) + ".txt"));
        // Each stored file must match the catalogue file of the same name byte for byte, so a
        // renamed or truncated download fails here.
        for (String name : files) {
            assertArrayEquals(Files.readAllBytes(new File(KITS, name).toPath()), Files.readAllBytes(new File(kit, name).toPath()));
        }
    }

    @Test
    public void offlineListsTheStoredCatalogueOrAsksToLoadThePageOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One-byte files in the old layout; only their existence is checked later.
        File oldInfo = new File(app.getExternalFilesDir("SPmean"), "isSPkit_info.txt");
        File oldKit = new File(app.getExternalFilesDir("SPdownload"), "TD_1/SPdata1.txt");
        oldKit.getParentFile().mkdirs();
        Support.write(oldInfo, new byte[1]);
        Support.write(oldKit, new byte[1]);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network info can be restored when the test goes back online.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainSetActivity set = Robolectric.buildActivity(MainSetActivity.class).setup().get();
        // With no stored catalogue and no network, the download layout holds a single text view,
        // which is the notice.
        assertTrue(Support.idleUntil(() -> set.layoutDownload != null && set.layoutDownload.getChildCount() == 1, 2000));
        assertTrue(((TextView) set.layoutDownload.getChildAt(0)).getText().toString().startsWith("Вам необходимо, один раз загрузить"));
        assertFalse(oldInfo.exists()); // old-format data is removed
        assertFalse(oldKit.exists());

        // back online, the refresh icon fetches the catalogue in place of the notice
        shadowOf(connectivity).setActiveNetworkInfo(online);
        serve(KITS);
        set.imUpdate.performClick();
        assertTrue(Support.idleUntil(() -> set.butSelect != null && set.butSelect[1] != null, 5000));
        // layoutDownload is set to null once the fetched list replaces the notice.
        assertNull(set.layoutDownload);

        // With the server stopped and the network gone, the new screen can list kit 2 only from
        // what the refresh above stored.
        server.stop(0);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainSetActivity again = listed();
        assertNull(again.layoutDownload);
        assertEquals(1, find(again.findViewById(R.id.IDlayoutaddset), "Тестовый набор").size());
    }

    @Test
    public void aSoundMissingOnTheServerUndoesTheDownload() throws Exception {
        // The server answers 404 for kit 2's sound v5_c.wav, so the download fails partway
        // through.
        File folder = catalogueWithout("v5_c.wav");
        serve(folder);
        MainSetActivity set = listed();
        downloadKit2(set);
        // dialogDownloadKit turning null marks the end of the failed download.
        assertTrue(Support.idleUntil(() -> set.dialogDownloadKit == null, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Проверьте соединение с интернетом. "));
        assertNull(set.dialogKit);
        assertFalse(set.butSelect[1].isEnabled());
        // v5_a, v5_b and SPdata2.txt are removed again: only the picture stays
        assertArrayEquals(new String[] {"kit2.png"}, new File(set.getExternalFilesDir("SPdownload"), "TD_2").list());
    }

    @Test
    public void aFailedPictureOrKitFileGivesTheToolbarBackAndIsNotFetchedAgain() throws Exception {
        // Without kit 2's picture, the first catalogue fetch fails; the test then waits for both
        // toolbar icons to be enabled again.
        File folder = catalogueWithout("kit2.png");
        serve(folder);
        MainSetActivity set = Robolectric.buildActivity(MainSetActivity.class).setup().get();
        assertTrue(Support.idleUntil(() -> set.imUpdate.isEnabled() && set.imClose.isEnabled(), 5000));
        assertEquals("Проверьте соединение с интернетом.", ShadowToast.getTextOfLatestToast());

        // The picture is back and a kit file is gone: the refresh ends the same way, once.
        Files.copy(new File(KITS, "kit2.png").toPath(), new File(folder, "kit2.png").toPath());
        Files.delete(new File(folder, "SPdata1.txt").toPath());
        set.imUpdate.performClick();
        assertTrue(Support.idleUntil(() -> set.imUpdate.isEnabled()
                && ShadowToast.getTextOfLatestToast().equals("Проверьте соединение с интернетом."), 5000));
        int toasts = ShadowToast.shownToastCount();
        // Idles half a second on a condition that never holds, then expects no new toast, so the
        // failed fetch is not repeated on its own.
        Support.idleUntil(() -> false, 500);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // No kit row was built, so butSelect[0] is still null.
        assertNull(set.butSelect[0]);
    }

    @Test
    public void aFailedUpdateOfflineListsTheStoredKitsOrSaysWhatIsMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each pair is a storage directory name and a relative path, filled from the catalogue
        // file with the same base name.
        String[][] stored = {{"SPmean", "SPkits.txt"}, {"SPdownload", "TD_1/kit1.png"}, {"SPdownload", "TD_1/SPdata1.txt"},
                {"SPdownload", "TD_2/kit2.png"}, {"SPdownload", "TD_2/SPdata2.txt"}};
        for (String[] file : stored) {
            File to = new File(app.getExternalFilesDir(file[0]), file[1]);
            to.getParentFile().mkdirs();
            Files.copy(new File(KITS, to.getName()).toPath(), to.toPath());
        }
        // The connection drops while the catalogue is being fetched.
        serve(KITS);
        // Holds the catalogue request open until the network has been reported as gone.
        CountDownLatch dropped = new CountDownLatch(1);
        // HttpServer picks the context with the longest matching path, so this handler replaces
        // "/" for SPkits.txt only.
        server.createContext("/SPkits.txt", exchange -> {
            try {
                dropped.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        MainSetActivity set = Robolectric.buildActivity(MainSetActivity.class).setup().get();
        // The network drops after the screen has started and before the catalogue response
        // arrives.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dropped.countDown();
        // With the fetch failed and no network, the stored catalogue and both stored kits are
        // listed.
        assertTrue(Support.idleUntil(() -> set.butSelect != null && set.butSelect[1] != null, 5000));
        assertTrue(set.imUpdate.isEnabled());
        assertTrue(set.imClose.isEnabled());

        // Offline with a stored picture missing, the refresh says so and the toolbar stays usable.
        new File(app.getExternalFilesDir("SPdownload"), "TD_2/kit2.png").delete();
        set.imUpdate.performClick();
        // Asserted straight after the click with no idling, so the offline refresh shows this
        // toast at once.
        assertEquals("Проверьте соединение с интернетом.", ShadowToast.getTextOfLatestToast());
        assertTrue(set.imUpdate.isEnabled());
    }
}
