/*
 * Runs several kinds of level object from one class: the constructor's switch on kind sets each
 * one up, and update() and paint() switch on the same kind every frame. Per-kind data lives in the
 * inherited slot storage reached through readInt/writeInt, readShort/writeShort and
 * readByte/writeByte. The constructor seeds those slots from param1..param3, and update() later
 * reuses them as phase numbers and counters. The behaviours read and change shared static state in
 * GameScreen, such as the player, alarmTimer, screenShake, playerFlags and statsArray. Positions
 * are fixed-point values scaled by 256, so shifts by 8 convert between them and the whole values
 * kept in slots.
 */
import javax.microedition.lcdui.Graphics;

class Enemy extends AnimatedSprite {

    /**
     * Hint sprite used only by kind 6; it exists only while the player is in reach and has not
     * pressed a key, and is removed through GameScreen.removeObject.
     */
    AnimatedSprite prompt = null;
    /**
     * Set once kind 6 fires; it only stops the prompt from being created again, while the event
     * itself can still fire after each cooldown.
     */
    boolean triggered = false;
    /**
     * Ring of the last three guards spawned by kind 10, with guardIndex as the next slot to fill;
     * it wraps modulo 3, so the fourth spawn overwrites the first entry.
     */
    Enemy2[] guards = null;
    /**
     * Most recently spawned kind 10 guard; while it is alive (health not below zero) no new spawn
     * cycle starts.
     */
    Enemy2 currentGuard = null;
    int guardIndex = 0;
    int kind;

    /**
     * The meaning of param1..param3 depends on kind, and flipped is read only by kind 7; x and y
     * are whole values, which is why callers in update() pass this.x >> 8.
     */
    Enemy(int kind, int spriteId, Entity owner, int x, int y, byte startState, int param1, int param2, int param3, boolean flipped) {
        super(spriteId, owner, x, y, startState, false);
        this.kind = kind;
        switch (this.kind) {
            case 0:
                // Kind 0 uses param1 as its animation and keeps param2 in slot 0 as the event
                // number fired on contact.
                setAnimation(param1);
                writeInt(0, param2);
                break;
            case 1:
                this.attributes |= 32;
                break;
            case 2:
                // Snaps x to the half-tile grid and then offsets it by 1408, which is 5.5 whole
                // units.
                this.x = GameScreen.alignToHalfTile(this.x);
                this.x += 1408;
                setAnimation(1);
                break;
            case 5:
                // Lift setup: slot 1 is the stop reached while y grows, slot 0 the stop reached
                // while y shrinks, and slot 2 is an id looked up in liftTable.
                writeInt(0, param1);
                writeInt(1, param2);
                writeInt(2, param3);
                // liftTable holds six (id, y) pairs; each matching pair overwrites y, so the last
                // match wins, and with no match y keeps the value set by super.
                for (int i = 0; i < 6; i++) {
                    if (GameScreen.liftTable[i * 2] == param3) {
                        this.y = GameScreen.liftTable[i * 2 + 1] << 8;
                    }
                }
                // A lift that starts at its slot-1 stop begins in phase 3, so its first ride goes
                // toward slot 0 instead of toward the stop it is already at.
                if ((this.y >> 8) == param2) {
                    writeInt(3, 3);
                }
                this.type = 33554432;
                setAnimation(1);
                break;
            case 6:
                // Slot 0 is the event number fired by the switch; update() treats -1 as disabled.
                writeInt(0, param1);
                this.triggered = false;
                this.prompt = null;
                break;
            case 7:
                // Beam emitter: short 0 and short 1 bound its vertical travel, and short 2 is the
                // pause length in frames. update() later writes the beam ends into shorts 3 and 4
                // and uses bytes 12 to 15 as counters.
                writeShort(0, (short) param1);
                writeShort(1, (short) param2);
                writeShort(2, (short) param3);
                // Attribute bit 1 makes the emitter face toward decreasing x: the wall scan runs
                // left, and attack beams spawn to the left.
                if (flipped) {
                    this.attributes |= 1;
                }
                break;
            case 8:
                // Kind 8 is a one-shot effect; slot 0 becomes the done flag that update() sets on
                // the last frame.
                writeInt(0, 0);
                if (param1 != 0) {
                    this.attributes |= 1;
                }
                this.attributes |= 32;
                setAnimation(0);
                break;
            case 9:
                // Slots 0 and 1 are the left and right patrol limits, in whole units.
                writeInt(0, param1);
                writeInt(1, param2);
                break;
            case 10:
                // The three params are passed unchanged to every Enemy2 that this spawner creates.
                writeInt(0, param1);
                writeInt(1, param2);
                writeInt(2, param3);
                setAnimation(1);
                this.guards = new Enemy2[3];
                for (int i = 0; i < 3; i++) {
                    this.guards[i] = null;
                }
                this.guardIndex = 0;
                this.currentGuard = null;
                break;
        }
    }

