/*
 * Stand-in for the native core library "multiplatform" (the real library cannot be had here):
 * the sites, buildings and levels behind com.brabevel.core.management.models.Site, Building, Level.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "core.h"

jobject core_wrap(JNIEnv *env, void *object) {
    if (object == NULL) return NULL;
    jclass cls = (*env)->FindClass(env, "com/brabevel/core/util/CppSharedPtr");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong) (intptr_t) object);
}

void *core_unwrap(JNIEnv *env, jobject cppSharedPtr) {
    if (cppSharedPtr == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, cppSharedPtr);
    return (void *) (intptr_t) (*env)->GetLongField(env, cppSharedPtr, (*env)->GetFieldID(env, cls, "pointer", "J"));
}

char *core_copy_string(JNIEnv *env, jstring string) {
    if (string == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return copy;
}

static jobject create(JNIEnv *env, jobject parent, jint id, jstring externalId, jstring title,
                      jdoubleArray bounds, jint defaultLevel) {
    element *e = calloc(1, sizeof(element));
    e->id = id;
    e->externalId = core_copy_string(env, externalId);
    e->title = core_copy_string(env, title);
    e->hasBounds = bounds != NULL;
    if (bounds != NULL) (*env)->GetDoubleArrayRegion(env, bounds, 0, 4, e->bounds);
    e->defaultLevel = defaultLevel;
    e->parent = core_unwrap(env, parent);
    if (e->parent != NULL) {
        e->parent->children = realloc(e->parent->children, (e->parent->childCount + 1) * sizeof(element *));
        e->parent->children[e->parent->childCount++] = e;
    }
    return core_wrap(env, e);
}

static element *of(JNIEnv *env, jobject ptr) { return core_unwrap(env, ptr); }

static jstring string_of(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s ? s : ""); }

static jdoubleArray bounds_of(JNIEnv *env, element *e) {
    if (!e->hasBounds) return NULL;
    jdoubleArray array = (*env)->NewDoubleArray(env, 4);
    (*env)->SetDoubleArrayRegion(env, array, 0, 4, e->bounds);
    return array;
}

static jobjectArray children_of(JNIEnv *env, element *e) {
    jobjectArray array = (*env)->NewObjectArray(env, e->childCount,
            (*env)->FindClass(env, "com/brabevel/core/util/CppSharedPtr"), NULL);
    for (int i = 0; i < e->childCount; i++) {
        (*env)->SetObjectArrayElement(env, array, i, core_wrap(env, e->children[i]));
    }
    return array;
}

#define MODEL(cls, name) JNICALL Java_com_brabevel_core_management_models_##cls##_##name

/* Site */
JNIEXPORT jobject MODEL(Site, create0)(JNIEnv *env, jclass cls, jint id, jstring externalId, jstring title,
                                      jdoubleArray bounds) {
    return create(env, NULL, id, externalId, title, bounds, INVALID_INTEGER);
}
JNIEXPORT jint MODEL(Site, getInternalIdentifier0)(JNIEnv *env, jobject self, jobject p) { return of(env, p)->id; }
JNIEXPORT jstring MODEL(Site, getExternalIdentifier0)(JNIEnv *env, jobject self, jobject p) {
    return string_of(env, of(env, p)->externalId);
}
JNIEXPORT jstring MODEL(Site, getTitle0)(JNIEnv *env, jobject self, jobject p) { return string_of(env, of(env, p)->title); }
JNIEXPORT jdoubleArray MODEL(Site, getBoundingBox0)(JNIEnv *env, jobject self, jobject p) { return bounds_of(env, of(env, p)); }
JNIEXPORT jobjectArray MODEL(Site, getBuildings0)(JNIEnv *env, jobject self, jobject p) { return children_of(env, of(env, p)); }

/* Building */
JNIEXPORT jobject MODEL(Building, create0)(JNIEnv *env, jclass cls, jobject site, jint id, jstring externalId,
                                          jstring title, jdoubleArray bounds, jint defaultLevel) {
    return create(env, site, id, externalId, title, bounds, defaultLevel);
}
JNIEXPORT jint MODEL(Building, getInternalIdentifier0)(JNIEnv *env, jobject self, jobject p) { return of(env, p)->id; }
JNIEXPORT jstring MODEL(Building, getExternalIdentifier0)(JNIEnv *env, jobject self, jobject p) {
    return string_of(env, of(env, p)->externalId);
}
JNIEXPORT jstring MODEL(Building, getTitle0)(JNIEnv *env, jobject self, jobject p) { return string_of(env, of(env, p)->title); }
JNIEXPORT jdoubleArray MODEL(Building, getBoundingBox0)(JNIEnv *env, jobject self, jobject p) { return bounds_of(env, of(env, p)); }
JNIEXPORT jobject MODEL(Building, getSite0)(JNIEnv *env, jobject self, jobject p) { return core_wrap(env, of(env, p)->parent); }
JNIEXPORT jobjectArray MODEL(Building, getLevels0)(JNIEnv *env, jobject self, jobject p) { return children_of(env, of(env, p)); }
JNIEXPORT jobject MODEL(Building, getDefaultLevel0)(JNIEnv *env, jobject self, jobject p) {
    element *building = of(env, p);
    for (int i = 0; i < building->childCount; i++) {
        if (building->children[i]->id == building->defaultLevel) return core_wrap(env, building->children[i]);
    }
    return NULL;
}

/* Level */
JNIEXPORT jobject MODEL(Level, create0)(JNIEnv *env, jclass cls, jobject building, jint index) {
    return create(env, building, index, NULL, NULL, NULL, INVALID_INTEGER);
}
JNIEXPORT jint MODEL(Level, getIndex0)(JNIEnv *env, jobject self, jobject p) { return of(env, p)->id; }
JNIEXPORT jobject MODEL(Level, getBuilding0)(JNIEnv *env, jobject self, jobject p) { return core_wrap(env, of(env, p)->parent); }
