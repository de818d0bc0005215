/*
 * Stand-in for the photo-filters library file libNativeImageProcessor.so.
 * FrameEditorActivity's static block calls System.loadLibrary("NativeImageProcessor");
 * the filter operations themselves are done in Java by
 * stubs/com/zomato/photofilters/imageprocessors/NativeImageProcessor.java,
 * so this library only has to exist and load on the host.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
