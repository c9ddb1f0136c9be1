/*
 * Exercises AnimatedSprite drawing onto an off-screen 176x208 image. The first test drives one
 * sprite through its bounds, its mirrored bounds, a one-shot event, pausing, frame advance with
 * wrap-around, and a held frame. The second test reads one pixel to check palette darkening and
 * hiding. Both tests rely on static state that is reset by hand after use.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class SpriteTest extends Game {
    @Test
    public void guardSheetAnimates() {
        Image image = Image.createImage(176, 208);
        AnimatedSprite guard = new AnimatedSprite(11, null, 50, 100, (byte) 30, false);
        guard.setAnimation(2); // shooting: 14x26 anchored at 5,26, event 0 on its first tick, then a second record
        // Bounds are in 8.8 fixed point: with x 50 and anchor 5, the left edge is 45 and 45+14
        // gives 59; with y 100 and anchor 26, the top is 74.
        assertArrayEquals(new int[] {45 << 8, 74 << 8, 59 << 8, 100 << 8}, guard.getBounds());
        guard.attributes |= 1;
        // Attribute bit 1 mirrors the anchor: 50-(14-5) gives 41, and 41+14 gives 55.
        assertArrayEquals(new int[] {41 << 8, 74 << 8, 55 << 8, 100 << 8}, guard.getBounds());
        assertEquals(0, guard.getEvent());
        guard.paint(image.getGraphics());
        // The event is reported only until the first paint; after that it reads 255.
        assertEquals(255, guard.getEvent());
        GameScreen.paused = true;
        guard.paint(image.getGraphics());
        // While paused, painting does not advance the tick past 1.
        assertEquals(1, guard.tick);
        GameScreen.paused = false;
        int paints = 1;
        while (!guard.isLastFrame()) {
            guard.paint(image.getGraphics());
            paints++;
        }
        assertEquals(5, paints);
        guard.paint(image.getGraphics());
        // One more paint after the last frame wraps back to frame 0.
        assertEquals(0, guard.frameIndex);
        // a duration of 0 holds the frame
        guard.setAnimation(0);
        for (int i = 0; i < 10; i++) {
            guard.paint(image.getGraphics());
        }
        assertTrue(guard.isLastFrame());
        assertEquals(0, guard.tick);
    }

    @Test
    public void hiddenPlayerIsDrawnDarker() {
        Game.level("");
        Image image = Image.createImage(176, 208);
        int[] lit = new int[1];
        int[] dark = new int[1];
        GameScreen.player.paint(image.getGraphics());
        image.getRGB(lit, 0, 1, 30, 150, 1, 1);
        AnimatedSprite.paletteIndex = 1;
        GameScreen.player.paint(image.getGraphics());
        image.getRGB(dark, 0, 1, 30, 150, 1, 1);
        AnimatedSprite.paletteIndex = 0;
        // The same pixel is lighter with palette 0 and darker with palette 1.
        assertEquals(0x44aaff, lit[0] & 0xffffff);
        assertEquals(0x0066bb, dark[0] & 0xffffff);
        // attribute 4 hides a sprite
        Image empty = Image.createImage(176, 208);
        GameScreen.player.attributes |= 4;
        GameScreen.player.paint(empty.getGraphics());
        empty.getRGB(dark, 0, 1, 30, 150, 1, 1);
        // Mutable images start white, so an unchanged white pixel shows nothing was drawn.
        assertEquals(0xffffff, dark[0] & 0xffffff);
    }
}
