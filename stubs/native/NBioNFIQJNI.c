/*
 * STAND-IN for the scanner SDK's native library NBioNFIQJNI, which can't be had here.
 * The level, 1 (best) to 5 (worst), comes from the spread (standard deviation) of the gray levels,
 * not from NFIQ itself, which no registry serves. A blank image is 5.
 */
#include <jni.h>
#include <math.h>

#define ERROR_INVALID_PARAMETER 1

static int Level(JNIEnv *env, jbyteArray raw, jsize n)
{
	jbyte *pixels = (*env)->GetByteArrayElements(env, raw, NULL);
	double sum = 0, sumSquares = 0;
	for (jsize i = 0; i < n; i++) {
		int v = (unsigned char) pixels[i];
		sum += v;
		sumSquares += v * v;
	}
	(*env)->ReleaseByteArrayElements(env, raw, pixels, JNI_ABORT);
	double mean = sum / n;
	int level = 5 - (int) (sqrt(fmax(0, sumSquares / n - mean * mean)) / 16);
	return level < 1 ? 1 : level;
}

static jobject Field(JNIEnv *env, jobject object, const char *name, const char *signature)
{
	return (*env)->GetObjectField(env, object, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, object), name, signature));
}

/* Byte id + 11 * sample is the level of that finger's sample (finger ids 0-10, two samples each). */
JNIEXPORT jint JNICALL Java_com_mivovex_SDK_BSP_NBioBSPNFIQJNI_NBioAPI_1NativeNFIQFromNBioBSP(JNIEnv *env, jclass cls, jobject audit, jobject nfiqinfo)
{
	if (audit == NULL || nfiqinfo == NULL) return ERROR_INVALID_PARAMETER;
	jbyte quality[22] = {0};
	jobjectArray fingers = Field(env, audit, "FingerData", "[Lcom/mivovex/SDK/BSP/NBioBSPJNI$FINGER_DATA;");
	for (jsize i = 0; fingers != NULL && i < (*env)->GetArrayLength(env, fingers); i++) {
		jobject finger = (*env)->GetObjectArrayElement(env, fingers, i);
		jint id = (*env)->GetByteField(env, finger, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, finger), "FingerID", "B"));
		jobjectArray templates = Field(env, finger, "Template", "[Lcom/mivovex/SDK/BSP/NBioBSPJNI$TEMPLATE_DATA;");
		if (id < 0 || id > 10 || templates == NULL) return ERROR_INVALID_PARAMETER;
		for (jsize j = 0; j < 2 && j < (*env)->GetArrayLength(env, templates); j++) {
			jbyteArray data = Field(env, (*env)->GetObjectArrayElement(env, templates, j), "Data", "[B");
			if (data == NULL || (*env)->GetArrayLength(env, data) == 0) return ERROR_INVALID_PARAMETER;
			quality[id + 11 * j] = Level(env, data, (*env)->GetArrayLength(env, data));
		}
	}
	jbyteArray buffer = (*env)->NewByteArray(env, 22);
	(*env)->SetByteArrayRegion(env, buffer, 0, 22, quality);
	(*env)->CallVoidMethod(env, nfiqinfo, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, nfiqinfo), "NativeInit", "([B)V"), buffer);
	return 0;
}

/* The level goes into the Integer passed in. */
JNIEXPORT jint JNICALL Java_com_mivovex_SDK_BSP_NBioBSPNFIQJNI_NBioAPI_1NativeNFIQFromRaw(JNIEnv *env, jclass cls, jbyteArray raw, jint width, jint height, jobject quality)
{
	if (raw == NULL || quality == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, raw) < (jlong) width * height) return ERROR_INVALID_PARAMETER;
	(*env)->SetIntField(env, quality, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, quality), "value", "I"), Level(env, raw, width * height));
	return 0;
}
