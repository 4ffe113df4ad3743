/*
 * Stand-in for the logger of the native core library "multiplatform" (the real library cannot be
 * had here): the natives of com.brabevel.core.nativecore.wrappers.Plog. Lines go to stderr as
 * "LEVEL function:line message" when their level is at or above the level last set.
 */
#include <jni.h>
#include <stdio.h>

/* Plog.LogLevel: VERBOSE 0, DEBUG 1, INFO 2, WARNING 3, ERROR 4; Plog falls back to DEBUG too. */
static const char *const LEVEL_NAMES[] = {"VERBOSE", "DEBUG", "INFO", "WARNING", "ERROR"};
static volatile int loggerLevel = 1;

JNIEXPORT void JNICALL Java_com_brabevel_core_nativecore_wrappers_Plog_setLoggerLevel(
        JNIEnv *env, jobject self, jint level) {
    loggerLevel = level;
}

JNIEXPORT void JNICALL Java_com_brabevel_core_nativecore_wrappers_Plog_LOG(
        JNIEnv *env, jobject self, jstring function, jint line, jstring message, jint level) {
    if (level < loggerLevel) return;
    const char *fn = (*env)->GetStringUTFChars(env, function, NULL);
    const char *msg = (*env)->GetStringUTFChars(env, message, NULL);
    const char *name = level >= 0 && level <= 4 ? LEVEL_NAMES[level] : "LOG";
    /* one call per line, so lines of concurrent callers do not interleave */
    fprintf(stderr, "%s %s:%d %s\n", name, fn ? fn : "", (int) line, msg ? msg : "");
    fflush(stderr);
    if (fn) (*env)->ReleaseStringUTFChars(env, function, fn);
    if (msg) (*env)->ReleaseStringUTFChars(env, message, msg);
}
