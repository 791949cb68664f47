/*
 * Drives the card-emulation service straight through processCommandApdu with hex commands and
 * checks the hex replies, with the 0015 file and the transaction records held in the service's
 * SharedPreferences. Each test gets a new service from setUp and an 8-byte 0015 file; each secured
 * write needs a fresh challenge first, and mac computes the 4-byte code the service checks against
 * that challenge.
 */
package com.zalneno.hce.apdu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The HCE service as Android delivers a reader's APDUs to it (manifest: HOST_APDU_SERVICE). */
@RunWith(RobolectricTestRunner.class)
public class ApduServiceTest {

	/** The card application's AID as a reader selects it; the service keeps its files under it lower-cased, less the first digit. */
	static final String AID = "A0000003330101";
	/**
	 * The tests open the same preferences file, so what setUp writes is what the service reads,
	 * and what the service writes can be read back here.
	 */
	static final String FILES = "0000003330101";
	/**
	 * Upper case, so replies compare against the upper-case literals in the asserts.
	 */
	static final HexFormat HEX = HexFormat.of().withUpperCase();

	ApduService service;
	SharedPreferences files;

	@Before
	public void setUp() {
		service = Robolectric.buildService(ApduService.class).create().get();
		files = service.getSharedPreferences(FILES, Context.MODE_PRIVATE);
		// 卡片个人化时写入的 0015 文件（8 字节）
		files.edit().putString("0015", "1122334455667788").commit();
	}

	String send(String apdu) {
		// Extras are null; the reply comes back as one hex string, response data first and the two
		// status bytes last.
		return HEX.formatHex(service.processCommandApdu(HEX.parseHex(apdu), null));
	}

	/** The MAC a terminal appends: DES CBC over the header and data, padded 80 00.., the challenge as IV, key FF..FF. */
	static String mac(String headerAndData, String challenge) throws Exception {
		byte[] data = HEX.parseHex(headerAndData);
		// At least one byte is always added: 7 bytes of header and data give length 8 with 0x80 at
		// index 7, while 8 bytes give 16, a whole extra block starting 80.
		byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
		padded[data.length] = (byte) 0x80;
		Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
		byte[] key = new byte[8];
		Arrays.fill(key, (byte) 0xFF);
		// The 4-byte challenge plus four zero bytes fills the 8-byte DES block used as IV.
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"),
				new IvParameterSpec(HEX.parseHex(challenge + "00000000")));
		byte[] out = des.doFinal(padded);
		// The code is the first 4 bytes of the last cipher block, 8 hex characters.
		return HEX.formatHex(out, out.length - 8, out.length - 4);
	}

	@Test
	public void selectReadChallengeAndSecuredWrites() throws Exception {
		assertEquals("9000", send("00A4040007" + AID));
		assertEquals("11223344556677889000", send("00B0950000"));
		assertEquals("112233449000", send("00B0950004"));

		// 写之前没取随机数
		assertEquals("6984", send("04D695000844556677" + "00000000"));

		// Get challenge with Le 04: 8 hex characters of challenge plus 9000 make 12.
		String answer = send("0084000004");
		assertEquals(12, answer.length());
		assertTrue(answer.endsWith("9000"));
		String challenge = answer.substring(0, 8);

		// 偏移 2 字节写入 AABB，带正确 MAC
		String header = "04D6950206" + "AABB";
		// Lc 06 counts 2 data bytes plus 4 MAC bytes; P2 02 is the offset, so bytes 2 and 3 of the
		// file change.
		assertEquals("9000", send(header + mac(header, challenge)));
		assertEquals("1122AABB556677889000", send("00B0950000"));
		assertEquals("1122AABB55667788", files.getString("0015", null));
		// 随机数用过一次即作废，同一报文不能重放
		assertEquals("6984", send(header + mac(header, challenge)));

		// MAC 不对
		challenge = send("0084000004").substring(0, 8);
		// A challenge is now held but the MAC is four zero bytes, so the answer is 6988 rather
		// than the no-challenge 6984.
		assertEquals("6988", send("04D6950006CCDD00000000"));
		// 报文短于 MAC
		assertEquals("6700", send("04D6950003AABBCC"));
		// 写出文件末尾
		String tooFar = "04D6950706" + "AABB";
		// Offset 7 plus 2 data bytes runs past the 8-byte file, so 6700, and the stored value
		// stays as it was.
		assertEquals("6700", send(tooFar + mac(tooFar, challenge)));
		assertEquals("1122AABB55667788", files.getString("0015", null));

		// 追加一条交易记录（P2 = SFI 0x18 << 3 | 4）
		challenge = send("0084000004").substring(0, 8);
		// Lc 0C is 8 record bytes plus 4 MAC bytes, and every append takes its own challenge.
		String record = "04DC00C40C" + "0102030405060708";
		assertEquals("9000", send(record + mac(record, challenge)));
		challenge = send("0084000004").substring(0, 8);
		String record2 = "04DC00C40C" + "1112131415161718";
		assertEquals("9000", send(record2 + mac(record2, challenge)));
		// Each record is stored under the file id with a 1-based number, in the order appended.
		assertEquals("0102030405060708", files.getString("0018-1", null));
		assertEquals("1112131415161718", files.getString("0018-2", null));
	}

	@Test
	public void readAtOffsetAndFullRecordFile() throws Exception {
		assertEquals("9000", send("00A4040007" + AID));
		// 偏移 2 字节读 4 字节
		assertEquals("334455669000", send("00B0950204"));

		// 10 条交易记录已满，再追加一条不能回 9000
		for (int i = 1; i <= 10; i++)
			files.edit().putString("0018-" + i, "0102030405060708").commit();
		String challenge = send("0084000004").substring(0, 8);
		String record = "04DC00C40C" + "1112131415161718";
		// With 0018-1 to 0018-10 already present, the eleventh append is refused with 6581.
		assertEquals("6581", send(record + mac(record, challenge)));
	}

	@Test
	public void userKeySelectAndUnknownCommands() {
		// The reply to selecting this other AID is the value stored under user_unque in the app's
		// own preferences.
		service.getSharedPreferences("com.zalneno.hce", Context.MODE_PRIVATE).edit()
				.putString("user_unque", "0A0B0C").commit();
		assertEquals("0A0B0C9000", send("00A4040007F0010203040506"));

		// 未选择的文件读不到
		assertEquals("6700", send("00B0960000"));
		// 不支持的指令
		assertEquals("6D00", send("00CA9F7F00"));
		// 不足 5 字节、Lc 超出报文
		assertEquals("6581", send("00A404"));
		// Lc 09 announces nine data bytes but only two follow, giving the same 6581 as a command
		// under 5 bytes.
		assertEquals("6581", send("00A4040009A000"));
	}
}
