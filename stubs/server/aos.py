# A stand-in for the map servers' AOS and REST handlers (m5.amap.com, restapi.amap.com) the library's
# request classes call: traffic reminder, POI search, tips, reverse geocoding, traffic message,
# hot words and location scene. Answers are computed from data.json and the request's own values.
import base64
import datetime
import heapq
import math
import re
import struct

from common import aos_sign, distance_m, json_reply, load_data

D = load_data("data.json")
NODES = {c["id"]: c for c in D["crossings"]}
ADJ = {}  # node id -> [(other id, road name, kind, state, metres)]
for _road in D["roads"]:
	_n = _road["nodes"]
	for _i, _state in enumerate(_road["states"]):
		_a, _b = NODES[_n[_i]], NODES[_n[_i + 1]]
		_len = distance_m(_a["lon"], _a["lat"], _b["lon"], _b["lat"])
		ADJ.setdefault(_a["id"], []).append((_b["id"], _road["name"], _road["kind"], _state, _len))
		ADJ.setdefault(_b["id"], []).append((_a["id"], _road["name"], _road["kind"], _state, _len))

NAVI_MAGIC = 0x4E415649
ACCESS_FACTOR, ACCESS_KMH, SNAP_M = 1.2, 20.0, 3000.0
MESSAGES = {1: "Successful.", 3: "Parameters error.", 4: "Signature error.", 7: "No data found."}
DIRECTIONS = ["北", "东北", "东", "东南", "南", "西南", "西", "西北"]


class BadRequest(Exception):
	def __init__(self, code, message=None):
		Exception.__init__(self, message or MESSAGES[code])
		self.code = code


# ---------------------------------------------------------------- helpers

def need(req, *keys):
	"""The values of required params; a missing or empty one is code 3."""
	missing = [k for k in keys if not req.params.get(k)]
	if missing:
		raise BadRequest(3, "Parameters error: missing " + ",".join(missing))
	return [req.params[k] for k in keys]


def number(text):
	try:
		value = float(text)
	except (TypeError, ValueError):
		raise BadRequest(3, "Parameters error: not a number: %s" % text)
	if math.isnan(value) or math.isinf(value):
		raise BadRequest(3, "Parameters error: not a number: %s" % text)
	return value


def check_sign(req, *parts):
	if (req.params.get("sign") or "").lower() != aos_sign(*parts):
		raise BadRequest(4)


def aos_reply(code, **fields):
	body = {"code": code, "message": MESSAGES.get(code, ""), "result": code == 1}
	body.update(fields)
	return json_reply(body)


def aos_handler(fn):
	def handle(req):
		try:
			return fn(req)
		except BadRequest as e:
			return json_reply({"code": e.code, "message": str(e), "result": False})
	return handle


def city_of(lon, lat):
	cities = [(distance_m(lon, lat, c["lon"], c["lat"]), c) for c in D["cities"]]
	d, city = min(cities, key=lambda t: t[0])
	return city if d <= city["radius_m"] else None


def prefix_of(adcode):
	"""110000 -> 11, 110100 -> 1101, 110105 -> 110105: the adcodes below a code start with it."""
	code = adcode
	while code.endswith("00") and len(code) > 2:
		code = code[:-2]
	return code


def city_prefix(value):
	"""A city param (adcode of 4 or 6 digits, citycode or name) as an adcode prefix; None if unknown."""
	for c in D["cities"]:
		if value in (c["citycode"], c["name"], c["name"].rstrip("市")):
			return prefix_of(c["adcode"])
	for dist in D["districts"]:
		if value == dist["name"]:
			return dist["adcode"]
	if re.fullmatch(r"\d{4}|\d{6}", value):
		pre = prefix_of(value)
		known = [c["adcode"] for c in D["cities"]] + [d["adcode"] for d in D["districts"]]
		if any(k.startswith(pre) or pre.startswith(prefix_of(k)) for k in known):
			return pre
	return None


def in_area(adcode, prefix):
	return adcode.startswith(prefix) or prefix.startswith(adcode)


