package com.mivovex.SDK.BSP;

public class NBioBSPISO4JNI 
{
	
	static
	{		
		boolean isFound = true;
		try
		{
		    Allocater = new NBioBSPISO4JNI();
			//load Dynamic link library
			System.loadLibrary("NBioBSPISO4JNI");		    
		    isFound = true;
		}
		catch(Exception | UnsatisfiedLinkError e)
		{
			isFound = false;
		}       
		s_useNative = isFound;
	}
	static boolean s_useNative; 
	
	//declare allocater.	
	public static NBioBSPISO4JNI Allocater;
	
	
	//Compress mode	
	public static class COMPRESS_MODE
	{				
	    public final static byte NONE                                   = 0;
	    public final static byte WSQ                                    = 1;	    
	}

	
	public  class ISOBUFFER
	{
		public byte[] Data;
		public void NativeInit(byte[] data)
		{
			Data=data;
		};
	};
	
	public class NIMPORTRAW
	{
		public byte FingerID;
		public short ImgWidth;
		public short ImgHeight;
		public byte[] Data;			
	};
	
	public class NIMPORTRAWSET
	{
		public byte Count;
		public NIMPORTRAW[] RawData;
		public void NativeInit(byte count)
		{
			Count=count;
			RawData = new NIMPORTRAW[Count]; 
			for(byte i=0 ; i<Count; i++)
			{
				RawData[i]=new NIMPORTRAW(); 
			}
		};
		
		public void NativeSetData(int index, byte fingerid,short imgwidth, short imgheight,  byte[] data)
		{
			RawData[index].FingerID = fingerid;
			RawData[index].ImgWidth = imgwidth;
			RawData[index].ImgHeight = imgheight;
			RawData[index].Data = data;			
		};
	};
	
	
	static native int NBioAPI_NativeExportRawToISOV1(NBioBSPJNI.Export.AUDIT audits, ISOBUFFER isobuffer,boolean brshighlightimage, byte compressmode);
	static native int NBioAPI_NativeExportRawToISOV2(byte fingerid, short imgwidth, short imgheight, byte[] rawtemplate, ISOBUFFER isobuffer,boolean brshighlightimage, byte compressmode);
	static native int NBioAPI_NativeImportISOToRaw(ISOBUFFER isobuffer, NIMPORTRAWSET NIMPORTRAWSET);	

	 /**
	 * This Method is used to  "ExportRawToISOV1" 
	 * @param audits input value
	 * @param isobuffer output value
	 * @param brshighlightimage input value
	 * @param compressmode input value
	 * 
	 * @return return value
	 */
	public static int ExportRawToISOV1(NBioBSPJNI.Export.AUDIT audits, ISOBUFFER isobuffer,boolean brshighlightimage, byte compressmode)
	{
		int nErrorcode = 1;
		if(s_useNative)
		{
			nErrorcode = NBioAPI_NativeExportRawToISOV1(audits, isobuffer, brshighlightimage, compressmode);		
		}
		return nErrorcode;
	}
	/**
	 * This Method is used to  "ExportRawToISOV2"  
	 * @param fingerid input value
	 * @param imgwidth input value
	 * @param imgheight input value
	 * @param rawtemplate input value
	 * @param isobuffer output value
	 * @param brshighlightimage input value
	 * @param compressmode input value
	 * 
	 * @return return value
	 */
	public static int ExportRawToISOV2(byte fingerid, short imgwidth, short imgheight, byte[] rawtemplate, ISOBUFFER isobuffer,boolean brshighlightimage, byte compressmode)
	{
		int nErrorcode = 1;
		if(s_useNative)
		{
			nErrorcode = NBioAPI_NativeExportRawToISOV2(fingerid, imgwidth, imgheight, rawtemplate, isobuffer, brshighlightimage, compressmode);		
		}
		return nErrorcode;
	}

	/**
	 * This Method is used to  "ImportISOToRaw"  
	 * @param isobuffer input value
	 * @param NIMPORTRAWSET output value
	 * 
	 * @return return value
	 */
	public static int ImportISOToRaw(ISOBUFFER isobuffer, NIMPORTRAWSET NIMPORTRAWSET)
	{
		int nErrorcode = 1;
		if(s_useNative)
		{
			nErrorcode = NBioAPI_NativeImportISOToRaw(isobuffer, NIMPORTRAWSET);		
		}
		return nErrorcode;
	}	
	
}
