/*
 * Runs a pad-based sample player for one downloaded kit. It can also sequence each pad in steps
 * and capture pad presses into a track file. onCreate picks a kit id from the intent or from saved
 * preferences. Once the layout has been measured, the kit's data file is parsed and its samples
 * are checked. Then the toolbar, the pad grid, two SoundPools, the pad colours and the background
 * timer are built, after which the per-pad step arrays and the recording buffers are sized by the
 * pad count. Three java.util.Timer instances post Runnables back to the UI thread: the step
 * sequencer at the chosen tempo, a 100 ms background shake check, and a 10 ms recording clock. All
 * of them share fields such as mult, repeatOn, stepOn and the button lists.
 */
package com.sybevik.spapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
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
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is itself the touch listener for every pad built in bootloadPanels, so one onTouch
 * handler serves the whole grid and tells pads apart only by their view id.
 */
public class MainMusicActivity extends Activity implements View.OnTouchListener{

    /**
     * Holds the last played kit under the key "IDkit", so a later launch without an intent extra
     * resumes that kit instead of going back to the settings screen.
     */
    SharedPreferences sp;

    /**
     * One entry per pad, indexed by the zero-based pad id: a colour name for bootloadColor and a
     * play mode, "long" or "shock", that picks the SoundPool. Both are sized by
     * bootloadIntegerPanels.
     */
    String[] panelsColor = null, panelsSound = null;
    /**
     * Index i gives pad i's letter in its sample file name, so pad 0 loads "v<kitPos>_a.wav" and
     * pad 2 loads "v<kitPos>_c.wav".
     */
    String[] soundSuffixes = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    /**
     * mult is the pad count of the loaded kit. It stays 0 until bootloadWhole runs, so every loop
     * bounded by it does nothing before a kit is loaded or after a failed load.
     */
    int[][] butsClamping = null; int mult;
    /**
     * While editRepeat is true, touching a pad opens the step editor for that pad instead of
     * playing it; repeatId is the pad being edited and indexes repeatOn, lineOn and patternOn.
     */
    Boolean editRepeat = false; int repeatId = -1;
    /**
     * tempo is a key from 1 to 5 for returnTempoPeriod, and the default 2 gives 800 ms per step.
     * size is the base text size for the dialogs. selectKit is the zero-based kit id that is
     * written into saved tracks as selectKit+1.
     */
    int size, tempo = 2, r[] = null; int selectKit = -1;
    String finishTick = "", kitPos = "";

    /**
     * getW and getH are the measured size of the main layout. sW and sH are the area left for the
     * pad grid once the toolbar strip of getH/12 is taken off.
     */
    int getW, getH, sW, sH;

    /**
     * Toolbar icons: the icon at index i carries view id -i, so bootloadInterfaceToolBar can turn
     * an id back into an index by negating it.
     */
    ArrayList<ImageView> images = new ArrayList<>(2);
    /**
     * The pads in creation order; a pad's list index, its view id and its zero-based pad number
     * are the same value.
     */
    ArrayList<Button> buts = new ArrayList<>();
    /**
     * Last index used in buts; starting at -1 makes the first pad index 0.
     */
    int countButs = -1;

    /**
     * Built with a single stream, so at most one "long" sample sounds at a time.
     */
    private SoundPool soundLong;
    /**
     * Allows as many simultaneous streams as there are pads, so "shock" samples can overlap.
     */
    private SoundPool soundShock;

