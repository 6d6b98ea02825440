/*
 * A stand-in for the maker's road-condition engine behind com.autonavi.trafficradar.TrafficRadar
 * (library "TrafficRadar"), with only the native methods the project calls.
 *
 * It keeps the frame given to init and the last position from setGPSInfor. A request asks the
 * frame to fetch (netRequestHttp, GET) from the stand-in traffic server:
 *   http://forward.traffic.amap.com/RouteStatusService/fronttraffic/radar.do?type=front|around&lon=..&lat=..&usercode=<AppKey>
 * The reply handed back through receiveNetData (UTF-8 text) goes to frame.playNaviSound; a failed
 * state in setNetRequestState goes to frame.notifyTrafficRequestState(id, 1) ("network failed").
 * Request results follow TrafficRadar.java: 0 success, 1 too soon (a request of the same kind is
 * still outstanding), -1 otherwise; the front request returns 2 when there is no GPS position.
 * The frame is called back on the thread that called into the engine.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define RADAR_URL "http://forward.traffic.amap.com/RouteStatusService/fronttraffic/radar.do"
#define KIND_FRONT 0
#define KIND_AROUND 1

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject frame;             /* global ref, NULL before init / after destroy */
static char usercode[256];
static int have_gps;
static double gps_lon, gps_lat;
static int next_id = 1;
static int pending[2];            /* id of the outstanding request of each kind, 0 if none */

/* Takes a local ref to the frame (NULL if none) under the lock. */
static jobject get_frame(JNIEnv *env)
{
	jobject f;
	pthread_mutex_lock(&lock);
	f = frame ? (*env)->NewLocalRef(env, frame) : NULL;
	pthread_mutex_unlock(&lock);
	return f;
}

/* Six fixed decimals, whatever the C locale's decimal point. */
static void put_deg(char *out, size_t n, double v)
{
	long long u = (long long)((v < 0 ? -v : v) * 1e6 + 0.5);
	snprintf(out, n, "%s%lld.%06lld", v < 0 ? "-" : "", u / 1000000, u % 1000000);
}

static void put_escaped(char *out, size_t n, const char *s)
{
	static const char hex[] = "0123456789ABCDEF";
	size_t o = 0;
	for (; *s && o + 4 < n; s++) {
		unsigned char c = (unsigned char)*s;
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || strchr("-_.~", c)) {
			out[o++] = c;
		} else {
			out[o++] = '%'; out[o++] = hex[c >> 4]; out[o++] = hex[c & 15];
		}
	}
	out[o] = 0;
}

static jint request(JNIEnv *env, int kind, double lon, double lat)
{
	char url[1024], slon[40], slat[40], code[800];
	jobject f;
	jint id;

	pthread_mutex_lock(&lock);
	if (!frame) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	if (pending[kind]) {
		pthread_mutex_unlock(&lock);
		return 1;
	}
	id = pending[kind] = next_id++;
	f = (*env)->NewLocalRef(env, frame);
	put_escaped(code, sizeof code, usercode);
	pthread_mutex_unlock(&lock);

	put_deg(slon, sizeof slon, lon);
	put_deg(slat, sizeof slat, lat);
	snprintf(url, sizeof url, "%s?type=%s&lon=%s&lat=%s&usercode=%s", RADAR_URL,
		kind == KIND_FRONT ? "front" : "around", slon, slat, code);
	/* client type 1 (phone navigation), server type 3, GET, no body, data type 0 (plain) */
	(*env)->CallVoidMethod(env, f, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, f), "netRequestHttp",
		"(IIILjava/lang/String;Ljava/lang/String;[BI)V"),
		1, id, 3, (*env)->NewStringUTF(env, url), (*env)->NewStringUTF(env, "GET"), NULL, 0);
	return 0;
}

