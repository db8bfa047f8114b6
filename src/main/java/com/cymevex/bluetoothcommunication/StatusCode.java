package com.cymevex.bluetoothcommunication;

/**
 * @Title: StatusCode.java
 * @ClassName: StatusCode
 * @Demand:JNI返回的code码
 */
public interface StatusCode
{
    /**
     * Codes -11 to -15 repeat the values of IFD_ConnectError through IFD_CheckSumError, so read a
     * returned code against the call that produced it. One switch over both groups fails to
     * compile on the duplicate labels.
     */
    public static final int ERROR_HEAD=-11;//收到的数据头错误
    public static final int ERROR_RECV=-12;//接收超时
    public static final int ERROR_XOR=-13;//校验码不对
    public static final int ERROR_TAIL=-14;//结束码不对
    public static final int ERROR_SEND=-15;//发送失败
    public static final int ERROR_PARAMENT=-16;//入参超出范围
    public static final int ERROR_HANDLE=-17;//未找到CCID设备，或获取设备信息失败
    public static final int ERROR_TIME=-18;//读取命令超时
    public static final int ERROR_LEN=-19;//返回长度错误
    /**
     * OK_DLL, IFD_OK and JR_OK are all 0, so success can be tested against any of them.
     */
    public static final int OK_DLL=0;
	public static final int IFD_OK = 0;             //DLL调用成功
	public static final int IFD_ICC_TypeError  =-1;    //卡类型不支持
	public static final int IFD_ICC_NoExist = -2;   //无卡或没有上电
	public static final int IFD_ICC_NoPower= -3;    //没有上电或卡不支持
	public static final int IFD_ICC_NoResponse=-4;  //卡片无应答

	public static final int IFD_ConnectError = -11;     //连接失败
	public static final int IFD_UnConnected = -12;      //未连接
	public static final int IFD_BadCommand = -13;       //错误命令
	public static final int IFD_ParameterError= -14;    //参数错误
	public static final int IFD_CheckSumError = -15;       //数据校验错误

	public static final int IFD_SendAgain = -40;    //请重发

	//非接卡错误码
	public static final int JR_OK = 0;//找卡成功
	public static final int IFD_TypeB_attrib_Error	= -21;//PICC attrib
	public static final int IFD_TypeB_Find_Error 	= -22;//PICC Find
	public static final int IFD_M1_Auth_Error 		= -23;//M1卡认证错误
	public static final int IFD_TypeA_RATS_Error 	= -24;//寻卡不成应答错误
	public static final int IFD_TypeA_Select_Error 	= -25;//Select错误
	public static final int IFD_TypeA_Anticoll_Error= -26;//Anticoll错误
	public static final int IFD_TypeA_MoreCard_Error= -27;//PICC存在多张卡
	public static final int IFD_TypeA_Find_Error 	= -28;//PICC Find

}
