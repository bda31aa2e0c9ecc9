/*
 * Supplies the display text for a PKCS#11 token tool's menus and dialogs, plus the module library
 * path and a fixed PIN length, all held in static fields. init() reads p11.xml from the JVM's
 * working directory as a Java XML properties file and copies each entry into its field, using a
 * built-in default for every key except the library path. Each getter checks the shared inited
 * flag: after a successful init it returns the loaded field, and before one it returns its own
 * fixed text. Callers should run init() once before building the UI, or they get that fixed text
 * and a null library path.
 */
package watchdata.watchsafe;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

public class SystemLocale {
	/**
	 * Set to true only at the end of a successful init(); every text getter branches on it, and it
	 * is never reset to false.
	 */
	private static boolean inited = false;
	/**
	 * Filled from the "name" key; read only through getAppName() and only once inited is true.
	 */
	private static String APP_NAME = null;
	/**
	 * The only field loaded with no default, so it stays null after a successful init if p11.xml
	 * has no "path" key.
	 */
	private static String DEFAULT_P11LIB_PATH = null;
    private static String MENU_FILE = null;
    private static String MENU_FILE_EXIT = null;
    private static String MENU_MODULE = null;
    private static String MENU_MODULE_OPEN = null;
    private static String MENU_MODULE_CLOSE  = null;
    
    private static String MENU_TOKEN_USER_LOGIN = null;
    private static String MENU_TOKEN_SO_LOGIN = null;
    private static String MENU_TOKEN_LOGOUT = null;
    private static String MENU_TOKEN_USER_LOGOUT = null;
    private static String MENU_TOKEN_SO_LOGOUT = null;
    
    private static String MENU_TOKEN_SETPIN = null;
    private static String MENU_TOKEN_USER_SETPIN = null;
    private static String MENU_TOKEN_SO_SETPIN = null;
    private static String MENU_CERT_DELETE = null;   
    
    private static String MENU_TOKEN_UNLOCK_USER_PIN = null;
    private static String MENU_TOKEN_INIT_TOKEN = null;
    private static String MENU_TOKEN_IMPORT_CERT  = null;
    
    private static String MENU_TABLE_DETAILS = null;
    private static String MENU_TABLE_VALUE = null;
    private static String MENU_FILE_UPDATE = null;
    private static String MENU_TOKEN_RENAME = null;
    
    private static String DLG_OK = null;
    private static String DLG_CANCEL = null;
    private static String DLG_PIN = null;
    private static String DLG_PINLENGTH =null;
    private static String DLG_PINRANGE =null;
    private static String DLG_LOGINERROR = null;
    private static String DLG_LOGINOK = null;
    
    private static String DLG_USERPIN = null;
    private static String DLG_SOPIN = null;
    private static String DLG_OLDPIN = null;
    private static String DLG_NEWPIN = null;
    private static String DLG_PINCONFIRM = null;
    private static String DLG_INPUTPIN = null;
    private static String DLG_PINNOTEQUAL = null;
    private static String DLG_SOPINERROR = null;
    private static String DLG_CHANGEPINERROR = null;
    private static String DLG_CHANGEPINOK = null;
    private static String DLG_UNLOCKPINERROR = null;
    private static String DLG_UNLOCKPINOK = null;
    
    private static String DLG_UNLOCKUSERPIN = null;
    private static String DLG_USEROLDPIN = null;
    private static String DLG_USERNEWPIN = null;
    private static String DLG_USERPINCONFIRM = null;
    
    private static String DLG_SOOLDPIN = null;
    private static String DLG_SONEWPIN = null;
    private static String DLG_SOPINCONFIRM = null;
    private static String DLG_LABEL = null;
    private static String DLG_LABELERROR = null;
    
    private static String DLG_UNKNOWTOKEN = null;
    private static String DLG_INITTOKENERROR = null;
    private static String DLG_INITTOKENOK = null;
    
