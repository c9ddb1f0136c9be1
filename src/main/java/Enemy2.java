/*
 * Runs four enemy behaviours chosen by kind: a patrolling guard that spots the player and shoots
 * or raises the alarm (2), a sprite that reacts when the player crosses a trigger line, fires an
 * event and slides to a second x (0), a blocker that pushes the player out of its bounds and
 * blocks sight (1), and a turret that turns on timers and fires bursts (3). The constructor seeds
 * per-instance slots through writeShort/writeInt/writeByte. update() then moves each kind through
 * its state values every tick, and takeDamage() switches state on hits. isPathClear() is the
 * shared line-of-sight test. GameScreen statics such as alarmTimer, difficulty and player are read
 * and written as shared state.
 */
import javax.microedition.lcdui.Graphics;

class Enemy2 extends AnimatedSprite
{
	/**
	 * Starts at GameScreen.difficulty for kind 2 and at 1 for kind 3; kind 3 treats health <= 0 as
	 * already destroyed.
	 */
	int health;
	/**
	 * Indicator sprite spawned above a kind-2 guard; the cases that replace it remove the old one
	 * through GameScreen.removeObject first.
	 */
	Enemy mark = null;
	int kind;
	/**
	 * Positions are fixed point with 8 fraction bits (x >> 8 gives pixels), so 2816 is 11 pixels,
	 * the tile step used in paint.
	 */
	Enemy2(int kind, int sheet, Entity parent, int x, int y, byte startState, int param1, int param2, int param3, boolean asleep)
	{
		super(sheet, parent, x, y, startState, false);
		type = 1;
		this.kind = kind;
		switch(this.kind)
		{
		default :
			return;

		case 2 :
			// Snaps the guard's y down to the half-tile grid and lifts it by one pixel (256).
			this.y = GameScreen.alignToHalfTile(this.y + 0xb00) - 256;
			// Shorts 0 and 1 are the left and right patrol limits in pixels, shifted back to fixed
			// point on use; short 2 is the number of ticks to wait at each end.
			writeShort(0, (short) param1);
			writeShort(1, (short) param2);
			writeShort(2, (short) param3);
			writeByte(15, (byte) 1); //state
			type = 50331651;
			if(asleep)
			{
				setAnimation(11);
				state = 22;
			}
			health = GameScreen.difficulty;
			return;

		case 3 :
			// Shorts 0 and 1 are the dwell times for each facing; difficulty 0 adds 10 ticks to
			// each, so the turret turns more slowly.
			writeShort(0, (short) (param1 + (GameScreen.difficulty == 0 ? 10 : 0)));
			writeShort(1, (short) (param2 + (GameScreen.difficulty == 0 ? 10 : 0)));
			health = 1;
			return;

		case 0 :
			health = 0;
			// Int 0 is the trigger line and int 1 the slide target, both converted to fixed point;
			// int 2 is the event id passed to GameScreen.triggerEvent.
			writeInt(0, param1 << 8);
			writeInt(1, param2 << 8);
			writeInt(2, param3);
			// Attribute bit 1 is the facing flag in every kind; when set, the code treats the
			// sprite as looking toward smaller x.
			if(param1 > x)
			{
				attributes |= 1;
			}
			type = 67108867;
			return;

		case 1 :
			writeInt(0, param1);
			type = 16777217;
			// Looks up param1 in doorTable as key/value pairs; if any of the 6 keys match, int 3
			// takes the value of the last match, and otherwise stays unset.
			for(int i = 0; i < 6; i += 1)
			{
				if(GameScreen.doorTable[i * 2] == param1)
				{
					writeInt(3, GameScreen.doorTable[i * 2 + 1]);
				}
			}
			return;
		}
	}
//**********************************************************************************************

