/*
 * Checks the player's walking, falling, hiding, shooting, knocking out, damage and respawn through
 * the same frame stepping, mostly on Game.level's two-room map with its floor at y 154. Keys are
 * GameScreen.keyStates bits, which update clears only on a recorded release, so a bit set in a
 * test stays held until the test clears it. Each new level makes a new Player with lastKeys 0, so
 * a key still held across Game.level counts as freshly pressed.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class PlayerTest extends Game {
    @Test
    public void walksFallsAndChangesRoom() throws Exception {
        Game.shipped();
        // the shipped level: door 1 opens at its zone, then a step of 3 tiles down into the next room
        GameScreen.keyStates = 1 << 6;
        Game.frames(58);
        Player player = GameScreen.player;
        // Past x 176 he is in the second room, so camera.x is one room, -45056.
        assertTrue(player.x > 176 << 8);
        assertEquals(121 << 8, player.y);
        assertEquals(-45056, GameScreen.camera.x);
        assertEquals(GameScreen.FULL_HEALTH, GameScreen.playerHealth);
        // a wall stops him
        Game.level("");
        // Walking left from x 30 at 3 px a frame: 27, 24, 21, 18, 15; from 15 the edge 4 px ahead
        // plus the step reaches 8 px, inside wall column 0, so he stops.
        GameScreen.keyStates = 1 << 4;
        Game.frames(20);
        assertEquals(1, GameScreen.player.attributes & 1);
        assertEquals(15 << 8, GameScreen.player.x);
    }

    @Test
    public void hiddenPlayerIsNotSeen() {
        // A guard at x 80 turned left toward the player at x 30, byte 15 cleared.
        Game.level("Enemy2 2 11 80 153 17 75 90 100 0");
        Enemy2 guard = GameScreen.actors[0];
        guard.attributes |= 1;
        guard.writeByte(15, (byte) 0);
        // Bit 8 hides him, since he is standing.
        GameScreen.keyStates = 1 << 8;
        Game.frames(10);
        assertEquals(12, GameScreen.player.state);
        assertFalse(GameScreen.playerDetectable);
        assertEquals(1, AnimatedSprite.paletteIndex);
        assertEquals(17, guard.state);
        // Released, he stands again and within two frames the guard sees him.
        GameScreen.keyStates = 0;
        Game.frames(2);
        assertEquals(18, guard.state);
        assertEquals(0, AnimatedSprite.paletteIndex);
    }

    @Test
    public void shotKillsAGuardAndCountsIt() {
        Game.level("Enemy2 2 11 80 153 17 75 90 100 0");
        Enemy2 guard = GameScreen.actors[0];
        // Bit 5 sets input at once; the shot itself starts a frame later.
        GameScreen.keyStates = 1 << 5;
        Game.frames(1);
        assertEquals(1, GameScreen.input);
        GameScreen.keyStates = 0;
        Game.frames(6);
        // The guard is killed: health below 0, state 30, and statsArray[1] counts it.
        assertTrue(guard.health < 0);
        assertEquals(30, guard.state);
        assertEquals(1, GameScreen.statsArray[1]);
    }

    @Test
    public void knocksOutAGuardButNotATurret() {
        // Guard at x 42, within the 8 px that knockOut adds ahead of the player facing right.
        Game.level("Enemy2 2 11 42 153 17 40 90 100 0");
        GameScreen.keyStates = 1 << 9;
        Game.frames(1);
        assertEquals(20, GameScreen.actors[0].state);
        // The held bit 9 counts as pressed for the new Player; the turret keeps state 31 and
        // health 1.
        Game.level("Enemy2 3 12 42 153 31 40 40 0 0");
        Game.frames(1);
        assertEquals(31, GameScreen.actors[0].state);
        assertEquals(1, GameScreen.actors[0].health);
    }

    @Test
    public void longFallsHurtOrKill() {
        Game.level("");
        // The first falling frame puts him at 56 px, kept as fallStartY; landing at 154 gives (154
        // - 56) * 256 / 2816 = 8 tiles, above 7, so 1 damage and animation 14.
        Game.place(100, 55);
        Game.frames(20);
        assertEquals(GameScreen.FULL_HEALTH - 1, GameScreen.playerHealth);
        assertEquals(10, GameScreen.player.state);
        assertTrue(GameScreen.player.isAnimation(14));
        // From y 20, fallStartY is 21 px and the fall (154 - 21) * 256 / 2816 = 12 tiles, above
        // 11, so he dies with animation 25.
        Game.place(100, 20);
        Game.frames(20);
        assertEquals(16, GameScreen.player.state);
        assertTrue(GameScreen.player.isAnimation(25));
        // no checkpoint yet: the level starts again
        Game.frames(30);
        assertEquals(0, GameScreen.player.state);
        assertEquals(30 << 8, GameScreen.player.x);
        assertEquals(GameScreen.FULL_HEALTH, GameScreen.playerHealth);
    }

    @Test
    public void mineHurtsOnEasyAndKillsOnHard() {
        // A mine at (60, 152) in the path of the player walking right.
        Game.level("Enemy 2 4 60 152 31 0 0 0 0");
        GameScreen.keyStates = 1 << 6;
        Game.frames(12);
        assertEquals(GameScreen.FULL_HEALTH - 2, GameScreen.playerHealth);
        assertEquals(1, Game.count(3));
        // Set after the @Before hook, difficulty 1 holds for this level; the still-held key walks
        // the new Player onto the mine.
        GameScreen.difficulty = 1;
        Game.level("Enemy 2 4 60 152 31 0 0 0 0");
        Game.frames(12);
        Player player = GameScreen.player;
        assertEquals(16, player.state);
        assertTrue(player.isAnimation(37));
        // Killed with animation 37 and thrown back: fall moves x by velocityX while he is in the
        // air, and landing at y 154 sets it to 0.
        assertTrue(player.velocityX < 0);
        Game.frames(3);
        assertTrue(player.y < 154 << 8);
        Game.frames(20);
        assertEquals(154 << 8, player.y);
    }

    @Test
    public void deathAfterACheckpointComesBackThere() {
        // A zone with 110 154 as its last two numbers, a lift and door 3, each moved from its
        // level state before the checkpoint is reached.
        Game.level("Beam 1 100 130 120 154 110 154\n"
                + "Enemy 5 2 200 100 30 100 154 1 0\n"
                + "Enemy2 1 1 300 153 30 3 0 0 0");
        Enemy lift = null;
        for (int i = 0; i < 64; i++) {
            if (GameScreen.objectSlots[i] != null && GameScreen.objectSlots[i].type == 33554432) {
                lift = (Enemy) GameScreen.objectSlots[i];
            }
        }
        lift.y = 154 << 8;
        GameScreen.triggerEvent(3);
        GameScreen.statsArray[1] = 2;
        Game.place(110, 154);
        GameScreen.player.attributes = 1;
        // One frame in the zone at x 110, facing left, with statsArray[1] at 2, takes the
        // checkpoint.
        Game.frames(1);
        // Changes made after the checkpoint, which the death must undo.
        GameScreen.statsArray[1] = 5;
        GameScreen.alarmTimer = 100;
        GameScreen.damagePlayer(100, true);
        // Forty frames cover the death animation and the respawn.
        Game.frames(40);
        Player player = GameScreen.player;
        assertEquals(0, player.state);
        assertEquals(110 << 8, player.x);
        assertEquals(1, player.attributes & 1);
        assertEquals(GameScreen.FULL_HEALTH, GameScreen.playerHealth);
        assertEquals(2, GameScreen.statsArray[1]);
        assertEquals(0, GameScreen.alarmTimer);
        // Door 3, opened before the checkpoint, is open again, and every lift is back at y 154.
        assertEquals(1, GameScreen.actors[0].readInt(3));
        for (int i = 0; i < 64; i++) {
            if (GameScreen.objectSlots[i] != null && GameScreen.objectSlots[i].type == 33554432) {
                assertEquals(154 << 8, GameScreen.objectSlots[i].y);
            }
        }
    }
}
