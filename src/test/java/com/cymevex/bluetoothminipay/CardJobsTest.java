/*
 * Drives the card-reading buttons of MainActivity through ReaderSession: a card described by
 * Properties is inserted, and the tests check the lines each click returns. sampleCard gives the
 * full card. The other tests copy it and change, cut or remove single properties, so that one
 * field or one answer differs.
 */
package com.cymevex.bluetoothminipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** The card jobs, each through MainActivity's buttons, with the stand-in holding the card. */
public class CardJobsTest extends ReaderSession {
	/**
	 * The expected field 55 text, kept whole so the bank-card check compares it exactly.
	 */
	static final String FIELD_55 = "9F2608A1B2C3D4E5F607189F2701809F101307010103A0A000010A010000000000A1B2C3D4"
			+ "9F37041A2B3C4D9F36020041950500000000009A032612159C01009F02060000000100005F2A020156";

	@Test
	public void readsTheSocialSecurityCard() throws Exception {
		insert(sampleCard());
		List<String> lines = click("btnGetSocialSecurityCardInformation");
		assertEquals(Arrays.asList("姓名：张三", "性别：男", "社会保障号：110101199001011234", "社保卡卡号：A12345678",
				"民族：汉族", "出生日期：1990年01月01日"), lines.subList(1, 7));
	}

	@Test
	public void readsTheBankCard() throws Exception {
		insert(sampleCard());
		List<String> raw = click("btnReadCardInfo");
		// The raw read is checked only for its opening bytes, and the line itself is the failure
		// message.
		assertTrue(raw.get(1), raw.get(1).startsWith("25 36 32 32 32 30 32 31 "));
		assertEquals(Arrays.asList("卡号：6222021234567890123", "卡失效日期：2030年12月31日",
				"二磁道数据：6222021234567890123D30122011234567890", "55域数据：" + FIELD_55), click("btnReadCardNumber"));
	}

	@Test
	public void readsTheEducationCard() throws Exception {
		insert(sampleCard());
		assertEquals(Arrays.asList("姓名: 李雷", "姓名拼音: LI LEI", "证件类型: 01", "身份证件号码: 110101200801011234",
				"学籍号: G110101200801011234", "教育卡身份识别号: 1101012008010112", "出生日期: 20080101", "性别: 01",
				"民族: 01", "籍贯: 110101", "国别: 0156", "港澳台侨外码: 0000", "户口性质: 01"),
				click("btnGetBasicPersonalIDInformation"));
		assertEquals(Arrays.asList("发卡日期: 20200901", "姓名: 李雷", "学籍号: G110101200801011234", "出生日期: 20080101",
				"职工号: T2020001", "毕业日期: 20260630", "学历: 03"), click("btnGetCardSurfaceInformation"));
		assertEquals(Arrays.asList("交通工具类型: 01", "起点: 北京西", "终点: 天津", "开始日期: 20260101", "结束日期: 20261231"),
				click("btnGetTrafficTicketSpecialOffersInformation"));
		assertEquals(Arrays.asList("获取教育部认证码为: 0A1B2C3D4E5F60718293A4B5C6D7E8F99000"),
				click("btnGetEducationAuthenticateCode"));
	}

	@Test
	public void readsNamesThatFillTheirWholeField() throws Exception {
		Properties card = sampleCard();
		String identity = card.getProperty("57");
		// Each field is written as 00 00, a length byte and exactly that many bytes, so 0x12
		// announces the 18 digit bytes after it. The name fills its whole 4-byte length with no
		// padding. The record from 00 00 13 47 onward is kept from the sample.
		card.setProperty("57", "00 00 04 C0 EE C0 D7 00 00 06 4C 49 20 4C 45 49 00 00 01 01 00 00 12 "
				+ "31 31 30 31 30 31 32 30 30 38 30 31 30 31 31 32 33 34 " + identity.substring(identity.indexOf("00 00 13 47")));
		String surface = card.getProperty("58");
		// The same layout: a 4-byte date field, then a name that fills its 4 bytes, then the
		// sample's remainder.
		card.setProperty("58", "00 00 04 20 20 09 01 00 00 04 C0 EE C0 D7 " + surface.substring(surface.indexOf("00 00 13 47")));
		insert(card);
		assertEquals(Arrays.asList("姓名: 李雷", "姓名拼音: LI LEI", "证件类型: 01", "身份证件号码: 110101200801011234",
				"学籍号: G110101200801011234"), click("btnGetBasicPersonalIDInformation").subList(0, 5));
		assertEquals(Arrays.asList("发卡日期: 20200901", "姓名: 李雷", "学籍号: G110101200801011234"),
				click("btnGetCardSurfaceInformation").subList(0, 3));
	}

	@Test
	public void runsThePinGatedCardOperations() throws Exception {
		insert(sampleCard());
		assertEquals(Arrays.asList("卡片验证成功"), click("btnPasswordAuthentication"));
		assertEquals(Arrays.asList("口令更新成功"), click("btnPasswordUpdate"));
		assertEquals(Arrays.asList("完成 PIN 解锁"), click("btnPasswordUnlock"));
		assertEquals(Arrays.asList("卡片鉴权成功"), click("btnCardAuthentication"));
		assertEquals(Arrays.asList("身份鉴权成功"), click("btnIdentityAuthentication"));
	}

	@Test
	public void showsTheCardsStatusOrItsTriesLeft() throws Exception {
		Properties card = sampleCard();
		// These three answers make password authentication report a locked PIN, make unlock find
		// nothing locked, and make card authentication show the tries left.
		card.setProperty("5A", "FE");
		card.setProperty("5C", "FD");
		card.setProperty("5E", "03");
		insert(card);
		assertEquals(Arrays.asList("口令认证失败", "卡片 PIN 已锁"), click("btnPasswordAuthentication"));
		assertEquals(Arrays.asList("PIN 未锁定，不需解锁"), click("btnPasswordUnlock"));
		assertEquals(Arrays.asList("卡片鉴权失败", "剩余 PIN 验证次数: 03"), click("btnCardAuthentication"));
	}

	@Test
	public void aCardWithoutTheRecordFails() throws Exception {
		Properties card = sampleCard();
		// With both records gone, the education job and the bank-card job each show their own
		// failure text; the first ends in a space.
		card.remove("57");
		card.remove("50");
		insert(card);
		assertEquals(Arrays.asList("操作失败 "), click("btnGetBasicPersonalIDInformation"));
		assertEquals(Arrays.asList("读卡失败"), click("btnReadCardNumber"));
	}

	@Test
	public void aBankCardRecordWithoutTheEqualsSignFails() throws Exception {
		Properties card = sampleCard();
		// Only the first 3D byte is swapped, which takes the '=' (0x3D) out of the record.
		card.setProperty("50", card.getProperty("50").replaceFirst(" 3D ", " 2D "));
		insert(card);
		assertEquals(Arrays.asList("读卡失败"), click("btnReadCardNumber"));
	}

	@Test
	public void aBankCardRecordWithoutField55Fails() throws Exception {
		Properties card = sampleCard();
		// The record is cut just before 04 9C. The failure text is checked as the last line, after
		// whatever was shown first.
		card.setProperty("50", card.getProperty("50").substring(0, card.getProperty("50").indexOf(" 04 9C")));
		insert(card);
		List<String> lines = click("btnReadCardNumber");
		assertEquals("读卡失败", lines.get(lines.size() - 1));
	}
}
