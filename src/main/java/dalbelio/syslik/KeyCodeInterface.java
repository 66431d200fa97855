/*
 * Numbers the keys used while playing: the four directions, two softkeys, pound, star and fire
 * take 1 to 9, with 0 for no key, and digit keys take 10 to 19, so digit d maps to PM_NUM0 + d.
 */
package dalbelio.syslik;

public interface KeyCodeInterface {
    //коды клавиш под PlayMode
    public static final int PM_STAY = 0;
    public static final int PM_UP = 1;
    public static final int PM_RIGHT = 2;
    public static final int PM_DOWN = 3;
    public static final int PM_LEFT = 4;
    public static final int PM_SOFT1 = 5;
    public static final int PM_SOFT2 = 6;
    public static final int PM_POUND = 7;
    public static final int PM_STAR = 8;
    public static final int PM_FIRE = 9;
    public static final int PM_NUM0 = 10;
    public static final int PM_NUM1 = 11;
    public static final int PM_NUM2 = 12;
    public static final int PM_NUM3 = 13;
    public static final int PM_NUM4 = 14;
    public static final int PM_NUM5 = 15;
    public static final int PM_NUM6 = 16;
    public static final int PM_NUM7 = 17;
    public static final int PM_NUM8 = 18;
    public static final int PM_NUM9 = 19;
}
