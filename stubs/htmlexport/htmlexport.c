/*
 * Stand-in for the native document export library "htmlexport" that
 * com.seltenix.api.export.HtmlExport loads, which cannot be had. It holds only the native methods
 * the file preview export (com.hp.sync.export.FilePreviewExportTask) calls: initIDs,
 * native_setHighlight, native_startStreamOOPSession, convertStreamToStream, native_endOOPSession
 * and closeExport. It does the plain work for a text document: the UTF-8 input is written out as
 * an HTML page, one paragraph per line, with each highlight term wrapped in the highlight start
 * and end strings. A JPEG image document (known by its FF D8 FF signature) is written out as a
 * page showing it: a copy of it is written as an image file in the picture path (the export
 * directory when that is empty), the page's <img> src names it relative to the picture path, and
 * the file is listed in the object's m_convertFileList, which getConvertFileList returns. Any other
 * document (one holding a NUL byte) is refused with ExportException.
 * The Maven build compiles it with gcc against the JDK's jni.h into <build folder>/native.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* Index of the picture path in the option array HtmlExport.transformOption builds. */
#define PICTURE_PATH_OPTION 19

/* What an HtmlExport keeps between calls; its address is the object's m_exportContext. */
typedef struct {
    char **terms;
    jsize *termLengths;
    jsize termCount;
    char *highlightStart;
    char *highlightEnd;
    jboolean matchCase;
} Context;

typedef struct {
    char *data;
    size_t length;
    size_t capacity;
} Buffer;

static jfieldID contextField;
static jfieldID convertFileListField;

static void throwExportException(JNIEnv *env, const char *message)
{
    jclass cls = (*env)->FindClass(env, "com/seltenix/api/export/ExportException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

/* The context of this object, made and stored in m_exportContext on first use. */
static Context *context(JNIEnv *env, jobject self, jlong handle)
{
    Context *ctx = (Context *) (intptr_t) handle;
    if (ctx == NULL) {
        ctx = calloc(1, sizeof(Context));
        if (ctx == NULL) {
            throwExportException(env, "Export Error: out of memory.");
            return NULL;
        }
        (*env)->SetLongField(env, self, contextField, (jlong) (intptr_t) ctx);
    }
    return ctx;
}

static void clearHighlight(Context *ctx)
{
    for (jsize i = 0; i < ctx->termCount; i++) {
        free(ctx->terms[i]);
    }
    free(ctx->terms);
    free(ctx->termLengths);
    free(ctx->highlightStart);
    free(ctx->highlightEnd);
    ctx->terms = NULL;
    ctx->termLengths = NULL;
    ctx->termCount = 0;
    ctx->highlightStart = NULL;
    ctx->highlightEnd = NULL;
}

static char *utfString(JNIEnv *env, jstring value)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = chars == NULL ? NULL : strdup(chars);
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return copy;
}

static int append(Buffer *out, const char *data, size_t length)
{
    if (out->length + length > out->capacity) {
        size_t capacity = (out->capacity + length) * 2;
        char *grown = realloc(out->data, capacity);
        if (grown == NULL) {
            return 0;
        }
        out->data = grown;
        out->capacity = capacity;
    }
    memcpy(out->data + out->length, data, length);
    out->length += length;
    return 1;
}

static int appendText(Buffer *out, const char *text, size_t length)
{
    int ok = 1;
    for (size_t i = 0; i < length && ok; i++) {
        switch (text[i]) {
        case '&': ok = append(out, "&amp;", 5); break;
        case '<': ok = append(out, "&lt;", 4); break;
        case '>': ok = append(out, "&gt;", 4); break;
        case '"': ok = append(out, "&quot;", 6); break;
        default: ok = append(out, text + i, 1);
        }
    }
    return ok;
}

static int sameText(const char *a, const char *b, size_t length, jboolean matchCase)
{
    for (size_t i = 0; i < length; i++) {
        char x = a[i], y = b[i];
        if (!matchCase) {
            x = (x >= 'A' && x <= 'Z') ? x + ('a' - 'A') : x;
            y = (y >= 'A' && y <= 'Z') ? y + ('a' - 'A') : y;
        }
        if (x != y) {
            return 0;
        }
    }
    return 1;
}

/* One line as a paragraph, the highlight terms marked. */
static int appendLine(Buffer *out, const Context *ctx, const char *line, size_t length)
{
    int ok = append(out, "<p>", 3);
    size_t i = 0;
    while (ok && i < length) {
        jsize term = 0;
        while (term < ctx->termCount && !(ctx->termLengths[term] > 0 && (size_t) ctx->termLengths[term] <= length - i
                && sameText(line + i, ctx->terms[term], ctx->termLengths[term], ctx->matchCase))) {
            term++;
        }
        if (term < ctx->termCount) {
            ok = append(out, ctx->highlightStart, strlen(ctx->highlightStart))
                    && appendText(out, line + i, ctx->termLengths[term])
                    && append(out, ctx->highlightEnd, strlen(ctx->highlightEnd));
            i += ctx->termLengths[term];
        } else {
            ok = appendText(out, line + i, 1);
            i++;
        }
    }
    return ok && append(out, "</p>\n", 5);
}

/* The image document's copy written beside the page, listed as the converted file, and shown by an
 * <img>. A failed write throws ExportException and returns 0. */
static int appendImage(JNIEnv *env, jobject self, Buffer *out, const char *data, jsize length,
        jstring exportDirectory, jobjectArray optionInfo)
{
    jstring picturePath = (*env)->GetObjectArrayElement(env, optionInfo, PICTURE_PATH_OPTION);
    char *picture = picturePath == NULL ? NULL : utfString(env, picturePath);
    int relative = picture != NULL && picture[0] != '\0';
    char *dir = relative ? picture : utfString(env, exportDirectory);
    size_t dirLength = dir == NULL ? 0 : strlen(dir);
    while (dirLength > 1 && dir[dirLength - 1] == '/') {
        dirLength--;
    }
    size_t prefix = dirLength > 0 ? dirLength + 1 : 0;
    char *path = malloc(prefix + sizeof("preview-XXXXXX.jpg"));
    int ok = 0;
    if (path != NULL) {
        sprintf(path, "%.*s%spreview-XXXXXX.jpg", (int) dirLength, dir, prefix > 0 ? "/" : "");
        int fd = mkstemps(path, 4);
        ok = fd >= 0 && write(fd, data, length) == (ssize_t) length;
        if (fd >= 0) {
            close(fd);
        }
        if (!ok) {
            throwExportException(env, "Export Error: the image file could not be written.");
        } else {
            const char *src = relative ? path + prefix : path;
            jobjectArray list = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"),
                    (*env)->NewStringUTF(env, path));
            (*env)->SetObjectField(env, self, convertFileListField, list);
            ok = append(out, "<p><img src=\"", 13) && appendText(out, src, strlen(src))
                    && append(out, "\"></p>\n", 7);
        }
    }
    free(path);
    free(picture);
    if (!relative) {
        free(dir);
    }
    return ok;
}

