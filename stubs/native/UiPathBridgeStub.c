/*
 * Stand-in for the native library UiPathJavaBridgeImplV8_x64.dll of the native caller (not in
 * this repo). Built as an ELF shared object under that name, it implements every native method of
 * ZenvaRo.UiPathBridgeImpl and ZenvaRo.UiPathTrace for Linux/X11:
 *  - start / javaShutdown record the call and return at once;
 *  - the two jawt methods map a heavyweight component to its X11 window id and back through JAWT;
 *  - the raise* methods and trace record their arguments.
 * Records are one line per call, tab-separated, appended to the file named by the environment
 * variable UIPATH_BRIDGE_STUB_LOG (standard output when unset) and flushed at once. Tabs and line
 * breaks inside a value are written as \t, \n, \r so that every call stays on one line.
 */
#include <jni.h>
#include <jawt.h>
#include <jawt_md.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t logLock = PTHREAD_MUTEX_INITIALIZER;

/* Appends s to buf (capacity cap, current length *len), escaping tabs and line breaks. */
static void put(char *buf, size_t cap, size_t *len, const char *s)
{
	for (; s != NULL && *s != '\0' && *len + 3 < cap; s++) {
		char e = (*s == '\t') ? 't' : (*s == '\n') ? 'n' : (*s == '\r') ? 'r' : 0;
		if (e) {
			buf[(*len)++] = '\\';
			buf[(*len)++] = e;
		} else {
			buf[(*len)++] = *s;
		}
	}
	buf[*len] = '\0';
}

static void putSep(char *buf, size_t cap, size_t *len)
{
	if (*len + 2 < cap) {
		buf[(*len)++] = '\t';
		buf[*len] = '\0';
	}
}

/* Appends a Java string (or "null"). */
static void putJString(JNIEnv *env, char *buf, size_t cap, size_t *len, jstring str)
{
	const char *chars;
	putSep(buf, cap, len);
	if (str == NULL) {
		put(buf, cap, len, "null");
		return;
	}
	chars = (*env)->GetStringUTFChars(env, str, NULL);
	put(buf, cap, len, chars != NULL ? chars : "null");
	if (chars != NULL)
		(*env)->ReleaseStringUTFChars(env, str, chars);
}

static void putInt(char *buf, size_t cap, size_t *len, long value)
{
	char num[32];
	putSep(buf, cap, len);
	snprintf(num, sizeof num, "%ld", value);
	put(buf, cap, len, num);
}

static void writeLine(const char *line)
{
	const char *path = getenv("UIPATH_BRIDGE_STUB_LOG");
	FILE *f;
	pthread_mutex_lock(&logLock);
	f = (path != NULL && *path != '\0') ? fopen(path, "a") : stdout;
	if (f != NULL) {
		fputs(line, f);
		fputc('\n', f);
		fflush(f);
		if (f != stdout)
			fclose(f);
	}
	pthread_mutex_unlock(&logLock);
}

#define LINE_CAP 65536

JNIEXPORT void JNICALL Java_ZenvaRo_UiPathBridgeImpl_start(JNIEnv *env, jobject self)
{
	writeLine("start");
}

JNIEXPORT void JNICALL Java_ZenvaRo_UiPathBridgeImpl_javaShutdown(JNIEnv *env, jobject self)
{
	writeLine("javaShutdown");
}

static jboolean callBoolean(JNIEnv *env, jobject obj, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, name, "()Z");
	jboolean r = (mid != NULL) ? (*env)->CallBooleanMethod(env, obj, mid) : JNI_FALSE;
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		r = JNI_FALSE;
	}
	(*env)->DeleteLocalRef(env, cls);
	return r;
}

static jboolean getAwt(JNIEnv *env, JAWT *awt)
{
	awt->version = JAWT_VERSION_9;
	return JAWT_GetAWT(env, awt);
}

/* X11 window id of a displayable heavyweight component; 0 otherwise (JAWT crashes on a lightweight one). */
JNIEXPORT jint JNICALL Java_ZenvaRo_UiPathBridgeImpl_jawtGetNativeWindowHandleFromComponent(JNIEnv *env, jobject self, jobject comp)
{
	JAWT awt;
	JAWT_DrawingSurface *ds;
	JAWT_DrawingSurfaceInfo *dsi;
	jint lock, handle = 0;

	if (comp == NULL || callBoolean(env, comp, "isLightweight") || !callBoolean(env, comp, "isDisplayable"))
		return 0;
	if (!getAwt(env, &awt))
		return 0;
	ds = awt.GetDrawingSurface(env, comp);
	if (ds == NULL)
		return 0;
	lock = ds->Lock(ds);
	if ((lock & JAWT_LOCK_ERROR) == 0) {
		dsi = ds->GetDrawingSurfaceInfo(ds);
		if (dsi != NULL) {
			handle = (jint) ((JAWT_X11DrawingSurfaceInfo *) dsi->platformInfo)->drawable;
			ds->FreeDrawingSurfaceInfo(dsi);
		}
		ds->Unlock(ds);
	}
	awt.FreeDrawingSurface(ds);
	return handle;
}

