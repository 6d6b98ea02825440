# A stand-in: helpers shared by the stand-in server's handler modules (aos.py, its.py).
# It stands in for the request parsing, signing and reply building of the real map servers.
import base64
import hashlib
import json
import math
import os
import urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
AOS_KEY = "@YOUR_AOS_KEY"


class Req(object):
	"""One request: method, path, host, headers, body (bytes), params (dict str->str)."""

	def __init__(self, method, path, host, headers, body, query):
		self.method, self.path, self.host = method, path, host
		self.headers, self.body = headers, body or b""
		self.params = parse_params(query)
		ctype = (headers.get("Content-Type") or "").lower()
		if self.body and (not ctype or "x-www-form-urlencoded" in ctype):
			try:
				self.params.update(parse_params(self.body.decode("utf-8")))
			except UnicodeDecodeError:
				pass
		if self.params.get("ent") == "2" and "in" in self.params:
			self.params.update(decode_in(self.params["in"]))


def parse_params(text):
	return {k: v for k, v in urllib.parse.parse_qsl(text or "", keep_blank_values=True)}


def decode_in(value):
	"""serverkey stand-in: `in` is Base64 of UTF-8 "k=v&k=v" (values raw)."""
	try:
		text = base64.b64decode(value.replace(" ", "+") + "==="[: (4 - len(value) % 4) % 4]).decode("utf-8")
	except Exception:
		return {}
	out = {}
	for part in text.split("&"):
		if part:
			k, _, v = part.partition("=")
			out[k] = v
	return out


def md5hex(text):
	return hashlib.md5(text.encode("utf-8")).hexdigest()


def aos_sign(*parts):
	text = "".join("null" if p is None else str(p) for p in parts) + AOS_KEY
	return md5hex(text.replace("null", ""))


def reply(body, content_type="application/json", charset="UTF-8", status=200):
	if isinstance(body, str):
		body = body.encode(charset, "replace")
	ctype = content_type + (";charset=" + charset if charset else "")
	return status, {"Content-Type": ctype, "Content-Length": str(len(body))}, body


def json_reply(obj, charset="UTF-8", status=200):
	return reply(json.dumps(obj, ensure_ascii=False), "application/json", charset, status)


def distance_m(lon1, lat1, lon2, lat2):
	r = 6371000.0
	p1, p2 = math.radians(lat1), math.radians(lat2)
	dp, dl = p2 - p1, math.radians(lon2 - lon1)
	a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
	return 2 * r * math.asin(math.sqrt(a))


_cache = {}


def load_data(name):
	if name not in _cache:
		with open(os.path.join(HERE, name), encoding="utf-8") as f:
			_cache[name] = json.load(f)
	return _cache[name]
