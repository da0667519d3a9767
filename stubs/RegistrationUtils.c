/*
 * Stand-in for the native library of com.norletor.util.nativeintf.RegistrationUtils, for
 * development and tests. It answers from environment variables instead of the board's driver:
 *   SBSDK_BOARD_SERVICE_PORT   the board service's port (0 when unset: not running)
 *   SBSDK_CAMERA_SERVICE_PORT  the camera service's port (0 when unset: not running)
 *   SBSDK_BOARD_CONNECTED      "1" when a board is connected
 * Built by the Maven build into target/libRegistrationUtils.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jint portFromEnv(const char *name)
{
    const char *value = getenv(name);
    return value == NULL ? 0 : (jint)atoi(value);
}

JNIEXPORT jboolean JNICALL Java_com_norletor_util_nativeintf_RegistrationUtils_isBoardConnected(JNIEnv *env, jclass cls)
{
    const char *value = getenv("SBSDK_BOARD_CONNECTED");
    return (value != NULL && strcmp(value, "1") == 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_norletor_util_nativeintf_RegistrationUtils_getCamfirePCServicePort(JNIEnv *env, jclass cls)
{
    return portFromEnv("SBSDK_CAMERA_SERVICE_PORT");
}

JNIEXPORT jint JNICALL Java_com_norletor_util_nativeintf_RegistrationUtils_getSMARTBoardServicePort(JNIEnv *env, jclass cls)
{
    return portFromEnv("SBSDK_BOARD_SERVICE_PORT");
}
