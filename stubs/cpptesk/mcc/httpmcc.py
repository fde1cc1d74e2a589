"""Stand-in for the toolkit's MCC test server, started by httpmcc.sh.

It listens on --port at the --cluster host name of this machine and serves, at /, a page that
lists the tests in <confdir>/tests and the runs in <testrunsdir>, read when the page is asked for.
It runs no test and commands no other machine.
"""
import argparse
import html
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def listing(title, folder):
    names = sorted(os.listdir(folder)) if os.path.isdir(folder) else []
    items = "".join("<li>%s</li>" % html.escape(name) for name in names if not name.startswith("."))
    return "<h2>%s</h2><ul>%s</ul>" % (title, items)


class Page(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path != "/":
            self.send_error(404)
            return
        body = ("<html><head><title>MCC</title></head><body><h1>MCC at %s:%d</h1>%s%s</body></html>" % (
            html.escape(args.cluster), args.port,
            listing("Tests", os.path.join(args.confdir, "tests")),
            listing("Test runs", args.testrunsdir))).encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/html; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *values):
        pass


parser = argparse.ArgumentParser()
for name in ("port", "confdir", "cluster", "testrunsdir"):
    parser.add_argument("--" + name, required=True, type=int if name == "port" else str)
args = parser.parse_args()
ThreadingHTTPServer((args.cluster, args.port), Page).serve_forever()
