/*
 * Runs a turn-based dice scoring game on a MIDP Canvas for one to four players, with all game
 * state held in the fields below. Key presses reach keyPressed, which either moves a focus index
 * across three columns (dice plus roll button, upper slots, lower slots) or, on FIRE, calls
 * doAction to mark dice, reroll them through DoRoll, or score the dice into a slot. Each change is
 * followed by repaint, and paint redraws the whole screen from state, or the final totals once
 * isGameOver finds every slot filled. A turn starts with five fresh dice from initializeDice,
 * allows two rerolls, and ends when a slot is scored.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Board extends Canvas {

	// Host objects
	MIDlet midlet;
	Display disp;
	/**
	 * Seeded from the clock in the constructor; getDieValue is its only reader.
	 */
	Random rand;
	
	// State vars
	int g_iDie[] = { -1, -1, -1, -1, -1 }; // Dice
	/**
	 * DoRoll and initializeDice clear every flag back to 0.
	 */
	int g_iToRoll[] = { 0, 0, 0, 0, 0 }; // Dice to roll

	// Score board values (-1 means no value)
	int g_iScore[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,  // Player 1
					   0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,  // Player 2
					   0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,  // Player 3
					   0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };// Player 4

	/**
	 * Items 6-11 map to upper slots for faces one to six and 12-20 to the nine lower categories in
	 * screen order; doAction subtracts 6 to get a score slot.
	 */
	int g_iFocusItem = 0;	// Which item is selected: 0-4 dice, 5 roll button, 6-20 score fields
	/**
	 * Set at the start of each key press so UP and DOWN know which column the focus started in
	 * after they have already moved it.
	 */
	int g_iOldFocusItem = -1;	// Previous item selected.
	/**
	 * Must be 1 to 4, because g_iScore holds four blocks of 15 slots and isGameOver scans 15 per
	 * player.
	 */
	int g_iPlayers = 1;	// Number of players
	int g_iCurrentPlayer = 1;	// Current players turn
	/**
	 * Counts rerolls in the current turn, 0 to 2; at 2 dice can no longer be marked and DoRoll
	 * does nothing.
	 */
	int g_iRollCount = 0;	// Number of times dice have been rolled
	/**
	 * Index is face minus one; rebuilt from g_iDie each time a slot is scored.
	 */
	int g_iDieCount[] = { 0, 0, 0, 0, 0, 0 }; // Dice histogram
	/**
	 * Set to 2 by doAction when the last slot is filled; keyPressed then treats any key as a
	 * new-game request.
	 */
	int g_iGameState = 0; // 0:Normal, 2:ShowScores
	/**
	 * Latched by isGameOver so later checks skip the scan; only initializeBoard clears it.
	 */
	boolean bGameOver = false;
	/**
	 * Attached only while at least one die is marked; doAction adds and removes it as marks change
	 * and after rolling or scoring.
	 */
	Command cmdRoll;
	
	/**
	 * Help stays attached for the board's whole life, while Roll is only stored here and attached
	 * later by doAction. Dice are dealt at once, so the first player starts with a rolled hand.
	 */
	public Board(MIDlet midlet, int iPlayers, Command cmdRoll, Command cmdHelp) {
		this.midlet = midlet;
		g_iPlayers = iPlayers;
		this.cmdRoll = cmdRoll;
		addCommand(cmdHelp);
		this.rand = new Random();
		rand.setSeed(System.currentTimeMillis());
		initializeBoard();
		initializeDice();
	}

	public void keyPressed(int keyCode) {
		// Any key on the final score screen blanks all slots, deals new dice and returns to play.
		if( g_iGameState == 2 ) {
			g_iGameState = 0;
			initializeBoard();
			initializeDice();
			repaint();
		}
		else {
			g_iOldFocusItem = g_iFocusItem;
			switch (getGameAction(keyCode)) {
			case FIRE:
				doAction();
				repaint();
				break;
			case UP:
				// Move up
				g_iFocusItem--;
				// Each column wraps within itself. From die 0 the focus becomes -1, then 5 if a
				// die is marked so the button is reachable, else 4; from slot 6 it becomes 5 and
				// wraps to 11; from 12 it becomes 11 and wraps to 20.
				if(g_iOldFocusItem < 6) {
					if(g_iFocusItem < 0) {
						if(anyToRoll())
							g_iFocusItem = 5;
						else
							g_iFocusItem = 4;
					}
				}
				else if( g_iOldFocusItem < 12 ) {
					if(g_iFocusItem < 6)
						g_iFocusItem = 11;
				}
				else {
					if(g_iFocusItem < 12)
						g_iFocusItem = 20;
				}
				// Keeps the undrawn roll button from taking focus when no die is marked.
				if( g_iFocusItem == 5 && anyToRoll() == false )
					g_iFocusItem--;					

				repaint();
				break;				
			case DOWN:
				// Move down
				g_iFocusItem++;
				// The dice column includes row 5 only while a die is marked, so with none marked
				// DOWN from 4 wraps to 0. Upper slots wrap 11 to 6, lower ones 20 to 12.
				if(g_iOldFocusItem < 6) {
					if(anyToRoll()) {
						if(g_iFocusItem > 5)
							g_iFocusItem = 0;
					}
					else if(g_iFocusItem > 4)
						g_iFocusItem = 0;
				}
				else if(g_iOldFocusItem < 12) {
					if(g_iFocusItem > 11)
						g_iFocusItem = 6;
				}
				else {
					if(g_iFocusItem > 20)
						g_iFocusItem = 12;
				}
				repaint();
				break;				
			case LEFT:
				// Moves to the row-aligned item one column left: lower 12-16 go to upper 6-10,
				// lower 17-20 go to 11, and upper slots go to the die beside them, with 7 and 8
				// both landing on die 1. Dice and the button stay put.
				if(g_iFocusItem > 16)
					g_iFocusItem = 11;
				else if(g_iFocusItem == 16)
					g_iFocusItem = 10;
				else if(g_iFocusItem == 15)
					g_iFocusItem = 9;
				else if(g_iFocusItem == 14)
					g_iFocusItem = 8;
				else if(g_iFocusItem == 13)
					g_iFocusItem = 7;
				else if(g_iFocusItem == 12)
					g_iFocusItem = 6;
				else if(g_iFocusItem == 11)
					g_iFocusItem = 4;
				else if(g_iFocusItem == 10)
					g_iFocusItem = 3;
				else if(g_iFocusItem == 9)
					g_iFocusItem = 2;
				else if(g_iFocusItem == 8 || g_iFocusItem == 7)
					g_iFocusItem = 1;
				else if(g_iFocusItem == 6)
					g_iFocusItem = 0;

				repaint();
				break;				
			case RIGHT:
				// Moves one column right: die 0 to 6, die 1 to 8, dice 2 and 3 to 9 and 10, die 4
				// and the button to 11, and upper 6-11 to lower 12-17. Lower items stay put.
				if(g_iFocusItem == 0)
					g_iFocusItem = 6;
				else if(g_iFocusItem == 1)
					g_iFocusItem = 8;
				else if(g_iFocusItem == 2)
					g_iFocusItem = 9;
				else if(g_iFocusItem == 3)
					g_iFocusItem = 10;
				else if(g_iFocusItem == 4 || g_iFocusItem == 5)
					g_iFocusItem = 11;
				else if(g_iFocusItem == 6)
					g_iFocusItem = 12;
				else if(g_iFocusItem == 7)
					g_iFocusItem = 13;
				else if(g_iFocusItem == 8)
					g_iFocusItem = 14;
				else if(g_iFocusItem == 9)
					g_iFocusItem = 15;
				else if(g_iFocusItem == 10)
					g_iFocusItem = 16;
				else if(g_iFocusItem == 11)
					g_iFocusItem = 17;

				repaint();
				break;
			}
		}
	}
		
	/**
	 * Acts on the focused item: toggles a die's mark, rolls the marked dice, or scores the dice
	 * into an empty slot and passes the turn. Marking stops once two rerolls are used, so the
	 * player must then score.
	 */
	public void doAction() {

		// User elected to roll dice
		if(g_iFocusItem < 5 && g_iRollCount < 2) {
			// Unmarking the last die removes cmdRoll and marking any die adds it, keeping the
			// command in step with the marks.
			if( g_iToRoll[g_iFocusItem] != 0 ) {
				g_iToRoll[g_iFocusItem] = 0;
				if( anyToRoll() == false )
					removeCommand(cmdRoll);
			}
			else {
				g_iToRoll[g_iFocusItem] = 1;
				if( anyToRoll() == true )
					addCommand(cmdRoll);
			}
		}
		// Returns after rolling so the scoring branch below never sees this item.
		if(g_iFocusItem == 5) {
			DoRoll();
			removeCommand(cmdRoll);
			return;
		}

		// Using dice that are already rolled.
		// Is it a valid choice?
		if(g_iFocusItem > 5)
		{
			// A slot's index is this offset plus 15 per earlier player, so player 2's three of a
			// kind (offset 8) lives at 23; -1 means empty, and FIRE on a filled slot does nothing.
			int iSubscript = g_iFocusItem - 6;
			if( g_iScore[iSubscript + 15 * (g_iCurrentPlayer-1)] == -1) {
				int i;
				int iPoints = 0;	// Total score of current selection
				int iCount;
				// The histogram is rebuilt on every scoring; each die must hold 1 to 6 here, which
				// initializeDice and DoRoll ensure.
				for(i=0;i<6;i++)
					g_iDieCount[i] = 0;
				
				// Fill our histogram
				for(i=0;i<5;i++)
					g_iDieCount[g_iDie[i]-1]++;
				
				switch(iSubscript) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					// Face times count: three 4s in slot 3 give 3*4 = 12.
					iPoints = g_iDieCount[iSubscript]*(iSubscript+1);
					break;
				case 6:	// Pair
					// Scanning from six down picks the highest face with two or more dice, so
					// 2,2,5,5,6 scores 10.
					for(i=5;i>=0;i--) {
						if(g_iDieCount[i] > 1) {
							iPoints = (i+1)*2;
							break;
						}
					}
					break;
				case 7: // Two pair
					iCount = 0;
					// A triple also counts as a pair, so 3,3,3,5,5 scores 10+6 = 16, while four or
					// five of one face give 0.
					for(i=5;i>=0;i--) {
						if(g_iDieCount[i] > 1) {
							iPoints += (i+1)*2;
							iCount++;
							if(iCount == 2) {
								break;
							}
						}
					}
					// Not enough pairs
					if(iCount < 2) iPoints = 0;
					break;
				case 8: // Three of a kind
					for(i=5;i>=0;i--) {
						// Highest face with three or more dice: 4,4,4,4,1 scores 12.
						if(g_iDieCount[i] > 2) {
							iPoints = (i+1)*3;
							break;
						}
					}
					break;
				case 9: // Four of a kind
					for(i=5;i>=0;i--) {
						if(g_iDieCount[i] > 3) {
							iPoints = (i+1)*4;
							break;
						}
					}
					break;
				case 10: // Small straight
					// Any four consecutive faces score 30 whatever the fifth die is; the three
					// checks cover runs starting at 1, 2 and 3.
					if( g_iDieCount[0] > 0  && g_iDieCount[1] > 0  && g_iDieCount[2] > 0  && g_iDieCount[3] > 0 ) iPoints = 30;
					if( g_iDieCount[1] > 0  && g_iDieCount[2] > 0  && g_iDieCount[3] > 0  && g_iDieCount[4] > 0 ) iPoints = 30;
					if( g_iDieCount[2] > 0  && g_iDieCount[3] > 0  && g_iDieCount[4] > 0  && g_iDieCount[5] > 0 ) iPoints = 30;
					break;
				case 11: // Large straight
					// Five consecutive faces, either 1-5 or 2-6, score 40.
					if( g_iDieCount[0] > 0  && g_iDieCount[1] > 0  && g_iDieCount[2] > 0  && g_iDieCount[3] > 0  && g_iDieCount[4] > 0 ) iPoints = 40;
					if( g_iDieCount[1] > 0  && g_iDieCount[2] > 0  && g_iDieCount[3] > 0  && g_iDieCount[4] > 0  && g_iDieCount[5] > 0 ) iPoints = 40;
					break;
				case 12: // Full house
					// This is tricky. We need a pair and a three
					iCount = 0;
					// Counts faces seen exactly three times, then adds faces seen exactly twice
					// only if a triple exists; 25 needs a total of 2, so 2,2,2,6,6 scores but five
					// equal dice do not.
					for(i=0;i<6;i++) {
						if(g_iDieCount[i] == 3)
							iCount++;
					}
					if( iCount > 0 ) {	// We've got a three
						for(i=0;i<6;i++) {
							if(g_iDieCount[i] == 2)
								iCount++;	// We've got a pair
						}
					}
					if(iCount == 2) iPoints = 25;
					break;
				case 13: // Chance
					// Sum of all five dice: 1,3,3,5,6 gives 18.
					for(i=0;i<5;i++)
						iPoints += g_iDie[i];
					break;
				case 14: // Yahtzee
					// 50 only when one face holds all five dice.
					for( i=0;i<6;i++ ) {
						if(g_iDieCount[i] == 5)
							iPoints = 50;
					}
					break;
				}
				// The result is stored even when it is 0, which still fills the slot.
				g_iScore[iSubscript + 15*(g_iCurrentPlayer-1)] = iPoints;
				// Leave scoreboard and go back to default view
				// New roll for next play

				initializeDice();
				removeCommand(cmdRoll);
				g_iFocusItem = 0;
				g_iRollCount = 0;
				g_iCurrentPlayer++;
				if(g_iCurrentPlayer > g_iPlayers)
					g_iCurrentPlayer = 1;
				// Checked after the player change so g_iGameState becomes 2 as soon as the last
				// slot is filled.
				if(isGameOver())
					g_iGameState = 2;
			}
		}
	}
	
	/**
	 * Rerolls each marked die and clears its mark. After the second reroll the focus jumps to the
	 * ones slot (6), since marking is no longer allowed; otherwise it returns to die 0.
	 */
	public void DoRoll()
	{
		if(g_iRollCount < 2) {
			int iCount = 0;
			for(int i=0;i<5;i++) {
				if(g_iToRoll[i] != 0) {
					iCount++;
					g_iToRoll[i] = 0;
					g_iDie[i] = getDieValue();
				}
			}
			g_iRollCount++;
			if( g_iRollCount == 2)
				g_iFocusItem = 6;
			else
				g_iFocusItem = 0;
		}
	}
		
	/**
	 * Colours the background by current player, then draws dice, the button only when a die is
	 * marked, the card, and the focus outline last so nothing covers it.
	 */
	public void paint(Graphics g) {
		if(isGameOver()) {
			paintScores(g);
		}
		else {
			if(g_iCurrentPlayer == 1)
				g.setColor(0, 0, 128);
			if(g_iCurrentPlayer == 2)
				g.setColor(0, 128, 0);
			if(g_iCurrentPlayer == 3)
				g.setColor(128, 128, 0);
			if(g_iCurrentPlayer == 4)
				g.setColor(128, 0, 128);
			
			g.fillRect(0,  0, getWidth(), getHeight());
			int i;
			int iToRoll = 0;	// Tally to see if we paint the button
			
			// Paint dice in upper left
			for(i=0;i<5;i++) {
				iToRoll += g_iToRoll[i];
				paintDie(g,  g_iDie[i], i, g_iToRoll[i] );
			}
			
			// Paint button
			if(iToRoll == 0)
				paintBtn(g, false);
			else
				paintBtn(g, true);
			
			// Paint board (with any scores)
			paintBoard(g);
			
			// Paint focus
			paintFocus(g);
		}
	}

	/**
	 * Totals each active player's 15 slots, adding 35 when the six upper slots reach 63: upper 63
	 * and lower 100 show 198. All slots are filled here, so no -1 enters a sum.
	 */
	public void paintScores(Graphics g) {
		g.setColor(255,  255, 255);
		g.fillRect(0,  0, getWidth(), getHeight());
		g.setColor(0,  0,  0);
		g.fillRect(20,  9,  80, 15);
		// The box grows 14 pixels per player, matching the line spacing of the totals.
		g.drawRect( 20, 28, 80, 4 + 14*g_iPlayers);
		g.setColor(255, 255, 0);
		g.drawString("Game Over!",  30, 10, Graphics.TOP|Graphics.LEFT);
		g.setColor(255,  0, 0);
		
		int iUpperScore = 0;	// Upper total
		int iLowerScore = 0;	// Lower total
		
		for(int i=0;i<g_iPlayers;i++) {
			iUpperScore = 0;
			iLowerScore = 0;
			for(int j=0;j<15;j++) {
				if(j < 6) {
					iUpperScore += g_iScore[j + 15 * i];
				}
				else {
					iLowerScore += g_iScore[j + 15 * i];
				}
			}
			if(iUpperScore >= 63) {
				iUpperScore += 35;
				g.drawString("Player " + (i+1) + ": " + (iUpperScore+iLowerScore), 30,  30+i*14, Graphics.TOP|Graphics.LEFT);
			}
			else {
				g.drawString("Player " + (i+1) + ": " + (iUpperScore+iLowerScore), 30,  30+i*14, Graphics.TOP|Graphics.LEFT);
			}
		}
	}

	/**
	 * Slot iSlot sits 21 pixels below the previous one as a 19-pixel square, yellow when marked. A
	 * value of 5 sets the centre and all four corners, 4 only the corners; -1 draws a blank face.
	 */
	public void paintDie(Graphics g, int iValue, int iSlot, int iSelect) {
		// 0 - 5 rows
		int ypos = (iSlot*21)+2;

		// Border
		g.setColor(0, 0, 0);
		g.fillRect(2, ypos, 19, 19);
		
		// Fill
		if(iSelect == 0)
			g.setColor( 255, 255, 255);
		else
			g.setColor( 255, 255, 0);
		
		g.fillRect(3, ypos+1, 17, 17);

		// dots
		g.setColor(0, 0, 0);
		
		// Ones, threes and fives put a dot in the middle
		if( iValue == 1 || iValue == 3 || iValue == 5 )
			g.fillRect(10, ypos+8, 3, 3);	// Center dot
		// Two or more, top left
		if( iValue > 1 )
			g.fillRect(4, ypos+2, 3, 3);	// Top Left Dot
		// If six, center left
		if( iValue == 6 )
			g.fillRect(4, ypos+8, 3, 3);	// Middle Left Dot
		// Four or more, lower left
		if( iValue > 3 )
			g.fillRect(4, ypos+14, 3, 3);	// Bottom Left Dot
		
		// Four or more, top right
		if( iValue > 3 )
			g.fillRect(16, ypos+2, 3, 3);	// Top right Dot

		// Six, middle right
		if( iValue == 6 )
			g.fillRect(16, ypos+8, 3, 3);	// Middle Right Dot
		
		// Two or more, lower Right
		if( iValue > 1 )
			g.fillRect(16, ypos+14, 3, 3);	// Bottom Right Dot
	}
	
	/**
	 * Draws nothing when disabled; paintFocus outlines this same rectangle for item 5.
	 */
	public void paintBtn(Graphics g, boolean bEnable) {
		if(bEnable == false) {
			return;
		}
		
		// Border and fill
		g.setColor( 0,0,0);
		g.drawRect(2, 111+1, 40, 11+1);
		g.setColor(255, 255, 192);
		g.fillRect(3, 112+1, 38, 9+1);

		// Text
		g.setColor(0, 0, 0);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Roll", 10, 115+1, Graphics.TOP|Graphics.LEFT);
	}
	
	/**
	 * Upper labels and values fill the left column, lower categories the right, rows 12 pixels
	 * apart from y=5. Only the current player's slots that are 0 or more get a number. S is the
	 * upper sum; B:35 appears and T gains 35 once S reaches 63.
	 */
	public void paintBoard(Graphics g) {
		int iUpperScore = 0;	// Upper total
		// Background of the scoring fields

		g.setColor(255, 255,  255);
		// The first rectangle covers the six rows both columns share; the second extends only the
		// right column for its last three rows.
		g.fillRect(26, 2, 98, 71);
		g.fillRect(67, 71, 57, 38);
		
		// Draw scorecards vertical lines.
		// X start
		// Y start
		// X end
		// Y end
		g.setColor(0, 0, 0);
		// Left Verticals
		g.drawLine(24, 2, 24, 73);
		g.drawLine(42, 2, 42, 73);

		// Right verticals
		g.drawLine(65, 2, 65, 109);
		g.drawLine(66, 2, 66, 109);
		g.drawLine(96, 2, 96, 109);
		g.drawLine(124, 2, 124, 109);
			
		// Horizontal lines.
		// Left Vertical Cards
		g.drawLine(24, 1, 124, 1);
		g.drawLine(24, 13, 124, 13);
		g.drawLine(24, 25, 124, 25);
		g.drawLine(24, 37, 124, 37);
		g.drawLine(24, 49, 124, 49);
		g.drawLine(24, 61, 124, 61);
		g.drawLine(24, 73, 124, 73);
			
		// Right Vertical Cards
		g.drawLine(66, 85, 124, 85);
		g.drawLine(66, 97, 124, 97);
		g.drawLine(66, 109, 124, 109);
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("1s",28,5, Graphics.TOP|Graphics.LEFT);
		g.drawString("2s",28,17, Graphics.TOP|Graphics.LEFT);
		g.drawString("3s",28,29, Graphics.TOP|Graphics.LEFT);
		g.drawString("4s",28,41, Graphics.TOP|Graphics.LEFT);
		g.drawString("5s",28,53, Graphics.TOP|Graphics.LEFT);
		g.drawString("6s",28,65, Graphics.TOP|Graphics.LEFT);
			
		g.drawString("1 Pr", 69,5, Graphics.TOP|Graphics.LEFT);
		g.drawString("2 Pr", 69, 17, Graphics.TOP|Graphics.LEFT);
		g.drawString("3 Kd", 69, 29, Graphics.TOP|Graphics.LEFT);
		g.drawString("4 Kd", 69, 41, Graphics.TOP|Graphics.LEFT);
		g.drawString("Sm S", 69, 54,  Graphics.TOP|Graphics.LEFT);
		g.drawString("Lg S", 69,  66, Graphics.TOP|Graphics.LEFT);
		g.drawString("Fu H", 69,  77, Graphics.TOP|Graphics.LEFT);
		g.drawString("Chnc", 69,  89, Graphics.TOP|Graphics.LEFT);
		g.drawString("Yaht", 69,  101, Graphics.TOP|Graphics.LEFT);

		// Paint values
		int i;
		int iTot = 0;

		g.setColor(255, 0, 0);
		for(i=0;i<15;i++) {
			// Sums skip -1 so empty slots do not lower S or T.
			if(i < 6 && g_iScore[i+15*(g_iCurrentPlayer-1)] > -1) {
				iUpperScore += g_iScore[i+15*(g_iCurrentPlayer-1)];
			}
			if(g_iScore[i+15*(g_iCurrentPlayer-1)] > -1)
				iTot += g_iScore[i+15*(g_iCurrentPlayer-1)];

			if( g_iScore[i + 15*(g_iCurrentPlayer-1)] >= 0) {
				if(i < 6) {
					g.drawString(g_iScore[i+15*(g_iCurrentPlayer-1)]+"", 46,  5+i*12, Graphics.TOP|Graphics.LEFT);
				}
				else {
					// Lower slot 6 goes on the first row of the right column, hence i-6.
					g.drawString(g_iScore[i+15*(g_iCurrentPlayer-1)]+"", 100, 5+(i-6)*12, Graphics.TOP|Graphics.LEFT);
				}
			}
		}
		
		
		// Paint upper score section
		
		// border
		g.setColor(0, 0, 0);
		g.drawRect( 25,  77, 38, 32 );
		// fill
		g.setColor(192, 255, 255);
		g.fillRect(26, 78, 36, 31);

		g.setColor(0,  0,  0);
		g.drawString("S:" + iUpperScore, 28, 81, Graphics.TOP|Graphics.LEFT);
		if(iUpperScore >= 63) {
			g.setColor(0,0,0);
			g.drawString("B:35", 28, 91, Graphics.TOP|Graphics.LEFT);
		}

		// T (Total at 101)
		g.setColor(255,  0, 0);
		if( iUpperScore >= 63 )
			iTot += 35;

		g.drawString("T:" + iTot, 28, 101, Graphics.TOP|Graphics.LEFT);
		
		// Paint Player # in middle at y 116
		g.setColor(255, 255, 255);
		g.drawString("Player " + g_iCurrentPlayer, 72, 116, Graphics.TOP|Graphics.LEFT);
	}

	// Draw focus squares
	void paintFocus(Graphics g) {
		// Two nested outlines give a two-pixel frame, placed with the same 21-pixel die step and
		// 12-pixel row step as the drawing methods, so item 14 frames the third right-hand row at
		// y=26.
		if(g_iFocusItem < 5) {
			g.setColor(255,  0, 0);
			g.drawRect(2,  2+(g_iFocusItem*21), 17, 17);
			g.drawRect(3,  3+(g_iFocusItem*21), 15, 15);
		}
		if(g_iFocusItem == 5) {
			g.setColor(255,  0, 0);
			g.drawRect(2, 111+1, 40, 11+1);
			g.drawRect(3, 112+1, 38, 9+1);
		}
		if(g_iFocusItem > 5 && g_iFocusItem < 12) {
			g.setColor(255,  0, 0);
			g.drawRect(24, 2+12*(g_iFocusItem-6), 41, 11);
			g.drawRect(25, 3+12*(g_iFocusItem-6), 39, 9);
		}
		if(g_iFocusItem > 11) {
			g.setColor(255,  0, 0);
			g.drawRect(66, 2+12*(g_iFocusItem-12), 58, 11);
			g.drawRect(67, 3+12*(g_iFocusItem-12), 56, 9);
		}
	}
	
	/**
	 * Java's % keeps the dividend's sign, so each draw lies in -5..5; -5..0 get 6 added to reach
	 * 1-6: -2 becomes 4, 0 becomes 6, 3 stays 3.
	 */
	int getDieValue() {
		// get two ints, -5 to 5 (the first one is not used)
		int iDiscard = rand.nextInt() % 6;
		int iValue = rand.nextInt() % 6;
		
		// if less than 1, add 6 (1-6)
		if(iValue < 1) iValue += 6;
		return iValue;
	}
	
	/**
	 * Blanks all 60 slots whatever the player count and resets per-game counters; the current
	 * player and g_iGameState are left to callers.
	 */
	void initializeBoard() {
		for(int i=0;i<60;i++)
			g_iScore[i] = -1; // Blanks
		g_iRollCount = 0;
		g_iFocusItem = 0;
		bGameOver = false;
	}
	
	/**
	 * Callers remove cmdRoll themselves, since marks are cleared here.
	 */
	void initializeDice() {
		int i;
		for(i=0;i<5;i++) {
			g_iDie[i] = getDieValue();
			g_iToRoll[i] = 0;
		}
	}
	
	/**
	 * Decides whether the roll button is drawn, reachable by UP and DOWN, and backed by cmdRoll.
	 */
	boolean anyToRoll() {
		boolean bAnyToRoll = false;
		for( int i=0;i<5;i++ ) {
			if( g_iToRoll[i] != 0 ) {
				bAnyToRoll = true;
				break;
			}
		}
		return( bAnyToRoll );
	}
	
	/**
	 * Counts filled slots among the first 15 per active player; once all are filled the latch
	 * keeps returning true until initializeBoard.
	 */
	boolean isGameOver() {
		if( bGameOver == true ) return true;
		
		int iCount = 0;
		for(int i=0;i<15*g_iPlayers;i++) {
			if( g_iScore[i] > -1 ) {
				iCount++;
			}
		}
		if(iCount == 15*g_iPlayers) {
			bGameOver = true;
			return true;
		}
		return false;
	}
}
