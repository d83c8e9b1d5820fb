/*
 * Stand-in for the device's native laser library jni_agoldlaser. The laser is a device driver
 * and is not rebuilt here: this library only keeps the laser's on/off state for the two natives
 * that AgoldNative calls, so that the app runs on a host without the device.
 */
#include <jni.h>

static int laserOn = 0;

JNIEXPORT jint JNICALL Java_com_zalmetia_agold_agoldscanning_AgoldNative_openLaser(JNIEnv *env, jclass clazz) {
    laserOn = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_zalmetia_agold_agoldscanning_AgoldNative_closeLaser(JNIEnv *env, jclass clazz) {
    laserOn = 0;
}
