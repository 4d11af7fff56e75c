import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public class MessageForm extends Form{
    
    //a form showing a message with two commands
    public MessageForm(String title, String message, Command back, Command next){
        // A title, one text item and the two given commands; no listener is set here.
        super(title);
        append(message);
        addCommand(back);
        addCommand(next);
    }
}
