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

/* A zeroed record of count views of width x height, with its general header written. */
static unsigned char *Record(size_t *length, int count, int width, int height)
{
	*length = HEADER + (size_t) count * (VIEW_HEADER + width * height);
	unsigned char *record = calloc(*length, 1);
	memcpy(record, "FIR\0" "010\0", 8);
	Put(record + 8, *length, 6);
	Put(record + 20, 31, 2); /* image acquisition level: 500 ppi */
	record[22] = count;
	record[23] = 1; /* scale units: pixels per inch */
	for (int i = 0; i < 4; i++) Put(record + 24 + 2 * i, 500, 2); /* scan and image resolutions */
	record[32] = 8; /* pixel depth */
	return record;
}

static unsigned char *View(unsigned char *p, int fingerid, int views, int number, int width, int height, JNIEnv *env, jbyteArray raw)
{
	Put(p, VIEW_HEADER + width * height, 4);
	p[4] = fingerid;
	p[5] = views;
	p[6] = number;
	Put(p + 9, width, 2);
	Put(p + 11, height, 2);
	(*env)->GetByteArrayRegion(env, raw, 0, width * height, (jbyte *) p + VIEW_HEADER);
	return p + VIEW_HEADER + width * height;
}

static jint Deliver(JNIEnv *env, jobject isobuffer, unsigned char *record, size_t length)
{
	jbyteArray data = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, data, 0, length, (jbyte *) record);
	free(record);
	(*env)->CallVoidMethod(env, isobuffer, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, isobuffer), "NativeInit", "([B)V"), data);
	return 0;
}

static jobject Field(JNIEnv *env, jobject object, const char *name, const char *signature)
{
	return (*env)->GetObjectField(env, object, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, object), name, signature));
}

/* Every finger and template of the AUDIT, each a view. */
JNIEXPORT jint JNICALL Java_com_mivovex_SDK_BSP_NBioBSPISO4JNI_NBioAPI_1NativeExportRawToISOV1(JNIEnv *env, jclass cls, jobject audit, jobject isobuffer, jboolean highlight, jbyte compressmode)
{
	if (compressmode != 0) return ERROR_UNSUPPORTED_COMPRESSION;
	if (audit == NULL || isobuffer == NULL) return ERROR_INVALID_PARAMETER;
	jclass auditClass = (*env)->GetObjectClass(env, audit);
	int width = (*env)->GetIntField(env, audit, (*env)->GetFieldID(env, auditClass, "ImageWidth", "I"));
	int height = (*env)->GetIntField(env, audit, (*env)->GetFieldID(env, auditClass, "ImageHeight", "I"));
	jobjectArray fingers = Field(env, audit, "FingerData", "[Lcom/mivovex/SDK/BSP/NBioBSPJNI$FINGER_DATA;");
	if (fingers == NULL || width <= 0 || height <= 0) return ERROR_INVALID_PARAMETER;
	jsize fingerCount = (*env)->GetArrayLength(env, fingers);
	jobjectArray templates[fingerCount];
	int count = 0;
	for (jsize i = 0; i < fingerCount; i++) {
		templates[i] = Field(env, (*env)->GetObjectArrayElement(env, fingers, i), "Template", "[Lcom/mivovex/SDK/BSP/NBioBSPJNI$TEMPLATE_DATA;");
		if (templates[i] == NULL) return ERROR_INVALID_PARAMETER;
		count += (*env)->GetArrayLength(env, templates[i]);
	}
	size_t length;
	unsigned char *record = Record(&length, count, width, height), *p = record + HEADER;
	for (jsize i = 0; i < fingerCount; i++) {
		jobject finger = (*env)->GetObjectArrayElement(env, fingers, i);
		jbyte fingerid = (*env)->GetByteField(env, finger, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, finger), "FingerID", "B"));
		jsize views = (*env)->GetArrayLength(env, templates[i]);
		for (jsize j = 0; j < views; j++) {
			jbyteArray data = Field(env, (*env)->GetObjectArrayElement(env, templates[i], j), "Data", "[B");
			if (data == NULL || (*env)->GetArrayLength(env, data) < width * height) {
				free(record);
				return ERROR_INVALID_PARAMETER;
			}
			p = View(p, fingerid, views, j + 1, width, height, env, data);
		}
	}
	return Deliver(env, isobuffer, record, length);
}

JNIEXPORT jint JNICALL Java_com_mivovex_SDK_BSP_NBioBSPISO4JNI_NBioAPI_1NativeExportRawToISOV2(JNIEnv *env, jclass cls, jbyte fingerid, jshort width, jshort height, jbyteArray raw, jobject isobuffer, jboolean highlight, jbyte compressmode)
{
	if (compressmode != 0) return ERROR_UNSUPPORTED_COMPRESSION;
	if (raw == NULL || isobuffer == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, raw) < width * height) return ERROR_INVALID_PARAMETER;
	size_t length;
	unsigned char *record = Record(&length, 1, width, height);
	View(record + HEADER, fingerid, 1, 1, width, height, env, raw);
	return Deliver(env, isobuffer, record, length);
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
