/*
 * Shows a user agreement form with YES and NO commands and acts on the choice. YES sets the
 * accepted flag in the shared SettingsStore, saves it, then calls the two Quest methods that build
 * and start the game. NO ends the MIDlet. showAgreement must run first, because it attaches this
 * object as the listener for the form's commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class EulaScreen implements CommandListener {
    public final Quest quest;
    public Command yesCommand;
    public Command noCommand;
    public MIDlet midlet;
    public SettingsStore settings;

    public EulaScreen(Quest quest,MIDlet midlet, SettingsStore settings) {
        this.quest = quest;
        this.midlet = midlet;
        this.settings = settings;

        yesCommand = new Command("YES", Command.OK, 1);
        noCommand = new Command("NO", Command.EXIT, 1);
    }

    public final void showAgreement(String eula) {
        Form eulaForm = new Form("User Agreement");
        eulaForm.append(eula);
        eulaForm.addCommand(yesCommand);
        eulaForm.addCommand(noCommand);
        eulaForm.setCommandListener(this);
        // Replaces whatever screen is current. This object stays the listener until another screen
        // takes over.
        Display.getDisplay(midlet).setCurrent(eulaForm);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == yesCommand) {
            settings.eulaAccepted = true;
            // Saving comes before the Quest calls, so the flag is already written to storage when
            // the game is built.
            settings.save();
            quest.originalConstructorEULA();
            quest.startAppEULA();
        } else if (c == noCommand) {
            midlet.notifyDestroyed();
        }
    }
}
