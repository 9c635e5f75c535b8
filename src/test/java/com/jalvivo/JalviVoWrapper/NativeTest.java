package com.jalvivo.JalviVoWrapper;

import static org.junit.jupiter.api.Assertions.*;

import com.mivovex.SDK.BSP.NBioBSPISO4JNI;
import com.mivovex.SDK.BSP.NBioBSPNFIQJNI;

import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class NativeTest {
	/** The sample scanner's finger, 260 wide and 300 high. */
	static byte[] finger() throws IOException {
		return ((DataBufferByte) ImageIO.read(new File("stubs/scanner/finger.png")).getRaster().getDataBuffer()).getData();
	}

	@Test
	void gradesAFingerBetterThanABlankImage() throws IOException {
		// outside the Integer cache: the native call writes into this instance
		Integer finger = 1000, blank = 1000;
		assertEquals(0, NBioBSPNFIQJNI.NFIQFromRaw(finger(), 260, 300, finger));
		assertEquals(0, NBioBSPNFIQJNI.NFIQFromRaw(new byte[260 * 300], 260, 300, blank));
		assertEquals(5, blank);
		assertTrue(finger < blank, "NFIQ " + finger);
	}

	/** The raw set that the record holds, or null when it is no record. */
	static NBioBSPISO4JNI.NIMPORTRAWSET importRaw(NBioBSPISO4JNI.ISOBUFFER iso) {
		NBioBSPISO4JNI.NIMPORTRAWSET set = NBioBSPISO4JNI.Allocater.new NIMPORTRAWSET();
		return NBioBSPISO4JNI.ImportISOToRaw(iso, set) == 0 ? set : null;
	}

	@Test
	void exportsRawToIsoAndBack() throws IOException {
		NBioBSPISO4JNI.ISOBUFFER iso = NBioBSPISO4JNI.Allocater.new ISOBUFFER();
		assertEquals(0, NBioBSPISO4JNI.ExportRawToISOV2((byte) 3, (short) 260, (short) 300, finger(), iso, false, NBioBSPISO4JNI.COMPRESS_MODE.NONE));
		NBioBSPISO4JNI.NIMPORTRAW raw = importRaw(iso).RawData[0];
		assertEquals(3, raw.FingerID);
		assertEquals(260, raw.ImgWidth);
		assertEquals(300, raw.ImgHeight);
		assertArrayEquals(finger(), raw.Data);

		assertNotEquals(0, NBioBSPISO4JNI.ExportRawToISOV2((byte) 3, (short) 260, (short) 300, finger(), iso, false, NBioBSPISO4JNI.COMPRESS_MODE.WSQ));
		iso.Data = new byte[] { 'F', 'M', 'R', 0, '0', '2', '0', 0 };
		assertNull(importRaw(iso));
	}

	@Test
	void fallsBackWithoutTheNativeLibraries() throws Exception {
		// this class loader holds the libraries, so another can't load them
		assertNotNull(NBioBSPNFIQJNI.Allocater);
		assertNotNull(NBioBSPISO4JNI.Allocater);
		ClassLoader other = new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() }, null);
		for (String name : new String[] { "NBioBSPNFIQJNI", "NBioBSPISO4JNI" })
			assertNotNull(Class.forName("com.mivovex.SDK.BSP." + name, true, other).getField("Allocater").get(null));
	}
}
