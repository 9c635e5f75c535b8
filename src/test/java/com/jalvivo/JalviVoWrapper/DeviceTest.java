package com.jalvivo.JalviVoWrapper;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeviceTest {
	@TempDir
	Path scanner;

	@AfterEach
	void unplug() {
		System.clearProperty("nbio.device");
	}

	@Test
	void findsOpensAndClosesTheScanner() {
		JalviVoWrapper wrapper = new JalviVoWrapper(null);
		assertEquals(-1, wrapper.GetAttachedDeviceID());
		assertEquals(-1, wrapper.GetAttachedDeviceVendorID());
		assertNotEquals(0, wrapper.InitDevice(1));

		System.setProperty("nbio.device", scanner.toString());
		assertEquals(0x0650, wrapper.GetAttachedDeviceID());
		assertEquals(0x0A86, wrapper.GetAttachedDeviceVendorID());
		assertEquals(-1, wrapper.InitDevice(-1));
		assertEquals(0, wrapper.InitDevice(1));
		assertEquals(0, wrapper.UnInitDevice());
		assertEquals(-1, wrapper.UnInitDevice());
	}

	String serial(String memory) throws Exception {
		System.setProperty("nbio.device", scanner.toString());
		Files.write(scanner.resolve("memory"), Arrays.copyOf(memory.getBytes(StandardCharsets.US_ASCII), 64));
		return new JalviVoWrapper(null).GetDeviceSerialNumber();
	}

	@Test
	void readsTheSerialNumberForEachMemoryShape() throws Exception {
		assertEquals("ABCDEFGHIJK", serial("A\0B\0C\0D\0E\0F\0G\0H\0I\0J\0K\0"));
		assertArrayEquals(Arrays.copyOf("ABCDEFGHIJK".getBytes(StandardCharsets.US_ASCII), 64), Files.readAllBytes(scanner.resolve("memory")));
		assertEquals("ABCDEFGHIJKLMNOPQRSTUV", serial("ABCDEFGHIJKLMNOPQRSTUV"));
		assertEquals("Please contact Device Provider", serial("ABC"));
	}
}
