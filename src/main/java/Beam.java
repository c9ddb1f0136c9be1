/*
 * Runs one of three kinds of entity, chosen at construction: a rectangle that fires a GameScreen
 * event while the owner sprite overlaps it, a rectangle that saves checkpoint state when the owner
 * enters it, and a horizontal attack line. update dispatches on kind each step, and only the
 * attack kind draws. The attack line moves 16 pixels per update, tests the player and then up to
 * eight actors against its span, and stops at solid tiles. On a hit it trims its length to the hit
 * point and switches to state 0x20; on the next update it removes itself and leaves an effect.
 */
import javax.microedition.lcdui.Graphics;

class Beam extends Entity {
    public static final int TYPE_EVENT = 0;
    public static final int TYPE_CHECKPOINT = 1;
    public static final int TYPE_ATTACK = 2;

    int kind;

    /**
     * Attack fields: originX is where the line starts in fixed point, and distance is its length
     * in pixels.
     */
    int originX, distance;
    boolean facingRight, aimsAtPlayer, grounded, offset;
    AnimatedSprite owner;

    /**
     * For the event and checkpoint rectangles, x and y are the top-left corner and right and
     * bottom are the far edges, all in fixed point.
     */
    int right, bottom;
    int eventId;
    boolean once;

    int respawnX, respawnY;
    /**
     * Stays set while the owner is inside the checkpoint area, so the save happens once per entry.
     */
    boolean active = false;

    /**
     * For the two rectangle kinds, coordinates are whole pixels shifted into fixed point. For the
     * attack kind, startX and startY are already fixed point and are kept as given.
     */
    Beam(int type, Entity parentEntity, AnimatedSprite ownerSprite, int startX, int startY, int rightEdge, int bottomEdge, int value, int extra) {
        kind = type;
        parent = parentEntity;
        owner = ownerSprite;

        switch (kind) {
            case TYPE_EVENT:
                x = startX << 8;
                y = startY << 8;
                right = rightEdge << 8;
                bottom = bottomEdge << 8;
                eventId = value;
                once = extra != 0;

                // Event 500 always repeats, whatever extra says.
                if (eventId == 500) {
                    once = false;
                }

                break;
            case TYPE_CHECKPOINT:
                x = startX << 8;
                y = startY << 8;
                right = rightEdge << 8;
                bottom = bottomEdge << 8;
                respawnX = value;
                respawnY = extra;

                break;
            case TYPE_ATTACK:
                x = startX;
                y = startY;
                originX = startX;
                distance = 24;
                facingRight = value != 0;
                aimsAtPlayer = extra != 0;
                state = 0x1f;

                GameScreen.playSound(0);

                // The first fly step moves 16 pixels back the other way, so the line's start lands
                // exactly on originX.
                if (facingRight) {
                    x += 0x1000;
                } else {
                    x -= 0x1000;
                }

                break;
        }

        state = 0x1f;
        // Only attack lines are added in front.
        GameScreen.addObject(this, kind == TYPE_ATTACK);
    }


