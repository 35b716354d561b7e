/*
 * libserver_config: the server addresses that com.ui.BusinessCardApplication reads at start-up
 * through eight JNI getters. Every address is built from one setting that points at this machine:
 * the environment variable BCM_SERVER_URL (default http://127.0.0.1:8080/). No remote host is
 * fixed here.
 *
 *   getServiceName      -> <server>/                      (BusinessCardApplication prefixes the base url with it)
 *   getBaseUrl          -> api/public/api/                (relative; ServerConfig.baseUrl = serviceName + this)
 *   getImageBucketName  -> <server>/media/resource/
 *   getVideoBucketName  -> <server>/media/video/
 *   getAdvBaseUrl       -> <server>/ads/api/public/api/
 *   getTutorialVideoUrl -> <server>/tutorial/
 *   getPrivacyPolicyUrl -> <server>/privacy/
 *   getStockThumbnailUrl -> <server>/media/stock/       (stock-video pictures: <picture_id>_640x360.jpg)
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_SERVER_URL "http://127.0.0.1:8080/"

/* Writes the server root, always ending with '/', followed by path into out. */
static jstring server_url(JNIEnv *env, const char *path)
{
    const char *server = getenv("BCM_SERVER_URL");
    char out[2048];
    size_t len;

    if (server == NULL || server[0] == '\0') {
        server = DEFAULT_SERVER_URL;
    }
    len = strlen(server);
    snprintf(out, sizeof(out), "%s%s%s", server, (len > 0 && server[len - 1] == '/') ? "" : "/", path);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL
Java_com_ui_BusinessCardApplication_getServiceName(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return server_url(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_ui_BusinessCardApplication_getBaseUrl(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return (*env)->NewStringUTF(env, "api/public/api/");
}

JNIEXPORT jstring JNICALL
Java_com_ui_BusinessCardApplication_getImageBucketName(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return server_url(env, "media/resource/");
}

JNIEXPORT jstring JNICALL
Java_com_ui_BusinessCardApplication_getVideoBucketName(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return server_url(env, "media/video/");
}

JNIEXPORT jstring JNICALL
Java_com_ui_BusinessCardApplication_getAdvBaseUrl(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return server_url(env, "ads/api/public/api/");
}

JNIEXPORT jstring JNICALL
Java_com_ui_BusinessCardApplication_getTutorialVideoUrl(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return server_url(env, "tutorial/");
}

JNIEXPORT jstring JNICALL
Java_com_ui_BusinessCardApplication_getPrivacyPolicyUrl(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return server_url(env, "privacy/");
}

JNIEXPORT jstring JNICALL
Java_com_ui_BusinessCardApplication_getStockThumbnailUrl(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return server_url(env, "media/stock/");
}
