/*
 * An xUtils entity mapped to table t_users, which is also Serializable so it can be passed whole.
 * It holds login data, profile strings, goal numbers, notification switches and the bound device
 * type. The field initialisers set the defaults for any object built with new: step goal 8000,
 * calorie goal 300, distance goal 4100, phone and SMS alerts on, QQ and WeChat alerts off,
 * sedentary and lost-detection on, lostLevel -1 and isLogin 1. DeviceTypeActivity reads and writes
 * deviceType, where an empty string means unbound and a type name means bound.
 */
package com.talviren.akt.dto;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户信息持久化实体类<br/>
 */
@Table(name = "t_users")
public class UserDto implements Serializable {

    /**
     * Declared autoGen, so the database assigns the id when a new user row is saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    //账号
    @Column(name = "account")
    private String account;
    //MD5签名后的密码
    @Column(name = "md5Pwd")
    private String md5Pwd;
    //头像地址
    @Column(name = "headImg")
    private String headImg;
    //用户昵称
    @Column(name = "name")
    private String name;
    //性别
    @Column(name = "sex")
    private String sex;
    //身高
    @Column(name = "height")
    private String height;
    //体重
    @Column(name = "weight")
    private String weight;
    //出生日期
    @Column(name = "birth")
    private String birth;
    //电子邮箱
    @Column(name = "email")
    private String email;
    //是否完善过资料
    @Column(name = "isPerfectInfo")
    private boolean isPerfectInfo = false;
    //是否处于登录状态
    @Column(name = "isLogin")
    private int isLogin = 1;
    //绑定的设备类型
    @Column(name = "deviceType")
    private String deviceType;
    //语言
    @Column(name = "language")
    private int language = 0;
    /**
     * 目标步数
     */
    @Column(name = "tarStep")
    private int tarStep = 8000;
    /**
     * 目标卡路里
     */
    @Column(name = "tarCal")
    private int tarCal = 300;
    /**
     * 目标距离
     */
    @Column(name = "tarDistance")
    private int tarDistance = 4100;

    /**
     * 允许弹出电话信息
     */
    @Column(name = "phone")
    private boolean phone = true;
    /**
     * 允许弹出短信信息
     */
    @Column(name = "sms")
    private boolean sms = true;
    /**
     * 允许弹出QQ信息
     */
    @Column(name = "qq")
    private boolean qq = false;
    /**
     * 允许弹出微信信息
     */
    @Column(name = "wechat")
    private boolean wechat = false;

    /**
     * 久坐提醒
     */
    @Column(name = "sedentary")
    private boolean sedentary = true;
    /**
     * 防丢自动检测
     */
    @Column(name = "lost")
    private boolean lost = true;
    /**
     * 防丢等级
     */
    @Column(name = "lostLevel")
    private int lostLevel = -1;

    public String getAccount() {
        return account;
    }

    public String getBirth() {
        return birth;
    }

    /**
     * Returns null for a user who has never bound a device and an empty string after an unbind in
     * DeviceTypeActivity. Neither value matches a device type name.
     */
    public String getDeviceType() {
        return deviceType;
    }

    public String getEmail() {
        return email;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    /**
     * An int rather than a boolean, starting at 1 for a newly built object.
     */
    public int getIsLogin() {
        return isLogin;
    }

    public int getLostLevel() {
        return lostLevel;
    }

    /**
     * Returns whatever string was stored. No hashing happens in this class.
     */
    public String getMd5Pwd() {
        return md5Pwd;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public int getTarCal() {
        return tarCal;
    }

    public int getTarDistance() {
        return tarDistance;
    }

    public int getTarStep() {
        return tarStep;
    }

    public String getWeight() {
        return weight;
    }

    public boolean isLost() {
        return lost;
    }

    public boolean isPerfectInfo() {
        return isPerfectInfo;
    }

    public boolean isPhone() {
        return phone;
    }

    public boolean isQq() {
        return qq;
    }

    public boolean isSedentary() {
        return sedentary;
    }

    public boolean isSms() {
        return sms;
    }

    public boolean isWechat() {
        return wechat;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    /**
     * DeviceTypeActivity passes either a type name or an empty string here, and saves the user
     * right after.
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public void setLost(boolean lost) {
        this.lost = lost;
    }

    public void setLostLevel(int lostLevel) {
        this.lostLevel = lostLevel;
    }

    public void setMd5Pwd(String md5Pwd) {
        this.md5Pwd = md5Pwd;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The setter drops the "is" prefix because the boolean getter is isPerfectInfo(), yet it still
     * writes the isPerfectInfo field.
     */
    public void setPerfectInfo(boolean perfectInfo) {
        isPerfectInfo = perfectInfo;
    }

    public void setPhone(boolean phone) {
        this.phone = phone;
    }

    public void setQq(boolean qq) {
        this.qq = qq;
    }

    public void setSedentary(boolean sedentary) {
        this.sedentary = sedentary;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    public void setTarCal(int tarCal) {
        this.tarCal = tarCal;
    }

    public void setTarDistance(int tarDistance) {
        this.tarDistance = tarDistance;
    }

    public void setTarStep(int tarStep) {
        this.tarStep = tarStep;
    }

    public void setWechat(boolean wechat) {
        this.wechat = wechat;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * The int fields language, tarStep, tarCal and tarDistance are printed inside quotes, so the
     * defaults appear as tarStep='8000'. language has no getter or setter in this class and is
     * read only here.
     */
    @Override
    public String toString() {
        return "UserDto{" +
                "id=" + id +
                ", account='" + account + '\'' +
                ", md5Pwd='" + md5Pwd + '\'' +
                ", headImg='" + headImg + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", birth='" + birth + '\'' +
                ", email='" + email + '\'' +
                ", isPerfectInfo=" + isPerfectInfo +
                ", isLogin=" + isLogin +
                ", deviceType='" + deviceType + '\'' +
                ", phone=" + phone +
                ", sms=" + sms +
                ", qq=" + qq +
                ", wechat=" + wechat +
                ", sedentary=" + sedentary +
                ", lost=" + lost +
                ", lostLevel=" + lostLevel +
                ", language='" + language + '\'' +
                ", tarStep='" + tarStep + '\'' +
                ", tarCal='" + tarCal + '\'' +
                ", tarDistance='" + tarDistance + '\'' +
                '}';
    }
}
