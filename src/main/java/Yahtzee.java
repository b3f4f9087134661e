/*
 * Runs a dice-game MIDlet that opens with a form asking for one to four players, then switches to
 * a Board screen built from that choice. One listener handles Start, New Game, Roll, Help and OK
 * by comparing each command against the shared Command instances. Help records the screen showing
 * when it opens and returns to it on OK.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Yahtzee extends MIDlet implements CommandListener {    
    
    /**
     * Stays null until Start is pressed, so Roll only arrives from a board that exists.
     */
    private Board myBoard;
    private Command cmdStart = new Command("Start", Command.SCREEN, 1);
    private Command cmdNewGame = new Command("New Game", Command.SCREEN, 3);
    private Command cmdRoll = new Command("Roll", Command.SCREEN, 1);
    private Command cmdHelp = new Command("Help", Command.SCREEN, 2);
    private Command cmdOK = new Command("OK", Command.SCREEN, 1);
    private Form mainForm;
    private Form fHelp;
    private ChoiceGroup playerChoice;

    /**
     * Screen to restore after help; it is overwritten each time help opens.
     */
    private Displayable oldDisp=null;
    
    /**
     * Builds a fresh form and player list each call, so Start always reads the newest selection
     * and the old board is left behind.
     */
    public void NewGame() {
        mainForm = new Form("Yahtzee");
        mainForm.setCommandListener(this);
        mainForm.append("by Alex Sample\r\n");
        mainForm.append("for SE T610\r\n");
        // EXCLUSIVE keeps exactly one entry selected, giving indexes 0 to 3.
        playerChoice = new ChoiceGroup("How Many Players?",
            Choice.EXCLUSIVE);
        playerChoice.append("One Player", null);
        playerChoice.append("Two Players", null);
        playerChoice.append("Three Players", null);
        playerChoice.append("Four Players", null);
        
        mainForm.append(playerChoice); 

        mainForm.addCommand(cmdStart);
        mainForm.addCommand(cmdHelp);

        Display.getDisplay(this).setCurrent(mainForm);
    }

    public void DoHelp() {
        fHelp = new Form("Yahtzee Help");
        fHelp.append("Each player gets an initial roll of the dice. The player may roll selected ");
        fHelp.append("dice two times or score the current dice at any time. To select (or deselect) ");
        fHelp.append("dice to roll, move the red \"current item\" indicator over a die and select ");
        fHelp.append("the die using the Fire (press joystick or #5) button. You may claim a score at any time by ");
        fHelp.append("moving the red indicator onto the score board, selecting how to score the ");
        fHelp.append("current roll and selecting the Fire button.\r\n\r\n");
        fHelp.append("Board abbreviationsn:\r\n1 PR is 1 Pair\r\n2 PR is 2 Pair\r\n3 KD is 3 of a kind\r\n");
        fHelp.append("4 KD is 4 of a kind\r\nSM S is Small straight\r\nLG S is Large straight\r\nFU is Full House\r\n");
        fHelp.append("CHNC is chance\r\nYAHT is Yahtzee.");

        fHelp.setCommandListener(this);
        fHelp.addCommand(cmdOK);
        // remember the screen to return to when help is closed
        oldDisp=Display.getDisplay(this).getCurrent();
        Display.getDisplay(this).setCurrent(fHelp);
    }

    
    public void commandAction(Command command, Displayable displayable){
        if (command == cmdStart) {
            // Index to count, e.g. "Three Players" is index 2, giving 3 players.
            int players = playerChoice.getSelectedIndex()+1;
            myBoard = new Board(this, players, cmdRoll, cmdHelp);
            myBoard.addCommand(cmdNewGame);
            // Set after construction so board commands reach this MIDlet's handler.
            myBoard.setCommandListener(this);
            Display.getDisplay(this).setCurrent(myBoard);
        }

        if (command == cmdNewGame) {
            NewGame();
        }
        
        if (command == cmdRoll) {
            myBoard.DoRoll();
            myBoard.repaint();
            // Roll is taken off the board after one use here, and this class never adds it back.
            myBoard.removeCommand(cmdRoll);
        }

        if (command == cmdHelp) {
            DoHelp();
        }
        if (command == cmdOK) {
            // Null only if help has never opened, in which case OK does nothing.
            if(oldDisp != null){
                fHelp=null;
                Display.getDisplay(this).setCurrent(oldDisp);
            }
        }
    }
    
    public void startApp() {
        // startApp can run again after a pause, so the guard keeps the current screen and game.
        if (mainForm == null) {
            NewGame();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
