/* Stand-in for the native DLNA renderer stack (libdmr_jni), part of a box's firmware and not served
   here. It keeps the renderer's state (initialised, created, name, interface) and answers with the
   codes of ErrorReturnValue: 9 not initialised, 10 already running, 8 busy, 11 bad parameter. It
   does no UPnP networking, so no control point reaches it: a run hands the renderer a control
   point's actions by calling DMRNative.controledByDMC, the up-call the real stack makes.
   HI_DmrGetHead, which nothing calls, is left out. */
#include "jstring_copy.h"

#define F(name) Java_com_selnelor_dlna_dmr_DMRNative_##name

static int inited, created;
static char friendlyName[256], adapter[64], descPath[512];

JNIEXPORT jbyte JNICALL F(HI_1DmrInit)(JNIEnv *env, jobject self) { inited = 1; return 0; }

JNIEXPORT void JNICALL F(HI_1DmrSetDescriptionPath)(JNIEnv *env, jobject self, jstring path) {
    copy(env, path, descPath, sizeof descPath);
}

JNIEXPORT jbyte JNICALL F(HI_1DmrSetName)(JNIEnv *env, jobject self, jstring name) {
    return copy(env, name, friendlyName, sizeof friendlyName) ? 0 : 11;
}

JNIEXPORT jbyte JNICALL F(HI_1DmrResetName)(JNIEnv *env, jobject self, jstring name) {
    if (!created) return 9;
    return copy(env, name, friendlyName, sizeof friendlyName) ? 0 : 11;
}

JNIEXPORT jbyte JNICALL F(HI_1DmrSetDeviceName)(JNIEnv *env, jobject self, jstring iface, jstring name) {
    return copy(env, name, friendlyName, sizeof friendlyName) ? 0 : 11;
}

JNIEXPORT jbyte JNICALL F(HI_1DmrCreate)(JNIEnv *env, jobject self, jstring iface) {
    if (!inited) return 9;
    if (created) return 10;
    copy(env, iface, adapter, sizeof adapter);
    created = 1;
    return 0;
}

JNIEXPORT jbyte JNICALL F(HI_1DmrDestroy)(JNIEnv *env, jobject self) {
    if (!created) return 9;
    created = 0;
    return 0;
}

JNIEXPORT jbyte JNICALL F(HI_1DmrDeInit)(JNIEnv *env, jobject self) {
    if (!inited) return 9;
    if (created) return 8;
    inited = 0;
    return 0;
}

/* The player's state reports; the real stack passes them on to the control points. */
JNIEXPORT jbyte JNICALL F(HI_1MediaPlayerStateNotify)(JNIEnv *env, jobject self, jbyte state, jstring value) {
    return created ? 0 : 9;
}

JNIEXPORT jbyte JNICALL F(HI_1DmrSetProcValue)(JNIEnv *env, jobject self, jstring key, jstring name, jstring value) {
    return created ? 0 : 9;
}