    /**
     * Not read from p11.xml; getMustPinLength() returns it whether or not init() ran, so it is 8
     * unless code in this class changes it.
     */
    private static int   MUST_PINLENGTH =8;
    
    
    
    
    /**
     * A public constant, not set or read by the code in this class.
     */
    public final static boolean USER_MODE = false;
    
    
    /**
     * Returns true once any call has loaded the file. If the file is missing or unreadable, or its
     * XML is not in the properties format, the exception is printed and the method returns the
     * current flag: false on a first failure, or true if an earlier call succeeded, in which case
     * the earlier text stays in use.
     */
    public static boolean init()
    {
    	try {
    		

    		Properties props = new Properties();
			// Resolved against the user.dir system property, so the file is looked up in the
			// directory the JVM was started from, not next to the class files.
			String ConfigFile = System.getProperty("user.dir") + "/p11.xml";
			
			InputStream configfile = new FileInputStream(ConfigFile);
			InputStreamReader isr = new InputStreamReader(configfile, Charset
					.defaultCharset().displayName());
			// loadFromXML reads the raw byte stream and takes the encoding from the XML
			// declaration. A failure here throws before any field is assigned, so a failed load
			// never leaves the fields half-filled.
			props.loadFromXML(configfile);
			// getProperty with one argument has no fallback, which is why the path alone can end
			// up null.
			DEFAULT_P11LIB_PATH = props.getProperty("path");
			// Property keys are case-sensitive, so an entry named "Name" in the file would not
			// match and this default would be used.
			APP_NAME = props.getProperty("name","Watchdata PKCS#11 Tool");
			// Load frame menu
			MENU_FILE = props.getProperty("file","File");
			MENU_FILE_UPDATE = props.getProperty("update","Update");
			// Each two-argument getProperty returns the file's value if the key is present, else
			// the quoted default; for example, a file without "exit" yields "exit" here.
			MENU_FILE_EXIT = props.getProperty("exit","exit");
			MENU_MODULE = props.getProperty("module","Module");
			MENU_MODULE_OPEN = props.getProperty("open","open..");
			MENU_MODULE_CLOSE = props.getProperty("close","close");
			MENU_CERT_DELETE = props.getProperty("certDel","Delete");
			// Load Token Menu
			MENU_TOKEN_USER_LOGIN = props.getProperty("userLogin","Login As User");
			MENU_TOKEN_SO_LOGIN = props.getProperty("soLogin","Login As SO");
			MENU_TOKEN_LOGOUT = props.getProperty("logout","Logout");
			MENU_TOKEN_USER_LOGOUT = props.getProperty("userLogout","Logout");
			MENU_TOKEN_SO_LOGOUT = props.getProperty("soLogout","Logout");
			
			
			MENU_TOKEN_SETPIN = props.getProperty("setPin","Set Pin");
			MENU_TOKEN_USER_SETPIN = props.getProperty("setUserPin","Set User Pin");
			MENU_TOKEN_SO_SETPIN = props.getProperty("setSOPin","Set SO Pin");
			MENU_TOKEN_UNLOCK_USER_PIN = props.getProperty("unlock","UNLOCK User PIN");			
			MENU_TOKEN_INIT_TOKEN = props.getProperty("init","Init Token");
			MENU_TOKEN_IMPORT_CERT = props.getProperty("importCert","Import Certificate");
			
			
			// These three keys start with a capital letter, unlike the others, so the XML entries
			// must use exactly "Details", "Value" and "Rename".
			MENU_TABLE_DETAILS = props.getProperty("Details","Details");
			MENU_TABLE_VALUE = props.getProperty("Value","Value");
			MENU_TOKEN_RENAME=props.getProperty("Rename","Rename");
			
			
			
			DLG_OK=props.getProperty("ok","OK");
			DLG_CANCEL=props.getProperty("cancel","CANCEL");
			DLG_PIN=props.getProperty("pin","Pin");
			DLG_PINLENGTH= props.getProperty("pinlength","PinLength");
			DLG_PINRANGE=props.getProperty("pinrange","PinRange");
			
			DLG_LOGINERROR=props.getProperty("loginerror","Login error");
			DLG_LOGINOK=props.getProperty("loginok","Login OK");
			DLG_USERPIN= props.getProperty("userpin","User Pin");
			DLG_SOPIN=props.getProperty("sopin","SO Pin");
			DLG_OLDPIN=props.getProperty("oldpin","Old Pin");
			
			DLG_NEWPIN = props.getProperty("newpin","New Pin");
			DLG_PINCONFIRM=props.getProperty("pinconfirm","Confirm Pin");
			DLG_INPUTPIN=props.getProperty("inputpin","InputPin");
			DLG_PINNOTEQUAL=props.getProperty("pinnotequal","Pin Not Equal");
			DLG_SOPINERROR=props.getProperty("sopinerror","SO Pin Error");
			
			DLG_CHANGEPINERROR=props.getProperty("changepinerror","Change Pin Error");
			DLG_CHANGEPINOK=props.getProperty("changepinok","Change Pin OK");
			DLG_UNLOCKPINERROR=props.getProperty("unlockpinerror","Unlock Pin Error");
			DLG_UNLOCKPINOK=props.getProperty("unlockpinok","Unlock Pin OK");
			DLG_UNLOCKUSERPIN=props.getProperty("unlockuserpin","Unlock User Pin");
			
			DLG_USEROLDPIN=props.getProperty("useroldpin","User Old Pin");
			DLG_USERNEWPIN=props.getProperty("usernewpin","User New Pin");
			DLG_USERPINCONFIRM=props.getProperty("userpinconfirm","User Confirm Pin");
			DLG_SOOLDPIN=props.getProperty("sooldpin","SO Old Pin");
			DLG_SONEWPIN=props.getProperty("sonewpin","SO New Pin");
			
			DLG_SOPINCONFIRM=props.getProperty("sopinconfirm","SO Confirm Pin");
			DLG_LABEL=props.getProperty("label","LABEL");
			DLG_LABELERROR=props.getProperty("labelerror","Label Error");
			DLG_UNKNOWTOKEN=props.getProperty("unknowtoken","Unknow Token");
			DLG_INITTOKENERROR=props.getProperty("inittokenerror","Init Token Error");
			DLG_INITTOKENOK=props.getProperty("inittokenok","Init Token OK");
			
			// Set only after every field has been assigned, so a getter that sees true always
			// finds the loaded values.
			inited = true;
				
    	} catch(Exception e){
    		// The stack trace goes to standard error and the exception is not rethrown; callers
    		// learn of the failure only from the return value.
    		e.printStackTrace();
    	}
    	
    	return inited;
    }
    
