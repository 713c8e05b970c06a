/*
 * Stand-in for libuplayer, the FFmpeg-based player library behind
 * com.obrilor.player.natives.UMediaPlayer (loaded by FSLibraryLoader). It decodes nothing: each
 * player is a small state record with the path given to setDataSource. prepare opens that path: an
 * http URL is asked for through the JVM's HTTP proxy (http.proxyHost/http.proxyPort; straight from
 * its host when none is set) and only the answer's status line is read, any other path is opened
 * as a file. When it can't be read (a status of 400 or more, no connection, no such file) prepare
 * posts the data source error, else the fixed video size and prepared. Start and pause
 * change the state, the position advances with the clock while playing up to a fixed duration
 * (then completion is posted), seekTo posts seek complete. Events go through
 * UMediaPlayer.postEventFromNative, like the real library.
 */
#include <fcntl.h>
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define FN(name) Java_com_obrilor_player_natives_UMediaPlayer_##name
#define MAX_PLAYERS 32
#define DURATION_MS 60000
#define WIDTH 640
#define HEIGHT 360
/* UMediaPlayer.MsgID codes */
#define MEDIA_SEEK_COMPLETE 4
#define MEDIA_INFO_PREPARED 1000
#define MEDIA_INFO_COMPLETED 1001
#define MEDIA_INFO_DATA_SOURCE_ERROR 1006
#define MEDIA_INFO_SET_VIDEO_SIZE 1030

typedef struct {
	jobject weak_this; /* NULL when the slot is free */
	int prepared;
	int playing;
	long long pos;   /* ms, while not playing */
	long long since; /* clock ms at which pos was 0, while playing */
	char path[1024]; /* from setDataSource */
} player_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static player_t players[MAX_PLAYERS];

static long long now_ms(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static jfieldID context_field(JNIEnv *env, jobject thiz) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "I");
}

/* the player of this UMediaPlayer: mNativeContext holds its slot number + 1 */
static player_t *get(JNIEnv *env, jobject thiz) {
	int id = (*env)->GetIntField(env, thiz, context_field(env, thiz));
	return id > 0 && id <= MAX_PLAYERS ? &players[id - 1] : NULL;
}

static void post(JNIEnv *env, jobject thiz, player_t *p, int what, int arg1, int arg2) {
	jclass c = (*env)->FindClass(env, "com/obrilor/player/natives/UMediaPlayer");
	jmethodID m = (*env)->GetStaticMethodID(env, c, "postEventFromNative",
			"(Ljava/lang/Object;IIILjava/lang/Object;)V");
	(*env)->CallStaticVoidMethod(env, c, m, p->weak_this, what, arg1, arg2, NULL);
}

static long long position(player_t *p) {
	long long pos = p->playing ? now_ms() - p->since : p->pos;
	return pos < DURATION_MS ? pos : DURATION_MS;
}

static void throw_state(JNIEnv *env, const char *msg) {
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), msg);
}

JNIEXPORT void JNICALL FN(native_1init)(JNIEnv *env, jclass clazz, jstring dumpPath) {
}

JNIEXPORT void JNICALL FN(registerAVcodec)(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL FN(native_1setup)(JNIEnv *env, jobject thiz, jobject weak) {
	int i;
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_PLAYERS && players[i].weak_this; i++)
		;
	if (i < MAX_PLAYERS) {
		memset(&players[i], 0, sizeof(player_t));
		players[i].weak_this = (*env)->NewGlobalRef(env, weak);
		(*env)->SetIntField(env, thiz, context_field(env, thiz), i + 1);
	}
	pthread_mutex_unlock(&lock);
	if (i == MAX_PLAYERS)
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), "too many players");
}

static void release(JNIEnv *env, jobject thiz) {
	player_t *p = get(env, thiz);
	if (!p)
		return;
	(*env)->SetIntField(env, thiz, context_field(env, thiz), 0);
	pthread_mutex_lock(&lock);
	(*env)->DeleteGlobalRef(env, p->weak_this);
	p->weak_this = NULL;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(_1release)(JNIEnv *env, jobject thiz) {
	release(env, thiz);
}

JNIEXPORT void JNICALL FN(native_1finalize)(JNIEnv *env, jobject thiz) {
	release(env, thiz);
}

JNIEXPORT void JNICALL FN(setDataSource)(JNIEnv *env, jobject thiz, jstring path) {
	player_t *p = get(env, thiz);
	const char *s;
	if (!path) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "null path");
		return;
	}
	if (p) {
		s = (*env)->GetStringUTFChars(env, path, NULL);
		snprintf(p->path, sizeof p->path, "%s", s);
		(*env)->ReleaseStringUTFChars(env, path, s);
	}
}

/* the JVM's system property key into buf, "" when not set */
static char *property(JNIEnv *env, const char *key, char *buf, int size) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, key));
	const char *s = val ? (*env)->GetStringUTFChars(env, val, NULL) : "";
	snprintf(buf, size, "%s", s);
	if (val)
		(*env)->ReleaseStringUTFChars(env, val, s);
	return buf;
}