    // Блок повтора!
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            bootloadRepeatMethod(); // Каждую итерацию вызываем повтор
        }
    };
    /**
     * Sequencer timer; it is null whenever it is not scheduled, and bootloadTimer checks that to
     * avoid scheduling twice.
     */
    private Timer timerOn;
    // Блок повтора!

    // Блок Фона!
    private Timer timerFon;

    /**
     * onTouch raises fonCount and sets fonAnim; tickFon reads both every 100 ms to decide whether
     * the background shakes.
     */
    boolean fonAnim = true;
    int fonCount = 0;

    private Runnable tickFon = new Runnable() {
        @Override
        public void run() {
            // A tick that sees more than two taps since the last reset shakes the layout and keeps
            // checking. A tick that sees two or fewer stops checking until the next tap. For
            // example, three taps before one tick give fonCount 3, so the layout shakes; a single
            // tap gives 1, so fonAnim turns false.
            if (fonAnim) {
                if (fonCount > 2) {
                    // Получаем  ID layout и запускаем в нём анимацию
                    LinearLayout baseLayout = findViewById(R.id.IDlayoutmusic);
                    Animation anim = AnimationUtils.loadAnimation(MainMusicActivity.this, R.anim.snake);
                    baseLayout.startAnimation(anim);
                    fonCount = 0;
                }else {
                    fonAnim = false;
                    fonCount = 0;
                }
            }
        }
    };
    // Блок Фона!

    ArrayList<Button> butOn =  new ArrayList<>(47);
    /**
     * Together with butOn, these lists hold the widgets of the repeat dialog that is open now: the
     * 48 step buttons, the 5 tempo buttons and the 3 action buttons. Index 0 must line up with the
     * first widget the dialog creates, which is why removeIntegerOnInterface clears them on close.
     */
    ArrayList<Button> butTempoOn =  new ArrayList<>(4);
    ArrayList<Button> butMethodOn =  new ArrayList<>(2);

    /**
     * Measured size of the repeat dialog's root layout; all of its rows are sized from these two
     * values.
     */
    int dialogWidth; int dialogHeight;

    /**
     * Per pad, whether its step pattern is running; the sequencer skips pads set to false.
     */
    Boolean[] repeatOn;
    /**
     * patternOn[pad][step] is true where the pad sounds; steps 0 to 47 map onto 6 rows of 8.
     */
    Boolean[][] patternOn;
    /**
     * Per pad, the index of the highest visible row, from 1 to 5, so a pad loops over (lineOn+1)*8
     * steps: 16 by default and 48 at most.
     */
    Integer[] lineOn;
    /**
     * Per pad, the last step played; -1 means the next tick plays step 0.
     */
    Integer[] stepOn;
    /**
     * butOnId is the last index filled in butOn while the dialog is being built. interfaceOn is
     * true while the repeat dialog is open, which makes the sequencer flash step buttons instead
     * of animating pads.
     */
    int butOnId = -1; Boolean interfaceOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_music);

        // The preference file is private to the app.
        sp = getSharedPreferences("ID_kit", MODE_PRIVATE); // Создаём SharedPreferences
        int savedKit = sp.getInt("IDkit", -1); // Получаем значение из SharedPreferences
        int intentKit = getIntent().getIntExtra("id", -1); // Получаем значение из intent

        // An explicit kit id from the intent takes priority over the saved one and replaces it.
        if (intentKit != -1) {
            // Сохраняем ID
            SharedPreferences.Editor e = sp.edit();
            e.putInt("IDkit", intentKit);
            // commit writes synchronously, so the new id is stored before loading starts.
            e.commit();

            // Загружаем "Layout", "Timer"
            bootloadInit(intentKit);
            return;
        }
        // With no intent id and nothing saved there is no kit to play, so the user is sent to the
        // settings activity.
        if (savedKit == -1) {
            // Возврат на центральное меню настроек
            Intent window = new Intent(this, MainSetActivity.class);
            startActivity(window);
            finish();
            return;
        }else {
            // Продолжаем игру, не вылетая в центральное меню настроек
            bootloadInit(savedKit);
            return;
        }
    }

    public void bootloadInit(final int k){

        // Получаем  ID layout и сразу после, получаем его Width и Height
        final LinearLayout layout = findViewById(R.id.IDlayoutmusic);
        // The code runs in a posted Runnable so it executes after the layout pass; before that,
        // getWidth and getHeight return 0 and every size derived from them would be 0.
        layout.post(
            new Runnable() {
                @Override
                public void run() {

                    // Получаем  ID LinearLayout и его размеры относительно дисплея
                    getW = layout.getWidth();
                    getH = layout.getHeight();
                    // The toolbar takes a twelfth of the height. With getH 1200 it is 100 px tall,
                    // so sH is 1100.
                    sW = getW; sH = getH - (getH/12);

                    // A layout larger than 700 by 1000 px gets text size 20; smaller layouts get
                    // 17.
                    if (getW > 700 && getH > 1000) size = 20;
                    else
                        size = 17;

                    // The order matters: bootloadGetFilesKit sets mult through bootloadWhole, and
                    // the next two calls size their arrays by mult. If the kit fails to load, mult
                    // stays 0 and the arrays are empty.
                    bootloadGetFilesKit(k);

                    bootloadRepeatIntegerInit();

                    bootloadIntegerRS();

                }
            }
        );
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press counts; move and up events fall through to return false, so the button's
        // own touch handling still runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (!editRepeat) {
                fonCount++; fonAnim = true;
                // Pad ids are zero-based while playSound expects one-based ids, hence the +1.
                playSound(v.getId() + 1); // Воспроизводим звук кита
                // While recording is active, the pad's zero-based id and the current clock text
                // textTickRS are appended to that pad's recording slot.
                if (startRS) bootloadPadTemp(v.getId(), textTickRS); // Дабавляем нажатие пэда в файл перезаписи!!!
                return false;
            }else {
                // In edit mode the pad makes no sound; it only selects which pad's pattern the
                // dialog shows.
                repeatId = v.getId();
                bootloadRepeatInterface();
                return false;
            }
        }

        return false;
    }

    /**
     * Called once the pad count is known; bootloadGetFilesKit fills both arrays immediately
     * afterwards.
     */
    public void bootloadIntegerPanels(int cnt){

        panelsColor = new String[cnt];
        panelsSound = new String[cnt];
    }

    /**
     * Kit k lives under SPdownload/TD_<k+1>/, so kit 0 reads TD_1/SPdata1.txt. Every failure path
     * shows a toast, reopens the settings activity and finishes.
     */
    public void bootloadGetFilesKit(int kit){

        String str = null;

        Log.e("NOTS", "getFileKit");

        // Проверка существования файла с данными кита
        File filePath1 = new File(getExternalFilesDir("SPdownload").toString() + "/TD_" + (kit + 1) + "/SPdata" + (kit + 1) + ".txt");
        if (!filePath1.exists()) {

            // Файл кита не найден
            Toast.makeText(MainMusicActivity.this, "Пожалуйста, скачайте сыгранный набор.", Toast.LENGTH_LONG).show();
            // Возврат на центральное меню настроек
            Intent window = new Intent(this, MainSetActivity.class);
            startActivity(window);
            finish();
        }else {

            // Проверка верности файла SPdata
            ArrayList<String> listFiles = readFile(getExternalFilesDir("SPdownload").toString() + "/TD_" + (kit + 1) + "/SPdata" + (kit + 1) + ".txt");
            this.kitPos = listFiles.size() > 3 ? listFiles.get(3) : null; // Получаем версию

            // Expected layout: line 0 the "#SPpersonal" header, line 1 "<count>_<color>_...", line
            // 2 the sounds separated by "_", line 3 the version. A shorter file counts as not
            // downloaded.
            if (listFiles.size() > 3 && listFiles.get(0).equals("#SPpersonal")) {
                // Получаем строку с количеством панелей и цветами
                str = listFiles.get(1);
                // Оборезаем первую часть
                str = str.substring(0, str.indexOf("_"));
                int cntPanels = returnCountPanels(str);

                // Проверяем существует ли данный кит
                Boolean downloaded = returnDownloadKit(kit, cntPanels);
                // The kit only counts as downloaded when every one of the cntPanels sample files
                // is present.
                if (downloaded) {
                    // Загружаем кит
                    bootloadIntegerPanels(cntPanels); // Массив
                    String textColor = listFiles.get(1);
                    // The colour list starts after the count: "12_red_blue_" becomes "red_blue_".
                    textColor = textColor.substring(textColor.indexOf("_") + 1, textColor.length());
                    String textSound = listFiles.get(2);
                    textSound = textSound.substring(listFiles.get(0).indexOf("_") + 1, listFiles.get(2).length());


                    // Each pass cuts one "_"-terminated token from each list, so both lines need a
                    // "_" after every entry, including the last one. For "red_blue_", pad 0 gets
                    // red and pad 1 gets blue.
                    for (int i = 0; i < cntPanels; i++) {

                        // Получаем данные
                        panelsColor[i] = textColor.substring(0, textColor.indexOf("_"));
                        textColor = textColor.substring(textColor.indexOf("_") + 1, textColor.length());

                        panelsSound[i] = textSound.substring(0, textSound.indexOf("_"));
                        textSound = textSound.substring(textSound.indexOf("_") + 1, textSound.length());
                    }
                    // Отрисовываем интерфейс
                    bootloadWhole(kit, cntPanels);
                    return;

                } else {
                    // Header and count were fine, but at least one sample file is missing.
                    Toast.makeText(MainMusicActivity.this, "Пожалуйста, скачайте сыгранный набор.", Toast.LENGTH_LONG).show();
                    // Возврат на центральное меню настроек
                    Intent window = new Intent(this, MainSetActivity.class);
                    startActivity(window);
                    finish();
                    return;
                }
            }else {
                // Reached when the file is shorter than 4 lines (including an unreadable file,
                // which readFile returns as empty) or when it lacks the "#SPpersonal" header.
                Toast.makeText(MainMusicActivity.this, "Пожалуйста, скачайте сыгранный набор.", Toast.LENGTH_LONG).show();
                // Возврат на центральное меню настроек
                Intent window = new Intent(this, MainSetActivity.class);
                startActivity(window);
                finish();
                return;
            }
        }
    }

    /**
     * Scans every run of digits and keeps the last one. "12" gives 12, "a3b20" gives 20, and text
     * without digits gives -1, which returnDownloadKit then rejects because 0 found files never
     * equals -1.
     */
    public int returnCountPanels(String str) {
        // Находим кол-во Спалей
        Pattern pattern;
        Matcher matcher;
        String group;
        int s;
        int result = -1;
        pattern = Pattern.compile("\\d+");
        matcher = pattern.matcher(str);
        // find(s) resets the matcher and searches from index s; each pass moves s to the end of
        // the previous match.
        for (s = 0; matcher.find(s); s = matcher.end()) {
            group = str.substring(matcher.start(), matcher.end());
            result = Integer.parseInt(group);
        }
        return result;
    }

    /**
     * The kit is complete only if one sample file exists for each of the cnt pads, named by kitPos
     * and the pad letter from soundSuffixes.
     */
    public boolean returnDownloadKit(int kit, int cnt){
        int start = 0;
        for (int i = 0; i < cnt; i ++){
            // For pad i the file is v<kitPos>_<letter>.wav in the kit folder; pad 0 uses letter
            // "a".
            File filePath1 = new File(getExternalFilesDir("SPdownload").toString() + "/TD_" + (kit + 1) + "/v" + (kitPos)+ "_" + (soundSuffixes[i]) + ".wav");
            if (filePath1.exists()) start++;
        }
        // With cnt 0 the loop does not run and 0 == 0 holds, so an empty kit passes.
        if (start == cnt)
            return true;
        else
            return false;
    }

    /**
     * Returns the file's lines without line terminators, decoded with the platform default
     * charset.
     */
    public ArrayList<String> readFile(String path){
        String str = "";
        ArrayList<String> arr = new ArrayList<>();

        FileInputStream fin = null;
        File myFile = new File(path);

        // Читаем файл
        try {
            fin = new FileInputStream(myFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
            try {
                while ((str = reader.readLine()) != null) {
                    arr.add(str);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try { reader.close(); } catch (IOException e) { e.printStackTrace(); }
            }

        } catch (FileNotFoundException e) {
            // A missing file is only logged; the caller gets an empty list and treats it as a kit
            // that is not downloaded.
            e.printStackTrace();
        }

        return arr;
    }

    @Override
    protected void onStart() {
        // The sequencer timer runs only while the activity is visible. Ticks that arrive before
        // the kit is loaded find mult 0 and do nothing.
        bootloadTimer("add");
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stopping the timer here pauses every running pattern while the screen is hidden; stepOn
        // keeps its values, so patterns resume where they stopped.
        bootloadTimer("cut");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The background timer runs from the kit's load to here, and the pools are let go however
        // the screen is left (Back or the exit icon).
        bootloadTimerFon("cut");
        // soundLong is null when the kit never loaded, because the pools are created only in
        // bootloadMedia.
        if (soundLong != null) {
            soundLong.release();
            soundShock.release();
        }
        super.onDestroy();
    }

    /**
     * k is the zero-based kit id and mu the pad count. The toolbar is added to the base layout
     * before the pad container, and the pads must exist before bootloadColor indexes buts.
     */
    public void bootloadWhole(int k, int mu) {
        // Получаем  intentID
        // Получаем  число из мультика
        // Получаем  массив цветов

        // Отрисовываем интерфейс

        bootloadToolBar();

        int l = 0, w = 0;
        mult = mu; selectKit = k;

        // Размер сетки по количеству панелей
        if (mu==12){
            l = 3; w = 4;
        }
        if (mu==20){
            l = 4; w = 5;
        }
        if (mu==30){
            l = 5; w = 6;
        }

        bootloadPanels(l, w);

        // The pools are created only after the pad count is known, because soundShock's stream
        // limit equals the number of pads.
        bootloadMedia(k, mu);

        bootloadColor(panelsColor);

        // The background shake timer starts only once a kit has loaded, and onDestroy cancels it.
        bootloadTimerFon("add");
    }

    /**
     * Builds a strip one twelfth of the layout height with three icons in this order: close (id
     * 0), record (id -1) and step editor (id -2). Each click plays a click animation and then goes
     * to bootloadInterfaceToolBar.
     */
    public void bootloadToolBar() {

        // Получаем  ID layout
        LinearLayout baseLayout = findViewById(R.id.IDlayoutmusic);

        // Анимация
        Animation anim = AnimationUtils.makeInAnimation(MainMusicActivity.this, false);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(500);

        // Create layout
        LinearLayout lay = new LinearLayout(this);
        LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(getW, getH/12);
        lay.setLayoutParams(toolbarParams);


        LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams(getW/8, getH/12);
        LinearLayout.LayoutParams butParamsF = new LinearLayout.LayoutParams(getW/8, getH/12);
        // The first icon's right margin pushes the other two to the far edge. With getW 800, the
        // icons are 100 px each and the margin is 490, filling 790 px.
        butParamsF.setMargins(0, 0, (getW/8)*5-10, 0);

        // Иконки
        int id;
        String[] butOnNamesString = {"a0_off", "a1_off", "a3_off"};

        // Create buttons
        for (int i = 0; i<=2; i++) {
            images.add(new ImageView(this));
            // Drawables are looked up by name at run time; the "_off" images mark the idle state.
            id = getResources().getIdentifier(butOnNamesString[i], "drawable", getPackageName());
            images.get(i).setBackgroundResource(id);
            if (i != 0)
                images.get(i).setLayoutParams(butParams);
            else
                images.get(0).setLayoutParams(butParamsF);
            // Ids 0, -1 and -2 are non-positive, so they cannot clash with the pad ids, which
            // start at 0 and count up; only id 0 is shared, and it belongs to a different
            // listener.
            images.get(i).setId(-i);
            images.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = AnimationUtils.loadAnimation(MainMusicActivity.this, R.anim.animclick);
                    v.startAnimation(animation);
                    bootloadInterfaceToolBar(v.getId());
                }
            });
            lay.addView(images.get(i));
        }
        // Приписываем параметры
        lay.setBackgroundColor(Color.TRANSPARENT);
        lay.setGravity(Gravity.CENTER);

        // Присоединяем к Layout
        baseLayout.addView(lay);
    }

    /**
     * Builds w rows of l buttons inside a vertical container. The buttons are numbered row by row,
     * so pad n sits in row n/l and column n%l.
     */
    public void bootloadPanels(int l, int w){

        buts.ensureCapacity(l * w);

        // Получаем  ID layout
        LinearLayout baseLayout = findViewById(R.id.IDlayoutmusic);

        // Panel layout
        LinearLayout panLay = new LinearLayout(this);
        LinearLayout.LayoutParams panelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panLay.setOrientation(LinearLayout.VERTICAL);
        panLay.setLayoutParams(panelLayoutParams);
        panLay.setBackgroundColor(Color.TRANSPARENT);

        // Присоединяем к Layout
        baseLayout.addView(panLay);

        // Иерархия
        // Layout
        // Layout Main -> Layout lines -> Button

        for (int i = 0; i < w; i ++) {
            // Create layout line && Пишем иерархию
            LinearLayout lay = new LinearLayout(this);
            // Each row is the full grid width and one w-th of the grid height.
            LinearLayout.LayoutParams panelsLayoutParams = new LinearLayout.LayoutParams(sW, sH/w);
            lay.setLayoutParams(panelsLayoutParams);
            for (int s = 0; s < l; s++){
                // Все кнопки на Shock Panel
                // Расчёт размеров Button относительно Width и Height дисплейного пространства
                countButs++;
                // Subtracting 10 and adding 5 px margins on both sides makes each button fill its
                // share. With sW 800 and sH 1100 in a 3x4 grid, the buttons are 256x265 inside
                // 266x275 cells.
                LinearLayout.LayoutParams butsLayoutParams = new LinearLayout.LayoutParams(sW/l-10, sH/w-10);
                butsLayoutParams.setMargins(5, 5, 5, 5);
                buts.add(new Button(this));
                buts.get(countButs).setLayoutParams(butsLayoutParams);
                buts.get(countButs).setBackgroundResource(R.drawable.boxgraygr); // Серая кнопка для оформления
                // countButs is the list index and also the view id, which keeps buts.get(id) valid
                // in onTouch, bootloadColor and the sequencer.
                buts.get(countButs).setId(countButs); // Присоединяем ID
                buts.get(countButs).setOnTouchListener(this); // Действие
                // Присоединяем к Layout pad
                lay.addView(buts.get(countButs));
            }
            // Присоединяем к Layout Main
            panLay.addView(lay);
        }
    }

    /**
     * Handles the toolbar icons by view id: 0 leaves the screen and releases both pools, -1 only
     * shows a toast, and -2 toggles step-edit mode.
     */
    public void bootloadInterfaceToolBar(int id){
        if (id==0){
            finish();
            soundLong.release();
            soundShock.release();
        }
        if (id==-1)
            Toast.makeText(this, "Скоро... Запись трека в формат (*.wav)", Toast.LENGTH_LONG).show();
        // The repeat dialog's close button also calls this with -2. The dialog opens only in edit
        // mode, so that call switches editing off and restores the "a3_off" icon.
        if (id==-2){
            if (!editRepeat) {
                // Включаем редактор
                // Изменяем картинку
                int idn = getResources().getIdentifier("a3_on", "drawable", getPackageName());
                // Negating -2 gives 2, the index of the editor icon in images.
                images.get(id * (-1)).setBackgroundResource(idn);
                editRepeat = true;
            }else {
                // Выкючаем редактор
                // Изменяем картинку
                int idn = getResources().getIdentifier("a3_off", "drawable", getPackageName());
                images.get(id * (-1)).setBackgroundResource(idn);
                editRepeat = false;
            }
        }
    }

    /**
     * The SoundPool.Builder API only exists from Lollipop on; older systems use the deprecated
     * constructor with the same stream limits.
     */
    public void bootloadMedia(int kit, int cnt){


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            createOldSoundPool(cnt);
        } else {
            createNewSoundPool(cnt);
        }

        // Инициализируем загрузчик файлов kit'а
        bootloadPanelsKit(kit, cnt);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createNewSoundPool(int cnt){
        // USAGE_GAME with sonification content marks these as short interactive sounds.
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
                .setMaxStreams(cnt)
                .build();
    }

    @SuppressWarnings("deprecation")
    private void createOldSoundPool(int cnt){
        // Arguments are the stream limit, the stream type and a sample-rate-conversion quality of
        // 0.
        soundShock = new SoundPool(cnt, AudioManager.STREAM_MUSIC, 0);
        soundLong = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Walks the pads in order and loads each pad's sample into the pool named by its mode, and a
     * placeholder into the other pool. Every pad mode must be "long" or "shock": a pad with any
     * other mode loads nothing into either pool.
     */
    public void bootloadPanelsKit(int kit, int cnt){
        // Получаем  кол во Спалей
        // Получаем  ID Спалей
        // Получаем  путь к вашей папке
        // Получаем  intent то какой кит в игре
        // Получаем  panelsSound(массив который содержит в себе kit который на данный момент установлен в игре)


        for (int i = 0; i < cnt; i ++){
            if (panelsSound[i].equals("long")) {
                // Get files
                soundLong.load(getExternalFilesDir("SPdownload").toString() + "/TD_" + (kit + 1) + "/v" + (kitPos) + "_" + (soundSuffixes[i]) + ".wav", 1);
                // Loads a dummy entry into the other pool, so the sound ids of both pools keep step
                // with pad numbers whichever pool gets this pad's sample.
                soundShock.load("/", 0);
            }
            if (panelsSound[i].equals("shock")) {
                // Get files
                soundShock.load(getExternalFilesDir("SPdownload").toString() + "/TD_" + (kit + 1) + "/v" + (kitPos) + "_" + (soundSuffixes[i]) + ".wav", 1);
                soundLong.load("/", 0);
            }
        }
    }

    /**
     * The play arguments are full left and right volume, priority 0, no looping (0) and normal
     * rate (1). A mode other than the two handled ones plays nothing.
     */
    public void playSoundMode(int id, String method){
        switch(method){
            case "long":
                soundLong.play(id, 1,1,0,0,1);
                break;
            case "shock":
                soundShock.play(id, 1,1,0,0,1);
                break;
        }
    }

    /**
     * id is one-based: panelsSound is indexed by id-1 while the same id is passed to
     * SoundPool.play as the sound id. That only lines up because bootloadPanelsKit loads one
     * entry per pad in pad order into each pool (a sample or a dummy).
     */
    public void playSound(int id){
        if (panelsSound[id-1].equals("long"))
            playSoundMode(id, "long");
        if (panelsSound[id-1].equals("shock"))
            playSoundMode(id, "shock");
    }

    /**
     * Replaces each pad's gray background with the drawable matching its colour name. An unknown
     * name leaves the gray set in bootloadPanels, and str must not be longer than buts.
     */
    public void bootloadColor(String[] str){
        int s = str.length;
        for (int i = 0; i < s; i ++){
            if (str[i].equals("red"))
                buts.get(i).setBackgroundResource(R.drawable.boxredgr);
            if (str[i].equals("blue"))
                buts.get(i).setBackgroundResource(R.drawable.boxbluegr);
            if (str[i].equals("green"))
                buts.get(i).setBackgroundResource(R.drawable.boxgreengr);
            if (str[i].equals("yellow"))
                buts.get(i).setBackgroundResource(R.drawable.boxyellowgr);
            if (str[i].equals("pink"))
                buts.get(i).setBackgroundResource(R.drawable.boxpinkgr);
            if (str[i].equals("black"))
                buts.get(i).setBackgroundResource(R.drawable.boxblackgr);
            if (str[i].equals("gray"))
                buts.get(i).setBackgroundResource(R.drawable.boxgraygr);

        }
    }

    /**
     * "add" schedules only when no timer exists, so repeated adds are ignored. "cut" cancels and
     * clears the field. The first tick fires at once, and later ticks follow the period of the
     * current tempo, which must stay between 1 and 5 because Timer.schedule rejects the -1
     * returned for other values.
     */
    public void bootloadTimer(String str){

        if (str.equals("add") && timerOn == null) {
            // Создаём новый таймер
            timerOn = new Timer();
            timerOn.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerMethod();
                }
            }, 0, returnTempoPeriod(tempo));

        }
        if (str.equals("cut") && timerOn != null) {
            timerOn.cancel();
            timerOn = null;
        }
    }

    // Runnable! Поток, который будет запускаться таймером. Только в нем можно работать с UI
    private void timerMethod() {
        runOnUiThread(tick);
    }

    /**
     * Same add/cut guard as bootloadTimer, but with a fixed 100 ms period for the background shake
     * check.
     */
    public void bootloadTimerFon(String str){

        if (str.equals("add") && timerFon == null) {
            // Создаём новый таймер
            timerFon = new Timer();
            timerFon.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerMethodFon();
                }
            }, 0, 100);

        }
        if (str.equals("cut") && timerFon != null) {
            timerFon.cancel();
            timerFon = null;
        }
    }

    // Runnable! Поток, который будет запускаться таймером. Только в нем можно работать с UI
    private void timerMethodFon() {
        runOnUiThread(tickFon);
    }

    /**
     * Step period in milliseconds for tempo keys 1 to 5. The dialog buttons labelled "60", "90",
     * "120", "150" and "220" set keys 1 to 5, so "90" gives 800 ms and "220" gives 250 ms.
     */
    public int returnTempoPeriod(int tempoBut){

        switch (tempoBut){
            case 1:
                return 1000;
            case 2:
                return 800;
            case 3:
                return 500;
            case 4:
                return 400;
            case 5:
                return 250;
            default:
                return -1;
        }
    }

    public void bootloadRepeatIntegerInit(){
        // One row per pad, 48 steps each. stepOn is sized 48 but indexed by pad, so it holds up to
        // 48 pads.
        patternOn = new Boolean[mult][48];
        repeatOn = new Boolean[mult]; lineOn = new Integer[mult];
        stepOn = new Integer[48];
        // A new Boolean[] holds nulls, and unboxing a null in an if throws, so every cell is set
        // to false explicitly.
        for (int i = 0; i < mult; i++){
            repeatOn[i] = false; // Выключаем редактор
            lineOn[i] = 1; // Открываем первую строку
            stepOn[i] = -1; // Устанавливаем к нулевым значениям пассы
            for (int s = 0; s < 48; s++)
                patternOn[i][s] = false; // Устанавливаем все пассы к нулевым значениям
        }
    }

    /**
     * Runs on the UI thread on every tempo tick and advances each running pad by one step, so all
     * active patterns share one clock.
     */
    public void bootloadRepeatMethod(){
        for (int i = 0; i < mult; i++){
            // Если повтор включён
            if (repeatOn[i]){
                // stepOn starts at -1, so the first increment lands on step 0.
                stepOn[i] = stepOn[i] + 1; // Редактируем ID кнопки
                // Проверяем что в данном пассе
                if (patternOn[i][stepOn[i]]){
                    // Pad i is zero-based, while playSound takes one-based ids.
                    playSound(i+1); // Воспроизводим звук кита
                    if (!interfaceOn) {
                        // Анимируем пэд
                        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animon);
                        buts.get(i).startAnimation(animation);
                    }
                }
                // Only the pad whose pattern is open in the dialog flashes its current step
                // button. butOn is indexed by step, so step 19 flashes the button in row 2, column
                // 3.
                if (interfaceOn && i == repeatId){
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.animclick);
                    butOn.get(stepOn[i]).startAnimation(animation);
                }
                // Rows hold 8 steps each and lineOn is the highest open row index, so the last
                // step is (lineOn+1)*8-1; with lineOn 1 that is 15, and stepOn wraps to -1 so the
                // next tick plays step 0.
                if (stepOn[i] == (((lineOn[i] + 1) * 8) - 1))
                    stepOn[i] = -1;
                // Catches stepOn already past the end, which happens when a row is removed while the
                // pattern is running.
                if (stepOn[i] > (((lineOn[i] + 1) * 8) - 1))
                    stepOn[i] = -1;
            }
        }
    }

    /**
     * "set" toggles step id2 of pad id and redraws that button. "draw" only shows the stored state
     * and reads repeatId rather than id.
     */
    public void bootloadDrawingRepeat(String str, int id, int id2){
        if (str.equals("set")) {
            // Если пасс был активен
            if (patternOn[id][id2]) {
                // Ставим точку на дефолтную
                butOn.get(id2).setBackgroundResource(R.drawable.pickgr);
                patternOn[id][id2] = false; // Устанавливаем данный пасс к нулевому значению
            } else {
                // Иначе, на кнопку ставим точку
                butOn.get(id2).setBackgroundResource(R.drawable.pickongr);
                patternOn[id][id2] = true; // Устанавливаем данный пасс к непустой кнопке
            }
        }
        if (str.equals("draw")){
            if (patternOn[repeatId][id2])
                butOn.get(id2).setBackgroundResource(R.drawable.pickongr);
            else
                butOn.get(id2).setBackgroundResource(R.drawable.pickgr);

        }

    }

    /**
     * Opens the step editor for pad repeatId. The dialog cannot be cancelled with Back, so only
     * its "x" button closes it and runs the cleanup. The content is built in a posted Runnable so
     * the sizes come from the measured dialog layout.
     */
    public void bootloadRepeatInterface(){
        final Dialog dialog = new Dialog(this);

        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.repeat);

        final LinearLayout lay = dialog.findViewById(R.id.IDdialogrepeat);
        lay.setBackgroundResource(R.drawable.dialoggrbox);

        // Устанавливаем размеры lay ( в нашем случае = размеры дисплея - 100 по высоте)
        lay.setMinimumWidth(getW);
        // The dialog is given at least the layout width and the layout height minus 100 px.
        lay.setMinimumHeight(getH - 100);

        lay.post(
            new Runnable() {
                @Override
                public void run() {

                    // Размеры Lay
                    dialogWidth = lay.getWidth();
                    dialogHeight = lay.getHeight();

                    // Панель заголовка
                    // Расчёт размеров ToolBar
                    LinearLayout.LayoutParams layToolBarParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight/14);
                    LinearLayout layToolBar = new LinearLayout(MainMusicActivity.this);
                    layToolBar.setBackgroundResource(R.drawable.dialoggrtitle);
                    layToolBar.setLayoutParams(layToolBarParams);
                    layToolBar.setOrientation(LinearLayout.HORIZONTAL);

                    // Создаём заголовок
                    LinearLayout.LayoutParams title1Params = new LinearLayout.LayoutParams(dialogWidth - dialogWidth/10 - 8, dialogHeight);
                    title1Params.setMargins(4, 0, 0, 0);
                    TextView title1 = new TextView(MainMusicActivity.this);
                    title1.setLayoutParams(title1Params);
                    title1.setBackgroundResource(R.drawable.dialoggrtitle);
                    title1.setTextSize(size - 2);
                    title1.setText("Выберите темп и интервал удара");
                    title1.setTextColor(Color.WHITE);
                    title1.setBackgroundColor(Color.TRANSPARENT);


                    LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams(dialogWidth / 10, dialogHeight / 14);
                    butParams.setMargins(0, 0, 4, 0);
                    Button but = new Button(MainMusicActivity.this);
                    but.setLayoutParams(butParams);
                    but.setText("x");
                    but.setTextSize(size - 2);
                    but.setTextColor(Color.WHITE);
                    but.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Clearing the widget lists and butOnId lets the next dialog refill
                            // them from index 0.
                            removeIntegerOnInterface();
                            bootloadInterfaceToolBar(-2);
                            interfaceOn = false;
                        }
                    });

                    layToolBar.addView(title1);
                    layToolBar.addView(but);

                    lay.addView(layToolBar);

                    // Основная локация
                    int lW = dialogWidth;
                    // Below the title bar, 8 rows share the height: tempo, six step rows and
                    // actions. With dialogHeight 1400 the title takes 100, lH is 1300, and each
                    // row is (1300-16)/8 = 160 px.
                    int lH = dialogHeight - (dialogHeight/14);

                    LinearLayout.LayoutParams layTempoParams = new LinearLayout.LayoutParams(lW, (lH - 16)/8);
                    LinearLayout layTempo = new LinearLayout(MainMusicActivity.this);
                    layTempo.setLayoutParams(layTempoParams);
                    layTempo.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams butTempoParams = new LinearLayout.LayoutParams(lW/5, (lH - 16)/8);

                    String[] butOnNamesByTempo = {"60", "90", "120", "150", "220"};

                    // Create buttons tempo
                    for (int tp = 0; tp <= 4; tp++){
                        butTempoOn.add(new Button(MainMusicActivity.this));
                        butTempoOn.get(tp).setLayoutParams(butTempoParams);
                        butTempoOn.get(tp).setText(butOnNamesByTempo[tp]);
                        butTempoOn.get(tp).setBackgroundResource(R.drawable.boxnullgr);
                        // Highlights the current tempo: key 2 lights index 1, the "90" button.
                        if (tp == tempo - 1)
                            butTempoOn.get(tp).setTextColor(Color.GREEN);
                        else
                            butTempoOn.get(tp).setTextColor(Color.BLACK);
                        butTempoOn.get(tp).setId(-tp-1);
                        butTempoOn.get(tp).setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // The old highlight is cleared while tempo still holds the old
                                // key.
                                butTempoOn.get(tempo - 1).setTextColor(Color.BLACK);
                                // Cut before changing tempo so the new timer is scheduled with the
                                // new period.
                                bootloadTimer("cut");
                                // Tempo buttons have ids -1..-5, so negating gives tempo 1..5 and
                                // tempo-1 indexes butTempoOn.
                                tempo = v.getId() * (-1);
                                butTempoOn.get(tempo - 1).setTextColor(Color.GREEN);
                                bootloadTimer("add");
                                // Resets every pad to step -1 so all running patterns restart
                                // together at step 0 on the new timer.
                                removeIntegerOnStep();
                            }
                        });
                        layTempo.addView(butTempoOn.get(tp));
                    }

                    lay.addView(layTempo);

                    // Строки пассов: 6 строк по 8 кнопок
                    final LinearLayout[] lineLayout = new LinearLayout[6];
                    // Builds all 6 rows at once; rows above lineOn are hidden rather than omitted,
                    // so adding a row only has to make it visible.
                    for (int i = 0; i < 6; i++){
                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(lW, (lH - 16)/8);
                        lineParams.setMargins(0, 4, 0, 0);
                        lineLayout[i] = new LinearLayout(MainMusicActivity.this);
                        lineLayout[i].setLayoutParams(lineParams);
                        for (int s = 0; s < 8; s++){
                            // butOnId runs from 0 to 47 across the rows, so the button at row i,
                            // column s gets id i*8+s; this needs butOnId to be -1 when the dialog
                            // opens.
                            butOnId++;
                            // Eight buttons of (dialogWidth-80)/8 plus 10 px of margins each fill
                            // the row width.
                            LinearLayout.LayoutParams butOnParams = new LinearLayout.LayoutParams((dialogWidth - 80)/8, (dialogHeight - 16)/10);
                            butOnParams.setMargins(5, 0, 5, 0);
                            butOn.add(new Button(MainMusicActivity.this));
                            butOn.get(butOnId).setLayoutParams(butOnParams);
                            butOn.get(butOnId).setId(butOnId);
                            // Shows the stored pattern of the selected pad, so reopening the
                            // editor shows earlier edits.
                            bootloadDrawingRepeat("draw", repeatId, butOnId);
                            butOn.get(butOnId).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bootloadDrawingRepeat("set", repeatId, v.getId());
                                }
                            });
                            lineLayout[i].addView(butOn.get(butOnId));
                        }
                        // INVISIBLE keeps the row's space, so the dialog layout does not shift
                        // when rows are added or removed. With lineOn 1, rows 0 and 1 are shown,
                        // which is 16 steps.
                        lay.addView(lineLayout[i]);
                        // Скрываем неоткрытые строки
                        if (i > lineOn[repeatId])
                            lineLayout[i].setVisibility(View.INVISIBLE);
                    }

                    LinearLayout.LayoutParams layMethodParams = new LinearLayout.LayoutParams(lW, (lH - 16)/8);
                    LinearLayout layMethod = new LinearLayout(MainMusicActivity.this);
                    layMethod.setLayoutParams(layMethodParams);
                    layMethod.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams butMethodParams = new LinearLayout.LayoutParams(lW/3, (lH - 16)/8);

                    String[] butOnNamesByMethod = {"Добавить", "Убрать", "Включить"};
                    // The third button's label shows what the next press will do to this pad's
                    // pattern.
                    if (repeatOn[repeatId])
                        butOnNamesByMethod[2] = "Выключить";
                    else
                        butOnNamesByMethod[2] = "Включить";

                    // Create buttons method
                    for (int m = 0; m <= 2; m++){
                        butMethodOn.add(new Button(MainMusicActivity.this));
                        butMethodOn.get(m).setLayoutParams(butMethodParams);
                        butMethodOn.get(m).setTextSize(size - 2);
                        butMethodOn.get(m).setTextColor(Color.BLACK);
                        butMethodOn.get(m).setGravity(Gravity.CENTER);
                        butMethodOn.get(m).setBackgroundResource(R.drawable.boxnullgr);
                        butMethodOn.get(m).setText(butOnNamesByMethod[m]);
                        // The action buttons get ids 0, -1 and -2 (add row, remove row,
                        // start/stop); the click handler branches on these ids.
                        butMethodOn.get(m).setId(-m);
                        butMethodOn.get(m).setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // Добавляем строку
                                if (v.getId() == 0 && lineOn[repeatId] != 5) {
                                    // The row count is capped at index 5, which is all 48 steps.
                                    lineOn[repeatId] = lineOn[repeatId] + 1;
                                    lineLayout[lineOn[repeatId]].setVisibility(View.VISIBLE);
                                }
                                // Убираем строку
                                if (v.getId() == -1 && lineOn[repeatId] != 1) {
                                    // At least rows 0 and 1 stay open. If this pad is playing
                                    // beyond the new end, bootloadRepeatMethod wraps it on its
                                    // next tick.
                                    lineLayout[lineOn[repeatId]].setVisibility(View.INVISIBLE);
                                    lineOn[repeatId] = lineOn[repeatId] - 1;
                                }
                                // Включаем / выключаем повтор
                                if (v.getId() == -2) {
                                    if (!repeatOn[repeatId]) {
                                        // This does nothing when the timer is already running,
                                        // which is the normal case after onStart.
                                        bootloadTimer("add");
                                        butMethodOn.get(2).setText("Выключить");
                                        repeatOn[repeatId] = true;
                                        // Starting one pad resets every pad to step -1, so all
                                        // running patterns line up with the new one.
                                        removeIntegerOnStep();
                                    }else {
                                        butMethodOn.get(2).setText("Включить");
                                        repeatOn[repeatId] = false;
                                        // Stopping resets only this pad, so restarting it begins
                                        // at step 0.
                                        stepOn[repeatId] = -1;
                                    }
                                }
                            }
                        });
                        layMethod.addView(butMethodOn.get(m));
                    }

                    lay.addView(layMethod);

                }
            }
        );

        // Разрешаем интерфейс
        interfaceOn = true;
        // interfaceOn is set before show, and the posted build runs later; from then on, sequencer
        // ticks use the dialog mode.
        dialog.show();
    }

    /**
     * Called when the repeat dialog closes; the lists would otherwise keep the old dialog's
     * widgets at indexes 0 and up.
     */
    public void removeIntegerOnInterface(){
        butOn.clear(); butTempoOn.clear();
        butMethodOn.clear();
        // Сбрасываем ID
        butOnId = -1;
    }

    /**
     * Makes each pad's next tick play step 0.
     */
    public void removeIntegerOnStep(){
        for (int s = 0; s < mult; s++) stepOn[s] = -1;
    }

    // Значения для Record Studio
    int tickRS = 0, floatTickRS = 0; String textTickRS = null; boolean startRS = false;
    /**
     * Per pad, the recorded clock texts, each followed by "#", for example "0.3#1.2#"; "" means
     * the pad has no presses yet.
     */
    String[] hostRSTempPad = null;

    /**
     * Returns recording to its idle state: the clock is at zero, startRS is false so presses are
     * no longer logged, and every pad slot is emptied. The arrays are sized by mult, so this has
     * to run after the kit is loaded.
     */
    public void bootloadIntegerRS(){
        tickRS = 0; floatTickRS = 0; textTickRS = null; startRS = false;
        hostRSTempPad = new String[mult]; finishTick = "";
        for (int i = 0; i < mult; i++) hostRSTempPad[i] = "";
    }

        // Блок Record Studio
    private Timer RStimer;
    /**
     * Each 10 ms tick advances the clock text only while startRS is true.
     */
    private Runnable tickOnlyRS = new Runnable() {
        @Override
        public void run() {
            // Отсчёт идёт только при запущенной записи
            if (startRS){
                textTickRS = returnCountRS(tickRS);
            }
        }
    };

    /**
     * Counts in tenths. Calls 1 to 10 give "0.0" to "0.9". The 11th call sees tickRS 10, raises
     * floatTickRS and gives "1.0" with tickRS set to 1, so the next call gives "1.1". The
     * parameter shadows the field, which is why the field is advanced through this.tickRS.
     */
    public String returnCountRS(int tickRS){
        String str;
        if (tickRS != 10){
            str = floatTickRS + "." + tickRS;
            this.tickRS++;
        }else {
            floatTickRS++;
            str = floatTickRS + ".0";
            this.tickRS = 1;
        }
        return str;
    }

    /**
     * id is the zero-based pad id; the clock text is appended together with its "#" separator.
     */
    public void bootloadPadTemp(int id, String str){

        hostRSTempPad[id] = hostRSTempPad[id] + str + "#";
    }

    /**
     * A slot counts as empty while it still holds the "" object assigned in bootloadIntegerRS,
     * because any append stores a new string. The method returns false only when every pad is
     * empty, and also when mult is 0.
     */
    public boolean returnRSFile(){
        int count = 0;
        boolean result;
        // Ищем пустослоты!
        for (int i = 0; i< mult; i++) if (hostRSTempPad[i] == "") count++;
        // Проверяем условие пустого трека
        if (count == mult) result = false; else result = true;
        // Возвращаем результат
        return result;
    }

    /**
     * Recording clock with a 10 ms period, guarded like bootloadTimer so it cannot be scheduled
     * twice.
     */
    public void bootloadRSTimer(String str){
        if (str.equals("add") && RStimer == null) {
            // Создаём новый таймер
            RStimer = new Timer();
            RStimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerRSMethod();
                }
            }, 0, 10);

        }
        if (str.equals("cut") && RStimer != null) {
            RStimer.cancel();
            RStimer = null;
        }
    }

    private void timerRSMethod() {
        runOnUiThread(tickOnlyRS);
    }

    /**
     * Dialog that asks for a track name. Saving writes the captured presses to a file, and "x"
     * drops them by resetting the recording state.
     */
    public void bootloadDialogSaveTrack(){
        final Dialog dialog = new Dialog(this);

        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);

        final LinearLayout lay = dialog.findViewById(R.id.IDtdlay);
        lay.setBackgroundResource(R.drawable.dialoggrbox);

        // Устанавливаем размеры lay (ширина дисплея, четверть высоты)
        lay.setMinimumWidth(getW);
        // A minimum of the full layout width and a quarter of its height.
        lay.setMinimumHeight(getH/4);

        // Используем <поток> для получения данных по размерам dialog
        lay.post(
            new Runnable() {
                @Override
                public void run() {

                    // Размеры Lay
                    final int dialogWidth = lay.getWidth();
                    final int dialogHeight = lay.getHeight();

                    // Панель заголовка
                    // Расчёт размеров ToolBar
                    LinearLayout.LayoutParams layToolBarParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight/4);
                    LinearLayout layToolBar = new LinearLayout(MainMusicActivity.this);
                    layToolBar.setBackgroundResource(R.drawable.dialoggrtitle);
                    layToolBar.setLayoutParams(layToolBarParams);
                    layToolBar.setOrientation(LinearLayout.HORIZONTAL);

                    // Создаём заголовок
                    LinearLayout.LayoutParams title1Params = new LinearLayout.LayoutParams(dialogWidth - dialogWidth/4 - 8, dialogHeight);
                    title1Params.setMargins(4, 0, 0, 0);
                    TextView title1 = new TextView(MainMusicActivity.this);
                    title1.setLayoutParams(title1Params);
                    title1.setBackgroundResource(R.drawable.dialoggrtitle);
                    title1.setTextSize(size - 2);
                    title1.setText("Создание");
                    title1.setTextColor(Color.WHITE);
                    title1.setBackgroundColor(Color.TRANSPARENT);


                    LinearLayout.LayoutParams but1Params = new LinearLayout.LayoutParams(dialogWidth / 4, dialogHeight / 4);
                    but1Params.setMargins(0, 0, 4, 0);
                    Button but1 = new Button(MainMusicActivity.this);
                    but1.setLayoutParams(but1Params);
                    but1.setText("x");
                    but1.setTextSize(size - 2);
                    but1.setTextColor(Color.WHITE);

                    layToolBar.addView(title1);
                    layToolBar.addView(but1);

                    lay.addView(layToolBar);

                    LinearLayout.LayoutParams layTextParams = new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout layText = new LinearLayout(MainMusicActivity.this);
                    layText.setOrientation(LinearLayout.VERTICAL);
                    layText.setLayoutParams(layTextParams);

                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(dialogWidth - 4, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textParams.setMargins(4, 0, 0, 0);
                    TextView text = new TextView(MainMusicActivity.this);
                    text.setLayoutParams(textParams);
                    text.setText("Введите название трека.");
                    text.setTextSize(size - 3);
                    text.setTextColor(Color.BLACK);

                    layText.addView(text);
                    lay.addView(layText);

                    LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    editParams.setMargins(5, 10, 5, 5);
                    final EditText ed = new EditText(MainMusicActivity.this);
                    ed.setLayoutParams(editParams);
                    ed.setBackgroundResource(R.drawable.edgr);
                    // The button row is built only after the edit field has a measured height, so
                    // the row takes the space left in the dialog's height.
                    ed.post(new Runnable() {
                        @Override
                        public void run() {

                            int sW = dialogWidth;
                            int sH = dialogHeight - ed.getHeight();

                            LinearLayout.LayoutParams layButParams = new LinearLayout.LayoutParams(dialogWidth, sH);
                            LinearLayout layBut = new LinearLayout(MainMusicActivity.this);
                            layBut.setOrientation(LinearLayout.HORIZONTAL);
                            layBut.setLayoutParams(layButParams);

                            LinearLayout.LayoutParams but_1Params = new LinearLayout.LayoutParams(sW / 2, sH);
                            final Button but_1 = new Button(MainMusicActivity.this);
                            but_1.setLayoutParams(but_1Params);
                            but_1.setTextSize(size-2);
                            but_1.setTextColor(Color.BLACK);
                            but_1.setGravity(Gravity.CENTER);
                            but_1.setBackgroundResource(R.drawable.boxnullgr);
                            but_1.setText("Сохранить");

                            LinearLayout.LayoutParams but_2Params = new LinearLayout.LayoutParams(sW / 2, sH);
                            final Button but_2 = new Button(MainMusicActivity.this);
                            but_2.setLayoutParams(but_2Params);
                            but_2.setTextSize(size-2);
                            but_2.setTextColor(Color.GRAY);
                            but_2.setGravity(Gravity.CENTER);
                            but_2.setBackgroundResource(R.drawable.boxnullgr);
                            but_2.setText("Загрузить в (.*wav)");

                            but_1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Rejects an empty name and names of exactly one or two
                                    // spaces; any other text becomes the file name as entered.
                                    if (!ed.getText().toString().equals("  ") && !ed.getText().toString().equals(" ") && ed.getText().toString().length() != 0){
                                        // Запись трека!
                                        createNewFileRS(ed.getText().toString());
                                        dialog.dismiss();
                                    }else {
                                        Toast.makeText(getApplicationContext(), "Введите название трека!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            but_2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(getApplicationContext(), "Данная функция появится в следующих обновлениях", Toast.LENGTH_LONG).show();
                                }
                            });

                            layBut.addView(but_1);
                            layBut.addView(but_2);

                            lay.addView(layBut);
                        }
                    });
                    but1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing without saving discards everything captured so far.
                            dialog.dismiss();
                            bootloadIntegerRS();
                        }
                    });

                    // The field is added here, after its post was queued; the posted row is
                    // appended below it later.
                    lay.addView(ed);
                }
            }
        );
        dialog.show();
    }

    /**
     * Writes the track as text. The first line is "<kit+1>_<finishTick>", followed by one line
     * "<pad>_<texts>" per pad with presses. For kit 0, an empty finishTick and pad 3 holding
     * "0.5#1.2#", the result is "1_" then "3_0.5#1.2#".
     */
    public void createNewFileRS(String nameRS){
        String text_RS = (selectKit+1) + "_" + (finishTick);

        createDir(getSDPath() + "/Shock Panel Track");
        boolean e = exists(getSDPath() + "/Shock Panel Track");
        if (e){
            // The result of createFile is not checked; writeFile creates or overwrites the file in
            // either case.
            createFile(getSDPath() + "/Shock Panel Track/" + nameRS + ".spr");
            // Собираем текст файла
            for (int i = 0; i < mult; i++)
                if (!hostRSTempPad[i].equals(""))
                    text_RS = text_RS + "\n" + i + "_" + hostRSTempPad[i];
            writeFile(getSDPath() + "/Shock Panel Track/" + nameRS + ".spr", text_RS);
        }
        // Сброс
        bootloadIntegerRS();
    }

    // Блок кода, который отвечает за создание нового файла
    public String getSDPath(){
        // Returns the external storage root when it is mounted and "" otherwise, in which case the
        // track folder path becomes "/Shock Panel Track".
        String state = Environment.getExternalStorageState();

        String path = "";
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Путь к ExternalDir
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }

    public boolean exists(String path){
        File file = new File(path);
        if (file.exists()){
            return true;
        }else return false;
    }

    /**
     * mkdirs also creates missing parent folders; its result is ignored, and the caller checks
     * exists afterwards.
     */
    public void createDir(String path2folder){
        File file = new File(path2folder);
        if (!file.exists())
            // Завести директорию
            file.mkdirs();
    }

    /**
     * Returns true only when a new file was created here. It returns false when the file already
     * exists or creation throws.
     */
    public boolean createFile(String path2file){

        File file = new File(path2file);
        // Создать файл, если его нет и вернуть результат
        if (!file.exists())
            try {
                return file.createNewFile();
            } catch (IOException e){}
        else{
            return false;
        }

        return false;
    }

    /**
     * PrintWriter truncates or creates the file and writes in the default charset. Its print calls
     * swallow write errors; only failing to open the file surfaces, as a RuntimeException.
     */
    public static void writeFile(final String fileName, String text) {
        final File file = new File(fileName);

        PrintWriter out = null;

        try {
            out = new PrintWriter(file.getAbsoluteFile());
            try {
                out.print(text);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    // Конец блока кода, который отвечает за создание и запись нового файла
}
