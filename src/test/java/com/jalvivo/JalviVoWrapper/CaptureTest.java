package com.jalvivo.JalviVoWrapper;

import static org.junit.jupiter.api.Assertions.*;

import com.mivovex.SDK.BSP.NBioBSPISO4JNI;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CaptureTest {
	record Capture(byte[] data, int height, int width, int errorCode, String message, boolean status, byte[] iso, int quality, int nfiq) {}

	Capture captured;
	JalviVoWrapper wrapper = new JalviVoWrapper((d, h, w, e, m, s, i, q, n) -> captured = new Capture(d, h, w, e, m, s, i, q, n));

	@AfterEach
	void unplug() {
		System.clearProperty("nbio.device");
	}

	void capture(String scanner) {
		System.setProperty("nbio.device", scanner);
		assertEquals(0, wrapper.InitDevice(1));
		wrapper.BeginCapture();
	}

	@Test
	void capturesAFingerForTheHost() throws Exception {
		capture("stubs/scanner");
		assertEquals(0, captured.errorCode);
		assertTrue(captured.status);
		assertEquals(300, captured.height);
		assertEquals(260, captured.width);
		assertArrayEquals(NativeTest.finger(), captured.data);
		assertEquals("FMR\0", new String(captured.iso, 0, 4, StandardCharsets.US_ASCII));
		assertTrue(captured.quality > 0 && captured.quality <= 100, "quality " + captured.quality);
		assertTrue(captured.nfiq >= 1 && captured.nfiq <= 5, "NFIQ " + captured.nfiq);

		BufferedImage bitmap = wrapper.GetFingerBitmap(captured.data, captured.height, captured.width);
		assertEquals(260, bitmap.getWidth());
		assertEquals(300, bitmap.getHeight());
		assertArrayEquals(captured.data, ((DataBufferByte) bitmap.getRaster().getDataBuffer()).getData());

		NBioBSPISO4JNI.ISOBUFFER iso = NBioBSPISO4JNI.Allocater.new ISOBUFFER();
		assertEquals(0, NBioBSPISO4JNI.ExportRawToISOV1(wrapper.exportAudit, iso, false, NBioBSPISO4JNI.COMPRESS_MODE.NONE));
		assertArrayEquals(captured.data, NativeTest.importRaw(iso).RawData[0].Data);
	}

	@Test
	void endsInAnErrorWithoutAGoodEnoughFinger(@TempDir Path empty) {
		wrapper.SetThresholdQuality(100);
		wrapper.SetCaptureTimeout(300);
		long start = System.currentTimeMillis();
		capture(empty.toString());
		assertTrue(System.currentTimeMillis() - start < 2000);
		assertNotEquals(0, captured.errorCode);
		assertFalse(captured.status);

		captured = null;
		capture("stubs/scanner");
		assertNotEquals(0, captured.errorCode);
		assertFalse(captured.status);
	}
}
