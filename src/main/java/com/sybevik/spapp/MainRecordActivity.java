/*
 * Lists the .spr record files in the "Shock Panel Track" folder on external storage as rows with
 * play and stop buttons, and replays a chosen record by sounding pads at their recorded times.
 * Play tears down any current playback, resets the parse state, reads the record, parses its
 * header and per-pad tick lists, checks the kit's data file and wav samples in app storage, loads
 * them into two SoundPools and starts a 10 ms timer. Each timer fire posts tickRunnable to the UI
 * thread, which turns the counter into a "tens.units" string and plays each pad whose recorded
 * tick equals it. Reaching the record's end tick, pressing stop or the activity stopping releases
 * everything.
 */
package com.sybevik.spapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainRecordActivity extends Activity {

    // Game sounds
    String[] panelsSound = null;
    /**
     * One letter per panel index names that panel's sample file, so a kit can have at most 26
     * panels.
     */
    String[] soundSuffixes = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    /**
     * soundShock holds panels of type "shock" and soundLong those of type "long"; both are created
     * per playback and released in bootloadFinishTick.
     */
    private SoundPool soundShock, soundLong;

    ArrayList<String> recordLines = new ArrayList<>(12);
    int kitId = -1;
    String kitPos = null;
    /**
     * "-1.0" is never produced by returnCountRS, so the timer cannot trigger the end of playback
     * until a header has set a real end tick.
     */
    String finalTick = "-1.0";
    /**
     * These four arrays are indexed by pad id 0..11; tickTemp holds a pad's unsplit tick text
     * until bootloadMethodFinishSort splits it into tickTimes.
     */
    String[][] tickTimes = new String[12][];
    String[] tickTemp = new String[12];
    int[] tickCounts = new int[12];
    /**
     * A pad counts as used when tickIndexes[i] == i; pad 0 passes this check by default, but its
     * tick count stays 0 unless the record lists it.
     */
    int[] tickIndexes = new int[12];
    //timer counter
    int tickCount = 0;
    /**
     * tickCount counts units 0..9 within the current tens value and tickTens counts completed
     * groups of ten fires.
     */
    int tickTens = 0;
    String tickText = null;

    /**
     * Checked by tickRunnable so that fires already queued on the UI thread do nothing once
     * playback is torn down.
     */
    boolean running = false;

    // Timer
    private Timer stickTimer;

    // Timer Runnable
    private Runnable tickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Each run advances the counter once, so for a pad to sound, a tick must be stored
            // exactly as returnCountRS formats it, e.g. "3.7"; "3.70" would never match.
            if(running) {
                tickText = returnCountRS(tickCount);
                for(int i=0; i<12; i++) {
                    if (i == tickIndexes[i]) {
                        for(int s=0; s<tickCounts[i]; s++) {
                            if (tickText.equals(tickTimes[i][s])) {
                                // Pad i maps to sound id i + 1, because SoundPool ids start at 1
                                // and bootloadKit loads one sample per panel in order.
                                playSound(i + 1);
                            }
                        }
                    }
                }
                if(tickText.equals(finalTick)) {
                    bootloadFinishTick();
                }
            }
        }
    };

    // Button container
    int[][] buttonSlots = null;

    // Load layout & resize
    int layoutWidth;
    int layoutHeight;
    int textSize; // text size
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_record);

        final LinearLayout layout = findViewById(R.id.IDlayoutrecord);
        // Width and height are 0 until the first layout pass, so the sizing and row building are
        // deferred until the view has been measured.
        layout.post(new Runnable() {
            @Override
            public void run() {
                layoutWidth = layout.getWidth();
                layoutHeight = layout.getHeight();
                // Text size depends on the layout size
                if(layoutWidth > 700 && layoutHeight > 1090) {
                    textSize = 20; // normal
                } else {
                    textSize = 17; // small
                }
                bootloadToolBar();
                // Searching files
                bootloadTrack();
            }
        });
    }
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    @Override
    protected void onStop()
    {
        // Stops the timer and releases both SoundPools so that nothing keeps playing while the
        // activity is not visible.
        bootloadFinishTick();
        super.onStop();
    }
    public void bootloadToolBar() {
        // Basic Layout
        final LinearLayout baseLayout = findViewById(R.id.IDlayoutaddrec);

        // Animation descr.
        Animation anim = AnimationUtils.makeInAnimation(MainRecordActivity.this, false);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(500);

        // Add function toolbar
        // Top toolbar settlement
        final LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(layoutWidth, (layoutHeight / 13));
        layParams.setMargins(0, 10, 0, 0);
        LinearLayout lay = new LinearLayout(MainRecordActivity.this);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setLayoutParams(layParams);

        // Back button settlement
        final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(layoutWidth / 9, (layoutHeight / 13));
        imageParams.setMargins(4, 0, 0, 0);
        ImageView image = new ImageView(MainRecordActivity.this);
        image.setBackgroundResource(getResources().getIdentifier("a0_off", "drawable", getPackageName()));
        image.setLayoutParams(imageParams);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(MainRecordActivity.this, R.anim.animclick);
                v.startAnimation(animation);
                finish();
            }
        });

        // Text
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(layoutWidth - (layoutWidth / 9), (layoutHeight / 13));
        TextView text = new TextView(MainRecordActivity.this);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(textParams);
        text.setTextColor(Color.BLACK);
        text.setTextSize(textSize + 3);
        text.setText("Записи");

        lay.addView(image);
        lay.addView(text);
        baseLayout.addView(lay);
    }
    /**
     * Adds one record row: two square buttons as tall as the row (one eighteenth of the layout
     * height), followed by the record file name.
     */
    public void bootloadRecordInterface(final String name) {
        // Basic layout
        final LinearLayout lay = findViewById(R.id.IDlayoutaddrec);

        final LinearLayout.LayoutParams layRecordParams = new LinearLayout.LayoutParams(layoutWidth, (layoutHeight / 18));
        layRecordParams.setMargins(0, 5, 0, 0);
        LinearLayout layRecord = new LinearLayout(MainRecordActivity.this);
        layRecord.setOrientation(LinearLayout.HORIZONTAL);
        layRecord.setLayoutParams(layRecordParams);
        layRecord.setBackgroundResource(R.drawable.grmusicd);

        // Image buttons
        final LinearLayout.LayoutParams imParams = new LinearLayout.LayoutParams((layoutHeight / 18), (layoutHeight / 18));
        imParams.setMargins(0, 0, 1, 0);
        ImageView imStart = new ImageView(MainRecordActivity.this);
        imStart.setBackgroundResource(getResources().getIdentifier("play_on", "drawable", getPackageName()));
        imStart.setLayoutParams(imParams);
        ImageView imStop = new ImageView(MainRecordActivity.this);
        imStop.setBackgroundResource(getResources().getIdentifier("stop_on", "drawable", getPackageName()));
        imStop.setLayoutParams(imParams);

        // Text button
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(layoutWidth - ((layoutHeight / 18) * 2) - 12, (layoutHeight / 18));
        textParams.setMargins(6, 0, 0, 0);
        final TextView text = new TextView(MainRecordActivity.this);
        text.setLayoutParams(textParams);
        text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        text.setText(name);
        text.setTextColor(Color.BLACK);
        text.setTextSize(textSize);

        imStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(MainRecordActivity.this, R.anim.animclick);
                v.startAnimation(animation);
                // Stop current playback
                bootloadFinishTick();
                // Reset state
                bootloadStartTick();
                // start new track
                readFile("Shock Panel Track/" + text.getText());
                // A record removed or unreadable since the list was built has no lines to play.
                if (!recordLines.isEmpty()) bootloadMethodSort();
            }
        });

        imStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(MainRecordActivity.this, R.anim.animclick);
                v.startAnimation(animation);
                // Stop track
                bootloadFinishTick();
            }
        });

        layRecord.addView(imStart);
        layRecord.addView(imStop);
        layRecord.addView(text);
        lay.addView(layRecord);
    }
    /**
     * One row per .spr file; nothing is added when storage is unmounted or the folder holds no
     * such files.
     */
    public void bootloadTrack() {
        ArrayList<String> files = getFileList("Shock Panel Track");
        // External storage not available
        if (files == null) {
            return;
        }
        for(int i=0; i<files.size(); i++) {
            bootloadRecordInterface(files.get(i));
        }
    }
    /**
     * Returns null when external storage is not mounted, an empty list when the folder is missing
     * or cannot be listed, and otherwise the bare names (not paths) of its direct entries ending
     * in ".spr".
     */
    public static ArrayList<String> getFileList(String path) {
        ArrayList<String> ret;
        if (!isExternalAvailable()) {
            // SD card is not available at all
            ret = null;
        } else {
            ret = new ArrayList<String>();
            File file = new File(Environment.getExternalStorageDirectory() + "/" + path);
            // List of files in the folder
            File[] listOfFiles;
            if (file.listFiles() != null) {
                listOfFiles = file.listFiles();
                int filesCount = listOfFiles.length;
                String s = null;
                for(int i=0; i<filesCount; i++) {
                    s = listOfFiles[i].getName();
                    if (s.endsWith(".spr")) {
                        ret.add(listOfFiles[i].getName());
                    }
                }
            }
        }
        return ret;
    }
    // Check external memory status
    public static boolean isExternalAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    // Reading record file
    public void readFile(String path) {
        File myFile = new File(Environment.getExternalStorageDirectory().toString() + "/" + path);
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(myFile);
            // Reads with the platform default charset.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            try {
                while ((line = bufferedReader.readLine ()) != null) {
                    recordLines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try { bufferedReader.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Parses the header and pad lines, then opens the kit data file "SPdata<kit>.txt" in app
     * storage; on success it fills panelsSound and starts playback through
     * bootloadMethodFinishSort.
     */
    public void bootloadMethodSort() {
        // For example, header "4_12.3" gives kitId 4 and finalTick "12.3".
        kitId = Integer.parseInt(recordLines.get(0).substring(0, recordLines.get(0).indexOf("_"))); // read kit number
        finalTick = recordLines.get(0).substring(recordLines.get(0).indexOf("_") + 1, recordLines.get(0).length()); // read end tag
        for(int i=1; i<recordLines.size(); i++) {
            // read line(s)
            String line = recordLines.get(i);

            int pos = line.indexOf("_");
            // Pad ids must be 0..11 to index the pad arrays; a later line for the same pad
            // replaces the earlier one.
            int idPad = Integer.parseInt(line.substring(0, pos)); // read pad id

            String temp = line.substring(pos + 1, line.length());
            tickTemp[idPad] = temp; // save content temporary for pad id
            // For example, "2_0.5#1.3#" stores "0.5#1.3#" for pad 2 and counts 2 ticks, because
            // split drops the trailing empty field.
            tickCounts[idPad] = temp.split("#").length; // number of ticks for this pad
            tickIndexes[idPad] = idPad; // mark the pad as used
        }

        // The header holds the kit's folder number, e.g. kit 4 is stored under TD_4 / SPdata4.txt.
        File file = new File(getExternalFilesDir("SPdownload").toString() + "/TD_" +kitId+"/SPdata" +kitId+ ".txt");
        if(!file.exists()) {
            finish();
            Toast.makeText(MainRecordActivity.this, "Пожалуйста, скачайте сыгранный набор.", Toast.LENGTH_LONG).show();
            Intent window = new Intent(MainRecordActivity.this , MainSetActivity.class);
            startActivity(window);
        } else {
            ArrayList<String> infoFile = readFileKit(file.toString());
            // The kit file must start with "#SPpersonal"; any other first line leaves playback
            // unstarted and the screen open.
            if(infoFile.get(0).equals("#SPpersonal")) {
                kitPos = infoFile.get(3); // names the sound files v<kitPos>_<suffix>.wav
                int cntPanels = returnCountPanels(infoFile.get(1).substring(0, infoFile.get(1).indexOf("_")));
                // create value matrix
                panelsSound = new String[cntPanels];
                 if(returnDownloadKit(kitId, cntPanels)) {
                    String lineSound = infoFile.get(2).substring(infoFile.get(0).indexOf("_") + 1, infoFile.get(2).length());
                     for(int i=0; i<cntPanels; i++) {
                         panelsSound[i] = lineSound.substring(0, lineSound.indexOf("_"));
                         lineSound = lineSound.substring(lineSound.indexOf("_") + 1, lineSound.length());
                     }
                     bootloadMethodFinishSort();
                 } else {
                     finish();
                     Toast.makeText(MainRecordActivity.this, "Пожалуйста, скачайте сыгранный набор.", Toast.LENGTH_LONG).show();
                 }
            }
        }
    }
    /**
     * Returns the last run of digits in the text as an int, e.g. "P12x6" gives 6, or -1 when the
     * text has no digit.
     */
    public int returnCountPanels(String text) {
        int countFinish = -1;
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(text);
        int start = 0;
        String value;
        while (matcher.find(start)) {
            start = matcher.end();
            value = text.substring(matcher.start(), matcher.end());
            countFinish = Integer.parseInt(value);
        }
        return countFinish;
    }
    /**
     * Every panel 0..cnt-1 needs "TD_<id>/v<kitPos>_<suffix>.wav". If any is missing, the
     * kit-download screen opens and this one closes.
     */
    public boolean returnDownloadKit(int id, int cnt) {
        // check sounds
        File soundFile = null;
        // Counts the sample files that exist; the kit is complete only when the count reaches cnt.
        int finCnt = 0;
        for (int i=0; i<cnt; i++) {
            soundFile = new File(getExternalFilesDir("SPdownload").toString() + "/TD_"+ id + "/v" + kitPos + "_" + soundSuffixes[i] + ".wav");
            if (soundFile.exists()) {
                finCnt++;
            }
        }
        if(finCnt == cnt) {
            return true;
        } else {
            Toast.makeText(MainRecordActivity.this, "Пожалуйста, скачайте сыгранный набор.", Toast.LENGTH_LONG).show();
            Intent window = new Intent(MainRecordActivity.this , MainSetActivity.class);
            startActivity(window);
            finish();
        }
        return false;
    }
    // Reading all lines of the file
    public ArrayList<String> readFileKit(String path) {
        ArrayList<String> arr = new ArrayList<>();
        File myFile = new File(path);
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(myFile);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            try {
                while ((line = bufferedReader.readLine ()) != null) {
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
     * Splits each used pad's tick text into its tick array, then builds the sound pools and starts
     * the timer, so this must run only after panelsSound is filled.
     */
    public void bootloadMethodFinishSort() {
        for (int i=0; i<12; i++) {
            if (i == tickIndexes[i]) {
                tickTimes[i] = new String[tickCounts[i]]; // save counts for pad id
                for(int s=0; s<tickCounts[i]; s++) {
                    // Each tick, the last one included, must end with "#"; otherwise indexOf
                    // returns -1 and substring throws. For "0.5#1.3#" the result is {"0.5",
                    // "1.3"}.
                    tickTimes[i][s] = tickTemp[i].substring(0,tickTemp[i].indexOf("#")); // read ticks
                    tickTemp[i] = tickTemp[i].substring(tickTemp[i].indexOf("#") + 1,tickTemp[i].length()); // remove ticks from line
                }
            }
        }
        // Setup sound engine, one sample per panel of the kit
        bootloadMedia(kitId, panelsSound.length);
        // Start Timer
        running = true;
        bootloadRSTimer("add");
    }
    /**
     * Gives the parse state new empty arrays, replacing those that bootloadFinishTick set to null;
     * it must run between bootloadFinishTick and readFile.
     */
    public void bootloadStartTick() {
        recordLines = new ArrayList<>(12);
        kitId = -1;
        finalTick = "-1.0";
        tickTimes = new String[12][];
        tickTemp = new String[12];
        tickCounts = new int[12];
        tickIndexes = new int[12];
    }
    /**
     * Clears running first so queued fires stop, then cancels the timer, releases both pools and
     * resets the counter; the pad arrays are left null until bootloadStartTick.
     */
    public void bootloadFinishTick() {
        running = false;
        tickCount = 0;
        tickTens = 0;
        finalTick = "-1.0";
        bootloadRSTimer("cut");
        if(soundShock!=null) {
            soundShock.release();
            soundShock = null;
        }
        if(soundLong!=null) {
            soundLong.release();
            soundLong = null;
        }
        // Clean vars
        recordLines.clear();
        kitId = -1;
        finalTick = "-1.0";
        tickTimes = null;
        tickTemp = null;
        tickCounts = null;
        tickIndexes = null;
    }
    /**
     * Formats the counter and advances it: starting from 0, successive calls give "0.0", "0.1" …
     * "0.9", then "1.0" (tickCount reset to 1), "1.1", and so on, one step per 10 ms fire.
     */
    public String returnCountRS(int cnt) {
        String text;
        if (cnt != 10) {
            text = Integer.toString(tickTens)+"."+Integer.toString(cnt);
            tickCount++;
        } else {
            tickTens++;
            text = Integer.toString(tickTens)+".0";
            tickCount = 1;
        }
        return text;
    }
    // Timer engine
    public void bootloadRSTimer(String method) {
        if(method.equals("add")) {
            if(stickTimer == null) {
                stickTimer = new Timer();
                stickTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onTimerFired();
                    }
                }, 0, 10); // startup
            }
        }
        if(method.equals("cut")) {
            if (stickTimer != null) {
                stickTimer.cancel();
                stickTimer = null;
            }
        }
    }
    // Callback from timer
    private void onTimerFired() {
        // Moves each fire onto the UI thread, where the click handlers also change the same
        // playback state.
        runOnUiThread(tickRunnable);
    }
    public void playSoundMode(int id, String mode) {
        switch (mode) {
            case "shock":
                // Full left and right volume, priority 0, no looping, normal rate; an unknown mode
                // plays nothing.
                soundShock.play(id, 1f, 1f, 0, 0, 1f);
                break;
            case "long":
                soundLong.play(id, 1f, 1f, 0, 0, 1f);
                break;
        }
    }
    /**
     * id is the 1-based panel number; panel types other than "long" or "shock" stay silent.
     */
    public void playSound(int id) {
        if(panelsSound[id - 1].equals("long")){ //check the kit type
            playSoundMode(id, "long");
        } // if
        if(panelsSound[id - 1].equals("shock")){ //check the kit type
            playSoundMode(id, "shock");
        } // if
    }
    public void bootloadMedia(int kit, int cnt) {
        // check and build soundpools
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) createOldSoundPool(cnt);
        else createNewSoundPool(cnt);
        bootloadKit(kit, cnt);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createNewSoundPool(int cnt) {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundLong = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(1)
                .build();
        soundShock = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(cnt * 2)
                .build();
    }
    @SuppressWarnings("deprecation")
    private void createOldSoundPool(int cnt) {
        soundShock = new SoundPool(cnt * 2, AudioManager.STREAM_MUSIC, 0);
        soundLong = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    }
    /**
     * Loads the same files that returnDownloadKit checked, in panel order; every panel type must
     * be "long" or "shock", because any other value loads nothing into either pool and shifts the
     * ids of later panels.
     */
    public void bootloadKit(int kit, int cnt) {
        for (int i=0; i<cnt; i++) {
            if(panelsSound[i].equals("long")){ //check the kit type
                soundLong.load(getExternalFilesDir("SPdownload").toString() + "/TD_" + kit + "/v" + kitPos + "_" +soundSuffixes[i] + ".wav", 1);
                // A placeholder load in the other pool keeps both pools' sound ids equal to the
                // 1-based panel number for playSound.
                soundShock.load("/", 0);
            } // if
            if(panelsSound[i].equals("shock")){ //check the kit type
                soundShock.load(getExternalFilesDir("SPdownload").toString() + "/TD_" + kit + "/v" + kitPos + "_" + soundSuffixes[i] + ".wav", 1);
                soundLong.load("/", 0);
            } // if
        }
    }
}
