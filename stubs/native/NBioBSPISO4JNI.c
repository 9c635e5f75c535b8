/*
 * STAND-IN for the scanner SDK's native library NBioBSPISO4JNI, which can't be had here.
 * Writes and reads ISO/IEC 19794-4:2005 finger image records: 8-bit gray, uncompressed, 500 ppi.
 * No WSQ encoder is served here, so COMPRESS_MODE.WSQ is an error. The highlight flag changes nothing.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define ERROR_INVALID_PARAMETER 1
#define ERROR_UNSUPPORTED_COMPRESSION 2
#define ERROR_INVALID_RECORD 3

#define HEADER 36 /* general record header */
#define VIEW_HEADER 14 /* finger image header, before each view's pixels */

typedef struct { jbyte fingerid; int views, number; jbyteArray raw; } VIEW;

static void Put(unsigned char *p, unsigned long value, int bytes)
{
	while (bytes--) {
		p[bytes] = value & 0xFF;
		value >>= 8;
	}
}

static unsigned long Get(const unsigned char *p, int bytes)
{
	unsigned long value = 0;
	for (int i = 0; i < bytes; i++) value = value << 8 | p[i];
	return value;
}

static jobject Field(JNIEnv *env, jobject object, const char *name, const char *signature)
{
	return (*env)->GetObjectField(env, object, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, object), name, signature));
}

/* The record of count views of width x height to the ISOBUFFER. */
static jint Export(JNIEnv *env, jobject isobuffer, const VIEW *views, int count, int width, int height, jbyte compressmode)
{
	if (compressmode != 0) return ERROR_UNSUPPORTED_COMPRESSION;
	if (isobuffer == NULL || count == 0 || width <= 0 || height <= 0) return ERROR_INVALID_PARAMETER;
	for (int i = 0; i < count; i++) {
		if (views[i].raw == NULL || (*env)->GetArrayLength(env, views[i].raw) < width * height) return ERROR_INVALID_PARAMETER;
	}
	size_t length = HEADER + (size_t) count * (VIEW_HEADER + width * height);
	unsigned char *record = calloc(length, 1), *p = record + HEADER;
	memcpy(record, "FIR\0" "010\0", 8);
	Put(record + 8, length, 6);
	Put(record + 20, 31, 2); /* image acquisition level: 500 ppi */
	record[22] = count;
	record[23] = 1; /* scale units: pixels per inch */
	for (int i = 0; i < 4; i++) Put(record + 24 + 2 * i, 500, 2); /* scan and image resolutions */
	record[32] = 8; /* pixel depth */
	for (int i = 0; i < count; i++, p += VIEW_HEADER + width * height) {
		Put(p, VIEW_HEADER + width * height, 4);
		p[4] = views[i].fingerid;
		p[5] = views[i].views;
		p[6] = views[i].number;
		Put(p + 9, width, 2);
		Put(p + 11, height, 2);
		(*env)->GetByteArrayRegion(env, views[i].raw, 0, width * height, (jbyte *) p + VIEW_HEADER);
	}
	jbyteArray data = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, data, 0, length, (jbyte *) record);
	free(record);
	(*env)->CallVoidMethod(env, isobuffer, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, isobuffer), "NativeInit", "([B)V"), data);
	return 0;
}

