/*
 * Stand-in for the native core library "multiplatform" (the real library cannot be had here):
 * the locations behind com.brabevel.core.positioning.model.Location and CalculatedLocation, with
 * their serialized form (coordinates and identifiers; the elements are found again by identifier).
 */
#include <stdlib.h>
#include <string.h>
#include "core.h"

#define LOCATION_BYTES (2 * sizeof(jdouble) + 3 * sizeof(jint))
#define CALCULATED_BYTES (LOCATION_BYTES + 3 * sizeof(jdouble) + sizeof(jint))

static location *of(JNIEnv *env, jobject ptr) { return core_unwrap(env, ptr); }

static jint id_of(element *e) { return e != NULL ? e->id : INVALID_INTEGER; }

static void init_location(location *l, jdouble lat, jdouble lon, element *site, element *building, element *level) {
    l->lat = lat;
    l->lon = lon;
    l->site = site;
    l->building = building;
    l->level = level;
    l->siteId = id_of(site);
    l->buildingId = id_of(building);
    l->levelIndex = id_of(level);
}

static int geo_valid(location *l) { return l->lat >= -90 && l->lat <= 90 && l->lon >= -180 && l->lon <= 180; }

/* Reads the fields in order from bytes; a short array leaves the invalid values. */
static void read_location(const jbyte *bytes, jsize length, location *l) {
    init_location(l, INVALID_FLOAT, INVALID_FLOAT, NULL, NULL, NULL);
    if (length < (jsize) LOCATION_BYTES) return;
    memcpy(&l->lat, bytes, sizeof(jdouble));
    memcpy(&l->lon, bytes + 8, sizeof(jdouble));
    memcpy(&l->siteId, bytes + 16, sizeof(jint));
    memcpy(&l->buildingId, bytes + 20, sizeof(jint));
    memcpy(&l->levelIndex, bytes + 24, sizeof(jint));
}

static void write_location(location *l, jbyte *bytes) {
    memcpy(bytes, &l->lat, sizeof(jdouble));
    memcpy(bytes + 8, &l->lon, sizeof(jdouble));
    memcpy(bytes + 16, &l->siteId, sizeof(jint));
    memcpy(bytes + 20, &l->buildingId, sizeof(jint));
    memcpy(bytes + 24, &l->levelIndex, sizeof(jint));
}

#define LOC(name) JNICALL Java_com_brabevel_core_positioning_model_Location_##name
#define CALC(name) JNICALL Java_com_brabevel_core_positioning_model_CalculatedLocation_##name

