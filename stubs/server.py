#!/usr/bin/env python3
"""Stand-in for the app's servers (www.phonebook.example, www.portal.example,
www.phonebook-service.example), which can't be had. The app reaches it as its HTTP proxy, so a
request line carries the whole URL. It answers the /mx/ paths from data.json and keeps what
savetel and bmxxsave change in memory. Usage: server.py [port]; it prints the port it listens on
and ends when its standard input closes."""
import json, os, sys, threading
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
PAGE_SIZE = 5
ENTRY_FIELDS = ('id', 'title', 'num', 'addr', 'tel', 'tui', 'cheng', 'hui')


def find(items, key, value):
    return next((item for item in items if item[key] == value), None)


def entry_page(entries, query):
    page = int(query.get('page', '1'))
    chosen = entries[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]
    return [{'result': [{k: e[k] for k in ENTRY_FIELDS} for e in chosen]}]


def notice_view(notice):
    kind = find(DATA['notice_classes'], 'cid', notice['cid'])
    return dict(notice, cname=kind['cname'])


def answer(path, query):
    """The JSON value, or the HTML text, for one request; None for an unknown request."""
    if path.endswith('/ts.asp'):
        return DATA['push']
    if path.endswith('/help.asp'):
        return DATA['help']
    kind = query.get('type')
    entries = DATA['entries']
    if kind == 'class':
        return [{'cid': c['cid'], 'cname': c['cname']} for c in DATA['categories']]
    if kind == 'taglist':
        category = find(DATA['categories'], 'cid', query.get('cid'))
        if category is None:
            return []
        inside = [e for e in entries if e['cid'] == category['cid']]
        tags = [{'sid': t['sid'], 'title': t['title'], 'snum': str(sum(e['sid'] == t['sid'] for e in inside))}
                for t in category['tags']]
        return [{'cname': category['cname'], 'cnum': str(len(inside)), 'result': tags}]
    if kind == 'tellist':
        return entry_page([e for e in entries if e['cid'] == query.get('cid')
                           and query.get('sid', e['sid']) == e['sid']], query)
    if kind == 'searchlist':
        keys = query.get('keys', '').strip()
        return entry_page([e for e in entries if keys and (keys in e['title'] or keys in e['addr'])], query)
    if kind == 'tel':
        entry = find(entries, 'id', query.get('id'))
        return [entry] if entry else []
    if kind == 'savetel':
        entry = find(entries, 'id', query.get('id'))
        if entry:
            entry['num'] = str(int(entry['num']) + 1)
        return {'save': '1' if entry else '0'}
    if kind == 'artlist':
        return [{'result': [{k: v for k, v in notice_view(n).items() if k in ('id', 'title', 'cname')}
                            for n in reversed(DATA['notices'])]}]
    if kind == 'classtxt':
        return DATA['notice_classes']
    if kind == 'art':
        notice = find(DATA['notices'], 'id', query.get('id'))
        if notice is None or query.get('cid', notice['cid']) != notice['cid']:
            return []
        return [notice_view(notice)]
    if kind == 'bmxxsave':
        fields = [query.get(k, '').strip() for k in ('cid', 'title', 'content', 'tel')]
        if not all(fields) or find(DATA['notice_classes'], 'cid', fields[0]) is None:
            return {'save': '0'}
        new_id = str(max(int(n['id']) for n in DATA['notices']) + 1)
        DATA['notices'].append(dict(zip(('cid', 'title', 'content', 'tel'), fields), id=new_id))
        return {'save': '1'}
    return None


class Handler(BaseHTTPRequestHandler):
    def respond(self, body_query=''):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query + '&' + body_query).items()}
        result = answer(url.path, query)
        if result is None:
            self.send_error(404)
            return
        html = isinstance(result, str)
        data = (result if html else json.dumps(result, ensure_ascii=False)).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', ('text/html' if html else 'application/json') + '; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.respond()

    def do_POST(self):
        length = int(self.headers.get('Content-Length', '0'))
        self.respond(self.rfile.read(length).decode('utf-8'))

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    server = HTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print(server.server_address[1], flush=True)
    threading.Thread(target=lambda: (sys.stdin.read(), os._exit(0)), daemon=True).start()
    server.serve_forever()
