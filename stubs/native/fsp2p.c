/*
 * Stand-in for libfsp2p, the P2P transfer kernel behind com.obrilor.video.mobile.p2p.FSP2P.
 * It implements every native method FSP2P declares and answers through FSP2P.postEventFromNative,
 * like the real library. It keeps its tasks in memory and has no peers: a begun task of a folder
 * (addVirtualTask) fetches its media from the content server stand-in on its own thread, the same
 * http://127.0.0.1:<port>/movie/<hash>.mp4 the player is handed, into <folder>/<hash>.mp4,
 * resuming with a Range from the bytes already there; progress and rate come from the bytes
 * written. Its "local HTTP port" is the port of the content server stand-in (the JVM property
 * http.proxyPort), so the play URLs that NativeCallback builds,
 * http://127.0.0.1:<port>/<task name> or /movie/<hash>.mp4, are served by that server. The
 * reports the app hands it (reportSomething) go to that server too, each one posted as is to
 * http://p2p.reports.example/p2p/report.
 */
#define _GNU_SOURCE
#include <arpa/inet.h>
#include <fcntl.h>
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define FN(name) Java_com_obrilor_video_mobile_p2p_FSP2P_##name
#define MAX_TASKS 64
/* TransferConstants response codes */
#define HELLO_RESP 0x201
#define QUERY_TASKINFO_RESP 0x204
#define ENUM_TASK_RESP 0x209
#define GETGLOBAL_PARAM_RESP 0x20a
#define ADD_VIRTUAL_TASK_RESP 0x216
#define ADD_HTTP_TASK_RESP 0x21f
#define QUERY_TASK_SIMPLE_INFO_RESP 0x220
#define QUERY_DEBUG_MESSAGE_RESP 0x378
/* TransferConstants.ManageTaskCmdType ordinals */
enum { ENUM, BEGIN, STOP, REBUILD, REMOVE, DELETE };
#define GET_HTTP_PORT 6

typedef struct {
	char hash[64];
	char dir[512]; /* the task's folder; "" for an HTTP task, which fetches nothing */
	char name[256];
	long long done, size; /* bytes written; bytes of the file, 0 while unknown */
	long long last_done, last_ms; /* at the last query, for the rate */
	int running;
	int gen; /* a transfer goes on while its task's gen is the one it began with */
	int sock; /* the running transfer's socket, or -1 */
} task_t;

/* what a transfer thread gets: no JNI in the thread */
typedef struct {
	char hash[64];
	int gen, port, fd;
	long long from;
} job_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static task_t tasks[MAX_TASKS];
static int ntasks;
static int gens;
static int connected;
static int params[16];
static jobject weak_this;
static jclass fsp2p_class;

static void post(JNIEnv *env, int what, int arg1, int arg2, jobject obj) {
	jmethodID m;
	if (!fsp2p_class)
		return;
	m = (*env)->GetStaticMethodID(env, fsp2p_class, "postEventFromNative",
			"(Ljava/lang/Object;IIILjava/lang/Object;)V");
	(*env)->CallStaticVoidMethod(env, fsp2p_class, m, weak_this, what, arg1, arg2, obj);
}

static void post_str(JNIEnv *env, int what, int arg1, int arg2, const char *s) {
	jstring js = (*env)->NewStringUTF(env, s);
	post(env, what, arg1, arg2, js);
	(*env)->DeleteLocalRef(env, js);
}

static int http_port(JNIEnv *env) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "http.proxyPort");
	jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
	int port = 80;
	if (val) {
		const char *s = (*env)->GetStringUTFChars(env, val, NULL);
		port = atoi(s);
		(*env)->ReleaseStringUTFChars(env, val, s);
	}
	return port;
}

static task_t *find(const char *hash) {
	int i;
	for (i = 0; i < ntasks; i++)
		if (strcasecmp(tasks[i].hash, hash) == 0)
			return &tasks[i];
	return NULL;
}

