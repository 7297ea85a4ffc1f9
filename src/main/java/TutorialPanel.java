/*
 * Runs a fixed sequence of tutorial screens, numbered 0 to 40, and draws them over the game
 * canvas. paint draws the screen for the current step and then adds one to tick, so tick counts
 * paint calls since the step last changed. onKey reads both step and tick to decide whether a key
 * moves to the next screen. Apart from reset, nextStep is the only way step changes, and it also
 * zeroes tick, so every screen restarts its blank delay, text animation and key lock-out together.
 * The tutorial is ended by clearing the game's tutorialOn flag; the panel's own step is left as it
 * is.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps no static state. Each instance holds its own place in the sequence, so a new instance, or
 * a call to reset, starts again from the first screen.
 */
public final class TutorialPanel {
    /**
     * Index of the current screen. It starts at 0 and rises by one on each nextStep. It stops at
     * 40 because that step has no key that advances. A value above 40 would match no case in
     * either switch, so onKey would return true and paint would draw nothing.
     */
    private int step;
    /**
     * Number of paint calls since the last step change. Nothing is drawn until it passes 5. Keys
     * are ignored while it is below 25. Most screens show the arrow once it passes 20, or 30 on
     * steps 38 to 40. It is also passed as the animation frame to drawTypingText and
     * drawHighlight.
     */
    private int tick;
    /**
     * Owning game. The panel writes its tutorialOn flag to end the tutorial, and writes
     * screenWidth and screenHeight while step 0 is shown.
     */
    private GameCanvas2 game;
    /**
     * Only used to build pressSprite in the constructor.
     */
    private Image keyImage;
    private Sprite pressSprite;
    /**
     * Plays pressSprite. This one animator is drawn at a different position on each screen that
     * shows the prompt, so all those screens share its animation state.
     */
    private AnimPlayer arrowAnimator;

    /**
     * Loads the image and sprite once, so every screen shares them, then calls reset so the first
     * paint starts at step 0.
     */
    public TutorialPanel(GameCanvas2 game) {
        this.game = game;
        this.keyImage = GameUtil.loadImage("worldmap/five");
        // Builds the sprite from a resource definition, using keyImage as its picture.
        this.pressSprite = new Sprite("/worldmap/press_five.sprite", this.keyImage);
        this.arrowAnimator = new AnimPlayer(this.pressSprite);
        this.reset();
    }

    /**
     * Returns to the first screen with a fresh timer. It does not set game.tutorialOn, so showing
     * the tutorial again depends on whoever sets that flag.
     */
    public final void reset() {
        this.step = 0;
        this.tick = 0;
    }

