package com.dalvevia.commonapi;

public interface HelperInterface{
	public void handlerFunction(byte[] data,int imageHeight,int imageWidth,int errorCode,String message,boolean status,byte[] iso,int quality,int nfiqQuality);
}
