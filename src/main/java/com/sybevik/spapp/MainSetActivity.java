/*
 * Shows a screen listing downloadable sample kits. It fetches a kit catalogue text file into
 * external storage, or reuses a cached copy when offline, and parses it into parallel per-kit
 * string arrays. It then makes sure each kit's preview image and data file are on disk, and builds
 * one card per kit with details and select buttons. The details dialog can fetch a kit's sound
 * files one at a time while advancing a progress bar, and the select button opens
 * MainMusicActivity. Callbacks share state through instance fields: stage counters must reach
 * kitCount before the next stage starts, and kitNext and kitFileCount step through one kit's file
 * list.
 */
package com.sybevik.spapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class MainSetActivity extends Activity {

    /**
     * getW and getH hold the root layout's measured pixel size, captured in onCreate's post
     * callback, and nearly every view size in this class is derived from them. nameSize and
     * infoSize are text sizes chosen from that size.
     */
    int getW, getH, nameSize, infoSize;

    /**
     * Horizontal progress bar of the download dialog. It is created in bootloadDownloadKit's post
     * callback and advanced by bootloadDownloadSoundKit, so it has to exist before the first sound
     * step runs.
     */
    ProgressBar bar = null;

    /**
     * Dialogs are kept in fields so onStart can show them again and onStop can dismiss them. They
     * are set back to null once a download finishes or fails, or when the download is refused
     * offline.
     */
    Dialog dialogKit = null;
    Dialog dialogDownloadKit  = null;

    /**
     * The toolbar's close and refresh buttons. bootloadInterfaceUpdate enables or disables them
     * while loading.
     */
    ImageView imClose = null;
    ImageView imUpdate = null;

    /**
     * Notice card shown when no catalogue is cached. Null means it is not on screen, which
     * bootloadInformationDownload uses to avoid adding it twice.
     */
    LinearLayout layoutDownload = null;

    /**
     * One card container per kit, indexed by kit position. The refresh handler removes these from
     * the base layout before rebuilding.
     */
    LinearLayout[] kitsLayout = null;

    /**
     * Select buttons, indexed by the running ids counter assigned in each card's post callback.
     */
    Button[] butSelect = null;

    ImageView[] image = null;

    /**
     * Counter incremented once per built card. It is reset to -1 in bootloadIntegerKit, so the
     * first card built gets 0. Its value becomes the button id, which is passed on as the "id"
     * extra.
     */
    int ids = -1;

    /**
     * Number of kits, taken from the first catalogue line.
     */
    int kitCount = 0;

    /**
     * Parallel arrays with one slot per kit, filled from the ten underscore-separated fields of
     * each catalogue line, in this declaration order.
     */
    String[] kitPos = null;
    String[] kitImage = null;
    String[] kitName = null;
    String[] kitQuickInfo = null;
    String[] kitFullInfo = null;
    String[] kitCreator = null;
    String[] kitLink = null;
    String[] kitTutorial = null;
    String[] kitCountPad = null;
    String[] kitActive = null;

    /**
     * File list for a single kit. bootloadInformationSoundKit rebuilds it on every call, so it
     * reflects whichever kit was queried last.
     */
    String[] kitFilesSound = null;
    /**
     * Letter suffix per sound file index: file 0 gets "a", file 1 gets "b", and so on through the
     * 26 entries.
     */
    String[] kitSoundSuffixes = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k",
            "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
            "v", "w", "x", "y", "z"};

    /**
     * Number of files in the last parsed kit, including its data file; -1 until the first parse.
     */
    int kitFileCount = -1;
    /**
     * Index into kitFilesSound of the file being fetched. The download button sets it to 0 before
     * the download chain starts.
     */
    int kitNext = -1;
    /**
     * Counts of kits whose preview image, and whose data file, is ready. Each stage moves on only
     * when its counter equals kitCount.
     */
    int kitNowDownload = 0;
    int kitNowDownloadInfo = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_set);

        final LinearLayout layout = findViewById(R.id.IDlayoutset);
        // Sizes are read inside post() because the layout has no width or height until it has been
        // laid out; read directly in onCreate they would be 0.
        layout.post(new Runnable() {
            @Override
            public void run() {

                getW = layout.getWidth();
                getH = layout.getHeight();

                // Both bounds are strict. A 720x1200 layout gets sizes 17/14, while a layout
                // exactly 700 wide gets 16/13.
                if(getW > 700 && getH > 1090){
                    nameSize = 17; infoSize = 14;
                } else{
                    nameSize = 16; infoSize = 13;
                }

                // The toolbar is built first because bootloadServerUpdate calls
                // bootloadInterfaceUpdate, which uses imClose and imUpdate.
                bootloadToolBar();

                // The result of connectingToInternet picks between the online and the cached path.
                MainConnectActivity con = new MainConnectActivity(MainSetActivity.this);
                boolean isConnect = con.connectingToInternet();

                bootloadServerUpdate(isConnect);

                // This runs after the update has been started, and only acts when the SPmean
                // folder holds an isSPkit_info.txt file.
                bootloadRemoveOldFiles();
            }
        });

    }

    /**
     * If SPmean contains isSPkit_info.txt, recursively deletes both the SPmean and SPdownload
     * folders.
     */
    public void bootloadRemoveOldFiles(){
        File file = new File(getExternalFilesDir("SPmean").toString() + "/isSPkit_info.txt");
        if (file.exists()) {
            File fileMean  = new File(getExternalFilesDir("SPmean").toString());
            File fileDownload  = new File(getExternalFilesDir("SPdownload").toString());

            deleteDirectory(fileMean);
            deleteDirectory(fileDownload);
        }
    }

    /**
     * Deletes depth-first: children go first so that path.delete() on a directory can succeed,
     * since File.delete removes only empty directories. Returns the result of deleting path
     * itself, which is false when it did not exist.
     */
    public boolean deleteDirectory(File path) {
        if(path.exists()) {
            File[] files = path.listFiles();
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return(path.delete());
    }

    /**
     * Shows any dialog held in a field again, pairing with onStop's dismiss, so an open dialog
     * comes back when the activity returns to view.
     */
    @Override
    protected void onStart() {

        if(dialogKit != null)
            dialogKit.show();

        if(dialogDownloadKit != null)
            dialogDownloadKit.show();

        super.onStart();
    }

    @Override
    protected void onStop() {

        if(dialogDownloadKit != null)
            dialogDownloadKit.dismiss();

        if(dialogKit != null)
            dialogKit.dismiss();

        super.onStop();
    }

    /**
     * Resets the progress counters and allocates every per-kit array with cnt slots. It must run
     * before parsing fills the arrays and before cards are built. Zeroing the counters lets a
     * refresh pass the stage gates again from the start.
     */
    public void bootloadIntegerKit(int cnt){

        ids = -1;
        kitNowDownload  = 0;
        kitNowDownloadInfo = 0;
        kitNext = -1;

        kitsLayout = new LinearLayout[cnt];
        butSelect = new Button[cnt];

        kitPos = new String[cnt];
        kitImage = new String[cnt];
        kitName = new String[cnt];
        kitQuickInfo = new String[cnt];
        kitFullInfo = new String[cnt];
        kitCreator = new String[cnt];
        kitLink = new String[cnt];
        kitTutorial = new String[cnt];
        kitCountPad = new String[cnt];
        kitActive = new String[cnt];

        image = new ImageView[cnt];

    }

    /**
     * Online, hides the notice, disables the toolbar and downloads the catalogue to
     * SPmean/SPkits.txt; on success the catalogue is parsed. On failure it falls back to the
     * offline branch, which uses a cached catalogue if one exists.
     */
    public void bootloadServerUpdate(boolean connect) {

        if(connect){

            bootloadInformationDownload("cut");
            bootloadInterfaceUpdate("cut");

            // FileLoadingTask is given the source, the destination file and a listener; the
            // callbacks below drive the next step.
            new FileLoadingTask("http://kits.example/SPkits.txt", new File(getExternalFilesDir("SPmean").toString() + "/SPkits.txt"), new FileLoadingListener() {
                @Override
                public void onBegin() {
                    Toast.makeText(MainSetActivity.this, "Обновление информации, пожалуйста подождите...", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess() {
                    bootloadInformationKit();
                }
                @Override
                public void onFailure(Throwable cause) {
                    bootloadInterfaceUpdate("cut");
                    bootloadInformationDownload("cut");
                    bootloadServerUpdate(false);
                }
                @Override
                public void onEnd() {
                }
            }).execute();

        } else{

            // Offline: a cached catalogue is parsed as usual. Without one, the notice card is
            // shown and nothing else is loaded.
            if(isFile("SPmean", "SPkits.txt")) {

                bootloadInformationDownload("cut");
                bootloadInformationKit();

            } else {

                bootloadInformationDownload("add");

            }
        }
    }

    public void bootloadInformationKit() {

        ArrayList<String> lineInfo = readFile(getExternalFilesDir("SPmean").toString() + "/SPkits.txt");

        Pattern pat = Pattern.compile("[-]?[0-9]+(.[0-9]+)?");
        Matcher  matcher = pat.matcher(lineInfo.get(0));

        while (matcher.find())
            kitCount = Integer.parseInt(matcher.group());


        // Allocation has to come after kitCount is known and before the arrays are filled.
        bootloadIntegerKit(kitCount);

        String line;

        // Each field is cut at the next "_" and the line is trimmed past it. For example,
        // "1_a.png_Name_..." gives kitPos "1" and kitImage "a.png". Because of this, a field
        // cannot contain "_", and the tenth field must also be followed by one.
        for(int i = 0; i < kitCount; i++) {

            line = lineInfo.get(i+1);

            for(int s = 0; s < 10; s++) {

                if(s == 0){
                    kitPos[i] = line.substring(0, line.indexOf("_"));
                }
                if(s == 1){
                    kitImage[i] = line.substring(0, line.indexOf("_"));
                }
                if(s == 2){
                    kitName[i] = line.substring(0, line.indexOf("_"));
                }
                if(s == 3){
                    kitQuickInfo[i] = line.substring(0, line.indexOf("_"));
                }
                if(s == 4){
                    kitFullInfo[i] = line.substring(0, line.indexOf("_"));
                }
                if(s == 5){
                    kitCreator[i] = line.substring(0, line.indexOf("_"));
                }
                if(s == 6){
                    kitLink[i] = line.substring(0, line.indexOf("_"));
                }
                if(s == 7){
                    kitTutorial[i] = line.substring(0, line.indexOf("_"));
                }
                if(s == 8){
                    kitCountPad[i] = line.substring(0, line.indexOf("_"));
                }
                if(s == 9){
                    kitActive[i] = line.substring(0, line.indexOf("_"));
                }

                line = line.substring(line.indexOf("_")+1, line.length());

            }

            Log.e("KITS", kitPos[i] + " / " + kitImage[i] + " / " + kitName[i] + " / " + kitQuickInfo[i] + " / "  + kitFullInfo[i]
                    + " / " + kitCreator[i] + " / "  + kitLink[i]  + " / " + kitTutorial[i]  + " / " + kitCountPad[i] + " / " + kitActive[i]);
        }

        // Parsing is complete, so the image stage starts.
        bootloadDownloadFileKit();

    }

    /**
     * For each kit, checks for the preview image at SPdownload/TD_n/kitImage, where n is the kit
     * index plus 1. Missing images are downloaded and present ones are counted at once. When
     * kitNowDownload reaches kitCount, from either path, the data-file stage starts.
     */
    public void bootloadDownloadFileKit() {

        MainConnectActivity con = new MainConnectActivity(MainSetActivity.this);
        final boolean isConnect = con.connectingToInternet();

        if(isConnect){

            for(int i = 0; i < kitCount; i++) {

                if(!isFile("SPdownload", "TD_" + (i + 1) + "/" + kitImage[i])) {
                    File imageFile = new File(getExternalFilesDir("SPdownload").toString() + "/TD_" + (i + 1) + "/" + kitImage[i]);
                    // The image name comes from the catalogue, so its canonical path must resolve
                    // inside the kit's TD folder. A kit that fails this check is skipped and not
                    // counted, so the data-file stage is not reached in that run.
                    if(!isInsideFolder(new File(getExternalFilesDir("SPdownload"), "TD_" + (i + 1)), imageFile)) {
                        continue;
                    }
                    new FileLoadingTask("http://kits.example/" + kitImage[i], imageFile, new FileLoadingListener() {
                        @Override
                        public void onBegin() {

                        }
                        @Override
                        public void onSuccess() {
                            kitNowDownload++;
                            if (kitNowDownload == kitCount) {
                                bootloadDownloadFileKitInfo();
                            }
                        }
                        @Override
                        public void onFailure(Throwable cause) {
                            // On failure, the toolbar is re-enabled so the user can close the
                            // screen or retry the refresh.
                            Toast.makeText(MainSetActivity.this, "Проверьте соединение с интернетом.", Toast.LENGTH_LONG).show();
                            bootloadInterfaceUpdate("add");
                        }
                        @Override
                        public void onEnd() {

                        }
                    }).execute();
                } else {
                    kitNowDownload++;
                    if (kitNowDownload == kitCount) {
                        bootloadDownloadFileKitInfo();
                    }
                }
            }

        } else{

            // Offline, each missing image shows a toast and re-enables the toolbar. Only when
            // every image is present does the counter reach kitCount.
            for(int i = 0; i < kitCount; i++) {

                if(!isFile("SPdownload", "TD_" + (i + 1) + "/" + kitImage[i])) {

                    Toast.makeText(this, "Проверьте соединение с интернетом.", Toast.LENGTH_LONG).show();
                    bootloadInterfaceUpdate("add");

                } else {

                    kitNowDownload++;
                    if (kitNowDownload == kitCount) {
                        bootloadDownloadFileKitInfo();
                    }
                }
            }
        }

    }

    /**
     * Online, downloads every kit's SPdata<n>.txt into TD_n without checking whether it is already
     * there. When the last success brings kitNowDownloadInfo to kitCount, one card is built per
     * kit and the toolbar is re-enabled. The offline branch checks the images rather than the data
     * files.
     */
    public void bootloadDownloadFileKitInfo() {

        MainConnectActivity con = new MainConnectActivity(MainSetActivity.this);
        final boolean isConnect = con.connectingToInternet();

        if(isConnect){

            for(int i = 0; i < kitCount; i++) {

                new FileLoadingTask("http://kits.example/" + "SPdata" + (i+1) + ".txt", new File(getExternalFilesDir("SPdownload").toString() + "/TD_" + (i + 1) + "/" + "SPdata" + (i+1) + ".txt"), new FileLoadingListener() {
                    @Override
                    public void onBegin() {

                    }
                    @Override
                    public void onSuccess() {
                        kitNowDownloadInfo++;

                        if(kitNowDownloadInfo == kitCount){

                            // isConnect is true throughout this branch, so the completion toast is
                            // shown here.
                            if(isConnect)
                                Toast.makeText(MainSetActivity.this, "Обновление успешно завершено.", Toast.LENGTH_LONG).show();

                            for(int s = 0; s < kitCount; s++) {
                                // The icon path passed here is the same image location that
                                // bootloadDownloadFileKit filled.
                                bootloadKitInterface(s,
                                        getExternalFilesDir("SPdownload").toString() + "/TD_" + (s + 1) + "/" + kitImage[s],
                                        kitName[s],
                                        kitQuickInfo[s],
                                        kitActive[s]);
                            }
                            bootloadInterfaceUpdate("add");
                        }
                    }
                    @Override
                    public void onFailure(Throwable cause) {

                        // On failure, re-enables the toolbar without building cards, so the user
                        // can retry.
                        Toast.makeText(MainSetActivity.this, "Проверьте соединение с интернетом.", Toast.LENGTH_LONG).show();
                        bootloadInterfaceUpdate("add");

                    }
                    @Override
                    public void onEnd() {
                    }
                }).execute();

            }

        } else{

            for(int i = 0; i < kitCount; i++) {

                if(!isFile("SPdownload", "TD_" + (i + 1) + "/" + kitImage[i])) {

                    Toast.makeText(this, "Проверьте соединение с интернетом.", Toast.LENGTH_LONG).show();
                    // A missing image sends control back through the cached-catalogue path, which
                    // ends in bootloadDownloadFileKit's offline branch.
                    bootloadServerUpdate(false);

                } else {

                    kitNowDownloadInfo++;
                    if (kitNowDownloadInfo == kitCount) {

                        // isConnect is false in this branch, so no completion toast is shown.
                        if(isConnect)
                            Toast.makeText(this, "Обновление успешно завершено.", Toast.LENGTH_LONG).show();

                        for(int s = 0; s < kitCount; s++) {
                            bootloadKitInterface(s,
                                    getExternalFilesDir("SPdownload").toString() + "/TD_" + (s+1) + "/" + kitImage[s],
                                    kitName[s],
                                    kitQuickInfo[s],
                                    kitActive[s]);

                        }
                        bootloadInterfaceUpdate("add");
                    }
                }
            }
        }

    }

    /**
     * Builds a toolbar row getH/13 high, with a close button on the left and a refresh button on
     * the right. Both buttons are getW/9 wide. With getW 720 they are 80 px wide, and refresh gets
     * a left margin of 720 - 160 - 10 = 550, which places it near the right edge after close's 4
     * px margin.
     */
    public void bootloadToolBar() {

        final LinearLayout baseLayout = findViewById(R.id.IDlayoutaddset);

        final Animation anim = AnimationUtils.makeInAnimation(this, false);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(500);

        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(getW, getH / 13);
        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setLayoutParams(layParams);

        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(getW / 9, getH / 13);
        closeParams.setMargins(4, 0, 0, 0);
        imClose = new ImageView(this);
        // getIdentifier looks up a drawable by name at run time; bootloadInterfaceUpdate switches
        // between the _off and _non variants.
        imClose.setBackgroundResource(getResources().getIdentifier("a0_off", "drawable", getPackageName()));
        imClose.setLayoutParams(closeParams);
        imClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation animation = AnimationUtils.loadAnimation(MainSetActivity.this, R.anim.animclick);
                v.startAnimation(animation);

                // Closing only finishes this activity; any downloads already started are left to
                // their own callbacks.
                finish();
            }
        });

        LinearLayout.LayoutParams updateParams = new LinearLayout.LayoutParams(getW / 9, getH / 13);
        updateParams.setMargins(getW - (getW / 9)*2 - 10, 0, 0, 0);
        imUpdate = new ImageView(this);
        imUpdate.setBackgroundResource(getResources().getIdentifier("a3_off", "drawable", getPackageName()));
        imUpdate.setLayoutParams(updateParams);
        imUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Animation animation = AnimationUtils.loadAnimation(MainSetActivity.this, R.anim.animclick);
                v.startAnimation(animation);

                // Removes the current cards before reloading, so rebuilt cards do not stack under
                // the old ones. This must happen before bootloadServerUpdate replaces kitsLayout
                // through bootloadIntegerKit.
                for(int i = 0; i < kitCount; i++) {
                    baseLayout.removeView(kitsLayout[i]);
                }

                MainConnectActivity con = new MainConnectActivity(MainSetActivity.this);
                boolean isConnect = con.connectingToInternet();
                bootloadServerUpdate(isConnect);
            }
        });


        lay.addView(imClose);
        lay.addView(imUpdate);

        baseLayout.addView(lay);

    }

    /**
     * Mode "add" creates the notice card once, and "cut" removes it and clears the field so a
     * later "add" creates it again. Any other string does nothing.
     */
    public void bootloadInformationDownload(String mode) {

        final LinearLayout baseLayout = findViewById(R.id.IDlayoutaddset);

        switch (mode) {
            case "add":

                if(layoutDownload == null) {

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getW-10, getH/5);
                    layoutParams.setMargins(5, 5, 5, 5);

                    layoutDownload = new LinearLayout(this);
                    layoutDownload.setOrientation(LinearLayout.VERTICAL);
                    layoutDownload.setBackgroundResource(R.drawable.setbox);
                    layoutDownload.setLayoutParams(layoutParams);
                    // The text view is sized from the card's measured size, which exists only
                    // after layout, so it is built inside post().
                    layoutDownload.post(new Runnable() {
                        @Override
                        public void run() {

                            final int gW = layoutDownload.getWidth();
                            final int gH = layoutDownload.getHeight();

                            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(gW, gH);
                            textParams.setMargins(2, 0, 0, 0);
                            TextView text = new TextView(MainSetActivity.this);
                            text.setLayoutParams(textParams);
                            text.setText("Вам необходимо, один раз загрузить данную страницу, тем самым прогрузившиеся страница повторно будет лишь обновлять свои данные. После загрузки начальных данных, Вы сможете выбирать загруженные наборы в режиме Offline.");
                            text.setTextColor(Color.RED);
                            text.setTextSize(infoSize);
                            layoutDownload.addView(text);


                        }
                    });

                    baseLayout.addView(layoutDownload);
                }

            break;

            case "cut":

                if(layoutDownload != null) {
                    baseLayout.removeView(layoutDownload);
                    layoutDownload = null;
                }

            break;

        }
    }

    /**
     * Builds one kit card. The empty card is added to the base layout at once, and its contents
     * are built in post() once the card has a size. The icon is a square of side gH-16, and the
     * text column, gW-(gH-16) wide, is split into three rows of (gH-16)/3. For example, a 240 px
     * card gets a 224 px icon and rows 74 px high.
     */
    public void bootloadKitInterface(final int id, final String icon, final String name, final String info, final String active) {

        Log.e("ACTIVE", "" + active);

        final LinearLayout baseLayout = findViewById(R.id.IDlayoutaddset);         //базовый слой формы

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getW-10, getH/5);  //параметры слоев
        layoutParams.setMargins(5, 5, 5, 5);

        kitsLayout[id] = new LinearLayout(this);                                                            //общий слой (контент)
        kitsLayout[id].setOrientation(LinearLayout.HORIZONTAL);
        kitsLayout[id].setBackgroundResource(R.drawable.setbox);
        kitsLayout[id].setLayoutParams(layoutParams);
        kitsLayout[id].post(new Runnable() {
            @Override
            public void run() {

                final int gW = kitsLayout[id].getWidth();
                final int gH = kitsLayout[id].getHeight();

                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(gH-16, gH-16);
                imageParams.setMargins(2, 2, 2, 2);
                ImageView image = new ImageView(MainSetActivity.this);

                // An active value of "false" shows the kit0 placeholder and disables both buttons;
                // any other value counts as active and shows the downloaded icon.
                if(active.equals("false")) {
                    image.setBackgroundResource(getResources().getIdentifier("kit0", "drawable", getPackageName()));
                } else {
                    image.setImageURI(Uri.parse(icon));
                    image.setMinimumHeight(gH-16);
                    image.setMinimumWidth(gH-16);
                }

                image.setLayoutParams(imageParams);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(gW-(gH-16), gH-16);
                LinearLayout layText = new LinearLayout(MainSetActivity.this);
                layText.setOrientation(LinearLayout.VERTICAL);
                layText.setLayoutParams(layoutParams);

                //- Informations

                LinearLayout.LayoutParams layNameParams = new LinearLayout.LayoutParams(gW - (gH-16), (gH-16)/3);
                LinearLayout layName = new LinearLayout(MainSetActivity.this);
                layName.setOrientation(LinearLayout.HORIZONTAL);
                layName.setLayoutParams(layNameParams);

                // The name text leaves room for the square download icon beside it, (gH-16)/3
                // wide, plus 5 px.
                LinearLayout.LayoutParams textNameParams = new LinearLayout.LayoutParams(gW-(gH-16)-((gH-16)/3)-5, (gH-16)/3);
                TextView textName = new TextView(MainSetActivity.this);
                textName.setLayoutParams(textNameParams);
                textName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                textName.setText(name);
                textName.setTextColor(Color.BLACK);
                textName.setTextSize(nameSize);

                LinearLayout.LayoutParams imageDlParams = new LinearLayout.LayoutParams((gH-16)/3, (gH-16)/3);
                imageDlParams.setMargins(0, 0, 0, 0);
                ImageView imageDl = new ImageView(MainSetActivity.this);
                imageDl.setLayoutParams(imageDlParams);
                imageDl.setBackgroundResource(getResources().getIdentifier("download", "drawable", getPackageName()));

                LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(gW-(gH-16), (gH-16)/3);
                fullParams.setMargins(4, 0, 0 ,0);
                TextView textInfo = new TextView(MainSetActivity.this);
                textInfo.setLayoutParams(fullParams);
                textInfo.setText(info);
                textInfo.setTextColor(Color.BLACK);
                textInfo.setTextSize(infoSize);

                LinearLayout layButton = new LinearLayout(MainSetActivity.this);
                layButton.setOrientation(LinearLayout.HORIZONTAL);
                layButton.setLayoutParams(fullParams);

                // Two buttons share the text column width, each losing 16 px to its 4 px margins
                // and spacing.
                LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams((gW-(gH-16))/2-16, (gH-16)/3);
                butParams.setMargins(4, 0, 4 ,0);

                // ids is incremented inside the post callback, and its value becomes both buttons'
                // id and the butSelect slot.
                ids++;

                final Button but1 = new Button(MainSetActivity.this);
                but1.setLayoutParams(butParams);
                but1.setText("Подробнее");
                but1.setTextSize(infoSize);
                but1.setTextColor(Color.BLACK);
                but1.setBackgroundResource(R.drawable.boxnullgr);
                but1.setId(ids);
                if(active.equals("false")){
                    but1.setEnabled(false);
                    but1.setTextColor(Color.GRAY);
                }
                but1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bootloadMoreDetailedInterface(id);
                    }
                });

                butSelect[ids] = new Button(MainSetActivity.this);
                butSelect[ids].setLayoutParams(butParams);
                butSelect[ids].setText("Выбрать");
                butSelect[ids].setTextSize(infoSize);
                butSelect[ids].setTextColor(Color.BLACK);
                butSelect[ids].setBackgroundResource(R.drawable.boxnullgr);
                butSelect[ids].setId(ids);
                if(active.equals("false")){
                    butSelect[ids].setEnabled(false);
                    butSelect[ids].setTextColor(Color.GRAY);
                }

                // Select stays disabled unless every listed file of the kit is on disk.
                // bootloadWorkableKit also overwrites kitFilesSound and kitFileCount with this
                // kit's list.
                if(!bootloadWorkableKit(id)){
                    butSelect[ids].setEnabled(false);
                    butSelect[ids].setTextColor(Color.GRAY);
                }

                butSelect[ids].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainSetActivity.this, MainMusicActivity.class);
                        // The clicked button's id, its ids value, is sent as the "id" extra. This
                        // activity then finishes, so Back does not return to it.
                        intent.putExtra("id", v.getId());
                        startActivity(intent);
                        finish();
                    }
                });

                layName.addView(textName);
                layName.addView(imageDl);
                layButton.addView(but1);
                layButton.addView(butSelect[ids]);

                layText.addView(layName); // 1/3
                layText.addView(textInfo); // 1/3
                layText.addView(layButton); // 1/3

                kitsLayout[id].addView(image);
                kitsLayout[id].addView(layText);

            }
        });

        // The card is attached before its post callback runs, so the card is measured in time for
        // that callback.
        baseLayout.addView(kitsLayout[id]); // добавлении на форму

    }

    /**
     * Opens a non-cancelable details dialog with a minimum size of getW by getH-100, and builds
     * its contents after layout. It holds a title bar, the icon with name and full text, a
     * disabled play/stop row, creator, link and tutorial rows, and a download button.
     */
    public void bootloadMoreDetailedInterface(final int id) {

        dialogKit = new Dialog(this);
        dialogKit.setCancelable(false);
        dialogKit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogKit.setContentView(R.layout.dialog);

        final LinearLayout lay = dialogKit.findViewById(R.id.IDtdlay);
        lay.setBackgroundResource(R.drawable.dialoggrbox);
        lay.setMinimumWidth(getW);
        lay.setMinimumHeight(getH - 100);
        lay.post(new Runnable() {
            @Override
            public void run() {

                final int gW = lay.getWidth();
                final int gH = lay.getHeight();

                LinearLayout.LayoutParams layToolBarParams = new LinearLayout.LayoutParams(gW, gH/14);
                LinearLayout layToolBar = new LinearLayout(MainSetActivity.this);
                layToolBar.setBackgroundResource(R.drawable.dialoggrtitle);
                layToolBar.setLayoutParams(layToolBarParams);
                layToolBar.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(gW - (gW/10 + 8), gH/14);
                titleParams.setMargins(4, 0, 0, 0);
                TextView title = new TextView(MainSetActivity.this);
                title.setLayoutParams(titleParams);
                title.setBackgroundResource(R.drawable.dialoggrtitle);
                title.setTextSize(infoSize+2);
                title.setText("  Подробности");
                title.setTextColor(Color.WHITE);
                title.setBackgroundColor(Color.TRANSPARENT);

                LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(gH/14, gH/14);
                exitParams.setMargins(0, 0, 4, 0);
                Button exit = new Button(MainSetActivity.this);
                exit.setLayoutParams(exitParams);
                exit.setText("x");
                exit.setTextSize(infoSize);
                exit.setTextColor(Color.WHITE);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogKit.dismiss();
                    }
                });

                LinearLayout.LayoutParams layInfoParams = new LinearLayout.LayoutParams(gW, getH/5);
                LinearLayout layInfo = new LinearLayout(MainSetActivity.this);
                layInfo.setLayoutParams(layInfoParams);
                layInfo.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getH/5, getH/5);
                imageParams.setMargins(3, 2, 2, 2);
                ImageView image = new ImageView(MainSetActivity.this);
                image.setLayoutParams(imageParams);

                // Uses the downloaded image if it exists and the kit0 placeholder otherwise.
                if(new File(getExternalFilesDir("SPdownload").toString() + "/TD_" + (id+1) + "/" + kitImage[id]).exists()){
                    image.setImageURI(Uri.parse(getExternalFilesDir("SPdownload").toString() + "/TD_" + (id+1) + "/" + kitImage[id]));
                    image.setMinimumHeight(gH-16);
                    image.setMinimumWidth(gH-16);
                }else{
                    image.setBackgroundResource(getResources().getIdentifier("kit0", "drawable", getPackageName()));
                }

                LinearLayout.LayoutParams textInfoParams = new LinearLayout.LayoutParams(gW - getH/5, getH/5);
                LinearLayout layTextInfo = new LinearLayout(MainSetActivity.this);
                layTextInfo.setLayoutParams(textInfoParams);
                layTextInfo.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams textNameParams = new LinearLayout.LayoutParams(gW - getH/5 - 5, (getH/5)/3);
                textNameParams.setMargins(5, 0, 0, 0);
                TextView textName = new TextView(MainSetActivity.this);
                textName.setLayoutParams(textNameParams);
                textName.setText(kitName[id]);
                textName.setTextColor(Color.BLACK);
                textName.setTextSize(nameSize);

                LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(gW - getH/5 - 4 - 5, (getH/5) - (getH/5)/3);
                infoParams.setMargins(5, 0, 0 ,0);
                TextView textInfo = new TextView(MainSetActivity.this);
                textInfo.setLayoutParams(infoParams);
                textInfo.setText(kitFullInfo[id]);
                textInfo.setTextColor(Color.BLACK);
                textInfo.setTextSize(infoSize);

                //- LAY OPT MUSIC

                LinearLayout.LayoutParams layOptMusicParams = new LinearLayout.LayoutParams(gW, ((getH/12) - (getH/12)/3));
                layOptMusicParams.setMargins(0, 10, 0, 0);
                LinearLayout layOptMusic = new LinearLayout(MainSetActivity.this);
                layOptMusic.setLayoutParams(layOptMusicParams);
                layOptMusic.setBackgroundResource(R.drawable.grmusicd);
                layOptMusic.setOrientation(LinearLayout.HORIZONTAL);
                layOptMusic.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                LinearLayout.LayoutParams imParams = new LinearLayout.LayoutParams((getH/12)/2, (getH/12)/2);
                imParams.setMargins(2, 0, 0, 0);

                ImageView imStart = new ImageView(MainSetActivity.this);
                imStart.setBackgroundResource(getResources().getIdentifier("play_on", "drawable", getPackageName()));
                imStart.setLayoutParams(imParams);
                // Play and stop only animate and show a toast.
                imStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Animation animation = AnimationUtils.loadAnimation(MainSetActivity.this, R.anim.animclick);
                        v.startAnimation(animation);

                        Toast.makeText(MainSetActivity.this, "Данное функция отключена автором.", Toast.LENGTH_LONG).show();
                    }
                });

                ImageView imStop = new ImageView(MainSetActivity.this);
                imStop.setBackgroundResource(getResources().getIdentifier("stop_on", "drawable", getPackageName()));
                imStop.setLayoutParams(imParams);
                imStop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Animation animation = AnimationUtils.loadAnimation(MainSetActivity.this, R.anim.animclick);
                        v.startAnimation(animation);

                        Toast.makeText(MainSetActivity.this, "Данное функция отключена автором.", Toast.LENGTH_LONG).show();
                    }
                });

                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(gW - ((getH/12)/2)*2 + 4, ((getH/12) - (getH/12)/3));
                TextView text = new TextView(MainSetActivity.this);
                text.setLayoutParams(textParams);
                text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                text.setText(" - Remix set");
                text.setTextColor(Color.BLACK);
                text.setTextSize(nameSize);

                int sW = gW;
                // sH is the height left below the info row, the music row (with its 10 px margin)
                // and the title bar. With gH 1100 and getH 1200: 240 + 67 + 10 + 78 = 395, so sH
                // is 705 and each sH/6 row is 117 px.
                int sH = gH - ((getH/5) + ((getH/12) - (getH/12)/3) + (gH/14) + 10);

                LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(sW, sH/6);
                textsParams.setMargins(0, 5, 0 ,0);

                Spannable tCreator = new SpannableString(" Создатель - " + kitCreator[id]);
                // Span offsets equal the length of each fixed prefix (13, 22 and 12 characters),
                // so the blue color covers only the value after the dash.
                tCreator.setSpan(new StyleSpan(Typeface.NORMAL), 0, kitCreator[id].length() + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tCreator.setSpan(new ForegroundColorSpan(Color.BLUE), 13, kitCreator[id].length() + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                Spannable tLink = new SpannableString(" Связь с создателем - " + kitLink[id]);
                tLink.setSpan(new StyleSpan(Typeface.NORMAL), 0, kitLink[id].length() + 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tLink.setSpan(new ForegroundColorSpan(Color.BLUE), 22, kitLink[id].length() + 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                Spannable tTutorial = new SpannableString(" Туториал - " + kitTutorial[id]);
                tTutorial.setSpan(new StyleSpan(Typeface.NORMAL), 0, kitTutorial[id].length() + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tTutorial.setSpan(new ForegroundColorSpan(Color.BLUE), 12, kitTutorial[id].length() + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView creator = new TextView(MainSetActivity.this);
                creator.setLayoutParams(textsParams);
                creator.setBackgroundResource(R.drawable.grmusicd);
                creator.setText(tCreator);
                creator.setTextSize(nameSize);

                TextView link = new TextView(MainSetActivity.this);
                link.setLayoutParams(textsParams);
                link.setBackgroundResource(R.drawable.grmusicd);
                link.setText(tLink);
                link.setTextSize(nameSize);

                TextView tutorial = new TextView(MainSetActivity.this);
                tutorial.setLayoutParams(textsParams);
                tutorial.setBackgroundResource(R.drawable.grmusicd);
                tutorial.setText(tTutorial);
                tutorial.setTextSize(nameSize);

                LinearLayout.LayoutParams layButParams = new LinearLayout.LayoutParams(sW, sH/6);
                // This top margin pushes the button row to the bottom: sH minus four rows of sH/6
                // and the three 5 px text margins. With sH 705 that is 705 - 468 - 15 = 222.
                layButParams.setMargins(0, sH - ((sH/6)*4 + 15), 0, 0);
                LinearLayout layBut = new LinearLayout(MainSetActivity.this);
                layBut.setLayoutParams(layButParams);
                layBut.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams butsParams = new LinearLayout.LayoutParams(sW, sH/6);
                Button butDownload = new Button(MainSetActivity.this);
                butDownload.setLayoutParams(butsParams);
                butDownload.setBackgroundResource(R.drawable.boxbluegr);
                butDownload.setText("Скачать");
                butDownload.setTextColor(Color.WHITE);
                butDownload.setTextSize(nameSize+1);
                // Download is disabled when the kit is already complete on disk.
                if(bootloadWorkableKit(id)){
                    butDownload.setEnabled(false);
                    butDownload.setTextColor(Color.GRAY);
                    butDownload.setBackgroundResource(R.drawable.boxnullgr);
                }

                butDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MainConnectActivity con = new MainConnectActivity(MainSetActivity.this);
                        boolean isConnect = con.connectingToInternet();

                        // Any partial files are deleted first and the file list is rebuilt for
                        // this kit. Then the download dialog is created, and its post callback
                        // starts fetching. kitNext = 0 runs in this same click, before that
                        // callback, and the callback reads kitFilesSound[kitNext].
                        if(isConnect) {
                            bootloadRemoveErrorKit(id);
                            bootloadInformationSoundKit(id);
                            bootloadDownloadKit(id);
                            kitNext = 0;
                        }else{
                            Toast.makeText(MainSetActivity.this, "Проверьте соединение с интернетом.", Toast.LENGTH_LONG).show();
                            // The field is cleared so onStart does not show the dismissed dialog
                            // again.
                            dialogKit.dismiss();
                            dialogKit = null;
                        }
                    }
                });

                layBut.addView(butDownload);

                layTextInfo.addView(textName);
                layTextInfo.addView(textInfo);

                layInfo.addView(image);
                layInfo.addView(layTextInfo);

                layOptMusic.addView(imStart);
                layOptMusic.addView(imStop);
                layOptMusic.addView(text);

                layToolBar.addView(title);
                layToolBar.addView(exit);

                lay.addView(layToolBar);
                lay.addView(layInfo);
                lay.addView(layOptMusic);

                lay.addView(creator);
                lay.addView(link);
                lay.addView(tutorial);

                lay.addView(layBut);
            }
        });

        dialogKit.show();
    }

    /**
     * Opens a non-cancelable progress dialog with a minimum height of getH/3. It has a title bar
     * (a quarter of its height) with a spinner, and below it a message and a horizontal bar.
     * Fetching starts only after these views exist.
     */
    public void bootloadDownloadKit(final int id) {

        dialogDownloadKit = new Dialog(this);
        dialogDownloadKit.setCancelable(false);
        dialogDownloadKit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDownloadKit.setContentView(R.layout.dialog);

        final LinearLayout lay = dialogDownloadKit.findViewById(R.id.IDtdlay);
        lay.setBackgroundResource(R.drawable.dialoggrbox);
        lay.setMinimumWidth(getW);
        lay.setMinimumHeight(getH / 3);
        lay.post(new Runnable() {
            @Override
            public void run() {

                final int gW = lay.getWidth();
                final int gH = lay.getHeight();

                LinearLayout.LayoutParams layToolBarParams = new LinearLayout.LayoutParams(gW, gH/4);
                LinearLayout layToolBar = new LinearLayout(MainSetActivity.this);
                layToolBar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                layToolBar.setBackgroundResource(R.drawable.dialoggrtitle);
                layToolBar.setLayoutParams(layToolBarParams);
                layToolBar.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(gW - (gH/4) - 2, gH/4);
                titleParams.setMargins(2, 0, 0, 0);
                TextView title = new TextView(MainSetActivity.this);
                title.setLayoutParams(titleParams);
                title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                title.setText("Загрузка " + kitName[id] + "...");
                title.setTextColor(Color.WHITE);
                title.setTextSize(nameSize);
                title.setBackgroundColor(Color.TRANSPARENT);

                LinearLayout.LayoutParams progParams = new LinearLayout.LayoutParams(gH/5, gH/5);
                ProgressBar prog = new ProgressBar(MainSetActivity.this, null, android.R.attr.progressBarStyle);
                prog.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                prog.setLayoutParams(progParams);

                LinearLayout.LayoutParams layProgressParams = new LinearLayout.LayoutParams(gW, gH -(gH/4));
                LinearLayout layProgress = new LinearLayout(MainSetActivity.this);
                layProgress.setOrientation(LinearLayout.VERTICAL);
                layProgress.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                layProgress.setLayoutParams(layProgressParams);

                LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(gW - 8, LinearLayout.LayoutParams.WRAP_CONTENT);
                barParams.setMargins(4,0,4,2);

                TextView textProgress = new TextView(MainSetActivity.this);
                textProgress.setLayoutParams(barParams);
                textProgress.setText("Идёт загрузка, пожалуйста подождите...");
                textProgress.setTextColor(Color.BLACK);
                textProgress.setTextSize(nameSize);
                textProgress.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                Drawable background = new ColorDrawable(Color.parseColor("#708090"));
                Drawable progress = new ColorDrawable(Color.parseColor("#32CD32"));
                ClipDrawable clipProgress = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

                // Layer ids mark the grey layer as background and the clipped green layer as
                // progress, so the bar reveals the green layer in proportion to its progress.
                LayerDrawable layerlist = new LayerDrawable(new Drawable[]{background, clipProgress});
                layerlist.setId(0, android.R.id.background);
                layerlist.setId(1, android.R.id.progress);

                bar = new ProgressBar(MainSetActivity.this, null, android.R.attr.progressBarStyleHorizontal);
                bar.setLayoutParams(new LinearLayout.LayoutParams(gW-8, LinearLayout.LayoutParams.WRAP_CONTENT));
                bar.setProgressDrawable(layerlist);
                bar.setProgress(0);
                // Each step adds 240/kitFileCount. With 8 files that is 30 per step; there are 7
                // steps, so the bar reaches 210 before the dialog closes.
                bar.setMax(240);

                layProgress.addView(textProgress);
                layProgress.addView(bar);

                layToolBar.addView(title);
                layToolBar.addView(prog);
                lay.addView(layToolBar);
                lay.addView(layProgress);

                // Fetching starts here so that bar exists before the first progress update.
                bootloadDownloadSoundKit(id);
            }
        });

        dialogDownloadKit.show();

    }

    /**
     * Fetches one kit's files in order, one at a time. Each success, or a file already present,
     * advances kitNext and calls this method again; the last index closes both dialogs and enables
     * the kit's select button if the kit is now complete. It requires kitFilesSound built for this
     * kit and a valid kitNext.
     */
    public void bootloadDownloadSoundKit(final int id) {

        if(!isFile("SPdownload", "TD_" + (id + 1) + "/" + kitFilesSound[kitNext])) {
            File soundFile = new File(getExternalFilesDir("SPdownload").toString() + "/TD_" + (id + 1) + "/" + kitFilesSound[kitNext]);
            // A file name that resolves outside the kit's TD folder aborts the whole download: the
            // kit's files are removed and both dialogs closed.
            if(!isInsideFolder(new File(getExternalFilesDir("SPdownload"), "TD_" + (id + 1)), soundFile)) {
                bootloadRemoveErrorKit(id);

                if (dialogDownloadKit != null) {
                    dialogDownloadKit.dismiss();
                    dialogDownloadKit = null;
                }
                if (dialogKit != null) {
                    dialogKit.dismiss();
                    dialogKit = null;
                }
                return;
            }
            new FileLoadingTask("http://kits.example/" + kitFilesSound[kitNext], soundFile, new FileLoadingListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onSuccess() {

                    // The last index, kitFileCount-1, is the kit's SPdata file.
                    if (kitNext != kitFileCount - 1) {
                        kitNext++;
                        bar.setProgress(bar.getProgress() + 240/kitFileCount);
                        bootloadDownloadSoundKit(id);
                    } else {
                        if (dialogDownloadKit != null) {
                            dialogDownloadKit.dismiss();
                            dialogDownloadKit = null;
                        }
                        if (dialogKit != null) {
                            dialogKit.dismiss();
                            dialogKit = null;
                        }
                        if(bootloadWorkableKit(id)){
                            // This looks up butSelect by kit index, while cards fill butSelect by
                            // the ids counter.
                            butSelect[id].setEnabled(true);
                            butSelect[id].setTextColor(Color.BLACK);
                        }
                    }

                }

                @Override
                public void onFailure(Throwable cause) {

                    Toast.makeText(MainSetActivity.this, "Проверьте соединение с интернетом. " + cause, Toast.LENGTH_LONG).show();
                    // On failure, every file of the kit is deleted so a partial kit is never
                    // treated as complete.
                    bootloadRemoveErrorKit(id);

                    if (dialogDownloadKit != null) {
                        dialogDownloadKit.dismiss();
                        dialogDownloadKit = null;
                    }
                    if (dialogKit != null) {
                        dialogKit.dismiss();
                        dialogKit = null;
                    }
                }

                @Override
                public void onEnd() {

                }
            }).execute();
        } else {
            // A file already present advances at once through a direct call, so each present file
            // adds one level of recursion.
            if (kitNext != kitFileCount - 1) {
                kitNext++;
                bar.setProgress(bar.getProgress() + 240/kitFileCount);
                bootloadDownloadSoundKit(id);
            } else {
                if (dialogDownloadKit != null) {
                    dialogDownloadKit.dismiss();
                    dialogDownloadKit = null;
                }
                if (dialogKit != null) {
                    dialogKit.dismiss();
                    dialogKit = null;
                }
                if(bootloadWorkableKit(id)){
                    butSelect[id].setEnabled(true);
                    butSelect[id].setTextColor(Color.BLACK);
                }
            }
        }
    }

    /**
     * "add" enables both toolbar buttons with their _off drawables, and "cut" disables them with
     * the _non drawables. It needs bootloadToolBar to have run first.
     */
    public void bootloadInterfaceUpdate(String mode) {
        switch (mode) {
            case "add":
                imClose.setBackgroundResource(getResources().getIdentifier("a0_off", "drawable", getPackageName()));
                imClose.setEnabled(true);
                imUpdate.setBackgroundResource(getResources().getIdentifier("a3_off", "drawable", getPackageName()));
                imUpdate.setEnabled(true);
                break;
            case "cut":
                imClose.setBackgroundResource(getResources().getIdentifier("a0_non", "drawable", getPackageName()));
                imClose.setEnabled(false);
                imUpdate.setBackgroundResource(getResources().getIdentifier("a3_non", "drawable", getPackageName()));
                imUpdate.setEnabled(false);
                break;
        }
    }

    public boolean isFile(String type, String path) {

        // path is relative to the app's external files folder of the given type.
        File fileInfo = new File(getExternalFilesDir(type).toString() + "/" + path);
        return fileInfo.exists();

    }

    /**
     * Returns the file's lines in order. If the file cannot be opened the list is empty, and a
     * read error keeps the lines read so far.
     */
    public ArrayList<String> readFile(String path) {

        ArrayList<String> arr = new ArrayList<String>();
        File myFile = new File(path);

        try {

            FileInputStream inputStream = new FileInputStream(myFile);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    arr.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try { bufferedReader.close(); } catch (IOException e) { e.printStackTrace(); }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * Sets kitFileCount from the last number in the kit's count field, then names its files
     * "v<pos>_<letter>.wav", with the last one replaced by the data file. For example, kitPos "3"
     * with count 4 gives v3_a.wav, v3_b.wav, v3_c.wav and SPdata<i+1>.txt. It overwrites the
     * shared fields on every call.
     */
    public void bootloadInformationSoundKit(int i) {

        Pattern pat = Pattern.compile("[-]?[0-9]+(.[0-9]+)?");
        Matcher matcher = pat.matcher(kitCountPad[i]);
        while (matcher.find())
            kitFileCount = Integer.parseInt(matcher.group());

        kitFilesSound = new String[kitFileCount];

        Log.e("KITS", "POS " + kitFileCount);

        for(int s = 0; s < kitFileCount; s++) {

            kitFilesSound[s] = "v" + kitPos[i] + "_" + kitSoundSuffixes[s] + ".wav";

            if(s == kitFileCount - 1)
                kitFilesSound[s] = "SPdata" + (i+1) + ".txt";

            Log.e("KITS", "Files " + kitFilesSound[s]);

        }

    }

    /**
     * Returns true only when every listed file exists in TD_<i+1>; a count of 0 also returns true.
     */
    public boolean bootloadWorkableKit(int i) {

        bootloadInformationSoundKit(i);

        int fin = 0;

        for(int s = 0; s < kitFileCount; s++) {

            if(isFile("SPdownload", "TD_" + (i + 1) + "/" + kitFilesSound[s])){
                fin++;
                Log.e("GET " + i, "- " + fin);
            }

        }

        if(fin != kitFileCount)
            return false;
        else
            return true;

    }

    /**
     * Deletes each listed file of the kit that exists and resolves inside its TD folder.
     */
    public void bootloadRemoveErrorKit(int i) {

        bootloadInformationSoundKit(i);

        for(int s = 0; s < kitFileCount; s++) {
            File file = new File(getExternalFilesDir("SPdownload").toString() + "/TD_" + (i + 1) + "/" + kitFilesSound[s]);
            if (file.exists() && isInsideFolder(new File(getExternalFilesDir("SPdownload"), "TD_" + (i + 1)), file))
                file.delete();
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the trailing separator keeps a sibling
     * such as TD_10 from matching TD_1. For example, TD_1/../TD_2/x resolves outside TD_1 and
     * gives false. Any IOException also gives false.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Thread that copies a URL to a file through FileUtils.copyURLToFile and reports the outcome
     * to onDownloadComplete.
     */
    private class LoadFile extends Thread {

        private final String src;
        private final File dest;

        LoadFile(String src, File dest) {
            this.src = src;
            this.dest = dest;
        }

        @Override
        public void run() {

            try {
                FileUtils.copyURLToFile(new URL(src), dest);
                onDownloadComplete(true);
            } catch (IOException e) {
                e.printStackTrace();
                onDownloadComplete(false);
            }
        }
    }

    /**
     * Only logs whether the copy succeeded.
     */
    private void onDownloadComplete(boolean success){
        if(success){
            Log.e("SERVER: true - ", "" + success);
        } else{
            Log.e("SERVER: false - ", "" + success);
        }
    }

}
