/*
 * Native library "game": skin detection for com.rennero.opencv.OpenCV.getSkin.
 * Reads a JPEG or PNG, marks each pixel as skin by its YCrCb colour, and writes a lossless PNG
 * mask of the same size: skin white, the rest black.
 */
#include <jni.h>
#include <stdlib.h>
#include <stb_image.h>
#include <stb_image_write.h>

/* Chai and Ngan's skin range: 133 <= Cr <= 173 and 77 <= Cb <= 127. */
static int is_skin(int r, int g, int b) {
    double y = 0.299 * r + 0.587 * g + 0.114 * b;
    double cr = (r - y) * 0.713 + 128;
    double cb = (b - y) * 0.564 + 128;
    return cr >= 133 && cr <= 173 && cb >= 77 && cb <= 127;
}

JNIEXPORT jboolean JNICALL Java_com_rennero_opencv_OpenCV_getSkin(JNIEnv *env, jclass cls,
        jstring pathBitmap, jstring pathMaskBitmap) {
    const char *input = (*env)->GetStringUTFChars(env, pathBitmap, NULL);
    const char *output = (*env)->GetStringUTFChars(env, pathMaskBitmap, NULL);
    int width, height, channels;
    jboolean found = JNI_FALSE;
    unsigned char *image = stbi_load(input, &width, &height, &channels, 3);
    if (image != NULL) {
        unsigned char *mask = malloc((size_t) width * height);
        for (long i = 0; i < (long) width * height; i++) {
            mask[i] = is_skin(image[3 * i], image[3 * i + 1], image[3 * i + 2]) ? 255 : 0;
            if (mask[i]) {
                found = JNI_TRUE;
            }
        }
        if (!stbi_write_png(output, width, height, 1, mask, width)) {
            found = JNI_FALSE;
        }
        free(mask);
        stbi_image_free(image);
    }
    (*env)->ReleaseStringUTFChars(env, pathBitmap, input);
    (*env)->ReleaseStringUTFChars(env, pathMaskBitmap, output);
    return found;
}
