/*
 * Runs the Yahtzee MIDlet once in a headless MicroEmulator and drives it through the emulator's
 * display access. Tests pick soft-key commands by label, press keys mapped from game actions, and
 * check both the Board's fields and what the screen draws. The helpers wait for the phone's event
 * queue to drain before they read or act, so each check sees the effect of the input before it.
 * Since all tests share one MIDlet, a per-test step puts the start form back on screen, and
 * start() leads from there to a fresh Board.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

/**
 * Drives the Yahtzee MIDlet as the phone (MicroEmulator, headless) runs it:
 * soft-key commands and key presses go through the emulator's display.
 */
public class YahtzeeTest {

    /**
     * Set once for the whole class and shared by every test, so a test inherits whatever screen
     * the previous one left.
     */
    static Yahtzee midlet;
    static DisplayAccess display;

    @BeforeClass
    public static void launch() throws Exception {
        // The cast to Yahtzee below only works if the MIDlet's class is the same class this test
        // compiled against, i.e. loaded by the same class loader.
        Headless.main(new String[] {"--usesystemclassloader", "Yahtzee"});
        midlet = (Yahtzee) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    @Before
    public void startForm() throws Exception {
        Displayable shown = current();
        // Any other screen, or a Form with another title such as the help screen, is sent back to
        // the start form through NewGame().
        if (!(shown instanceof Form) || !"Yahtzee".equals(shown.getTitle())) {
            midlet.NewGame();
        }
    }

    /** Waits until the phone has handled every event queued so far. */
    static void settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the runnable after the events already queued, so the latch only opens
        // once those are handled; a hung phone fails the test after 5 seconds instead of blocking.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Settles first so a screen switched by the last command or key is the one returned.
     */
    static Displayable current() throws InterruptedException {
        settle();
        return display.getCurrent();
    }

    static Command command(String label) throws InterruptedException {
        settle();
        // Searches the commands the current screen offers; a null result means the label is not
        // offered, which tests use to check that Roll is hidden.
        Object[] commands = display.getCurrentUI().getCommandsUI().toArray();
        for (int i = 0; i < commands.length; i++) {
            Command command = ((CommandUI) commands[i]).getCommand();
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        return null;
    }

    static void choose(String label) throws InterruptedException {
        Command command = command(label);
        assertNotNull(label + " is not offered", command);
        // Fires the command as if its soft key were pressed on the current screen, then waits for
        // the MIDlet to react.
        display.commandAction(command, display.getCurrent());
        settle();
    }

    static void press(int... gameActions) throws InterruptedException {
        for (int i = 0; i < gameActions.length; i++) {
            // The key code comes from the current Canvas, which must be on screen; current()
            // settles before each key, so each press acts on the state the previous one left.
            display.keyPressed(((Canvas) current()).getKeyCode(gameActions[i]));
        }
        settle();
    }

    /** The strings the current screen draws. */
    static String text() throws InterruptedException {
        final StringBuffer text = new StringBuffer();
        // Paints into a throwaway 240x320 image; only drawString is intercepted, so strings come
        // back one per line in draw order and other drawing lands unseen in the image.
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 240, 320);
        settle();
        display.paint(new J2SEDisplayGraphics(awt, image) {
            public void drawString(String str, int x, int y, int anchor) {
                text.append(str).append('\n');
            }
        });
        return text.toString();
    }

    /** A pixel of the canvas as the phone's screen shows it now, as 0xRRGGBB. */
    static int pixel(int x, int y) throws InterruptedException {
        settle();
        J2SEDeviceDisplay screen = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle canvas = screen.getDisplayPaintable();
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) screen.getDisplayImage()).getImage();
        // Reads the emulator's real screen image, shifted by where the canvas sits in it, and
        // masks off the alpha byte.
        return image.getRGB(canvas.x + x, canvas.y + y) & 0xFFFFFF;
    }

    /**
     * Item 2 of the start form is the player count choice, so start(3) selects index 2; Start must
     * then switch to the Board.
     */
    static Board start(int players) throws InterruptedException {
        ((ChoiceGroup) ((Form) current()).get(2)).setSelectedIndex(players - 1, true);
        choose("Start");
        return (Board) current();
    }

    /** Every roll gives this value from now on. */
    static void fixDice(Board board, final int value) {
        // Only the no-argument nextInt() is overridden, so the fixed value reaches the dice only
        // through that method; dice rolled before this call are left as they are.
        board.rand = new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    @Test
    public void launchShowsStartForm() throws Exception {
        Form form = (Form) current();
        assertEquals("Yahtzee", form.getTitle());
        // The first two items are string items ending in CR LF.
        assertEquals("by Alex Sample\r\n", ((StringItem) form.get(0)).getText());
        assertEquals("for SE T610\r\n", ((StringItem) form.get(1)).getText());
        ChoiceGroup players = (ChoiceGroup) form.get(2);
        assertEquals("How Many Players?", players.getLabel());
        assertEquals(4, players.size());
        assertNotNull(command("Start"));
        assertNotNull(command("Help"));
    }

    @Test
    public void helpReturnsToTheScreenItCameFrom() throws Exception {
        // Help must return to the same screen instance it was opened from, both from the form and
        // from a running board.
        Displayable form = current();
        choose("Help");
        assertEquals("Yahtzee Help", current().getTitle());
        choose("OK");
        assertSame(form, current());

        Board board = start(1);
        choose("Help");
        assertEquals("Yahtzee Help", current().getTitle());
        choose("OK");
        assertSame(board, current());
    }

    @Test
    public void startBuildsBoardForChosenPlayers() throws Exception {
        Board board = start(3);
        assertEquals(3, board.g_iPlayers);
        assertEquals(1, board.g_iCurrentPlayer);
        for (int i = 0; i < 5; i++) {
            assertTrue(board.g_iDie[i] >= 1 && board.g_iDie[i] <= 6);
        }
        // 60 score slots are four players of 15 fields, all -1 while empty; a field's slot is
        // (player - 1) * 15 + field, so player 2's field 9 is 24.
        for (int i = 0; i < 60; i++) {
            assertEquals(-1, board.g_iScore[i]);
        }
        assertTrue(text().contains("Player 1\n"));
        // The point 150,150 reads navy while player 1 is to move, green for player 2 and white
        // once the game is over.
        assertEquals(0x000080, pixel(150, 150));
        assertNotNull(command("New Game"));
        assertNull(command("Roll"));
    }

    @Test
    public void fireChoosesDiceAndRollShowsOnlyWhileOneIsChosen() throws Exception {
        Board board = start(1);
        // Focus starts on die 0, so FIRE toggles its choice; the yellow pixel at 10,4 marks a
        // chosen die.
        press(Canvas.FIRE);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0}, board.g_iToRoll);
        assertEquals(0xFFFF00, pixel(10, 4));
        assertNotNull(command("Roll"));

        press(Canvas.FIRE);
        assertEquals(0, board.g_iToRoll[0]);
        assertEquals(0xFFFFFF, pixel(10, 4));
        assertNull(command("Roll"));

        // scoring with a die chosen leaves none chosen, and no Roll
        press(Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE);
        assertTrue(board.g_iScore[0] >= 0);
        assertNull(command("Roll"));
    }

    @Test
    public void rollChangesOnlyChosenDiceTwiceATurn() throws Exception {
        Board board = start(1);
        // The dice set here are overwritten, unlike the ones start() rolled, so only chosen dice
        // change to the fixed value.
        board.g_iDie = new int[] {1, 1, 1, 1, 1};
        fixDice(board, 4);
        // choose dice 0 and 2, then the Roll button (UP from die 0)
        press(Canvas.FIRE, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.UP, Canvas.UP, Canvas.UP);
        assertEquals(5, board.g_iFocusItem);
        press(Canvas.FIRE);
        assertArrayEquals(new int[] {4, 1, 4, 1, 1}, board.g_iDie);
        assertNull(command("Roll"));
        // Rolling clears the chosen dice, hiding Roll, and puts focus back on die 0.
        assertEquals(0, board.g_iFocusItem);

        fixDice(board, 3);
        press(Canvas.DOWN, Canvas.FIRE);
        choose("Roll");
        assertArrayEquals(new int[] {4, 3, 4, 1, 1}, board.g_iDie);
        assertNull(command("Roll"));
        // After the second re-roll focus moves to the card, field 0.
        assertEquals(6, board.g_iFocusItem);

        // no third re-roll: a die can no longer be chosen
        press(Canvas.LEFT, Canvas.FIRE);
        assertEquals(0, board.g_iToRoll[0]);
        assertNull(command("Roll"));
    }

    @Test
    public void arrowsMoveFocusOverDiceButtonAndCard() throws Exception {
        Board board = start(1);
        // Each pair is a game action and the focus item expected after it. Card fields 6 to 11
        // form the left column and 12 to 20 the right, each wrapping top to bottom; 6 sits beside
        // 12, 8 beside 14 and 9 beside 15.
        int[][] moves = {
            {Canvas.UP, 4}, {Canvas.DOWN, 0}, {Canvas.DOWN, 1}, {Canvas.RIGHT, 8},
            {Canvas.RIGHT, 14}, {Canvas.DOWN, 15}, {Canvas.LEFT, 9}, {Canvas.LEFT, 2},
            {Canvas.UP, 1}, {Canvas.UP, 0}, {Canvas.RIGHT, 6}, {Canvas.UP, 11},
            {Canvas.DOWN, 6}, {Canvas.RIGHT, 12}, {Canvas.UP, 20}, {Canvas.DOWN, 12},
            {Canvas.LEFT, 6}, {Canvas.LEFT, 0}, {Canvas.FIRE, 0}, {Canvas.UP, 5},
            {Canvas.DOWN, 0}, {Canvas.UP, 5}, {Canvas.RIGHT, 11}, {Canvas.LEFT, 4},
            {Canvas.DOWN, 5},
        };
        for (int i = 0; i < moves.length; i++) {
            press(moves[i][0]);
            assertEquals("move " + i, moves[i][1], board.g_iFocusItem);
        }
    }

    @Test
    public void scoringFillsEmptyFieldTotalsAndPassesTurn() throws Exception {
        Board board = start(2);
        board.g_iDie = new int[] {3, 3, 3, 5, 5};
        press(Canvas.RIGHT, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE); // 3s
        // Three 3s give 9 in field 2; scoring passes the turn to player 2 and resets focus to die
        // 0.
        assertEquals(9, board.g_iScore[2]);
        assertEquals(2, board.g_iCurrentPlayer);
        assertEquals(0, board.g_iFocusItem);
        assertEquals(0x008000, pixel(150, 150));

        board.g_iDie = new int[] {6, 6, 6, 6, 1};
        press(Canvas.RIGHT, Canvas.RIGHT, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE); // 4 Kd
        // Four 6s and a 1 score 4 * 6 = 24 in player 2's field 9, not the dice sum 25.
        assertEquals(24, board.g_iScore[15 + 9]);
        assertEquals(1, board.g_iCurrentPlayer);
        // Player 1's card lists its 9, upper sum S:9 and total T:9.
        assertTrue(text().contains("\n9\nS:9\nT:9\nPlayer 1\n"));

        // player 1's 3s are filled: they take nothing and the turn stays
        int[] dice = {3, 3, 3, 3, 3};
        board.g_iDie = dice;
        press(Canvas.RIGHT, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertEquals(9, board.g_iScore[2]);
        assertEquals(1, board.g_iCurrentPlayer);
        // A refused score leaves the dice array unreplaced as well as the score and the turn.
        assertSame(dice, board.g_iDie);

        // Focus walks from field 2 back to die 0, then to field 14 at the top of the right column
        // by wrapping UP.
        press(Canvas.LEFT, Canvas.UP, Canvas.RIGHT, Canvas.RIGHT, Canvas.UP, Canvas.FIRE); // Yaht
        assertEquals(50, board.g_iScore[14]);
        String card = text();
        // Field 9 is in the lower part, so player 2's upper sum S stays 0 while T counts the 24.
        assertTrue(card, card.contains("\n24\nS:0\nT:24\nPlayer 2\n"));

        // the phone pauses the game (a call) and resumes it: the game goes on
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        // A pause and resume by the phone must keep the same Board on screen.
        access.pauseApp();
        access.startApp();
        assertSame(board, current());
    }

    @Test
    public void gameOverShowsTotalsAndAKeyStartsNextGame() throws Exception {
        Board board = start(2);
        // Slots 0 to 28 are all 15 of player 1's fields and 14 of player 2's, leaving only player
        // 2's field 14 empty.
        for (int i = 0; i < 29; i++) {
            board.g_iScore[i] = 2;
        }
        board.g_iCurrentPlayer = 2;
        board.g_iDie = new int[] {2, 2, 2, 2, 2};
        press(Canvas.RIGHT, Canvas.RIGHT, Canvas.UP, Canvas.FIRE); // player 2's Yaht
        assertEquals(2, board.g_iGameState);
        // Filling the last field ends the game (state 2); player 1 has 15 * 2 = 30, player 2 has
        // 14 * 2 + 50 = 78, neither reaching the upper bonus.
        assertEquals("Game Over!\nPlayer 1: 30\nPlayer 2: 78\n", text());
        assertEquals(0xFFFFFF, pixel(150, 150));

        // Any key on the game-over screen starts a new game with the same players: scores cleared
        // and player 1 to move.
        press(Canvas.DOWN);
        assertEquals(0, board.g_iGameState);
        assertEquals(-1, board.g_iScore[0]);
        assertEquals(1, board.g_iCurrentPlayer);
        assertEquals(0x000080, pixel(150, 150));
        assertTrue(text().contains("S:0\nT:0\nPlayer 1\n"));
    }

    @Test
    public void newGameReturnsToStartForm() throws Exception {
        start(4);
        choose("New Game");
        Form form = (Form) current();
        assertEquals("Yahtzee", form.getTitle());
        assertNotNull(command("Start"));
        assertEquals(1, start(1).g_iPlayers);
    }

    /**
     * Worked rules: field 0 counts ones, 1+1+1 = 3; field 5 four 6s = 24; field 6 the highest
     * pair, 5+5; field 7 two pairs, 2+2+5+5 = 14, while four of a kind gives 0; fields 8 and 9
     * three and four of a kind, 3 * 4 = 12 and 4 * 5 = 20; 10 and 11 straights of four and five;
     * 12 full house 25, but not five alike; 13 the sum 17; 14 five alike 50.
     */
    static final int[][] RULES = {
        // field, expected, five dice
        {0, 3, 1, 1, 2, 3, 1}, {5, 24, 6, 6, 6, 2, 6},
        {6, 10, 2, 2, 5, 5, 1}, {6, 0, 1, 2, 3, 4, 6},
        {7, 14, 2, 2, 5, 5, 1}, {7, 10, 3, 3, 3, 2, 2}, {7, 0, 4, 4, 4, 4, 1},
        {8, 12, 4, 1, 4, 2, 4}, {8, 0, 4, 4, 1, 2, 3},
        {9, 20, 5, 5, 5, 5, 5}, {9, 0, 5, 5, 5, 1, 1},
        {10, 30, 3, 4, 5, 6, 6}, {10, 30, 2, 1, 4, 3, 1}, {10, 0, 1, 2, 3, 5, 6},
        {11, 40, 6, 5, 4, 3, 2}, {11, 40, 1, 2, 3, 4, 5}, {11, 0, 1, 2, 3, 4, 6},
        {12, 25, 2, 3, 2, 3, 3}, {12, 0, 4, 4, 4, 4, 4}, {12, 0, 2, 2, 3, 3, 4},
        {13, 17, 1, 2, 3, 5, 6},
        {14, 50, 4, 4, 4, 4, 4}, {14, 0, 4, 4, 4, 4, 3},
    };

    @Test
    public void everyFieldScoresByItsRule() throws Exception {
        Board board = start(1);
        for (int i = 0; i < RULES.length; i++) {
            int field = RULES[i][0];
            // The field is emptied each time because a filled field takes no score; with one
            // player its slot is the field number itself.
            board.g_iScore[field] = -1;
            board.g_iDie = new int[] {RULES[i][2], RULES[i][3], RULES[i][4], RULES[i][5], RULES[i][6]};
            // Focus is set directly to the field's card item, 6 + field, so FIRE scores it.
            board.g_iFocusItem = 6 + field;
            press(Canvas.FIRE);
            assertEquals("case " + i, RULES[i][1], board.g_iScore[field]);
        }
    }

    @Test
    public void upperBonusFrom63() throws Exception {
        Board board = start(1);
        int[] upper = {2, 6, 9, 12, 15, 18};
        System.arraycopy(upper, 0, board.g_iScore, 0, 6);
        // Upper fields sum to 62, one short of the bonus, so no B line is drawn.
        assertTrue(text().contains("S:62\nT:62\n"));
        board.g_iScore[0] = 3;
        // Raising field 0 to 3 makes 63, which adds a bonus of 35: 63 + 35 = 98.
        assertTrue(text().contains("S:63\nB:35\nT:98\n"));

        for (int i = 6; i < 15; i++) {
            board.g_iScore[i] = 1;
        }
        // Painting alone shows game over once every field is filled: 98 plus nine lower fields of
        // 1 gives 107.
        assertEquals("Game Over!\nPlayer 1: 107\n", text());
        // Clearing bGameOver before the next paint lets the totals be worked out again: 62 + 9 =
        // 71, with no bonus.
        board.bGameOver = false;
        board.g_iScore[0] = 2;
        assertEquals("Game Over!\nPlayer 1: 71\n", text());
    }
}
