/*
 * Single game canvas that publishes screen metrics and itself through static fields, which other
 * classes read. setScreen switches between menus, message dialogs and the initials text box by
 * numeric id. commandAction applies what each command does to score, lives, stage, round, ship and
 * level. run is the game thread's loop: it updates level and ship, draws into an offscreen buffer
 * and copies that to the screen, and calls nextLevel when no enemies are left. High scores live in
 * the record store "Rebels" as one 30-digit string, while initials and options go through
 * RecordStoreHelper. display and midlet are read here but never assigned, so they must be set
 * before setScreen or the exit command runs.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Главный игровой холст.
 *
 * Отвечает за:
 *   • размеры экрана и внеэкранный буфер;
 *   • управление экранами (меню, настройки, рекорды, ввод инициалов);
 *   • создание {@link Ship} и {@link Level}, переход на новый раунд через
 *     {@link #nextLevel()};
 *   • игровой цикл с кадром не короче 60 мс;
 *   • сохранение настроек, рекордов и инициалов;
 *   • Переключения языков
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
    /**
     * screenWidth comes from the full-screen canvas width. The height is fixed rather than
     * measured.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int displayWidth;
    public static int playHeight;
    public static int halfWidth;
    public static int halfPlayHeight;
    public static int quarterWidth;
    public static int quarterPlayHeight;
    /**
     * Assigned in the constructor. Other classes reach stage, level, ship and score through it.
     */
    public static GameCanvas instance;
    public static Display display;
    public static MIDlet midlet;

	private Hud hud = new Hud();
    // === Буфер для обратной буферизации ===
    private Image buffer;
    public TaskScheduler timer;
    /**
     * keyPressed sets this only in fire mode (options[2] == 1). run clears it once, when the loop
     * starts, and fires a shot on every tick while it is true.
     */
    public boolean fireKeyPressed;

    // === Звук ===
    static SoundPlayer sound = null;

    // === Внутренние счетчики ===
    public int score;
    public int lives = 3;
    /**
     * -1 until a game is started or loaded.
     */
    public int stage = -1;
    public int round = 0;

    // === Игровые объекты ===
    public Ship ship;
    public Level level;

    // === Команды ===
    private Command newGameCommand;
    private Command playCommand;
    private Command loadCommand;
    private Command menuCommand;
    private Command resumeCommand;
    private Command scoresCommand;
    private Command exitCommand;
    private Command retryCommand;
    private Command saveInitialsCommand;
    private Command cancelCommand;
    /**
     * Stays false until a language is picked (setScreen 15 to 19). Until then run only opens the
     * language menu.
     */
    boolean gameStarted = false;
    /**
     * initialsList has one entry per score slot, five in all. oldInitials is scratch space for the
     * shift done when new initials are saved.
     */
    String[] oldInitials = {"xxx", "xxx", "xxx", "xxx", "xxx",};
    String[] initialsList = {"xxx", "xxx", "xxx", "xxx", "xxx",};

    // === Конструктор ===
    public GameCanvas() {
        // These commands are compared by identity in commandAction. Their labels are read from
        // Strings at construction, in the language current at that moment.
        newGameCommand = new Command(Strings.getString(1), Command.SCREEN, 1);
        playCommand = new Command(Strings.getString(4), Command.SCREEN, 3);
        loadCommand = new Command(Strings.getString(29), Command.SCREEN, 3);
        menuCommand = new Command(Strings.getString(47), Command.SCREEN, 2);
        resumeCommand = new Command(Strings.getString(5), Command.SCREEN, 1);
        scoresCommand = new Command(Strings.getString(6), Command.SCREEN, 4);
        new Command(Strings.getString(9), Command.HELP, 5);
        exitCommand = new Command(Strings.getString(2), Command.EXIT, 6);
        retryCommand = new Command(Strings.getString(8), Command.EXIT, 6);
        saveInitialsCommand = new Command(Strings.getString(48), Command.SCREEN, 0);
        cancelCommand = new Command("", Command.SCREEN, 0);
        sound = new SoundPlayer(this);
        // Full-screen mode is set before getWidth, so the width measured below is the full-screen
        // one.
        setFullScreenMode(true);
        
        // width (canvas)
        screenWidth = getWidth(); // ширина холста в полноэкранном режиме
        displayWidth = screenWidth;
        // The height is fixed at 210 whatever the device. 15 pixels under the play area are left
        // for the HUD, which is drawn at screenHeight - 11.
        screenHeight = 210;
        playHeight = screenHeight - 15;
        halfWidth = displayWidth / 2;
        halfPlayHeight = playHeight / 2;
        quarterWidth = displayWidth / 4;
        quarterPlayHeight = playHeight / 4;
        instance = this;
        // run draws each frame into this buffer, and paint only copies it to the screen.
        buffer = Image.createImage(screenWidth, screenHeight);
        timer = new TaskScheduler(50, 5);
    }

    // === Заставка и время ===
    public boolean showSplash = true;
    public boolean splashShown = false;
    /**
     * run's 4000 ms splash check measures from this time, and each tick resets it for the frame
     * timing.
     */
    public long lastTickTime = System.currentTimeMillis();
    /**
     * Drops the current menu and dialog, and asks for garbage collection, before building the
     * screen for id. Ids 2, 3, 8, 9 and 13 just forward to commandAction. Ids without a case do
     * nothing.
     */
    public final void setScreen(int id, int option) {
        if (menu != null) {
            menu = null;
        }
        if (dialog != null) {
            dialog = null;
        }
        System.gc();
        
        switch (id) {
            case 0:
                // выбор языка
                menu = new MenuScreen(this,
                    new String[]
                    {""},
                    Strings.getMainLabels(),
                    null,
                    new int[]
                    {15, 16, 17, 18, 19},
                    Strings.getString(2),
                    8,
                    new Font[]
                    {                    
                    Font.getFont(GameConstants.mediumFont[0],  GameConstants.mediumFont[1],  GameConstants.mediumFont[2]),
                    Font.getFont(GameConstants.smallFont[0],  GameConstants.smallFont[1],  GameConstants.smallFont[2]),
                    Font.getFont(GameConstants.mediumFont[0],  GameConstants.mediumFont[1],  GameConstants.mediumFont[2])
                },
                    new int[][]
                    {
                    {
                        0, 0xE7FF18
                    },
                    {
                        0xFD461B, 0xE7FF18
                    },
                    {
                        0xE7FF18, 0
                    }
                },ImageTable.images[46],
                4,
                2,
                false,
                false
                );
                menu.show();
                break;
            case 1:
                // стандартное меню -- Меню в игре
                menu = new MenuScreen(this,
                    new String[]
                    {""},
                    new String[]
                    {
                    Strings.getString(5),
                    Strings.getString(1),
                    Strings.getString(29),
                    Strings.getString(6),
                    Strings.getString(7),
                    Strings.getString(45),
                    Strings.getString(9),
                    Strings.getString(8)
                },
                new boolean[]{
                    menuOpen,
                    !menuOpen,
                    !nothingToLoad,
                    true,
                    true,
                    true,
                    false,
                    menuOpen
                },
                new int[]
                {
                    2, 10, 9, 4, 5, 6, 7, 13
                },
                Strings.getString(2),
                8,
                    new Font[]
                    {                    
                    Font.getFont(GameConstants.mediumFont[0],  GameConstants.mediumFont[1],  GameConstants.mediumFont[2]),
                    Font.getFont(GameConstants.smallFont[0],  GameConstants.smallFont[1],  GameConstants.smallFont[2]),
                    Font.getFont(GameConstants.mediumFont[0],  GameConstants.mediumFont[1],  GameConstants.mediumFont[2])
                },
                    new int[][]
                    {
                    {
                        0, 0xE7FF18
                    },
                    {
                        0xFD461B, 0xE7FF18
                    },
                    {
                        0xE7FF18, 0
                    }
                },ImageTable.images[46],
                0,
                0,
                false,
                false
                );

                menu.show();
                break;
            case 2:
                commandAction(resumeCommand, instance);
                break;
            case 3:
                commandAction(newGameCommand, instance);
                break;
            case 4:
                // Called with -1, so it only rebuilds highScoreText and inserts nothing.
                loadHighScores( -1);
                    
                dialog = new MessageScreen(this, "", highScoreText, new String[]{Strings.getString(3), null}, new int[]{1, -10});
                dialog.show();
                break;
            case 5:
                // настройки
                menu = new MenuScreen(this,
                    new String[]
                    {""},
                    new String[]
                    {
                    Strings.getString(19) + " " + (Rebels.options[0] == 2 ? Strings.getString(23) : Rebels.options[0] == 1 ? Strings.getString(24) : Strings.getString(22)),
                    Strings.getString(20) + " " + (Rebels.options[1] == 1 ? Strings.getString(21) : Strings.getString(22)),
                    Strings.getString(37) + " " + (Rebels.options[2] == 1 ? Strings.getString(22) : Strings.getString(21)),
                    Strings.getString(39) + " " + (Rebels.options[3] == 1 ? Strings.getString(41) : Strings.getString(40)),
                },
                new boolean[]{
                    true,
                    true,
                    true,
                    !menuOpen
                },
                new int[]
                {
                    1, 1, 1, 1
                },
                    null,
                -10, 
                 new Font[]
                    {                    
                    Font.getFont(GameConstants.mediumFont[0],  GameConstants.mediumFont[1],  GameConstants.mediumFont[2]),
                    Font.getFont(GameConstants.smallFont[0],  GameConstants.smallFont[1],  GameConstants.smallFont[2]),
                    Font.getFont(GameConstants.mediumFont[0],  GameConstants.mediumFont[1],  GameConstants.mediumFont[2])
                },
                    new int[][]
                    {
                    {
                        0, 0xE7FF18
                    },
                    {
                        0xFD461B, 0xE7FF18
                    },
                    {
                        0xE7FF18, 0
                    }
                },ImageTable.images[46],
                0,
                0,
                true,
                false
                );
                menu.show();
                menu.move(option);
                break;
            case 6:
                dialog = new MessageScreen(this, "", Strings.getString(46), new String[]{Strings.getString(3), null}, new int[]{1, -10});
                dialog.show();
                break;
            case 7:
                dialog = new MessageScreen(this, "", Strings.getString(10) + "\n \n" + Strings.getString(11), new String[]{Strings.getString(3), null}, new int[]{1, -10});
                dialog.show();
                break;
        case 8:
                commandAction(exitCommand, this);
                break;
        case 9:
                commandAction(loadCommand, this);
                break;
            case 10:
                menu = new MenuScreen(this,
                    new String[]
                    {""},
                    new String[]
                    {
                    "", "", "",
                },
                new boolean[]{
                    true,
                    true,
                    true,
                    true
                },
                new int[]
                {
                    3, 3, 3},
                Strings.getString(3),
                1,
                 new Font[]
                    {                    
                    Font.getFont(GameConstants.mediumFont[0],  GameConstants.mediumFont[1],  GameConstants.mediumFont[2]),
                    Font.getFont(GameConstants.smallFont[0],  GameConstants.smallFont[1],  GameConstants.smallFont[2]),
                    Font.getFont(GameConstants.mediumFont[0],  GameConstants.mediumFont[1],  GameConstants.mediumFont[2])
                },
                    new int[][]
                    {
                    {
                        0, 0x5085CD
                    },
                    {
                        0x5085CD, 0xBCD7EA
                    },
                    {
                        0xFFFFFF, 0
                    }
                },null,
                0,
                0,
                false,
                true
                );
                menu.show();
                menu.move(option);
                break;
            case 13:
                commandAction(retryCommand, this);
                break;
            case 14:
                // ввод инициалов для нового рекорда
                enteringInitials = true;
                // The text box accepts at most 3 characters. enteringInitials lets the save
                // command be accepted in commandAction.
                initialsBox = new TextBox(Strings.getString(33), null, 3, TextField.ANY);
                initialsBox.addCommand(cancelCommand);
                initialsBox.addCommand(saveInitialsCommand);
                initialsBox.setCommandListener(this);
                display.setCurrent(initialsBox);
                break;
            case 15:
                // Cases 15 to 19 set the language to 0 to 4. They also reset lastTickTime, so
                // run's 4000 ms splash check starts counting from the choice.
                Strings.language = 0;
                gameStarted = true;
                lastTickTime = System.currentTimeMillis();
                display.setCurrent(this);
                break;
            case 16:
                Strings.language = 1;
                gameStarted = true;
                lastTickTime = System.currentTimeMillis();
                display.setCurrent(this);
                break;
            case 17:
                Strings.language = 2;
                display.setCurrent(this);
                gameStarted = true;
                lastTickTime = System.currentTimeMillis();
                display.setCurrent(this);
                break;
            case 18:
                Strings.language = 3;
                gameStarted = true;
                lastTickTime = System.currentTimeMillis();
                display.setCurrent(this);
                break;
            case 19:
                Strings.language = 4;
                gameStarted = true;
                lastTickTime = System.currentTimeMillis();
                display.setCurrent(this);
                break;
            default:
                break;
        }
    }

    // === Обработка команд меню ===
    public final void commandAction(Command cmd, Displayable canvas) {
        // An empty entry returns without leaving the text box.
        if (cmd == saveInitialsCommand && enteringInitials) {
            playerInitials = initialsBox.getString();
            if (playerInitials.length() == 0) {
                return;
            }
            // Leading spaces are added until the length exceeds 3. "AB" becomes "  AB", and "ABC"
            // becomes " ABC".
            while (playerInitials.length() <= 3) {
                playerInitials = " " + playerInitials;
            }
            // oldInitials keeps a copy of the old list so the shift below reads entries that have
            // not yet been overwritten.
            for (int i = 0; i < initialsList.length; i++) {
                oldInitials[i] = initialsList[i];
            }
            // сдвигаем инициалы ниже нового рекорда на одно место
            for (int i = newScoreSlot; i < initialsList.length; i++) {
                try {
                    initialsList[i + 1] = oldInitials[i];
                } catch (Exception e) {
                }
            }
            // newScoreSlot was set by the preceding loadHighScores call. It must run
            // before this branch so the initials land on the same slot as the inserted score.
            initialsList[newScoreSlot] = playerInitials;
            // The list is written, then read back from the store before the score table is shown.
            saveInitials();
            loadInitials();
            enteringInitials = false;
            setScreen(4, 0);
        }
        // round starts at 1 here, while playCommand and the retry path start it at 0.
        if (cmd == newGameCommand) {
            Snow.randomize = true;
            stage = 1;
            score = 0;
            lives = 3;
            stage = 1;
            round = 1;
            ship = new Ship();
            this.level = new Level(false);
            playMusic(0, -1);
            menuOpen = false;
            display.setCurrent(this);

        }
        if (cmd == loadCommand) {
            // Music and vibration settings are kept across loadOptions, so loading a save does not
            // change the current sound choices. Stage, round, score and lives come from
            // options[4], [5], [6] and [7].
            int musicFlag = Rebels.options[0];
            int vibrationFlag = Rebels.options[1];
            loadOptions(); // recoveryfromsaving
            Rebels.options[0] = musicFlag;
            Rebels.options[1] = vibrationFlag;
            stage = Rebels.options[4];
            score = Rebels.options[6];
            lives= Rebels.options[7];
            round = Rebels.options[5];
            ship = new Ship();
            this.level = new Level(false);
            playMusic(0, -1);
            // Setting nothingToLoad greys out the Load entry (the !nothingToLoad flag in case
            // 1) once a save has been used.
            menuOpen = false;nothingToLoad = true;
            display.setCurrent(this);
            return;
        }
        if (cmd == playCommand) {
            display.setCurrent(this);
            Snow.randomize = true;
            score = 0;
            lives = 3;
            stage = 1;
            // options[4] is reset to 1 so that a later saveOptions records a fresh game.
            Rebels.options[4] = 1;
            round = 0;
            ship = new Ship();
            this.level = new Level(false);
            menuOpen = false;
            // showNotify starts the game thread, because menuOpen was just cleared.
            showNotify();
            return;
        }
        if (cmd == menuCommand) {
            // hideNotify stops the loop before the in-game menu is built. Because menuOpen is
            // true, setScreen 1 builds the menu with its Resume entry.
            stopMusic();
            menuOpen = true;
            hideNotify();
            setScreen(1, 0);
            return;
        }
        if (cmd == resumeCommand) {
            playMusic(0, -1);

            menuOpen = false;
            showNotify();
            display.setCurrent(this);
                
            return;
        }
        if (cmd == scoresCommand) {
            loadHighScores( -1);
            return;
        }
        if (cmd == exitCommand) {
            // The loop is stopped and the options are saved before the MIDlet is destroyed.
            stopRequested = true;
            gameThread = null;
            saveOptions();
            midlet.notifyDestroyed();
            return;
        }
        if (cmd == retryCommand) {
            menuOpen = false;
            // saveOptions stores the score in options[6], and loadOptions reads it back and
            // refreshes nothingToLoad. loadHighScores then inserts the score and sets newScore,
            // which decides whether the initials box replaces the menu.
            saveOptions();
            loadOptions();
            loadHighScores(score);
            setScreen(1, 0);
            if (newScore) {
                setScreen(14, 0);
            } else {
                score = 0;
                lives = 3;
                stage = 1;
                Rebels.options[4] = 1;
                round = 0;
                ship = new Ship();
                this.level = new Level(false);
            }
        }
    }

    /**
     * Регистрирует холст в таймере и, если меню закрыто, запускает игровой поток.
     */
    protected final void showNotify() {
        timer.addTask(this, 2000);
        // While a menu is open the game loop is not restarted.
        if (menuOpen) {
            return;
        }
        // Each call makes a new thread. Any previous loop ends because gameThread no longer equals
        // its own thread.
        gameThread = new Thread(this);
        
        gameThread.start();
        
    }

    /**
     * Снимает холст с таймера и останавливает игровой поток. Вызывается, когда холст скрыт.
     */
    protected final void hideNotify() {
        timer.removeTask(this);
        // Both conditions are checked by run's while loop, so the running loop exits after its
        // current tick.
        stopRequested = true;
        gameThread = null;
    }

    // === Обновление физики и рендеринга ===
    public Thread gameThread;
    public boolean stopRequested;
    /**
     * keyPressed sets this to 1 for the 0 key. Nothing in this class clears it.
     */
    public  static int empKeyMask = 0;
    /**
     * Bits are set as 1 << getGameAction(code). bufferedPressedKeys tracks keys still held. run
     * copies it into pressedKeysBitmask after each update, so a tap released within one tick still
     * shows for that tick.
     */
    public static int pressedKeysBitmask = 0;
    public static int bufferedPressedKeys = 0;

    private MessageScreen dialog;
    private MenuScreen menu;
    static TextBox initialsBox;
    private boolean menuOpen = false;

    // recordstore part
    /**
     * Загружает таблицу рекордов (5 записей по 6 цифр) и формирует текст для показа.
     *
     * @param score новый счёт для вставки в таблицу (или -1, если нужно только показать список)
     */
    private void loadHighScores(int score) {
        newScore = false;
        RecordStore rs = null;
        try {
            // открываем хранилище рекордов (с флагом CREATE – создастся, если нет)
            rs = RecordStore.openRecordStore("Rebels", true);
        } catch (Exception ignored) {
            // rs может остаться null, ниже исключения тоже проглатываются
        }
        // The default table is five slots of six zeros. It is used when the store cannot be opened
        // or has no record.
        String table = "000000000000000000000000000000";
        byte[] record = null;
        int recordId = -1;

        // читаем первую запись: вся таблица хранится в ней одной строкой
        try {
            // If the store failed to open, rs is null here. The exception is caught and the
            // default table is kept.
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            if (rs.getNumRecords() > 0) {
                recordId = re.nextRecordId();
                record = rs.getRecord(recordId);
            }
        } catch (Exception ignored) {
            // продолжаем с таблицей по умолчанию
        }

        if (record != null) {
            // в записи подряд идут рекорды по 6 цифр, отсортированные по убыванию
            table = new String(record);
        }

        // преобразуем текущий score в 6‑значную строку с ведущими нулями
        String paddedScore = String.valueOf(score);
        // For example, 4250 becomes "004250". Both sides of every compareTo are then six
        // zero-padded digits, so string order matches numeric order.
        while (paddedScore.length() < 6) {
            paddedScore = "0" + paddedScore;
        }

        // если score != -1, вставляем его на своё место в таблице
        boolean inserted = false;
        if (score != -1) {
            String merged = "";
            // перебираем все слоты по 6 символов, найдем место вставки
            for (int i = 0; i < table.length(); i += 6) {
                String slot = table.substring(i, i + 6);
                // The comparison uses >=, so a tie goes above the existing equal score. With table
                // 005000 003000 ..., the score 003000 lands in slot 1.
                if (!inserted && paddedScore.compareTo(slot) >= 0) {
                    merged += paddedScore;
                    inserted = true;
                    newScoreSlot = i / 6;
                    newScore = true;
                }
                merged += slot;
            }
            // обрезаем до прежней длины, последний рекорд выпадает
            table = merged.substring(0, table.length());
        }

        // формируем строку результата для вывода
        highScoreText = "";
        int lastSlot = table.length();
        for (int i = 0; i < lastSlot; i += 6) {
            String slot = table.substring(i, i + 6);
            // номер места
            if (slot.compareTo(paddedScore) == 0) {
                highScoreText += (i / 6 + 1) + ". " + "";
            } else {
                highScoreText += (i / 6 + 1) + ". " + "";
            }
            // сам score
            highScoreText += table.substring(i, i + 6);
            // инициалы владельца рекорда
            if (slot.compareTo(paddedScore) == 0) {
                // Initials are picked by slot position. initialsList must therefore be shifted at
                // the same slot as the score, which the save branch of commandAction does.
                highScoreText += " - " + initialsList[i / 6] + "\n";
                paddedScore = "x"; // пометили, что мы его уже добавили
            } else {
                highScoreText += " - " + initialsList[i / 6] + "\n";
            }
            if (i != lastSlot - 6) {
                highScoreText += "";
            }
        }

        // если новый рекорд вставлен, сохраняем таблицу
        if (score != -1 && inserted) {
            
            byte[] data = table.getBytes();
            try {
                // recordId -1 means the store had no record, so a new one is added. Otherwise the
                // first record is overwritten.
                if (recordId == -1) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(recordId, data, 0, data.length);
                }
            } catch (Exception ignored) {
                // если не удалось сохранить — просто молчим и продолжаем
            }
            
        }

        // закрываем RecordStore в любом случае
        try {
            rs.closeRecordStore();
        } catch (Exception ignored) {
            // тоже молчим
        }
    }
    /**
     * The slot (0 to 4) where loadHighScores last inserted a score. The initials save branch uses
     * it.
     */
    int newScoreSlot;
    public boolean newScore;
    
    /**
     * Главный игровой цикл. Работает в отдельном потоке и исполняет
     * 1) обновление состояния уровня и корабля,
     * 2) рендеринг кадра в оффскрин‑буфер,
     * 3) вывод на экран через {@code repaint}.
     */
    public final void run() {
        // Before a language is chosen, the thread only opens the language menu and ends.
        if (!gameStarted) {
            setScreen(0, 0);
            return;
        }
        fireKeyPressed = false;
        stopRequested = false;
        // After more than 4 seconds the splash is switched off and a repaint is issued. With no
        // level, paint then routes to the main menu.
        if (System.currentTimeMillis() - lastTickTime > 4000) {
            if (!splashShown) {
                showSplash = false;
            }
            splashShown = false;
            lastTickTime = System.currentTimeMillis();
            repaint();
            lastTickTime = System.currentTimeMillis();
        }
        // ----------------------- шаг обновления ----------------------
        while (gameThread == Thread.currentThread()&& !stopRequested) {
            // While level is null, a pass through the loop does nothing.
            if (level != null) {
                // засекаем время для задержки между "тиками"
                lastTickTime = System.currentTimeMillis();
                // каждые 20 «ticks» живой корабль получает +1 очко
                if (!ship.dead && level.ticks % 20 == 0) {
                    score++;
                }
                // In fire mode (options[2] == 1), shots come from fireKeyPressed once per tick.
                if (Rebels.options[2] == 1) {
                    if (fireKeyPressed) {
                        ship.shoot();
                    }
                }
                // The level is updated before the ship on every tick.
                level.update();
                ship.update();
                // синхронизируем буфер клавиш
                pressedKeysBitmask = bufferedPressedKeys;

                // ----------------------- рендеринг ----------------------
                Graphics g = buffer.getGraphics();
                level.render(g);
                hud.render(g, screenHeight - 11);
                repaint();
                this.serviceRepaints();
                // nextLevel handles three cases: game over, a lost ship and a cleared stage.
                if (level.enemiesLeft == 0) {
                    nextLevel();
                }
                // кадр длится не меньше 60 мс
                long tickDuration = System.currentTimeMillis() - lastTickTime;
                try {
                    if (tickDuration < 60) {
                        Thread.sleep(60 - tickDuration);
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Метод рисования. Если нет уровня, рисуем заставку или открываем меню.
     * Во время игры выводим готовый кадр из {@code buffer}.
     */
    public final void paint(Graphics g) {
        if (level == null) {
            // заставка из ресурсов (image)
            if (showSplash) {
                // With splashShown set, paint draws a white screen with one centred image.
                // Otherwise it draws two other images.
                if (splashShown) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(ImageTable.images[82], getWidth() / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    g.drawImage(ImageTable.images[23], getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(ImageTable.images[60], screenWidth / 2, 204, Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else {
                // переходим в меню
                setScreen(1, 0);
            }
        } else {
            // обычное отображение игры
            g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    // ===Музыка и звуки ===
    public static void loadSounds() {
        sound.setSounds(GameConstants.soundIds);
    }

    // вибрация, если она включена в настройках
    public static void vibrate(int duration) {
        try {
            if (Rebels.options[1] == 1) {
                sound.vibrate(duration);
            }
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }
    public static void playEffect(int track, int loops) {
        if (Rebels.options[0] == 1) {
            sound.playSound(track, loops);
        }
    }

    static void playMusic(int track, int loops) {
        if (Rebels.options[0] == 2) {
            sound.playSound(track, loops);
        }
    }

    private static void stopMusic() {
        sound.stopAll();
    }

    public boolean enteringInitials;
    
    /**
     * Обрабатывает горячие клавиши и копит биты игровых действий для следующих тиков.
     */
    protected final void keyPressed(int code) {
        switch (code) {
            // These raw key codes open the in-game menu through menuCommand.
            case -22:
            case 22:
                commandAction(menuCommand, this);
                break;
            case -20:
            case 20:
            case KEY_NUM5:
                if (Rebels.options[2] == 1) {
                    fireKeyPressed = true;
                }
                break;
            // Toggles options[0] between 0 and 1. The value 2 is left unchanged.
            case KEY_POUND:
                // enable/disable sound
                switch (Rebels.options[0]) {
                    case 0:
                        Rebels.options[0] = 1;
                        break;
                    case 1:
                        Rebels.options[0] = 0;
                        break;
                    default:
                        break;
                }
                break;
            case KEY_NUM0:
                empKeyMask = 1;
                break;
            default:
                break;
        }
        // нажатия копятся только после заставки
        if (!showSplash) {
            // For keys with no game action, getGameAction returns 0, which sets bit 0.
            int gameKey = getGameAction(code);
            pressedKeysBitmask |= 1 << gameKey;
            bufferedPressedKeys |= 1 << gameKey;
                
        }
            
        // Any key press ends the splash and repaints.
        if (!splashShown) {
            showSplash = false;
        }
        splashShown = false;
        repaint();
    }
            
    protected final void keyReleased(int code) {
        int gameKey = getGameAction(code);
        if (!showSplash) {
            // Only the held-key bit is cleared. run's copy drops the bit from pressedKeysBitmask
            // on the next tick.
            bufferedPressedKeys &= ~(1 << gameKey);
        }
                
    }

    private void nextLevel() {
        // At game over the score goes into the table. If it is not a high score, the game restarts
        // at once. Otherwise the initials box is shown and the restart waits.
        if (lives <= 0) {
            Snow.randomize = true;
            loadHighScores( score);
            if (!newScore) {
                score = 0;
                lives = 3;
                stage = 1;
                Rebels.options[4] = 1;
                round = 0;
                ship = new Ship();
                this.level = new Level(false);
                return;
            }
            setScreen(14, 0);
            if (!newScore) {
                score = 0;
                lives = 3;
                stage = 1;
                Rebels.options[4] = 1;
                round = 0;
                ship = new Ship();
                this.level = new Level(false);
                return;
            }
            return;
        }
        boolean carryOver = false;
        // A lost ship gets a fresh Ship and drops two rounds, floored at 0. The old level's
        // carryOver flag is passed to the next level.
        if (ship.dead) {
            // after death
            ship = new Ship();
            if (round > 1) {
                round -= 2;
            } else {
                round = 0;
            }
            carryOver = this.level.state.carryOver;

        } else {
            // default
            ship.reset();
            // Clearing a stage heals 33, capped at 100. For example, 80 becomes 113 and is capped
            // at 100.
            ship.health += 33;
            if (ship.health > 100) {
                ship.health = 100;
            }
            stage++;
            Rebels.options[4] = stage;
            // For example, advancing to stage 2 adds 500 + 2 * 150 = 800.
            score += 500 + stage * 150;
            // Every fifth stage gives back one life, up to a maximum of 3.
            if (stage % 5 == 0 && lives < 3) {
                lives++;
            }
        }
        this.level = new Level(carryOver);
    }

    /**
     * Five lines, each made of the place number, the score and the initials, built by
     * loadHighScores.
     */
    static String highScoreText;
    /**
     * When true, the Load entry in the main menu is turned off. It is set after a load, when no
     * record exists, or when the saved stage is 1 or less.
     */
    private boolean nothingToLoad = false;
    public String playerInitials = "";
    /**
     * Writes the five initials as UTF strings to record 3 of the "initials" store. If the save
     * fails, the store is deleted.
     */
    private boolean saveInitials() {
        boolean success = false;
        try {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bas);
            for (int i = 0; i < initialsList.length; i++) {
                dos.writeUTF(initialsList[i]);
            }
            success = RecordStoreHelper.saveRecord("initials", 3, bas.toByteArray());
            if (!success) {
                RecordStoreHelper.deleteStore("initials");
            }
        } catch (Exception ex) {
            System.out.println(ex + "in ");
        }
        return success;
    }
    public final void loadInitials() {
        try {
            DataInputStream dis;
            // Without a stored record the current list, "xxx" defaults at first, is written
            // instead. Read errors leave the list as it was.
            if ((dis = RecordStoreHelper.openInputStream("initials", 3)) == null) {
                saveInitials();
            } else {
                for (int i = 0; i < initialsList.length; i++) {
                    initialsList[i] = dis.readUTF();
                }
                dis.close();
            }
        } catch (Exception exception) {
        }
    }
    public final boolean saveOptions() {
        // The score is copied into options[6] first, so a later load restores it along with the
        // other option ints.
        Rebels.options[6] = score;
        boolean success = false;
        try {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bas);
            for (int i = 0; i < Rebels.options.length; i++) {
                dos.writeInt(Rebels.options[i]);
            }
            success = RecordStoreHelper.saveRecord("options", 2, bas.toByteArray());
            if (!success) {
                RecordStoreHelper.deleteStore("options");
            }
        } catch (Exception ex) {
            System.out.println(ex + "in ");
        }
        return success;
    }
    public final void loadOptions() {
        try {
            DataInputStream dis;
            // A missing record is created from the current values. nothingToLoad is then
            // set, which disables the Load entry because there is nothing to resume.
            if ((dis = RecordStoreHelper.openInputStream("options", 2)) == null) {
                saveOptions();
                nothingToLoad = true;
            } else {
                // The whole options array is read back in the same order saveOptions wrote it.
                for (int i = 0; i < Rebels.options.length; i++) {
                    Rebels.options[i] = dis.readInt();
                }
                        
                // загружать нечего, если сохранённая игра не дальше первого этапа
                if (Rebels.options[4] <= 1) {
                    nothingToLoad = true;
                } else {
                    nothingToLoad = false;
                }
                        
                dis.close();
            }
        } catch (Exception exception) {
        }

    }
}
