/*
 * Gives the pixel size of a softkey label and numbers the softkey labels from 0 to 5.
 */
package dalbelio.syslik;

public interface SoftKeyParam {
   
	public static final int SoftKey_Height = 17;
	public static final int SoftKey_Width = 43; 
    public static final int SK_MENU = 0;
    public static final int SK_BACK = 1;
    public static final int SK_OK = 2;
    public static final int SK_YES = 3;
    public static final int SK_NO = 4;
	public static final int SK_KONKURS = 5;
}
