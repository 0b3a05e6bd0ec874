/*
 * Stand-in for the device's native PVR library "hyext" (device software, not here): the natives
 * HyPvrAPI declares. It records and plays nothing: it keeps the list of recordings (a multicast
 * channel's recording is named after the channel and lasts from RecordStart to RecordStop) and
 * one playback's state (status, speed, position), with the time read from android.os.SystemClock.
 * Times are in ms, a seek in seconds, a file's duration a string of seconds. Each playback status
 * change is posted to HyPvrAPI.postEventFromNative as what 1 with a Parcel holding message type 0
 * and the status. Calls return 0, or -1 on failure.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>
#include "jstring_copy.h"

#define F(name) Java_com_cytetor_extlib_pvrapi_HyPvrAPI_##name
#define MAX_FILES 64
#define EVENT_PLAY_STATUS 1
enum { STOPPED, PLAYING, PAUSED, FAST_FORWARD, REWIND };

struct rec {
    char name[256], date[16], time[16];
    long long start, duration;
    int handle, recording;
};

static struct rec files[MAX_FILES];
static int nfiles, next_handle = 1, inited;
static struct { int status, speed, file; long long pos, since; } play;

static jfieldID context_field;
static jmethodID post_event, parcel_obtain, parcel_write_int, uptime_millis;
static jclass pvr_class, parcel_class, clock_class;

static long long now(JNIEnv *env) {
    return (*env)->CallStaticLongMethod(env, clock_class, uptime_millis);
}

static void post(JNIEnv *env, jobject thiz, int status) {
    jobject *ref = (jobject *) (intptr_t) (*env)->GetLongField(env, thiz, context_field);
    if (!ref) return;
    jobject parcel = (*env)->CallStaticObjectMethod(env, parcel_class, parcel_obtain);
    (*env)->CallVoidMethod(env, parcel, parcel_write_int, 0);
    (*env)->CallVoidMethod(env, parcel, parcel_write_int, status);
    (*env)->CallStaticVoidMethod(env, pvr_class, post_event, *ref, EVENT_PLAY_STATUS, parcel);
}

static jstring str(JNIEnv *env, const char *s) {
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

static struct rec *file_at(int index) {
    return index >= 0 && index < nfiles ? &files[index] : NULL;
}

static long long duration(JNIEnv *env, struct rec *r) {
    return r->recording ? now(env) - r->start : r->duration;
}

static int index_of(JNIEnv *env, jstring name) {
    if (!name) return -1;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    int found = -1;
    for (int i = 0; i < nfiles && found < 0; i++)
        if (!strcmp(files[i].name, n)) found = i;
    (*env)->ReleaseStringUTFChars(env, name, n);
    return found;
}

static long long position(JNIEnv *env) {
    if (play.status == STOPPED) return 0;
    long long total = duration(env, &files[play.file]);
    long long pos = play.pos;
    if (play.status != PAUSED) pos += (now(env) - play.since) * play.speed;
    return pos < 0 ? 0 : pos > total ? total : pos;
}

static int set_play(JNIEnv *env, jobject thiz, int status, int speed) {
    if (play.status == STOPPED) return -1;
    play.pos = position(env);
    play.since = now(env);
    play.status = status;
    play.speed = speed;
    post(env, thiz, status);
    return 0;
}

JNIEXPORT void JNICALL F(native_1init)(JNIEnv *env, jclass clazz) {
    pvr_class = (*env)->NewGlobalRef(env, clazz);
    context_field = (*env)->GetFieldID(env, clazz, "mNativeContext", "J");
    post_event = (*env)->GetStaticMethodID(env, clazz, "postEventFromNative",
                                           "(Ljava/lang/Object;ILjava/lang/Object;)V");
    parcel_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/os/Parcel"));
    parcel_obtain = (*env)->GetStaticMethodID(env, parcel_class, "obtain", "()Landroid/os/Parcel;");
    parcel_write_int = (*env)->GetMethodID(env, parcel_class, "writeInt", "(I)V");
    clock_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/os/SystemClock"));
    uptime_millis = (*env)->GetStaticMethodID(env, clock_class, "uptimeMillis", "()J");
}

JNIEXPORT void JNICALL F(native_1setup)(JNIEnv *env, jobject thiz, jobject weak_this) {
    jobject *ref = malloc(sizeof(jobject));
    *ref = (*env)->NewGlobalRef(env, weak_this);
    (*env)->SetLongField(env, thiz, context_field, (jlong) (intptr_t) ref);
}

JNIEXPORT void JNICALL F(native_1release)(JNIEnv *env, jobject thiz) {
    jobject *ref = (jobject *) (intptr_t) (*env)->GetLongField(env, thiz, context_field);
    if (!ref) return;
    (*env)->DeleteGlobalRef(env, *ref);
    free(ref);
    (*env)->SetLongField(env, thiz, context_field, 0);
}

JNIEXPORT jint JNICALL F(CytetorPVRInit)(JNIEnv *env, jobject thiz) {
    inited = 1;
    return 0;
}

JNIEXPORT void JNICALL F(CytetorPVRDestroy)(JNIEnv *env, jobject thiz) {
    play.status = STOPPED;
    inited = 0;
}

JNIEXPORT jint JNICALL F(CytetorPVRRecordStart)(JNIEnv *env, jobject thiz, jstring ip_addr,
                                                jint channel_id, jstring channel_name) {
    if (!inited || !ip_addr || !channel_name || nfiles == MAX_FILES) return -1;
    struct rec *r = &files[nfiles++];
    copy(env, channel_name, r->name, sizeof r->name);
    time_t t = time(NULL);
    struct tm tm;
    localtime_r(&t, &tm);
    strftime(r->date, sizeof r->date, "%Y-%m-%d", &tm);
    strftime(r->time, sizeof r->time, "%H:%M:%S", &tm);
    r->start = now(env);
    r->duration = 0;
    r->recording = 1;
    r->handle = next_handle++;
    return r->handle;
}

JNIEXPORT jint JNICALL F(CytetorPVRRecordStop)(JNIEnv *env, jobject thiz, jint handle) {
    for (int i = 0; i < nfiles; i++) {
        if (files[i].handle == handle && files[i].recording) {
            files[i].duration = now(env) - files[i].start;
            files[i].recording = 0;
            return 0;
        }
    }
    return -1;
}

JNIEXPORT jint JNICALL F(CytetorPVRFileGetNum)(JNIEnv *env, jobject thiz) {
    return nfiles;
}

JNIEXPORT jint JNICALL F(CytetorPVRFileGetIndexByName)(JNIEnv *env, jobject thiz, jstring name) {
    return index_of(env, name);
}

JNIEXPORT jstring JNICALL F(CytetorPVRFileGetFileNameByIndex)(JNIEnv *env, jobject thiz, jint index) {
    struct rec *r = file_at(index);
    return str(env, r ? r->name : NULL);
}

JNIEXPORT jstring JNICALL F(CytetorPVRFileGetCreateDateByIndex)(JNIEnv *env, jobject thiz, jint index) {
    struct rec *r = file_at(index);
    return str(env, r ? r->date : NULL);
}

JNIEXPORT jstring JNICALL F(CytetorPVRFileGetCreateTimeByIndex)(JNIEnv *env, jobject thiz, jint index) {
    struct rec *r = file_at(index);
    return str(env, r ? r->time : NULL);
}

JNIEXPORT jstring JNICALL F(CytetorPVRFileGetDurationByIndex)(JNIEnv *env, jobject thiz, jint index) {
    struct rec *r = file_at(index);
    char s[32];
    if (!r) return NULL;
    snprintf(s, sizeof s, "%lld", duration(env, r) / 1000);
    return str(env, s);
}

JNIEXPORT jint JNICALL F(CytetorPVRFileGetFileSizeByIndex)(JNIEnv *env, jobject thiz, jint index) {
    /* nothing is received, so a recording holds no bytes */
    return file_at(index) ? 0 : -1;
}

