#!/usr/bin/env python3
"""Stand-in for the crash collection server: python3 stubs/upload_server.py PORT DIR
stores each POSTed zip in DIR, prints its newSession value and entry names, and answers 200."""
import http.server, io, os, sys, time, urllib.parse, zipfile


class Handler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers['Content-Length']))
        with open(os.path.join(sys.argv[2], '%d.zip' % time.time_ns()), 'wb') as f:
            f.write(body)
        print(urllib.parse.urlparse(self.path).query, zipfile.ZipFile(io.BytesIO(body)).namelist(), flush=True)
        self.send_response(200)
        self.end_headers()


os.makedirs(sys.argv[2], exist_ok=True)
http.server.HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