    /**
     * Called once per frame; kinds with no case here, including 3, do nothing.
     */
    final void update() {
        switch (this.kind) {
            case 0: {
                int[] bbox = getBounds();
                int[] pbox = GameScreen.player.getBounds();
                // The object removes itself on the first overlap, so its event fires only once.
                if (GameScreen.intersects(bbox, pbox)) {
                    GameScreen.triggerEvent(readInt(0));
                    GameScreen.removeObject(this);
                    break;
                }
                break;
            }
            case 1:
                // Moves y by 352 each call, and bit 2 of frameCounter picks the direction, so the
                // object bobs in place rather than drifting, as long as that bit is set and clear
                // equally often.
                this.y = (GameScreen.frameCounter & 2) != 0 ? this.y + 352 : this.y - 352;
                break;
            case 2:
                switch (this.state) {
                    case 31:
                        // Arms when the player comes within 22 units to the left, 33 to the right,
                        // or 44 above or below (5632, 8448 and 11264 after scaling).
                        if (GameScreen.player.x <= this.x + 8448 && GameScreen.player.x >= this.x - 5632 &&
                                GameScreen.player.y <= this.y + 11264 && GameScreen.player.y >= this.y - 11264) {
                            setAnimation(0);
                            this.state = 32;
                        }
                        break;
                    case 32: {
                        // Once the arming animation ends it is held by jumping back to frame 2, so
                        // it never replays from the start.
                        if (isLastFrame()) {
                            this.frameIndex = 2;
                        }
                        int[] pb = GameScreen.player.getBounds();
                        // While the player is in state 0 their box is widened by 2 units on each
                        // side, which makes the trap easier to hit.
                        if (GameScreen.player.state == 0) {
                            pb[0] -= 512;
                            pb[2] += 512;
                        }
                        // The trap fires when its own point (x, y) lies inside the player's box:
                        // strictly inside horizontally, and top-inclusive vertically.
                        if (pb[0] < this.x && pb[2] > this.x && pb[1] <= this.y && pb[3] > this.y) {
                            // The position is saved in whole units before removeObject, so that
                            // the effect spawned below can use it.
                            int hx = this.x >> 8;
                            int hy = this.y >> 8;
                            if (GameScreen.difficulty == 0) {
                                GameScreen.damagePlayer(2, true);
                            } else {
                                GameScreen.damagePlayer(1000, true);
                            }
                            // On death the player is thrown up and away from the trap: a player
                            // left of it gets negative velocityX and has bit 1 cleared; otherwise
                            // the velocity is positive and the bit is set.
                            if (GameScreen.playerHealth <= 0) {
                                GameScreen.player.setAnimation(37);
                                if (GameScreen.player.x < this.x) {
                                    GameScreen.player.velocityX = -1056;
                                    GameScreen.player.attributes &= -2;
                                } else {
                                    GameScreen.player.velocityX = 1056;
                                    GameScreen.player.attributes |= 1;
                                }
                                GameScreen.player.velocityY = -2816;
                            }
                            GameScreen.playSound(3);
                            // Leaves a kind 8 effect at the trap's spot; that effect removes
                            // itself after its animation.
                            new Enemy(8, 3, GameScreen.camera, hx, hy, (byte) 30, 0, 0, 0, true).setAnimation(1);
                            GameScreen.removeObject(this);
                            break;
                        }
                        break;
                    }
                }
                return;
            case 4:
                // Slot 0 is the phase (0 to 3) and slot 1 a frame counter. Only the end of phase 0
                // resets the counter, so phases 1 to 3 share one running count: on difficulty 0,
                // phase 1 ends when it reaches 18, phase 2 at 24, and phase 3 at 30, giving 18, 6
                // and 6 frames.
                switch (readInt(0)) {
                    case 0: {
                        if (this.frameIndex < 6) {
                            // During the first six frames the screen shakes on odd counter values
                            // only.
                            GameScreen.screenShake = (readInt(1) & 1) != 0 ? 1 : 0;
                        }
                        writeInt(1, readInt(1) + 1);
                        this.attributes = 0;
                        // Snaps the camera's y onto the tile grid every frame of this phase.
                        GameScreen.camera.y = GameScreen.alignToTile(GameScreen.camera.y);
                        int[] cb = getBounds();
                        // The hit box's top is pushed down by 7744 (30.25 units), and damage
                        // applies only on frames whose getEvent() is 0.
                        cb[1] += 7744;
                        if (GameScreen.intersects(cb, GameScreen.player.getBounds()) && getEvent() == 0) {
                            if (GameScreen.difficulty == 0) {
                                GameScreen.damagePlayer(2, true);
                            } else {
                                GameScreen.damagePlayer(500, true);
                            }
                        }
                        if (isLastFrame()) {
                            writeInt(0, 1);
                            writeInt(1, 0);
                            break;
                        }
                        break;
                    }
                    case 1:
                        this.attributes = 12;
                        writeInt(1, readInt(1) + 1);
                        if (readInt(1) >= (GameScreen.difficulty == 0 ? 18 : 12)) {
                            writeInt(0, 2);
                            break;
                        }
                        break;
                    case 2:
                        GameScreen.screenShake = (readInt(1) & 1) != 0 ? 1 : 0;
                        writeInt(1, readInt(1) + 1);
                        // This test uses == rather than >=, so it relies on the count arriving
                        // here below the limit and rising by one per frame, as it does coming from
                        // phase 1.
                        if (readInt(1) == (GameScreen.difficulty == 0 ? 24 : 18)) {
                            writeInt(0, 3);
                            break;
                        }
                        break;
                    case 3:
                        // Phase 3 shakes at strength 2 instead of 1.
                        GameScreen.screenShake = (readInt(1) & 1) != 0 ? 2 : 0;
                        writeInt(1, readInt(1) + 1);
                        if (readInt(1) == (GameScreen.difficulty == 0 ? 30 : 24)) {
                            writeInt(0, 0);
                            break;
                        }
                        break;
                }
                return;
            case 5: {
                // platform moving between the heights stored in slots 0 and 1
                boolean stand = false;
                // The player counts as standing when within 33 units to the right of x and 11
                // units above or below y; the lift then sets playerFlags bit 8 and stops the fall.
                if (this.x <= GameScreen.player.x && this.x + 8448 >= GameScreen.player.x &&
                        this.y - 2816 <= GameScreen.player.y && this.y + 2816 >= GameScreen.player.y) {
                    GameScreen.playerFlags |= 8;
                    GameScreen.player.velocityY = 0;
                    stand = true;
                    // Flag 16 marks a fall in progress. On landing, the fall height is measured in
                    // steps of 2816 (11 units): more than 11 steps puts the player in state 16,
                    // and 8 to 11 steps deal 1 damage. Either way, return skips the phase logic
                    // and the carry this frame.
                    if ((GameScreen.playerFlags & 16) != 0) {
                        GameScreen.playerFlags &= -17;
                        int tileDiff = (GameScreen.player.y - GameScreen.fallStartY) / 2816;
                        if (tileDiff > 11) {
                            GameScreen.player.setAnimation(25);
                            GameScreen.player.state = 16;
                            return;
                        } else if (tileDiff > 7) {
                            if (GameScreen.damagePlayer(1, false)) {
                                GameScreen.player.setAnimation(14);
                                GameScreen.player.state = 10;
                                return;
                            }
                            return;
                        }
                    }
                }
                // Phases run in a cycle: 0 waits for a rider, 1 moves with growing y, 2 waits for
                // the rider to leave, and 3 to 5 do the same toward slot 0. Boarding needs the
                // player in state 0 and between 16.5 and 27.5 units from x, and sets state 15 for
                // the ride.
                switch (readInt(3)) {
                    case 0:
                        if (stand && GameScreen.player.state == 0 && this.x + 4224 <= GameScreen.player.x && this.x + 7040 >= GameScreen.player.x) {
                            GameScreen.player.state = 15;
                            writeInt(3, 1);
                            break;
                        }
                        break;
                    case 1:
                        this.attributes |= 32;
                        this.y += 1408;
                        // Moves 1408 (5.5 units) per frame and clamps to the stop on arrival. The
                        // rider is released to state 0 unless already in state 16.
                        if (this.y < readInt(1) << 8) {
                            break;
                        } else {
                            if (stand && GameScreen.player.state != 16) {
                                GameScreen.player.state = 0;
                            }
                            this.y = readInt(1) << 8;
                            writeInt(3, 2);
                            break;
                        }
                    case 2:
                        // Bit 32 is set only while the lift moves, and cleared again once it
                        // stops.
                        this.attributes &= -33;
                        if (!stand) {
                            writeInt(3, 3);
                            break;
                        }
                        break;
                    case 3:
                        if (stand && GameScreen.player.state == 0 && this.x + 4224 <= GameScreen.player.x && this.x + 7040 >= GameScreen.player.x) {
                            GameScreen.player.state = 15;
                            writeInt(3, 4);
                            break;
                        }
                        break;
                    case 4:
                        this.attributes |= 32;
                        this.y -= 1408;
                        if (this.y < readInt(0) << 8) {
                            if (stand && GameScreen.player.state != 16) {
                                GameScreen.player.state = 0;
                            }
                            this.y = readInt(0) << 8;
                            writeInt(3, 5);
                            break;
                        } else {
                            break;
                        }
                    case 5:
                        this.attributes &= -33;
                        if (!stand) {
                            writeInt(3, 0);
                            break;
                        }
                        break;
                }
                // Pins the player's y to the lift after it has moved, so the rider travels with
                // it.
                if (stand) {
                    GameScreen.player.y = this.y;
                    return;
                }
                return;
            }
            case 6:
                // Slot 3 is a cooldown of 20 frames set on trigger. While it runs, only attribute
                // bit 4 is kept, and the range check and prompt are skipped.
                if (readInt(3) != 0) {
                    writeInt(3, readInt(3) - 1);
                    this.attributes &= 4;
                } else if (readInt(0) != -1 && this.x + 352 <= GameScreen.player.x && this.x + 5632 >= GameScreen.player.x &&
                        this.y - 2816 <= GameScreen.player.y && this.y + 2816 >= GameScreen.player.y) {
                    // The prompt is drawn at the fixed place (22, 160) with no owner entity.
                    if (this.prompt == null && !this.triggered) {
                        this.prompt = new AnimatedSprite(6, null, 22, 160, (byte) 30, true);
                    }
                    if ((GameScreen.keyStates & 4128) != 0) {
                        if (this.prompt != null) {
                            GameScreen.removeObject(this.prompt);
                            this.prompt = null;
                        }
                        // A key press removes the prompt even when the player's state blocks the
                        // action; the prompt then comes back next frame if the switch has never
                        // triggered.
                        if (GameScreen.player.state == 0 || GameScreen.player.state == 1 || GameScreen.player.state == 2) {
                            GameScreen.player.setAnimation(23);
                            GameScreen.player.state = 10;
                            GameScreen.triggerEvent(readInt(0));
                            this.triggered = true;
                            writeInt(3, 20);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Reached when the player is out of range or the switch is disabled; it drops any
                // prompt left showing.
                if (this.prompt != null) {
                    GameScreen.removeObject(this.prompt);
                    this.prompt = null;
                    return;
                }
                return;
            case 7:
                switch (this.state) {
                    case 31: {
                        // The player is seen only while playerDetectable is set. They must span
                        // the beam's y, and their box, shifted by parent.x and converted to whole
                        // units, must overlap the stored beam ends widened by 4 on the left and 8
                        // on the right.
                        boolean detects = GameScreen.playerDetectable;
                        int[] pbox = GameScreen.player.getBounds();
                        if (detects) {
                            detects = false;
                            if (this.y >= pbox[1] && this.y < pbox[3] &&
                                    (readShort(3) - 4) < (pbox[2] + this.parent.x) >> 8 && (readShort(4) + 8) > (pbox[0] + this.parent.x) >> 8) {
                                detects = true;
                            }
                        }
                        if (detects) {
                            // Byte 14 counts consecutive frames of detection, adding two per frame
                            // while alarmTimer is running, and resets to 0 on any frame without
                            // detection.
                            writeByte(14, (byte) (readByte(14) + 1));
                            if (GameScreen.alarmTimer != 0) {
                                writeByte(14, (byte) (readByte(14) + 1));
                            }
                        } else {
                            writeByte(14, (byte) 0);
                        }
                        // On difficulty 0 the emitter fires on the 4th straight frame of
                        // detection, or the 2nd while the alarm runs; other difficulties need a
                        // count of 2, so a single frame suffices during an alarm.
                        if (readByte(14) >= (GameScreen.difficulty == 0 ? 4 : 2) && detects) {
                            this.state = 35;
                            writeByte(13, (byte) 0);
                            GameScreen.alarmTimer = 155;
                            GameScreen.statsArray[3]++;
                        }
                        // Travel continues only on frames without detection. Byte 15 is the phase
                        // (0 moves down to short 1, 1 pauses, 2 moves up to short 0, 3 pauses),
                        // and byte 12 counts pause frames up to short 2.
                        if (readByte(14) < 1) {
                            switch (readByte(15)) {
                                case 0:
                                    this.y += 704;
                                    if (this.y < readShort(1) << 8) {
                                        break;
                                    } else {
                                        this.y = readShort(1) << 8;
                                        writeByte(15, (byte) 1);
                                        break;
                                    }
                                case 1:
                                    writeByte(12, (byte) (readByte(12) + 1));
                                    if (readByte(12) >= readShort(2)) {
                                        writeByte(12, (byte) 0);
                                        writeByte(15, (byte) 2);
                                        break;
                                    }
                                    break;
                                case 2:
                                    this.y -= 704;
                                    if (this.y >= readShort(0) << 8) {
                                        break;
                                    } else {
                                        this.y = readShort(0) << 8;
                                        writeByte(15, (byte) 3);
                                        break;
                                    }
                                case 3:
                                    writeByte(12, (byte) (readByte(12) + 1));
                                    if (readByte(12) >= readShort(2)) {
                                        writeByte(12, (byte) 0);
                                        writeByte(15, (byte) 0);
                                        break;
                                    }
                                    break;
                            }
                            // find the beam ends by scanning tiles until a wall is hit
                            int roomX;
                            int right;
                            int left;
                            if ((this.attributes & 1) != 0) {
                                // roomX is x modulo 176 units. For a left-facing emitter, left
                                // starts one 11-unit tile below roomX rounded up to a multiple of
                                // 11: roomX 50 rounds to 55, giving 44. It then steps 11 units at
                                // a time until a wall tile is found or it reaches 0.
                                roomX = (this.x % 45056) >> 8;
                                left = ((roomX + 10) / 11 * 11) - 11;
                                int tileX = GameScreen.alignToTile(this.x) + (roomX << 8) - 2048;
                                while (left > 0) {
                                    if (GameScreen.isWallTile(GameScreen.getTile(tileX, this.y))) {
                                        break;
                                    }
                                    tileX -= 2816;
                                    left -= 11;
                                }
                                right = roomX;
                            } else {
                                roomX = (this.x % 45056) >> 8;
                                // For a right-facing emitter, right starts at roomX rounded up to
                                // a multiple of 11 (roomX 50 gives 55) and steps 11 units at a
                                // time until a wall tile is found or it reaches 176.
                                right = (roomX + 10) / 11 * 11;
                                int tileX = GameScreen.alignToTile(this.x) + (roomX << 8) + 2048;
                                while (right < 176) {
                                    if (GameScreen.isWallTile(GameScreen.getTile(tileX, this.y))) {
                                        break;
                                    }
                                    tileX += 2816;
                                    right += 11;
                                }
                                left = roomX;
                            }
                            // A player on the beam's row who lies fully between the two ends cuts
                            // the beam at their centre, on the side the emitter faces.
                            int[] pb = GameScreen.player.getBounds();
                            if (pb[1] <= this.y && pb[3] > this.y) {
                                pb[0] += this.parent.x;
                                pb[2] += this.parent.x;
                                if ((pb[0] >> 8) >= left && (pb[2] >> 8) < right) {
                                    if ((this.attributes & 1) != 0) {
                                        left = (pb[0] + pb[2]) / 2 >> 8;
                                    } else {
                                        right = (pb[0] + pb[2]) / 2 >> 8;
                                    }
                                }
                            }
                            // The ends are saved for paint() and for next frame's detection test.
                            writeShort(3, (short) left);
                            writeShort(4, (short) right);
                            return;
                        }
                        return;
                    }
                    case 35:
                        // Byte 13 counts five firing frames. Counts 1 and 3 each spawn an attack
                        // Beam 3520 (13.75 units) ahead in the facing direction, so each burst
                        // fires twice before returning to state 31.
                        if ((readByte(13) & 1) != 0) {
                            if ((this.attributes & 1) != 0) {
                                new Beam(Beam.TYPE_ATTACK, GameScreen.camera, this, this.x - 3520, this.y, 0, 0, 1, 1);
                            } else {
                                new Beam(Beam.TYPE_ATTACK, GameScreen.camera, this, this.x + 3520, this.y, 0, 0, 0, 1);
                            }
                        }
                        writeByte(13, (byte) (readByte(13) + 1));
                        if (readByte(13) >= 5) {
                            this.state = 31;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 8:
                // The done flag is set on the last frame and acted on at the next update, so the
                // final frame stays on screen once before removal.
                if (readInt(0) != 0) {
                    GameScreen.removeObject(this);
                    return;
                } else if (isLastFrame()) {
                    writeInt(0, 1);
                    return;
                } else {
                    return;
                }
            case 9:
                switch (this.state) {
                    case 31: {
                        // The phase number doubles as the animation index, 0 to 3.
                        setAnimation(readInt(3));
                        switch (readInt(3)) {
                            case 0:
                                // Moves 352 per frame toward the limit and clamps on arrival;
                                // phases 1 and 3 wait for the turn animation to finish.
                                this.x -= 352;
                                if (this.x > readInt(0) << 8) {
                                    break;
                                } else {
                                    this.x = readInt(0) << 8;
                                    writeInt(3, 1);
                                    break;
                                }
                            case 1:
                                if (isLastFrame()) {
                                    writeInt(3, 2);
                                    break;
                                }
                                break;
                            case 2:
                                this.x += 352;
                                if (this.x < readInt(1) << 8) {
                                    break;
                                } else {
                                    this.x = readInt(1) << 8;
                                    writeInt(3, 3);
                                    break;
                                }
                            case 3:
                                if (isLastFrame()) {
                                    writeInt(3, 0);
                                    break;
                                }
                                break;
                        }
                        int[] box = getBounds();
                        // The sensing box runs from the sprite to the limit it is heading for: the
                        // left limit in phases 0 and 1, the right limit otherwise. It is tested
                        // against the player's previous bounds.
                        if (readInt(3) < 2) {
                            box[0] = readInt(0) << 8;
                        } else {
                            box[2] = readInt(1) << 8;
                        }
                        if (!GameScreen.intersects(box, GameScreen.player.getPreviousBounds())) {
                            return;
                        }
                        // The alert effect, 12 units above the patroller, appears only when no
                        // alarm is already running; alarmTimer and the counter are updated every
                        // time.
                        if (GameScreen.alarmTimer == 0) {
                            new Enemy(8, 10, this.parent, this.x >> 8, (this.y >> 8) - 12, (byte) 30, 0, 0, 0, true).setAnimation(5);
                        }
                        GameScreen.alarmTimer = 155;
                        GameScreen.statsArray[3]++;
                        this.state = 32;
                        return;
                    }
                    case 32: {
                        // While alerted, the box covers the whole patrol range, and the alarm is
                        // raised again if it runs out with the player still inside.
                        setAnimation(4);
                        int[] pbox = getBounds();
                        pbox[0] = readInt(0) << 8;
                        pbox[2] = readInt(1) << 8;
                        if (!GameScreen.intersects(pbox, GameScreen.player.getBounds())) {
                            this.state = 31;
                            return;
                        } else if (GameScreen.alarmTimer == 0) {
                            GameScreen.alarmTimer = 155;
                            GameScreen.statsArray[3]++;
                            return;
                        } else {
                            return;
                        }
                    }
                    default:
                        return;
                }
            case 10:
                switch (this.state) {
                    case 31:
                        // While the animation is not 1, a spawn sequence plays: each frame whose
                        // getEvent() is not 255 creates a guard. The guard goes into the first
                        // free of eight actors slots, if there is one, and always into the ring.
                        if (!isAnimation(1)) {
                            if (getEvent() != 255) {
                                this.currentGuard = new Enemy2(2, 11, this.parent, this.x >> 8, this.y >> 8, (byte) 17, readInt(0), readInt(1), readInt(2), false);
                                for (int i = 0; i < 8; i++) {
                                    if (GameScreen.actors[i] == null) {
                                        GameScreen.actors[i] = this.currentGuard;
                                        break;
                                    }
                                }
                                this.guards[this.guardIndex++] = this.currentGuard;
                                this.guardIndex %= 3;
                            }
                            if (isLastFrame()) {
                                setAnimation(1);
                                this.state = 32;
                                return;
                            }
                            return;
                        } else if (GameScreen.alarmTimer == 154 && (this.currentGuard == null || this.currentGuard.health < 0)) {
                            if (this.guards[this.guardIndex] != null) {
                                this.currentGuard = null;
                                GameScreen.removeObject(this.guards[this.guardIndex]);
                                for (int i = 0; i < 8; i++) {
                                    if (this.guards[this.guardIndex] == GameScreen.actors[i]) {
                                        GameScreen.actors[i] = null;
                                    }
                                }
                                this.guards[this.guardIndex] = null;
                            }
                            setAnimation(0);
                            return;
                        } else {
                            return;
                        }
                    case 32:
                        // Stays idle until the alarm drops below 38 on difficulty 0, or below 77
                        // otherwise.
                        if (GameScreen.alarmTimer < (GameScreen.difficulty == 0 ? 38 : 77)) {
                            this.state = 31;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Draws the sprite first, then for kind 7 the beam line, which is hidden while firing (state
     * 35).
     */
    final void paint(Graphics g) {
        super.paint(g);
        switch (this.kind) {
            case 7:
                if (this.state != 35) {
                    short x2 = readShort(4);
                    short x1 = readShort(3);
                    // Row of the beam inside the 176-unit room, from the whole-unit y.
                    int y = (this.y >> 8) % 176;
                    // The line is pure green when idle, orange once byte 14 is counting or an
                    // alarm is running, and red once byte 14 is past the firing threshold.
                    g.setColor(65280);
                    if (readByte(14) > 0 || GameScreen.alarmTimer != 0) {
                        g.setColor(16744448);
                    }
                    if (readByte(14) > (GameScreen.difficulty == 0 ? 4 : 2)) {
                        g.setColor(16711680);
                    }
                    // Resets the clip to the full 176 by 208 area, then narrows it to the beam's
                    // single row.
                    g.setClip(0, 0, 176, 208);
                    g.clipRect(0, y, 176, 1);
                    // The ends are trimmed by facing: a left-facing line stops 10 short of x2,
                    // while a right-facing one starts 9 past x1 and stops 1 short of x2.
                    if ((this.attributes & 1) != 0) {
                        g.drawLine(x1, y, x2 - 10, y);
                        return;
                    } else {
                        g.drawLine(x1 + 9, y, x2 - 1, y);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }
}