    /**
     * Before a successful init this returns its own fixed name. Afterwards it returns the file's
     * "name" entry or init's default, which is worded differently.
     */
    public static String getAppName()
    {
    	if (inited)
    	{
    		return APP_NAME;
    	}else{
    		return "Watchdata Tool for PKCS#11";
    	}
    			
    }
    
    /**
     * Returns null before init, and also after init when the file has no "path" entry, so callers
     * must handle null in both cases.
     */
    public static String getP11LibPath()
    {

    	if (inited)
    	{
    		return DEFAULT_P11LIB_PATH;
    	}else{
    		return null;
    	}
    	
    }
    
    /**
     * Like each text getter below, this picks one of two sources based on inited. The pre-init
     * text is written into the getter and kept separate from the default passed to getProperty in
     * init, so the two can differ, as here: "file" versus "File".
     */
    public static String getMenuFile()
    {
    	if (inited)
    	{
    		return MENU_FILE;
    	}else{
    		return "file";
    	}
    	
    }
    
    
    public static String getMenuModule()
    {
    	if(inited)
    	{
    		return MENU_MODULE;    		
    	} else
    	{
    		return "Module";
    	}
    }
    
    public static String getMenuFileUpdate()
    {
    	if(inited)
    	{
    		return MENU_FILE_UPDATE;    		
    	} else
    	{
    		return "Update";
    	}
    }
    