/* The component of an X11 window id; NULL for 0 or an unknown id. */
JNIEXPORT jobject JNICALL Java_ZenvaRo_UiPathBridgeImpl_jawtGetComponentFromNativeWindowHandle(JNIEnv *env, jobject self, jint hwnd)
{
	JAWT awt;
	jobject comp;

	if (hwnd == 0 || !getAwt(env, &awt))
		return NULL;
	comp = awt.GetComponent(env, (void *) (uintptr_t) (uint32_t) hwnd);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return comp;
}

/* raiseNativeEvent<TAB>ctx name<TAB>hwnd<TAB>role<TAB>eventName<TAB>data */
JNIEXPORT void JNICALL Java_ZenvaRo_UiPathBridgeImpl_raiseNativeEvent(JNIEnv *env, jobject self, jobject ctx,
		jint hwnd, jstring role, jstring eventName, jstring data)
{
	char *line = malloc(LINE_CAP);
	size_t len = 0;
	jstring name = NULL;

	if (line == NULL)
		return;
	line[0] = '\0';
	put(line, LINE_CAP, &len, "raiseNativeEvent");
	if (ctx != NULL) {
		jclass cls = (*env)->GetObjectClass(env, ctx);
		jmethodID mid = (*env)->GetMethodID(env, cls, "getAccessibleName", "()Ljava/lang/String;");
		if (mid != NULL)
			name = (jstring) (*env)->CallObjectMethod(env, ctx, mid);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionClear(env);
			name = NULL;
		}
		(*env)->DeleteLocalRef(env, cls);
	}
	putJString(env, line, LINE_CAP, &len, name);
	putInt(line, LINE_CAP, &len, hwnd);
	putJString(env, line, LINE_CAP, &len, role);
	putJString(env, line, LINE_CAP, &len, eventName);
	putJString(env, line, LINE_CAP, &len, data);
	writeLine(line);
	free(line);
}

/* raiseMutationEvent<TAB>hwnd */
JNIEXPORT void JNICALL Java_ZenvaRo_UiPathBridgeImpl_raiseMutationEvent(JNIEnv *env, jobject self, jint hwnd)
{
	char line[64];
	snprintf(line, sizeof line, "raiseMutationEvent\t%d", (int) hwnd);
	writeLine(line);
}

/* raiseNativeEventMatchedSync<TAB>filter ids, comma-separated<TAB>hwnd<TAB>eventName<TAB>data */
JNIEXPORT void JNICALL Java_ZenvaRo_UiPathBridgeImpl_raiseNativeEventMatchedSync(JNIEnv *env, jobject self,
		jobjectArray details, jint hwnd, jstring eventName, jstring data)
{
	char *line = malloc(LINE_CAP);
	size_t len = 0;
	jsize i, n = (details != NULL) ? (*env)->GetArrayLength(env, details) : 0;
	char num[32];

	if (line == NULL)
		return;
	line[0] = '\0';
	put(line, LINE_CAP, &len, "raiseNativeEventMatchedSync");
	putSep(line, LINE_CAP, &len);
	for (i = 0; i < n; i++) {
		jobject d = (*env)->GetObjectArrayElement(env, details, i);
		jint id = 0;
		if (d != NULL) {
			jclass cls = (*env)->GetObjectClass(env, d);
			jfieldID fid = (*env)->GetFieldID(env, cls, "filterId", "I");
			if (fid != NULL)
				id = (*env)->GetIntField(env, d, fid);
			else
				(*env)->ExceptionClear(env);
			(*env)->DeleteLocalRef(env, cls);
			(*env)->DeleteLocalRef(env, d);
		}
		snprintf(num, sizeof num, i > 0 ? ",%d" : "%d", (int) id);
		put(line, LINE_CAP, &len, num);
	}
	putInt(line, LINE_CAP, &len, hwnd);
	putJString(env, line, LINE_CAP, &len, eventName);
	putJString(env, line, LINE_CAP, &len, data);
	writeLine(line);
	free(line);
}

/* trace<TAB>severity<TAB>message */
JNIEXPORT void JNICALL Java_ZenvaRo_UiPathTrace_trace(JNIEnv *env, jclass cls, jstring message, jint severity)
{
	char *line = malloc(LINE_CAP);
	size_t len = 0;

	if (line == NULL)
		return;
	line[0] = '\0';
	put(line, LINE_CAP, &len, "trace");
	putInt(line, LINE_CAP, &len, severity);
	putJString(env, line, LINE_CAP, &len, message);
	writeLine(line);
	free(line);
}
