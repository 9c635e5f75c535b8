package com.jalvivo.JalviVoWrapper;

import static org.junit.jupiter.api.Assertions.*;

import com.mivovex.SDK.BSP.NBioBSPISO4JNI;
import com.mivovex.SDK.BSP.NBioBSPJNI;
import com.mivovex.SDK.BSP.NBioBSPNFIQJNI;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NativeTest {
	@AfterEach
	void unplug() {
		System.clearProperty("nbio.device");
	}

	@Test
	void gradesAFingerBetterThanABlankImage() {
		// outside the Integer cache: the native call writes into this instance
		Integer finger = 1000, blank = 1000;
		assertEquals(0, NBioBSPNFIQJNI.NFIQFromRaw(Finger.ridges(260, 300, 120), 260, 300, finger));
		assertEquals(0, NBioBSPNFIQJNI.NFIQFromRaw(new byte[260 * 300], 260, 300, blank));
		assertEquals(5, blank);
		assertTrue(finger < blank, "NFIQ " + finger);
	}

	@Test
	void exportsRawToIsoAndBack() {
		byte[] raw = Finger.ridges(260, 300, 120);
		NBioBSPISO4JNI.ISOBUFFER iso = NBioBSPISO4JNI.Allocater.new ISOBUFFER();
		assertEquals(0, NBioBSPISO4JNI.ExportRawToISOV2((byte) 3, (short) 260, (short) 300, raw, iso, false, NBioBSPISO4JNI.COMPRESS_MODE.NONE));
		NBioBSPISO4JNI.NIMPORTRAWSET set = NBioBSPISO4JNI.Allocater.new NIMPORTRAWSET();
		assertEquals(0, NBioBSPISO4JNI.ImportISOToRaw(iso, set));
		assertEquals(1, set.Count);
		assertEquals(3, set.RawData[0].FingerID);
		assertEquals(260, set.RawData[0].ImgWidth);
		assertEquals(300, set.RawData[0].ImgHeight);
		assertArrayEquals(raw, set.RawData[0].Data);

		assertNotEquals(0, NBioBSPISO4JNI.ExportRawToISOV2((byte) 3, (short) 260, (short) 300, raw, iso, false, NBioBSPISO4JNI.COMPRESS_MODE.WSQ));
		iso.Data = new byte[] { 'F', 'M', 'R', 0, '0', '2', '0', 0 };
		assertNotEquals(0, NBioBSPISO4JNI.ImportISOToRaw(iso, set));
	}

	@Test
	void exportsTheAuditOfACaptureToIso(@TempDir Path scanner) throws Exception {
		byte[] pixels = Finger.onScanner(scanner, 260, 300, 120);
		NBioBSPJNI bsp = new NBioBSPJNI();
		bsp.OpenDevice();
		NBioBSPJNI.FIR_HANDLE fir = bsp.new FIR_HANDLE(), audit = bsp.new FIR_HANDLE();
		bsp.Capture(1, fir, 1000, audit, bsp.new WINDOW_OPTION());
		NBioBSPJNI.INPUT_FIR input = bsp.new INPUT_FIR();
		input.SetFIRHandle(audit);
		NBioBSPJNI.Export export = bsp.new Export();
		NBioBSPJNI.Export.AUDIT exported = export.new AUDIT();
		export.ExportAudit(input, exported);

		NBioBSPISO4JNI.ISOBUFFER iso = NBioBSPISO4JNI.Allocater.new ISOBUFFER();
		assertEquals(0, NBioBSPISO4JNI.ExportRawToISOV1(exported, iso, false, NBioBSPISO4JNI.COMPRESS_MODE.NONE));
		NBioBSPISO4JNI.NIMPORTRAWSET set = NBioBSPISO4JNI.Allocater.new NIMPORTRAWSET();
		assertEquals(0, NBioBSPISO4JNI.ImportISOToRaw(iso, set));
		assertEquals(1, set.Count);
		assertEquals(260, set.RawData[0].ImgWidth);
		assertArrayEquals(pixels, set.RawData[0].Data);
	}
}
