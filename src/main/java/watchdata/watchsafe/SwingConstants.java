/*
 * Holds the sizes and offsets of the program's dialogs and of their labels, inputs and buttons,
 * grouped by dialog, plus one spinner font colour. Every field is implicitly public, static and
 * final, so a class that implements this interface can read them by bare name. The int fields are
 * compile-time constants that the compiler copies into each class that uses them, so changing a
 * value needs those classes recompiled.
 */
package watchdata.watchsafe;

import java.awt.Color;

public interface SwingConstants {
	
	/*
	 * Dialog size and layout parameter
	 */
	public static final int SWING_DIALOG_HEIGHT = 160;
	/**
	 * From content x 20, a 180 label plus a 210 input ends at 410, inside this 440 length.
	 */
	public static final int SWING_DIALOG_LENGTH = 440;
	public static final int SWING_CONTENT_X = 20;
	public static final int SWING_CONTENT_Y = 25;
	public static final int SWING_LABEL_LENGTH = 180;
	public static final int SWING_LABEL_HEIGHT = 20;
	public static final int SWING_INPUT_LENGTH = 210;
	public static final int SWING_INPUT_HEIGHT = 20;	
	public static final int SWING_CONTENT_SPACE = 50;
	public static final int SWING_BUTTON_LENGTH = 100;
	public static final int SWING_BUTTON_HEIGHT = 25;
	public static final int SWING_BUTTON_UP_SPACE = 10;
	
	// This parameters are for unlockPin class
	public static final int SWING_UNLOCKPIN_X = 20;
	public static final int SWING_UNLOCKPIN_Y = 25;
	/**
	 * From x 20, a 100 label and a 170 input end at 290, leaving 40 of the 330 length.
	 */
	public static final int SWING_UNLOCKPIN_DIALOG_LENGTH = 330;
	public static final int SWING_UNLOCKPIN_DIALOG_HEIGHT = 200;
	public static final int SWING_UNLOCKPIN_LABEL_LENGTH = 100;
	public static final int SWING_UNLOCKPIN_LABEL_HEIGHT = 20;
	public static final int SWING_UNLOCKPIN_INPUT_LENGTH = 170;
	public static final int SWING_UNLOCKPIN_INPUT_HEIGHT = 20;
	public static final int SWING_UNLOCKPIN_MESSAGELABEL = 400;
	
	//This parameters are for rename class
	public static final int SWING_RENAME_X = 20;
	public static final int SWING_RENAME_Y = 25;
	/**
	 * From x 20, the 180 label and the 170 input end at 370, within the 390 length.
	 */
	public static final int SWING_RENAME_DIALOG_LENGTH = 390;
	public static final int SWING_RENAME_DIALOG_HEIGHT = 150;
	public static final int SWING_RENAME_LABEL_LENGTH = 180;
	public static final int SWING_RENAME_lABEL_HEIGHT = 20;
	public static final int SWING_RENAME_INPUT_LENGTH = 170;
	public static final int SWING_RENAME_INPUT_HEIGHT = 20;
	
	//This parameters are for SetPin class
	public static final int SWING_SETPIN_DIALOG_LENGTH = 380;
	/**
	 * From x 20, the 150 label and the 170 input end at 340, within 380; the long 300 label alone
	 * ends at 320.
	 */
	public static final int SWING_SETPIN_DIALOG_HEIGHT = 230;
	public static final int SWING_SETPIN_X = 20;
	public static final int SWING_SETPIN_Y = 25;
	public static final int SWING_SETPIN_LABEL_LENGTH = 150;
	public static final int SWING_SETPIN_LABEL_LENGTH_LONG = 300;
	public static final int SWING_SETPIN_LABEL_HEIGHT = 20;
	public static final int SWING_SETPIN_INPUT_LENGTH = 170;
	public static final int SWING_SETPIN_INPUT_HEIGTH = 20;
	public static final int SWING_SETPIN_CONTENT_SPACE  = 10;
	public static final int SWING_SETPIN_BUTTON_UP_SPACE = 20;
	
