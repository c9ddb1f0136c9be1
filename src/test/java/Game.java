import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;

// Starts the MIDlet in MicroEmulator (headless, the tests' class loader) and runs frames of it;
// a test class on it gets the shipped game with its loop stopped, on easy, no key held.
public class Game {
    static Image screen;

    static void launch(String... properties) throws Exception {
        GameScreen before = cMIDlet.screen;
        String[] args = {"--usesystemclassloader", "cMIDlet", "--propertiesjad", null};
        args[3] = properties.length > 0 ? properties[0] : null;
        org.microemu.app.Headless.main(properties.length > 0 ? args : new String[] {args[0], args[1]});
        // Waits up to 10 s (400 x 25 ms) for a screen other than the one before to be made
        // current.
        for (int i = 0; i < 400 && (cMIDlet.screen == before || Display.getDisplay(cMIDlet.instance).getCurrent() != cMIDlet.screen); i++) {
            Thread.sleep(25);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        launch();
        // Stops the loop thread so that only frames() moves the world. The 150 ms sleep lets a
        // frame already under way finish.
        cMIDlet.screen.onDestroy();
        screen = Image.createImage(176, 208);
        Thread.sleep(150);
    }

    @Before
    public void easy() {
        // Statics carry over between tests, so difficulty and keys are reset each time.
        GameScreen.difficulty = 0;
        GameScreen.keyStates = 0;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameScreen.update();
            // Painting into an image lets tests read pixels back.
            cMIDlet.screen.paint(screen.getGraphics());
        }
    }

    static void shipped() throws Exception {
        // The path is read from the source tree, so tests must run from the project root.
        GameScreen.loadLevel(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/resources/level.txt"))));
    }

    // two rooms, 32x16 tiles: walls around, the floor at row 14 (y 154); the player at (30, 154)
    static void level(String objects) {
        StringBuffer text = new StringBuffer("levelType 3 start 30 154 map 32 16 ");
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 32; col++) {
                // Rows 14 and 15 are floor; the top of row 14 is y 154 = 14 x 11.
                text.append(row == 0 || row >= 14 || col == 0 || col == 31 ? '#' : '.');
            }
            text.append('\n');
        }
        GameScreen.loadLevel(text + objects);
    }

    static void place(int x, int y) {
        // Pixels to 256ths.
        GameScreen.player.x = x << 8;
        GameScreen.player.y = y << 8;
    }

    static int count(int sheet) {
        int n = 0;
        for (int i = 0; i < 64; i++) {
            if (GameScreen.objectSlots[i] instanceof AnimatedSprite && ((AnimatedSprite) GameScreen.objectSlots[i]).sheet == sheet) {
                n++;
            }
        }
        return n;
    }
}
