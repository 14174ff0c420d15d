/*
 * Stand-in for the native library "core" (libcore.so) that eu.almenex.core.util.Native loads; the
 * original library is not part of the sources. Both functions hand the work on to Java code that
 * does it for real:
 *  - salsaCore: the Salsa20 core of BouncyCastle (org.bouncycastle.crypto.engines.Salsa20Engine).
 *    The caller (Salsa20Stream) passes (output, input, rounds), whatever the Java parameter names say.
 *  - loadWebp: BitmapFactory decodes the WebP file, which is then drawn scaled over the whole of the
 *    given bitmap.
 */
#include <jni.h>
#include <string.h>

JNIEXPORT void JNICALL Java_eu_almenex_core_util_Native_salsaCore(JNIEnv *env, jclass cls, jintArray out, jintArray in, jint rounds)
{
	jclass engine = (*env)->FindClass(env, "org/bouncycastle/crypto/engines/Salsa20Engine");
	if (engine == NULL)
		return;
	jmethodID core = (*env)->GetStaticMethodID(env, engine, "salsaCore", "(I[I[I)V");
	if (core != NULL)
		(*env)->CallStaticVoidMethod(env, engine, core, rounds, in, out);
}

JNIEXPORT jint JNICALL Java_eu_almenex_core_util_Native_loadWebp(JNIEnv *env, jclass cls, jobject data, jint size, jobject output)
{
	/* WebpDecoder.readRiffChunk hands a heap ByteBuffer (it reads the chunk through array()) */
	jclass buffer = (*env)->FindClass(env, "java/nio/ByteBuffer");
	jbyteArray array = (*env)->CallObjectMethod(env, data, (*env)->GetMethodID(env, buffer, "array", "()[B"));
	jint offset = (*env)->CallIntMethod(env, data, (*env)->GetMethodID(env, buffer, "arrayOffset", "()I"));
	if (array == NULL || (*env)->ExceptionCheck(env))
		return -1;

	jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
	jmethodID decode = (*env)->GetStaticMethodID(env, factory, "decodeByteArray", "([BII)Landroid/graphics/Bitmap;");
	jobject image = (*env)->CallStaticObjectMethod(env, factory, decode, array, offset, size);
	if (image == NULL || (*env)->ExceptionCheck(env))
		return -1;

	jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
	jint width = (*env)->CallIntMethod(env, output, (*env)->GetMethodID(env, bitmap, "getWidth", "()I"));
	jint height = (*env)->CallIntMethod(env, output, (*env)->GetMethodID(env, bitmap, "getHeight", "()I"));

	jclass rect = (*env)->FindClass(env, "android/graphics/Rect");
	jobject bounds = (*env)->NewObject(env, rect, (*env)->GetMethodID(env, rect, "<init>", "(IIII)V"), 0, 0, width, height);
	jclass paint = (*env)->FindClass(env, "android/graphics/Paint");
	/* Paint.FILTER_BITMAP_FLAG = 2 */
	jobject filter = (*env)->NewObject(env, paint, (*env)->GetMethodID(env, paint, "<init>", "(I)V"), 2);
	jclass canvas = (*env)->FindClass(env, "android/graphics/Canvas");
	jobject target = (*env)->NewObject(env, canvas, (*env)->GetMethodID(env, canvas, "<init>", "(Landroid/graphics/Bitmap;)V"), output);
	jmethodID draw = (*env)->GetMethodID(env, canvas, "drawBitmap",
		"(Landroid/graphics/Bitmap;Landroid/graphics/Rect;Landroid/graphics/Rect;Landroid/graphics/Paint;)V");
	(*env)->CallVoidMethod(env, target, draw, image, NULL, bounds, filter);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}
