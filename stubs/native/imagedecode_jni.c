/* Stand-in for the native HTTP image decoder of a box's firmware (libimagedecode_jni), not served
   here. A handle fetches one image with a plain HTTP/1.0 GET from host:port/path, reading to the end
   of the response, and keeps its bytes until a bitmap is made of them. Decoding is left to the
   host's BitmapFactory.decodeByteArray with the caller's options, so inJustDecodeBounds (no bitmap)
   and inSampleSize act as they do there. HI_ImageDeocde_Interrupt stops a fetch in progress. */
#define _GNU_SOURCE
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define F(name) Java_com_selnelor_dlna_util_imagedecode_DecodeUtil_##name
#define MAX_HANDLES 256

struct image {
    int used, sock;
    volatile int interrupted;
    char host[256], port[12], path[1024], *data;
    size_t size;
};
static struct image images[MAX_HANDLES];

static struct image *get(jint handle) {
    return handle >= 1 && handle <= MAX_HANDLES && images[handle - 1].used ? &images[handle - 1] : NULL;
}

JNIEXPORT jint JNICALL F(HI_1ImageDeocde_1CreateHandle)(JNIEnv *env, jclass cls, jstring host, jint port, jstring path) {
    for (int i = 0; i < MAX_HANDLES; i++) {
        struct image *im = &images[i];
        if (im->used) continue;
        const char *h = (*env)->GetStringUTFChars(env, host, NULL), *p = (*env)->GetStringUTFChars(env, path, NULL);
        memset(im, 0, sizeof *im);
        snprintf(im->host, sizeof im->host, "%s", h);
        snprintf(im->port, sizeof im->port, "%d", port < 0 ? 80 : port);
        snprintf(im->path, sizeof im->path, "%s", *p ? p : "/");
        (*env)->ReleaseStringUTFChars(env, host, h);
        (*env)->ReleaseStringUTFChars(env, path, p);
        im->used = 1;
        im->sock = -1;
        return i + 1;
    }
    return 0;
}

/* Keeps the body of a 200 response; 0 on any failure or interrupt. */
static int fetch(struct image *im) {
    struct addrinfo hints = {0}, *ai;
    char chunk[8192], *all = NULL, *body;
    size_t size = 0;
    ssize_t r;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(im->host, im->port, &hints, &ai) != 0) return 0;
    im->sock = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
    if (im->sock >= 0 && connect(im->sock, ai->ai_addr, ai->ai_addrlen) == 0) {
        FILE *f = open_memstream(&all, &size);
        int n = snprintf(chunk, sizeof chunk, "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", im->path, im->host);
        send(im->sock, chunk, n, 0);
        while (!im->interrupted && (r = recv(im->sock, chunk, sizeof chunk, 0)) > 0) fwrite(chunk, 1, r, f);
        fclose(f);
    }
    freeaddrinfo(ai);
    if (im->sock >= 0) close(im->sock);
    im->sock = -1;
    body = all && size > 12 ? memmem(all, size, "\r\n\r\n", 4) : NULL;
    if (!im->interrupted && body && strncmp(all + 9, "200", 3) == 0) {
        im->size = size - (body + 4 - all);
        im->data = malloc(im->size + 1);
        memcpy(im->data, body + 4, im->size);
    }
    free(all);
    return im->data != NULL;
}

JNIEXPORT jobject JNICALL F(HI_1Decode_1HTTP_1Image)(JNIEnv *env, jclass cls, jint handle, jint length, jobject options) {
    struct image *im = get(handle);
    if (im == NULL || (im->data == NULL && !fetch(im))) return NULL;
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jmethodID decode = (*env)->GetStaticMethodID(env, factory, "decodeByteArray",
            "([BIILandroid/graphics/BitmapFactory$Options;)Landroid/graphics/Bitmap;");
    jbyteArray bytes = (*env)->NewByteArray(env, im->size);
    (*env)->SetByteArrayRegion(env, bytes, 0, im->size, (const jbyte *) im->data);
    jobject bitmap = (*env)->CallStaticObjectMethod(env, factory, decode, bytes, 0, (jint) im->size, options);
    if (bitmap != NULL) {  /* the image is delivered: its bytes are fetched again if it is decoded again */
        free(im->data);
        im->data = NULL;
    }
    return bitmap;
}

JNIEXPORT void JNICALL F(HI_1ImageDeocde_1Interrupt)(JNIEnv *env, jclass cls, jint handle) {
    struct image *im = get(handle);
    if (im == NULL) return;
    im->interrupted = 1;
    if (im->sock >= 0) shutdown(im->sock, SHUT_RDWR);
}

JNIEXPORT void JNICALL F(HI_1ImageDeocde_1DestroyHandle)(JNIEnv *env, jclass cls, jint handle) {
    struct image *im = get(handle);
    if (im == NULL) return;
    free(im->data);
    im->used = 0;
}
