/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree).
 * This library only binds: JNI_OnLoad asks com.solrevia.standin.NativeBindings for every native
 * method of the wrappers that has a Java stand-in, and points each at a libffi closure that boxes
 * the arguments into a jvalue[] and calls the static Java method (wrapper or Class first).
 */
#include <jni.h>
#include <ffi.h>
#include <stdlib.h>
#include <string.h>
#include <alloca.h>

typedef struct {
    jclass impl;
    jmethodID method;
    char ret;
    int count;
    char types[64];
    ffi_type *args[66];
    ffi_cif cif;
} binding;

static ffi_type *ffi_of(char c) {
    switch (c) {
        case 'Z': return &ffi_type_uint8;
        case 'B': return &ffi_type_sint8;
        case 'C': return &ffi_type_uint16;
        case 'S': return &ffi_type_sint16;
        case 'I': return &ffi_type_sint32;
        case 'J': return &ffi_type_sint64;
        case 'F': return &ffi_type_float;
        case 'D': return &ffi_type_double;
        case 'V': return &ffi_type_void;
        default: return &ffi_type_pointer;
    }
}

/* Reads one type of a JNI descriptor, returns its kind ('L' for any reference) and moves on. */
static char next_type(const char **p) {
    char c = **p;
    if (c == '[') {
        while (**p == '[') (*p)++;
        if (**p == 'L') *p = strchr(*p, ';');
        (*p)++;
        return 'L';
    }
    if (c == 'L') *p = strchr(*p, ';');
    (*p)++;
    return c;
}

static void call(ffi_cif *cif, void *ret, void **args, void *data) {
    binding *b = (binding *) data;
    JNIEnv *env = *(JNIEnv **) args[0];
    jvalue *v = alloca(sizeof(jvalue) * (b->count + 1));
    v[0].l = *(jobject *) args[1];
    for (int i = 0; i < b->count; i++) {
        void *a = args[i + 2];
        switch (b->types[i]) {
            case 'Z': v[i + 1].z = *(jboolean *) a; break;
            case 'B': v[i + 1].b = *(jbyte *) a; break;
            case 'C': v[i + 1].c = *(jchar *) a; break;
            case 'S': v[i + 1].s = *(jshort *) a; break;
            case 'I': v[i + 1].i = *(jint *) a; break;
            case 'J': v[i + 1].j = *(jlong *) a; break;
            case 'F': v[i + 1].f = *(jfloat *) a; break;
            case 'D': v[i + 1].d = *(jdouble *) a; break;
            default: v[i + 1].l = *(jobject *) a; break;
        }
    }
    switch (b->ret) {
        case 'V': (*env)->CallStaticVoidMethodA(env, b->impl, b->method, v); break;
        case 'Z': *(ffi_arg *) ret = (*env)->CallStaticBooleanMethodA(env, b->impl, b->method, v); break;
        case 'B': *(ffi_sarg *) ret = (*env)->CallStaticByteMethodA(env, b->impl, b->method, v); break;
        case 'C': *(ffi_arg *) ret = (*env)->CallStaticCharMethodA(env, b->impl, b->method, v); break;
        case 'S': *(ffi_sarg *) ret = (*env)->CallStaticShortMethodA(env, b->impl, b->method, v); break;
        case 'I': *(ffi_sarg *) ret = (*env)->CallStaticIntMethodA(env, b->impl, b->method, v); break;
        case 'J': *(jlong *) ret = (*env)->CallStaticLongMethodA(env, b->impl, b->method, v); break;
        case 'F': *(jfloat *) ret = (*env)->CallStaticFloatMethodA(env, b->impl, b->method, v); break;
        case 'D': *(jdouble *) ret = (*env)->CallStaticDoubleMethodA(env, b->impl, b->method, v); break;
        default: *(jobject *) ret = (*env)->CallStaticObjectMethodA(env, b->impl, b->method, v); break;
    }
}

/* row = { Class wrapper, String name, String signature, Class impl, String implSignature } */
static int bind(JNIEnv *env, jobjectArray row) {
    jclass wrapper = (*env)->GetObjectArrayElement(env, row, 0);
    jstring jname = (*env)->GetObjectArrayElement(env, row, 1);
    jstring jsig = (*env)->GetObjectArrayElement(env, row, 2);
    jclass impl = (*env)->GetObjectArrayElement(env, row, 3);
    jstring jimplSig = (*env)->GetObjectArrayElement(env, row, 4);
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    const char *sig = (*env)->GetStringUTFChars(env, jsig, NULL);
    const char *implSig = (*env)->GetStringUTFChars(env, jimplSig, NULL);

    binding *b = calloc(1, sizeof(binding));
    b->impl = (*env)->NewGlobalRef(env, impl);
    b->method = (*env)->GetStaticMethodID(env, impl, name, implSig);
    int ok = b->method != NULL;
    b->args[0] = &ffi_type_pointer;
    b->args[1] = &ffi_type_pointer;
    const char *p = sig + 1;
    while (ok && *p != ')' && b->count < 64) {
        char t = next_type(&p);
        b->types[b->count] = t;
        b->args[b->count + 2] = ffi_of(t);
        b->count++;
    }
    p++;
    b->ret = next_type(&p);
    void *code = NULL;
    ffi_closure *closure = ok ? ffi_closure_alloc(sizeof(ffi_closure), &code) : NULL;
    ok = closure != NULL
         && ffi_prep_cif(&b->cif, FFI_DEFAULT_ABI, b->count + 2, ffi_of(b->ret), b->args) == FFI_OK
         && ffi_prep_closure_loc(closure, &b->cif, call, b, code) == FFI_OK;
    if (ok) {
        JNINativeMethod method = {(char *) name, (char *) sig, code};
        ok = (*env)->RegisterNatives(env, wrapper, &method, 1) == 0;
    }
    (*env)->ReleaseStringUTFChars(env, jname, name);
    (*env)->ReleaseStringUTFChars(env, jsig, sig);
    (*env)->ReleaseStringUTFChars(env, jimplSig, implSig);
    return ok;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass bindings = (*env)->FindClass(env, "com/solrevia/standin/NativeBindings");
    if (bindings == NULL) return JNI_ERR;
    jmethodID rows = (*env)->GetStaticMethodID(env, bindings, "rows", "()[[Ljava/lang/Object;");
    jobjectArray all = (*env)->CallStaticObjectMethod(env, bindings, rows);
    if (all == NULL || (*env)->ExceptionCheck(env)) return JNI_ERR;
    jsize n = (*env)->GetArrayLength(env, all);
    for (jsize i = 0; i < n; i++) {
        jobjectArray row = (*env)->GetObjectArrayElement(env, all, i);
        if (!bind(env, row)) return JNI_ERR;
        (*env)->DeleteLocalRef(env, row);
    }
    return JNI_VERSION_1_6;
}
