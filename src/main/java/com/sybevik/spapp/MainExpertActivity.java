/*
 * Builds a touch drum pad: once the root layout has been measured, a dialog asks for a grid size,
 * then a grid of buttons is created and each button plays its own sample from a SoundPool. Each
 * panel's sound, color, visibility and 48-step repeat pattern live in parallel lists and arrays
 * indexed by the button's view id, which equals its position in buts. Boolean edit flags, armed
 * from the toolbar, change what a panel tap does in onTouch, and transitionMain keeps only one
 * tool armed at a time. A java.util.Timer posts ticks to the UI thread; each tick advances every
 * playing pattern by one step. The timer is started in onStart and stopped in onStop, and the grid
 * data only exists after bootloadFullSet, so ticks before then do nothing because count is still
 * -1.
 */
package com.sybevik.spapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnTouchListener so every panel button reports ACTION_DOWN to this activity, which
 * dispatches on the armed edit flag.
 */
public class MainExpertActivity extends Activity implements View.OnTouchListener{
    /**
     * Main toolbar icons. Icon i has view id -i, so a handler turns an id back into an index by
     * negating it. The list is cleared whenever the editing toolbar replaces it.
     */
    ArrayList<ImageView> images = new ArrayList<ImageView>(3);
    /**
     * Editing tool icons in the order sound, visibility, color, swap. Index 0..3 is the id
     * argument of updateInterfaceBarTool, and the view ids are -5..-8.
     */
    ArrayList<ImageView> imagesTool = new ArrayList<ImageView>(4);
    /**
     * Panel buttons. The index, the view id and the index used in every per-panel list are the
     * same number.
     */
    ArrayList<Button> buts = new ArrayList<Button>(); // panel buttons
    LinearLayout toolbarLayout;
    ImageView imTransitionMain;
    /**
     * Root layout size, read after the first layout pass. Every toolbar, panel and dialog size is
     * derived from getW and getH.
     */
    int getW;
    int getH;
    /**
     * Shared by the sound-list, repeat and info dialogs, which overwrite these fields. The other
     * dialogs use locals of the same name instead.
     */
    int dialogWidth;
    int dialogHeight;
    int panelWidth;
    int panelHeight;
    /**
     * Index of the last panel created. It starts at -1 so that the first pre-increment in
     * bootloadPanels yields id 0.
     */
    int countButs=-1;
    /**
     * Number of panels, -1 until updateIntegerStart runs. Every per-panel loop is bounded by it,
     * so loops run zero times before the grid exists.
     */
    int count=-1;
    /**
     * True while an editing tool is armed. While it is true the other tool icons and the
     * back-to-main icon only act to disarm the tool that is active.
     */
    Boolean transitionMain = false;
    Integer selectMusic=-1; // -1 or index of a built-in sound
    Boolean editMusic=false;
    ArrayList<String> music = new ArrayList<String>(); // file path per panel, or "device" for a built-in sound
    ArrayList<Integer> musicDevice = new ArrayList<Integer>(); // built-in sound index per panel
    MediaPlayer media = null;
    Boolean editColor = false;
    ArrayList<Drawable> butColor = new ArrayList<Drawable> (); // color per panel
    int selectColor=-1; // selected color 0-5
    Boolean editEmpty= false;
    ArrayList<Integer> butEmpty = new ArrayList<Integer>(); // 0 = invisible panel, 1 = visible panel
    Boolean editReplace=false;
    Integer[] butReplace={-1,-1}; // ids of the panels to swap
    Integer countReplace = -1; // number of panels selected for swapping
    Boolean workReplace = false; // swap animation running
    /**
     * One row of 48 steps per panel, which is 6 lines of 8 steps; true means the panel sounds on
     * that step.
     */
    Boolean[][]patternOn; // repeat pattern steps per panel
    Boolean editRepeat=false;
    Boolean[] repeatOn; // repeat playback on per panel
    Integer[] lineOn; // visible pattern lines per panel
    int repeatId=-1; // panel edited in the repeat dialog
    int size; // text size
    SharedPreferences sp;
    /**
     * Passed to returnTempoPeriod to get the timer period. The repeat dialog's tempo buttons set it
     * to 1..5.
     */
    int tempo=2; // tempo index 1-5
    /**
     * Null whenever playback is stopped. bootloadTimer checks this so it never starts a second
     * timer.
     */
    private Timer timerOn; // drives the repeat playback
    /**
     * Runs on the UI thread, posted there by timerMethod, because it touches views and animations.
     */
    private Runnable tick = new Runnable()
    {
        public void run()
        {
            bootloadRepeatMethod();
        }
    };
    /**
     * Rebuilt each time the repeat dialog opens and emptied when it closes. An index here is a
     * step index into patternOn.
     */
    ArrayList<Button> butOn = new ArrayList<Button>(47); // pattern step buttons
    ArrayList<Button> butTempoOn = new ArrayList<Button>(4); // tempo buttons
    ArrayList<Button> butMethodOn = new ArrayList<Button>(2); // add line, remove line, toggle playback
    /**
     * Index of the last step button created. It is reset to -1 by removeIntegerOnInterface so the
     * next dialog numbers steps from 0 again.
     */
    int butOnId=-1;
    /**
     * Step index last played per panel. -1 means the next tick plays step 0.
     */
    Integer[] stepOn; // current pattern step per panel
    /**
     * While true, ticks animate the edited panel's step buttons in the dialog instead of the panel
     * buttons in the grid.
     */
    Boolean interfaceOn=false; // repeat dialog shown
    /**
     * Recreated on every sound change. Panel i is loaded i-th, and playSound relies on sample ids
     * following that load order from 1.
     */
    private SoundPool soundShock; // plays panel sounds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are set before setContentView, which the window
        // feature request requires.
        super.onCreate(savedInstanceState);
        // fullscreen, no title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_expert);
        final LinearLayout layout = findViewById(R.id.IDlayoutmusic);

