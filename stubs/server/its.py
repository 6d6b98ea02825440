# A stand-in for the traffic servers' handlers (ETA/ETS line info, traffic boards, route-condition
# city list and radar text), answering from data_its.json and the request's own values.
# Error codes: 100004 missing/bad parameter, 4 bad sign, 100002 unknown account or password,
# 100001 bad trafficsign or panel not allowed for the account, 7 nothing found.
import base64
import datetime
import gzip
import hashlib
import json
import math
import re
import struct
from xml.sax.saxutils import escape, quoteattr

from common import aos_sign, distance_m, json_reply, load_data, md5hex, reply

STATE_WORDS = {0: "路况未知", 1: "畅通", 2: "缓行", 3: "拥堵"}
ROAD_FACTOR = 1.25  # driven length / straight distance
NEAR_ROAD_M = 1500  # a sample point takes the state of a road this close
COVERAGE_M = 20000  # start and end must lie this close to a data road


class Fail(Exception):
	def __init__(self, code, message):
		Exception.__init__(self, message)
		self.code, self.message = code, message


def data():
	return load_data("data_its.json")


def need(params, *keys):
	for k in keys:
		if not params.get(k):
			raise Fail(100004, "缺少参数: " + k)


def num(params, key):
	need(params, key)
	try:
		return float(params[key])
	except ValueError:
		raise Fail(100004, "参数错误: " + key)


def check_account(params, user, pwd):
	"""sign (AOS), account, trafficsign; returns the account record."""
	need(params, "sign", "trafficsign")
	if params["sign"].lower() != aos_sign(params.get("channel", ""), params.get("diu", ""), params.get("div", "")):
		raise Fail(4, "签名错误")
	if not user or pwd is None:
		raise Fail(100004, "缺少参数: userid/userpwd")
	acc = next((a for a in data()["accounts"] if a["account"] == user), None)
	if acc is None or acc["password"] != pwd:
		raise Fail(100002, "用户名或密码错误")
	today = datetime.date.today()
	signs = [md5hex("%s,%s,%s" % (user, pwd, today + datetime.timedelta(days=d))) for d in (-1, 0, 1)]
	if params["trafficsign"].lower() not in signs:
		raise Fail(100001, "用户无权访问(trafficsign)")
	return acc


# ---- geometry and travel on the data's roads -----------------------------------------------

def seg_dist_m(px, py, ax, ay, bx, by):
	"""Distance in metres from point p to segment ab (lon/lat, local flat approximation)."""
	kx, ky = math.cos(math.radians(py)) * 111320.0, 110540.0
	ax, ay, bx, by = (ax - px) * kx, (ay - py) * ky, (bx - px) * kx, (by - py) * ky
	dx, dy = bx - ax, by - ay
	t = 0.0 if dx == dy == 0 else max(0.0, min(1.0, -(ax * dx + ay * dy) / (dx * dx + dy * dy)))
	return math.hypot(ax + t * dx, ay + t * dy)


def road_dist_m(road, lon, lat):
	c = road["coors"]
	return min(seg_dist_m(lon, lat, c[i][0], c[i][1], c[i + 1][0], c[i + 1][1]) for i in range(len(c) - 1))


def nearest_roads(lon, lat, limit):
	found = [(road_dist_m(r, lon, lat), r) for r in data()["roads"]]
	return sorted([f for f in found if f[0] <= limit], key=lambda f: f[0])


def rush_factor(hour):
	if hour is None:
		return 1.0
	if 7 <= hour < 9 or 17 <= hour < 19:
		return 1.35
	if hour >= 22 or hour < 6:
		return 0.8
	return 1.0


def hour_of(text):
	text = (text or "").strip()
	m = re.search(r"(\d{1,2})[:：]\d{2}", text)
	if m:
		return int(m.group(1)) % 24
	if text.isdigit():
		if len(text) >= 10:
			return int(text[8:10]) % 24
		if len(text) in (4, 6):
			return int(text[:2]) % 24
	return None


def travel(points, hour=None, avoid_jam=False):
	"""Drives through points in order: (length m, time s, [(road, state)] in travel order)."""
	for lon, lat in (points[0], points[-1]):
		if not nearest_roads(lon, lat, COVERAGE_M):
			raise Fail(7, "未找到路线(%.4f,%.4f 不在服务范围)" % (lon, lat))
	speeds = data()["speeds_kmh"]
	length, seconds, roads = 0.0, 0.0, []
	for (lon1, lat1), (lon2, lat2) in zip(points, points[1:]):
		d = distance_m(lon1, lat1, lon2, lat2)
		n = max(1, min(200, int(d / 250)))
		for i in range(n):
			f = (i + 0.5) / n
			near = nearest_roads(lon1 + (lon2 - lon1) * f, lat1 + (lat2 - lat1) * f, NEAR_ROAD_M)
			state = near[0][1]["state"] if near else None
			if near and near[0][1]["name"] not in [r for r, _ in roads]:
				roads.append((near[0][1]["name"], state))
			if avoid_jam and state == 3:
				state = 2
			part = d / n * ROAD_FACTOR
			length += part
			seconds += part / (speeds[str(state) if state is not None else "none"] / 3.6)
	if length < 1:
		raise Fail(7, "未找到路线(起终点重合)")
	return length, seconds * rush_factor(hour), roads