JNIEXPORT void JNICALL Java_com_seltenix_api_export_HtmlExport_initIDs(JNIEnv *env, jclass cls)
{
    contextField = (*env)->GetFieldID(env, cls, "m_exportContext", "J");
    convertFileListField = (*env)->GetFieldID(env, cls, "m_convertFileList", "[Ljava/lang/String;");
}

JNIEXPORT void JNICALL Java_com_seltenix_api_export_HtmlExport_native_1setHighlight(JNIEnv *env, jobject self,
        jlong handle, jstring exportDirectory, jint reserved, jobject highlight)
{
    Context *ctx = context(env, self, handle);
    if (ctx == NULL) {
        return;
    }
    clearHighlight(ctx);
    jclass cls = (*env)->GetObjectClass(env, highlight);
    jobjectArray terms = (*env)->CallObjectMethod(env, highlight,
            (*env)->GetMethodID(env, cls, "getHighlightTerms", "()[[B"));
    jstring start = (*env)->CallObjectMethod(env, highlight,
            (*env)->GetMethodID(env, cls, "getHighlightStart", "()Ljava/lang/String;"));
    jstring end = (*env)->CallObjectMethod(env, highlight,
            (*env)->GetMethodID(env, cls, "getHighlightEnd", "()Ljava/lang/String;"));
    ctx->matchCase = (*env)->CallBooleanMethod(env, highlight,
            (*env)->GetMethodID(env, cls, "getMatchCase", "()Z"));
    jsize count = (*env)->GetArrayLength(env, terms);
    ctx->terms = calloc(count > 0 ? count : 1, sizeof(char *));
    ctx->termLengths = calloc(count > 0 ? count : 1, sizeof(jsize));
    for (jsize i = 0; i < count; i++) {
        jbyteArray term = (*env)->GetObjectArrayElement(env, terms, i);
        jsize length = term == NULL ? 0 : (*env)->GetArrayLength(env, term);
        ctx->terms[i] = malloc(length > 0 ? length : 1);
        ctx->termLengths[i] = length;
        if (length > 0) {
            (*env)->GetByteArrayRegion(env, term, 0, length, (jbyte *) ctx->terms[i]);
        }
        ctx->termCount = i + 1;
    }
    ctx->highlightStart = utfString(env, start);
    ctx->highlightEnd = utfString(env, end);
}