	final void update()
	{
		switch(kind)
		{
//---------------------------------------------------------
		case 2 :
			switch(state)
			{

//---------------------------------------------------------
			case 20 :
				// Bit 0x20 stays set for the whole stun and is cleared only when the guard resumes
				// patrolling.
				attributes |= 0x20;
				if(getEvent() == 0)
				{
					if(mark != null)
					{
						GameScreen.removeObject(mark);
						mark = null;
					}
					GameScreen.playSound(1);
					mark = new Enemy(8, 10, parent, (x >> 8) + (((attributes & 1) != 0) ? -8 : 8), (y >> 8) - 8, (byte) 30, 0, 0, 0, true);
					mark.setAnimation(3);
				}
				if(isVisible())
				{
					break;
				}
				// The guard recovers only once it is off screen and the wall-clock second has
				// reached the respawn time that takeDamage stored.
				if((int) (System.currentTimeMillis() / 1000L) < readInt(2))
				{
					break;
				}
				attributes &= ~0x20;
				state = 17;
				break;

//---------------------------------------------------------
			case 17 :
				{
					// The guard acts on sight only when its tile-aligned position equals the
					// negated, tile-aligned camera offset computed below.
					int roomX = GameScreen.alignToTile(x);
					int roomY = GameScreen.alignToTile(y);
					int viewX = -GameScreen.alignToTile(GameScreen.camera.x - 1408);
					int viewY = -GameScreen.alignToTile(GameScreen.camera.y - 1408);
					// Byte 15 is the patrol phase: 1 walks right, 2 waits at the right end, 3
					// walks left, 0 waits at the left end; byte 14 counts the wait ticks.
					switch(readByte(15)) //cond
					{
//*********************************
					case 1 :
						if((attributes & 1) != 0)
						{
							attributes &= ~1;
						}
						writeByte(14, (byte) 0); //cnt
						setAnimation(1);
						// Walks 352 units (1.375 px) per tick and clamps exactly onto the limit,
						// so it never overshoots.
						x += 352;
						if(x < (readShort(1) << 8))
						{
							break;
						}
						x = readShort(1) << 8;
						writeByte(15, (byte) 2); //cond
						break;

//*********************************
					case 3 :
						if((attributes & 1) == 0)
						{
							attributes |= 1;
						}
						writeByte(14, (byte) 0); //cnt
						setAnimation(1);
						x -= 352;
						if(x > (readShort(0) << 8))
						{
							break;
						}
						x = readShort(0) << 8;
						writeByte(15, (byte) 0); //cond
						break;

//*********************************
					case 0 :
						setAnimation(0);
						// With wait 30, the guard turns around at tick 20 (2/3 of 30) and starts
						// walking at tick 30; with the alarm running it leaves after only 5 ticks.
						writeByte(14, (byte) (readByte(14) + 1));
						if(GameScreen.alarmTimer != 0)
						{
							if(readByte(14) >= 5)
							{
								attributes &= ~1;
								writeByte(15, (byte) 1); //cond
							}
							break;
						}
						if(readByte(14) >= (readShort(2) * 2) / 3)
						{
							if((attributes & 1) != 0)
							{
								setAnimation(10);
							}
							attributes &= ~1;
						}
						if(readByte(14) >= readShort(2))
						{
							writeByte(15, (byte) 1); //cond
						}
						break;

//*********************************
					case 2 :
						setAnimation(0);
						writeByte(14, (byte) (readByte(14) + 1));
						if(GameScreen.alarmTimer != 0)
						{
							if(readByte(14) >= 5)
							{
								attributes |= 1;
								writeByte(15, (byte) 3); //cond
							}
							break;
						}
						if(readByte(14) >= (readShort(2) * 2) / 3)
						{
							if((attributes & 1) == 0)
							{
								setAnimation(10);
							}
							attributes |= 1;
						}
						if(readByte(14) >= readShort(2))
						{
							writeByte(15, (byte) 3); //cond
						}
						break;
					}
//*********************************
					if(roomX != viewX || roomY != viewY)
					{
						break;
					}
					// Sight is tested at two heights above the guard's y, and either one is
					// enough.
					if(!isPathClear(y - 7040) && !isPathClear(y - 2560))
					{
						break;
					}
					// With the alarm already running the guard shoots at once; otherwise it enters
					// the wary state 18 first.
					if(GameScreen.alarmTimer != 0)
					{
						mark = new Enemy(8, 10, parent, x >> 8, (y >> 8) - 28, (byte) 30, 0, 0, 0, true);
						mark.setAnimation(1);
						if(x > GameScreen.player.x)
						{
							attributes |= 1;
						}
						else
						{
							attributes &= ~1;
						}
						state = 19;
						break;
					}
					state = 18;
					writeByte(14, (byte) 0);
					setAnimation(7);
					mark = new Enemy(8, 10, parent, x >> 8, (y >> 8) - 28, (byte) 30, 0, 0, 0, true);
					mark.setAnimation(0);
				}
				break;

//---------------------------------------------------------
			case 18 :
				// Byte 14 counts only the ticks in which the player is visible: 11 on difficulty
				// 0, else 6, before the guard shoots.
				if(isPathClear(y - 7040) || isPathClear(y - 2560))
				{
					writeByte(14, (byte) (readByte(14) + 1)); //cnt
				}
				// If the wary animation ends first, the guard shows mark animation 2 and returns
				// to patrol.
				if(readByte(14) >= (GameScreen.difficulty == 0 ? 11 : 6))
				{
					mark = new Enemy(8, 10, parent, x >> 8, (y >> 8) - 28, (byte) 30, 0, 0, 0, true);
					mark.setAnimation(1);
					if(x > GameScreen.player.x)
					{
						attributes |= 1;
					}
					else
					{
						attributes &= ~1;
					}
					state = 19;
					break;
				}
				if(!isLastFrame())
				{
					break;
				}
				mark = new Enemy(8, 10, parent, x >> 8, (y >> 8) - 28, (byte) 30, 0, 0, 0, true);
				mark.setAnimation(2);
				state = 17;
				break;

//---------------------------------------------------------
			case 19 :
				// Animation event 0 spawns the beam: 6656 units above y in the normal pose, and
				// lower, 4096 above y, when animation 3 is playing.
				if(getEvent() == 0)
				{
					if(!isAnimation(3))
					{
						new Beam(Beam.TYPE_ATTACK, GameScreen.camera, this, x + ((attributes & 1) != 0 ? -4352 : 4352), y - 6656, 0, 0, attributes & 1, 1);
					}
					else
					{
						new Beam(Beam.TYPE_ATTACK, GameScreen.camera, this, x + ((attributes & 1) != 0 ? -3840 : 3840), y - 4096, 0, 0, attributes & 1, 1);
					}
				}
				if(!isAnimation(3))
				{
					setAnimation(2);
				}
				// On nonzero difficulty the frame index jumps ahead by 30 at event 1, which cuts
				// the shooting animation short.
				if(GameScreen.difficulty != 0 && getEvent() == 1)
				{
					frameIndex += 30;
				}
				if(!isLastFrame())
				{
					break;
				}
				// At the end of each shot the guard fires again if the player is still visible,
				// using animation 3 when the player's top edge is below the upper sight line.
				if(isPathClear(y - 7040) || isPathClear(y - 2560))
				{
					if(GameScreen.player.getBounds()[1] > y - 7040)
					{
						setAnimation(3);
					}
					else
					{
						setAnimation(2);
					}
					break;
				}
				// Flips the facing to look behind; the second flip restores it when the player is
				// not there either.
				attributes ^= 1;
				if(isPathClear(y - 7040) || isPathClear(y - 2560))
				{
					if(GameScreen.player.getBounds()[1] > y - 7040)
					{
						setAnimation(3);
					}
					else
					{
						setAnimation(2);
					}
					break;
				}
				// Losing the player raises the alarm if none is running; otherwise the guard goes
				// back to wary state 18 and resumes patrolling in its facing direction.
				attributes ^= 1;
				if(GameScreen.alarmTimer == 0)
				{
					state = 21;
					break;
				}
				writeByte(14, (byte) 0); //cnt
				state = 18;
				setAnimation(0);
				if((attributes & 1) != 0)
				{
					writeByte(15, (byte) 3); //cond
					break;
				}
				writeByte(15, (byte) 1); //cond
				break;

//---------------------------------------------------------
			case 21 :
				setAnimation(8);
				if(mark != null)
				{
					GameScreen.removeObject(mark);
					mark = null;
				}
				// The mark is recreated every tick until the alarm animation ends, after which the
				// alarm timer is set to 155.
				mark = new Enemy(8, 10, parent, x >> 8, (y >> 8) - 20, (byte) 30, 0, 0, 0, true);
				mark.setAnimation(5);
				if(!isLastFrame())
				{
					break;
				}
				GameScreen.alarmTimer = 155;
				state = 17;
				if((attributes & 1) != 0)
				{
					writeByte(15, (byte) 3); //cond
					break;
				}
				writeByte(15, (byte) 1); //cond
				break;

//---------------------------------------------------------
			case 22 :
				if(GameScreen.alarmTimer != 0)
				{
					state = 17;
					break;
				}
				// Byte 13 counts ticks while the guard is asleep, and the mark is refreshed on
				// every sixth tick.
				if(readByte(13) % 6 == 0) //anim_counter
				{
					if(mark != null)
					{
						GameScreen.removeObject(mark);
						mark = null;
					}
					mark = new Enemy(8, 10, parent, x >> 8, (y >> 8) - 33, (byte) 30, 0, 0, 0, true);
					mark.setAnimation(4);
				}
				writeByte(13, (byte) (readByte(13) + 1)); //anim_counter
				break;

//---------------------------------------------------------
			case 10 :
				if(!isLastFrame())
				{
					break;
				}
				// After the hurt animation ends, input bit 1 or a running alarm sends the guard
				// straight to shooting; a running alarm is reset to 155 first.
				if((GameScreen.input & 1) != 0)
				{
					if(x > GameScreen.player.x)
					{
						attributes |= 1;
					}
					else
					{
						attributes &= ~1;
					}
					state = 19;
					break;
				}
				if(GameScreen.alarmTimer == 0)
				{
					state = 21;
					break;
				}
				GameScreen.alarmTimer = 155;
				if(x > GameScreen.player.x)
				{
					attributes |= 1;
				}
				else
				{
					attributes &= ~1;
				}
				state = 19;
				break;
			}
			break;
//---------------------------------------------------------
		case 0 :
			{
				// playerEdge is the player's edge on the side the sprite faces, and stays -1 when
				// the two bounds do not overlap vertically.
				int playerEdge = -1;
				int[] enemy = getBounds();
				int[] player = GameScreen.player.getBounds();
				if(enemy[1] <= player[3] && enemy[3] >= player[1] && (attributes & 1) != 0)
				{
					playerEdge = player[0];
				}
				else if(enemy[1] <= player[3] && enemy[3] >= player[1] && (attributes & 1) == 0)
				{
					playerEdge = player[2];
				}
				switch(state)
				{

//---------------------------------------------------------
				case 16 :
					attributes = 0;
					break;

//---------------------------------------------------------
				case 11 :
					setAnimation(2);
					if(!isLastFrame())
					{
						break;
					}
					state = 0;
					break;
//---------------------------------------------------------
				case 0 :
					setAnimation(0);
					if(playerEdge == -1)
					{
						break;
					}
					if((attributes & 1) != 0)
					{
						// Triggers when the facing edge lies between the sprite's own x and the
						// trigger line in int 0.
						if(readInt(0) > playerEdge && playerEdge >= x)
						{
							state = 23;
						}
					}
					else
					{
						if(readInt(0) < playerEdge && playerEdge <= x)
						{
							state = 23;
						}
					}
					break;

//---------------------------------------------------------
				case 23 :
					setAnimation(1);
					if(!isLastFrame())
					{
						break;
					}
					state = 11;
					if(playerEdge == -1)
					{
						break;
					}
					if((attributes & 1) != 0)
					{
						// After the animation, the event fires only if the player is still within
						// 8 units of the trigger line; otherwise the sprite settles into state 11.
						if(readInt(0) > playerEdge - 8)
						{
							GameScreen.triggerEvent(readInt(2));
							state = 24;
						}
					}
					else
					{
						if(readInt(0) < playerEdge + 8)
						{
							GameScreen.triggerEvent(readInt(2));
							state = 24;
						}
					}
					break;

//---------------------------------------------------------
				case 24 :
					setAnimation(3);
					if(!isLastFrame())
					{
						break;
					}
					if(GameScreen.alarmTimer == 0)
					{
						state = 11;
					}
					if(playerEdge == -1)
					{
						break;
					}
					// Setting state 11 when no alarm runs can still be overridden by state 25
					// here, if the player's edge is past the slide target in int 1.
					if((attributes & 1) != 0)
					{
						if(readInt(1) > playerEdge)
						{
							state = 25;
						}
					}
					else
					{
						if(readInt(1) < playerEdge)
						{
							state = 25;
						}
					}
					break;

//---------------------------------------------------------
				case 25 :
					{
						int anim = 4;//setAnimation
						if(GameScreen.alarmTimer == 0)
						{
							state = 11;
						}
						if((attributes & 1) != 0)
						{
							// Slides 2816 per tick toward int 1 and clamps on arrival; while
							// sliding it drops back to state 11 as soon as alarmTimer reaches 0.
							x += 2816;
							if(x >= readInt(1))
							{
								x = readInt(1);
								anim = 3;
							}
						}
						else
						{
							x -= 2816;
							if(x <= readInt(1))
							{
								x = readInt(1);
								anim = 3;
							}
						}
						setAnimation(anim);
					}
					break;
				}
			}
			break;
//---------------------------------------------------------
		case 1 :
			// Int 2 marks that the initial facing in int 1 has been set; that happens once, on the
			// first update.
			if(readInt(2) == 0)
			{
				if(GameScreen.player.x > x)
				{
					writeInt(1, 1); //facing
				}
				else
				{
					writeInt(1, 0);
				}
				writeInt(2, 1);
			}
			// With no door value in int 3 the animation is held at frame 0.
			if(readInt(3) == 0)
			{
				frameIndex = 0;
			}
			if(isLastFrame())
			{
			}
			else
			{
				// push the player out of this blocker's bounds
				int[] enemy = getBounds();
				int[] player = GameScreen.player.getBounds();
				// Pushes the player only when the vertical bounds overlap, shifting them by the
				// overlap toward the side given by int 1.
				if(enemy[1] > player[3] || enemy[3] < player[1])
				{
				}
				else
				{
					// Int 1 is 1 when the player was to the right at the previous update, so the
					// player is pushed back out to the right.
					if(readInt(1) != 0) //facing
					{
						if(enemy[2] > player[0])
						{
							GameScreen.player.x += enemy[2] - player[0];
						}
					}
					else
					{
						if(enemy[0] < player[2])
						{
							GameScreen.player.x += enemy[0] - player[2];
						}
					}
				}
			}
			if(GameScreen.player.x > x)
			{
				writeInt(1, 1); //facing
			}
			else
			{
				writeInt(1, 0);
			}
			break;

//---------------------------------------------------------
		case 3 :
			switch(state)
			{

//---------------------------------------------------------
			case 35 :
				setAnimation(1);
				{
					int off = 0;
					// Short 5 counts burst ticks and is never reset, so the height pattern carries
					// on across bursts.
					writeShort(5, (short) (readShort(5) + 1));
					// Only even steps of the cycle fire; odd steps return at once, so a burst of
					// 10 shots takes 20 ticks, at heights 1760, 704, 2816 and 352 in turn.
					switch((readShort(5) - 1) & 0x07)
					{
					default :
						return;

					case 0 :
						off = 1760;
						break;
					case 2 :
						off = 704;
						break;
					case 4 :
						off = 2816;
						break;
					case 6 :
						off = 352;
						break;
					}
					GameScreen.playSound(0);
					new Beam(Beam.TYPE_ATTACK, GameScreen.camera, this, x + ((attributes & 1) != 0 ? -5632 : 5632), y - off, 0, 0, attributes & 1, 1);
					GameScreen.alarmTimer = 155;
					writeShort(4, (short) (readShort(4) - 1));
					if(readShort(4) != 0)
					{
						break;
					}
					state = 31;
				}
				break;

//---------------------------------------------------------
			case 36 :
				setAnimation(3);
				state = 30;
				break;

//---------------------------------------------------------
			case 31 :
				// Short 3 is the turret phase: turn, dwell with the flag set, turn, dwell with the
				// flag cleared; short 2 counts the dwell ticks.
				switch(readShort(3))
				{
//---------------------------------------------------
				case 0 :
					setAnimation(2);
					if(!isLastFrame())
					{
						break;
					}
					writeShort(2, (short) 0);
					writeShort(3, (short) 1);
					break;
//---------------------------------------------------
				case 1 :
					attributes |= 1;
					setAnimation(0);
					{
						// The alarm halves the dwell, so with a dwell of 40 the turret turns after
						// 20 ticks while alarmTimer is nonzero.
						int time = readShort(0);
						if(GameScreen.alarmTimer != 0)
						{
							time /= 2;
						}
						if(readShort(2) >= time)
						{
							writeShort(3, (short) 2);
						}
						writeShort(2, (short) (readShort(2) + 1));
					}
					if(!isPathClear(y - 1056))
					{
						break;
					}
					state = 35;
					writeShort(4, (short) 10);
					writeShort(2, (short) 0);
					break;
//---------------------------------------------------
				case 2 :
					setAnimation(2);
					if(!isLastFrame())
					{
						break;
					}
					writeShort(2, (short) 0);
					writeShort(3, (short) 3);
					break;
//---------------------------------------------------
				case 3 :
					attributes &= ~1;
					setAnimation(0);
					{
						int time = readShort(1);
						if(GameScreen.alarmTimer != 0)
						{
							time /= 2;
						}
						if(readShort(2) >= time)
						{
							writeShort(3, (short) 0);
						}
						writeShort(2, (short) (readShort(2) + 1));
					}
					if(!isPathClear(y - 1056))
					{
						break;
					}
					state = 35;
					writeShort(4, (short) 10);
					writeShort(2, (short) 0);
					break;
				}
				break;
			}
			break;
		}
//=========================================================================
	}
//==========================================================================================

