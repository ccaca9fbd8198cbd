#!/usr/bin/env python3
"""Stand-in for the app's own server, which is not available here: route sync from its data file
rutas.json, check-in, photo upload (kept in stubs/subidas) and relevos. GET on a path lists what
was received there. Start: python3 stubs/server.py [port], 8642 as in strings.xml."""
import json, os, re, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
UPLOADS = os.path.join(HERE, 'subidas')
with open(os.path.join(HERE, 'rutas.json'), encoding='utf-8') as f:
    STOPS = json.load(f)
RECEIVED = {'/checkin': [], '/subir': [], '/transmitir': []}


def sync_routes(form, body):
    # one row per stop of the user: its values for the columns that `ins` names
    columns = [c.strip() for c in re.search(r'\(([^)]*)\)', form['ins']).group(1).split(',')]
    return '<br />'.join(json.dumps([stop[c] for c in columns]) for stop in STOPS.get(form.get('user_id'), []))


def checkin(form, body):
    visit = json.loads(form.get('data', '{}'))
    missing = [k for k in ('user_id', 'node_id', 'route_id', 'visited_at', 'lat', 'lng') if visit.get(k) in (None, '')]
    if missing:
        return {'code': 400, 'msg': 'Datos de la visita incompletos: ' + ', '.join(missing)}
    RECEIVED['/checkin'].append(visit)
    return {'code': 200}


def upload(form, body):
    name = os.path.basename(form['name'])
    os.makedirs(UPLOADS, exist_ok=True)
    with open(os.path.join(UPLOADS, name), 'wb') as f:
        f.write(body)
    RECEIVED['/subir'].append(name)
    return {'code': 200}


def transmit(form, body):
    relevos = json.loads(form['data'])
    for relevo in relevos:
        name = relevo.get('texto')
        if str(relevo.get('tipo')) in ('4', '9') and name and not os.path.isfile(os.path.join(UPLOADS, os.path.basename(name))):
            return {'code': 404, 'msg': 'No se recibió la imagen "%s"' % name}
    RECEIVED['/transmitir'].append({'user_id': form.get('user_id'), 'relevos': relevos})
    return {'code': 200, 'msg': 'Relevamiento recibido: %d valores' % len(relevos)}


JOBS = {'/rutas': sync_routes, '/checkin': checkin, '/subir': upload, '/transmitir': transmit}


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        query = url.query if url.path == '/subir' else body.decode('utf-8')
        form = {k: v[0] for k, v in parse_qs(query).items()}
        answer = JOBS[url.path](form, body)
        self.reply(answer if isinstance(answer, str) else json.dumps(answer))

    def do_GET(self):
        self.reply(json.dumps(RECEIVED[urlsplit(self.path).path]))

    def reply(self, text):
        data = text.encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'text/plain; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8642
    print('Stand-in server on http://localhost:%d' % port, flush=True)
    ThreadingHTTPServer(('localhost', port), Handler).serve_forever()