def status_desc(roads):
	return "，".join(name + STATE_WORDS[state] for name, state in roads) or "沿途无重点道路"


# ---- ETA (HttpClientRequest GET, reply read as GBK) -----------------------------------------

def eta(req):
	p = req.params
	try:
		blon, blat, elon, elat = num(p, "blon"), num(p, "blat"), num(p, "elon"), num(p, "elat")
		check_account(p, p.get("userid"), p.get("userpwd"))
		length, seconds, roads = travel([(blon, blat), (elon, elat)], hour_of(p.get("startTime")))
	except Fail as e:
		return json_reply({"status": e.code, "message": e.message}, charset="GBK")
	minutes = int(round(seconds / 60.0))
	names = "、".join(r for r, _ in roads) or "城市道路"
	coors = [{"lon": blon, "lat": blat}]
	for name, _ in roads:
		road = next(r for r in data()["roads"] if r["name"] == name)
		mid = road["coors"][len(road["coors"]) // 2]
		coors.append({"lon": mid[0], "lat": mid[1]})
	coors.append({"lon": elon, "lat": elat})
	return json_reply({
		"status": 0, "message": "Successful.",
		"data": {
			"jsonDescription": {"etas": [
				"驾车约%d分钟从%s到达%s，全程%.1f公里，途经%s。" % (minutes, p.get("baddr") or "起点", p.get("eaddr") or "终点", length / 1000.0, names),
				"路况：" + status_desc(roads)]},
			"paths": [{"length": int(round(length)), "travelTime": int(round(seconds)),
				"trafficLightNum": int(length // 700), "statusDesc": status_desc(roads), "coors": coors}]}},
		charset="GBK")


# ---- ETS (zipped POST: body = base64 of GzipTool.Zip (itself base64 of gzip); reply = gzip of UTF-8 JSON)

def unzip_body(body):
	b = body.strip()
	for _ in range(3):
		if b[:2] == b"\x1f\x8b":
			return json.loads(gzip.decompress(b).decode("utf-8"))
		b = base64.b64decode(b)
	raise ValueError("not gzip")


def gz_json(obj):
	return reply(gzip.compress(json.dumps(obj, ensure_ascii=False).encode("utf-8")), "application/octet-stream", None)


def point_of(obj):
	c = obj["coors"]
	return float(c[0]), float(c[1])


def ets(req):
	p = req.params
	try:
		try:
			body = unzip_body(req.body)
		except Exception:
			raise Fail(100004, "请求体无法解压")
		check_account(p, body.get("userid"), body.get("userpwd"))
		info = body.get("reqinfo")
		if not isinstance(info, dict) or not info.get("startpoint") or not info.get("endpoint"):
			raise Fail(100004, "缺少参数: reqinfo.startpoint/endpoint")
		try:
			calc = int(info.get("calctype", 0))
			starts = [point_of(s) for s in info["startpoint"]]
			vias = [point_of(v) for v in info.get("viapoint") or []]
			end = point_of(info["endpoint"])
		except (KeyError, TypeError, ValueError, IndexError):
			raise Fail(100004, "参数错误: reqinfo")
		if calc not in (0, 1, 2, 4, 5):
			raise Fail(100004, "参数错误: calctype")
		hour = hour_of(str(info.get("arrivetime", "")))
		# route type: (length factor, time factor)
		lf, tf = {0: (1.0, 1.0), 1: (1.08, 1.1), 2: (0.93, 1.15), 4: (1.06, 1.0), 5: (1.05, 1.2)}[calc]
		routes = []
		for s in starts:
			length, seconds, roads = travel([s] + vias + [end], hour, avoid_jam=(calc == 4))
			routes.append({"routetype": calc, "routetime": int(round(seconds * tf)),
				"routelen": int(round(length * lf)), "roads": status_desc(roads)})
	except Fail as e:
		return gz_json({"status": e.code, "message": e.message})
	return gz_json({"status": 0, "message": "Successful.", "route": routes})


# ---- XML replies (traffic boards, route-condition city list) --------------------------------

def xml_doc(status, message, inner="", charset="UTF-8"):
	text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" if charset == "UTF-8" else ""
	text += "<response><status>%d</status><message>%s</message>%s</response>" % (status, escape(message), inner)
	return reply(text, "text/xml", charset)


def city_list_xml(adcodes):
	cities = [c for c in data()["cities"] if c["adcode"] in adcodes]
	if not cities:
		return xml_doc(7, "没有城市")
	items = "".join("<city adcode=%s name=%s/>" % (quoteattr(c["adcode"]), quoteattr(c["name"])) for c in cities)
	md5 = hashlib.md5(items.encode("utf-8")).hexdigest()
	return xml_doc(0, "Successful.", "<cities ver=%s md5=%s>%s</cities>" % (
		quoteattr(data()["city_list_version"]), quoteattr(md5), items))


def tib_city_list(req):
	return city_list_xml(set(pn["adcode"] for pn in data()["panels"]))


def route_condition_city_list(req):
	return city_list_xml(set(r["adcode"] for r in data()["roads"]))


def tib_config(req):
	p = req.params
	try:
		need(p, "adcodes", "datatype")
		if p["datatype"] not in ("1", "2"):
			raise Fail(100004, "参数错误: datatype")
	except Fail as e:
		return xml_doc(e.code, e.message)
	adcodes = [a.strip() for a in p["adcodes"].split(",") if a.strip()]
	pts = [b for b in data()["board_points"] if b["adcode"] in adcodes and (p["datatype"] == "2" or not b["alarm"])]
	if not pts:
		return xml_doc(7, "没有标点: " + p["adcodes"])
	keys = ("id", "type", "long", "lat", "descript", "lc", "dist", "angle")
	items = "".join("<item %s/>" % " ".join("%s=%s" % (k, quoteattr(str(b[k]))) for k in keys) for b in pts)
	return xml_doc(0, "Successful.", "<items>%s</items>" % items)


def find_panel(p):
	"""Checks the account and finds the panel asked for (and its adcode when given)."""
	need(p, "panelid")
	acc = check_account(p, p.get("userid"), p.get("userpwd"))
	panel = next((pn for pn in data()["panels"] if str(pn["id"]) == p["panelid"].strip()), None)
	if panel is None or (p.get("adcode") and p["adcode"] != panel["adcode"]):
		raise Fail(100004, "没有此交通牌: " + p["panelid"])
	if panel["id"] not in acc["panels"]:
		raise Fail(100001, "用户无权查看交通牌: " + p["panelid"])
	return panel


def panel_roads(panel):
	byid = dict((r["id"], r) for r in data()["roads"])
	return [byid[i] for i in panel["roads"]]


def tib_status(req):
	try:
		panel = find_panel(req.params)
	except Fail as e:
		return xml_doc(e.code, e.message)
	roads = panel_roads(panel)
	jams = [r["name"] for r in roads if r["state"] == 3]
	desc = "%s(%d)：%s，显示%d条道路，%s" % (panel["name"], panel["id"], "在线" if panel["online"] else "离线",
		len(roads), ("拥堵：" + "、".join(jams)) if jams else "无拥堵")
	return xml_doc(0, "Successful.", "<description>%s</description>" % escape(desc))


# ---- vector panel: the binary layout CTPDecoder reads (little endian) ------------------------
# head byte 0x41 (version 1, vector info), 3-byte vector length (counts itself),
# then: bg colour index, flag (2 text | 4 line | 8 area), colour count, colours (3 bytes each,
# 0xRRGGBB little endian), 3-byte text/line/area section lengths, the sections in that order.
# A section: coord-length byte, short count, items. A panel coordinate is 3 bytes: x 11 bits
# (b0 + b1 bits 0-2), y 11 bits (b1 bits 3-7 + b2 bits 0-5), both signed; a line's or area's
# later points are offsets from its first point.

PALETTE = [0x041831, 0x9E9E9E, 0x00C853, 0xFFC107, 0xE53935, 0x0D47A1, 0xFFFFFF, 0x607D8B]
STATE_COLOUR = {0: 1, 1: 2, 2: 3, 3: 4}
W, H = 960, 600


def le3(n):
	return struct.pack("<I", n)[:3]


def coord(x, y):
	x, y = int(x) & 0x7FF, int(y) & 0x7FF
	return bytes([x & 0xFF, ((x >> 8) & 0x07) | ((y & 0x1F) << 3), (y >> 5) & 0x3F])


def shape(points):
	x0, y0 = points[0]
	out = struct.pack("<h", len(points)) + coord(x0, y0)
	for x, y in points[1:]:
		out += coord(x - x0, y - y0)
	return out


def text_item(x, y, text, size, vertical=False, frame=None):
	raw = text.encode("gbk")[:127]
	out = struct.pack("<h", 1) + coord(x, y) + bytes([size, (1 if vertical else 0) | (2 if frame else 0), 0, len(raw)]) + raw
	out += bytes([0])  # text colour index 0: white
	if frame:
		out += bytes(frame)
	return out


def rect(x, y, w, h):
	return [(x, y), (x + w, y), (x + w, y + h), (x, y + h)]


def section(items):
	return bytes([0x33]) + struct.pack("<h", len(items)) + b"".join(items)


def vector_panel(panel):
	roads = panel_roads(panel)
	allpts = [c for r in roads for c in r["coors"]]
	k = math.cos(math.radians(sum(c[1] for c in allpts) / len(allpts)))
	minx, maxx = min(c[0] for c in allpts) * k, max(c[0] for c in allpts) * k
	miny, maxy = min(c[1] for c in allpts), max(c[1] for c in allpts)
	scale = min(800.0 / max(maxx - minx, 1e-6), 400.0 / max(maxy - miny, 1e-6))
	ox = 80 + (800 - (maxx - minx) * scale) / 2
	oy = 100 + (400 - (maxy - miny) * scale) / 2

	def px(c):
		return int(round(ox + (c[0] * k - minx) * scale)), int(round(oy + (maxy - c[1]) * scale))

	texts, lines, areas = [], [], []
	texts.append(text_item(24, 14, panel["name"], 32))
	jams = sum(1 for r in roads if r["state"] == 3)
	texts.append(text_item(760, 16, "拥堵%d条" % jams, 24, frame=(6, 4 if jams else 2)))
	for r in roads:
		pts = [px(c) for c in r["coors"]]
		colour = STATE_COLOUR[r["state"]]
		# attr: bit0 background (casing colour follows), bit1 dashed (unknown state)
		attr = 1 | (2 if r["state"] == 0 else 0)
		lines.append(shape(pts) + bytes([6, attr, colour, 7]))
		mx, my = pts[len(pts) // 2]
		vertical = abs(pts[-1][1] - pts[0][1]) > abs(pts[-1][0] - pts[0][0])
		lx, ly = (mx + 12, my - 40) if vertical else (mx - 30, my + 10)
		texts.append(text_item(max(4, min(W - 120, lx)), max(70, min(H - 110, ly)), r["name"], 20, vertical))
	areas.append(shape(rect(0, 0, W, 64)) + bytes([1, 5, 7]))  # title bar, outlined
	for i, state in enumerate((1, 2, 3, 0)):
		x = 60 + i * 220
		areas.append(shape(rect(x, 548, 28, 28)) + bytes([0, STATE_COLOUR[state]]))
		texts.append(text_item(x + 40, 550, STATE_WORDS[state], 20))
	ts, ls, as_ = section(texts), section(lines), section(areas)
	body = bytes([0, 0x0E, len(PALETTE)]) + b"".join(le3(c) for c in PALETTE)
	body += le3(len(ts)) + le3(len(ls)) + le3(len(as_)) + ts + ls + as_
	return bytes([0x41]) + le3(3 + len(body)) + body


def tib_vector(req):
	try:
		panel = find_panel(req.params)
	except Fail as e:
		return xml_doc(e.code, e.message, charset="GBK")  # VolleyByteArrayRequest reads GBK
	return reply(vector_panel(panel), "application/octet-stream", None)


# ---- radar.do: one line of spoken text for the road-condition engine stand-in ----------------

def radar(req):
	p = req.params
	try:
		kind = p.get("type")
		lon, lat = num(p, "lon"), num(p, "lat")
		need(p, "usercode")
	except Fail as e:
		return reply(e.message, "text/plain", status=404)
	if kind == "front":
		near = nearest_roads(lon, lat, 3000)[:1]
	elif kind == "around":
		near = nearest_roads(lon, lat, 5000)[:3]
	else:
		return reply("参数错误: type", "text/plain", status=404)
	if not near:
		return reply("附近没有路况", "text/plain", status=404)
	if kind == "front":
		d, r = near[0]
		text = "前方%d米，%s%s。" % (int(round(d, -1)), r["name"], STATE_WORDS[r["state"]])
	else:
		text = "周边路况：" + "；".join("%s%s，距您%d米" % (r["name"], STATE_WORDS[r["state"]], int(round(d, -1))) for d, r in near) + "。"
	return reply(text, "text/plain")


ROUTES = {
	"/ws/transfer/auth/traffic/forward/custom-traffic": eta,
	"/ws/transfer/auth/traffic/etaexpand": ets,
	"/RouteStatusService/CongestIndex/ver.do": tib_city_list,
	"/RouteStatusService/TrafficBoard/config.do": tib_config,
	"/ws/transfer/auth/traffic/traffic-board/status": tib_status,
	"/ws/transfer/auth/traffic/traffic-board/vector": tib_vector,
	"/RouteStatusService/fronttraffic/citylist.do": route_condition_city_list,
	"/RouteStatusService/fronttraffic/radar.do": radar,
}