	final void takeDamage(int n)
	{
		// Hits route by kind; in this class, a negative n is treated as a stun only for kind 2.
		switch(kind)
		{
//---------------------------------------------------------
		case 2 :
			// A stun puts the guard in state 20 with a respawn time 30 seconds ahead.
			if(n < 0)
			{
				setAnimation(6);
				writeInt(2, (int) (System.currentTimeMillis() / 1000L) + 30); //respawn_time
				state = 20;
				break;
			}
			// With difficulty 1 the guard survives one hit of 1 (health becomes 0) and dies on the
			// next; with difficulty 0 the first such hit kills it.
			health -= n;
			if(health >= 0)
			{
				if(isAnimation(3) || isAnimation(8))
				{
					setAnimation(5);
				}
				else
				{
					setAnimation(4);
				}
				state = 10;
				break;
			}
			GameScreen.statsArray[1] += 1;
			setAnimation(6);
			GameScreen.removeObject(mark);
			// Clearing the top byte of attributes happens together with the death stat, animation
			// and state 30, which update has no case for.
			attributes &= 0x00FFFFFF;
			state = 30;
			break;
//---------------------------------------------------------
		case 0 :
			setAnimation(5);
			state = 16;
			break;

//---------------------------------------------------------
		case 1 :
			attributes = 0;
			break;

//---------------------------------------------------------
		case 3 :
			// The turret ignores hits of n <= 0 and any hit once its health is 0, so it is
			// destroyed and counted once.
			if(n <= 0)
			{
				return;
			}
			if(health <= 0)
			{
				return;
			}
			health = 0;
			GameScreen.alarmTimer = 155;
			GameScreen.statsArray[3] += 1;
			GameScreen.playSound(3);
			new Enemy(8, 3, parent, x >> 8, y >> 8, (byte) 30, 0, 0, 0, true).setAnimation(1);
			state = 36;
			break;
		}
	}
//==========================================================================================
	private final boolean isPathClear(int y)
	{
		// Returns false whenever the player's state is 12.
		if(GameScreen.player.state == 12)
		{
			return false;
		}
		int[] player = GameScreen.player.getBounds();
		int playerMid = (player[0] + player[2]) / 2;
		// The sight line at height y must cross the player's vertical bounds.
		if(player[1] <= y && player[3] >= y)
		{
		}
		else
		{
			return false;
		}
		// a kind-1 actor standing between the player and this enemy blocks the view
		for(int i = 0; i < 8; i += 1)
		{
			Enemy2 enemy = GameScreen.actors[i];
			// A kind-1 actor at its last frame blocks sight when its y lies within the player's
			// vertical span and it stands between the two; a product <= 0 means the player and
			// this enemy are not on the same side of it.
			if(enemy == null || enemy.type != 16777217 || !enemy.isLastFrame() || player[1] > enemy.y || player[3] < enemy.y || (playerMid - enemy.x) * (x - enemy.x) > 0)
			{
			}
			else
			{
				return false;
			}
		}
		int dist = 0;
		// dist is how far the player's centre is ahead along the facing; a negative value means
		// behind.
		if((attributes & 1) != 0)
		{
			dist = x - playerMid;
		}
		else
		{
			dist = playerMid - x;
		}
		switch(kind)
		{
		case 0 :
		case 1 :
		case 2 :
			// In debug mode the player is always seen within one tile (2816 units).
			if((dist < 0 ? -dist : dist) < 2816)
			{
				if(GameScreen.debugMode)
				{
					return true;
				}
			}
			if(dist < 0)
			{
				return false;
			}
			// Cases fall through on purpose: levelType 1 allows 8800, 2 allows 17600, 3 allows
			// 26400, 0 sees nothing, and other values set no limit.
			switch(GameScreen.levelType)
			{
			case 0 :
				return false;

			case 1 :
				if(dist > 8800)
				{
					return false;
				}
			case 2 :
				if(dist > 17600)
				{
					return false;
				}
			case 3 :
				if(dist > 26400)
				{
					return false;
				}
			}
			break;

		case 3 :
			if(dist < 1408)
			{
				return false;
			}
			break;
		}
		// Counts the tiles to scan from this enemy toward the player; for dist 8800, (8800 + 2464)
		// / 2816 = 4 tiles, and any guard tile among them blocks sight.
		int num = (dist + 2464) / 2816;
		if((attributes & 1) == 0)
		{
			for(int i = 0; i < num; i += 1)
			{
				if(GameScreen.isGuardTile(GameScreen.getTile(x + i * 2816, y)))
				{
					return false;
				}
			}
			return true;
		}
		for(int i = 0; i < num; i += 1)
		{
			if(GameScreen.isGuardTile(GameScreen.getTile(x - i * 2816, y)))
			{
				return false;
			}
		}
		return true;
	}
//==========================================================================================

