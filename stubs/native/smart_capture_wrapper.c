/*
 * Stand-in for the SmartCapture native library (smart-capture-wrapper-lib), which is not served.
 * JNI side of com.elvano.idscan.stickman.SmartCapture: nativeInit, nativeImageQualityResult and
 * nativeDispose. It measures the luminance (Y) plane of the frame it is given (NV21 or any format
 * that starts with a width x height luminance plane):
 *  - document presence: the bright region that an Otsu split of the histogram separates from a
 *    darker background; its bounding box is the document,
 *  - BOUNDARY: the document box keeps a margin from every frame edge,
 *  - RESOLUTION: the document's longer side has at least MIN_DOCUMENT_SIDE pixels,
 *  - SHARPNESS: edge steepness (second differences over first differences, 0..100) reaches the
 *    threshold from the settings (KEY_IMAGE_QUALITY_SHARPNESS_THRESHOLD, default 35),
 *  - GLARE: at most 2% of the document's pixels are saturated.
 * Plain C, no architecture-specific code.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MIN_DOCUMENT_SIDE 500
#define DEFAULT_SHARPNESS_THRESHOLD 35
#define NOISE_FLOOR 4
#define SATURATED 250

static int initialized = 0;
static int verbose = 0;

typedef struct {
    int present;
    int left, top, right, bottom;
} Box;

static void throw_error(JNIEnv *env, const char *cls, const char *message) {
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) return;
    jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;)V");
    if (ctor == NULL) return;
    jobject e = (*env)->NewObject(env, c, ctor, (*env)->NewStringUTF(env, message));
    if (e != NULL) (*env)->Throw(env, (jthrowable) e);
}

/* Copies the value of the entry named key into out; returns 1 when the key is present. */
static int find_setting(JNIEnv *env, jobjectArray settings, const char *key, char *out, size_t size) {
    if (settings == NULL) return 0;
    jsize n = (*env)->GetArrayLength(env, settings);
    for (jsize i = 0; i < n; i++) {
        jobject pair = (*env)->GetObjectArrayElement(env, settings, i);
        jclass c = (*env)->GetObjectClass(env, pair);
        jstring k = (jstring) (*env)->CallObjectMethod(env, pair,
            (*env)->GetMethodID(env, c, "getKey", "()Ljava/lang/String;"));
        const char *ks = (*env)->GetStringUTFChars(env, k, NULL);
        int match = strcmp(ks, key) == 0;
        (*env)->ReleaseStringUTFChars(env, k, ks);
        if (match) {
            jstring v = (jstring) (*env)->CallObjectMethod(env, pair,
                (*env)->GetMethodID(env, c, "getValue", "()Ljava/lang/String;"));
            const char *vs = (*env)->GetStringUTFChars(env, v, NULL);
            snprintf(out, size, "%s", vs);
            (*env)->ReleaseStringUTFChars(env, v, vs);
            return 1;
        }
    }
    return 0;
}

static int otsu_threshold(const unsigned char *y, long count) {
    long hist[256] = {0};
    for (long i = 0; i < count; i++) hist[y[i]]++;
    double total = 0;
    for (int i = 0; i < 256; i++) total += (double) i * hist[i];
    double sum0 = 0, best = -1;
    long w0 = 0;
    int threshold = 0;
    for (int t = 0; t < 256; t++) {
        w0 += hist[t];
        if (w0 == 0) continue;
        long w1 = count - w0;
        if (w1 == 0) break;
        sum0 += (double) t * hist[t];
        double m0 = sum0 / w0, m1 = (total - sum0) / w1;
        double between = (double) w0 * w1 * (m0 - m1) * (m0 - m1);
        if (between > best) {
            best = between;
            threshold = t;
        }
    }
    return threshold;
}

/* The document is the rectangle of rows and columns that are at least half as bright-filled as
 * the fullest row / column; it counts when it differs clearly from the background and is mostly
 * bright inside. */
static Box find_document(const unsigned char *y, int w, int h) {
    Box box = {0, 0, 0, 0, 0};
    long count = (long) w * h;
    int t = otsu_threshold(y, count);
    double sum0 = 0, sum1 = 0;
    long n0 = 0, n1 = 0;
    int *rows = calloc(h, sizeof(int));
    int *cols = calloc(w, sizeof(int));
    for (int r = 0; r < h; r++) {
        for (int c = 0; c < w; c++) {
            unsigned char v = y[(long) r * w + c];
            if (v > t) {
                rows[r]++;
                cols[c]++;
                sum1 += v;
                n1++;
            } else {
                sum0 += v;
                n0++;
            }
        }
    }
    if (n0 > 0 && n1 > 0 && sum1 / n1 - sum0 / n0 >= 40) {
        int maxRow = 0, maxCol = 0;
        for (int r = 0; r < h; r++) if (rows[r] > maxRow) maxRow = rows[r];
        for (int c = 0; c < w; c++) if (cols[c] > maxCol) maxCol = cols[c];
        box.top = h; box.bottom = -1; box.left = w; box.right = -1;
        for (int r = 0; r < h; r++) if (rows[r] * 2 >= maxRow) {
            if (r < box.top) box.top = r;
            box.bottom = r;
        }
        for (int c = 0; c < w; c++) if (cols[c] * 2 >= maxCol) {
            if (c < box.left) box.left = c;
            box.right = c;
        }
        long area = (long) (box.right - box.left + 1) * (box.bottom - box.top + 1);
        long bright = 0;
        for (int r = box.top; r <= box.bottom; r++)
            for (int c = box.left; c <= box.right; c++)
                if (y[(long) r * w + c] > t) bright++;
        box.present = area * 20 >= count && bright * 10 >= area * 6;
    }
    free(rows);
    free(cols);
    return box;
}

