/* Stand-in for the native DLNA media server stack (libdms_jni), part of a box's firmware and not
   served here. It keeps the server's state and its shared folders and answers with the codes of
   ErrorReturnValue (7 fail, 8 busy, 9 not initialised, 10 exists or already running, 11 bad
   parameter). It serves nothing over HTTP; while it runs it announces itself in the process
   environment (DLNA_STUB_DMS: "uuid<TAB>name", then "path<TAB>share name" per folder), where the
   DMP stand-in (dmp_jni.c) finds it as a server on the network. */
#include <stdio.h>
#include <stdlib.h>
#include "jstring_copy.h"
#include <sys/stat.h>
#include <unistd.h>

#define F(name) Java_com_selnelor_dlna_dms_DMSNative_##name
#define MAX_DIRS 16

static int inited, created, count;
static char friendlyName[256], uuid[64];
static char paths[MAX_DIRS][512], names[MAX_DIRS][256];

static void announce(void) {
    static char text[sizeof paths + sizeof names + 512];
    if (!created) { unsetenv("DLNA_STUB_DMS"); return; }
    int n = snprintf(text, sizeof text, "%s\t%s", uuid, friendlyName);
    for (int i = 0; i < count; i++) n += snprintf(text + n, sizeof text - n, "\n%s\t%s", paths[i], names[i]);
    setenv("DLNA_STUB_DMS", text, 1);
}

static int find(const char *path) {
    for (int i = 0; i < count; i++) if (strcmp(paths[i], path) == 0) return i;
    return -1;
}

JNIEXPORT jbyte JNICALL F(HI_1DmsInit)(JNIEnv *env, jobject self) { inited = 1; return 0; }

JNIEXPORT jbyte JNICALL F(HI_1DmsCreate)(JNIEnv *env, jobject self, jstring iface, jstring name, jstring service) {
    if (!inited) return 9;
    if (created) return 10;
    if (!copy(env, name, friendlyName, sizeof friendlyName)) return 11;
    snprintf(uuid, sizeof uuid, "uuid:dms-%d", (int) getpid());
    created = 1;
    announce();
    return 0;
}

JNIEXPORT jbyte JNICALL F(HI_1DmsSetDeviceName)(JNIEnv *env, jobject self, jstring name, jstring context) {
    if (!copy(env, name, friendlyName, sizeof friendlyName)) return 11;
    announce();
    return 0;
}

/* The description document is served by the real stack's HTTP server, which is not here. */
JNIEXPORT void JNICALL F(HI_1DmsSetDescriptionPath)(JNIEnv *env, jobject self, jstring path) {}

JNIEXPORT jbyte JNICALL F(HI_1DmsAddShareDir)(JNIEnv *env, jobject self, jstring path, jstring name) {
    struct stat st;
    if (!inited) return 9;
    if (count == MAX_DIRS || !copy(env, path, paths[count], sizeof paths[0])) return 11;
    if (stat(paths[count], &st) != 0 || !S_ISDIR(st.st_mode)) return 7;
    if (find(paths[count]) >= 0) return 10;
    if (!copy(env, name, names[count], sizeof names[0])) names[count][0] = 0;
    count++;
    announce();
    return 0;
}

JNIEXPORT jbyte JNICALL F(HI_1DmsDelShareDir)(JNIEnv *env, jobject self, jstring path, jstring name) {
    char p[512];
    if (!copy(env, path, p, sizeof p)) return 11;
    int i = find(p);
    if (i < 0) return 11;
    count--;
    memmove(paths[i], paths[i + 1], (count - i) * sizeof paths[0]);
    memmove(names[i], names[i + 1], (count - i) * sizeof names[0]);
    announce();
    return 0;
}

JNIEXPORT jbyte JNICALL F(HI_1DmsDestroy)(JNIEnv *env, jobject self) {
    if (!created) return 9;
    created = 0;
    announce();
    return 0;
}

JNIEXPORT jbyte JNICALL F(HI_1DmsDeInit)(JNIEnv *env, jobject self) {
    if (!inited) return 9;
    if (created) return 8;
    inited = 0;
    count = 0;
    return 0;
}