/* Location */
JNIEXPORT jobject LOC(createLocation0)(JNIEnv *env, jclass cls, jdouble lat, jdouble lon, jobject site,
                                       jobject building, jobject level) {
    location *l = calloc(1, sizeof(location));
    init_location(l, lat, lon, core_unwrap(env, site), core_unwrap(env, building), core_unwrap(env, level));
    return core_wrap(env, l);
}
JNIEXPORT jobject LOC(createLocationFromLatLon0)(JNIEnv *env, jclass cls, jdouble lat, jdouble lon) {
    return LOC(createLocation0)(env, cls, lat, lon, NULL, NULL, NULL);
}
JNIEXPORT jobject LOC(deserialize0)(JNIEnv *env, jclass cls, jbyteArray array) {
    location *l = calloc(1, sizeof(location));
    jsize length = (*env)->GetArrayLength(env, array);
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    read_location(bytes, length, l);
    (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
    return core_wrap(env, l);
}
JNIEXPORT jbyteArray LOC(serialize0)(JNIEnv *env, jobject self, jobject p) {
    jbyte bytes[LOCATION_BYTES];
    write_location(of(env, p), bytes);
    jbyteArray array = (*env)->NewByteArray(env, LOCATION_BYTES);
    (*env)->SetByteArrayRegion(env, array, 0, LOCATION_BYTES, bytes);
    return array;
}
JNIEXPORT jboolean LOC(isGeoValid0)(JNIEnv *env, jobject self, jobject p) { return geo_valid(of(env, p)); }
JNIEXPORT jboolean LOC(isValid0)(JNIEnv *env, jobject self, jobject p) {
    location *l = of(env, p);
    return geo_valid(l) && l->siteId != INVALID_INTEGER && l->buildingId != INVALID_INTEGER
           && l->levelIndex != INVALID_INTEGER;
}
JNIEXPORT jdouble LOC(getLat0)(JNIEnv *env, jobject self, jobject p) { return of(env, p)->lat; }
JNIEXPORT jdouble LOC(getLon0)(JNIEnv *env, jobject self, jobject p) { return of(env, p)->lon; }
JNIEXPORT jobject LOC(getGeoPoint0)(JNIEnv *env, jobject self, jobject p) {
    location *l = of(env, p);
    if (!geo_valid(l)) return NULL;
    jclass cls = (*env)->FindClass(env, "com/brabevel/core/geometry/GeoPoint");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(DD)V"), l->lat, l->lon);
}
JNIEXPORT jint LOC(getSiteIdentifier0)(JNIEnv *env, jobject self, jobject p) { return of(env, p)->siteId; }
JNIEXPORT jint LOC(getBuildingIdentifier0)(JNIEnv *env, jobject self, jobject p) { return of(env, p)->buildingId; }
JNIEXPORT jint LOC(getLevelIndex0)(JNIEnv *env, jobject self, jobject p) { return of(env, p)->levelIndex; }
JNIEXPORT jobject LOC(getSite0)(JNIEnv *env, jobject self, jobject p) { return core_wrap(env, of(env, p)->site); }
JNIEXPORT jobject LOC(getBuilding0)(JNIEnv *env, jobject self, jobject p) { return core_wrap(env, of(env, p)->building); }
JNIEXPORT jobject LOC(getLevel0)(JNIEnv *env, jobject self, jobject p) { return core_wrap(env, of(env, p)->level); }

/* CalculatedLocation */
static calculated *calc_of(JNIEnv *env, jobject ptr) { return core_unwrap(env, ptr); }

JNIEXPORT jobject CALC(createCalculatedLocation0)(JNIEnv *env, jclass cls, jobject locationPtr, jdouble accuracy,
                                                  jdouble heading, jdouble headingAccuracy, jint state) {
    calculated *c = calloc(1, sizeof(calculated));
    c->base = *of(env, locationPtr);
    c->accuracy = accuracy;
    c->heading = heading;
    c->headingAccuracy = headingAccuracy;
    c->state = state;
    return core_wrap(env, c);
}
JNIEXPORT jobject CALC(deserializeCalculatedLocation0)(JNIEnv *env, jclass cls, jbyteArray array) {
    calculated *c = calloc(1, sizeof(calculated));
    jsize length = (*env)->GetArrayLength(env, array);
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    read_location(bytes, length, &c->base);
    c->accuracy = c->heading = c->headingAccuracy = INVALID_FLOAT;
    if (length >= (jsize) CALCULATED_BYTES) {
        memcpy(&c->accuracy, bytes + LOCATION_BYTES, sizeof(jdouble));
        memcpy(&c->heading, bytes + LOCATION_BYTES + 8, sizeof(jdouble));
        memcpy(&c->headingAccuracy, bytes + LOCATION_BYTES + 16, sizeof(jdouble));
        memcpy(&c->state, bytes + LOCATION_BYTES + 24, sizeof(jint));
    }
    (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
    return core_wrap(env, c);
}
JNIEXPORT jbyteArray CALC(serialize0)(JNIEnv *env, jobject self, jobject p) {
    calculated *c = calc_of(env, p);
    jbyte bytes[CALCULATED_BYTES];
    write_location(&c->base, bytes);
    memcpy(bytes + LOCATION_BYTES, &c->accuracy, sizeof(jdouble));
    memcpy(bytes + LOCATION_BYTES + 8, &c->heading, sizeof(jdouble));
    memcpy(bytes + LOCATION_BYTES + 16, &c->headingAccuracy, sizeof(jdouble));
    memcpy(bytes + LOCATION_BYTES + 24, &c->state, sizeof(jint));
    jbyteArray array = (*env)->NewByteArray(env, CALCULATED_BYTES);
    (*env)->SetByteArrayRegion(env, array, 0, CALCULATED_BYTES, bytes);
    return array;
}
JNIEXPORT jdouble CALC(getAccuracy0)(JNIEnv *env, jobject self, jobject p) { return calc_of(env, p)->accuracy; }
JNIEXPORT jdouble CALC(getHeading0)(JNIEnv *env, jobject self, jobject p) { return calc_of(env, p)->heading; }
JNIEXPORT jdouble CALC(getHeadingAccuracy0)(JNIEnv *env, jobject self, jobject p) { return calc_of(env, p)->headingAccuracy; }
JNIEXPORT jint CALC(getState0)(JNIEnv *env, jobject self, jobject p) { return calc_of(env, p)->state; }
