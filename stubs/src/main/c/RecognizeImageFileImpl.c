/* Stand-in for the ABBYY FineReader Engine's JNI library (libRecognizeImageFileImpl), which can't
   be had here. RecognizeImageFile.RecognizeImageFile runs Debian's tesseract on the image and
   writes FineReader 6 XML (FEF_XML: text blocks, paragraphs, lines and charParams with boxes,
   word starts and confidences) or plain text (FEF_Text) to the output path. */
#include <jni.h>
#include "tesseract_words.h"

JNIEXPORT void JNICALL Java_com_cymelia_parc_pda_abbyy_RecognizeImageFile_LoadEngine(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL Java_com_cymelia_parc_pda_abbyy_RecognizeImageFile_UnLoadEngine(JNIEnv *e, jclass c) {}

JNIEXPORT jstring JNICALL
Java_com_cymelia_parc_pda_abbyy_RecognizeImageFile_get_1EnginePath(JNIEnv *env, jobject self)
{
  const char *exe = getenv("TESSERACT");
  return (*env)->NewStringUTF(env, exe ? exe : "tesseract");
}

static void put_escaped(FILE *f, const char *s, int bytes)
{
  for (; bytes > 0; s++, bytes--) {
    if (*s == '&') fputs("&amp;", f);
    else if (*s == '<') fputs("&lt;", f);
    else if (*s == '>') fputs("&gt;", f);
    else if (*s == '"') fputs("&quot;", f);
    else fputc(*s, f);
  }
}

JNIEXPORT void JNICALL
Java_com_cymelia_parc_pda_abbyy_RecognizeImageFile_RecognizeImageFile(JNIEnv *env, jclass self,
    jstring image, jint text_type, jint export_format, jstring output)
{
  const char *img = (*env)->GetStringUTFChars(env, image, NULL);
  const char *out = (*env)->GetStringUTFChars(env, output, NULL);
  tess_word *w;
  int n = tesseract_words(img, &w), i;
  FILE *f = (export_format == 5 || export_format == 6) ? fopen(out, "w") : NULL;
  if (f != NULL && export_format == 5) {
    for (i = 0; i < n; i++) {
      int eol = i + 1 == n || w[i + 1].block != w[i].block || w[i + 1].par != w[i].par
          || w[i + 1].line != w[i].line;
      fprintf(f, "%s%s", w[i].text, eol ? "\n" : " ");
    }
  } else if (f != NULL) {
    fputs("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<document xmlns=\""
          "http://www.abbyy.com/FineReader_xml/FineReader6-schema-v1.xml\" version=\"1.0\">\n<page>\n", f);
    for (i = 0; i < n; i++) {
      int new_block = i == 0 || w[i - 1].block != w[i].block;
      int new_par = new_block || w[i - 1].par != w[i].par;
      int new_line = new_par || w[i - 1].line != w[i].line;
      int len = utf8_len(w[i].text), j;
      const char *s = w[i].text;
      if (new_block) fputs("<block blockType=\"Text\"><text>\n", f);
      if (new_par) fputs("<par>\n", f);
      if (new_line) fputs("<line><formatting>\n", f);
      else {
        fprintf(f, "<charParams l=\"%d\" t=\"%d\" r=\"%d\" b=\"%d\"> </charParams>\n",
                w[i - 1].left + w[i - 1].width, w[i].top, w[i].left, w[i].top + w[i].height);
      }
      for (j = 0; j < len; j++) {
        const char *c = s;
        int x0 = w[i].left + w[i].width * j / len, x1 = w[i].left + w[i].width * (j + 1) / len;
        utf8_next(&s);
        fprintf(f, "<charParams l=\"%d\" t=\"%d\" r=\"%d\" b=\"%d\"%s charConfidence=\"%d\">", x0,
                w[i].top, x1, w[i].top + w[i].height,
                j == 0 ? " wordStart=\"true\" wordFromDictionary=\"true\"" : "", (int)w[i].conf);
        put_escaped(f, c, (int)(s - c));
        fputs("</charParams>\n", f);
      }
      if (i + 1 == n || w[i + 1].block != w[i].block || w[i + 1].par != w[i].par
          || w[i + 1].line != w[i].line) fputs("</formatting></line>\n", f);
      if (i + 1 == n || w[i + 1].block != w[i].block || w[i + 1].par != w[i].par) fputs("</par>\n", f);
      if (i + 1 == n || w[i + 1].block != w[i].block) fputs("</text></block>\n", f);
    }
    fputs("</page>\n</document>\n", f);
  }
  if (f != NULL) fclose(f);
  free(w);
  (*env)->ReleaseStringUTFChars(env, image, img);
  (*env)->ReleaseStringUTFChars(env, output, out);
}
