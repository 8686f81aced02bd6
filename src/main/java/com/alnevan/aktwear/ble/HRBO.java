/*
 * Holds one heart-rate and blood-oxygen sample from the watch, stamped with the creation time by
 * the two-argument constructor, while the no-argument one leaves time at 0. Each value is checked
 * against fixed limits.
 */
package com.alnevan.aktwear.ble;

import com.alnevan.aktwear.db.vo.Diagnose;

public class HRBO {

    private long time;
    /**
     * Kept as the watch's raw bytes; the getters read them unsigned, so 130 reads as 130.
     */
    private byte heartRate;// 心率值
    private byte bloodOxygen;// 血氧值

    public HRBO(){

    }

    public HRBO(byte heartRate, byte bloodOxygen){
        this.time = System.currentTimeMillis();
        this.heartRate = heartRate;
        this.bloodOxygen = bloodOxygen;
    }

    public int getHeartRate() {
        return heartRate & 0xFF;
    }
    public long getTime() {
        return time;
    }
    public void setHeartRate(byte heartRate) {
        this.heartRate = heartRate;
    }

    public int getBloodOxygen() {
        return bloodOxygen & 0xFF;
    }

    public void setBloodOxygen(byte bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
    }

    /**
     * For ADULT, below 60 is LOWER and above 100 is HIGHER; for AGED_PEOPLE the limits are 50 and
     * 95, and any other phase gives NORMAL. A rate of 55 is LOWER for an adult but NORMAL for aged
     * people.
     */
    public Diagnose.EXCEPTION_TYPE isHrException(Diagnose.AGE_PHASE agePhase){
        Diagnose.EXCEPTION_TYPE et = Diagnose.EXCEPTION_TYPE.NORMAL;
        switch (agePhase){

            case ADULT:
                if (this.getHeartRate() < 60) {
                    et = Diagnose.EXCEPTION_TYPE.LOWER;
                }
                if (this.getHeartRate() > 100) {
                    et = Diagnose.EXCEPTION_TYPE.HIGHER;
                }
                break;
            case AGED_PEOPLE:
                if (this.getHeartRate() < 50) {
                    et = Diagnose.EXCEPTION_TYPE.LOWER;
                }
                if (this.getHeartRate() > 95) {
                    et = Diagnose.EXCEPTION_TYPE.HIGHER;
                }
                break;
        }

        return et;
    }

    /**
     * A reading of 93 gives LOWER and 94 gives NORMAL.
     */
    public Diagnose.EXCEPTION_TYPE isBloodOxygenException(){
        return this.bloodOxygen < 94 ? Diagnose.EXCEPTION_TYPE.LOWER : Diagnose.EXCEPTION_TYPE.NORMAL;
    }
}