    public static String getMenuFileExit()
    {
    	if (inited)
    	{
    		return MENU_FILE_EXIT;
    	}else{
    		return "exit";
    	}
    }
    
	/**
	 * The pre-init text is "open", while init's default for the "open" key is "open..".
	 */
	public static String getMenuModuleOpen()
	{
		if (inited)
    	{
    		return MENU_MODULE_OPEN;
    	}else{
    		return "open";
    	}
	}
	
	public static String getMenuModuleClose()
	{
		if (inited)
   	    {
    		return MENU_MODULE_CLOSE;
    	}else{
    		return "close";
   	    }
	}
	
	public static String getMenuCertDelete()
	{
		if (inited)
    	{
    		return MENU_CERT_DELETE;
    	}else{
    		return "Delete";
    	}
	}
	
	
	
	
	
	
	
	public static String getMenuUserLogin()
	{
		if (inited)
    	{
    		return MENU_TOKEN_USER_LOGIN;
    	}else{
    		return "Login As User";
    	}
	}
	
	public static String getMenuSOLogin()
	{
		if (inited)
    	{
    		return MENU_TOKEN_SO_LOGIN;
    	}else{
    		return "Login As SO";
    	}
	}
	
	
	/**
	 * Returns the value of the "logout" key; the user and SO logout entries have separate getters
	 * and keys.
	 */
	public static String getMenuLogout()
	{
		if (inited)
    	{
    		return MENU_TOKEN_LOGOUT;
    	}else{
    		return "Logout";
    	}
	}
	
	public static String getMenuSetPin()
	{
		if (inited)
    	{
    		return MENU_TOKEN_SETPIN;
    	}else{
    		return "Set Pin";
    	}
	}
	
	public static String getMenuSetSOPin()
	{
		if (inited)
    	{
    		return MENU_TOKEN_SO_SETPIN;
    	}else{
    		return "Set SO Pin";
    	}
	}
	
	public static String getMenuSetUserPin()
	{
		if (inited)
    	{
    		return MENU_TOKEN_USER_SETPIN;
    	}else{
    		return "Set User Pin";
    	}
		
	}
	
	/**
	 * Returns the value of the "unlock" key, whose default is "UNLOCK User PIN".
	 */
	public static String getMenuUNLOCKUserPIN()
	{
		if (inited)
    	{
    		return MENU_TOKEN_UNLOCK_USER_PIN;
    	}else{
    		return "UNLOCK User PIN";
    	}
	} 
	

	
    public static String getMenuInitToken()
	{
		if (inited)
    	{
    		return MENU_TOKEN_INIT_TOKEN;
    	}else{
    		return "Init Token";
    	}
	}
    
    
    public static String getMenuImportCert()
	{
		if (inited)
    	{
    		return MENU_TOKEN_IMPORT_CERT;
    	}else{
    		return "Import Certificate";
    	}
	}
    
    
    
    
    /**
     * After init this is the "userLogout" entry, with the default "Logout". Before init it is
     * "Logout User", so the label can change once init() succeeds.
     */
    public static String getMenuUserLogout()
 	{
 		if (inited)
     	{
     		return MENU_TOKEN_USER_LOGOUT;
     	}else{
     		return "Logout User";
     	}
 	}
    
    
    /**
     * Returns the "soLogout" entry after init, or "Logout SO" before it.
     */
    public static String getMenuSOLogout()
 	{
 		if (inited)
     	{
     		return MENU_TOKEN_SO_LOGOUT;
     	}else{
     		return "Logout SO";
     	}
 	}
    