/* whether the source can be read: an http URL answers with a status below 400, a file opens */
static int readable(JNIEnv *env, const char *path) {
	char host[256], port[16], buf[1536];
	const char *target = path; /* the absolute URL for a proxy, its path for the host itself */
	struct addrinfo hints = { .ai_family = AF_UNSPEC, .ai_socktype = SOCK_STREAM }, *ai;
	int fd, n, r, code = 0;
	if (strncmp(path, "http://", 7) != 0) {
		fd = open(path, O_RDONLY);
		if (fd >= 0)
			close(fd);
		return fd >= 0;
	}
	if (!*property(env, "http.proxyHost", host, sizeof host)) {
		/* no proxy: the URL's own host and port */
		snprintf(host, sizeof host, "%.*s", (int) strcspn(path + 7, "/"), path + 7);
		target = path + 7 + strlen(host);
		snprintf(port, sizeof port, "80");
		if (strchr(host, ':')) {
			snprintf(port, sizeof port, "%s", strchr(host, ':') + 1);
			*strchr(host, ':') = 0;
		}
	} else if (!*property(env, "http.proxyPort", port, sizeof port))
		snprintf(port, sizeof port, "80");
	if (getaddrinfo(host, port, &hints, &ai) != 0)
		return 0;
	fd = socket(ai->ai_family, SOCK_STREAM, 0);
	if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
		n = snprintf(buf, sizeof buf, "GET %s%s HTTP/1.0\r\nHost: %.*s\r\n\r\n", target, *target ? "" : "/",
				(int) strcspn(path + 7, "/"), path + 7);
		if (send(fd, buf, n, MSG_NOSIGNAL) == n) {
			/* up to the end of the status line */
			for (n = 0; n < (int) sizeof buf - 1 && !memchr(buf, '\n', n) && (r = read(fd, buf + n, sizeof buf - 1 - n)) > 0; n += r)
				;
			buf[n] = 0;
			sscanf(buf, "HTTP/%*s %d", &code);
		}
	}
	if (fd >= 0)
		close(fd);
	freeaddrinfo(ai);
	return code > 0 && code < 400;
}

static void prepare(JNIEnv *env, jobject thiz) {
	player_t *p = get(env, thiz);
	if (!p) {
		throw_state(env, "released");
		return;
	}
	if (!readable(env, p->path)) {
		post(env, thiz, p, MEDIA_INFO_DATA_SOURCE_ERROR, 0, 0);
		return;
	}
	p->prepared = 1;
	post(env, thiz, p, MEDIA_INFO_SET_VIDEO_SIZE, WIDTH, HEIGHT);
	post(env, thiz, p, MEDIA_INFO_PREPARED, 0, 0);
}

JNIEXPORT void JNICALL FN(prepare)(JNIEnv *env, jobject thiz) {
	prepare(env, thiz);
}

JNIEXPORT void JNICALL FN(prepareAsync)(JNIEnv *env, jobject thiz) {
	prepare(env, thiz);
}

JNIEXPORT void JNICALL FN(_1start)(JNIEnv *env, jobject thiz) {
	player_t *p = get(env, thiz);
	if (!p || !p->prepared) {
		throw_state(env, "not prepared");
		return;
	}
	if (!p->playing) {
		p->since = now_ms() - p->pos;
		p->playing = 1;
	}
}

JNIEXPORT void JNICALL FN(_1pause)(JNIEnv *env, jobject thiz) {
	player_t *p = get(env, thiz);
	if (p && p->playing) {
		p->pos = position(p);
		p->playing = 0;
	}
}

JNIEXPORT void JNICALL FN(_1stop)(JNIEnv *env, jobject thiz) {
	player_t *p = get(env, thiz);
	if (p) {
		p->playing = 0;
		p->prepared = 0;
		p->pos = 0;
	}
}

JNIEXPORT void JNICALL FN(_1reset)(JNIEnv *env, jobject thiz) {
	FN(_1stop)(env, thiz);
}

JNIEXPORT jboolean JNICALL FN(isPlaying)(JNIEnv *env, jobject thiz) {
	player_t *p = get(env, thiz);
	return p && p->playing ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(isSeeking)(JNIEnv *env, jobject thiz) {
	return JNI_FALSE;
}

/* reading the position is where the end of the stream is noticed */
JNIEXPORT jint JNICALL FN(getCurrentPosition)(JNIEnv *env, jobject thiz) {
	player_t *p = get(env, thiz);
	long long pos;
	if (!p)
		return 0;
	pos = position(p);
	if (p->playing && pos >= DURATION_MS) {
		p->playing = 0;
		p->pos = pos;
		post(env, thiz, p, MEDIA_INFO_COMPLETED, 0, 0);
	}
	return (jint) pos;
}

JNIEXPORT jint JNICALL FN(getDuration)(JNIEnv *env, jobject thiz) {
	player_t *p = get(env, thiz);
	return p && p->prepared ? DURATION_MS : 0;
}

JNIEXPORT void JNICALL FN(seekTo)(JNIEnv *env, jobject thiz, jint msec) {
	player_t *p = get(env, thiz);
	if (!p || !p->prepared) {
		throw_state(env, "not prepared");
		return;
	}
	p->pos = msec;
	p->since = now_ms() - msec;
	post(env, thiz, p, MEDIA_SEEK_COMPLETE, 0, 0);
}

JNIEXPORT jint JNICALL FN(getVideoWidth)(JNIEnv *env, jobject thiz) {
	player_t *p = get(env, thiz);
	return p && p->prepared ? WIDTH : 0;
}

JNIEXPORT jint JNICALL FN(getVideoHeight)(JNIEnv *env, jobject thiz) {
	player_t *p = get(env, thiz);
	return p && p->prepared ? HEIGHT : 0;
}

JNIEXPORT void JNICALL FN(setTimeout)(JNIEnv *env, jobject thiz, jint type, jint timeout) {
}

JNIEXPORT void JNICALL FN(changeVideoSize)(JNIEnv *env, jobject thiz, jint width, jint height) {
}

JNIEXPORT void JNICALL FN(setAudioStreamType)(JNIEnv *env, jobject thiz, jint type) {
}

JNIEXPORT void JNICALL FN(_1setVideoSurface)(JNIEnv *env, jobject thiz, jobject surface) {
}
