/*
 * Serves as the MIDlet entry point: it keeps itself in the static instance for other code, runs
 * MainCanvas on its own thread and makes it the current screen. readConfigFile fills settings from
 * a /cfg resource of line-feed-separated values whose line order fixes their meaning. The softkey
 * values may be names or numeric key codes, which the getters return.
 */
package dalbelio.syslik;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
    static Midlet instance;
    
    public static final int	ERROR_SOFTKEY_CODE	= 9999;
    
    private String	L_SOFTKEY	= "";
    private String	R_SOFTKEY	= "";
    
    public int SPEED_PARAM = 3;
    public int GAME_SPEED = 3;
    public int IS_SMS = 0;
    
    public	int	COS_1	= 0;
    public int	COS_2	= 0;
    public int	COS_3	= 0;
    
    MainCanvas canvas = new MainCanvas();
    
    public Midlet() {
        instance = this;
    }
    public void startApp() {
        // The canvas runs as a Runnable on a new thread before it is made the current screen.
        new Thread(canvas).start();
        Display.getDisplay(this).setCurrent(canvas);
    }
    public void pauseApp() {
        
    }
    public void destroyApp(boolean unconditional) {
        
    }
    /**
     * Clears instance after notifyDestroyed, so Midlet.instance cannot be used afterwards.
     */
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
    
    /**
     * Reads lines in this order: left softkey, right softkey, SPEED_PARAM, GAME_SPEED, IS_SMS,
     * COS_1, COS_2, COS_3. A number that fails to parse falls back to 3 for SPEED_PARAM and to 0
     * for the others. Returns the text after the last line feed, or the text read so far when an
     * exception stops reading.
     */
    public String readConfigFile(){
    String	text = "";
	try{
    InputStream is=this.getClass().getResourceAsStream("/cfg");
	if (is!=null){
	DataInputStream dis=new DataInputStream(is);
	int	c;
	int	num_strings	= 0;
	while ((c=dis.read())!=-1){
		if (c==0x0a){
			// Drops the last character of each line, such as the carriage return before the line
			// feed; an empty line makes substring throw, which ends reading through the outer
			// catch.
			text	= text.substring(0,text.length()-1);
			switch (num_strings){
			case 0:
			L_SOFTKEY	= new String(text);
				break;
			case 1:
			R_SOFTKEY	= new String(text);
				break;
			case 2:
				try
				{
				SPEED_PARAM = Integer.parseInt(new String(text));
				}catch(Exception e){SPEED_PARAM=3;}
					break;
			case 3:
				try
				{
				GAME_SPEED	= Integer.parseInt(new String(text));
				}catch(Exception e){GAME_SPEED=0;}
					break;
			case 4:
				try
				{
				IS_SMS	= Integer.parseInt(new String(text));
				}catch(Exception e){IS_SMS=0;}
					break;
					
				case	5:
				try
				{
					COS_1	= Integer.parseInt(new String(text));
				}
				catch(Exception e)
				{
					COS_1	= 0;
				}
					System.out.println(COS_1);
				break;		
			case	6:
				try
				{
					COS_2	= Integer.parseInt(new String(text));
				}
				catch(Exception e)
				{
					COS_2	= 0;
				}
					System.out.println(COS_2);
				break;		
			case	7:
				try
				{
					COS_3	= Integer.parseInt(new String(text));
				} 
				catch(Exception e)
				{
					COS_3	= 0;
				}
							
				System.out.println(COS_3);
				break;		
			default:
				break;
			}
		text	= "";
		num_strings++;
		}
		else{
			// Shifts bytes 192 to 255 by 0x350 to U+0410 to U+044F, turning Windows-1251 Cyrillic
			// letters into Unicode; other bytes become the char of the same value.
			if (c>=192 && c<=255){
				c+=0x350;
				text	+= (char) c;
			}
			else{
				text	+=	(char) c;
			}
		}
	}
	dis.close();
			}	
		return text;
	}catch(Exception e){return text;}
	
	}

    public String getLeftSoftkeyName(){
        if (L_SOFTKEY==null){
            L_SOFTKEY	= "SOFT1";
        }
        return L_SOFTKEY;
    }
    /**
     * Returns the left softkey setting as a key code, or ERROR_SOFTKEY_CODE (9999) when it is not
     * a number.
     */
    public int getLeftSoftkeyCode(){
        int	code	= ERROR_SOFTKEY_CODE;
        try{
            code	= Integer.parseInt(L_SOFTKEY);
        }
        catch(NumberFormatException e){}
        return code;
    }
    public String getRightSoftkeyName(){
        if (R_SOFTKEY==null){
            R_SOFTKEY	= "SOFT2";
        }
        return R_SOFTKEY;
    }
    public int getRightSoftkeyCode(){
        int	code	= ERROR_SOFTKEY_CODE;
        try{
            code	= Integer.parseInt(R_SOFTKEY);
        }
        catch(NumberFormatException e){}
        return code;
    }
}
