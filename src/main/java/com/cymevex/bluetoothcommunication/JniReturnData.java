package com.cymevex.bluetoothcommunication;

/**
 * @Title: JniReturnData.java
 * @ClassName: JniReturnData
 * @Demand:JNI接口跳转相关
 */
public class JniReturnData
{
    //JNI返回类型
    public int result;
    //IC卡号
    public String ICCardNumber;
    // 生效和失效日期
    public String effectiveDate;
    // 第二磁道信息(track2)
    public String secondTrackinformation;
    //D55指令返回的交易数据长度
    public int receveDataLen;
    //ic卡信息的长度
    public int pcICInfoLen;
    //ic卡信息
    public String pcICInfo;
    //D55域长度
    public int pchD55Len;
    //D55
    public String pchD55;
    //D60域长度
    public int pchD60Len;
    //D60
    public String pchD60;
    //GAC3域长度
    public int pchGAC3Len;
    //GAC3
    public String pchGAC3;
    //D55指令返回的交易数据
    public String receveData;
}