JNIEXPORT jint JNICALL F(CytetorPVRFileRenameByIndex)(JNIEnv *env, jobject thiz, jint index, jstring newname) {
    struct rec *r = file_at(index);
    if (!r || !newname || index_of(env, newname) >= 0) return -1;
    copy(env, newname, r->name, sizeof r->name);
    return 0;
}

JNIEXPORT jint JNICALL F(CytetorPVRFileDelFileByIndex)(JNIEnv *env, jobject thiz, jint index) {
    if (!file_at(index) || files[index].recording || (play.status != STOPPED && play.file == index))
        return -1;
    memmove(&files[index], &files[index + 1], (nfiles - index - 1) * sizeof files[0]);
    nfiles--;
    if (play.status != STOPPED && play.file > index) play.file--;
    return 0;
}

JNIEXPORT jint JNICALL F(CytetorPVRFileDelFileByIndexSync)(JNIEnv *env, jobject thiz, jint index, jint is_sync) {
    return F(CytetorPVRFileDelFileByIndex)(env, thiz, index);
}

JNIEXPORT jint JNICALL F(CytetorPVRPlaybackInit)(JNIEnv *env, jobject thiz) {
    return inited ? 0 : -1;
}

JNIEXPORT void JNICALL F(CytetorPVRPlaybackSetDisplay)(JNIEnv *env, jobject thiz, jobject surface) {
    /* nothing is decoded, so nothing is drawn on the surface */
}

