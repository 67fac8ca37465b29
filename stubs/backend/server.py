#!/usr/bin/env python3
"""STAND-IN for the GarteBex backend, which cannot be had: a small HTTP server on loopback.

Its data are JSON files in a folder (default: data/ beside this file). GET a/b reads a_b.json; a
list is paged by lastId and count, or by page (20 a page), and an id at the end of the path picks
one item of the collection before it. POST and PUT append their body (with the query) to the file of
their path and answer {"id": n}; DELETE removes the item with that id. A path listed in refuse.json
(a prefix) is answered with 500. Usage: server.py [--port N] [--data DIR]; it prints "port N".
"""
import argparse, json, os, re, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE = 20
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    data = '.'

    def log_message(self, format, *args):
        print(f'{self.command} {self.path} {args[1] if len(args) > 1 else ""}', flush=True)

    def file(self, path):
        return os.path.join(self.data, path.strip('/').replace('/', '_') + '.json')

    def load(self, path, default=None):
        try:
            with open(self.file(path), encoding='utf-8') as f:
                return json.load(f)
        except FileNotFoundError:
            return default

    def save(self, path, value):
        with open(self.file(path), 'w', encoding='utf-8') as f:
            json.dump(value, f, ensure_ascii=False)

    def answer(self, code, value=None):
        body = b'' if value is None else json.dumps(value, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def route(self):
        url = urlsplit(self.path)
        path = url.path.strip('/')
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if any(path.startswith(p) for p in self.load('refuse', [])):
            return 500, {'message': 'The service refused ' + path}
        return path, query

    def do_GET(self):
        path, query = self.route()
        if isinstance(path, int):
            return self.answer(path, query)
        value = self.load(path)
        if value is None:
            # "collection/id" or "collection/x/owner/id": one item of the collection file
            parts = path.split('/')
            collection = '/'.join(p for p in parts[:-1] if not p.isdigit())
            items = self.load(collection)
            if not parts[-1].isdigit() or not isinstance(items, list):
                return self.answer(404, {'message': 'No ' + path})
            value = next((i for i in items if i.get('id') == int(parts[-1])), None)
            return self.answer(200 if value else 404, value)
        if isinstance(value, list):
            if query.get('lastId'):
                ids = [i.get('id') for i in value]
                last = int(query['lastId'])
                value = value[ids.index(last) + 1:] if last in ids else []
            if query.get('count'):
                value = value[:int(query['count'])]
            if query.get('page'):
                page = int(query['page'])
                value = value[(page - 1) * PAGE:page * PAGE]
        self.answer(200, value)

    def write(self, change):
        path, query = self.route()
        if isinstance(path, int):
            return self.answer(path, query)
        length = int(self.headers.get('Content-Length') or 0)
        body = json.loads(self.rfile.read(length) or b'null')
        with lock:
            code, value = change(path, query, body)
        self.answer(code, value)

    def append(self, path, query, body):
        items = self.load(path, [])
        items.append({'id': len(items) + 1, 'query': query, 'body': body})
        self.save(path, items)
        return 200, {'id': len(items)}

    def remove(self, path, query, body):
        collection, _, item = path.rpartition('/')
        items = self.load(collection, [])
        kept = [i for i in items if str(i.get('id')) != item]
        self.save(collection, kept)
        return (200 if len(kept) < len(items) else 404), None

    def do_POST(self):
        self.write(self.append)

    def do_PUT(self):
        self.write(self.append)

    def do_DELETE(self):
        self.write(self.remove)


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=8080)
    parser.add_argument('--data', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data'))
    args = parser.parse_args()
    Handler.data = args.data
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('port', server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