/* Clears the outstanding mark of the request with this id. */
static void finish(jint id)
{
	int k;
	pthread_mutex_lock(&lock);
	for (k = 0; k < 2; k++) {
		if (pending[k] == id) {
			pending[k] = 0;
		}
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_autonavi_trafficradar_TrafficRadar_init(JNIEnv *env, jobject self,
		jobject f, jstring appKey, jstring clientId, jstring path)
{
	const char *key;
	if (!f || !appKey) {
		return JNI_FALSE;
	}
	key = (*env)->GetStringUTFChars(env, appKey, NULL);
	pthread_mutex_lock(&lock);
	if (frame) {
		(*env)->DeleteGlobalRef(env, frame);
	}
	frame = (*env)->NewGlobalRef(env, f);
	snprintf(usercode, sizeof usercode, "%s", key);
	have_gps = 0;
	pending[KIND_FRONT] = pending[KIND_AROUND] = 0;
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, appKey, key);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_autonavi_trafficradar_TrafficRadar_destroy(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	if (frame) {
		(*env)->DeleteGlobalRef(env, frame);
		frame = NULL;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_autonavi_trafficradar_TrafficRadar_setLogPath(JNIEnv *env, jobject self, jstring name)
{
}

JNIEXPORT void JNICALL Java_com_autonavi_trafficradar_TrafficRadar_openTrafficRadio(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_autonavi_trafficradar_TrafficRadar_closeTrafficRadio(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_autonavi_trafficradar_TrafficRadar_setGPSInfor(JNIEnv *env, jobject self,
		jint status, jdouble lon, jdouble lat, jdouble speed, jdouble angle,
		jint y, jint mo, jint d, jint h, jint mi, jint s)
{
	pthread_mutex_lock(&lock);
	have_gps = status != 0;
	gps_lon = lon;
	gps_lat = lat;
	pthread_mutex_unlock(&lock);
}

/* Front request: the road ahead of the last GPS position. */
JNIEXPORT jint JNICALL Java_com_autonavi_trafficradar_TrafficRadar_playTrafficRadarManual(JNIEnv *env, jobject self,
		jint requestType, jdoubleArray infor)
{
	double lon, lat;
	int nogps;
	pthread_mutex_lock(&lock);
	nogps = frame && !have_gps;
	lon = gps_lon;
	lat = gps_lat;
	pthread_mutex_unlock(&lock);
	return nogps ? 2 : request(env, KIND_FRONT, lon, lat);
}

JNIEXPORT jint JNICALL Java_com_autonavi_trafficradar_TrafficRadar_playTrafficRadarAround(JNIEnv *env, jobject self,
		jint requestType, jdouble lon, jdouble lat, jint range)
{
	return request(env, KIND_AROUND, lon, lat);
}

/* The area request is not served by this stand-in. */
JNIEXPORT jint JNICALL Java_com_autonavi_trafficradar_TrafficRadar_requestTrafficRadar(JNIEnv *env, jobject self,
		jint requestType, jdoubleArray downInfor)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_autonavi_trafficradar_TrafficRadar_receiveNetData(JNIEnv *env, jobject self,
		jint id, jbyteArray data, jint len)
{
	jobject f, text;
	jclass scls;
	jsize n;

	finish(id);
	if (!data || !(f = get_frame(env))) {
		return 0;
	}
	n = (*env)->GetArrayLength(env, data);
	if (len >= 0 && len < n) {
		n = len;
	}
	/* new String(data, 0, n, "UTF-8") */
	scls = (*env)->FindClass(env, "java/lang/String");
	text = (*env)->NewObject(env, scls, (*env)->GetMethodID(env, scls, "<init>", "([BIILjava/lang/String;)V"),
		data, 0, n, (*env)->NewStringUTF(env, "UTF-8"));
	if (text) {
		(*env)->CallVoidMethod(env, f, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, f),
			"playNaviSound", "(Ljava/lang/String;)V"), text);
	}
	return 0; /* 0: the connection may be released */
}

JNIEXPORT void JNICALL Java_com_autonavi_trafficradar_TrafficRadar_setNetRequestState(JNIEnv *env, jobject self,
		jint id, jint state)
{
	jobject f;
	finish(id);
	if (state == 0 || !(f = get_frame(env))) {
		return;
	}
	(*env)->CallVoidMethod(env, f, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, f),
		"notifyTrafficRequestState", "(II)V"), id, 1);
}
