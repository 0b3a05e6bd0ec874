/* Stand-in for the native DLNA player stack (libdmp_jni), part of a box's firmware and not served
   here. It does no UPnP discovery: the servers on its network are the ones that run in this
   process, which the DMS stand-in (dms_jni.c) announces in DLNA_STUB_DMS. Their content is read
   from the disk: the root object "0" holds the shared folders, a folder holds its subfolders
   (type 4) and its video, audio and image files (types 1, 2, 3) by name order, with file:// URLs
   since no HTTP server is here. Answers are the XML that DeviceHandler and FileHandler read. */
#include <jni.h>
#include <ctype.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define F(name) Java_com_selnelor_dlna_dmp_DMPNative_##name
#define MAX_LINES 17

static void esc(FILE *f, const char *s) {
    for (; *s; s++) {
        if (*s == '&') fputs("&amp;", f);
        else if (*s == '<') fputs("&lt;", f);
        else if (*s == '>') fputs("&gt;", f);
        else fputc(*s, f);
    }
}

/* The announced server's lines, each split at its tab into line and value[]; 0 when none runs. */
static int server(char *buf, size_t size, char *line[], char *value[]) {
    const char *text = getenv("DLNA_STUB_DMS");
    int n = 0;
    if (text == NULL) return 0;
    strncpy(buf, text, size - 1);
    buf[size - 1] = 0;
    for (char *save, *l = strtok_r(buf, "\n", &save); l && n < MAX_LINES; l = strtok_r(NULL, "\n", &save)) {
        char *tab = strchr(l, '\t');
        if (tab == NULL) continue;
        *tab = 0;
        line[n] = l;
        value[n++] = tab + 1;
    }
    return n;
}

static int mediaType(const char *name) {
    static const char *types[] = {"", " mp4 mkv avi ts mov wmv rmvb ", " mp3 wma aac flac wav m4a ",
                                  " jpg jpeg png gif bmp "};
    const char *dot = strrchr(name, '.');
    char ext[16];
    if (dot == NULL || strlen(dot) > 10) return 0;
    snprintf(ext, sizeof ext, " %s ", dot + 1);
    for (char *c = ext; *c; c++) *c = tolower((unsigned char) *c);
    for (int t = 1; t <= 3; t++) if (strstr(types[t], ext)) return t;
    return 0;
}

static void item(FILE *f, int pos, const char *path, const char *name, int type, long long size) {
    fprintf(f, "<item><POS>%d</POS><OBJID>", pos);
    esc(f, path);
    fputs("</OBJID><NAME>", f);
    esc(f, name);
    fprintf(f, "</NAME><TYPE>%d</TYPE>", type);
    if (type != 4) {
        fputs("<URL>file://", f);
        esc(f, path);
        fprintf(f, "</URL><size>%lld</size>", size);
    }
    fputs("</item>", f);
}

JNIEXPORT jbyteArray JNICALL F(HI_1DmpGetDeviceList2)(JNIEnv *env, jobject self) {
    char buf[16384], *line[MAX_LINES], *value[MAX_LINES], *text = NULL;
    size_t len = 0;
    FILE *f = open_memstream(&text, &len);
    if (server(buf, sizeof buf, line, value) > 0) {
        fputs("<dev><UUID>", f);
        esc(f, line[0]);
        fputs("</UUID><name>", f);
        esc(f, value[0]);
        fputs("</name><type>DMS</type></dev>", f);
    }
    fclose(f);
    jbyteArray result = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) text);
    free(text);
    return result;
}

JNIEXPORT jstring JNICALL F(HI_1DmpObjectSearchByUUID)(JNIEnv *env, jobject self, jstring jUuid, jstring jId,
                                                        jshort offset, jshort count, jchar flag1, jchar flag2) {
    char buf[16384], *line[MAX_LINES], *value[MAX_LINES], *body = NULL, *text = NULL, full[1024];
    size_t bodyLen = 0, len = 0;
    int n = server(buf, sizeof buf, line, value), total = 0, entries = 0, shared = 0;
    struct dirent **list = NULL;
    const char *uuid = (*env)->GetStringUTFChars(env, jUuid, NULL);
    const char *id = (*env)->GetStringUTFChars(env, jId, NULL);
    int top = strcmp(id, "0") == 0;
    for (int i = 1; i < n && !top; i++) {
        size_t l = strlen(line[i]);
        if (strncmp(id, line[i], l) == 0 && (id[l] == 0 || id[l] == '/')) shared = 1;
    }
    if (n > 0 && strcmp(uuid, line[0]) == 0 && (top || shared)
            && (top || (entries = scandir(id, &list, NULL, alphasort)) >= 0)) {
        FILE *f = open_memstream(&body, &bodyLen);
        for (int i = 1; top && i < n; i++, total++) {
            const char *slash = strrchr(line[i], '/');
            if (total >= offset && (count == 0 || total < offset + count))
                item(f, total, line[i], value[i][0] ? value[i] : (slash ? slash + 1 : line[i]), 4, 0);
        }
        for (int i = 0; i < entries; free(list[i++])) {
            struct stat st;
            int type;
            snprintf(full, sizeof full, "%s/%s", id, list[i]->d_name);
            if (list[i]->d_name[0] == '.' || stat(full, &st) != 0) continue;
            type = S_ISDIR(st.st_mode) ? 4 : S_ISREG(st.st_mode) ? mediaType(list[i]->d_name) : 0;
            if (type == 0) continue;
            if (total >= offset && (count == 0 || total < offset + count))
                item(f, total, full, list[i]->d_name, type, (long long) st.st_size);
            total++;
        }
        free(list);
        fclose(f);
        f = open_memstream(&text, &len);
        fprintf(f, "<rootmedia total=\"%d\">%s</rootmedia>", total, body);
        fclose(f);
        free(body);
    }
    (*env)->ReleaseStringUTFChars(env, jUuid, uuid);
    (*env)->ReleaseStringUTFChars(env, jId, id);
    jstring result = text ? (*env)->NewStringUTF(env, text) : NULL;
    free(text);
    return result;
}