    final void update() {
        switch (kind) {
            case TYPE_EVENT:
                int[] bounds = new int[4];
                // Intersects the owner's current box with the rectangle; edges that merely touch
                // count as overlap.
                int[] ownerBounds = owner.getBounds();
                bounds[0] = ownerBounds[0] > x ? ownerBounds[0] : x;
                bounds[1] = ownerBounds[1] > y ? ownerBounds[1] : y;
                bounds[2] = ownerBounds[2] < right ? ownerBounds[2] : right;
                bounds[3] = ownerBounds[3] < bottom ? ownerBounds[3] : bottom;
                if (bounds[0] <= bounds[2] && bounds[1] <= bounds[3]) {
                    // A one-shot trigger removes itself before firing; any other trigger fires on
                    // every update while the overlap lasts.
                    if (once) {
                        GameScreen.removeObject(this);
                    }

                    GameScreen.triggerEvent(eventId);
                }
                break;
            case TYPE_CHECKPOINT:
                bounds = new int[4];
                ownerBounds = owner.getBounds();
                bounds[0] = ownerBounds[0] > x ? ownerBounds[0] : x;
                bounds[1] = ownerBounds[1] > y ? ownerBounds[1] : y;
                bounds[2] = ownerBounds[2] < right ? ownerBounds[2] : right;
                bounds[3] = ownerBounds[3] < bottom ? ownerBounds[3] : bottom;
                if (bounds[0] <= bounds[2] && bounds[1] <= bounds[3]) {
                    // only store once while the owner stays inside the area
                    if (active) {
                        return;
                    }

                    active = true;
                    // Saves the respawn point in fixed point, the player's facing bit, six stats
                    // and three blocked flags.
                    GameScreen.checkpointX = respawnX << 8;
                    GameScreen.checkpointY = respawnY << 8;
                    GameScreen.checkpointFacing = GameScreen.player.attributes & 1;

                    for (int s = 0; s < 6; s++) {
                        GameScreen.checkpointStats[s] = GameScreen.statsArray[s];
                    }

                    for (int s = 0; s < 3; s++) {
                        GameScreen.checkpointBlocked[s] = GameScreen.defaultBlocked[s];
                    }

                    int liftCount = 0;
                    int doorCount = 0;

                    // Scans all 64 object slots and records two values from each object of the two
                    // listed types into liftTable and doorTable, in slot order; each table needs
                    // room for two shorts per such object.
                    for (int slot = 0; slot < 64; slot++) {
                        if (GameScreen.objectSlots[slot] != null) {
                            if (GameScreen.objectSlots[slot].type == 33554432) {
                                AnimatedSprite sprite = (AnimatedSprite) GameScreen.objectSlots[slot];
                                GameScreen.liftTable[liftCount * 2 + 0] = (short) sprite.readInt(2);
                                GameScreen.liftTable[liftCount * 2 + 1] = (short) (sprite.y >> 8);
                                liftCount++;
                            } else if (GameScreen.objectSlots[slot].type == 16777217) {
                                AnimatedSprite sprite = (AnimatedSprite) GameScreen.objectSlots[slot];
                                GameScreen.doorTable[doorCount * 2 + 0] = (short) sprite.readInt(0);
                                GameScreen.doorTable[doorCount * 2 + 1] = (short) sprite.readInt(3);
                                doorCount++;
                            }
                        }
                    }

                    break;
                }

                // Leaving the area re-arms the checkpoint.
                active = false;

                break;
            case TYPE_ATTACK:
                // fly sets state 0x20 on impact, so the effect is spawned one update later.
                switch (state) {
                    case 0x1f:
                        fly();
                        break;
                    case 0x20:
                        spawnEffect();
                }
                break;
        }
    }

    private final void fly() {
        int screenX = x >> 8;
        int screenY = y >> 8;

        for (Entity ancestor = parent; ancestor != null; ancestor = ancestor.parent) {
            screenX += ancestor.x >> 8;
            screenY += ancestor.y >> 8;
        }

        // A line whose start is past the right edge of the view, or whose whole length lies left
        // of it, is discarded.
        if (screenX > 176 || screenX + distance < 0) {
            alertActors(null);

            GameScreen.removeObject(this);

            return;
        }

        // With facingRight set, the start moves toward smaller x and the span runs from x to x +
        // distance, capped at originX; otherwise it runs from x - distance to x, floored at
        // originX. edge is the end of the span that lies toward originX.
        if (facingRight) {
            x -= 0x1000;
        } else {
            x += 0x1000;
        }

        int lo, hi, edge;

        if (facingRight) {
            lo = x;
            hi = x + (distance << 8);

            if (hi > originX) {
                hi = originX;
            }

            edge = hi;
        } else {
            lo = x - (distance << 8);
            hi = x;

            if (lo < originX) {
                lo = originX;
            }

            edge = lo;
        }

        if (aimsAtPlayer) {
            int[] playerBounds = GameScreen.player.getBounds();
            // The player is hit when the horizontal span overlaps the player's box and the line's
            // y lies within the box's height.
            if (hi >= playerBounds[0] && lo <= playerBounds[2] && y >= playerBounds[1] && y <= playerBounds[3]) {
                GameScreen.damagePlayer(1, true);

                // The line is cut at the target's centre, and distance becomes the pixel gap from
                // edge; for example, 0x3000 apart gives 48.
                x = playerBounds[0] + playerBounds[2] >> 1;
                distance = x - edge >> 8;

                if (distance < 0) {
                    distance = -distance;
                }

                alertActors(GameScreen.player);

                state = 0x20;

                return;
            }
        }

        for (int actorIndex = 0; actorIndex < 8; actorIndex++) {
            if (GameScreen.actors[actorIndex] != null) {
                Enemy2 actor = GameScreen.actors[actorIndex];
                // Skips dead actors, one type while it is on its last frame and another type while
                // grounded. When aimsAtPlayer is set, it also skips actors whose bit 0 is set for
                // facingRight, or clear otherwise.
                if (actor.health >= 0 && (actor.type != 16777217 || !actor.isLastFrame())
                        && (actor.type != 50331651 || !grounded)
                        && (!aimsAtPlayer || ((!facingRight || (actor.attributes & 1) == 0) && (facingRight || (actor.attributes & 1) != 0)))) {
                    int[] bounds = actor.getBounds();
                    // narrow the hit box to a fixed width around the actor's centre
                    int mid = bounds[0] + bounds[2] >> 1;
                    // 0x200 is 2 pixels, so the box is 4 pixels wide.
                    bounds[0] = mid - 0x200;
                    bounds[2] = mid + 0x200;

                    if (hi >= bounds[0] && lo <= bounds[2] && y >= bounds[1] && y <= bounds[3]) {
                        // The struck actor's facing bit is set to match the line's direction.
                        if (!facingRight) {
                            actor.attributes |= 1;
                        } else {
                            actor.attributes &= ~1;
                        }

                        actor.takeDamage(1);

                        // Killing an actor of this type with a player-aimed line lowers
                        // statsArray[1].
                        if (actor.type == 50331651 && actor.health < 0 && aimsAtPlayer) {
                            GameScreen.statsArray[1]--;
                        }

                        x = bounds[0] + bounds[2] >> 1;
                        distance = x - edge >> 8;

                        if (distance < 0) {
                            distance = -distance;
                        }

                        alertActors(actor);
                        state = 0x20;

                        return;
                    }
                }
            }
        }

        // A solid tile stops the line at a half-tile boundary, shifted 11 pixels when facingRight
        // is set, and the alert then excludes no actor.
        if (GameScreen.isSolidTile(GameScreen.getTile(x, y))) {
            x = GameScreen.alignToHalfTile(x);

            if (facingRight) {
                x += 0xb00;
            }

            distance = x - edge >> 8;

            if (distance < 0) {
                distance = -distance;
            }

            state = 0x20;

            alertActors(null);
        }
    }