    /**
     * Shares its key with no menu item; it reads MENU_TABLE_DETAILS, loaded from the capitalised
     * "Details" key.
     */
    public static String getTalbeDetails()
    {
    	if (inited)
    	{
    		return MENU_TABLE_DETAILS;
    	}else{
    		return "Details";
    	}
    }
    
    /**
     * Reads MENU_TABLE_VALUE, loaded from the capitalised "Value" key.
     */
    public static String getTalbeValue()
    {
    	if (inited)
    	{
    		return MENU_TABLE_VALUE;
    	}else{
    		return "Value";
    	}
    	
    }

    
    /**
     * Returns the "ok" entry, or "OK" both as init's default and before init.
     */
    public static String getDlgOK()
    {
    	if (inited)
    	{
    		return DLG_OK;
    	}else{
    		return "OK";
    	}
    }
    
    
    public static String getDlgCancel()
    {
    	if (inited)
    	{
    		return DLG_CANCEL;
    	}else{
    		return "CANCEL";
    	}
    	
    }
    
    public static String getDlgPin()
    {
    	if (inited)
    	{
    		return DLG_PIN;
    	}else{
    		return "Pin";
    	}
    	
    }
    
    
    /**
     * Returns the "pinlength" entry, a label string; the numeric PIN length comes from
     * getMustPinLength().
     */
    public static String getDlgPinLength()
    {
    	if (inited)
    	{
    		return DLG_PINLENGTH;
    	}else{
    		return "PinLength";
    	}
    	
    }
    
    public static String getDlgPinRange()
    {
    	if (inited)
    	{
    		return DLG_PINRANGE;
    	}else{
    		return "PinRange";
    	}
    	
    }
    
    public static String getDlgLoginError()
    {
    	if (inited)
    	{
    		return DLG_LOGINERROR;
    	}else{
    		return "Login error";
    	}
    	
    }
    
    public static String getDlgLoginOK()
    {
    	if (inited)
    	{
    		return DLG_LOGINOK;
    	}else{
    		return "Login OK";
    	}
    	
    }
    
    public static String getDlgUserPin()
    {
    	if (inited)
    	{
    		return DLG_USERPIN;
    	}else{
    		return "User Pin";
    	}
    }
    
    public static String getDlgSOPin()
    {
    	if (inited)
    	{
    		return DLG_SOPIN;
    	}else{
    		return "SO Pin";
    	}
    }
    
    public static String getDlgOldPin()
    {
    	if (inited)
    	{
    		return DLG_OLDPIN;
    	}else{
    		return "Old Pin";
    	}
    }
    
    public static String getDlgNewPin()
    {
    	if (inited)
    	{
    		return DLG_NEWPIN;
    	}else{
    		return "New Pin";
    	}
    }
    
    public static String getDlgConfirmPin()
    {
    	if (inited)
    	{
    		return DLG_PINCONFIRM;
    	}else{
    		return "Confirm Pin";
    	}
    }
    
    
    public static String getDlgInputPin()
    {
    	if (inited)
    	{
    		return DLG_INPUTPIN;
    	}else{
    		return "InputPin";
    	}
    }
    
    /**
     * Before init this returns "Pin not equal". After init the default from the "pinnotequal" key
     * is "Pin Not Equal", so only the letter case differs.
     */
    public static String getDlgPinNotEqual()
    {
    	if (inited)
    	{
    		return DLG_PINNOTEQUAL;
    	}else{
    		return "Pin not equal";
    	}
    }
    
    public static String getDlgSOPinError()
    {
    	if (inited)
    	{
    		return DLG_SOPINERROR;
    	}else{
    		return "SO Pin Error";
    	}
    }
    
    public static String getDlgChangePinError()
    {
    	if (inited)
    	{
    		return DLG_CHANGEPINERROR;
    	}else{
    		return "Change Pin Error";
    	}
    	
    }
    
