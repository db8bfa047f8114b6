/*
 * Drives a Bluetooth card-reader terminal from one screen: each button handler sends one command
 * through a BlueToothCommunication object and prints the reply as text lines in llGroup. A
 * connection is opened either to a fixed address or to one picked in DeviceListActivity. The
 * blocking RFCOMM connect runs on a worker thread, and the connection object and the
 * blueToothState flag are then published on the main thread. The broadcast receiver clears that
 * flag when the link drops, and every command handler checks it before touching the device. Read
 * calls return a byte count above zero and fill a buffer, which is shown as hex; most write calls
 * report success only when they return 0. Most handlers share the ReadBuffer and ReadLength
 * fields, so each call overwrites what the previous one left there.
 */
package com.cymevex.bluetoothminipay;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.bluetoothUtil.DeviceListActivity;
import com.cymevex.bluetoothcommunication.BasicPersonalIDInformation;
import com.cymevex.bluetoothcommunication.BlueToothCommunication;
import com.cymevex.bluetoothcommunication.CardSurfaceInformation;
import com.cymevex.bluetoothcommunication.ReslutData;
import com.cymevex.bluetoothcommunication.TrafficTicketSpecialOffersInformation;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class MainActivity extends Activity{
	//蓝牙射频通道,串口协议的UUID
	static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	boolean blueToothState = false;//标记蓝牙连接是否连接成功
	boolean blueToothSwitch = false;//标记蓝牙开关是否打开
	byte response[] = new byte[2056];//临时存放返回数据的缓冲区
	/**
	 * The request code passed to startActivityForResult in btnSearch; onActivityResult acts only
	 * on a result that carries this same code.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	String pptPath=null;
	BluetoothAdapter btAdapt;//蓝牙适配器对象
	/**
	 * Static and assigned on the connect worker thread, so it always holds the socket from the
	 * most recent connect attempt, even one whose connect() then failed. connectionBlue,
	 * btnSearch, btnExit and onDestroy close it.
	 */
	public static BluetoothSocket btSocket;//蓝牙套接字，用来创建到其他设备的通道
	/**
	 * Assigned only inside the runOnUiThread block after a successful connect, so it stays null
	 * until the first connection succeeds. Command handlers reach it only after the blueToothState
	 * check.
	 */
	private BlueToothCommunication blueToothMinipay;//蓝牙通信对象
	private LinearLayout llGroup;//显示返回信息的容器，实际功能中可根据接收到的信息，提示用户做不同的处理
	private EditText etCommand;//用来输入发送到迷你付的命令
	private EditText etFinanceInput;//用来输入发送到迷你付的命令
	private Button btnPasswordUpdate;//密码修改按钮
	/**
	 * Used as the slot argument for the hot reset and as the card argument for the identity,
	 * card-surface, ticket, password, education-code and authentication calls, so changing it
	 * changes all of them together.
	 */
	private byte cardType=0x0d; //卡片类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(MResource.getIdByName(getApplication(), "layout", "activity_main"));	
		//得到线性布局对象
		llGroup = (LinearLayout) findViewById(MResource.getIdByName(this.getApplication(), "id", "scrollView1"));  
		//得到ET输入框里的命令
		etCommand = (EditText)findViewById(MResource.getIdByName(this.getApplication(), "id", "etCommand"));
		etFinanceInput = (EditText)findViewById(MResource.getIdByName(this.getApplication(), "id", "etFinanceInput"));//财政资金输入数据
		btnPasswordUpdate = (Button) findViewById(MResource.getIdByName(this.getApplication(), "id", "btnPasswordUpdate"));//密码修改功能
	    //取得android设备蓝牙适配器，如果取得的蓝牙适配器实例为空，表示机器没有蓝牙设备或不可用。
		btAdapt = BluetoothAdapter.getDefaultAdapter();
		
		//注册监听函数
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);  //发现设备
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//蓝牙断开
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); //设备配对状态改变
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED); //蓝牙设备可被搜索被改变
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);  //本地蓝牙设备状态改变		
		// Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
		// registered throws IllegalArgumentException, so the two calls must stay matched.
		this.registerReceiver(searchDevices, filter);
	}
    /**
     * Five actions are registered, but only ACTION_ACL_DISCONNECTED is acted on. The other
     * broadcasts reach onReceive and fall through with no effect.
     */
    private BroadcastReceiver searchDevices = new BroadcastReceiver() {
	 	public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
				Toast.makeText(context, device.getName()+"蓝牙连接已断开！！！", Toast.LENGTH_LONG).show();
				// Only the flag is reset. The socket and the communication object are kept, so
				// every command handler refuses to run until a new connect succeeds and sets the
				// flag again.
				blueToothState =false;
			}
		}
	};
	//主要是通过这个方法来获取用户选择的蓝牙设备的mac地址
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// If the picker is cancelled, nothing reconnects, and any earlier connection has
			// already been closed by btnSearch.
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);	
				//UUID.fromString()方法将参数字符串解析成UUID
				final UUID uuid = UUID.fromString(SPP_UUID);			
				//得到设备的名称和Mac地址
				final BluetoothDevice btDev = btAdapt.getRemoteDevice(address);	
				// connect() blocks until the device answers or gives up, so it runs on its own
				// thread, and the result is taken on the main thread.
				new Thread() {
					public void run() {
						try {
							//与设备建立通道
							btSocket = btDev.createRfcommSocketToServiceRecord(uuid);
							//得到了设备的蓝牙套接字之后，就需要进行连接了。只有连接成功,数据通道才算真正的打通
							btSocket.connect();
							// The communication object is built on the worker thread from the
							// connected socket's streams. It becomes visible to the handlers only
							// through the Runnable below.
							final BlueToothCommunication connected = new BlueToothCommunication(btSocket.getInputStream(),btSocket.getOutputStream());
							runOnUiThread(new Runnable() {
								public void run() {
									// The flag and the object are set in the same Runnable on the
									// main thread. Click handlers also run on that thread, so none
									// can see the flag set while the object is still missing.
									blueToothState =true;
									showString("蓝牙连接成功");
									blueToothMinipay = connected;
								}
							});
						} catch (IOException e) {
							// A failed connect is only logged. blueToothState stays false and no
							// message appears, so handlers keep reporting the link as down.
							e.printStackTrace();
						}
					}
				}.start();
			}
			break;
		}
	}
	//直接连接蓝牙设备,连接前首先要开启蓝牙
	public void connectionBlue(View view){
        // The adapter can also be turning on or off. Only STATE_OFF stops the call, so the other
        // states go on to getRemoteDevice and connect.
        if(btAdapt.getState() == btAdapt.STATE_OFF){ 
            Toast.makeText(this, "请先打开蓝牙", Toast.LENGTH_LONG).show(); 
            return;
        }
    	//清除原来显示的信息
    	llGroup.removeAllViews();
		// Both references must exist before anything is closed. If btSocket.close() throws,
		// closeDevice and the flag reset after it are skipped.
		if(btSocket!=null && blueToothMinipay!=null){
			try {
				btSocket.close();
				blueToothMinipay.closeDevice();//关闭设备
				blueToothState = false;
			} catch (IOException e) {			
				e.printStackTrace();
			}		
		}
		//蓝牙设备的Mac地址,这个值需要根据自己使用的设备来确定
		String address = "00:18:E4:0C:68:4E";	
		//UUID.fromString()方法将参数字符串解析成UUID
		final UUID uuid = UUID.fromString(SPP_UUID);			
		//得到设备的名称和Mac地址
		final BluetoothDevice btDev = btAdapt.getRemoteDevice(address);	
		// As in onActivityResult, connect() runs on its own thread and the result is taken on the
		// main thread.
		new Thread() {
			public void run() {
				try {
					//与设备建立通道
					btSocket = btDev.createRfcommSocketToServiceRecord(uuid);
					//得到了设备的蓝牙套接字之后，就需要进行连接了。只有连接成功,数据通道才算真正的打通
					btSocket.connect();
					final BlueToothCommunication connected = new BlueToothCommunication(btSocket.getInputStream(),btSocket.getOutputStream());
					runOnUiThread(new Runnable() {
						public void run() {
							blueToothState =true;
							showString("蓝牙连接成功");
							blueToothMinipay = connected;
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}		
			}
		}.start();
	}
	//搜索蓝牙设备
	public void btnSearch(View view){
        if(btAdapt.getState() == btAdapt.STATE_OFF){ 
            Toast.makeText(this, "请先打开蓝牙", Toast.LENGTH_LONG).show(); 
            return;
        }
    	//清除原来显示的信息
    	llGroup.removeAllViews();
		if(btSocket!=null && blueToothMinipay!=null){
			try {
				btSocket.close();
				blueToothMinipay.closeDevice();//关闭数据上传设备
				blueToothState = false;
			} catch (IOException e) {			
				e.printStackTrace();
			}		
		}			
		// DeviceListActivity hands back the chosen address under EXTRA_DEVICE_ADDRESS, and
		// onActivityResult then opens the connection.
		Intent serverIntent = new Intent(this, DeviceListActivity.class);
		//在启动设备之前，需要用另外一个带 Result 的方法来启动设备
		startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);	
	}	
	/**
	 * The handler reads whether the adapter is on, and records it in the local blueToothSwitch
	 * flag. enable() and disable() return before the state changes, so the getState check right
	 * after usually still sees the old state and repeats the request.
	 */
	public void tbtnSwitch(View view){
		if(btAdapt.isEnabled()){
			btAdapt.disable();//关闭蓝牙
			if(btAdapt.getState() == btAdapt.STATE_ON){ 
				btAdapt.disable();
            }
			blueToothSwitch = false;
		}
		else{
			btAdapt.enable();//请求打开蓝牙
			if(btAdapt.getState() == btAdapt.STATE_OFF){ 
				btAdapt.enable();
            }
			blueToothSwitch = true;
		}
	}
	//读版本信息
	public void btnReadVersionInformation(View view){
		// Every command handler starts with this same guard, which relies on blueToothState being
		// set only after a successful connect and cleared by the receiver.
		if(blueToothState == false){
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		//清除原来显示的内容
    	llGroup.removeAllViews();
    	// The reply is turned into text with the platform default charset. Only the first re bytes
    	// are used, so bytes past re are ignored whether or not they were zeroed.
    	byte RecvBuffer[] = new byte[200];
		Arrays.fill(RecvBuffer,(byte)0);
		if(blueToothState){
			// Called directly on the main thread, so the screen waits until the call returns.
			int re = blueToothMinipay.readVersionInformation(RecvBuffer);
			try{
				if(re>0)
					showString("版本信息："+new String(RecvBuffer,0,re));
				else
					showString("获取版本信息失败");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void btnPICCPrePowerOn(View view){
		if(blueToothState == false){
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		
    	//清除原来显示的内容
    	llGroup.removeAllViews();
		// This local buffer hides the field of the same name, so the field is not touched here.
		byte response[] = new byte[256];	
		Arrays.fill(response,(byte)0);
		if(blueToothState){
			int re = blueToothMinipay.PICC_Reader_pre_PowerOn(response);
			try{
				if(re>0){
					showString("卡片复位成功：");
					showString(response,re);
				}
				else
					showString("卡片复位失败");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	//IC卡片热复位
	public void btnPrePowerOn(View view){
		if(blueToothState == false){
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		
		//清除原来显示的内容
    	llGroup.removeAllViews();
		// This reset uses cardType as its slot, while btnApduCmd sends on slot 1.
		byte ICC_Slot_No = cardType;	
		byte response[] = new byte[256];	
		Arrays.fill(response,(byte)0);
		if(blueToothState){
			int re = blueToothMinipay.ICC_Reader_pre_PowerOn(ICC_Slot_No, response);
			// The raw return value is printed before the success check, so a negative or zero code
			// stays visible beside the failure message.
			showString("re："+re);
			try{
				if(re>0){
					showString("IC卡热复位成功：");
					showString(response,re);
				}
				else
					showString("IC卡热复位失败");
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	
	//应用指令
	public void btnApduCmd(View view){
		if(blueToothState == false){
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		
		//清除原来显示的内容
    	llGroup.removeAllViews();
		
		//请将读到的数据内容放在以下数组
		byte response[] = new byte[100];	
		byte ICC_Slot_No = 1;	
		String str="0084000008";
		byte apdu[] = HexString2Bytes(str);//填入取随机数指令
		// Lc is the byte count of the APDU: the 10 hex characters give 10 / 2 = 5, which matches
		// apdu.length.
		int Lc = str.length()/2;
		Arrays.fill(response,(byte)0);
		if(blueToothState){
			int re = blueToothMinipay.hd_application(ICC_Slot_No, Lc, apdu, response);
			try{
				if(re>0){	
					showString("取随机数成功：");
					showString(response,re);
				}
				else
					showString("取随机数失败");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	    /**
	     * Holds the result of the last call made through ReadBuffer. Handlers such as
	     * btnWriteTermPIN show it without making a call of their own.
	     */
	    int ReadLength=0;		
		/**
		 * The shared response buffer is never cleared between calls, so it keeps earlier responses
		 * beyond the current ReadLength. It holds the longest read, the 4800-byte platform signing
		 * certificate with its 2-byte status.
		 */
		byte ReadBuffer[]=new byte [4800 + 2];
		/**
		 * Sends three fixed command strings in order on slot 1 and shows each reply before the
		 * next is sent. Each reply is written from the start of ReadBuffer, and only its first
		 * ReadLength bytes are shown.
		 */
		public  void btnSend(View view){
			if(blueToothState == false){
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}
			
		// 为调试方便，写死数据
		byte ICC_Slot_No = 1;// 卡位置
		String sendData = "00A4040006D15600000002";
		ReadLength = blueToothMinipay.ICC_Reader_Application_HID(ICC_Slot_No,
				sendData, ReadBuffer);
			// Also logged to standard output, so the returned length can be seen even when nothing
			// is drawn.
			System.out.println("ReadLength=" + ReadLength);

		if (ReadLength > 0)
			showString(ReadBuffer, ReadLength);
		else
			showString("执行命令失败");

		sendData = "00A40000023F00";
		ReadLength = blueToothMinipay.ICC_Reader_Application_HID(ICC_Slot_No,
				sendData, ReadBuffer);
			System.out.println("ReadLength=" + ReadLength);

		if (ReadLength > 0)
			showString(ReadBuffer, ReadLength);
		else
			showString("执行命令失败");

		sendData = "00A4000002BBDF";
		ReadLength = blueToothMinipay.ICC_Reader_Application_HID(ICC_Slot_No,
				sendData, ReadBuffer);

			System.out.println("ReadLength=" + ReadLength);

		if (ReadLength > 0)
			showString(ReadBuffer, ReadLength);
		else
			showString("执行命令失败");

	}
	
		/**
		 * Shows the reply only when the count is above zero. A failure leaves the screen
		 * unchanged.
		 */
		public void btnReadDeviceInfo(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			ReadLength = blueToothMinipay.ICC_Reader_DeviceInfoRead_HID(ReadBuffer);
			if (ReadLength > 0)
				showString(ReadBuffer, ReadLength);
		}

		public void btnWriteDeviceInfo(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			byte type[] = { 0x12, 0x34, 0x56 };// 加密方式
			byte passwd[] = { (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD,
					(byte) 0xEE };// 密码
			byte BarCode[] = { 0x08, 0x07, 0x06, (byte) 0xAA, (byte) 0xBB,
					(byte) 0xAA, (byte) 0xCC, (byte) 0xFF };// 条形码
			// The three fixed arrays hold 3, 5 and 8 bytes. A return of 0 counts as success, and
			// any other value is printed as it is.
			ReadLength = blueToothMinipay.ICC_Reader_DeviceInfoWrite_HID(type, passwd, BarCode,ReadBuffer);
			if (ReadLength == 0){				
				showString("写入成功");		
			}				
			else
				showString("ReadLength= " + ReadLength);
		}

		/**
		 * Makes no device call and skips the connection check. It shows whatever ReadLength and
		 * ReadBuffer hold from the last handler that set them.
		 */
		public void btnWriteTermPIN(View view) {
			if (ReadLength > 0)
				showString(ReadBuffer, ReadLength);
		}

		public void btnReadTermPIN(View view) {

		}

		/**
		 * The count is printed even when it is zero or negative, and the bytes are shown only when
		 * it is above zero.
		 */
		public void btnReadSystemData(View view){
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			llGroup.removeAllViews();
			ReadLength=blueToothMinipay.ICC_Reader_SystemDataRead_HID(ReadBuffer);
			showString("ReadLength: "+ReadLength);
			if(ReadLength>0)
				showString(ReadBuffer, ReadLength);
		}
		
		public void btnWriteSystemData(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			String command = "00BBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF001122334455667788FF";
			// HexString2Bytes packs two hex characters into each byte, and commandBt.length, the
			// decoded byte count, is sent as the length.
			byte commandBt[] = HexString2Bytes(command);

			ReadLength = blueToothMinipay.ICC_Reader_SystemDataWrite_HID(commandBt, commandBt.length, ReadBuffer);

			if (ReadLength == 0) {
				showString("写入成功");
			} else {
				showString("ReadLength= " + ReadLength);
			}
		}
		
		public void btnReadSignKey(View view){
			if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}

		llGroup.removeAllViews();
		// A local 4096-byte buffer and a local ReadLength hide the fields, so this read leaves the
		// shared ReadBuffer and ReadLength unchanged.
		byte ReadBuffer[]=new byte [4096];
		
		int ReadLength = blueToothMinipay.ICC_Reader_SignedPublicKeysRead_HID(ReadBuffer);
		
		showString("ReadLength: "+ReadLength);
		if(ReadLength > 0){
			
			showString(ReadBuffer, ReadLength);
		}	
		
		}
		
		public void btnWriteSignKey(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// 为调试方便，写死数据
			llGroup.removeAllViews();
			byte readBuffer[] = new byte[4096];
			String key = "AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899";
			byte SignKey[] = HexString2Bytes(key);
			// key.length() / 2 equals SignKey.length, because HexString2Bytes makes one byte from
			// each pair of characters.
			int readLength = blueToothMinipay.ICC_Reader_SignedPublicKeysWrite_HID(SignKey, key.length() / 2, readBuffer);
			if (readLength == 0) {
				showString("写入成功");
			} else {
				showString("ReadLength= " + readLength);
			}
		}
		
		public void btnReadSignCerti(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}
			
			// Reads into the shared buffer, then compares it with send, which holds the bytes last
			// prepared by btnWriteSignCerti in this activity instance.
			ReadLength = blueToothMinipay.ICC_Reader_PlatformSigningCertificateRead_HID(ReadBuffer);
		
			// judgeEqual compares only the first strSend.length() / 2 bytes, so bytes past that
			// count do not affect the result.
			if (judgeEqual(ReadBuffer,send)) {
				showString("对比值成功");
			} else {
				showString("对比值失败");
			}
			if (ReadLength > 0){
				showString("ReadLength: " + ReadLength);
				showString(ReadBuffer, ReadLength);
			}
		}

		/**
		 * Walks both arrays from index 0 and returns false at the first differing byte. Both
		 * arrays must be at least strSend.length() / 2 long.
		 */
		private boolean judgeEqual(byte[] Bt1,byte[] Bt2)
		{
			int length =strSend.length() / 2;
			for(int i = 0;i < length;i++){
				if(Bt1[i] != Bt2[i]){
					return false;
				}
			}
			return true;
		}
		String strSend = "AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899";
		/**
		 * Sized to the decoded length of strSend, and all zeros until btnWriteSignCerti first
		 * replaces it.
		 */
		byte send[] = new byte[(strSend.length()/2)];
		byte signCertiWrites =0;

		public void btnWriteSignCerti(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			Arrays.fill(send,(byte)0);
			// The converter on the communication object returns a new array, and send now points
			// to it.
			send = blueToothMinipay.HexString2Bytes(strSend);
			// signCertiWrites is a byte that wraps, and the sum is truncated to a byte, so the first
			// byte is always (0xAA + number of earlier presses) mod 256. It reads 0xAA, 0xAB, and
			// so on, and returns to 0x00 after 86 presses.
			send[0] = (byte)(signCertiWrites++ + 0xAA);
			// The length passed is the decoded byte count of strSend, which is also send.length.
			ReadLength = blueToothMinipay.ICC_Reader_PlatformSigningCertificateWrite_HID(send, strSend.length() / 2,ReadBuffer);

			if (ReadLength == 0) {
				showString("写入成功");
			}
		}

		public void btnWriteEncryptPrivateKey(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// This key, and those in the two handlers below, are decoded two characters per byte.
			// Their byte count goes with them as the length.
			String key = "2222CCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF001122334455667788FF00BBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF001122334455667788FF";
			byte[] privateKey = HexString2Bytes(key);

			ReadLength = blueToothMinipay.ICC_Reader_EncryptionKeyWrite_HID(privateKey, privateKey.length, ReadBuffer);

			showString("ReadLength: "+ReadLength);
			// A return of 0 is shown as success. Any other value appears only in the count line
			// above.
			if(ReadLength == 0){
				showString("写入成功");
			}
		}
		
		public void btnWriteEncryptPublicKey(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			String key = "1111CCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF001122334455667788FF00BBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF001122334455667788FF";
			byte[] publicKey = HexString2Bytes(key);
			
			ReadLength = blueToothMinipay.ICC_Reader_EncryptionPublicKeyWrite_HID(publicKey, publicKey.length, ReadBuffer);
			
			showString("ReadLength: "+ReadLength);
			if(ReadLength == 0){
				showString("写入成功");
			}
		}
		
		public void btnReadEncryptPublicKey(View view){
			if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		
		
		// Reads into the shared buffer and prints the count before the hex dump, which appears
		// only for a positive count.
		ReadLength = blueToothMinipay.ICC_Reader_EncryptionPublicKeyRead_HID(ReadBuffer);
		showString("ReadLength: "+ReadLength);
		if(ReadLength > 0){
			showString(ReadBuffer, ReadLength);
		}	
		
		}

		public void btnWriteEncryptCerti(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			String certi = "3333CCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF001122334455667788FF00BBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF001122334455667788FF";
			byte[] encryptCerti = HexString2Bytes(certi);
			
			ReadLength = blueToothMinipay.ICC_Reader_EncryptionCertificateWrite_HID(encryptCerti, encryptCerti.length, ReadBuffer);

			showString("ReadLength: "+ReadLength);
			if(ReadLength == 0){
				showString("写入成功");
			}
		}
		
		public void btnReadEncryptCerti(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// Uses the same count-then-dump pattern, writing over the shared ReadBuffer.
			ReadLength = blueToothMinipay.ICC_Reader_EncryptionCertificateRead_HID(ReadBuffer);

			showString("ReadLength: "+ReadLength);
			if(ReadLength > 0){
				showString(ReadBuffer, ReadLength);
			}	
		}
		
		public void btnReadTermNo(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// Shows the reply only for a positive count, so a failure shows nothing.
			ReadLength = blueToothMinipay.ICC_Reader_TerminalNoRead_HID(0x00, ReadBuffer);

			if (ReadLength > 0)
				showString(ReadBuffer, ReadLength);
		}
		
		public void btnWriteTermNo(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// Sends a fixed 15-byte array. Only a return of 0 is reported.
			ReadLength = blueToothMinipay.ICC_Reader_TerminalNoWrite_HID(new byte[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15}, 0, ReadBuffer);

			if(ReadLength == 0){
				showString("写入成功");
			}
		}
		
		public void btnReadOrgnNo(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			ReadLength = blueToothMinipay.ICC_Reader_AgencyNumRead_HID(0, ReadBuffer);

			if (ReadLength > 0)
				showString(ReadBuffer, ReadLength);
		}

		public void btnWriteOrgnNo(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// Sends a fixed 12-byte array through the same write-and-report-0 pattern.
			ReadLength = blueToothMinipay.ICC_Reader_AgencyNumWrite_HID(new byte[]{1,2,3,4,5,6,7,8,9,10,11,12}, 0, ReadBuffer);

			if(ReadLength == 0){
				showString("写入成功");
			}
		}
		
		public void btnWriteControlKey(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// Sends a fixed 16-byte array. Any non-zero return shows the failure message.
			ReadLength = blueToothMinipay.ICC_Reader_MasterKeyWrite_HID(new byte[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,1}, 0, ReadBuffer);

			if(ReadLength == 0){
				showString("写入成功");
			}
			else
				showString("写入失败");
		}
		
		public void btnWritePINKey(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			ReadLength = blueToothMinipay.ICC_Reader_PINKeyWrite_HID(new byte[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,1}, 0, ReadBuffer);

			if(ReadLength == 0){
				showString("写入成功");
			}
			else
				showString("写入失败");
		}

		public void btnWriteMACKey(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// Sends an 8-byte array, half the length of the two key writes above.
			ReadLength = blueToothMinipay.ICC_Reader_MacKeyWrite_HID(new byte[]{1,2,3,4,5,6,7,8}, 0, ReadBuffer);

			if(ReadLength == 0){
				showString("写入成功");
			}
			else
				showString("写入失败");
		}
		
		public void btnMACOperation(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// Shows the reply only when the count is above zero.
			ReadLength = blueToothMinipay.ICC_Reader_MACArithmetic_HID(0, ReadBuffer);

			if (ReadLength > 0)
				showString(ReadBuffer, ReadLength);
		}
		
		public void btnKeyboard(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// The same GetPass call is used with first argument 3 by the password and
			// authentication handlers further down.
			ReadLength = blueToothMinipay.ICC_Reader_GetPass_HID(0,4,10, ReadBuffer);

			if (ReadLength > 0)
				showString(ReadBuffer, ReadLength);
		}
		

		public void btnPINBlock(View view) { // 获取PIN Block
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// The reply is shown as hex only for a positive count.
			ReadLength = blueToothMinipay.GetPinBlock_New(0, ReadBuffer);

			if (ReadLength > 0)
				showString(ReadBuffer, ReadLength);
		}
		
		/**
		 * Clears the screen without checking the connection, since it touches only llGroup.
		 */
		public void btnClearnScreen(View view) {
	    	//清除原来显示的信息
	    	llGroup.removeAllViews();
		}
		
		public void btnWriteTempData(View view) {//从输入框获取写卡指令
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}
			// The typed hex goes through the communication object's converter, not the one in this
			// class. The resulting byte count is sent as the length.
			String commandString = etFinanceInput.getText().toString();
			byte[] send = blueToothMinipay.HexString2Bytes(commandString);
			
			// Passes a fresh one-byte array as the reply buffer, so ReadBuffer is not touched by
			// this call.
			ReadLength = blueToothMinipay.ICC_Reader_TemporaryDataWrite_HID(send, send.length, new byte[1]);
			
			if(ReadLength == 0){
				showString("写入成功");
			}
		}
		
		public void btnSignCheck(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// Only a return of 0 shows the success message, and every other value shows the
			// failure message.
			ReadLength = blueToothMinipay.ICC_Reader_SignIn_HID(0,new byte[]{0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08}, ReadBuffer);
			
			if (ReadLength == 0) {
				showString("签到成功");
			} else {
				showString("签到失败");
			}
		}
		
		public void btnWriteDate(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// getBytes() on the four-digit literal yields four single-byte digit characters in the
			// default charset.
			ReadLength = blueToothMinipay.ICC_Reader_DateTimeWrite_HID("0907".getBytes(), ReadBuffer);
			
			if(ReadLength == 0){
				showString("写入成功");
			}
			else
				showString("写入失败");
		}
		
		public void btnReadDate(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			ReadLength = blueToothMinipay.ICC_Reader_DateTimeRead_HID(ReadBuffer);

			if (ReadLength > 0)
				showString(ReadBuffer, ReadLength);
		}
		
		public void btnTempDoubleKey(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			// The count is printed before the dump, so a zero or negative result is still visible.
			ReadLength = blueToothMinipay.ICC_Reader_TempDoubleKey_HID(ReadBuffer);
			showString("ReadLength="+ReadLength);
			if (ReadLength > 0)
				showString(ReadBuffer, ReadLength);
		}
				
		public void btnTempToFormal(View view) {
			if (blueToothState == false) {
				showString("蓝牙已断开，请重新连接蓝牙");
				return;
			}

			ReadLength = blueToothMinipay.ICC_Reader_TempToFormal_HID(ReadBuffer);

			// Only success is shown; any non-zero return leaves the screen unchanged.
			if (ReadLength == 0)
				showString("转换成功");
		}
		
	public void btnGetSocialSecurityCardInformation(View view) {
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		// Nothing is shown unless result is above 0.
		ReslutData reslutData = blueToothMinipay.getSocialSecurityCardInformation();
		if (reslutData.result>0) {
			showString("姓名："+reslutData.name);
			showString("性别："+reslutData.sex);
			showString("社会保障号："+reslutData.socialSecurityNumber);
			showString("社保卡卡号："+reslutData.cardNumber);
			showString("民族："+ reslutData.nation+ "族");
			showString("出生日期："+reslutData.birth);
		}
	}
	
	//标准 IC 卡、ID 卡读取卡号
	public void btnReadCardInfo(View view) {
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		
		// Shows the raw card reply as hex. btnReadCardNumber below parses the same reply into
		// fields.
		ReadLength = blueToothMinipay.ICC_Reader_CARInfo_HID(ReadBuffer);
		
		if(ReadLength > 0)
			showString(ReadBuffer, ReadLength);
	}

	//解析卡号、失效日期、二磁道及55域数据
	public void btnReadCardNumber(View view) {
        if(blueToothState == false){ 
            showString("蓝牙已断开，请重新连接蓝牙");
            return;
        }
		
    	//清除原来显示的信息
    	llGroup.removeAllViews();

		// The reply is read as tagged fields: the card number lies between the first '%' and the
		// first '=', and each other field starts at the first occurrence of its tag byte, followed
		// by one length byte and then the data.
		ReadLength = blueToothMinipay.ICC_Reader_CARInfo_HID(ReadBuffer);
		
		if (ReadLength > 0) {
			//卡号位于 '%' 与 '=' 之间
			int numberStart, numberEnd, len;
			byte[] b;
			numberStart = getIndex(ReadBuffer, (byte) '%');
			numberEnd = getIndex(ReadBuffer, (byte) '=');
			// Stops when '%' is missing or when '=' comes before it. The length computed next
			// depends on '=' lying after '%'.
			if (numberStart < 0 || numberEnd < numberStart) {
				showString("读卡失败");
				return;
			}
			// The count excludes both delimiters. For example, '%' at index 3 and '=' at index 20
			// give 20 - 3 - 1 = 16 bytes, copied from index 4.
			byte cardNumber[] = new byte[numberEnd - numberStart - 1];
			System.arraycopy(ReadBuffer, numberStart + 1, cardNumber, 0, cardNumber.length);
			showString("卡号：" + new String(cardNumber));

			// 时间
			int datePos = getIndex(ReadBuffer, (byte) 0x1);
			if (datePos < 0) {
				showString("读卡失败");
				return;
			}
			// The byte after the tag is the field length, and the data begins two bytes after the
			// tag.
			len = ReadBuffer[datePos + 1];
			b = new byte[len];
			System.arraycopy(ReadBuffer, datePos + 2, b, 0, b.length);

			byte[] year = new byte[4];
			// The bytes 0x32 and 0x30 are the ASCII digits '2' and '0', placed before the
			// two-digit year from the card to form a four-digit year.
			year[0] = 0x32;
			year[1] = 0x30;
			year[2] = b[0];
			year[3] = b[1];

			byte[] month = new byte[2];
			// The card data must hold at least six bytes, laid out as year, month and day with two
			// digits each; a shorter field throws ArrayIndexOutOfBoundsException here.
			month[0] = b[2];
			month[1] = b[3];

			byte[] date = new byte[2];
			date[0] = b[4];
			date[1] = b[5];

			String effectDate = new String(year) + "年" + new String(month) + "月"
					+ new String(date) + "日";
			showString("卡失效日期：" + effectDate);

			// 二磁道
			int track2Pos = getIndex(ReadBuffer, (byte) 0x3);
			if (track2Pos < 0) {
				showString("读卡失败");
				return;
			}
			len = ReadBuffer[track2Pos + 1];
			b = new byte[len];
			System.arraycopy(ReadBuffer, track2Pos + 2, b, 0, b.length);
			showString("二磁道数据：" + new String(b));

			// 55域数据
			int field55Pos = getIndex(ReadBuffer, (byte) 0x4);
			if (field55Pos < 0) {
				showString("读卡失败");
				return;
			}
			// Java bytes are signed, so a length byte from 0x80 upward reads as negative. Adding
			// 0x100 restores it; for example, 0x81 reads as -127 and becomes 129.
			if (ReadBuffer[field55Pos + 1] < 0) {
				len = ReadBuffer[field55Pos + 1] + 0x100;
			} else {
				len = ReadBuffer[field55Pos + 1];
			}
			b = new byte[len];
			System.arraycopy(ReadBuffer, field55Pos + 2, b, 0, b.length);
			showString("55域数据：" + new String(b));
		} else {
			showString("读卡失败");
		}
	}

	//屏幕显示控制
	public void btnScreenControl(View view) {
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		
		String data = "示例科技有限公司";
		byte[] strData = null;
		try {
			// GBK stores each of these Chinese characters in two bytes, so the 8 characters become
			// 16 bytes. strData.length, not data.length(), is the count that is sent.
			strData = data.getBytes("GBK"); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int intRow = 1;
		int intList = 1;
		// intRow and intList are both passed as 1. Only a return of 0 is reported.
		ReadLength = blueToothMinipay.screenControl(intRow, intList, strData, strData.length, ReadBuffer);
		
		if (ReadLength == 0) {
			showString("写入成功");
		}
	}
	/**
	 * Counts presses of the clear button, and intType % 2 alternates the argument as 0, 1, 0 and
	 * so on.
	 */
	int intType = 0;
	public void btnClearMiniPayScreen(View view) {
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		// The argument is taken before the increment, so the first press sends 0.
		ReadLength = blueToothMinipay.clearMiniPayScreen(intType%2, ReadBuffer);
		++intType;
		if (ReadLength == 0) {
			showString("写入成功");
		}
	}

	//获取基本身份信息
	public void btnGetBasicPersonalIDInformation(View view) {
		//清除原来显示的信息
		llGroup.removeAllViews();
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		// Every field is printed only when result is above zero. Any other value shows one failure
		// line.
		BasicPersonalIDInformation IDInformation = blueToothMinipay.getBasicPersonalIDInformation(cardType);
		if (IDInformation.result>0) {
			showString("姓名: "+IDInformation.name);
			showString("姓名拼音: "+IDInformation.namePinyin);
			showString("证件类型: "+IDInformation.certificateType);
			showString("身份证件号码: "+IDInformation.idCardNumber);
			showString("学籍号: "+IDInformation.rollNumber);
			showString("教育卡身份识别号: "+IDInformation.educationCardIDNumber);
			showString("出生日期: "+IDInformation.birth);
			showString("性别: "+IDInformation.sex);
			showString("民族: "+IDInformation.nation);
			showString("籍贯: "+IDInformation.hometown);
			showString("国别: "+IDInformation.country);
			showString("港澳台侨外码: "+IDInformation.HK_Macao_Taiwan_OverseasOuterCode);
			showString("户口性质: "+IDInformation.account);
		}else {
			showString("操作失败 ");
		}
	}
	
	//获取卡面信息
	public void btnGetCardSurfaceInformation(View view) {
		//清除原来显示的信息
		llGroup.removeAllViews();
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		// Uses the same result-above-zero rule as the identity read.
		CardSurfaceInformation cardSurfaceInformation = blueToothMinipay.getCardSurfaceInformation(cardType);
		if (cardSurfaceInformation.result>0) {
			showString("发卡日期: "+cardSurfaceInformation.issuerdate);
			showString("姓名: "+cardSurfaceInformation.name);
			showString("学籍号: "+cardSurfaceInformation.rollNumber);
			showString("出生日期: "+cardSurfaceInformation.birth);
			showString("职工号: "+cardSurfaceInformation.staffNumbers);
			showString("毕业日期: "+cardSurfaceInformation.graduationDate);
			showString("学历: "+cardSurfaceInformation.education);
		}else {
			showString("操作失败 ");
		}
	}

	public void btnGetTrafficTicketSpecialOffersInformation(View view) {
		//清除原来显示的信息
		llGroup.removeAllViews();
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		// Shown field by field only when result is above zero.
		TrafficTicketSpecialOffersInformation information = blueToothMinipay.getTrafficTicketSpecialOffersInformation(cardType);
		if (information.result>0) {
			showString("交通工具类型: "+information.transportation);
			showString("起点: "+information.startPoint);
			showString("终点: "+information.endPoint);
			showString("开始日期: "+information.startDate);
			showString("结束日期: "+information.endData);
		}else {
			showString("操作失败 ");
		}
	}
	
	/**
	 * 口令认证，通过调用此方法根据PIN 码正确性在读卡器上形成验证状态。
	 */
	public void btnPasswordAuthentication(View view){
		//清除原来显示的信息
		llGroup.removeAllViews();
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		// The PIN entry must return a positive count before the card is asked to check it.
		// Otherwise only the failure line is shown.
		ReadLength = blueToothMinipay.ICC_Reader_GetPass_HID(3, 0, 15, ReadBuffer);
		if (ReadLength > 0) {
			// byteToString turns the returned status into text. The values FF, FE, FD and FC each
			// have their own message, and any other value is shown as the number of remaining PIN
			// tries.
			String result = BlueToothCommunication.byteToString(blueToothMinipay.passwordAuthentication(cardType));
			if (result.equals("FF")) {
				showString("卡片验证成功"); 
			}else if (result.equals("FE")) {
				showString("口令认证失败");
				showString("卡片 PIN 已锁");
			}else if (result.equals("FD")) {
				showString("PIN 未锁定，不需解锁");
			}else if (result.equals("FC")) {
				showString("完成 PIN 解锁");
			}else {
				showString("口令认证失败");
				showString("剩余 PIN 验证次数: "+result);
			}
		}else {
			showString("口令认证失败");
		}
	}
		
	/**
	 * 口令更新，通过调用此方法更新卡片口令。
	 */
	public void btnPasswordUpdate(View view){
		//清除原来显示的信息
		llGroup.removeAllViews();
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		// The first entry, with second argument 1, must succeed before the second, with argument
		// 2, is requested. Each failure has its own message, and passwordUpdate is called only
		// after both succeed.
		ReadLength = blueToothMinipay.ICC_Reader_GetPass_HID(3, 1, 15, ReadBuffer);
		if (ReadLength > 0) {
			ReadLength = blueToothMinipay.ICC_Reader_GetPass_HID(3, 2, 15, ReadBuffer);
			if (ReadLength > 0) {
				// The same status strings as in password authentication select the messages here.
				String result = BlueToothCommunication.byteToString(blueToothMinipay.passwordUpdate(cardType));
				if (result.equals("FF")) {
					showString("口令更新成功"); 
				}else if (result.equals("FE")) {
					showString("口令更新失败");
					showString("卡片 PIN 已锁");
				}else if (result.equals("FD")) {
					showString("PIN 未锁定，不需解锁");
				}else if (result.equals("FC")) {
					showString("完成 PIN 解锁");
				}else {
					showString("口令更新失败");
					showString("剩余 PIN 验证次数: "+result);
				}
			}else {
				showString("新密码修改失败");
			}
		}else {
			showString("旧密码输入认证失败");
		}
	}
	
	/**
	 * 口令解锁，通过调用此方法根据PIN 码正确性解除/延长PIN Lock。
	 */
	public void btnPasswordUnlock(View view){
		//清除原来显示的信息
		llGroup.removeAllViews();
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		// Uses the same PIN entry and status mapping as btnPasswordAuthentication, but calls
		// passwordUnlock.
		ReadLength = blueToothMinipay.ICC_Reader_GetPass_HID(3, 0, 15, ReadBuffer);
		if (ReadLength > 0) {
			String result = BlueToothCommunication.byteToString(blueToothMinipay.passwordUnlock(cardType));
			if (result.equals("FF")) {
				showString("卡片验证成功"); 
			}else if (result.equals("FE")) {
				showString("口令认证失败");
				showString("卡片 PIN 已锁");
			}else if (result.equals("FD")) {
				showString("PIN 未锁定，不需解锁");
			}else if (result.equals("FC")) {
				showString("完成 PIN 解锁");
			}else {
				showString("口令认证失败");
				showString("剩余 PIN 验证次数: "+ result);
			}
		}else {
			showString("口令认证失败");
		}
	}
	
	/**
	 * 读取数字教育卡认证码
	 */
	public void btnGetEducationAuthenticateCode(View view){
		//清除原来显示的信息
		llGroup.removeAllViews();
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		byte[] information = new byte[4096];
		// The code is shown as text built by arrayByteToString from the first readLength bytes,
		// and only a positive count counts as success.
		int readLength = blueToothMinipay.getEducationAuthenticateCode(information,cardType);
		if (readLength>0) {
			showString("获取教育部认证码为: "+BlueToothCommunication.arrayByteToString(information, readLength));
		}else {
			showString("获取教育部认证码失败");
		}
	}
	
	/**
	 * 卡片鉴权
	 */
	public void btnCardAuthentication(View view){
		//清除原来显示的信息
		llGroup.removeAllViews();
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		
		// Needs a successful PIN entry before cardAuthentication is called. A failed entry shows
		// the password failure line.
		ReadLength = blueToothMinipay.ICC_Reader_GetPass_HID(3, 0, 15, ReadBuffer);
		
		if (ReadLength > 0) {
			String result = BlueToothCommunication.byteToString(blueToothMinipay.cardAuthentication(cardType));
			if (result.equals("FF")) {
				showString("卡片鉴权成功"); 
			}else if (result.equals("FE")) {
				showString("卡片鉴权失败");
				showString("卡片 PIN 已锁");
			}else if (result.equals("FD")) {
				showString("PIN 未锁定，不需解锁");
			}else if (result.equals("FC")) {
				showString("完成 PIN 解锁");
			}else {
				showString("卡片鉴权失败");
				showString("剩余 PIN 验证次数: "+ result);
			}
		}else {
			showString("密码认证失败");
		}
	}
	
	
	/**
	 * 身份认证, 通过调用此方法实现在交互过程中校验持卡人与卡片的匹配。
	 */
	public void btnIdentityAuthentication(View view){
		//清除原来显示的信息
		llGroup.removeAllViews();
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		
		// Follows the same PIN-then-status pattern, calling IdentityAuthentication.
		ReadLength = blueToothMinipay.ICC_Reader_GetPass_HID(3, 0, 15, ReadBuffer);
		
		if (ReadLength > 0) {
			String result = BlueToothCommunication.byteToString(blueToothMinipay.IdentityAuthentication(cardType));
			if (result.equals("FF")) {
				showString("身份鉴权成功"); 
			}else if (result.equals("FE")) {
				showString("身份鉴权失败");
				showString("卡片 PIN 已锁");
			}else if (result.equals("FD")) {
				showString("PIN 未锁定，不需解锁");
			}else if (result.equals("FC")) {
				showString("完成 PIN 解锁");
			}else {
				showString("身份鉴权失败");
				showString("剩余 PIN 验证次数: "+ result);
			}
		}else {
			showString("密码认证失败");
		}
	}
	
	public void btnBeepCtrl(View view){
		//清除原来显示的信息
		llGroup.removeAllViews();
		if (blueToothState == false) {
			showString("蓝牙已断开，请重新连接蓝牙");
			return;
		}
		// Takes no buffer. A return of 0 shows success, and any other value is printed.
		int readLength = blueToothMinipay.BeepCtrl();
			if (readLength == 0) {
				showString("写入成功");
			}else {
				showString("ReadLength= "+ readLength);
			}
	}
	
	//退出应用程序
	public void btnExit(View view){
		try{    		
			// Closes the channel first and then the device object, and only when both exist,
			// before finish() ends the activity.
			if((btSocket!=null) && (blueToothMinipay!=null)){
				btSocket.close();//关闭数据通道
				blueToothMinipay.closeDevice();//关闭数据上传设备
			}
		} catch (IOException e) {e.printStackTrace();}
		finish();
	}
	
	/**
	 * Each call appends a new TextView, so lines pile up until a handler calls removeAllViews.
	 */
	public void showString(String RecvBuffer){
		TextView tv=new TextView(this); 		
		tv.setText(RecvBuffer);
		llGroup.addView(tv);	 
	}
	
	/**
	 * Prints the first length bytes as lowercase two-digit hex, each followed by a space.
	 */
	public void showString(byte[] RecvBuffer,int length){		
		String logOut="";
		for (int i=0;i<length;i++)
		{
			// Masking with 0xff turns a signed byte into 0 to 255 before formatting, so the byte
			// -1 prints as "ff" instead of a negative number.
			logOut +=String.format("%02x ", RecvBuffer[i] & 0xff);	
		}
		TextView tv=new TextView(this); 
		tv.setText(logOut);
		llGroup.addView(tv);	 
	}
	
	public void toast(CharSequence hint){	
		Toast.makeText(this,hint,Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters first, so no disconnect broadcast can reach the activity while it is torn
		// down.
		this.unregisterReceiver(searchDevices);
		
		
		try{    		
			// The device is closed whenever a connection was made, also after a dropped link has
			// cleared the connection flag.
			if((btSocket!=null) && (blueToothMinipay!=null)){
				btSocket.close();//关闭数据通道
				blueToothMinipay.closeDevice();//关闭数据上传设备
			}
		} catch (IOException e) {e.printStackTrace();}
	    super.onDestroy();
	}
	

	/**
	 * Scans indices 0 through a.length - 2 and returns the first match, or -1 when none is found.
	 */
	public static int getIndex(byte[] a, byte b){
		for (int i = 0; i < a.length - 1; i++) {
			if (a[i] == b) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds one byte from two ASCII hex digits. For example, '3' and 'F' decode to 3 and 15; 3
	 * shifted left by 4 is 0x30, and XOR with 15 gives 0x3F.
	 */
	public static byte uniteBytes(byte src0, byte src1) {
		// Byte.decode accepts "0x" followed by one hex digit, either case, and throws
		// NumberFormatException for any other character.
		byte _b0 = Byte.decode("0x" + new String(new byte[] { src0 }))
				.byteValue();
		// Casting back to byte keeps the low 8 bits, so 'A' gives 10 shifted to 160, which is
		// stored as -96, the bit pattern 0xA0.
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[] { src1 }))
				.byteValue();
		// The shifted high digit has its low four bits clear, so XOR only fills them with the
		// second digit.
		byte ret = (byte) (_b0 ^ _b1);
		return ret;
	}
	/**
	 * 十六进制字符串转byte[]
	 */
	public byte[] HexString2Bytes(String src) {
		// Integer division drops a trailing character, so an odd-length string such as "ABC"
		// yields the single byte 0xAB.
		byte[] ret = new byte[src.length() / 2];
		byte[] tmp = src.getBytes();
		// Character pair i sits at indices 2i and 2i+1 of the raw bytes. For hex text these match
		// the characters one to one.
		for (int i = 0; i < src.length() / 2; i++) {
			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		}
		return ret;
	}
	 
}
