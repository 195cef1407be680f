/*
 * Form that asks for a name through a Confirm command and handles that command itself. Confirm
 * with an empty field shows an info alert with no timeout; otherwise the text is passed to the
 * TextScreen's saveName, and goBack is called after it.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class NameEntryForm extends Form implements CommandListener
{
	public TextField nameField = new TextField("Name:", "", 10,
			TextField.ANY);// 最多输入10个字符
	public StringItem tipItem = new StringItem("Tip：","");
	public Command confirmCommand = new Command("Confirm", Command.OK, 1);
	public TextScreen listener; // 声明对命令进行监听的中间变量
	public Display display; // 用于显示提示框
	private int retries = 0;

	/**
	 * 构造函数
	 */
	public NameEntryForm(Display display, TextScreen listener)
	{
		super("You have broken record!");
		this.display = display;
		this.listener = listener;
		append(tipItem);
		append(nameField);
		addCommand(confirmCommand);
		setCommandListener(this);
	}

	/**
	 * 响应按键
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if (command == confirmCommand)
		{
			// An empty name saves nothing; the alert replaces the form until the user dismisses
			// it.
			if (nameField.getString().length() == 0)
			{
				Alert dialog = new Alert("Tip", "Please input your name!",
						null, AlertType.INFO);
				dialog.setTimeout( Alert.FOREVER);
				display.setCurrent(dialog);
			}
			else
			{
				listener.saveName(nameField.getString());
				listener.goBack();
			}
		}
	}
}
