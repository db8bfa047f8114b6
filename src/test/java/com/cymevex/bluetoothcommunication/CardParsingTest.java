/*
 * Checks how BlueToothCommunication.getSocialSecurityCardInformation turns a reader reply into
 * ReslutData, answering its requests through ProtocolTest.ScriptedReader. socialSecurityRecord
 * builds a one-packet reply: text fields separated by '?' and encoded in GBK, then the nation code
 * as a raw byte, then the birth field.
 */
package com.cymevex.bluetoothcommunication;

import static org.junit.Assert.assertEquals;

import com.cymevex.minipayreader.MiniPayReader;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

/** How the social security card's record is read: the name, the sex codes and the nation code table. */
public class CardParsingTest {
	ProtocolTest.ScriptedReader reader;
	BlueToothCommunication link;

	@After
	public void close() throws Exception {
		link.closeDevice();
		reader.finish();
	}

	static byte[] socialSecurityRecord(String name, String sex, int nation) throws Exception {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		byte[] text = ("?110101199001011234?A12345678?" + name + "?" + sex + "?").getBytes("GBK");
		byte[] birth = "?19900101?".getBytes("GBK");
		// The packet length counts the text, the nation byte and the birth field, but not the
		// trailing 90 00. With a two-character name (4 GBK bytes) it is 37 + 1 + 10 = 48, and it
		// must stay under 256 because the high length byte is written as 0.
		int length = text.length + 1 + birth.length;
		packet.write(ProtocolTest.bytes(1, 1, 0, length));
		packet.write(text);
		packet.write(nation);
		packet.write(birth);
		packet.write(ProtocolTest.bytes(0x90, 0x00));
		return MiniPayReader.frame(0x00, packet.toByteArray());
	}

	@Test
	public void readsSexCodesAndBcdNationCodes() throws Exception {
		// The nation bytes are read as decimal digits: 0x01 gives 1, 0x10 gives 10, 0x56 gives 56,
		// and 0x57 gives no nation at all.
		reader = new ProtocolTest.ScriptedReader(socialSecurityRecord("张三", "1", 0x01), socialSecurityRecord("张三", "2", 0x10),
				socialSecurityRecord("张三", "9", 0x56), socialSecurityRecord("张三", "1", 0x57));
		link = reader.connect();
		ReslutData first = link.getSocialSecurityCardInformation();
		assertEquals("男", first.sex);
		assertEquals("汉", first.nation);
		ReslutData second = link.getSocialSecurityCardInformation();
		assertEquals("女", second.sex);
		assertEquals("朝鲜", second.nation); // BCD 10 is the tenth nation, not 0x10
		ReslutData third = link.getSocialSecurityCardInformation();
		assertEquals("其他", third.sex);
		assertEquals("基诺", third.nation);
		assertEquals(null, link.getSocialSecurityCardInformation().nation);
	}

	@Test
	public void readsANameWithLatinLetters() throws Exception {
		// A name that mixes one-byte Latin letters with a two-byte GBK character must come back
		// whole.
		reader = new ProtocolTest.ScriptedReader(socialSecurityRecord("Li明", "1", 0x01));
		link = reader.connect();
		ReslutData mixed = link.getSocialSecurityCardInformation();
		assertEquals("Li明", mixed.name);
		assertEquals("男", mixed.sex);
	}
}
