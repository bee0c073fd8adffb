/* Whitening and skin smoothing for com.telririx.photolib.fliter.BeautyProcessing.
 * Pixels go through the Bitmap's own Java methods (getPixels/setPixels), so this builds for Android and the host. */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

typedef struct { jobject bmp; jintArray arr; jint *px; int w, h; } Img;

static int load(JNIEnv *env, jobject bmp, Img *img) {
    jclass c = (*env)->GetObjectClass(env, bmp);
    img->bmp = bmp;
    img->w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    img->h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    if (img->w <= 0 || img->h <= 0) return 0;
    img->arr = (*env)->NewIntArray(env, img->w * img->h);
    if (!img->arr) return 0;
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"),
                           img->arr, 0, img->w, 0, 0, img->w, img->h);
    if ((*env)->ExceptionCheck(env)) return 0;
    img->px = (*env)->GetIntArrayElements(env, img->arr, NULL);
    return 1;
}

static void store(JNIEnv *env, Img *img) {
    jclass c = (*env)->GetObjectClass(env, img->bmp);
    (*env)->ReleaseIntArrayElements(env, img->arr, img->px, 0);
    (*env)->CallVoidMethod(env, img->bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"),
                           img->arr, 0, img->w, 0, 0, img->w, img->h);
}

#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)

/* 美白: log curve v' = 255*log(1+(beta-1)*v/255)/log(beta), beta = 1+alpha */
JNIEXPORT void JNICALL
Java_com_telririx_photolib_fliter_BeautyProcessing_handleWhiteSkin(JNIEnv *env, jobject thiz, jobject bitmap, jfloat alpha) {
    Img img;
    unsigned int lut[256];
    double beta = 1.0 + alpha;
    if (alpha <= 0 || !load(env, bitmap, &img)) return;
    for (int i = 0; i < 256; i++) lut[i] = (unsigned int) (255.0 * log(1 + (beta - 1) * i / 255.0) / log(beta) + 0.5);
    for (int i = 0, n = img.w * img.h; i < n; i++) {
        unsigned int p = (unsigned int) img.px[i];
        img.px[i] = (jint) ((p & 0xff000000u) | lut[R(p)] << 16 | lut[G(p)] << 8 | lut[B(p)]);
    }
    store(env, &img);
}

static int isSkin(unsigned int p) {
    int r = R(p), g = G(p), b = B(p);
    int mx = r > g ? (r > b ? r : b) : (g > b ? g : b), mn = r < g ? (r < b ? r : b) : (g < b ? g : b);
    return (p >> 24) > 0 && r > 95 && g > 40 && b > 20 && r > g && r > b && mx - mn > 15 && abs(r - g) > 15;
}

/* 磨皮: box mean over neighbouring skin pixels only (keeps edges), blended into skin pixels by progress/1000 */
JNIEXPORT void JNICALL
Java_com_telririx_photolib_fliter_BeautyProcessing_handleSmooth(JNIEnv *env, jobject thiz, jobject bitmap, jfloat progress) {
    Img img;
    if (progress <= 0 || !load(env, bitmap, &img)) return;
    int w = img.w, h = img.h, W = w + 1, rad = 1 + (w < h ? w : h) / 100;
    float k = progress >= 1000 ? 1.0f : progress / 1000.0f;
    unsigned int *sum = calloc((size_t) W * (h + 1) * 4, sizeof(unsigned int)); /* integral of r,g,b,count */
    if (!sum) { (*env)->ReleaseIntArrayElements(env, img.arr, img.px, JNI_ABORT); return; }
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            unsigned int p = (unsigned int) img.px[y * w + x], s = isSkin(p);
            unsigned int *o = sum + ((size_t) (y + 1) * W + x + 1) * 4, *up = o - (size_t) W * 4, *l = o - 4, *ul = up - 4;
            unsigned int v[4] = {s ? R(p) : 0, s ? G(p) : 0, s ? B(p) : 0, s};
            for (int c = 0; c < 4; c++) o[c] = v[c] + up[c] + l[c] - ul[c];
        }
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            unsigned int p = (unsigned int) img.px[y * w + x];
            if (!isSkin(p)) continue;
            int x0 = x - rad < 0 ? 0 : x - rad, x1 = x + rad + 1 > w ? w : x + rad + 1;
            int y0 = y - rad < 0 ? 0 : y - rad, y1 = y + rad + 1 > h ? h : y + rad + 1;
            unsigned int *a = sum + ((size_t) y0 * W + x0) * 4, *b = sum + ((size_t) y0 * W + x1) * 4;
            unsigned int *c = sum + ((size_t) y1 * W + x0) * 4, *d = sum + ((size_t) y1 * W + x1) * 4;
            unsigned int cnt = d[3] - b[3] - c[3] + a[3], out = p & 0xff000000u;
            for (int ch = 0; ch < 3; ch++) {
                int orig = (p >> (16 - 8 * ch)) & 0xff;
                float mean = (float) (d[ch] - b[ch] - c[ch] + a[ch]) / cnt;
                out |= (unsigned int) (orig + (mean - orig) * k + 0.5f) << (16 - 8 * ch);
            }
            img.px[y * w + x] = (jint) out;
        }
    free(sum);
    store(env, &img);
}
