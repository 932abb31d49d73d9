/* Stand-in for the Transym TOCR engine's JNI library (libtocrjni), which can't be had here.
   TOCRRecognizeImage.tocrDoJob(TIFFFILE, path) runs Debian's tesseract on the image and returns
   one TOCRResultItem per character, each word's box split evenly among its characters; a ' '
   item separates words on a line and a '\r' item ends a line. Confidence is 0..1. */
#include <jni.h>
#include "tesseract_words.h"

static jobject new_item(JNIEnv *env, jclass cls, jmethodID init, jchar c, float conf,
                        int x, int y, int w, int h)
{
  jobject o = (*env)->NewObject(env, cls, init);
  (*env)->SetCharField(env, o, (*env)->GetFieldID(env, cls, "ocrCha", "C"), c);
  (*env)->SetFloatField(env, o, (*env)->GetFieldID(env, cls, "confidence", "F"), conf);
  (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "xPos", "I"), x);
  (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "yPos", "I"), y);
  (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "xDim", "I"), w);
  (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "yDim", "I"), h);
  return o;
}

JNIEXPORT jobjectArray JNICALL
Java_com_cymelia_parc_pda_ocrutils_tocr_TOCRRecognizeImage_tocrDoJob(JNIEnv *env, jclass self,
                                                                     jint source, jstring info)
{
  jclass cls = (*env)->FindClass(env,
      "com/cymelia/parc/pda/ocrutils/tocr/TOCRRecognizeImage$TOCRResultItem");
  jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
  const char *path;
  tess_word *words;
  int nw, i, count = 0, k = 0;
  jobjectArray result;
  if (source != 0 || info == NULL) return NULL;    /* only TIFFFILE jobs */
  path = (*env)->GetStringUTFChars(env, info, NULL);
  nw = tesseract_words(path, &words);
  (*env)->ReleaseStringUTFChars(env, info, path);
  if (nw == 0) { free(words); return NULL; }
  for (i = 0; i < nw; i++) count += utf8_len(words[i].text) + 1;
  result = (*env)->NewObjectArray(env, count, cls, NULL);
  for (i = 0; i < nw; i++) {
    tess_word *w = &words[i];
    int len = utf8_len(w->text), j;
    const char *s = w->text;
    int same_line = i + 1 < nw && words[i + 1].block == w->block && words[i + 1].par == w->par
        && words[i + 1].line == w->line;
    for (j = 0; j < len; j++) {
      int x0 = w->left + w->width * j / len, x1 = w->left + w->width * (j + 1) / len;
      jobject o = new_item(env, cls, init, utf8_next(&s), w->conf / 100.0f, x0, w->top,
                           x1 - x0, w->height);
      (*env)->SetObjectArrayElement(env, result, k++, o);
      (*env)->DeleteLocalRef(env, o);
    }
    {
      jobject o = new_item(env, cls, init, same_line ? ' ' : '\r', w->conf / 100.0f,
                           w->left + w->width, w->top, 0, w->height);
      (*env)->SetObjectArrayElement(env, result, k++, o);
      (*env)->DeleteLocalRef(env, o);
    }
  }
  free(words);
  return result;
}