/* Steepness of the edges in the region: a sharp step has twice as much second difference as
 * first difference, a ramp over n pixels 2/n as much. Scaled so a sharp step gives 100. */
static int sharpness(const unsigned char *y, int w, Box r) {
    double first = 0, second = 0;
    for (int row = r.top + 1; row < r.bottom; row++) {
        for (int col = r.left + 1; col < r.right; col++) {
            long i = (long) row * w + col;
            int dx = abs(y[i + 1] - y[i]);
            int dy = abs(y[i + w] - y[i]);
            int d2x = abs(y[i + 1] - 2 * y[i] + y[i - 1]);
            int d2y = abs(y[i + w] - 2 * y[i] + y[i - w]);
            if (dx >= NOISE_FLOOR) first += dx;
            if (dy >= NOISE_FLOOR) first += dy;
            if (d2x >= NOISE_FLOOR) second += d2x;
            if (d2y >= NOISE_FLOOR) second += d2y;
        }
    }
    if (first == 0) return 0;
    double score = 50.0 * second / first;
    return score > 100 ? 100 : (int) score;
}

static int glare(const unsigned char *y, int w, Box r) {
    long saturated = 0, area = (long) (r.right - r.left + 1) * (r.bottom - r.top + 1);
    for (int row = r.top; row <= r.bottom; row++)
        for (int col = r.left; col <= r.right; col++)
            if (y[(long) row * w + col] >= SATURATED) saturated++;
    return saturated * 50 > area;
}

static void add(JNIEnv *env, jobject list, jmethodID addMethod, const char *name) {
    (*env)->CallBooleanMethod(env, list, addMethod, (*env)->NewStringUTF(env, name));
}

JNIEXPORT void JNICALL Java_com_elvano_idscan_stickman_SmartCapture_nativeInit(
    JNIEnv *env, jobject thiz, jobjectArray settings) {
    char value[16];
    verbose = find_setting(env, settings, "KEY_ENABLE_VERBOSE_LOGGING", value, sizeof value)
        && strcmp(value, "TRUE") == 0;
    initialized = 1;
}

JNIEXPORT void JNICALL Java_com_elvano_idscan_stickman_SmartCapture_nativeDispose(
    JNIEnv *env, jobject thiz) {
    initialized = 0;
}

JNIEXPORT jobject JNICALL Java_com_elvano_idscan_stickman_SmartCapture_nativeImageQualityResult(
    JNIEnv *env, jobject thiz, jbyteArray image, jint width, jint height, jobjectArray settings) {
    const char *pkg = "com/elvano/idscan/stickman/data/";
    char cls[96];
    if (!initialized) {
        snprintf(cls, sizeof cls, "%sSmartCaptureEnvironmentError", pkg);
        throw_error(env, cls, "SmartCapture is not initialised");
        return NULL;
    }
    if (image == NULL || width < 3 || height < 3
        || (*env)->GetArrayLength(env, image) < (jsize) width * height) {
        snprintf(cls, sizeof cls, "%sSmartCaptureInputError", pkg);
        throw_error(env, cls, "Image data does not hold width x height pixels");
        return NULL;
    }
    char value[16];
    int threshold = DEFAULT_SHARPNESS_THRESHOLD;
    if (find_setting(env, settings, "KEY_IMAGE_QUALITY_SHARPNESS_THRESHOLD", value, sizeof value))
        threshold = atoi(value);
    int log = find_setting(env, settings, "KEY_ENABLE_VERBOSE_LOGGING", value, sizeof value)
        ? strcmp(value, "TRUE") == 0 : verbose;

    jbyte *bytes = (*env)->GetByteArrayElements(env, image, NULL);
    const unsigned char *y = (const unsigned char *) bytes;
    Box doc = find_document(y, width, height);
    Box region = doc.present ? doc : (Box) {0, 0, 0, width - 1, height - 1};
    int sharp = sharpness(y, width, region);
    int glared = glare(y, width, region);
    (*env)->ReleaseByteArrayElements(env, image, bytes, JNI_ABORT);

    int mx = width / 100 + 1, my = height / 100 + 1;
    int inFrame = doc.present && doc.left >= mx && doc.top >= my
        && doc.right < width - mx && doc.bottom < height - my;
    int docW = doc.right - doc.left + 1, docH = doc.bottom - doc.top + 1;
    int resolution = doc.present && (docW > docH ? docW : docH) >= MIN_DOCUMENT_SIDE;
    int sharpEnough = sharp >= threshold;
    if (log) {
        fprintf(stderr, "SmartCapture: document=%d box=%d,%d-%d,%d sharpness=%d/%d glare=%d\n",
            doc.present, doc.left, doc.top, doc.right, doc.bottom, sharp, threshold, glared);
    }

    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID listInit = (*env)->GetMethodID(env, listClass, "<init>", "()V");
    jmethodID addMethod = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jobject failed = (*env)->NewObject(env, listClass, listInit);
    jobject passed = (*env)->NewObject(env, listClass, listInit);
    add(env, inFrame ? passed : failed, addMethod, "BOUNDARY");
    add(env, sharpEnough ? passed : failed, addMethod, "SHARPNESS");
    add(env, glared ? failed : passed, addMethod, "GLARE");
    add(env, resolution ? passed : failed, addMethod, "RESOLUTION");

    snprintf(cls, sizeof cls, "%sImageQualityResult", pkg);
    jclass resultClass = (*env)->FindClass(env, cls);
    jmethodID ctor = (*env)->GetMethodID(env, resultClass, "<init>",
        "(ZZLjava/util/List;Ljava/util/List;)V");
    jboolean good = doc.present && inFrame && sharpEnough && !glared && resolution;
    return (*env)->NewObject(env, resultClass, ctor, good, (jboolean) doc.present, failed, passed);
}
