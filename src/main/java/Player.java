// The player: sheet 0, his feet at (x, y). States: 0 stands, 1 walks, 2 falls, 10 plays a one-off
// animation, 12 hides, 15 rides a lift (the lift moves him), 16 dead.
class Player extends AnimatedSprite {
    /**
     * 3 px a frame.
     */
    static final int WALK = 768;

    int velocityX;
    int velocityY;
    int lastKeys;
    boolean shotQueued;

    Player(int startX, int startY) {
        super(0, GameScreen.camera, startX, startY);
        state = 0;
    }

    final void update() {
        int keys = GameScreen.keyStates;
        // Only keys that went down since the last frame, so a held key fires or knocks out once.
        int pressed = keys & ~lastKeys;
        lastKeys = keys;
        // 4128 is bit 5 (key 5) plus bit 12 (FIRE).
        GameScreen.input = (keys & 4128) != 0 ? 1 : 0;
        // a shot waits a frame, so that a switch in reach takes the key first
        boolean shoot = shotQueued;
        shotQueued = (pressed & 4128) != 0;
        // Flag 8 stands him on ground and skips fall(), so no gravity this frame. It is cleared
        // below, so whatever sets it must set it every frame.
        boolean grounded = (GameScreen.playerFlags & 8) != 0 || fall();
        GameScreen.playerFlags &= ~8;

        if (state == 16) {
            // fall() still runs while he is dead, so the body comes to rest before the respawn.
            if (grounded && isLastFrame()) {
                GameScreen.respawn();
            }
        } else if (state == 10) {
            if (isLastFrame()) {
                state = 0;
            }
        } else if (state != 15) {
            // Left wins when both are held.
            int dir = (keys & 16) != 0 ? -1 : (keys & 64) != 0 ? 1 : 0;
            if (shoot) {
                // The shot starts 6 px (1536) ahead and 16 px (4096) above his feet; bit 0 of
                // attributes means facing left.
                new Beam(Beam.TYPE_ATTACK, GameScreen.camera, this, x + ((attributes & 1) != 0 ? -1536 : 1536), y - 4096, 0, 0, attributes & 1, 0);
                setAnimation(4);
                state = 10;
            } else if ((pressed & 512) != 0) {
                knockOut();
                setAnimation(5);
                state = 10;
            } else if (grounded && (keys & 256) != 0) {
                setAnimation(3);
                state = 12;
            } else {
                if (dir < 0) {
                    attributes |= 1;
                    moveX(-WALK);
                } else if (dir > 0) {
                    attributes &= ~1;
                    moveX(WALK);
                }
                // States 0, 1 and 2 double as their animation numbers.
                state = (byte) (!grounded ? 2 : dir != 0 ? 1 : 0);
                setAnimation(state);
            }
        }
        GameScreen.playerDetectable = state != 12;
        AnimatedSprite.paletteIndex = state == 12 ? 1 : 0;
    }

    // gravity and velocityX; true when he stands on a floor
    private boolean fall() {
        // Gravity adds 1 px a frame each frame, capped at 11 px (one tile), so a fall never passes
        // through a floor tile.
        velocityY = velocityY + 256 > 2816 ? 2816 : velocityY + 256;
        int nextY = y + velocityY;
        if (velocityY > 0 && GameScreen.isSolidTile(GameScreen.getTile(x, nextY))) {
            // Feet snap to the top of the floor tile; standing still, he lands here again every
            // frame.
            y = GameScreen.alignToHalfTile(nextY);
            velocityX = 0;
            velocityY = 0;
            if ((GameScreen.playerFlags & 16) != 0) {
                GameScreen.playerFlags &= ~16;
                // Only whole tiles count: from 56 px down to 154 px is 98 px, 8 tiles.
                land((y - GameScreen.fallStartY) / 2816);
            }
            return true;
        }
        // 5632 is 22 px above the feet. A head against a ceiling loses its speed, and he does not
        // move this frame.
        if (velocityY < 0 && GameScreen.isSolidTile(GameScreen.getTile(x, nextY - 5632))) {
            velocityY = 0;
        } else {
            y = nextY;
        }
        // The first frame in the air records where the fall began.
        if ((GameScreen.playerFlags & 16) == 0) {
            GameScreen.playerFlags |= 16;
            GameScreen.fallStartY = y;
        }
        moveX(velocityX);
        return false;
    }

    // the lift's rule for a fall of so many tiles
    private void land(int tiles) {
        if (state == 16) {
            return;
        }
        // 7 tiles or fewer do no harm, 8 to 11 cost one health, more kill.
        if (tiles > 11) {
            setAnimation(25);
            state = 16;
        } else if (tiles > 7 && GameScreen.damagePlayer(1, false)) {
            setAnimation(14);
            state = 10;
        }
    }

    // stopped by a wall at his feet, waist or head
    private void moveX(int dx) {
        // Probes 4 px (1024) past his middle at 1, 11 and 21 px above the feet. A blocked step is
        // not shortened: at x 15 px going left the probe is at 8 px, inside wall column 0, so he
        // stops there.
        int edge = x + dx + (dx < 0 ? -1024 : 1024);
        for (int h = 256; h < 5632; h += 2560) {
            if (GameScreen.isSolidTile(GameScreen.getTile(edge, y - h))) {
                return;
            }
        }
        x += dx;
    }

    // knocks out the first actor within 8 px in front of him
    private void knockOut() {
        int[] reach = getBounds();
        if ((attributes & 1) != 0) {
            reach[0] -= 2048;
        } else {
            reach[2] += 2048;
        }
        for (int i = 0; i < 8; i++) {
            Enemy2 actor = GameScreen.actors[i];
            // Actors below 0 health are passed over; only the first hit in actor order is knocked
            // out.
            if (actor != null && actor.health >= 0 && GameScreen.intersects(reach, actor.getBounds())) {
                actor.takeDamage(-1);
                return;
            }
        }
    }
}
