#!/usr/bin/env python3
# Writes src/main/resources/sprites.bin: the placeholder sprite sheets, no art, every frame one flat colour.
# File: int sheet count, int spriteOffsets[40] (sheet i at [i], its pixels at [i + 20]), int length, the data.
# A sheet, as AnimatedSprite.load reads it (little-endian): u16 palette size, u16 ARGB 4444 colours;
# u16 frame count, per frame w, h, anchor x, anchor y; u8 animations, u8 records, per animation u8 count
# and per record frame, 0, duration (1/6 ticks, 0 holds the frame), event tick (255 none), event id.
# Then the pixels of every frame, a palette index a pixel (frame i has colour i).
import os, struct

def rec(frame, ticks, event=None):
    return (frame, ticks, 255 if event is None else 0, 0 if event is None else event)

HOLD = 0
# sheet: frames (w, h, anchor x, anchor y, colour), animations (lists of records)
SHEETS = [
    # 0 player: 0 stand, 1 walk, 2 fall, 3 hide, 4 shoot, 5 knock out, 13 hurt, 14 hard landing,
    # 23 use a switch, 24 death, 25 death from a fall, 37 thrown dead; the others stand
    ([(10, 22, 5, 22, 0xF4AF), (10, 22, 5, 22, 0xF38E), (10, 22, 5, 22, 0xF6BF), (10, 12, 5, 12, 0xF246),
      (14, 22, 5, 22, 0xF5BF), (10, 22, 5, 22, 0xFF44), (22, 6, 11, 6, 0xF822), (10, 22, 5, 22, 0xF4FA)],
     {0: [rec(0, HOLD)], 1: [rec(1, 3), rec(0, 3)], 2: [rec(2, HOLD)], 3: [rec(3, HOLD)], 4: [rec(4, 4)],
      5: [rec(4, 3), rec(7, 3)], 13: [rec(5, 6)], 14: [rec(3, 8)], 23: [rec(7, 8)],
      24: [rec(5, 6), rec(6, 16)], 25: [rec(6, 20)], 37: [rec(5, 10), rec(6, 16)]}, 38),
    # 1 door: closed, opening, open (held)
    ([(6, 33, 3, 33, 0xF888), (6, 18, 3, 33, 0xF777), (6, 4, 3, 33, 0xF666)],
     {0: [rec(0, 2), rec(1, 2), rec(2, HOLD)]}, 1),
    # 2 lift: its top at y, from x to x + 33
    ([(33, 4, 0, 0, 0xF9A9)], {0: [rec(0, HOLD)], 1: [rec(0, HOLD)]}, 2),
    # 3 explosion (animation 1)
    ([(24, 24, 12, 24, 0xFF80), (32, 32, 16, 28, 0xFFF0)], {0: [rec(0, 2)], 1: [rec(0, 2), rec(1, 3), rec(0, 2)]}, 2),
    # 4 mine: 0 arming (then blinks from record 2), 1 dormant
    ([(8, 3, 4, 3, 0xF555), (8, 3, 4, 3, 0xFF00)], {0: [rec(0, 3), rec(1, 3), rec(0, 3), rec(1, 3)], 1: [rec(0, HOLD)]}, 2),
    # 5 crusher, hanging from y: retracted, down (hurts on event 0)
    ([(22, 22, 11, 0, 0xF777), (22, 44, 11, 0, 0xF999)], {0: [rec(0, 3), rec(1, 4, 0), rec(0, 3)]}, 1),
    # 6 the prompt at a switch
    ([(20, 8, 0, 0, 0xFFFF)], {0: [rec(0, HOLD)]}, 1),
    # 7 switch
    ([(6, 8, 0, 16, 0xF0F0)], {0: [rec(0, HOLD)]}, 1),
    # 8 shot impact
    ([(4, 4, 2, 2, 0xFFF8)], {0: [rec(0, 2)]}, 1),
    # 9 laser emitter
    ([(6, 6, 3, 3, 0xFF0F)], {0: [rec(0, HOLD)]}, 1),
    # 10 marks over guards: 0 suspicious, 1 alert, 2 lost, 3 knocked out, 4 asleep, 5 alarm
    ([(5, 7, 2, 7, 0xFFF0), (3, 8, 1, 8, 0xFF00), (7, 5, 3, 5, 0xF88F)],
     {0: [rec(0, 10)], 1: [rec(1, 10)], 2: [rec(0, 10)], 3: [rec(2, 15)], 4: [rec(2, 6)], 5: [rec(1, 15)]}, 6),
    # 11 guard: 0 stand, 1 walk, 2 shoot, 3 shoot crouching (both fire on event 0), 4 and 5 hit, 6 down
    # (event 0 when knocked out), 7 suspicious, 8 raise the alarm, 10 turn, 11 asleep
    ([(10, 26, 5, 26, 0xF6A6), (10, 26, 5, 26, 0xF595), (14, 26, 5, 26, 0xF7B7), (14, 18, 5, 18, 0xF7B7),
      (10, 26, 5, 26, 0xFE66), (26, 6, 13, 6, 0xF353), (10, 26, 5, 26, 0xF8C8), (26, 8, 13, 8, 0xF575)],
     {0: [rec(0, HOLD)], 1: [rec(1, 3), rec(0, 3)], 2: [rec(2, 3, 0), rec(0, 3)], 3: [rec(3, 3, 0), rec(3, 3)],
      4: [rec(4, 4)], 5: [rec(4, 4)], 6: [rec(4, 3, 0), rec(5, HOLD)], 7: [rec(6, 12)], 8: [rec(6, 8)],
      10: [rec(0, 2)], 11: [rec(7, HOLD)]}, 12),
    # 12 turret: 0 aiming, 1 firing, 2 turning, 3 wrecked
    ([(12, 20, 6, 20, 0xF66A), (14, 20, 6, 20, 0xFF6A), (8, 20, 4, 20, 0xFAA0), (14, 6, 7, 6, 0xF333)],
     {0: [rec(0, HOLD)], 1: [rec(1, 2)], 2: [rec(2, 3), rec(2, 3)], 3: [rec(3, HOLD)]}, 4),
    # 13 camera: its view down from y; 0 and 2 pan, 1 and 3 wait, 4 alarmed
    ([(8, 60, 4, 0, 0xF660), (8, 60, 4, 0, 0xF800)],
     {0: [rec(0, HOLD)], 1: [rec(0, 12)], 2: [rec(0, HOLD)], 3: [rec(0, 12)], 4: [rec(1, HOLD)]}, 5),
    # 14 guard post: 0 sends a guard on event 0, 1 waits
    ([(16, 30, 8, 30, 0xF444)], {0: [rec(0, 4), rec(0, 4, 0)], 1: [rec(0, HOLD)]}, 2),
    # 15 Enemy2 kind 0: 0 idle, 1 reacts, 2 calms down, 3 alarmed, 4 runs, 5 hit
    ([(10, 24, 5, 24, 0xFEEE), (10, 24, 5, 24, 0xFFCC), (24, 6, 12, 6, 0xF999)],
     {0: [rec(0, HOLD)], 1: [rec(1, 6)], 2: [rec(0, 6)], 3: [rec(1, 4)], 4: [rec(1, 2), rec(0, 2)], 5: [rec(2, HOLD)]}, 6),
    # 16 pickup
    ([(6, 6, 3, 6, 0xFFD0)], {0: [rec(0, HOLD)]}, 1),
    # 17 bobbing marker
    ([(5, 5, 2, 5, 0xF0FF)], {0: [rec(0, HOLD)]}, 1),
]

def sheet(frames, anims, count):
    head = struct.pack('<H', len(frames)) + b''.join(struct.pack('<H', f[4]) for f in frames)
    head += struct.pack('<H', len(frames)) + b''.join(struct.pack('<BBbb', *f[:4]) for f in frames)
    groups = [anims.get(a, anims[0]) for a in range(count)]
    head += struct.pack('<BB', count, sum(len(g) for g in groups))
    for g in groups:
        head += struct.pack('<B', len(g)) + b''.join(struct.pack('<BBBBB', r[0], 0, r[1] * 6, r[2], r[3]) for r in g)
    pixels = b''.join(bytes([i]) * (f[0] * f[1]) for i, f in enumerate(frames))
    return head, pixels

data, offsets = b'', [0] * 40
for i, s in enumerate(SHEETS):
    head, pixels = sheet(*s)
    offsets[i], offsets[i + 20] = len(data), len(data) + len(head)
    data += head + pixels
out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'sprites.bin')
os.makedirs(os.path.dirname(out), exist_ok=True)
with open(out, 'wb') as f:
    f.write(struct.pack('>42i', len(SHEETS), *offsets, len(data)) + data)
