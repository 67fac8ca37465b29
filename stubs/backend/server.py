#!/usr/bin/env python3
"""STAND-IN for the GarteBex backend, which cannot be had: a small HTTP server on loopback.

Its data are JSON files in a folder (default: data/ beside this file). GET a/b reads a_b.json, and
an id at the end of the path picks one item of the collection before it. A list keeps the items
that its query asks for: search and searchLine the items with a text containing it (in any case),
neLat/neLon/swLat/swLon the points inside that rectangle, any other parameter naming a field of
the items those equal to it; it is then paged by lastId and count, or by page (20 a page). POST
and PUT append their body (with the query) to the file of their path and answer {"id": n}; DELETE
removes the item with that id. A path listed in refuse.json (a prefix) is answered with 500.
Usage: server.py [--port N] [--data DIR]; it prints "port N".

The POSTs that ask a question are answered from the data: drivers/nearest gives the drivers of
drivers.json nearest to the point; orders/estimations prices the route by the tariff of tariff.json
(base plus a price per km); registration/phone records the phone with a new code in
registrations.json and prints the code (the SMS), and registration/N/confirm issues a token only
for that code; promo gives the value of a code in promo.json and refuses an unknown one; cards stores
the card and answers it with its new id and its address; service gives the service of services.json
nearest to the point.

The GETs with no file of their own are answered from the data too: service/time from the clock,
the history's addresses from its orders, an order's (current or past) finished price by the tariff,
lines (its addresses) and chat path, the bonus balance from loyalty.json, the loyalty days as the
sums of loyalty_transactions.json by day, and the client's hitchhiking tickets from its orders.
"""
import argparse, json, math, os, random, re, secrets, threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE = 20
PAGING = ('lastId', 'count', 'page')
RECTANGLE = ('neLat', 'neLon', 'swLat', 'swLon')
NEAREST = 5
lock = threading.Lock()


def distance(a, b):
    """Kilometres between two points that have a latitude and a longitude."""
    la1, lo1, la2, lo2 = map(math.radians, (a['latitude'], a['longitude'], b['latitude'], b['longitude']))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 12742 * math.asin(math.sqrt(h))