JNIEXPORT jlong JNICALL Java_com_seltenix_api_export_HtmlExport_native_1startStreamOOPSession(JNIEnv *env,
        jobject self, jbyteArray input, jstring exportDirectory, jlong handle, jint reserved, jobjectArray templateInfo,
        jobjectArray optionInfo, jobjectArray tocOptionInfo)
{
    return (jlong) (intptr_t) context(env, self, handle);
}

JNIEXPORT jbyteArray JNICALL Java_com_seltenix_api_export_HtmlExport_convertStreamToStream(JNIEnv *env, jobject self,
        jbyteArray input, jstring exportDirectory, jstring iniFile, jstring attributeInfo, jboolean continueCallback,
        jboolean anchorCallback, jboolean auxCallback, jboolean userCallback, jlong handle, jobjectArray configOptions,
        jint configOptionsLength, jint reserved, jobjectArray templateInfo, jobjectArray optionInfo,
        jobjectArray tocOptionInfo, jobjectArray styleInfo)
{
    Context *ctx = context(env, self, handle);
    if (ctx == NULL) {
        return NULL;
    }
    jsize length = (*env)->GetArrayLength(env, input);
    char *text = malloc(length > 0 ? length : 1);
    (*env)->GetByteArrayRegion(env, input, 0, length, (jbyte *) text);
    int image = length >= 3 && memcmp(text, "\xFF\xD8\xFF", 3) == 0;
    if (!image && memchr(text, '\0', length) != NULL) {
        free(text);
        throwExportException(env, "Export Error: the stand-in export reads text documents only.");
        return NULL;
    }
    Buffer out = { NULL, 0, 0 };
    const char *top = "<html>\n<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head>\n<body>\n";
    const char *bottom = "</body>\n</html>\n";
    int ok = append(&out, top, strlen(top));
    if (ok && image) {
        ok = appendImage(env, self, &out, text, length, exportDirectory, optionInfo);
    }
    size_t lineStart = image ? (size_t) length : 0;
    while (ok && lineStart < (size_t) length) {
        char *newline = memchr(text + lineStart, '\n', length - lineStart);
        size_t lineEnd = newline == NULL ? (size_t) length : (size_t) (newline - text);
        size_t lineLength = lineEnd - lineStart;
        if (lineLength > 0 && text[lineStart + lineLength - 1] == '\r') {
            lineLength--;
        }
        ok = appendLine(&out, ctx, text + lineStart, lineLength);
        lineStart = lineEnd + 1;
    }
    ok = ok && append(&out, bottom, strlen(bottom));
    free(text);
    jbyteArray result = NULL;
    if (!ok) {
        if (!(*env)->ExceptionCheck(env)) {
            throwExportException(env, "Export Error: out of memory.");
        }
    } else {
        result = (*env)->NewByteArray(env, (jsize) out.length);
        if (result != NULL) {
            (*env)->SetByteArrayRegion(env, result, 0, (jsize) out.length, (const jbyte *) out.data);
        }
    }
    free(out.data);
    return result;
}

/* The session keeps the context until closeExport; the only files this stand-in writes are the
 * image copies it lists as converted files, which the caller deletes, so ending it has nothing to
 * clean up. */
JNIEXPORT void JNICALL Java_com_seltenix_api_export_HtmlExport_native_1endOOPSession(JNIEnv *env, jobject self,
        jlong handle, jboolean cleanUp)
{
}

JNIEXPORT void JNICALL Java_com_seltenix_api_export_HtmlExport_closeExport(JNIEnv *env, jobject self, jlong handle)
{
    Context *ctx = (Context *) (intptr_t) handle;
    if (ctx != NULL) {
        clearHighlight(ctx);
        free(ctx);
    }
}
