package dalbelio.syslik;

/**
 * Enemy, hole and hand constants, visible by plain name in any class that implements this
 * interface.
 */
public interface EnemyParamInterface {
    //параметры врагов
    public static final int ENEMY_HEIGHT = 28;
    public static final int ENEMY_WIDHT = 38;

    public static final int ENEMY_ON_SCREEN1 = 2;
    public static final int ENEMY_ON_SCREEN2 = 3;
    public static final int ENEMY_ON_SCREEN3 = 5;

    /**
     * Kept at -1 so it never matches a real enemy type, which runs from 0 to ENEMY_TYPES_COUNT -
     * 1.
     */
    public static final int ENEMY_TYPE_CLEAR = -1;
    public static final int ENEMY_TYPE0 = 0;
    public static final int ENEMY_TYPE1 = 1;
    public static final int ENEMY_TYPE2 = 2;
    /**
     * Must equal the number of ENEMY_TYPEn values above.
     */
    public static final int ENEMY_TYPES_COUNT = 3;

    public static final int ENEMY_STATE_UP = 0; //вылезает
    public static final int ENEMY_STATE_WAIT = 1; //ждет в норке
    public static final int ENEMY_STATE_DEAD0 = 2; //убит
    public static final int ENEMY_STATE_DEAD1 = 3; //убит - вылетел влево-вправо
    public static final int ENEMY_STATE_DEAD2 = 4; //убит - вынетел вверх

    public static final int ENEMY_MOVE_DIR_UP = 0; // вылезает
    /**
     * Wait codes use -6..-1 and 1..3, so they stay distinct from UP (0), DOWN (4) and the two hit
     * codes, and all of them fit in one direction value.
     */
    public static final int ENEMY_MOVE_DIR_WAITM6 = -6; //ждет в норке - короткая пауза (вылез максимально)
    public static final int ENEMY_MOVE_DIR_WAITM5 = -5; //ждет в норке - короткая пауза (вылез среднемаскимально 3px)
    public static final int ENEMY_MOVE_DIR_WAITM4 = -4; //ждет в норке - короткая пауза (вылез максимально)
    public static final int ENEMY_MOVE_DIR_WAITM3 = -3; //ждет в норке - средняя пауза (вылез среднемаскимально 8px)
    public static final int ENEMY_MOVE_DIR_WAITM2 = -2; // ждет в норке - длинная пауза (вылез среднемаскимально 3px)
    public static final int ENEMY_MOVE_DIR_WAITM1 = -1; // ждет в норке - длинная пауза (вылез среднемаскимально 3px)
    public static final int ENEMY_MOVE_DIR_WAIT0 = 1; //ждет в норке - короткая пауза (вылез максимально)
    public static final int ENEMY_MOVE_DIR_WAIT1 = 2; //ждет в норке  средняя пауза  (вылез среднемаскимально 8px)
    public static final int ENEMY_MOVE_DIR_WAIT2 = 3; //ждет в норке -  длинная пауза  (вылез среднемаскимально 3px)
    public static final int ENEMY_MOVE_DIR_DOWN = 4; //опускается
    public static final int ENEMY_MOVE_DIR_FHIT = 5; //убит (удар фоновый)
    public static final int ENEMY_MOVE_DIR_HIT = 6; //убит (удар)

//параметры норок
    public static final int HOLE_X = 0; //относительное смещение ноки
    /**
     * Keep these six values distinct and consecutive from 0 to 5.
     */
    public static final int HOLE_Y = 1; //положение норки  вод 0 до HOLE_MAX_Y (включительно)
    public static final int HOLE_TYPE = 2; //тип норки (+GAME_LEVEL получаем тип врага)
    public static final int HOLE_STATE = 3; //состояние норки (EXIST/DELETE)
    public static final int HOLE_HIT = 4; //норка ударена или нет.
    public static final int HOLE_POW = 5; //сколько раз ударена норка HOLE_HIT/HOLE_POW=[0..5]

//параметры анимации ноги
    public static final int HAND_FRAMES_COUNT = 3;
    /**
     * Negative, so it always sorts below HAND_ATTACK_FRAME (1).
     */
    public static final int HAND_DEF_FRAME = -3; //ограничение попадания
    public static final int HAND_ATTACK_FRAME = 1; //начался удар
    public static final int HAND_WIDTH = 27;
    public static final int HAND_HEIGHT = 82;
}
