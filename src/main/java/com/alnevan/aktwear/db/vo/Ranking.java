/*
 * Holds one ranking row: a user's step count and general grade, optionally with a date, with id
 * and userId identifying it. Equality and hashing use all five fields, so two rankings match only
 * when every field matches.
 */
package com.alnevan.aktwear.db.vo;

public class Ranking {
    private int id;
    private int userId;
    private int step;
    private int generalGrade;
    private String date;

    public Ranking(){}
    public Ranking(String date){
        this.date = date;
    }
    /**
     * Fills only step and grade; id and userId stay 0 and date stays null.
     */
    public Ranking(int step,int gereralGrade){
        this.step = step;
        this.generalGrade = gereralGrade;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getGeneralGrade() {
        return generalGrade;
    }

    public void setGeneralGrade(int generalGrade) {
        this.generalGrade = generalGrade;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Ranking ranking = (Ranking) o;

        if (id != ranking.id) return false;
        if (userId != ranking.userId) return false;
        if (step != ranking.step) return false;
        if (generalGrade != ranking.generalGrade) return false;
        // True when both dates are null or both are equal strings; a null date on only one side
        // gives false.
        return !(date != null ? !date.equals(ranking.date) : ranking.date != null);

    }

    @Override
    public int hashCode() {
        // Combines the fields in declaration order with multiplier 31, using the same fields as
        // equals; e.g. id 1, userId 2, step 3, grade 4 and no date give 986110.
        int result = id;
        result = 31 * result + userId;
        result = 31 * result + step;
        result = 31 * result + generalGrade;
        result = 31 * result + (date != null ? date.hashCode() : 0);
        return result;
    }
}