    /**
     * Removal comes first; the effect Enemy is then created at the line's current pixel position
     * under the camera, facing according to the line's direction.
     */
    private final void spawnEffect() {
        GameScreen.removeObject(this);

        new Enemy(8, 8, GameScreen.camera, x >> 8, y >> 8, (byte) 30, facingRight ? 1 : 0, 0, 0, true);
    }


    /**
     * Only the attack kind is drawn, as one horizontal line in one colour for player-aimed lines
     * and another otherwise.
     */
    final void paint(Graphics graphics) {
        switch (kind) {
            case TYPE_ATTACK:
                int end = originX >> 8;
                int sx = x >> 8;
                int sy = y >> 8;

                for (Entity ancestor = parent; ancestor != null; ancestor = ancestor.parent) {
                    end += ancestor.x >> 8;
                    sx += ancestor.x >> 8;
                    sy += ancestor.y >> 8;
                }

                // offset moves the drawn start 11 pixels in the line's direction without changing
                // the hit span.
                if (offset) {
                    sx += facingRight ? 11 : -11;
                }

                if (aimsAtPlayer) {
                    graphics.setColor(119, 140, 5);
                } else {
                    graphics.setColor(217, 3, 3);
                }

                int lineEnd;

                // The drawn end is capped at originX the same way fly caps the span.
                if (facingRight) {
                    lineEnd = sx + distance;
                    if (lineEnd > end) {
                        lineEnd = end;
                    }
                } else {
                    lineEnd = sx - distance;
                    if (lineEnd < end) {
                        lineEnd = end;
                    }
                }

                int x1 = sx;
                int x2 = lineEnd;
                // The endpoints are put in left-to-right order before drawing.
                if (x1 > x2) {
                    int tmp = x1;
                    x1 = x2;
                    x2 = tmp;
                }

                graphics.setClip(0, 0, 176, 208);
                graphics.clipRect(0, 0, 176, 176);
                graphics.drawLine(x1, sy, x2, sy);
        }
    }

    /**
     * Every actor in state 17 or 22, other than the owner and exclude, is set to state 17, and any
     * such alert resets alarmTimer to 155.
     */
    private final void alertActors(AnimatedSprite exclude) {
        int alerted = 0;

        for (int a = 0; a < 8; a++) {
            if (GameScreen.actors[a] != null && GameScreen.actors[a] != owner && GameScreen.actors[a] != exclude && (GameScreen.actors[a].state == 17 || GameScreen.actors[a].state == 22)) {
                // An Enemy playing animation 1 appears 28 pixels above the actor when alarmTimer
                // is below 116 or the actor was in state 22.
                if (GameScreen.alarmTimer < 116 || GameScreen.actors[a].state == 22) {
                    new Enemy(8, 10, parent, GameScreen.actors[a].x >> 8, (GameScreen.actors[a].y >> 8) - 28, (byte) 30, 0, 0, 0, true).setAnimation(1);
                }

                GameScreen.actors[a].state = 17;
                alerted = 1;
            }
        }

        if (alerted != 0) {
            GameScreen.alarmTimer = 155;
        }
    }
}
