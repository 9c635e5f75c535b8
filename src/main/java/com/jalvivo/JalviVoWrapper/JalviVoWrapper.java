package com.jalvivo.JalviVoWrapper;

import com.dalvevia.commonapi.HelperInterface;
import com.mivovex.SDK.BSP.NBioBSPJNI;
import com.mivovex.SDK.BSP.NBioBSPNFIQJNI;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class JalviVoWrapper {
	int SECURITY_LEVEL = 5;
	int VERIFY_IMAGE_QUALITY = 50;
	int ENROLL_IMAGE_QUALITY = 50;
	int IDENTIFY_IMAGE_QUALITY = 50;
	int DEFAULT_TIMEOUT = 5000;

	NBioBSPJNI.INIT_INFO_0 initInfo;
	NBioBSPJNI.WINDOW_OPTION winOption;
	NBioBSPJNI objBioBSP;

	NBioBSPJNI.FIR_HANDLE hNewFIR;
	NBioBSPJNI.FIR_HANDLE hAuditFIR;
	NBioBSPJNI.INPUT_FIR inputFIRExportAudit;
	NBioBSPJNI.INPUT_FIR inputFIRExportFIR;
	NBioBSPJNI.Export objExportEngine;

	NBioBSPJNI.Export.AUDIT exportAudit;
	NBioBSPJNI.Export.DATA exportData;
	NBioBSPJNI.DEVICE_ENUM_INFO deviceEnumInfo;

	Image bufferedImage;

	byte[] isoFeatureSet;
	int nfiqQuality;
	int deviceInstance;
	int deviceNameID;
	int imagequality;
	/**
	 * Interface object
	 */
	HelperInterface obj=null;

	public JalviVoWrapper(HelperInterface obj) {
		this.obj=obj;
		bufferedImage = null;
		isoFeatureSet = null;
		nfiqQuality = -1;
		imagequality = 0;

		objBioBSP = new NBioBSPJNI();
		objExportEngine = objBioBSP.new Export();
		exportAudit = objExportEngine.new AUDIT();
		exportData = objExportEngine.new DATA();

		winOption = objBioBSP.new WINDOW_OPTION();
		winOption.WindowStyle = 1;

		hNewFIR = objBioBSP.new FIR_HANDLE();
		hAuditFIR = objBioBSP.new FIR_HANDLE();

		inputFIRExportAudit = objBioBSP.new INPUT_FIR();
		inputFIRExportFIR = objBioBSP.new INPUT_FIR();
	}

	public int GetAttachedDeviceID() {
		int deviceID = -1;
		

		deviceEnumInfo = objBioBSP.new DEVICE_ENUM_INFO();
		objBioBSP.EnumerateDevice(deviceEnumInfo);

		
		if (CheckError() != 0)
		{deviceID=CheckError();}

		int nCount = deviceEnumInfo.DeviceCount;
		if (nCount == 0)
			deviceID = -1;

		for (int i = 0; i < nCount; i++) {
			deviceInstance=deviceEnumInfo.DeviceInfo[i].Instance;
			deviceID=0x0650;
			
			
		}
		return deviceID;
	}
	
	
	public int GetAttachedDeviceVendorID() {
		int devicevid = -1;
		
		
		deviceEnumInfo = objBioBSP.new DEVICE_ENUM_INFO();
		objBioBSP.EnumerateDevice(deviceEnumInfo);

		

		int nCount = deviceEnumInfo.DeviceCount;
		if (nCount == 0)
			devicevid = -1;

		for (int i = 0; i < nCount; i++) {
			deviceNameID=deviceEnumInfo.DeviceInfo[i].NameID;
			devicevid=0x0A86;
		}
		return devicevid;
	}

	public int InitDevice(int deviceid){
		int res=-1; 
		System.out.println("Device ID: "+deviceid);
		if(deviceid >0){ 
			objBioBSP.OpenDevice();	
			if (CheckError() != 0)
			{res=CheckError();}else{res= 0;}
		}
		return res;
	}
	
	public String GetDeviceMake() {
		return "Mivovex";
	}

	public int UnInitDevice(){
		int deviceID=-1;
		short OpenDevId = objBioBSP.GetOpenedDeviceID();			
		if(OpenDevId != 0)		
		{
			objBioBSP.CloseDevice(OpenDevId);	
			deviceID=0;	
		}else{
			deviceID=-1;
		}
		return deviceID;
	}
	
	
	public String GetDeviceModel() {
		return "HFDU08";
	}

	public String GetDeviceSerialNumber() {
		String serialno = "NOT YET PROGRAMMED";
		byte[] pvCtrlBuf = new byte[64];
		// set to 1 once a zero byte is seen in the first 22 bytes
		int zeroFound=0;
		objBioBSP.DeviceIoControl(0x203, pvCtrlBuf);
		byte[] setpvCtrlBuf = new byte[64];
		int serialLength=0;
		try {
			for(int i=0;i<22;i++)
			{
				if(pvCtrlBuf[i] !=0){
					setpvCtrlBuf[serialLength]=pvCtrlBuf[i];
					serialLength++;
				}
				else
					zeroFound=1;
			}
			if(zeroFound != 0){
				if(serialLength==11){
					objBioBSP.DeviceIoControl(0x103, setpvCtrlBuf );
					System.out.println("sets serial no = ");
					serialno = new String(setpvCtrlBuf, 0, serialLength, "ASCII");
					System.out.println("serialno = "+serialno);
				}
				else{
					serialno ="Please contact Device Provider";
					System.out.println("serialno = "+serialno);
				}
			}
			else{
				serialno = new String(setpvCtrlBuf, 0, serialLength, "ASCII");
				System.out.println("serialno = "+serialno);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return serialno;
	}
	public int GetDeviceType(){
		return 0;
	}
	
	public void SetFingerprintBiometricDataType(String datatype){
		
	}
	
	public void SetThresholdQuality(int quality){
		VERIFY_IMAGE_QUALITY = quality;
		NBioBSPJNI.INIT_INFO_0 aStruct = objBioBSP.new INIT_INFO_0();
		aStruct.VerifyImageQuality = VERIFY_IMAGE_QUALITY;
		aStruct.EnrollImageQuality = ENROLL_IMAGE_QUALITY;
		aStruct.IdentifyImageQuality = VERIFY_IMAGE_QUALITY;
		aStruct.SecurityLevel = SECURITY_LEVEL;
		aStruct.DefaultTimeout = DEFAULT_TIMEOUT;
		objBioBSP.SetInitInfo(aStruct);
		
	}
	
	public void SetCaptureTimeout(int timeout){
		DEFAULT_TIMEOUT = timeout;
		SetThresholdQuality(VERIFY_IMAGE_QUALITY);
	}

	
	public int BeginCapture() {

		int errorcode=0;
		String errormsg="";
		byte[] fingerimage=null; 
		int imageheight=1;
		int imagewidth=1;
		int capturestatus=1;
		
		objBioBSP.Capture(1, hNewFIR, DEFAULT_TIMEOUT, hAuditFIR, winOption);	
		
		//Check Capture API
		if (objBioBSP.IsErrorOccured() == true) {
			System.out.println("NBioBSP Error Occured [" + objBioBSP.GetErrorCode() + "] in Capture()");
			errorcode=objBioBSP.GetErrorCode();
			errormsg="NBioBSP Error Occured [" + objBioBSP.GetErrorCode() + "] in Capture()";
		
			} else {
			System.out.println("NBioBSP Capture success");
			
			inputFIRExportAudit.SetFIRHandle(hAuditFIR);
			inputFIRExportFIR.SetFIRHandle(hNewFIR);
			objExportEngine.ExportAudit(inputFIRExportAudit, exportAudit);
			if (objBioBSP.IsErrorOccured() == true) {
				System.out.println("NBioBSP Error Occured [" + objBioBSP.GetErrorCode() + "] in ExportAudit()");
				errorcode=objBioBSP.GetErrorCode();
				errormsg="NBioBSP Error Occured [" + objBioBSP.GetErrorCode() + "] in ExportAudit()";
			} else {
				System.out.println("NBioBSP ExportAudit success");

				NBioBSPNFIQJNI.NFIQINFO nfiqInfo = NBioBSPNFIQJNI.Allocater.new NFIQINFO();
				int retVal = NBioBSPNFIQJNI.NFIQFromNBioBSP(exportAudit, nfiqInfo);
				if (retVal != 0) {
					System.out.println("NBioBSPNFIQJNI Error Occured [" + retVal + "] in NFIQFromNBioBSP()");
					errorcode=retVal;
					errormsg="NBioBSPNFIQJNI Error Occured [" + retVal + "] in NFIQFromNBioBSP()";
				}
				nfiqQuality = nfiqInfo.Quality[0][0];
				System.out.println("NBioBSPNFIQJNI NFIQFromNBioBSP success. NFIQ = " + nfiqQuality);
				imagequality = 0;

				NBioBSPJNI.Export.IMAGE_QUALITY_INFO quality = objExportEngine.new IMAGE_QUALITY_INFO();

				objExportEngine.GetImageQualityInfo(inputFIRExportAudit, quality);

				if (objBioBSP.IsErrorOccured() == true) {
					System.out.println("NBioBSP Error Occured [" + objBioBSP.GetErrorCode() + "] in GetImageQualityInfo()");
					errorcode = objBioBSP.GetErrorCode();
				} else {
					imagequality = quality.Quality[0][0];
					System.out.println("Image quality : " + quality.Quality[0][0]);
				}

				BufferedImage newImage = new BufferedImage(exportAudit.ImageWidth, exportAudit.ImageHeight, BufferedImage.TYPE_BYTE_GRAY);
				WritableRaster raster = newImage.getRaster();
				raster.setDataElements(0, 0, exportAudit.ImageWidth, exportAudit.ImageHeight, exportAudit.FingerData[0].Template[0].Data);

				fingerimage=exportAudit.FingerData[0].Template[0].Data;
				imageheight=exportAudit.ImageHeight;
				imagewidth=exportAudit.ImageWidth;
				
				if (newImage == null) {
					System.out.println("NBioBSP Error Occured in CreateImage()");
					errorcode=objBioBSP.GetErrorCode();
					errormsg="NBioBSP Error Occured in CreateImage()";
				} else {
					bufferedImage = newImage;
					System.out.println("NBioBSP CreateImage success");
				}
			}

			objExportEngine.ExportFIR(inputFIRExportFIR, exportData, 36);
			if (objBioBSP.IsErrorOccured() == true) {
				System.out.println("NBioBSP Error Occured [" + objBioBSP.GetErrorCode() + "] in ExportFIR()");
				errorcode=objBioBSP.GetErrorCode();
				errormsg="NBioBSP Error Occured [" + objBioBSP.GetErrorCode() + "] in ExportFIR()";
			} else {
				isoFeatureSet = exportData.FingerData[0].Template[0].Data;
				System.out.println("NBioBSP ExportFIR success");
			}

		}
			if(errorcode==0){
				capturestatus=1;
			}else{
				capturestatus=0;	
			}
			obj.handlerFunction(fingerimage, imageheight, imagewidth,errorcode, errormsg,capturestatus == 1,isoFeatureSet,imagequality,nfiqQuality);
		return 0;
	}

	public BufferedImage GetFingerBitmap(byte[] finger, int height, int width) {
		BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		WritableRaster raster = newImage.getRaster();
		raster.setDataElements(0, 0, width, height, finger);
		if (newImage == null) {
			System.out.println("NBioBSP Error Occured in CreateImage()");
		} else {
			bufferedImage = newImage;
			System.out.println("NBioBSP CreateImage success");
		}
		return newImage;
	}

	public int CheckError() {

		int lasterr = 0;
		if (objBioBSP.IsErrorOccured() == true) {
			lasterr = objBioBSP.GetErrorCode();
			return lasterr;
		} else {
			return lasterr;
		}

	}
}