    /**
     * Handles one key press for the current step. Most steps advance only on -5 or 103. Some steps
     * accept other codes, and steps 5, 6, 8 and 28 advance on any key. Every path returns true
     * except the advances at steps 7, 9, 11 to 14, 17, 27, 29, 31, 33 and 35, which return false.
     */
    public final boolean onKey(int keyCode) {
        // Key -7 clears game.tutorialOn before the tick check. It therefore takes effect in any
        // step, even during the lock-out below.
        if (keyCode == -7) {
            this.game.tutorialOn = false;
        }
        // Keys are ignored until the current step has been shown for a while
        if (this.tick < 25) {
            // A key pressed during the lock-out gives the same result as a key the step does not
            // use. Step and tick stay unchanged.
            return true;
        }
        // Cases run from 40 down to 0. A key a step does not match breaks out to the final return
        // true, and step is not changed.
        switch (this.step) {
            // The final step never calls nextStep. Once tick passes 35, key -5 or 103 only clears
            // game.tutorialOn, and the panel stays on step 40 until reset.
            case 40: {
                if (this.tick > 35) {
                    switch (keyCode) {
                        case -5:
                        case 103: {
                            this.game.tutorialOn = false;
                            return true;
                        }
                    }
                }
                break;
            }
            // Steps 38 and 39 need tick above 35, not just 25, so their keys wait at least 36
            // paints. Their arrow appears once tick passes 30, so it is visible for a few frames
            // before a key works.
            case 39: {
                if (this.tick > 35) {
                    switch (keyCode) {
                        case -5:
                        case 103: {
                            this.nextStep();
                            return true;
                        }
                    }
                }
                break;
            }
            case 38: {
                if (this.tick > 35) {
                    switch (keyCode) {
                        case -5:
                        case 103: {
                            this.nextStep();
                            return true;
                        }
                    }
                }
                break;
            }
            // Steps 36 and 37 rely only on the shared 25-paint lock-out. A key can therefore
            // advance them before their arrow is drawn at tick 21 and above.
            case 37: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 36: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            // Step 35 also accepts -6 and returns false when it advances, as steps 7, 9 and 11 to
            // 14 do. Step 0 accepts -6 too but returns true.
            case 35: {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 103: {
                        this.nextStep();
                        return false;
                    }
                }
                break;
            }
            // Step 34 goes back to the common pair of keys and a true result, between two steps
            // that return false.
            case 34: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            // Step 33 advances only on -4 or 104. It ignores -5 and 103, which most other steps
            // use, so those keys do nothing here.
            case 33: {
                switch (keyCode) {
                    case -4:
                    case 104: {
                        this.nextStep();
                        return false;
                    }
                }
                break;
            }
            case 32: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            // Step 31 advances only on -2 or 98. Like step 33, it does not react to -5 or 103.
            case 31: {
                switch (keyCode) {
                    case -2:
                    case 98: {
                        this.nextStep();
                        return false;
                    }
                }
                break;
            }
            case 30: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 29: {
                // Here -7 also advances the step. It has already cleared game.tutorialOn above.
                switch (keyCode) {
                    case -7:
                    case -5:
                    case 103: {
                        this.nextStep();
                        return false;
                    }
                }
                break;
            }
            // Step 28 advances on any key that arrives after the lock-out, including codes no
            // other step reads, and returns true.
            case 28: {
                this.nextStep();
                return true;
            }
            // Step 27 accepts the same keys as step 29, -7 included. Here -7 both clears the game
            // flag, at the top of the method, and advances the step.
            case 27: {
                switch (keyCode) {
                    case -7:
                    case -5:
                    case 103: {
                        this.nextStep();
                        return false;
                    }
                }
                break;
            }
            case 26: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 25: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 24: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 23: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 22: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 21: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 20: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 19: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 18: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            // Step 17 waits for key 109 alone. No other code, not even -5 or 103, moves past it.
            case 17: {
                switch (keyCode) {
                    case 109: {
                        this.nextStep();
                        return false;
                    }
                }
                break;
            }
            case 16: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 15: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            // Steps 14 down to 11 share one rule: -6, -5 or 103 advance, and each returns false
            // when it does.
            case 14: {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 103: {
                        this.nextStep();
                        return false;
                    }
                }
                break;
            }
            case 13: {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 103: {
                        this.nextStep();
                        return false;
                    }
                }
                break;
            }
            case 12: {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 103: {
                        this.nextStep();
                        return false;
                    }
                }
                break;
            }
            case 11: {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 103: {
                        this.nextStep();
                        return false;
                    }
                }
                break;
            }
            // Step 10 sits between steps that return false, but it returns true when it advances
            // and takes only -5 or 103.
            case 10: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            // Step 9 follows the same rule as steps 7 and 11 to 14: -6, -5 or 103 advance and
            // return false.
            case 9: {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 103: {
                        this.nextStep();
                        return false;
                    }
                }
                break;
            }
            // Step 8 advances on any key after the lock-out.
            case 8: {
                this.nextStep();
                return true;
            }
            case 7: {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 103: {
                        this.nextStep();
                        return false;
                    }
                }
                break;
            }
            // Steps 6 and 5 both advance on any key. Two keys pressed at least 25 paints apart
            // move from step 5 to step 7, and each returns true.
            case 6: {
                this.nextStep();
                return true;
            }
            case 5: {
                this.nextStep();
                return true;
            }
            case 4: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 3: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            case 2: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            // Steps 1 to 4 advance on -5 or 103 and return true. For example, at step 1 a -5
            // arriving at tick 24 is dropped. One at tick 25 moves to step 2 with tick 0, so the
            // next key must again wait 25 paints.
            case 1: {
                switch (keyCode) {
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
            // On the first screen, -7 clears game.tutorialOn and returns without advancing. It
            // was already cleared above, so the step is unchanged. Keys -6, -5 and 103 start the
            // sequence.
            case 0: {
                switch (keyCode) {
                    case -7: {
                        this.game.tutorialOn = false;
                        return true;
                    }
                    case -6:
                    case -5:
                    case 103: {
                        this.nextStep();
                        return true;
                    }
                }
                break;
            }
        }
        // Reached when the key matched nothing in the current step, or when step lies outside 0 to
        // 40.
        return true;
    }

    /**
     * Draws the current step's screen, then counts the frame. Because drawing needs tick above 5,
     * each screen first appears on the seventh paint after a step change. The text panels receive
     * tick, so their content can change from frame to frame.
     */
    public final void paint(Graphics graphics) {
        if (this.tick > 5) {
            switch (this.step) {
                case 0: {
                    // Step 0 writes these two game fields on every frame it is shown, not only
                    // once.
                    this.game.screenWidth = 160;
                    this.game.screenHeight = 288;
                    GameCanvas.drawPanel(graphics, 160, 120, 200, 100, 3);
                    // The last arguments, 17, 20 and 24, equal the MIDP Graphics anchor sums
                    // HCENTER|TOP, LEFT|TOP and RIGHT|TOP. This matches the prompt centred on x
                    // 160 and the two option labels placed at x 110 and 210.
                    Painter.drawString(graphics, "C\u00f3 ph\u1ea3i xem h\u01b0\u1edbng d\u1eabn\uff1f", 160, 90, 0xFFFFFF, 17);
                    Painter.drawString(graphics, "C\u00f3", 110, 140, 0xFFFFFF, 20);
                    Painter.drawString(graphics, "Kh\u00f4ng", 210, 140, 0xFFFFFF, 24);
                    break;
                }
                case 1: {
                    GameCanvas.drawPanel(graphics, 160, 120, 200, 100, 3);
                    // Shifts the line up by half the font height so it sits around y 120. With a
                    // fontHeight of 16, for example, the y passed becomes 112.
                    Painter.drawString(graphics, "Ch\u00e0o m\u1eebng b\u1ea1n \u0111\u1ebfn v\u1edbi khu v\u1ef1c l\u1ef1c l\u01b0\u1ee3ng:", 160, 120 - (Config.fontHeight >> 1), 0xFFFFFF, 17);
                    // The arrow waits until tick passes 20, about 15 paints after the panel first
                    // appears at tick 6.
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 240, 150);
                    }
                    break;
                }
                case 2: {
                    // Drawn before the panel, so anything the panel paints where they overlap goes
                    // over the frame. Steps such as 9 and 12 draw their frame after the panel
                    // instead.
                    this.drawHighlight(graphics, 45, 8, 222, 36, this.tick);
                    // Panels with last argument 20 are paired with typing text inset 10 pixels on
                    // each side. Here panel (45, 60, 206, 150) gives text box (55, 70, 186, 130).
                    GameCanvas.drawPanel(graphics, 45, 60, 206, 150, 20);
                    GameCanvas.drawTypingText(graphics, "X\u00e2y d\u1ef1ng tr\u00ean khu v\u1ef1c cho ph\u00e9p,\u0111\u1eb7t \u0111\u01a1n v\u1ecb trong khu v\u1ef1c \u0111\u01b0\u1ee3c l\u1ef1a ch\u1ecdn[\uff1f]\u0110\u01a1n v\u1ecb chi\u1ebfn \u0111\u1ea5u d\u01b0\u1edbi h\u00ecnh th\u1ee9c l\u00e0 m\u1ed9t bi\u1ec3u t\u01b0\u1ee3ng \u0111\u1ea1i di\u1ec7n\u3002", 55, 70, 186, 130, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 228, 188);
                    }
                    break;
                }
                case 3: {
                    this.drawHighlight(graphics, 130, 48, 138, 99, this.tick);
                    GameCanvas.drawPanel(graphics, 19, 151, 221, 79, 20);
                    GameCanvas.drawTypingText(graphics, "D\u01b0\u1edbi \u0111\u00e2y l\u00e0 m\u1ed9t khu v\u1ef1c l\u01b0u tr\u1eef v\u0169 kh\u00ed, n\u01a1i m\u00e0 b\u1ecb kh\u00f3a b\u1ea1n kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng, c\u1ea7n ph\u1ea3i ch\u1edd \u0111\u1ee3i cho \u0111\u1ebfn sau khi tr\u1eadn chi\u1ebfn m\u1edf ra.", 29, 161, 201, 59, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 221, 213);
                    }
                    break;
                }
                case 4: {
                    this.drawHighlight(graphics, 16, 154, 282, 73, this.tick);
                    GameCanvas.drawPanel(graphics, 15, 23, 228, 98, 20);
                    GameCanvas.drawTypingText(graphics, "D\u01b0\u1edbi \u0111\u00e2y l\u00e0 n\u1ed9i dung m\u00f4 t\u1ea3. S\u1ebd cung c\u1ea5p th\u00f4ng tin c\u01a1 b\u1ea3n", 25, 33, 208, 78, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 224, 103);
                    }
                    break;
                }
                case 5: {
                    this.drawHighlight(graphics, 41, 9, 226, 34, this.tick);
                    GameCanvas.drawPanel(graphics, 30, 58, 200, 134, 20);
                    GameCanvas.drawTypingText(graphics, "L\u1ef1a ch\u1ecdn \u0111\u01a1n v\u1ecb trong khu v\u1ef1c cho ph\u00e9p ch\u01a1i[\uff1f]L\u1ef1a ch\u1ecdn bi\u1ec3u t\u01b0\u1ee3ng \u0111\u01a1n v\u1ecb chi\u1ebfn \u0111\u1ea5u\u3002Kh\u00f4ng bi\u1ec3u t\u01b0\u1ee3ng m\u1edf kh\u00f3a\u3002Khi \u0111\u00e3 ch\u1ecdn sau n\u00e0y c\u00f3 th\u1ec3 l\u1ef1a ch\u1ecdn \u0111\u1ec3 v\u00e0o chi\u1ebfn \u0111\u1ea5u.", 40, 68, 180, 114, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 212, 173);
                    }
                    break;
                }
                case 6: {
                    // Step 6 shows text and an arrow with no blinking frame.
                    GameCanvas.drawPanel(graphics, 43, 54, 225, 143, 20);
                    GameCanvas.drawTypingText(graphics, "Con tr\u1ecf \u1edf trong khu v\u1ef1c cho ph\u00e9p[\uff1f]\u0110\u1ec3 ch\u1ecdn b\u1ea5m/ph\u00edm 5/Ph\u00edm m\u1ec1m tr\u00e1i cho ph\u00e9o con tr\u1ecf v\u00e0o kho h\u00e0ng s\u1eed d\u1ee5ng \u0111\u01a1n v\u1ecb. H\u00e3y c\u1ed1 g\u1eafng", 53, 64, 205, 123, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 250, 176);
                    }
                    break;
                }
                // Step 7 draws only the blinking frame, with no panel, text or arrow.
                case 7: {
                    this.drawHighlight(graphics, 44, 151, 216, 57, this.tick);
                    break;
                }
                case 8: {
                    GameCanvas.drawPanel(graphics, 42, 117, 221, 81, 20);
                    GameCanvas.drawTypingText(graphics, "V\u00e2ng, ch\u00fang ta h\u00e3y ch\u1ecdn nh\u1eefng ng\u01b0\u1eddi l\u00ednh b\u00ecnh th\u01b0\u1eddng.", 52, 127, 201, 61, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 242, 178);
                    }
                    break;
                }
                case 9: {
                    GameCanvas.drawPanel(graphics, 35, 111, 227, 90, 20);
                    GameCanvas.drawTypingText(graphics, "B\u00e2y gi\u1edd b\u1ea5m ph\u00edm \"5\" (ph\u00edm m\u1ec1m b\u00ean tr\u00e1i)", 45, 121, 207, 70, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 246, 184);
                    }
                    // Drawn after the panel and text, so the frame is painted on top wherever they
                    // overlap.
                    this.drawHighlight(graphics, 132, 46, 41, 38, this.tick);
                    break;
                }
                case 10: {
                    GameCanvas.drawPanel(graphics, 36, 52, 226, 138, 20);
                    GameCanvas.drawTypingText(graphics, "V\u00e2ng, \u0111\u1ea7u ti\u00ean ta c\u00f3 th\u1ec3 ch\u1ecdn m\u1ed9t \u0111\u1ed9i l\u00ednh b\u00ecnh th\u01b0\u1eddng, sau \u0111\u00f3 c\u00f3 th\u1ec3 ch\u1ecdn l\u00ednh t\u00ean l\u1eeda", 46, 62, 206, 118, this.tick, 0xFFFFFF);
                    this.drawHighlight(graphics, 45, 4, 42, 42, this.tick);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 240, 169);
                    }
                    break;
                }
                // Step 11 marks two areas at once. Both use the same frame value, so they switch
                // colour together.
                case 11: {
                    this.drawHighlight(graphics, 73, 3, 42, 42, this.tick);
                    this.drawHighlight(graphics, 24, 148, 239, 64, this.tick);
                    break;
                }
                case 12: {
                    GameCanvas.drawPanel(graphics, 43, 160, 211, 62, 20);
                    GameCanvas.drawTypingText(graphics, "B\u00e2y gi\u1edd b\u1ea5m ph\u00edm '5'", 53, 170, 191, 42, this.tick, 0xFFFFFF);
                    // Drawn after the text, unlike step 2, so this frame stays on top of the
                    // panel.
                    this.drawHighlight(graphics, 193, 45, 43, 41, this.tick);
                    break;
                }
                case 13: {
                    GameCanvas.drawPanel(graphics, 50, 60, 215, 130, 20);
                    GameCanvas.drawTypingText(graphics, "L\u1ef1c l\u01b0\u1ee3ng b\u00e2y gi\u1edd, v\u00e0 khi t\u1ea5t c\u1ea3 c\u00e1c kh\u00f4ng gian s\u1eed d\u1ee5ng h\u1ebft con tr\u1ecf s\u1ebd d\u1eebng l\u1ea1i \u1edf d\u1ea5u ch\u1ecdn, nh\u1ea5n ph\u00edm '5 '\u0111\u1ec3 v\u00e0o tr\u1eadn chi\u1ebfn \u0111\u00f3.", 60, 70, 195, 110, this.tick, 0xFFFFFF);
                    this.drawHighlight(graphics, 226, 3, 40, 42, this.tick);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 246, 170);
                    }
                    break;
                }
                case 14: {
                    this.drawHighlight(graphics, 96, 130, 39, 38, this.tick);
                    break;
                }
                case 15: {
                    GameCanvas.drawPanel(graphics, 160, 120, 200, 100, 3);
                    Painter.drawString(graphics, "\u0110\u00e2y l\u00e0 chi\u1ebfn tr\u01b0\u1eddng.", 160, 120 - (Config.fontHeight >> 1), 0xFFFFFF, 17);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 240, 150);
                    }
                    break;
                }
                case 16: {
                    GameCanvas.drawPanel(graphics, 45, 61, 227, 130, 20);
                    GameCanvas.drawTypingText(graphics, "B\u1ea1n c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng ph\u00edm '0 '\u0111\u1ec3 m\u1edf m\u1ed9t b\u1ea3n \u0111\u1ed3 nh\u1ecf v\u00e0 b\u1ea3n \u0111\u1ed3 nh\u1ecf c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng \u0111\u1ec3 quan s\u00e1t v\u1ecb tr\u00ed c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng ho\u1eb7c xem airdrop v\u1eadt t\u01b0 chi\u1ebfn l\u01b0\u1ee3c di\u1ec5n ra. C\u1ed1 g\u1eafng l\u00ean", 55, 71, 207, 110, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 252, 170);
                    }
                    // Steps 16 and 17 frame the same top-left spot, first 13 and then 15 pixels
                    // high.
                    this.drawHighlight(graphics, 0, 15, 90, 13, this.tick);
                    break;
                }
                case 17: {
                    GameCanvas.drawPanel(graphics, 68, 100, 156, 44, 20);
                    GameCanvas.drawTypingText(graphics, "Nh\u1ea5n ph\u00edm 0", 78, 110, 136, 24, this.tick, 0xFFFFFF);
                    this.drawHighlight(graphics, 0, 15, 90, 15, this.tick);
                    break;
                }
                case 18: {
                    GameCanvas.drawPanel(graphics, 45, 64, 223, 102, 20);
                    GameCanvas.drawTypingText(graphics, "V\u00e2ng, h\u00e3y nh\u00ecn v\u00e0o thanh th\u00f4ng tin kh\u00e1c.", 55, 74, 203, 82, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 247, 146);
                    }
                    break;
                }
                case 19: {
                    GameCanvas.drawPanel(graphics, 45, 64, 223, 102, 20);
                    GameCanvas.drawTypingText(graphics, "Thanh th\u00f4ng tin hi\u1ec3n th\u1ecb \u1edf g\u00f3c tr\u00ean b\u00ean tr\u00e1i c\u1ee7a s\u1ed1 l\u00ednh v\u00e0 c\u00e1ch b\u1ed1 tr\u00ed hi\u1ec7n t\u1ea1i c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c s\u1eafp x\u1ebfp s\u1ed1 l\u00ednh l\u1edbn nh\u1ea5t.", 55, 74, 203, 82, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 247, 146);
                    }
                    this.drawHighlight(graphics, 49, 0, 75, 19, this.tick);
                    break;
                }
                case 20: {
                    GameCanvas.drawPanel(graphics, 45, 64, 223, 102, 20);
                    GameCanvas.drawTypingText(graphics, "Y\u00eau c\u1ea7u v\u1ec1 vi\u1ec7c ki\u1ec3m so\u00e1t ti\u1ec1n b\u1ea1c, ti\u1ec1n c\u00f3 \u0111\u01b0\u1ee3c c\u00f3 th\u1ec3 t\u1eeb gi\u1ebft qu\u00e1i v\u1eadt, t\u1eeb ti\u1ebfp t\u1ebf ho\u1eb7c ngu\u1ed3n kh\u00e1c.", 55, 74, 203, 82, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 247, 146);
                    }
                    this.drawHighlight(graphics, 126, 0, 88, 18, this.tick);
                    break;
                }
                case 21: {
                    GameCanvas.drawPanel(graphics, 45, 64, 223, 102, 20);
                    GameCanvas.drawTypingText(graphics, "Bi\u1ec3u t\u01b0\u1ee3ng tr\u00ean b\u00ean ph\u1ea3i ph\u00f9 hi\u1ec7u c\u1ee7a b\u1ea1n, theo x\u1ebfp h\u1ea1ng c\u1ee7a b\u1ea1n \u0111\u1ec3 thay \u0111\u1ed5i.", 55, 74, 203, 82, this.tick, 0xFFFFFF);
                    this.drawHighlight(graphics, 273, 0, 67, 19, this.tick);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 247, 146);
                    }
                    break;
                }
                case 22: {
                    GameCanvas.drawPanel(graphics, 45, 64, 223, 102, 20);
                    GameCanvas.drawTypingText(graphics, "Flashing vu\u00f4ng s\u1ed1 qu\u00e1i v\u1eadt c\u1ea5p \u0111\u1ed9 n\u00e0y v\u00e0 s\u00f3ng s\u1ed1 l\u01b0\u1ee3ng hi\u1ec7n t\u1ea1i", 55, 74, 203, 82, this.tick, 0xFFFFFF);
                    // This frame and the one on step 27 lie well below the shared panel at (45,
                    // 64, 223, 102), so both the frame and the text are visible at once.
                    this.drawHighlight(graphics, 59, 284, 36, 16, this.tick);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 247, 146);
                    }
                    break;
                }
                case 23: {
                    GameCanvas.drawPanel(graphics, 45, 64, 223, 102, 20);
                    GameCanvas.drawTypingText(graphics, "D\u1eef li\u1ec7u n\u00e0y cho th\u1ea5y m\u1ea1ng s\u1ed1ng c\u1ee7a b\u1ea1n, khi m\u1ed9t con qu\u00e1i v\u1eadt \u0111\u1ebfn \u0111\u01b0\u1ee3c l\u1ed1i ra s\u1ebd tr\u1eeb \u0111i m\u1ea1ng s\u1ed1ng c\u1ee7a b\u1ea1n. H\u1ebft m\u00e1u th\u00ec tr\u00f2 ch\u01a1i k\u1ebft th\u00fac.", 55, 74, 203, 82, this.tick, 0xFFFFFF);
                    this.drawHighlight(graphics, 54, 222, 52, 15, this.tick);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 247, 146);
                    }
                    break;
                }
                case 24: {
                    GameCanvas.drawPanel(graphics, 45, 64, 223, 102, 20);
                    GameCanvas.drawTypingText(graphics, "Gi\u00e1 tr\u1ecb c\u1ee7a s\u1ef1 s\u1ed1ng tr\u00ean b\u00ean ph\u1ea3i cho th\u1ea5y s\u1ef1 \u0111\u00f3ng g\u00f3p c\u1ee7a b\u1ea1n v\u00e0 khi n\u00f3 \u0111\u1ea1t \u0111\u1ebfn m\u1ed9t gi\u00e1 tr\u1ecb nh\u1ea5t \u0111\u1ecbnh, s\u1ebd l\u00e0m t\u0103ng th\u1ee9 h\u1ea1ng c\u1ee7a b\u1ea1n, b\u1ea1n c\u00f3 th\u1ec3 gi\u1ebft qu\u00e1i v\u1eadt \u0111\u1ec3 c\u00f3 \u0111\u01b0\u1ee3c nh\u1eefng \u0111\u00f3ng g\u00f3p", 55, 74, 203, 82, this.tick, 0xFFFFFF);
                    this.drawHighlight(graphics, 103, 215, 97, 24, this.tick);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 247, 146);
                    }
                    break;
                }
                case 25: {
                    // Step 25's 90 by 90 frame, from (0, 15) to (90, 105), is drawn first. The
                    // panel starting at (45, 64) is drawn over the area where they overlap.
                    this.drawHighlight(graphics, 0, 15, 90, 90, this.tick);
                    GameCanvas.drawPanel(graphics, 45, 64, 223, 102, 20);
                    GameCanvas.drawTypingText(graphics, "Sau m\u1ed9t kho\u1ea3ng th\u1eddi gian c\u00e1c con qu\u00e1i v\u1eadt m\u00e0u t\u00edm t\u1eeb v\u1ecb tr\u00ed tr\u00ean b\u1ea3n \u0111\u1ed3, di chuy\u1ec3n \u0111\u1ebfn \u0111i\u1ec3m m\u00e0u xanh. B\u1ea1n c\u00f3 th\u1ec3 th\u1ea5y qu\u00e1i v\u1eadt trong b\u1ea3n \u0111\u1ed3", 55, 74, 203, 82, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 247, 146);
                    }
                    break;
                }
                case 26: {
                    GameCanvas.drawPanel(graphics, 45, 64, 223, 102, 20);
                    GameCanvas.drawTypingText(graphics, "Sau \u0111\u00f3 t\u00f4i s\u1ebd d\u1ea1y b\u1ea1n c\u00e1ch x\u00e2y d\u1ef1ng qu\u00e2n \u0111\u1ed9i\u3002nh\u1ea5n ph\u00edm 5\uff0c n\u00fat gi\u1eefa ho\u1eb7c ph\u00edm m\u1ec1m ph\u1ea3i \u0111\u1ec3 v\u00e0o giao di\u1ec7n x\u00e2y d\u1ef1ng\u3002", 55, 74, 203, 82, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 247, 146);
                    }
                    break;
                }
                case 27: {
                    GameCanvas.drawPanel(graphics, 45, 64, 223, 102, 20);
                    GameCanvas.drawTypingText(graphics, "B\u00e2y gi\u1edd b\u1ea5m ph\u00edm '5 '.", 55, 74, 203, 82, this.tick, 0xFFFFFF);
                    this.drawHighlight(graphics, 195, 300, 41, 32, this.tick);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 247, 146);
                    }
                    break;
                }
                case 28: {
                    this.drawHighlight(graphics, 168, 17, 90, 116, this.tick);
                    GameCanvas.drawPanel(graphics, 23, 136, 252, 86, 20);
                    GameCanvas.drawTypingText(graphics, "B\u00e2y gi\u1edd ch\u00fang ta c\u00f3 th\u1ec3 th\u1ea5y khu v\u1ef1c trong qu\u00e2n \u0111\u1ed9i, b\u1ea5m ph\u00edm m\u0169i t\u00ean \u0111\u1ec3 ch\u1ecdn c\u00e1c \u0111\u01a1n v\u1ecb b\u1ea1n mu\u1ed1n x\u00e2y d\u1ef1ng. H\u00e3y x\u00e2y d\u1ef1ng m\u1ed9t qu\u00e2n nh\u00e2n th\u00f4ng th\u01b0\u1eddng.", 33, 146, 232, 66, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 258, 205);
                    }
                    break;
                }
                case 29: {
                    GameCanvas.drawPanel(graphics, 35, 148, 239, 72, 20);
                    GameCanvas.drawTypingText(graphics, "B\u00e2y gi\u1edd b\u1ea5m ph\u00edm '5'", 45, 158, 219, 52, this.tick, 0xFFFFFF);
                    this.drawHighlight(graphics, 174, 21, 44, 48, this.tick);
                    break;
                }
                case 30: {
                    GameCanvas.drawPanel(graphics, 46, 149, 209, 82, 20);
                    GameCanvas.drawTypingText(graphics, "B\u00e2y gi\u1edd b\u1ea1n c\u00f3 th\u1ec3 \u0111\u1eb7t c\u00e1c binh s\u0129 t\u1ea1i ch\u1ed7, \u0111\u01a1n v\u1ecb kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c x\u00e2y d\u1ef1ng tr\u00ean s\u00f4ng, di chuy\u1ec3n n\u00f3 v\u00e0o b\u1edd.", 56, 159, 189, 62, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 236, 212);
                    }
                    break;
                }
                // Steps 31, 33 and 35 show only short text and no arrow. Each of them waits in
                // onKey for a particular key rather than the usual pair.
                case 31: {
                    GameCanvas.drawPanel(graphics, 46, 149, 209, 82, 20);
                    GameCanvas.drawTypingText(graphics, "Nh\u1ea5n 8", 56, 159, 189, 62, this.tick, 0xFFFFFF);
                    break;
                }
                case 32: {
                    GameCanvas.drawPanel(graphics, 46, 149, 209, 82, 20);
                    GameCanvas.drawTypingText(graphics, "Nh\u01b0ng v\u1ecb tr\u00ed n\u00e0y qu\u00e1 g\u1ea7n \u0111\u1ec3 ch\u1ea1y tho\u00e1t, c\u1ea7n ph\u1ea3i di d\u1eddi m\u1ed9t \u0111\u01a1n v\u1ecb", 56, 159, 189, 62, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 236, 212);
                    }
                    break;
                }
                case 33: {
                    GameCanvas.drawPanel(graphics, 46, 149, 209, 82, 20);
                    GameCanvas.drawTypingText(graphics, "Nh\u1ea5n 6", 56, 159, 189, 62, this.tick, 0xFFFFFF);
                    break;
                }
                case 34: {
                    GameCanvas.drawPanel(graphics, 46, 149, 209, 82, 20);
                    GameCanvas.drawTypingText(graphics, "V\u1ecb tr\u00ed n\u00e0y l\u00e0 h\u1ee3p l\u00fd h\u01a1n \u0111\u1ec3 x\u00e2y d\u1ef1ng", 56, 159, 189, 62, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 176, 260);
                    }
                    break;
                }
                case 35: {
                    GameCanvas.drawPanel(graphics, 46, 149, 209, 82, 20);
                    GameCanvas.drawTypingText(graphics, "Nh\u1ea5n 5", 56, 159, 189, 62, this.tick, 0xFFFFFF);
                    break;
                }
                case 36: {
                    GameCanvas.drawPanel(graphics, 45, 64, 223, 102, 20);
                    GameCanvas.drawTypingText(graphics, "V\u00ec v\u1eady, x\u00e2y d\u1ef1ng c\u1ee7a m\u1ed9t ng\u01b0\u1eddi l\u00ednh b\u00ecnh th\u01b0\u1eddng, \u0111\u01a1n v\u1ecb x\u00e2y d\u1ef1ngc\u1ea7n ti\u00eau th\u1ee5 ti\u1ec1n b\u1ea1c, v\u00e0 m\u1ea5t m\u1ed9t th\u1eddi gian.", 55, 74, 203, 82, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 250, 144);
                    }
                    break;
                }
                case 37: {
                    GameCanvas.drawPanel(graphics, 55, 55, 207, 136, 20);
                    GameCanvas.drawTypingText(graphics, "Di chuy\u1ec3n con tr\u1ecf \u0111\u1ebfn c\u00e1c \u0111\u01a1n v\u1ecb v\u00e0 b\u1ea5m ph\u00edm 5, s\u1ebd ra b\u1ea3ng t\u00f9y ch\u1ecdn \u0111\u01a1n v\u1ecb. C\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p \u0111\u1ec3 cho ph\u00e9p c\u00e1c \u0111\u01a1n v\u1ecb \u0111\u1ea1t \u0111\u01b0\u1ee3c hi\u1ec7u su\u1ea5t cao h\u01a1n, nh\u01b0ng c\u0169ng c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c b\u00e1n \u0111\u1ec3 tr\u1ea3 l\u1ea1i ti\u1ec1n. Ngo\u00e0i ra xem t\u00ecnh tr\u1ea1ng ch\u1ee9c n\u0103ng hi\u1ec7n t\u1ea1i c\u1ee7a c\u00e1c \u0111\u01a1n v\u1ecb", 65, 65, 187, 116, this.tick, 0xFFFFFF);
                    if (this.tick > 20) {
                        this.arrowAnimator.draw(graphics, 244, 171);
                    }
                    break;
                }
                case 38: {
                    GameCanvas.drawPanel(graphics, 55, 55, 207, 136, 20);
                    GameCanvas.drawTypingText(graphics, "C\u00e1c th\u1eed th\u00e1ch s\u1eafp t\u1edbi, c\u00e1c ho\u1ea1t \u0111\u1ed9ng c\u01a1 b\u1ea3n c\u1ee7a th\u1eddi \u0111i\u1ec3m n\u00e0y. N\u1ebfu b\u1ea1n c\u1ea7n gi\u00fap \u0111\u1ee1 trong tr\u00f2 ch\u01a1i, xem c\u00e1c menu b\u00ean tr\u00e1i trong ph\u1ea7n 'Tr\u1ee3 gi\u00fap'.", 65, 65, 187, 116, this.tick, 0xFFFFFF);
                    // Steps 38 to 40 hold the arrow back until tick passes 30. Their keys in onKey
                    // wait even longer, until tick passes 35.
                    if (this.tick > 30) {
                        this.arrowAnimator.draw(graphics, 244, 171);
                    }
                    break;
                }
                case 39: {
                    GameCanvas.drawPanel(graphics, 55, 55, 207, 136, 20);
                    GameCanvas.drawTypingText(graphics, "B\u1ea1n c\u1ea7n th\u00eam m\u1ed9t qu\u00e2n \u0111o\u00e0n ri\u00eang, cung c\u1ea5p th\u00eam l\u1ef1u \u0111\u1ea1n cho binh s\u0129", 65, 65, 187, 116, this.tick, 0xFFFFFF);
                    if (this.tick > 30) {
                        this.arrowAnimator.draw(graphics, 244, 171);
                    }
                    break;
                }
                case 40: {
                    // Final screen. No key in onKey moves past it, so it is drawn on every paint
                    // until something outside the panel stops calling paint.
                    GameCanvas.drawPanel(graphics, 160, 120, 200, 100, 3);
                    Painter.drawString(graphics, "B\u1eaft \u0111\u1ea7u chi\u1ebfn \u0111\u1ea5u!", 160, 120 - (Config.fontHeight >> 1), 0xFFFFFF, 17);
                    if (this.tick > 30) {
                        this.arrowAnimator.draw(graphics, 250, 160);
                    }
                    break;
                }
            }
        }
        // Counted after drawing, so the first paint after a step change draws with tick 0. No
        // upper bound is applied, so tick keeps growing while a screen stays up.
        ++this.tick;
    }

    /**
     * Zeroing tick restarts the blank delay, the text animation, the arrow timer and the key
     * lock-out for the new screen in a single step.
     */
    private void nextStep() {
        ++this.step;
        this.tick = 0;
    }

    // Draws a triple-line frame that blinks between cyan and red with the frame counter
    private void drawHighlight(Graphics graphics, int posX, int posY, int width, int height, int frame) {
        // Frames 0, 4, 8 and so on use the first colour, and the three frames in between use the
        // second. For example, frames 8 to 11 give one cyan frame and then three red ones.
        if (frame % 4 == 0) {
            Painter.drawRect(graphics, posX, posY, width, height, 0xFFFF);
            // Each extra rectangle moves out one pixel on every side. A 41 by 38 frame at (132,
            // 46) therefore ends with its outer edge at (130, 44), sized 45 by 42.
            Painter.drawRect(graphics, posX - 1, posY - 1, width + 2, height + 2, 0xFFFF);
            Painter.drawRect(graphics, posX - 2, posY - 2, width + 4, height + 4, 0xFFFF);
        } else {
            Painter.drawRect(graphics, posX, posY, width, height, 0xFF0000);
            Painter.drawRect(graphics, posX - 1, posY - 1, width + 2, height + 2, 0xFF0000);
            Painter.drawRect(graphics, posX - 2, posY - 2, width + 4, height + 4, 0xFF0000);
        }
    }
}
