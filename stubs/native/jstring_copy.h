/* Shared by the native stand-ins: copies a Java string into a fixed buffer, cut to fit.
   Returns 0 for a null string, leaving the buffer as it was. */
#include <jni.h>
#include <string.h>

static int copy(JNIEnv *env, jstring s, char *out, size_t size) {
    if (s == NULL) return 0;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    strncpy(out, c, size - 1);
    out[size - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
    return 1;
}