	final void paint(Graphics g)
	{
		super.paint(g);
		switch(kind)
		{
		default :
			return;

		case 3 :
			// Draws the sight line only while the turret dwells and when the sheet's animation
			// table entry for the current animation is 1.
			if(state != 31)
			{
				break;
			}
			if(AnimatedSprite.animations[sheet][animation * 2] != 1)
			{
				break;
			}
			int x = this.x >> 8;
			int y = this.y >> 8;
			// Adds each parent's offset to reach the on-screen pixel position.
			for(Entity ent = parent; ent != null; ent = ent.parent)
			{
				x += ent.x >> 8;
				y += ent.y >> 8;
			}
			int gStart;
			int gEnd;
			if((attributes & 1) != 0)
			{
				// Facing left, the line ends 18 px left of the turret, starts at the 11-px cell
				// boundary, and grows one cell at a time until a solid tile or the left edge.
				gEnd = x - 18;
				gStart = (gEnd / 11) * 11;
				int ty = GameScreen.alignToHalfTile(this.x) - 7040;
				for(; gStart > 0; ty -= 2816)
				{
					if(GameScreen.isSolidTile(GameScreen.getTile(ty, this.y - 1056)))
					{
						break;
					}
					gStart -= 11;
				}
			}
			else
			{
				gStart = x + 18;
				gEnd = ((gStart + 10) / 11) * 11;
				int ty = GameScreen.alignToHalfTile(this.x) + 7040;
				// Facing right, it starts 18 px right and grows until a solid tile or 176 px (16
				// cells of 11); for x = 100, gStart is 118 and gEnd is first 121.
				for(; gEnd < 16 * 0xB; ty += 2816)
				{
					if(GameScreen.isSolidTile(GameScreen.getTile(ty, this.y - 1056)))
					{
						break;
					}
					gEnd += 11;
				}
			}
			if(gStart >= gEnd)
			{
				return;
			}
			// Clips to the 176 by 208 screen and then to a 2-pixel strip, drawing a dark green row
			// above a bright green row.
			g.setClip(0, 0, 176, 208);
			g.clipRect(0, y - 3 - 2, 176, 2);
			g.setColor(0x8000);
			g.drawLine(gStart, y - 3 - 2, gEnd, y - 3 - 2);
			g.setColor(0xFF00);
			g.drawLine(gStart, y - 3 - 1, gEnd, y - 3 - 1);
			break;
		}
	}
}
