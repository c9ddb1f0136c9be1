/*
 * Runs the game on a full-screen MIDP canvas: the constructor reads the difficulty property, the
 * sprite sheets and a text level, then a thread calls update and repaint about every 66 ms. All
 * game state is static, so the world, the player, the camera and the object slots are shared by
 * every object's update and by the tests, which call update and paint directly. Positions are
 * fixed point with 8 fraction bits: a tile is 2816 units (11 px) and a room 45056 (16 tiles, 176
 * px), the size of the play area above a 32 px status bar. loadLevel parses the text and ends in
 * respawn, which rebuilds the objects from the parsed lines and the checkpoint values and runs
 * again when a dead player's animation ends. Key events from the UI thread and the frame loop
 * share the key bits under a lock on the class.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

class GameScreen extends Canvas implements Runnable {
    /**
     * Target length of a frame; run sleeps whatever of it update and painting left, so about 15
     * frames a second.
     */
    static final int FRAME_MILLIS = 66;
    /**
     * Health set again on every respawn.
     */
    static final int FULL_HEALTH = 10;

    static byte[] spriteData;
    /**
     * Forty ints read from sprites.bin ahead of the sheet bytes; both arrays are filled once, in
     * the constructor.
     */
    static int[] spriteOffsets = new int[40];

    /**
     * Updated and painted each frame in slot order, so a higher slot is drawn over a lower one;
     * null marks a free slot.
     */
    static Entity[] objectSlots = new Entity[64];
    /**
     * Second references to the level's Enemy2 objects in level order; Player.knockOut searches
     * only these.
     */
    static Enemy2[] actors = new Enemy2[8];
    /**
     * Its x and y are the negated fixed-point top left of the view; update sets them from the
     * player's room and paint turns them back into pixels.
     */
    static Entity camera;
    static Player player;

    // the level: tiles (0 air, 1 wall) in rooms of 16x16, and one int[] per object line
    static byte[] map;
    static int mapWidth;
    static int mapHeight;
    static Vector levelObjects;
    static int levelType;

    static int difficulty;
    static boolean debugMode;
    static boolean paused;
    /**
     * Held-key bits from keyBit; a release only goes into keysReleased and is applied at the end
     * of update.
     */
    static int keyStates;
    private static int keysReleased;
    /**
     * Set by Player each frame to 1 while bit 5 or bit 12 is held.
     */
    static int input;
    static int frameCounter;
    /**
     * Counted down once per frame while above zero; any non-zero value turns the status bar red.
     */
    static int alarmTimer;
    /**
     * Pixels the view is pushed down by in update; respawn sets it to zero.
     */
    static int screenShake;
    /**
     * Player uses bit 16 to mark a fall in progress, with fallStartY its start, and treats bit 8
     * as standing, clearing it every frame.
     */
    static int playerFlags;
    static int fallStartY;
    /**
     * False while the player hides in state 12; Player rewrites it every frame.
     */
    static boolean playerDetectable = true;
    static int playerHealth;

    // the last checkpoint: where the player comes back after a death, and what comes back with him
    static int checkpointX;
    static int checkpointY;
    static int checkpointFacing;
    /**
     * Live counters, overwritten from checkpointStats on each respawn so that later changes can be
     * undone by a death.
     */
    static int[] statsArray = new int[6];
    static int[] checkpointStats;
    static boolean[] defaultBlocked = new boolean[3];
    static boolean[] checkpointBlocked;
    /**
     * Twelve shorts each, made fresh by loadLevel; respawn leaves them as they are.
     */
    static short[] liftTable;
    static short[] doorTable;

    private static String levelText;
    private static int levelPos;

    private Thread loop;

    /**
     * A read failure, such as EOFException from a truncated file, becomes a RuntimeException
     * carrying only its message.
     */
    GameScreen() {
        setFullScreenMode(true);
        String property = cMIDlet.instance.getAppProperty("Difficulty");
        // Without the property the game runs on 0; a value that is not a number throws
        // NumberFormatException here.
        difficulty = property == null ? 0 : Integer.parseInt(property.trim());
        try {
            DataInputStream sheets = new DataInputStream(getClass().getResourceAsStream("/sprites.bin"));
            // Header order: sheet count, 40 ints for spriteOffsets, then the byte length of
            // spriteData.
            int count = sheets.readInt();
            for (int i = 0; i < 40; i++) {
                spriteOffsets[i] = sheets.readInt();
            }
            spriteData = new byte[sheets.readInt()];
            sheets.readFully(spriteData);
            sheets.close();
            AnimatedSprite.init(0, count - 1);
            for (int i = 0; i < count; i++) {
                AnimatedSprite.load(i);
            }
            InputStream level = getClass().getResourceAsStream("/level.txt");
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // Read a byte at a time until -1; the String is then made in the platform's default
            // encoding.
            for (int c = level.read(); c >= 0; c = level.read()) {
                text.write(c);
            }
            level.close();
            loadLevel(new String(text.toByteArray()));
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // "levelType n", "start x y", "map width height" and its rows ('#' a wall), then one line per object:
    // "Enemy" or "Enemy2" kind sheet x y state a b c flag, "Beam" kind x y right bottom value extra
    static void loadLevel(String text) {
        levelText = text;
        levelPos = 0;
        levelObjects = new Vector();
        // A word that is not a keyword starts an object line, so any unknown word is parsed as a
        // Beam line.
        for (String word = nextWord(); word != null; word = nextWord()) {
            if (word.equals("levelType")) {
                levelType = nextNumber();
            } else if (word.equals("start")) {
                // Pixels in the text become fixed point: start 30 154 gives 7680 and 39424.
                // Without a start line the previous checkpoint stays.
                checkpointX = nextNumber() << 8;
                checkpointY = nextNumber() << 8;
            } else if (word.equals("map")) {
                mapWidth = nextNumber();
                mapHeight = nextNumber();
                map = new byte[mapWidth * mapHeight];
                for (int row = 0; row < mapHeight; row++) {
                    // Each row is one word, so it may hold no spaces and needs at least mapWidth
                    // characters or charAt throws; any character but '#' is air.
                    String line = nextWord();
                    for (int col = 0; col < mapWidth; col++) {
                        map[row * mapWidth + col] = (byte) (line.charAt(col) == '#' ? 1 : 0);
                    }
                }
            } else {
                int kind = word.equals("Enemy") ? 0 : word.equals("Enemy2") ? 1 : 2;
                // Enemy and Enemy2 lines take nine numbers and Beam lines seven, stored after the
                // kind in slot 0; a missing or non-numeric value makes nextNumber throw.
                int[] args = new int[kind == 2 ? 8 : 10];
                args[0] = kind;
                for (int i = 1; i < args.length; i++) {
                    args[i] = nextNumber();
                }
                levelObjects.addElement(args);
            }
        }
        // until a checkpoint is reached, a death starts the level again
        checkpointFacing = 0;
        checkpointStats = new int[6];
        checkpointBlocked = new boolean[3];
        liftTable = new short[12];
        doorTable = new short[12];
        // Only respawn builds the player and the objects, so the level is ready to update once it
        // returns.
        respawn();
    }

    /**
     * Anything up to the space character, so tabs and line ends too, separates words; null comes
     * back once only such characters remain.
     */
    private static String nextWord() {
        while (levelPos < levelText.length() && levelText.charAt(levelPos) <= ' ') {
            levelPos++;
        }
        int start = levelPos;
        while (levelPos < levelText.length() && levelText.charAt(levelPos) > ' ') {
            levelPos++;
        }
        return start == levelPos ? null : levelText.substring(start, levelPos);
    }

    private static int nextNumber() {
        // At the end of the text nextWord gives null, and Integer.parseInt throws
        // NumberFormatException on it.
        return Integer.parseInt(nextWord());
    }

    // makes the level's objects again and puts the player at the last checkpoint
    static void respawn() {
        // Copied rather than shared, so the live arrays can change without touching the values the
        // next death restores.
        for (int i = 0; i < 6; i++) {
            statsArray[i] = checkpointStats[i];
        }
        for (int i = 0; i < 3; i++) {
            defaultBlocked[i] = checkpointBlocked[i];
        }
        // All slots and actors are emptied before objects are rebuilt from levelObjects, so
        // nothing made before the death survives.
        for (int i = 0; i < 64; i++) {
            objectSlots[i] = null;
        }
        for (int i = 0; i < 8; i++) {
            actors[i] = null;
        }
        alarmTimer = 0;
        screenShake = 0;
        playerFlags = 0;
        playerHealth = FULL_HEALTH;
        // Made before the player and the objects, whose constructors are handed it.
        camera = new Entity();
        // Constructors take pixels, so the checkpoint is shifted back: 7680 gives 30.
        player = new Player(checkpointX >> 8, checkpointY >> 8);
        // Bit 0 is the facing Player reads; set means left.
        player.attributes = checkpointFacing;
        for (int i = 0; i < levelObjects.size(); i++) {
            int[] a = (int[]) levelObjects.elementAt(i);
            if (a[0] == 0) {
                new Enemy(a[1], a[2], camera, a[3], a[4], (byte) a[5], a[6], a[7], a[8], a[9] != 0);
            } else if (a[0] == 1) {
                // Takes the first free actor slot; once all eight are taken, further ones get
                // none.
                Enemy2 actor = new Enemy2(a[1], a[2], camera, a[3], a[4], (byte) a[5], a[6], a[7], a[8], a[9] != 0);
                for (int s = 0; s < 8; s++) {
                    if (actors[s] == null) {
                        actors[s] = actor;
                        break;
                    }
                }
            } else {
                // A Beam line's own numbers follow the camera and the player, its kind first.
                new Beam(a[1], camera, player, a[2], a[3], a[4], a[5], a[6], a[7]);
            }
        }
    }

    // one frame of the world: the player, the camera on his room, every object, then the clocks
    static void update() {
        // The player moves first, so the camera and every object work from his position of this
        // frame.
        player.update();
        // The view jumps a whole room at a time: player.x 46080 (180 px) gives 45056 and camera.x
        // -45056.
        camera.x = -alignToTile(player.x);
        // One pixel comes off so that feet exactly on a room's bottom edge, y 45056, keep the
        // upper room; screenShake pixels lower camera.y, which paint shows as the view moved down.
        camera.y = -alignToTile(player.y - 256) - (screenShake << 8);
        for (int i = 0; i < 64; i++) {
            if (objectSlots[i] != null) {
                objectSlots[i].update();
            }
        }
        // Counted after the objects' updates, so an alarm of 155 set by an object during a frame
        // ends that frame as 154.
        if (alarmTimer > 0) {
            alarmTimer--;
        }
        frameCounter++;
        // a key let go is dropped after a frame has seen it, so that a short tap counts
        synchronized (GameScreen.class) {
            // Same class lock as keyPressed and keyReleased, which the UI thread calls while
            // update runs on another thread.
            keyStates &= ~keysReleased;
            keysReleased = 0;
        }
    }

    protected void paint(Graphics g) {
        // View origin in pixels: camera.x -45056 gives left 176.
        int left = -(camera.x >> 8);
        int top = -(camera.y >> 8);
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 176);
        g.setColor(0x505868);
        // Walks whole 11 px tiles from the one holding the top left edge until past the 176 px
        // view, so cells sticking out at either edge are drawn too; tile indices go back to fixed
        // point, 2816 per tile, for getTile.
        for (int row = top / 11; row * 11 < top + 176; row++) {
            for (int col = left / 11; col * 11 < left + 176; col++) {
                if (isWallTile(getTile(col * 2816, row * 2816))) {
                    g.fillRect(col * 11 - left, row * 11 - top, 11, 11);
                }
            }
        }
        // Objects in slot order, then the player above all of them.
        for (int i = 0; i < 64; i++) {
            if (objectSlots[i] != null && objectSlots[i].isVisible()) {
                objectSlots[i].paint(g);
            }
        }
        player.paint(g);
        // Set again before the status bar, whatever the objects' paint calls left the clip at.
        g.setClip(0, 0, 176, 208);
        g.setColor(alarmTimer != 0 ? 0x900000 : 0x202020);
        g.fillRect(0, 176, 176, 32);
        g.setColor(0xffffff);
        g.drawString("HEALTH " + playerHealth, 4, 184, Graphics.TOP | Graphics.LEFT);
    }

    public void run() {
        // Ends once loop no longer names this thread, which onDestroy brings about; a pause only
        // skips update, so the screen still repaints.
        while (loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            if (!paused) {
                update();
            }
            repaint();
            // Waits for paint to finish, so a frame's painting is done before the next update.
            serviceRepaints();
            // The rest of the 66 ms; a frame that overran still sleeps 1 ms.
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    void onResume() {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
        paused = false;
        // A thread is started only when none is set, so repeated resumes keep a single loop.
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    void onPause() {
        // The loop keeps running and painting; only update stops.
        paused = true;
    }

    void onDestroy() {
        // The thread sees the null at its next check and ends after the current frame.
        loop = null;
    }

    protected void keyPressed(int keyCode) {
        synchronized (GameScreen.class) {
            keyStates |= keyBit(keyCode);
            // Also cancels a release not yet applied, so letting go and pressing again within one
            // frame leaves the key held.
            keysReleased &= ~keyBit(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        synchronized (GameScreen.class) {
            // Only recorded; update clears the bit after its frame, so a press and release between
            // two frames is still seen once.
            keysReleased |= keyBit(keyCode);
        }
    }

    // bit n for KEY_NUMn; the arrows on the bits of 2, 4, 6 and 8; FIRE on bit 12
    private int keyBit(int keyCode) {
        // Digits are tested first, so keys 2, 4, 6 and 8 give the same bits as the arrows.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1 << 2;
            case LEFT:
                return 1 << 4;
            case RIGHT:
                return 1 << 6;
            case DOWN:
                return 1 << 8;
            case FIRE:
                return 1 << 12;
        }
        // Keys without a listed game action give 0, so pressing or releasing them changes nothing.
        return 0;
    }

    // shots and the prompt (front) take the last free slots, so they are drawn last
    static void addObject(Entity e, boolean front) {
        for (int i = 0; i < 64; i++) {
            // front scans 63, 62 and down, other objects 0, 1 and up; with all 64 slots taken the
            // object is not added and nothing reports it.
            int slot = front ? 63 - i : i;
            if (objectSlots[slot] == null) {
                objectSlots[slot] = e;
                return;
            }
        }
    }

    static void removeObject(Entity e) {
        // Clears every slot holding e, not only the first; an absent e changes nothing.
        for (int i = 0; i < 64; i++) {
            if (objectSlots[i] == e) {
                objectSlots[i] = null;
            }
        }
    }

    // opens every door (type 16777217) whose id is the event's
    static void triggerEvent(int id) {
        for (int i = 0; i < 64; i++) {
            // The type test runs before the casts, so only those objects are read; their int 0 is
            // matched with the id and int 3 set to 1.
            if (objectSlots[i] != null && objectSlots[i].type == 16777217 && ((AnimatedSprite) objectSlots[i]).readInt(0) == id) {
                ((AnimatedSprite) objectSlots[i]).writeInt(3, 1);
            }
        }
    }

    // lowers the player's health; false when he is dead or this kills him
    static boolean damagePlayer(int amount, boolean react) {
        // A dead player takes no more damage, so the death animation is not restarted.
        if (player.state == 16) {
            return false;
        }
        playerHealth -= amount;
        // Clamped at 0: health 1 and amount 2 give -1, stored as 0, with death animation 24 and
        // state 16.
        if (playerHealth <= 0) {
            playerHealth = 0;
            player.setAnimation(24);
            player.state = 16;
            return false;
        }
        // Hit animation 13 in state 10, which Player holds until the animation's last frame.
        if (react) {
            player.setAnimation(13);
            player.state = 10;
        }
        return true;
    }

    // 0 shot, 1 guard, 3 explosion: lower and longer tones
    static void playSound(int id) {
        try {
            // Note, duration in ms, volume: id 0 gives note 84 for 60 ms, id 3 note 36 for 180 ms,
            // both at volume 80.
            Manager.playTone(84 - id * 16, 60 + id * 40, 80);
        } catch (MediaException e) {
            // no tone: the game goes on silently
        }
    }

    static int alignToTile(int v) {
        // Rounds toward zero to a multiple of a room: 50000 gives 45056, and a negative value
        // rounds up, -1 giving 0.
        return v / 45056 * 45056;
    }

    static int alignToHalfTile(int v) {
        // Rounds to a multiple of one tile, 2816: 39500 gives 39424, the top of row 14 (154 px).
        return v / 2816 * 2816;
    }

    static int getTile(int x, int y) {
        int col = x / 2816;
        int row = y / 2816;
        // The sign test is needed since division rounds toward zero: x -100 would give column 0
        // inside the map. Off-map reads are walls, so the map's edges block.
        if (x < 0 || y < 0 || col >= mapWidth || row >= mapHeight) {
            return 1;
        }
        return map[row * mapWidth + col];
    }

    static boolean isWallTile(int tile) {
        return tile == 1;
    }

    static boolean isGuardTile(int tile) {
        // Guard sight and movement both test the same wall value 1.
        return isWallTile(tile);
    }

    static boolean isSolidTile(int tile) {
        return isWallTile(tile);
    }

    static boolean intersects(int[] a, int[] b) {
        // Boxes are {left, top, right, bottom}; the strict tests mean boxes that only touch do not
        // overlap.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }
}
