/*
 * STAND-IN for the Mivovex HFDU08 USB fingerprint scanner and its SDK class NBioBSPJNI, neither of which
 * can be had here. The scanner is the folder named by the system property "nbio.device": "memory" is its
 * 64-byte memory, "finger.png" the finger on its sensor. ISO 19794-2 templates come from SourceAFIS, at 500 dpi.
 */
package com.mivovex.SDK.BSP;

import com.machinezoo.fingerprintio.TemplateFormat;
import com.machinezoo.sourceafis.FingerprintCompatibility;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintTemplate;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import javax.imageio.ImageIO;

public class NBioBSPJNI
{
	public static final int ERROR_DEVICE_NOT_FOUND = 0x0101;
	public static final int ERROR_DEVICE_NOT_OPENED = 0x0102;
	public static final int ERROR_CAPTURE_TIMEOUT = 0x0201;
	public static final int ERROR_INVALID_PARAMETER = 0x0301;

	static final short DEVICE_ID = 0x0008;

	int errorCode = 0;
	short openedDeviceID = 0;
	INIT_INFO_0 initInfo = new INIT_INFO_0();

	public class INIT_INFO_0
	{
		public int VerifyImageQuality, EnrollImageQuality, IdentifyImageQuality, SecurityLevel, DefaultTimeout;
	}

	public class WINDOW_OPTION
	{
		public int WindowStyle;
	}

	public class FIR_HANDLE
	{
		byte[] Pixels;
		int Width, Height;
	}

	public class INPUT_FIR
	{
		FIR_HANDLE handle;

		public void SetFIRHandle(FIR_HANDLE hFIR)
		{
			handle = hFIR;
		}
	}

	public class DEVICE_INFO
	{
		public short NameID = DEVICE_ID, Instance = 0;
	}

	public class DEVICE_ENUM_INFO
	{
		public int DeviceCount;
		public DEVICE_INFO[] DeviceInfo;
	}

	public static class TEMPLATE_DATA
	{
		public byte[] Data;
	}

	public static class FINGER_DATA
	{
		public byte FingerID;
		public TEMPLATE_DATA[] Template;
	}

	public class Export
	{
		public class DATA
		{
			public FINGER_DATA[] FingerData;
		}

		public class AUDIT extends DATA
		{
			public int ImageWidth, ImageHeight;
		}

		public class IMAGE_QUALITY_INFO
		{
			public int[][] Quality;
		}

		public void ExportAudit(INPUT_FIR inputFIR, AUDIT audit)
		{
			SetError(0);
			audit.ImageWidth = inputFIR.handle.Width;
			audit.ImageHeight = inputFIR.handle.Height;
			audit.FingerData = FingerData(inputFIR.handle.Pixels);
		}

		/** Type 36 is an ISO/IEC 19794-2:2005 minutiae template; there is no other. */
		public void ExportFIR(INPUT_FIR inputFIR, DATA data, int type)
		{
			if (SetError(type != 36 ? ERROR_INVALID_PARAMETER : 0)) return;
			FIR_HANDLE h = inputFIR.handle;
			FingerprintTemplate template = new FingerprintTemplate(new FingerprintImage(h.Width, h.Height, h.Pixels));
			data.FingerData = FingerData(FingerprintCompatibility.exportTemplates(TemplateFormat.ISO_19794_2_2005, template));
		}

		public void GetImageQualityInfo(INPUT_FIR inputFIR, IMAGE_QUALITY_INFO info)
		{
			SetError(0);
			info.Quality = new int[][] { { ImageQuality(inputFIR.handle.Pixels) } };
		}
	}

	/** One finger (id 0, unknown) with one template. */
	static FINGER_DATA[] FingerData(byte[] data)
	{
		FINGER_DATA finger = new FINGER_DATA();
		finger.Template = new TEMPLATE_DATA[] { new TEMPLATE_DATA() };
		finger.Template[0].Data = data;
		return new FINGER_DATA[] { finger };
	}

