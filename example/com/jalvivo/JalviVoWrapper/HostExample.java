package com.jalvivo.JalviVoWrapper;

import com.dalvevia.commonapi.HelperInterface;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/** Plays the host program: drives the scanner once. Arguments: [timeout ms] [threshold quality]. */
public class HostExample implements HelperInterface {
	JalviVoWrapper wrapper = new JalviVoWrapper(this);

	public void handlerFunction(byte[] data, int imageHeight, int imageWidth, int errorCode, String message, boolean status, byte[] iso, int quality, int nfiqQuality) {
		System.out.println("Capture: error " + errorCode + " " + message + ", status " + status);
		if (status) {
			System.out.println(imageWidth + " x " + imageHeight + ", quality " + quality + ", NFIQ " + nfiqQuality + ", ISO template " + iso.length + " bytes, saved as capture.png");
			try {
				ImageIO.write(wrapper.GetFingerBitmap(data, imageHeight, imageWidth), "png", new File("capture.png"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public static void main(String[] args) {
		JalviVoWrapper wrapper = new HostExample().wrapper;
		int id = wrapper.GetAttachedDeviceID();
		System.out.println("Device ID " + id + ", vendor ID " + wrapper.GetAttachedDeviceVendorID());
		int init = wrapper.InitDevice(id);
		System.out.println("InitDevice: " + init);
		if (init != 0) return;
		System.out.println(wrapper.GetDeviceMake() + " " + wrapper.GetDeviceModel() + ", type " + wrapper.GetDeviceType() + ", serial number " + wrapper.GetDeviceSerialNumber());
		wrapper.SetCaptureTimeout(args.length > 0 ? Integer.parseInt(args[0]) : wrapper.DEFAULT_TIMEOUT);
		wrapper.SetThresholdQuality(args.length > 1 ? Integer.parseInt(args[1]) : wrapper.VERIFY_IMAGE_QUALITY);
		wrapper.BeginCapture();
		System.out.println("UnInitDevice: " + wrapper.UnInitDevice());
	}
}
