# A stand-in for the map servers the library's URLs name (m5.amap.com, restapi.amap.com,
# forward.traffic.amap.com, sns.amap.com): one local process answering from small data files.
# Run: python3 stubs/server/server.py   (127.0.0.1:80 HTTP and :443 HTTPS with cert.pem/key.pem beside it)
import os
import ssl
import sys
import threading
import traceback
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from common import HERE, Req, reply  # noqa: E402
import aos  # noqa: E402

ROUTES = dict(aos.ROUTES)
try:
	import its  # noqa: E402
	ROUTES.update(its.ROUTES)
except ImportError:
	pass


class Handler(BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"

	def handle_any(self):
		url = urllib.parse.urlsplit(self.path)
		length = int(self.headers.get("Content-Length") or 0)
		body = self.rfile.read(length) if length else b""
		handler = ROUTES.get(url.path) or ROUTES.get(url.path.rstrip("/")) or ROUTES.get(url.path + "/")
		if handler is None:
			status, headers, data = reply("not found: " + url.path, "text/plain", status=404)
		else:
			try:
				req = Req(self.command, url.path, (self.headers.get("Host") or "").split(":")[0],
						self.headers, body, url.query)
				status, headers, data = handler(req)
			except Exception:
				traceback.print_exc()
				status, headers, data = reply("server error", "text/plain", status=500)
		self.send_response(status)
		for k, v in headers.items():
			self.send_header(k, v)
		if "Content-Length" not in headers:
			self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		if self.command != "HEAD":
			self.wfile.write(data)

	do_GET = do_POST = do_HEAD = handle_any

	def log_message(self, fmt, *args):
		sys.stderr.write("stand-in %s\n" % (fmt % args))


class Server(ThreadingHTTPServer):
	allow_reuse_address = True
	daemon_threads = True


def main():
	http = Server(("127.0.0.1", 80), Handler)
	https = Server(("127.0.0.1", 443), Handler)
	ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	ctx.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
	https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
	threading.Thread(target=https.serve_forever, daemon=True).start()
	print("stand-in server ready", flush=True)
	try:
		http.serve_forever()
	except KeyboardInterrupt:
		pass


if __name__ == "__main__":
	main()
