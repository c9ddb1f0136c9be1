/*
 * Builds small test levels from one or a few object lines, steps whole frames through Game.frames
 * and checks each object kind through its state number, its stored ints, the player's health, the
 * alarm timer and how many sprites of a sheet are in the object slots. Each test loads its own
 * level, so objects, health, stats and the alarm start fresh, and the @Before hook resets
 * difficulty and keys. Enemy2 objects are reached through GameScreen.actors in level order, others
 * through find.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class ObjectsTest extends Game {
    /**
     * A kind 1 Enemy2 at (200, 153) with a of 1; the tests read its int 3 as 1 once event 1 has
     * fired, the value triggerEvent writes.
     */
    static final String DOOR_1 = "Enemy2 1 1 200 153 30 1 0 0 0\n";

    /**
     * The object in the lowest slot that is an instance of type, or null; with several matches
     * only the first is seen.
     */
    static Entity find(Class<?> type) {
        for (int i = 0; i < 64; i++) {
            if (type.isInstance(GameScreen.objectSlots[i])) {
                return GameScreen.objectSlots[i];
            }
        }
        return null;
    }

    @Test
    public void zonesFireOnceOrAgain() {
        // Two zones over the same box, (50, 140) to (60, 154), for events 1 and 2; their last
        // numbers differ, 1 and 0, and each event has its own door.
        Game.level("Beam 0 50 140 60 154 1 1\nBeam 0 50 140 60 154 2 0\n" + DOOR_1 + "Enemy2 1 1 250 153 30 2 0 0 0");
        Game.place(55, 154);
        Game.frames(1);
        assertEquals(1, GameScreen.actors[0].readInt(3));
        assertEquals(1, GameScreen.actors[1].readInt(3));
        // With both doors shut again and the player still inside, only the zone whose last number
        // is 0 fires a second time.
        GameScreen.actors[0].writeInt(3, 0);
        GameScreen.actors[1].writeInt(3, 0);
        Game.frames(1);
        assertEquals(0, GameScreen.actors[0].readInt(3));
        assertEquals(1, GameScreen.actors[1].readInt(3));
    }

    @Test
    public void shotsHurtStopAtWallsAndWakeGuards() {
        // A kind 2 guard at x 100 whose flag 1 makes it start in state 22 rather than the 17
        // given.
        Game.level("Enemy2 2 11 100 153 17 90 110 50 1");
        Enemy2 sleeper = GameScreen.actors[0];
        assertEquals(22, sleeper.state);
        // No owner and facing bit 1, the value Player passes when facing left, so it heads for the
        // player at x 30.
        Beam shot = new Beam(Beam.TYPE_ATTACK, GameScreen.camera, null, 70 << 8, 146 << 8, 0, 0, 1, 1);
        Game.frames(1);
        assertEquals("a shot moves 16 px a frame", 70 << 8, shot.x);
        Game.frames(4);
        // Four frames later the shot has hurt the player, the guard is at 17, the alarm is above
        // 150 and one sheet 8 sprite exists, gone three frames on.
        assertEquals(GameScreen.FULL_HEALTH - 1, GameScreen.playerHealth);
        assertEquals(17, sleeper.state);
        assertTrue(GameScreen.alarmTimer > 150);
        assertEquals(1, Game.count(8));
        Game.frames(3);
        assertEquals(0, Game.count(8));
        // into the wall of the room
        Game.place(150, 154);
        shot = new Beam(Beam.TYPE_ATTACK, GameScreen.camera, null, 60 << 8, 146 << 8, 0, 0, 1, 1);
        while (find(Beam.class) != null) {
            Game.frames(1);
        }
        // It stops at 11 px, the right edge of wall column 0, which spans 0 to 10 px.
        assertEquals(11 << 8, shot.x);
        assertEquals(1, Game.count(8));
        assertEquals(GameScreen.FULL_HEALTH - 1, GameScreen.playerHealth);
    }

    @Test
    public void guardPatrolsSeesFiresAndWakesUp() {
        // Patrol range a 60 to b 140, starting at x 100.
        Game.level("Enemy2 2 11 100 153 17 60 140 10 0");
        Enemy2 guard = GameScreen.actors[0];
        int furthest = 0;
        for (int i = 0; i < 150 && guard.state == 17; i++) {
            Game.frames(1);
            furthest = Math.max(furthest, guard.x);
        }
        // Its furthest x before leaving state 17 is b, 140 px, and it is then at 18.
        assertEquals(140 << 8, furthest);
        assertEquals(18, guard.state);
        Game.frames(40);
        assertTrue(GameScreen.playerHealth < GameScreen.FULL_HEALTH);
        // he hides: the guard loses him and raises the alarm
        GameScreen.keyStates = 1 << 8;
        Game.frames(20);
        assertTrue(GameScreen.alarmTimer > 0);
        // knocked out, it wakes up after 30 s when off the screen
        guard.takeDamage(-1);
        // With int 2 set from the wall clock in seconds, the guard stays knocked out at 20 while
        // on screen, and at x 300, in the next room, goes back to 17.
        guard.writeInt(2, (int) (System.currentTimeMillis() / 1000) - 1);
        Game.frames(1);
        assertEquals(20, guard.state);
        guard.x = 300 << 8;
        Game.frames(1);
        assertEquals(17, guard.state);
    }

    @Test
    public void turretAimsFiresAndExplodes() {
        // Turret, kind 3 at x 120, in state 31.
        Game.level("Enemy2 3 12 120 153 31 5 5 0 0");
        Enemy2 turret = GameScreen.actors[0];
        GameScreen.keyStates = 1 << 8;
        // Eight frames with the player hidden: it faces left, and the pixel at (90, 149) of the
        // last frame is pure green.
        Game.frames(8);
        assertEquals(1, turret.attributes & 1);
        int[] pixel = new int[1];
        Game.screen.getRGB(pixel, 0, 1, 90, 149, 1, 1);
        assertEquals(0x00ff00, pixel[0] & 0xffffff);
        GameScreen.keyStates = 0;
        // Seen again, three frames put it in state 35 with a Beam in the slots.
        Game.frames(3);
        assertEquals(35, turret.state);
        assertNotNull(find(Beam.class));
        // After one point of damage, two frames give state 30, animation 3 and one sheet 3 sprite.
        turret.takeDamage(1);
        Game.frames(2);
        assertEquals(30, turret.state);
        assertTrue(turret.isAnimation(3));
        assertEquals(1, Game.count(3));
    }

    @Test
    public void doorHoldsThePlayerUntilOpenedThenBlocksSight() {
        // Door 1 at x 80, and beyond it a guard at x 150 patrolling 140 to 160, turned left toward
        // the player with byte 15 cleared.
        Game.level("Enemy2 1 1 80 153 30 1 0 0 0\nEnemy2 2 11 150 153 17 140 160 100 0");
        Enemy2 guard = GameScreen.actors[1];
        guard.attributes |= 1;
        guard.writeByte(15, (byte) 0);
        GameScreen.keyStates = 1 << 6;
        // Thirty frames at 3 px a frame would take him from x 30 to 120; the shut door holds him
        // before x 76.
        Game.frames(30);
        assertTrue(GameScreen.player.x < 76 << 8);
        // Opened, four frames of walking and ten standing still leave him short of x 80 and the
        // guard still at 17.
        GameScreen.triggerEvent(1);
        Game.frames(4);
        GameScreen.keyStates = 0;
        Game.frames(10);
        assertTrue(GameScreen.player.x < 80 << 8);
        assertEquals(17, guard.state);
        GameScreen.keyStates = 1 << 6;
        // Six more frames of walking take him past x 85.
        Game.frames(6);
        assertTrue(GameScreen.player.x > 85 << 8);
    }

    @Test
    public void enemy2KindZeroReactsRunsAndStops() {
        // A kind 0 actor on sheet 15 at x 100 with a 40, b 20 and c 1, beside door 1.
        Game.level("Enemy2 0 15 100 153 0 40 20 1 0\n" + DOOR_1);
        Enemy2 actor = GameScreen.actors[0];
        Game.place(50, 154);
        // With the player at x 50, ten frames open door 1 and put the actor in state 24.
        Game.frames(10);
        assertEquals(1, GameScreen.actors[1].readInt(3));
        assertEquals(24, actor.state);
        // Under an alarm of 155, eight frames give state 25 and a move to the left.
        GameScreen.alarmTimer = 155;
        Game.frames(8);
        assertEquals(25, actor.state);
        assertTrue(actor.x < 100 << 8);
        // After one point of damage it is at 16 and its x no longer changes.
        actor.takeDamage(1);
        int x = actor.x;
        Game.frames(3);
        assertEquals(16, actor.state);
        assertEquals(x, actor.x);
    }

    @Test
    public void pickupFiresItsEventAndGoes() {
        // Event 1 on a sheet 16 pickup at x 60, which the player walks onto.
        Game.level("Enemy 0 16 60 153 30 0 1 0 0\n" + DOOR_1);
        GameScreen.keyStates = 1 << 6;
        Game.frames(10);
        assertEquals(1, GameScreen.actors[0].readInt(3));
        assertEquals(0, Game.count(16));
    }

    @Test
    public void markerBobs() {
        Game.level("Enemy 1 17 60 100 30 0 0 0 0");
        Entity marker = find(Enemy.class);
        int low = marker.y;
        int high = marker.y;
        for (int i = 0; i < 8; i++) {
            Game.frames(1);
            low = Math.min(low, marker.y);
            high = Math.max(high, marker.y);
        }
        // Over eight frames y spans 704 to 1408 units, 2.75 to 5.5 px.
        assertTrue(high - low >= 704 && high - low <= 1408);
    }

    @Test
    public void crusherCyclesShakesAndHurts() {
        Game.level("Enemy 4 5 100 110 30 0 0 0 0");
        Enemy crusher = (Enemy) find(Enemy.class);
        Game.place(100, 154);
        int phases = 0;
        boolean shook = false;
        // Runs until phases 0 to 3 have all been seen, bits 0 to 3 making 15, and phase 0 is back.
        while (phases != 15 || crusher.readInt(0) != 0) {
            Game.frames(1);
            phases |= 1 << crusher.readInt(0);
            // With the player at y 154, alignToTile gives 0, so a non-zero camera.y can only come
            // from screenShake.
            shook |= GameScreen.camera.y != 0;
        }
        assertEquals(15, phases);
        assertTrue(shook);
        // One full cycle costs the player 2 health.
        assertEquals(GameScreen.FULL_HEALTH - 2, GameScreen.playerHealth);
    }

    @Test
    public void liftCarriesThePlayerAndBreaksAFall() {
        Game.level("Enemy 5 2 100 154 30 120 154 1 0");
        Enemy lift = (Enemy) find(Enemy.class);
        Game.place(120, 154);
        // Three frames standing on it put him in state 15.
        Game.frames(3);
        assertEquals(15, GameScreen.player.state);
        Game.frames(10);
        // Ten more frames carry both up to y 120 and set him back to state 0.
        assertEquals(120 << 8, lift.y);
        assertEquals(120 << 8, GameScreen.player.y);
        assertEquals(0, GameScreen.player.state);
        // Dropped from y 15, he lands on the lift at y 120, losing 1 health with animation 14.
        Game.place(120, 15);
        Game.frames(16);
        assertEquals(120 << 8, GameScreen.player.y);
        assertEquals(GameScreen.FULL_HEALTH - 1, GameScreen.playerHealth);
        assertTrue(GameScreen.player.isAnimation(14));
    }

    @Test
    public void switchShowsItsPromptAndTakesTheKey() {
        Game.level("Enemy 6 7 60 154 30 1 0 0 0\n" + DOOR_1);
        Game.place(70, 154);
        Game.frames(1);
        assertEquals(1, Game.count(6));
        // Bit 5 is a shot key; with the switch in reach it takes it: door 1 opens, the player
        // plays animation 23, the sheet 6 prompt goes and no Beam is made.
        GameScreen.keyStates = 1 << 5;
        Game.frames(1);
        GameScreen.keyStates = 0;
        Game.frames(2);
        assertEquals(1, GameScreen.actors[0].readInt(3));
        assertTrue(GameScreen.player.isAnimation(23));
        assertEquals(0, Game.count(6));
        assertNull(find(Beam.class));
    }

    @Test
    public void laserSweepsStopsAtWallsSeesAndFires() {
        Game.level("Enemy 7 9 150 100 31 100 150 2 1");
        Enemy laser = (Enemy) find(Enemy.class);
        Game.place(100, 80);
        Game.frames(2);
        assertEquals(11, laser.readShort(3));
        // hidden, he is not seen
        Game.place(60, 154);
        GameScreen.keyStates = 1 << 8;
        // Hidden at (60, 154) for forty frames, the laser stays at 31 and no alarm is raised.
        Game.frames(40);
        assertEquals(31, laser.state);
        assertEquals(0, GameScreen.alarmTimer);
        GameScreen.keyStates = 0;
        // Up to 60 frames for it to see him once he stops hiding.
        for (int i = 0; i < 60 && laser.state == 31; i++) {
            Game.frames(1);
        }
        assertEquals(35, laser.state);
        assertTrue(GameScreen.alarmTimer > 150);
        Game.frames(2);
        assertNotNull(find(Beam.class));
        // while it sees him, each run of it fires two shots: three runs have hit him by now
        Game.frames(20);
        assertEquals(GameScreen.FULL_HEALTH - 6, GameScreen.playerHealth);
    }

    @Test
    public void cameraPansAndHoldsTheAlarm() {
        Game.level("Enemy 9 13 100 100 31 60 140 0 0");
        Enemy camera = (Enemy) find(Enemy.class);
        Game.place(80, 154);
        Game.frames(8);
        // Panning left from x 100, it sees the player at x 80: state 32, one sheet 10 sprite and
        // statsArray[3] at 1.
        assertTrue(camera.x < 100 << 8);
        assertEquals(32, camera.state);
        assertEquals(1, Game.count(10));
        assertEquals(1, GameScreen.statsArray[3]);
        GameScreen.alarmTimer = 0;
        Game.frames(1);
        // Reset to 0, the alarm ends the next frame at 154, one countdown below 155, since update
        // counts down after the objects.
        assertEquals(155, GameScreen.alarmTimer + 1);
    }

    @Test
    public void guardPostSendsGuardsOnTheAlarm() {
        Game.level("Enemy 10 14 150 153 31 100 200 20 0");
        GameScreen.alarmTimer = 155;
        // An alarm held for twelve frames sends out one kind 2 guard, a sheet 11 sprite.
        Game.frames(12);
        assertEquals(1, Game.count(11));
        Enemy2 first = GameScreen.actors[0];
        assertEquals(2, first.kind);
        // The first guard is killed and the alarm lapses before it is raised again.
        first.takeDamage(1);
        GameScreen.alarmTimer = 0;
        Game.frames(2);
        GameScreen.alarmTimer = 155;
        Game.frames(12);
        // A second guard comes out while the dead one's sprite stays; 143 is 155 less twelve
        // countdowns, so the post does not renew the alarm.
        assertEquals(2, Game.count(11));
        assertNotNull(GameScreen.actors[1]);
        assertEquals(143, GameScreen.alarmTimer);
    }
}