def district_of(lon, lat, city):
	pre = prefix_of(city["adcode"])
	ds = [d for d in D["districts"] if d["adcode"].startswith(pre)]
	return min(ds, key=lambda d: distance_m(lon, lat, d["lon"], d["lat"])) if ds else None


def district_name(adcode):
	for d in D["districts"]:
		if d["adcode"] == adcode:
			city = next(c for c in D["cities"] if adcode.startswith(prefix_of(c["adcode"])))
			return city["name"] + d["name"]
	return ""


def direction(lon1, lat1, lon2, lat2):
	"""Compass word for the direction from point 1 to point 2."""
	dx = (lon2 - lon1) * math.cos(math.radians(lat1))
	dy = lat2 - lat1
	angle = (math.degrees(math.atan2(dx, dy)) + 360) % 360
	return DIRECTIONS[int((angle + 22.5) // 45) % 8]


def foot_point(lon, lat, a, b):
	"""Nearest point to (lon, lat) on the segment a-b (dicts with lon/lat), in a local flat projection."""
	k = math.cos(math.radians(lat))
	ax, ay, bx, by = (a["lon"] - lon) * k, a["lat"] - lat, (b["lon"] - lon) * k, b["lat"] - lat
	dx, dy = bx - ax, by - ay
	t = 0.0 if dx == dy == 0 else max(0.0, min(1.0, -(ax * dx + ay * dy) / (dx * dx + dy * dy)))
	return lon + (ax + t * dx) / k, lat + ay + t * dy


def nearest_roads(lon, lat, limit, within):
	best = {}
	for road in D["roads"]:
		for i in range(len(road["nodes"]) - 1):
			flon, flat = foot_point(lon, lat, NODES[road["nodes"][i]], NODES[road["nodes"][i + 1]])
			d = distance_m(lon, lat, flon, flat)
			if d <= within and (road["name"] not in best or d < best[road["name"]][0]):
				best[road["name"]] = (d, flon, flat)
	rows = sorted(best.items(), key=lambda kv: kv[1][0])[:limit]
	return [{"name": name, "distance": round(d, 1), "direction": direction(lon, lat, flon, flat),
			"longitude": round(flon, 6), "latitude": round(flat, 6)} for name, (d, flon, flat) in rows]


def nearest_crosses(lon, lat, limit, within):
	rows = sorted((distance_m(lon, lat, c["lon"], c["lat"]), i) for i, c in enumerate(D["crossings"]))
	out = []
	for d, i in rows[:limit]:
		c = D["crossings"][i]
		if d <= within:
			out.append({"name": c["name"], "distance": round(d, 1), "direction": direction(lon, lat, c["lon"], c["lat"]),
					"longitude": c["lon"], "latitude": c["lat"]})
	return out


def poi_json(p, dist=None):
	out = {"id": p["id"], "name": p["name"], "type": p["type"], "address": p["address"], "tel": p["tel"],
			"adcode": p["adcode"], "longitude": p["lon"], "latitude": p["lat"]}
	if dist is not None:
		out["distance"] = round(dist, 1)
	return out


def matches(p, keyword):
	text = p["name"] + p["type"] + p["address"]
	return all(tok in text for tok in keyword.split())


# ---------------------------------------------------------------- routing

def snap(lon, lat):
	d, nid = min((distance_m(lon, lat, c["lon"], c["lat"]), c["id"]) for c in D["crossings"] if c["id"] in ADJ)
	return nid if d <= SNAP_M else None


def edge_seconds(kind, state, metres):
	return metres / (D["speeds_kmh"][kind][str(state)] / 3.6)


def shortest(start, goal, penalised=frozenset()):
	"""Fastest path as a list of edges (from, to, road, kind, state, metres); None if unreachable."""
	queue, seen = [(0.0, start, [])], set()
	while queue:
		cost, node, path = heapq.heappop(queue)
		if node == goal:
			return path
		if node in seen:
			continue
		seen.add(node)
		for other, road, kind, state, metres in ADJ.get(node, []):
			if other not in seen:
				extra = edge_seconds(kind, state, metres) * (3 if frozenset((node, other)) in penalised else 1)
				heapq.heappush(queue, (cost + extra, other, path + [(node, other, road, kind, state, metres)]))
	return None


def plan(blon, blat, elon, elat):
	"""Up to two routes between the points, the fastest first; None when there is none in the data."""
	if distance_m(blon, blat, elon, elat) < 100:
		return None
	start, goal = snap(blon, blat), snap(elon, elat)
	if start is None or goal is None or start == goal:
		return None
	best = shortest(start, goal)
	if not best:
		return None
	routes = [best]
	other = shortest(start, goal, frozenset(frozenset(e[:2]) for e in best))
	if other and [e[:2] for e in other] != [e[:2] for e in best]:
		routes.append(other)
	a1 = distance_m(blon, blat, NODES[start]["lon"], NODES[start]["lat"]) * ACCESS_FACTOR
	a2 = distance_m(elon, elat, NODES[goal]["lon"], NODES[goal]["lat"]) * ACCESS_FACTOR
	return [summary(edges, a1 + a2) for edges in routes]


def summary(edges, access):
	access_s = access / (ACCESS_KMH / 3.6)
	seconds = access_s + sum(edge_seconds(e[3], e[4], e[5]) for e in edges)
	free = access_s + sum(edge_seconds(e[3], 1, e[5]) for e in edges)
	nodes = [edges[0][0]] + [e[1] for e in edges]
	roads = []
	for e in edges:
		if not roads or roads[-1] != e[2]:
			roads.append(e[2])
	return {"edges": edges, "length": int(round(access + sum(e[5] for e in edges))), "seconds": seconds,
			"minutes": max(1, int(round(seconds / 60))), "free_minutes": max(1, int(round(free / 60))),
			"lights": sum(1 for n in nodes if NODES[n]["lights"]), "viaroads": roads}


def navidata(routes, focus=0):
	"""The route layout of the spec: groups are runs of one road, segments stored end to start."""
	out = struct.pack(">iii", NAVI_MAGIC, len(routes), focus)
	for rid, r in enumerate(routes, 1):
		groups = []
		for e in r["edges"]:
			if groups and groups[-1][0] == e[2]:
				groups[-1][1].append(e)
			else:
				groups.append((e[2], [e]))
		out += struct.pack(">iii", rid, r["length"], len(groups))
		for _, segs in groups:
			out += struct.pack(">i", len(segs))
			for e in reversed(segs):
				out += struct.pack(">ii", e[4], int(e[5]))
	return base64.b64encode(out).decode("ascii")


def trip(req):
	blon, blat, elon, elat = [number(v) for v in need(req, "blon", "blat", "elon", "elat")]
	routes = plan(blon, blat, elon, elat)
	if not routes:
		raise BadRequest(7, "No data found: no route between the two points")
	return routes


# ---------------------------------------------------------------- handlers

@aos_handler
def traffic_remind(req):
	channel = need(req, "channel", "blon", "blat", "elon", "elat", "baddr", "eaddr", "sign")[0]
	check_sign(req, channel)
	routes = trip(req)
	r = routes[0]
	delay = r["minutes"] - r["free_minutes"]
	suggest = delay >= 5
	info = {"result": True, "code": 0, "traveltime": r["minutes"], "length": r["length"],
			"trafficlightnum": r["lights"], "viaroads": r["viaroads"], "hassuggestion": suggest,
			"waitminutes": min(60, 10 * int(math.ceil(delay / 10.0))) if suggest else 0,
			"savingminutes": max(1, delay // 2) if suggest else 0, "navidata": navidata(routes)}
	return aos_reply(1, trafficinfo=info)


@aos_handler
def traffic_message(req):
	channel = need(req, "channel", "blon", "blat", "elon", "elat", "sign")[0]
	check_sign(req, channel)
	routes = trip(req)
	r = routes[0]
	jams = []
	for e in r["edges"]:
		if e[4] == 3 and e[2] not in jams:
			jams.append(e[2])
	start, end = req.params.get("baddr") or "起点", req.params.get("eaddr") or "终点"
	text = "全程%.1f公里，预计%d分钟，途经%s，%s" % (r["length"] / 1000.0, r["minutes"], "、".join(r["viaroads"]),
			"、".join(jams) + "拥堵" if jams else "全程畅通")
	return aos_reply(1, traffic={"pushtitle": "%s到%s的路况" % (start, end), "pushmessage": text})


@aos_handler
def poi_search(req):
	kind = req.params.get("query_type")
	channel = need(req, "channel", "sign")[0]
	keyword = req.params.get("keywords", "")
	if kind == "TQUERY":
		need(req, "keywords")
		check_sign(req, channel, keyword)
		point = None
	elif kind == "RQBXY":
		lon_s, lat_s = need(req, "longitude", "latitude")
		check_sign(req, channel, lon_s, lat_s, keyword)
		point = (number(lon_s), number(lat_s))
	else:
		raise BadRequest(3, "Parameters error: query_type")
	prefix = None
	if req.params.get("city"):
		prefix = city_prefix(req.params["city"])
	radius = number(req.params.get("range") or 3000)
	rows = []
	for p in D["pois"]:
		if req.params.get("city") and (prefix is None or not in_area(p["adcode"], prefix)):
			continue
		if keyword and not matches(p, keyword):
			continue
		dist = distance_m(point[0], point[1], p["lon"], p["lat"]) if point else None
		if point and dist > radius:
			continue
		rows.append((dist or 0, p))
	if point:
		rows.sort(key=lambda t: t[0])
	size = int(number(req.params.get("pagesize") or 10))
	page = max(1, int(number(req.params.get("pagenum") or 1)))
	shown = rows[(page - 1) * size: page * size]
	code = 1 if shown else 7
	return aos_reply(code, total=len(rows), keywords=keyword,
			poi_list=[poi_json(p, d if point else None) for d, p in shown])


@aos_handler
def poi_tips(req):
	channel, words, _ = need(req, "channel", "words", "sign")
	city = req.params.get("city")
	if city:
		check_sign(req, channel, city, words)
	else:
		check_sign(req, channel, words)
	prefix = city_prefix(city) if city else None
	point = None
	if req.params.get("longitude") and req.params.get("latitude"):
		point = (number(req.params["longitude"]), number(req.params["latitude"]))
	rows = []
	for p in D["pois"]:
		if city and (prefix is None or not in_area(p["adcode"], prefix)):
			continue
		if words not in p["name"] and words not in p["address"]:
			continue
		dist = distance_m(point[0], point[1], p["lon"], p["lat"]) if point else 0
		pos = p["name"].find(words)
		rows.append((dist, pos if pos >= 0 else 99, p))
	rows.sort(key=lambda t: t[:2])
	tips = []
	for _, _, p in rows[:10]:
		tip = {"name": p["name"], "address": p["address"], "district": district_name(p["adcode"]),
				"x": p["lon"], "y": p["lat"], "poiid": p["id"], "datatype": 2 if "公交车站" in p["type"] else 0}
		if req.params.get("adcode") == "true":
			tip["adcode"] = p["adcode"]
		tips.append({"tip": tip})
	return aos_reply(1 if tips else 7, tip_list=tips)


@aos_handler
def reverse_geocode(req):
	channel, lon_s, lat_s, _ = need(req, "channel", "longitude", "latitude", "sign")
	check_sign(req, channel, lon_s, lat_s)
	lon, lat = number(lon_s), number(lat_s)
	city = city_of(lon, lat)
	if city is None:
		raise BadRequest(7, "No data found: the point is outside the known cities")
	district = district_of(lon, lat, city)
	limit = int(number(req.params.get("poinum") or 10))
	pois = sorted((distance_m(lon, lat, p["lon"], p["lat"]), i) for i, p in enumerate(D["pois"]))
	pois = [poi_json(D["pois"][i], d) for d, i in pois if d <= SNAP_M][:limit]
	roads = nearest_roads(lon, lat, 3, 1500)
	crosses = nearest_crosses(lon, lat, 3, 1500)
	near = pois[0]["name"] if pois else (roads[0]["name"] if roads else "")
	province = city["province"]
	area = (province if province != city["name"] else "") + city["name"] + district["name"]
	return aos_reply(1, country="中国", province=province, city=city["name"], district=district["name"],
			adcode=district["adcode"], citycode=city["citycode"], pos=area + (near + "附近" if near else ""),
			desc=",".join([province, city["name"], district["name"]] + ([roads[0]["name"]] if roads else [])),
			poi_list=pois, road_list=roads, cross_list=crosses)


# ---------------------------------------------------------------- restapi (RestBineryRequest: POST body, X-INFO header)

REST_INFO = {1: ("OK", "10000"), 3: ("INVALID_PARAMS", "20000"), 4: ("INVALID_USER_SCODE", "10008"),
		7: ("NO_DATA", "20003")}


def rest_handler(fn):
	def handle(req):
		try:
			status, fields = fn(req)
		except BadRequest as e:
			status, fields = e.code, {}
		body = {"status": status, "info": REST_INFO[status][0], "infocode": REST_INFO[status][1]}
		body.update(fields)
		return json_reply(body)
	return handle


def rest_location(req):
	"""key, location "lon,lat" and the ts/scode pair APIUtil.getPostBody adds."""
	_, location, ts, scode = need(req, "key", "location", "ts", "scode")
	# ts is the time in ms with the service id "1" put in before its last digit; scode an MD5 hex.
	if not re.fullmatch(r"\d{11,}", ts) or ts[-2] != "1" or not re.fullmatch(r"[0-9a-fA-F]{32}", scode):
		raise BadRequest(4)
	parts = location.split(",")
	if len(parts) != 2:
		raise BadRequest(3)
	return number(parts[0]), number(parts[1])


@rest_handler
def hotword(req):
	lon, lat = rest_location(req)
	words = [r["name"] for r in nearest_roads(lon, lat, 5, 3000)]
	words += [c["name"] for c in nearest_crosses(lon, lat, 3, 2000) if c["name"] not in words]
	return (1 if words else 7), {"count": len(words), "querylist": words}


def trip_desc(lon, lat, place):
	routes = plan(lon, lat, place["lon"], place["lat"])
	if routes:
		return {"name": place["name"], "distance": routes[0]["length"], "duration": int(routes[0]["seconds"])}
	d = distance_m(lon, lat, place["lon"], place["lat"])
	if d > 60000:
		return None
	return {"name": place["name"], "distance": int(d * ACCESS_FACTOR), "duration": int(d * ACCESS_FACTOR / (30 / 3.6))}


@rest_handler
def locscene(req):
	lon, lat = rest_location(req)
	radius = number(req.params.get("range") or 500)
	weekend = False
	if req.params.get("date"):
		try:
			weekend = datetime.datetime.strptime(req.params["date"], "%Y%m%d").weekday() >= 5
		except ValueError:
			raise BadRequest(3)
	sn = req.params.get("sn")
	profile = (D["residents"].get(sn) or D["residents"]["*"]) if sn else None
	if profile is None:
		return 1, {"result": 0}
	home, work = profile["home"], profile["workplace"]
	near = lambda p: distance_m(lon, lat, p["lon"], p["lat"]) <= radius
	city = city_of(lon, lat)
	district = district_of(lon, lat, city)["adcode"] if city else None
	places = [home] + ([] if weekend else [work])
	if near(home):
		result = 1
	elif not weekend and near(work):
		result = 2
	elif any(near(p) for p in profile.get("frequent", [])):
		result = 3
	elif district in [p["adcode"] for p in places]:
		result = 4
	elif city and any(p["adcode"].startswith(prefix_of(city["adcode"])) for p in places):
		result = 5
	else:
		result = 6
	detail = {}
	for key, place in (("home", home), ("workplace", work)):
		desc = trip_desc(lon, lat, place)
		if desc:
			detail[key] = desc
	return 1, {"result": result, "detail_result": detail}


ROUTES = {
	"/ws/mapapi/traffic/eta/single": traffic_remind,
	"/ws/mapapi/traffic/eta/message": traffic_message,
	"/ws/mapapi/poi/infolite/": poi_search,
	"/ws/mapapi/poi/tips/": poi_tips,
	"/ws/mapapi/geo/reversecode/": reverse_geocode,
	"/v3/location/hotword": hotword,
	"/v3/locscene": locscene,
}
