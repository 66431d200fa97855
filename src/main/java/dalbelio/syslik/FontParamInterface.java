/*
 * Glyph indices for the font: digits begin at glyph 0, glyphs 48 to 50 are control codes, and each
 * cell of the font image is 10 by 14 pixels.
 */
package dalbelio.syslik;

public interface FontParamInterface {
    //параметры шрифтов
    public static final int CHAR_CODE_NEWLINE = 48;
    public static final int CHAR_CODE_END_PAGE = 49;
    public static final int CHAR_CODE_SPACE = 50;
    public static final int CHAR_CODE_NUM0 = 0;
    public static final int CHAR_WIDTH = 10;
    public static final int CHAR_HEIGHT = 14;
    public static final int CHAR_SPACE_NORMAL = 0;
    public static final int CHAR_SPACE_NO = 0;
}