/* finds or creates the task of this hash; NULL when the table is full */
static task_t *add(const char *hash, const char *dir, const char *name) {
	task_t *t = find(hash);
	if (!t && ntasks < MAX_TASKS) {
		t = &tasks[ntasks++];
		memset(t, 0, sizeof(*t));
		strncpy(t->hash, hash, sizeof(t->hash) - 1);
		t->sock = -1;
	}
	if (t) {
		strncpy(t->dir, dir, sizeof(t->dir) - 1);
		strncpy(t->name, name, sizeof(t->name) - 1);
	}
	return t;
}

static long long now_ms(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* ends the task's transfer, if any: a blocked recv returns */
static void halt(task_t *t) {
	t->running = 0;
	t->gen = ++gens;
	if (t->sock >= 0)
		shutdown(t->sock, SHUT_RDWR);
	t->sock = -1;
}

/* the task of the job while the job's transfer goes on, else NULL; call with the lock held */
static task_t *current(job_t *j) {
	task_t *t = find(j->hash);
	return t && t->gen == j->gen ? t : NULL;
}

/* writes n bytes to the file of a going transfer; 0 when it should end */
static int put(job_t *j, const char *b, int n) {
	task_t *t;
	int go;
	pthread_mutex_lock(&lock);
	t = current(j);
	go = t && write(j->fd, b, n) == n;
	if (go)
		t->done += n;
	go = go && t->done < t->size;
	pthread_mutex_unlock(&lock);
	return go;
}

static void *fetch(void *arg) {
	job_t *j = arg;
	struct sockaddr_in a;
	char buf[16384], *body = NULL, *len;
	int s = socket(AF_INET, SOCK_STREAM, 0), n = 0, got = 0, code = 0;
	task_t *t;
	memset(&a, 0, sizeof a);
	a.sin_family = AF_INET;
	a.sin_port = htons(j->port);
	a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	if (s >= 0 && connect(s, (struct sockaddr *) &a, sizeof a) == 0) {
		pthread_mutex_lock(&lock);
		if ((t = current(j)))
			t->sock = s;
		pthread_mutex_unlock(&lock);
		n = snprintf(buf, sizeof buf, "GET /movie/%s.mp4 HTTP/1.0\r\nHost: 127.0.0.1:%d\r\nRange: bytes=%lld-\r\n\r\n",
				j->hash, j->port, j->from);
		if (t && send(s, buf, n, MSG_NOSIGNAL) == n)
			while (!body && got < (int) sizeof buf - 1 && (n = recv(s, buf + got, sizeof buf - 1 - got, 0)) > 0) {
				buf[got += n] = 0;
				body = strstr(buf, "\r\n\r\n");
			}
	}
	if (body) {
		sscanf(buf, "HTTP/%*s %d", &code);
		len = strcasestr(buf, "\r\nContent-Length:");
		n = got - (int) (body + 4 - buf);
		pthread_mutex_lock(&lock);
		if ((t = current(j))) {
			if (code == 200 && ftruncate(j->fd, 0) == 0)
				t->done = 0;
			t->size = code == 416 ? t->done : t->done + (len ? atoll(len + 17) : 0);
		}
		pthread_mutex_unlock(&lock);
		if (t && (code == 200 || code == 206) && (n == 0 || put(j, body + 4, n)))
			while ((n = recv(s, buf, sizeof buf, 0)) > 0 && put(j, buf, n))
				;
	}
	pthread_mutex_lock(&lock);
	if ((t = find(j->hash)) && t->sock == s)
		t->sock = -1;
	pthread_mutex_unlock(&lock);
	if (s >= 0)
		close(s);
	close(j->fd);
	free(j);
	return NULL;
}

static void mkdirs(const char *dir) {
	char p[512], *s;
	strcpy(p, dir);
	for (s = p + 1; *s; s++)
		if (*s == '/') {
			*s = 0;
			mkdir(p, 0755);
			*s = '/';
		}
	mkdir(p, 0755);
}

/* starts the task's transfer on its own thread, from the end of its file */
static void begin(task_t *t, int port) {
	char path[800];
	job_t *j = calloc(1, sizeof *j);
	pthread_t th;
	mkdirs(t->dir);
	snprintf(path, sizeof path, "%s/%s", t->dir, t->name);
	strcpy(j->hash, t->hash);
	j->fd = open(path, O_WRONLY | O_CREAT | O_APPEND, 0644);
	j->from = t->done = j->fd < 0 ? 0 : lseek(j->fd, 0, SEEK_END);
	j->port = port;
	j->gen = t->gen = ++gens;
	t->running = 1;
	t->last_done = t->done;
	t->last_ms = now_ms();
	if (pthread_create(&th, NULL, fetch, j) == 0)
		pthread_detach(th);
}

/* takes the task's file away; the folder goes too once empty */
static void unlink_file(task_t *t) {
	char path[800];
	snprintf(path, sizeof path, "%s/%s", t->dir, t->name);
	unlink(path);
	rmdir(t->dir);
}

JNIEXPORT void JNICALL FN(native_1init)(JNIEnv *env, jobject thiz, jstring dumpPath, jint flag) {
}

JNIEXPORT void JNICALL FN(native_1setup)(JNIEnv *env, jobject thiz, jobject ref) {
	pthread_mutex_lock(&lock);
	if (weak_this)
		(*env)->DeleteGlobalRef(env, weak_this);
	if (fsp2p_class)
		(*env)->DeleteGlobalRef(env, fsp2p_class);
	weak_this = (*env)->NewGlobalRef(env, ref);
	fsp2p_class = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL FN(unimplementedStringFromJNI)(JNIEnv *env, jobject thiz) {
	return (*env)->NewStringUTF(env, "libfsp2p stand-in");
}

JNIEXPORT jint JNICALL FN(initializeObrilorServiceWithMacIp)(JNIEnv *env, jobject thiz,
		jstring mac, jstring ip, jstring path, jstring version) {
	return 0;
}

JNIEXPORT jint JNICALL FN(releaseObrilorSercice)(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	while (ntasks > 0)
		halt(&tasks[--ntasks]);
	connected = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL FN(connectFsService)(JNIEnv *env, jobject thiz, jstring ip) {
	connected = 1;
	post(env, HELLO_RESP, 0, 0, NULL);
	return 0;
}

JNIEXPORT void JNICALL FN(disconnectFsService)(JNIEnv *env, jobject thiz) {
	connected = 0;
}

JNIEXPORT jboolean JNICALL FN(isconnectFsService)(JNIEnv *env, jobject thiz) {
	return connected ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL FN(activeFspService)(JNIEnv *env, jobject thiz) {
	return 0;
}

JNIEXPORT jint JNICALL FN(activeFspServiceBlock)(JNIEnv *env, jobject thiz) {
	return 0;
}

JNIEXPORT jint JNICALL FN(inactiveFspService)(JNIEnv *env, jobject thiz, jint ms) {
	return 0;
}

/* BEGIN starts a folder task's transfer, STOP ends it, REBUILD drops its bytes, REMOVE drops the
 * task and DELETE its file too */
JNIEXPORT jint JNICALL FN(manageTask)(JNIEnv *env, jobject thiz, jstring jhash, jint cmd, jint value, jboolean block) {
	const char *hash;
	task_t *t;
	int port = cmd == BEGIN ? http_port(env) : 0;
	if (cmd == ENUM) {
		post(env, ENUM_TASK_RESP, 0, ntasks, NULL);
		return 0;
	}
	if (!jhash)
		return -1;
	hash = (*env)->GetStringUTFChars(env, jhash, NULL);
	pthread_mutex_lock(&lock);
	t = find(hash);
	if (t) {
		if (cmd == BEGIN && !t->running && t->dir[0])
			begin(t, port);
		else if (cmd == BEGIN)
			t->running = 1;
		else if (cmd == STOP || cmd == REBUILD || cmd == REMOVE || cmd == DELETE)
			halt(t);
		if ((cmd == REBUILD || cmd == DELETE) && t->dir[0])
			unlink_file(t);
		if (cmd == REBUILD)
			t->done = t->size = 0;
		if (cmd == REMOVE || cmd == DELETE)
			*t = tasks[--ntasks];
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, jhash, hash);
	return t ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(queryTaskInfo)(JNIEnv *env, jobject thiz, jstring hash, jboolean needInfo) {
	post(env, QUERY_TASKINFO_RESP, 0, 0, NULL);
	return 0;
}

JNIEXPORT jint JNICALL FN(queryListTaskInfo)(JNIEnv *env, jobject thiz) {
	post(env, QUERY_TASKINFO_RESP, 0, 0, NULL);
	return 0;
}

/* answers with an ArrayList<P2PTaskSimpleInfo> of all tasks; the rate is that since the last query */
JNIEXPORT jint JNICALL FN(queryTaskSimpleInfo)(JNIEnv *env, jobject thiz, jstring hashs) {
	jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
	jclass ic = (*env)->FindClass(env, "com/obrilor/video/mobile/p2p/P2PTaskSimpleInfo");
	jobject list = (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "()V"));
	jmethodID addm = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
	jmethodID ctor = (*env)->GetMethodID(env, ic, "<init>", "()V");
	jfieldID fhash = (*env)->GetFieldID(env, ic, "mHashId", "Ljava/lang/String;");
	jfieldID fprog = (*env)->GetFieldID(env, ic, "mDownloadProgress", "I");
	jfieldID fok = (*env)->GetFieldID(env, ic, "mIsFspOk", "Z");
	jfieldID fspeed = (*env)->GetFieldID(env, ic, "mDownloadSpeed", "I");
	jfieldID fpath = (*env)->GetFieldID(env, ic, "mFilePath", "Ljava/lang/String;");
	jfieldID fname = (*env)->GetFieldID(env, ic, "mFileNames", "Ljava/lang/String;");
	jfieldID fstatus = (*env)->GetFieldID(env, ic, "mStatus", "I");
	int i, n;
	long long now = now_ms();
	pthread_mutex_lock(&lock);
	n = ntasks;
	for (i = 0; i < ntasks; i++) {
		task_t *t = &tasks[i];
		jobject info = (*env)->NewObject(env, ic, ctor);
		(*env)->SetObjectField(env, info, fhash, (*env)->NewStringUTF(env, t->hash));
		(*env)->SetIntField(env, info, fprog, t->size > 0 ? (int) (t->done * 1000 / t->size) : 0);
		(*env)->SetBooleanField(env, info, fok, t->size > 0 && t->done == t->size);
		(*env)->SetIntField(env, info, fspeed, t->running && now > t->last_ms ? (int) ((t->done - t->last_done) * 1000 / (now - t->last_ms)) : 0);
		t->last_done = t->done;
		t->last_ms = now;
		(*env)->SetObjectField(env, info, fpath, (*env)->NewStringUTF(env, t->dir));
		(*env)->SetObjectField(env, info, fname, (*env)->NewStringUTF(env, t->name));
		(*env)->SetIntField(env, info, fstatus, t->running);
		(*env)->CallBooleanMethod(env, list, addm, info);
		(*env)->DeleteLocalRef(env, info);
	}
	pthread_mutex_unlock(&lock);
	post(env, QUERY_TASK_SIMPLE_INFO_RESP, 0, n, list);
	return 0;
}

JNIEXPORT jint JNICALL FN(setGlobeParam)(JNIEnv *env, jobject thiz, jint param, jint value) {
	if (param >= 0 && param < 16)
		params[param] = value;
	return 0;
}

JNIEXPORT jint JNICALL FN(getGlobeParam)(JNIEnv *env, jobject thiz, jint param) {
	int value = param == GET_HTTP_PORT ? http_port(env) : (param >= 0 && param < 16 ? params[param] : -1);
	post(env, GETGLOBAL_PARAM_RESP, param, value, NULL);
	return value;
}

JNIEXPORT jint JNICALL FN(setNetType)(JNIEnv *env, jobject thiz, jint type) {
	return 0;
}

JNIEXPORT jint JNICALL FN(setDownloadPosition)(JNIEnv *env, jobject thiz, jstring hash, jint index, jint time) {
	return 0;
}

/* url is "fsp://<hash>|...|mn=<media name>"; path is the task's folder (one a media and definition),
 * its file <hash>.mp4; the task is answered with its hash */
JNIEXPORT void JNICALL FN(addVirtualTask)(JNIEnv *env, jobject thiz, jstring jurl, jstring jpath,
		jint param, jint storeType, jlong availableMemory) {
	const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	char hash[64] = "";
	const char *p = strstr(url, "://");
	char name[256];
	task_t *t;
	p = p ? p + 3 : url;
	strncpy(hash, p, strcspn(p, "|") < sizeof(hash) - 1 ? strcspn(p, "|") : sizeof(hash) - 1);
	snprintf(name, sizeof name, "%s.mp4", hash);
	pthread_mutex_lock(&lock);
	t = add(hash, path, name);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, jurl, url);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	post_str(env, ADD_VIRTUAL_TASK_RESP, t ? 0 : -1, 0, hash);
}

/* an HTTP task is played from the local port under its task name */
JNIEXPORT void JNICALL FN(addHttpTask)(JNIEnv *env, jobject thiz, jstring jhash, jstring jname) {
	const char *hash = (*env)->GetStringUTFChars(env, jhash, NULL);
	const char *name = jname ? (*env)->GetStringUTFChars(env, jname, NULL) : "";
	task_t *t;
	pthread_mutex_lock(&lock);
	t = add(hash, "", name);
	pthread_mutex_unlock(&lock);
	post(env, ADD_HTTP_TASK_RESP, t ? 0 : -1, http_port(env), jhash);
	(*env)->ReleaseStringUTFChars(env, jhash, hash);
	if (jname)
		(*env)->ReleaseStringUTFChars(env, jname, name);
}

JNIEXPORT void JNICALL FN(reportSomething)(JNIEnv *env, jobject thiz, jstring report) {
	struct sockaddr_in a;
	char buf[256];
	const char *s;
	int n, fd;
	if (!report)
		return;
	memset(&a, 0, sizeof a);
	a.sin_family = AF_INET;
	a.sin_port = htons(http_port(env));
	a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0)
		return;
	s = (*env)->GetStringUTFChars(env, report, NULL);
	if (connect(fd, (struct sockaddr *) &a, sizeof a) == 0) {
		n = snprintf(buf, sizeof buf, "POST http://p2p.reports.example/p2p/report HTTP/1.0\r\n"
				"Host: p2p.reports.example\r\nContent-Type: text/plain\r\nContent-Length: %d\r\n\r\n", (int) strlen(s));
		if (send(fd, buf, n, MSG_NOSIGNAL) == n && send(fd, s, strlen(s), MSG_NOSIGNAL) >= 0)
			read(fd, buf, sizeof buf); /* the answer: the server took it */
	}
	close(fd);
	(*env)->ReleaseStringUTFChars(env, report, s);
}

JNIEXPORT jint JNICALL FN(getDebugMsg)(JNIEnv *env, jobject thiz, jstring hash, jint type) {
	post_str(env, QUERY_DEBUG_MESSAGE_RESP, 0, 0, "libfsp2p stand-in");
	return 0;
}

/* the real kernel dumps and crashes on purpose here; the stand-in keeps running */
JNIEXPORT void JNICALL FN(testDump)(JNIEnv *env, jobject thiz, jint delay) {
}
