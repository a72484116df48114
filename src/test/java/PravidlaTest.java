/*
 * Unit tests that pin the rules the program rests on: value conversion by datatype, checksums,
 * filling addresses into replies, substring counting, the frame timeout, the Crypto round trip and
 * the Tool helpers. The queue is built without a VisXPort and is used only through methods that
 * take their data as arguments, plus the timeout check.
 */
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import javax.swing.JLabel;
import org.junit.Test;

/** Pravidla, na kterych stoji prace programu: typy hodnot, soucty, adresace, kodovani, pomocne metody */
public class PravidlaTest {

	SystemQueue queue = new SystemQueue(null, 1);

	@Test
	public void parseDataType() {
		// 0BB8 is 3000 and FFFE is -2 as a signed 16-bit value. The expectations record that
		// temperature turns 3000 into 26.8, that a .1 suffix divides by ten, and that unsigned
		// keeps 65534.
		assertEquals(26.8, queue.parseDataType("0BB8", "temperature"), 1e-9);
		assertEquals(-2, queue.parseDataType("FFFE", "word"), 0);
		assertEquals(-0.2, queue.parseDataType("FFFE", "word.1"), 1e-9);
		assertEquals(65534, queue.parseDataType("FFFE", "unsigned word"), 0);
		assertEquals(-1, queue.parseDataType("FF", "byte"), 0);
		assertEquals(255, queue.parseDataType("FF", "unsigned byte"), 0);
		assertEquals(-1, queue.parseDataType("FFFFFFFF", "long"), 0);
		assertEquals(4294967295.0, queue.parseDataType("FFFFFFFF", "unsigned long"), 0);
		assertEquals(12.5, queue.parseDataType("0012.500", "float"), 1e-9);
		assertEquals(0, queue.parseDataType("0BB", "word"), 0);
		assertEquals(0, queue.parseDataType("0BB8", "neznamy"), 0);
	}

	@Test
	public void checksumAValidateIncomingData() {
		// 'A' + 'B' = 0x41 + 0x42 = 0x83, so AB#83 is expected to pass, while a wrong sum or a
		// line with no # is expected to fail.
		assertEquals(0x83, queue.checksum("AB"));
		assertEquals((0x40+0x30+0x31+0x2A+0x31+0x30) & 0xFF, queue.checksum("@01*10"));
		assertEquals(1, queue.validateIncomingData("AB#83"));
		assertEquals(0, queue.validateIncomingData("AB#84"));
		assertEquals(0, queue.validateIncomingData("AB"));
	}

	@Test
	public void fillInAddressation() {
		// Each element is expected to get the address in force, with a ':' between elements. In
		// the second case *16 keeps no address and @01 moves to *10, and a ! reply is left alone.
		assertEquals("@01*100BB8:@01*11FFFE:@02*200032", queue.fillInAddressation("@01*100BB8*11FFFE@02*200032"));
		assertEquals("*16AA:@01*10BB", queue.fillInAddressation("@01*16AA*10BB"));
		assertEquals("@09!30", queue.fillInAddressation("@09!30"));
	}

	@Test
	public void countAIsFrameInProgress() {
		// Matches are counted without overlap, so aaaaa holds two aa, and an empty pattern counts
		// 0.
		assertEquals(2, queue.count("@01*10@01*11", "@01"));
		assertEquals(2, queue.count("aaaaa", "aa"));
		assertEquals(0, queue.count("abc", ""));

		// manageQueue is an inner class, so it is made from this queue. A frame counts as in
		// progress only while elements are pending and fewer than TIMEOUT seconds have passed
		// since lasttimeFrameSent.
		SystemQueue.manageQueue manager = queue.new manageQueue();
		assertFalse(manager.isFrameInProgress());
		queue.requestsEPNP.add(new ElementEPNP(null, "@01*10", ""));
		queue.lasttimeFrameSent = System.currentTimeMillis();
		assertTrue(manager.isFrameInProgress());
		queue.lasttimeFrameSent -= (queue.TIMEOUT + 1) * 1000;
		assertFalse(manager.isFrameInProgress());
	}

	@Test
	public void cryptoTamAZpet() {
		// Crypto state is static, so poziceOut is reset around each coding and heslo is cleared at
		// the end for later tests.
		Crypto.heslo = "tajne";
		Crypto.CryptOutReset();
		String radek = "@01*100BB8#5A\u0015\r";
		StringBuilder kodovany = new StringBuilder();
		for (char znak : radek.toCharArray()) kodovany.append((char) Crypto.CodeByte((byte) znak));
		Crypto.CryptOutReset();
		assertNotEquals(radek, kodovany.toString());
		assertTrue(kodovany.toString().endsWith("\u0015\r"));
		assertEquals(radek, Crypto.DecodeString(kodovany.toString()));
		assertEquals(kodovany.charAt(0), (char) Crypto.CodeByte((byte) '@'));
		Crypto.CryptOutReset();
		Crypto.heslo = "";
		assertEquals('@', Crypto.CodeByte((byte) '@'));
		assertEquals("@01", Crypto.DecodeString("@01"));
	}

	@Test
	public void tool() {
		assertEquals("20", Tool.GetStringIndex(1, "10,20,30"));
		assertEquals("30", Tool.GetStringIndex(2, "10,20,30"));
		assertEquals("", Tool.GetStringIndex(3, "10,20,30"));
		assertEquals(20, Tool.GetParamIndex(1, "10,20,30"));
		assertEquals(-1, Tool.GetParamIndex(3, "10,20,30"));
		assertTrue(Tool.GetBooleanIndex(1, "0,1"));
		assertFalse(Tool.GetBooleanIndex(0, "0,1"));
		assertFalse(Tool.GetBooleanIndex(2, "0,1"));

		assertEquals(256, Tool.Max(8));
		assertEquals(1, Tool.Max(-1));
		assertEquals(127, Tool.MaxSigned(8));
		assertEquals(-128, Tool.MinSigned(8));
		assertEquals(Integer.MIN_VALUE, Tool.MinInt());
		assertEquals(Integer.MAX_VALUE, Tool.MaxInt());

		assertEquals(10, Tool.GetSliderMajorStep(350, 0, 100));
		assertEquals(0, Tool.GetSliderMajorStep(20, 0, 100));
		assertEquals(2, Tool.GetSliderMinorStep(300, 0, 100));

		JLabel label = new JLabel();
		Font font = Tool.GetMaxFont("Dialog", Font.BOLD, label, "Teplota: 26.8", new Dimension(300, 40));
		FontMetrics fm = label.getFontMetrics(font);
		assertTrue(font.getSize() > 12);
		assertTrue(fm.stringWidth("Teplota: 26.8") < 276 && fm.getAscent() + fm.getDescent() < 40);
		assertEquals(12, Tool.GetMaxFont("Dialog", Font.BOLD, label, "Teplota: 26.8", new Dimension(10, 10)).getSize());
	}
}