def text(value):
    return value if isinstance(value, str) else json.dumps(value)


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
        answer = next((a for p, a in self.READS if re.fullmatch(p, path)), Handler.read)
        code, value = answer(self, path, query)
        self.answer(code, self.select(value, query) if isinstance(value, list) else value)

    def read(self, path, query):
        value = self.load(path)
        if value is not None:
            return 200, value
        # "collection/id" or "collection/x/owner/id": one item of the collection file
        parts = path.split('/')
        collection = '/'.join(p for p in parts[:-1] if not p.isdigit())
        items = self.load(collection)
        if not parts[-1].isdigit() or not isinstance(items, list):
            return 404, {'message': 'No ' + path}
        value = next((i for i in items if i.get('id') == int(parts[-1])), None)
        return (200 if value else 404), value

    def select(self, items, query):
        for key, wanted in query.items():
            if key in ('search', 'searchLine'):
                items = [i for i in items if any(wanted.lower() in v.lower() for v in i.values() if isinstance(v, str))]
            elif key not in PAGING + RECTANGLE and any(key in i for i in items):
                items = [i for i in items if text(i.get(key)) == wanted]
        if all(query.get(k) for k in RECTANGLE):
            ne_lat, ne_lon, sw_lat, sw_lon = (float(query[k]) for k in RECTANGLE)
            items = [i for i in items if sw_lat <= i['latitude'] <= ne_lat and sw_lon <= i['longitude'] <= ne_lon]
        if query.get('lastId'):
            ids = [i.get('id') for i in items]
            last = int(query['lastId'])
            items = items[ids.index(last) + 1:] if last in ids else []
        if query.get('count'):
            items = items[:int(query['count'])]
        if query.get('page'):
            page = int(query['page'])
            items = items[(page - 1) * PAGE:page * PAGE]
        return items

    def time(self, path, query):
        return 200, datetime.now().isoformat(timespec='seconds')

    def history_addresses(self, path, query):
        addresses = [a for o in self.load('orders/history', []) for a in o.get('addresses', [])]
        return 200, list({a['address']: a for a in addresses}.values())

    def order(self, path, query):
        """An order's finished price, lines or chat path; a created order keeps its fields in its body."""
        _, id, part = path.split('/')
        order = next((o for o in self.load('orders', []) + self.load('orders/history', []) if str(o['id']) == id), None)
        if order is None:
            return 404, {'message': 'No order ' + id}
        addresses = order.get('addresses') or (order.get('body') or {}).get('addresses', [])
        if part == 'finished':
            return 200, {'id': order['id'], 'price': self.estimate(path, query, {'addresses': addresses})[1]['price']}
        if part == 'lines':
            return 200, {'lines': [a['address'] for a in addresses]}
        return 200, {'path': f'chats/{id}'}

    def bonuses(self, path, query):
        return 200, {'balance': self.load('loyalty')['balance']}

    def transactions(self, path, query):
        return 200, {'transactions': self.select(self.load('loyalty/transactions', []), query)}

    def loyalty_days(self, path, query):
        days = {}
        for t in self.load('loyalty/transactions', []):
            days[t['day']] = days.get(t['day'], 0) + t['amount']
        return 200, {'days': [{'day': d, 'amount': a} for d, a in days.items()]}

    def client_tickets(self, path, query):
        return 200, [dict(o['body'] or {}, id=o['id']) for o in self.load('hitchhike/orders', [])]

    READS = [('service/time', time), ('orders/history/addresses', history_addresses),
             (r'orders/\d+/(finished|lines|chat)', order), ('bonuses', bonuses), ('loyalty/transactions', transactions),
             ('loyalty/days', loyalty_days), ('hitchhike/tickets', client_tickets)]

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

    def nearest_drivers(self, path, query, body):
        drivers = sorted(self.load('drivers', []), key=lambda d: distance(d, body))[:NEAREST]
        return 200, [{'latitude': d['latitude'], 'longitude': d['longitude']} for d in drivers]

    def estimate(self, path, query, body):
        points = [a for a in body['addresses'] if a.get('latitude') is not None]
        tariff = self.load('tariff')
        km = sum(distance(a, b) for a, b in zip(points, points[1:]))
        return 200, {'price': round(tariff['base'] + tariff['perKm'] * km, 2)}

    def register(self, path, query, body):
        records = self.load('registrations', [])
        record = {'id': len(records) + 1, 'phone': body.get('phone'), 'code': f'{random.randrange(10000):04d}'}
        records.append(record)
        self.save('registrations', records)
        print(f'SMS to {record["phone"]}: {record["code"]}', flush=True)
        return 200, {'port': record['id']}

    def confirm(self, path, query, body):
        records = self.load('registrations', [])
        record = next((r for r in records if str(r['id']) == path.split('/')[1]), None)
        if record is None or record['code'] != query.get('code'):
            return 400, {'message': 'Wrong code'}
        record['token'] = secrets.token_hex(16)
        self.save('registrations', records)
        return 200, {'token': record['token']}

    def promo(self, path, query, body):
        value = next((p['value'] for p in self.load('promo', []) if p['code'] == body.get('code')), None)
        return (404, {'message': 'Unknown promo code'}) if value is None else (200, {'value': value})

    def add_card(self, path, query, body):
        cards = self.load('cards', [])
        card = {'id': max((c['id'] for c in cards), default=0) + 1, 'returnUrl': body.get('returnUrl')}
        card['url'] = f'http://{self.headers["Host"]}/cards/{card["id"]}'
        cards.append(card)
        self.save('cards', cards)
        return 200, card

    def service(self, path, query, body):
        service = min(self.load('services'), key=lambda s: distance(s, body))
        return 200, {'id': service['id'], 'name': service['name']}

    ANSWERS = [('drivers/nearest', nearest_drivers), ('orders/estimations', estimate), ('registration/phone', register),
               (r'registration/\d+/confirm', confirm), ('promo', promo), ('cards', add_card), ('service', service)]

    def post(self, path, query, body):
        answer = next((a for p, a in self.ANSWERS if re.fullmatch(p, path)), Handler.append)
        return answer(self, path, query, body)

    def do_POST(self):
        self.write(self.post)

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
