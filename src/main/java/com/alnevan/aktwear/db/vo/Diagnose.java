/*
 * Groups code enums for the kind of diagnosis, abnormality, age band and sex. Each has a numeric
 * code and a static getInstance that turns a stored code back into a constant. The lookups differ
 * on unknown codes: DIAGNOSE_TYPE and EXCEPTION_TYPE return null, while AGE_PHASE falls back to
 * UNDER_AGE and SEX falls back to NO_DEFINE.
 */
package com.alnevan.aktwear.db.vo;

/**
 * 诊断类
 */
public class Diagnose {
    public enum DIAGNOSE_TYPE{
        BLOOD_OXYGEN(1,"血氧诊断"),
        HEART_RATE(2,"心率诊断"),
        SPORT(3,"运动诊断"),
        STEP(4,"步数"),
        DISTANCE(5,"距离");
        int type;
        String description;
        private DIAGNOSE_TYPE(int type,String description){
            this.type = type;
            this.description = description;
        }
        /**
         * Compares the code against each constant in turn; any value outside 1 to 5 returns null,
         * so callers must check the result before using it.
         */
        public static DIAGNOSE_TYPE getInstance(int type){
            if(BLOOD_OXYGEN.getType()==type)
                return BLOOD_OXYGEN;
            else if(HEART_RATE.getType()==type)
                return HEART_RATE;
            else if(SPORT.getType()==type)
                return SPORT;
            else if(STEP.getType()== type)
                return STEP;
            else if(DISTANCE.getType()== type)
                return DISTANCE;
            else
                return null;
        }

        public int getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum EXCEPTION_TYPE{
        NORMAL(0,"正常"),LOWER(1,"低于正常值"),HIGHER(2,"高于正常值"),;
        int type;
        String description;
        private EXCEPTION_TYPE(int type,String description){
            this.type= type;
            this.description=description;
        }

        /**
         * Returns null for any code outside 0 to 2.
         */
        public static EXCEPTION_TYPE getInstance(int type){
            if(NORMAL.getType()==type)
                return NORMAL;
            else if(LOWER.getType()==type)
                return LOWER;
            else if (HIGHER.getType()==type)
                return HIGHER;
            else
                return null;
        }

        public int getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum AGE_PHASE{
        UNDER_AGE(1,"未成年，6～18"),
        ADULT(2,"成年人，18～60"),
        AGED_PEOPLE(3,"老年人，大于60");

        int phase;
        String description;

        private AGE_PHASE(int phase, String description) {
            this.phase = phase;
            this.description = description;
        }

        /**
         * An unknown phase, such as 0, returns UNDER_AGE rather than null.
         */
        public static AGE_PHASE getInstance(int phase){
            if(UNDER_AGE.getPhase()==phase)
                return UNDER_AGE;
            else if(ADULT.getPhase()==phase)
                return ADULT;
            else if(AGED_PEOPLE.getPhase()==phase)
                return AGED_PEOPLE;
            else
                return UNDER_AGE;
        }

        /**
         * The ranges overlap at 18 and the first branch wins, so 18 gives UNDER_AGE, 19 to 59 give
         * ADULT, and 60 or more give AGED_PEOPLE. Ages of 6 and below, including negatives, also
         * fall through to UNDER_AGE.
         */
        public static AGE_PHASE age2agePhase(int age){
            if(age>6&&age<=18)
                return UNDER_AGE;
            else if(age>=18&&age<60)
                return ADULT;
            else if(age>=60)
                return AGED_PEOPLE;
            else
                return UNDER_AGE;
        }

        public int getPhase() {
            return phase;
        }

        public String getDescription() {
            return description;
        }
    }
    public enum SEX{
        NO_DEFINE(-1),MALE(1),FEMALE(2);
        int sex;
        private SEX(int sex){
            this.sex = sex;
        }
        /**
         * Any code other than 1 or 2, including 0, maps to NO_DEFINE.
         */
        public static SEX getInstance(int sex){
            if(NO_DEFINE.getSex()==sex)
                return NO_DEFINE;
            else if(MALE.getSex()==sex)
                return MALE;
            else if(FEMALE.getSex()==sex)
                return FEMALE;
            else
                return NO_DEFINE;
        }

        public int getSex() {
            return sex;
        }

        /**
         * Changes the code on the enum constant itself, which is shared across the process, so
         * getInstance then matches the new value for every caller.
         */
        public void setSex(int sex) {
            this.sex = sex;
        }
    }
}
