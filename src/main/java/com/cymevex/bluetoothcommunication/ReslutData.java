package com.cymevex.bluetoothcommunication;

/**
 * @Title: ReslutData.java
 * @ClassName: ReslutData
 * @Demand:JNI接口跳转相关
 */
public class ReslutData
{
    //JNI返回类型
    public int result;
    //姓名
    public String name;
    //性别
    public String sex;
    //民族
    public String nation;
    //出生年月日
    public String birth;
    //证件号码
    public String cardNumber;
    //社保卡号
    public String socialSecurityNumber;
}
