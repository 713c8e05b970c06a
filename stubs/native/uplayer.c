/*
 * Stand-in for libuplayer, the FFmpeg-based player library behind
 * com.obrilor.player.natives.UMediaPlayer (loaded by FSLibraryLoader). It decodes nothing: each
 * player is a small state record. prepare posts prepared and the video size, start and pause
 * change the state, the position advances with the clock while playing up to a fixed duration
 * (then completion is posted), seekTo posts seek complete. Events go through
 * UMediaPlayer.postEventFromNative, like the real library.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <time.h>

#define FN(name) Java_com_obrilor_player_natives_UMediaPlayer_##name
#define MAX_PLAYERS 32
#define DURATION_MS 60000
#define WIDTH 640
#define HEIGHT 360
/* UMediaPlayer.MsgID codes */
#define MEDIA_SEEK_COMPLETE 4
#define MEDIA_INFO_PREPARED 1000
#define MEDIA_INFO_COMPLETED 1001
#define MEDIA_INFO_SET_VIDEO_SIZE 1030

typedef struct {
	jobject weak_this; /* NULL when the slot is free */
	int prepared;
	int playing;
	long long pos;   /* ms, while not playing */
	long long since; /* clock ms at which pos was 0, while playing */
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
	if (!path)
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "null path");
}

static void prepare(JNIEnv *env, jobject thiz) {
	player_t *p = get(env, thiz);
	if (!p) {
		throw_state(env, "released");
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
