package com.cymevex.bluetoothcommunication;

/**
* @Title: TrafficTicketSpecialOffersInformation.java
* @ClassName: TrafficTicketSpecialOffersInformation
* @Demand:JNI返回的交通优惠信息接口类
*/
public class TrafficTicketSpecialOffersInformation
{
    //JNI返回的结果
    public int result;
    //有效开始时间
    public String startDate;
    //有效截至时间
    public String endData;
    //有效上车位置
    public String startPoint;
    //有效下车位置
    public String endPoint;
    //有效交通工具
    public String transportation;
}
