/*
 * Maps the numeric codes 1 to 6 for kinds of health data to constants, with NOT_DEFINE (-1) for
 * any other code.
 */
package com.alnevan.aktwear;

public enum DATA_TYPE {
    /**
     * 步数
     */
    STEP(1),
    /**
     * 距离
     */
    DISTANCE(2),
    /**
     * 卡路里
     */
    CALORIES(3),
    /**
     * 血氧
     */
    BLOOD_OXYGEN(4),
    /**
     * 心率
     */
    HEART_RATE(5),
    /**
     * 睡眠
     */
    SLEEP(6),
    /**
     * 未定义类型
     */
    NOT_DEFINE(-1);

    private int type;

    DATA_TYPE(int type) {
        this.type = type;
    }

    public int getCode() {
        return type;
    }

    /**
     * Scans values() in order; a code like 7 finds no match and returns NOT_DEFINE, and so does
     * -1.
     */
    public static DATA_TYPE getInstance(int type) {
        DATA_TYPE dt = NOT_DEFINE;
        for (DATA_TYPE t : values())
            if (t.getCode() == type)
                return t;
        return dt;
    }
}
