/* Shared part of the OCR engine stand-ins (libtocrjni, libRecognizeImageFileImpl): runs Debian's
   tesseract on an image file and reads its TSV output into a list of words with boxes. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
  int block, par, line;
  int left, top, width, height;
  float conf;            /* 0..100 */
  char text[256];
} tess_word;

/* Reads the words tesseract finds in image_path; returns how many, *out is malloc'ed. */
static int tesseract_words(const char *image_path, tess_word **out)
{
  char cmd[4096], line[4096];
  const char *exe = getenv("TESSERACT");
  int n = 0, cap = 64;
  tess_word *w = malloc(cap * sizeof(tess_word));
  FILE *p;
  if (strchr(image_path, '\'') != NULL) { *out = w; return 0; }
  snprintf(cmd, sizeof cmd, "'%s' '%s' stdout tsv 2>/dev/null", exe ? exe : "tesseract", image_path);
  p = popen(cmd, "r");
  if (p == NULL) { *out = w; return 0; }
  while (fgets(line, sizeof line, p) != NULL) {
    int level, page, block, par, ln, word, left, top, width, height;
    float conf;
    char text[256] = "";
    if (sscanf(line, "%d\t%d\t%d\t%d\t%d\t%d\t%d\t%d\t%d\t%d\t%f\t%255[^\r\n]", &level, &page, &block,
               &par, &ln, &word, &left, &top, &width, &height, &conf, text) < 12 || level != 5)
      continue;
    if (text[0] == '\0' || strspn(text, " ") == strlen(text)) continue;
    if (n == cap) { cap *= 2; w = realloc(w, cap * sizeof(tess_word)); }
    w[n].block = block; w[n].par = par; w[n].line = ln;
    w[n].left = left; w[n].top = top; w[n].width = width; w[n].height = height;
    w[n].conf = conf < 0 ? 0 : conf;
    strcpy(w[n].text, text);
    n++;
  }
  pclose(p);
  *out = w;
  return n;
}

/* Number of UTF-8 characters in s. */
static int utf8_len(const char *s)
{
  int n = 0;
  for (; *s; s++) if ((*s & 0xC0) != 0x80) n++;
  return n;
}

/* Decodes the UTF-8 character at *s into a UTF-16 unit and advances *s. */
static unsigned short utf8_next(const char **s)
{
  const unsigned char *u = (const unsigned char *)*s;
  unsigned int c = *u++;
  if (c >= 0xC0) {
    int more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : 1;
    c &= 0x3F >> more;
    while (more-- && (*u & 0xC0) == 0x80) c = (c << 6) | (*u++ & 0x3F);
  }
  *s = (const char *)u;
  return c > 0xFFFF ? '?' : (unsigned short)c;
}