JNIEXPORT jint JNICALL F(CytetorPVRPlaybackStart)(JNIEnv *env, jobject thiz, jstring name) {
    int index = index_of(env, name);
    if (!inited || index < 0) return -1;
    play.file = index;
    play.pos = 0;
    play.since = now(env);
    play.speed = 1;
    play.status = PLAYING;
    post(env, thiz, PLAYING);
    return 0;
}

JNIEXPORT jint JNICALL F(CytetorPVRPlaybackPause)(JNIEnv *env, jobject thiz) {
    return play.status == PAUSED ? -1 : set_play(env, thiz, PAUSED, play.speed);
}

JNIEXPORT jint JNICALL F(CytetorPVRPlaybackResume)(JNIEnv *env, jobject thiz) {
    return play.status == PLAYING ? -1 : set_play(env, thiz, PLAYING, 1);
}

JNIEXPORT jint JNICALL F(CytetorPVRPlaybackFastForward)(JNIEnv *env, jobject thiz, jint speed) {
    return speed <= 0 ? -1 : set_play(env, thiz, FAST_FORWARD, speed);
}

JNIEXPORT jint JNICALL F(CytetorPVRPlaybackRewind)(JNIEnv *env, jobject thiz, jint speed) {
    return speed <= 0 ? -1 : set_play(env, thiz, REWIND, -speed);
}

JNIEXPORT jint JNICALL F(CytetorPVRPlaybackSeekTo)(JNIEnv *env, jobject thiz, jint second) {
    if (play.status == STOPPED || second < 0) return -1;
    long long total = duration(env, &files[play.file]);
    play.pos = second * 1000LL > total ? total : second * 1000LL;
    play.since = now(env);
    return 0;
}

JNIEXPORT jint JNICALL F(CytetorPVRPlaybackGetSpeed)(JNIEnv *env, jobject thiz) {
    return play.speed;
}

JNIEXPORT jint JNICALL F(CytetorPVRPlaybackGetStatus)(JNIEnv *env, jobject thiz) {
    return play.status;
}

JNIEXPORT jlong JNICALL F(CytetorPVRPlaybackGetCurrentTime)(JNIEnv *env, jobject thiz) {
    return position(env);
}

JNIEXPORT jlong JNICALL F(CytetorPVRPlaybackGetTotaltime)(JNIEnv *env, jobject thiz) {
    return play.status == STOPPED ? 0 : duration(env, &files[play.file]);
}

JNIEXPORT jint JNICALL F(CytetorPVRPlaybackStop)(JNIEnv *env, jobject thiz) {
    if (play.status == STOPPED) return -1;
    play.status = STOPPED;
    post(env, thiz, STOPPED);
    return 0;
}

JNIEXPORT void JNICALL F(CytetorPVRPlaybackDestroy)(JNIEnv *env, jobject thiz) {
    play.status = STOPPED;
}
