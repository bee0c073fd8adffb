/* CloudNativeUtils.toDecrypt: each secret arrives as the lowercase hex of its UTF-8 bytes; returns "id,key". */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int nib(char c) { return c <= '9' ? c - '0' : (c | 0x20) - 'a' + 10; }

static char *unhex(const char *s, char *out) {
    size_t n = strlen(s) / 2;
    for (size_t i = 0; i < n; i++) out[i] = (char) (nib(s[2 * i]) << 4 | nib(s[2 * i + 1]));
    return out + n;
}

JNIEXPORT jstring JNICALL
Java_com_telririx_brainidphoto_utils_CloudNativeUtils_toDecrypt(JNIEnv *env, jclass clazz, jstring secretId, jstring secretKey) {
    if (!secretId || !secretKey) return NULL;
    const char *id = (*env)->GetStringUTFChars(env, secretId, NULL);
    const char *key = (*env)->GetStringUTFChars(env, secretKey, NULL);
    char *buf = malloc(strlen(id) / 2 + strlen(key) / 2 + 2), *end = unhex(id, buf);
    *end++ = ',';
    *unhex(key, end) = 0;
    (*env)->ReleaseStringUTFChars(env, secretId, id);
    (*env)->ReleaseStringUTFChars(env, secretKey, key);
    jstring res = (*env)->NewStringUTF(env, buf);
    free(buf);
    return res;
}
