/*
 * Stand-in for the native core library "multiplatform" (the real library cannot be had here):
 * the records shared by its parts. Objects are handed to Kotlin as com.brabevel.core.util.CppSharedPtr
 * holding their address; they live as long as the process.
 */
#ifndef CORE_H
#define CORE_H

#include <jni.h>

/* com.brabevel.core.positioning.model.PositioningTypes */
#define INVALID_INTEGER ((jint) 0x80000000)
#define INVALID_FLOAT (-999.0)

/* A site, building or level. id: the internal identifier, or a level's index. */
typedef struct element {
    jint id;
    char *externalId;
    char *title;
    jboolean hasBounds;
    jdouble bounds[4];          /* south, west, north, east */
    jint defaultLevel;          /* a building's default level index */
    struct element *parent;     /* a building's site, a level's building */
    struct element **children;  /* a site's buildings, a building's levels */
    int childCount;
} element;

/* A location; the identifiers stay when the elements are not known (after deserializing). */
typedef struct location {
    jdouble lat, lon;
    jint siteId, buildingId, levelIndex;
    element *site, *building, *level;
} location;

/* A calculated location starts with its location, so location functions take it too. */
typedef struct calculated {
    location base;
    jdouble accuracy, heading, headingAccuracy;
    jint state;
} calculated;

jobject core_wrap(JNIEnv *env, void *object);        /* a new CppSharedPtr, or null for NULL */
void *core_unwrap(JNIEnv *env, jobject cppSharedPtr); /* NULL for null */
char *core_copy_string(JNIEnv *env, jstring string);  /* a malloc'd copy, NULL for null */

#endif
