package com.mivovex.SDK.BSP;

public class NBioBSPNFIQJNI 
{	
	static
	{		
		boolean isFound = true;
		try
		{
		    Allocater = new NBioBSPNFIQJNI();
			//load Dynamic link library
			System.loadLibrary("NBioNFIQJNI");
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
	public static   NBioBSPNFIQJNI                                                   Allocater;	
	
	
	public class NFIQINFO
	{
		public byte[][] Quality = new byte[11][2]; 
		
		public void NativeInit(byte[] nfiqqualitybuf)
		{	
			int i, j;
			j=0;			
			for(i=0; i<11; i++)
			{
				Quality[i][j] =  nfiqqualitybuf[i];					
			}
			j=1;			
			for(i=0; i<11; i++)
			{
				Quality[i][j] =  nfiqqualitybuf[i+11];					
			}			
		}
	};
	
	
	static native int NBioAPI_NativeNFIQFromNBioBSP(NBioBSPJNI.Export.AUDIT audits, NFIQINFO nfiqinfo);	
	static native int NBioAPI_NativeNFIQFromRaw(byte[] raw,int width,int height,Integer quality);	
	
	
	 /**
	 * This Method is used to  "NFIQ from NBioBSP" AUDIT value 
	 * @param audits input value
	 * @param nFIQInfo output value
	 * 
	 * @return return Error
	 */
	public static int NFIQFromNBioBSP(NBioBSPJNI.Export.AUDIT audits, NFIQINFO nFIQInfo)
	{
		int nErrorcode = 1;
		if(s_useNative)
		{
			nErrorcode = NBioAPI_NativeNFIQFromNBioBSP(audits, nFIQInfo);		
		}
		return nErrorcode;
	}

	/**
	 * This Method is used to  "NFIQ from Raw" data
	 * @param raw input value
	 * @param imgwidth input value
	 * @param imgheight input value
	 * @param pQuality output value
	 * 
	 * @return return Error
	 */
	public static int NFIQFromRaw(byte[] raw, int imgwidth, int imgheight, Integer pQuality)
	{
		int nErrorcode = 1;
		if(s_useNative)
		{
			nErrorcode = NBioAPI_NativeNFIQFromRaw(raw, imgwidth, imgheight, pQuality);		
		}
		return nErrorcode;
	}
}
