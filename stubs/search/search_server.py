#!/usr/bin/env python3
"""Stand-in for the emoticon search server that net.SearchService asks (not the real service).

GET /search?keyword=K answers a JSON list of image urls: one for each file in FOLDER whose name
holds K (case ignored). GET /images/NAME serves that file.
Usage: python3 stubs/search/search_server.py FOLDER [PORT]   (PORT 0 or none: a free one)
Listens on 127.0.0.1 and prints "listening on PORT" once ready.
"""
import json, mimetypes, os, sys
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs, quote, unquote

FOLDER = sys.argv[1]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/search":
            keyword = parse_qs(url.query).get("keyword", [""])[0].lower()
            base = "http://127.0.0.1:%d/images/" % self.server.server_port
            names = sorted(n for n in os.listdir(FOLDER) if keyword and keyword in n.lower())
            self.reply(200, "application/json", json.dumps([base + quote(n) for n in names]).encode())
        elif url.path.startswith("/images/"):
            path = os.path.join(FOLDER, os.path.basename(unquote(url.path[len("/images/"):])))
            if not os.path.isfile(path):
                return self.reply(404, "text/plain", b"not found")
            with open(path, "rb") as f:
                self.reply(200, mimetypes.guess_type(path)[0] or "application/octet-stream", f.read())
        else:
            self.reply(404, "text/plain", b"not found")

    def reply(self, code, kind, body):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[2]) if len(sys.argv) > 2 else 0), Handler)
    print("listening on %d" % server.server_port, flush=True)
    server.serve_forever()
