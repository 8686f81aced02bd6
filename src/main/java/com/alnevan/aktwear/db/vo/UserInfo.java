/*
 * Carries a user's account and profile as strings mapped to table user_info by column annotations,
 * plus fields without annotations that hold related data: alarms, friends, device, daily targets,
 * measurements, ranking and diagnosis. Identity rests on RegID alone: equals and hashCode compare
 * and hash only that field, so two objects with the same RegID count as the same user in lists and
 * hashed collections. The constructors each fill just a few fields, leaving the rest null.
 */
package com.alnevan.aktwear.db.vo;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;

import java.util.List;

@Table(name = "user_info")
public class UserInfo {
    /**
     * Gender itself is stored as a String, while these constants are ints.
     */
    public final static int GENDER_MALE = 1;
    public final static int GENDER_FEMALE = 2;

    /**
     * An Integer, so it stays null until assigned; getId unboxes it.
     */
    @Column(name = "_id")
    @Id
    private Integer id;

    /**
     * The column is named userID, unlike the field, so queries by column must use userID.
     */
    @Column(name = "userID")
    private String RegID;

    @Column(name = "email")
    private String Email;

    @Column(name = "name")
    private String NickName;

    @Column(name = "pwd")
    private String Pwd;

    @Column(name = "phone")
    private String MobileNo;

    @Column(name = "sex")
    private String Gender;

    @Column(name = "birthday")
    private String Birthday;

    @Column(name = "height")
    private String Height;

    @Column(name = "weight")
    private String Weight;

    @Column(name = "deviceSN")
    private String DeviceSN;

    @Column(name = "city")
    private String City;

    @Column(name = "province")
    private String Province;

    @Column(name = "country")
    private String Country;

    @Column(name = "userType")
    private String UserType;

    @Column(name = "userLevel")
    private String UserLevel;

    @Column(name = "fans")
    private String Fans;

    @Column(name = "photo")
    private String photo;

    /**
     * Fields from here down carry no column annotation.
     */
    private List<Alarm> alarms;

    private List<UserInfo> friends;

    private DeviceInfo deviceInfo;

    private String authcode;

    /**
     * Targets are boxed Integers and may be null.
     */
    private Integer stepTarget;

    private Integer distanceTarget;

    private Integer calorieTarget;

    private List<MeaSureData> measureDatas;

    /**
     * Filled together with RegID by the (String, int) constructor; 0 when not set.
     */
    private int friendStatus;

    private Ranking ranking;

    private DiagnoseAdvice diagnose;

    public DiagnoseAdvice getDiagnose() {
        return diagnose;
    }

    public void setDiagnose(DiagnoseAdvice diagnose) {
        this.diagnose = diagnose;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;

        // RegID must be non-null on this object or a NullPointerException follows; a null RegID on
        // the other object just gives false. Other fields are ignored, so records that differ only
        // in name or profile are equal.
        return RegID.equals(userInfo.RegID);

    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, keeping the two consistent; a null RegID
        // throws here too.
        return RegID.hashCode();
    }

    /**
     * Sets only RegID and friendStatus, leaving every profile field null.
     */
    public UserInfo(String regID, int status) {
        RegID = regID;
        friendStatus = status;
    }

    /**
     * Fills email, nickname and password only; RegID stays null, so equals and hashCode on this
     * object throw until setRegID is called.
     */
    public UserInfo(String email, String nickName, String pwd) {
        Email = email;
        NickName = nickName;
        Pwd = pwd;
    }

    /**
     * Fills phone and password only, with the same null-RegID rule as above.
     */
    public UserInfo(String mobileNo, String pwd) {
        MobileNo = mobileNo;
        Pwd = pwd;
    }

    public UserInfo() {
    }

    public Ranking getRanking() {
        return ranking;
    }

    public void setRanking(Ranking ranking) {
        this.ranking = ranking;
    }

    public int getId() {
        // Unboxing a null id throws NullPointerException, so this works only after the id is set.
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<UserInfo> getFriends() {
        return friends;
    }

    public void setFriends(List<UserInfo> friends) {
        this.friends = friends;
    }

    public String getDeviceSN() {
        return DeviceSN;
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    public void setAlarms(List<Alarm> alarms) {
        this.alarms = alarms;
    }

    public String getRegID() {
        return RegID;
    }


    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String pwd) {
        Pwd = pwd;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }

    public void setDeviceSN(String deviceSN) {
        DeviceSN = deviceSN;
    }

    public void setRegID(String regID) {
        RegID = regID;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public String getUserLevel() {
        return UserLevel;
    }

    public void setUserLevel(String userLevel) {
        UserLevel = userLevel;
    }

    public String getFans() {
        return Fans;
    }

    public void setFans(String fans) {
        Fans = fans;
    }

    /**
     * Alias for getPhoto: the profile getter and setter read and write the same photo field.
     */
    public String getProfile() {
        return photo;
    }

    public void setProfile(String profile) {
        this.photo = profile;
    }

    public int getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getAuthcode() {
        return authcode;
    }

    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    public Integer getStepTarget() {
        return stepTarget;
    }

    public void setStepTarget(Integer stepTarget) {
        this.stepTarget = stepTarget;
    }

    public Integer getDistanceTarget() {
        return distanceTarget;
    }

    public void setDistanceTarget(Integer distanceTarget) {
        this.distanceTarget = distanceTarget;
    }

    public Integer getCalorieTarget() {
        return calorieTarget;
    }

    public void setCalorieTarget(Integer calorieTarget) {
        this.calorieTarget = calorieTarget;
    }

    @Override
    public String toString() {
        // Lists every column field plus alarms and friends; friends print through their own
        // toString, so nested users appear inline. Device, targets, measurements, ranking,
        // diagnosis, friendStatus and authcode are left out.
        return "UserInfo{" +
                "id=" + id +
                ", RegID='" + RegID + '\'' +
                ", Email='" + Email + '\'' +
                ", NickName='" + NickName + '\'' +
                ", Pwd='" + Pwd + '\'' +
                ", MobileNo='" + MobileNo + '\'' +
                ", Gender='" + Gender + '\'' +
                ", Birthday='" + Birthday + '\'' +
                ", Height='" + Height + '\'' +
                ", Weight='" + Weight + '\'' +
                ", DeviceSN='" + DeviceSN + '\'' +
                ", City='" + City + '\'' +
                ", Province='" + Province + '\'' +
                ", Country='" + Country + '\'' +
                ", UserType='" + UserType + '\'' +
                ", UserLevel='" + UserLevel + '\'' +
                ", Fans='" + Fans + '\'' +
                ", photo='" + photo + '\'' +
                ", alarms=" + alarms +
                ", friends=" + friends +
                '}';
    }

    /**
     * Two users sharing RegID "1" print as equal, showing that no other field affects equality.
     */
    public static void main(String[] args) {
        UserInfo u1 = new UserInfo();
        u1.setRegID("1");
        UserInfo u2 = new UserInfo();
        u2.setRegID("1");
        System.out.println(u1.toString());
        System.out.println(u2.toString());
        System.out.println(u1.equals(u2));
    }

    public void setMeasureDatas(List<MeaSureData> measureDatas) {
        this.measureDatas = measureDatas;
    }

    public List<MeaSureData> getMeasureDatas() {
        return measureDatas;
    }

    // stride length estimated as 40% of height
    public Double getStepLen() {
        // Height must hold a decimal number: null throws NullPointerException and other text
        // throws NumberFormatException; e.g. "175" gives 70.0.
        return Double.valueOf(Height) * 0.4;
    }
}