/* Every finger and template of the AUDIT, each a view. */
JNIEXPORT jint JNICALL Java_com_mivovex_SDK_BSP_NBioBSPISO4JNI_NBioAPI_1NativeExportRawToISOV1(JNIEnv *env, jclass cls, jobject audit, jobject isobuffer, jboolean highlight, jbyte compressmode)
{
	jobjectArray fingers = audit == NULL ? NULL : Field(env, audit, "FingerData", "[Lcom/mivovex/SDK/BSP/NBioBSPJNI$FINGER_DATA;");
	if (fingers == NULL) return ERROR_INVALID_PARAMETER;
	VIEW views[255];
	int count = 0;
	for (jsize i = 0; i < (*env)->GetArrayLength(env, fingers); i++) {
		jobject finger = (*env)->GetObjectArrayElement(env, fingers, i);
		jobjectArray templates = Field(env, finger, "Template", "[Lcom/mivovex/SDK/BSP/NBioBSPJNI$TEMPLATE_DATA;");
		for (jsize j = 0; templates != NULL && j < (*env)->GetArrayLength(env, templates); j++) {
			if (count == 255) return ERROR_INVALID_PARAMETER;
			views[count].fingerid = (*env)->GetByteField(env, finger, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, finger), "FingerID", "B"));
			views[count].views = (*env)->GetArrayLength(env, templates);
			views[count].number = j + 1;
			views[count++].raw = Field(env, (*env)->GetObjectArrayElement(env, templates, j), "Data", "[B");
		}
	}
	jclass auditClass = (*env)->GetObjectClass(env, audit);
	return Export(env, isobuffer, views, count, (*env)->GetIntField(env, audit, (*env)->GetFieldID(env, auditClass, "ImageWidth", "I")),
		(*env)->GetIntField(env, audit, (*env)->GetFieldID(env, auditClass, "ImageHeight", "I")), compressmode);
}

JNIEXPORT jint JNICALL Java_com_mivovex_SDK_BSP_NBioBSPISO4JNI_NBioAPI_1NativeExportRawToISOV2(JNIEnv *env, jclass cls, jbyte fingerid, jshort width, jshort height, jbyteArray raw, jobject isobuffer, jboolean highlight, jbyte compressmode)
{
	VIEW view = { fingerid, 1, 1, raw };
	return Export(env, isobuffer, &view, 1, width, height, compressmode);
}

/* Each view of the record goes to the raw set, in the record's order. */
static jint Import(JNIEnv *env, const unsigned char *record, size_t length, jobject rawset)
{
	size_t offset = HEADER;
	if (length < HEADER || memcmp(record, "FIR\0" "010\0", 8) != 0 || Get(record + 8, 6) != length || record[32] != 8 || record[33] != 0) return ERROR_INVALID_RECORD;
	jclass setClass = (*env)->GetObjectClass(env, rawset);
	(*env)->CallVoidMethod(env, rawset, (*env)->GetMethodID(env, setClass, "NativeInit", "(B)V"), record[22]);
	jmethodID setData = (*env)->GetMethodID(env, setClass, "NativeSetData", "(IBSS[B)V");
	for (int i = 0; i < record[22]; i++) {
		if (offset + VIEW_HEADER > length) return ERROR_INVALID_RECORD;
		unsigned long width = Get(record + offset + 9, 2), height = Get(record + offset + 11, 2);
		if (Get(record + offset, 4) != VIEW_HEADER + width * height || offset + VIEW_HEADER + width * height > length) return ERROR_INVALID_RECORD;
		jbyteArray pixels = (*env)->NewByteArray(env, width * height);
		(*env)->SetByteArrayRegion(env, pixels, 0, width * height, (const jbyte *) record + offset + VIEW_HEADER);
		(*env)->CallVoidMethod(env, rawset, setData, i, (jbyte) record[offset + 4], (jshort) width, (jshort) height, pixels);
		offset += VIEW_HEADER + width * height;
	}
	return offset == length ? 0 : ERROR_INVALID_RECORD;
}

JNIEXPORT jint JNICALL Java_com_mivovex_SDK_BSP_NBioBSPISO4JNI_NBioAPI_1NativeImportISOToRaw(JNIEnv *env, jclass cls, jobject isobuffer, jobject rawset)
{
	jbyteArray data = isobuffer == NULL ? NULL : Field(env, isobuffer, "Data", "[B");
	if (data == NULL || rawset == NULL) return ERROR_INVALID_PARAMETER;
	jbyte *record = (*env)->GetByteArrayElements(env, data, NULL);
	jint error = Import(env, (unsigned char *) record, (*env)->GetArrayLength(env, data), rawset);
	(*env)->ReleaseByteArrayElements(env, data, record, JNI_ABORT);
	return error;
}
