/*
 * Turns a string resource into lists of glyph indices and draws those strings and numbers by
 * clipping single cells out of the font1 grid image. It also loads images, keeps the high score in
 * a record store, shows error alerts and gives random numbers. readStrings must run before any
 * draw or width call, and font1 must hold the glyph image before drawing, since all of these read
 * the shared static mStringArr and mCharWidth.
 */
package dalbelio.syslik;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Globals implements StringParamInterface,FontParamInterface{

    /**
     * One Vector per line of the string file, each holding Integer glyph indices; it is indexed by
     * the StringParamInterface constants.
     */
    public static Vector mStringArr;
    /**
     * For each line, the glyph offset at which each page starts; readStrings gives every line a
     * single page starting at 0.
     */
    public static int[][] mStringLenghtArr = new int[0][];
    public static Image font1;
/**
 * Считывает файл строк с указанным именем
 */
    
public static void readStrings(String fileName) {
        mStringArr = null;

        InputStream is = null;
        InputStream isFonts = null;
        Vector fontVect = new Vector();
        try {
            is = fileName.getClass().getResourceAsStream(fileName + ".str");
            DataInputStream dis = new DataInputStream(is);
            isFonts = fileName.getClass().getResourceAsStream("/font.str");
            DataInputStream disFonts = new DataInputStream(isFonts);
            int temp = 0;
            while ((temp = disFonts.read()) != -1) {
                fontVect.addElement(new Integer(temp));
            }
            mStringArr = new Vector();
            mStringArr.addElement( new Vector());
            int stringIndex = 0;
            // A 0x0A byte closes the current line and opens a new empty Vector, and 0x0D is
            // dropped, so CRLF and LF endings give the same lines.
            while ((temp = dis.read()) != -1) {
                if (temp == 0x0A) {
                    mStringArr.addElement(new Vector());
                    stringIndex++;
                }
                if ((temp != 0x0A) && (temp != 0x0D)) {
                    int value = 0;
                    // The linear search keeps the last matching position, and a byte absent from
                    // font.str becomes glyph 0; for example, a byte found third in font.str is
                    // stored as 2.
                    for (int i = 0; i < fontVect.size(); i++) {
                        if (temp == ((Integer) (fontVect.elementAt(i))).intValue()) {
                            value = i;
                        }
                    }
                    ((Vector) mStringArr.elementAt(stringIndex)).addElement(new Integer(value));
                }
            }
            // Makes one row per line break found, each with a single page offset of 0, so
            // drawTextPage draws whole lines.
            mStringLenghtArr = new int[stringIndex][];
            for (int i = 0; i < stringIndex; i++) {
                short pagesCount = 1;
                mStringLenghtArr[i] = new int[pagesCount];
                for (int j = 0; j < pagesCount; j++) {
                    mStringLenghtArr[i][j] = 0;
                }
            }
            dis.close();
            dis = null;
            is = null;
            disFonts.close();
            disFonts = null;
            isFonts = null;
        } catch (Exception ex) {
        }
    }
//параметры шрифтов
    public static final int[] mCharWidth = {7, 5, 6, 6, 8, 6, 6, 7, 6, 6, 3, 4, 6, 3, 10, 5, 8, 6, 7, 7, 9, 6, 9, 6, 7, 7, 6, 8, 8, 7, 9, 10, 6, 7, 8, 8, 7, 8, 9, 7, 9, 10, 8, 10, 6, 7, 10, 7, 0, 0, 5};    
    private static final String RECORD_STORE_FILE_NAME = "syslik";
    private static Random rnd;
    //положение верхнего левого угла 1-ой карты
    public static final int LEFT_UPPER_CARD_X = 33;
    public static final int LEFT_UPPER_CARD_Y = 28;
    //смещение карт по икс и игрек
    public static final int HOR_CARD_OFFSET = 40;
    public static final int VERT_CARD_OFFSET = 46;
    //ширина и высота одной карты
    public static final int CARD_WIDTH = 28;
    public static final int CARD_HEIGHT = 40;
    public static final int CARD_CENTER_RADIUS = 14;
    public static final int WORK_ZONE_OFFSET = 5;
    public static final int WORK_ZONE_WIDTH = 118;
    public static final int WORK_ZONE_HEIGHT = 142;
    public static final int WORK_ZONE_X = 28;
    public static final int WORK_ZONE_Y = 23;

    public static final int PROGRESS_BAR_COLOR = 0x000000;
    public static final int BORDER_COLOR = 0x966941;
    public static final int BORDER_HI_COLOR = 0xdfc3a6;
    public static final int BORDER_LO_COLOR = 0x5b4126;
    public static final int BORDER_SHADOW_COLOR = 0x004617;
    public static final int BORDER_BACKGROUND_COLOR = 0x005e1f;
  
    
    /**
     * Draws line index at (x, y), advancing by each glyph's mCharWidth plus linespace. A newline
     * glyph moves down by CHAR_HEIGHT plus linespace and returns x to the start, and the end-page
     * glyph stops drawing.
     */
    public static void drawString(Graphics g, int x, int y, int index, int linespace) {
        int mStartX = x;
        for (int i = 0; i < ((Vector) mStringArr.elementAt(index)).size(); i++) {
            int temp = ((Integer) ((Vector) mStringArr.elementAt(index)).elementAt(i)).intValue();
            if (temp == CHAR_CODE_NEWLINE) {
                y += CHAR_HEIGHT + linespace;
                x = mStartX;
            } else if (temp == CHAR_CODE_SPACE) {
                // A space draws nothing; mCharWidth[50] is 5, so it advances 5 plus linespace.
                x += mCharWidth[temp] + linespace;
            } else if (temp == CHAR_CODE_END_PAGE) {
                return;
            } else {
                // The font image is a grid eight cells wide, where the low three bits pick the
                // column and the rest pick the row. For example, glyph 13 is column 5, row 1, so
                // the image is drawn at x-50, y-14 and the clip shows only that cell.
                int mCharOffsX = temp & 0x07;
                int mCharOffsY = (temp & 0xf8) >> 3;
                g.setClip(x, y, CHAR_WIDTH, CHAR_HEIGHT);
                g.drawImage(font1, x - mCharOffsX * CHAR_WIDTH, y - mCharOffsY * CHAR_HEIGHT, 0);
                x += mCharWidth[temp] + linespace;
            }
        }
    }
    /**
     * Uses the same drawing rules as drawString, but only over glyphs from this page's start
     * offset up to the next page's start, or to the end of the line on the last page.
     */
    public static void drawTextPage(Graphics g, int x, int y, int index, int page, int linespace) {
        int mStartX = x;
        int mStartIndex = mStringLenghtArr[index][page];
        int mEndIndex = ((Vector) mStringArr.elementAt(index)).size();
        if (((page + 1) < mStringLenghtArr[index].length)) {
            mEndIndex = mStringLenghtArr[index][page + 1];
        }
        for (int i = mStartIndex; i < mEndIndex; i++) {
            int temp = ((Integer) ((Vector) mStringArr.elementAt(index)).elementAt(i)).intValue();
            if (temp == CHAR_CODE_NEWLINE) {
                y += CHAR_HEIGHT + linespace;
                x = mStartX;
            } else if (temp == CHAR_CODE_SPACE) {
                x += mCharWidth[temp] + linespace;
            } else if (temp == CHAR_CODE_END_PAGE) {
                return;
            } else {
                int mCharOffsX = temp & 0x07;
                int mCharOffsY = (temp & 0xf8) >> 3;
                g.setClip(x, y, CHAR_WIDTH, CHAR_HEIGHT);
                g.drawImage(font1, x - mCharOffsX * CHAR_WIDTH, y - mCharOffsY * CHAR_HEIGHT, 0);
                x += mCharWidth[temp] + linespace;
            }
        }
    }
    /**
     * Sums mCharWidth plus linespace over every glyph, so newline and end-page glyphs add only
     * linespace and the result suits single-row strings. 0xff is counted as a space, and indices
     * beyond the width table add nothing.
     */
    public static int getStringWidth(int index, int linespace) {
        int res = 0;
        for (int i = 0; i < ((Vector) mStringArr.elementAt(index)).size(); i++) {
            int temp = ((Integer) ((Vector) mStringArr.elementAt(index)).elementAt(i)).intValue();
            if (temp == 0xff) {
                temp = CHAR_CODE_SPACE;
            }
            if (Globals.mCharWidth.length > temp) {
                res += mCharWidth[temp] + linespace;
            }
        }
        return res;
    }
    /**
     * Gives the pixel width drawInteger uses for val. Digits run from thousands down to units with
     * leading zeros skipped, and zero or negative values count as a single 0. For example, 205
     * skips the thousands digit and adds the widths of 2, 0 and 5: 6 + 7 + 6 = 19.
     */
    public static int getIntWidth(int val) {
        int n = 4;
        int width = 0;
        boolean fl = false;
        if (val <= 0) {
            val = 0;
            fl = true;
            n = 1;
        }
        int divisor = 1000;
        for (int i = 0; i < n; i++) {
            int temp = val / divisor;
            val %= divisor;
            divisor /= 10;
            // fl turns true after the first nonzero digit, so inner zeros, as in 205, are still
            // counted.
            if ((temp != 0) || ((fl) && (temp == 0))) {
                int mCharOffsX = CHAR_CODE_NUM0 + temp;
                width += mCharWidth[mCharOffsX] + CHAR_SPACE_NO;
                fl = true;
            }
        }
        return width;
    }
    /**
     * Draws val by the same digit rule as getIntWidth, so the two stay in step. Digit d is glyph
     * CHAR_CODE_NUM0 + d, which puts digits 8 and 9 on the second grid row.
     */
    public static void drawInteger(Graphics g, int x, int y, int val) {
        int n = 4;
        boolean fl = false;
        if (val <= 0) {
            val = 0;
            fl = true;
            n = 1;
        }
        int divisor = 1000;
        for (int i = 0; i < n; i++) {
            int temp = val / divisor;
            val %= divisor;
            divisor /= 10;
            if ((temp != 0) || ((fl) && (temp == 0))) {
                int mCharOffsX = CHAR_CODE_NUM0 + temp;
                mCharOffsX &= 0x07;
                int mCharOffsY = ((CHAR_CODE_NUM0 + temp) & 0xf8) >> 3;
                g.setClip(x, y, CHAR_WIDTH, CHAR_HEIGHT);
                g.drawImage(font1, x - mCharOffsX * CHAR_WIDTH, y - mCharOffsY * CHAR_HEIGHT, 0);
                x += mCharWidth[CHAR_CODE_NUM0 + temp] + CHAR_SPACE_NO;
                fl = true;
            }
        }
    }
    
    /**
     * Returns null when Image.createImage fails, for example on a missing resource, so callers
     * must handle null.
     */
    public static Image loadImage(String fileName) {
        Image img = null;
        try {
            
            img = Image.createImage(fileName);

        } catch (Exception ex) {
        }
        return img;
    }
    /**
     * Reads the high score from record 1 of the syslik store into MainCanvas.HISCORE; opening with
     * create set to true makes the store on first run. Returns false, with an alert for read
     * errors, when the store is empty or any step fails.
     */
    public static boolean loadRec() {
        boolean result = true;
        try {
            RecordStore mRS = RecordStore.openRecordStore(RECORD_STORE_FILE_NAME, true);
            int id = mRS.getNumRecords();
            if (0 == id) {
                result = false;
            } else {
                byte[] bytes = null;
                try {
                    bytes = mRS.getRecord(1);
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    DataInputStream dis = new DataInputStream(bais);
                    MainCanvas.HISCORE = dis.readInt();
                    dis.close();
                } catch (Exception ex1) {
                    showEx(ex1 + "");
                    result = false;
                }
            }
            mRS.closeRecordStore();
        } catch (Exception ex) {
            showEx(ex + "");
            result = false;
        }
        return result;
    }
    /**
     * Writes MainCanvas.HISCORE as a four-byte int. The first save adds the record, which gets ID
     * 1 in a new store, and later saves overwrite record 1, which loadRec reads back.
     */
    public static void saveRec(int num) {
        try {
            byte[] bytes = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(MainCanvas.HISCORE);
            RecordStore mRS = RecordStore.openRecordStore(RECORD_STORE_FILE_NAME, true);
            bytes = baos.toByteArray();
            if (mRS.getNumRecords() == 0) {
                mRS.addRecord(bytes, 0, bytes.length);
            } else {
                mRS.setRecord(1, bytes, 0, bytes.length);
            }
            mRS.closeRecordStore();
        } catch (Exception ex1) {
            showEx(ex1 + "");
        }
    }
    

    /**
     * Replaces the current screen with an alert that stays until it is dismissed; this depends on
     * Midlet.instance being set.
     */
    public static void showEx(String er) {
        Alert al = new Alert("ex");
        al.setString(er);
        al.setType(AlertType.CONFIRMATION);
        al.setTimeout(Alert.FOREVER);
        Display.getDisplay(Midlet.instance).setCurrent(al);
    }

    /**
     * Получить случайное целое число.
     * @param max - предельное значение
     * @return случайное целое число.
     */
    public static int getRnd(int max) {
        if (rnd == null) {
            rnd = new Random();
        }
        // The remainder lies between -(max-1) and max-1, so abs gives 0 to max-1; max must be
        // nonzero, or the remainder throws ArithmeticException.
        return Math.abs(rnd.nextInt() % max);
    }
}