        // width and height
        layout.post(new Runnable(){
            public void run()
            {
                getW = layout.getWidth();
                getH = layout.getHeight();
                // Larger text only when both dimensions exceed the thresholds. A 720×1280 layout
                // gets 20, and a 720×960 layout gets 18.
                if (getW > 700 && getH > 1000)
                {
                    size=20;
                }
                else // for resolution
                    size=18;
                panelWidth=getW;
                // The top getH/12 is taken by the toolbar. With getH = 1200 the toolbar is 100 px
                // high and the panels share 1100 px.
                panelHeight=getH-getH/12; // space left under the toolbar

                // The size dialog is opened only here, once getW and getH are known, because its
                // layout is built from them.
                bootloadCountPanelsInterface();
            }
        });
    }

    /**
     * Only ACTION_DOWN is handled, so a sound starts on touch rather than on release. Returning
     * false leaves the button's normal press handling in place.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Panel ids run from 0 to count-1, so a non-negative id identifies a grid panel.
            if (v.getId()>=0) {
                //sound
                if (!editMusic && !editColor && !editEmpty && butEmpty.get(v.getId())!=0 && !editReplace && !editRepeat)
                {
                    // player
                    playSound(v.getId() + 1); // sound ids start at 1
                }
                //edit:
                else {
                    // The sound tool is armed from two places. The built-in list sets selectMusic
                    // to a table index, while the file picker leaves selectMusic at -1 and stores
                    // the file in path.
                    if (editMusic)
                        {
                            if (selectMusic != -1) {
                                // built-in sound
                                updateSoundAdd("shock", v.getId());
                            } else {
                                // sound file from the phone
                                updateSoundAdd("device", v.getId());
                            }
                            //interface
                            updateTransitionMain("set");
                            // Tool index 0 is the sound icon. Together with the preceding
                            // updateTransitionMain call it returns the toolbar to its idle state.
                            updateInterfaceBarTool("edit", "off", 0);
                            editMusic = false;
                        }
                        // bootloadSetColorPanel clears editColor itself, in both its success and
                        // refusal branches.
                        if (editColor) {
                            //color
                            bootloadSetColorPanel(v.getId());
                            //interface
                            updateTransitionMain("set");
                            updateInterfaceBarTool("edit", "off", 2);
                        }
                        // bootloadSetEmptyPanel toggles the tapped panel and clears editEmpty.
                        if (editEmpty) {
                            //empty
                            bootloadSetEmptyPanel(v.getId());
                            //interface
                            updateTransitionMain("set");
                            updateInterfaceBarTool("edit", "off", 1);
                        }
                        // A swap takes two taps. countReplace goes from -1 to 0 on the first tap
                        // and from 0 to 1 on the second, and the second tap starts the swap.
                        if(editReplace)
                        {
                            // only visible panels can be swapped
                            if (butEmpty.get(v.getId()) != 0) {
                                // Each accepted tap advances the counter and paints the tapped
                                // panel as selected.
                                countReplace++;
                                // mark the selected panel
                                if (countReplace == 0 || countReplace == 1) {
                                    updateReplacePanels("set", v.getId());
                                }
                                if (countReplace == 0) {
                                    butReplace[0] = v.getId();
                                }
                                if (countReplace == 1) {
                                    butReplace[1] = v.getId();
                                    bootloadPanelReplace();
                                }
                            }
                            else
                            {
                                // Tapping an invisible panel shows an info message and abandons
                                // the whole swap, including a first selection already made. It
                                // also disarms the swap tool.
                                bootloadInfo("Невозможно менять невидимую панельку местами с видимой.");
                                updateReplacePanels("cancel", -1);
                                updateTransitionMain("set");
                                updateInterfaceBarTool("edit", "off", 3);
                            }
                        }

                        // Set from toolbar icon -3 in main mode. A panel tap then opens the
                        // pattern editor for that panel instead of playing it.
                        if(editRepeat)
                        {
                            repeatId=v.getId();
                            bootloadRepeatInterface();
                        }
                }
            }
            return false;
        }
        return false;
    }

    // start/stop the repeat timer with the activity
    @Override
    protected void onStart() {
        // "add" does nothing if a timer already exists, so returning to the activity never
        // schedules two timers.
        bootloadTimer("add");
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Cancelling here stops ticks, and therefore sounds, while the activity is not visible.
        bootloadTimer("cut");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (soundShock != null) {
            soundShock.release();
        }
        super.onDestroy();
    }

    // dialog asking for the number of panels
    public void bootloadCountPanelsInterface()
    {
        // Not cancelable, so the dialog can only be left through its button with valid sizes.
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        final LinearLayout lay=dialog.findViewById(R.id.IDtdlay);
        lay.setBackgroundResource(R.drawable.dialoggrbox);
        // Minimum sizes come from the activity layout. The actual size is read back in the posted
        // runnable before any child is sized.
        lay.setMinimumWidth(getW);
        lay.setMinimumHeight(getH/3);
        lay.post(new Runnable(){
            public void run()
            {
                int dialogWidth = lay.getWidth();
                int dialogHeight = lay.getHeight();
                //toolbar
                LinearLayout.LayoutParams layToolBarParams = new LinearLayout.LayoutParams(dialogWidth,dialogHeight/5);
                LinearLayout layToolBar = new LinearLayout(MainExpertActivity.this);
                layToolBar.setBackgroundResource(R.drawable.dialoggrtitle);
                layToolBar.setLayoutParams(layToolBarParams);
                layToolBar.setOrientation(LinearLayout.HORIZONTAL);

                //text
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(dialogWidth-(dialogWidth/5)-8,dialogHeight);
                titleParams.setMargins(4,0,0,0);
                TextView title = new TextView(MainExpertActivity.this);
                title.setLayoutParams(titleParams);
                title.setBackgroundResource(R.drawable.dialoggrtitle);
                title.setTextSize(size-2);
                title.setText("Выберите количество панелек");
                title.setTextColor(Color.WHITE);
                title.setBackgroundColor(Color.TRANSPARENT);

                //exit
                LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(dialogWidth/5,dialogHeight/5);
                exitParams.setMargins(0,0,4,0);
                Button exit = new Button(MainExpertActivity.this);
                exit.setLayoutParams(exitParams);
                exit.setText("x");
                exit.setTextSize(size-2);
                exit.setTextColor(Color.WHITE);

                // field
                RelativeLayout.LayoutParams layEditParams = new RelativeLayout.LayoutParams(dialogWidth,dialogHeight-dialogHeight/5);
                layEditParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                RelativeLayout layEdit = new RelativeLayout(MainExpertActivity.this);
                layEdit.setGravity(Gravity.CENTER);
                layEdit.setLayoutParams(layEditParams);

                // edit integer
                LinearLayout boxEdit = new LinearLayout(MainExpertActivity.this);
                boxEdit.setOrientation(LinearLayout.HORIZONTAL);
                boxEdit.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams edParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                edParams.setMargins(10,0,10,0);
                // digits only
                InputFilter filter = new InputFilter() {
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!Character.isDigit(source.charAt(i))) {
                                return "";
                            }
                        }
                        return null;
                    }
                };
                final EditText ed1 = new EditText(MainExpertActivity.this);
                ed1.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                // The length limit caps each field at two digits (99 at most). The click handler
                // then narrows the range to 1..20.
                ed1.setFilters(new InputFilter[]{filter,new InputFilter.LengthFilter(2)});
                ed1.setLayoutParams(edParams);
                ed1.setTextColor(Color.BLACK);
                ed1.setWidth(dialogWidth/4);
                // The defaults 3 and 4 give a 12-panel grid.
                ed1.setText("3");
                ed1.setBackgroundResource(R.drawable.edgr);


                TextView textX = new TextView(MainExpertActivity.this);
                textX.setText("×");
                textX.setTextColor(Color.BLACK);
                textX.setTextSize(20);

                final EditText ed2 = new EditText(MainExpertActivity.this);
                ed2.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                ed2.setFilters(new InputFilter[]{filter,new InputFilter.LengthFilter(2)});
                ed2.setLayoutParams(edParams);
                ed2.setTextColor(Color.BLACK);
                ed2.setWidth(dialogWidth/4);
                ed2.setText("4");
                ed2.setBackgroundResource(R.drawable.edgr);

                // In this dialog the "x" button confirms the sizes rather than cancelling.
                exit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Both fields must be non-empty. The digit and length filters guarantee
                        // parseInt gets at most two digits.
                        if(ed1.length()!=0 && ed2.length()!=0)
                        {
                            // both values must be 1..20
                            if(Integer.parseInt(ed1.getText().toString()) <= 20 && Integer.parseInt(ed2.getText().toString()) <= 20
                                    && Integer.parseInt(ed1.getText().toString())!=0 && Integer.parseInt(ed2.getText().toString())!=0)
                            {
                                // exit dialog
                                dialog.dismiss();
                                // For 3 and 4, bootloadFullSet(3, 4) builds 12 panels.
                                // bootloadPanels receives these as columns and rows, in that
                                // order.
                                int d1 = Integer.parseInt(ed1.getText().toString());
                                int d2 = Integer.parseInt(ed2.getText().toString());
                                // start with d1*d2 panels
                                bootloadFullSet(d1, d2);
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Введите два числа, значение которых 1 ≤ 20", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Укажите 2 натуральных числа", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                boxEdit.addView(ed1);
                boxEdit.addView(textX);
                boxEdit.addView(ed2);
                // main interface
                layToolBar.addView(title);
                layToolBar.addView(exit);
                layEdit.addView(boxEdit);

                lay.addView(layToolBar);
                lay.addView(layEdit);
            }
        });
        dialog.show();
    }

    // full panels init for use

    public void bootloadFullSet(int w, int h) {

        // menu
        bootloadMainBar("start");
        // panel,init buttons
        bootloadPanels(w, h);
        // sound pool
        bootloadMedia(w * h);
        // array && replay
        updateIntegerStart(w * h);
    }
    // init play
    public void playSound(int id)
    {
        // Plays at full left and right volume, priority 0, no loop and normal rate. id must be the
        // pool's sample id, which is the panel index plus 1.
        soundShock.play(id, 1, 1, 0, 0, 1);
    }

    // for sound pool start
    public void bootloadMedia(int cnt)
    {
        // The stream limit is twice the argument. bootloadFullSet passes the panel count; the
        // "update" path passes count*2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            createOldSoundPool(cnt*2);
        }
        else
        {
            createNewSoundPool(cnt*2);
        }
    }

    /**
     * The SoundPool.Builder and AudioAttributes API exists only from API 21, so this method is
     * reached only through the version check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createNewSoundPool(int cnt){
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).setContentType(
                        AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

        soundShock = new SoundPool.Builder().setAudioAttributes(attributes)
                .setMaxStreams(cnt).build();
    }

    /**
     * The pre-21 constructor takes the stream limit, the music stream and a sample-rate-converter
     * quality of 0.
     */
    private void createOldSoundPool(int cnt){
        soundShock = new SoundPool(cnt,AudioManager.STREAM_MUSIC,0);
    }

    // - edit sound
    public void updateSoundAdd(String method, int id)
    {
        // The "device" case stores the picked file path, and the "shock" case stores the literal
        // marker "device" with a table index. Both then fall through to "update".
        switch(method)
        {
            case "device":
                // path was filled by onActivityResult after the file picker returned.
                music.set(id, path);
                updateSoundAdd("update", id);
                break;
            case "shock":
                //variable select music
                music.set(id, "device");
                // selectMusic indexes the 22-entry resource table below. It is reset afterwards,
                // so a later file pick is not mistaken for a built-in choice.
                musicDevice.set(id, selectMusic);
                updateSoundAdd("update", id);
                selectMusic = -1;
                break;
            case "update":
                // reload all panel sounds
                soundShock.release();
                bootloadMedia(count*2);
                // Same order as the names in the built-in sound list, so a row index there selects
                // the resource here.
                Integer[] sound = {R.raw.v1_j, R.raw.v2_j, R.raw.v3_j, R.raw.v1_k, R.raw.v2_k, R.raw.v3_k,
                        R.raw.v1_l, R.raw.v2_l, R.raw.v3_l, R.raw.v1_a, R.raw.v1_b, R.raw.v1_c,
                        R.raw.v1_d, R.raw.v2_a, R.raw.v2_b, R.raw.v2_c, R.raw.v2_d, R.raw.v2_e,
                        R.raw.v2_f, R.raw.v3_a, R.raw.v3_b, R.raw.v3_c};
                for (int i =0;i<count;i++)
                {
                    // Panels marked "device" load a bundled resource. All others load music.get(i)
                    // as a file path, which is "/" for a panel never assigned a sound. A path that
                    // can't be opened takes no sample id (load gives 0), so "/" stands in for it
                    // and later panels keep their ids.
                    if(music.get(i) == "device")
                    {
                        soundShock.load(this, sound[musicDevice.get(i)], 1);
                    }
                    else
                    {
                        if (soundShock.load(music.get(i), 1) == 0) soundShock.load("/", 1);
                    }
                }
                break;
        }
    }

    // sound interface
    public void bootloadSelectionMusicInterface()
    {
        // Offers the two sound sources. Each button dismisses this dialog and continues through
        // the file picker or the built-in list.
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        final LinearLayout lay=dialog.findViewById(R.id.IDtdlay);
        lay.setBackgroundResource(R.drawable.dialoggrbox);
        lay.setMinimumWidth(getW);
        lay.setMinimumHeight(getH/3);
        lay.post(new Runnable(){
            public void run()
            {
                int dialogWidth = lay.getWidth();
                int dialogHeight = lay.getHeight();

                //toolbar
                LinearLayout.LayoutParams layToolBarParams = new LinearLayout.LayoutParams(dialogWidth,dialogHeight/5);
                LinearLayout layToolBar = new LinearLayout(MainExpertActivity.this);
                layToolBar.setBackgroundResource(R.drawable.dialoggrtitle);
                layToolBar.setLayoutParams(layToolBarParams);
                layToolBar.setOrientation(LinearLayout.HORIZONTAL);

                //text
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(dialogWidth-(dialogWidth/5)-8,dialogHeight);
                titleParams.setMargins(4,0,0,0);
                TextView title = new TextView(MainExpertActivity.this);
                title.setLayoutParams(titleParams);
                title.setBackgroundResource(R.drawable.dialoggrtitle);
                title.setTextSize(size-2);
                title.setText("Выберите способ");
                title.setTextColor(Color.WHITE);
                title.setBackgroundColor(Color.TRANSPARENT);

                //exit
                LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(dialogWidth/5,dialogHeight/5);
                exitParams.setMargins(0,0,4,0);
                Button exit = new Button(MainExpertActivity.this);
                exit.setLayoutParams(exitParams);
                exit.setText("x");
                exit.setTextSize(size-2);
                exit.setTextColor(Color.WHITE);
                exit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // fill interface
                LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams(MainExpertActivity.this.getW, MainExpertActivity.this.getH/12);

                // btn but1
                Button but1 = new Button(MainExpertActivity.this);
                but1.setLayoutParams(butParams);
                but1.setBackgroundResource(R.drawable.boxnullgr);
                but1.setText("C устройства");
                but1.setTextSize(size-2);
                but1.setTextColor(Color.BLACK);
                but1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Request code 1 is the only one onActivityResult handles. The result arms
                        // the sound tool if the file extension is accepted.
                        Intent fileMusic = new Intent(Intent.ACTION_GET_CONTENT);
                        fileMusic.setType("audio/*");
                        startActivityForResult(fileMusic, 1);
                        dialog.dismiss();
                    }
                });

                // btn but2
                Button but2 = new Button(MainExpertActivity.this);
                but2.setLayoutParams(butParams);
                but2.setBackgroundResource(R.drawable.boxnullgr);
                but2.setText("С приложения");
                but2.setTextSize(size-2);
                but2.setTextColor(Color.BLACK);
                but2.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Opens the built-in list, whose check icon arms the sound tool with
                        // selectMusic set.
                        bootloadDeviceMusicInterface();
                        dialog.dismiss();
                    }
                });

                // init main field
                layToolBar.addView(title);
                layToolBar.addView(exit);
                lay.addView(layToolBar);
                lay.addView(but1);
                lay.addView(but2);
            }
        });
        dialog.show();
    }

    // preview of a built-in sound
    public void bootloadMediaSelect(String mode, int id) {
        // Previews use a separate MediaPlayer, so previewing never disturbs the panel SoundPool.
        Integer[] sound = {R.raw.v1_j, R.raw.v2_j, R.raw.v3_j, R.raw.v1_k, R.raw.v2_k, R.raw.v3_k,
                R.raw.v1_l, R.raw.v2_l, R.raw.v3_l, R.raw.v1_a, R.raw.v1_b, R.raw.v1_c,
                R.raw.v1_d, R.raw.v2_a, R.raw.v2_b, R.raw.v2_c, R.raw.v2_d, R.raw.v2_e,
                R.raw.v2_f, R.raw.v3_a, R.raw.v3_b, R.raw.v3_c};
        switch (mode) {
            case "start":
                // With no player, a new one is created and started. Its completion listener
                // releases it and nulls the field, so the next start builds a fresh player.
                if(media == null)
                {
                    media = MediaPlayer.create(this, sound[id]);
                    media.setLooping(false);
                    media.start();
                    media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mps) {
                            mps.release();
                            media=null;
                        }
                    });
                }
                else if (media.isPlaying())
                {
                    media.stop();
                    media.release();
                    media=null;
                    bootloadMediaSelect("start",id);
                }
                else
                {
                    // A player that exists but is not playing is only dropped from the field.
                    media=null;
                }
                break;
            case "stop":
                // Stop ignores id, because at most one preview player exists.
                if (media != null) {
                    media.stop();
                    media.release();
                    media=null;
                }
                break;
        }
    }



    // list of built-in sounds
    public void bootloadDeviceMusicInterface()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        final LinearLayout lay=dialog.findViewById(R.id.IDtdlay);
        lay.setBackgroundResource(R.drawable.dialoggrbox);
        lay.setMinimumWidth(getW);
        // This dialog nearly fills the screen, leaving 100 px, because it lists all 22 sounds in a
        // scroll view.
        lay.setMinimumHeight(getH-100);
        lay.post(new Runnable(){
            public void run()
            {
                // width
                dialogWidth = lay.getWidth();
                dialogHeight = lay.getHeight();

                // Use a Custom Header
                LinearLayout.LayoutParams layToolBarParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight / 14);
                LinearLayout layToolBar = new LinearLayout(MainExpertActivity.this);
                layToolBar.setBackgroundResource(R.drawable.dialoggrtitle);
                layToolBar.setLayoutParams(layToolBarParams);
                layToolBar.setOrientation(LinearLayout.HORIZONTAL);

                // use custom title
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(dialogWidth - (dialogWidth / 10) - 8, dialogHeight);
                titleParams.setMargins(4, 0, 0, 0);
                TextView title = new TextView(MainExpertActivity.this);
                title.setLayoutParams(titleParams);
                title.setBackgroundResource(R.drawable.dialoggrtitle);
                title.setTextSize(size - 2);
                title.setText("Выберите звук");
                title.setTextColor(Color.WHITE);
                title.setBackgroundColor(Color.TRANSPARENT);

                //exit
                LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(dialogWidth / 10, dialogHeight / 14);
                exitParams.setMargins(0, 0, 4, 0);
                Button exit = new Button(MainExpertActivity.this);
                exit.setLayoutParams(exitParams);
                exit.setText("x");
                exit.setTextSize(size - 2);
                exit.setTextColor(Color.WHITE);
                exit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // used custom interface
                LinearLayout.LayoutParams layMusicParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight - dialogHeight / 14);
                LinearLayout layMusic = new LinearLayout(MainExpertActivity.this);
                layMusic.setLayoutParams(layMusicParams);
                layMusic.setOrientation(LinearLayout.VERTICAL);
                ScrollView scroll = new ScrollView(MainExpertActivity.this);
                scroll.setLayoutParams(layMusicParams);

                // 22 rows, one per entry of the resource table in updateSoundAdd, in the same
                // order.
                LinearLayout layOptMusic[] = new LinearLayout[22];
                String[] name = new String[22];
                name[0]="Kick 1";
                name[1]="Kick 2";
                name[2]="Kick 3";
                name[3]="Percussion 1";
                name[4]="Percussion 2";
                name[5]="Percussion 3";
                name[6]="Claps 1";
                name[7]="Claps 2";
                name[8]="Claps 3";
                name[9]="Ringtones 1";
                name[10]="Ringtones 2";
                name[11]="Ringtones 3";
                name[12]="Ringtones 4";
                name[13]="Ringtones 5";
                name[14]="Ringtones 6";
                name[15]="Ringtones 7";
                name[16]="Ringtones 8";
                name[17]="Ringtones 9";
                name[18]="Ringtones 10";
                name[19]="Ringtones 11";
                name[20]="Ringtones 12";
                name[21]="Ringtones 13";
                for (int m =0; m<22;m++)
                {
                    // one row per built-in sound
                    LinearLayout.LayoutParams layOptMusicParams = new LinearLayout.LayoutParams(dialogWidth, MainExpertActivity.this.getH / 12);
                    layOptMusicParams.setMargins(0, 0, 0, 5);
                    layOptMusic[m] = new LinearLayout(MainExpertActivity.this);
                    layOptMusic[m].setLayoutParams(layOptMusicParams);

                    layOptMusic[m].setBackgroundResource(R.drawable.grmusicd);
                    layOptMusic[m].setOrientation(LinearLayout.HORIZONTAL);
                    layOptMusic[m].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                    LinearLayout.LayoutParams imParams = new LinearLayout.LayoutParams(MainExpertActivity.this.getH / 12 / 2, MainExpertActivity.this.getH / 12 / 2);
                    imParams.setMargins(2, 0, 0, 0);
                    ImageView imStart = new ImageView(MainExpertActivity.this);
                    imStart.setBackgroundResource(getResources().getIdentifier("play_on", "drawable", getPackageName()));
                    // The row index is stored as a negative view id and recovered by negating it.
                    // Row 5 gets id -5, and a tap previews sound[5]; row 0 gets id 0.
                    imStart.setId(-m);
                    imStart.setLayoutParams(imParams);
                    imStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //media player
                            bootloadMediaSelect("start",-(v.getId()));
                        }
                    });
                    //stop
                    ImageView imStop = new ImageView(MainExpertActivity.this);
                    imStop.setBackgroundResource(getResources().getIdentifier("stop_on", "drawable", getPackageName()));
                    imStop.setId(-m);
                    imStop.setLayoutParams(imParams);
                    imStop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stop icon ignores its row, because only one preview can play.
                            bootloadMediaSelect("stop",-1);
                        }
                    });

                    //select
                    ImageView imCheck = new ImageView(MainExpertActivity.this);
                    imCheck.setBackgroundResource(getResources().getIdentifier("ch_on", "drawable", getPackageName()));
                    imCheck.setId(-m);
                    imCheck.setLayoutParams(imParams);
                    imCheck.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // Arms the sound tool with a table index, so the next panel tap takes
                            // the built-in branch of onTouch.
                            selectMusic=(-(v.getId()));
                            editMusic=true;
                            updateTransitionMain("set");
                            updateInterfaceBarTool("edit","on", 0);
                            dialog.dismiss();
                            // Preference IDsw1 in "ID_option" controls hints: -1 (never set) or 1
                            // shows them, and any other value suppresses them.
                            sp =getSharedPreferences("ID_option", MODE_PRIVATE);
                            int cnt = sp.getInt("IDsw1", -1);
                            if(cnt==-1 || cnt==1)
                            {
                                bootloadInfo("Выберите панельку на которую хотели бы установить выбранный звук.");
                            }
                        }
                    });

                    // text
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                            dialogWidth-(dialogWidth/14)*3-10, MainExpertActivity.this.getH/12);
                    TextView text = new TextView(MainExpertActivity.this);
                    text.setLayoutParams(textParams);
                    text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    text.setText("  "+name[m]);
                    text.setTextColor(Color.BLACK);
                    text.setTextSize(size-2);

                    layOptMusic[m].addView(imStart);
                    layOptMusic[m].addView(imStop);
                    layOptMusic[m].addView(text);
                    layOptMusic[m].addView(imCheck);

                    layMusic.addView(layOptMusic[m]);

                }



                scroll.addView(layMusic);
                // main interface
                layToolBar.addView(title);
                layToolBar.addView(exit);
                lay.addView(layToolBar);
                lay.addView(scroll);
            }
        });
        dialog.show();
    }

    public void updateIntegerStart(int cnt)
    {
        // global cnt
        count = cnt;
        // Only preallocates capacity; the lists stay empty until the loop below adds one entry per
        // panel.
        buts.ensureCapacity(cnt);
        butColor.ensureCapacity(cnt);
        butEmpty.ensureCapacity(cnt);
        // repeat data
        bootloadRepeatIntegerInit();
        // defaults per panel
        for(int i=0; i<cnt;i++)
        {
            // music,color
            music.add("/");
            musicDevice.add(-1);
            butColor.add(getResources().getDrawable(R.drawable.boxgraygr));
            butEmpty.add(1);
        }
    }
    // toolbar menu, icon ids are 0..-3
    public void bootloadMainBar(String mode)
    {
        // Mode "start" creates and attaches the toolbar layout. Any other mode refills the toolbar
        // that bootloadLinkageBar has just emptied.
        final LinearLayout baseLayout = findViewById(R.id.IDlayoutmusic);
        if (mode=="start")
        {
            //toolbar
            toolbarLayout=new LinearLayout(this);
            LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(getW, getH / 12);
            toolbarLayout.setLayoutParams(toolbarParams);
        }

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getW / 8, getH / 12);
        imageParams.setMargins(0, 0, 0, 0);

        LinearLayout.LayoutParams imageParamsMenu = new LinearLayout.LayoutParams(getW / 8, getH / 12);
        // The right margin pushes the remaining icons to the right. With getW = 800 each icon is
        // 100 px and the margin is 390 px, so all four icons fill 790 px.
        imageParamsMenu.setMargins(0, 0, getW / 8 * 4 - 10, 0);
        // Icon a2 is shown in its "on" state, while the others start "off".
        String[] icons = {"a0_off", "a1_off", "a2_on", "a3_off"};

        // images is appended to. It is empty here because it was cleared either at startup or by
        // bootloadLinkageBar("edit"), so indices start at 0.
        for (int i = 0; i <= 3; i++) {
            images.add(new ImageView(this));
            images.get(i).setBackgroundResource(getResources().getIdentifier(icons[i], "drawable", getPackageName()));
            if (i != 0)
                {images.get(i).setLayoutParams(imageParams);}
            else
            {
                images.get(0).setLayoutParams(imageParamsMenu);
            }
            // Ids 0..-3 are decoded in bootloadMethodToolBar: 0 closes the activity, -1 shows a
            // toast, -2 enters edit mode and -3 toggles repeat selection.
            images.get(i).setId(-i);
            images.get(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.startAnimation(fullAnimation("press"));
                    bootloadMethodToolBar("main", v.getId());
                }
            });
            toolbarLayout.addView(images.get(i));
            // The slide-in animation plays only when rebuilding after edit mode, not on first
            // creation.
            if (mode!="start") {images.get(i).startAnimation(fullAnimation("tool"));}
        }
        if (mode=="start")
        {
            baseLayout.addView(toolbarLayout);
            baseLayout.setBackgroundColor(Color.WHITE);
        }
    }

    // editing bar, icon ids are -4..-8
    public void bootloadEditBar() {

        // image transition editing > main
        LinearLayout.LayoutParams imageParamsMenu = new LinearLayout.LayoutParams(getW / 8, getH / 12);
        // This margin is three eighths rather than four because four tool icons follow. With getW
        // = 800 the total is 100 + 290 + 400 = 790 px.
        imageParamsMenu.setMargins(0, 0, getW / 8 * 3 - 10, 0);

        imTransitionMain = new ImageView(this);
        imTransitionMain.setBackgroundResource(getResources().getIdentifier("a2_on", "drawable", getPackageName()));
        imTransitionMain.setLayoutParams(imageParamsMenu);
        // Id -4 is the back-to-main icon. Its background is what updateTransitionMain swaps to
        // show a tool is armed.
        imTransitionMain.setId(-4);
        toolbarLayout.addView(imTransitionMain);
        imTransitionMain.startAnimation(fullAnimation("tool"));
        imTransitionMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(fullAnimation("press"));
                bootloadMethodToolBar("editing", -4);
            }
        });


        // editing tools a6,a7,a8,a4

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getW / 8, getH / 12);
        imageParams.setMargins(0, 0, 0, 0);
        String[] icons = {"a6_off", "a7_off", "a8_off", "a4_off"};

        for (int i = 0; i < 4; i++) {
            imagesTool.add(new ImageView(this));
            imagesTool.get(i).setBackgroundResource(getResources().getIdentifier(icons[i], "drawable", getPackageName()));
            // Tool index i gets id -i-5, so ids -5..-8 map back to imagesTool indices 0..3.
            imagesTool.get(i).setId(-i - 5);
            imagesTool.get(i).setLayoutParams(imageParams);
            imagesTool.get(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.startAnimation(fullAnimation("press"));
                    bootloadMethodToolBar("editing", v.getId());
                }
            });
            toolbarLayout.addView(imagesTool.get(i));
            imagesTool.get(i).startAnimation(fullAnimation("tool"));
        }
    }

    // switch between main and editing toolbar
    public void bootloadLinkageBar(String mode) {
        // Each mode empties the toolbar and clears the list of the bar being removed, because both
        // bars add their icons to the same toolbarLayout.
        switch (mode) {
            case "main": // kill edit toolbar
                toolbarLayout.removeAllViews();
                imagesTool.clear();
                bootloadMainBar("null");
                break;
            case "edit": // kill main toolbar
                toolbarLayout.removeAllViews();
                images.clear();
                bootloadEditBar();
                break;
        }
    }

    /**
     * Toolbar clicks are routed here with the icon's id. The mode tells the main and editing bars
     * apart, since their ids do not overlap except by mode.
     */
    public void bootloadMethodToolBar(String mode, int id) {
        switch (mode) {
            case "main":
                if (id == 0) {
                    finish();
                }
                if (id == -1) {
                    Toast.makeText(getApplicationContext(), "Скоро...", Toast.LENGTH_SHORT).show();
                }
                // Entering edit mode stops playback, shows every panel including invisible ones,
                // and disarms repeat selection.
                if (id == -2) {
                    //main toolbar -> editing toolbar
                    bootloadTimer("cut");
                    bootloadLinkageBar("edit");
                    updateEmptyPanels("edit");
                    editRepeat=false;
                }
                if (id == -3) {
                    if(!editRepeat)
                    {
                        // Index -id is 3, the repeat icon. Its on and off drawables show whether a
                        // panel tap will open the pattern editor.
                        images.get(-id).setBackgroundResource(getResources().getIdentifier("a3_on", "drawable", getPackageName()));
                        editRepeat=true;
                    }
                    else
                    {
                        images.get(-id).setBackgroundResource(getResources().getIdentifier("a3_off", "drawable", getPackageName()));
                        editRepeat=false;
                    }

                }
                break;
            case "editing":
                // Leaving edit mode is allowed only when no tool is armed. It restarts the timer
                // and hides panels marked invisible.
                if (id == -4) {
                    if (!transitionMain) {
                        // editing toolbar -> main toolbar
                        bootloadTimer("add");
                        bootloadLinkageBar("main");
                        updateEmptyPanels("main");
                    }
                }
                // With nothing armed, the sound icon opens the source dialog. With the sound tool
                // armed it disarms it and clears any picked file path.
                if (id == -5) {
                    if (!transitionMain) {
                        bootloadSelectionMusicInterface();

                    } else {
                        if (editMusic) {
                            updateTransitionMain("set");
                            updateInterfaceBarTool("edit", "off", 0);
                            editMusic = false;
                            path="";
                        }
                    }
                }
                // The visibility tool arms immediately without a dialog, and a second click
                // disarms it.
                if (id == -6) {
                    if (!transitionMain) {
                        if (!editEmpty) {
                            editEmpty = true;
                            updateTransitionMain("set");
                            updateInterfaceBarTool("edit", "on", 1);
                        }
                    } else {
                        if (editEmpty) {
                            updateTransitionMain("set");
                            updateInterfaceBarTool("edit", "off", 1);
                            editEmpty = false;
                        }
                    }

                }
                // The color tool is armed by the color dialog, not here. A click while it is armed
                // disarms it and forgets the chosen color.
                if (id == -7) {
                    if (!transitionMain) {
                        if (!editColor) {
                            bootloadColorInterface();
                        }
                    } else {
                        if (editColor) {
                            updateTransitionMain("set");
                            updateInterfaceBarTool("edit", "off", 2);
                            selectColor = -1;
                            editColor=false;
                        }
                    }
                }

                // The swap tool can be disarmed only while no swap animation runs, because the
                // animation end handler still needs the selection state.
                if (id == -8) {
                    if (!transitionMain) {
                        if (!editReplace) {
                            sp =getSharedPreferences("ID_option", MODE_PRIVATE);
                            int cnt = sp.getInt("IDsw1", -1);
                            if(cnt==-1 || cnt==1)
                            {
                                bootloadInfo("Выберите две панельки, которые бы хотели поменять местами.");
                            }
                            editReplace = true;
                            updateTransitionMain("set");
                            updateInterfaceBarTool("edit", "on", 3);
                        }
                    } else {
                        if (editReplace && !workReplace) {
                            updateReplacePanels("cancel", -1);
                            updateTransitionMain("set");
                            updateInterfaceBarTool("edit", "off", 3);
                            editReplace = false;
                        }
                    }
                }
                break;
        }
    }

    // toggles the back-to-main icon while a tool is active
    public void updateTransitionMain(String mode) {
        // Each "set" flips the flag and icon. Every arm and every disarm path calls it exactly
        // once, so a missed or extra call leaves the icon showing the opposite state.
        switch (mode) {
            case "set":
                if (!transitionMain) {
                    imTransitionMain.setBackgroundResource(getResources().getIdentifier("a2_off", "drawable", getPackageName()));
                    transitionMain = true;
                } else {
                    imTransitionMain.setBackgroundResource(getResources().getIdentifier("a2_on", "drawable", getPackageName()));
                    transitionMain = false;
                }

                break;
        }
    }

    // highlights or resets an editing tool icon
    public void updateInterfaceBarTool(String mode, String stage, int id) {
        // Only "edit" changes anything. id 0..3 indexes both imagesTool and the icon names, so it
        // is valid only while the editing bar is built.
        switch (mode) {
            case "main":
                switch (stage) {
                    case "on":
                        break;
                    case "off":
                        break;
                }
                break;
            case "edit":
                switch (stage) {
                    case "on":
                        String[] iconsOn = {"a6_on", "a7_on", "a8_on", "a4_on"};
                        imagesTool.get(id).setBackgroundResource(getResources().getIdentifier(iconsOn[id], "drawable", getPackageName()));
                        break;
                    case "off":
                        String[] iconsOff = {"a6_off", "a7_off", "a8_off", "a4_off"};
                        imagesTool.get(id).setBackgroundResource(getResources().getIdentifier(iconsOff[id], "drawable", getPackageName()));
                        break;
                }
                break;
        }
    }


    /**
     * The first parameter is the column count and the second the row count. bootloadFullSet passes
     * its w and h in that order, so a 3×4 dialog gives 3 columns and 4 rows.
     */
    public void bootloadPanels(int h, int w) {

        final LinearLayout baseLayout = findViewById(R.id.IDlayoutmusic);

        LinearLayout panelLayout = new LinearLayout(this);
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panelLayout.setOrientation(LinearLayout.VERTICAL);
        panelLayout.setLayoutParams(panelParams);
        panelLayout.setBackgroundColor(Color.WHITE);
        baseLayout.addView(panelLayout);
        // With panelWidth = 800, panelHeight = 1100 and a 3-column, 4-row grid, rows are 275 px
        // high and buttons are 256×265 px after the 10 px subtracted for margins.
        for (int i = 0; i < w; i++) {
            LinearLayout linePanelLayout = new LinearLayout(this);
            LinearLayout.LayoutParams linePanelParams = new LinearLayout.LayoutParams(panelWidth, panelHeight / w);
            linePanelLayout.setLayoutParams(linePanelParams);
            for (int s = 0; s < h; s++) {
                // countButs is incremented across all rows, so ids run continuously row by row.
                // Column s of row i gets id i*h + s.
                ++countButs;
                LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams(
                        panelWidth / h - 10, panelHeight / w - 10);
                butParams.setMargins(5, 5, 5, 5);
                //initial button
                buts.add(new Button(this));
                buts.get(countButs).setLayoutParams(butParams);
                buts.get(countButs).setBackgroundResource(R.drawable.boxgraygr);
                // The view id equals the list index. onTouch relies on this to address buts,
                // music, butColor and butEmpty with v.getId().
                buts.get(countButs).setId(countButs);
                buts.get(countButs).setOnTouchListener(this);
                linePanelLayout.addView(buts.get(countButs));
            }
            panelLayout.addView(linePanelLayout);
        }

    }

    // path of the sound file picked on the device
    String path;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the file picker in the sound-source dialog, is handled.
        switch(requestCode) {
            case 1:
                if(resultCode == RESULT_OK){
                    Uri uri = data.getData();
                    String fileLine;
                    // A content Uri is resolved to a file path through the "_data" column. Any
                    // other Uri uses its own path, because SoundPool.load in updateSoundAdd needs
                    // a path.
                    // A provider that gives no cursor, no row or no path leaves fileLine null, which
                    // is refused below like any other non-audio file.
                    if (uri != null && "content".equals(uri.getScheme())) {
                        Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                        fileLine = null;
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) fileLine = cursor.getString(0);
                            } finally {
                                cursor.close();
                            }
                        }
                    } else {
                        fileLine = uri.getPath();
                    }
                    // The extension test uses endsWith and is case-sensitive, so "a.MP3" is
                    // rejected with the toast. An accepted file arms the sound tool with
                    // selectMusic still -1.
                    if (fileLine != null && (fileLine.endsWith(".wav") || fileLine.endsWith(".mp3") || fileLine.endsWith(".ogg") || fileLine.endsWith(".m4a"))) {
                        path=fileLine;
                        editMusic=true;
                        updateTransitionMain("set");
                        updateInterfaceBarTool("edit","on", 0);
                        sp =getSharedPreferences("ID_option", MODE_PRIVATE);
                        int cnt = sp.getInt("IDsw1", -1);
                        if(cnt==-1 || cnt==1) {
                            bootloadInfo("Выберите панельку на которую хотели бы установить выбранный звук.");
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Пожалуйста, выберите аудиофайл (*.mp3, *.m4a, *.ogg, *.wav)", Toast.LENGTH_LONG).show();
                        // A rejected file leaves the sound tool unarmed, so transitionMain is not
                        // flipped.
                        editMusic=false;
                    }
                }
                break;
        }
    }

    // set color
    public void bootloadColorInterface() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        final LinearLayout lay = dialog.findViewById(R.id.IDtdlay);
        lay.setBackgroundResource(R.drawable.dialoggrbox);
        lay.setMinimumWidth(getW);

        // The dialog is 2/5 of the screen height, rounded: 1200 px gives 480.
        lay.setMinimumHeight((int) Math.round(getH / 2.5));
        lay.post(new Runnable() {
            public void run() {
                int dialogWidth = lay.getWidth();
                int dialogHeight = lay.getHeight();

                //Use a Custom Header
                LinearLayout.LayoutParams layToolBarParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight / 5);
                LinearLayout layToolBar = new LinearLayout(MainExpertActivity.this);
                layToolBar.setBackgroundResource(R.drawable.dialoggrtitle);
                layToolBar.setLayoutParams(layToolBarParams);
                layToolBar.setOrientation(LinearLayout.HORIZONTAL);

                //use custom title
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(dialogWidth - (dialogWidth / 5) - 8, dialogHeight);
                titleParams.setMargins(4, 0, 0, 0);
                TextView title = new TextView(MainExpertActivity.this);
                title.setLayoutParams(titleParams);
                title.setBackgroundResource(R.drawable.dialoggrtitle);
                title.setTextSize(size - 2);
                title.setText("Выберите цвет");
                title.setTextColor(Color.WHITE);
                title.setBackgroundColor(Color.TRANSPARENT);

                //exit
                LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(dialogWidth / 5, dialogHeight / 5);
                exitParams.setMargins(0, 0, 4, 0);
                Button exit = new Button(MainExpertActivity.this);
                exit.setLayoutParams(exitParams);
                exit.setText("x");
                exit.setTextSize(size - 2);
                exit.setTextColor(Color.WHITE);

                //exit button
                exit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                //layout param
                LinearLayout.LayoutParams layColorParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight - dialogHeight / 5);
                LinearLayout layColor = new LinearLayout(MainExpertActivity.this);
                layColor.setOrientation(LinearLayout.VERTICAL);
                layColor.setLayoutParams(layColorParams);

                LinearLayout[] lineLayColor = new LinearLayout[2];
                Button[] buttonColor = new Button[6];

                // color drawables
                int color[] = {R.drawable.boxgreengr, R.drawable.boxpinkgr, R.drawable.boxblackgr,
                        R.drawable.boxredgr, R.drawable.boxyellowgr, R.drawable.boxbluegr, R.drawable.boxgraygr};
                int cc = -1;
                // The area under the header is split into two rows of three buttons each.
                LinearLayout.LayoutParams lineLayColorParams = new LinearLayout.LayoutParams(dialogWidth, (dialogHeight - (dialogHeight / 5)) / 2);
                for (int l = 0; l <= 1; l++) {
                    lineLayColor[l] = new LinearLayout(MainExpertActivity.this);
                    lineLayColor[l].setLayoutParams(lineLayColorParams);
                    for (int b = 0; b <= 2; b++) {
                        ++cc;
                        LinearLayout.LayoutParams buttonColorParams = new LinearLayout.LayoutParams((dialogWidth / 3) - 6, ((dialogHeight - (dialogHeight / 5)) / 2) - 10);
                        buttonColorParams.setMargins(4, 5, 0, 0);
                        buttonColor[cc] = new Button(MainExpertActivity.this);
                        buttonColor[cc].setLayoutParams(buttonColorParams);
                        buttonColor[cc].setBackgroundResource(color[cc]);
                        // The button id is the color index that selectColor carries to
                        // bootloadSetColorPanel.
                        buttonColor[cc].setId(cc);
                        buttonColor[cc].setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Picking a color arms the tool. The next panel tap applies it
                                // through onTouch.
                                editColor = true;
                                selectColor = v.getId();
                                // use
                                updateTransitionMain("set");
                                updateInterfaceBarTool("edit", "on", 2);
                                dialog.dismiss();
                                sp =getSharedPreferences("ID_option", MODE_PRIVATE);
                                int cnt = sp.getInt("IDsw1", -1);
                                if(cnt==-1 || cnt==1)
                                    bootloadInfo("Выберите панельку на которую бы хотели установить цвет.");
                            }
                        });

                        lineLayColor[l].addView(buttonColor[cc]);
                    }
                    layColor.addView(lineLayColor[l]);
                }
                layToolBar.addView(title);
                layToolBar.addView(exit);
                lay.addView(layToolBar);
                lay.addView(layColor);
            }
        });

        dialog.show();
    }

    //set button color
    public void bootloadSetColorPanel(int id) {
        // Only visible panels accept a color. Both branches disarm the tool, so one pick colors at
        // most one panel.
        if(butEmpty.get(id)!=0) //panel visible
        {
            //set drawable color
            Drawable color[] = {getResources().getDrawable(R.drawable.boxgreengr), getResources().getDrawable(R.drawable.boxpinkgr), getResources().getDrawable(R.drawable.boxblackgr),
                    getResources().getDrawable(R.drawable.boxredgr), getResources().getDrawable(R.drawable.boxyellowgr), getResources().getDrawable(R.drawable.boxbluegr)};
            // selectColor is 0..5 here, because the tool is armed only by a color button.
            butColor.set(id, color[selectColor]);
            selectColor = -1;
            editColor = false;
            // Repaints all visible panels from butColor rather than only the changed one.
            updateColorPanels();
        }
        else
        {
            bootloadInfo("Невозможно установить цвет на невидимую панельку.");
            selectColor = -1;
            editColor = false;
        }
    }

    // applies the stored colors to visible panels
    public void updateColorPanels() {
        // Invisible panels are skipped so they keep their boxnullgr background in edit mode. The
        // same repaint also removes swap markers on cancel.
        for (int i = 0; i < count; ++i) {
            if (butEmpty.get(i)!=0) {
                buts.get(i).setBackgroundDrawable(butColor.get(i));
            }
        }
    }

    //set empty
    public void bootloadSetEmptyPanel(int id) {
        //visible ->
        if (butEmpty.get(id)==1) {
            buts.get(id).setBackgroundResource(R.drawable.boxnullgr);
            butEmpty.set(id, 0);
        }
        //invisible ->
        else {
            buts.get(id).setBackgroundDrawable(butColor.get(id));
            butEmpty.set(id, 1);
        }
        editEmpty = false;
    }

    // hides invisible panels in main mode, shows all in edit mode
    public void updateEmptyPanels(String mode) {
        // INVISIBLE, unlike GONE, keeps the panel's space, so the grid does not shift when a panel
        // is hidden.
        switch(mode) {
            case "main":
                for (int i = 0; i < count; ++i) {
                    if(butEmpty.get(i)==1) {
                        buts.get(i).setVisibility(View.VISIBLE);
                    }
                    else {
                        buts.get(i).setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case "edit":
                for (int i = 0; i < count; ++i) {
                    buts.get(i).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    // marker panel
    public void updateReplacePanels(String mode, int id)
    {
        switch(mode)
        {
            case "set":
                // The selection marker reuses the empty-panel background. updateColorPanels
                // restores the real color when the swap ends.
                buts.get(id).setBackgroundResource(R.drawable.boxnullgr);
                break;
            // Resets every piece of swap state, including editReplace, so one call fully ends a
            // swap whether it completed or was refused.
            case "cancel":
                updateColorPanels();
                butReplace[0]=-1;
                butReplace[1]=-1;
                countReplace=-1;
                editReplace=false;
                break;
        }
    }

    // swaps sound, color and repeat data of two panels
    public void bootloadPanelReplace()
    {
        // equals compares the two Integer values. Tapping the same panel twice shows a message and
        // cancels.
        if(!butReplace[0].equals(butReplace[1]))
        {
            // A single Animation instance runs on both panels, and its listener fires once when it
            // ends.
            Animation anim =  fullAnimation("replace");
            buts.get(butReplace[0]).startAnimation(anim);
            buts.get(butReplace[1]).startAnimation(anim);
            // Copied into finals for the listener. The data swap waits for the animation's end so
            // the panels change after the motion.
            final int id1 = butReplace[0];
            final int id2 = butReplace[1];

            // Blocks the toolbar from cancelling the swap while the animation runs.
            workReplace=true;

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    //music
                    String m1 = music.get(id1);
                    String m2 = music.get(id2);
                    music.set(id1, m2);
                    music.set(id2, m1);
                    //built-in sound
                    Integer md1 = musicDevice.get(id1);
                    Integer md2 = musicDevice.get(id2);
                    musicDevice.set(id1, md2);
                    musicDevice.set(id2, md1);
                    //update sound
                    updateSoundAdd("update", -1);
                    //color
                    Drawable c1 =butColor.get(id1);
                    Drawable c2 =butColor.get(id2);
                    butColor.set(id1, c2);
                    butColor.set(id2, c1);
                    //update
                    updateColorPanels();
                    //pattern
                    Boolean[] h1 = patternOn[id1];
                    Boolean[] h2 = patternOn[id2];
                    patternOn[id1]=h2;
                    patternOn[id2]=h1;
                    //repeat on
                    Boolean e1 = repeatOn[id1];
                    Boolean e2 = repeatOn[id2];
                    repeatOn[id1]=e2;
                    repeatOn[id2]=e1;
                    //line
                    Integer l1 =lineOn[id1];
                    Integer l2 =lineOn[id2];
                    lineOn[id1]=l2;
                    lineOn[id2]=l1;
                    //step
                    Integer u1 =stepOn[id1];
                    Integer u2 =stepOn[id2];
                    stepOn[id1]=u2;
                    stepOn[id2]=u1;
                    //interface buttons
                    updateReplacePanels("cancel", -1);
                    updateTransitionMain("set");
                    updateInterfaceBarTool("edit","off", 3);
                    workReplace=false;
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        else
        {
            bootloadInfo("Невозможно менять местами одну и ту же панельку.");
            //interface buttons
            updateReplacePanels("cancel", -1);
            updateTransitionMain("set");
            updateInterfaceBarTool("edit","off", 3);
        }
    }

    //runnable timer
    public void bootloadTimer(String method)
    {
        // Timer schedules with no initial delay, so the first step plays at once. A cancelled
        // Timer cannot be reused, so "add" always creates a new one.
        if(method.equals("add") && timerOn==null)
        {
            timerOn = new Timer();
            timerOn.schedule(new TimerTask()
            {
                @Override
                public void run() {
                    timerMethod();
                }
            },0, returnTempoPeriod(tempo)); // period
        }
        if(method.equals("cut") && timerOn!=null)
        {
            // After cancel the field is nulled so a later "add" creates a new timer.
            timerOn.cancel();
            timerOn=null;
        }
    }


    private void timerMethod()
    {
        // Timer tasks run on a background thread, so the tick is handed to the UI thread, which
        // plays sounds and starts view animations.
        this.runOnUiThread(tick); // runonUI
    }

    // timer period in ms for a tempo index
    public int returnTempoPeriod(int tempoBut)
    {
        // Maps tempo index 1..5 to a period in milliseconds. Index 3 gives 500 ms, which is 120
        // ticks per minute. Any other index returns -1, which Timer.schedule refuses as a period.
        int b=-1;
        switch (tempoBut)
        {
            case 1:
                b=1000;
                break;
            case 2:
                b=800;
                break;
            case 3:
                b=500;
                    break;
            case 4:
                b=400;
                break;
            case 5:
                b=250;
                break;
        }
        return b;
    }

    // repeat data per panel
    public void bootloadRepeatIntegerInit()
    {
        // 48 steps per panel is 6 lines of 8. The Boolean and Integer arrays start filled with
        // null, so every element is set below before ticks unbox them.
        patternOn = new Boolean[count][48];
        repeatOn= new Boolean[count];
        lineOn = new Integer[count];
        stepOn = new Integer[count];

        for(int i=0;i<count;i++)
        {
            repeatOn[i]=false;
            lineOn[i]=1;
            stepOn[i]=-1;
            for(int s=0; s<48;s++)
            {
                patternOn[i][s]=false;
            }
        }
    }

    // one timer tick: advance every playing pattern by one step
    public void bootloadRepeatMethod()
    {
        // Only panels with playback on advance. The step is incremented first, so stepOn = -1 plays
        // step 0 on the next tick.
        for(int i=0; i<count;i++)
        {
            //sound ?
            if(repeatOn[i])
            {
                stepOn[i]= stepOn[i]+1;
                // A step sounds only if it is set and the panel is visible, but an invisible
                // panel's pattern keeps advancing.
                if(patternOn[i][stepOn[i]] && butEmpty.get(i)!=0)
                {
                    playSound(i+1);
                    //animation
                    if(!interfaceOn)
                    {
                        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animon);
                        buts.get(i).startAnimation(animation);
                    }

                }
                //animation interface
                if (interfaceOn && i == repeatId) {
                    // While the dialog is open, only the edited panel's current step button
                    // flashes.
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.animclick);
                    butOn.get(stepOn[i]).startAnimation(animation);
                }

                // wrap to the start after the last visible line
                if(stepOn[i]==(lineOn[i]+1)*8-1)
                {stepOn[i]=-1;}
                // Catches a step already past the end, which happens after a line is removed while
                // the pattern is playing.
                if(stepOn[i]>((lineOn[i]+1)*8-1))
                {stepOn[i]=-1;}

            }
        }
    }

    // toggles ("set") or paints ("draw") a pattern step button
    public void bootloadDrawingRepeat(String drawing, int id, int ids)
    {
        // "set" toggles step ids of panel id and repaints the button: green (pickongr) means on,
        // and pickgr means off.
        if (drawing.equals("set")) {
            if (patternOn[id][ids]) {
                // step off, button grey
                butOn.get(ids).setBackgroundResource(R.drawable.pickgr);
                patternOn[id][ids] = false;
            } else {
                // step on, button green
                butOn.get(ids).setBackgroundResource(R.drawable.pickongr);
                patternOn[id][ids] = true;
            }
        }
        // "draw" only paints. It reads repeatId rather than its id argument, so it always shows
        // the panel being edited.
        if(drawing.equals("draw"))
        {
            if(patternOn[repeatId][ids]) {
                butOn.get(ids).setBackgroundResource(R.drawable.pickongr);
            }
            else {
                butOn.get(ids).setBackgroundResource(R.drawable.pickgr);
            }
        }
    }

    // repeat interface
    public void bootloadRepeatInterface()
    {
        // Uses a separate layout, repeat, with its own container id.
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.repeat);
        final LinearLayout lay=dialog.findViewById(R.id.IDdialogrepeat);
        lay.setBackgroundResource(R.drawable.dialoggrbox);
        lay.setMinimumWidth(getW);
        lay.setMinimumHeight(getH-100);
        lay.post(new Runnable(){
            public void run()
            {
                // width
                dialogWidth = lay.getWidth();
                dialogHeight = lay.getHeight();
                // Use a Custom Header
                LinearLayout.LayoutParams layToolBarParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight / 14);
                LinearLayout layToolBar = new LinearLayout(MainExpertActivity.this);
                layToolBar.setBackgroundResource(R.drawable.dialoggrtitle);
                layToolBar.setLayoutParams(layToolBarParams);
                layToolBar.setOrientation(LinearLayout.HORIZONTAL);

                // use custom title
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(dialogWidth - (dialogWidth / 10) - 8, dialogHeight);
                titleParams.setMargins(4, 0, 0, 0);
                TextView title = new TextView(MainExpertActivity.this);
                title.setLayoutParams(titleParams);
                title.setBackgroundResource(R.drawable.dialoggrtitle);
                title.setTextSize(size - 2);
                title.setText("Выберите темп и интервал удара");
                title.setTextColor(Color.WHITE);
                title.setBackgroundColor(Color.TRANSPARENT);

                //exit
                LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(dialogWidth / 10, dialogHeight / 14);
                exitParams.setMargins(0, 0, 4, 0);
                Button exit = new Button(MainExpertActivity.this);
                exit.setLayoutParams(exitParams);
                exit.setText("x");
                exit.setTextSize(size - 2);
                exit.setTextColor(Color.WHITE);
                // Closing the dialog empties its button lists. It also routes through the -3
                // toolbar handler, which toggles editRepeat off and resets the repeat icon.
                exit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        removeIntegerOnInterface();
                        bootloadMethodToolBar("main", -3);
                        interfaceOn = false;

                    }
                });
                layToolBar.addView(title);
                layToolBar.addView(exit);
                lay.addView(layToolBar);
                // tempo buttons
                int lW = dialogWidth;
                int lH = dialogHeight - dialogHeight / 14;
                // The height under the header, less 16 px, is split into 8 rows: tempo, six step
                // lines and the controls row.
                LinearLayout.LayoutParams layTempoParams = new LinearLayout.LayoutParams(lW, (lH - 16) / 8);
                LinearLayout layTempoOn = new LinearLayout(MainExpertActivity.this);
                layTempoOn.setLayoutParams(layTempoParams);
                layTempoOn.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams butTempoOnParams = new LinearLayout.LayoutParams(lW / 5, (lH - 16) / 8);
                String[] butTempoOnText = {"60", "90", "120", "150", "220"};
                // Tempo button t has id -t-1, so negating the id yields tempo directly. The current
                // tempo button is shown in green.
                for (int t = 0; t <= 4; t++) {
                    butTempoOn.add(new Button(MainExpertActivity.this));
                    butTempoOn.get(t).setLayoutParams(butTempoOnParams);
                    butTempoOn.get(t).setBackgroundResource(R.drawable.boxnullgr);
                    butTempoOn.get(t).setText(butTempoOnText[t]);
                    // current tempo in green
                    if (t == tempo - 1) {
                        butTempoOn.get(t).setTextColor(Color.GREEN);
                    } else {
                        butTempoOn.get(t).setTextColor(Color.BLACK);
                    }
                    butTempoOn.get(t).setId(-t - 1);
                    butTempoOn.get(t).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The timer is cancelled and recreated because its period is fixed at
                            // scheduling time. Resetting every step keeps all playing patterns
                            // aligned to the new tempo.
                            butTempoOn.get(tempo - 1).setTextColor(Color.BLACK);
                            bootloadTimer("cut"); // timer off
                            tempo = -(v.getId()); // new id -> tempo
                            butTempoOn.get(tempo - 1).setTextColor(Color.GREEN);
                            bootloadTimer("add"); // timer on
                            removeIntegerOnStep(); // restart all patterns
                        }
                    });
                    layTempoOn.addView(butTempoOn.get(t));
                }
                lay.addView(layTempoOn);
                // 6 lines of 8 pattern steps
                final LinearLayout[] lineLayout = new LinearLayout[6];
                // butOnId runs from 0 to 47 across the six lines, so a step button's id is its
                // step index in patternOn.
                for (int i = 0; i < 6; i++) {
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(lW, (lH - 16) / 8);
                    lineParams.setMargins(0, 4, 0, 0);
                    lineLayout[i] = new LinearLayout(MainExpertActivity.this);
                    lineLayout[i].setLayoutParams(lineParams);
                    for (int s = 0; s < 8; s++) {
                        butOnId++;
                        LinearLayout.LayoutParams butOnParams = new LinearLayout.LayoutParams((dialogWidth - 80) / 8, (dialogHeight - 16) / 10);
                        butOnParams.setMargins(5, 0, 5, 0);
                        butOn.add(new Button(MainExpertActivity.this));
                        butOn.get(butOnId).setLayoutParams(butOnParams);
                        butOn.get(butOnId).setId(butOnId);
                        // Paints the stored state of the step before the button is shown.
                        bootloadDrawingRepeat("draw", repeatId,butOnId);
                        butOn.get(butOnId).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                               bootloadDrawingRepeat("set", repeatId, v.getId());
                            }
                        });
                        lineLayout[i].addView(butOn.get(butOnId));
                    }
                    lay.addView(lineLayout[i]);
                    // Lines beyond lineOn are hidden but still built, so adding a line only makes
                    // an existing row visible.
                    if (i > lineOn[repeatId]) {
                        lineLayout[i].setVisibility(View.INVISIBLE);
                    }
                }
                // add line, remove line, toggle playback
                LinearLayout.LayoutParams layMethodParams = new LinearLayout.LayoutParams(lW, (lH - 16) / 8);
                LinearLayout layMethod = new LinearLayout(MainExpertActivity.this);
                layMethod.setLayoutParams(layMethodParams);
                layMethod.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams butMethodOnParams = new LinearLayout.LayoutParams(lW / 3, (lH - 16) / 8);
                String[] butMethodOnText = {"Добавить", "Убрать", "Включить"};
                // The third button's label shows whether this panel's pattern is playing.
                if (repeatOn[repeatId]) {
                    butMethodOnText[2] = "Выключить";
                } else {
                    butMethodOnText[2] = "Включить";
                }
                for (int m = 0; m <= 2; m++) {
                    butMethodOn.add(new Button(MainExpertActivity.this));
                    butMethodOn.get(m).setLayoutParams(butMethodOnParams);
                    butMethodOn.get(m).setBackgroundResource(R.drawable.boxnullgr);
                    butMethodOn.get(m).setTextColor(Color.BLACK);
                    butMethodOn.get(m).setTextSize(size - 2);
                    butMethodOn.get(m).setGravity(Gravity.CENTER);
                    butMethodOn.get(m).setText(butMethodOnText[m]);
                    // Control ids are 0 (add a line), -1 (remove a line) and -2 (toggle playback).
                    butMethodOn.get(m).setId(-m);
                    butMethodOn.get(m).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (v.getId() == 0) {
                                // up to 6 lines
                                if (lineOn[repeatId] != 5) {
                                    lineOn[repeatId]++;
                                    lineLayout[lineOn[repeatId]].setVisibility(View.VISIBLE);
                                }
                            }
                            if (v.getId() == -1) {
                                // at least 2 lines
                                if (lineOn[repeatId] != 1) {
                                    lineLayout[lineOn[repeatId]].setVisibility(View.INVISIBLE);
                                    lineOn[repeatId]--;
                                }
                            }
                            if (v.getId() == -2) {
                                // playback on/off
                                if (!repeatOn[repeatId]) {
                                    // Starting playback makes sure the timer runs. Resetting all
                                    // steps starts this pattern in step with the others. Stopping
                                    // resets only this panel.
                                    bootloadTimer("add");
                                    butMethodOn.get(2).setText("Выключить");
                                    repeatOn[repeatId]= true;
                                    removeIntegerOnStep();
                                } else {
                                    butMethodOn.get(2).setText("Включить");
                                    repeatOn[repeatId] = false;
                                    stepOn[repeatId] = -1;
                                }
                            }
                        }
                    });
                    layMethod.addView(butMethodOn.get(m));
                }
                lay.addView(layMethod);
            }
        });
        // Set before the dialog appears so that ticks switch to flashing step buttons.
        interfaceOn=true;
        dialog.show();
    }


    // clears the repeat dialog's buttons
    public void removeIntegerOnInterface() {
        // Empties the lists that the next repeat dialog refills, and resets butOnId so step ids
        // start at 0 again.
        butOn.clear();
        butTempoOn.clear();
        butMethodOn.clear();
        butOnId = -1;
    }
    // restarts the patterns of all panels
    public void removeIntegerOnStep() {
        // Setting every panel to -1 makes all playing patterns start again from step 0 on the same
        // tick.
        for (int s = 0; s < count; s++) {
            stepOn[s] = -1;
        }
    }

    // for animation
    public Animation fullAnimation(String mode)
    {
        // Returns null for an unknown mode. Callers pass only "tool", "press" or "replace".
        Animation anim=null;
        switch(mode)
        {
            case "tool":
            // The false argument makes the toolbar icons slide in from the right, and the
            // overshoot interpolator makes them pass their place and settle back.
            anim = AnimationUtils.makeInAnimation(MainExpertActivity.this, false);
            anim.setInterpolator(new OvershootInterpolator());
            anim.setDuration(500);
            break;
            case "press":
                anim = AnimationUtils.loadAnimation(MainExpertActivity.this, R.anim.animclick);
            break;
            case "replace":
                anim = AnimationUtils.loadAnimation(MainExpertActivity.this, R.anim.animbut);
                break;
        }

        return anim;
    }

    // info dialog
    public void bootloadInfo(String info) {
        // Shows the given message in a non-cancelable dialog closed by its "x" button. Tool code
        // calls it for hints and refusals.
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        final LinearLayout lay=dialog.findViewById(R.id.IDtdlay);
        lay.setBackgroundResource(R.drawable.dialoggrbox);
        lay.setMinimumWidth(getW);
        lay.setMinimumHeight(getH/4);
        lay.post(new Runnable(){
            public void run()
            {
                // width
                dialogWidth = lay.getWidth();
                dialogHeight = lay.getHeight();
                LinearLayout.LayoutParams layToolBarParams = new LinearLayout.LayoutParams(dialogWidth,dialogHeight/4);
                LinearLayout layToolBar = new LinearLayout(MainExpertActivity.this);
                layToolBar.setBackgroundResource(R.drawable.dialoggrtitle);
                layToolBar.setLayoutParams(layToolBarParams);
                layToolBar.setOrientation(LinearLayout.HORIZONTAL);

                // use custom title
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(dialogWidth-(dialogWidth/4)-8,dialogHeight);
                titleParams.setMargins(4,0,0,0);
                TextView title = new TextView(MainExpertActivity.this);
                title.setLayoutParams(titleParams);
                title.setBackgroundResource(R.drawable.dialoggrtitle);
                title.setTextSize(size-2);
                title.setText("Информация");
                title.setTextColor(Color.WHITE);
                title.setBackgroundColor(Color.TRANSPARENT);


                //exit
                LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(dialogWidth/4,dialogHeight/4);
                exitParams.setMargins(0,0,4,0);
                Button exit = new Button(MainExpertActivity.this);
                exit.setLayoutParams(exitParams);
                exit.setText("x");
                exit.setTextSize(size-2);
                exit.setTextColor(Color.WHITE);
                exit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // used custom interface
                LinearLayout.LayoutParams layTextParams = new LinearLayout.LayoutParams(dialogWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout layText = new LinearLayout(MainExpertActivity.this);
                layText.setOrientation(LinearLayout.VERTICAL);
                layText.setLayoutParams(layTextParams);
                ScrollView scroll = new ScrollView(MainExpertActivity.this);

                // text
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        dialogWidth-4, LinearLayout.LayoutParams.WRAP_CONTENT);
                textParams.setMargins(4,0,0,0);
                TextView text = new TextView(MainExpertActivity.this);
                text.setLayoutParams(textParams);
                text.setText(info);
                text.setTextSize(size-3);
                text.setTextColor(Color.BLACK);

                // hint about turning these messages off
                TextView del = new TextView(MainExpertActivity.this);
                // The blue hint about switching these messages off appears only when IDsw1 is -1
                // or 1. Otherwise an empty line is added so the layout is the same in both cases.
                sp =getSharedPreferences("ID_option", MODE_PRIVATE);
                int cnt = sp.getInt("IDsw1", -1);
                if(cnt==-1 || cnt==1) {
                    del.setLayoutParams(textParams);
                    del.setText("\nОтключить данное окно можно в настройках.");
                    del.setTextSize(size - 4);
                    del.setTextColor(Color.BLUE);
                }
                else {
                    del.setLayoutParams(textParams);
                    del.setText("");
                    del.setTextSize(size - 4);
                    del.setTextColor(Color.BLUE);
                }
                layText.addView(text);
                layText.addView(del);
                scroll.addView(layText);

                // main interface
                layToolBar.addView(title);
                layToolBar.addView(exit);
                lay.addView(layToolBar);
                lay.addView(scroll);
            }
        });
        dialog.show();
    }


}
