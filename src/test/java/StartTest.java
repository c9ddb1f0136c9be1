/*
 * Starts the whole game through Game.launch and checks the MIDlet lifecycle. The first test checks
 * the shown screen, the default difficulty, the loaded sheets and level, and the first room's
 * pixels. It then uses GameScreen.frameCounter to show that frames advance only while running:
 * they stop after pauseApp, restart after startApp and stop after destroyApp. The second test
 * launches with a descriptor argument and expects difficulty 1.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {
    @Test
    public void startsPausesResumesAndExits() throws Exception {
        Game.launch();
        assertSame(cMIDlet.screen, Display.getDisplay(cMIDlet.instance).getCurrent());
        assertEquals(0, GameScreen.difficulty);
        // the shipped sheets and level: the first room's objects, its Enemy2 among the actors
        assertNotNull(AnimatedSprite.frameBoxes[17]);
        assertEquals(48, GameScreen.mapWidth);
        assertNotNull(GameScreen.actors[5]);
        int objects = 0;
        // All 64 object slots are scanned and the filled ones counted.
        for (int i = 0; i < 64; i++) {
            objects += GameScreen.objectSlots[i] != null ? 1 : 0;
        }
        assertTrue(objects >= 19);
        // the first room is drawn: a wall tile, the player
        Image image = Image.createImage(176, 208);
        cMIDlet.screen.paint(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 5, 100, 1, 1);
        assertEquals(0x505868, pixel[0] & 0xffffff);
        image.getRGB(pixel, 0, 1, 30, 80, 1, 1);
        assertEquals(0x44aaff, pixel[0] & 0xffffff);
        // The sleep gives the game loop time to run frames on its own thread.
        Thread.sleep(300);
        assertTrue(GameScreen.frameCounter > 0);
        cMIDlet.instance.pauseApp();
        // The short wait lets a frame already in progress finish before the count is sampled.
        Thread.sleep(100);
        int frame = GameScreen.frameCounter;
        Thread.sleep(300);
        assertEquals(frame, GameScreen.frameCounter);
        cMIDlet.instance.startApp();
        Thread.sleep(300);
        assertTrue(GameScreen.frameCounter > frame);
        cMIDlet.instance.destroyApp(true);
        Thread.sleep(100);
        frame = GameScreen.frameCounter;
        Thread.sleep(300);
        assertEquals(frame, GameScreen.frameCounter);
    }

    @Test
    public void startsOnHard() throws Exception {
        Game.launch("hard.jad");
        // The screen is shut down first, so no game loop keeps running after the assertion.
        cMIDlet.screen.onDestroy();
        assertEquals(1, GameScreen.difficulty);
    }
}
