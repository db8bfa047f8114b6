package com.cymevex.bluetoothcommunication;

/**
* @Title: CardSurfaceInformation.java
* @ClassName: CardSurfaceInformation
* @Demand:JNI返回的卡表面信息接口类
*/
public class CardSurfaceInformation
{
    //JNI返回的结果
    public int result;
    //人员员工号
    public String staffNumbers;
    //出生日期
    public String birth;
    //姓名
    public String name;
    //卷号
    public String rollNumber;
    //发证日期
    public String issuerdate;
    //文化程度
    public String education;
    // 毕业时间
    public String graduationDate;
}
