#!/usr/bin/env python3
"""Engine stand-in generator: writes C for every native method declared in the JNI headers in
argv[1]. Each method returns its type's zero value (NULL for objects) and appends one line
`Class.method(arg, ...)` (objects as String.valueOf gives them, arrays as java.util.Arrays does) to the file named by the system property `vizornative.log` or, failing
that, the environment variable VIZORNATIVE_LOG (stderr when neither is set). It does nothing else."""
import glob
import re
import sys

PROTO = re.compile(r'JNIEXPORT\s+(\w+)\s+JNICALL\s+(Java_\w+)\s*\(([^)]*)\);')
ZERO = {'void': '', 'jboolean': 'return 0;', 'jbyte': 'return 0;', 'jchar': 'return 0;',
        'jshort': 'return 0;', 'jint': 'return 0;', 'jlong': 'return 0;', 'jfloat': 'return 0;',
        'jdouble': 'return 0;'}
ARRAYS = {'jbooleanArray': '[Z', 'jbyteArray': '[B', 'jcharArray': '[C', 'jshortArray': '[S',
          'jintArray': '[I', 'jlongArray': '[J', 'jfloatArray': '[F', 'jdoubleArray': '[D',
          'jobjectArray': '[Ljava/lang/Object;'}
FORMAT = {'jboolean': 'fmt_bool', 'jbyte': 'fmt_long', 'jchar': 'fmt_long', 'jshort': 'fmt_long',
          'jint': 'fmt_long', 'jlong': 'fmt_long', 'jfloat': 'fmt_double', 'jdouble': 'fmt_double'}


def unmangle(name):
    """Java_pkg_Class_method -> (pkg.Class, method), undoing JNI's _1, _0xxxx escapes."""
    body = name[len('Java_'):]
    out, i = [], 0
    while i < len(body):
        c = body[i]
        if c == '_' and i + 1 < len(body) and body[i + 1] == '1':
            out.append('_'); i += 2
        elif c == '_' and i + 1 < len(body) and body[i + 1] == '0':
            out.append(chr(int(body[i + 2:i + 6], 16))); i += 6
        elif c == '_':
            out.append('.'); i += 1
        else:
            out.append(c); i += 1
    full = ''.join(out)
    cls, _, method = full.rpartition('.')
    return cls, method


HEAD = r'''
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void fmt_long(char *b, size_t n, long long v) { snprintf(b, n, "%lld", v); }
static void fmt_double(char *b, size_t n, double v) { snprintf(b, n, "%g", v); }
static void fmt_bool(char *b, size_t n, int v) { snprintf(b, n, "%s", v ? "true" : "false"); }

/* Objects as String.valueOf gives them; arrays as java.util.Arrays gives them ("[1, 2]"). */
static void fmt_obj(JNIEnv *env, char *b, size_t n, jobject o, const char *arraySig) {
    if (o == NULL) { snprintf(b, n, "null"); return; }
    jstring s;
    if (arraySig != NULL) {
        jclass ac = (*env)->FindClass(env, "java/util/Arrays");
        char sig[64];
        snprintf(sig, sizeof sig, "(%s)Ljava/lang/String;", arraySig);
        jmethodID m = (*env)->GetStaticMethodID(env, ac, arraySig[1] == 'L' ? "deepToString" : "toString", sig);
        s = (jstring) (*env)->CallStaticObjectMethod(env, ac, m, o);
    } else {
        jclass sc = (*env)->FindClass(env, "java/lang/String");
        jmethodID valueOf = (*env)->GetStaticMethodID(env, sc, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
        s = (jstring) (*env)->CallStaticObjectMethod(env, sc, valueOf, o);
    }
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); snprintf(b, n, "?"); return; }
    /* In UTF-8: GetStringUTFChars would give the JVM's modified UTF-8, which splits emoji. */
    jmethodID getBytes = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/String"), "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    jbyte *c = (*env)->GetByteArrayElements(env, bytes, NULL);
    snprintf(b, n, "%.*s", (int) (*env)->GetArrayLength(env, bytes), (const char *) c);
    (*env)->ReleaseByteArrayElements(env, bytes, c, JNI_ABORT);
}

static void log_line(JNIEnv *env, const char *line) {
    char path[4096] = {0};
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring p = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "vizornative.log"));
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (p != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, p, NULL);
        snprintf(path, sizeof path, "%s", c);
        (*env)->ReleaseStringUTFChars(env, p, c);
    } else if (getenv("VIZORNATIVE_LOG") != NULL) {
        snprintf(path, sizeof path, "%s", getenv("VIZORNATIVE_LOG"));
    }
    FILE *f = path[0] ? fopen(path, "a") : stderr;
    if (f == NULL) return;
    fprintf(f, "%s\n", line);
    if (f != stderr) fclose(f); else fflush(f);
}
'''


def main():
    print(HEAD)
    seen = set()
    for header in sorted(glob.glob(sys.argv[1] + '/*.h')):
        text = re.sub(r'\s+', ' ', open(header).read())
        for ret, name, params in PROTO.findall(text):
            if name in seen:
                continue
            seen.add(name)
            types = [t.strip() for t in params.split(',')][2:]
            args = ''.join(', %s a%d' % (t, i) for i, t in enumerate(types))
            cls, method = unmangle(name.split('__')[0])
            print('JNIEXPORT %s JNICALL %s(JNIEnv *env, jobject self%s) {' % (ret, name, args))
            print('    char line[16384], arg[4096]; size_t n = 0;')
            print('    n += snprintf(line + n, sizeof line - n, "%s.%s(");' % (cls, method))
            for i, t in enumerate(types):
                if i:
                    print('    n += snprintf(line + n, sizeof line - n, ", ");')
                if t in FORMAT:
                    print('    %s(arg, sizeof arg, a%d);' % (FORMAT[t], i))
                else:
                    sig = '"%s"' % ARRAYS[t] if t in ARRAYS else 'NULL'
                    print('    fmt_obj(env, arg, sizeof arg, (jobject) a%d, %s);' % (i, sig))
                print('    n += snprintf(line + n, sizeof line - n, "%s", arg);')
                print('    if (n >= sizeof line) n = sizeof line - 1;')
            print('    snprintf(line + n, sizeof line - n, ")");')
            print('    log_line(env, line);')
            print('    %s' % ZERO.get(ret, 'return NULL;'))
            print('}')


main()
