/*
 * Holds one health advice entry, mapped by the Table and Column annotations to the healthAdvice
 * table, and passes it between Android components as a Parcelable. Every field is a nullable
 * object: adviceID is the Id column and the rest are strings. writeToParcel packs the twelve
 * fields into a map keyed 1 to 12 with string values. CREATOR reads that map back and restores
 * each field through its setter, so the two key lists must stay in step. type and diagnoseType are
 * separate columns, and neither argument constructor sets type.
 */
package com.alnevan.aktwear.db.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@Table(name = DiagnoseAdvice.TAB_NAME)
public class DiagnoseAdvice implements Parcelable{

    public static final String TAB_NAME = "healthAdvice";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DIAGNOSE_VALUE = "value";
    private static final String COLUMN_RegID = "userID";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_GENERAL = "general";
    private static final String COLUMN_DETAIL = "detail";
    private static final String COLUMN_URL = "imageURL";
    private static final String COLUMN_IMAGE_LOCAL_PATH = "imageLocalPath";
    private static final String COLUMN_EXCEPTION_TYPE = "exceptionType";
    private static final String COLUMN_DIAGNOSE_TYPE = "diagnoseType";
    private static final String COLUMN_DIAGNOSE_TITLE = "title";

    /**
     * An Integer, so a row not yet stored can hold null. After a parcel round trip a null comes
     * back as -1.
     */
    @Column(name = COLUMN_ID)
    @Id
    private Integer adviceID;

    @Column(name = COLUMN_RegID)
    private String userId;

    @Column(name = COLUMN_TIME)
    private String time;

    /**
     * Kept apart from diagnoseType. The eight-argument constructor fills diagnoseType, not this
     * field.
     */
    @Column(name = COLUMN_TYPE)
    private String type;

    /**
     * The important advice to user
     */
    @Column(name = COLUMN_GENERAL)
    private String general;
    @Column(name = COLUMN_DETAIL)
    private String detail;

    /**
     * the url of image in web server
     */
    @Column(name = COLUMN_URL)
    private String imageUrl;

    /**
     * the local path of image
     */
    @Column(name = COLUMN_IMAGE_LOCAL_PATH)
    private String imageLocalPath;

    @Column(name = COLUMN_EXCEPTION_TYPE)
    private String exceptionType;

    @Column(name = COLUMN_DIAGNOSE_TYPE)
    private String diagnoseType;

    @Column(name = COLUMN_DIAGNOSE_VALUE)
    private String value;

    @Column(name = COLUMN_DIAGNOSE_TITLE)
    private String title;

    public DiagnoseAdvice(){}

    /**
     * The type argument is stored in diagnoseType. adviceID, type, exceptionType and title stay
     * null.
     */
    public DiagnoseAdvice(String regID, String time, String type, String general, String detail,
                          String imageUrl, String imageLocalPath, String value) {
        this.userId = regID;
        this.time = time;
        this.diagnoseType = type;
        this.general = general;
        this.detail = detail;
        this.imageUrl = imageUrl;
        this.imageLocalPath = imageLocalPath;
        this.value = value;
    }

    /**
     * Leaves adviceID, userId, type, both image fields, exceptionType and title null.
     */
    public DiagnoseAdvice(String time, String general, String value, String diagnoseType, String detail) {
        this.time = time;
        this.general = general;
        this.value = value;
        this.diagnoseType = diagnoseType;
        this.detail = detail;
    }

    /**
     * Takes value before diagnoseType and puts general fourth, then passes the arguments in the
     * constructor's own order: time, general, value, diagnoseType, detail. Check both orders when
     * changing either signature.
     */
    public static DiagnoseAdvice getTestInstance(String time, String value, String diagnoseType, String general, String detail){
        return new DiagnoseAdvice(time, general, value, diagnoseType, detail);
    }

    public Integer getAdviceID() {
        return adviceID;
    }

    public void setAdviceID(Integer adviceID) {
        this.adviceID = adviceID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGeneral() {
        return general;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    public String getDiagnoseType() {
        return diagnoseType;
    }

    public void setDiagnoseType(String diagnoseType) {
        this.diagnoseType = diagnoseType;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // time is printed without quotes, unlike the other strings, and a null field prints as
        // null.
        return "DiagnoseAdvice{" +
                "adviceID=" + adviceID +
                ", userId='" + userId + '\'' +
                ", time=" + time +
                ", type='" + type + '\'' +
                ", general='" + general + '\'' +
                ", detail='" + detail + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageLocalPath='" + imageLocalPath + '\'' +
                ", exceptionType='" + exceptionType + '\'' +
                ", diagnoseType='" + diagnoseType + '\'' +
                ", value='" + value + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 tells the platform that the parcel carries no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 1 Integer,
        // 2 userId,
        // 3 time,
        // 4 type,
        // 5 general,
        // 6 detail,
        // 7 imageUrl,
        // 8 imageLocalPath,
        // 9 exceptionType,
        // 10 diagnoseType,
        // 11 value,
        // 12 title
        Map<Integer, String> map = new LinkedHashMap<>();
        // adviceID goes in as its decimal text, so 42 becomes "42", and null becomes the empty
        // string. Every other field goes in as it is, null included.
        map.put(1, this.adviceID == null ? "" : this.adviceID+"");
        map.put(2, this.userId);
        map.put(3, this.time);
        map.put(4, this.type);
        map.put(5, this.general);
        map.put(6, this.detail);
        map.put(7, this.imageUrl);
        map.put(8, this.imageLocalPath);
        map.put(9, this.exceptionType);
        map.put(10, this.diagnoseType);
        map.put(11, this.value);
        map.put(12, this.title);
        // This map is the only thing written, so CREATOR must read it back as one map rather than
        // field by field.
        dest.writeMap(map);
    }


    /**
     * Parcelable needs this static field. The platform looks it up by name to rebuild instances.
     */
    public static final Creator<DiagnoseAdvice> CREATOR = new Creator<DiagnoseAdvice>() {
        @Override
        public DiagnoseAdvice createFromParcel(Parcel parcel) {
            DiagnoseAdvice advice = new DiagnoseAdvice();
            // The map holds only Integer keys and String values, which the platform can read
            // without an app class loader. For key 1, "" becomes -1 rather than null, and any
            // other text goes through Integer.valueOf. That means non-numeric text, or a missing
            // key 1 (read as null), throws NumberFormatException.
            HashMap<Integer, String> map = parcel.readHashMap(ClassLoader.getSystemClassLoader());
            // 1 Integer,
            // 2 userId,
            // 3 time,
            // 4 type,
            // 5 general,
            // 6 detail,
            // 7 imageUrl,
            // 8 imageLocalPath,
            // 9 exceptionType,
            // 10 diagnoseType,
            // 11 value,
            // 12 title
            advice.setAdviceID(("".equals(map.get(1)) ? -1 : Integer.valueOf(map.get(1))));
            // Keys 2 to 12 go straight to their setters, and an absent key gives null.
            advice.setUserId(map.get(2));
            advice.setTime(map.get(3));
            advice.setType(map.get(4));
            advice.setGeneral(map.get(5));
            advice.setDetail(map.get(6));
            advice.setImageUrl(map.get(7));
            advice.setImageLocalPath(map.get(8));
            advice.setExceptionType(map.get(9));
            advice.setDiagnoseType(map.get(10));
            advice.setValue(map.get(11));
            advice.setTitle(map.get(12));
            return advice;
        }

        @Override
        public DiagnoseAdvice[] newArray(int i) {
            return new DiagnoseAdvice[i];
        }
    };

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
