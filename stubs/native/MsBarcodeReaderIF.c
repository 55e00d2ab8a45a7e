/*
 * Stand-in for the native barcode library MsBarcodeReaderIF (libMsBarcodeReaderIF.so) that
 * jp.co.rallaza.jpokusuri.LibLayer.QrReader.lib.MsDecoder loads; the vendor's library can't be had.
 *
 * It implements MsDecoder's native methods:
 *   init()   - gets the reader ready (MsDecoder instances count up);
 *   close()  - gives it up again (count down);
 *   decode(frame, width, height, left, top, regionWidth, regionHeight)
 *            - cuts the region's luminance (the Y plane of the NV21 preview frame) out of the frame,
 *              hands it to ZXing through the Java half (msbarcodereader.FrameReader.read) and
 *              returns an MsResult: return code, QR or JAN, structured-append total/index/parity
 *              and the payload bytes.
 * Build: stubs/native/build.sh (writes target/native/libMsBarcodeReaderIF.so).
 */
#include <jni.h>
#include <stdlib.h>

/* MsResult.Code values */
#define SUCCESS                    0x00000000
#define BR_FAILED                  0x01000000
#define BR_FAIL_BAD_PARAM          0x01000001
#define BR_FAIL_NOT_ENOUGH_MEMORY  0x01000003
#define BR_FAIL_NOT_FOUND_SYMBOL   0x01000004
#define BR_FAIL_ANALYZE_DATA       0x01000005

/* FrameReader.status values */
#define READ_FOUND      0
#define READ_NOT_FOUND  1

static int open_count = 0;

static jobject new_result(JNIEnv *env, jint code, jboolean decoded, jboolean jan, jboolean qr,
                          jboolean append, jint total, jint index, jint parity, jbyteArray data) {
    jclass cls = (*env)->FindClass(env, "jp/co/rallaza/jpokusuri/LibLayer/QrReader/lib/MsResult");
    if (cls == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(IZZZZIII[B)V");
    if (ctor == NULL) return NULL;
    if (data == NULL) {
        data = (*env)->NewByteArray(env, 0);
        if (data == NULL) return NULL;
    }
    return (*env)->NewObject(env, cls, ctor, code, decoded, jan, qr, append, total, index, parity, data);
}

static jobject failed(JNIEnv *env, jint code) {
    return new_result(env, code, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, 0, 0, 0, NULL);
}

JNIEXPORT void JNICALL
Java_jp_co_rallaza_jpokusuri_LibLayer_QrReader_lib_MsDecoder_init(JNIEnv *env, jobject self) {
    open_count++;
}

JNIEXPORT void JNICALL
Java_jp_co_rallaza_jpokusuri_LibLayer_QrReader_lib_MsDecoder_close(JNIEnv *env, jobject self) {
    if (open_count > 0) open_count--;
}

JNIEXPORT jobject JNICALL
Java_jp_co_rallaza_jpokusuri_LibLayer_QrReader_lib_MsDecoder_decode(JNIEnv *env, jobject self,
        jbyteArray frame, jint width, jint height, jint left, jint top, jint regionWidth, jint regionHeight) {
    if (open_count == 0) {
        return failed(env, BR_FAILED);
    }
    if (frame == NULL || width <= 0 || height <= 0 || left < 0 || top < 0
            || regionWidth <= 0 || regionHeight <= 0
            || left + regionWidth > width || top + regionHeight > height
            || (*env)->GetArrayLength(env, frame) < (jsize) width * height) {
        return failed(env, BR_FAIL_BAD_PARAM);
    }

    /* The region's luminance: rows of the Y plane, which opens the NV21 frame */
    jsize size = regionWidth * regionHeight;
    jbyte *region = malloc((size_t) size);
    if (region == NULL) {
        return failed(env, BR_FAIL_NOT_ENOUGH_MEMORY);
    }
    for (jint row = 0; row < regionHeight; row++) {
        (*env)->GetByteArrayRegion(env, frame, (top + row) * width + left, regionWidth, region + row * regionWidth);
    }
    jbyteArray luminance = (*env)->NewByteArray(env, size);
    if (luminance == NULL) {
        free(region);
        (*env)->ExceptionClear(env);
        return failed(env, BR_FAIL_NOT_ENOUGH_MEMORY);
    }
    (*env)->SetByteArrayRegion(env, luminance, 0, size, region);
    free(region);

    jclass reader = (*env)->FindClass(env, "msbarcodereader/FrameReader");
    if (reader == NULL) return NULL;
    jmethodID read = (*env)->GetStaticMethodID(env, reader, "read", "([BII)Lmsbarcodereader/FrameReader;");
    if (read == NULL) return NULL;
    jobject reading = (*env)->CallStaticObjectMethod(env, reader, read, luminance, regionWidth, regionHeight);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return failed(env, BR_FAILED);
    }

    jint status = (*env)->GetIntField(env, reading, (*env)->GetFieldID(env, reader, "status", "I"));
    if (status != READ_FOUND) {
        return failed(env, status == READ_NOT_FOUND ? BR_FAIL_NOT_FOUND_SYMBOL : BR_FAIL_ANALYZE_DATA);
    }
    jboolean qr = (*env)->GetBooleanField(env, reading, (*env)->GetFieldID(env, reader, "qr", "Z"));
    jboolean jan = (*env)->GetBooleanField(env, reading, (*env)->GetFieldID(env, reader, "jan", "Z"));
    jint sequence = (*env)->GetIntField(env, reading, (*env)->GetFieldID(env, reader, "sequence", "I"));
    jint parity = (*env)->GetIntField(env, reading, (*env)->GetFieldID(env, reader, "parity", "I"));
    jbyteArray data = (*env)->GetObjectField(env, reading, (*env)->GetFieldID(env, reader, "data", "[B"));

    /* Structured append: the sequence byte holds the 0-based position above and total - 1 below */
    jboolean append = sequence >= 0;
    jint total = append ? (sequence & 0x0F) + 1 : 0;
    jint index = append ? (sequence >> 4) & 0x0F : 0;
    return new_result(env, SUCCESS, JNI_TRUE, jan, qr, append, total, index, append ? parity : 0, data);
}
