/*
 * Stand-in for the native core library "multiplatform" (the real library cannot be had here):
 * the obstacle manager behind com.brabevel.core.obstacle.impl.ObstacleManagerImpl, made and filled
 * by com.brabevel.core.management.DataManager. It keeps each site's obstacle content and tells
 * its listeners, through their handles, when a site's content is set.
 */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "core.h"

typedef struct site_content {
    jint siteId;
    char *content;
    struct site_content *next;
} site_content;

typedef struct listener_handle {
    jobject listener; /* a global reference */
    struct listener_handle *next;
} listener_handle;

typedef struct obstacle_manager {
    pthread_mutex_t lock;
    site_content *contents;
    listener_handle *listeners;
} obstacle_manager;

static obstacle_manager *of(JNIEnv *env, jobject ptr) { return core_unwrap(env, ptr); }

static site_content *find(obstacle_manager *m, jint siteId) {
    site_content *c = m->contents;
    while (c != NULL && c->siteId != siteId) c = c->next;
    return c;
}

JNIEXPORT jobject JNICALL Java_com_brabevel_core_management_DataManager_createObstacleManager0(JNIEnv *env, jobject self) {
    obstacle_manager *m = calloc(1, sizeof(obstacle_manager));
    pthread_mutex_init(&m->lock, NULL);
    return core_wrap(env, m);
}

JNIEXPORT void JNICALL Java_com_brabevel_core_management_DataManager_setObstacleContent0(
        JNIEnv *env, jobject self, jobject ptr, jint siteId, jstring content) {
    obstacle_manager *m = of(env, ptr);
    int count = 0;
    pthread_mutex_lock(&m->lock);
    site_content *c = find(m, siteId);
    if (c == NULL) {
        c = calloc(1, sizeof(site_content));
        c->siteId = siteId;
        c->next = m->contents;
        m->contents = c;
    }
    free(c->content);
    c->content = core_copy_string(env, content);
    for (listener_handle *h = m->listeners; h != NULL; h = h->next) count++;
    /* called outside the lock, so a listener may add or remove listeners */
    jobject *listeners = calloc(count + 1, sizeof(jobject));
    count = 0;
    for (listener_handle *h = m->listeners; h != NULL; h = h->next) listeners[count++] = (*env)->NewLocalRef(env, h->listener);
    pthread_mutex_unlock(&m->lock);

    for (int i = 0; i < count; i++) {
        jclass cls = (*env)->GetObjectClass(env, listeners[i]);
        jmethodID method = (*env)->GetMethodID(env, cls, "onObstacleManagerContentChangedForSite", "(I)V");
        (*env)->CallVoidMethod(env, listeners[i], method, siteId);
        (*env)->DeleteLocalRef(env, listeners[i]);
        if ((*env)->ExceptionCheck(env)) break;
    }
    free(listeners);
}

#define OBSTACLES(name) JNICALL Java_com_brabevel_core_obstacle_impl_ObstacleManagerImpl_##name

JNIEXPORT jboolean OBSTACLES(hasContentForSite0)(JNIEnv *env, jobject self, jobject ptr, jint siteId) {
    obstacle_manager *m = of(env, ptr);
    pthread_mutex_lock(&m->lock);
    jboolean found = find(m, siteId) != NULL;
    pthread_mutex_unlock(&m->lock);
    return found;
}

JNIEXPORT jobject OBSTACLES(addListener0)(JNIEnv *env, jobject self, jobject ptr, jobject listener) {
    obstacle_manager *m = of(env, ptr);
    listener_handle *h = calloc(1, sizeof(listener_handle));
    h->listener = (*env)->NewGlobalRef(env, listener);
    pthread_mutex_lock(&m->lock);
    h->next = m->listeners;
    m->listeners = h;
    pthread_mutex_unlock(&m->lock);
    return core_wrap(env, h);
}

JNIEXPORT void OBSTACLES(removeListener0)(JNIEnv *env, jobject self, jobject ptr, jobject handle) {
    obstacle_manager *m = of(env, ptr);
    listener_handle *h = core_unwrap(env, handle);
    pthread_mutex_lock(&m->lock);
    for (listener_handle **link = &m->listeners; *link != NULL; link = &(*link)->next) {
        if (*link == h) {
            *link = h->next;
            (*env)->DeleteGlobalRef(env, h->listener);
            free(h);
            break;
        }
    }
    pthread_mutex_unlock(&m->lock);
}