	//This parameter are for InitToken class
	public static final int SWING_INITTOKEN_DIALOG_LENGTH = 400;
	public static final int SWING_INITTOKEN_DIALOG_HEIGHT = 520;
	public static final int SWING_INITTOKEN_BODER_LENGTH = 390;
	public static final int SWING_INITTOKEN_BODER_HEIGHT = 170;
	public static final int SWING_INITTOKEN_LABEL_LENGTH = 250;
	public static final int SWING_INITTOKEN_LABEL_LENGTH_LONG = 300;
	public static final int SWING_INITTOKEN_LABEL_HEIGHT = 20;
	public static final int SWING_INITTOKEN_INPUT_LENGTH = 100;
	public static final int SWING_INITTOKEN_INPUT_HEIGHT = 20;
	public static final int SWING_INITTOKEN_X = 20;
	public static final int SWING_INITTOKEN_Y = 25;
	/**
	 * This one is not a compile-time constant; Color.GRAY is a single immutable instance, so every
	 * user gets the same colour.
	 */
	public static final Color SWING_INITTOKEN_SPINNER_FONT_COLOR = Color.GRAY;
	public static final int SWING_INITTOKEN_BUTTONPANEL_HEIGHT = 100;
	/**
	 * The button panel starts at 170, equal to the border height, and with its 100 height ends at
	 * 270, inside the 520 dialog height.
	 */
	public static final int SWING_INITTOKEN_BUTTONPANEL_Y = 170;
	
	// This parameter are for getNewPwd
	public static final int SWING_GETPWD_X = 20;
	public static final int SWING_GETPWD_Y = 25;
	public static final int SWING_GETPWD_LABEL_LENGTH = 120;
	public static final int SWING_GETPWD_LABEL_HEIGHT = 20;
	public static final int SWING_GETPWD_INPUT_LENGTH = 170;
	public static final int SWING_GETPWD_INPUT_HEIGHT = 20;
	/**
	 * From x 20, the 120 label and the 170 input end at 310, inside this 350 length.
	 */
	public static final int SWING_GETPWD_DIALOG_LENGTH = 350;
	public static final int SWING_GETPWD_DIALOG_HEIGHT = 150;
	
	//This parameter are for getFilePath
	public static final int SWING_GETFILE_DIALOG_LENGTH = 320;
	public static final int SWING_GETFILE_DIALOG_HEIGHT = 150;
	public static final int SWING_GETFILE_LABEL_LENGTH = 180;
	public static final int SWING_GETFILE_LABEL_HEIGHT = 20;
	public static final int SWING_GETFILE_INPUT_LENGTH = 230;
	public static final int SWING_GETFILE_INPUT_HEIGHT = 20;
	/**
	 * The 230 input plus this 40 button, from x 20, ends at 290, inside the 320 dialog length.
	 */
	public static final int SWING_GETFILE_CHOOSE_BUTTON_LENGTH = 40;
	public static final int SWING_GETFILE_CHOOSE_BUTTON_HEIGHT = 20;
	public static final int SWING_GETFILE_X = 20;
	public static final int SWING_GETFILE_Y = 20;
	
	// This parameters are for warning and error dialog
	public static final int SWING_WARNING_DIALOG_LENGTH = 640;
	public static final int SWING_WARNING_DIALOG_HEIGHT = 230;
	public static final int SWING_WARNING_QUESTION_X = 20;
	public static final int SWING_WARNING_QUESTION_Y = 25;
	public static final int SWING_WARNING_LABEL_LENGTH = 600;
	public static final int SWING_WARNING_LABEL_HEIGHT = 20;
	public static final int SWING_WARNING_LABEL_FIRST_X = 25;
	public static final int SWING_WARNING_LABEL_FIRST_Y = 45;
	public static final int SWING_WARNING_LABEL_FIRST_LEGNTH = 600;
	public static final int SWING_WARNING_LABEL_FIRST_HEIGHT = 80;
	public static final int SWING_WARNING_LABEL_SECOND_X = 25;
	/**
	 * The second label spans y 115 to 135, above the button row at y 160.
	 */
	public static final int SWING_WARNING_LABEL_SECOND_Y = 115;
	public static final int SWING_WARNING_LABEL_SECOND_LENGTH = 600;
	public static final int SWING_WARNING_LABEL_SECOND_HEIGHT = 20;
	public static final int SWING_WARNING_BUTTON_LENGTH = 120;
	public static final int SWING_WARNING_BUTTON_HEIGHT = 25;
	public static final int SWING_WARNING_CANCELBUTTON_X = 25;
	public static final int SWING_WARNING_CANCELBUTTON_Y = 160;
	/**
	 * The OK button at 490 with length 120 ends at 610, inside the 640 length, and the cancel
	 * button at 25 shares the labels' left edge; both buttons at y 160 with height 25 end at 185
	 * of the 230 height.
	 */
	public static final int SWING_WARNING_OKBUTTON_X = 490;
	public static final int SWING_WARNING_OKBUTTON_Y = 160;
}