    public static String getDlgChangePinOK()
    {
    	if (inited)
    	{
    		return DLG_CHANGEPINOK;
    	}else{
    		return "Change Pin OK";
    	}
    	
    }
    
    public static String getDlgUnlockPinError()
    {
    	if (inited)
    	{
    		return DLG_UNLOCKPINERROR;
    	}else{
    		return "Unlock Pin Error";
    	}
    	
    }
    
    public static String getDlgUnlockPinOK()
    {
    	if (inited)
    	{
    		return DLG_UNLOCKPINOK;
    	}else{
    		return "Unlock Pin OK";
    	}
    	
    }
    
    /**
     * Returns the "unlockuserpin" dialog entry, separate from the "unlock" menu entry returned by
     * getMenuUNLOCKUserPIN().
     */
    public static String getDlgUnlockUserPin()
    {
    	if (inited)
    	{
    		return DLG_UNLOCKUSERPIN;
    	}else{
    		return "Unlock User Pin";
    	}
    	
    }
    
    public static String getDlgUserOldPin()
    {
    	if (inited)
    	{
    		return DLG_USEROLDPIN;
    	}else{
    		return "User Old Pin";
    	}
    	
    }
    
    public static String getDlgUserNewPin()
    {
    	if (inited)
    	{
    		return DLG_USERNEWPIN;
    	}else{
    		return "User New Pin";
    	}
    	
    }
    
    public static String getDlgUserConfirmPin()
    {
    	if (inited)
    	{
    		return DLG_USERPINCONFIRM;
    	}else{
    		return "User Confirm Pin";
    	}
    	
    }
    
    public static String getDlgSOOldPin()
    {
    	if (inited)
    	{
    		return DLG_SOOLDPIN;
    	}else{
    		return "SO Old Pin";
    	}
    	
    }
    
    
    public static String getDlgSONewPin()
    {
    	if (inited)
    	{
    		return DLG_SONEWPIN;
    	}else{
    		return "SO New Pin";
    	}
    	
    }
    
    public static String getDlgSOConfirmPin()
    {
    	if (inited)
    	{
    		return DLG_SOPINCONFIRM;
    	}else{
    		return "SO Confirm Pin";
    	}
    	
    }
    
    /**
     * Returns the "label" entry, with "LABEL" both as the default and before init.
     */
    public static String getDlgLabel()
    {
    	if (inited)
    	{
    		return DLG_LABEL;
    	}else{
    		return "LABEL";
    	}
    	
    }
    
    public static String getDlgLabelError()
    {
    	if (inited)
    	{
    		return DLG_LABELERROR;
    	}else{
    		return "Label Error";
    	}
    	
    }
    
    
    
    /**
     * Returns the "unknowtoken" entry, with "Unknow Token" as both the default and the pre-init
     * text.
     */
    public static String getDlgUnknowToken()
    {
    	if (inited)
    	{
    		return DLG_UNKNOWTOKEN;
    	}else{
    		return "Unknow Token";
    	}
    	
    }
    
    public static String getDlgInitTokenError()
    {
    	if (inited)
    	{
    		return DLG_INITTOKENERROR;
    	}else{
    		return "Init Token Error";
    	}
    	
    }
    
    public static String getDlgInitTokenOK()
    {
    	if (inited)
    	{
    		return DLG_INITTOKENOK;
    	}else{
    		return "Init Token OK";
    	}
    	
    }
    
  
    
    
    /**
     * Does not check inited, because the value never comes from p11.xml.
     */
    public static int getMustPinLength()
    {
    	return MUST_PINLENGTH;
    }
    
    /**
     * Reads MENU_TOKEN_RENAME, loaded from the "Rename" key with the default "Rename". Before init
     * it returns "Rename Token" instead.
     */
    public static String getMenuRename()
    {
    	if (inited)
    	{
    		return MENU_TOKEN_RENAME;
    	}else{
    		return "Rename Token";
    	}
    	
    }
}
