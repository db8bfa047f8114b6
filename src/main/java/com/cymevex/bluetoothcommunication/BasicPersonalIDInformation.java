package com.cymevex.bluetoothcommunication;

/**
 * @Title: BasicPersonalIDInformation.java
 * @ClassName: BasicPersonalIDInformation
 * @Demand:JNI返回的读基本个人身份信息接口类
 */
public class BasicPersonalIDInformation
{
    //JNI返回的结果
    public int result;
    /** 姓名 */
    public String name;
    /** 姓名拼音*/
    public String namePinyin;
    /** 证件类别*/
    public String certificateType;
    /** 证件号 */
    public String idCardNumber;
    /** 性别 */
    public String sex;
    /** 国家、地区 */
    public String country;
    /** 港澳台居住证号 */
    public String HK_Macao_Taiwan_OverseasOuterCode;
    /**账号*/
    public String account;
    /**卷号*/
    public String rollNumber;
    /**民族*/
    public String nation;
    /**出生日期*/
    public String birth;
    /**老家住址*/
    public String hometown;
    /**学历证号码*/
    public String educationCardIDNumber;
}
