/*
 * Holds the line numbers of the string file, counted from 0, that index Globals.mStringArr for
 * drawString, drawTextPage and getStringWidth.
 */
package dalbelio.syslik;

/**
 * Данные об экранах меню и игры.
 */
public interface StringParamInterface {
    
    /**
     * Each constant must match the position of its text in the string resource, so inserting a
     * line there shifts every later constant.
     */
    public static final int STRING_MENU1 = 0;
    public static final int STRING_MENU2 = 1;
    public static final int STRING_MENU3 = 2;
    public static final int STRING_MENU4 = 3;
    public static final int STRING_MENU5 = 4;
    public static final int STRING_RESULT = 5;
    public static final int STRING_LEVEL = 6;
    public static final int STRING_MAINHELP = 7;
    public static final int STRING_MAINHELP_1 = 8;
    public static final int STRING_LEVELSEL = 9;   
    public static final int STRING_ABOUT0 = 10;
    public static final int STRING_ABOUT1 = 11;
    public static final int STRING_ABOUT2 = 12;
    public static final int STRING_ABOUT3 = 13;   
    public static final int STRING_SCORES = 14;
    public static final int STRING_MISS = 15;
    public static final int STRING_MENU_QUIT = 16;
}
