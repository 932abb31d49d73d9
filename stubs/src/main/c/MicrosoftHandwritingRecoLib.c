/* Stand-in for the Microsoft Tablet PC handwriting recogniser's JNI library
   (libMicrosoftHandwritingRecoLib), a host component that can't be had here and that no served
   package replaces. It lets the code run: it reads the strokes it is handed and recognises
   nothing, answering an empty string with confidence "Poor" and no alternatives. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_cymelia_parc_pda_applications_conceptsketch_MicrosoftHandwritingReco_getRecognitionResult(
    JNIEnv *env, jobject self, jintArray points)
{
  return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_cymelia_parc_pda_applications_conceptsketch_MicrosoftHandwritingReco_getLastResultConfidence(
    JNIEnv *env, jobject self)
{
  return (*env)->NewStringUTF(env, "Poor");
}

JNIEXPORT jobjectArray JNICALL
Java_com_cymelia_parc_pda_applications_conceptsketch_MicrosoftHandwritingReco_getLastResultAlternatives(
    JNIEnv *env, jobject self)
{
  return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}