	/** Image quality 0..100: the spread (standard deviation) of the gray levels; a blank image scores 0. */
	static int ImageQuality(byte[] pixels)
	{
		double sum = 0, sumSquares = 0;
		for (byte p : pixels) {
			sum += p & 0xFF;
			sumSquares += (p & 0xFF) * (p & 0xFF);
		}
		double mean = sum / pixels.length;
		return (int) (Math.sqrt(Math.max(0, sumSquares / pixels.length - mean * mean)) * 100 / 128);
	}

	/** Sets the last call's error (0: none); true if one. */
	boolean SetError(int code)
	{
		errorCode = code;
		return code != 0;
	}

	static File Device()
	{
		String path = System.getProperty("nbio.device");
		return path != null && new File(path).isDirectory() ? new File(path) : null;
	}

	public void EnumerateDevice(DEVICE_ENUM_INFO info)
	{
		info.DeviceInfo = Device() == null ? new DEVICE_INFO[0] : new DEVICE_INFO[] { new DEVICE_INFO() };
		info.DeviceCount = info.DeviceInfo.length;
		SetError(0);
	}

	public void OpenDevice()
	{
		if (!SetError(Device() == null ? ERROR_DEVICE_NOT_FOUND : 0)) openedDeviceID = DEVICE_ID;
	}

	public short GetOpenedDeviceID()
	{
		return openedDeviceID;
	}

	public void CloseDevice(short deviceID)
	{
		if (!SetError(deviceID == 0 || deviceID != openedDeviceID ? ERROR_DEVICE_NOT_OPENED : 0)) openedDeviceID = 0;
	}

	/** 0x203 reads the scanner's 64-byte memory into the buffer, 0x103 writes the buffer back. */
	public void DeviceIoControl(int controlCode, byte[] buffer)
	{
		if (SetError(Device() == null ? ERROR_DEVICE_NOT_FOUND : 0)) return;
		File memory = new File(Device(), "memory");
		try {
			if (controlCode == 0x103) {
				Files.write(memory.toPath(), Arrays.copyOf(buffer, 64));
			} else if (controlCode == 0x203) {
				System.arraycopy(Arrays.copyOf(memory.exists() ? Files.readAllBytes(memory.toPath()) : new byte[0], 64), 0, buffer, 0, Math.min(64, buffer.length));
			} else {
				SetError(ERROR_INVALID_PARAMETER);
			}
		} catch (Exception e) {
			SetError(ERROR_DEVICE_NOT_FOUND);
		}
	}

	public void SetInitInfo(INIT_INFO_0 info)
	{
		initInfo = info;
		SetError(0);
	}

	/** Waits up to timeout ms for a finger whose image quality reaches the verify threshold (purpose 1, the one used here). */
	public void Capture(int purpose, FIR_HANDLE hFIR, int timeout, FIR_HANDLE hAuditFIR, WINDOW_OPTION winOption)
	{
		if (SetError(openedDeviceID == 0 ? ERROR_DEVICE_NOT_OPENED : 0)) return;
		for (long deadline = System.currentTimeMillis() + timeout; System.currentTimeMillis() < deadline; ) {
			try {
				BufferedImage finger = ImageIO.read(new File(Device(), "finger.png"));
				BufferedImage gray = new BufferedImage(finger.getWidth(), finger.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
				gray.getGraphics().drawImage(finger, 0, 0, null);
				byte[] pixels = ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();
				if (ImageQuality(pixels) >= initInfo.VerifyImageQuality) {
					for (FIR_HANDLE h : new FIR_HANDLE[] { hFIR, hAuditFIR }) {
						h.Pixels = pixels;
						h.Width = gray.getWidth();
						h.Height = gray.getHeight();
					}
					return;
				}
			} catch (Exception e) {
				// no finger on the sensor
			}
			LockSupport.parkNanos(50_000_000);
		}
		SetError(ERROR_CAPTURE_TIMEOUT);
	}

	public boolean IsErrorOccured()
	{
		return errorCode != 0;
	}

	public int GetErrorCode()
	{
		return errorCode;
	}
}
